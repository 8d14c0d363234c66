/*
 * Office files become documents: a .docx picked in the conversion screen's DOCX tab is converted to
 * PDF (LibreOffice, through the conversion client's stand-in) and its pages are brought into a
 * document, which the documents screen then opens; a file that is no .docx shows the error dialog.
 */
package org.renvavel.docscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;

/**
 * Each test starts from MainActivity's office import menu item and then builds the conversion
 * screen from the intent it started.
 */
@RunWith(RobolectricTestRunner.class)
public class OfficeImportTest {

    /**
     * The cache directory holds the soffice user profile for the first test and the unreadable
     * file for the second.
     */
    private final File dir = RuntimeEnvironment.getApplication().getCacheDir();
    private MainActivity main;
    private Intent tabsIntent;

    @Before
    public void openConversionScreen() {
        // AsyncTask work runs on the calling thread instead of a background executor, so its
        // results are ready once the main looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // PdfFiles is the folder the second test treats as holding a PDF from an earlier
        // conversion.
        new File(RuntimeEnvironment.getApplication().getFilesDir(), "PdfFiles").mkdirs();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The menu item starts the tabs screen for a result. Its intent is kept so each test can
        // build that screen from it and later hand the screen's result back to main.
        shadowOf(main).clickMenuItem(R.id.action_import_office);
        tabsIntent = shadowOf(main).getNextStartedActivityForResult().intent;
    }

    @After
    public void resetTasks() {
        // Restores the default AsyncTask executor, so the inline one does not carry over into
        // other tests.
        ShadowPausedAsyncTask.reset();
    }

    /** Picks the file in the DOCX tab, as the system file picker would answer, once the tab lists the .docx files kept. */
    private ScrollableTabsActivity pickDocx(File file, int listed) {
        // The pager's page 1 is the DOCX tab, and fragment index 1 is taken to be that tab's
        // fragment; the label check below confirms it.
        ScrollableTabsActivity tabs = Robolectric.buildActivity(ScrollableTabsActivity.class, tabsIntent).setup().get();
        ((ViewPager) tabs.findViewById(R.id.viewpager)).setCurrentItem(1);
        View tab = tabs.getSupportFragmentManager().getFragments().get(1).getView();
        assertEquals("Choose .docx file", ((Button) tab.findViewById(R.id.choosePdfBtn)).getText().toString());
        // Clicking the button first lists the .docx files already kept in the tab's recycler and
        // then opens the picker. listed is the count expected at that moment: 1 in the first test,
        // 0 in the second.
        tab.findViewById(R.id.choosePdfBtn).performClick();
        assertEquals(listed, ((RecyclerView) tab.findViewById(R.id.recycler_view_pdf)).getAdapter().getItemCount());
        // The picker's intent is answered with RESULT_OK and a file Uri, just as the system picker
        // returns the chosen file.
        Intent picker = shadowOf(tabs).getNextStartedActivityForResult().intent;
        shadowOf(tabs).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Lets the conversion and the page extraction that the result sets off run to their end.
        PdfImportTest.runBackgroundWork();
        return tabs;
    }

    @Test
    public void docxBecomesADocumentOfItsPages() throws Exception {
        // Makes a real .docx with the soffice command-line tool. A text file whose form feed marks
        // a second page is converted into letter.docx, and the test expects it to give two pages.
        // The separate user installation keeps soffice's profile in the cache directory. A
        // non-zero exit code fails the test before the app is involved.
        File office = new File(RuntimeEnvironment.getApplication().getFilesDir(), "office");
        office.mkdirs();
        File text = new File(office, "letter.txt");
        Files.write(text.toPath(), "Page one\fPage two".getBytes());
        Process soffice = new ProcessBuilder("soffice", "-env:UserInstallation=" + new File(dir, "lo").toURI(), "--headless",
                "--convert-to", "docx", "--outdir", office.getPath(), text.getPath()).inheritIO().start();
        assertEquals(0, soffice.waitFor());

        // The document is named after the file without its extension: letter.docx becomes
        // PdfConverter/letter, holding two page files.
        ScrollableTabsActivity tabs = pickDocx(new File(office, "letter.docx"), 1);
        File document = new File(RuntimeEnvironment.getApplication().getFilesDir(), "PdfConverter/letter");
        assertEquals(2, document.list().length);
        // The tabs screen finishes itself. Its result intent is passed back to main, which loads
        // the new document's page paths into imagesList, starting with IMG_1_.
        assertTrue(tabs.isFinishing());
        shadowOf(main).receiveResult(tabsIntent, Activity.RESULT_OK, shadowOf(tabs).getResultIntent());
        assertEquals(2, MainActivity.imagesList.size());
        assertTrue(MainActivity.imagesList.get(0).contains("/PdfConverter/letter/IMG_1_"));
    }

    @Test
    public void fileThatIsNoDocxShowsTheError() throws Exception {
        // Plain text saved under a .docx name. It has the right extension, but its content cannot
        // be converted.
        File notDocx = new File(dir, "broken.docx");
        Files.write(notDocx.toPath(), "not a document".getBytes());
        // A PDF left by an earlier conversion of the same name is not taken for this one's result.
        PdfImportTest.twoPagePdf(new File(RuntimeEnvironment.getApplication().getFilesDir(), "PdfFiles/broken.pdf"), null);
        // No .docx is listed here, so the tab's list is empty.
        ScrollableTabsActivity tabs = pickDocx(notDocx, 0);
        MaterialDialog error = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please try Again!\nSelected File is Empty or Having some Error in File Reading.",
                error.getContentView().getText().toString());
        // On failure the screen stays open and only the error dialog shows.
        assertFalse(tabs.isFinishing());
    }
}
