/*
 * Shows the details of one saved scan and offers actions that fit its type. When the view is
 * created, it loads the history row for MainActivity.rowId through DatabaseHelper and decodes its
 * JSON into a ScanDataModel. The stored type string then picks how the text is split into shared
 * fields such as name, address, phone, SSID and event dates, which text is displayed, and which
 * action buttons are made visible. Buttons and the speed-dial menu lead into onClick or the same
 * helper methods, which build platform intents from those shared fields, so initData must finish
 * before any handler reads them. Favourite toggling and deletion write back to the same row id,
 * and sharing the code image writes a JPEG into the app's files directory that deleteFile later
 * removes.
 */
package barcodescanner.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;

import barcodescanner.DatabaseHelper;
import barcodescanner.MainActivity;
import barcodescanner.model.HistoryModel;
import barcodescanner.model.ScanDataModel;
import barcodescanner.utils.ImageUtil;
import barcodescanner.utils.Utils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.leinardi.android.speeddial.SpeedDialActionItem;
import com.leinardi.android.speeddial.SpeedDialView;
import com.scanlibrary.common.BaseFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.renvavel.docscanner.R;

/**
 * The fragment passes itself as the click listener to each button, so every tap on them lands in
 * the single onClick dispatcher below.
 */
public class ScanResultFragment extends BaseFragment {
    private static final String TAG = "ScanResultFragment";
    private RelativeLayout rectangleAdContainer;
    private AdView rectangleAdView;
    /**
     * Event fields are filled only by the Event branch of initData and are read only when the
     * save-event button calls SyncEvent.
     */
    String eDescription;
    String eStart;
    String eEnd;
    String eTitle;
    LinearLayout addContactBtn;
    LinearLayout addEmailBtn;
    ImageView addToFavBtn;
    LinearLayout amazonSearchBtn;
    LinearLayout callBtn;
    LinearLayout connectWifiBtn;
    Button copyBtn;
    /**
     * Raw JSON string stored in the history row; initData decodes it and also uses a non-null
     * value as the signal to fill the text views.
     */
    String data;
    DatabaseHelper databaseHelper;
    String date;
    ImageView deleteBtn;
    Activity activity;
    LinearLayout getDirectionBtn;
    String id;
    LinearLayout mapPinpointBtn;
    LinearLayout openLinkBtn;
    LinearLayout productSearchBtn;
    ImageView scanedQrCodeIv;
    LinearLayout saveEventBtn;
    LinearLayout sendMmsBtn;
    LinearLayout sendSmsBtn;
    LinearLayout shareBtn;
    ImageView shareQrCodeBtn;
    Context context;
    /**
     * Decoded code image kept after showImage so shareCode can compress it later; it stays null if
     * decoding failed.
     */
    Bitmap bitmap;
    TextView dataTv;
    TextView dateTv;
    LinearLayout webSearchBtn;
    ImageView icon;
    /**
     * Mirrors the row's favourite flag as "0" or "1"; it starts as "0" and is only flipped after
     * the database update succeeds.
     */
    String favourite = "0";
    ImageView setFavouriteImg;
    SpeedDialView speedDialColor;
    SpeedDialView speedDialOption;
    String type;
    TextView typeTv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        return inflater.inflate(R.layout.scan_result_fragment, container, false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    @Override
    protected void setupActionbar() {
        super.setupActionbar();

        // The whole setup sits in a try block, so if the host is not a MainActivity the failed
        // cast or missing action bar is only logged.
        try {
            getBaseActivity().getmActionBar().show();
            getBaseActivity().getmActionBar().setTitle("Details");
            getBaseActivity().getmActionBar().setDisplayHomeAsUpEnabled(true);
            ((MainActivity) getActivity()).hideShowActionBarScanResultPage(1);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void showImage(String imagedata) {

        // ImageUtil.convert turns the stored image string into the bitmap field; if it returns
        // null, the image view keeps its layout default and shareCode later reports that no image
        // was found.
        try {
            bitmap = ImageUtil.convert(imagedata);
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
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order here matters: the helper must exist before the row is read, favourite must be
        // settled before initLayout picks the star icons, and setUpDefautlLayout must hide every
        // action before initData shows the ones for this type. Everything shares one try block, so
        // a failure such as a missing row skips all later steps, including the key and ad wiring.
        try {
            databaseHelper = new DatabaseHelper(getActivity());
            ((MainActivity) getActivity()).enableBackButton();
            HistoryModel historyModel = getItemFromDb(MainActivity.rowId);
            data = historyModel.getScanData();
            date = historyModel.getDate();
            type = historyModel.getExtra();
            try {
                // An empty stored flag is treated as "0", so the later equals("0") checks see it
                // as not a favourite instead of falling through to the favourite branch.
                if (historyModel.getFavourite() != null) {
                    favourite = historyModel.getFavourite();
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
            // The root view must be focusable and focused to receive hardware key events, or the
            // back-key listener below would never fire.
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only ACTION_UP is handled, so one back press runs the cleanup once even
                    // though both a down and an up event arrive; returning true stops the default
                    // back handling from running a second time.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            // The temporary share image is deleted before navigating away, so a
                            // stale file does not stay in the files directory.
                            deleteFile();
                            ((MainActivity) getActivity()).itemClicked("scan_result_page_back_click");
                            ((MainActivity) getActivity()).onBackPressed();
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                }
            });
            // The delete and share icons are found here rather than in initLayout, but they also
            // route their clicks into onClick.
            deleteBtn = (ImageView) view.findViewById(R.id.deleteBtn);
            deleteBtn.setOnClickListener(this);
            shareQrCodeBtn = (ImageView) view.findViewById(R.id.shareQrCodeBtn);
            shareQrCodeBtn.setOnClickListener(this);

            rectangleAdContainer = (RelativeLayout) view.findViewById(R.id.rectangleAdContainer);
            ((MainActivity) getActivity()).changeActionBarColorToBlue();
            ((MainActivity) getActivity()).scanResultPageOpened();
            setupFloatingActionButton(view);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        // The ad view is detached from its container before the view hierarchy is torn down.
        rectangleAdContainer.removeView(rectangleAdView);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Destroying the ad view releases its resources, and nulling it prevents a second destroy;
        // deleteFile also runs here as a last cleanup for the shared image.
        try {
            if (rectangleAdView != null) {
                rectangleAdView.destroy();
                rectangleAdView = null;
            }
            deleteFile();

        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }



    // Removes the temporary image written for sharing the code
    private void deleteFile() {
        // The path must match the one shareCode writes; if no image was ever shared, the file does
        // not exist and nothing happens.
        ContextWrapper cw = new ContextWrapper(getActivity());
        File directory = cw.getFilesDir();
        File fullPath = new File(directory.getAbsolutePath() + "/PdfFiles/image.jpg");
        if (fullPath.exists()) {
            if (fullPath.delete()) {
                System.out.println("file Deleted :");
            } else {
                System.out.println("file not Deleted :");
            }
        }

    }

    /**
     * Toggles the row between "0" and "1" through updateRating. The field changes only when the
     * update returns true. Both icons are then set to the ones initLayout uses for the resulting
     * state: ic_star for "0" and ic_star_border for "1". When the update fails, the icons are
     * reset to match the unchanged state, and no toast is shown.
     */
    public void setFabourite() {
        try {
            if (favourite.equals("0")) {
                if (databaseHelper.updateRating(MainActivity.rowId, "1")) {
                    favourite = "1";
                    setFavouriteImg.setImageResource(R.drawable.ic_star_border);
                    addToFavBtn.setImageResource(R.drawable.ic_star_border);
                    showToast("Added to Favourite successfully.");
                } else {
                    setFavouriteImg.setImageResource(R.drawable.ic_star);
                    addToFavBtn.setImageResource(R.drawable.ic_star);
                }
            } else if (databaseHelper.updateRating(MainActivity.rowId, "0")) {
                favourite = "0";
                setFavouriteImg.setImageResource(R.drawable.ic_star);
                addToFavBtn.setImageResource(R.drawable.ic_star);
                showToast("Removed from Favourite!.");
            } else {
                setFavouriteImg.setImageResource(R.drawable.ic_star_border);
                addToFavBtn.setImageResource(R.drawable.ic_star_border);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void deleteItemFromDb() {
        // Deletion counts as successful only when deleteData reports exactly one affected row;
        // only then does the screen switch to the scanner fragment in content_frame.
        if (databaseHelper.deleteData(MainActivity.rowId).intValue() == 1) {
            getBaseActivity().replaceView(R.id.content_frame, new QrCodeScannerFragment(), true, true);
            showToast("Code deleted Successfully.");
        } else {
            showToast("Failed to delete file , Please try again!");
        }
    }

    /**
     * Dispatches on the tapped view id, and each branch returns right after launching its intent.
     * Any exception, including the one thrown by startActivity when no app can handle an intent,
     * is caught and only logged, so a tap can silently do nothing.
     */
    @Override
    public void onClick(View v) {
        try {
            Intent mmsIntent;
            Intent mapIntent;
            int viewId = v.getId();
            if (viewId == R.id.addContactBtn) {
                    // The extras "phone", "name" and "email" are the platform's contact-insert
                    // keys, so the contacts app pre-fills its form with the fields parsed in
                    // initData.
                    Intent intent = new Intent(Intent.ACTION_INSERT);
                    intent.setType("vnd.android.cursor.dir/raw_contact");
                    intent.putExtra("phone", mobileNo);
                    intent.putExtra("name", name);
                    intent.putExtra("email", email);
                    startActivity(intent);
                    return;
            } else if (viewId == R.id.addEmailBtn) {
                    Intent emailintent = new Intent(Intent.ACTION_SENDTO);
                    // ACTION_SENDTO with a bare mailto: limits the chooser to email apps, while
                    // the recipient travels in EXTRA_EMAIL as a one-element array.
                    emailintent.setData(Uri.parse("mailto:"));
                    emailintent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
                    emailintent.putExtra(Intent.EXTRA_SUBJECT, "");
                    emailintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    emailintent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(emailintent, "Send Email Using..."));
                    return;
            } else if (viewId == R.id.addToFavBtn) {
                    // Both the star image button and the set-favourite image call the same toggle,
                    // so the two stay in step.
                    setFabourite();
                    return;
            } else if (viewId == R.id.amazonSearchBtn) {
                    // shareText is URL-encoded as UTF-8 so spaces and ampersands cannot break the
                    // query; for example, "tea cup" becomes "tea+cup".
                    String aString = "https://www.amazon.com/gp/search?keywords=" + URLEncoder.encode(shareText, "UTF-8") + "&tag=YOUR_ASSOCIATE_TAG";
                    Intent amazonIntemt = new Intent(Intent.ACTION_VIEW);
                    amazonIntemt.setData(Uri.parse(aString));
                    startActivity(amazonIntemt);
                    return;
            } else if (viewId == R.id.callBtn) {
                    // ACTION_DIAL only opens the dialer with the number filled in and does not
                    // place the call.
                    Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
                    phoneIntent.setData(Uri.parse("tel:" + mobileNo));
                    startActivity(phoneIntent);
                    return;
            } else if (viewId == R.id.connectWifiBtn) {
                    WifiConfiguration wifiConfig = new WifiConfiguration();
                    // The platform expects ASCII SSIDs and keys wrapped in double quotes, so SSID
                    // abc is stored as "abc"; the same quoting is used for the lookup further
                    // down.
                    wifiConfig.SSID = String.format("\"%s\"", networkSSID);
                    wifiConfig.wepKeys[0] = "\"" + networkPass + "\"";
                    wifiConfig.wepTxKeyIndex = 0;
                    // The type check ignores case and matches any value containing WPA, so WPA and
                    // WPA2 both select a pre-shared key. Any other type, such as WEP or an empty
                    // type, gets no key management plus WEP40 and the key in wepKeys[0].
                    boolean wpa = networkType.toUpperCase().contains("WPA");
                    wifiConfig.allowedKeyManagement.set(wpa ? WifiConfiguration.KeyMgmt.WPA_PSK : WifiConfiguration.KeyMgmt.NONE);
                    if (!wpa) wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                    wifiConfig.preSharedKey = "\"" + networkPass + "\"";
                    WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    wifiManager.addNetwork(wifiConfig);
                    // Without the wifi-state permission the network has already been added but is
                    // not connected, and the method returns quietly.
                    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
                    // The configured networks are searched for the first entry whose quoted SSID
                    // matches. Connecting means disconnecting, enabling that network with
                    // disableOthers set to true, and then reconnecting. If no entry matches,
                    // nothing more happens.
                    for (WifiConfiguration i : list) {
                        if (i.SSID != null && i.SSID.equals("\"" + networkSSID + "\"")) {
                            wifiManager.disconnect();
                            wifiManager.enableNetwork(i.networkId, true);
                            wifiManager.reconnect();
                            return;
                        }
                    }
                    return;
            } else if (viewId == R.id.copyBtn) {
                    ((ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("Scan_Data", shareText));
                    showToast("Text Copied to Clipboard.");
                    return;
            } else if (viewId == R.id.deleteBtn) {
                    deleteItemFromDb();
                    return;
            } else if (viewId == R.id.getDirectionBtn) {
                    // Coordinates go into a loc: query, and setClassName pins the intent to the
                    // maps activity; if that app is absent, startActivity throws and the catch
                    // below swallows it.
                    String format = "http://maps.google.com/maps?q=loc:" + latitude + "," + longitude;
                    Intent naviIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(format));
                    naviIntent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                    startActivity(naviIntent);
                    return;
            } else if (viewId == R.id.mapPinpointBtn) {
                    // An address, which only the Contact and Event branches set, is searched with
                    // geo:0,0?q=. Geo scans keep the address empty and open their latitude and
                    // longitude directly.
                    if (!address.equals("")) {
                        Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + address);
                        mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                        mapIntent.setPackage("com.google.android.apps.maps");
                        startActivity(mapIntent);
                        return;
                    }
                    mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + latitude + "," + longitude));
                    startActivity(mapIntent);
                    return;
            } else if (viewId == R.id.openLinkBtn) {
                    Intent openLinkIntent = new Intent(Intent.ACTION_VIEW);
                    // shareText is parsed as a URI without changes, so whatever scheme the scanned
                    // link carries decides which app opens it.
                    openLinkIntent.setData(Uri.parse(shareText));
                    startActivity(openLinkIntent);
                    return;
            } else if (viewId == R.id.productSearchBtn) {
                    try {
                        // Builds a web search URL with the encoded text in the fragment after #q=.
                        Uri uri = Uri.parse("http://www.google.com/#q=" + URLEncoder.encode(shareText, "UTF-8"));
                        Intent rulIntent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(rulIntent);

                        return;
                    } catch (UnsupportedEncodingException e3) {
                        e3.printStackTrace();
                        return;
                    }
            } else if (viewId == R.id.saveEventBtn) {
                    // The event values were normalised in initData; SyncEvent removes dashes again
                    // before parsing.
                    SyncEvent(eTitle, eStart, eEnd, eDescription, address);
                    return;
            } else if (viewId == R.id.sendMmsBtn) {
                    // Sends the scanned text and number as an ACTION_SEND with an image/png type;
                    // no stream extra is attached.
                    mmsIntent = new Intent(Intent.ACTION_SEND);
                    mmsIntent.putExtra("address", mobileNo);
                    mmsIntent.putExtra("sms_body", shareText);
                    mmsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    mmsIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    mmsIntent.setType("image/png");
                    startActivity(mmsIntent);
                    return;
            } else if (viewId == R.id.sendSmsBtn) {
                    Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
                    sendIntent.setData(Uri.parse("smsto:" + mobileNo));  // This ensures only SMS apps respond
                    sendIntent.putExtra("sms_body", smsText);
                    sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    sendIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // resolveActivity returns null when no app handles smsto:, in which case the
                    // tap does nothing instead of throwing.
                    if (sendIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                        startActivity(sendIntent);
                    }

                    return;
            } else if (viewId == R.id.setFavouriteImg) {
                    setFabourite();
                    return;
            } else if (viewId == R.id.shareBtn) {
                    // Plain-text share of the same summary that copy uses, offered through a
                    // chooser whose title comes from a string resource.
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Scan Result Share");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_using)));
                    return;
            } else if (viewId == R.id.shareQrCodeBtn) {
                    shareCode();
                    return;
            } else if (viewId == R.id.webSearchBtn) {
                    // ACTION_WEB_SEARCH reads its terms from the "query" extra, the platform's
                    // search query key.
                    Intent webIntent = new Intent(Intent.ACTION_WEB_SEARCH);
                    webIntent.putExtra("query", shareText);
                    startActivity(webIntent);
                    return;
            } else {
                    return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void shareCode() {
        // Without a decoded bitmap there is nothing to share, so only a toast is shown.
        if (bitmap != null) {

            ContextWrapper cw = new ContextWrapper(getActivity());
            File directory = cw.getFilesDir();
            // The same fixed path is reused on each share, so the previous image is overwritten;
            // deleteFile removes it when the screen closes.
            File fullPath = new File(directory.getAbsolutePath() + "/PdfFiles/image.jpg");
            try {
                // mkdirs creates the PdfFiles folder the first time; the bitmap is then written as
                // JPEG at quality 60.
                fullPath.getParentFile().mkdirs();
                fullPath.createNewFile();

                FileOutputStream fileOutputStream = new FileOutputStream(fullPath);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fileOutputStream);
                fileOutputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
                // A write failure stops here with a toast, so no share intent is built for a
                // missing or partial file.
                showToast("Sorry! Unable to create image.");
                return;
            }

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // FileProvider turns the private file into a content URI using the authority from a
            // string resource, and the read-grant flag lets the receiving app open it.
            Uri photoURI = FileProvider.getUriForFile(getActivity(), getString(R.string.content_provide_path), fullPath);
            intent.putExtra(Intent.EXTRA_STREAM, photoURI);
            startActivity(Intent.createChooser(intent, "Share via"));

        } else {
            showToast("Sorry! No Image found.");

        }
    }

    private HistoryModel getItemFromDb(String str) {
        // Looks the row up by its string id; the caller reads fields off the result without a null
        // check.
        return this.databaseHelper.getItemFromDb(str);
    }

    /**
     * The parsed fields default to empty strings, so the equals("") visibility checks and the
     * string concatenations never meet null; each type branch fills only its own subset.
     */
    String shareText = "";
    String latitude = "";
    String longitude = "";
    String address = "";
    String mobileNo = "";
    String name = "";
    String smsText = "";
    String email = "";
    String networkSSID = "";
    String networkPass = "";
    String networkType = "";

    /**
     * Decodes the stored JSON, shows the image, and then branches on the type string. Each branch
     * fills the shared fields, sets shareText, shows its action buttons and picks the icon. Any
     * exception, such as a missing text field, is caught and leaves the screen partly filled.
     */
    private void initData(String jsonStr, String scanType) {
        try {
            Gson gson = new Gson();
            ScanDataModel scanDataModel = (ScanDataModel) gson.fromJson(jsonStr, ScanDataModel.class);
            showImage(scanDataModel.getImageData());
            // Semicolons become newlines before branching so that field-per-line parsers can work;
            // for example, "TEL:123;EMAIL:a" becomes "TEL:123\nEMAIL:a". The Weblink branch starts
            // again from the original text, so semicolons inside a URL are kept.
            String text = scanDataModel.getText().replace(";", "" +
                    "\n");
            if (scanType.equals("Contact")) {
                // Removes the vCard wrapper and version lines so that the same field parsers
                // handle both vCard and MECARD payloads.
                text = text.replace("BEGIN:VCARD", "");
                text = text.replace("END:VCARD", "");
                text = text.replace("\nVERSION:3.0\n", "");
                text = text.replace("\nVERSION:2.0\n", "");
                text = text.replace("\nVERSION:1.0\n", "");

                if (text.contains("N:")) {
                    name = Utils.getVName(text);
                }
                // Any "MECARD:N:" payload also contains "N:", so both parsers run and the MECARD
                // result overwrites the vCard one.
                if (text.contains("MECARD:N:")) {
                    name = Utils.getName(text);
                }
                if (text.contains("ADR:")) {
                    address = Utils.getContactAddress(text);
                }
                if (text.contains("TEL:")) {
                    mobileNo = Utils.getMobileNoAddress(text);
                }
                if (text.contains("EMAIL:")) {
                    email = Utils.getEmail(text);
                }
                String org = "";
                if (text.contains("ORG:")) {
                    org = Utils.getOrganisation(text);
                }
                String url = "";
                if (text.contains("URL:")) {
                    url = Utils.getUrlContact(text);
                }
                String note = "";
                if (text.contains("NOTE:")) {
                    note = Utils.getNote(text);
                }

                // This summary is what Contact scans show, copy and share, with an empty value
                // after any label the payload lacked.
                shareText = "Name - " + name + "\n" +
                        "Address - " + address + "\n" +
                        "Phone - " + mobileNo + "\n" +
                        "Email - " + email + "\n" +
                        "Org - " + org + "\n" +
                        "Url - " + url + "\n" +
                        "Note - " + note + "\n";

                text = text.replace("MECARD:N:", "");
                text = text.replace("ORG:", "");
                text = text.replace("TEL:", "");
                text = text.replace("URL:", "");
                text = text.replace("EMAIL:", "");
                text = text.replace("ADR:", "");
                text = text.replace("NOTE:", "Note - ");

                // The visible actions depend on which of the address, phone and email fields were
                // found.
                setUpContactListener(address, mobileNo, email);

                icon.setImageResource(R.drawable.ic_contact_icon);
            } else if (scanType.equals("Weblink")) {
                // Takes the unsplit original text; only a mailto: prefix is stripped, and the rest
                // is opened as a link.
                text = scanDataModel.getText().replace("mailto:", "");
                shareText = text;

                weblinkListener();
                icon.setImageResource(R.drawable.ic_insert_link);
            } else {
                if (scanType.equals("Email")) {
                    // Everything left after the mailto: prefix is treated as the recipient,
                    // including any query part.
                    text = text.replace("mailto:", "");
                    email = text;
                    shareText = text;
                    setUpEmailListener();
                    icon.setImageResource(R.drawable.email_icon);
                } else if (scanType.equals("Phone")) {
                    icon.setImageResource(R.drawable.phone_number_icon);
                    text = text.replace("tel:", "");
                    mobileNo = text;
                    shareText = text;
                    setUpPhoneListener();
                } else if (scanType.equals("Event")) {
                    try {
                        // Carriage returns are removed first so that the Utils line parsers see
                        // clean \n-separated fields.
                        text = text.replace("\r", "");
                        eStart = Utils.getEventStart(text);
                        // The "=DATE:" remainder of a DTSTART;VALUE=DATE: line is stripped,
                        // leaving just the date value.
                        eStart = eStart.replace("=DATE:", "");
                        eEnd = Utils.getEventEnd(text);
                        eEnd = eEnd.replace("=DATE:", "");
                        eDescription = Utils.getEventDescription(text);
                        eTitle = Utils.getSummary(text);
                        if (text.contains("LOCATION:")) {
                            address = Utils.getAddress(text);
                        }
                        try {
                            // Only date-time values containing T are rewritten. Because parse
                            // reads just the leading eight digits, a value like yyyyMMddTHHmmss
                            // becomes yyyy-MM-dd and its time is dropped. Plain eight-digit dates
                            // stay as they are, and SyncEvent accepts both forms. A parse failure
                            // keeps the raw strings.
                            if (eStart.contains("T")) {
                                SimpleDateFormat before = new SimpleDateFormat("yyyyMMdd");
                                Date date = before.parse(eStart);
                                Date datee = before.parse(eEnd);
                                SimpleDateFormat after = new SimpleDateFormat("yyyy-MM-dd");
                                eStart = after.format(date);
                                eEnd = after.format(datee);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The summary is built even if the date rewrite failed; the outer catch
                        // only triggers if a Utils parser throws.
                        shareText = "Event Title - " + eTitle + "\n" +
                                "Event Start - " + eStart + "\n" +
                                "Event End - " + eEnd + "\n" +
                                "Description - " + eDescription + "\n" +
                                "Event Location - " + address;

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    text = text.replace("BEGIN:VEVENT\r\n", "");
                    text = text.replace("SUMMARY:", "");
                    text = text.replace("DTSTART;VALUE", "");
                    text = text.replace("DATE:", "");
                    text = text.replace("LOCATION:", "");
                    text = text.replace("DESCRIPTION:", "");
                    text = text.replace("END:", "");
                    text = text.replace("ADR:", "");
                    text = text.replace("NOTE:", "Note - ");
                    text = text.replace("SUMMARY:", "");

                    // The save-event action is shown for every event, and the map action only when
                    // a LOCATION line supplied an address.
                    setUpEventListener(address);
                    icon.setImageResource(R.drawable.calender_event);
                } else {
                    if (scanType.equals("Geo")) {
                        // After the geo: prefix is removed, the Utils helpers split the remaining
                        // coordinate pair into longitude and latitude.
                        text = text.replace("geo:", "");
                        shareText = text;
                        longitude = Utils.splitLongitude(text);
                        latitude = Utils.splitLatitudee(text);
                        setUpGeoListener();
                        icon.setImageResource(R.drawable.location_icon);
                    } else if (scanType.equals("SMS")) {
                        // Both lower- and upper-case prefixes are removed, because the payload's
                        // case is not normalised.
                        text = text.replace("smsto:", "");
                        text = text.replace("SMSTO:", "");
                        mobileNo = Utils.getMobile(text);
                        smsText = Utils.getSmsText(text);
                        shareText = "Phone No:" + mobileNo + "\n" +
                                "Message: " + smsText;
                        text = text.replace(":", "\n");

                        setupSMSListener();
                        icon.setImageResource(R.drawable.sms_grey_icon);
                    } else if (scanType.equals("WIFI")) {
                        // Quotes are removed before parsing, so a quoted SSID or password is
                        // stored bare and re-quoted when connecting.
                        text = text.replace("\"", "");
                        text = text.replace("WIFI:", "");
                        networkSSID = Utils.splitWifi(text);
                        networkPass = Utils.splitWifipswd(text);
                        networkType = Utils.splitType(text);
                        // The hidden-network flag is optional, so the summary includes it only
                        // when an H: field is present.
                        if (text.contains("H:")) {
                            String networkHidden = Utils.splitNetworkHidden(text);
                            shareText = "SSID: " + networkSSID + "\n" +
                                    "Password: " + networkPass + "\n" +
                                    "Type: " + networkType + "\n" +
                                    "NetworkHidden: " + networkHidden;

                        } else {
                            shareText = "SSID: " + networkSSID + "\n" +
                                    "Password: " + networkPass + "\n" +
                                    "Type: " + networkType;

                        }
                        setupWifiListener();
                        icon.setImageResource(R.drawable.wifi_grey_icon);
                    } else if (scanType.equals("Text")) {
                        icon.setImageResource(R.drawable.ic_text_fields);
                        shareText = text;

                        setUpTextListener();
                    } else if (scanType.equals("Product")) {
                        icon.setImageResource(R.drawable.barcode_sample);
                        shareText = text;

                        setUpProductSearchListener();

                    } else {
                        icon.setImageResource(R.drawable.barcode_sample);
                        shareText = text;
                        setUpProductSearchListener();
                    }
                }
            }
            try {
                if (data != null) {
                    // Structured types display the formatted summary, while all other types
                    // display the processed text itself.
                    if (scanType.equals("Contact") || scanType.equals("Event") || scanType.equals("SMS") || scanType.equals("WIFI")) {
                        dataTv.setText(shareText);
                    } else {
                        dataTv.setText(text);

                    }
                    dateTv.setText(date);
                    typeTv.setText(scanType);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Call, email and map buttons appear only for fields that were found; add-contact and share
     * are always shown for contacts.
     */
    private void setUpContactListener(String address, String phone, String email) {
        if (!address.equals("")) {
            mapPinpointBtn.setVisibility(View.VISIBLE);
        }
        if (!phone.equals("")) {
            callBtn.setVisibility(View.VISIBLE);
        }
        if (!email.equals("")) {
            addEmailBtn.setVisibility(View.VISIBLE);
        }
        addContactBtn.setVisibility(View.VISIBLE);
        shareBtn.setVisibility(View.VISIBLE);
    }


    /**
     * The map button depends on an address having been parsed; save and share are always shown for
     * events.
     */
    private void setUpEventListener(String address) {
        if (!address.equals("")) {
            mapPinpointBtn.setVisibility(View.VISIBLE);
        }
        saveEventBtn.setVisibility(View.VISIBLE);
        shareBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Offers three kinds of search plus share.
     */
    private void setUpProductSearchListener() {
        amazonSearchBtn.setVisibility(View.VISIBLE);
        productSearchBtn.setVisibility(View.VISIBLE);
        webSearchBtn.setVisibility(View.VISIBLE);
        shareBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the connect action, whose handler reads the SSID, password and type parsed in the WIFI
     * branch.
     */
    private void setupWifiListener() {
        connectWifiBtn.setVisibility(View.VISIBLE);
        shareBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the open-link action, which parses shareText as the target URI.
     */
    private void weblinkListener() {
        openLinkBtn.setVisibility(View.VISIBLE);
        shareBtn.setVisibility(View.VISIBLE);
    }

    private void setUpTextListener() {
        webSearchBtn.setVisibility(View.VISIBLE);
        shareBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the SMS action, which uses the number and message split out in the SMS branch.
     */
    private void setupSMSListener() {
        sendSmsBtn.setVisibility(View.VISIBLE);
        shareBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Geo scans get both the direction and the pin actions, which open the parsed coordinates.
     */
    private void setUpGeoListener() {
        getDirectionBtn.setVisibility(View.VISIBLE);
        shareBtn.setVisibility(View.VISIBLE);
        mapPinpointBtn.setVisibility(View.VISIBLE);
    }


    /**
     * Looks up every view and registers the fragment as listener for the clickable ones;
     * scanedQrCodeIv gets no listener. It must run after favourite is settled, because the star
     * icons are chosen here.
     */
    private void initLayout(View view) {
        copyBtn = (Button) view.findViewById(R.id.copyBtn);
        copyBtn.setOnClickListener(this);
        productSearchBtn = (LinearLayout) view.findViewById(R.id.productSearchBtn);
        productSearchBtn.setOnClickListener(this);
        saveEventBtn = (LinearLayout) view.findViewById(R.id.saveEventBtn);
        saveEventBtn.setOnClickListener(this);
        addEmailBtn = (LinearLayout) view.findViewById(R.id.addEmailBtn);
        addEmailBtn.setOnClickListener(this);
        addContactBtn = (LinearLayout) view.findViewById(R.id.addContactBtn);
        addContactBtn.setOnClickListener(this);
        shareBtn = (LinearLayout) view.findViewById(R.id.shareBtn);
        shareBtn.setOnClickListener(this);
        connectWifiBtn = (LinearLayout) view.findViewById(R.id.connectWifiBtn);
        connectWifiBtn.setOnClickListener(this);
        callBtn = (LinearLayout) view.findViewById(R.id.callBtn);
        callBtn.setOnClickListener(this);
        getDirectionBtn = (LinearLayout) view.findViewById(R.id.getDirectionBtn);
        getDirectionBtn.setOnClickListener(this);
        sendSmsBtn = (LinearLayout) view.findViewById(R.id.sendSmsBtn);
        sendSmsBtn.setOnClickListener(this);
        sendMmsBtn = (LinearLayout) view.findViewById(R.id.sendMmsBtn);
        sendMmsBtn.setOnClickListener(this);
        amazonSearchBtn = (LinearLayout) view.findViewById(R.id.amazonSearchBtn);
        amazonSearchBtn.setOnClickListener(this);
        webSearchBtn = (LinearLayout) view.findViewById(R.id.webSearchBtn);
        webSearchBtn.setOnClickListener(this);
        openLinkBtn = (LinearLayout) view.findViewById(R.id.openLinkBtn);
        openLinkBtn.setOnClickListener(this);
        mapPinpointBtn = (LinearLayout) view.findViewById(R.id.mapPinpointBtn);
        mapPinpointBtn.setOnClickListener(this);
        scanedQrCodeIv = (ImageView) view.findViewById(R.id.scanedQrCodeIv);
        addToFavBtn = (ImageView) view.findViewById(R.id.addToFavBtn);
        addToFavBtn.setOnClickListener(this);
        setFavouriteImg = (ImageView) view.findViewById(R.id.setFavouriteImg);
        setFavouriteImg.setOnClickListener(this);
        typeTv = (TextView) view.findViewById(R.id.typeTv);
        dateTv = (TextView) view.findViewById(R.id.dateText);
        dataTv = (TextView) view.findViewById(R.id.dataTv);
        icon = (ImageView) view.findViewById(R.id.icon);
        if (favourite.equals("0")) {
            setFavouriteImg.setImageResource(R.drawable.ic_star);
            addToFavBtn.setImageResource(R.drawable.ic_star);
        } else {
            setFavouriteImg.setImageResource(R.drawable.ic_star_border);
            addToFavBtn.setImageResource(R.drawable.ic_star_border);
        }
    }

    /**
     * Hides every action button so that the per-type setup methods only need to show theirs; the
     * copy button is not in this list and stays visible for every type.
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

    /**
     * Phone scans can be called, saved as a contact or shared.
     */
    private void setUpPhoneListener() {
        callBtn.setVisibility(View.VISIBLE);
        addContactBtn.setVisibility(View.VISIBLE);
        shareBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Email scans can be written to, saved as a contact or shared.
     */
    private void setUpEmailListener() {
        addEmailBtn.setVisibility(View.VISIBLE);
        addContactBtn.setVisibility(View.VISIBLE);
        shareBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Dashes are removed so that both yyyy-MM-dd and yyyyMMdd inputs parse with one pattern. Each
     * date becomes midnight in the device's default time zone. Its millis go to the calendar
     * insert screen as begin and end with ALL_DAY false. A null or unparseable date is caught, and
     * no calendar screen opens.
     */
    public void SyncEvent(String title, String begin, String end, String description, String location) {
        try {


            Date date = new SimpleDateFormat("yyyyMMdd").parse(begin.replace("-", ""));
            Date eDate = new SimpleDateFormat("yyyyMMdd").parse(end.replace("-", ""));

            try {

                long startMillis = date.getTime();
                long endMillis = eDate.getTime();


                Intent intent = new Intent(Intent.ACTION_INSERT);
                intent.setType("vnd.android.cursor.item/event");
                intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startMillis);
                intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endMillis);

                intent.putExtra(CalendarContract.Events.TITLE, title);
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
     * Adds three speed-dial items for share, delete and favourite, each with its own id, icon,
     * label and colours. The listener maps those ids to the same helpers the buttons use, so both
     * paths behave the same.
     */
    private void setupFloatingActionButton(View view) {
        this.speedDialOption = (SpeedDialView) view.findViewById(R.id.speedDialOption);
        this.speedDialOption.addActionItem(new SpeedDialActionItem.Builder(R.id.fab_share_code, R.drawable.ic_action_share_white).setFabImageTintColor(ResourcesCompat.getColor(getResources(), R.color.white, getActivity().getTheme())).setLabel("Share Code Image").setLabelColor(Color.WHITE).setFabBackgroundColor(Color.RED).setLabelBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.Red, getActivity().getTheme())).create());
        this.speedDialOption.addActionItem(new SpeedDialActionItem.Builder(R.id.fab_delete_code, R.drawable.ic_action_delete_forever).setFabImageTintColor(ResourcesCompat.getColor(getResources(), R.color.white, getActivity().getTheme())).setLabel(R.string.delete).setLabelColor(Color.WHITE).setFabBackgroundColor(Color.BLACK).setLabelBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.black, getActivity().getTheme())).create());
        this.speedDialOption.addActionItem(new SpeedDialActionItem.Builder(R.id.fab_set_as_favourite, R.drawable.ic_action_star_new).setFabImageTintColor(ResourcesCompat.getColor(getResources(), R.color.white, getActivity().getTheme())).setLabel("Set As Favourite").setLabelColor(Color.WHITE).setFabBackgroundColor(Color.GREEN).setLabelBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.green, getActivity().getTheme())).create());
        this.speedDialOption.setOnActionSelectedListener(new SpeedDialView.OnActionSelectedListener() {
            @Override
            public boolean onActionSelected(SpeedDialActionItem actionItem) {
                int viewId = actionItem.getId();
                if (viewId == R.id.fab_delete_code) {
                        deleteItemFromDb();
                } else if (viewId == R.id.fab_set_as_favourite) {
                        setFabourite();
                } else if (viewId == R.id.fab_share_code) {
                        shareCode();
                }
                return false;
            }
        });
    }

    public void showErrorDialog(String msg) {
        // Shows a modal dialog that cannot be cancelled by tapping outside; only the OK action
        // dismisses it.
        new MaterialDialog.Builder(getActivity()).content(msg).positiveColorRes(R.color.Green).positiveText("OK").cancelable(false).neutralColorRes(R.color.colorAccent).negativeColorRes(R.color.black).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                materialDialog.dismiss();
            }
        }).show();
    }
    @Override
    public void setTAG(String tagname) {

    }
}
