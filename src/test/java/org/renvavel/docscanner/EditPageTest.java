/*
 * The page editing screens under Robolectric: erasing part of a page, removing its background,
 * annotating it with a stroke, putting text on it and adding a picture sticker, each saved back
 * over the page file.
 */
package org.renvavel.docscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.renvavel.docscanner.SignatureTest.count;
import static org.renvavel.docscanner.SignatureTest.dark;
import static org.renvavel.docscanner.SignatureTest.drag;
import static org.renvavel.docscanner.SignatureTest.idle;
import static org.renvavel.docscanner.SignatureTest.page;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;

import com.divyanshu.draw.activity.DrawingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvavel.docscanner.amazepicture.Activities.SignatureSetUpActivity;
import org.renvavel.docscanner.image_eraser.TouchImageView;
import org.renvavel.docscanner.stickerview.NewImageEditStickerActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The fixed width, height and density keep view sizes and the image zoom the same on each run, so
 * the touch coordinates below land on the same bitmap pixels; NATIVE graphics gives real pixels to
 * read back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EditPageTest {

    /**
     * Passes the page path under the extra key the given screen reads, runs create through resume,
     * then idles so posted layout and loading finish before any touch.
     */
    static <T extends Activity> T open(Class<T> type, String extra, File page) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra(extra, page.getPath());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    @Test
    public void erasedRegionIsSavedWhite() throws Exception {
        // An all-black page, so erased pixels show as light ones.
        File page = page(400, 600, Color.BLACK);
        EraseContentActivity activity = open(EraseContentActivity.class, "selectContent", page);
        TouchImageView image = activity.findViewById(R.id.drawingImageView);
        // Zoom and translation map a bitmap point to the view: view x = bitmap x times zoom plus
        // shift.x; with zoom 0.5 and shift.x 20, bitmap x 100 is view x 70.
        float zoom = image.getCurrentZoom();
        PointF shift = image.getTransForm();
        // The brush works 250 pixels above the finger; this stroke erases bitmap x 100..300 at y 300.
        float y = 300 * zoom + shift.y + 250;
        drag(image, 100 * zoom + shift.x, y, 150 * zoom + shift.x, y, 200 * zoom + shift.x, y, 300 * zoom + shift.x, y);

        activity.findViewById(R.id.navigation_save).performClick();
        // Saving asks for confirmation; answering YES writes over the page file.
        SignatureTest.tapDialogButton("YES");

        Bitmap saved = BitmapFactory.decodeFile(page.getPath());
        // OR-ing with 0x0F0F0F fills the low four bits of each colour channel, so JPEG noise near
        // white still matches: 0xFFF4F8F2 | 0x0F0F0F is 0xFFFFFFFF.
        assertEquals(Color.WHITE, saved.getPixel(200, 300) | 0x0F0F0F);
        // Pixels below the stroke and left of it stay dark, so only the stroke's band was erased.
        assertTrue(dark(saved.getPixel(200, 450)));
        assertTrue(dark(saved.getPixel(30, 300)));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(page.getPath(), shadowOf(activity).getResultIntent().getStringExtra("scannedResult"));
    }

    @Test
    public void undoneEraseLeavesThePage() throws Exception {
        File page = page(400, 600, Color.BLACK);
        EraseContentActivity activity = open(EraseContentActivity.class, "selectContent", page);
        TouchImageView image = activity.findViewById(R.id.drawingImageView);
        // Only y is mapped; the x values are plain view coordinates, since any erase is enough
        // before the undo.
        float y = 300 * image.getCurrentZoom() + image.getTransForm().y + 250;
        drag(image, 200, y, 260, y, 320, y);
        activity.findViewById(R.id.navigation_undo).performClick();
        activity.findViewById(R.id.navigation_back).performClick();
        Bitmap saved = BitmapFactory.decodeFile(page.getPath());
        // Undo then back without saving must leave every one of the 400 by 600 pixels dark.
        assertEquals(0, count(saved, 0, 0, 400, 600, p -> !dark(p)));
    }

    @Test
    public void removedBackgroundTurnsPaperWhiteAndKeepsText() throws Exception {
        File page = page(300, 400, Color.WHITE);
        Bitmap text = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        // Beige paper with a black bar, since a default Paint fills in black, from x 50 to 250 and
        // y 50 to 80.
        text.eraseColor(Color.rgb(190, 185, 170));
        new android.graphics.Canvas(text).drawRect(50, 50, 250, 80, new android.graphics.Paint());
        try (FileOutputStream out = new FileOutputStream(page)) {
            text.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RemoveBackgroundPreviewActivity.class)
                .putExtra("selectedPos", 2).putExtra("selectedImage", page.getPath());
        RemoveBackgroundPreviewActivity activity = Robolectric.buildActivity(RemoveBackgroundPreviewActivity.class, intent).setup().get();

        activity.findViewById(R.id.removeBgSaveBtn).performClick();

        Bitmap saved = BitmapFactory.decodeFile(page.getPath());
        // Everything from y 100 down, below the bar, must be white within the same 0x0F0F0F
        // tolerance, so the beige paper was whitened.
        assertEquals(0, count(saved, 0, 100, 300, 400, p -> (p | 0x0F0F0F) != Color.WHITE));
        // The middle of the bar keeps its text dark.
        assertTrue(dark(saved.getPixel(150, 65)));
        assertEquals(2, shadowOf(activity).getResultIntent().getIntExtra("selectedPos", -1));
    }

    @Test
    public void annotatedStrokeIsOnTheSavedPage() throws Exception {
        File page = page(400, 600, Color.WHITE);
        DrawingActivity activity = open(DrawingActivity.class, "path", page);
        ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
        // The canvas is found by position: first child of a column that is the first child of the
        // content view, so a change to that layout breaks this lookup.
        ViewGroup column = (ViewGroup) root.getChildAt(0);
        android.view.View canvas = column.getChildAt(0);
        float mid = canvas.getWidth() / 2f;
        drag(canvas, mid - 100, canvas.getHeight() / 2f, mid, canvas.getHeight() / 2f, mid + 100, canvas.getHeight() / 2f);

        SignatureTest.findByText(root, "Save").performClick();

        Bitmap saved = BitmapFactory.decodeFile(page.getPath());
        assertTrue(dark(saved.getPixel(200, 300)));
        // Fewer than 12000 dark pixels, a band 400 wide and 30 high, shows a stroke and not a
        // filled page.
        assertTrue(count(saved, 0, 0, 400, 600, SignatureTest::dark) < 400 * 30);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void textOverlayIsSavedOnThePage() throws Exception {
        File page = page(400, 600, Color.WHITE);
        SignatureSetUpActivity activity = open(SignatureSetUpActivity.class, "selectContent", page);
        ((EditText) activity.findViewById(R.id.text_editor_edit_text)).setText("HELLO");
        // Idling lets the typed text reach the overlay before it is saved.
        idle();

        activity.findViewById(R.id.text_editor_save_tab).performClick();

        Bitmap saved = BitmapFactory.decodeFile(page.getPath());
        // More than 50 dark pixels anywhere shows the text was drawn onto the page.
        assertTrue(count(saved, 0, 0, saved.getWidth(), saved.getHeight(), SignatureTest::dark) > 50);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pictureStickerIsSavedOnThePage() throws Exception {
        File page = page(400, 600, Color.WHITE);
        File picture = new File(page.getParentFile(), "picture.png");
        Bitmap green = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            green.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        NewImageEditStickerActivity activity = open(NewImageEditStickerActivity.class, "selectContent", page);
        activity.findViewById(R.id.navigation_edit_picture).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The pick is answered with the green square's file URI, as if the user had chosen it.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        idle();

        activity.findViewById(R.id.navigation_edit_save).performClick();

        Bitmap saved = BitmapFactory.decodeFile(page.getPath());
        // More than 1000 strongly green pixels, well below the 6400 of the 80 by 80 square, so the
        // sticker passes even if it is shown smaller.
        assertTrue(count(saved, 0, 0, 400, 600, p -> Color.green(p) > 200 && Color.red(p) < 60) > 1000);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
