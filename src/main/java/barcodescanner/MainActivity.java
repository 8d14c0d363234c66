/*
 * Runs the scanner app's main screen: a drawer-and-toolbar activity that swaps fragments into the
 * content frame and that those fragments call back into. A decoded code, whether it comes live
 * from the ZXing camera view through handleResult or from a picked image through onActivityResult,
 * is classified by format and content, redrawn as a bitmap, stored as JSON in the history database
 * and then opened in ScanResultFragment using the new row id held in the static rowId. Scanner
 * settings (flash, auto-focus, camera id, chosen format indices) sit in static fields, survive
 * rotation through the instance bundle and are pushed to the static scanner view by setupFormats
 * and the menu handlers. initLayout must run before any database or permission call, while ads and
 * analytics run alongside the scan flow without affecting it.
 */
package barcodescanner;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.loader.content.CursorLoader;

import barcodescanner.fragment.BarcodeTypeSelectionFragment;
import barcodescanner.fragment.GenerateBarcodeFragment;
import barcodescanner.fragment.QrCodeScannerFragment;
import barcodescanner.fragment.ScanResultFragment;
import barcodescanner.fragment.SelectQrCodeTypeFragment;
import barcodescanner.fragment.TabHistoryFavouriteFragment;
import barcodescanner.model.HistoryModel;
import barcodescanner.model.ScanDataModel;
import barcodescanner.utils.ImageUtil;
import barcodescanner.utils.Utils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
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
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.scanlibrary.common.BaseActivity;
import com.scanlibrary.common.Constants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.renvavel.docscanner.CommonBaseActivity;
import org.renvavel.docscanner.R;
import org.renvavel.docscanner.permissions.PermissionResultCallback;
import org.renvavel.docscanner.permissions.PermissionUtils;
import org.renvavel.docscanner.permissions.Permissions;

/**
 * Besides drawer navigation, the activity implements the ZXing result handler and the listeners of
 * the message, format and camera dialogs, so those dialogs report straight back to it.
 */
