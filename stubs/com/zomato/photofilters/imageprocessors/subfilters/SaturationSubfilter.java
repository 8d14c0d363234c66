/*
 * Part of the stand-in for the photo-filter library no package registry serves: moves each colour
 * channel away from the pixel's grey by the factor saturation (0 gives grey, 1 leaves the colour).
 */
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Color;

import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.SubFilter;

public class SaturationSubfilter implements SubFilter {

    private final float saturation;

    public SaturationSubfilter(float saturation) {
        this.saturation = saturation;
    }

    @Override
    public int process(int argb) {
        float grey = 0.299f * Color.red(argb) + 0.587f * Color.green(argb) + 0.114f * Color.blue(argb);
        return Color.argb(Color.alpha(argb), Filter.clamp(grey + (Color.red(argb) - grey) * saturation),
                Filter.clamp(grey + (Color.green(argb) - grey) * saturation),
                Filter.clamp(grey + (Color.blue(argb) - grey) * saturation));
    }
}
