/*
 * Reads PDF files for the import screens: counts their pages, renders one page at a time into a
 * bitmap and writes a page bitmap as a JPEG page image into a document folder, named like the
 * other imported pages (IMG_<number>_<page><HHmmss>.jpg) so the pages keep their order. Pages
 * are rendered with PdfBox. bitmapToUriConverter keeps a bitmap as a PNG in the cache and returns
 * the FileProvider Uri other apps can read it through.
 */
package org.renvavel.docscanner.pdfExtract;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.scanlibrary.utils.Common;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.io.MemoryUsageSetting;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.rendering.ImageType;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.renvavel.docscanner.R;

public class PdfUtils {

    private static final String TAG = "PdfUtils";
    /** Resolution of the page images: 150 dpi gives an A4 page of 1240 x 1754 pixels. */
    private static final float PAGE_DPI = 150f;

    Context context;

    public PdfUtils(Context context) {
        this.context = context;
        PDFBoxResourceLoader.init(context.getApplicationContext());
    }

    /**
     * The number of pages, read from the page tree without rendering; 0 when the file can't be
     * read, is not a PDF or is protected by a password.
     */
    public int efficientPDFPageCount(File file) {
        try (PDDocument document = PDDocument.load(file, MemoryUsageSetting.setupTempFileOnly())) {
            return document.getNumberOfPages();
        } catch (Exception e) {
            Log.e(TAG, "Cannot count the pages of " + file, e);
            return 0;
        }
    }

    /**
     * The page (from 0) as an RGB bitmap at PAGE_DPI; null when it can't be rendered.
     */
    public Bitmap getBitmap(File file, int page) {
        try (PDDocument document = PDDocument.load(file, MemoryUsageSetting.setupTempFileOnly())) {
            return new PDFRenderer(document).renderImageWithDPI(page, PAGE_DPI, ImageType.RGB);
        } catch (Exception e) {
            Log.e(TAG, "Cannot render page " + page + " of " + file, e);
            return null;
        }
    }

    /**
     * Writes the bitmap of page i into the folder as a JPEG at the quality of the settings
     * (Common.pdfQuality). When the pages go into an existing document
     * (PdfSelectActivity.imageListSize pages already), they are numbered after its pages.
     */
    public void createNewImage(Bitmap bitmap, int i, String directoryPath) {
        int number = PdfSelectActivity.imageListSize > 0 ? PdfSelectActivity.imageListSize + i + 1 : i + 1;
        saveImage(bitmap, directoryPath, "IMG_" + number + "_" + (i + 1) + timeStamp() + ".jpg");
    }

    /** Renders a page of a PDF restored from Google Drive; the same page image as getBitmap. */
    public Bitmap getGDriveBitmap(File file, int page) {
        return getBitmap(file, page);
    }

    /** Writes page i of a PDF restored from Google Drive into its own new document folder. */
    public void createGriveNewImage(Bitmap bitmap, int i, String directoryPath) {
        saveImage(bitmap, directoryPath, "IMG_" + (i + 1) + "_" + (i + 1) + timeStamp() + ".jpg");
    }

    private static String timeStamp() {
        return new SimpleDateFormat("HH:mm:ss").format(Calendar.getInstance().getTime()).replace(":", "");
    }

    private void saveImage(Bitmap bitmap, String directoryPath, String imageName) {
        if (bitmap == null) {
            return;
        }
        int quality = Common.pdfQuality == 1 ? 75 : Common.pdfQuality == 2 ? 50 : 65;
        File directory = new File(directoryPath);
        directory.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(directory, imageName))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            Log.e(TAG, "Cannot write " + imageName, e);
        } finally {
            bitmap.recycle();
        }
    }

    /**
     * Keeps the bitmap as a PNG in the cache (images/shared_image.png, replaced each time) and
     * returns its content Uri; null when it can't be written.
     */
    public static Uri bitmapToUriConverter(Context context, Bitmap bitmap) {
        File directory = new File(context.getCacheDir(), "images");
        directory.mkdirs();
        File file = new File(directory, "shared_image.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e(TAG, "Cannot write the shared image", e);
            return null;
        }
        return FileProvider.getUriForFile(context, context.getString(R.string.content_provide_path), file);
    }
}
