/*
 * The Drive backup (MyGDriveService) with 'Drive' as a folder on this machine: a sync uploads each
 * document as a PDF into the app's Drive folder and brings a PDF with no local document in as a new
 * document of its pages, which the documents screen then lists; with a saved sign-in each start of
 * the documents screen syncs; signing out in the settings stops the sync; a start signed out offers the backup.
 */
package org.renvavel.docscanner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.gdriverest.DriveServiceHelper;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zzp;
import com.itextpdf.text.Document;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * NATIVE graphics mode gives bitmaps real pixels, so the JPEG pages written here and the PDF pages
 * made from them hold real image data.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DriveBackupTest {

    /**
     * Runs after every test because the Drive helper, the sign-out flag and the saved sign-in are
     * shared state that would otherwise carry into the next test.
     */
    @After
    public void signOut() {
        // A test that needs Drive sets its own helper, pointing at a folder under its files
        // directory.
        MainActivity.mDriveServiceHelper = null;
        // Restores the signed-out flag, which theStartOffersTheBackupUntilToldNotTo also sets
        // before its first start.
        MainActivity.GoogleDriveLogoutStatus = true;
        // Empties the store that aSignedInSecondStartUploadsTheDocuments writes its sign-in into,
        // so a later start of the documents screen finds no saved account.
        zzp.zzd(RuntimeEnvironment.getApplication()).clear();
    }

    /**
     * One pass of the backup: the service is created and given a single start command with flags 0
     * and start id 1. The main looper is then drained so that work posted back to the main thread,
     * such as list updates and toasts, is done before the caller checks.
     */
    private static void sync() {
        Robolectric.buildService(MyGDriveService.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the documents screen and runs the syncs it starts. */
    private static MainActivity startAndSync() {
        // Robolectric records started services without running them, so a start that asks for a
        // sync only queues MyGDriveService here.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Takes each recorded service start in order until none is left, asserts it is the Drive
        // service and runs it as a sync, so no queued start leaks into the next call.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            assertEquals(MyGDriveService.class.getName(), started.getComponent().getClassName());
            sync();
        }
        return main;
    }

    /**
     * The PDF is written straight into the top of the drive folder, not into the app's folder
     * beneath it; mkdirs comes first because the drive folder may not exist yet.
     */
    private static void putPdfOnDrive(File drive, String name, int pages) throws Exception {
        drive.mkdirs();
        Document document = new Document(PageSize.A6);
        PdfWriter.getInstance(document, new FileOutputStream(new File(drive, name + ".pdf")));
        document.open();
        for (int i = 0; i < pages; i++) {
            // iText ignores newPage on a page with nothing on it, so the first call adds no blank
            // page and the loop yields exactly the given number of pages, e.g. 3 for Receipts.
            document.newPage();
            document.add(new com.itextpdf.text.Paragraph("page " + i));
        }
        document.close();
    }

    @Test
    public void syncUploadsEachDocumentAndDownloadsNewPdfs() throws Exception {
        // This first build runs only create, giving the files directory before any document
        // exists.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        File files = main.getFilesDir();
        // Two JPEGs in PdfConverter/Letters make the document Letters, numbered 1 and 2 for page
        // order.
        ShareDocumentTest.writePage(new File(files, "PdfConverter/Letters/1.jpg"), Color.BLUE);
        ShareDocumentTest.writePage(new File(files, "PdfConverter/Letters/2.jpg"), Color.RED);
        // A full start after the pages are on disk, so the screen sees the Letters document.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        File drive = new File(files, "Drive");
        MainActivity.mDriveServiceHelper = new DriveServiceHelper(drive);

        sync(); // makes the app's folder on Drive
        File folder = new File(drive, main.getString(R.string.google_drive_folder_name));
        assertTrue(folder.isDirectory());
        sync(); // uploads into it
        // One PDF page per JPEG: 2 pages.
        assertEquals(2, new PdfReader(new File(folder, "Letters.pdf").getPath()).getNumberOfPages());

        // a page added here reaches the copy already on Drive
        ShareDocumentTest.writePage(new File(files, "PdfConverter/Letters/3.jpg"), Color.GREEN);
        // The screen is started again after page 3 is written, as it was after the first two
        // pages, before the sync that should carry the new page.
        Robolectric.buildActivity(MainActivity.class).setup();
        sync();
        // The same Letters.pdf now reads 3 pages.
        assertEquals(3, new PdfReader(new File(folder, "Letters.pdf").getPath()).getNumberOfPages());

        // a PDF on Drive with no document here comes in as a new document of its pages
        putPdfOnDrive(drive, "Receipts", 3);
        sync();
        File receipts = new File(files, "PdfConverter/Receipts");
        // Polls instead of checking once, since the pages may still be written after sync returns;
        // 3 files are expected, one per page of the PDF.
        DocumentsListActivityTest.waitFor(() -> receipts.list() != null && receipts.list().length == 3);
    }

    @Test
    public void aSignedInSecondStartUploadsTheDocuments() throws Exception {
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        ShareDocumentTest.writePage(new File(files, "PdfConverter/Letters/1.jpg"), Color.BLUE);
        // signs in as the sign-in screen does, into the store GoogleSignIn.getLastSignedInAccount reads
        zzp.zzd(RuntimeEnvironment.getApplication()).zzc(GoogleSignInOptions.DEFAULT_SIGN_IN, GoogleSignInAccount.createDefault());

        // makes the app's folder on Drive, with no offer to sign in
        assertNull(startAndSync().getSupportFragmentManager().findFragmentByTag("backup"));
        // The second start uploads into the folder that the first start's sync made.
        startAndSync(); // uploads into it
        File folder = new File(files, "Drive/" + RuntimeEnvironment.getApplication().getString(R.string.google_drive_folder_name));
        // One JPEG page gives a one-page PDF.
        assertEquals(1, new PdfReader(new File(folder, "Letters.pdf").getPath()).getNumberOfPages());
    }

    @Test
    public void theDocumentsScreenListsADocumentBroughtInFromDrive() throws Exception {
        // The screen starts with no documents, so its list is empty before the sync.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        File drive = new File(main.getFilesDir(), "Drive");
        MainActivity.mDriveServiceHelper = new DriveServiceHelper(drive);
        putPdfOnDrive(drive, "Receipts", 2);

        sync();
        RecyclerView list = main.findViewById(R.id.albumRecyclerView);
        // Waits until the list shows exactly one row, the document made from Receipts.pdf.
        DocumentsListActivityTest.waitFor(() -> list.getChildCount() == 1);
        assertEquals("Name: Receipts", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals("Receipts imported from Google Drive", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theStartOffersTheBackupUntilToldNotTo() throws Exception {
        MainActivity.GoogleDriveLogoutStatus = true;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no document yet, the first start shows no backup offer.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("backup"));
        ShareDocumentTest.writePage(new File(main.getFilesDir(), "PdfConverter/Letters/1.jpg"), Color.BLUE);

        // Now that one document exists, this start shows the sheet.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        backupSheet(main).findViewById(R.id.sign_in_btn).performClick();
        Intent signIn = shadowOf(main).getNextStartedActivityForResult().intent;
        // The class name is the failure message, so a wrong screen is named in the report.
        assertTrue(signIn.getComponent().getClassName(), signIn.getComponent().getClassName().endsWith("SignInHubActivity"));

        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A fresh start shows the sheet again; its do-not-show button is pressed here.
        backupSheet(main).findViewById(R.id.do_not_show_btn).performClick();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The choice holds into the next start: no sheet.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("backup"));
    }

    private static View backupSheet(MainActivity main) {
        // Draining the main looper lets the fragment committed during start attach and build its
        // view; if no fragment is tagged "backup" the lookup is null and the test fails.
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("backup")).getView();
    }

    @Test
    public void signingOutInTheSettingsStopsTheSync() throws Exception {
        File drive = new File(Robolectric.buildActivity(MainActivity.class).setup().get().getFilesDir(), "Drive");
        MainActivity.mDriveServiceHelper = new DriveServiceHelper(drive);
        // flowType 3 opens the settings screen that holds signOutBtn.
        Intent intent = new Intent(MainActivity.activity, CommonBaseActivity.class).putExtra("flowType", 3);
        CommonBaseActivity settings = Robolectric.buildActivity(CommonBaseActivity.class, intent).setup().get();
        settings.findViewById(R.id.signOutBtn).performClick();
        assertNull(MainActivity.mDriveServiceHelper);
        sync();
        // File.list returns null for a folder that does not exist, so this proves the sync made no
        // Drive folder at all.
        assertArrayEquals(null, drive.list());
    }
}
