/*
 * The eraser's brush marker, a transparent view over the picture. The eraser sets centerx and
 * centery to the finger, offset to how far above the finger the brush works, and width to the
 * brush's radius; the view draws the brush circle there and a small dot at the finger.
 */
package org.renvavel.docscanner.image_eraser;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class BrushImageView extends View {

    public float centerx, centery, offset, width;

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fingerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BrushImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        circlePaint.setColor(Color.argb(120, 255, 0, 0));
        fingerPaint.setColor(Color.RED);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(centerx, centery - offset, width, circlePaint);
        canvas.drawCircle(centerx, centery, Math.max(4, width / 6), fingerPaint);
    }
}
