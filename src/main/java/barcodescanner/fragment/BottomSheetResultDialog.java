/*
 * Shows one saved scan result in an expanded bottom sheet and offers the actions that fit its
 * kind. When the view is created, it reads the history record whose id is in MainActivity.rowId.
 * It decodes the record's JSON scan data into a code image and text, then parses that text by the
 * record's type into shared fields such as mobileNo, address, networkSSID and shareText. Setup
 * first hides every action view, then the type branch in initData reveals the ones that apply, and
 * one onClick builds each action's intent from the parsed fields. Favourite toggling and deletion
 * write back through DatabaseHelper, and sharing the code writes a temporary JPEG that deleteFile
 * removes on back and on destroy.
 */
package barcodescanner.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.SearchManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;

import barcodescanner.DatabaseHelper;
import barcodescanner.MainActivity;
import barcodescanner.model.HistoryModel;
import barcodescanner.model.ScanDataModel;
import barcodescanner.utils.CreatePdfAndPreview;
import org.renvavel.docscanner.helper.CreateZipFile;
import barcodescanner.utils.ImageUtil;
import barcodescanner.utils.Utils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.Gson;
import com.leinardi.android.speeddial.SpeedDialActionItem;
import com.leinardi.android.speeddial.SpeedDialView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.renvavel.docscanner.R;

/**
 * Serves as the click listener for every action view wired in initLayout and initView, so all of
 * those buttons are dispatched by id in the single onClick method.
 */
public class BottomSheetResultDialog extends BottomSheetDialogFragment implements View.OnClickListener {

