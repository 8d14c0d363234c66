/*
 * Lets the user place a signature bitmap and text on a document image and write the result back to
 * disk. onCreate reads an image path from the launching intent and decodes it into mainImage. It
 * then sizes the bottom bar by exact screen metrics, configures the StickerView and drops in the
 * signature bitmap held in the static SignatureLayout.bitmapTransparent. Menu taps route to
 * placing that signature again, opening a text dialog that either adds a TextSticker or tiles a
 * rotated watermark into mainImage, removing the selected sticker, or resetting. An image picked
 * with request code 999 is cropped with UCrop and stored back into the same static field, and
 * saving writes the sticker view to the original path before finishing.
 */
package org.renvavel.docscanner.stickerview;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Layout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.scanlibrary.common.BaseActivity;
import com.scanlibrary.common.BaseFragment;
import com.watermark.androidwm.WatermarkBuilder;
import com.watermark.androidwm.bean.WatermarkText;
import com.xiaopo.flying.sticker.BitmapStickerIcon;
import com.xiaopo.flying.sticker.DeleteIconEvent;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;
import com.xiaopo.flying.sticker.ZoomIconEvent;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;

import org.renvavel.docscanner.R;
import org.renvavel.docscanner.amazepicture.SignatureLayout;
import org.renvavel.docscanner.fragment.SignatureBottomSheetFragment;

/**
 * Editing state lives in fields that the text dialog writes and addText and addTextGrid read: text
 * color, font index and alpha. The crop output file is also kept here between two activity
 * results, so the order in which dialogs, menus and results run decides what each method sees.
 */
public class NewSignatureStickerActivity extends BaseActivity {

    private static final String TAG = NewSignatureStickerActivity.class.getSimpleName();
    /**
     * Layer that holds and draws the draggable stickers; saveImage writes its content to path, and
     * reset and testRemove change what it holds.
     */
    private StickerView stickerView;



    /**
     * Text sticker prepared in setStickerView with placeholder text; testReplace hands it to the
     * sticker view's replace call.
     */
    private TextSticker sticker;

    /**
     * Text color chosen in the text dialog; openGetTextInputDialog sets it back to black on every
     * open, and addText and addTextGrid read it when the user confirms.
     */
    public int selectedTextColor=Color.BLACK;
    /**
     * Font index written by the dialog's spinner; addText maps 0 to 33 to bundled font files and
     * any other value to sansserif. It is not reset when the dialog opens again.
     */
    public int selectedPosition=0;



