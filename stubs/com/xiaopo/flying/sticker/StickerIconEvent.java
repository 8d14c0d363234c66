/*
 * Replacement for the sticker-view library's StickerIconEvent: what a BitmapStickerIcon does when
 * it is pressed, dragged and let go on the StickerView.
 */
package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

public interface StickerIconEvent {
    void onActionDown(StickerView stickerView, MotionEvent event);

    void onActionMove(StickerView stickerView, MotionEvent event);

    void onActionUp(StickerView stickerView, MotionEvent event);
}
