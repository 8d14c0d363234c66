/*
 * The crop screen that every capture, import and page edit opens with the image path in the
 * "selectContent" extra. The image is shown with the page's four corners as handles, first on the
 * image's own corners; the user drags them onto the page's corners and taps Scan. The page inside
 * them, straightened into a rectangle, then goes to the post-scan editor (ScanFinshedResultActivity,
 * in R.id.content with the page's Uri as its "scannedResult" argument), which sets RESULT_OK with
 * the edited page's Uri in "scannedResult" and writes the page over the given path too, for the
 * callers that reload it from disk. Back from the editor returns to the corners; back from there
 * cancels, with the CANCEL text as the result's data.
 *
 * The class also holds the progress dialog that screens across the app show with showLoader and
 * take away with hideLoader, and the colour modes of the editor (magic colour, grey and black and
 * white).
 */
package com.scanlibrary;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.scanlibrary.common.BaseActivity;
import com.scanlibrary.finalScanActivity.ScanFinshedResultActivity;
import com.scanlibrary.utils.Common;
import com.scanlibrary.view.AppLocker;
import com.ytlcomms.ussp.utils.widget.CustomProgressDialog;

import java.io.File;
import java.io.IOException;

import renvavel.scanlibrary.R;

public class ScanActivity extends BaseActivity {

    /**
     * The app's one progress dialog, shown by showLoader and taken away by hideLoader. Screens may
     * put their own in its place.
     */
    public static CustomProgressDialog mProgressDialog;

    /**
     * Number (from 1) of the page being scanned in its document, set by the screens that open
     * this one.
     */
    public static int position;

    /**
     * Colour mode the editor applies when it opens: 0 none, 1 magic colour, 2 grey, 3 black and
     * white. Each scan takes it from the setting Common.scanAutoFilter.
     */
    public static int scanFilterType;

