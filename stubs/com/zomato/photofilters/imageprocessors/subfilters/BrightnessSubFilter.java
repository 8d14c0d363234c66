/*
 * Part of the stand-in for the photo-filter library no package registry serves: adds brightness
 * (negative darkens) to each colour channel of every pixel.
 */
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Color;

import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.SubFilter;

public class BrightnessSubFilter implements SubFilter {

    private final int brightness;

    public BrightnessSubFilter(int brightness) {
        this.brightness = brightness;
    }

    @Override
    public int process(int argb) {
        return Color.argb(Color.alpha(argb), Filter.clamp(Color.red(argb) + brightness),
                Filter.clamp(Color.green(argb) + brightness), Filter.clamp(Color.blue(argb) + brightness));
    }
}
