/*
 * Image, file and text helpers of the scan screens and the lists: reads a picture from a Uri,
 * writes a bitmap to a JPEG file and hands back its Uri (a rotated page over its own file, a scan
 * result in the cache, a compressed copy whose Uri stays in reducedSizeUri), copies bitmaps, and
 * turns file sizes, dates and paths into the short texts the rows show. isNetworkConnected is the
 * documents screens' check (org.renvavel.docscanner.helper.Utils).
 */
package com.scanlibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.scanlibrary.utils.Common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

public class Utils {

    /**
     * The file written by the last bitmapCompress, which the compress screen hands back as its
     * result.
     */
    public static Uri reducedSizeUri;

    private Context context;

    public Utils(Context context) {
        this.context = context;
    }

    public static Bitmap getBitmap(Context context, Uri uri) throws IOException {
        return MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
    }

    /**
     * Writes the bitmap over the page at path, at full JPEG quality.
     */
    public static Uri saveRotatedImage(Bitmap bitmap, String path) {
        return writeJpeg(bitmap, new File(path), 100);
    }

    /**
     * Writes the bitmap to name.jpg in the cache folder: at full quality when original is true,
     * otherwise at the page quality chosen in the settings (Common.pdfQuality).
     */
    public static Uri bitmapToUriConverter(Context context, String name, Bitmap bitmap, boolean original) {
        return writeJpeg(bitmap, new File(context.getCacheDir(), name + ".jpg"), original ? 100 : jpegQuality());
    }

    /**
     * Writes the bitmap to name.jpg in the scan images folder (Common.IMAGE_DIR_PATH).
     */
    public static Uri bitmapToUriConvert(String name, Bitmap bitmap) {
        File dir = new File(Common.IMAGE_DIR_PATH);
        dir.mkdirs();
        return writeJpeg(bitmap, new File(dir, name + ".jpg"), 100);
    }

    /**
     * Compresses the bitmap at level 0 (none) to 10 (most): JPEG quality 100 less 9 per level.
     * The result is written to the cache folder, its Uri kept in reducedSizeUri, and returned as
     * read back from that file.
     */
    public static Bitmap bitmapCompress(Context context, Bitmap bitmap, int value) {
        File file = new File(context.getCacheDir(), "reduced_size.jpg");
        reducedSizeUri = writeJpeg(bitmap, file, 100 - 9 * Math.max(0, Math.min(10, value)));
        Bitmap compressed = BitmapFactory.decodeFile(file.getPath());
        return compressed != null ? compressed : bitmap;
    }

    public static Bitmap cloneBitmap(Bitmap bitmap) {
        return bitmap.copy(bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888, true);
    }

    /**
     * The file's size in B, KB or MB, e.g. "0 B", "512 B", "1.5 KB", "2.3 MB".
     */
    public static String fileSize(File file) {
        long size = file.length();
        if (size < 1024) {
            return size + " B";
        } else if (size < 1024 * 1024) {
            return String.format(Locale.US, "%.1f KB", size / 1024.0);
        }
        return String.format(Locale.US, "%.1f MB", size / (1024.0 * 1024));
    }

    /**
     * "Fri Dec 18 11:09:28 UTC 2026" gives "18 Dec 2026".
     */
    public static String splitDate(String dateToString) {
        String[] parts = dateToString.split(" ");
        return parts[2] + " " + parts[1] + " " + parts[parts.length - 1];
    }

    /**
     * The last part of a path, e.g. a folder's or a page's own name; a plain name is given back
     * as it is.
     */
    public static String splitName(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * The file name of a page's path, e.g. "IMG_1_1101530.jpg".
     */
    public static String splitImageName(String path) {
        return splitName(path);
    }

    /**
     * A page's file name without its extension, e.g. "IMG_1_1101530".
     */
    public static String splitImageNameTwo(String name) {
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public static boolean isNetworkConnected(Context context, boolean showDialog, int style) {
        return org.renvavel.docscanner.helper.Utils.isNetworkConnected(context, showDialog, style);
    }

    private static int jpegQuality() {
        return Common.pdfQuality == 1 ? 75 : Common.pdfQuality == 2 ? 50 : 65;
    }

    private static Uri writeJpeg(Bitmap bitmap, File file, int quality) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Uri.fromFile(file);
    }
}
