/*
 * A document's pages made into a PDF, a zip or a share from the documents screen: the row's share
 * icon opens the share sheet, whose buttons make the file and hand it on; the row's print and
 * save-to-phone icons make the PDF and print it or write it where the user picks.
 */
package org.renvavel.docscanner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.print.PdfPrint;
import android.print.PdfUtils.PdfDocumentAdapter;
import android.print.PdfUtils.PrintJobMonitorService;
import android.print.PrintAttributes;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bratabex.inappbilling.view.activity.HomeActivity;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.exceptions.BadPasswordException;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.scanlibrary.common.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvavel.docscanner.fragment.ShareBottomSheetDialog;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Runs on Robolectric with native graphics so the JPEG pages decode and the built PDFs hold real
 * images; every test starts from the two-page "Letters" document that twoPageDocument writes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareDocumentTest {

    private File filesDir;
    /**
     * The documents screen; some tests build it again after changing settingPref, because the
     * settings are read when it starts.
     */
    private MainActivity activity;

    /** Writes a JPEG page of the given colour, as the scan screen leaves them. */
    static File writePage(File file, int color) throws Exception {
        // Parent folders are made first so the stream can be opened; the 120 by 160 size is what
        // the saved-page check later reads back as width 120.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Installs a mail app that takes mailto: links, as the phone's own would, and returns it. */
    static ComponentName addMailApp(Activity activity) {
        // Registers one component with the shadow package manager and gives it a SENDTO filter for
        // the mailto scheme, so intents with a mailto selector resolve to it; callers add SEND and
        // SEND_MULTIPLE filters to the same component.
        ComponentName mailApp = new ComponentName("com.example.mail", "com.example.mail.Compose");
        IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
        mailto.addCategory(Intent.CATEGORY_DEFAULT);
        mailto.addDataScheme("mailto");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(mailApp);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(mailApp, mailto);
        return mailApp;
    }

    /** FileProvider keeps the files folder of the first test that used it; each test has its own. */
    public static void forgetFileProviderRoots() throws Exception {
        // The field is static, so get takes null; getDeclaredField throws if the field is absent,
        // which fails the setup.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @Before
    public void twoPageDocument() throws Exception {
        // Runs before the activity is built and before any content URI is made, so URIs resolve
        // under this test's files folder.
        forgetFileProviderRoots();
        filesDir = RuntimeEnvironment.getApplication().getFilesDir();
        writePage(new File(filesDir, "PdfConverter/Letters/IMG_1.jpg"), Color.RED);
        writePage(new File(filesDir, "PdfConverter/Letters/IMG_2.jpg"), Color.BLUE);
        // Built after the pages are on disk so the documents screen finds "Letters" when it
        // starts; it is the only document folder written, so it sits at row 0.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void free() {
        Constants.SHOW_ADS = true;
    }

    private void clickInRow(int viewId) {
        RecyclerView list = activity.findViewById(R.id.albumRecyclerView);
        // A RecyclerView makes no view holders until it is measured and laid out, so a 1080 by
        // 1920 layout is forced to get the holder at position 0; idle then runs work posted by the
        // click, such as showing the sheet.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View sheetView(int viewId) {
        // Looks up the ShareBottomSheetDialog fragment after idling; if no sheet is shown, shown
        // returns null and this throws.
        return SignatureTest.shown(activity, ShareBottomSheetDialog.class).getView().findViewById(viewId);
    }

    private void clickInSheet(int viewId) {
        sheetView(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private File pdf() {
        return new File(filesDir, "PdfFiles/Letters.pdf");
    }

    @Test
    public void sharesTheDocumentAsAPdfOfItsPages() throws Exception {
        clickInRow(R.id.shareIv);
        clickInSheet(R.id.pdf_share_btn);

        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("application/pdf", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI comes from the app's FileProvider under the provider authority and the files
        // root; opening it through the content resolver below shows the provider serves the PDF.
        assertEquals("content://org.renvavel.docscanner.provider/files/PdfFiles/Letters.pdf", stream.toString());
        try (InputStream in = activity.getContentResolver().openInputStream(stream)) {
            assertEquals(2, new PdfReader(in).getNumberOfPages());
        }

        // By e-mail, to the address of the settings, through the phone's mail app.
        ComponentName mailApp = addMailApp(activity);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        // The mail component also takes SEND, so the e-mail share resolves to it.
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(mailApp, send);
        MainActivity.userEmail = "me@example.com";
        clickInRow(R.id.shareIv);
        clickInSheet(R.id.email_share_btn);
        Intent email = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, email.getAction());
        // The intent stays a SEND with the PDF attached, while its mailto: selector limits the
        // choice to mail apps; the address comes from the static MainActivity.userEmail set above.
        assertEquals("mailto:", email.getSelector().getDataString());
        assertArrayEquals(new String[]{"me@example.com"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The same URI as the plain share, so the e-mail share reuses the one PDF file.
        assertEquals(stream, email.getParcelableExtra(Intent.EXTRA_STREAM));

        // The pages by e-mail, as a list of streams.
        IntentFilter sendMultiple = new IntentFilter(Intent.ACTION_SEND_MULTIPLE);
        sendMultiple.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(mailApp, sendMultiple);
        clickInRow(R.id.shareIv);
        clickInSheet(R.id.email_image_share_btn);
        Intent images = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, images.getAction());
        // One stream per page, two for the two JPEGs.
        assertEquals(2, images.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    @Test
    public void thePasswordSettingLocksThePdfOnceUpgraded() throws Exception {
        // commit writes synchronously, so the activity rebuilt next reads both keys when it
        // starts.
        activity.getSharedPreferences("settingPref", 0).edit()
                .putBoolean("pdfEncryption", true).putString("pdfPassword", "s3cret").commit();
        Constants.SHOW_ADS = false;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        clickInRow(R.id.shareIv);
        clickInSheet(R.id.btnPreViewPdf);

        // The preview button starts an ACTION_VIEW activity, and the PDF it made is then opened
        // below.
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        // Opening with no password must fail, while with the saved password it opens with both
        // pages.
        assertThrows(BadPasswordException.class, () -> new PdfReader(pdf().getPath()));
        assertEquals(2, new PdfReader(pdf().getPath(), "s3cret".getBytes()).getNumberOfPages());

        // Free, the PDF keeps the app's own password whatever the setting says.
        Constants.SHOW_ADS = true;
        // No rebuild is needed: the flag is read when this second preview makes the PDF, and the
        // rewritten file shows the change.
        clickInRow(R.id.shareIv);
        clickInSheet(R.id.btnPreViewPdf);
        assertThrows(BadPasswordException.class, () -> new PdfReader(pdf().getPath(), "s3cret".getBytes()));
        assertEquals(2, new PdfReader(pdf().getPath(), "123456".getBytes()).getNumberOfPages());
    }

    @Test
    public void thePdfTakesThePageSizeFooterAndPageNumbersOfTheSettings() throws Exception {
        // pdf_format 0 gives A3 here as in SettingsTest; the footer and the page number are both
        // looked for on page 2.
        activity.getSharedPreferences("settingPref", 0).edit().putInt("pdf_format", 0)
                .putString("pdfFooterText", "Acme Ltd").putBoolean("showPdfPageNo", true).commit();
        Constants.SHOW_ADS = false;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        clickInRow(R.id.shareIv);
        clickInSheet(R.id.btnPreViewPdf);

        PdfReader reader = new PdfReader(pdf().getPath());
        assertEquals(PageSize.A3.getHeight(), reader.getPageSize(2).getHeight(), 0.1);
        String text = PdfTextExtractor.getTextFromPage(reader, 2);
        // The extracted text is the assertion message, so a failure shows what the page held.
        assertTrue(text, text.contains("Acme Ltd") && text.contains("Page 2"));
    }

    @Test
    public void theUpgradeButtonShowsWhileFreeAndOpensTheStore() {
        clickInRow(R.id.shareIv);
        clickInSheet(R.id.btnUpgradeToPremium);
        // While SHOW_ADS is on, the upgrade button starts HomeActivity.
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        Constants.SHOW_ADS = false;
        clickInRow(R.id.shareIv);
        // With SHOW_ADS off, a sheet opened afterwards hides the button.
        assertEquals(View.GONE, sheetView(R.id.btnUpgradeToPremium).getVisibility());
    }

    @Test
    public void sharesTheDocumentAsAZipOfItsPages() throws Exception {
        clickInRow(R.id.shareIv);
        clickInSheet(R.id.zip_share_btn);

        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/zip", share.getType());
        List<String> entries = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(activity.getContentResolver()
                .openInputStream(share.getParcelableExtra(Intent.EXTRA_STREAM)))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                entries.add(entry.getName());
            }
        }
        // Each entry name is the document folder and the page file name with a leading slash, in
        // page order.
        assertEquals(List.of("/Letters/IMG_1.jpg", "/Letters/IMG_2.jpg"), entries);
    }

    @Test
    public void savesThePdfAndAPageWhereTheUserPicks() throws Exception {
        File picked = new File(filesDir, "picked.pdf");
        clickInRow(R.id.saveToPhoneIv);
        // The row's save icon builds the PDF and asks for a place with ACTION_CREATE_DOCUMENT; the
        // copy written there must match PdfFiles/Letters.pdf byte for byte.
        answerPicker(picked);
        assertArrayEquals(Files.readAllBytes(pdf().toPath()), Files.readAllBytes(picked.toPath()));

        // Deleted so the second save, from the sheet, is checked on a new file.
        picked.delete();
        clickInRow(R.id.shareIv);
        clickInSheet(R.id.pdf_save_to_phone_btn);
        answerPicker(picked);
        assertEquals(2, new PdfReader(picked.getPath()).getNumberOfPages());

        File pickedImage = new File(filesDir, "picked.jpg");
        // MainActivity.directoryList maps a document name to its page paths; item 0 is the first
        // page.
        String page = MainActivity.directoryList.get("Letters").get(0);
        // The sheet is shown by hand with one page's path, and its save_to_phone_btn writes that
        // page as an image; the width of 120 matches writePage.
        ShareBottomSheetDialog sheet = new ShareBottomSheetDialog(1, "Letters", page, true);
        sheet.show(activity.getSupportFragmentManager(), null);
        shadowOf(Looper.getMainLooper()).idle();
        clickInSheet(R.id.save_to_phone_btn);
        answerPicker(pickedImage);
        assertEquals(120, BitmapFactory.decodeFile(pickedImage.getPath()).getWidth());

        // A page gone from the folder: no half-made PDF is left and no picker is offered.
        new File(filesDir, "PdfConverter/Letters/IMG_2.jpg").delete();
        // With a page missing, the save stops before asking for a place: nothing waits for a
        // result, since answerPicker consumed the earlier requests, and no PDF file is left
        // behind.
        clickInRow(R.id.saveToPhoneIv);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertFalse(pdf().exists());
    }

    private void answerPicker(File picked) {
        // Takes the pending request, checks it is a create-document picker, answers RESULT_OK with
        // a file Uri as the chosen place, and idles so the app's result handling, which writes the
        // file, finishes before the caller checks it.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.intent.getAction());
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void printsThePdfOfTheDocument() throws Exception {
        clickInRow(R.id.printIv);
        // The print icon builds the PDF and starts PrintJobMonitorService.
        Intent monitor = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PrintJobMonitorService.class.getName(), monitor.getComponent().getClassName());

        // The host has no print system: what the print adapter gives a printer is written out
        // the way the web page import prints, with PdfPrint.
        String[] printed = new String[1];
        // printed is a one-slot array so the anonymous callback can set it; onFailure turns any
        // print error into a test failure.
        new PdfPrint(new PrintAttributes.Builder().build()).print(new PdfDocumentAdapter(activity, pdf()),
                new File(filesDir, "printed"), "Letters.pdf", new PdfPrint.CallbackPrint() {
                    @Override
                    public void onSuccess(String path) {
                        printed[0] = path;
                    }

                    @Override
                    public void onFailure(Exception e) {
                        throw new AssertionError(e);
                    }
                });
        assertEquals(2, new PdfReader(printed[0]).getNumberOfPages());
        // Two pages and identical bytes show that the adapter hands the printer the PDF file
        // unchanged.
        assertArrayEquals(Files.readAllBytes(pdf().toPath()), Files.readAllBytes(new File(printed[0]).toPath()));
    }
}
