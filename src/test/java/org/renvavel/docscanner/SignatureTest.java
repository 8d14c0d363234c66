/*
 * The signature screens under Robolectric: drawing a signature on the pad and saving it, the pen
 * sheet, the saved-signature list and its "add new" choice, and placing a signature, text and a
 * tiled watermark on a page with the sticker screen.
 */
package org.renvavel.docscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.github.gcacace.signaturepad.views.SignaturePad;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvavel.docscanner.amazepicture.SignatureLayout;
import org.renvavel.docscanner.fragment.SignatureBottomSheetFragment;
import org.renvavel.docscanner.stickerview.NewSignatureStickerActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import signature.fragments.OptionSignatureBottomSheet;

/**
 * The qualifiers fix a 360 by 640 dp screen at xhdpi, two pixels per dp, so sizes in dp map to
 * known pixel counts: the 6 dp pen checked below makes a stroke about 12 pixels high.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SignatureTest {

    /**
     * These statics outlive a test: bitmapTransparent is set by the placement test and the pen
     * indices by the pen sheet test, so they are put back to null, 3 and 1 after each one.
     */
    @After
    public void reset() {
        SignatureLayout.bitmapTransparent = null;
        SignatureDialogActivity.selectedPenIndex = 3;
        SignatureDialogActivity.selectedColorIndex = 1;
    }

    /** A page of the given colour in a document folder, as the app keeps pages. */
    static File page(int width, int height, int color) throws IOException {
        // Every call writes the same file, New Doc 1/page.jpg, at JPEG quality 100, replacing any
        // earlier page; tests read the result back from this path after saving.
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "PdfConverter/New Doc 1");
        dir.mkdirs();
        File page = new File(dir, "page.jpg");
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(page)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return page;
    }

    static File signaturesDir() {
        // Creates the folder that saved signatures go into and that the list reads from; some
        // tests call it only for that, before the pad saves.
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "PdfConverter/Signatures");
        dir.mkdirs();
        return dir;
    }

    static void idle() {
        // Runs the tasks posted to the main looper, such as dialogs, sheets and fragment commits,
        // before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags one finger along the points (x0, y0, x1, y1, ...) over view. */
    static void drag(View view, float... points) {
        // The first pair is sent as ACTION_DOWN, the last as ACTION_UP and the rest as
        // ACTION_MOVE, each 20 ms per array index after the down time: for 18 values, index 0 is
        // DOWN at +0, index 2 is MOVE at +40 and index 16 is UP at +320. A single pair sends only
        // DOWN, and each event is recycled after dispatch.
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, down + 20L * i, action, points[i], points[i + 1], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        idle();
    }

    static View findByText(View root, String text) {
        // contentEquals compares the characters of any CharSequence, so styled text matches too.
        return find(root, view -> view instanceof TextView && text.contentEquals(((TextView) view).getText()));
    }

    /** The first view, root or below it, that passes test. */
    static View find(View root, java.util.function.Predicate<View> test) {
        // Depth first: the root, then each child in order, so the first match in layout order
        // wins; returns null when nothing matches.
        if (test.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the button of the dialog shown last that reads text. */
    static void tapDialogButton(String text) {
        // Looks in the decor view of the latest dialog, so a button is found by its label whatever
        // layout holds it; a missing label throws on performClick.
        Dialog dialog = ShadowDialog.getLatestDialog();
        findByText(dialog.getWindow().getDecorView(), text).performClick();
        idle();
    }

    static int count(Bitmap bitmap, int left, int top, int right, int bottom, java.util.function.IntPredicate test) {
        // Counts pixels in the rectangle from (left, top) inclusive to (right, bottom) exclusive,
        // with right - left as the row stride; count(saved, 0, 0, 300, 400, ...) covers the top
        // left quarter of a 600 by 800 page.
        int[] pixels = new int[(right - left) * (bottom - top)];
        bitmap.getPixels(pixels, 0, right - left, left, top, right - left, bottom - top);
        return (int) java.util.Arrays.stream(pixels).filter(test).count();
    }

    /** Left, top, right and bottom of the pixels that pass test. */
    static int[] box(Bitmap bitmap, java.util.function.IntPredicate test) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // Starts inverted at {w, h, -1, -1}, so no match leaves it inverted; right and bottom are
        // one past the last match. Index i lies at x = i % w, y = i / w: with w of 600, i of 1205
        // is x 5, y 2.
        int[] box = {w, h, -1, -1};
        for (int i = 0; i < pixels.length; i++) {
            if (test.test(pixels[i])) {
                box[0] = Math.min(box[0], i % w);
                box[1] = Math.min(box[1], i / w);
                box[2] = Math.max(box[2], i % w + 1);
                box[3] = Math.max(box[3], i / w + 1);
            }
        }
        return box;
    }

    static boolean dark(int pixel) {
        // Dark means every channel is below 100, so black passes while the blue and red test
        // colours do not.
        return Color.red(pixel) < 100 && Color.green(pixel) < 100 && Color.blue(pixel) < 100;
    }

    @Test
    public void drawnSignatureIsSavedAndPlacedOnThePage() throws Exception {
        File page = page(600, 800, Color.WHITE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignatureDialogActivity.class).putExtra("path", page.getPath());
        SignatureDialogActivity activity = Robolectric.buildActivity(SignatureDialogActivity.class, intent).setup().get();
        SignaturePad pad = activity.findViewById(R.id.signature_pad);
        // Nine points form one stroke across the pad, enough for a signature to be saved.
        drag(pad, 100, 300, 150, 320, 200, 350, 250, 330, 300, 300, 350, 280, 400, 300, 450, 340, 500, 360);

        shadowOf(activity).clickMenuItem(R.id.save_sign);

        // Saved signatures are the files whose names start with SIGN_; one save makes exactly one.
        File[] saved = signaturesDir().listFiles((dir, name) -> name.startsWith("SIGN_"));
        assertEquals(1, saved.length);
        Bitmap signature = BitmapFactory.decodeFile(saved[0].getPath());
        // More than 50 dark pixels with alpha above 200 show that the drawn stroke reached the
        // file.
        assertTrue(count(signature, 0, 0, signature.getWidth(), signature.getHeight(), p -> Color.alpha(p) > 200 && dark(p)) > 50);
        // After saving, the pad starts the sticker screen with the same page path under
        // selectContent and finishes itself.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewSignatureStickerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(page.getPath(), next.getStringExtra("selectContent"));
        assertTrue(activity.isFinishing());
    }

    /** The sticker screen on page, after its first layout has placed the signature. */
    static NewSignatureStickerActivity openStickerScreen(File page) {
        return EditPageTest.open(NewSignatureStickerActivity.class, "selectContent", page);
    }

    @Test
    public void signaturePlacedOnThePageIsSavedWhereItSits() throws Exception {
        File page = page(600, 800, Color.WHITE);
        Bitmap signature = Bitmap.createBitmap(120, 60, Bitmap.Config.ARGB_8888);
        signature.eraseColor(Color.BLUE);
        // The sticker screen picks the signature up from this static when it opens; 120 by 60
        // fixes a ratio of 2 to check after saving.
        SignatureLayout.bitmapTransparent = signature;
        NewSignatureStickerActivity activity = openStickerScreen(page);

        activity.findViewById(R.id.saveOptionBtn).performClick();

        // The page is overwritten in place and keeps its width of 600.
        Bitmap saved = BitmapFactory.decodeFile(page.getPath());
        assertEquals(600, saved.getWidth());
        int[] box = box(saved, p -> Color.blue(p) > 200 && Color.red(p) < 60);
        // left + right > 600 means the centre of the box lies right of x 300, the middle of the
        // page; the next check does the same with 800 and y 400.
        assertTrue("placed right of the middle", box[0] + box[2] > 600);
        assertTrue("placed below the middle", box[1] + box[3] > 800);
        // Width over height within 0.1 of 2 shows the signature was scaled without changing its
        // 120 by 60 shape.
        assertEquals(2.0, (box[2] - box[0]) / (double) (box[3] - box[1]), 0.1);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tiledWatermarkCoversThePage() throws Exception {
        File page = page(600, 800, Color.WHITE);
        NewSignatureStickerActivity activity = openStickerScreen(page);
        // navigation_lock opens the text dialog for the watermark, in which the font spinner is
        // hidden.
        activity.findViewById(R.id.navigation_lock).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.folderNameEt)).setText("CONFIDENTIAL");
        assertEquals(View.GONE, dialog.findViewById(R.id.fontStyleSpinner).getVisibility());
        dialog.findViewById(R.id.btBetaSignIn).performClick();
        idle();

        activity.findViewById(R.id.saveOptionBtn).performClick();

        Bitmap saved = BitmapFactory.decodeFile(page.getPath());
        // Dark pixels in both the top left and the bottom right quarter show that the text was
        // tiled over the page rather than placed once.
        assertTrue(count(saved, 0, 0, 300, 400, SignatureTest::dark) > 100);
        assertTrue(count(saved, 300, 400, 600, 800, SignatureTest::dark) > 100);
    }

    @Test
    public void emptyWatermarkTextIsRefused() throws Exception {
        NewSignatureStickerActivity activity = openStickerScreen(page(600, 800, Color.WHITE));
        activity.findViewById(R.id.navigation_add_watermark).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirming with the text field empty leaves the dialog open.
        dialog.findViewById(R.id.btBetaSignIn).performClick();
        assertTrue(dialog.isShowing());
    }

    public static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        // Idles first so pending fragment transactions commit; returns the first fragment of that
        // type, or null.
        idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        return null;
    }

    @Test
    public void withNoSavedSignatureNewSignOffersTheWaysToAddOne() throws Exception {
        File page = page(600, 800, Color.WHITE);
        NewSignatureStickerActivity activity = openStickerScreen(page);
        activity.findViewById(R.id.newSignBtn).performClick();
        // With no SIGN_ file, New Sign shows the sheet of ways to add one instead of the
        // saved-signature list.
        OptionSignatureBottomSheet options = shown(activity, OptionSignatureBottomSheet.class);
        assertNull(shown(activity, SignatureBottomSheetFragment.class));

        options.getView().findViewById(R.id.improtGalleryBtn).performClick();
        // The gallery choice starts a pick for result with request code 999.
        assertEquals(999, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        activity.findViewById(R.id.newSignBtn).performClick();
        // The draw choice opens the pad with the page path under "path", which the pad passes on
        // to the sticker screen after saving, as the first test shows.
        shown(activity, OptionSignatureBottomSheet.class).getView().findViewById(R.id.drawSignBtn).performClick();
        Intent draw = shadowOf(activity).getNextStartedActivity();
        assertEquals(SignatureDialogActivity.class.getName(), draw.getComponent().getClassName());
        assertEquals(page.getPath(), draw.getStringExtra("path"));
    }

    @Test
    public void savedSignatureChosenFromTheListIsAddedToThePage() throws Exception {
        File page = page(600, 800, Color.WHITE);
        Bitmap red = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        File signature = new File(signaturesDir(), "SIGN_101010.jpg");
        try (FileOutputStream out = new FileOutputStream(signature)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        NewSignatureStickerActivity activity = openStickerScreen(page);
        activity.findViewById(R.id.newSignBtn).performClick();
        SignatureBottomSheetFragment list = shown(activity, SignatureBottomSheetFragment.class);
        RecyclerView recycler = list.getView().findViewById(R.id.signature_list_recylerView);
        assertEquals(1, recycler.getAdapter().getItemCount());
        // Tapping the image starts an activity that carries the file's path under
        // selectedSignature.
        recycler.getChildAt(0).findViewById(R.id.signImg).performClick();
        Intent chosen = shadowOf(activity).getNextStartedActivity();
        assertEquals(signature.getPath(), chosen.getStringExtra("selectedSignature"));

        // Started with selectedSignature, the pad finishes during setup.
        Activity pad = Robolectric.buildActivity(SignatureDialogActivity.class, chosen).setup().get();
        assertTrue(pad.isFinishing());
        // navigation_add puts the chosen signature on the page; more than 1000 strong red pixels
        // after saving show it was drawn there.
        activity.findViewById(R.id.navigation_add).performClick();
        idle();
        activity.findViewById(R.id.saveOptionBtn).performClick();
        Bitmap saved = BitmapFactory.decodeFile(page.getPath());
        assertTrue(count(saved, 0, 0, 600, 800, p -> Color.red(p) > 200 && Color.green(p) < 60) > 1000);
    }

    @Test
    public void signatureListMadeAgainAfterARotationStillPlacesOnThePage() throws Exception {
        File page = page(600, 800, Color.WHITE);
        try (FileOutputStream out = new FileOutputStream(new File(signaturesDir(), "SIGN_121212.jpg"))) {
            Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewSignatureStickerActivity.class).putExtra("selectContent", page.getPath());
        // Built by hand rather than with openStickerScreen, keeping the controller so the activity
        // can be recreated as on a rotation.
        ActivityController<NewSignatureStickerActivity> controller = Robolectric.buildActivity(NewSignatureStickerActivity.class, intent).setup();
        idle();
        controller.get().findViewById(R.id.newSignBtn).performClick();
        shown(controller.get(), SignatureBottomSheetFragment.class);
        // recreate destroys the activity and builds a new one; the fragment manager restores the
        // list sheet, which must still hold the page, as the path extra of the tap below shows.
        NewSignatureStickerActivity activity = controller.recreate().get();
        RecyclerView recycler = shown(activity, SignatureBottomSheetFragment.class).getView().findViewById(R.id.signature_list_recylerView);
        recycler.getChildAt(0).findViewById(R.id.signImg).performClick();
        assertEquals(page.getPath(), shadowOf(activity).getNextStartedActivity().getStringExtra("path"));
    }

    @Test
    public void signatureDeletedFromTheList() throws Exception {
        File signature = new File(signaturesDir(), "SIGN_111111.jpg");
        try (FileOutputStream out = new FileOutputStream(signature)) {
            Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        NewSignatureStickerActivity activity = openStickerScreen(page(600, 800, Color.WHITE));
        activity.findViewById(R.id.newSignBtn).performClick();
        RecyclerView recycler = shown(activity, SignatureBottomSheetFragment.class).getView().findViewById(R.id.signature_list_recylerView);
        // The delete icon asks for confirmation; the OK button is found by the app's own string,
        // so the lookup follows its translation.
        recycler.getChildAt(0).findViewById(R.id.deleteSignaturetvIv).performClick();
        tapDialogButton(activity.getString(R.string.OK));
        // Confirming removes both the file and the row.
        assertFalse(signature.exists());
        assertEquals(0, recycler.getAdapter().getItemCount());
    }

    @Test
    public void penSheetSetsTheStrokeColourAndSize() throws Exception {
        signaturesDir();
        // An empty path is enough here because only the saved signature is checked.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignatureDialogActivity.class).putExtra("path", "");
        SignatureDialogActivity activity = Robolectric.buildActivity(SignatureDialogActivity.class, intent).setup().get();
        shadowOf(activity).clickMenuItem(R.id.sheet_pen);
        idle();
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        sheet.findViewById(R.id.size6).performClick();
        ((ViewGroup) sheet.findViewById(R.id.colorSelected5).getParent()).getChildAt(0).performClick();
        // The tap above went to the first child of the container holding colorSelected5; these
        // marks and the statics below show it chose colour 5 and pen 6.
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.selected6).getVisibility());
        assertEquals(View.INVISIBLE, sheet.findViewById(R.id.colorSelected1).getVisibility());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.colorSelected5).getVisibility());
        // The choices are kept in the activity's statics, which reset puts back after the test.
        assertEquals(6, SignatureDialogActivity.selectedPenIndex);
        assertEquals(5, SignatureDialogActivity.selectedColorIndex);
        sheet.findViewById(R.id.done_btn).performClick();
        // A straight stroke along y 300 from x 100 to x 350.
        drag(activity.findViewById(R.id.signature_pad), 100, 300, 150, 300, 200, 300, 250, 300, 300, 300, 350, 300);

        shadowOf(activity).clickMenuItem(R.id.save_sign);

        Bitmap signature = BitmapFactory.decodeFile(signaturesDir().listFiles()[0].getPath());
        // The middle pixel lies on the stroke: strong red, little green and nearly opaque, so the
        // colour picked above was used.
        int middle = signature.getPixel(signature.getWidth() / 2, signature.getHeight() / 2);
        assertTrue(Color.red(middle) > 180 && Color.green(middle) < 80 && Color.alpha(middle) > 200);
        // A height of about 12 pixels is 6 dp at two pixels per dp, within 2, so the saved image
        // covers only the stroke's band.
        assertEquals("a 6 dp stroke", 12, signature.getHeight(), 2);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void everyFontOfTheTextDialogLoads() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        String[] fonts = context.getResources().getStringArray(R.array.font_items_list);
        org.renvavel.docscanner.stickerview.FontListSpinnerAdapter adapter =
                new org.renvavel.docscanner.stickerview.FontListSpinnerAdapter(context, fonts);
        // The list has 34 entries; each item view must show its name in a typeface that loaded and
        // is not the default one.
        assertEquals(34, adapter.getCount());
        for (int i = 0; i < fonts.length; i++) {
            // getView with no old view and no parent makes a fresh item for each position.
            TextView item = (TextView) adapter.getView(i, null, null);
            assertEquals(fonts[i], item.getText().toString());
            assertTrue(fonts[i], item.getTypeface() != null && item.getTypeface() != android.graphics.Typeface.DEFAULT);
        }
    }

    @Test
    public void savingAnEmptyPadSavesNothing() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignatureDialogActivity.class).putExtra("path", "");
        SignatureDialogActivity activity = Robolectric.buildActivity(SignatureDialogActivity.class, intent).setup().get();
        signaturesDir();
        // Saving with nothing drawn writes no file, and the pad stays open.
        shadowOf(activity).clickMenuItem(R.id.save_sign);
        assertEquals(0, signaturesDir().listFiles().length);
        assertFalse(activity.isFinishing());
    }
}
