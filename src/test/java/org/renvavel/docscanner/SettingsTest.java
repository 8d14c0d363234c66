/*
 * The settings screen, opened from the documents screen's menu: the page size, PDF quality and page
 * numbers chosen there are kept in "settingPref" and a PDF made afterwards follows them.
 */
package org.renvavel.docscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.scanlibrary.common.Constants;
import com.scanlibrary.utils.Common;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;

/**
 * Runs on Robolectric with native graphics, so the page bitmaps written here and the PDFs built
 * from them carry real pixels; each test builds the activities itself from the intents they start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

    /**
     * Constants.SHOW_ADS is static and outlives a test, so it is set back to true after each one;
     * the footer test turns it off, and later tests would otherwise start in that state.
     */
    @After
    public void free() {
        Constants.SHOW_ADS = true;
    }

    /**
     * Clicks viewId to open its list dialog, takes the dialog shown last, selects item which and
     * presses the positive button, the same steps as a tap and confirm; it relies on that click
     * being what opened the latest dialog.
     */
    private static void choose(CommonBaseActivity settings, int viewId, int which) {
        settings.findViewById(viewId).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.setSelectedIndex(which);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    @Test
    public void pageSizeQualityAndPageNumbersChosenInSettingsShapeTheNextPdf() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The settings screen is CommonBaseActivity opened with flowType 3; the default of 0 makes
        // a missing extra fail here.
        assertEquals(3, intent.getIntExtra("flowType", 0));
        CommonBaseActivity settings = Robolectric.buildActivity(CommonBaseActivity.class, intent).setup().get();

        // Item 0 of the page size list is saved as pdf_format 0, which the PDF below shows as A3
        // pages.
        choose(settings, R.id.pdfPageSize, 0);
        choose(settings, R.id.pdfQualityValueTv, 1);
        ToggleButton pageNumbers = settings.findViewById(R.id.showpdfPageNoToggleBtn);
        assertFalse(pageNumbers.isChecked());
        pageNumbers.performClick();
        assertTrue(pageNumbers.isChecked());

        // Mode 0 is MODE_PRIVATE; each default passed to a getter differs from the expected value,
        // so a key that was never written fails the check instead of passing by chance.
        SharedPreferences prefs = settings.getSharedPreferences("settingPref", 0);
        assertEquals(0, prefs.getInt("pdf_format", 1));
        assertEquals(1, prefs.getInt("pdf_quality", 0));
        assertTrue(prefs.getBoolean("showPdfPageNo", false));

        // the documents screen reads them when it starts again
        MainActivity.pdfFormat = 1;
        MainActivity.showPdfPageNo = false;
        Common.pdfQuality = 0;
        // The statics were set just above to values other than the saved ones, so the quality
        // check after this fresh start passes only if it was reloaded from settingPref; the page
        // size and page numbers are checked through the PDF instead.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(1, Common.pdfQuality);

        File dir = new File(main.getFilesDir(), "PdfConverter/Letters");
        ArrayList<String> pages = new ArrayList<>();
        pages.add(ShareDocumentTest.writePage(new File(dir, "1.jpg"), Color.BLUE).getPath());
        pages.add(ShareDocumentTest.writePage(new File(dir, "2.jpg"), Color.RED).getPath());
        // Builds the PDF straight from the two page paths into PdfFiles, named after the document,
        // without going through the share sheet.
        new org.renvavel.docscanner.helper.CreatePdfAndPreview(main, main)
                .createPdf(main.getFilesDir() + "/PdfFiles/", 3, pages, "Letters", true);
        // Two images give two pages; the size is compared with A3 within one point, and the number
        // text is looked for on page 2.
        PdfReader reader = new PdfReader(new File(main.getFilesDir(), "PdfFiles/Letters.pdf").getPath());
        assertEquals(2, reader.getNumberOfPages());
        assertEquals(PageSize.A3.getWidth(), reader.getPageSize(1).getWidth(), 1);
        assertEquals(PageSize.A3.getHeight(), reader.getPageSize(1).getHeight(), 1);
        assertTrue(PdfTextExtractor.getTextFromPage(reader, 2).contains("Page 2"));
    }

    @Test
    public void aFooterSavedStaysWhenItsDialogIsSavedAgainUnchanged() {
        Constants.SHOW_ADS = false;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SharedPreferences prefs = main.getSharedPreferences("settingPref", 0);
        prefs.edit().putString("pdfFooterText", "Scanned at home").apply();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        CommonBaseActivity settings = Robolectric.buildActivity(CommonBaseActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Saves a new footer, then reopens the dialog and saves it untouched; the stored text must
        // still be the new one, so the reopened dialog has to start from the text saved last
        // rather than the one stored before the screen opened.
        settings.findViewById(R.id.pdfFotterTv).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.folderNameEt)).setText("Scanned at work");
        ShadowDialog.getLatestDialog().findViewById(R.id.btBetaSignIn).performClick();
        settings.findViewById(R.id.pdfFotterTv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btBetaSignIn).performClick();
        assertEquals("Scanned at work", prefs.getString("pdfFooterText", null));
    }
}
