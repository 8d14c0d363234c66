/*
 * Lets the user draw a signature on a SignaturePad, pick a fixed stroke width and a pen color, and
 * save the drawing as an image in the app's private files area. The width and color indices are
 * static, so the last choice carries over to the next time the screen opens. The color bottom
 * sheet calls back into the set*Color methods, and setSelectedValue stores a width index. When the
 * user saves, or when the intent already names a saved signature file, the bitmap goes into
 * SignatureLayout.bitmapTransparent. The activity then either just finishes or starts
 * NewSignatureStickerActivity with the incoming image path. onCreate must assign signaturePad
 * before any size or color method runs, because they all use it.
 */
package org.renvavel.docscanner;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.scanlibrary.common.BaseActivity;
import com.scanlibrary.utils.BitmapUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.renvavel.docscanner.amazepicture.SignatureLayout;
import org.renvavel.docscanner.fragment.ChooseColorBottomSheetDialog;
import org.renvavel.docscanner.stickerview.NewSignatureStickerActivity;

public class SignatureDialogActivity extends BaseActivity {
    SignaturePad signaturePad;
    /**
     * Target image path from the "path" extra; it is forwarded as "selectContent" to
     * NewSignatureStickerActivity, and an empty value makes saving only finish.
     */
    String imagePath;
    private FirebaseAnalytics mFirebaseAnalytics;