public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener ,PermissionResultCallback,
        ZXingScannerView.ResultHandler,MessageDialogFragment.MessageDialogListener,FormatSelectorDialogFragment.FormatSelectorDialogListener,
        CameraSelectorDialogFragment.CameraSelectorDialogListener {



    public static Boolean rateDialogDisplayed = false;

    public static String selectedQrCodeName,selectedQrCodeType;
    /**
     * Id of the history row to display, as returned by the database helper. It is emptied on
     * create and before each gallery pick, and set after a successful insert or by
     * showScanDataFragment. Being static, it outlives fragment replacement.
     */
    public static String rowId;

    Toolbar toolbar;
    DrawerLayout drawer;
    /**
     * Static scanner view owned outside this class and possibly null. setupFormats, onDestroy and
     * the camera-selector case check for null, but changeFlashStatus, the flash and auto-focus
     * menu cases and onCameraSelected call it directly.
     */
    public static ZXingScannerView mScannerView;

    Context context;
    Activity activity;

    /**
     * Created in initLayout. Every history and rewards read or write goes through it, so none of
     * them may run before onCreate reaches initLayout.
     */
    DatabaseHelper databaseHelper;

    TextView totalpointsNeededTv;
    Button upgradeToPremiumBtn;

    TextView totalCoinsTv;

    /**
     * startDateTime is set by updateNewStartTime when the activity is created.
     */
    public Date startDateTime,newClickTime;



    public int count=0;

    private FirebaseAnalytics mFirebaseAnalytics;
    NavigationView navigationView;

    Permissions permissions;
    PermissionUtils permissionUtilityClass;
    /**
     * Permissions passed to the startup check and re-requested on each denial; initLayout fills it
     * once with the camera permission.
     */
    ArrayList<String> permissionsArraylist = new ArrayList<>();
    /**
     * Static result of the camera permission check. It is set from check_permission at startup and
     * forced true on a full or partial grant.
     */
    public static boolean permissionStatus;

    Menu menu;
    MenuItem menuItem;
    private TextView scanedText;


    /**
     * Request code for the image picker; onActivityResult matches it to send the picked image into
     * decoding. The contact picker result is matched on 1011 instead.
     */
    public static final int PICKFILE_REQUEST_CODE = 1;


    private static String TAG = "IronSourceMd_log";

    /**
     * Indices into ZXingScannerView.ALL_FORMATS, not formats themselves. When it is null or empty,
     * setupFormats fills it with every index except the one for RSS_EXPANDED.
     */
    public static ArrayList<Integer> mSelectedIndices;

    /**
     * -1 is the value used while no camera has been chosen; it is saved to and restored from the
     * bundle under CAMERA_ID.
     */
    public static int mCameraId = -1;

    /**
     * Static toggles mirrored in the overflow menu titles. With no saved state the defaults are
     * flash off and auto-focus on.
     */
    public static boolean mFlash;
    public static boolean mAutoFocus;

    /**
     * Bundle keys shared by onSaveInstanceState and onCreate; both sides must use the same key or
     * the value is lost on rotation.
     */
    private static final String FLASH_STATE = "FLASH_STATE";
    private static final String AUTO_FOCUS_STATE = "AUTO_FOCUS_STATE";
    private static final String SELECTED_FORMATS = "SELECTED_FORMATS";
    private static final String CAMERA_ID = "CAMERA_ID";

    //  scan result data
    String scanText = "";
    String openStatus="";
    private AdView mAdView;

    /**
     * Taken from the flowType intent extra, 0 when absent: 0 is the scanner, 2 barcode type
     * selection, 3 history, and anything else QR type selection. onCreate uses it to pick the
     * first fragment and onBackPressed to pick the fragment that back returns to.
     */
    private int flowStatus = 0;


    /**
     * The app key and placement names are read from string resources in showAdsAgain, before the
     * SDK is initialised.
     */
    private String IronSourc_AppKey;
    private String interAdsPlacement;
    private String interBannerPlacement;

    //Define a Banner object
    IronSourceBannerLayout banner;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra yields 0, so a plain launch opens the live scanner.
            flowStatus = intent.getIntExtra("flowType", 0);
        }

        try {
            // Static fields outlive the activity, so a fresh start resets them explicitly instead
            // of keeping whatever an earlier instance left behind.
            if (savedInstanceState != null) {
                mFlash = savedInstanceState.getBoolean(FLASH_STATE, false);
                mAutoFocus = savedInstanceState.getBoolean(AUTO_FOCUS_STATE, true);
                // getIntegerArrayList returns null when the key is absent, and setupFormats treats
                // null as "all formats except RSS_EXPANDED".
                mSelectedIndices = savedInstanceState.getIntegerArrayList(SELECTED_FORMATS);
                mCameraId = savedInstanceState.getInt(CAMERA_ID, -1);
            } else {
                mFlash = false;
                mAutoFocus = true;
                mSelectedIndices = null;
                mCameraId = -1;
            }
            // The layout must be set before initLayout and showBanner look up the toolbar, drawer
            // and banner container by id.
            setContentView(R.layout.activity_qr_main_drawer);

            updateNewStartTime();

            // Cleared so that a row left over from an earlier instance is never opened by mistake.
            rowId="";
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            mFirebaseAnalytics.setUserProperty("MainActivityonCreate", "Main Page Opened");
            mFirebaseAnalytics.setCurrentScreen(this, "Main Page Opened", null);
            // Besides the views, initLayout creates databaseHelper and starts the camera
            // permission check, so it has to come before anything that scans or stores.
            initLayout();
            // Releases a camera that an earlier instance's static scanner view may still hold
            // before a new scanner fragment is added.
            if(mScannerView != null){
                mScannerView.stopCamera();
            }
            try {
                // For example, an intent with flowType 3 opens straight into history, while
                // flowType 1 or any unlisted value lands on QR type selection.
                if(flowStatus == 0) {
                    replaceView(R.id.content_frame, new QrCodeScannerFragment(), true, false);
                }else if(flowStatus == 2) {
                    replaceView(R.id.content_frame, new BarcodeTypeSelectionFragment(), true, false);
                }else if(flowStatus == 3) {
                    replaceView(R.id.content_frame, new TabHistoryFavouriteFragment(), true, false);
                }
                else{
                    replaceView(R.id.content_frame, new SelectQrCodeTypeFragment(), true, false);
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }


            // Ads are on by default; only a stored false for SHOW_ADS_PREF in My_Pref turns them
            // off. The value is also copied into the shared Constants.SHOW_ADS.
            SharedPreferences prefs = getSharedPreferences("My_Pref", Context.MODE_PRIVATE);
            Constants.SHOW_ADS = prefs.getBoolean("SHOW_ADS_PREF", true);
            if (Constants.SHOW_ADS){
                showAdsAgain();
            }

        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * Reads the ad keys, initialises IronSource for the banner and interstitial units, then
     * creates the banner and requests an interstitial. Initialisation is called first so the SDK
     * is configured before any load.
     */
    private void showAdsAgain() {


        IronSourc_AppKey = getResources().getString(R.string.app_id);
        interAdsPlacement = getResources().getString(R.string.interstatial_home);

        interBannerPlacement = getResources().getString(R.string.home_banner_ad);

        //INITIALIZE
        IronSource.init(this, IronSourc_AppKey, IronSource.AD_UNIT.BANNER, IronSource.AD_UNIT.INTERSTITIAL);


        //SHOW BANNER
        showBanner();

        loadINterstatialAd();

    }


    /**
     * Requests an interstitial and attaches a listener that only logs; any exception from the SDK
     * is printed and swallowed.
     */
    public void loadINterstatialAd(){
        try {
            IronSource.loadInterstitial();

            IronSource.setInterstitialListener(new MyInterAdsListener());

        }catch (Exception ex){
            ex.printStackTrace();
        }

    }


    /**
     * Logs every interstitial lifecycle event under TAG, adding the SDK's error message for load
     * and show failures; it changes no state.
     */
    class MyInterAdsListener implements InterstitialListener {
        @Override
        public void onInterstitialAdReady() {
            Log.i(TAG, "onInterstitialAdReady: ");

        }

        @Override
        public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
            Log.i(TAG, "onInterstitialAdLoadFailed: "+ironSourceError.getErrorMessage());


        }

        @Override
        public void onInterstitialAdOpened() {
            Log.i(TAG, "onInterstitialAdOpened: ");


        }

        @Override
        public void onInterstitialAdClosed() {
            Log.i(TAG, "onInterstitialAdClosed: ");

        }

        @Override
        public void onInterstitialAdShowSucceeded() {
            Log.i(TAG, "onInterstitialAdShowSucceeded: ");

        }

        @Override
        public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
            Log.i(TAG, "onInterstitialAdShowFailed: "+ironSourceError.getErrorMessage());

        }

        @Override
        public void onInterstitialAdClicked() {
            Log.i(TAG, "onInterstitialAdClicked: ");

        }


    }


    private void intializeAdView() {
    }

    /**
     * Shows a dialog built from upgrade_to_premium_dialog. The positive button logs an analytics
     * event and opens the store through a market: intent; the negative button only closes the
     * dialog.
     */
    private void showUpgradeDialog() {

        new MaterialDialog.Builder(this).customView(R.layout.upgrade_to_premium_dialog, true)
                .positiveColorRes(R.color.green)
                .positiveText("Click Here to Upgrade").negativeText("MayBe Later")
                .negativeColorRes(R.color.red_text)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        Bundle params1 = new Bundle();
                        params1.putString("nav_Upgrade_dialog", "nav_Upgrade_dialog");
                        mFirebaseAnalytics.logEvent("nav_Upgrade_dialog", params1);

                        Uri uri = Uri.parse("market://details?id=" + "com.example.sampleapp");
                        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        // FLAG_ACTIVITY_NO_HISTORY keeps the store activity from staying in the
                        // history stack once the user leaves it.
                        myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET |
                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        try {
                            startActivity(myAppLinkToMarket);
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + "com.example.sampleapp")));
                        }

                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.cancel();

                    }
                })
                .show();


    }

    /**
     * Creates an IronSource banner, inserts it first in bannerContainer at full width and loads it
     * for the home placement. Any exception during setup is printed and the screen carries on
     * without a banner.
     */
    private void showBanner() {

        try {
            // Consent and the do_not_sell flag are set on the SDK before the banner is created and
            // loaded.
            IronSource.setConsent(true);


            IronSource.setMetaData("do_not_sell", "true");

            Bundle npaBundle = new Bundle();
            npaBundle.putString("npa", "1");

            AdRequest.Builder builder = new AdRequest.Builder();

            builder.tagForChildDirectedTreatment(true);

            builder.addNetworkExtrasBundle(AdMobAdapter.class, npaBundle);

            FrameLayout bannerContainer = (FrameLayout) findViewById(R.id.bannerContainer);

            banner = IronSource.createBanner(this, ISBannerSize.BANNER);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);

            // Index 0 places the banner ahead of any existing children of the container.
            bannerContainer.addView(banner, 0, layoutParams);

            banner.setBannerListener(new BannerListener() {
                @Override
                public void onBannerAdLoaded() {


                }

                @Override
                public void onBannerAdLoadFailed(IronSourceError ironSourceError) {
                    // The failure callback may not arrive on the main thread, so the view removal
                    // is posted to the UI thread. Clearing the container removes the banner along
                    // with any other child.
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bannerContainer.removeAllViews();
                        }
                    });
                }

                @Override
                public void onBannerAdClicked() {

                }

                @Override
                public void onBannerAdScreenPresented() {

                }

                @Override
                public void onBannerAdScreenDismissed() {

                }

                @Override
                public void onBannerAdLeftApplication() {

                }
            });
            IronSource.loadBanner(banner,interBannerPlacement);
            // activity is assigned in initLayout, which onCreate runs before showAdsAgain, so it
            // is set by the time this line runs.
            IntegrationHelper.validateIntegration(activity);
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * Logs a fixed analytics event each time the result page opens; it does not touch the page
     * itself.
     */
    public void scanResultPageOpened()
    {

        Bundle params1 = new Bundle();
        params1.putString("scan_result_page_open", "scan_result_page_open");
        mFirebaseAnalytics.logEvent("scan_result_page_open", params1);

    }

    /**
     * Refreshes currentCoinTotal from the rewards table and then writes it out; for example, a
     * stored "25" gives "Currently You have 25 Points.".
     */
    private void updateCoinValue() {
        checkifTableHasAnyValue();
        totalCoinsTv.setText("Currently You have " + currentCoinTotal + " Points.");

    }

    /**
     * Last points value read from the rewards table; it stays 0 until a non-empty stored value has
     * been parsed.
     */
    int currentCoinTotal = 0;

    /**
     * Looks up the rewards row with key "10". A non-empty value is parsed into currentCoinTotal; a
     * null or empty value creates the row with "0" so that later reads find it. A non-numeric
     * value or a null model ends in the catch and leaves the total unchanged.
     */
    private void checkifTableHasAnyValue() {
        try {
            HistoryModel historyModel = databaseHelper.getItemFromRewards("10");

            if (historyModel.getScanData() != null && !historyModel.getScanData().equals("")) {
                currentCoinTotal = Integer.parseInt(historyModel.getScanData());
            } else {
                databaseHelper.insertDataIntoRewardsTable("10", "0", "", "");
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Maps the selected indices to a BarcodeFormat list and gives it to the scanner view.
     * RSS_EXPANDED is dropped both when the default list is built and when indices are mapped, so
     * it is never scanned even if the format dialog selected it.
     */
    public void setupFormats() {

        List<BarcodeFormat> formats = new ArrayList<>();
        // Example: if ALL_FORMATS has five entries and index 3 is RSS_EXPANDED, the default
        // indices become 0, 1, 2, 4. The field itself is overwritten, so that default is what
        // later gets saved to the bundle.
        if(mSelectedIndices == null || mSelectedIndices.isEmpty()) {
            mSelectedIndices = new ArrayList<>();
            for(int i = 0; i < ZXingScannerView.ALL_FORMATS.size(); i++) {
                if(!ZXingScannerView.ALL_FORMATS.get(i).equals(BarcodeFormat.RSS_EXPANDED)) {
                    mSelectedIndices.add(i);
                }

            }
        }

        // This second filter covers lists that come from the format dialog or a restored bundle.
        // An index outside ALL_FORMATS would throw here.
        for(int index : mSelectedIndices) {
            if(!ZXingScannerView.ALL_FORMATS.get(index).equals(BarcodeFormat.RSS_EXPANDED)) {
                formats.add(ZXingScannerView.ALL_FORMATS.get(index));
            }

        }
        // The list is built even when no view exists, but it is applied only if one does, so
        // formats take effect only on a call made while the scanner view is present.
        if(mScannerView != null) {
            mScannerView.setFormats(formats);
        }

    }

    /**
     * Stops the camera before the superclass tears the activity down, then empties the QrScanFiles
     * folder.
     */
    @Override
    public void onDestroy() {
        if(mScannerView != null){
            mScannerView.stopCamera();
        }

        super.onDestroy();

        deleteOldFilesIfAny();

    }

    /**
     * Replaces the content frame with a new QrCodeScannerFragment; the scan, refresh, nav camera
     * and reload actions rely on this to restart scanning.
     */
    public void stopCamera()
    {
        replaceView(R.id.content_frame, new QrCodeScannerFragment(), true, false);
    }
    @Override
    public void onPause() {
        super.onPause();


    }

    @Override
    public void onStop(){
        super.onStop();

    }

    /**
     * Deletes each entry directly under the QrScanFiles folder in internal storage. list() returns
     * null on an I/O problem, which the null check covers. File.delete removes only empty
     * directories, so non-empty subfolders remain.
     */
    private void deleteOldFilesIfAny() {
        try {

            File dir = new File(getFilesDir(), "/QrScanFiles");
            if (dir.isDirectory()) {

                String[] children = dir.list();
                if (children != null) {
                    for (int i = 0; i < children.length; i++) {

                        new File(dir, children[i]).delete();

                    }
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onStart(){
        super.onStart();
    }



    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Writes the four scanner settings under the keys onCreate reads. A null mSelectedIndices is
     * stored as null and comes back as null.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(FLASH_STATE, mFlash);
        outState.putBoolean(AUTO_FOCUS_STATE, mAutoFocus);
        outState.putIntegerArrayList(SELECTED_FORMATS, mSelectedIndices);
        outState.putInt(CAMERA_ID, mCameraId);
    }

    /**
     * Entry point for every decode, live or from an image. It rejects a null result or empty text
     * with a toast, plays the notification sound, classifies the code, stores it and opens the
     * result page. An exception anywhere in these steps is printed and that scan is dropped
     * without a message.
     */
    @Override
    public void handleResult(Result rawResult) {
        try {
            if (rawResult != null) {

                Gson gson = new Gson();
                // The Result is serialised with Gson and read back further down as ScanDataModel.
                // Fields are therefore matched by name between the two classes, and any field the
                // model lacks is dropped.
                String strRawResult = gson.toJson(rawResult);
                Log.i("(rawResult))", strRawResult.toString());
                String dataText = rawResult.getText().toString();
                if (dataText.equals("")) {
                    showToast("No Data found,Please try Again!");
                } else {
                    String qrCodeType = "";

                    try {
                        // The sound is best effort: a missing ringtone or a playback error is
                        // swallowed so it never prevents the scan from being saved.
                        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                        r.play();


                    } catch (Exception e) {

                    }


                    if (rawResult.getBarcodeFormat().toString().equals("QR_CODE") && dataText.contains("MECARD")) {
                        qrCodeType = "Contact";
                    }

                    else if (rawResult.getBarcodeFormat().toString().equals("QR_CODE") && dataText.contains("VCARD")) {
                        qrCodeType = "Contact";
                    }

                    else if (rawResult.getBarcodeFormat().toString().equals("QR_CODE") && dataText.contains("http")&& !dataText.contains("MECARD")) {
                        qrCodeType = "Weblink";
                    }

                    else if (rawResult.getBarcodeFormat().toString().equals("QR_CODE") && dataText.contains("mailto")) {
                        qrCodeType = "Email";
                    }
                    else if (rawResult.getBarcodeFormat().toString().equals("QR_CODE") && dataText.contains("tel:")&& !dataText.contains("MECARD") && !dataText.contains("VCARD")) {
                        qrCodeType = "Phone";
                    }
                    else if (rawResult.getBarcodeFormat().toString().equals("QR_CODE") && dataText.contains("BEGIN")) {
                        qrCodeType = "Event";
                    }
                    else if (rawResult.getBarcodeFormat().toString().equals("QR_CODE") && dataText.contains("geo:")) {
                        qrCodeType = "Geo";
                    }
                    else if (rawResult.getBarcodeFormat().toString().equals("QR_CODE") && dataText.contains("smsto")) {
                        qrCodeType = "SMS";
                    }
                    else if (rawResult.getBarcodeFormat().toString().equals("QR_CODE") && dataText.contains("WIFI")) {
                        qrCodeType = "WIFI";
                    }

                    else if (rawResult.getBarcodeFormat().toString().equals("QR_CODE") && dataText.matches(".*[A-Za-z].*")) {
                        qrCodeType = "Text";
                    }
                    else if (rawResult.getBarcodeFormat().toString().equals("DATA_MATRIX")) {
                        qrCodeType = "Text";
                    }
                    else if (rawResult.getBarcodeFormat().toString().equals("AZTEC")) {
                        qrCodeType = "Text";
                    }
                    else if (rawResult.getBarcodeFormat().toString().equals("CODABAR")) {
                        qrCodeType = "Text";
                    }
                    else if (rawResult.getBarcodeFormat().toString().equals("CODE_39")) {
                        qrCodeType = "Text";
                    }
                    else if (rawResult.getBarcodeFormat().toString().equals("CODE_93")) {
                        qrCodeType = "Text";
                    }
                    else if (rawResult.getBarcodeFormat().toString().equals("CODE_128")) {
                        qrCodeType = "Text";
                    }
                    else if (rawResult.getBarcodeFormat().toString().equals("MAXICODE")) {
                        qrCodeType = "Text";
                    }
                    else if (rawResult.getBarcodeFormat().toString().equals("PDF_417")) {
                        qrCodeType = "Text";
                    }
                    else if (rawResult.getBarcodeFormat().toString().equals("RSS_14")) {
                        qrCodeType = "Text";
                    }
                    else if (rawResult.getBarcodeFormat().toString().equals("RSS_EXPANDED")) {
                        qrCodeType = "Text";
                    }

                    else if (rawResult.getBarcodeFormat().toString().equals("EAN_8")) {
                        qrCodeType = "Product";
                    }
                    else if (rawResult.getBarcodeFormat().toString().equals("EAN_13")) {
                        qrCodeType = "Product";
                    }
                    else if (rawResult.getBarcodeFormat().toString().equals("UPC_A")) {
                        qrCodeType = "Product";
                    }
                    else if (rawResult.getBarcodeFormat().toString().equals("UPC_E")) {
                        qrCodeType = "Product";
                    }
                    else if (rawResult.getBarcodeFormat().toString().equals("UPC_EAN_EXTENSION")) {
                        qrCodeType = "Product";
                    }
                    else if (rawResult.getBarcodeFormat().equals("ITF")) {
                        qrCodeType = "Product";
                    }
                    else if (dataText.matches(".*[0-9].*")) {
                        qrCodeType = "Product";
                    }

                    ScanDataModel rawResultModel = gson.fromJson(strRawResult, ScanDataModel.class);

                    // insertIntoDb returns false only when the database insert fails, and only
                    // that case shows the error toast.
                    if (insertIntoDb(rawResultModel, qrCodeType,rawResult.getBarcodeFormat().toString())) {

                         // Read straight after the insert so that rowId points at this scan before
                         // ScanResultFragment is created.
                         rowId = databaseHelper.getLastRowId();

                        // Logs SCAN_RESULT_OPEN through itemClicked, so the event name, parameter
                        // key and value are all that string.
                        itemClicked("SCAN_RESULT_OPEN");

                        replaceView(R.id.content_frame, new ScanResultFragment(), true, true);

                    }
                    else{
                        showToast("Error!Please scan again.");
                    }
                }
            }
            else{
                showToast("No QR Code Found.Please try again!");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Compresses the bitmap to JPEG at quality 60 in memory. JPEG is lossy and has no alpha
     * channel, trading detail for a smaller byte array.
     */
    public byte[] getBytesFromBitmap(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 60, stream);
        return stream.toByteArray();
    }

    /**
     * Redraws the scanned code from its text, attaches the image to the model, then stores the
     * model as JSON with a timestamp and the given type. The 1D formats are drawn at a requested
     * 512x200, and every other format name, QR_CODE, DATA_MATRIX and MAXICODE included, is redrawn
     * as a 512x512 QR code.
     */
    public boolean insertIntoDb(ScanDataModel rawResultModel, String strType, String barcodeFormat) {

        try {

            BitMatrix bm;
             if (barcodeFormat.equals("AZTEC")) {
                bm = new AztecWriter().encode(rawResultModel.getText(),
                        BarcodeFormat.AZTEC, 512, 200);
            }else if (barcodeFormat.equals("CODABAR")) {
                bm = new CodaBarWriter().encode(rawResultModel.getText(),
                        BarcodeFormat.CODABAR, 512, 200);
            }else if (barcodeFormat.equals("CODE_39")) {
                bm = new Code39Writer().encode(rawResultModel.getText(),
                        BarcodeFormat.CODE_39, 512, 200);
            }else if (barcodeFormat.equals("CODE_93")) {
                bm = new Code93Writer().encode(rawResultModel.getText(),
                        BarcodeFormat.CODE_93, 512, 200);
            }else if (barcodeFormat.equals("CODE_128")) {
                bm = new Code128Writer().encode(rawResultModel.getText(),
                        BarcodeFormat.CODE_128, 512, 200);
            }else if (barcodeFormat.equals("EAN_8")) {
                bm = new EAN8Writer().encode(rawResultModel.getText(),
                        BarcodeFormat.EAN_8, 512, 200);
            }else if (barcodeFormat.equals("EAN_13")) {
                bm = new EAN13Writer().encode(rawResultModel.getText(),
                        BarcodeFormat.EAN_13, 512, 200);
            }else if (barcodeFormat.equals("ITF")) {
                bm = new ITFWriter().encode(rawResultModel.getText(),
                        BarcodeFormat.ITF, 512, 200);
            }else if (barcodeFormat.equals("PDF_417")) {
                bm = new PDF417Writer().encode(rawResultModel.getText(),
                        BarcodeFormat.PDF_417, 512, 200);
            }else if (barcodeFormat.equals("UPC_A")) {
                bm = new UPCAWriter().encode(rawResultModel.getText(),
                        BarcodeFormat.UPC_A, 512, 200);
            }else if (barcodeFormat.equals("UPC_E")) {
                bm = new UPCEWriter().encode(rawResultModel.getText(),
                        BarcodeFormat.UPC_E, 512, 200);
            } else {
                bm = new QRCodeWriter().encode(rawResultModel.getText(),
                        BarcodeFormat.QR_CODE, 512, 512);
            }

            // ZXing writers can return a matrix larger than the size requested, so the bitmap
            // takes its size from the matrix rather than from the requested one.
            int width = bm.getWidth();
            int height = bm.getHeight();
            // RGB_565 has no alpha and uses half the memory of ARGB_8888, which is enough for
            // black and white modules.
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

            // Fills the bitmap pixel by pixel: a 512x512 QR code means 262,144 setPixel calls,
            // with each set module black and each clear one white.
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    bitmap.setPixel(x, y, bm.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }

            rawResultModel.setImageData(ImageUtil.convert(bitmap));

        } catch (WriterException e1) {
            e1.printStackTrace();
        }

        Calendar c = Calendar.getInstance();
        // The timestamp has minute precision, so two scans made in the same minute carry the same
        // stored time.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String formattedDate = df.format(c.getTime());


        // Stores the model's JSON together with the date, the type and a fourth value of "0", and
        // returns the helper's boolean unchanged.
        if(databaseHelper.insertData(new Gson().toJson(rawResultModel), formattedDate, strType,"0"))
        {
            return true;
        }
        else
        {
            return false;
        }
     }

    /**
     * Reloads the history tabs by putting a new TabHistoryFavouriteFragment in the content frame.
     */
    public void refreshHistoryPage() {

        replaceView(R.id.content_frame, new TabHistoryFavouriteFragment(), true, true);

    }

    /**
     * Clears the whole history table without asking again; only the positive button of
     * deleteAllRowDataDialog calls it. The history fragment is then recreated so the list reflects
     * the empty table.
     */
    private void deleteTableData() {
        databaseHelper.clearTable();
        showToast("History Data cleared successfully.");
        replaceView(R.id.content_frame, new TabHistoryFavouriteFragment(), true, true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("","onActivityResult"+resultCode);
        Log.i(TAG, "onActivityResult()");

        // 1011 is the contact-pick request. The code expects data to be non-null whenever
        // RESULT_OK is returned.
        if (requestCode == 1011 && resultCode == Activity.RESULT_OK) {
            // Retrieve phone number from contact picker activity
            Uri uriContact = data.getData();
            String name = "";
            String phone = "";

            // loadInBackground is called directly rather than through a LoaderManager, so the
            // query runs synchronously on the calling thread.
            Cursor cursorID = new CursorLoader(this, uriContact,
                    null, null, null, null).loadInBackground();

            try {
            if (cursorID.moveToFirst()) {

                // Only the first row is read, with DISPLAY_NAME giving the name and DATA1 the
                // picked number.
                name += cursorID.getString(cursorID.getColumnIndex(ContactsContract.CommonDataKinds.Contactables.DISPLAY_NAME));// Here you will get name of your contact
                phone += cursorID.getString(cursorID.getColumnIndex(ContactsContract.CommonDataKinds.Contactables.DATA1));// This will give you number of your contact

                // Expects the fragment in the content frame to be the GenerateBarcodeFragment that
                // started the picker; any other fragment there would fail the cast.
                GenerateBarcodeFragment generateBarcodeFragment = (GenerateBarcodeFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
                generateBarcodeFragment.updatePhoneNo(name, phone);
                Log.i(TAG, "Contacts Photo Uri: " + cursorID.getString(cursorID.getColumnIndex(ContactsContract.CommonDataKinds.Contactables.PHOTO_URI)));


            }
            } finally {
                cursorID.close();
            }

        }

        // Handles a picked image: a single QR decode is tried first, then a multi-barcode decode,
        // and every hit goes through handleResult so it is stored like a live scan.
        if (resultCode == RESULT_OK && requestCode == PICKFILE_REQUEST_CODE) {

            try {
                Bitmap bitmap = getBitmap(data.getData());
                if (bitmap != null) {
                    Result result = Utils.decodeQRImage(bitmap);
                    if (result != null) {
                        handleResult(result);
                    } else {
                        Result[] resultArr = Utils.decodeBarCode(bitmap);

                        if ((resultArr != null && resultArr.length > 0)) {
                            // Each decoded code becomes its own history row. Every handleResult
                            // call also swaps in a new result page, so the last code processed is
                            // what ends up on screen, with rowId pointing at it.
                            if(resultArr.length > 1) {
                                showToast("There is multiple code in the image , " +
                                        "please check History page for all decoded items.");
                                for (int i=0;i<resultArr.length;i++){
                                    handleResult(resultArr[i]);
                                }
                            }else {
                                handleResult(resultArr[0]);
                            }

                        } else {
                            showToast("No Code found in the image.");
                        }
                    }
                } else {
                    showToast("No Code found in the image.");
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }


        }


    }

    /**
     * Opens the picked content read-only and decodes it with inSampleSize 3, which subsamples the
     * image to save memory at some cost in resolution. BitmapFactory returns null for data it
     * can't decode, and the caller reports that as no code found. A URI that can't be opened
     * throws an IOException.
     */
    private Bitmap getBitmap(Uri path) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 3;

        AssetFileDescriptor fileDescriptor = getContentResolver().openAssetFileDescriptor(path, "r");
        try {
            return BitmapFactory.decodeFileDescriptor(
                    fileDescriptor.getFileDescriptor(), null, options);
        } finally {
            fileDescriptor.close();
        }
    }


    /**
     * Sets the toolbar as action bar, wires the drawer toggle and navigation listener, creates the
     * database helper and runs the first camera permission check.
     */
    private void initLayout() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar =  getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The title starts as "Scan" in every flow, including the ones that open on a history or
        // generator page.
        getSupportActionBar().setTitle("Scan");
        databaseHelper = new DatabaseHelper(this);
        context = this;
        activity = this;

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.getHeaderView(0);


        // Initialize the DrawerLayout and ActionBarDrawerToggle
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle draws the drawer icon in the toolbar; syncState matches the icon to the
        // drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        // Handle navigation item clicks here.
        navigationView.setNavigationItemSelectedListener(this);

        permissions = new Permissions(context, activity);
        permissionUtilityClass = new PermissionUtils(this);
        permissionsArraylist.add("android.permission.CAMERA");

        // Request code 1 tags this check when its result comes back through
        // onRequestPermissionsResult.
        permissionStatus = permissionUtilityClass.check_permission(permissionsArraylist, getResources().getString(R.string.permission_must_required_msg), 1);


    }

    /**
     * Back first closes an open drawer. Otherwise it returns to the root fragment of the current
     * flow, and it finishes the activity only when that root is already showing. Example: in flow
     * 0 with history on screen, one back shows a new scanner and a second back finishes.
     */
    @Override
    public void onBackPressed() {

        // The event is logged on every back press, including presses that only close the drawer.
        logBackButtonClickedEvent();

        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {

            Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);

            if(flowStatus == 0) {
                QrCodeScannerFragment qrScannerObj = (QrCodeScannerFragment) getSupportFragmentManager().findFragmentByTag("testID");
                if (currentFragment instanceof QrCodeScannerFragment) {
                    finish();
                } else {
                    replaceView(R.id.content_frame, new QrCodeScannerFragment(), true, false);
                }

            }else if(flowStatus == 2) {
                BarcodeTypeSelectionFragment qrScanObj = (BarcodeTypeSelectionFragment) getSupportFragmentManager().findFragmentByTag("testID");
                if (currentFragment instanceof BarcodeTypeSelectionFragment) {
                    finish();
                } else {
                    replaceView(R.id.content_frame, new BarcodeTypeSelectionFragment(), true, false);
                }

            }else if(flowStatus == 3) {
                TabHistoryFavouriteFragment qrScanObj = (TabHistoryFavouriteFragment) getSupportFragmentManager().findFragmentByTag("testID");
                if (currentFragment instanceof TabHistoryFavouriteFragment) {
                    finish();
                } else {
                    replaceView(R.id.content_frame, new TabHistoryFavouriteFragment(), true, false);
                }

            }else{

                SelectQrCodeTypeFragment qrScanObj = (SelectQrCodeTypeFragment) getSupportFragmentManager().findFragmentByTag("testID");
                if (currentFragment instanceof SelectQrCodeTypeFragment) {
                    finish();
                } else {
                    replaceView(R.id.content_frame, new SelectQrCodeTypeFragment(), true, false);
                }

            }
        }
    }

    /**
     * Logs Lucky_Back_Clicked with a single fixed parameter.
     */
    private void logBackButtonClickedEvent() {
        Bundle params = new Bundle();
        params.putString("backBtnClicked", "BackButtonClicked");
        mFirebaseAnalytics.logEvent("Lucky_Back_Clicked", params);
    }

    //On Back press
    private void showAppCLoseDialog() {
        // The positive button finishes the activity and then cancels the dialog; the negative
        // button only cancels it.
        new MaterialDialog.Builder(this).content("Do you really want to Exit.")
                .positiveColorRes(R.color.red_text).positiveText("Exit")
                .negativeText("Cancel").negativeColorRes(R.color.colorPrimary)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        finish();
                        dialog.cancel();

                    }
                }).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.cancel();

            }
        }).show();
    }

    /**
     * Inflates the menu and sets its initial visibility for the scanner page. It then appends the
     * flash, auto-focus, formats and camera items in code, with titles that reflect the current
     * settings, all kept in the overflow. The menu is stored in a field so other methods can
     * change items later.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        this.menu = menu;
        getMenuInflater().inflate(R.menu.qr_menu, menu);

        if(menu.findItem(R.id.action_refresh) != null) {
            menu.findItem(R.id.action_refresh).setVisible(true);
        }
        if(menu.findItem(R.id.action_scan) != null) {
            menu.findItem(R.id.action_scan).setVisible(false);
        }
        if(menu.findItem(R.id.action_delete) != null) {
            menu.findItem(R.id.action_delete).setVisible(false);
        }

        if(mFlash) {
            // The title shows the current state, so after a rotation with the flash on the item
            // reads flash_on.
            menuItem = menu.add(Menu.NONE, R.id.menu_flash, 0, R.string.flash_on);
        }
        else {
            menuItem = menu.add(Menu.NONE, R.id.menu_flash, 0, R.string.flash_off);
        }
        MenuItemCompat.setShowAsAction(menuItem, MenuItemCompat.SHOW_AS_ACTION_NEVER);
        if(mAutoFocus) {
            menuItem = menu.add(Menu.NONE, R.id.menu_auto_focus, 0, R.string.auto_focus_on);
        }
        else {
            menuItem = menu.add(Menu.NONE, R.id.menu_auto_focus, 0, R.string.auto_focus_off);
        }
        MenuItemCompat.setShowAsAction(menuItem, MenuItemCompat.SHOW_AS_ACTION_NEVER);
        menuItem = menu.add(Menu.NONE, R.id.menu_formats, 0, R.string.formats);
        MenuItemCompat.setShowAsAction(menuItem, MenuItemCompat.SHOW_AS_ACTION_NEVER);
        menuItem = menu.add(Menu.NONE, R.id.menu_camera_selector, 0, R.string.select_camera);
        MenuItemCompat.setShowAsAction(menuItem, MenuItemCompat.SHOW_AS_ACTION_NEVER);
        return super.onCreateOptionsMenu(menu);
    }

    // Shows or hides the action bar items: 0 = scanner page, 1 = scan result page, 2 = history page
    public void hideShowActionBarScanResultPage(int hideActionBarItem)
    {
        // Before onCreateOptionsMenu runs the menu is null and this call does nothing. Mode 0
        // leaves the flash, auto-focus, formats and camera items untouched, so once mode 1 or 2
        // has hidden them they stay hidden after a return to the scanner.
        if(menu!=null)
        {
            if(hideActionBarItem==0)
            {
                if(menu.findItem(R.id.action_scan) != null) {
                    menu.findItem(R.id.action_scan).setVisible(false);
                }
                if(menu.findItem(R.id.action_delete) != null) {
                    menu.findItem(R.id.action_delete).setVisible(false);
                }
                if(menu.findItem(R.id.action_history) != null) {
                    menu.findItem(R.id.action_history).setVisible(false);
                }
                if(menu.findItem(R.id.action_refresh) != null) {
                    menu.findItem(R.id.action_refresh).setVisible(true);
                }

            }
            else if(hideActionBarItem == 1){
                if(menu.findItem(R.id.action_scan) != null) {
                    menu.findItem(R.id.action_scan).setVisible(true);
                }
                if(menu.findItem(R.id.action_delete) != null) {
                    menu.findItem(R.id.action_delete).setVisible(false);
                }

                if(menu.findItem(R.id.action_history) != null) {
                    menu.findItem(R.id.action_history).setVisible(true);
                }

                if(menu.findItem(R.id.menu_flash) != null) {
                    menu.findItem(R.id.menu_flash).setVisible(false);
                }


                if(menu.findItem(R.id.menu_auto_focus) != null) {
                    menu.findItem(R.id.menu_auto_focus).setVisible(false);
                }
                if(menu.findItem(R.id.menu_formats) != null) {
                    menu.findItem(R.id.menu_formats).setVisible(false);
                }
                if(menu.findItem(R.id.menu_camera_selector) != null) {
                    menu.findItem(R.id.menu_camera_selector).setVisible(false);
                }
                if(menu.findItem(R.id.action_refresh) != null) {
                    menu.findItem(R.id.action_refresh).setVisible(false);
                }
            }else if(hideActionBarItem == 2){
                if(menu.findItem(R.id.action_scan) != null) {
                    menu.findItem(R.id.action_scan).setVisible(true);
                }
                if(menu.findItem(R.id.action_delete) != null) {
                    menu.findItem(R.id.action_delete).setVisible(true);
                }
                if(menu.findItem(R.id.action_history) != null) {
                    menu.findItem(R.id.action_history).setVisible(false);
                }
                if(menu.findItem(R.id.menu_flash) != null) {
                    menu.findItem(R.id.menu_flash).setVisible(false);
                }


                if(menu.findItem(R.id.menu_auto_focus) != null) {
                    menu.findItem(R.id.menu_auto_focus).setVisible(false);
                }
                if(menu.findItem(R.id.menu_formats) != null) {
                    menu.findItem(R.id.menu_formats).setVisible(false);
                }
                if(menu.findItem(R.id.menu_camera_selector) != null) {
                    menu.findItem(R.id.menu_camera_selector).setVisible(false);
                }
                if(menu.findItem(R.id.action_refresh) != null) {
                    menu.findItem(R.id.action_refresh).setVisible(false);
                }
            }
        }

    }

    /**
     * Asks for confirmation before wiping history; the positive button logs an analytics event and
     * calls deleteTableData, and the negative button only closes the dialog.
     */
    public void deleteAllRowDataDialog() {

        new MaterialDialog.Builder(this)
                .title("Delete")
                .content("Are you sure to delete all data?")
                .positiveColorRes(R.color.dull_lime_second_add_on_top)
                .positiveText(getResources()
                        .getString(R.string.OK))
                .negativeText(getResources()
                        .getString(R.string.CANCEL))
                .neutralColorRes(R.color.Salmon_fourth_addon_bottom)
                .negativeColorRes(R.color.Salmon_fourth_addon_bottom)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        Bundle params1 = new Bundle();
                        params1.putString("Delete_all_row_clicked", "Delete All Row Clicked");
                        mFirebaseAnalytics.logEvent("Delete_all_row_clicked", params1);

                        deleteTableData();

                    }
                }).onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.cancel();

                    }
                })
                .show();

    }

    /**
     * Flips mFlash, updates the menu title and the scanner view, and returns the new state. It
     * needs onCreateOptionsMenu to have run and the scanner view to exist.
     */
    public boolean changeFlashStatus()
    {

        Bundle params1 = new Bundle();
        params1.putString("flashBtnClicked", "Flash Button Clicked");
        mFirebaseAnalytics.logEvent("Flash_Button_Clicked", params1);

        boolean isCheckedFlash = false;

        MenuItem menuItem = menu.findItem(R.id.menu_flash);

        // The assignment sits inside the condition: mFlash is flipped first and the new value is
        // tested, so false becomes true and the flash_on branch runs.
        if(mFlash = !mFlash) {
            menuItem.setTitle(R.string.flash_on);
            isCheckedFlash = true;
            mScannerView.setFlash(mFlash);
        }
        else {
            menuItem.setTitle(R.string.flash_off);
            isCheckedFlash = false;
            mScannerView.setFlash(mFlash);
        }
        return isCheckedFlash;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int viewId = item.getItemId();

            // The premium item only opens the upgrade dialog; any store navigation happens from
            // that dialog's button.
        if (viewId == R.id.nav_premium_bar) {
                showUpgradeDialog();

                return true;
            // Opens the system picker for any image type; the chosen image comes back to
            // onActivityResult under PICKFILE_REQUEST_CODE.
        } else if (viewId == R.id.nav_decode_qr_code_action_bar) {
                Bundle params1 = new Bundle();
                params1.putString("action_decode_qr_clicked", "action_decode_qr_clicked");
                mFirebaseAnalytics.logEvent("action_decode_qr_clicked", params1);

                // hide key board
                hideKeyboard();
                // Cleared before picking so that no earlier row is shown if the pick yields
                // nothing.
                rowId = "";
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                startActivityForResult(intent, PICKFILE_REQUEST_CODE);
                return true;
            // Logs the history action and replaces the content with a new history fragment.
        } else if (viewId == R.id.action_history) {

                Bundle params2 = new Bundle();
                params2.putString("action_history_clicked", "action_history_clicked");
                mFirebaseAnalytics.logEvent("action_history_clicked", params2);


                // hide key board
                hideKeyboard();

                replaceView(R.id.content_frame, new TabHistoryFavouriteFragment(), true, true);


                return true;
        } else if (viewId == R.id.action_home) {

                finishActivityMain();

                return true;

            // Only opens the confirmation dialog; nothing is deleted until its positive button is
            // pressed.
        } else if (viewId == R.id.action_delete) {


                Bundle params4 = new Bundle();
                params4.putString("action_delete_clicked", "action_delete_clicked");
                mFirebaseAnalytics.logEvent("action_delete_clicked", params4);

                // hide key board
                hideKeyboard();
                deleteAllRowDataDialog();

                return true;
            // Scan and refresh behave the same: formats are reapplied to the current view, then
            // stopCamera swaps in a new scanner fragment, and mSelectedIndices keeps the choice
            // for later calls.
        } else if (viewId == R.id.action_scan) {

                Bundle params5 = new Bundle();
                params5.putString("action_scan_clicked", "action_scan_clicked");
                mFirebaseAnalytics.logEvent("action_scan_clicked", params5);

                hideKeyboard();
                setupFormats();
                stopCamera();

                return true;
        } else if (viewId == R.id.action_refresh) {

                Bundle params6 = new Bundle();
                params6.putString("action_refresh_clicked", "action_refresh_clicked");
                mFirebaseAnalytics.logEvent("action_refresh_clicked", params6);
                hideKeyboard();
                setupFormats();
                stopCamera();

                return true;

        } else if (viewId == R.id.menu_flash) {

                // The same toggle as changeFlashStatus, but it uses the item passed in and logs no
                // analytics event.
                mFlash = !mFlash;
                if(mFlash) {
                    item.setTitle(R.string.flash_on);
                }
                else {
                    item.setTitle(R.string.flash_off);
                }
                mScannerView.setFlash(mFlash);
                return true;

        } else if (viewId == R.id.menu_auto_focus) {
                // Flips auto-focus, updates the item title to match and pushes the new value to
                // the scanner view.
                mAutoFocus = !mAutoFocus;
                if(mAutoFocus) {
                    item.setTitle(R.string.auto_focus_on);
                }
                else {
                    item.setTitle(R.string.auto_focus_off);
                }
                mScannerView.setAutoFocus(mAutoFocus);
                return true;
        } else if (viewId == R.id.menu_camera_selector) {
                // The camera is released before the dialog opens; onCameraSelected starts it again
                // with the chosen id.
                if(mScannerView != null) {
                    mScannerView.stopCameraPreview();
                    mScannerView.stopCamera();
                }
                CameraSelectorDialogFragment cameraSelectorDialogFragment = CameraSelectorDialogFragment.newInstance(MainActivity.this, mCameraId);
                cameraSelectorDialogFragment.show(this.getSupportFragmentManager(), "camera_selector");
                return true;
        } else if (viewId == R.id.menu_formats) {
                // The dialog receives the current indices and reports the saved selection back
                // through onFormatsSaved.
                FormatSelectorDialogFragment formatSelectorDialogFragment = FormatSelectorDialogFragment.newInstance(MainActivity.this, mSelectedIndices);
                formatSelectorDialogFragment.show(this.getSupportFragmentManager(), "format_selector");
                return true;
        } else {
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Opens the same image picker as the decode action after logging a gallery event; the result
     * is handled in onActivityResult.
     */
    public void getImageFromGallery() {
        Bundle params1 = new Bundle();
        params1.putString("FromGallery_clicked", "FromGallery_clicked");
        mFirebaseAnalytics.logEvent("FromGallery_clicked", params1);

        rowId = "";
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(intent, PICKFILE_REQUEST_CODE);
    }

    /**
     * Hides the keyboard for every item and then runs the chosen branch, which logs analytics,
     * switches fragment or starts an activity. The drawer is always closed, and true is returned
     * so the item shows as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        hideKeyboard();
        // Reapplies formats first, then stopCamera puts a new scanner fragment in the content
        // frame.
        if (id == R.id.nav_camera) {

            setupFormats();

            Bundle params5 = new Bundle();
            params5.putString("action_scan_clicked", "action_scan_clicked");
            mFirebaseAnalytics.logEvent("action_scan_clicked", params5);

            stopCamera();

        } else if (id == R.id.nav_settings) {
            // Starts FullScannerActivity on top of this one instead of changing the fragment.
            startActivity(new Intent(getApplicationContext(), FullScannerActivity.class));

        } else if (id == R.id.nav_home) {
            finishActivityMain();

        } else if (id == R.id.nav_history) {

            Bundle params1 = new Bundle();
            params1.putString("nav_history_click", "nav_history_click");
            mFirebaseAnalytics.logEvent("nav_history_click", params1);

            gotoHistoryPage();

        } else if (id == R.id.nav_decode_qr_code) {
            Bundle params1 = new Bundle();
            params1.putString("action_decode_qr_clicked", "action_decode_qr_clicked");
            mFirebaseAnalytics.logEvent("action_decode_qr_clicked", params1);

            rowId = "";
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            startActivityForResult(intent, PICKFILE_REQUEST_CODE);

        } else if (id == R.id.nav_generate_barcode) {

            Bundle params34 = new Bundle();
            params34.putString("nav_generate_qr_click", "nav_generate_qr_click");
            mFirebaseAnalytics.logEvent("nav_generate_qr_click", params34);

            replaceView(R.id.content_frame, new BarcodeTypeSelectionFragment(), true, true);

        } else if (id == R.id.nav_generate_qr_code) {

            Bundle params34 = new Bundle();
            params34.putString("nav_generate_qr_click", "nav_generate_qr_click");
            mFirebaseAnalytics.logEvent("nav_generate_qr_click", params34);

            replaceView(R.id.content_frame, new SelectQrCodeTypeFragment(), true, true);

        } else if (id == R.id.nav_feedback) {
            openFeedbackPage();
        }

        //close navigation drawer
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Starts CommonBaseActivity with flowType 1 and a slide animation. overridePendingTransition
     * follows startActivity so the animation applies to that launch.
     */
    public void openFeedbackPage() {
        Bundle params34 = new Bundle();
        params34.putString("nav_feedback_click", "nav_feedback_click");
        mFirebaseAnalytics.logEvent("nav_feedback_click", params34);

        Intent i = new Intent(getApplicationContext(), CommonBaseActivity.class);
        i.putExtra("flowType", 1);

        startActivity(i);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Hands the raw result to PermissionUtils; this activity's PermissionResultCallback methods
     * below are the other side of that exchange.
     */
    @Override
    public void onRequestPermissionsResult(int reqCode, String[] perms, int[] grantResults) {
        permissionUtilityClass.onRequestPermissionsResult(reqCode, perms, grantResults);
    }

    @Override
    public void PermissionGranted(int request_code) {
        Log.i("PERMISSION", "GRANTED");
        permissionStatus = true;
    }

    @Override
    public void PartialPermissionGranted(int request_code, ArrayList<String> granted_permissions) {
        Log.i("PERMISSION PARTIALLY", "GRANTED");
        // A partial grant is treated like a full one, so permissionStatus becomes true even if
        // only some permissions were granted.
        permissionStatus = true;
    }

    /**
     * Each denial re-runs the same check with request code 1, so the request repeats until the
     * permission is granted or the never-ask-again path is reached.
     */
    @Override
    public void PermissionDenied(int request_code) {
        Log.i("PERMISSION", "DENIED");
        permissionUtilityClass.check_permission(permissionsArraylist, getResources().getString(R.string.permission_must_required_msg), 1);
    }

    @Override
    public void NeverAskAgain(int request_code) {
        // Only logs; permissionStatus keeps whatever value it had.
        Log.i("PERMISSION", "NEVER ASK AGAIN");
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }


    public void enableBackButton() {
        toolbar.setNavigationIcon(R.drawable.ic_action_menu);
    }


    @Override
    public void replaceView() {

    }
    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {


    }



    /**
     * Replaces the stored indices with the dialog's list and reapplies them at once, so the
     * scanner picks up the new formats without restarting.
     */
    @Override
    public void onFormatsSaved(ArrayList<Integer> selectedIndices) {
        mSelectedIndices = selectedIndices;
        setupFormats();
    }

    /**
     * Restarts the camera with the chosen id and reapplies flash and auto-focus so the new camera
     * matches the menu state. Failures, including a missing scanner view, are printed and ignored.
     */
    @Override
    public void onCameraSelected(int cameraId) {
        try {
            mCameraId = cameraId;
            mScannerView.startCamera(mCameraId);
            mScannerView.setFlash(mFlash);
            mScannerView.setAutoFocus(mAutoFocus);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public void closeMessageDialog() {
        closeDialog("scan_results");
    }

    /**
     * Dismisses the dialog fragment with the given tag if one is showing; an unknown tag or an
     * already dismissed dialog does nothing. The cast expects the tag to belong to a
     * DialogFragment.
     */
    public void closeDialog(String dialogName) {
        DialogFragment fragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag(dialogName);
        if (fragment != null) {
            fragment.dismiss();
        }
    }

    public void closeFormatsDialog() {
        closeDialog("format_selector");
    }


    @Override
    public void onClick(View view) {

        // Only the upgrade button is handled; clicks from any other view are ignored.
        if (view.getId() == R.id.upgradeToPremiumBtn) {
            upgradeToPremium();
        }

    }

    /**
     * Launches the store the same way as the upgrade dialog, but its fallback opens a web store
     * address built from this app's package name.
     */
    public void upgradeToPremium() {

        Bundle params1 = new Bundle();
        params1.putString("upgrade_Btn_clicked", "upgrade_Btn_clicked");
        mFirebaseAnalytics.logEvent("upgrade_Btn_clicked", params1);


        Uri uri = Uri.parse("market://details?id=" + "com.example.sampleapp");
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }

    }


    public void reloadActivity() {

        // Reloading means replacing the content with a fresh scanner fragment through stopCamera.
        stopCamera();

    }

    public void changeActionBarColorToBlue()
    {
        // Sets a solid colorPrimary background on the action bar; changeActionBarColorToDefault
        // puts back the actionbar_opacity colour.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));

    }


    public void changeActionBarColorToDefault()
    {
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionbar_opacity)));
    }

    /**
     * Writes the static rowId first, because ScanResultFragment is created here with no arguments
     * and has nothing else to tell it which row to show.
     */
    public void showScanDataFragment(String rowId) {
        MainActivity.rowId = rowId;

        replaceView(R.id.content_frame, new ScanResultFragment(), true, true);
    }


    /**
     * Hex-encodes the MD5 digest of the string's bytes in the platform default charset: 16 digest
     * bytes give 32 lowercase hex characters. Returns an empty string if MD5 is unavailable.
     */
    public static final String md5(final String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF turns a negative byte into 0 to 255, e.g. -1 becomes 255 and
                // prints "ff". The loop then pads one-digit values, so 10 becomes "0a".
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    public void historyBtnClicked() {

        Bundle params1 = new Bundle();
        params1.putString("history_Btn_clicked", "history_Btn_clicked");
        mFirebaseAnalytics.logEvent("history_Btn_clicked", params1);

    }

    public void flashBtnClicked() {

        Bundle params1 = new Bundle();
        params1.putString("history_Btn_clicked", "history_Btn_clicked");
        mFirebaseAnalytics.logEvent("history_Btn_clicked", params1);

    }

    /**
     * Logs an event whose name, parameter key and value are all the given string, so callers must
     * pass something that is valid as an analytics event name.
     */
    public void itemClicked(String item) {

        Bundle params2 = new Bundle();
        params2.putString(item, item);
        mFirebaseAnalytics.logEvent(item, params2);

    }


    /**
     * Logs a return-to-history event and shows a new history fragment; unlike refreshHistoryPage,
     * it passes false as the last argument to replaceView.
     */
    public void gotoHistoryPage() {
        Bundle params1 = new Bundle();
        params1.putString("history_page_return", "history_page_return");
        mFirebaseAnalytics.logEvent("history_page_return", params1);

        replaceView(R.id.content_frame, new TabHistoryFavouriteFragment(), true, false);
    }


    /**
     * Records the current moment in startDateTime; onCreate calls it once per creation.
     */
    public void updateNewStartTime() {

        try {
            Calendar c = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy HH:MM:ss");

            startDateTime = c.getTime();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    public void finishActivityMain() {

        // Finishing returns to whatever activity launched this one; the home menu and drawer items
        // both end here.
        finish();
    }
}
