/*
 * Part of the replacement for Firebase ML Kit's vision API, which no package registry serves:
 * reads the text of an image with Tesseract (tess4j's binding to the system's libtesseract and
 * its English data, Debian's tesseract-ocr and tesseract-ocr-eng) on a worker thread of its own,
 * and hands back the blocks found through a Task, whose listeners run on the main thread.
 */
package com.google.firebase.ml.vision.text;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.sun.jna.NativeLibrary;
import com.sun.jna.Pointer;

import net.sourceforge.tess4j.ITessAPI.TessBaseAPI;
import net.sourceforge.tess4j.ITessAPI.TessPageIterator;
import net.sourceforge.tess4j.ITessAPI.TessPageIteratorLevel;
import net.sourceforge.tess4j.ITessAPI.TessResultIterator;
import net.sourceforge.tess4j.TessAPI;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirebaseVisionTextRecognizer {

    /**
     * Debian's multiarch folders of libtesseract.so.5, for x86 and Arm. JNA derives the x86 one
     * itself but takes 64-bit Arm for 32-bit Arm, so both are given to it unless a path was set.
     */
    private static final String LIBRARY_PATH = "/usr/lib/x86_64-linux-gnu:/usr/lib/aarch64-linux-gnu";

    private final ExecutorService worker = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "text-recognition");
        thread.setDaemon(true);
        return thread;
    });

    public Task<FirebaseVisionText> processImage(FirebaseVisionImage image) {
        return Tasks.call(worker, () -> recognize(image.getBitmap()));
    }

    /**
     * Reads bitmap with an engine of its own, started on English and let go afterwards.
     */
    private FirebaseVisionText recognize(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // One grey byte per pixel, transparent parts counting as white paper.
        ByteBuffer grey = ByteBuffer.allocateDirect(pixels.length);
        for (int pixel : pixels) {
            int luma = (299 * Color.red(pixel) + 587 * Color.green(pixel) + 114 * Color.blue(pixel)) / 1000;
            int alpha = Color.alpha(pixel);
            grey.put((byte) ((luma * alpha + 255 * (255 - alpha)) / 255));
        }
        grey.flip();

        TessAPI api = api();
        TessBaseAPI engine = api.TessBaseAPICreate();
        try {
            if (api.TessBaseAPIInit3(engine, null, "eng") != 0) {
                throw new IllegalStateException("Tesseract has no English data");
            }
            api.TessBaseAPISetImage(engine, grey, width, height, 1, width);
            if (api.TessBaseAPIRecognize(engine, null) != 0) {
                throw new IllegalStateException("Tesseract could not read the image");
            }
            List<FirebaseVisionText.TextBlock> blocks = new ArrayList<>();
            TessResultIterator iterator = api.TessBaseAPIGetIterator(engine);
            if (iterator != null) {
                TessPageIterator page = api.TessResultIteratorGetPageIterator(iterator);
                do {
                    Pointer utf8 = api.TessResultIteratorGetUTF8Text(iterator, TessPageIteratorLevel.RIL_BLOCK);
                    if (utf8 != null) {
                        String text = utf8.getString(0, StandardCharsets.UTF_8.name()).trim();
                        api.TessDeleteText(utf8);
                        if (!text.isEmpty()) {
                            blocks.add(new FirebaseVisionText.TextBlock(text));
                        }
                    }
                } while (api.TessPageIteratorNext(page, TessPageIteratorLevel.RIL_BLOCK) != 0);
                api.TessResultIteratorDelete(iterator);
            }
            return new FirebaseVisionText(blocks);
        } finally {
            api.TessBaseAPIDelete(engine);
        }
    }

    /**
     * tess4j's binding to the system's libtesseract.
     */
    private static TessAPI api() {
        if (System.getProperty("jna.library.path") == null) {
            System.setProperty("jna.library.path", LIBRARY_PATH);
        }
        // Debian's libtesseract runs OpenMP threads that spin against each other on a shared
        // machine (a page takes minutes); one thread reads it in a moment. OpenMP reads this when
        // the library loads, so it is set (unless already set) before the first use.
        NativeLibrary.getProcess().getFunction("setenv").invokeInt(new Object[]{"OMP_THREAD_LIMIT", "1", 0});
        return TessAPI.INSTANCE;
    }
}
