/*
 * The scan screen and its editor under Robolectric: cropping a page the test drew to its four
 * corners, cancelling, the colour modes, the brightness slider, Reduce and Save, and the app-wide
 * progress dialog.
 */
package com.scanlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.robolectric.RuntimeEnvironment;
import androidx.viewpager.widget.ViewPager;

import com.bratabex.inappbilling.app.InAppBillingApp;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.scanlibrary.utils.Common;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.renvavel.docscanner.DocumentsListActivityTest;
import org.renvavel.docscanner.MainActivity;

import renvavel.scanlibrary.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScanActivityTest {

    /**
     * The JPEG written by open; tests compare saved results with it because saving writes back to
     * this same path.
     */
    private File page;

    @After
    public void resetFilter() {
        // scanAutoFilter is static, so a value set by one test would carry into the next; 0 is the
        // value the other tests expect.
        Common.scanAutoFilter = 0;
    }

    /** Writes image as the page file and opens the scan screen on it. */
    private ScanActivity open(Bitmap image) throws Exception {
        // The name is fixed, so each call overwrites the file the previous test wrote.
        page = new File(RuntimeEnvironment.getApplication().getFilesDir(), "page.jpg");
        try (FileOutputStream out = new FileOutputStream(page)) {
            // Quality 100 keeps JPEG shifts small enough for the colour tolerances used later.
            image.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScanActivity.class);
        // The page path goes in the "selectContent" extra, the same extra the pages screen sets
        // when it opens this screen for cropping.
        intent.putExtra("selectContent", page.getPath());
        // setup() takes the activity through create, start, resume and visible, so the corners
        // view has a real size before the test computes drag positions from it.
        ActivityController<ScanActivity> controller = Robolectric.buildActivity(ScanActivity.class, intent).setup();
        // Runs whatever the screen posted to the main looper during start-up before the caller
        // reads its views.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Taps Scan with the corners where they are and waits for the editor. */
    private static ScanActivity scan(ScanActivity activity) {
        // The corners are left as they are, so the crop is whatever the screen placed them on.
        activity.findViewById(R.id.scanButton).performClick();
        // Advances the main looper 300 ms so delayed work started by Scan has run and the editor's
        // views exist when the caller looks them up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return activity;
    }

    private static Bitmap preview(Activity activity) {
        // Assumes the preview holds a BitmapDrawable; any other drawable throws ClassCastException
        // here.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.image_preview)).getDrawable()).getBitmap();
    }

    /**
     * Columns with x < width / 2 get left and the rest get right. For width 40, columns 0 to 19
     * are left and 20 to 39 are right.
     */
    private static Bitmap halves(int width, int height, int left, int right) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                bitmap.setPixel(x, y, x < width / 2 ? left : right);
            }
        }
        return bitmap;
    }

    /**
     * All three events share one timestamp and there is a single MOVE, so the view sees one jump
     * from the start point to the end point, with nothing in between.
     */
    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /**
     * Each of red, green and blue must differ by less than 40, and alpha is ignored; this absorbs
     * JPEG and filtering shifts.
     */
    private static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) < 40 && Math.abs(Color.green(expected) - Color.green(actual)) < 40
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40;
    }

    @Test
    public void cropsThePageInsideTheFourCornersAndSavesIt() throws Exception {
        // a 200x150 page, red on the left and blue on the right, at (100, 75) on a dark 400x300 image
        Bitmap image = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        // A dark grey background gives contrast around the red and blue sheet.
        image.eraseColor(Color.DKGRAY);
        Bitmap sheet = halves(200, 150, Color.RED, Color.BLUE);
        // A row stride of 200 copies the sheet row by row into x 100 to 299 and y 75 to 224.
        image.setPixels(pixels(sheet), 0, 200, 100, 75, 200, 150);
        ScanActivity activity = open(image);

        // the image is fitted inside a 16dp margin of the corners view
        View corners = activity.findViewById(R.id.cornersView);
        // 16dp in pixels; at xhdpi the density is 2, so the margin is 32 px.
        float margin = 16 * activity.getResources().getDisplayMetrics().density;
        // The smaller of the two ratios fits the whole 400x300 image inside the view less a margin
        // on each side while keeping its aspect. For a view 720 px wide the width ratio is (720 -
        // 64) / 400 = 1.64.
        float scale = Math.min((corners.getWidth() - 2 * margin) / 400, (corners.getHeight() - 2 * margin) / 300);
        // Offsets that centre the scaled image in the view on each axis.
        float left = (corners.getWidth() - 400 * scale) / 2, top = (corners.getHeight() - 300 * scale) / 2;
        // Each row takes an image corner (first pair) to a sheet corner (second pair): top-left,
        // top-right, bottom-right and bottom-left, in that order.
        float[][] moves = {{0, 0, 100, 75}, {400, 0, 300, 75}, {400, 300, 300, 225}, {0, 300, 100, 225}};
        for (float[] move : moves) {
            // Image coordinates become view coordinates by scaling and adding the centring
            // offsets.
            drag(corners, left + move[0] * scale, top + move[1] * scale, left + move[2] * scale, top + move[3] * scale);
        }
        scan(activity);

        ViewPager pager = activity.findViewById(R.id.viewpager);
        // Pager item 4 is the page with the Save button used below.
        pager.setCurrentItem(4);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.saveImageButton).performClick();
        // Saving finishes the activity asynchronously; waitFor polls the main looper until it
        // does.
        DocumentsListActivityTest.waitFor(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Uri result = shadowOf(activity).getResultIntent().getParcelableExtra("scannedResult");
        Bitmap saved = Utils.getBitmap(activity, result);
        // Each side may be up to 3 px off 200x150, because the dragged corners land on fractional
        // view positions.
        assertTrue(Math.abs(saved.getWidth() - 200) <= 3 && Math.abs(saved.getHeight() - 150) <= 3);
        // The samples are 8 px in from the edges, clear of any border the crop may blend. The left
        // column must be red at both top and bottom.
        assertTrue(near(Color.RED, saved.getPixel(8, 8)) && near(Color.RED, saved.getPixel(8, saved.getHeight() - 8)));
        assertTrue(near(Color.BLUE, saved.getPixel(saved.getWidth() - 8, 8)));
        // the callers that reload from disk find the page at the path they gave
        assertEquals(page.getPath(), result.getPath());
    }

    /**
     * Row-major copy with a stride of the width, so index y * width + x holds pixel (x, y).
     */
    private static int[] pixels(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    @Test
    public void backFromTheCornersCancelsWithTheCancelText() throws Exception {
        ScanActivity activity = open(halves(40, 30, Color.RED, Color.BLUE));
        scan(activity);
        // The first back goes from the editor to the corners without finishing; the editor's
        // preview view is then no longer found.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!activity.isFinishing() && activity.findViewById(R.id.image_preview) == null);

        // The second back finishes with RESULT_CANCELED and a data Uri whose text is the CANCEL
        // string.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(activity.getString(R.string.CANCEL), shadowOf(activity).getResultIntent().getData().toString());
    }

    @Test
    public void greyAndBlackAndWhiteModesDropTheColours() throws Exception {
        // Both colours have red and blue far apart, so a grey result is easy to tell from the
        // original.
        ScanActivity activity = scan(open(halves(40, 30, Color.rgb(230, 60, 40), Color.rgb(40, 60, 200))));
        BottomNavigationView modes = activity.findViewById(R.id.navigation_top_bar);

        modes.setSelectedItemId(R.id.navigation_grey_mode);
        // Filters are applied off the main thread, so this polls until the pixel at (5, 5) has
        // equal red and blue.
        DocumentsListActivityTest.waitFor(() -> Color.red(preview(activity).getPixel(5, 5)) == Color.blue(preview(activity).getPixel(5, 5)));
        int[] grey = pixels(preview(activity));
        for (int pixel : grey) {
            assertTrue(Color.red(pixel) == Color.green(pixel) && Color.green(pixel) == Color.blue(pixel));
        }
        // The first pixel is in the left half and the last is in the right half, so differing
        // greys show that brightness survived.
        assertNotEquals(grey[0], grey[grey.length - 1]);

        modes.setSelectedItemId(R.id.navigation_b_w);
        // Polls until the sample pixel is pure white or pure black, which marks the two-tone
        // filter as done.
        DocumentsListActivityTest.waitFor(() -> preview(activity).getPixel(5, 5) == Color.WHITE || preview(activity).getPixel(5, 5) == Color.BLACK);
        int[] twoTone = pixels(preview(activity));
        for (int pixel : twoTone) {
            assertTrue(pixel == Color.WHITE || pixel == Color.BLACK);
        }
        // Index 5 is (5, 0) in the left half, and length - 5 is (35, 29) in the right half. The
        // (230, 60, 40) half becomes white and the (40, 60, 200) half becomes black.
        assertEquals(Color.WHITE, twoTone[5]);
        assertEquals(Color.BLACK, twoTone[twoTone.length - 5]);
    }

    @Test
    public void colourSettingsChooseTheModeTheEditorOpensIn() throws Exception {
        // The editor has to open in a mode that pushes the 150 grey half above 240 and the 100
        // grey half below 15, with no mode picked by the test.
        Common.scanAutoFilter = 1;
        ScanActivity activity = scan(open(halves(40, 30, Color.rgb(150, 150, 150), Color.rgb(100, 100, 100))));
        // (5, 5) is in the 150 grey half and (35, 5) is in the 100 grey half.
        DocumentsListActivityTest.waitFor(() -> Color.red(preview(activity).getPixel(5, 5)) > 240);
        assertTrue(Color.red(preview(activity).getPixel(35, 5)) < 15);

        // Grey as the default colour, read by the documents screen, opens the editor in grey.
        RuntimeEnvironment.getApplication().getSharedPreferences("settingPref", 0).edit().putInt("default_color", 3).commit();
        // setup() runs the documents screen's onCreate, so the preference is read before the next
        // scan screen opens.
        Robolectric.buildActivity(MainActivity.class).setup();
        ScanActivity grey = scan(open(halves(40, 30, Color.rgb(230, 60, 40), Color.rgb(40, 60, 200))));
        // Red equal to blue on a red-orange pixel shows the editor opened in grey without the test
        // selecting a mode.
        DocumentsListActivityTest.waitFor(() -> Color.red(preview(grey).getPixel(5, 5)) == Color.blue(preview(grey).getPixel(5, 5)));
    }

    @Test
    public void brightnessSliderBrightensThePreview() throws Exception {
        // Grey halves at 100 and 50 leave room to brighten.
        ScanActivity activity = scan(open(halves(40, 30, Color.rgb(100, 100, 100), Color.rgb(50, 50, 50))));
        ((SeekBar) activity.findViewById(R.id.seekbar_brightness)).setProgress(160);
        // Gives the editor 100 ms of looper time to apply the new progress to the preview.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Both halves must rise by at least 50: 100 to at least 150, and 50 to at least 100.
        assertTrue(Color.red(preview(activity).getPixel(5, 5)) >= 150);
        assertTrue(Color.red(preview(activity).getPixel(35, 5)) >= 100);
    }

    @Test
    public void aBrightnessEditIsAppliedOnceAfterTheReducePageTookTheImage() throws Exception {
        ScanActivity activity = scan(open(halves(40, 30, Color.rgb(100, 100, 100), Color.rgb(50, 50, 50))));
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // Moves the thumb 20 steps to the right, brightening the 100 grey half to about 120.
        moveBrightness(activity, 20);
        // Tapping the Rotate tab builds the Reduce page, which takes the +20 image while the Edit
        // page is still there; back on Edit, moving the thumb 10 further gives +30 in all.
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        pager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        moveBrightness(activity, 10);
        // 100 + 30 = 130, with 4 allowed either way for JPEG shifts.
        assertEquals(130, Color.red(preview(activity).getPixel(5, 5)), 4);
        // Swiping page by page, the Edit page is gone before the Reduce page takes the image, and
        // is built again on the way back: 10 further gives +40.
        for (int page : new int[] {1, 2, 1, 0}) {
            // Idling after each single-step move lets the pager build and drop pages in between,
            // as a swipe would.
            pager.setCurrentItem(page);
            shadowOf(Looper.getMainLooper()).idle();
        }
        moveBrightness(activity, 10);
        // 100 + 40 = 140, again within 4.
        assertEquals(140, Color.red(preview(activity).getPixel(5, 5)), 4);
    }

    /** Drags the brightness thumb by delta steps from where it is and lets the editor apply it. */
    private static void moveBrightness(Activity activity, int delta) {
        SeekBar brightness = activity.findViewById(R.id.seekbar_brightness);
        // One progress step in pixels, taking the track as 200 steps wide between the paddings. A
        // 600 px track gives 3 px per step.
        float step = (brightness.getWidth() - brightness.getPaddingLeft() - brightness.getPaddingRight()) / 200f;
        // The thumb's centre sits at the left padding plus progress times step, halfway down the
        // bar.
        float x = brightness.getPaddingLeft() + brightness.getProgress() * step, y = brightness.getHeight() / 2f;
        // Dragging from the thumb's own position makes the bar treat the touch as a thumb drag to
        // the new point.
        drag(brightness, x, y, x + delta * step, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void reduceGivesASmallerFileAndHandsItOn() throws Exception {
        // Random noise compresses poorly, so lowering the JPEG quality makes a large difference in
        // size.
        Bitmap noisy = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        // A fixed seed makes the image and the file sizes the same on every run.
        java.util.Random random = new java.util.Random(1);
        // i % 120 is x and i / 120 is y; OR with 0xFF000000 makes every pixel opaque.
        for (int i = 0; i < 120 * 90; i++) noisy.setPixel(i % 120, i / 120, random.nextInt() | 0xFF000000);
        ScanActivity activity = scan(open(noisy));
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // Pager item 3 is the Reduce page, which writes the file at Utils.reducedSizeUri.
        pager.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        // The file size at full quality, the baseline for the checks below.
        long full = new File(Utils.reducedSizeUri.getPath()).length();

        SeekBar reduce = activity.findViewById(R.id.seekbar_compression);
        reduce.setProgress(10);
        shadowOf(Looper.getMainLooper()).idle();
        // back at 0 the full-quality file comes back, not the reduced image written again
        reduce.setProgress(0);
        shadowOf(Looper.getMainLooper()).idle();
        // An equal size shows the file was written again from the full image, not from the reduced
        // one.
        assertEquals(full, new File(Utils.reducedSizeUri.getPath()).length());
        reduce.setProgress(10);
        shadowOf(Looper.getMainLooper()).idle();
        // Save on the Reduce page returns the result without a separate wait; the asserts read it
        // at once.
        activity.findViewById(R.id.saveReducedSizeImage).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Uri result = shadowOf(activity).getResultIntent().getParcelableExtra("scannedResult");
        long reduced = new File(result.getPath()).length();
        // At setting 10 the reduced file must be under half the full-quality size.
        assertTrue(reduced > 0 && reduced < full / 2);
        // The saved result is the page file itself, so its size equals the returned file's size.
        assertEquals(reduced, page.length());
    }

    @Test
    public void showLoaderMovesTheApplicationsDialogOntoTheScreenInFront() throws Exception {
        // Precondition: Robolectric runs this test with the InAppBillingApp application, not a
        // plain Application.
        assertTrue(RuntimeEnvironment.getApplication() instanceof InAppBillingApp);
        ScanActivity activity = open(halves(40, 30, Color.RED, Color.BLUE));
        // showLoader is static and takes no activity; the test checks that it picks the screen in
        // front.
        ScanActivity.showLoader("Working");
        assertTrue(ScanActivity.mProgressDialog.isShowing());
        // The dialog's context is a ContextWrapper whose base context must be exactly this
        // activity.
        assertSame(activity, ((android.content.ContextWrapper) ScanActivity.mProgressDialog.getContext()).getBaseContext());

        ScanActivity.hideLoader();
        // hideLoader hides the dialog; the field itself stays set.
        assertTrue(!ScanActivity.mProgressDialog.isShowing());
    }
}
