/*
 * Replacement for the sticker-view library's Sticker: something drawn over a StickerView through
 * its own matrix, which the view moves, scales and turns. The matrix maps the sticker's own box
 * (0, 0, width, height) onto the view.
 */
package com.xiaopo.flying.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;

public abstract class Sticker {

    /** Where StickerView.addSticker puts a new sticker; flags can be combined. */
    public static final class Position {
        public static final int CENTER = 1;
        public static final int RIGHT = 1 << 3;
        public static final int BOTTOM = 1 << 4;
    }

    private final Matrix matrix = new Matrix();

    public abstract void draw(Canvas canvas);

    public abstract int getWidth();

    public abstract int getHeight();

    public Matrix getMatrix() {
        return matrix;
    }

    public Sticker setMatrix(Matrix matrix) {
        this.matrix.set(matrix);
        return this;
    }

    public PointF getMappedCenterPoint() {
        float[] point = {getWidth() / 2f, getHeight() / 2f};
        matrix.mapPoints(point);
        return new PointF(point[0], point[1]);
    }

    /** Whether the view point (x, y) falls inside the sticker, however it is turned. */
    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[0] <= getWidth() && point[1] >= 0 && point[1] <= getHeight();
    }

    /** The four corners of the box on the view: left-top, right-top, left-bottom, right-bottom. */
    public float[] getMappedCorners() {
        float[] corners = {0, 0, getWidth(), 0, 0, getHeight(), getWidth(), getHeight()};
        matrix.mapPoints(corners);
        return corners;
    }
}