    private CornersView cornersView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_activity_layout);
        scanFilterType = Common.scanAutoFilter;
        cornersView = findViewById(R.id.cornersView);
        findViewById(R.id.scanButton).setOnClickListener(this);

        Utils.resultPath = getIntent().getStringExtra("selectContent");
        try {
            cornersView.setImage(Utils.getBitmap(this, Uri.fromFile(new File(Utils.resultPath))));
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.scan_image_unreadable, Toast.LENGTH_SHORT).show();
            cancel();
        }
    }

    /**
     * Scan: the page inside the corners goes to the editor.
     */
    @Override
    public void onClick(View view) {
        Bitmap page = cornersView.cropPage();
        if (page == null) {
            return;
        }
        Bundle arguments = new Bundle();
        arguments.putParcelable("scannedResult", Utils.bitmapToUriConverter(this, "scanned_page", page, false));
        ScanFinshedResultActivity editor = new ScanFinshedResultActivity();
        editor.setArguments(arguments);
        replaceView(R.id.content, editor, false, true);
    }

    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else {
            cancel();
        }
    }

    private void cancel() {
        setResult(Activity.RESULT_CANCELED, new Intent().setData(Uri.parse(getString(R.string.CANCEL))));
        finish();
    }

    @Override
    public void replaceView() {
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }

    /**
     * Shows the progress dialog with message, on the screen in front: a dialog made for another
     * screen (or for the application) is first replaced by one for that screen.
     */
    public static void showLoader(final String message) {
        onMainThread(() -> {
            try {
                Activity front = AppLocker.getInstance().getResumedActivity();
                if (front != null && (mProgressDialog == null || ownerOf(mProgressDialog) != front)) {
                    hideLoader();
                    mProgressDialog = new CustomProgressDialog(front);
                }
                mProgressDialog.setTitle(message);
                mProgressDialog.show();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        });
    }

    public static void hideLoader() {
        onMainThread(() -> {
            try {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        });
    }

    private static void onMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    private static Activity ownerOf(Dialog dialog) {
        Context context = dialog.getContext();
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    /**
     * Magic colour: stretches the picture's tones so that its darkest 2% become black and its
     * lightest 2% white, keeping the colours.
     */
    public Bitmap getMagicColorBitmap(Bitmap bitmap) {
        int[] pixels = pixelsOf(bitmap);
        int[] histogram = greyHistogram(pixels);
        int low = 0, high = 255, seen = 0;
        while (low < 255 && (seen += histogram[low]) < pixels.length / 50) low++;
        seen = 0;
        while (high > 0 && (seen += histogram[high]) < pixels.length / 50) high--;
        float scale = 255f / Math.max(1, high - low);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            pixels[i] = Color.rgb(stretch(Color.red(p), low, scale), stretch(Color.green(p), low, scale), stretch(Color.blue(p), low, scale));
        }
        return bitmapOf(pixels, bitmap);
    }

    /**
     * Grey: each pixel becomes its brightness.
     */
    public Bitmap getGrayBitmap(Bitmap bitmap) {
        int[] pixels = pixelsOf(bitmap);
        for (int i = 0; i < pixels.length; i++) {
            int grey = grey(pixels[i]);
            pixels[i] = Color.rgb(grey, grey, grey);
        }
        return bitmapOf(pixels, bitmap);
    }

    /**
     * Black and white: each pixel becomes black or white, split at the brightness that best
     * parts the picture's dark and light pixels (Otsu's threshold).
     */
    public Bitmap getBWBitmap(Bitmap bitmap) {
        int[] pixels = pixelsOf(bitmap);
        int[] histogram = greyHistogram(pixels);
        long total = 0;
        for (int g = 0; g < 256; g++) total += (long) g * histogram[g];
        long darkCount = 0, darkTotal = 0;
        double best = -1;
        int threshold = 127;
        for (int g = 0; g < 255; g++) {
            darkCount += histogram[g];
            darkTotal += (long) g * histogram[g];
            long lightCount = pixels.length - darkCount;
            if (darkCount == 0 || lightCount == 0) continue;
            double difference = (double) darkTotal / darkCount - (double) (total - darkTotal) / lightCount;
            double between = (double) darkCount * lightCount * difference * difference;
            if (between > best) {
                best = between;
                threshold = g;
            }
        }
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = grey(pixels[i]) > threshold ? Color.WHITE : Color.BLACK;
        }
        return bitmapOf(pixels, bitmap);
    }

    private static int stretch(int channel, int low, float scale) {
        return Math.max(0, Math.min(255, Math.round((channel - low) * scale)));
    }

    /** The pixel's brightness, 0 to 255. */
    public static int grey(int pixel) {
        return (299 * Color.red(pixel) + 587 * Color.green(pixel) + 114 * Color.blue(pixel)) / 1000;
    }

    private static int[] greyHistogram(int[] pixels) {
        int[] histogram = new int[256];
        for (int pixel : pixels) histogram[grey(pixel)]++;
        return histogram;
    }

    private static int[] pixelsOf(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    private static Bitmap bitmapOf(int[] pixels, Bitmap size) {
        return Bitmap.createBitmap(pixels, size.getWidth(), size.getHeight(), Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true);
    }

    /**
     * The image fitted into the view, with the page's four corners as round handles joined by
     * lines. A finger moves the corner nearest to where it went down, within the image.
     */
    public static class CornersView extends View {

        private Bitmap image;
        /** top-left, top-right, bottom-right, bottom-left, in image pixels */
        private final PointF[] corners = new PointF[4];
        private final Matrix toView = new Matrix();
        private final Matrix toImage = new Matrix();
        private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private int dragged = -1;

        public CornersView(Context context, AttributeSet attrs) {
            super(context, attrs);
            linePaint.setColor(getResources().getColor(R.color.scan_corner));
            linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
            handlePaint.setColor(getResources().getColor(R.color.scan_corner));
            handlePaint.setAlpha(160);
        }

        void setImage(Bitmap bitmap) {
            image = bitmap;
            float w = bitmap.getWidth(), h = bitmap.getHeight();
            corners[0] = new PointF(0, 0);
            corners[1] = new PointF(w, 0);
            corners[2] = new PointF(w, h);
            corners[3] = new PointF(0, h);
            fit();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            fit();
        }

        private void fit() {
            if (image == null) return;
            float margin = 16 * getResources().getDisplayMetrics().density;
            toView.setRectToRect(new RectF(0, 0, image.getWidth(), image.getHeight()),
                    new RectF(margin, margin, getWidth() - margin, getHeight() - margin), Matrix.ScaleToFit.CENTER);
            toView.invert(toImage);
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (image == null) return;
            canvas.drawBitmap(image, toView, null);
            float[] points = viewPoints();
            float radius = 12 * getResources().getDisplayMetrics().density;
            for (int i = 0; i < 4; i++) {
                int next = (i + 1) % 4;
                canvas.drawLine(points[2 * i], points[2 * i + 1], points[2 * next], points[2 * next + 1], linePaint);
                canvas.drawCircle(points[2 * i], points[2 * i + 1], radius, handlePaint);
            }
        }

        private float[] viewPoints() {
            float[] points = new float[8];
            for (int i = 0; i < 4; i++) {
                points[2 * i] = corners[i].x;
                points[2 * i + 1] = corners[i].y;
            }
            toView.mapPoints(points);
            return points;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (image == null) return false;
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                float[] points = viewPoints();
                float nearest = Float.MAX_VALUE;
                for (int i = 0; i < 4; i++) {
                    float distance = (float) Math.hypot(points[2 * i] - event.getX(), points[2 * i + 1] - event.getY());
                    if (distance < nearest) {
                        nearest = distance;
                        dragged = i;
                    }
                }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE && dragged >= 0) {
                float[] point = {event.getX(), event.getY()};
                toImage.mapPoints(point);
                corners[dragged].set(Math.max(0, Math.min(image.getWidth(), point[0])),
                        Math.max(0, Math.min(image.getHeight(), point[1])));
                invalidate();
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                dragged = -1;
            }
            return true;
        }

        /**
         * The page inside the corners, straightened: as wide as its longer top or bottom edge and
         * as tall as its longer side edge. Null when the corners enclose no area.
         */
        Bitmap cropPage() {
            int width = Math.round(Math.max(distance(corners[0], corners[1]), distance(corners[3], corners[2])));
            int height = Math.round(Math.max(distance(corners[0], corners[3]), distance(corners[1], corners[2])));
            if (width < 1 || height < 1) return null;
            float[] from = new float[8];
            for (int i = 0; i < 4; i++) {
                from[2 * i] = corners[i].x;
                from[2 * i + 1] = corners[i].y;
            }
            Matrix matrix = new Matrix();
            if (!matrix.setPolyToPoly(from, 0, new float[]{0, 0, width, 0, width, height, 0, height}, 0, 4)) return null;
            Bitmap page = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            new Canvas(page).drawBitmap(image, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
            return page;
        }

        private static float distance(PointF a, PointF b) {
            return (float) Math.hypot(a.x - b.x, a.y - b.y);
        }
    }
}