    ImageView mainImage;
    Toolbar toolbar;
    /**
     * Image path taken from the intent extra. It is the decode source in onCreate, the write
     * target in saveImage, and the value handed to the signature bottom sheet.
     */
    String path;
    private Button saveOptionBtn,newSignBtn;
    private ImageButton backbutton;
    private RelativeLayout optionLayoutRr;
    /**
     * Pixel size of the decoded image. addDisplayMatricsChecks compares it to 2200 by 3400 to
     * choose FIT_XY, so it must be set before that method runs; it stays 0 when nothing decodes.
     */
    private int mainImageWidth;
    private int mainImageHeight;
    /**
     * Request code whose result is added straight away as a drawable sticker, unlike 999, whose
     * result goes through cropping first.
     */
    private int PERM_RQST_CODE = 110;
    public String selectedTextFont="sansserif";
    /**
     * Static, so there is one value for all instances: onCreate sets it true and onDestroy sets it
     * false, letting other code tell whether this screen is alive.
     */
    public static boolean skipActivityInit=false;
    /**
     * Handler for the alternate menu that addDisplayMatricsChecks shows on compact screens.
     * Returning true marks the tapped item as selected; an unknown id returns false and changes
     * nothing.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListenerTopHidden
            = item -> {
        if (item.getItemId() == R.id.navigation_add) {
            // Places another copy of the stored signature bitmap.
            testAdd();

            return true;
        }
       else if (item.getItemId() == R.id.navigation_add_watermark) {
           // Each text dialog starts fully opaque; only moving the dialog's seek bar lowers this
           // value.
           textAlphaActual=255;
           // false opens the dialog in sticker mode, with the font picker shown and OK calling
           // addText.
           openGetTextInputDialog(false);
            return true;
        }
        else if (item.getItemId() == R.id.navigation_reset) {

            reset();
            return true;
        }else if (item.getItemId() == R.id.navigation_lock) {
            // The lock item opens the same dialog in watermark mode, which tiles the text into
            // mainImage instead of adding a sticker.
            testLock();
            return true;
        }
        else if (item.getItemId() == R.id.navigation_remove) {
                    testRemove();
                   return true;
                }

        return false;
    };

    /**
     * Handler for the regular bottom menu. It maps the same ids to the same actions as the
     * hidden-bar handler, so whichever menu is visible behaves alike.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListenerTop
            = item -> {
        if (item.getItemId() == R.id.navigation_add) {
            testAdd();

            return true;
        }
        else if (item.getItemId() == R.id.navigation_add_watermark) {
            textAlphaActual=255;
            openGetTextInputDialog(false);
            return true;
        }else if (item.getItemId() == R.id.navigation_reset) {
            reset();
            return true;
        }else if (item.getItemId() == R.id.navigation_lock) {
            testLock();
            return true;
        }else if (item.getItemId() == R.id.navigation_remove) {
                    testRemove();
                    return true;
                }

        return false;
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setLocale();
            setContentView(R.layout.new_signature_sticker_layout);
            skipActivityInit=true;
            // Null when the launcher did not set the extra. No image is decoded then, but setup
            // goes on and the screen opens without a document.
            path=getPreferenceStringContent();

            stickerView = findViewById(R.id.sticker_view);
            toolbar=findViewById(R.id.toolbar);
            mainImage=findViewById(R.id.mainImage);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.add_signature_menu));
            optionLayoutRr=findViewById(R.id.optionLayoutRr);
            saveOptionBtn=findViewById(R.id.saveOptionBtn);
            saveOptionBtn.setOnClickListener(view -> saveImage());

            newSignBtn=findViewById(R.id.newSignBtn);
            // Shares changeSignatureImage with the change_signature menu item.
            newSignBtn.setOnClickListener(view -> changeSignatureImage());

            backbutton=findViewById(R.id.backbutton);
            // The on-screen back button goes through onBackPressed, so it shows the same
            // save-or-discard dialog as the system back key.
            backbutton.setOnClickListener(view -> onBackPressed());

            if(path!=null){
                // decodeFile returns null for a missing or non-image file. On success the
                // full-size bitmap is shown in mainImage.
                Bitmap bitmap=BitmapFactory.decodeFile(path);
                if(bitmap!=null){
                    // Recorded here because addDisplayMatricsChecks, which runs after this block,
                    // reads both values.
                    mainImageWidth=bitmap.getWidth();
                    mainImageHeight=bitmap.getHeight();
                    mainImage.setImageBitmap(bitmap);
                }else {
                    // finish only schedules closing: the toast still shows and the rest of
                    // onCreate still runs on the finishing activity.
                    finish();
                    showToast(getString(R.string.please_select_file_to_place_signature_first));
                }
            }

           // Must come after the decode above, since it reads mainImageWidth and mainImageHeight.
           addDisplayMatricsChecks();
            // Installs the icons and listener, then places the current signature.
            setStickerView();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // Adjusts the bottom bar height and the visible menus for specific screen configurations
    private void addDisplayMatricsChecks() {
        // The branches below match an exact pixel width and densityDpi plus a height window, and
        // the first match wins, so overlaps are settled by order. Example: 1440x2720 at 560 dpi
        // hits the first branch, which gives a 450 px bar, and never reaches the 2700 to 2800
        // branch, which therefore only catches heights 2751 to 2799.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        int width= metrics.widthPixels;

        int dpi = metrics.densityDpi;
        float scaledDensity = metrics.scaledDensity;
        BottomNavigationView navigation_menu_signature_bottom_hidden =  findViewById(R.id.navigation_menu_signature_bottom_hidden);
        // Both menus get their listener here; the branches below decide which one the user
        // actually sees.
        navigation_menu_signature_bottom_hidden.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListenerTopHidden);
        /***BOTTOM NAVIGATION MENU **/
        BottomNavigationView navigation_menu_signature_bottom =  findViewById(R.id.navigation_menu_signature_bottom);
        navigation_menu_signature_bottom.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListenerTop);
        LinearLayout bottomRl=findViewById(R.id.bottomRl);
        // This is the bottom bar's live params object. Each branch changes height in raw pixels
        // and passes it back through setLayoutParams so the bar is laid out again.
        ViewGroup.LayoutParams layoutParams=bottomRl.getLayoutParams();
        float density = getResources().getDisplayMetrics().density;

        Log.i(" LOG INFO", "width of image in the screen"+width+" height "+height+" dpi "+dpi);
        if(width==1440&&height>2650&&height<=2750&&dpi==560){
            ViewGroup.LayoutParams layoutParamsx=bottomRl.getLayoutParams();
            // Heights are raw pixels, not dp, so each value only fits the one screen it is paired
            // with.
            layoutParamsx.height=450;
            bottomRl.setLayoutParams(layoutParamsx);

        }
        else if(width==1080&&height>1990&&height<2160&&dpi==400){
            // Example: a 1080x2000 screen at 400 dpi lands here and gets a 175 px bar.
            layoutParams.height=175;
            bottomRl.setLayoutParams(layoutParams);
        }
        else if(width==1440&&height>2360&&height<2450&&dpi==560){
            layoutParams.height=80;
            bottomRl.setLayoutParams(layoutParams);
            // Compact layout: the action bar is hidden and its buttons in optionLayoutRr are
            // shown. The hidden-bar menu takes over, while the regular menu is INVISIBLE, which
            // keeps its space in the layout unlike GONE.
            getSupportActionBar().hide();
            optionLayoutRr.setVisibility(View.VISIBLE);
            navigation_menu_signature_bottom_hidden.setVisibility(View.VISIBLE);
            navigation_menu_signature_bottom.setVisibility(View.INVISIBLE);

        }else if(width==1080&&height>2050&&height<2150&&dpi==440){
            layoutParams.height=200;
            bottomRl.setLayoutParams(layoutParams);

        }else if(width==1080&&height>1950&&height<2050&&dpi==440){
            layoutParams.height=140;
            bottomRl.setLayoutParams(layoutParams);
        }
        else if(width==1080&&height>1750&&height<1850&&dpi==420){
            layoutParams.height=57;
            bottomRl.setLayoutParams(layoutParams);
            getSupportActionBar().hide();
            optionLayoutRr.setVisibility(View.VISIBLE);
            navigation_menu_signature_bottom_hidden.setVisibility(View.VISIBLE);
            navigation_menu_signature_bottom.setVisibility(View.INVISIBLE);

        }else if(width==1080&&height>2030&&height<2110&&dpi==480){
            layoutParams.height=210;
            bottomRl.setLayoutParams(layoutParams);

        }else if(width==480&&height>810&&height<900&&dpi==240) {
            layoutParams.height=50;
            bottomRl.setLayoutParams(layoutParams);
            getSupportActionBar().hide();
            // Only an image of exactly 2200x3400 pixels is stretched with FIT_XY, which ignores
            // aspect ratio; other sizes keep the scale type from the layout.
            if(mainImageWidth==2200&&mainImageHeight==3400){
                mainImage.setScaleType(ImageView.ScaleType.FIT_XY);
            }

            optionLayoutRr.setVisibility(View.VISIBLE);
            navigation_menu_signature_bottom_hidden.setVisibility(View.VISIBLE);
            navigation_menu_signature_bottom.setVisibility(View.INVISIBLE);

        }else if(width==480&&height>600&&height<1000&&dpi==240) {
            layoutParams.height=20;
            bottomRl.setLayoutParams(layoutParams);
            getSupportActionBar().hide();
            optionLayoutRr.setVisibility(View.VISIBLE);
            navigation_menu_signature_bottom_hidden.setVisibility(View.VISIBLE);
            navigation_menu_signature_bottom.setVisibility(View.INVISIBLE);

        }
        else if(width==720&&height>1150&&height<1250&&dpi==320){
            layoutParams.height=40;
            bottomRl.setLayoutParams(layoutParams);
            getSupportActionBar().hide();
            optionLayoutRr.setVisibility(View.VISIBLE);
            navigation_menu_signature_bottom_hidden.setVisibility(View.VISIBLE);
            navigation_menu_signature_bottom.setVisibility(View.INVISIBLE);


        }else if(width==720&&height>1240&&height<1330&&dpi==320){
            layoutParams.height=120;
            bottomRl.setLayoutParams(layoutParams);
            getSupportActionBar().hide();
            optionLayoutRr.setVisibility(View.VISIBLE);
            navigation_menu_signature_bottom_hidden.setVisibility(View.VISIBLE);
            navigation_menu_signature_bottom.setVisibility(View.INVISIBLE);

        }else if(width==800&&height>1235&&height<1325&&dpi==160){
            // A height of 0 collapses the bottom bar entirely.
            layoutParams.height=0;
            bottomRl.setLayoutParams(layoutParams);
            getSupportActionBar().hide();
            optionLayoutRr.setVisibility(View.VISIBLE);
            navigation_menu_signature_bottom_hidden.setVisibility(View.VISIBLE);
            navigation_menu_signature_bottom.setVisibility(View.INVISIBLE);


        }else if(width==800&&height>1160&&height<1265&&dpi==213
                ||(width==1200&&height>1775&&height<1875&&dpi==320)
                ||(width==1536&&height>1875&&height<2400&&dpi==320)
                ||(width==1800&&height>2400&&height<2500&&dpi==320)
        ){

            layoutParams.height=0;
            bottomRl.setLayoutParams(layoutParams);
            getSupportActionBar().hide();
            if(mainImageWidth==2200&&mainImageHeight==3400){
                mainImage.setScaleType(ImageView.ScaleType.FIT_XY);
            }
            optionLayoutRr.setVisibility(View.VISIBLE);
            navigation_menu_signature_bottom_hidden.setVisibility(View.VISIBLE);
            navigation_menu_signature_bottom.setVisibility(View.INVISIBLE);


        }else if(width==1080&&height>1870&&height<1980&&dpi==480){

            layoutParams.height=190;
            bottomRl.setLayoutParams(layoutParams);
            getSupportActionBar().hide();
            optionLayoutRr.setVisibility(View.VISIBLE);
            navigation_menu_signature_bottom_hidden.setVisibility(View.VISIBLE);
            navigation_menu_signature_bottom.setVisibility(View.INVISIBLE);

        }else if(width==1600&&height>2300&&height<2500&&dpi==320){

            layoutParams.height=0;
            bottomRl.setLayoutParams(layoutParams);
            getSupportActionBar().hide();
            if(mainImageWidth==2200&&mainImageHeight==3400){
                mainImage.setScaleType(ImageView.ScaleType.FIT_XY);
            }
            optionLayoutRr.setVisibility(View.VISIBLE);
            navigation_menu_signature_bottom_hidden.setVisibility(View.VISIBLE);
            navigation_menu_signature_bottom.setVisibility(View.INVISIBLE);

        }else if(width==600&&height>800&&height<1325&&dpi==160){

            layoutParams.height=0;
            bottomRl.setLayoutParams(layoutParams);
            getSupportActionBar().hide();
            if(mainImageWidth==2200&&mainImageHeight==3400){
                mainImage.setScaleType(ImageView.ScaleType.FIT_XY);
            }
            optionLayoutRr.setVisibility(View.VISIBLE);
            navigation_menu_signature_bottom_hidden.setVisibility(View.VISIBLE);
            navigation_menu_signature_bottom.setVisibility(View.INVISIBLE);

        }
        else if(width==1080&&height>2200&&height<2300&&dpi==360){

            // Example: 1080x2250 at 360 dpi gives a 385 px bar.
            layoutParams.height=385;
            bottomRl.setLayoutParams(layoutParams);
        }
        else if(width==1440&&height>3000&&height<3100&&dpi==560){
            // Both 1440-wide windows here, 3001 to 3099 and 2901 to 2999, get the same 540 px bar.
            layoutParams.height=540;
            bottomRl.setLayoutParams(layoutParams);
        }
        else if(width==1440&&height>2900&&height<3000&&dpi==560){
            layoutParams.height=540;
            bottomRl.setLayoutParams(layoutParams);
        }
        else if(width==1440&&height>2700&&height<2800&&dpi==560){
            ViewGroup.LayoutParams layoutParamsx=bottomRl.getLayoutParams();

            layoutParamsx.height=290;
            bottomRl.setLayoutParams(layoutParamsx);
        }
        else if(width==1080&&height>2100&&height<2300&&dpi==400){
            ViewGroup.LayoutParams layoutParamsx=bottomRl.getLayoutParams();

            layoutParamsx.height=350;
            bottomRl.setLayoutParams(layoutParamsx);
        }
        else if(width==1440&&height>2460&&height<2660&&dpi==640){
            ViewGroup.LayoutParams layoutParamsx=bottomRl.getLayoutParams();
            layoutParamsx.height=0;
            bottomRl.setLayoutParams(layoutParamsx);
            getSupportActionBar().hide();
            if(mainImageWidth==2200&&mainImageHeight==3400){
                mainImage.setScaleType(ImageView.ScaleType.FIT_XY);
            }
            optionLayoutRr.setVisibility(View.VISIBLE);
            navigation_menu_signature_bottom_hidden.setVisibility(View.VISIBLE);
            navigation_menu_signature_bottom.setVisibility(View.INVISIBLE);

        }
        else if(width==1440&&height>2460&&height<2660&&dpi==560){

            ViewGroup.LayoutParams layoutParamsx=bottomRl.getLayoutParams();
            layoutParamsx.height=0;
            bottomRl.setLayoutParams(layoutParamsx);
            getSupportActionBar().hide();
            if(mainImageWidth==2200&&mainImageHeight==3400){
                mainImage.setScaleType(ImageView.ScaleType.FIT_XY);
            }
            optionLayoutRr.setVisibility(View.VISIBLE);
            navigation_menu_signature_bottom_hidden.setVisibility(View.VISIBLE);
            navigation_menu_signature_bottom.setVisibility(View.INVISIBLE);


        }else if(width==720&&height>1350&&height<1550&&dpi==260){

            // For 720-wide screens in this height window, the bar grows with density from 200 px
            // at 260 dpi to 270 px at 330 dpi. A density between the listed values, such as 265,
            // matches none of them and falls through to the tablet or default branch.
            ViewGroup.LayoutParams layoutParamsx=bottomRl.getLayoutParams();
            layoutParamsx.height=200;
            bottomRl.setLayoutParams(layoutParamsx);

        }else if(width==720&&height>1350&&height<1550&&dpi==270){
            ViewGroup.LayoutParams layoutParamsx=bottomRl.getLayoutParams();
            layoutParamsx.height=210;
            bottomRl.setLayoutParams(layoutParamsx);

        }else if(width==720&&height>1350&&height<1550&&dpi==280){
            ViewGroup.LayoutParams layoutParamsx=bottomRl.getLayoutParams();
            layoutParamsx.height=220;
            bottomRl.setLayoutParams(layoutParamsx);

        }else if(width==720&&height>1350&&height<1550&&dpi==290){
            ViewGroup.LayoutParams layoutParamsx=bottomRl.getLayoutParams();
            layoutParamsx.height=230;
            bottomRl.setLayoutParams(layoutParamsx);

        }else if(width==720&&height>1350&&height<1550&&dpi==300){
            ViewGroup.LayoutParams layoutParamsx=bottomRl.getLayoutParams();
            layoutParamsx.height=245;
            bottomRl.setLayoutParams(layoutParamsx);

        }else if(width==720&&height>1350&&height<1550&&dpi==310){
            ViewGroup.LayoutParams layoutParamsx=bottomRl.getLayoutParams();
            layoutParamsx.height=250;
            bottomRl.setLayoutParams(layoutParamsx);

        }else if(width==720&&height>1350&&height<1550&&dpi==320){
            ViewGroup.LayoutParams layoutParamsx=bottomRl.getLayoutParams();
            layoutParamsx.height=260;
            bottomRl.setLayoutParams(layoutParamsx);

        }else if(width==720&&height>1350&&height<1550&&dpi==330){
            ViewGroup.LayoutParams layoutParamsx=bottomRl.getLayoutParams();
            layoutParamsx.height=270;
            bottomRl.setLayoutParams(layoutParamsx);

        }
        else if (getResources().getBoolean(R.bool.is_tablet)){
            //tablet
            if(width<height){
                //portrait mode
                layoutParams.height=0;
                // Reached only when no exact screen matched and the is_tablet resource is true; in
                // portrait the bar collapses to 0.
                if(mainImageWidth==2200&&mainImageHeight==3400){
                    mainImage.setScaleType(ImageView.ScaleType.FIT_XY);
                }

            }
            // In landscape the height is left as it was, so this call simply reapplies the
            // layout's own value.
            bottomRl.setLayoutParams(layoutParams);


            // Tablets use the compact layout in both orientations.
            getSupportActionBar().hide();
            optionLayoutRr.setVisibility(View.VISIBLE);
            navigation_menu_signature_bottom_hidden.setVisibility(View.VISIBLE);
            navigation_menu_signature_bottom.setVisibility(View.INVISIBLE);
        }
        else {
            // Phones with no matching metrics keep the regular bar and only pick a scale type:
            // FIT_XY for a 2200x3400 image, otherwise FIT_CENTER, which keeps the aspect ratio.
            if(mainImageWidth==2200&&mainImageHeight==3400){
                mainImage.setScaleType(ImageView.ScaleType.FIT_XY);
            }else {
                mainImage.setScaleType(ImageView.ScaleType.FIT_CENTER);

            }

        }
    }

    private void loadSticker() {
        // Adds the signature from the static SignatureLayout.bitmapTransparent, anchored at the
        // right-bottom corner; nothing happens while that field is null. Called during setup and
        // by reset.
        if(SignatureLayout.bitmapTransparent!=null){
            Drawable bitmapCanvasDrawable = new BitmapDrawable(getResources(), SignatureLayout.bitmapTransparent);
            stickerView.addSticker(new DrawableSticker(bitmapCanvasDrawable), Sticker.Position.RIGHT | Sticker.Position.BOTTOM);
        }
    }

    private void setStickerView() {
        // The close icon at the top-left corner deletes a sticker and the scale icon at the
        // bottom-right corner zooms it; setIcons applies this pair to every sticker.
        BitmapStickerIcon deleteIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.sticker_ic_close_white_18dp),
                BitmapStickerIcon.LEFT_TOP);
        deleteIcon.setIconEvent(new DeleteIconEvent());

        BitmapStickerIcon zoomIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.sticker_ic_scale_white_18dp),
                BitmapStickerIcon.RIGHT_BOTOM);
        zoomIcon.setIconEvent(new ZoomIconEvent());

        stickerView.setIcons(Arrays.asList(deleteIcon, zoomIcon));

        stickerView.setBackgroundColor(Color.WHITE);
        // Unlocked so stickers respond to touch; constrained asks the library to keep stickers
        // within the view's bounds.
        stickerView.setLocked(false);
        stickerView.setConstrained(true);


            // Not added to the view here; it is only kept so testReplace has a prepared text
            // sticker.
            sticker=new TextSticker(this);
            sticker.setDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.sticker_transparent_background));
            sticker.setText("Confidential");
            sticker.setTextColor(selectedTextColor);
            sticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
            // Runs after setDrawable and setText, because it sizes the text from both.
            sticker.resizeText();

        stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerAdded(@NonNull Sticker sticker) {
                Log.d(TAG, "onStickerAdded");
            }

            @Override
            public void onStickerClicked(@NonNull Sticker sticker) {
                // Clicking a text sticker passes it to replace and forces a redraw; clicks on
                // drawable stickers are only logged.
                if (sticker instanceof TextSticker) {
                    stickerView.replace(sticker);
                    stickerView.invalidate();
                }
                Log.d(TAG, "onStickerClicked");
            }

            @Override
            public void onStickerDeleted(@NonNull Sticker sticker) {
                Log.d(TAG, "onStickerDeleted");
            }

            @Override
            public void onStickerDragFinished(@NonNull Sticker sticker) {
                Log.d(TAG, "onStickerDragFinished");
            }

            @Override
            public void onStickerTouchedDown(@NonNull Sticker sticker) {
                Log.d(TAG, "onStickerTouchedDown");
            }

            @Override
            public void onStickerZoomFinished(@NonNull Sticker sticker) {
                Log.d(TAG, "onStickerZoomFinished");
            }

            @Override
            public void onStickerFlipped(@NonNull Sticker sticker) {
                Log.d(TAG, "onStickerFlipped");
            }

            @Override
            public void onStickerDoubleTapped(@NonNull Sticker sticker) {
                Log.d(TAG, "onDoubleTapped: double tap will be with two click");
            }
        });
        // Runs last, so the first signature sticker already has the icons and the listener set
        // above.
        loadSticker();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen directly and leaving goes through
        // this dialog. Save writes the file and finishes, or shows a toast and stays if writing
        // fails. Discard finishes without writing.
        new MaterialDialog.Builder(this)
                .title(getResources().getString(R.string.save_image))
                .content(getResources().getString(R.string.save_your_changes))
                .positiveColorRes(R.color.dull_lime_second_add_on_top)
                .positiveText(getResources().getString(R.string.action_save))
                .negativeText(getResources().getString(R.string.Discard))
                .onPositive((dialog, action) -> {
                    saveImage();
                    // The dialog is cancelled after saveImage has already called finish on
                    // success.
                    dialog.cancel();
                })
                .onNegative((dialog, action) -> {
                    dialog.cancel();
                    finish();
                })
                .show();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates menu_save, whose items onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    protected String getPreferenceStringContent() {
        // Returns null when the launching intent has no selectContent extra, a case onCreate
        // allows for.
        return getIntent().getStringExtra("selectContent");
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void replaceView() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action-bar up arrow behaves like back, so it also opens the save-or-discard dialog.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (id == R.id.change_signature) {
            changeSignatureImage();
            return true;
        }
        if (id == R.id.item_save) {
            saveImage();
            return true;
        }
        // Ids not handled here go to the superclass.
        return super.onOptionsItemSelected(item);
    }

    private void changeSignatureImage() {

        // Opens the signature bottom sheet, passing it the current image path.
        showBottomSheetDialogFragment();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static flag that onCreate set.
        skipActivityInit=false;
    }

    private void saveImage() {
        try {
            // The target is the same path the document was decoded from. A null path makes new
            // File throw, which is caught below with the toast.
            File file = new File(path);
            // save writes the sticker view's content to that file.
            stickerView.save(file);

            // Reached only if save returned without throwing; on any failure the activity stays
            // open.
            finish();

        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(NewSignatureStickerActivity.this, "Unable to save image", Toast.LENGTH_SHORT).show();
        }

    }


    public void testReplace() {
        // replace returns whether it succeeded, and a toast reports either outcome.
        if (stickerView.replace(sticker)) {
            Toast.makeText(NewSignatureStickerActivity.this, getResources().getString(R.string.replace_sticker_success), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(NewSignatureStickerActivity.this, getResources().getString(R.string.replace_sticker_failed), Toast.LENGTH_SHORT).show();
        }
    }

    public void openImagePicIntent() {
        // Picks any image type with request code 999. onActivityResult sends that result on to
        // UCrop.
        Intent galleryIntent = new Intent(Intent.ACTION_PICK);
        galleryIntent.setType("image/*");
        galleryIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(galleryIntent, 999);
    }

    public void testLock() {
        // Resets opacity to full, then opens the dialog in watermark mode so OK calls addTextGrid.
        textAlphaActual=255;
        openGetTextInputDialog(true);

    }

    /**
     * Crop destination kept between the two activity results, so a cancelled crop can delete the
     * file it was given.
     */
    File uCropFile;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Branches are tested in order and the first match wins. Any other combination, such as a
        // cancelled gallery pick with code 999, falls to the final else and only shows the hint
        // toast.
        if (resultCode == RESULT_OK&&requestCode==999) {
            try {
                Uri fromFileUri = intent.getData();
                // The file name is the current time in the given pattern plus .jpg, under a
                // subfolder of the app's private files directory.
                uCropFile = new File(getFilesDir().getAbsoluteFile() + "/PdfConverter/Signatures/"
                        +new SimpleDateFormat("yyyyMMddHH:mm:ss", Locale.US).format(System.currentTimeMillis())+".jpg");
                Uri outFileUri = Uri.fromFile(uCropFile);

                // UCrop runs its own activity and comes back with UCrop.REQUEST_CROP, handled by
                // the branches below.
                UCrop.of(fromFileUri, outFileUri)
                        .start(this);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (resultCode == RESULT_CANCELED && requestCode == UCrop.REQUEST_CROP) {
            try {
                // A null field means no crop was started by this instance, so there is no file to
                // delete.
                if(uCropFile!=null){
                    if(uCropFile.exists()){
                        uCropFile.delete();
                    }
                }

            }catch (Exception e){
                e.printStackTrace();
            }



        }
       else if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            // On a finished crop the result is decoded into the static
            // SignatureLayout.bitmapTransparent, which testAdd, loadSticker and reset read. The
            // toast tells the user to press add to place it, and a failed decode stores null,
            // after which add places nothing.
            final Uri resultUri = UCrop.getOutput(intent);
            Toast.makeText(NewSignatureStickerActivity.this, getResources().
                    getString(R.string.pick_new_sticker_by_clicking_on_add_icon),
                    Toast.LENGTH_LONG).show();
            try {

                InputStream is = getContentResolver().openInputStream(resultUri);
                SignatureLayout.bitmapTransparent = BitmapFactory.decodeStream(is);
                is.close();
            }catch (FileNotFoundException e1){
                e1.printStackTrace();
            }catch (IOException e){
                e.printStackTrace();
            }

        } else if (resultCode == UCrop.RESULT_ERROR) {
            // Checked on resultCode alone, so it applies whatever the request code was.
            final Throwable cropError = UCrop.getError(intent);
        }else if (resultCode == RESULT_OK&&requestCode==PERM_RQST_CODE) {
            // The picked image is decoded and added at once as a drawable sticker, bypassing both
            // cropping and the shared signature field; try-with-resources closes the stream even
            // if decoding throws.
            try {
                Uri fromFileUri = intent.getData();
                Bitmap bitmap;
                try (InputStream is = getContentResolver().openInputStream(fromFileUri)) {
                    bitmap = BitmapFactory.decodeStream(is);
                }
                Drawable bitmapCanvasDrawable = new BitmapDrawable(getResources(), bitmap);
                stickerView.addSticker(new DrawableSticker(bitmapCanvasDrawable), Sticker.Position.RIGHT | Sticker.Position.BOTTOM);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else { Toast.makeText(NewSignatureStickerActivity.this, getResources().
                getString(R.string.pick_new_sticker_by_clicking_on_add_icon),
                Toast.LENGTH_LONG).show();}



    }

    public void testRemove() {
        // removeCurrentSticker returns false when nothing was removed, and only then does the
        // toast appear.
        if (!stickerView.removeCurrentSticker()) {
            Toast.makeText(NewSignatureStickerActivity.this, getResources().getString(R.string.remove_current_sticker_failed), Toast.LENGTH_SHORT).show();
        }
    }

    public void testRemoveAll() {
        // Clears every sticker without putting the signature back, unlike reset.
        stickerView.removeAllStickers();
    }
    public void reset() {
            // Removes all stickers, then loadSticker re-adds the signature from the static bitmap,
            // returning the view to its starting state. A watermark tiled into mainImage by
            // addTextGrid is left untouched.
            stickerView.removeAllStickers();
        loadSticker();

    }

    public void addText(String textAdd) {
        // Arial is just the starting value; every case, including default, replaces it.
        Typeface tfMying = Typeface.createFromAsset(getAssets(), "fonts/arial.ttf");
        Typeface tf = tfMying;

        // Indexes 0 to 33 must stay in the same order as the spinner handler in
        // openGetTextInputDialog, or the sticker gets a different font from the preview. Any other
        // index loads sansserif.
        switch (selectedPosition) {
            case 0:
                tf = Typeface.createFromAsset(getAssets(), "fonts/arial.ttf");
                break;
            case 1:
                tf = Typeface.createFromAsset(getAssets(), "fonts/arcade.otf");
                break;
            case 2:
                tf = Typeface.createFromAsset(getAssets(), "fonts/brigade_army.otf");
                break;
            case 3:
                tf = Typeface.createFromAsset(getAssets(), "fonts/comicsans.ttf");
                break;
            case 4:
                tf = Typeface.createFromAsset(getAssets(), "fonts/delicious_ketchup.otf");
                break;case 5:
                tf = Typeface.createFromAsset(getAssets(), "fonts/droid_sans.ttf");
                break;
            case 6:
                tf = Typeface.createFromAsset(getAssets(), "fonts/droid_sans_bold.ttf");
                break;
            case 7:
                tf = Typeface.createFromAsset(getAssets(), "fonts/droid_serif_bold.ttf");
                break;
            case 8:
                tf = Typeface.createFromAsset(getAssets(), "fonts/droid_serif_bold_italic.ttf");
                break;case 9:
                tf = Typeface.createFromAsset(getAssets(), "fonts/droid_serif_italic.ttf");
                break;
            case 10:
                tf = Typeface.createFromAsset(getAssets(), "fonts/droid_serif_regular.ttf");
                break;
            case 11:
                tf = Typeface.createFromAsset(getAssets(), "fonts/hall_of_fame.otf");
                break;
            case 12:
                tf = Typeface.createFromAsset(getAssets(), "fonts/handStampSwissRoughSans.otf");
                break;case 13:
                tf = Typeface.createFromAsset(getAssets(), "fonts/helvetica.ttf");
                break;
            case 14:
                tf = Typeface.createFromAsset(getAssets(), "fonts/king_of_pirates.otf");
                break;
            case 15:
                tf = Typeface.createFromAsset(getAssets(), "fonts/roboto_black.ttf");
                break;
            case 16:
                tf = Typeface.createFromAsset(getAssets(), "fonts/roboto_black_italic.ttf");
                break;
            case 17:
                tf = Typeface.createFromAsset(getAssets(), "fonts/roboto_bold.ttf");
                break;case 18:
                tf = Typeface.createFromAsset(getAssets(), "fonts/roboto_bold_condensed.ttf");
                break;
            case 19:
                tf = Typeface.createFromAsset(getAssets(), "fonts/roboto_bold_condensed_italic.ttf");
                break;
            case 20:
                tf = Typeface.createFromAsset(getAssets(), "fonts/roboto_boldItalic.ttf");
                break;
            case 21:
                tf = Typeface.createFromAsset(getAssets(), "fonts/roboto_condensed.ttf");
                break;case 22:
                tf = Typeface.createFromAsset(getAssets(), "fonts/roboto_condenseditalic.ttf");
                break;
            case 23:
                tf = Typeface.createFromAsset(getAssets(), "fonts/roboto_italic.ttf");
                break;
            case 24:
                tf = Typeface.createFromAsset(getAssets(), "fonts/roboto_light.ttf");
                break;
            case 25:
                tf = Typeface.createFromAsset(getAssets(), "fonts/roboto_lightitalic.ttf");
                break;case 26:
                tf = Typeface.createFromAsset(getAssets(), "fonts/roboto_medium.ttf");
                break;
            case 27:
                tf = Typeface.createFromAsset(getAssets(), "fonts/roboto_medium_italic.ttf");
                break;
            case 28:
                tf = Typeface.createFromAsset(getAssets(), "fonts/roboto_regular.ttf");
                break;
            case 29:
                tf = Typeface.createFromAsset(getAssets(), "fonts/roboto_thin.ttf");
                break;case 30:
                tf = Typeface.createFromAsset(getAssets(), "fonts/roboto_thinItalic.ttf");
                break;
            case 31:
                tf = Typeface.createFromAsset(getAssets(), "fonts/sansserif.ttf");
                break;
            case 32:
                tf = Typeface.createFromAsset(getAssets(), "fonts/times_new_roman.ttf");
                break;
            case 33:
                tf = Typeface.createFromAsset(getAssets(), "fonts/youth_touch_demo_regular.ttf");
                break;
            default:
                tf = Typeface.createFromAsset(getAssets(), "fonts/sansserif.ttf");
        }
                // This local sticker hides the field of the same name, so each call adds a
                // separate new sticker and leaves the field alone.
                TextSticker sticker = new TextSticker(this);

        sticker.setText(textAdd);
        sticker.setTypeface(tf);
        sticker.setTextColor(selectedTextColor);
        sticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
        // Sized after setText, so it fits the final string.
        sticker.resizeText();
        // Alpha runs from 0 to 255 and comes from the seek bar; for example, step 3 gives 175.
        sticker.setAlpha(textAlphaActual);
        // Added without a position, unlike the signature stickers, which are anchored at the
        // right-bottom corner.
        stickerView.addSticker(sticker);

    }

    /**
     * Text opacity from 0 to 255, read by addText and addTextGrid. Every caller that opens the
     * dialog resets it to 255, and the seek bar lowers it in steps.
     */
    private int textAlphaActual=255;
    /**
     * The same opacity as a float from 0 to 1; it is applied only to the dialog's EditText as a
     * preview.
     */
    private float textAlpha=1;

    public void testAdd() {
        // Adds another copy of the stored signature at the right-bottom corner. Each call wraps
        // the bitmap in a new drawable, so several copies can be placed, and nothing happens until
        // a bitmap exists.
        if(SignatureLayout.bitmapTransparent!=null){
            Drawable bitmapCanvasDrawable = new BitmapDrawable(getResources(), SignatureLayout.bitmapTransparent);
            stickerView.addSticker(new DrawableSticker(bitmapCanvasDrawable), Sticker.Position.RIGHT | Sticker.Position.BOTTOM);
        }

    }

    public void showBottomSheetDialogFragment() {
        try {
            // Any exception while creating or showing the sheet is only logged.
            SignatureBottomSheetFragment bottomSheetDialogFragment = new SignatureBottomSheetFragment(false,"Sign",path);
            bottomSheetDialogFragment.show(getSupportFragmentManager(),
                    bottomSheetDialogFragment.getTag());
        }catch (Exception e){
            e.printStackTrace();
        }

        }

    private void openGetTextInputDialog(boolean isRelode) {
        // Color goes back to black on every open; alpha is reset by the callers, and the font
        // index is not reset here.
        selectedTextColor=Color.BLACK;
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.text_font_sytle_layout);
        dialog.setTitle("Enter Text");

        final EditText input = dialog.findViewById(R.id.folderNameEt);
        Button cancelBtn = dialog.findViewById(R.id.cancelBtn);
        // Cancel only dismisses, so choices already written to the fields are not rolled back.
        cancelBtn.setOnClickListener(v -> dialog.dismiss());
        Button okBtn = dialog.findViewById(R.id.btBetaSignIn);
        SeekBar seekbarAlpha = dialog.findViewById(R.id.seekbarAlpha);
        seekbarAlpha.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    // Latest progress, applied only when the user lifts the finger in
                    // onStopTrackingTouch.
                    int progressChangedValue = 0;


                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        progressChangedValue = progress;
                    }


                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }


                    public void onStopTrackingTouch(SeekBar seekBar) {

                        // Maps steps 0 to 10 to opacity. The preview float drops by 0.1 per step,
                        // while the sticker value goes 255, then 225, then down by 25 per step to
                        // 0; for example, step 3 gives 0.7f and 175. A value outside 0 to 10
                        // matches no case and keeps the previous opacity.
                        switch (progressChangedValue) {
                            case 0:
                                textAlpha=1;
                                textAlphaActual=255;
                                input.setAlpha(textAlpha);
                                break;
                            case 1:
                                textAlpha=0.9f;
                                textAlphaActual=225;
                                input.setAlpha(textAlpha);
                                break;
                            case 2:
                                textAlpha=0.8f;
                                textAlphaActual=200;
                                input.setAlpha(textAlpha);
                                break;
                            case 3:
                                textAlpha=0.7f;
                                textAlphaActual=175;
                                input.setAlpha(textAlpha);
                                break;
                            case 4:
                                textAlpha=0.6f;
                                textAlphaActual=150;
                                input.setAlpha(textAlpha);
                                break;
                            case 5:
                                textAlpha=0.5f;
                                textAlphaActual=125;
                                input.setAlpha(textAlpha);
                                break;
                            case 6:
                                textAlpha=0.4f;
                                textAlphaActual=100;
                                input.setAlpha(textAlpha);
                                break;
                            case 7:
                                textAlpha=0.3f;
                                textAlphaActual=75;
                                input.setAlpha(textAlpha);
                                break;
                            case 8:
                                textAlpha=0.2f;
                                textAlphaActual=50;
                                input.setAlpha(textAlpha);
                                break;
                            case 9:
                                textAlpha=0.1f;
                                textAlphaActual=25;
                                input.setAlpha(textAlpha);
                                break;
                            case 10:
                                textAlpha=0;
                                textAlphaActual=0;
                                input.setAlpha(textAlpha);
                                break;
                        }
                    }
                });


        Button colorBlack = dialog.findViewById(R.id.colorBlack);
        colorBlack.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                // Each color button stores its color in selectedTextColor and tints the input so
                // the user sees it before pressing OK.
                selectedTextColor=Color.BLACK;
                input.setTextColor(selectedTextColor);
            }

        });

        Button colorY = dialog.findViewById(R.id.colorYellow);
        colorY.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {
                // This button sets white.
                selectedTextColor=Color.WHITE;
                input.setTextColor(selectedTextColor);
            }

        });
        Button colorG = dialog.findViewById(R.id.colorGreen);
        colorG.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {
                selectedTextColor=Color.GREEN;
                input.setTextColor(selectedTextColor);
            }

        });
        Button colorOr = dialog.findViewById(R.id.colorOrange);
        colorOr.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {
                selectedTextColor=getResources().getColor(R.color.orange);
                input.setTextColor(selectedTextColor);
            }

        });
        Button colorR = dialog.findViewById(R.id.colorRed);
        colorR.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {
                selectedTextColor=Color.RED;
                input.setTextColor(selectedTextColor);
            }

        });
        Button colorB = dialog.findViewById(R.id.colorBlue);
        colorB.setOnClickListener(v -> {
            // Resource colors are resolved when the button is pressed and stored as plain ints,
            // like the built-in constants above.
            selectedTextColor=getResources().getColor(R.color.colorPrimary);
            input.setTextColor(selectedTextColor);
        });
        Button accentBtn = dialog.findViewById(R.id.accentBtn);
        accentBtn.setOnClickListener(v -> {
            selectedTextColor=getResources().getColor(R.color.baby_blue);
            input.setTextColor(selectedTextColor);
        });

        Button brownBtn = dialog.findViewById(R.id.brownBtn);
        brownBtn.setOnClickListener(v -> {
            selectedTextColor=getResources().getColor(R.color.cardBack);
            input.setTextColor(selectedTextColor);
        });
        Button blueLightBtn = dialog.findViewById(R.id.blueLightBtn);
        blueLightBtn.setOnClickListener(v -> {
            selectedTextColor=getResources().getColor(R.color.Java_third_add_on_top);
            input.setTextColor(selectedTextColor);
        });

        Button greybtn = dialog.findViewById(R.id.greybtn);
        greybtn.setOnClickListener(v -> {
            selectedTextColor=getResources().getColor(R.color.grey_70);
            input.setTextColor(selectedTextColor);
        });
        Button blueDarkColor = dialog.findViewById(R.id.blueDarkColor);
        blueDarkColor.setOnClickListener(v -> {
            selectedTextColor=getResources().getColor(R.color.blue_accent_700);
            input.setTextColor(selectedTextColor);
        });
        Button greenColor = dialog.findViewById(R.id.greenColor);
        greenColor.setOnClickListener(v -> {
            selectedTextColor=getResources().getColor(R.color.yellow_green);
            input.setTextColor(selectedTextColor);
        });



       final TextView fontSpinnerLabel = dialog.findViewById(R.id.fontSpinnerLabel);
       final Spinner fontStyleSpinner = dialog.findViewById(R.id.fontStyleSpinner);
       final  View viewBar = dialog.findViewById(R.id.viewBar);



        String[] spinnerItems = getResources().getStringArray(R.array.font_items_list);
        FontListSpinnerAdapter arrayAdapter = new FontListSpinnerAdapter(NewSignatureStickerActivity.this,spinnerItems);
        fontStyleSpinner.setAdapter(arrayAdapter);
        // Each selection stores the index for addText, loads the matching font, reapplies the
        // current color and previews the font in the input.
        fontStyleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Typeface tf;
                try {
                    selectedPosition = position;
                    // Positions 0 to 33 must match addText's switch; a higher position only
                    // updates selectedPosition, which addText then treats as sansserif.
                    switch (position) {
                        case 0:
                            tf = Typeface.createFromAsset(getAssets(), "fonts/arial.ttf");
                            input.setTextColor(selectedTextColor);
                            // BaseFragment.typeface is static, so this choice becomes state shared
                            // outside this activity.
                            BaseFragment.typeface = tf;
                            input.setTypeface(tf);
                            break;
                        case 1:
                            tf = Typeface.createFromAsset(getAssets(), "fonts/arcade.otf");
                            input.setTextColor(selectedTextColor);
                            BaseFragment.typeface = tf;
                            input.setTypeface(tf);
                            break;
                        case 2:
                            tf = Typeface.createFromAsset(getAssets(), "fonts/brigade_army.otf");
                            input.setTextColor(selectedTextColor);
                            BaseFragment.typeface = tf;
                            input.setTypeface(tf);
                            break;
                        case 3:
                            tf = Typeface.createFromAsset(getAssets(), "fonts/comicsans.ttf");
                            input.setTextColor(selectedTextColor);
                            BaseFragment.typeface = tf;
                            input.setTypeface(tf);
                            break;
                        case 4:
                            tf = Typeface.createFromAsset(getAssets(), "fonts/delicious_ketchup.otf");
                            input.setTextColor(selectedTextColor);
                            BaseFragment.typeface = tf;
                            input.setTypeface(tf);
                            break;
                        case 5:
                            tf = Typeface.createFromAsset(getAssets(), "fonts/droid_sans.ttf");
                            input.setTextColor(selectedTextColor);
                            BaseFragment.typeface = tf;
                            input.setTypeface(tf);
                            break;
                        case 6:
                            tf = Typeface.createFromAsset(getAssets(), "fonts/droid_sans_bold.ttf");
                            input.setTextColor(selectedTextColor);
                            BaseFragment.typeface = tf;
                            input.setTypeface(tf);
                            break;
                        case 7:
                            tf = Typeface.createFromAsset(getAssets(), "fonts/droid_serif_bold.ttf");
                            input.setTextColor(selectedTextColor);
                            BaseFragment.typeface = tf;
                            input.setTypeface(tf);
                            break;
                        case 8:
                            tf = Typeface.createFromAsset(getAssets(), "fonts/droid_serif_bold_italic.ttf");
                            input.setTextColor(selectedTextColor);
                            BaseFragment.typeface = tf;
                            input.setTypeface(tf);
                            break;
                        case 9:
                            tf = Typeface.createFromAsset(getAssets(), "fonts/droid_serif_italic.ttf");
                            input.setTextColor(selectedTextColor);
                            BaseFragment.typeface = tf;
                            input.setTypeface(tf);
                            break;
                        case 10:
                            tf = Typeface.createFromAsset(getAssets(), "fonts/droid_serif_regular.ttf");
                            input.setTextColor(selectedTextColor);
                            BaseFragment.typeface = tf;
                            input.setTypeface(tf);
                            break;
                        case 11:
                            tf = Typeface.createFromAsset(getAssets(), "fonts/hall_of_fame.otf");
                            input.setTextColor(selectedTextColor);
                            BaseFragment.typeface = tf;
                            input.setTypeface(tf);
                            break;
                        case 12:
                            tf = Typeface.createFromAsset(getAssets(), "fonts/handStampSwissRoughSans.otf");
                            input.setTextColor(selectedTextColor);
                            BaseFragment.typeface = tf;
                            input.setTypeface(tf);
                            break;
                        case 13:
                            tf = Typeface.createFromAsset(getAssets(), "fonts/helvetica.ttf");
                            input.setTextColor(selectedTextColor);
                            BaseFragment.typeface = tf;
                            input.setTypeface(tf);
                            break;
                        case 14:
                            tf = Typeface.createFromAsset(getAssets(), "fonts/king_of_pirates.otf");
                            input.setTextColor(selectedTextColor);
                            BaseFragment.typeface = tf;
                            input.setTypeface(tf);
                            break;
                        case 15:
                            tf = Typeface.createFromAsset(getAssets(), "fonts/roboto_black.ttf");
                            input.setTextColor(selectedTextColor);
                            BaseFragment.typeface = tf;
                            input.setTypeface(tf);
                            break;
                        case 16:
                            tf = Typeface.createFromAsset(getAssets(), "fonts/roboto_black_italic.ttf");
                            input.setTextColor(selectedTextColor);
                            BaseFragment.typeface = tf;
                            input.setTypeface(tf);
                            break;
                        case 17:
                            tf = Typeface.createFromAsset(getAssets(), "fonts/roboto_bold.ttf");
                            input.setTextColor(selectedTextColor);
                            BaseFragment.typeface = tf;
                            input.setTypeface(tf);
                            break;
                        case 18:
                            tf = Typeface.createFromAsset(NewSignatureStickerActivity.this.getAssets(), "fonts/roboto_bold_condensed.ttf");
                            input.setTextColor(selectedTextColor);
                            BaseFragment.typeface = tf;
                            input.setTypeface(tf);
                            break;
                        case 19:
                            tf = Typeface.createFromAsset(NewSignatureStickerActivity.this.getAssets(), "fonts/roboto_bold_condensed_italic.ttf");
                            input.setTextColor(selectedTextColor);
                            BaseFragment.typeface = tf;
                            input.setTypeface(tf);
                            break;
                        case 20:
                            tf = Typeface.createFromAsset(NewSignatureStickerActivity.this.getAssets(), "fonts/roboto_boldItalic.ttf");
                            input.setTextColor(selectedTextColor);
                            BaseFragment.typeface = tf;
                            input.setTypeface(tf);
                            break;
                        case 21:
                            tf = Typeface.createFromAsset(NewSignatureStickerActivity.this.getAssets(), "fonts/roboto_condensed.ttf");
                            input.setTextColor(selectedTextColor);
                            BaseFragment.typeface = tf;
                            input.setTypeface(tf);
                            break;
                        case 22:
                            tf = Typeface.createFromAsset(NewSignatureStickerActivity.this.getAssets(), "fonts/roboto_condenseditalic.ttf");
                            input.setTextColor(selectedTextColor);
                            BaseFragment.typeface = tf;
                            input.setTypeface(tf);
                            break;
                        case 23:
                            tf = Typeface.createFromAsset(NewSignatureStickerActivity.this.getAssets(), "fonts/roboto_italic.ttf");
                            input.setTextColor(selectedTextColor);
                            BaseFragment.typeface = tf;
                            input.setTypeface(tf);
                            break;
                        case 24:
                            tf = Typeface.createFromAsset(NewSignatureStickerActivity.this.getAssets(), "fonts/roboto_light.ttf");
                            input.setTextColor(selectedTextColor);
                            BaseFragment.typeface = tf;
                            input.setTypeface(tf);
                            break;
                        case 25:
                            tf = Typeface.createFromAsset(NewSignatureStickerActivity.this.getAssets(), "fonts/roboto_lightitalic.ttf");
                            input.setTextColor(selectedTextColor);
                            BaseFragment.typeface = tf;
                            input.setTypeface(tf);
                            break;
                        case 26:
                            tf = Typeface.createFromAsset(NewSignatureStickerActivity.this.getAssets(), "fonts/roboto_medium.ttf");
                            input.setTextColor(selectedTextColor);
                            BaseFragment.typeface = tf;
                            input.setTypeface(tf);
                            break;
                        case 27:
                            tf = Typeface.createFromAsset(NewSignatureStickerActivity.this.getAssets(), "fonts/roboto_medium_italic.ttf");
                            input.setTextColor(selectedTextColor);
                            BaseFragment.typeface = tf;
                            input.setTypeface(tf);
                            break;
                        case 28:
                            tf = Typeface.createFromAsset(NewSignatureStickerActivity.this.getAssets(), "fonts/roboto_regular.ttf");
                            input.setTextColor(selectedTextColor);
                            BaseFragment.typeface = tf;
                            input.setTypeface(tf);
                            break;
                        case 29:
                            tf = Typeface.createFromAsset(NewSignatureStickerActivity.this.getAssets(), "fonts/roboto_thin.ttf");
                            input.setTextColor(selectedTextColor);
                            BaseFragment.typeface = tf;
                            input.setTypeface(tf);
                            break;
                        case 30:
                            tf = Typeface.createFromAsset(NewSignatureStickerActivity.this.getAssets(), "fonts/roboto_thinItalic.ttf");
                            input.setTextColor(selectedTextColor);
                            BaseFragment.typeface = tf;
                            input.setTypeface(tf);
                            break;
                        case 31:
                            tf = Typeface.createFromAsset(NewSignatureStickerActivity.this.getAssets(), "fonts/sansserif.ttf");
                            input.setTextColor(selectedTextColor);
                            BaseFragment.typeface = tf;
                            input.setTypeface(tf);
                            break;
                        case 32:
                            tf = Typeface.createFromAsset(NewSignatureStickerActivity.this.getAssets(), "fonts/times_new_roman.ttf");
                            input.setTextColor(selectedTextColor);
                            BaseFragment.typeface = tf;
                            input.setTypeface(tf);
                            break;
                        case 33:
                            tf = Typeface.createFromAsset(NewSignatureStickerActivity.this.getAssets(), "fonts/youth_touch_demo_regular.ttf");
                            input.setTextColor(selectedTextColor);
                            BaseFragment.typeface = tf;
                            input.setTypeface(tf);
                            break;


                    }
                } catch (Exception e) {
                    // A missing font asset makes createFromAsset throw. The exception is only
                    // logged and the preview keeps its previous font, but selectedPosition is
                    // already updated.
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });



            // Watermark mode offers no font choice, so the spinner, its label and the divider are
            // set to GONE and take no space.
            if(isRelode){
                fontStyleSpinner.setVisibility(View.GONE);
                fontSpinnerLabel.setVisibility(View.GONE);
                viewBar.setVisibility(View.GONE);
            }else {
                fontStyleSpinner.setVisibility(View.VISIBLE);
                fontSpinnerLabel.setVisibility(View.VISIBLE);
                viewBar.setVisibility(View.VISIBLE);
            }




        okBtn.setOnClickListener(v -> {
            try {

                // Only a zero-length string is rejected; text made only of spaces passes.
                String yourPin = input.getText().toString();
                // Empty text gets a toast and the dialog stays open for another try.
                if(yourPin.isEmpty()){
                    Toast.makeText(NewSignatureStickerActivity.this,
                            getResources().getString(R.string.please_enter_some_text_first),
                            Toast.LENGTH_SHORT).show();
                }else {
                    // Picks the mode chosen when the dialog was opened: watermark tiling or a new
                    // text sticker.
                    if(isRelode){
                        addTextGrid(yourPin);
                    }else {
                        addText(yourPin);
                    }
                    // Dismissed only after the add call returns. If that call throws, the catch
                    // below logs it and the dialog stays open.
                    dialog.dismiss();
                }



            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // show does not block: this method returns at once, and the outcome arrives through the OK
        // listener.
        dialog.show();
    }


    public void addTextGrid(String textAdd) {
        // Draws the text into mainImage itself rather than as a sticker: one watermark at the
        // center, rotated 30 degrees, size 10, with the dialog's color and alpha, repeated across
        // the image by tile mode.
        WatermarkText watermarkText = new WatermarkText(textAdd)
                .setPositionX(0.5)
                .setPositionY(0.5)
                .setTextAlpha(textAlphaActual)
                .setTextColor(selectedTextColor)
                .setRotation(30.0)
                .setTextSize(10);
        // The builder takes mainImage's current picture as the background and writes the result
        // back, so a second call builds on the already watermarked picture. reset does not remove
        // it.
        WatermarkBuilder.create(this, mainImage)
                .setTileMode(true)
                .loadWatermarkText(watermarkText)
                .getWatermark().setToImageView(mainImage);
    }
    /**
     * Inner class pairing a text color with an alpha. Being non-static, each instance keeps a
     * reference to the activity.
     */
    public class TextStyleModel{
        int selectedTextColor;
        int textAlpha;



        public int getSelectedTextColor() {
            return selectedTextColor;
        }

        public void setSelectedTextColor(int selectedTextColor) {
            this.selectedTextColor = selectedTextColor;
        }

        public int getTextAlpha() {
            return textAlpha;
        }

        public void setTextAlpha(int textAlpha) {
            this.textAlpha = textAlpha;
        }
    }



    @Override
    public void onFragmentInteraction(Uri uri) {

    }
}
