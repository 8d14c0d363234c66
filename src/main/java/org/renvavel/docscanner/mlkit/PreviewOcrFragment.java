/*
 * Shows one scanned page from the shared document list, runs cloud text recognition on it and lets
 * the user view, copy, share, turn into a PDF or delete the page. onViewCreated binds the views,
 * realigns PreviewImageActivity.selectedPos with selectedImageUri, loads the image with Glide and
 * then, after a network check and the free-quota gate, calls runTextRecognition. Its success
 * callback, processTextRecognitionResult, fills the text field and raises the persisted quota
 * count. The quota count freebie lives in the "settingPref" preferences, while the image list and
 * position are static state shared with DocumentsListActivity and PreviewImageActivity.
 */
package org.renvavel.docscanner.mlkit;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.print.PrintHelper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.text.FirebaseVisionText;
import com.google.firebase.ml.vision.text.FirebaseVisionTextRecognizer;
import com.bratabex.inappbilling.view.activity.StoreActivity;
import com.scanlibrary.ScanActivity;
import com.scanlibrary.Utils;
import com.scanlibrary.common.BaseActivity;
import com.scanlibrary.common.BaseFragment;
import com.scanlibrary.common.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.renvavel.docscanner.DocumentsListActivity;
import org.renvavel.docscanner.MainActivity;
import org.renvavel.docscanner.PreviewImageActivity;
import org.renvavel.docscanner.R;
import org.renvavel.docscanner.helper.CreatePdfAndPreview;
import org.renvavel.docscanner.helper.CreateZipFile;
import org.renvavel.docscanner.helper.SwitchMultiButton;

/**
 * Clicks on the view are handled by the separate listeners set up in onViewCreated; the onClick
 * override here has an empty body.
 */
