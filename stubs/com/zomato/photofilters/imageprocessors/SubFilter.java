/*
 * Part of the stand-in for the photo-filter library no package registry serves: one step of a
 * Filter, which changes the colour of every pixel of a bitmap.
 */
package com.zomato.photofilters.imageprocessors;

public interface SubFilter {

    /**
     * The new colour of a pixel whose colour is argb; alpha stays as it is.
     */
    int process(int argb);
}
