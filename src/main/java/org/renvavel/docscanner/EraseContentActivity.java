/*
 * Lets the user erase parts of an image file by dragging a brush over it, then writes the result
 * back to the same path. onCreate decodes the file named by the "selectContent" extra and scales
 * it to fit the view container without enlarging it. It keeps three working bitmaps:
 * lastEditedBitmap is the baseline that strokes are replayed onto, bitmapMaster is the displayed,
 * edited copy, and originalBitmap is the full-size decode. Touch events become Paths drawn with a
 * transparent SRC paint, which clears pixels, and finished strokes are kept with their widths in
 * parallel lists that drive undo, redo and full redraws in UpdateCanvas. Saving maps the erased
 * areas back onto the full-size original, flattens the result onto white, stores it as JPEG and
 * returns the path to the caller as "scannedResult".
 */
package org.renvavel.docscanner;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.scanlibrary.ScanActivity;
import com.scanlibrary.common.BaseActivity;
import com.ytlcomms.ussp.utils.widget.CustomProgressDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Vector;

import org.renvavel.docscanner.amazepicture.util.Util;
import org.renvavel.docscanner.image_eraser.BrushImageView;
import org.renvavel.docscanner.image_eraser.TouchImageView;

/**
 * All bitmaps and stroke lists are fields shared by the touch, seek bar and navigation callbacks;
 * setBitMap must run before any touch handler, since canvasMaster and bitmapMaster are created
 * there.
 */
public class EraseContentActivity extends BaseActivity {
    private SeekBar sbOffset,sbWidth;

    private TouchImageView touchImageView;
    private BrushImageView brushImageView;

    private RelativeLayout rlImageViewContainer;
    /**
     * Undo baseline: it starts as a copy of resizedBitmap and absorbs each stroke that falls off
     * the end of the undo list, so drawing it and then replaying paths reproduces the current
     * image.
     */
    private Bitmap lastEditedBitmap;
    private Bitmap resizedBitmap;
    /**
     * Bitmap shown in touchImageView; every erase stroke is drawn into it through canvasMaster.
     */
    private Bitmap bitmapMaster;
    private Canvas canvasMaster;
    /**
     * Full-size decode of the input file; after setup it is read again only when saving maps the
     * edits back to its resolution.
     */
    private Bitmap originalBitmap;
    private Bitmap highResolutionOutput;

    /**
     * Set once a one-finger stroke has had initialDrawingCountLimit move events; from then on a
     * second finger no longer switches to pan and zoom, so the stroke continues.
     */
    private boolean isMultipleTouchErasing;
    private boolean isTouchOnBitmap;
    private int initialDrawingCount;
    private int initialDrawingCountLimit = 20;

    /**
     * Vertical distance in screen pixels between the finger and the point that is erased, keeping
     * the erased spot above the fingertip; the offset seek bar sets it between 0 and 350.
     */
    private int offset = 250;
    private int undoLimit = 10;
    private int updatedBrushSize;
    /**
     * Brush diameter in screen pixels; the width seek bar keeps it within 20 to 170 (progress plus
     * 20), and the initial 70 matches progress 50.
     */
    private float brushSize = 70;


    /**
     * True only when resizeBitmapByCanvas produced a smaller copy; it decides whether saving must
     * scale the edits back up to the original size.
     */
    private boolean isImageResized;

    private int imageViewWidth;
    private int imageViewHeight;
    private Point mainViewSize;


    private float currentx, currenty;
    private Path drawingPath;

    /**
     * Finished strokes in bitmap coordinates, with their stroke widths at the same indexes in
     * brushSizes; the two lists must always change together.
     */
    private ArrayList<Path> paths = new ArrayList();
    private ArrayList<Path> redoPaths = new ArrayList();

    private Vector<Integer> brushSizes = new Vector<>();
    private Vector<Integer> redoBrushSizes = new Vector<>();

    /**
     * 0 when idle, 1 while a one-finger stroke erases, 2 while two or more fingers pan or zoom the
     * view.
     */
    private int MODE;



    private MediaScannerConnection msConn;

