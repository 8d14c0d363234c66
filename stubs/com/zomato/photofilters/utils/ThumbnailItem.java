/*
 * Part of the stand-in for the photo-filter library no package registry serves: one thumbnail of
 * the filter list, its picture, its filter and the filter's name. The filter is an empty one
 * (which changes nothing) until a caller sets another.
 */
package com.zomato.photofilters.utils;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.Filter;

public class ThumbnailItem {

    public String filterName;
    public Bitmap image;
    public Filter filter = new Filter();
}
