/*
 * Part of the stand-in for the photo-filter library no package registry serves: a named list of
 * sub-filters that processFilter applies, in the order they were added, to every pixel of a
 * bitmap. A filter with no sub-filters leaves the bitmap as it is.
 */
package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class Filter {

    private final List<SubFilter> subFilters = new ArrayList<>();
    private String name;

    public Filter() {
    }

    public Filter(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addSubFilter(SubFilter subFilter) {
        subFilters.add(subFilter);
    }

    /**
     * Changes the pixels of bitmap itself when it is mutable (a copy of it otherwise) and returns
     * the changed bitmap.
     */
    public Bitmap processFilter(Bitmap bitmap) {
        if (!bitmap.isMutable()) {
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (SubFilter subFilter : subFilters) {
            for (int i = 0; i < pixels.length; i++) {
                pixels[i] = subFilter.process(pixels[i]);
            }
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Keeps a colour channel between 0 and 255.
     */
    public static int clamp(float value) {
        return value < 0 ? 0 : value > 255 ? 255 : Math.round(value);
    }
}