    /**
     * Returns the "selectContent" extra, the file path that is edited and later overwritten; it is
     * null when the extra is absent.
     */
    protected String getPreferenceStringContent(){
        String icomingParam=getIntent().getStringExtra("selectContent");
        return icomingParam;
    }

    String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any failure during setup is caught here and closes the activity, including a null
        // originalBitmap when decodeFile cannot read the path.
        try{
            setLocale();
            setContentView(R.layout.activity_erase_image_content_layout);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ScanActivity.mProgressDialog = new CustomProgressDialog(this);

            this.path = getPreferenceStringContent();
            this.MODE = 0;
            this.drawingPath = new Path();
            mainViewSize = new Point();
            Display display = getWindowManager().getDefaultDisplay();
            display.getSize(mainViewSize);
            // initViews needs mainViewSize, and setBitMap needs the view sizes that initViews
            // records, so this order is required.
            initViews();

            originalBitmap = BitmapFactory.decodeFile(path);

            setBitMap();
            int x = (mainViewSize.x)/2 ;
            int y = (mainViewSize.y)/2;
            // Places the brush indicator at the screen centre before the first touch.
            updateBrush(x,y);
        }catch (Exception e){
            e.printStackTrace();
            finish();
        }

    }


    /**
     * Bottom bar actions: back saves without asking and closes, undo and redo step through the
     * stroke lists, and save asks first.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = item -> {
        if(item.getItemId()== R.id.navigation_back){
            saveWithoutdialogAsk();
            finish();
            return true;
        }else if(item.getItemId()== R.id.navigation_undo){
            undo();
            return true;
         }else if(item.getItemId()== R.id.navigation_redo){
            redo();
            return true;
         }else if(item.getItemId()== R.id.navigation_save){
            saveImage();
            return true;
         }
        return false;
    };

    public void initViews(){

        BottomNavigationView navigationView = findViewById(R.id.navigation_erase);
        navigationView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        touchImageView = (TouchImageView) findViewById(R.id.drawingImageView);
        brushImageView = (BrushImageView) findViewById(R.id.brushContainingView);
        rlImageViewContainer = (RelativeLayout) findViewById(R.id.rl_image_view_container);

        sbOffset = (SeekBar) findViewById(R.id.sb_offset);
        sbWidth = (SeekBar) findViewById(R.id.sb_width);

        // The container is the screen height minus 50 pixels; that height and the screen width
        // form the box resizeBitmapByCanvas fits the image into.
        rlImageViewContainer.getLayoutParams().height = mainViewSize.y - 50;

        imageViewWidth = mainViewSize.x;
        imageViewHeight = rlImageViewContainer.getLayoutParams().height;

        touchImageView.setOnTouchListener(new OnTouchListner());

        sbWidth.setMax(150);
        sbWidth.setProgress((int) (brushSize-20));
        sbWidth.setOnSeekBarChangeListener(new OnWidthSeekbarChangeListner());

        sbOffset.setMax(350);
        sbOffset.setProgress(offset);
        sbOffset.setOnSeekBarChangeListener(new OnOffsetSeekbarChangeListner());
    }

    public void resetPathArrays(){
        paths.clear();
        brushSizes.clear();
        redoPaths.clear();
        redoBrushSizes.clear();
    }
    public void resetRedoPathArrays(){
        redoPaths.clear();
        redoBrushSizes.clear();
    }

    /**
     * Moves the newest stroke and its width to the redo lists, then rebuilds the display from the
     * baseline, because a cleared area cannot be restored by drawing over it. Strokes already
     * baked into lastEditedBitmap cannot be undone.
     */
    public void undo(){
        int index = paths.size();
        if(index!=0){
            redoPaths.add(paths.remove(index-1));
            redoBrushSizes.add(brushSizes.remove(index-1));
            UpdateCanvas();
        }
    }

    /**
     * Moves the most recently undone stroke back onto paths and redraws; starting a new stroke
     * clears the redo lists in moveTopoint, so redo only works straight after undo.
     */
    public void redo(){
        int index = redoPaths.size();
        if(index!=0){
            paths.add(redoPaths.remove(index-1));
            brushSizes.add(redoBrushSizes.remove(index-1));
            UpdateCanvas();
        }
    }


    /**
     * Rebuilds all working bitmaps from originalBitmap and forgets every stroke. bitmapMaster is a
     * separate mutable ARGB_8888 bitmap, so drawing on it leaves lastEditedBitmap untouched as the
     * undo baseline.
     */
    public void setBitMap(){
        isImageResized = false;
        if(resizedBitmap!=null){
            resizedBitmap.recycle();
            resizedBitmap = null;
        }
        if(bitmapMaster!=null){
            bitmapMaster.recycle();
            bitmapMaster = null;
        }

        if(canvasMaster!=null){
            canvasMaster = null;
        }

        this.resizedBitmap = resizeBitmapByCanvas();
        this.lastEditedBitmap = resizedBitmap.copy(Bitmap.Config.ARGB_8888, true);
        this.bitmapMaster = Bitmap.createBitmap(this.lastEditedBitmap.getWidth(), this.lastEditedBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        this.canvasMaster = new Canvas(this.bitmapMaster);
        canvasMaster.drawBitmap(this.lastEditedBitmap,0,0,null);
        touchImageView.setImageBitmap(bitmapMaster);
        resetPathArrays();

        touchImageView.setPan(false);
        brushImageView.invalidate();
    }

    /**
     * Fits the original inside the view box, keeping its aspect ratio: an image wider than it is
     * tall takes the view width, and any other takes the view height. For a 4000x3000 image in a
     * 1080-wide view, newWidth is 1080 and newHeight is 810. If either scaled side would exceed
     * the original, the original itself is returned and isImageResized stays false, so images are
     * never enlarged.
     */
    public Bitmap resizeBitmapByCanvas(){
        float imageWidth = originalBitmap.getWidth();
        float imageHeight = originalBitmap.getHeight();

        float newWidth;
        float newHeight;

        if(imageWidth > imageHeight){
            newWidth = imageViewWidth;
            newHeight = imageViewWidth* imageHeight/ imageWidth;
        }else{
            newHeight = imageViewHeight;
            newWidth = imageViewHeight* imageWidth/ imageHeight;
        }

        if(newWidth>imageWidth || newHeight>imageHeight){
            return originalBitmap;
        }

        Bitmap resizedbitmap = Bitmap.createBitmap((int)newWidth, (int)newHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(resizedbitmap);
        float scale = newWidth / imageWidth;

        // newHeight was derived from the same ratio as scale, so this offset is zero, up to float
        // rounding, in both branches.
        float topOffset = (newHeight -imageHeight*scale)/2;

        Matrix transformation = new Matrix();
        transformation.postTranslate(0, topOffset);
        // preScale applies before the existing translation, so the image is scaled first and then
        // shifted.
        transformation.preScale(scale, scale);

        Paint paint = new Paint();
        paint.setFilterBitmap(true);

        canvas.drawBitmap(originalBitmap, transformation, paint);
        isImageResized = true;

        return resizedbitmap;
    }

    /**
     * Starts a stroke. The touch point is shifted up by offset, the view's pan translation is
     * removed, and the result is divided by zoom to get bitmap pixels. For a touch at (540, 1200)
     * with offset 250, translation (-100, -50) and zoom 2, the path starts at (320, 500).
     */
    private void moveTopoint(float x, float y) {

        float transAmount = (float)offset;
        float zoom = this.getImageViewZoom();
        y = y - transAmount;

        // Starting a new stroke discards any redo history.
        if(redoPaths.size()>0){
            this.resetRedoPathArrays();
        }

        PointF trans = this.getImageViewTranslation();
        x = x - trans.x;
        y = y - trans.y;
        this.drawingPath.moveTo((int)(float)((float)x / zoom), (int)(float)((float)y / zoom));
        // Stroke width in bitmap pixels, so the width on screen stays brushSize at any zoom: 70 at
        // zoom 2 becomes 35. The width is fixed for the whole stroke.
        this.updatedBrushSize = (int)(brushSize / zoom);

    }

    private void lineTopoint(Bitmap bitmap, float x, float y) {

        // Counts the move events of this stroke up to the limit of 20; reaching it sets
        // isMultipleTouchErasing.
        if(initialDrawingCount < initialDrawingCountLimit ) {
            initialDrawingCount++;
            if(initialDrawingCount == initialDrawingCountLimit){
                isMultipleTouchErasing = true;
            }
        }

        float transAmount = (float)offset;
        float zoom = this.getImageViewZoom();
        y = y - transAmount;

        PointF trans = this.getImageViewTranslation();
        x = x - trans.x;
        y = y - trans.y;
        x = (int) ((float) x / zoom);
        y = (int) ((float) y / zoom);

        // The stroke counts as touching the bitmap once any point lies within the bitmap bounds
        // grown by half the brush width; with width 35, a point at x = -10 still counts. Strokes
        // that never do so are dropped on release.
        float brushRadius = updatedBrushSize / 2f;
        if(!isTouchOnBitmap && x > -brushRadius && x < bitmap.getWidth() + brushRadius && y > -brushRadius && y < bitmap.getHeight() + brushRadius){
            isTouchOnBitmap = true;
        }
        this.drawingPath.lineTo( (int)x, (int)y);
    }

    /**
     * Stores the finished stroke. When undoLimit strokes are already stored, the oldest is first
     * drawn permanently into lastEditedBitmap and then removed, so at most 10 strokes can be
     * undone.
     */
    private void addDrawingPathToArrayList(){

        if(paths.size()>=undoLimit){
            UpdateLastEiditedBitmapForUndoLimit();
            paths.remove(0);
            brushSizes.remove(0);
        }
        int pathsSize = paths.size();

        brushSizes.add(updatedBrushSize);
        paths.add(drawingPath);
        // A new Path is needed because the list keeps a reference to the old one; resetting the
        // old one would empty the stored stroke.
        drawingPath = new Path();

    }

    /**
     * Redraws the whole current stroke onto bitmapMaster on each move. SRC mode writes the
     * transparent colour as it is, setting alpha to zero along the stroke; with normal blending, a
     * transparent paint would change nothing.
     */
    private void drawOnTouchMove() {

        Paint parpaint = new Paint();
        parpaint.setStrokeWidth(updatedBrushSize);
        parpaint.setColor(Color.TRANSPARENT);
        parpaint.setStyle(Paint.Style.STROKE);
        parpaint.setAntiAlias(true);
        parpaint.setStrokeJoin(Paint.Join.ROUND);
        parpaint.setStrokeCap(Paint.Cap.ROUND);
        parpaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        canvasMaster.drawPath(drawingPath ,parpaint);

        touchImageView.invalidate();

    }

    /**
     * Bakes only the oldest stroke, index 0, into the baseline, matching the single removal in
     * addDrawingPathToArrayList; it must run before that removal.
     */
    public void UpdateLastEiditedBitmapForUndoLimit(){
            Canvas canvas =new Canvas(lastEditedBitmap);
            for(int i=0; i<1; i++){
                int bsize = brushSizes.get(i);
                Paint parpaint = new Paint();
                parpaint.setColor(Color.TRANSPARENT);
                parpaint.setStyle(Paint.Style.STROKE);
                parpaint.setAntiAlias(true);
                parpaint.setStrokeJoin(Paint.Join.ROUND);
                parpaint.setStrokeCap(Paint.Cap.ROUND);
                parpaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                parpaint.setStrokeWidth(bsize);
                canvas.drawPath(paths.get(i), parpaint);
            }

    }

    /**
     * Rebuilds the displayed bitmap: it clears it fully, draws the baseline, then replays every
     * stored stroke in order with its own width. It runs after undo, after redo, when a partial
     * stroke is abandoned, and in onDestroy.
     */
    public void UpdateCanvas(){

        Paint parpaint;
        try{


            Canvas canvas = canvasMaster;
            canvasMaster.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            canvasMaster.drawBitmap(lastEditedBitmap,0,0,null);
            for(int i=0; i<paths.size(); i++){
                int bsize = brushSizes.get(i);
                parpaint = new Paint();
                parpaint.setColor(Color.TRANSPARENT);
                parpaint.setStyle(Paint.Style.STROKE);
                parpaint.setAntiAlias(true);
                parpaint.setStrokeJoin(Paint.Join.ROUND);
                parpaint.setStrokeCap(Paint.Cap.ROUND);
                parpaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                parpaint.setStrokeWidth(bsize);
                canvas.drawPath(paths.get(i), parpaint);
            }
            touchImageView.invalidate();
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    public void updateBrushWidth(){
        brushImageView.width = (brushSize/2);
        brushImageView.invalidate();
    }
    /**
     * Moves the indicator's centre by the change in offset and stores the new offset, so the
     * indicator follows the seek bar without a touch. Raising offset from 250 to 300 adds 50 to
     * centery.
     */
    public void updateBrushOffset() {
        float offsetchange = offset - brushImageView.offset;
        brushImageView.centery += offsetchange;
        brushImageView.offset = offset;
        brushImageView.invalidate();
    }

    /**
     * Sets the indicator's centre to the finger position, along with the current offset and half
     * the brush size.
     */
    public void updateBrush(float x, float y){
        brushImageView.offset = offset;
        brushImageView.centerx = x;
        brushImageView.centery = y;
        brushImageView.width = (brushSize/2);
        brushImageView.invalidate();
    }

    /**
     * Zoom and translation come from touchImageView and are read on every touch, so strokes follow
     * the current view.
     */
    public float getImageViewZoom(){
        return touchImageView.getCurrentZoom();
    }
    public PointF getImageViewTranslation(){
        return touchImageView.getTransForm();
    }

    /**
     * Splits touches between erasing and view control. With more than one finger, and before a
     * stroke has had 20 move events, the event goes to touchImageView for pan and zoom. Otherwise
     * a down event starts a stroke, a move extends and draws it, and an up event either stores it
     * or drops it.
     */
    private class OnTouchListner implements View.OnTouchListener
    {
        @Override
        public boolean onTouch(View v, MotionEvent event){	//MotionEvent reports input details from the touch screen

            int action = event.getAction();
            if(event.getPointerCount()!=1 && !isMultipleTouchErasing) {

                // A count above zero means the first finger already drew part of a stroke, which
                // is wiped from the display and from drawingPath.
                if(initialDrawingCount>0){
                    UpdateCanvas();
                    drawingPath.reset();
                    initialDrawingCount=0;
                }
                touchImageView.onTouchEvent(event);
                MODE = 2;

            } else {


                if (action == MotionEvent.ACTION_DOWN ) {
                    isTouchOnBitmap = false;
                    // The down event also goes to touchImageView, so it already has the first
                    // pointer if a second finger turns this into a pan or zoom.
                    touchImageView.onTouchEvent(event);
                    MODE = 1;
                    initialDrawingCount = 0;
                    isMultipleTouchErasing = false;
                    moveTopoint(event.getX(), event.getY());
                    updateBrush(event.getX(), event.getY());

                }else if (action == MotionEvent.ACTION_MOVE ){

                    // Moves are ignored unless a one-finger stroke has begun, for instance after a
                    // pinch ends with one finger still down.
                    if(MODE==1){
                        currentx = event.getX();
                        currenty = event.getY();
                        updateBrush(currentx, currenty);
                        lineTopoint(bitmapMaster, currentx, currenty);
                        drawOnTouchMove();
                    }

                }else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {

                    // Only strokes that reached the bitmap are stored; the others are cleared
                    // without being recorded.
                    if (MODE == 1 && isTouchOnBitmap) {
                        addDrawingPathToArrayList();
                    } else if (MODE == 1) {
                        drawingPath.reset();
                    }
                    isMultipleTouchErasing = false;
                    initialDrawingCount = 0;
                    MODE = 0;
                }
            }
            // Any release also ends pan or zoom mode.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP){
                MODE = 0;
            }
            return true;
        }
    }

    private class OnWidthSeekbarChangeListner implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {

            // Progress 0 to 150 maps to a brush size of 20 to 170.
            brushSize = (float)(progress + 20);
            updateBrushWidth();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }}
    private class OnOffsetSeekbarChangeListner implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {

            // Progress 0 to 350 is used directly as the offset.
            offset = progress;
            updateBrushOffset();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }}

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Redraws once more, then recycles each bitmap that is still set and clears its field.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        UpdateCanvas();
        try{
            if (lastEditedBitmap != null){
                lastEditedBitmap.recycle();
                lastEditedBitmap = null;
            }

            if (originalBitmap != null){
                originalBitmap.recycle();
                originalBitmap = null;
            }
            if(resizedBitmap!=null){
                resizedBitmap.recycle();
                resizedBitmap = null;
            }
            if(bitmapMaster!=null){
                bitmapMaster.recycle();
                bitmapMaster = null;
            }
            if(highResolutionOutput!=null){
                highResolutionOutput.recycle();
                highResolutionOutput = null;
            }

        }catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_text_editor, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == R.id.save_image){
            saveImage();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Back saves the current edits without asking, then closes.
     */
    @Override
    public void onBackPressed() {
        saveWithoutdialogAsk();
        finish();
    }

    /**
     * Builds the full-resolution result, paints it over white so erased, transparent areas turn
     * white, and writes it as JPEG through Util to the path it was loaded from. The path is then
     * returned to the caller under "scannedResult" with RESULT_OK. If anything throws, a toast is
     * shown and no result is set.
     */
    private void saveWithoutdialogAsk(){
        try {
            makeHighResolutionOutput();
            Bitmap newBitmap = Bitmap.createBitmap(highResolutionOutput.getWidth(), highResolutionOutput.getHeight(), highResolutionOutput.getConfig());
            Canvas canvas = new Canvas(newBitmap);
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(highResolutionOutput, 0, 0, null);
            Util.externalSaveJPGFromBitmap(newBitmap, this.path, Util.getCurrentTimeJPGString(), getContentResolver(), true);
            Intent returnIntent = new Intent();
            returnIntent.putExtra("scannedResult", path);
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(this, "Could not save image", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks before saving; YES runs the same save steps as saveWithoutdialogAsk, and NO closes the
     * dialog so editing can continue.
     */
    private void saveImage() {
        try{
            MaterialDialog md = new MaterialDialog.Builder(this)
                    .title("Save Image")
                    .content("Do you want to save your changes!")
                    .positiveColorRes(R.color.dull_lime_second_add_on_top)
                    .positiveText("YES")
                    .negativeText("NO")
                    .onPositive((dialog, which) -> {
                        try{
                            makeHighResolutionOutput();
                            Bitmap newBitmap = Bitmap.createBitmap(highResolutionOutput.getWidth(), highResolutionOutput.getHeight(), highResolutionOutput.getConfig());
                            Canvas canvas = new Canvas(newBitmap);
                            canvas.drawColor(Color.WHITE);
                            canvas.drawBitmap(highResolutionOutput, 0, 0, null);
                            Util.externalSaveJPGFromBitmap(newBitmap, EraseContentActivity.this.path, Util.getCurrentTimeJPGString(), getContentResolver(), true);
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("scannedResult", path);
                            setResult(Activity.RESULT_OK, returnIntent);
                            finish();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }).onNegative((dialog, which) -> {
                        dialog.cancel();
                    }).show();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the erasures to the full-size original. When the image was scaled down, a white mask
     * the size of the original is stretched over by bitmapMaster with DST_OUT, leaving the mask
     * opaque only where bitmapMaster is transparent, such as erased strokes. Drawing that mask
     * onto a copy of the original with DST_OUT again clears exactly those pixels. Without scaling,
     * bitmapMaster already has the original size and is simply copied.
     */
    private void makeHighResolutionOutput(){
        try{
            if(isImageResized){
                Bitmap resizedMaster = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), originalBitmap.getConfig());
                Canvas masterOut = new Canvas(resizedMaster);
                Paint p = new Paint();
                p.setColor(Color.argb(255, 255, 255, 255));
                Rect sourceRect = new Rect(0, 0, bitmapMaster.getWidth(), bitmapMaster.getHeight());
                Rect destRect = new Rect(0, 0, originalBitmap.getWidth(), originalBitmap.getHeight());
                masterOut.drawRect(destRect, p);
                p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                masterOut.drawBitmap(bitmapMaster, sourceRect, destRect, p);
                highResolutionOutput = null;
                highResolutionOutput = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), originalBitmap.getConfig());
                Canvas out = new Canvas(highResolutionOutput);
                out.drawBitmap(originalBitmap, 0, 0, null);
                Paint erasePaint = new Paint();
                erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                out.drawBitmap(resizedMaster, 0, 0, erasePaint);
                if (resizedMaster != null && !resizedMaster.isRecycled()) {
                    resizedMaster.recycle();
                }
            }else{
                highResolutionOutput = null;
                highResolutionOutput = bitmapMaster.copy(bitmapMaster.getConfig(), true);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Writes b as JPEG at quality 60 into an ImageEraser folder under the app's files directory.
     * The file name joins the current month (counted from 0 by Calendar), day, year, hour, minute
     * and second without separators, with a .png extension. b is recycled afterwards, so callers
     * must not use it again, and the file is then passed to the media scanner.
     */
    public void savePhoto(Bitmap b) {
        File path = new File(this.getFilesDir(), "ImageEraser");	//"ImageEraser" folder inside the app's internal files directory
        path.mkdir();

        Calendar c = Calendar.getInstance();
        String date = String.valueOf(c.get(Calendar.MONTH))
                + String.valueOf(c.get(Calendar.DAY_OF_MONTH))
                + String.valueOf(c.get(Calendar.YEAR))
                + String.valueOf(c.get(Calendar.HOUR_OF_DAY))
                + String.valueOf(c.get(Calendar.MINUTE))
                + String.valueOf(c.get(Calendar.SECOND));

        File file = new File(path,date.toString() + ".png");
        FileOutputStream fOut;
        try
        {
            fOut = new FileOutputStream(file);
            b.compress(Bitmap.CompressFormat.JPEG, 60, fOut);
            fOut.flush();
            fOut.close();
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        if (b != null && !b.isRecycled()) {
            b.recycle();
        }

        this.scanPhoto(file.toString());
    }

    /**
     * Creates a new MediaScannerConnection held in msConn; the scan itself starts only once the
     * connection reports that it is connected.
     */
    public void scanPhoto(String imageFileName)
    {
        msConn = new MediaScannerConnection(EraseContentActivity.this, new ScanPhotoConnection(imageFileName));
        msConn.connect();
    }
    /**
     * Scans the single file it was built with as soon as the connection is ready, and disconnects
     * when the scan completes.
     */
    class ScanPhotoConnection implements MediaScannerConnection.MediaScannerConnectionClient
    {
        private final String imageFileName;

        ScanPhotoConnection(String imageFileName) {
            this.imageFileName = imageFileName;
        }

        public void onMediaScannerConnected()
        {
            msConn.scanFile(imageFileName,null);
        }

        public void onScanCompleted(String path, Uri uri) {
            msConn.disconnect();
        }
    }
    /**
     * Blocks touches on the window, saves highResolutionOutput flattened onto white through
     * savePhoto on a background thread, then shows a toast and restores touch.
     * makeHighResolutionOutput must have built highResolutionOutput first, and the same toast is
     * shown whatever the result.
     */
    private class imageSaveByAsync extends AsyncTask<String, Void, Boolean>
    {

        @Override
        protected void onPreExecute()
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }

        @Override
        protected Boolean doInBackground(String... params)
        {
            try
            {
                Bitmap newBitmap = Bitmap.createBitmap(highResolutionOutput.getWidth(), highResolutionOutput.getHeight(), highResolutionOutput.getConfig());
                Canvas canvas = new Canvas(newBitmap);
                canvas.drawColor(Color.WHITE);
                canvas.drawBitmap(highResolutionOutput, 0, 0, null);
                savePhoto(newBitmap);

                return true;
            }
            catch (Exception e)
            {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean saved)
        {
            Toast savedToast = Toast.makeText(getBaseContext(), "PNG Saved", Toast.LENGTH_LONG);
            savedToast.setGravity(Gravity.CENTER, 0, 0);
            savedToast.show();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }
    @Override public void onClick(View view) {

    }

    @Override
    public void replaceView() {

    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

}