public class PreviewOcrFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Both context and activity are set by setContext from getBaseActivity, so they stay null
     * until onViewCreated has run.
     */
    Context context;
    Activity activity;
    ImageView refreshAgain,imagePreviewIv;
    SwitchMultiButton regSwitchBtn;
    EditText textEt;
    TextView free_quota_tv;
    CreateZipFile createZipFile;
    CreatePdfAndPreview createPdfAndPreview;
    /**
     * numberString collects the recognised text; filename holds the name of the previewed image
     * file.
     */
    String filename,numberString;
    /**
     * Count of recognitions already used against Constants.MAX_FREEBIE; loaded from "settingPref"
     * in onViewCreated and saved after each counted success.
     */
    int freebie;
    /**
     * Bitmap decoded from selectedImageUri on each recognition run and handed to the vision image.
     */
    Bitmap mSelectedImage;

    public PreviewOcrFragment(){
        // These defaults only last until onViewCreated, which overwrites freebie with the stored
        // count.
        numberString="";
        freebie=0;
    }

    public static PreviewOcrFragment newInstance() {
        return new PreviewOcrFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.image_preview_ocr_layout, container, false);
    }

    /**
     * Shows the loader, decodes the selected file and sends it to the cloud recognizer; the result
     * arrives asynchronously in processTextRecognitionResult or in the failure listener, and each
     * of them hides the loader.
     */
    private void runTextRecognition() {
        try {
            // The loader stays up until a callback or the catch block below hides it, so every
            // exit path has to call hideLoader.
            ScanActivity.showLoader("Detecting Text ...");
            mSelectedImage = BitmapFactory.decodeFile(PreviewImageActivity.selectedImageUri);
            FirebaseVisionImage image = FirebaseVisionImage.fromBitmap(mSelectedImage);
            // The cloud recognizer needs a connection, which is why both callers check
            // Utils.isNetworkConnected before calling this method.
            FirebaseVisionTextRecognizer recognizer = FirebaseVision.getInstance().getCloudTextRecognizer();
            recognizer.processImage(image)
                    .addOnSuccessListener(
                            this::processTextRecognitionResult)
                    .addOnFailureListener(
                            e -> {
                                try {
                                    e.printStackTrace();
                                    ScanActivity.hideLoader();
                                    // getActivity() can be null if the fragment has detached by
                                    // the time the callback arrives; the inner catch keeps that
                                    // failure from escaping the listener.
                                    new MaterialDialog.Builder(getActivity())
                                            .title("Alert")
                                            .content("No text found.")
                                            .positiveText(R.string.OK)
                                            .cancelable(false)
                                            .iconRes(R.drawable.ic_dialog_alert)
                                            .onPositive((dialog, which) -> {
                                                ScanActivity.hideLoader();
                                            })
                                            .show();
                                }
                                catch (Exception e1){
                                    e1.printStackTrace();
                                }
                            });

        }
        catch (Exception e){
            e.printStackTrace();
            ScanActivity.hideLoader();
        }
    }

    /**
     * Runs on a successful recognition: it updates the quota first, so an image with no text still
     * uses a free run, and then joins the text blocks into the edit field.
     */
    private void processTextRecognitionResult(FirebaseVisionText firebaseVisionText) {
        try{
            // Each successful recognition counts against the free quota until it is used up
            if(freebie<Constants.MAX_FREEBIE){
                freebie+=1;
                // Uses the activity field, so setContext must already have run; apply() writes the
                // value asynchronously.
                SharedPreferences preferences = activity.getSharedPreferences("settingPref", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("freebie",freebie);
                editor.apply();
            }
            free_quota_tv.setText("Free Quota - "+freebie+" / "+Constants.MAX_FREEBIE);
            List<FirebaseVisionText.TextBlock> blocks = firebaseVisionText.getTextBlocks();
            // Reset so that text from an earlier run is not appended to the new result.
            numberString="";

            // A result with zero blocks shows an alert and returns early, leaving the text field
            // as the caller left it (a single space on a refresh).
            if (blocks.size() == 0) {
                new MaterialDialog.Builder(getActivity())
                        .title("Alert")
                        .content("No text found.")
                        .positiveText(R.string.OK)
                        .cancelable(false)
                        .iconRes(R.drawable.ic_dialog_alert)
                        .onPositive((dialog, which) -> {
                        })
                        .show();
                ScanActivity.hideLoader();
                return;
            }

            // Blocks are joined with a newline between them, not after the last one; blocks
            // "Invoice" and "Total 12" give "Invoice\nTotal 12".
            for (int i = 0; i < blocks.size(); i++) {
                String text = blocks.get(i).getText();
                numberString += (i > 0 ? "\n" : "") + text;
            }
            textEt.setText(numberString);
            ScanActivity.hideLoader();
            hideKeyboard();
        }
        catch (Exception e){
            e.printStackTrace();
            ScanActivity.hideLoader();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try{
            setContext();
            SharedPreferences preferences = getActivity().getSharedPreferences("settingPref", Context.MODE_PRIVATE);
            freebie= preferences.getInt("freebie", 0);
            imagePreviewIv=view.findViewById(R.id.imagePreviewIv);
            free_quota_tv=view.findViewById(R.id.free_quota_tv);
            free_quota_tv.setText("Free Quota - "+freebie+" / "+Constants.MAX_FREEBIE);
            // When ads are off, the label is hidden but the count is still kept and saved.
            if(!Constants.SHOW_ADS){
                free_quota_tv.setVisibility(View.GONE);
            }
            // The stored position may not match the stored path, for example after the list has
            // been rebuilt. In that case the list is searched for the path; if nothing matches,
            // selectedPos is left unchanged.
            if(!PreviewImageActivity.selectedImageUri.equals(DocumentsListActivity.imagesList.get(PreviewImageActivity.selectedPos))){
                for(int i=0;i<DocumentsListActivity.imagesList.size();i++){
                    if(PreviewImageActivity.selectedImageUri.equals(DocumentsListActivity.imagesList.get(i))){
                        PreviewImageActivity.selectedPos=i;
                        break;
                    }
                }
            }
            // An out-of-range selectedPos throws here, and the outer catch then skips the rest of
            // the setup, including recognition.
            File fileToPreview=new File(DocumentsListActivity.imagesList.get(PreviewImageActivity.selectedPos));
            Uri uri=Uri.fromFile(fileToPreview);
            filename=fileToPreview.getName();

            // Caching is turned off so that an image file rewritten at the same path is loaded
            // again rather than served stale.
            RequestOptions requestOptions=new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true);
            Glide.with(getActivity()).load(uri).apply(requestOptions).into(imagePreviewIv);
            BottomNavigationView navigation = (BottomNavigationView)
                    view.findViewById(R.id.navigation_menu_top);
            navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListenerTop);
            refreshAgain=view.findViewById(R.id.refreshAgain);
            refreshAgain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With no connection, the helper shows its own dialog and nothing else
                    // happens.
                    if (!Utils.isNetworkConnected(getActivity(), true, R.style.AppCompatAlertDialogStyle)) {
                        return;
                    }
                    if(freebie < Constants.MAX_FREEBIE) {
                        // Clears the previous text before the new request; a single space is
                        // written rather than an empty string.
                        textEt.setText(" ");
                        runTextRecognition();
                    }
                    else {
                        // The upgrade dialog blocks only when ads are on and the count is exactly
                        // at the maximum; a count above the maximum, or ads turned off, runs
                        // recognition anyway.
                        if(Constants.SHOW_ADS && freebie==Constants.MAX_FREEBIE){
                            showUpgradeDialog();
                        }
                        else {
                            textEt.setText(" ");
                            runTextRecognition();
                        }
                    }
                }
            });
            regSwitchBtn=view.findViewById(R.id.regSwitchBtn);
            // textEt is looked up after the refresh listener is attached. That works because the
            // listener reads the field only when clicked, after this method has finished.
            textEt=view.findViewById(R.id.textEt);
            regSwitchBtn.setText(getString(R.string.img_lable),getString(R.string.text_lable))
                    .setOnSwitchListener((position, tabText) -> {
                        // Tabs are matched by their label text, so the strings passed to setText
                        // above must stay the same as these comparisons.
                        if(tabText.equals(getString(R.string.img_lable))){
                            textEt.setVisibility(View.INVISIBLE);
                            imagePreviewIv.setVisibility(View.VISIBLE);
                        }
                        else if(tabText.equals(getString(R.string.text_lable))){
                            textEt.setVisibility(View.VISIBLE);
                            imagePreviewIv.setVisibility(View.INVISIBLE);
                        }
                    });
            // Index 1 is the second label, text_lable, so the screen opens on the text view.
            regSwitchBtn.setSelectedTab(1);
            if (!Utils.isNetworkConnected(getActivity(), true, R.style.AppCompatAlertDialogStyle)) {
                return;
            }
            // The same quota gate as the refresh button, applied once when the view is first
            // shown.
            if(freebie < Constants.MAX_FREEBIE) {
                runTextRecognition();
            }
            else {
                if(Constants.SHOW_ADS && freebie==Constants.MAX_FREEBIE){
                    showUpgradeDialog();
                }
                else {
                    runTextRecognition();
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Upgrade opens the store screen with FLAG_ACTIVITY_CLEAR_TOP, which reuses an existing
     * instance in the task and clears the activities above it; "MayBe Later" only dismisses the
     * dialog.
     */
    private void showUpgradeDialog() {
        MaterialDialog dialog=new MaterialDialog.Builder(getActivity())
                .customView(R.layout.free_quota_over_layout,true)
                .positiveColorRes(R.color.green)
                .positiveText("Upgrade")
                .negativeText("MayBe Later")
                .negativeColorRes(R.color.red_text)
                .onPositive((dialog1, which) -> {
                    Intent intent=new Intent(getActivity(), StoreActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                })
                .onNegative((dialog12, which) -> dialog12.cancel())
                .show();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    /**
     * Must run before anything that uses context, activity or the two helpers; both helpers get
     * the same base activity, cast to BaseActivity.
     */
    private void setContext(){
        context=getBaseActivity();
        activity=getBaseActivity();
        createZipFile=new CreateZipFile(context,(BaseActivity) activity);
        createPdfAndPreview=new CreatePdfAndPreview(context,(BaseActivity) activity);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Top menu actions. Returning true marks the item as selected; branches that do not return
     * true end at the final return false.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListenerTop
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            try {
                if (item.getItemId() == R.id.navigation_back) {
                        getActivity().onBackPressed();
                        return true;
                } else if (item.getItemId() == R.id.navigation_pdf) {
                        ArrayList<String> listFiles = new ArrayList<>();
                        // The PDF is built from the current page only, written under
                        // filesDir/PdfFiles/ and keyed by DocumentsListActivity.key.
                        listFiles.add(DocumentsListActivity.imagesList.get(PreviewImageActivity.selectedPos));
                        try {
                            String path = getActivity().getFilesDir() + "/PdfFiles/";
                            createPdfAndPreview.createPdf(path, 0, listFiles, DocumentsListActivity.key, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                } else if (item.getItemId() == R.id.navigation_copy) {
                        ClipboardManager clipboard = (ClipboardManager)
                                getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        // Copies whatever is in the edit field now, including any edits the user
                        // made after recognition.
                        ClipData clip = ClipData.newPlainText("Ocr Result", textEt.getText().toString());
                        clipboard.setPrimaryClip(clip);
                        showToast("Ocr Data copied to Clipboard.");
                } else if (item.getItemId() == R.id.navigation_share) {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_SUBJECT, "Ocr Result");
                        intent.putExtra(Intent.EXTRA_TEXT, textEt.getText().toString());
                        startActivity(Intent.createChooser(
                                intent, getResources().getString(R.string.share_using)));
                        return true;
                } else if (item.getItemId() == R.id.navigation_delete) {
                        // Deletion happens only after confirmation. If the file is already
                        // missing, nothing is shown.
                        new MaterialDialog.Builder(getActivity())
                                .content("Are you sure to delete this Image!")
                                .positiveText(R.string.OK)
                                .negativeText(R.string.CANCEL)
                                .cancelable(false)
                                .iconRes(R.drawable.ic_dialog_alert)
                                .positiveColorRes(R.color.ytl_theme_blue_color)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        dialog.cancel();
                                        File files = new File(DocumentsListActivity.imagesList.get(PreviewImageActivity.selectedPos));
                                        if (files.exists()) {
                                            boolean deleted = files.delete();
                                            if (deleted) {
                                                Toast.makeText(context,"File Deleted Successfully.",Toast.LENGTH_LONG).show();
                                                // The directory map and image list are rebuilt
                                                // before the activity finishes, so the screen
                                                // underneath sees the list without the deleted file.
                                                updateRootDirectory();
                                                getActivity().finish();
                                            }
                                            else {
                                                Toast.makeText(context,"Error,Please try again later.",Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    }
                                })
                                .onNegative((dialog, which) -> dialog.cancel())
                                .show();
                        return true;
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
            return false;
        }
    };

    /**
     * Decodes the image at path and sends it to the system print service scaled to fit the page;
     * any error shows a short toast.
     */
    private void doPrint(String path) {
        try {
            PrintHelper printHelper = new PrintHelper(getActivity());
            printHelper.setScaleMode(PrintHelper.SCALE_MODE_FIT);
            printHelper.printBitmap("A-One Scanner Print", BitmapFactory.decodeFile(path));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(),"Error! Please try Again!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rebuilds MainActivity.directoryList as a TreeMap, using the descending comparator when
     * folderSortOrder is 1 and natural key order otherwise. It then scans filesDir/PdfConverter
     * through displayDirectoryContents and takes imagesList from the entry for
     * DocumentsListActivity.key.
     */
    private void updateRootDirectory() {
        org.renvavel.docscanner.helper.Utils utils = new org.renvavel.docscanner.helper.Utils(getActivity());
        if (MainActivity.folderSortOrder == 1) {
            MainActivity.directoryList = new TreeMap<>(new org.renvavel.docscanner.helper.Utils.DescOrder());
        } else {
            MainActivity.directoryList = new TreeMap<>();
        }
        String path = new File(getActivity().getFilesDir().getPath(), "/PdfConverter").toString();
        utils.displayDirectoryContents(new File(path), false);
        // TreeMap.get returns null when the key has no entry, so imagesList can end up null after
        // the last page of a document is deleted.
        DocumentsListActivity.imagesList = MainActivity.directoryList.get(DocumentsListActivity.key);
    }

    @Override
    public void setTAG(String TAG) {

    }

    @Override
    public void onClick(View view) {

    }
}
