/*
 * The camera screens, started as the app starts them. The camera is a device: a back camera is
 * registered with Robolectric so that CameraX starts, and each shot is a picture the test makes,
 * handed to the screen's saved-image callback as CameraX would after takePicture.
 */
package signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Looper;
import android.util.Size;
import android.view.KeyEvent;
import android.view.View;

import androidx.camera.core.ImageCapture;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.yalantis.ucrop.UCrop;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvavel.docscanner.AppStart;
import org.renvavel.docscanner.DocumentsListActivityTest;
import org.renvavel.docscanner.MainActivity;
import org.renvavel.docscanner.R;
import org.renvavel.docscanner.SignatureTest;
import org.renvavel.docscanner.amazepicture.SignatureLayout;
import org.renvavel.docscanner.model.Album;
import org.renvavel.docscanner.stickerview.NewSignatureStickerActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import signature.fragments.GalleryPreviewFragment;
import signature.fragments.OptionSignatureBottomSheet;
import signature.fragments.SignatureCamera;
import signature.fragments.batchMode.GlobalBatchModeFragment;
import signature.fragments.batchMode.GlobalBatchModeFragmentDirections;
import signature.fragments.batchMode.ocr.GalleryPreviewOcrFragment;
import signature.fragments.batchMode.ocr.PreviewOcrBatchModeFragment;
import signature.fragments.batchMode.scanIc.ScanIcImagesViewFragment;
import signature.fragments.batchMode.BatchModeImageSavedCallback;
import signature.fragments.bookMode.BookModeFragment;
import signature.fragments.bookMode.ImageSavedCallback;

