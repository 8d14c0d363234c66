/*
 * Part of the stand-in for the photo-filter library no package registry serves: collects the
 * thumbnails to show and, in processThumbs, shrinks each picture to thumbnail size and applies
 * its filter to it.
 */
package com.zomato.photofilters.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public final class ThumbnailsManager {

    private static final List<ThumbnailItem> filterThumbs = new ArrayList<>(10);
    private static final List<ThumbnailItem> processedThumbs = new ArrayList<>(10);

    private ThumbnailsManager() {
    }

    public static void addThumb(ThumbnailItem thumbnailItem) {
        filterThumbs.add(thumbnailItem);
    }

    /**
     * Filters the added thumbnails, forgets them and returns them: each picture is at most 80dp
     * on its longer side.
     */
    public static List<ThumbnailItem> processThumbs(Context context) {
        int size = (int) (80 * context.getResources().getDisplayMetrics().density);
        for (ThumbnailItem thumb : filterThumbs) {
            float scale = Math.min(1f, (float) size / Math.max(thumb.image.getWidth(), thumb.image.getHeight()));
            Bitmap small = Bitmap.createScaledBitmap(thumb.image, Math.max(1, Math.round(thumb.image.getWidth() * scale)),
                    Math.max(1, Math.round(thumb.image.getHeight() * scale)), true);
            thumb.image = thumb.filter.processFilter(small.copy(Bitmap.Config.ARGB_8888, true));
            processedThumbs.add(thumb);
        }
        filterThumbs.clear();
        return processedThumbs;
    }

    public static void clearThumbs() {
        filterThumbs.clear();
        processedThumbs.clear();
    }
}
