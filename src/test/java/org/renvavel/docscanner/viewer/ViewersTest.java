/*
 * The viewers other apps open files with: a text file, an .xls workbook (a tab per sheet, its
 * cells in a grid) and a PDF, which for a protected file asks for the password, again when it is
 * wrong, and then shows the pages; its edit action makes the PDF's pages a new document.
 */
package org.renvavel.docscanner.viewer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvavel.docscanner.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * NATIVE graphics mode makes the PDF pages render to real pixels, which the protected-PDF test
 * checks.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewersTest {

    /**
     * Every test file is written into the application's cache directory.
     */
    private final File dir = RuntimeEnvironment.getApplication().getCacheDir();

    @Before
    public void runTasksInline() {
        // AsyncTasks run on the calling thread, so files are loaded by the time setup() or a click
        // returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void resetTasks() {
        // reset() puts the default executor back, so the inline one does not carry over into other
        // test classes.
        ShadowPausedAsyncTask.reset();
    }

    @Test
    public void textFileIsShown() throws IOException {
        File text = new File(dir, "notes.txt");
        try (FileWriter writer = new FileWriter(text)) {
            // The input uses \r\n between lines and has no final newline. The expected text shows
            // each line ending in a single \n, the last one included.
            writer.write("first line\r\nsecond line");
        }
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(text), "text/plain");
        TextViewerActivity activity = Robolectric.buildActivity(TextViewerActivity.class, view).setup().get();
        assertEquals("first line\nsecond line\n", ((TextView) activity.findViewById(R.id.jsonViewer)).getText().toString());
    }

    @Test
    public void xlsSheetsAreShownAsTabsOfCells() throws Exception {
        File xls = new File(dir, "budget.xls");
        // In jxl, a Label takes column, row and text. The Costs sheet is a 2×2 grid: a header row
        // and one "Paper", "12" row.
        WritableWorkbook workbook = Workbook.createWorkbook(xls);
        WritableSheet costs = workbook.createSheet("Costs", 0);
        costs.addCell(new Label(0, 0, "Item"));
        costs.addCell(new Label(1, 0, "Price"));
        costs.addCell(new Label(0, 1, "Paper"));
        costs.addCell(new Label(1, 1, "12"));
        workbook.createSheet("Notes", 1).addCell(new Label(0, 0, "none"));
        // write() and then close() must both run before the viewer reads the file; until then the
        // workbook is not fully on disk.
        workbook.write();
        workbook.close();

        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(xls), "application/vnd.ms-excel");
        xlsxPdfViewerActivity activity = Robolectric.buildActivity(xlsxPdfViewerActivity.class, view).setup().get();
        TabHost sheets = activity.findViewById(R.id.sheets);
        assertEquals("Costs", sheets.getCurrentTabTag());
        // The table sits two levels under the sheet view. The same path is used again for the
        // second sheet.
        TableLayout table = (TableLayout) ((ViewGroup) ((XlsSheetView) sheets.getCurrentView()).getChildAt(0)).getChildAt(0);
        // Two table rows for the two rows of cells written above, so row 1 holds the Paper line.
        assertEquals(2, table.getChildCount());
        TableRow row = (TableRow) table.getChildAt(1);
        assertEquals("Paper", ((TextView) row.getChildAt(0)).getText().toString());
        assertEquals("12", ((TextView) row.getChildAt(1)).getText().toString());

        // Index 1 is the second sheet, the one created at position 1.
        sheets.setCurrentTab(1);
        assertEquals("Notes", sheets.getCurrentTabTag());
        TableLayout notes = (TableLayout) ((ViewGroup) ((XlsSheetView) sheets.getCurrentView()).getChildAt(0)).getChildAt(0);
        assertEquals("none", ((TextView) ((TableRow) notes.getChildAt(0)).getChildAt(0)).getText().toString());
    }

    private static void typePassword(String password) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The title is checked on every call, so the second prompt after a wrong password must be
        // the same protected-file dialog.
        assertEquals("This File is Protected", dialog.getTitleView().getText().toString());
        dialog.getInputEditText().setText(password);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // The dialog's click, the password check and the page loading can each post further work.
        // Three idle rounds let that chain run to its end.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void protectedPdfAsksForItsPasswordThenShowsThePages() throws IOException {
        // The helper from the PDF import test writes a two-page PDF protected with this password.
        // Passing null, as in the next test, leaves it unprotected.
        File pdf = org.renvavel.docscanner.PdfImportTest.twoPagePdf(new File(dir, "secret.pdf"), "s3cret");
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(pdf), "application/pdf");
        PdfViewerActivity activity = Robolectric.buildActivity(PdfViewerActivity.class, view).setup().get();
        // Lets the viewer show its password prompt before typePassword looks for it.
        shadowOf(Looper.getMainLooper()).idle();

        typePassword("wrong");
        MaterialDialog again = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Incorrect Password, Please try Again!", again.getContentView().getText().toString());

        typePassword("s3cret");
        // The page images sit three levels under the pdfv view, one child per page.
        ViewGroup pages = (ViewGroup) ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.pdfv)).getChildAt(0)).getChildAt(0);
        assertEquals(2, pages.getChildCount());
        Bitmap firstPage = ((BitmapDrawable) ((ImageView) pages.getChildAt(0)).getDrawable()).getBitmap();
        // The helper's first page is expected to be red at its centre, so this pixel shows the
        // page was really rendered after the correct password.
        assertEquals(Color.RED, firstPage.getPixel(firstPage.getWidth() / 2, firstPage.getHeight() / 2));
    }

    @Test
    public void editingTheViewedPdfMakesItANewDocument() throws IOException {
        File pdf = org.renvavel.docscanner.PdfImportTest.twoPagePdf(new File(dir, "plan.pdf"), null);
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(pdf), "application/pdf");
        PdfViewerActivity viewer = Robolectric.buildActivity(PdfViewerActivity.class, view).setup().get();
        // Clicking through the shadow triggers the edit action without a visible menu. Its started
        // intent is then handed to the edit screen.
        shadowOf(viewer).clickMenuItem(R.id.action_edit_pdf);
        Intent edit = shadowOf(viewer).getNextStartedActivity();

        EditPdfIntentActivity activity = Robolectric.buildActivity(EditPdfIntentActivity.class, edit).setup().get();
        // The import's background work is run by the PDF import test's helper before the output
        // folder is counted.
        org.renvavel.docscanner.PdfImportTest.runBackgroundWork();
        // The new document folder holds two files, one per PDF page. It is named "New Doc 1"
        // because the fresh application has no earlier document.
        assertEquals(2, new File(activity.getFilesDir(), "PdfConverter/New Doc 1").list().length);
        assertEquals("New Doc 1", shadowOf(activity).getNextStartedActivity().getStringExtra("folderName"));
    }
}
