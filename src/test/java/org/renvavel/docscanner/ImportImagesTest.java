/*
 * Images picked from the phone on the documents screen are copied into a new document, one page
 * each and in the order picked, which the screen then opens.
 */
package org.renvavel.docscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImportImagesTest {

    @Test
    public void elevenPickedImagesBecomeANewDocumentOfElevenPagesInOrder() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        File picked = new File(activity.getCacheDir(), "picked");
        ClipData images = ClipData.newRawUri("", Uri.fromFile(ShareDocumentTest.writePage(new File(picked, "0.jpg"), Color.RED)));
        for (int i = 1; i < 11; i++) {
            images.addItem(new ClipData.Item(Uri.fromFile(ShareDocumentTest.writePage(new File(picked, i + ".jpg"), Color.BLUE))));
        }

        shadowOf(activity).clickMenuItem(R.id.action_import_images);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        Intent result = new Intent();
        result.setClipData(images);
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, result);
        for (int i = 0; i < 300 && MainActivity.albumList.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(1, MainActivity.albumList.size());
        String name = MainActivity.albumList.get(0).getName();
        assertEquals("New Doc 1 ", name.substring(0, 10));
        ArrayList<String> pages = MainActivity.directoryList.get(name);
        assertEquals(pages, MainActivity.imagesList);
        assertEquals(11, pages.size());
        // the pages keep the order of the pick: page 10 follows page 9, not page 1
        for (int i = 0; i < 11; i++) {
            assertTrue(new File(pages.get(i)).getName().startsWith("IMG_" + (i + 1) + "_"));
        }
        // Robolectric's MediaStore hands back a stand-in bitmap for each picked image; what is
        // checked is that each became a JPEG page of the document.
        for (String page : pages) {
            assertNotNull(BitmapFactory.decodeFile(page));
        }
    }
}
