/*
 * Runs a live barcode camera screen and turns each decoded scan into a stored history row. View
 * creation builds a ZXingScannerView and keeps it in the static MainActivity.mScannerView. Resume
 * registers this fragment as its result handler and starts the camera, and pause or view
 * destruction stops it again. A result gets a content type from its format and text, is re-encoded
 * into a barcode picture, serialized with Gson and saved through DatabaseHelper. After a
 * successful save, the new row id goes into MainActivity.rowId and the screen is replaced by
 * ScanResultFragment.
 */
package barcodescanner.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import barcodescanner.DatabaseHelper;
import barcodescanner.MainActivity;
import barcodescanner.model.ScanDataModel;
import barcodescanner.utils.ImageUtil;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.aztec.AztecWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.CodaBarWriter;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.oned.Code39Writer;
import com.google.zxing.oned.Code93Writer;
import com.google.zxing.oned.EAN13Writer;
import com.google.zxing.oned.EAN8Writer;
import com.google.zxing.oned.ITFWriter;
import com.google.zxing.oned.UPCAWriter;
import com.google.zxing.oned.UPCEWriter;
import com.google.zxing.pdf417.PDF417Writer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.scanlibrary.common.BaseFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.renvavel.docscanner.R;

public class QrCodeScannerFragment extends BaseFragment implements ZXingScannerView.ResultHandler {

