/*
 * Picture helpers of the text editor and the eraser: rendering a laid-out view to a bitmap, saving
 * a bitmap as a JPEG over the page it came from (or, with no page, into the gallery), a time-based
 * file name, and pixel-to-dp conversion.
 */
package org.renvavel.docscanner.amazepicture.util;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.MediaStore;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Util {

    /** The view as it is drawn now, at its laid-out size. */
    public static Bitmap layoutToBitmap(View view, Context context) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Writes bitmap as a JPEG. With overwrite set and a path, it replaces the file at path;
     * otherwise it goes into the gallery under name. Returns whether it was written.
     */
    public static boolean externalSaveJPGFromBitmap(Bitmap bitmap, String path, String name,
                                                     ContentResolver resolver, boolean overwrite) {
        if (overwrite && path != null) {
            return com.scanlibrary.Utils.saveRotatedImage(bitmap, path) != null;
        }
        return MediaStore.Images.Media.insertImage(resolver, bitmap, name, null) != null;
    }

    /** "IMG_yyyyMMdd_HHmmss.jpg" for the current time. */
    public static String getCurrentTimeJPGString() {
        return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg";
    }

    public static float pxToDp(float px, Context context) {
        return px / context.getResources().getDisplayMetrics().density;
    }
}
