/*
 * The eraser's picture: an ImageView that shows its bitmap fitted and centred, and that two
 * fingers zoom and move (one finger too when panning is on). The eraser turns touch points into
 * bitmap points with getCurrentZoom and getTransForm: bitmap x = (view x - translation x) / zoom.
 */
package org.renvavel.docscanner.image_eraser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

public class TouchImageView extends AppCompatImageView {

    /**
     * The zoom may grow to five times the zoom that fits the picture, never further: with a fit
     * zoom of 0.5 the largest zoom is 2.5.
     */
    private static final float MAX_ZOOM_OVER_FIT = 5f;

    /**
     * The one transform of the picture, which setImageMatrix shows and getCurrentZoom and
     * getTransForm read back; values is a reused buffer for reading it.
     */
    private final Matrix matrix = new Matrix();
    private final float[] values = new float[9];
    /**
     * The last point of the single finger, or the midpoint of two fingers, from which the next
     * move is measured.
     */
    private final PointF last = new PointF();
    private boolean pan;
    /**
     * The zoom that fits the picture into the view, kept as the lowest zoom a pinch may reach.
     */
    private float fitZoom = 1f;
    private float lastDistance;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without the MATRIX scale type the view would ignore setImageMatrix.
        setScaleType(ScaleType.MATRIX);
    }

    /** With pan on, one finger moves the picture; otherwise only two fingers do. */
    public void setPan(boolean pan) {
        this.pan = pan;
    }

    public float getCurrentZoom() {
        matrix.getValues(values);
        // The x scale stands for the zoom because every scale step uses the same factor on both
        // axes and nothing rotates.
        return values[Matrix.MSCALE_X];
    }

    public PointF getTransForm() {
        matrix.getValues(values);
        return new PointF(values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y]);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // The bitmap and the view size can arrive in either order, so both refit, and fitToView
        // waits until it has both.
        fitToView();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitToView();
    }

    private void fitToView() {
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // The picture is fitted whole and centred: a 1000 x 2000 bitmap in a 500 x 500 view gets
        // zoom 0.25 and moves right by (500 - 250) / 2 = 125.
        matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        // Setting the rectangle replaces the whole matrix, so earlier zooms and moves are dropped.
        fitZoom = getCurrentZoom();
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            last.set(event.getX(), event.getY());
        } else if (action == MotionEvent.ACTION_POINTER_DOWN && event.getPointerCount() > 1) {
            // Taking the spacing and midpoint when the second finger lands keeps the first move
            // from jumping.
            lastDistance = spacing(event);
            last.set(midX(event), midY(event));
        } else if (action == MotionEvent.ACTION_MOVE) {
            if (event.getPointerCount() > 1) {
                float distance = spacing(event);
                // Two fingers on the same spot give a spacing of 0, which would divide by zero.
                float scale = lastDistance > 0 ? distance / lastDistance : 1f;
                float zoom = getCurrentZoom() * scale;
                // A step that would leave the range is refused whole, not clamped, while the move
                // still applies: with fit zoom 0.5 at zoom 2.4, a factor of 1.1 would give 2.64,
                // so the scale stays 1.
                if (zoom < fitZoom || zoom > fitZoom * MAX_ZOOM_OVER_FIT) {
                    scale = 1f;
                }
                float x = midX(event), y = midY(event);
                // Moving first and then scaling around the new midpoint keeps the point under the
                // fingers under them.
                matrix.postTranslate(x - last.x, y - last.y);
                matrix.postScale(scale, scale, x, y);
                lastDistance = distance;
                last.set(x, y);
            } else if (pan) {
                matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                last.set(event.getX(), event.getY());
            }
            setImageMatrix(matrix);
        } else if (action == MotionEvent.ACTION_POINTER_UP) {
            // Of the first two pointers, the one not lifted takes over, so a one-finger pan goes
            // on from it without a jump.
            int remaining = event.getActionIndex() == 0 ? 1 : 0;
            last.set(event.getX(remaining), event.getY(remaining));
        }
        // Answering true keeps the view receiving the rest of the gesture.
        return true;
    }

    private static float spacing(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private static float midX(MotionEvent event) {
        return (event.getX(0) + event.getX(1)) / 2;
    }

    private static float midY(MotionEvent event) {
        return (event.getY(0) + event.getY(1)) / 2;
    }
}