    /**
     * Toolbar icons wired in initLayout; each click lands in onClick below and is told apart by
     * view id.
     */
    ImageView flash_option_iv, gallery_option_iv, history_option_iv;
    /**
     * Created in initLayout and used by both insertIntoDb and handleResult, so scan results can
     * only be stored once the view has been created.
     */
    DatabaseHelper databaseHelper;
    Context context;
    Activity activity;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout must contain content_frame_qr_scanner and the three option icons,
        // because onViewCreated and initLayout look them up by id.
        return inflater.inflate(R.layout.add_members_layout, container, false);
    }


    @Override
    protected void setupActionbar() {
        super.setupActionbar();
        // Any failure here is only printed, so a missing action bar or a host that is not
        // MainActivity does not stop the fragment from showing.
        try {
            getBaseActivity().getmActionBar().show();
            getBaseActivity().getmActionBar().setTitle("Scan");
            getBaseActivity().getmActionBar().setDisplayHomeAsUpEnabled(true);

            ((MainActivity) getActivity()).hideShowActionBarScanResultPage(0);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        // Preview and camera are both stopped before super.onPause, so the camera is released
        // whenever the screen leaves the foreground; onResume starts it again. The dialogs tagged
        // "scan_results" and "format_selector" are dismissed if they are showing.
        try {
            if (MainActivity.mScannerView != null) {
                MainActivity.mScannerView.stopCameraPreview();
                MainActivity.mScannerView.stopCamera();
            }
                closeMessageDialog();
                closeFormatsDialog();

                      } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The shared scanner view is stopped again before the views are torn down. The static
        // reference itself is kept until the next onViewCreated replaces it.
        try {
            if (MainActivity.mScannerView != null) {
                MainActivity.mScannerView.stopCameraPreview();
                MainActivity.mScannerView.stopCamera();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        try {
            // mScannerView stays null until onViewCreated has run, so nothing starts before that.
            // The handler is set again on every resume, then the camera chosen by
            // MainActivity.mCameraId is opened.
            if (MainActivity.mScannerView != null) {
                MainActivity.mScannerView.setResultHandler(this);
                MainActivity.mScannerView.startCamera(MainActivity.mCameraId);
            }
         } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            ((MainActivity) getActivity()).enableBackButton();
            // initLayout runs first so databaseHelper exists before the camera can deliver any
            // result.
            initLayout(view);

            ViewGroup contentFrame = (ViewGroup) view.findViewById(R.id.content_frame_qr_scanner);
            // Every view creation replaces the static scanner view, so MainActivity always holds
            // the scanner of the most recently created screen. setupFormats is called after the
            // new view is stored and before it is added to the frame.
            MainActivity.mScannerView = new ZXingScannerView(getActivity());  // Programmatically initialize the scanner view
            ((MainActivity) getActivity()).setupFormats();
            contentFrame.addView(MainActivity.mScannerView);

            ((MainActivity) getActivity()).changeActionBarColorToDefault();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the database helper, keeps the host as both context and activity, and routes all
     * three icon clicks to this fragment's onClick.
     */
    private void initLayout(View view) {


        databaseHelper = new DatabaseHelper(getActivity());
        context = getActivity();
        activity = getActivity();

        flash_option_iv = (ImageView) view.findViewById(R.id.flash_option_iv);
        // The cast requires this object to be a View.OnClickListener. Otherwise a
        // ClassCastException is thrown and absorbed by the catch in onViewCreated.
        flash_option_iv.setOnClickListener((View.OnClickListener) this);

        gallery_option_iv = (ImageView) view.findViewById(R.id.gallery_option_iv);
        gallery_option_iv.setOnClickListener((View.OnClickListener) this);

        history_option_iv = (ImageView) view.findViewById(R.id.history_option_iv);
        history_option_iv.setOnClickListener((View.OnClickListener) this);


    }


    /**
     * The framework recreates fragments through a public no-argument constructor, so this one must
     * stay.
     */
    public QrCodeScannerFragment() {
        // Required empty public constructor
    }


    @Override
    public void handleResult(Result rawResult) {
        try {
            if (rawResult != null) {
                // The Result is turned into JSON once here; the same JSON is later read back into
                // a ScanDataModel, and Gson fills whichever fields share names.
                Gson gson = new Gson();
                String json = gson.toJson(rawResult);
                Log.i("(rawResult))", gson.toJson(rawResult).toString());

                String data = rawResult.getText().toString();
                // Default kept when no branch below matches. For example, a QR code reading
                // "12345" has no keyword and no letter, and its format is in neither list, so it
                // stays Product.
                String type = "Product";

                // Nothing is stored for empty text; the preview resumes with this handler so
                // scanning continues.
                if (data.equals("")) {
                    MainActivity.mScannerView.resumeCameraPreview(this);
                } else {
                    try {
                        // Plays the default notification sound. A failure to get or play it is
                        // ignored, so saving goes ahead either way.
                        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        Ringtone r = RingtoneManager.getRingtone(getActivity(), notification);
                        r.play();
                    } catch (Exception e) {

                    }


                    // Every check is a plain substring test and the first match wins, so order
                    // decides the type. A QR text holding "MECARD" and a URL becomes Contact. Text
                    // holding "http" but no MECARD becomes Weblink. "mailto:" text without "http"
                    // becomes Email.
                    if ((rawResult.getBarcodeFormat().toString().equals("QR_CODE") && (data.contains("MECARD")))

                            || (rawResult.getBarcodeFormat().toString().equals("QR_CODE") && (data.contains("VCARD")))
                            ) {
                        type = "Contact";
                    } else if ((rawResult.getBarcodeFormat().toString().equals("QR_CODE") && data.contains("http") && !data.contains("MECARD") )) {
                        type = "Weblink";
                    } else if ((rawResult.getBarcodeFormat().toString().equals("QR_CODE") && (data.contains("mailto")))) {
                        type = "Email";
                    } else if ((rawResult.getBarcodeFormat().toString().equals("QR_CODE") && (data.contains("tel:")) && !data.contains("MECARD") && !data.contains("VCARD"))) {
                        type = "Phone";
                    } else if (rawResult.getBarcodeFormat().toString().equals("QR_CODE") && (data.contains("BEGIN"))) {
                        type = "Event";
                    } else if ((rawResult.getBarcodeFormat().toString().equals("QR_CODE") && (data.contains("geo:")))) {
                        type = "Geo";
                    } else if ((rawResult.getBarcodeFormat().toString().equals("QR_CODE") && (data.contains("smsto")))
                            || (rawResult.getBarcodeFormat().toString().equals("QR_CODE") && (data.contains("SMSTO")))) {
                        type = "SMS";
                    } else if ((rawResult.getBarcodeFormat().toString().equals("QR_CODE") && (data.contains("WIFI")))) {
                        type = "WIFI";
                    } else if ((rawResult.getBarcodeFormat().toString().equals("QR_CODE") && (data.matches(".*[A-Za-z].*")))
                            || rawResult.getBarcodeFormat().toString().equals("DATA_MATRIX")
                            || rawResult.getBarcodeFormat().toString().equals("AZTEC")
                            || rawResult.getBarcodeFormat().toString().equals("CODABAR")
                            || rawResult.getBarcodeFormat().toString().equals("CODE_39")
                            || rawResult.getBarcodeFormat().toString().equals("CODE_93")
                            || rawResult.getBarcodeFormat().toString().equals("CODE_128")
                            || rawResult.getBarcodeFormat().toString().equals("MAXICODE")
                            || rawResult.getBarcodeFormat().toString().equals("PDF_417")
                            || rawResult.getBarcodeFormat().toString().equals("RSS_14")
                            || rawResult.getBarcodeFormat().toString().equals("RSS_EXPANDED")

                            ) {
                        type = "Text";
                    } else if ((rawResult.getBarcodeFormat().toString().equals("EAN_8")
                            || rawResult.getBarcodeFormat().toString().equals("EAN_13")
                            || rawResult.getBarcodeFormat().toString().equals("UPC_A")
                            || rawResult.getBarcodeFormat().toString().equals("UPC_E")
                            || rawResult.getBarcodeFormat().toString().equals("UPC_EAN_EXTENSION")
                            || rawResult.getBarcodeFormat().equals("ITF"))

                    ) {
                        type = "Product";
                    } else if (!data.matches(".*[0-9].*")) {
                        type = "Text";
                    }


                    // On success the id of the newest row is published in MainActivity.rowId. The
                    // camera is then stopped before the screen is swapped to ScanResultFragment.
                    if (insertIntoDb(gson.fromJson(json, ScanDataModel.class), type, rawResult.getBarcodeFormat().toString())) {
                        MainActivity.rowId = databaseHelper.getLastRowId();

                        if (MainActivity.mScannerView != null) {
                            MainActivity.mScannerView.stopCamera();   // stop the camera
                        }

                        getBaseActivity().replaceView(R.id.content_frame, new ScanResultFragment(), true, true);

                    } else {
                        // Nothing is stored and the screen stays in place; a message is shown
                        // and the preview resumes.
                        showToast("Error!Please scan again.");
                        MainActivity.mScannerView.resumeCameraPreview(this);
                    }

                }

            } else {
                // A null result restarts the camera through startCamera() without
                // MainActivity.mCameraId, unlike onResume.
                showToast("No QR Code Found.Please try again!");
                MainActivity.mScannerView.setResultHandler(this);
                MainActivity.mScannerView.startCamera();

            }
        } catch (Exception e) {
            e.printStackTrace();
            if (MainActivity.mScannerView != null) {
                MainActivity.mScannerView.resumeCameraPreview(this);
            }
        }
    }


    /**
     * Re-encodes the scanned text with the ZXing writer matching the format name and stores the
     * picture bytes in the model. The model is then saved as JSON with a timestamp, the type and
     * the literal "0". Linear and other listed formats request 512 by 200. Names not listed, such
     * as DATA_MATRIX, MAXICODE, RSS_14 or QR_CODE itself, fall to the final branch and are drawn
     * as a QR code. Returns whatever DatabaseHelper.insertData reports.
     */
    public boolean insertIntoDb(ScanDataModel rawResultModel, String type, String barcodeFormat) {
        try {
            Bitmap bitmap = null;
            BitMatrix result;
            int WIDTH = 512;
            int HEIGHT = 200;

            com.google.zxing.aztec.AztecWriter barcodeWriter;
            if (barcodeFormat.equals("AZTEC")) {
                int WIDTH_AZTEC = 512;
                int HEIGHT_AZTEC = 200;
                barcodeWriter = new AztecWriter();
                result = barcodeWriter.encode(rawResultModel.getText(), BarcodeFormat.AZTEC, WIDTH_AZTEC, HEIGHT_AZTEC);
                int w = result.getWidth();
                int h = result.getHeight();


                // RGB_565 stores no alpha and two bytes per pixel, so a 512 by 200 picture takes
                // 512 × 200 × 2 = 204,800 bytes in memory.
                bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);

                // The loop uses the matrix's own width and height rather than the requested sizes.
                // Each set module becomes a black pixel and every other one white.
                for (int x = 0; x < w; x++) {
                    for (int y = 0; y < h; y++) {
                        bitmap.setPixel(x, y, result.get(x, y) ? Color.BLACK : Color.WHITE);
                    }
                }

                // ImageUtil.convert turns the bitmap into a Base64 PNG string, which rides inside the
                // model's JSON in the database.
                String imageData = ImageUtil.convert(bitmap);
                rawResultModel.setImageData(imageData);
            } else if (barcodeFormat.equals("CODABAR")) {
                CodaBarWriter codaBarWriter = null;
                int WIDTH_CODABAR = 512;
                int HEIGHT_CODABAR = 200;

                codaBarWriter = new CodaBarWriter();
                result = codaBarWriter.encode(rawResultModel.getText(), BarcodeFormat.CODABAR, WIDTH_CODABAR, HEIGHT_CODABAR);
                int w = result.getWidth();
                int h = result.getHeight();

                bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);

                for (int x = 0; x < w; x++) {
                    for (int y = 0; y < h; y++) {
                        bitmap.setPixel(x, y, result.get(x, y) ? Color.BLACK : Color.WHITE);
                    }
                }
                String imageData = ImageUtil.convert(bitmap);
                rawResultModel.setImageData(imageData);

            } else if (barcodeFormat.equals("CODE_39")) {
                int WIDTH_CODE39 = 512;
                int HEIGHT_CODE39 = 200;

                Code39Writer code39Writer = null;
                code39Writer = new Code39Writer();
                result = code39Writer.encode(rawResultModel.getText(), BarcodeFormat.CODE_39, WIDTH_CODE39, HEIGHT_CODE39);
                int w = result.getWidth();
                int h = result.getHeight();

                bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);

                for (int x = 0; x < w; x++) {
                    for (int y = 0; y < h; y++) {
                        bitmap.setPixel(x, y, result.get(x, y) ? Color.BLACK : Color.WHITE);
                    }
                }
                String imageData = ImageUtil.convert(bitmap);
                rawResultModel.setImageData(imageData);

            } else if (barcodeFormat.equals("CODE_93")) {
                int WIDTH_CODE93 = 512;
                int HEIGHT_CODE93 = 200;

                Code93Writer code93Writer = null;
                code93Writer = new Code93Writer();
                result = code93Writer.encode(rawResultModel.getText(), BarcodeFormat.CODE_93, WIDTH_CODE93, HEIGHT_CODE93);
                int w = result.getWidth();
                int h = result.getHeight();

                bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);

                for (int x = 0; x < w; x++) {
                    for (int y = 0; y < h; y++) {
                        bitmap.setPixel(x, y, result.get(x, y) ? Color.BLACK : Color.WHITE);
                    }
                }
                String imageData = ImageUtil.convert(bitmap);
                rawResultModel.setImageData(imageData);

            } else if (barcodeFormat.equals("CODE_128")) {
                int WIDTH_CODE128 = 512;
                int HEIGHT_CODE128 = 200;

                Code128Writer code128Writer = null;
                code128Writer = new Code128Writer();
                result = code128Writer.encode(rawResultModel.getText(), BarcodeFormat.CODE_128, WIDTH_CODE128, HEIGHT_CODE128);
                int w = result.getWidth();
                int h = result.getHeight();

                bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);

                for (int x = 0; x < w; x++) {
                    for (int y = 0; y < h; y++) {
                        bitmap.setPixel(x, y, result.get(x, y) ? Color.BLACK : Color.WHITE);
                    }
                }
                String imageData = ImageUtil.convert(bitmap);
                rawResultModel.setImageData(imageData);

            } else if (barcodeFormat.equals("EAN_8")) {
                int WIDTH_EAN8 = 512;
                int HEIGHT_EAN8 = 200;

                EAN8Writer ean8Writer = null;
                ean8Writer = new EAN8Writer();
                result = ean8Writer.encode(rawResultModel.getText(), BarcodeFormat.EAN_8, WIDTH_EAN8, HEIGHT_EAN8);
                int w = result.getWidth();
                int h = result.getHeight();

                bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);

                for (int x = 0; x < w; x++) {
                    for (int y = 0; y < h; y++) {
                        bitmap.setPixel(x, y, result.get(x, y) ? Color.BLACK : Color.WHITE);
                    }
                }
                String imageData = ImageUtil.convert(bitmap);
                rawResultModel.setImageData(imageData);

            } else if (barcodeFormat.equals("EAN_13")) {
                int WIDTH_EAN13 = 512;
                int HEIGHT_EAN13 = 200;

                EAN13Writer ean13Writer = null;
                ean13Writer = new EAN13Writer();
                result = ean13Writer.encode(rawResultModel.getText(), BarcodeFormat.EAN_13, WIDTH_EAN13, HEIGHT_EAN13);
                int w = result.getWidth();
                int h = result.getHeight();

                bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);

                for (int x = 0; x < w; x++) {
                    for (int y = 0; y < h; y++) {
                        bitmap.setPixel(x, y, result.get(x, y) ? Color.BLACK : Color.WHITE);
                    }
                }
                String imageData = ImageUtil.convert(bitmap);
                rawResultModel.setImageData(imageData);

            } else if (barcodeFormat.equals("ITF")) {
                int WIDTH_ITF = 512;
                int HEIGHT_ITF = 200;

                ITFWriter itfWriter = null;
                itfWriter = new ITFWriter();
                result = itfWriter.encode(rawResultModel.getText(), BarcodeFormat.ITF, WIDTH_ITF, HEIGHT_ITF);
                int w = result.getWidth();
                int h = result.getHeight();

                bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);

                for (int x = 0; x < w; x++) {
                    for (int y = 0; y < h; y++) {
                        bitmap.setPixel(x, y, result.get(x, y) ? Color.BLACK : Color.WHITE);
                    }
                }
                String imageData = ImageUtil.convert(bitmap);
                rawResultModel.setImageData(imageData);

            } else if (barcodeFormat.equals("PDF_417")) {
                PDF417Writer pdf417Writer = null;
                pdf417Writer = new PDF417Writer();
                // PDF_417 uses the shared WIDTH and HEIGHT, 512 by 200, like the other branches.
                result = pdf417Writer.encode(rawResultModel.getText(), BarcodeFormat.PDF_417, WIDTH, HEIGHT);
                int w = result.getWidth();
                int h = result.getHeight();

                bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);

                for (int x = 0; x < w; x++) {
                    for (int y = 0; y < h; y++) {
                        bitmap.setPixel(x, y, result.get(x, y) ? Color.BLACK : Color.WHITE);
                    }
                }
                String imageData = ImageUtil.convert(bitmap);
                rawResultModel.setImageData(imageData);
            } else if (barcodeFormat.equals("UPC_A")) {
                int WIDTA_UCPA = 512;
                int HEIGHT_UCPA = 200;

                UPCAWriter upcaWriter = null;
                upcaWriter = new UPCAWriter();
                result = upcaWriter.encode(rawResultModel.getText(), BarcodeFormat.UPC_A, WIDTA_UCPA, HEIGHT_UCPA);
                int w = result.getWidth();
                int h = result.getHeight();

                bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);

                for (int x = 0; x < w; x++) {
                    for (int y = 0; y < h; y++) {
                        bitmap.setPixel(x, y, result.get(x, y) ? Color.BLACK : Color.WHITE);
                    }
                }
                String imageData = ImageUtil.convert(bitmap);
                rawResultModel.setImageData(imageData);
            } else if (barcodeFormat.equals("UPC_E")) {
                int WIDTA_UCPE = 512;
                int HEIGHT_UCPE = 200;

                UPCEWriter upcEWriter = null;
                upcEWriter = new UPCEWriter();
                result = upcEWriter.encode(rawResultModel.getText(), BarcodeFormat.UPC_E, WIDTA_UCPE, HEIGHT_UCPE);
                int w = result.getWidth();
                int h = result.getHeight();

                bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);

                for (int x = 0; x < w; x++) {
                    for (int y = 0; y < h; y++) {
                        bitmap.setPixel(x, y, result.get(x, y) ? Color.BLACK : Color.WHITE);
                    }
                }
                String imageData = ImageUtil.convert(bitmap);
                rawResultModel.setImageData(imageData);
            } else {
                QRCodeWriter qrCodeWriter = null;
                qrCodeWriter = new QRCodeWriter();
                // The QR branch asks for a square matrix, WIDTH by WIDTH, that is 512 by 512.
                result = qrCodeWriter.encode(rawResultModel.getText(), BarcodeFormat.QR_CODE, WIDTH, WIDTH);
                int w = result.getWidth();
                int h = result.getHeight();

                bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);

                for (int x = 0; x < w; x++) {
                    for (int y = 0; y < h; y++) {
                        bitmap.setPixel(x, y, result.get(x, y) ? Color.BLACK : Color.WHITE);
                    }
                }
                String imageData = ImageUtil.convert(bitmap);
                rawResultModel.setImageData(imageData);
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }


        Calendar c = Calendar.getInstance();
        // Timestamp has minute precision in the device's default time zone, for example 2-digit
        // hour and minute after a year-month-day date.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String formattedDate = sdf.format(c.getTime());
        Gson gson = new Gson();
        // The whole model, including image bytes, is serialized to one JSON string for the row.
        boolean result = databaseHelper.insertData(gson.toJson(rawResultModel), formattedDate, type, "0");


        if (result) {
            return true;
        } else {
            return false;
        }
    }


    @Override
    public void onClick(View v) {
        // Dispatches the three toolbar icons by view id; other ids fall through and do nothing.
        int viewId = v.getId();
        if (viewId == R.id.gallery_option_iv) {
                ((MainActivity) getActivity()).getImageFromGallery();
        } else if (viewId == R.id.history_option_iv) {
                ((MainActivity) getActivity()).historyBtnClicked();
                // After MainActivity records the history click, the scanner is replaced by the
                // history and favourite tabs.
                getBaseActivity().replaceView(R.id.content_frame, new TabHistoryFavouriteFragment(), true, true);
        } else if (viewId == R.id.flash_option_iv) {

                ((MainActivity) getActivity()).flashBtnClicked();
                // flashBtnClicked runs first, then the icon follows the boolean from
                // changeFlashStatus: true shows the "on" icon, false the "off" icon.
                if (((MainActivity) getActivity()).changeFlashStatus()) {
                    flash_option_iv.setImageResource(R.drawable.ic_flash_on);
                } else {
                    flash_option_iv.setImageResource(R.drawable.ic_flash_off);
                }

        }
    }

    public void closeMessageDialog() {
        // Dismisses the dialog registered under the "scan_results" tag, if any.
        closeDialog("scan_results");
    }

    public void closeDialog(String dialogName) {
        // Looks the dialog up by tag in the host's fragment manager. Nothing happens when no
        // fragment has that tag. The host activity must still be attached, since getActivity() is
        // dereferenced directly.
        DialogFragment fragmentDialog = (DialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag(dialogName);
        if (fragmentDialog != null) {
            fragmentDialog.dismiss();
        }
    }

    public void closeFormatsDialog() {
        // Dismisses the dialog registered under the "format_selector" tag, if any.
        closeDialog("format_selector");
    }

    @Override
    public void setTAG(String TAG) {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }
}
