/*
 * Replacement for the sticker-view library's StickerView: a FrameLayout (usually around the page's
 * ImageView) that draws stickers over its children. Touching a sticker selects it, showing its
 * border and corner icons; one finger drags it, two fingers or the zoom icon scale and turn it,
 * and the delete icon removes it. save() draws the stickers onto the page image at the image's own
 * resolution (or onto a picture of the whole view when it holds no image) and writes the file.
 */
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class StickerView extends FrameLayout {

    public interface OnStickerOperationListener {
        void onStickerAdded(@NonNull Sticker sticker);

        void onStickerClicked(@NonNull Sticker sticker);

        void onStickerDeleted(@NonNull Sticker sticker);

        void onStickerDragFinished(@NonNull Sticker sticker);

        void onStickerTouchedDown(@NonNull Sticker sticker);

        void onStickerZoomFinished(@NonNull Sticker sticker);

        /**
         * Never called in this stub, which has no flipping; the library calls it when a sticker is
         * flipped.
         */
        void onStickerFlipped(@NonNull Sticker sticker);

        void onStickerDoubleTapped(@NonNull Sticker sticker);
    }

    private static final int NONE = 0, DRAG = 1, ZOOM_WITH_TWO_FINGER = 2, ICON = 3;
    private static final long DOUBLE_TAP_MS = 300;

    private final List<Sticker> stickers = new ArrayList<>();
    /**
     * Starts empty, so no icons show until setIcons is called; the library's view sets up its own
     * default delete, zoom and flip icons.
     */
    private final List<BitmapStickerIcon> icons = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix downMatrix = new Matrix();
    private final Matrix moveMatrix = new Matrix();
    private final PointF midPoint = new PointF();
    private final int touchSlop;

    private boolean locked;
    private boolean constrained;
    private Sticker handlingSticker;
    private BitmapStickerIcon currentIcon;
    private OnStickerOperationListener listener;
    private int mode = NONE;
    private float downX, downY, oldDistance, oldRotation;
    private long lastClickTime;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * attrs only reach FrameLayout here; the library also reads its own view attributes, such as
     * whether to show the border and icons and whether a touched sticker is brought to the front.
     */
    public StickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        borderPaint.setColor(Color.argb(170, 0, 0, 0));
        borderPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    public StickerView setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
        return this;
    }

    /** Keeps a dragged sticker's centre inside the view. */
    public StickerView setConstrained(boolean constrained) {
        this.constrained = constrained;
        return this;
    }

    public StickerView setOnStickerOperationListener(OnStickerOperationListener listener) {
        this.listener = listener;
        return this;
    }

    public void setIcons(@NonNull List<BitmapStickerIcon> icons) {
        this.icons.clear();
        this.icons.addAll(icons);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (handlingSticker != null && !locked) {
            float[] c = handlingSticker.getMappedCorners();
            canvas.drawLine(c[0], c[1], c[2], c[3], borderPaint);
            canvas.drawLine(c[0], c[1], c[4], c[5], borderPaint);
            canvas.drawLine(c[2], c[3], c[6], c[7], borderPaint);
            canvas.drawLine(c[4], c[5], c[6], c[7], borderPaint);
            placeIcons();
            for (BitmapStickerIcon icon : icons) {
                icon.draw(canvas, borderPaint);
            }
        }
    }

    /** Puts each icon on its corner of the selected sticker. */
    private void placeIcons() {
        float[] c = handlingSticker.getMappedCorners();
        for (BitmapStickerIcon icon : icons) {
            int corner = icon.getPosition();
            icon.moveTo(c[2 * corner], c[2 * corner + 1]);
        }
    }

    private BitmapStickerIcon findIcon(float x, float y) {
        if (handlingSticker == null || locked) {
            return null;
        }
        placeIcons();
        for (BitmapStickerIcon icon : icons) {
            if (icon.hit(x, y)) {
                return icon;
            }
        }
        return null;
    }

    /** The topmost sticker under the view point, or null. */
    private Sticker findHandlingSticker(float x, float y) {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) {
                return stickers.get(i);
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!locked && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            return findIcon(ev.getX(), ev.getY()) != null || findHandlingSticker(ev.getX(), ev.getY()) != null;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!onTouchDown(event)) {
                    return false;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Starts a two-finger zoom wherever the second finger lands; the library only does
                // so when that finger is inside the selected sticker and not on an icon.
                if (handlingSticker != null) {
                    midPoint.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                    startZoom(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    mode = ZOOM_WITH_TWO_FINGER;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                handleMove(event);
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (mode == ZOOM_WITH_TWO_FINGER) {
                    onZoomFinished();
                }
                mode = NONE;
                break;
            case MotionEvent.ACTION_UP:
                onTouchUp(event);
                break;
            default:
                break;
        }
        return true;
    }

    private boolean onTouchDown(MotionEvent event) {
        mode = DRAG;
        downX = event.getX();
        downY = event.getY();
        currentIcon = findIcon(downX, downY);
        if (currentIcon != null) {
            mode = ICON;
            PointF center = handlingSticker.getMappedCenterPoint();
            midPoint.set(center.x, center.y);
            startZoom(midPoint.x, midPoint.y, downX, downY);
            currentIcon.onActionDown(this, event);
            return true;
        }
        handlingSticker = findHandlingSticker(downX, downY);
        invalidate();
        if (handlingSticker == null) {
            return false;
        }
        downMatrix.set(handlingSticker.getMatrix());
        if (listener != null) {
            listener.onStickerTouchedDown(handlingSticker);
        }
        return true;
    }

    private void handleMove(MotionEvent event) {
        if (mode == ICON && currentIcon != null) {
            currentIcon.onActionMove(this, event);
        } else if (mode == DRAG && handlingSticker != null) {
            moveMatrix.set(downMatrix);
            moveMatrix.postTranslate(event.getX() - downX, event.getY() - downY);
            handlingSticker.setMatrix(moveMatrix);
            if (constrained) {
                constrainSticker(handlingSticker);
            }
        } else if (mode == ZOOM_WITH_TWO_FINGER && handlingSticker != null && event.getPointerCount() > 1) {
            zoomTo(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
        }
    }

    private void onTouchUp(MotionEvent event) {
        if (mode == ICON && currentIcon != null) {
            currentIcon.onActionUp(this, event);
        } else if (mode == DRAG && handlingSticker != null && listener != null) {
            if (Math.abs(event.getX() - downX) < touchSlop && Math.abs(event.getY() - downY) < touchSlop) {
                listener.onStickerClicked(handlingSticker);
                long now = SystemClock.uptimeMillis();
                if (now - lastClickTime < DOUBLE_TAP_MS) {
                    listener.onStickerDoubleTapped(handlingSticker);
                }
                lastClickTime = now;
            } else {
                listener.onStickerDragFinished(handlingSticker);
            }
        }
        mode = NONE;
        currentIcon = null;
        invalidate();
    }

    /** Scales and turns the selected sticker about its centre after the zoom icon's finger. */
    public void zoomAndRotateCurrentSticker(@NonNull MotionEvent event) {
        if (handlingSticker == null || oldDistance == 0) {
            return;
        }
        zoomTo(midPoint.x, midPoint.y, event.getX(), event.getY());
    }

    /** Keeps the sticker's matrix, and the distance and angle from a to b, that a zoom starts from. */
    private void startZoom(float ax, float ay, float bx, float by) {
        oldDistance = distance(ax, ay, bx, by);
        oldRotation = rotation(ax, ay, bx, by);
        downMatrix.set(handlingSticker.getMatrix());
    }

    /** Scales and turns the sticker about midPoint as a to b has changed since the zoom started. */
    private void zoomTo(float ax, float ay, float bx, float by) {
        float scale = distance(ax, ay, bx, by) / oldDistance;
        float angle = rotation(ax, ay, bx, by) - oldRotation;
        moveMatrix.set(downMatrix);
        moveMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
        moveMatrix.postRotate(angle, midPoint.x, midPoint.y);
        handlingSticker.setMatrix(moveMatrix);
    }

    void onZoomFinished() {
        if (listener != null && handlingSticker != null) {
            listener.onStickerZoomFinished(handlingSticker);
        }
    }

    private void constrainSticker(Sticker sticker) {
        PointF center = sticker.getMappedCenterPoint();
        float dx = center.x < 0 ? -center.x : center.x > getWidth() ? getWidth() - center.x : 0;
        float dy = center.y < 0 ? -center.y : center.y > getHeight() ? getHeight() - center.y : 0;
        sticker.getMatrix().postTranslate(dx, dy);
    }

    private static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }

    private static float rotation(float x1, float y1, float x2, float y2) {
        return (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
    }

    public StickerView addSticker(@NonNull Sticker sticker) {
        return addSticker(sticker, Sticker.Position.CENTER);
    }

    /**
     * Adds the sticker selected, scaled to half the view's smaller fit and placed by position:
     * centred, or three quarters of the way to the right and/or bottom edge. Before the view has
     * its size the sticker is added once it is laid out.
     */
    public StickerView addSticker(@NonNull Sticker sticker, int position) {
        if (isLaidOut()) {
            addStickerImmediately(sticker, position);
        } else {
            post(() -> addStickerImmediately(sticker, position));
        }
        return this;
    }

    private void addStickerImmediately(Sticker sticker, int position) {
        float scale = Math.min(getWidth() / (float) sticker.getWidth(), getHeight() / (float) sticker.getHeight()) / 2;
        float freeX = getWidth() - sticker.getWidth() * scale;
        float freeY = getHeight() - sticker.getHeight() * scale;
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postTranslate(freeX * ((position & Sticker.Position.RIGHT) != 0 ? 0.75f : 0.5f),
                freeY * ((position & Sticker.Position.BOTTOM) != 0 ? 0.75f : 0.5f));
        sticker.setMatrix(matrix);
        handlingSticker = sticker;
        stickers.add(sticker);
        if (listener != null) {
            listener.onStickerAdded(sticker);
        }
        invalidate();
    }

    /**
     * Puts sticker in the selected one's place, as wide on the view as the one it replaces.
     * Returns false when nothing is selected.
     */
    public boolean replace(Sticker sticker) {
        int index = stickers.indexOf(handlingSticker);
        if (sticker == null || index < 0) {
            return false;
        }
        // When it keeps the sticker's state, the library gives the new sticker the old one's
        // matrix unchanged rather than scaling it to the old width.
        Matrix matrix = new Matrix(handlingSticker.getMatrix());
        float scale = handlingSticker.getWidth() / (float) sticker.getWidth();
        matrix.preScale(scale, scale);
        sticker.setMatrix(matrix);
        stickers.set(index, sticker);
        handlingSticker = sticker;
        invalidate();
        return true;
    }

    private boolean remove(Sticker sticker) {
        if (sticker == null || !stickers.remove(sticker)) {
            return false;
        }
        if (listener != null) {
            listener.onStickerDeleted(sticker);
        }
        if (handlingSticker == sticker) {
            handlingSticker = null;
        }
        invalidate();
        return true;
    }

    public boolean removeCurrentSticker() {
        return remove(handlingSticker);
    }

    public void removeAllStickers() {
        stickers.clear();
        handlingSticker = null;
        invalidate();
    }

    /** Writes the page with its stickers to file, as JPEG for a .jpg/.jpeg name, else PNG. */
    public void save(@NonNull File file) {
        Bitmap bitmap = createBitmap();
        String name = file.getName().toLowerCase();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(name.endsWith(".jpg") || name.endsWith(".jpeg")
                    ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException("Could not save " + file, e);
        }
    }

    /**
     * The stickers drawn onto the bitmap of the first ImageView child, mapped from view to image
     * through that view's placement and image matrix; without one, a picture of the whole view.
     */
    private Bitmap createBitmap() {
        // The library's createBitmap always draws the whole view at the view's size; this one uses
        // the ImageView's bitmap at that bitmap's own resolution when there is one.
        handlingSticker = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ImageView && ((ImageView) child).getDrawable() instanceof BitmapDrawable) {
                ImageView image = (ImageView) child;
                Drawable drawable = image.getDrawable();
                Bitmap source = ((BitmapDrawable) drawable).getBitmap();
                Matrix imageToView = new Matrix();
                Rect bounds = drawable.getBounds();
                imageToView.setRectToRect(new RectF(0, 0, source.getWidth(), source.getHeight()),
                        new RectF(bounds), Matrix.ScaleToFit.FILL);
                imageToView.postConcat(image.getImageMatrix());
                imageToView.postTranslate(image.getLeft() + image.getPaddingLeft(), image.getTop() + image.getPaddingTop());
                Matrix viewToImage = new Matrix();
                imageToView.invert(viewToImage);
                Bitmap out = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(out);
                canvas.drawBitmap(source, 0, 0, null);
                canvas.concat(viewToImage);
                for (Sticker sticker : stickers) {
                    sticker.draw(canvas);
                }
                return out;
            }
        }
        Bitmap out = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(out));
        return out;
    }
}
