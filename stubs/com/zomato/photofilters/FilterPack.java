/*
 * Part of the stand-in for the photo-filter library no package registry serves: the ready-made
 * filters offered as thumbnails, each a mix of brightness, contrast and saturation steps.
 */
package com.zomato.photofilters;

import android.content.Context;

import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ContrastSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.SaturationSubfilter;

import java.util.ArrayList;
import java.util.List;

public class FilterPack {

    public static List<Filter> getFilterPack(Context context) {
        List<Filter> filters = new ArrayList<>();
        filters.add(filter("Bright", 40, 1.1f, 1f));
        filters.add(filter("Crisp", 0, 1.6f, 1f));
        filters.add(filter("Vivid", 10, 1.2f, 1.8f));
        filters.add(filter("Faded", 30, 0.7f, 0.6f));
        filters.add(filter("Mono", 0, 1.3f, 0f));
        filters.add(filter("Night", -40, 1.2f, 0.8f));
        return filters;
    }

    private static Filter filter(String name, int brightness, float contrast, float saturation) {
        Filter filter = new Filter(name);
        filter.addSubFilter(new BrightnessSubFilter(brightness));
        filter.addSubFilter(new ContrastSubFilter(contrast));
        filter.addSubFilter(new SaturationSubfilter(saturation));
        return filter;
    }
}
