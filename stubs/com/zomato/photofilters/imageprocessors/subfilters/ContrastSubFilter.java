/*
 * Part of the stand-in for the photo-filter library no package registry serves: moves each colour
 * channel away from mid-grey by the factor contrast (1 leaves it, below 1 flattens the picture).
 */
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Color;

import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.SubFilter;

public class ContrastSubFilter implements SubFilter {

    private final float contrast;

    public ContrastSubFilter(float contrast) {
        this.contrast = contrast;
    }

    @Override
    public int process(int argb) {
        return Color.argb(Color.alpha(argb), Filter.clamp((Color.red(argb) - 128) * contrast + 128),
                Filter.clamp((Color.green(argb) - 128) * contrast + 128),
                Filter.clamp((Color.blue(argb) - 128) * contrast + 128));
    }
}
