/*
 * Handles touches on a sticker icon: press and move do nothing, and lifting the finger shows a
 * short toast built from the sticker view's context.
 */
package org.renvavel.docscanner.stickerview;

import android.view.MotionEvent;
import android.widget.Toast;

import com.xiaopo.flying.sticker.StickerIconEvent;
import com.xiaopo.flying.sticker.StickerView;

public class HelloIconEvent implements StickerIconEvent {
    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {

    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {

    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        Toast.makeText(stickerView.getContext(), "Hello World!", Toast.LENGTH_SHORT).show();
    }
}