/**
 * NATIVE graphics mode gives real JPEG encoding and decoding for the pixel checks. The fixed
 * screen size gives the views the real sizes that the ID card test measures.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CameraScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void backCamera() {
        // Camera permission is granted up front, so the camera screens start without a permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // A back camera at FULL hardware level with the backward-compatible capability: these are
        // the keys read here to list a usable camera.
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = shadowOf(back);
        shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadow.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        shadow.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES, new int[]{CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE});
        // One 1920×1080 size is offered for all three output formats.
        Size size = new Size(1920, 1080);
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(0x21 /* blob: JPEG */, size).addOutputSize(ImageFormat.YUV_420_888, size)
                .addOutputSize(0x22 /* private */, size).build());
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        shadow.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 1920, 1080));
        // The camera is registered under id "0" with the CameraManager shadow, where CameraX finds
        // it when it starts.
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("0", back);
    }

    /** CameraX is one per process: it is shut down after each test, as the process would end. */
    @After
    public void shutDownCameraX() throws Exception {
        // getInstance returns a future. The test waits for the provider and then for its shutdown,
        // so the next test starts CameraX afresh.
        Future<ProcessCameraProvider> provider = ProcessCameraProvider.Companion.getInstance(app);
        await(provider);
        await(provider.get().shutdownAsync());
    }

    /** The signature crop leaves its picture in a static field that the sticker screen reads. */
    @After
    public void forgetSignature() {
        SignatureLayout.bitmapTransparent = null;
    }

    /** Waits for a CameraX result, which is handed on through the main looper. */
    private static void await(Future<?> future) throws Exception {
        // At most 1000 rounds of idle plus 10 ms, about 10 s. future.get with a 1 s timeout then
        // throws if the future is still not done, or rethrows its failure.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (future.isDone()) {
                break;
            }
            Thread.sleep(10);
        }
        future.get(1, TimeUnit.SECONDS);
    }

    /** A 1080x1920 photo: the upper half in [top], the lower half in [bottom]. */
    static void photo(File file, int top, int bottom) throws Exception {
        // The photo is 1080×1920 and split at y = 960: rows 0–959 take the top colour and rows
        // 960–1919 take the bottom colour.
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(top);
        canvas.drawRect(0, 0, 1080, 960, paint);
        paint.setColor(bottom);
        canvas.drawRect(0, 960, 1080, 1920, paint);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 95 shifts colours slightly, which is why isRed and isBlue compare
            // against thresholds rather than exact values.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
    }

    /** One shot of the batch camera: a picture of top and bottom colours, handed to its saved-image callback. */
    public static void shoot(GlobalBatchModeFragment batch, File photo, int top, int bottom) throws Exception {
        // The shot's file is set on the companion first, as the shutter does before the picture is
        // written. The photo is then written, and the saved callback is called last.
        CamSignatureActivity.Companion.setPhotoFile(photo);
        photo(photo, top, bottom);
        new BatchModeImageSavedCallback(batch).onImageSaved(saved(photo));
        // Runs what the callback posted to the main looper, so the fragment's view is updated
        // before the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ImageCapture.OutputFileResults saved(File file) {
        // This is the result CameraX hands a saved callback: the URI of the file it wrote.
        return new ImageCapture.OutputFileResults(Uri.fromFile(file));
    }

    static CamSignatureActivity camera(Intent intent) {
        CamSignatureActivity activity = Robolectric.buildActivity(CamSignatureActivity.class, intent).setup().get();
        // Lets the navigation host put its start fragment on screen, so shown() finds it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static Intent camera(int from) {
        // Every camera intent here carries folder "1". Only the "from" value differs between
        // tests.
        return new Intent(RuntimeEnvironment.getApplication(), CamSignatureActivity.class).putExtra("from", from).putExtra("folder", "1");
    }

    public static Fragment shown(CamSignatureActivity activity) {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The host's primary navigation fragment is the current destination, so this returns the
        // fragment on screen.
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    static boolean isRed(int pixel) {
        // For example, pure red (255, 0, 0) passes, while white (255, 255, 255) fails because its
        // blue is 255. isBlue mirrors this check.
        return Color.red(pixel) > 200 && Color.blue(pixel) < 60;
    }

    static boolean isBlue(int pixel) {
        return Color.blue(pixel) > 200 && Color.red(pixel) < 60;
    }

    @Test
    public void batchShotsBecomePagesOfTheNewDocument() throws Exception {
        // The controller is kept so the documents screen can be paused and resumed after the
        // camera closes.
        ActivityController<MainActivity> documents = Robolectric.buildActivity(MainActivity.class).setup();
        documents.get().findViewById(R.id.addFolderFab).performClick();
        // The camera is started with the intent the add button produced, as the app starts it.
        CamSignatureActivity activity = camera(shadowOf(documents.get()).getNextStartedActivity());
        GlobalBatchModeFragment batch = (GlobalBatchModeFragment) shown(activity);
        for (int shot = 1; shot <= 2; shot++) {
            shoot(batch, new File(CamSignatureActivity.outputDirectory, "IMG_" + shot + ".jpg"), Color.RED, Color.RED);
        }
        // The capture counter shows 2 after two shots.
        assertEquals("2", ((android.widget.TextView) activity.findViewById(R.id.captureIndex)).getText().toString());

        activity.finish();
        // The album list is read only after the documents screen has been paused and resumed.
        documents.pause().resume();
        Album album = MainActivity.albumList.get(0);
        assertEquals(CamSignatureActivity.createdFolderName, album.getName());
        // The trailing space in "New Doc 1 " means more text follows the number in the name.
        assertTrue(album.getName().startsWith("New Doc 1 "));
        // getNumOfSongs is expected to be 2, one per shot.
        assertEquals(2, album.getNumOfSongs());
        Bitmap page = BitmapFactory.decodeFile(album.getThumbnail());
        assertEquals(2200, page.getWidth());
        // x = 1100 is half of the 2200 width. y = 1700 lies in the lower part of the page.
        assertTrue(isRed(page.getPixel(1100, 1700)));
    }

    @Test
    public void idCardFrontAndBackAreSavedAsOneImage() throws Exception {
        CamSignatureActivity activity = camera(camera(5));
        GlobalBatchModeFragment batch = (GlobalBatchModeFragment) shown(activity);
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(2).select();
        // The tab at index 2 brings up refrenceView, the frame the two card sides are shot in.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.refrenceView).getVisibility());
        int[] colors = {Color.RED, Color.BLUE};
        for (int side = 0; side < 2; side++) {
            shoot(batch, new File(CamSignatureActivity.outputDirectory, "IMG_" + (side + 1) + ".jpg"), colors[side], colors[side]);
        }
        // Both sides are kept in the copy directory until they are saved together.
        assertEquals(2, CamSignatureActivity.outputIDScanDocCopyDirectory.listFiles().length);

        // After the back side the front/back preview opens; saving keeps one picture of both.
        View parent = activity.findViewById(R.id.parent);
        activity.findViewById(R.id.saveOptionBtn).performClick();
        File[] pages = CamSignatureActivity.outputDirectory.listFiles();
        assertEquals(1, pages.length);
        Bitmap card = BitmapFactory.decodeFile(pages[0].getAbsolutePath());
        // The saved card is as tall as the parent view, so the centres of the front and back views
        // double as pixel positions in the picture.
        assertEquals(parent.getHeight(), card.getHeight());
        View front = activity.findViewById(R.id.frontImageIc), back = activity.findViewById(R.id.backImageIc);
        int upper = card.getPixel(front.getLeft() + front.getWidth() / 2, front.getTop() + front.getHeight() / 2);
        int lower = card.getPixel(back.getLeft() + back.getWidth() / 2, back.getTop() + back.getHeight() / 2);
        // Either order is accepted: the check only needs one red side and one blue side.
        assertTrue(isRed(upper) && isBlue(lower) || isBlue(upper) && isRed(lower));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void idCardSideDeletedInTheViewerIsTheOneShown() throws Exception {
        CamSignatureActivity activity = camera(camera(5));
        GlobalBatchModeFragment batch = (GlobalBatchModeFragment) shown(activity);
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        for (String side : new String[]{"front", "back"}) {
            // Both sides are red, so only the file names tell them apart.
            shoot(batch, new File(CamSignatureActivity.outputDirectory, "IMG_" + side + ".jpg"), Color.RED, Color.RED);
        }
        activity.findViewById(R.id.editBottomBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = activity.findViewById(R.id.pager);
        // The name of the page the pager shows is taken from the fragment's list at the pager's
        // current item.
        String side = new File(ScanIcImagesViewFragment.Companion.getImagesListGalleryPreview().get(pager.getCurrentItem())).getName();
        activity.findViewById(R.id.deleteBtn).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The deleted file must be the one that was shown, and the other side must remain.
        assertFalse(new File(CamSignatureActivity.outputDirectory, side).exists());
        assertEquals(1, CamSignatureActivity.outputDirectory.listFiles().length);
    }

    @Test
    public void bookShotOfTwoPagesIsSplitIntoTwoPageFiles() throws Exception {
        CamSignatureActivity activity = camera(camera(6));
        BookModeFragment book = (BookModeFragment) shown(activity);
        // With the switch off, one shot is split into two page files.
        assertFalse(((android.widget.Switch) activity.findViewById(R.id.singlePageScan)).isChecked());
        // What the shutter reserves before CameraX writes the shot: the photo and two page files.
        File photo = new File(CamSignatureActivity.outputIDScanDocCopyDirectory, "IMG_TEMP.jpg");
        File upperPage = new File(CamSignatureActivity.outputDirectory, "IMG_1_1.jpg");
        File lowerPage = new File(CamSignatureActivity.outputDirectory, "IMG_2_2.jpg");
        // The page files are created empty beforehand, as the shutter reserves them.
        upperPage.createNewFile();
        lowerPage.createNewFile();
        CamSignatureActivity.Companion.setPhotoFile(photo);
        CamSignatureActivity.Companion.setPhotoFile1(upperPage);
        CamSignatureActivity.Companion.setPhotoFile2(lowerPage);
        // A shot tagged as turned comes first: the upright shot after it must not keep its angle.
        photo(photo, Color.RED, Color.BLUE);
        ExifInterface exif = new ExifInterface(photo.getPath());
        // The first shot carries a 90° rotation tag. photo() writes the second shot again through
        // Bitmap.compress, which writes no orientation tag, so the second shot is upright.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        new ImageSavedCallback(book).onImageSaved(saved(photo));
        photo(photo, Color.RED, Color.BLUE);
        new ImageSavedCallback(book).onImageSaved(saved(photo));
        shadowOf(Looper.getMainLooper()).idle();

        // The temporary photo is gone once it has been split into the two page files.
        assertFalse(photo.exists());
        Bitmap upper = BitmapFactory.decodeFile(upperPage.getAbsolutePath());
        Bitmap lower = BitmapFactory.decodeFile(lowerPage.getAbsolutePath());
        assertTrue(upper.getHeight() > upper.getWidth());
        assertTrue(isRed(upper.getPixel(upper.getWidth() / 2, upper.getHeight() / 2)));
        // The red upper half and the blue lower half land in separate page files.
        assertTrue(isBlue(lower.getPixel(lower.getWidth() / 2, lower.getHeight() / 2)));
        assertEquals("2", ((android.widget.TextView) activity.findViewById(R.id.captureIndex)).getText().toString());
    }

    @Test
    public void qrTabOpensTheBarcodeScreen() {
        CamSignatureActivity activity = camera(camera(5));
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(5).select();
        shadowOf(Looper.getMainLooper()).idle();
        // The QR tab hides the shutter button and offers its own button instead.
        assertEquals(View.GONE, activity.findViewById(R.id.camera_capture_button).getVisibility());
        activity.findViewById(R.id.openQrScanner).performClick();
        Intent scanner = shadowOf(activity).getNextStartedActivity();
        // The scanner is identified by its class name as a string because that class lives in
        // another package.
        assertEquals("barcodescanner.MainActivity", scanner.getComponent().getClassName());
        // The default of -1 means that a missing extra fails this check.
        assertEquals(0, scanner.getIntExtra("flowType", -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void modeLabelOfAScreenLeftByARotationHidesWithoutACrash() throws Exception {
        // The list is safe to write from any thread, since a crash may come from a thread other
        // than the test's.
        java.util.List<Throwable> crashes = new java.util.concurrent.CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Uncaught exceptions are collected here rather than ending the run. The previous handler
        // is put back in the finally block.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            ActivityController<CamSignatureActivity> camera = Robolectric.buildActivity(CamSignatureActivity.class, camera(5)).setup();
            // CameraX is started before the rotation, so the recreated screen meets a running
            // provider.
            await(ProcessCameraProvider.Companion.getInstance(app));
            // the label shown at the start is hidden two seconds later, also on the screen the rotation left
            camera.recreate();
            shadowOf(Looper.getMainLooper()).idle();
            // 2.5 s of real time, more than the two seconds before the label hides, passes before
            // the looper runs again.
            Thread.sleep(2500);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        // Comparing against "[]" prints any collected crash in the failure message.
        assertEquals("[]", crashes.toString());
    }

    @Test
    public void ocrGalleryOpensTheTextOfItsPage() throws Exception {
        CamSignatureActivity activity = camera(camera(5));
        // Two white pages are written into the output directory so the gallery has two items.
        photo(new File(CamSignatureActivity.outputDirectory, "IMG_1.jpg"), Color.WHITE, Color.WHITE);
        photo(new File(CamSignatureActivity.outputDirectory, "IMG_2.jpg"), Color.WHITE, Color.WHITE);
        // Navigation goes straight to the OCR gallery, passing the directory's path as the
        // argument.
        Navigation.findNavController(activity, R.id.fragment_container)
                .navigate(GlobalBatchModeFragmentDirections.actionToGalleryOcr(CamSignatureActivity.outputDirectory.getAbsolutePath()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof GalleryPreviewOcrFragment);
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        // The text result opens for the page selected above, the second one.
        activity.findViewById(R.id.ocrResultButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof PreviewOcrBatchModeFragment);

        // Deleting removes the page this screen shows and keeps the other.
        String page = ((PreviewOcrBatchModeFragment) shown(activity)).getFilename();
        ((BottomNavigationView) shown(activity).requireView().findViewById(R.id.navigation_menu_top)).setSelectedItemId(R.id.navigation_delete);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The deleted file is the page this screen showed, and exactly one page is left.
        assertFalse(new File(CamSignatureActivity.outputDirectory, page).exists());
        assertEquals(1, CamSignatureActivity.outputDirectory.listFiles().length);
    }

    /** The Back key, pressed and let go. */
    static void back(Activity activity) {
        // A down and an up event, as a real key press produces, followed by an idle so the
        // navigation it causes has run.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backFromTheGalleryPreviewReturnsToTheCamera() throws Exception {
        CamSignatureActivity activity = camera(camera(5));
        GlobalBatchModeFragment batch = (GlobalBatchModeFragment) shown(activity);
        for (int shot = 1; shot <= 2; shot++) {
            shoot(batch, new File(CamSignatureActivity.outputDirectory, "IMG_" + shot + ".jpg"), Color.RED, Color.RED);
        }
        // Opens the preview of the shots taken so far.
        activity.findViewById(R.id.photo_view_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof GalleryPreviewFragment);

        // The first Back pops the preview and returns to the camera fragment without closing the
        // activity. The second Back asks whether to save changes.
        back(activity);
        assertTrue(shown(activity) instanceof GlobalBatchModeFragment);
        assertFalse(activity.isFinishing());
        back(activity);
        MaterialDialog question = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.save_changes_title), question.getTitleView().getText().toString());
    }

    @Test
    public void singleShotClosesTheCameraWhenItsCropIsFinished() throws Exception {
        CamSignatureActivity activity = camera(camera(5));
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        File page = new File(CamSignatureActivity.outputDirectory, "IMG_1.jpg");
        // On this tab, a single shot starts the crop screen for a result instead of staying on the
        // camera.
        shoot((GlobalBatchModeFragment) shown(activity), page, Color.RED, Color.RED);
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The crop intent is opened as its own activity, because the test has to press its
        // buttons.
        Activity scan = AppStart.open(crop);
        scan.findViewById(R.id.scanButton).performClick();
        // idleFor moves the looper's clock 300 ms forward, so steps posted with a delay after the
        // scan can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ((ViewPager) scan.findViewById(R.id.viewpager)).setCurrentItem(4);
        shadowOf(Looper.getMainLooper()).idle();
        // Saving finishes the crop screen with a result, which the waitFor below polls for.
        scan.findViewById(R.id.saveImageButton).performClick();
        DocumentsListActivityTest.waitFor(scan::isFinishing);

        // The crop screen's result is handed back to the camera screen, as the system would
        // deliver it.
        shadowOf(activity).receiveResult(crop, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        assertTrue(activity.isFinishing());
        // The page file is still red at (10, 10) after the crop, so its content was kept.
        assertTrue(isRed(BitmapFactory.decodeFile(page.getPath()).getPixel(10, 10)));
    }

    @Test
    public void signatureShotFromTheOptionSheetIsCroppedAndPlacedOnThePage() throws Exception {
        File page = new File(app.getFilesDir(), "page.jpg");
        photo(page, Color.WHITE, Color.WHITE);
        // The sticker screen is opened with the page's path as selectContent. The same value has
        // to come back at the end.
        FragmentActivity sticker = (FragmentActivity) AppStart.open(new Intent(app, NewSignatureStickerActivity.class).putExtra("selectContent", page.getPath()));
        sticker.findViewById(R.id.newSignBtn).performClick();
        // The option sheet is found through the signature test's helper, and its camera button
        // starts the camera screen.
        SignatureTest.shown(sticker, OptionSignatureBottomSheet.class).getView().findViewById(R.id.cameraSignatureBtn).performClick();
        CamSignatureActivity activity = camera(shadowOf(sticker).getNextStartedActivity());
        File shot = new File(CamSignatureActivity.outputScanSignDirectory, "IMG_1.jpg");
        photo(shot, Color.BLUE, Color.BLUE);
        ((SignatureCamera) shown(activity)).onImageSaved(saved(shot));

        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The crop's input is the shot itself. Its output has to be written into the same
        // signature directory.
        assertEquals(Uri.fromFile(shot), crop.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        Uri signature = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        assertEquals(CamSignatureActivity.outputScanSignDirectory, new File(signature.getPath()).getParentFile());
        // uCrop's screen is the library's: its cut is written where it was told to write it.
        Files.copy(shot.toPath(), new File(signature.getPath()).toPath());
        // RESULT_OK with the output URI is the result a finished uCrop crop returns.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, signature));
        Intent placed = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewSignatureStickerActivity.class.getName(), placed.getComponent().getClassName());
        // The sticker screen is started again with the same page, now with the signature to place.
        assertEquals(page.getPath(), placed.getStringExtra("selectContent"));
        // The signature bitmap is blue like the shot, so the cropped picture reached the static
        // field that the @After method clears.
        assertTrue(isBlue(SignatureLayout.bitmapTransparent.getPixel(10, 10)));
    }
}
