/*
 * Replacement for the sticker-view library's BitmapStickerIcon: a round button drawn at one corner
 * of the selected sticker, which hands its touches to its StickerIconEvent.
 */
package com.xiaopo.flying.sticker;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

public class BitmapStickerIcon extends DrawableSticker implements StickerIconEvent {

    /**
     * Only two corner constants are kept here; the library also names the right-top and
     * left-bottom corners, so every corner index used by the icons has a name there.
     */
    public static final int LEFT_TOP = 0;
    public static final int RIGHT_BOTOM = 3;

    static final float RADIUS = 30f;

    private final int position;
    private StickerIconEvent iconEvent;
    private float x, y;

    public BitmapStickerIcon(Drawable drawable, int gravity) {
        super(drawable);
        this.position = gravity;
    }

    public void setIconEvent(StickerIconEvent iconEvent) {
        this.iconEvent = iconEvent;
    }

    int getPosition() {
        return position;
    }

    /** Places the icon's centre on the view point (x, y). */
    void moveTo(float x, float y) {
        this.x = x;
        this.y = y;
        getMatrix().reset();
        getMatrix().postScale(2 * RADIUS / Math.max(1, getWidth()), 2 * RADIUS / Math.max(1, getHeight()));
        getMatrix().postTranslate(x - RADIUS, y - RADIUS);
    }

    boolean hit(float touchX, float touchY) {
        float dx = touchX - x, dy = touchY - y;
        return dx * dx + dy * dy <= RADIUS * RADIUS * 1.5f;
    }

    void draw(Canvas canvas, Paint paint) {
        canvas.drawCircle(x, y, RADIUS, paint);
        draw(canvas);
    }

    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {
        if (iconEvent != null) iconEvent.onActionDown(stickerView, event);
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
        if (iconEvent != null) iconEvent.onActionMove(stickerView, event);
    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        if (iconEvent != null) iconEvent.onActionUp(stickerView, event);
    }
}
