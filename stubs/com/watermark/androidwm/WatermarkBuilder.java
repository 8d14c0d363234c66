/*
 * Replacement for the watermark library's WatermarkBuilder: takes the picture an ImageView shows
 * and the watermark text to put on it, once or tiled over the whole picture.
 */
package com.watermark.androidwm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.watermark.androidwm.bean.WatermarkText;

public class WatermarkBuilder {

    private final Bitmap background;
    private boolean tileMode;
    private WatermarkText watermarkText;

    private WatermarkBuilder(Bitmap background) {
        this.background = background;
    }

    /** Starts from the picture the ImageView shows now, at the picture's own size. */
    public static WatermarkBuilder create(Context context, ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        if (drawable instanceof BitmapDrawable) {
            // Watermark draws on a copy, so the shown picture stays as it is.
            return new WatermarkBuilder(((BitmapDrawable) drawable).getBitmap());
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(canvas);
        return new WatermarkBuilder(bitmap);
    }

    public WatermarkBuilder setTileMode(boolean tileMode) {
        this.tileMode = tileMode;
        return this;
    }

    public WatermarkBuilder loadWatermarkText(WatermarkText watermarkText) {
        this.watermarkText = watermarkText;
        return this;
    }

    public Watermark getWatermark() {
        return new Watermark(background, watermarkText, tileMode);
    }
}
