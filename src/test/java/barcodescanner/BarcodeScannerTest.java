/*
 * Robolectric tests drive MainActivity, and FullScannerActivity for format choice, through gallery
 * decoding, live scans, history and favourites, PDF export, code generation, format refusal,
 * content typing, Wi-Fi and calendar actions, Utils field parsing and the camera permission. Each
 * test starts MainActivity with a flowType extra, triggers an action, then idles the main looper
 * so posted work and fragment transactions finish before anything is checked. Results are read
 * back through DatabaseHelper rows, the fragment in content_frame, the views of that fragment, and
 * the static MainActivity fields mSelectedIndices and permissionStatus.
 */
package barcodescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.provider.CalendarContract;
import android.widget.TextView;

import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import barcodescanner.fragment.GenerateBarcodeFragment;
import barcodescanner.fragment.QrCodeScannerFragment;
import barcodescanner.fragment.ScanHistoryFavouriteFragment;
import barcodescanner.fragment.ScanHistoryFragment;
import barcodescanner.fragment.ScanResultFragment;
import barcodescanner.fragment.TabHistoryFavouriteFragment;
import barcodescanner.model.HistoryModel;
import barcodescanner.model.ScanDataModel;
import barcodescanner.utils.ImageUtil;
import barcodescanner.utils.Utils;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.itextpdf.text.pdf.PdfReader;
import com.leinardi.android.speeddial.FabWithLabelView;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvavel.docscanner.R;
import org.renvavel.docscanner.ShareDocumentTest;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Native graphics mode gives bitmaps real pixels, so the QR images written and decoded here carry
 * actual content; the qualifiers fix the screen size and density.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BarcodeScannerTest {

    /**
     * Runs before every test so starting the activity needs no prompt; the permission test denies
     * the camera again on its own.
     */
    @Before
    public void grantCamera() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShareDocumentTest.forgetFileProviderRoots();
    }

    /**
     * The tests cast the shown fragment by flow: 0 opens the QR scanner, 1 the list of generator
     * types, and 2 the list of barcode formats. setup() drives the activity through create, start
     * and resume, and the idle afterwards runs the fragment transactions it posted.
     */
    private static MainActivity start(int flowType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("flowType", flowType);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    /**
     * Encodes the text into a 600 by 600 module matrix and copies it pixel by pixel, black for set
     * and white for clear (360,000 setPixel calls), so a decoder sees a plain two-tone image.
     */
    private static Bitmap qr(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 600, 600);
        Bitmap bitmap = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 600; x++) {
            for (int y = 0; y < 600; y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }

    /**
     * content_frame is the container each flow swaps its screens into, so this is the screen now
     * on show.
     */
    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Writes a QR PNG to the cache, then answers the gallery pick with that file and expects
     * exactly one history row typed Weblink, with the result screen showing it.
     */
    @Test
    public void qrCodePickedFromGalleryIsStoredAsWeblink() throws Exception {
        MainActivity activity = start(0);
        File png = new File(activity.getCacheDir(), "link.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            qr("https://example.org/scan").compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        shadowOf(activity).clickMenuItem(R.id.nav_decode_qr_code_action_bar);
        // Pops the pick request the menu item started; its action proves a content chooser was
        // asked for.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Feeds the file Uri back as if the picker returned it, which starts the decode.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        ShadowLooper.idleMainLooper();

        List<HistoryModel> rows = new DatabaseHelper(activity).getAllData();
        assertEquals(1, rows.size());
        assertEquals("Weblink", rows.get(0).getExtra());
        assertTrue(rows.get(0).getScanData().contains("https://example.org/scan"));
        assertTrue(shown(activity) instanceof ScanResultFragment);
        assertEquals("Weblink", ((TextView) activity.findViewById(R.id.typeTv)).getText().toString());
    }

    /**
     * Counts through the adapter rather than child views, so rows outside the visible area still
     * count.
     */
    private static int rows(Fragment page) {
        return ((RecyclerView) page.getView().findViewById(R.id.scanHistoryRecylerView)).getAdapter().getItemCount();
    }

    /**
     * Returns the first child fragment of the tabs that has the given type; it fails with the type
     * name if that tab page was never created.
     */
    private static <T extends Fragment> T page(TabHistoryFavouriteFragment tabs, Class<T> type) {
        for (Fragment fragment : tabs.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /**
     * The row id is taken right after the scan so the same row can be reopened later. addToFavBtn
     * toggles: the first click adds a favourite and the click on the reopened row removes it;
     * delete then empties history and returns to the scanner.
     */
    @Test
    public void historyListsScanFavouriteTogglesAndDeleteRemoves() {
        MainActivity activity = start(0);
        ((QrCodeScannerFragment) shown(activity)).handleResult(new Result("https://example.org/a", null, null, BarcodeFormat.QR_CODE));
        ShadowLooper.idleMainLooper();
        DatabaseHelper db = new DatabaseHelper(activity);
        String rowId = db.getLastRowId();

        activity.findViewById(R.id.addToFavBtn).performClick();
        assertEquals(1, db.getAllFavouriteData().size());

        shadowOf(activity).clickMenuItem(R.id.action_history);
        ShadowLooper.idleMainLooper();
        TabHistoryFavouriteFragment tabs = (TabHistoryFavouriteFragment) shown(activity);
        // A favourite row is listed on both pages, once under all scans and once under favourites.
        assertEquals(1, rows(page(tabs, ScanHistoryFragment.class)));
        assertEquals(1, rows(page(tabs, ScanHistoryFavouriteFragment.class)));

        // Reopening the stored row shows it with its favourite state set, which is why the same
        // button now clears it.
        activity.showScanDataFragment(rowId);
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.addToFavBtn).performClick();
        assertTrue(db.getAllFavouriteData().isEmpty());
        activity.findViewById(R.id.deleteBtn).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(db.getAllData().isEmpty());
        assertTrue(shown(activity) instanceof QrCodeScannerFragment);
    }

    /**
     * Two codes go through the activity's own handleResult; the PDF action on the history screen
     * then writes PdfFiles/QrScanFiles.pdf under the files directory with one page per code, two
     * here, and starts a send intent for it.
     */
    @Test
    public void exportWritesPdfWithOnePagePerCode() throws Exception {
        MainActivity activity = start(0);
        activity.handleResult(new Result("https://example.org/one", null, null, BarcodeFormat.QR_CODE));
        activity.handleResult(new Result("Second code", null, null, BarcodeFormat.QR_CODE));
        shadowOf(activity).clickMenuItem(R.id.action_history);
        ShadowLooper.idleMainLooper();

        ((FabWithLabelView) activity.findViewById(R.id.fab_pdf)).getFab().performClick();
        ShadowLooper.idleMainLooper();

        PdfReader pdf = new PdfReader(new File(activity.getFilesDir(), "PdfFiles/QrScanFiles.pdf").getPath());
        assertEquals(2, pdf.getNumberOfPages());
        // Closes the reader so the PDF file is not left open.
        pdf.close();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("application/pdf", share.getType());
    }

    /**
     * Flow 1, first generator type: the typed text is turned into a code, stored, and shown on the
     * result screen. The stored JSON is parsed back into ScanDataModel and its image data is
     * decoded again, so the round trip proves the saved image encodes exactly the typed text.
     */
    @Test
    public void qrCodeGeneratedFromTypedTextDecodesBackToIt() {
        MainActivity activity = start(1);
        ListView types = activity.findViewById(R.id.codeTypeListView);
        types.performItemClick(types.getChildAt(0), 0, 0);
        ShadowLooper.idleMainLooper();
        assertTrue(shown(activity) instanceof GenerateBarcodeFragment);

        ((EditText) activity.findViewById(R.id.field1Et)).setText("Hello from the generator");
        activity.findViewById(R.id.generateBtn).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(shown(activity) instanceof ScanResultFragment);
        DatabaseHelper db = new DatabaseHelper(activity);
        ScanDataModel code = new Gson().fromJson(db.getItemFromDb(db.getLastRowId()).getScanData(), ScanDataModel.class);
        assertEquals("Hello from the generator", Utils.decodeQRImage(ImageUtil.convert(code.getImageData())).getText());
    }

    /**
     * Flow 2, first format, which the toast shows is EAN_13: "12AB" holds letters, and EAN-13
     * takes digits only. Generation must therefore fail with a toast, store no row and stay on the
     * generator.
     */
    @Test
    public void barcodeFormatRefusingTheContentStoresNothing() {
        MainActivity activity = start(2);
        ListView formats = activity.findViewById(R.id.codeTypeListView);
        formats.performItemClick(formats.getChildAt(0), 0, 0);
        ShadowLooper.idleMainLooper();
        ((EditText) activity.findViewById(R.id.field1Et)).setText("12AB");
        activity.findViewById(R.id.generateBtn).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("This content can't be made into EAN_13"));
        assertTrue(new DatabaseHelper(activity).getAllData().isEmpty());
        assertTrue(shown(activity) instanceof GenerateBarcodeFragment);
    }

    /**
     * recreate() stands for a rotation: the format_selector dialog fragment is restored and its
     * dialog rebuilt. Its choices must still reach the static MainActivity.mSelectedIndices once
     * OK is pressed.
     */
    @Test
    public void formatsTickedInTheDialogMadeAgainAfterARotationAreScanned() {
        ActivityController<FullScannerActivity> controller = Robolectric.buildActivity(FullScannerActivity.class).setup();
        shadowOf(controller.get()).clickMenuItem(R.id.menu_formats);
        ShadowLooper.idleMainLooper();
        FullScannerActivity activity = controller.recreate().get();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("format_selector")).getDialog();
        // Clicks position 0, toggling the first format; afterwards the first must be absent while
        // the second remains selected.
        dialog.getListView().performItemClick(null, 0, 0);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(MainActivity.mSelectedIndices.contains(0));
        assertTrue(MainActivity.mSelectedIndices.contains(1));
    }

    /**
     * Four scans in a row; stopCamera followed by an idle brings the scanner back into
     * content_frame for the next one. Rows come back newest first, so row 0 is the last scan,
     * Wi-Fi, and row 3 is the first, plain text. The type comes from content and format: MECARD
     * gives Contact, EAN_13 digits give Product, and WIFI: gives WIFI.
     */
    @Test
    public void scannedTextIsTypedByFormatAndContent() {
        MainActivity activity = start(0);
        QrCodeScannerFragment scanner = (QrCodeScannerFragment) shown(activity);
        scanner.handleResult(new Result("Hotel Plaza", null, null, BarcodeFormat.QR_CODE));
        activity.stopCamera();
        ShadowLooper.idleMainLooper();
        ((QrCodeScannerFragment) shown(activity)).handleResult(new Result("MECARD:N:Doe,Jane;URL:http://example.org;;", null, null, BarcodeFormat.QR_CODE));
        activity.stopCamera();
        ShadowLooper.idleMainLooper();
        ((QrCodeScannerFragment) shown(activity)).handleResult(new Result("4006381333931", null, null, BarcodeFormat.EAN_13));
        activity.stopCamera();
        ShadowLooper.idleMainLooper();
        ((QrCodeScannerFragment) shown(activity)).handleResult(new Result("WIFI:S:Home;T:WPA;P:secret;;", null, null, BarcodeFormat.QR_CODE));
        ShadowLooper.idleMainLooper();

        List<HistoryModel> rows = new DatabaseHelper(activity).getAllData();
        assertEquals("WIFI", rows.get(0).getExtra());
        assertEquals("Product", rows.get(1).getExtra());
        assertEquals("Contact", rows.get(2).getExtra());
        assertEquals("Text", rows.get(3).getExtra());
        // The result screen rewrites the WIFI: fields into labelled lines.
        assertEquals("SSID: Home\nPassword: secret\nType: WPA", ((TextView) activity.findViewById(R.id.dataTv)).getText().toString());
        // Connecting adds a network configuration; type WPA must select WPA_PSK key management and
        // not NONE.
        activity.findViewById(R.id.connectWifiBtn).performClick();
        WifiConfiguration wifi = ((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConfiguredNetworks().get(0);
        assertTrue(wifi.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
        assertFalse(wifi.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
    }

    /**
     * Saving the event starts an insert intent whose begin time is DTSTART. 10:00 UTC on 2
     * January, formatted in the JVM's default zone, stays on 2024-01-02 for offsets from UTC-10 to
     * UTC+13.
     */
    @Test
    public void scannedEventIsSavedToCalendarOnItsStartDay() {
        MainActivity activity = start(0);
        ((QrCodeScannerFragment) shown(activity)).handleResult(new Result("BEGIN:VEVENT\nSUMMARY:Launch\nDTSTART:20240102T100000Z\nDTEND:20240103T100000Z\nEND:VEVENT", null, null, BarcodeFormat.QR_CODE));
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.saveEventBtn).performClick();
        Intent insert = shadowOf(activity).getNextStartedActivity();
        assertEquals("2024-01-02", new SimpleDateFormat("yyyy-MM-dd").format(new Date(insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0))));
    }

    /**
     * Fields are pulled from newline-separated text. The phone number is the part after the colon
     * on the TYPE line that follows TEL, and a missing NOTE yields "". MECARD N: is read up to the
     * line end, and DTSTART followed by a VALUE=DATE line still yields the date. SMS text splits
     * at the first colon into number and message. A geo string gives its latitude before the comma
     * and its longitude between the comma and "?".
     */
    @Test
    public void fieldsAreReadFromContactsEventsAndMessages() {
        String vcard = "FN:Jane Doe\nN:Doe\nJane\nTEL\nTYPE=CELL:555 0101\nEMAIL:jane@example.org\nADR:1 Main St";
        assertEquals("Jane Doe", Utils.getVName(vcard));
        assertEquals("555 0101", Utils.getMobileNoAddress(vcard));
        assertEquals("jane@example.org", Utils.getEmail(vcard));
        assertEquals("1 Main St", Utils.getContactAddress(vcard));
        assertEquals("", Utils.getNote(vcard));
        assertEquals("Doe,Jane", Utils.getName("MECARD:N:Doe,Jane\nTEL:1"));

        String event = "BEGIN:VEVENT\nSUMMARY:Launch\nDTSTART\nVALUE=DATE:20240101\nDTEND:20240102T100000Z\nLOCATION:Hall";
        assertEquals("20240101", Utils.getEventStart(event));
        assertEquals("20240102T100000Z", Utils.getEventEnd(event));
        assertEquals("Launch", Utils.getSummary(event));
        assertEquals("Hall", Utils.getAddress(event));

        assertEquals("555", Utils.getMobile("555:see you"));
        assertEquals("see you", Utils.getSmsText("555:see you"));
        assertEquals("48.85", Utils.splitLatitudee("48.85,2.35?q=Paris"));
        assertEquals("2.35", Utils.splitLongitude("48.85,2.35?q=Paris"));
    }

    /**
     * With the camera denied, starting the app must record no permission and request CAMERA at
     * once.
     */
    @Test
    public void cameraPermissionIsAskedAtStartAndItsGrantRecorded() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        MainActivity activity = start(0);
        assertFalse(MainActivity.permissionStatus);
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // A cancelled request grants nothing and is not asked again at once.
        Object asked = shadowOf(activity).getLastRequestedPermission();
        // Empty arrays are what the platform returns when the request dialog is cancelled;
        // assertSame then shows no new request was made.
        activity.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertFalse(MainActivity.permissionStatus);
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());

        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA},
                new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        assertTrue(MainActivity.permissionStatus);
    }
}
