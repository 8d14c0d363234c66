/*
 * The text recognition screen (CommonBaseActivityOCR, flow 7) on a page made here: a printed word
 * is read back (by Tesseract) into the text tab and counted against the free quota, the tabs swap
 * text and image, copy puts the text on the clipboard; a blank page says no text was found; once
 * the free quota is used up the upgrade dialog shows instead, and its button opens the store.
 */
package org.renvavel.docscanner.mlkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bratabex.inappbilling.view.activity.StoreActivity;
import com.scanlibrary.common.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvavel.docscanner.CommonBaseActivityOCR;
import org.renvavel.docscanner.DocumentsListActivity;
import org.renvavel.docscanner.PreviewImageActivity;
import org.renvavel.docscanner.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * NATIVE graphics mode gives real drawing, JPEG encoding and decoding, so the word drawn on the
 * page exists as pixels for recognition. The fixed screen qualifiers give the tab switch a real
 * width for tap() to divide.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PreviewOcrFragmentTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // A static field outlives a single test, so it is set again before each one. The quota
        // label and the dialog are checked with it on.
        Constants.SHOW_ADS = true;
    }

    /** Writes a page of the open document with word printed on it (none when null). */
    private void openPage(String word) throws Exception {
        // The page is 900×400 and white. The word is bold at 110 px and drawn from x = 60 with its
        // baseline at y = 240, so it sits well inside the page.
        Bitmap page = Bitmap.createBitmap(900, 400, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(page);
        canvas.drawColor(Color.WHITE);
        if (word != null) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setTextSize(110);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            canvas.drawText(word, 60, 240, paint);
        }
        // Pages of a document are kept in PdfConverter/<name> under the files directory. The key
        // set below, "Notes", names this same folder.
        File dir = new File(context.getFilesDir(), "PdfConverter/Notes");
        dir.mkdirs();
        File file = new File(dir, "Page_1.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            page.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // The list and the preview screens keep the document in static fields. A fresh list keeps
        // a page from an earlier test out of this one, and position 0 points at the only page.
        DocumentsListActivity.imagesList = new ArrayList<>();
        DocumentsListActivity.imagesList.add(file.getPath());
        DocumentsListActivity.key = "Notes";
        PreviewImageActivity.selectedImageUri = file.getPath();
        PreviewImageActivity.selectedPos = 0;
    }

    private Activity openScreen() {
        Intent intent = new Intent(context, CommonBaseActivityOCR.class).putExtra("flowType", 7);
        return Robolectric.buildActivity(CommonBaseActivityOCR.class, intent).setup().get();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // There are at most 400 rounds of 50 ms, about 20 s of real time. Each sleep comes before
        // the idle, so background recognition gets time before the main looper runs what it posted
        // back.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The condition is checked once more after the loop, so a timeout fails here as a plain
        // assertion rather than passing silently.
        assertTrue(condition.getAsBoolean());
    }

    private static void tap(View view, float x) {
        // Down and up share one timestamp, so the view gets a tap rather than a long press. y = 10
        // lies inside the switch.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 10, 0));
    }

    @Test
    public void readsThePrintedWordShowsAndCopiesIt() throws Exception {
        openPage("INVOICE");
        Activity activity = openScreen();
        EditText textEt = activity.findViewById(R.id.textEt);
        waitFor(() -> textEt.getText().toString().contains("INVOICE"));
        // The wait above needs only a substring. The exact match after trim() then rules out stray
        // characters, while allowing whitespace or line breaks around the word.
        assertEquals("INVOICE", textEt.getText().toString().trim());
        assertEquals("Free Quota - 1 / 5", ((TextView) activity.findViewById(R.id.free_quota_tv)).getText().toString());
        // The single page read adds one use under settingPref/freebie, which is the same count the
        // label shows as "1 / 5".
        assertEquals(1, context.getSharedPreferences("settingPref", Context.MODE_PRIVATE).getInt("freebie", 0));

        View tabs = activity.findViewById(R.id.regSwitchBtn);
        // With a width of w, w/4 falls in the left half of the switch and 3w/4 in the right half.
        // Left shows the image and right shows the text. INVISIBLE keeps the text field's place in
        // the layout.
        tap(tabs, tabs.getWidth() / 4f);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imagePreviewIv).getVisibility());
        assertEquals(View.INVISIBLE, textEt.getVisibility());
        tap(tabs, tabs.getWidth() * 3 / 4f);
        assertEquals(View.VISIBLE, textEt.getVisibility());

        activity.findViewById(R.id.navigation_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy is expected to put exactly the field's current text on the clipboard as the first
        // item of the clip.
        assertEquals(textEt.getText().toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void blankPageSaysNoTextFound() throws Exception {
        openPage(null);
        openScreen();
        // A white page gives no text, so the test waits for a MaterialDialog instead of text in
        // the field.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        assertEquals("No text found.", ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
    }

    @Test
    public void usedUpQuotaOffersTheStoreInstead() throws Exception {
        openPage("INVOICE");
        // The stored count is raised to the maximum before the screen opens, so the quota is
        // already used up when recognition would start.
        context.getSharedPreferences("settingPref", Context.MODE_PRIVATE).edit().putInt("freebie", Constants.MAX_FREEBIE).commit();
        Activity activity = openScreen();
        // No waiting is needed here: the dialog is expected to show during setup(), before any
        // background work.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MaterialDialog && dialog.isShowing());
        ((MaterialDialog) dialog).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(StoreActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // After idling, the text field is still empty, which shows that no recognition result
        // arrived once the quota was used up.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", ((EditText) activity.findViewById(R.id.textEt)).getText().toString());
    }
}
