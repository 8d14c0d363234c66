/*
 * Resizes bitmaps to a page size picked by the shared MainActivity.imageResolution setting, and
 * saves one as a JPEG file. scaleDown and scaleDownMultiImage use the same eight preset sizes and
 * differ only when the setting matches none of them. saveMulitpleImage loads an image from a
 * content Uri, resizes it with scaleDownMultiImage, compresses it at a quality taken from
 * Common.pdfQuality and writes the bytes to the given path. Failures are printed, not thrown: the
 * scaling methods then return null and the save method returns without writing.
 */
package org.renvavel.docscanner.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.scanlibrary.utils.Common;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.renvavel.docscanner.MainActivity;

public class SaveImageUtils {
    /**
     * Supplies the content resolver that saveMulitpleImage uses to load images.
     */
    Context context;

    public SaveImageUtils(Context ctx) {
        context = ctx;
    }

    /**
     * Asks for a bitmap at the source's own width and height, and returns null if that call
     * throws.
     */
    public static Bitmap noScaleDown(Bitmap realImage, boolean filter) {

        Bitmap newBitmap = null;
        try {
            newBitmap = Bitmap.createScaledBitmap(realImage, realImage.getWidth(), realImage.getHeight(), filter);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return newBitmap;
    }

    public static Bitmap scaleDown(Bitmap realImage, float maxImageSize, boolean filter) {
        Bitmap newBitmap = null;
        try {
            realImage.getWidth();
            realImage.getHeight();

            int width = 3508;
            int height;
            // Settings 1 to 8 each pick a fixed width and height, and any other value gives
            // 2200x3400, so the source's size and aspect ratio never affect the result.
            if (MainActivity.imageResolution == 1) {
                width = 768;
                height = 1280;

            } else if (MainActivity.imageResolution == 2) {
                width = 1080;
                height = 1920;
            } else if (MainActivity.imageResolution == 3) {
                width = 1440;
                height = 2560;
            } else if (MainActivity.imageResolution == 4) {
                width = 1748;
                height = 2480;
            } else if (MainActivity.imageResolution == 5) {
                width = 2250;
                height = 3000;
            } else if (MainActivity.imageResolution == 6) {
                width = 2250;
                height = 3900;
            } else if (MainActivity.imageResolution == 7) {
                width = 2480;
                height = 3508;
            } else if (MainActivity.imageResolution == 8) {
                width = 3508;
                height = 4960;
            } else {
                width = 2200;
                height = 3400;
            }
            newBitmap = Bitmap.createScaledBitmap(realImage, width, height, filter);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return newBitmap;
    }

    /**
     * Unlike scaleDown, this starts from the source size, so for a setting outside 1 to 8 most
     * images keep their size.
     */
    public static Bitmap scaleDownMultiImage(Bitmap realImage, float maxImageSize, boolean filter) {
        Bitmap newBitmap = null;
        try {

            int width = realImage.getWidth();
            int height = realImage.getHeight();
            if (MainActivity.imageResolution == 1) {
                width = 768;
                height = 1280;

            } else if (MainActivity.imageResolution == 2) {
                width = 1080;
                height = 1920;
            } else if (MainActivity.imageResolution == 3) {
                width = 1440;
                height = 2560;
            } else if (MainActivity.imageResolution == 4) {
                width = 1748;
                height = 2480;
            } else if (MainActivity.imageResolution == 5) {
                width = 2250;
                height = 3000;
            } else if (MainActivity.imageResolution == 6) {
                width = 2250;
                height = 3900;
            } else if (MainActivity.imageResolution == 7) {
                width = 2480;
                height = 3508;
            } else if (MainActivity.imageResolution == 8) {
                width = 3508;
                height = 4960;
            } else if (width >= 2200 && height >= 3400) {
                // Large portrait images are reduced halfway towards 2200x3400
                if (width < height) {
                    // Integer division truncates, so a 3000x4401 image becomes 2200+400=2600 by
                    // 3400+500=3900.
                    width = 2200 + (width - 2200) / 2;
                    height = 3400 + (height - 3400) / 2;
                }
            }
            newBitmap = Bitmap.createScaledBitmap(realImage, width, height, filter);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return newBitmap;
    }


    public void saveMulitpleImage(Uri imageUri, int i, String pdfNames, String pdfFilePath) {

        Bitmap bm = null;
        try {

            // Decodes the full-size image before any scaling, so the original and the scaled copy
            // are in memory together.
            Bitmap realImage = MediaStore.Images.Media.getBitmap(context.getContentResolver(), imageUri);
            bm = scaleDownMultiImage(realImage, 300.0F, true);
            // A null result means scaling failed, and then no file is created or written.
            if (bm != null) {

                File file = new File(pdfFilePath);
                // If the file already exists this returns false, and the FileOutputStream below
                // overwrites it from the start.
                file.createNewFile();

                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // A pdfQuality of 0 gives 65, 1 gives 75 and 2 gives 50, and any other value keeps
                // the default 65.
                int imageQualityIn = 65;
                if (Common.pdfQuality == 0) {
                    imageQualityIn = 65;
                } else if (Common.pdfQuality == 1) {
                    imageQualityIn = 75;
                } else if (Common.pdfQuality == 2) {
                    imageQualityIn = 50;
                }


                bm.compress(Bitmap.CompressFormat.JPEG, imageQualityIn, bytes);
                // The whole JPEG is built in memory first, so the file is only opened once
                // compression has finished.
                byte[] byteArray = bytes.toByteArray();

                FileOutputStream fos = new FileOutputStream(file);
                try {
                    fos.write(byteArray);
                    fos.flush();
                } finally {
                    // Closing in finally releases the file handle even when write or flush throws.
                    fos.close();
                }
                // Frees the scaled bitmap's pixels, so bm must not be used after this line.
                bm.recycle();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