    ChooseColorBottomSheetDialog chooseColorBottomSheetDialog;
    /**
     * Static stroke-width index, read by the switch in onCreate; 1 to 8 map to widths 1 to 8, and
     * the default 3 gives 3-wide strokes.
     */
    public static int selectedPenIndex = 3;
    /**
     * Static color index, 1 being black. Each set*Color method writes the same number here that it
     * sends to the bottom sheet.
     */
    public static int selectedColorIndex = 1;
    ImageView size2,size3,size4,size5,size6,size7,size8;
    /**
     * File path of an already saved signature from the "selectedSignature" extra; when non-empty,
     * the drawing step is skipped entirely.
     */
    String selectedSignature;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sign);
        // Remove notification bar
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Any exception in setup is only printed, so the screen stays open with whatever part of
        // the setup had already run.
        try{
            // Obtain the FirebaseAnalytics instance.
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            mFirebaseAnalytics.setUserProperty("onCreate", "SignatureDialogActivity Page Opened");
            mFirebaseAnalytics.setCurrentScreen(this, "SignatureDialogActivity Opened", null);
            ButterKnife.bind(this);
            // Must be assigned before the switch below, since every size method dereferences
            // signaturePad.
            signaturePad =  findViewById(R.id.signature_pad);
            // Reapplies the last chosen width. A value outside 1..8 matches no case and leaves the
            // pad's own default widths.
            switch (selectedPenIndex){
                case 1 :
                    sizeOneClicked();
                    break;
                case 2 :
                    sizeTwoClicked();
                    break;
                case 3:
                    sizeThreeClicked();
                    break;
                case 4 :
                    sizeFourClicked();
                    break;
                case 5 :
                    sizeFiveClicked();
                    break;
                case 6 :
                    sizeSixClicked();
                    break;
                case 7:
                    sizeSevenClicked();
                    break;
                case 8 :
                    sizeEightClicked();
                    break;
            }
            getmActionBar().setTitle("Signature Pad");
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            // saveImageAndReturn writes signature files into this folder.
            File docsFolder = new File(getFilesDir() + "/PdfConverter/" + "Signatures");
            if (!docsFolder.exists()) {
                docsFolder.mkdir();
                Log.i("", "Created a new directory for sig Folder");
            }

            // Receive the image path and an optional previously saved signature
            Intent i = getIntent();
            imagePath = i.getStringExtra("path");
            selectedSignature = i.getStringExtra("selectedSignature");
            // All three callbacks are empty, so signing, finishing a stroke and clearing trigger
            // nothing here.
            signaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
                @Override
                public void onStartSigning() {

                }

                @Override
                public void onSigned() {

                }

                @Override
                public void onClear() {

                }
            });
            // Reuses a signature picked earlier instead of drawing a new one. Both null and an
            // empty path fall through to the normal drawing screen.
            if(selectedSignature != null && (!selectedSignature.equals(""))){
                File signatureFile = new File(selectedSignature);
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                Bitmap bitmap = BitmapFactory.decodeFile(signatureFile.getAbsolutePath(), bmOptions);
                // Scaling to the bitmap's own width and height keeps its dimensions. For example,
                // a 400x200 file stays 400x200.
                SignatureLayout.bitmapTransparent = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
                // With skipActivityInit set, the decoded bitmap is left in
                // SignatureLayout.bitmapTransparent and this screen only closes.
                if (NewSignatureStickerActivity.skipActivityInit) {
                    finish();
                } else {
                    Intent i2 = new Intent(SignatureDialogActivity.this, NewSignatureStickerActivity.class);
                    i2.putExtra("selectContent", imagePath);
                    // finish() right after the start removes this screen from the back stack, so
                    // Back from the sticker screen does not return here.
                    startActivityForResult(i2, 4022);
                    finish();
                }
            }


        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The size methods set min and max width to the same value. SignaturePad then draws a constant
     * width regardless of stroke speed, for example always 1 here.
     */
    public void sizeOneClicked(){
        signaturePad.setMinWidth(1);
        signaturePad.setMaxWidth(1);
    }
    public void sizeTwoClicked(){
        signaturePad.setMinWidth(2);
        signaturePad.setMaxWidth(2);
    }
    public void sizeThreeClicked(){
        signaturePad.setMinWidth(3);
        signaturePad.setMaxWidth(3);
    }
    public void sizeFourClicked(){
        signaturePad.setMinWidth(4);
        signaturePad.setMaxWidth(4);

    }
    public void sizeFiveClicked(){
        signaturePad.setMinWidth(5);
        signaturePad.setMaxWidth(5);
    }
    public void sizeSixClicked(){
        signaturePad.setMinWidth(6);
        signaturePad.setMaxWidth(6);
    }
    public void sizeSevenClicked(){
        signaturePad.setMinWidth(7);
        signaturePad.setMaxWidth(7);
    }
    public void sizeEightClicked(){
        signaturePad.setMinWidth(8);
        signaturePad.setMaxWidth(8);

    }


    /**
     * Each color method sets the pen color first, then tells the bottom sheet which swatch to
     * mark, then stores the index. The sheet is only created from the pen or color menu items. If
     * that call throws, the pen color has still changed but selectedColorIndex keeps its old
     * value.
     */
    public void setBlueDarkColor(View view){
        try{
            signaturePad.setPenColor(getResources().getColor(R.color.blue_accent_700));
            chooseColorBottomSheetDialog.updateSelectedColorValue(2);
            selectedColorIndex = 2;
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Index 10 pairs with baby_blue. The same number goes to the sheet and to the static field, so
     * they stay in step.
     */
    public void setBabyBlueColor(View view){
        try{
            signaturePad.setPenColor(getResources().getColor(R.color.baby_blue));
            chooseColorBottomSheetDialog.updateSelectedColorValue(10);
            selectedColorIndex = 10;
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Index 11 pairs with the cardBack color resource.
     */
    public void setbackgroundCardBackColor(View view){
        try{
            signaturePad.setPenColor(getResources().getColor(R.color.cardBack));
            chooseColorBottomSheetDialog.updateSelectedColorValue(11);
            selectedColorIndex = 11;
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Index 12 pairs with the Java_third_add_on_top color resource.
     */
    public void setblueLightColor(View view){
        try{
            signaturePad.setPenColor(getResources().getColor(R.color.Java_third_add_on_top));
            chooseColorBottomSheetDialog.updateSelectedColorValue(12);
            selectedColorIndex = 12;
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public void setYelowGreenColor(View view){
        try{
            signaturePad.setPenColor(getResources().getColor(R.color.yellow_green));
            chooseColorBottomSheetDialog.updateSelectedColorValue(7);
            selectedColorIndex = 7;
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Index 4 pairs with colorPrimary.
     */
    public void setBlueColor(View v){
        try{
            signaturePad.setPenColor(getResources().getColor(R.color.colorPrimary));
            chooseColorBottomSheetDialog.updateSelectedColorValue(4);
            selectedColorIndex = 4;
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public void setGreyColor(View v){
        try{
            signaturePad.setPenColor(getResources().getColor(R.color.grey_70));
            chooseColorBottomSheetDialog.updateSelectedColorValue(3);
            selectedColorIndex = 3;
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public void setRedColor(View v){
        try{
            signaturePad.setPenColor(getResources().getColor(R.color.redcarpet_accent));
            chooseColorBottomSheetDialog.updateSelectedColorValue(5);
            selectedColorIndex = 5;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void setOrangeColor(View v){
        try{
            signaturePad.setPenColor(getResources().getColor(R.color.orange));
            chooseColorBottomSheetDialog.updateSelectedColorValue(9);
            selectedColorIndex = 9;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void setGreenColor(View v){
        try{
            signaturePad.setPenColor(getResources().getColor(R.color.green));
            chooseColorBottomSheetDialog.updateSelectedColorValue(8);
            selectedColorIndex = 8;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void setYellowColor(View v){
        try{
            signaturePad.setPenColor(getResources().getColor(R.color.yellow));
            chooseColorBottomSheetDialog.updateSelectedColorValue(6);

            selectedColorIndex = 6;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Index 1 is black, which matches the default value of selectedColorIndex.
     */
    public void setBlackColor(View v){
        try{
            signaturePad.setPenColor(getResources().getColor(R.color.black));
            chooseColorBottomSheetDialog.updateSelectedColorValue(1);

            selectedColorIndex = 1;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Saves the drawn signature and then moves on in the same way onCreate does for a preselected
     * file. It only acts when the pad yields a bitmap; a null result shows the "draw first"
     * message instead.
     */
    private void saveImageAndReturn() {
        // The true argument asks SignaturePad to trim the blank space around the strokes. The
        // result is kept in the shared static field, where the sticker screen can read it.
        SignatureLayout.bitmapTransparent = signaturePad.getTransparentSignatureBitmap(true);
        if (SignatureLayout.bitmapTransparent != null) {
            try {
                // Marks the bitmap as carrying alpha so that the transparent background is kept
                // when it is encoded below.
                SignatureLayout.bitmapTransparent.setHasAlpha(true);
                Date time = Calendar.getInstance().getTime();
                BitmapUtils.getMonth(time);
                BitmapUtils.getDay(time);
                @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHH:mm:ss");
                // The name comes from the date and clock time. For example, 2024-03-01 14:05:09 becomes
                // "20240301140509" and the file SIGN_20240301140509. Only saves within the same second
                // share a name, and the false append flag makes the later file replace the earlier one.
                String randomText = sdf.format(time).replace(":","");
                String imageName = "SIGN_"+randomText;
                String filePath = getFilesDir() + "/PdfConverter/" + "Signatures/"+imageName + ".jpg";
                File file = new File(filePath);
                FileOutputStream outputStream = new FileOutputStream(file, false);
                // PNG is used so the transparency survives; PNG is lossless, so the quality value
                // 100 has no effect.
                SignatureLayout.bitmapTransparent.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                outputStream.flush();
                outputStream.close();
                // If imagePath is empty there is no image to place the signature on, so the screen
                // just closes after saving.
                if (NewSignatureStickerActivity.skipActivityInit || imagePath.equalsIgnoreCase("")) {
                    finish();
                } else {
                    Intent i = new Intent(SignatureDialogActivity.this, NewSignatureStickerActivity.class);
                    i.putExtra("selectContent", imagePath);
                    startActivityForResult(i, 4022);
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
                showToast(getString(R.string.restart_app_and_try_again));
            }
        } else {
            showToast(getString(R.string.please_draw_sign_first));
        }
    }

    private void shareImage() {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_signature_dialog, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The home/up arrow reports RESULT_CANCELED and closes without saving; the call then
            // falls through to the superclass handler.
                setResult(RESULT_CANCELED);
                finish();

        } else if (id == R.id.clear_sign) {
                // Clears the drawing only; the static width and color choices are kept.
                signaturePad.clear();
                return true;

        } else if (id == R.id.orientation_sign) {
                Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
                // getOrientation gives the current Surface rotation constant, which decides the
                // orientation requested next.
                int rotation = display.getOrientation();

                // Only ROTATION_90 locks landscape; 0, 180 and 270 all request portrait. A device
                // held at 90 degrees is therefore fixed in landscape.
                switch(rotation) {
                    case Surface.ROTATION_90:
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        break;
                    case Surface.ROTATION_180:
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        break;
                    default:
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                return true;

        } else if (id == R.id.save_sign) {
                saveImageAndReturn();
                return true;

        } else if (id == R.id.save_share) {
                shareImage();
                return true;

        } else if (id == R.id.sheet_pen) {
                // A new sheet is created on each tap and replaces the field, so the color methods
                // always report to the sheet shown most recently.
                chooseColorBottomSheetDialog = new ChooseColorBottomSheetDialog();
                chooseColorBottomSheetDialog.show(getSupportFragmentManager(), chooseColorBottomSheetDialog.getTag());
                return true;

        } else if (id == R.id.sheet_color) {
                chooseColorBottomSheetDialog = new ChooseColorBottomSheetDialog();
                chooseColorBottomSheetDialog.show(getSupportFragmentManager(), chooseColorBottomSheetDialog.getTag());
                return true;
       }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Only updates the static index; the pad's current width is unchanged until onCreate runs
     * again and reapplies it.
     */
    public void setSelectedValue(int selectedPenIndex) {
        SignatureDialogActivity.selectedPenIndex = selectedPenIndex;
    }

    @Override
    public void replaceView() {

    }


    @Override
    public void onFragmentInteraction(Uri uri) {

    }
}
