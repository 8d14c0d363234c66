/*
 * Replacement for the watermark library's WatermarkText: the text of a watermark and how it is
 * drawn. Positions are fractions of the image (0.5 is the middle), alpha runs 0-255, rotation is
 * in degrees and the size is in points of a 100-point-wide image, so it grows with the image.
 */
package com.watermark.androidwm.bean;

import android.graphics.Color;

public class WatermarkText {

    private final String text;
    private double positionX = 0.5;
    private double positionY = 0.5;
    private int textAlpha = 255;
    private int textColor = Color.BLACK;
    private double rotation;
    private double textSize = 10;

    public WatermarkText(String text) {
        this.text = text;
    }

    public WatermarkText setPositionX(double positionX) {
        this.positionX = positionX;
        return this;
    }

    public WatermarkText setPositionY(double positionY) {
        this.positionY = positionY;
        return this;
    }

    public WatermarkText setTextAlpha(int textAlpha) {
        this.textAlpha = textAlpha;
        return this;
    }

    public WatermarkText setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public WatermarkText setRotation(double rotation) {
        this.rotation = rotation;
        return this;
    }

    public WatermarkText setTextSize(double textSize) {
        this.textSize = textSize;
        return this;
    }

    public String getText() {
        return text;
    }

    public double getPositionX() {
        return positionX;
    }

    public double getPositionY() {
        return positionY;
    }

    public int getTextAlpha() {
        return textAlpha;
    }

    public int getTextColor() {
        return textColor;
    }

    public double getRotation() {
        return rotation;
    }

    public double getTextSize() {
        return textSize;
    }
}
