/*
 * Starts the app as a person would and takes a picture of each screen (README: "Start"). It
 * launches the manifest's launcher activity with the real application, lets the splash route,
 * opens the screen it routed to, accepts the privacy policy, makes a document on the documents
 * screen with its + button (the camera: a back camera is registered with Robolectric, and one shot,
 * a picture the test makes, is handed to the camera's saved-image callback), shows the Drive
 * backup sheet the documents screen then offers, and starts the app once more. Each screen is drawn with Robolectric's native graphics into target/screens/*.png.
 */
package org.renvavel.docscanner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import signature.CamSignatureActivity;
import signature.CameraScreensTest;
import signature.fragments.batchMode.GlobalBatchModeFragment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    public static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void picture(Activity activity, String name) throws Exception {
        picture(activity.getWindow(), activity.getClass().getSimpleName(), name);
    }

    private static void picture(Window window, String screen, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View root = window.getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(screen + ": " + file.getAbsolutePath());
    }

    private static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        return open(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    @Test
    public void start() throws Exception {
        CameraScreensTest camera = new CameraScreensTest();
        camera.backCamera();
        Activity splash = launch();
        assertEquals(SplashActivity.class, splash.getClass());
        Thread.sleep(300);
        picture(splash, "1-splash");

        Activity policy = open(SplashRoutingTest.nextActivity(splash));
        assertEquals(PrivacyPolicyActivity.class, policy.getClass());
        picture(policy, "2-privacy-policy");

        policy.findViewById(R.id.acceptBtn).performClick();
        Activity documents = open(SplashRoutingTest.nextActivity(policy));
        assertEquals(MainActivity.class, documents.getClass());
        picture(documents, "3-documents-empty");
        documents.findViewById(R.id.addFolderFab).performClick();
        Activity cameraScreen = open(shadowOf(documents).getNextStartedActivity());
        picture(cameraScreen, "4-camera");
        GlobalBatchModeFragment batch = (GlobalBatchModeFragment) CameraScreensTest.shown((CamSignatureActivity) cameraScreen);
        CameraScreensTest.shoot(batch, new File(CamSignatureActivity.outputDirectory, "IMG_1.jpg"), Color.WHITE, Color.LTGRAY);
        picture(cameraScreen, "5-camera-one-page");
        cameraScreen.finish();
        Activity withDocument = Robolectric.buildActivity(MainActivity.class).setup().get();
        picture(withDocument, "6-documents");
        DialogFragment backup = (DialogFragment) ((MainActivity) withDocument).getSupportFragmentManager().findFragmentByTag("backup");
        picture(backup.getDialog().getWindow(), "BackUpDataToGoogleDriveBottomSheet", "7-backup-sheet");
        backup.dismiss();

        Activity secondSplash = launch();
        Activity secondRoute = open(SplashRoutingTest.nextActivity(secondSplash));
        assertEquals(MainActivity.class, secondRoute.getClass());
        picture(secondRoute, "8-second-start");
        camera.shutDownCameraX();
    }
}