    private static final String TAG = "BottomSheetResultDialog";
    /**
     * Holds the image decoded from the record in showImage. It is null when decoding returned
     * nothing, and in that case shareCode only shows a toast.
     */
    Bitmap bitmap;
    /**
     * Filled by displayDirectoryContents with the plain files of a folder.
     * getAllImagesFromSignaturefolder clears it first, so repeated calls do not add the same files
     * twice.
     */
    public ArrayList<File> signatureList = new ArrayList<>();
    CreateZipFile createZipFile;
    CreatePdfAndPreview createPdfAndPreview;
    View mainLayout;
    Activity activity;
    Context context;
    DatabaseHelper databaseHelper;
    //views
    ImageView deleteBtn, shareQrCodeBtn,scanedQrCodeIv, icon, setFavouriteImg;
    ImageView addToFavBtn;
    TextView typeTv, cancelTv, addNewTv, dateTv, dataTv;
    LinearLayout addContactBtn, addEmailBtn, sendMmsBtn, sendSmsBtn, productSearchBtn, callBtn, connectWifiBtn, shareBtn, getDirectionBtn, saveEventBtn, amazonSearchBtn, webSearchBtn, openLinkBtn, mapPinpointBtn;
    Button copyBtn;
    SpeedDialView speedDialOption, speedDialColor;
    /**
     * favourite holds "1" for a favourite and "0" otherwise. An empty value read from the database
     * is mapped to "0", so the equals checks in initLayout and setFabourite always see one of the
     * two.
     */
    String data, type, favourite = "0";
    /**
     * These are parsed pieces of the scan text. They start as empty strings, so the visibility
     * checks in the setUp methods and the intents in onClick see "" rather than null for kinds
     * that never set them.
     */
    String smsText = "", address = "", mobileNo = "", name = "", latitude = "", longitude = "", networkSSID = "", networkPass = "", email = "", shareText = "", networkType = "";
    /**
     * Set only by the Event branch of initData; for every other kind they stay null.
     */
    String eTitle, eStart, eEnd, eDescription;
    String date, id;
    private RelativeLayout rectangleAdContainer;
    private AdView rectangleAdView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainLayout = inflater.inflate(R.layout.scan_result_bottom_sheet_dialog, container, false);
        return mainLayout;
    }

    @Override
    public void onStart() {
        // The parent of the inflated layout is the sheet container created by the dialog, so
        // BottomSheetBehavior is looked up on it. This happens in onStart because by then the
        // dialog has attached the view.
        super.onStart();
        // to make dialog show in expanded mode initially
        BottomSheetBehavior.from((View) mainLayout.getParent()).setState(BottomSheetBehavior.STATE_EXPANDED);
    }


    /**
     * Rebuilds signatureList from the Signatures folder under the app's internal files directory.
     * The leading slash in the child path is simply joined after the parent path by the File
     * constructor.
     */
    private void getAllImagesFromSignaturefolder() {
        signatureList.clear();
        File directory = new File((getActivity().getFilesDir().getPath()), "/PdfConverter/Signatures");
        displayDirectoryContents(directory);
    }

    /**
     * Adds the direct, non-directory entries of dir to signatureList and prints each path. If
     * listFiles returns null because the path is missing, is not a folder or cannot be read,
     * nothing is added. An IOException from getCanonicalPath stops the loop and keeps the files
     * added up to that point.
     */
    public void displayDirectoryContents(File dir) {
        try {
            File[] files = dir.listFiles();
            if (files != null) {
                if (files != null && files.length > 0) {
                    // Arrays.sort on File compares pathnames, so files are added in lexicographic
                    // name order.
                    Arrays.sort(files);
                }

                for (File file : files) {
                    if (file.isDirectory()) {
                        System.out.println("directory:" + file.getCanonicalPath());
                    } else {
                        signatureList.add(file);
                        System.out.println("     file:" + file.getCanonicalPath());
                    }
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * First wires the cancel and add-new labels, then loads and shows the record. Everything after
     * those two listeners sits in one try block, so a failure at any step stops the rest of the
     * setup and is only printed.
     */
    private void initView(View mainLayout) {
        cancelTv = mainLayout.findViewById(R.id.cancelTv);
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        addNewTv = mainLayout.findViewById(R.id.addNewTv);
        addNewTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the sheet first, then hands a back press to the host activity so its own
                // back handling decides where to go next.
                dismiss();
                ((MainActivity)getActivity()).onBackPressed();

            }
        });
        try {
            databaseHelper = new DatabaseHelper(getActivity());
            ((MainActivity) getActivity()).enableBackButton();

            // MainActivity.rowId is static shared state. It must already hold the id of the record
            // to show before this fragment builds its view.
            HistoryModel item = getItemFromDb(MainActivity.rowId);
            data = item.getScanData();
            date = item.getDate();
            type = item.getExtra();
            // Only a non-null favourite replaces the default "0", and an empty string is
            // normalised to "0". The value must be settled before initLayout, which picks the star
            // icons from it.
            try {
                if (item.getFavourite() != null) {
                    favourite = item.getFavourite();
                    if (favourite != null && favourite.equals("")) {
                        favourite = "0";
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The order matters here. initLayout finds the views and sets the star icons,
            // setUpDefautlLayout then hides every action, and only after that does initData reveal
            // the actions for this type. Swapping the last two would hide what initData had just
            // shown.
            initLayout(mainLayout);
            setUpDefautlLayout();
            initData(data, type);
            // The root view must be focusable in touch mode and hold focus, otherwise the
            // OnKeyListener below never receives the back key.
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();







            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only ACTION_UP is handled, so one back press runs the handler once instead
                    // of once for the press and again for the release.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            // Removes the temporary share image, reports the back click to the
                            // activity and switches to the history page. Returning true consumes
                            // the key so the default back handling does not also run.
                            deleteFile();
                            ((MainActivity) getActivity()).itemClicked("scan_result_page_back_click");
                            ((MainActivity) getActivity()).gotoHistoryPage();


                            return true;
                        }
                    }
                    return false;
                }
            });
            deleteBtn = mainLayout.findViewById(R.id.deleteBtn);
            deleteBtn.setOnClickListener(this);
            shareQrCodeBtn = mainLayout.findViewById(R.id.shareQrCodeBtn);
            shareQrCodeBtn.setOnClickListener(this);
            rectangleAdContainer =  mainLayout.findViewById(R.id.rectangleAdContainer);



            ((MainActivity) getActivity()).changeActionBarColorToBlue();
            ((MainActivity) getActivity()).scanResultPageOpened();

            //set floating button
            setupFloatingActionButton(mainLayout);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Shows a list of share formats for one file path and matches the user's choice by the item's
     * visible text, so these strings must equal the entries of share_items. The PNG choice shares
     * a content URI, and the Zip choice hands the file to CreateZipFile to write Signature.zip
     * under the pdfFiles folder of the app's files directory. Any exception while building the
     * dialog is printed and nothing is shown.
     */
    public void shareFolder(final String filePath) {
        try{
            new MaterialDialog.Builder(getActivity())
                    .title(renvavel.scanlibrary.R.string.share)
                    .items(renvavel.scanlibrary.R.array.share_items)
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                            if (text.equals("Image (PNG)")) {
                                ArrayList<String> stringArrayList = new ArrayList<>();
                                stringArrayList.add(filePath);
                                //create a intent to share all the images
                                Intent sendIntent = new Intent();
                                sendIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Signature");
                                sendIntent.setType("image/jpeg");
                                sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                // setFlags replaces all flags set earlier by addFlags. Both calls
                                // set the same read grant here, so the intent ends up with only
                                // that flag.
                                sendIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                ArrayList<Uri> uris = new ArrayList<>();
                                for (String file1 : stringArrayList) {
                                    File file = new File(file1);
                                    // The authority read from content_provide_path must match the
                                    // FileProvider the app declares, and the file must lie under a
                                    // path that provider exposes. Otherwise getUriForFile throws
                                    // IllegalArgumentException, and the outer catch absorbs it.
                                    Uri uri = FileProvider.getUriForFile(
                                            context,
                                            context.getString(R.string.content_provide_path),
                                            file);
                                    uris.add(uri);
                                }
                                sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                                startActivity(sendIntent);
                            } else if (text.equals("Image (Zip)")) {
                                String toPath = getActivity().getFilesDir() + "/pdfFiles/Signature.zip";

                                createZipFile.zipSingleFile(filePath, toPath);

                            } else if (text.equals("PDF file")) {
                                ArrayList<String> stringArrayList = new ArrayList<>();
                                stringArrayList.add(filePath);
                            }
                        }
                    }).show();

        }
        catch (Exception e){
            e.printStackTrace();
        }

    }


    /**
     * Decodes the stored image data through ImageUtil.convert into the shared bitmap field. A null
     * result leaves the image view unchanged and bitmap null, and any exception is only printed.
     */
    public void showImage(String qrcode) {
        try {
            bitmap = ImageUtil.convert(qrcode);
            if (bitmap != null) {
                scanedQrCodeIv.setImageBitmap(bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try{
            // context and activity are captured first because CreateZipFile, CreatePdfAndPreview
            // and the FileProvider calls in shareFolder and shareCode all read these fields.
            context = getActivity();
            activity = getActivity();

            createZipFile = new CreateZipFile(context, (FragmentActivity) activity);
            createPdfAndPreview = new CreatePdfAndPreview(context, activity);

            // initView already loads the record and wires the views. The steps below repeat the
            // same load and wiring on the view passed in. Since a view holds only one click or key
            // listener, the listeners set here replace those set in initView.
            initView(view);
            databaseHelper = new DatabaseHelper(getActivity());

            HistoryModel item = getItemFromDb(MainActivity.rowId);
            data = item.getScanData();
            date = item.getDate();
            type = item.getExtra();
            try {
                if (item.getFavourite() != null) {
                    favourite = item.getFavourite();
                    if (favourite != null && favourite.equals("")) {
                        favourite = "0";
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            initLayout(view);
            setUpDefautlLayout();
            initData(data, type);
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            // This key listener replaces the one set in initView, and unlike that one it also
            // dismisses the sheet before reporting the click and opening the history page.
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            deleteFile();
                            dismiss();
                            ((MainActivity) getActivity()).itemClicked("scan_result_page_back_click");
                            ((MainActivity) getActivity()).gotoHistoryPage();

                            return true;
                        }
                    }
                    return false;
                }
            });
            deleteBtn = view.findViewById(R.id.deleteBtn);
            deleteBtn.setOnClickListener(this);
            shareQrCodeBtn = view.findViewById(R.id.shareQrCodeBtn);
            shareQrCodeBtn.setOnClickListener(this);
            rectangleAdContainer = view.findViewById(R.id.rectangleAdContainer);






            ((MainActivity) getActivity()).changeActionBarColorToBlue();
            ((MainActivity) getActivity()).scanResultPageOpened();
            //set floating button
            setupFloatingActionButton(view);
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }




    @Override
    public void onDestroyView() {
        rectangleAdContainer.removeView(rectangleAdView);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        try{
            // A failure while removing the temporary share image is only printed, so
            // super.onDestroy still runs.
            deleteFile();
        }
        catch (Exception e){
            e.printStackTrace();
        }

        super.onDestroy();
    }

    /**
     * Deletes the JPEG that shareCode writes, so both must use the same path under the app's files
     * directory. If the file is missing, nothing happens, and a failed delete is only printed.
     */
    private void deleteFile() {
        File path = getActivity().getFilesDir();
        File file = new File(path.getAbsolutePath() + "/PdfFiles/image.jpg");

        if (file.exists()) {
            if (file.delete()) {
                System.out.println("file Deleted :");

            } else {
                System.out.println("file not Deleted :");
            }
        }
    }

    /**
     * Toggles the favourite flag of the current record in the database and keeps the field and
     * both star icons in step with it. For example, with favourite "0", a successful
     * updateRating(rowId, "1") sets favourite to "1" and shows ic_star_border. If the update
     * fails, the icons are reset to match the unchanged state and no toast is shown.
     */
    public void setFabourite() {
        try{
            if (favourite.equals("0")) {
                if (databaseHelper.updateRating(MainActivity.rowId, "1")) {
                    favourite = "1";
                    setFavouriteImg.setImageResource(renvavel.scanlibrary.R.drawable.ic_star_border);
                    addToFavBtn.setImageResource(renvavel.scanlibrary.R.drawable.ic_star_border);
                    Toast.makeText(getActivity(), "Added to Favourite successfully.", Toast.LENGTH_SHORT).show();
                } else {
                    setFavouriteImg.setImageResource(renvavel.scanlibrary.R.drawable.ic_star);
                    addToFavBtn.setImageResource(renvavel.scanlibrary.R.drawable.ic_star);
                }

            } else {
                if (databaseHelper.updateRating(MainActivity.rowId, "0")) {
                    favourite = "0";
                    setFavouriteImg.setImageResource(renvavel.scanlibrary.R.drawable.ic_star);
                    addToFavBtn.setImageResource(renvavel.scanlibrary.R.drawable.ic_star);
                    Toast.makeText(getActivity(), "Removed from Favourite!.", Toast.LENGTH_SHORT).show();

                } else {
                    setFavouriteImg.setImageResource(renvavel.scanlibrary.R.drawable.ic_star_border);
                    addToFavBtn.setImageResource(renvavel.scanlibrary.R.drawable.ic_star_border);

                }

            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * deleteData returns the number of rows removed, and only exactly 1 counts as success. On
     * success the history list is refreshed and the sheet is dismissed, which assumes the fragment
     * in content_frame is a TabHistoryFavouriteFragment. Any other count leaves the sheet open
     * with an error toast.
     */
    private void deleteItemFromDb() {
        Integer deletedRow = databaseHelper.deleteData(MainActivity.rowId);
        if (deletedRow == 1) {
            Toast.makeText(getActivity(), "Code deleted Successfully.", Toast.LENGTH_SHORT).show();
            TabHistoryFavouriteFragment tabHistoryFavouriteFragment = (TabHistoryFavouriteFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.content_frame);
            tabHistoryFavouriteFragment.updateSpecificFragment();
            dismiss();

        } else
            Toast.makeText(getActivity(), "Failed to delete file , Please try again!", Toast.LENGTH_SHORT).show();

    }

    /**
     * Dispatches every action view by id. All branches share one try block, so an exception, such
     * as no installed app for an intent, is printed and the click has no further effect.
     */
    @Override
    public void onClick(View view) {
        try{
            int viewId = view.getId();
            if (viewId == R.id.sendSmsBtn) {
                    Intent sendTo = new Intent(Intent.ACTION_SENDTO);
                    sendTo.setData(Uri.parse("smsto:" + mobileNo));//only sms app should handle this
                    sendTo.putExtra("sms_body", smsText);
                    sendTo.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    sendTo.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // resolveActivity returns null when no app handles smsto URIs, and in that
                    // case the click silently does nothing instead of throwing.
                    if (sendTo.resolveActivity(getActivity().getPackageManager()) != null) {
                        startActivity(sendTo);
                    }
            } else if (viewId == R.id.openLinkBtn) {
                    Intent openWeb = new Intent(Intent.ACTION_VIEW);
                    openWeb.setData(Uri.parse(shareText));
                    startActivity(openWeb);
            } else if (viewId == R.id.sendMmsBtn) {
                    // The number and body go in as extras with an image MIME type, so the
                    // receiving app decides how to use them. No image stream is attached.
                    Intent sendMms = new Intent(Intent.ACTION_SEND);
                    sendMms.putExtra("address", mobileNo);
                    sendMms.putExtra("sms_body", shareText);
                    sendMms.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    sendMms.setType("image/png");
                    startActivity(sendMms);
            } else if (viewId == R.id.saveEventBtn) {
                    // The event start and end were reformatted to yyyy-MM-dd in initData when they
                    // contained a time part, and SyncEvent accepts either that form or yyyyMMdd.
                    SyncEvent(eTitle, eStart, eEnd, eDescription, address);

            } else if (viewId == R.id.addEmailBtn) {
                    // The mailto URI with no address limits the chooser to email apps, and the
                    // recipient goes in through EXTRA_EMAIL.
                    Intent emaIntent = new Intent(Intent.ACTION_SENDTO);
                    emaIntent.setData(Uri.parse("mailto:"));
                    emaIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
                    emaIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                    startActivity(Intent.createChooser(emaIntent, "Send Email Using..."));
            } else if (viewId == R.id.callBtn) {
                    // ACTION_DIAL only opens the dialer with the number filled in, so it does not
                    // place a call itself.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + mobileNo));
                    startActivity(intent);


            } else if (viewId == R.id.addContactBtn) {
                    // Opens the system insert-contact screen with the parsed phone, name and email
                    // prefilled. Any of them may be empty for kinds that never set them.
                    Intent intent1 = new Intent(ContactsContract.Intents.Insert.ACTION);
                    intent1.setType(ContactsContract.RawContacts.CONTENT_TYPE);
                    intent1.putExtra(ContactsContract.Intents.Insert.PHONE, mobileNo);
                    intent1.putExtra(ContactsContract.Intents.Insert.NAME, name);
                    intent1.putExtra(ContactsContract.Intents.Insert.EMAIL, email);
                    startActivity(intent1);

            } else if (viewId == R.id.getDirectionBtn) {
                    // Builds a maps web query of the form loc:latitude,longitude from the two
                    // strings parsed by the Geo branch. setClassName pins the intent to the Google
                    // Maps activity, so it fails, and the catch absorbs it, if that app is not
                    // installed.
                    String uri = "http://maps.google.com/maps?q=loc:" + latitude + "," + longitude;
                    Intent intent2 = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                    intent2.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                    startActivity(intent2);

            } else if (viewId == R.id.connectWifiBtn) {
                    WifiConfiguration wifiConfig = new WifiConfiguration();
                    // WifiConfiguration expects the SSID and keys wrapped in double quotes, so the
                    // plain values are quoted here and quoted again when matching SSIDs below.
                    wifiConfig.SSID = String.format("\"%s\"", networkSSID);
                    wifiConfig.wepKeys[0] = String.format("\"%s\"", networkPass);
                    wifiConfig.wepTxKeyIndex = 0;
                    // The type check is case-insensitive. For example, "wpa2" becomes "WPA2",
                    // which contains "WPA" and selects WPA_PSK, while "WEP", "nopass" or null
                    // selects NONE with a WEP40 group cipher.
                    boolean wpaNetwork = networkType != null && networkType.toUpperCase().contains("WPA");
                    wifiConfig.allowedKeyManagement.set(wpaNetwork ? WifiConfiguration.KeyMgmt.WPA_PSK : WifiConfiguration.KeyMgmt.NONE);
                    if (!wpaNetwork) wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                    wifiConfig.preSharedKey = String.format("\"%s\"", networkPass);
                    wifiConfig.allowedKeyManagement.set(wpaNetwork ? WifiConfiguration.KeyMgmt.WPA_PSK : WifiConfiguration.KeyMgmt.NONE);

                    WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    // The network is added before the permission check. Without ACCESS_WIFI_STATE
                    // the method returns here, having added the network but without switching to
                    // it.
                    wifiManager.addNetwork(wifiConfig);
                    if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
                    // Finds the stored entry with the same quoted SSID, enables it with
                    // disableOthers true so the device prefers it, and reconnects. Only the first
                    // match is used.
                    for (WifiConfiguration wifi : list) {
                        if (wifi.SSID != null && wifi.SSID.equals("\"" + networkSSID + "\"")) {
                            wifiManager.disconnect();
                            wifiManager.enableNetwork(wifi.networkId, true);
                            wifiManager.reconnect();
                            break;
                        }
                    }

            } else if (viewId == R.id.copyBtn) {
                    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    // "Scan_Data" is the clip's label; the copied text is shareText, which for
                    // several kinds is the labelled summary rather than the raw scan.
                    ClipData clip = ClipData.newPlainText("Scan_Data", shareText);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(getActivity(), "Text Copied to Clipboard.", Toast.LENGTH_SHORT).show();

            } else if (viewId == R.id.shareBtn) {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("text/plain");
                    share.putExtra(Intent.EXTRA_SUBJECT, "Scan Result Share");
                    share.putExtra(Intent.EXTRA_TEXT, shareText);
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(share, getResources().getString(R.string.share_using)));

            } else if (viewId == R.id.productSearchBtn) {
                    String searchText = null;
                    try {
                        // The text is URL-encoded as UTF-8 before it is appended as the query.
                        // UTF-8 is always supported, so the catch below never runs in practice.
                        searchText = URLEncoder.encode(shareText, "UTF-8");
                        Uri searchUri = Uri.parse("http://www.google.com/#q=" + searchText);
                        Intent searchAmazon = new Intent(Intent.ACTION_VIEW, searchUri);
                        startActivity(searchAmazon);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
            } else if (viewId == R.id.mapPinpointBtn) {
                    // A non-empty address, as set by Contact or Event parsing, is sent as a maps
                    // search and the method returns. Otherwise the geo URI is built from the
                    // parsed latitude and longitude, which are empty strings for kinds that never
                    // set them.
                    if (!address.equals("")) {
                        Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + address);
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                        mapIntent.setPackage("com.google.android.apps.maps");
                        startActivity(mapIntent);
                        return;
                    }
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + latitude + "," + longitude)));
            } else if (viewId == R.id.amazonSearchBtn) {
                    // Uri.encode escapes the scan text so spaces and reserved characters do not
                    // break the query string.
                    String url = "https://www.amazon.com/gp/search?keywords=" + Uri.encode(shareText) + "&tag=YOUR_ASSOCIATE_TAG";
                    Intent ambBrowserIntent = new Intent(Intent.ACTION_VIEW);
                    ambBrowserIntent.setData(Uri.parse(url));
                    startActivity(ambBrowserIntent);

            } else if (viewId == R.id.webSearchBtn) {
                    // ACTION_WEB_SEARCH passes the text as SearchManager.QUERY and lets the
                    // device's search app run it.
                    Intent intent3 = new Intent(Intent.ACTION_WEB_SEARCH);
                    intent3.putExtra(SearchManager.QUERY, shareText);
                    startActivity(intent3);
            } else if (viewId == R.id.addToFavBtn) {
                    // Both star views run the same toggle and then refresh the list in
                    // content_frame so the favourites tab reflects the change.
                    setFabourite();
                    TabHistoryFavouriteFragment tabHistoryFavouriteFragment2 = (TabHistoryFavouriteFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.content_frame);
                    tabHistoryFavouriteFragment2.updateSpecificFragment();

            } else if (viewId == R.id.setFavouriteImg) {
                    setFabourite();
                    TabHistoryFavouriteFragment tabHistoryFavouriteFragment3 = (TabHistoryFavouriteFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.content_frame);
                    tabHistoryFavouriteFragment3.updateSpecificFragment();


            } else if (viewId == R.id.deleteBtn) {
                    // deleteItemFromDb dismisses the sheet only on success, and the list in
                    // content_frame is refreshed here either way.
                    deleteItemFromDb();
                    TabHistoryFavouriteFragment tabHistoryFavouriteFragment5 = (TabHistoryFavouriteFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.content_frame);
                    tabHistoryFavouriteFragment5.updateSpecificFragment();
            } else if (viewId == R.id.shareQrCodeBtn) {
                    shareCode();

            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Writes the decoded code image as a JPEG at quality 60 into PdfFiles/image.jpg under the
     * app's files directory and shares it through FileProvider. If bitmap is null, only a toast is
     * shown. A write failure shows a different toast and returns before any intent is built.
     */
    private void shareCode() {
        if (bitmap != null) {
            File path = getActivity().getFilesDir();

            File file = new File(path.getAbsolutePath() + "/PdfFiles/image.jpg");
            try {
                file.getParentFile().mkdirs();
                // createNewFile does nothing if the file already exists, and FileOutputStream
                // truncates it, so each share overwrites the previous image.
                file.createNewFile();
                FileOutputStream ostream = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 60, ostream);
                ostream.close();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), "Sorry! Unable to create image.", Toast.LENGTH_SHORT).show();
                return;
            }

            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.setType("image/*");
            // FLAG_GRANT_READ_URI_PERMISSION lets the chosen app read the content URI without
            // access to the app's private files.
            share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getString(R.string.content_provide_path), file));
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(share, "Share via"));
        }

        else{
            Toast.makeText(getActivity(), "Sorry! No Image found.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns whatever DatabaseHelper gives for rowId. Callers read fields from the result
     * immediately, so a missing record ends their setup in the surrounding catch.
     */
    private HistoryModel getItemFromDb(String rowId) {
        HistoryModel historyModel = databaseHelper.getItemFromDb(rowId);
        return historyModel;
    }


    /**
     * Decodes the JSON into ScanDataModel, shows its image, then parses the text by type. Each
     * branch fills the shared fields, builds shareText, chooses the icon and reveals its actions,
     * and the final block chooses what dataTv shows. Any exception is printed, leaving the layout
     * in whatever state it had reached.
     */
    private void initData(String data, String type) {
        try{
            ScanDataModel model = new Gson().fromJson(data, ScanDataModel.class);
            String imageData = model.getImageData();
            showImage(imageData);
            // Semicolons become line breaks, so MECARD and WIFI fields separated by ";" end up on
            // separate lines before the Utils helpers read them.
            String text = model.getText().replace(";", "\n");
            if (type.equals("Contact")) {
                // Strips the vCard wrapper and any version line, leaving only the field lines for
                // the Utils getters.
                String cardData = text.replace("BEGIN:VCARD", "")
                        .replace("END:VCARD", "")
                        .replace("\nVERSION:3.0\n", "")
                        .replace("\nVERSION:2.0\n", "")
                        .replace("\nVERSION:1.0\n", "");
                // "MECARD:N:" also contains "N:", so for a MECARD both getters run and the MECARD
                // name from the second check wins.
                if (cardData.contains("N:"))
                    name = Utils.getVName(cardData);
                if (cardData.contains("MECARD:N:"))
                    name = Utils.getName(cardData);

                if (cardData.contains("ADR:"))
                    address = Utils.getContactAddress(cardData);
                if (cardData.contains("TEL:"))
                    mobileNo = Utils.getMobileNoAddress(cardData);
                if (cardData.contains("EMAIL:"))
                    email = Utils.getEmail(cardData);

                String org = "";
                if (cardData.contains("ORG:"))
                    org = Utils.getOrganisation(cardData);
                String url = "";
                if (cardData.contains("URL:"))
                    url = Utils.getUrlContact(cardData);
                String note = "";
                if (cardData.contains("NOTE:"))
                    note = Utils.getNote(cardData);

                // shareText collects every contact field with a label, and a field that was not
                // found shows as an empty value after its label.
                shareText = "Name - " + name + "\n" +
                        "Address - " + address + "\n" +
                        "Phone - " + mobileNo + "\n" +
                        "Email - " + email + "\n" +
                        "Org - " + org + "\n" +
                        "Url - " + url + "\n" +
                        "Note - " + note + "\n";
                // Builds the on-screen text by removing the field prefixes, except that NOTE: is
                // relabelled as "Note - ".
                text = cardData.replace("MECARD:N:", "")


                        .replace("ORG:", "")
                        .replace("TEL:", "")
                        .replace("URL:", "")
                        .replace("EMAIL:", "")
                        .replace("ADR:", "").replace("NOTE:", "Note - ");
                // Passes the parsed values so only the map, call and email actions with data
                // behind them become visible.
                setUpContactListener(address, mobileNo, email);
                icon.setImageResource(R.drawable.ic_contact_icon);

            } else if (type.equals("Weblink")) {
                // Weblink re-reads the raw model text, so semicolons inside a URL stay as they are
                // instead of turning into line breaks.
                text = model.getText().replace("mailto:", "");
                shareText = text;
                weblinkListener();
                icon.setImageResource(R.drawable.ic_insert_link);

            } else if (type.equals("Email")) {
                text = text.replace("mailto:", "");
                email = text;
                shareText = text;
                setUpEmailListener();
                icon.setImageResource(R.drawable.email_icon);

            } else if (type.equals("Phone")) {
                icon.setImageResource(R.drawable.phone_number_icon);
                // The tel: prefix is removed, so the stored number is reused as is by the dial,
                // contact and share actions.
                text = text.replace("tel:", "");
                mobileNo = text;
                shareText = text;
                setUpPhoneListener();

            } else if (type.equals("Event")) {
                try {
                    // Carriage returns are removed first so the Utils getters see plain
                    // newline-separated lines.
                    text = text.replace("\r", "");
                    eStart = Utils.getEventStart(text);
                    // Removes the "=DATE:" left by a DTSTART;VALUE=DATE: line, whose semicolon
                    // earlier became a line break, leaving just the date digits.
                    eStart = eStart.replace("=DATE:", "");


                    eEnd = Utils.getEventEnd(text);
                    eEnd = eEnd.replace("=DATE:", "");

                    eDescription = Utils.getEventDescription(text);
                    eTitle = Utils.getSummary(text);
                    if (text.contains("LOCATION:")) {
                        address = Utils.getAddress(text);
                    }
                    try {
                        // A value with a time part, such as yyyyMMddTHHmmss, is parsed as
                        // yyyyMMdd. SimpleDateFormat.parse stops after the pattern and ignores the
                        // rest, and the date is then rewritten as yyyy-MM-dd. Values without "T"
                        // keep their original form.
                        if (eStart.contains("T")) {
                            Date date = new SimpleDateFormat("yyyyMMdd").parse(eStart);
                            Date date1 = new SimpleDateFormat("yyyyMMdd").parse(eEnd);
                            SimpleDateFormat formatter5 = new SimpleDateFormat("yyyy-MM-dd");
                            eStart = formatter5.format(date);
                            eEnd = formatter5.format(date1);

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    shareText = "Event Title - " + eTitle + "\n" +
                            "Event Start - " + eStart + "\n" +
                            "Event End - " + eEnd + "\n" +
                            "Description - " + eDescription + "\n" +
                            "Event Location - " + address;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Builds the display text by removing iCalendar keys, though dataTv shows
                // shareText for events.
                text = text.replace("BEGIN:VEVENT\r\n", "").replace("SUMMARY:", "")
                        .replace("DTSTART;VALUE", "")
                        .replace("DATE:", "")
                        .replace("LOCATION:", "")
                        .replace("DESCRIPTION:", "")
                        .replace("END:", "")
                        .replace("ADR:", "").replace("NOTE:", "Note - ")
                        .replace("SUMMARY:", "");
                setUpEventListener(address);
                icon.setImageResource(R.drawable.calender_event);

            } else if (type.equals("Geo")) {
                // After the geo: prefix is removed, the remaining latitude,longitude text is split
                // by the Utils helpers and also used as shareText.
                text = text.replace("geo:", "");
                shareText = text;
                longitude = Utils.splitLongitude(text);
                latitude = Utils.splitLatitudee(text);
                setUpGeoListener();
                icon.setImageResource(R.drawable.location_icon);

            } else if (type.equals("SMS")) {

                // Both prefix cases are removed before the number and message are read from the
                // remaining number:message text.
                String smsData = text.replace("smsto:", "").
                        replace("SMSTO:", "");
                mobileNo = Utils.getMobile(smsData);
                smsText = Utils.getSmsText(smsData);
                shareText = "Phone No:" + mobileNo + "\n" + "Message: " + smsText;

                // Puts the number and the message on separate lines for display.
                text = smsData.replace(":", "\n");

                setupSMSListener();
                icon.setImageResource(R.drawable.sms_grey_icon);
            } else if (type.equals("WIFI")) {
                // Quotes and the WIFI: prefix are removed first, so the SSID and password come out
                // unquoted. connectWifiBtn adds the quotes again.
                text = text.replace("\"", "").replace("WIFI:", "");
                networkSSID = Utils.splitWifi(text);
                networkPass = Utils.splitWifipswd(text);
                networkType = Utils.splitType(text);
                // The hidden-network line is added to shareText only when an H: field is present.
                if (text.contains("H:")) {
                    String hiddenNetwork = Utils.splitNetworkHidden(text);

                    shareText = "SSID: " + networkSSID + "\n" + "Password: " + networkPass + "\n" + "Type: " + networkType + "\n" + "NetworkHidden: " + hiddenNetwork;

                } else
                    shareText = "SSID: " + networkSSID + "\n" + "Password: " + networkPass + "\n" + "Type: " + networkType;


                setupWifiListener();
                icon.setImageResource(R.drawable.wifi_grey_icon);
            } else if (type.equals("Text")) {
                icon.setImageResource(R.drawable.ic_text_fields);
                shareText = text;
                setUpTextListener();
            } else if (type.equals("Product")) {
                icon.setImageResource(R.drawable.barcode_sample);
                shareText = text;
                setUpProductSearchListener();
            } else {
                icon.setImageResource(R.drawable.barcode_sample);
                shareText = text;
                setUpProductSearchListener();
            }
            try{
                if (data != null) {
                    // For the four structured kinds the labelled shareText is shown, and for the
                    // rest the cleaned scan text is shown. The date and type are shown only when
                    // data is non-null.
                    if (type.equals("Contact") || type.equals("Event") || type.equals("SMS") || type.equals("WIFI"))
                        dataTv.setText(shareText);
                    else
                        dataTv.setText(text);
                    dateTv.setText(date);
                    typeTv.setText(type);
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }

        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Map, call and email are shown only when their value is non-empty. Adding a contact and
     * sharing are always offered for a contact.
     */
    private void setUpContactListener(String add, String number, String email) {
        if (!add.equals(""))
            mapPinpointBtn.setVisibility(View.VISIBLE);
        if (!number.equals(""))
            callBtn.setVisibility(View.VISIBLE);
        if (!email.equals(""))
            addEmailBtn.setVisibility(View.VISIBLE);
        addContactBtn.setVisibility(View.VISIBLE);
        shareBtn.setVisibility(View.VISIBLE);
    }

    /**
     * The map action appears only when the event had a LOCATION field.
     */
    private void setUpEventListener(String add) {
        if (!add.equals(""))
            mapPinpointBtn.setVisibility(View.VISIBLE);
        saveEventBtn.setVisibility(View.VISIBLE);
        shareBtn.setVisibility(View.VISIBLE);
    }

    private void setUpProductSearchListener() {
        amazonSearchBtn.setVisibility(View.VISIBLE);
        productSearchBtn.setVisibility(View.VISIBLE);
        webSearchBtn.setVisibility(View.VISIBLE);
        shareBtn.setVisibility(View.VISIBLE);
    }

    private void setupWifiListener() {
        connectWifiBtn.setVisibility(View.VISIBLE);
        shareBtn.setVisibility(View.VISIBLE);
    }

    private void weblinkListener() {
        openLinkBtn.setVisibility(View.VISIBLE);
        shareBtn.setVisibility(View.VISIBLE);
    }

    private void setUpTextListener() {
        webSearchBtn.setVisibility(View.VISIBLE);
        shareBtn.setVisibility(View.VISIBLE);
    }

    private void setupSMSListener() {
        sendSmsBtn.setVisibility(View.VISIBLE);
        shareBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Geo results get both the maps-app pin and the directions action, and both use the parsed
     * coordinates.
     */
    private void setUpGeoListener() {
        getDirectionBtn.setVisibility(View.VISIBLE);
        shareBtn.setVisibility(View.VISIBLE);
        mapPinpointBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Finds every action view and registers this fragment as its click listener, then sets both
     * star icons from favourite. This must run before setUpDefautlLayout and initData, which use
     * these fields, and after favourite has been read.
     */
    private void initLayout(View mainLayout) {
        copyBtn = mainLayout.findViewById(R.id.copyBtn);
        copyBtn.setOnClickListener(this);
        productSearchBtn = mainLayout.findViewById(R.id.productSearchBtn);
        productSearchBtn.setOnClickListener(this);
        saveEventBtn = mainLayout.findViewById(R.id.saveEventBtn);
        saveEventBtn.setOnClickListener(this);
        addEmailBtn = mainLayout.findViewById(R.id.addEmailBtn);
        addEmailBtn.setOnClickListener(this);
        addContactBtn = mainLayout.findViewById(R.id.addContactBtn);
        addContactBtn.setOnClickListener(this);
        shareBtn = mainLayout.findViewById(R.id.shareBtn);
        shareBtn.setOnClickListener(this);
        connectWifiBtn = mainLayout.findViewById(R.id.connectWifiBtn);
        connectWifiBtn.setOnClickListener(this);
        callBtn = mainLayout.findViewById(R.id.callBtn);
        callBtn.setOnClickListener(this);
        getDirectionBtn = mainLayout.findViewById(R.id.getDirectionBtn);
        getDirectionBtn.setOnClickListener(this);
        sendSmsBtn = mainLayout.findViewById(R.id.sendSmsBtn);
        sendSmsBtn.setOnClickListener(this);
        sendMmsBtn = mainLayout.findViewById(R.id.sendMmsBtn);
        sendMmsBtn.setOnClickListener(this);
        amazonSearchBtn = mainLayout.findViewById(R.id.amazonSearchBtn);
        amazonSearchBtn.setOnClickListener(this);
        webSearchBtn = mainLayout.findViewById(R.id.webSearchBtn);
        webSearchBtn.setOnClickListener(this);
        openLinkBtn = mainLayout.findViewById(R.id.openLinkBtn);
        openLinkBtn.setOnClickListener(this);
        mapPinpointBtn = mainLayout.findViewById(R.id.mapPinpointBtn);
        mapPinpointBtn.setOnClickListener(this);
        scanedQrCodeIv = mainLayout.findViewById(R.id.scanedQrCodeIv);
        addToFavBtn = mainLayout.findViewById(R.id.addToFavBtn);
        addToFavBtn.setOnClickListener(this);
        setFavouriteImg = mainLayout.findViewById(R.id.setFavouriteImg);
        setFavouriteImg.setOnClickListener(this);
        typeTv = mainLayout.findViewById(R.id.typeTv);
        dateTv = mainLayout.findViewById(R.id.dateText);
        dataTv = mainLayout.findViewById(R.id.dataTv);
        icon = mainLayout.findViewById(R.id.icon);


        // "0" shows ic_star and "1" shows ic_star_border, the same mapping setFabourite applies
        // after each toggle.
        if (favourite.equals("0")) {
            setFavouriteImg.setImageResource(renvavel.scanlibrary.R.drawable.ic_star);
            addToFavBtn.setImageResource(renvavel.scanlibrary.R.drawable.ic_star);
        } else {
            setFavouriteImg.setImageResource(renvavel.scanlibrary.R.drawable.ic_star_border);
            addToFavBtn.setImageResource(renvavel.scanlibrary.R.drawable.ic_star_border);
        }

    }


    /**
     * Hides all fourteen action views so each type branch starts from an empty action bar. copyBtn
     * is not in this list and stays visible for every kind.
     */
    private void setUpDefautlLayout() {
        saveEventBtn.setVisibility(View.GONE);
        productSearchBtn.setVisibility(View.GONE);
        addEmailBtn.setVisibility(View.GONE);
        addContactBtn.setVisibility(View.GONE);
        shareBtn.setVisibility(View.GONE);
        connectWifiBtn.setVisibility(View.GONE);
        callBtn.setVisibility(View.GONE);
        getDirectionBtn.setVisibility(View.GONE);
        sendSmsBtn.setVisibility(View.GONE);
        sendMmsBtn.setVisibility(View.GONE);
        amazonSearchBtn.setVisibility(View.GONE);
        webSearchBtn.setVisibility(View.GONE);
        openLinkBtn.setVisibility(View.GONE);
        mapPinpointBtn.setVisibility(View.GONE);
    }


    private void setUpPhoneListener() {
        callBtn.setVisibility(View.VISIBLE);
        addContactBtn.setVisibility(View.VISIBLE);
        shareBtn.setVisibility(View.VISIBLE);
    }

    private void setUpEmailListener() {
        addEmailBtn.setVisibility(View.VISIBLE);
        addContactBtn.setVisibility(View.VISIBLE);
        shareBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Converts the event dates to epoch milliseconds and opens the calendar's insert-event screen
     * with title, times, location and description. The dates are parsed at midnight in the
     * device's time zone. A null or unparsable date ends the method in the outer catch without
     * opening anything.
     */
    @SuppressLint("SimpleDateFormat")
    public void SyncEvent(String summary, final String startDate, String endDate, String description, String location) {
        try {
            Date date = null;
            Date date2 = null;

            // The pattern is chosen per value: text with a dash was reformatted by initData to
            // yyyy-MM-dd, and any other text is read as yyyyMMdd.
            date = new SimpleDateFormat(startDate.contains("-") ? "yyyy-MM-dd" : "yyyyMMdd").parse(startDate);
            date2 = new SimpleDateFormat(endDate.contains("-") ? "yyyy-MM-dd" : "yyyyMMdd").parse(endDate);

            try {
                long starttime = date.getTime();
                long endtime = date2.getTime();
                Intent intent = new Intent(Intent.ACTION_INSERT);
                intent.setType("vnd.android.cursor.item/event");
                intent.putExtra(CalendarContract.Events.TITLE, summary);
                intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, starttime);
                intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endtime);
                intent.putExtra(CalendarContract.Events.EVENT_LOCATION, location);
                intent.putExtra(CalendarContract.Events.ALL_DAY, false);
                intent.putExtra(CalendarContract.Events.DESCRIPTION, description);
                startActivity(intent);

            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds three speed-dial actions, share, delete and favourite, each keyed by an id resource
     * that the listener below switches on. Each action reuses the same method as the matching
     * button.
     */
    @SuppressLint("RestrictedApi")
    private void setupFloatingActionButton(View view) {
        speedDialOption = view.findViewById(R.id.speedDialOption);
        speedDialOption.addActionItem(
                new SpeedDialActionItem.Builder(R.id.fab_share_code, R.drawable.ic_action_share_white)
                        .setFabImageTintColor(ResourcesCompat.getColor(getResources(), R.color.white, getActivity().getTheme()))
                        .setLabel("Share Code Image")
                        .setLabelColor(Color.WHITE)
                        .setFabBackgroundColor(Color.RED)
                        .setLabelBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.Red, getActivity().getTheme()))
                        .create()

        );

        speedDialOption.addActionItem(
                new SpeedDialActionItem.Builder(R.id.fab_delete_code, renvavel.scanlibrary.R.drawable.ic_action_delete_forever)
                        .setFabImageTintColor(ResourcesCompat.getColor(getResources(), R.color.white, getActivity().getTheme()))
                        .setLabel(renvavel.scanlibrary.R.string.delete)
                        .setLabelColor(Color.WHITE)
                        .setFabBackgroundColor(Color.BLACK)
                        .setLabelBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.black, getActivity().getTheme()))
                        .create()
        );
        speedDialOption.addActionItem(
                new SpeedDialActionItem.Builder(R.id.fab_set_as_favourite, R.drawable.ic_action_star_new)
                        .setFabImageTintColor(ResourcesCompat.getColor(getResources(), R.color.white, getActivity().getTheme()))
                        .setLabel("Set As Favourite")
                        .setLabelColor(Color.WHITE)
                        .setFabBackgroundColor(Color.GREEN)
                        .setLabelBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.green, getActivity().getTheme()))
                        .create()
        );



        // Every branch returns false after running its action. Unlike the favourite and delete
        // buttons in onClick, these actions do not refresh the list in content_frame directly,
        // apart from the refresh inside a successful deleteItemFromDb.
        speedDialOption.setOnActionSelectedListener(new SpeedDialView.OnActionSelectedListener() {
            @Override
            public boolean onActionSelected(SpeedDialActionItem actionItem) {
                int viewId = actionItem.getId();
                if (viewId == R.id.fab_share_code) {
                        shareCode();

                        return false;

                } else if (viewId == R.id.fab_delete_code) {
                        deleteItemFromDb();
                        return false;
                } else if (viewId == R.id.fab_set_as_favourite) {
                        setFabourite();
                        return false;

                } else {
                        return false;
                }
            }
        });



    }


}
