/*
 * Documents that come from outside become documents of the app: a PDF or images shared by
 * another app, and a PDF imported from the in-app PDF list opened from the documents screen; a
 * shared web link is loaded to be printed.
 * Pages are rendered for real (PdfBox, native graphics): page 1 of the test PDF is red, page 2
 * blue.
 */
package org.renvavel.docscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.encryption.AccessPermission;
import com.tom_roush.pdfbox.pdmodel.encryption.StandardProtectionPolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvavel.docscanner.pdfExtract.PdfSelectActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Native graphics mode makes bitmap decoding and pixel reads real, which the colour checks need.
 * Each test turns outside input into folders under PdfConverter and checks them on disk.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfImportTest {

    /**
     * The colours of the two test pages, in order. Their count is also the page count that every
     * document is checked against.
     */
    private static final int[] PAGE_COLOURS = {Color.RED, Color.BLUE};

    /** Writes a PDF of two pages filled red and blue, protected by the password when one is given. */
    public static File twoPagePdf(File file, String password) throws IOException {
        // PdfBox-Android needs its resources loaded from the application before a document is
        // built.
        PDFBoxResourceLoader.init(RuntimeEnvironment.getApplication());
        try (PDDocument document = new PDDocument()) {
            for (int colour : PAGE_COLOURS) {
                // Each page is 200 by 300 points and is covered by one filled rectangle. Any pixel
                // of its rendering therefore has the page colour, including the middle pixel
                // checked later.
                PDPage page = new PDPage(new PDRectangle(200, 300));
                document.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                    // Android colour ints hold channels from 0 to 255, while PdfBox takes floats
                    // from 0 to 1. Red gives 1, 0, 0 and blue gives 0, 0, 1.
                    content.setNonStrokingColor(Color.red(colour) / 255f, Color.green(colour) / 255f, Color.blue(colour) / 255f);
                    content.addRect(0, 0, 200, 300);
                    content.fill();
                }
            }
            // The owner and user passwords are the same. A new AccessPermission grants every
            // permission.
            if (password != null) {
                document.protect(new StandardProtectionPolicy(password, password, new AccessPermission()));
            }
            // Creates the parent folders, since callers pass paths such as shared/report.pdf that
            // may not exist yet.
            file.getParentFile().mkdirs();
            document.save(file);
        }
        return file;
    }

    /**
     * Idles the main looper five times. Each pass runs what the previous pass posted, and with
     * AsyncTask work running inline this lets chained steps finish. Five passes cover the chains
     * these tests wait on.
     */
    public static void runBackgroundWork() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The folder under PdfConverter that holds the named document's pages.
     */
    private static File document(String name) {
        return new File(app().getFilesDir(), "PdfConverter/" + name);
    }

    /**
     * The document has two JPEG pages in order; with checkColours, each has the colour of its PDF
     * page in its middle (the images shared as Uris are read through Robolectric's MediaStore,
     * which gives blank bitmaps).
     */
    private static void assertTwoPages(File folder, boolean checkColours) {
        String[] pages = folder.list();
        assertEquals(PAGE_COLOURS.length, pages.length);
        // Sorting the names as strings puts IMG_1_ before IMG_2_ for these two pages.
        Arrays.sort(pages);
        for (int i = 0; i < pages.length; i++) {
            assertTrue(pages[i], pages[i].startsWith("IMG_" + (i + 1) + "_") && pages[i].endsWith(".jpg"));
            if (!checkColours) {
                continue;
            }
            int[] colours = PAGE_COLOURS;
            Bitmap page = BitmapFactory.decodeFile(new File(folder, pages[i]).getPath());
            // JPEG compression shifts channel values, so red and blue are each compared with a
            // tolerance of 40. For the red page, red must read between 215 and 255 and blue
            // between 0 and 40.
            int pixel = page.getPixel(page.getWidth() / 2, page.getHeight() / 2);
            assertEquals(Color.red(colours[i]), Color.red(pixel), 40);
            assertEquals(Color.blue(colours[i]), Color.blue(pixel), 40);
        }
    }

    @Before
    public void runTasksInline() {
        // AsyncTask work runs on the calling thread, and the documents root exists before each
        // test.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        new File(app().getFilesDir(), "PdfConverter").mkdirs();
    }

    @After
    public void resetTasks() {
        ShadowPausedAsyncTask.reset();
    }

    @Test
    public void sharedTwoPagePdfBecomesANewDocumentOfTwoPageImages() throws IOException {
        // With New Doc 1 already present, the shared PDF becomes New Doc 2, the next free number.
        new File(app().getFilesDir(), "PdfConverter/New Doc 1").mkdirs();
        File pdf = twoPagePdf(new File(app().getCacheDir(), "shared/report.pdf"), null);
        Intent share = new Intent(Intent.ACTION_SEND).setType("application/pdf")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(pdf));
        Activity activity = Robolectric.buildActivity(GetOutsideIntentActivity.class, share).setup().get();
        runBackgroundWork();

        assertTwoPages(document("New Doc 2"), true);
        // After the import the activity opens MainActivity at the new folder through folderName,
        // then finishes.
        Intent listing = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), listing.getComponent().getClassName());
        assertEquals("New Doc 2", listing.getStringExtra("folderName"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void twoSharedImagesBecomeADocumentOfTwoPages() throws IOException {
        ArrayList<Uri> images = new ArrayList<>();
        for (int colour : PAGE_COLOURS) {
            // Each image is a 120 by 160 PNG in one page colour. The file name takes the list
            // size, giving photo0 and photo1.
            Bitmap bitmap = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colour);
            File file = new File(app().getCacheDir(), "photo" + images.size() + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            images.add(Uri.fromFile(file));
        }
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/png")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, images);
        Activity activity = Robolectric.buildActivity(GetOutsideIntentActivity.class, share).setup().get();
        runBackgroundWork();

        // With no document there yet, the images become New Doc 1.
        assertTwoPages(document("New Doc 1"), false);
        assertEquals("New Doc 1", shadowOf(activity).getNextStartedActivity().getStringExtra("folderName"));
    }

    @Test
    public void pdfImportedFromTheInAppListOpensAsANewDocument() throws IOException, InterruptedException {
        // The in-app list reads its PDFs from filesDir/pdfViewerList, so the list has one row:
        // Invoice.pdf.
        twoPagePdf(new File(app().getFilesDir(), "pdfViewerList/Invoice.pdf"), null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The menu item starts the PDF list for a result. That intent builds the list screen and
        // later receives its result.
        shadowOf(main).clickMenuItem(R.id.action_import_pdf);
        Intent importIntent = shadowOf(main).getNextStartedActivityForResult().intent;

        PdfSelectActivity list = Robolectric.buildActivity(PdfSelectActivity.class, importIntent).setup().get();
        runBackgroundWork();
        RecyclerView pdfs = list.findViewById(R.id.recycler_view_pdf);
        // Laying out the list binds the holder of row 0, whose card click imports that PDF.
        pdfs.measure(0, 0);
        pdfs.layout(0, 0, 720, 1280);
        pdfs.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.card_view).performClick();
        runBackgroundWork();

        // the list sets its result and closes from another thread once the pages are written
        DocumentsListActivityTest.waitFor(list::isFinishing);
        // The document is named after the PDF without .pdf. Handing the list's result to main
        // loads its two pages into imagesList.
        assertTwoPages(document("Invoice"), true);
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        shadowOf(main).receiveResult(importIntent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        assertEquals(2, MainActivity.imagesList.size());
        assertTrue(MainActivity.imagesList.get(0).contains("/PdfConverter/Invoice/IMG_1_"));
    }

    /**
     * Lays out the list so every row is bound, then reads each row's file name.
     */
    private static String[] shownNames(PdfSelectActivity activity) {
        RecyclerView pdfs = activity.findViewById(R.id.recycler_view_pdf);
        pdfs.measure(0, 0);
        pdfs.layout(0, 0, 720, 1280);
        String[] names = new String[pdfs.getAdapter().getItemCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((TextView) pdfs.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.filNameTv)).getText().toString();
        }
        return names;
    }

    @Test
    public void pdfListAddsSearchesSortsAndDeletes() throws IOException {
        // b-letter.pdf is already in the list folder. a-offer.pdf is only in the cache until it is
        // picked, so just one row shows at first.
        twoPagePdf(new File(app().getFilesDir(), "pdfViewerList/b-letter.pdf"), null);
        File picked = twoPagePdf(new File(app().getCacheDir(), "picked/a-offer.pdf"), null);
        // Started directly with the flag set to the string "no", not from the documents screen.
        Intent start = new Intent(app(), PdfSelectActivity.class).putExtra("isFromDocumentActivity", "no");
        PdfSelectActivity activity = Robolectric.buildActivity(PdfSelectActivity.class, start).setup().get();
        runBackgroundWork();
        assertEquals(Arrays.asList("b-letter.pdf"), Arrays.asList(shownNames(activity)));

        // Add: a PDF picked from the phone is kept in the list and imported as a document.
        shadowOf(activity).clickMenuItem(R.id.action_add);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        // The picked PDF is copied into pdfViewerList and also imported as a two-page document
        // named a-offer.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        runBackgroundWork();
        assertTrue(new File(app().getFilesDir(), "pdfViewerList/a-offer.pdf").exists());
        assertEquals(2, document("a-offer").list().length);

        // A new screen reads the list folder again, so both PDFs are now rows.
        activity = Robolectric.buildActivity(PdfSelectActivity.class, start).setup().get();
        runBackgroundWork();
        // The search ignores case: LETT matches b-letter.pdf. Clearing it restores both rows.
        activity.onQueryTextChange("LETT");
        assertEquals(Arrays.asList("b-letter.pdf"), Arrays.asList(shownNames(activity)));
        activity.onQueryTextChange("");

        shadowOf(activity).clickMenuItem(R.id.action_sort);
        MaterialDialog sort = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The sort options sit in the dialog's recycler. Option 1 is chosen and confirmed, and the
        // list is then ordered b-letter before a-offer.
        sort.getRecyclerView().measure(0, 0);
        sort.getRecyclerView().layout(0, 0, 600, 800);
        sort.getRecyclerView().findViewHolderForAdapterPosition(1).itemView.performClick();
        sort.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("b-letter.pdf", "a-offer.pdf"), Arrays.asList(shownNames(activity)));

        // After a search the row shown first deletes its own file, not the one bound there before.
        activity.onQueryTextChange("OFFER");
        RecyclerView pdfs = activity.findViewById(R.id.recycler_view_pdf);
        // The filtered position of a-offer.pdf is looked up by name rather than assumed.
        int offer = Arrays.asList(shownNames(activity)).indexOf("a-offer.pdf");
        View deleteButton = pdfs.findViewHolderForAdapterPosition(offer).itemView.findViewById(R.id.deleteBtn);
        deleteButton.performClick();
        runBackgroundWork();
        // Both the folder and the list are left with b-letter.pdf only. After the delete, the list
        // shows what remains rather than the empty filtered set.
        assertEquals(Arrays.asList("b-letter.pdf"), Arrays.asList(new File(app().getFilesDir(), "pdfViewerList").list()));
        assertEquals(Arrays.asList("b-letter.pdf"), Arrays.asList(shownNames(activity)));
    }

    @Test
    public void sharedWebLinkIsLoadedAndOtherTextRefused() {
        // A scheme in upper case still counts as a web link, and the URL is loaded unchanged.
        Intent link = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "HTTPS://example.org/page");
        Activity activity = Robolectric.buildActivity(GetOutsideWebpageIntoPdf.class, link).setup().get();
        assertEquals("HTTPS://example.org/page", shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
        // The screen's button reads "Edit PDF".
        assertEquals("Edit PDF", ((TextView) activity.findViewById(R.id.editPdfBtn)).getText().toString());

        // Text with words before the link is refused: nothing is loaded and a toast says so.
        Intent words = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "see https://example.org");
        activity = Robolectric.buildActivity(GetOutsideWebpageIntoPdf.class, words).setup().get();
        assertEquals(null, shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("Not able to parse Data", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pagesOfASavedWebPageBecomeADocumentOrStopWhenCancelled() throws IOException {
        Intent link = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "https://example.org/page");
        GetOutsideWebpageIntoPdf activity = Robolectric.buildActivity(GetOutsideWebpageIntoPdf.class, link).setup().get();
        // as the print's success does with the PDF it wrote
        PdfSelectActivity.selectedPdf = twoPagePdf(new File(app().getFilesDir(), "PdfFiles/page.pdf"), null).getPath();
        PdfSelectActivity.selectedPdfName = "New Doc 1";
        activity.new MyProgressUpdateTask(1).execute();
        runBackgroundWork();
        assertTwoPages(document("New Doc 1"), true);
        assertEquals("New Doc 1", shadowOf(activity).getNextStartedActivity().getStringExtra("folderName"));

        // cancelled before the pages are rendered: back to the listing, and the rendering stops after a page
        ArrayList<Runnable> tasks = new ArrayList<>();
        // Queued tasks are collected instead of run, so the test chooses when each background step
        // happens.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        activity = Robolectric.buildActivity(GetOutsideWebpageIntoPdf.class, link).setup().get();
        // selectedPdf still points at page.pdf from the first part; only the document name
        // changes.
        PdfSelectActivity.selectedPdfName = "New Doc 2";
        activity.new MyProgressUpdateTask(1).execute();
        // Running the first queued task and idling brings up the extraction dialog tagged
        // fragment_alert.
        tasks.remove(0).run();
        runBackgroundWork();
        DialogFragment extract = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_alert");
        extract.getView().findViewById(R.id.cancelBtn).performClick();
        runBackgroundWork();
        // Cancelling goes straight back to the documents screen at New Doc 2.
        assertEquals("New Doc 2", shadowOf(activity).getNextStartedActivity().getStringExtra("folderName"));
        // The next queued task then does the rendering. It sees the cancel after its first page,
        // so one of the two pages is written.
        tasks.remove(0).run();
        runBackgroundWork();
        assertEquals(1, document("New Doc 2").list().length);
    }
}
