/*
 * Shows a scanned image, loaded from the Uri passed in the "scannedResult" argument, and lets the
 * user change it through pager tabs (edit sliders, filters, rotate, reduce, save) and a bottom bar
 * of colour modes. The child fragments report back through the listener callbacks, which post
 * their work to a Handler. Rotation runs in AsyncTasks, and colour modes run on a background
 * executor through ScanActivity. All paths share finalImage as the current committed result, with
 * originalImage as the fallback when it is null. filteredImage is the base that the sliders work
 * from, and syncFilteredImage moves that base forward whenever another path replaces finalImage.
 * Saving writes the current image to a Uri, returns it as the activity result and finishes the
 * host activity.
 */
package com.scanlibrary.finalScanActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import renvavel.scanlibrary.R;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.scanlibrary.ScanActivity;
import com.scanlibrary.Utils;
import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ContrastSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.SaturationSubfilter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * It implements three listener interfaces so that the child fragments created in setupViewPager
 * can report filter, slider and compression changes back to this instance.
 */
public class ScanFinshedResultActivity extends Fragment implements FiltersListFragment.FiltersListFragmentListener,
        EditImageFragment.EditImageFragmentListener, CompressImageFragment.CompressImageFragmentListener {


    ViewPager viewPager;
    TabLayout tabLayout;
    CoordinatorLayout coordinatorLayout;

    /**
     * Static, so it is shared by every instance. loadImage sets it from the arguments, and
     * deleteUri removes it through the content resolver when the view is destroyed and after
     * saving.
     */
    public static Uri uri;
   /**
    * Static and never edited in place: the colour modes always start from it, and it stands in
    * wherever finalImage is null.
    */
   public static Bitmap originalImage;

    // to backup image with filter applied
   public Bitmap finalImage;
    /**
     * Base for slider edits: onEditCompleted applies the stored brightness, contrast and
     * saturation to a copy of it, so slider moves never compound on each other.
     */
    public Bitmap filteredImage;
    // last image produced by the edit sliders, and the compression input/output
    private Bitmap editedImage;
    /**
     * Input that compression reads from; it is kept across successive slider moves so that each
     * new value compresses the same pre-compression image.
     */
    private Bitmap compressSource;
    /**
     * Identity marker: while finalImage is still this exact object, the next compression starts
     * again from compressSource instead of recompressing its own output.
     */
    private Bitmap compressedImage;


    FiltersListFragment filtersListFragment;
    EditImageFragment editImageFragment;

    /**
     * Neutral slider values (0 brightness, 1.0 saturation and contrast); resetControls restores
     * them, and onEditCompleted combines all three.
     */
    int brightnessFinal = 0;
    float saturationFinal = 1.0f;
    float contrastFinal = 1.0f;


    ImageView imagePreview;
    BottomNavigationView navigation;
    ExifInterface exifInterface;
    /**
     * Shared by both rotate tasks and overwritten by each from the EXIF orientation just read, so
     * its earlier value never carries into the next rotation.
     */
    int rotation=0;
    /**
     * Root view, kept so the colour-mode click listeners can be given a View.
     */
    View view;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout params come from the layout's own root.
        view = inflater.inflate(R.layout.final_result_activity_main, null);
        // Any exception during setup is only printed; the view is still returned so the fragment
        // can be shown.
        try{
            initLayout(view);
            // Runs after initLayout because it puts the bitmap into imagePreview, and before
            // setupViewPager so the child fragments have an image to work on.
            loadImage();
            setupViewPager(viewPager);
            tabLayout.setupWithViewPager(viewPager);

            // After 200 ms, ScanActivity.scanFilterType picks a colour mode: 1 magic, 2 grey, 3
            // black and white. Any other value leaves the original image. Selecting the bar item
            // routes through the listener installed in initFourColor.
            new Handler().postDelayed(() -> {
                switch (ScanActivity.scanFilterType){
                    case 1:
                        MagicColorButtonClicked();
                        break;
                    case 2:
                        GreyColorButtonClicked();
                        break;
                    case 3:
                        BwColorButtonClicked();
                        break;
                }



            },200);

           }catch (Exception e){
               e.printStackTrace();
        }
        return  view;
    }



    private void initLayout(View view) {
         imagePreview = (ImageView) view.findViewById(R.id.image_preview);

         tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinator_layout);

        initFourColor(view);

        // The root must be focusable and hold focus, or the key listener below never receives the
        // back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener((v, keyCode, event) -> {
            // Only ACTION_UP is handled, so one press acts once. The back stack is popped if it
            // has entries, otherwise the host activity finishes. Returning true consumes the key.
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                if (getFragmentManager().getBackStackEntryCount()>0){
                    getFragmentManager().popBackStackImmediate();
                }else{
                    getActivity().finish();
                }

                return true;
            }

            return false;
        });
    }

    private Uri getUri() {
        // Requires arguments holding a parcelable under "scannedResult"; if the arguments are
        // missing, the exception is caught in onCreateView.
        Uri uri = getArguments().getParcelable("scannedResult");
        return uri;
    }


    private void initFourColor(View view) {
        navigation = (BottomNavigationView) view.findViewById(R.id.navigation_top_bar);
        // The bar's items are handled by a FilterNavigationListener given this fragment.
        navigation.setOnNavigationItemSelectedListener(new FilterNavigationListener(this));
    }







    private void setupViewPager(ViewPager viewPager) {
        try {
            // Pages are owned by the activity's support fragment manager, not this fragment's
            // child manager.
            ViewPagerAdapter adapter = new ViewPagerAdapter(
                    getActivity().getSupportFragmentManager());

            filtersListFragment = new FiltersListFragment();
            filtersListFragment.setListener(this);

            editImageFragment = new EditImageFragment();
            editImageFragment.setListener(this);

            CompressImageFragment compressImageFragment = new CompressImageFragment();
            compressImageFragment.setListener(this);

            // Tab order is edit, filters, rotate, reduce, save; each position indexes both adapter
            // lists.
            adapter.addFragment(editImageFragment, getString(R.string.edit_title));
            adapter.addFragment(filtersListFragment, getString(R.string.filters_title));
            adapter.addFragment(new RotateFragment(), getString(R.string.rotate_title));
            adapter.addFragment(compressImageFragment, getString(R.string.reduce_title));
            adapter.addFragment(new SaveImageFragment(), getString(R.string.action_save));

            viewPager.setAdapter(adapter);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The input scan is deleted whenever this view goes away, whether or not the user saved.
        deleteUri();
    }

    public void deleteUri(){
        try{
            if (uri!= null){
                // A null selection and null arguments delete the single row the Uri names.
                getActivity().getContentResolver().delete(uri, null, null);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * On selecting a thumbnail from list, apply filter to main image preview
     * */
    @Override
    public void onFilterSelected(Filter filter) {
        try {
            // Work is posted 50 ms later on the main thread. Controls are reset first, so a new
            // filter starts with neutral sliders.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    resetControls();
                    // Each filter starts from a mutable ARGB_8888 copy of finalImage, or of the
                    // original if there is none, so the current image itself is not touched.
                    if (finalImage!= null){
                        filteredImage = finalImage.copy(Bitmap.Config.ARGB_8888, true);
                    }else {
                        filteredImage = originalImage.copy(Bitmap.Config.ARGB_8888, true);
                    }

                    imagePreview.setImageBitmap(filter.processFilter(filteredImage));
                    // finalImage is replaced by a fresh copy of filteredImage, so the next filter
                    // selection starts from this copy.
                    finalImage = filteredImage.copy(Bitmap.Config.ARGB_8888, true);
                }
            }, 50);
        }catch (Exception e){
            e.printStackTrace();
        }

    }


    /**
     * Brightness changed listener
     */
    @Override
    public void onBrightnessChanged(final int brightness) {
        try {
            // A preview only: the value is stored and shown on a copy of finalImage (or the
            // original), but nothing is committed until onEditCompleted.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    brightnessFinal = brightness;
                    Filter myFilter = new Filter();
                    myFilter.addSubFilter(new BrightnessSubFilter(brightness));
                    if (finalImage!= null){
                        imagePreview.setImageBitmap(myFilter.processFilter(
                                finalImage.copy(Bitmap.Config.ARGB_8888, true)));
                    }else{
                        imagePreview.setImageBitmap(myFilter.processFilter(
                                originalImage.copy(Bitmap.Config.ARGB_8888, true)));
                    }

                }
            }, 50);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Saturation changed listener
     */
    @Override
    public void onSaturationChanged(final float saturation) {
        try{
            // Same pattern as brightness: the saturation value is stored and previewed on a copy,
            // with no commit here.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    saturationFinal = saturation;
                    Filter myFilter = new Filter();
                    myFilter.addSubFilter(new SaturationSubfilter(saturation));
                    if (finalImage!=null){
                        imagePreview.setImageBitmap(myFilter.processFilter(
                                finalImage.copy(Bitmap.Config.ARGB_8888, true)));
                    }else{
                        imagePreview.setImageBitmap(myFilter.processFilter(
                                originalImage.copy(Bitmap.Config.ARGB_8888, true)));
                    }
                }
            }, 50);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Contrast changed listener
     */
    @Override
    public void onContrastChanged(final float contrast) {
        try{
            // Same pattern again for contrast; the copy keeps finalImage unchanged while the
            // slider moves.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    contrastFinal = contrast;
                    Filter myFilter = new Filter();
                    myFilter.addSubFilter(new ContrastSubFilter(contrast));
                    if (finalImage!=null){
                        imagePreview.setImageBitmap(myFilter.processFilter(
                                finalImage.copy(Bitmap.Config.ARGB_8888, true)));
                    }else{
                        imagePreview.setImageBitmap(myFilter.processFilter(
                                originalImage.copy(Bitmap.Config.ARGB_8888, true)));
                    }

                }
            }, 50);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Nothing happens when compression starts; onCompressionChanged does all the work.
     */
    @Override
    public void onCompressStarted() {

    }

    @Override
    public void onCompressCompleted() {

    }

    @Override
    public void onCompressionChanged(final int value) {
        try{
            // A 0 ms delay still runs the work after the events already queued on the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Bitmap copyBitmap;
                    // If finalImage is still the last compressed result, the input is recompressed
                    // from compressSource. For example, moving from 50 to 80 compresses the
                    // pre-compression image at 80, not the result already compressed at 50.
                    if (finalImage != null && finalImage == compressedImage) {
                        copyBitmap = Utils.cloneBitmap(compressSource);
                    } else if (finalImage!= null){
                        compressSource = finalImage;
                        copyBitmap = Utils.cloneBitmap(finalImage);
                    }else{
                        compressSource = originalImage;
                        copyBitmap = Utils.cloneBitmap(originalImage);
                    }

                    Bitmap compressBitmap = Utils.bitmapCompress(getActivity(), copyBitmap, value);
                    finalImage = null;
                    finalImage = Utils.cloneBitmap(compressBitmap);
                    // Recording this object is what lets the first branch above recognise the next
                    // call as a repeat.
                    compressedImage = finalImage;
                    imagePreview.setImageBitmap(finalImage);
                    // The compressed result becomes the slider base, and the sliders reset.
                    syncFilteredImage();

                }
            }, 0);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onEditStarted() {
        // Before a drag begins, any image produced by another path is adopted as the slider base.
        syncFilteredImage();
    }


    @Override
    public void onEditCompleted() {
        try{
            // once the editing is done i.e seekbar is drag is completed,
            // apply the values on to filtered image
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // filteredImage must be non-null here; it is copied, so the base survives for
                    // later drags.
                    final Bitmap bitmap = filteredImage.copy(Bitmap.Config.ARGB_8888, true);

                    Filter myFilter = new Filter();
                    // All three stored values are applied together in the order brightness,
                    // contrast, saturation. For example, brightness 20 with contrast 1.2 and
                    // saturation 1.0 yields one combined result from the unedited base.
                    myFilter.addSubFilter(new BrightnessSubFilter(brightnessFinal));
                    myFilter.addSubFilter(new ContrastSubFilter(contrastFinal));
                    myFilter.addSubFilter(new SaturationSubfilter(saturationFinal));

                    finalImage = myFilter.processFilter(bitmap);
                    // Marks the result as slider output, so syncFilteredImage does not treat it as
                    // a new base. Without this, the next drag would reset the sliders and stack
                    // edits.
                    editedImage = finalImage;
                }
            }, 50);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Resets the slider fragment's controls only if it exists, then the stored values, so that the
     * next commit starts from neutral.
     */
    final void resetControls() {
        if (editImageFragment != null) {
            editImageFragment.resetControls();
        }
        brightnessFinal = 0;
        saturationFinal = 1.0f;
        contrastFinal = 1.0f;
    }

    // an image made elsewhere (rotation, compression, colour mode) becomes the base of the sliders, which start again
    private void syncFilteredImage() {
        // Example: after a rotation, finalImage is a new bitmap unequal to editedImage, so it is
        // copied into filteredImage and the sliders reset. After onEditCompleted, finalImage
        // equals editedImage, so nothing changes.
        if (finalImage != null && finalImage != editedImage) {
            filteredImage = finalImage.copy(Bitmap.Config.ARGB_8888, true);
            editedImage = finalImage;
            resetControls();
        }
    }


    /**
     * The loader stays up until the task's onPostExecute hides it; the task works from finalImage,
     * or the original if there is none.
     */
    public void rotateRight(){
        ScanActivity.showLoader(getResources().getString(R.string.processing));
         new RotateRightUpdateTask(getFinalBitmap()).execute();
    }

    public void rotateLeft(){
        ScanActivity.showLoader(getResources().getString(R.string.processing));
        new RotateLeftUpdateTask(getFinalBitmap()).execute();
    }
    /**
     * Reloads the bitmap synchronously from uri and drops every edit. If loading fails, finalImage
     * becomes null, and later paths fall back to originalImage.
     */
    public void setOriginalRotation(){
        finalImage = getBitmap();
        imagePreview.setImageBitmap(finalImage);
    }


    class RotateRightUpdateTask  extends AsyncTask<Integer,Integer,Bitmap> {
        Bitmap bitmap;
        public RotateRightUpdateTask(Bitmap bitmap) {
          this.bitmap=bitmap;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Bitmap doInBackground(Integer... integers) {
            Bitmap bitmapFinal = null;
            Bitmap spareBitmap= null;

            InputStream inputStream = null;

            // A detached fragment yields null, which onPostExecute skips while still hiding the
            // loader.
            final Activity activity = getActivity();
            if (activity == null) {
                return null;
            }
            // The bitmap is written to a temporary Uri so its EXIF orientation can be read. The
            // ExifInterface is stored in a field, so if the read fails, the value from an earlier
            // run is used.
            Uri uri=Utils.bitmapToUriConverter(activity, "temp", bitmap, false);

            try {
                inputStream = activity.getContentResolver().openInputStream(uri);
                exifInterface = new ExifInterface(inputStream);
            } catch (IOException e) {

            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                    }
                }
            }

            int orientaion =exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
            // ROTATE_90, ROTATE_180 and ROTATE_270 map to degrees; every other orientation value
            // counts as 0.
            switch (orientaion){
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation=90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation=180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation=270;
                    break;

                default:
                    rotation=0;
                    break;
            }

            Matrix matrix = new Matrix();
            // Steps clockwise by a quarter turn: 0 becomes 90, 90 becomes 180, 180 becomes 270,
            // each rotated by the new angle. 270 becomes 0 and returns the current image
            // unrotated.
            if (rotation==0){
                rotation=90;
                matrix.postRotate(90);
                // A same-size scaled copy is the intermediate that the matrix rotation reads from.
                spareBitmap = Bitmap.createScaledBitmap(bitmap,bitmap.getWidth(),bitmap.getHeight(),true);
                bitmapFinal = Bitmap.createBitmap(spareBitmap, 0, 0, spareBitmap.getWidth(), spareBitmap.getHeight(), matrix, true);
            }else if(rotation==90){
                rotation=180;
                matrix.postRotate(180);
                spareBitmap = Bitmap.createScaledBitmap(bitmap,bitmap.getWidth(),bitmap.getHeight(),true);
                bitmapFinal = Bitmap.createBitmap(spareBitmap, 0, 0, spareBitmap.getWidth(), spareBitmap.getHeight(), matrix, true);
            }else if (rotation==180){
                rotation=270;
                matrix.postRotate(270);
                spareBitmap = Bitmap.createScaledBitmap(bitmap,bitmap.getWidth(),bitmap.getHeight(),true);
                bitmapFinal = Bitmap.createBitmap(spareBitmap, 0, 0, spareBitmap.getWidth(), spareBitmap.getHeight(), matrix, true);
            }else if(rotation==270){
                rotation=0;
                matrix.postRotate(0);
                bitmapFinal = getFinalBitmap();
            }
            // Only the intermediate copy is recycled; the 270 branch creates none.
            if (spareBitmap!=null)
            spareBitmap.recycle();
            return bitmapFinal;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPostExecute(Bitmap bitmaps) {
            // A null result leaves the image unchanged, but the loader is hidden in every case.
            if (bitmaps!= null)
            try {
                finalImage=bitmaps;
                imagePreview.setImageBitmap(finalImage);
                // The rotated image becomes the slider base, and the sliders reset.
                syncFilteredImage();

            }catch (Exception e){
                e.printStackTrace();
            }
            ScanActivity.hideLoader();
        }
    }

    class RotateLeftUpdateTask  extends AsyncTask<Integer,Integer,Bitmap> {
        Bitmap bitmap;
        public RotateLeftUpdateTask(Bitmap bitmap) {
            this.bitmap=bitmap;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Bitmap doInBackground(Integer... integers) {
            Bitmap bitmapFinal = null;
            Bitmap spareBitmap= null;

            InputStream inputStream = null;

            final Activity activity = getActivity();
            if (activity == null) {
                return null;
            }
            // The EXIF orientation is read the same way as in the right-rotation task.
            Uri uri=Utils.bitmapToUriConverter(activity, "temp", bitmap, false);

            try {
                inputStream = activity.getContentResolver().openInputStream(uri);
                exifInterface = new ExifInterface(inputStream);
            } catch (IOException e) {

            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                    }
                }
            }

            int orientaion =exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
            switch (orientaion){
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation=90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation=180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation=270;
                    break;

                default:
                    rotation=0;
                    break;
            }

            Matrix matrix = new Matrix();
            // Steps anticlockwise: 0 becomes 270, 180 becomes 90, 270 becomes 180, each rotated by
            // the new angle. 90 becomes 0 and returns the current image unrotated.
            if (rotation==0){
                rotation=270;
                matrix.postRotate(270);
                spareBitmap = Bitmap.createScaledBitmap(bitmap,bitmap.getWidth(),bitmap.getHeight(),true);
                bitmapFinal = Bitmap.createBitmap(spareBitmap, 0, 0, spareBitmap.getWidth(), spareBitmap.getHeight(), matrix, true);
            }else if(rotation==90){
                rotation=0;
                matrix.postRotate(0);
                bitmapFinal = getFinalBitmap();
            }else if (rotation==180){
                rotation=90;
                matrix.postRotate(90);
                spareBitmap = Bitmap.createScaledBitmap(bitmap,bitmap.getWidth(),bitmap.getHeight(),true);
                bitmapFinal = Bitmap.createBitmap(spareBitmap, 0, 0, spareBitmap.getWidth(), spareBitmap.getHeight(), matrix, true);
            }else if(rotation==270){
                rotation=180;
                matrix.postRotate(180);
                spareBitmap = Bitmap.createScaledBitmap(bitmap,bitmap.getWidth(),bitmap.getHeight(),true);
                bitmapFinal = Bitmap.createBitmap(spareBitmap, 0, 0, spareBitmap.getWidth(), spareBitmap.getHeight(), matrix, true);

            }
            if (spareBitmap!=null)
                spareBitmap.recycle();
            return bitmapFinal;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPostExecute(Bitmap bitmaps) {
            // As in the right-rotation task, a null result is skipped, the loader is always
            // hidden, and the result becomes the slider base.
            if (bitmaps!=null)
            try {
                finalImage=bitmaps;
                imagePreview.setImageBitmap(finalImage);
                syncFilteredImage();

            }catch (Exception e){
                e.printStackTrace();
            }
            ScanActivity.hideLoader();
        }
    }

    /**
     * Returns the committed image, or originalImage when nothing is committed yet.
     */
    private Bitmap getFinalBitmap(){
        try{
            if(finalImage != null){
                return finalImage;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return originalImage;
    }

    /**
     * Returns null if Utils.getBitmap throws; callers must allow for that.
     */
    private Bitmap getBitmap() {
        Bitmap bitmap = null;
        try {
            bitmap= Utils.getBitmap(getActivity(), uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * finalImage and filteredImage start as separate mutable copies, so edits never write into
     * originalImage. Any Exception here shows the low-memory dialog.
     */
    private void loadImage() {
        try {
            uri = getUri();
            originalImage = Utils.getBitmap(getActivity(), uri);

            filteredImage = originalImage.copy(Bitmap.Config.ARGB_8888, true);
            finalImage = originalImage.copy(Bitmap.Config.ARGB_8888, true);
            imagePreview.setImageBitmap(originalImage);

        }catch (Exception e){
            e.printStackTrace();

            new AlertDialog.Builder(getActivity()).setTitle(R.string.low_memory).setMessage(R.string.low_memory_message).create().show();
        }

    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only delegates; this fragment adds no menu handling.
        return super.onOptionsItemSelected(item);
    }


    /**
     * The loader is shown on the UI thread, and the write and cleanup run on a background
     * executor. Finishing happens back on the UI thread.
     */
    public void saveImageAndKillActivity() {
        try {
            ScanActivity.showLoader(getResources().getString(R.string.loading));
            AsyncTask.execute(() -> {
                try {
                    final Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    Intent intent = new Intent();
                    // The edited image is saved if one exists, otherwise the original, and its Uri
                    // goes into the result under "scannedResult".
                    Bitmap b= (finalImage!=null) ? finalImage :originalImage;
                    Uri uri=Utils.bitmapToUriConverter(activity, "original", b, true);
                    intent.putExtra("scannedResult", uri);
                    activity.setResult(Activity.RESULT_OK, intent);
                    // Recycling comes after the Uri is written, because the written bitmap is one
                    // of these three.
                    originalImage.recycle();
                    finalImage.recycle();
                    filteredImage.recycle();
                    System.gc();

                    // delete the scanned image
                    deleteUri();

                    // Views may only be touched on the UI thread, so the loader is hidden and the
                    // activity finished there.
                    activity.runOnUiThread(() -> {
                        ScanActivity.hideLoader();
                        activity.finish();
                    });  }catch (Exception e){
                    e.printStackTrace();
                }
            });}catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * The given bitmap is written with Utils.bitmapToUriConvert. The result extra is an empty
     * string, not a Uri, and finish is called from the background thread.
     */
    public void saveImageAndKillAct(Bitmap bitmap) {
        try{
            AsyncTask.execute(() -> {
                try {
                    Intent intent = new Intent();
                    Utils.bitmapToUriConvert("path", bitmap);
                    intent.putExtra("scannedResult", "");
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    System.gc();
                    getActivity().finish();
                }catch (Exception e){
                    e.printStackTrace();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Maps the grey, black-and-white and original ids to their click listeners; other ids do
     * nothing. Returning false means the bar does not show the item as selected.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            int itemId = item.getItemId();
            if (itemId == R.id.navigation_grey_mode) {
                new GrayButtonClickListener().onClick(view);
            } else if (itemId == R.id.navigation_b_w) {
                new BWButtonClickListener().onClick(view);
            } else if (itemId == R.id.navigation_original) {
                new OriginalButtonClickListener().onClick(view);
            }
            return false;
        }
    };

    /**
     * Selecting the item runs the bar's installed listener, which applies the mode.
     */
    private void BwColorButtonClicked() {
        navigation.setSelectedItemId(R.id.navigation_b_w);
    }

    private void GreyColorButtonClicked() {
        navigation.setSelectedItemId(R.id.navigation_grey_mode);
    }

    private void MagicColorButtonClicked() {
        navigation.setSelectedItemId(R.id.navigation_magic_color);
    }


    /**
     * finalImage becomes originalImage itself, not a copy, and the work runs synchronously on the
     * UI thread.
     */
    private class OriginalButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                ScanActivity.showLoader(getResources().getString(R.string.applying_filter));
                finalImage=originalImage;
                imagePreview.setImageBitmap(originalImage);
                ScanActivity.hideLoader();
            }catch (OutOfMemoryError e){
                e.printStackTrace();
                ScanActivity.hideLoader();
            }

        }
    }

    /**
     * Black and white is always derived from originalImage on a background thread, so it replaces
     * earlier edits rather than stacking on them. The slider base follows at the next
     * syncFilteredImage.
     */
    private class BWButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ScanActivity.showLoader(getResources().getString(R.string.applying_filter));
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        finalImage = ((ScanActivity) getActivity()).getBWBitmap(originalImage);
                    } catch (OutOfMemoryError e) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                finalImage= originalImage;
                                imagePreview.setImageBitmap(originalImage);
                                e.printStackTrace();
                                ScanActivity.hideLoader();
                            }
                        });
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            imagePreview.setImageBitmap(finalImage);
                            ScanActivity.hideLoader();

                        }
                    });

                }
            });
        }
    }

    /**
     * Same flow as black and white, using getGrayBitmap: background conversion from the original,
     * with a fallback to the original on OutOfMemoryError.
     */
    public class GrayButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ScanActivity.showLoader(getResources().getString(R.string.applying_filter));

            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        finalImage = ((ScanActivity) getActivity()).getGrayBitmap(originalImage);

                    } catch (OutOfMemoryError e) {
                        getActivity().runOnUiThread(() -> {
                            finalImage= originalImage;
                            imagePreview.setImageBitmap(originalImage);
                            e.printStackTrace();
                            ScanActivity.hideLoader();
                        });
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            imagePreview.setImageBitmap(finalImage);
                            ScanActivity.hideLoader();

                        }
                    });

                }
            });
        }
    }


    /**
     * Two parallel lists indexed by page position; addFragment appends to both, so a fragment and
     * its title always share the same index.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }


}
