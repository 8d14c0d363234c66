/*
 * Replacement for the watermark library's Watermark: draws the watermark text on a copy of the
 * background, once at its position or, in tile mode, in a grid over the whole picture, each copy
 * turned by the text's rotation.
 */
package com.watermark.androidwm;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.ImageView;

import com.watermark.androidwm.bean.WatermarkText;

public class Watermark {

    private final Bitmap output;

    /**
     * Draws just this one text; the library's Watermark can also put image watermarks and several
     * texts on the same background.
     */
    Watermark(Bitmap background, WatermarkText text, boolean tileMode) {
        output = background.copy(Bitmap.Config.ARGB_8888, true);
        if (text == null || text.getText() == null || text.getText().isEmpty()) {
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(text.getTextColor());
        paint.setAlpha(text.getTextAlpha());
        paint.setTextSize((float) (text.getTextSize() * output.getWidth() / 100));
        paint.setTextAlign(Paint.Align.CENTER);
        Rect bounds = new Rect();
        paint.getTextBounds(text.getText(), 0, text.getText().length(), bounds);
        Canvas canvas = new Canvas(output);
        float centerX = (float) (text.getPositionX() * output.getWidth());
        float centerY = (float) (text.getPositionY() * output.getHeight());
        canvas.rotate((float) -text.getRotation(), centerX, centerY);
        if (!tileMode) {
            canvas.drawText(text.getText(), centerX, centerY + bounds.height() / 2f, paint);
            return;
        }
        float stepX = bounds.width() * 1.5f + paint.getTextSize();
        float stepY = bounds.height() * 4f;
        int diagonal = (int) Math.hypot(output.getWidth(), output.getHeight());
        for (float y = centerY - diagonal; y <= centerY + diagonal; y += stepY) {
            for (float x = centerX - diagonal; x <= centerX + diagonal; x += stepX) {
                canvas.drawText(text.getText(), x, y + bounds.height() / 2f, paint);
            }
        }
    }

    public void setToImageView(ImageView target) {
        target.setImageBitmap(output);
    }
}
