/*
 * A document's pages screen under Robolectric: opened from the documents screen, moving a page to
 * another position (the files are renamed in the new order) or into another document, the rotate
 * and compress screens it opens on a page from the page's menu, and deleting a page from the
 * preview it opens.
 */
package org.renvavel.docscanner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.itextpdf.text.pdf.PdfReader;
import com.scanlibrary.ScanActivity;

import org.renvavel.docscanner.fragment.ShareBottomSheetDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Random;
import java.util.function.BooleanSupplier;

/**
 * Exercises the pages screen of one document against real files. Before each test, the three
 * single-colour JPEG pages of a "Letters" folder under files/PdfConverter are written and
 * MainActivity's static list style and sort order are reset. Each test opens the screen with the
 * "key" extra, drives menus, dialogs and the activities it starts, and checks both the files on
 * disk and the static DocumentsListActivity.imagesList. Helpers force a layout so RecyclerView
 * rows exist, look for popup menus in every window, and open whatever activity a screen started.
 * waitFor polls asynchronous work and is shared with other test classes. Colours are compared
 * within 16 per channel because each page goes through JPEG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DocumentsListActivityTest {

    /**
     * The "Letters" folder; pageNames and pageColours read its files directly.
     */
    private File document;

    /** A document "Letters" of three pages, red, green and blue, 40 by 20 pixels. */
    @Before
    public void threePages() throws Exception {
        // Both are static, and one test switches to the grid style; the style decides which view
        // in a row opens the page menu.
        MainActivity.mainListViewStyle = false;
        MainActivity.folderSortOrder = 0;
        // The documents screen lists this folder, and opensADocumentFromTheDocumentsScreen expects
        // it at position 0.
        document = new File(RuntimeEnvironment.getApplication().getFilesDir(), "PdfConverter/Letters");
        document.mkdirs();
        int[] colours = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < 3; i++) {
            Bitmap page = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
            page.eraseColor(colours[i]);
            // The files are IMG_1_1101010.jpg, IMG_2_2101010.jpg and IMG_3_3101010.jpg, so sorting
            // by name gives red, green, blue.
            write(page, new File(document, "IMG_" + (i + 1) + "_" + (i + 1) + "101010.jpg"), 100);
        }
    }

    /**
     * The caller chooses the quality; all pages here use 100, so JPEG shifts stay within near's
     * tolerance.
     */
    private static void write(Bitmap bitmap, File file, int quality) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
    }

    private static DocumentsListActivity openLetters() {
        // The "key" extra names the folder to open; opensADocumentFromTheDocumentsScreen checks
        // that DocumentsListActivity.key takes this value.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DocumentsListActivity.class).putExtra("key", "Letters");
        return Robolectric.buildActivity(DocumentsListActivity.class, intent).setup().get();
    }

    private static View row(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recyclerViewLayout);
        // findViewHolderForAdapterPosition only finds rows that were laid out, so the list is
        // measured at exactly 720 by 4000 px. 720 px is the 360dp width at xhdpi, and 4000 px
        // leaves room for every row of a short document.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        // A position that was not laid out gives a null holder and a NullPointerException here.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Opens the page menu of a row (of the grid's cell) and picks the item with the given id. */
    private static void pickFromPageMenu(Activity activity, int position, int itemId) {
        // In the list style the menu opens from dateTv and in the grid style from count, matching
        // the flag the test set.
        row(activity, position).findViewById(MainActivity.mainListViewStyle ? R.id.count : R.id.dateTv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Popup menus are drawn in windows of their own, outside the activity's view tree, so
        // every root view in WindowManagerGlobal is searched.
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View root = windows.getRootView(name);
            ListView menu = findList(root);
            if (menu == null) continue;
            for (int i = 0; i < menu.getAdapter().getCount(); i++) {
                // The menu's adapter items are MenuItems, matched by id rather than by position or
                // title.
                if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == itemId) {
                    // A null view, position i and id 0 are enough for the menu to dispatch the
                    // item's click.
                    menu.performItemClick(null, i, 0);
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
            }
        }
        // Reached when no window held a list with the item, which means the menu never opened.
        throw new AssertionError("no page menu shown");
    }

    private static ListView findList(View view) {
        // Returns the first view under view that is a ListView, or null when there is none, which
        // the caller skips.
        return (ListView) SignatureTest.find(view, found -> found instanceof ListView);
    }

    private static Activity startedFrom(Activity activity) throws ClassNotFoundException {
        // getNextStartedActivity takes the intent the screen started, and AppStart.open builds and
        // sets up the activity class its component names.
        return AppStart.open(shadowOf(activity).getNextStartedActivity());
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 tries. Each one sleeps 10 ms of real time so background threads can
        // progress, then advances the main looper 60 ms. That caps the wait at about 5 s of wall
        // time.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        }
        // Asserts one final time, so a condition that never came true fails here instead of
        // returning quietly.
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Same check as ScanActivityTest.near but tighter, under 16 per channel, since these pages are
     * single flat colours.
     */
    private static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) < 16 && Math.abs(Color.green(expected) - Color.green(actual)) < 16
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 16;
    }

    private String[] pageNames() {
        // File.list returns names in no set order, so they are sorted before being compared or
        // indexed.
        String[] names = document.list();
        Arrays.sort(names);
        return names;
    }

    @Test
    public void opensADocumentFromTheDocumentsScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView documents = main.findViewById(R.id.albumRecyclerView);
        // A spec of 0 is UNSPECIFIED with size 0; the explicit layout at 720 by 1280 then places
        // the rows.
        documents.measure(0, 0);
        documents.layout(0, 0, 720, 1280);
        // The first document's thumbnail opens its pages screen through startActivity, which
        // startedFrom picks up.
        documents.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.thumbnail).performClick();

        DocumentsListActivity pages = (DocumentsListActivity) startedFrom(main);
        assertEquals("Letters", DocumentsListActivity.key);
        assertEquals(3, ((RecyclerView) pages.findViewById(R.id.recyclerViewLayout)).getAdapter().getItemCount());
        // The row title is the file name without ".jpg".
        assertEquals("IMG_3_3101010", ((TextView) row(pages, 2).findViewById(R.id.title)).getText().toString());
    }

    private static void moveToPosition(Activity pages, int from, String to) {
        pickFromPageMenu(pages, from, R.id.action_move_to_position);
        // The move dialog is the newest dialog; the position is typed as text counted from 1, then
        // confirmed with btBetaSignIn.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.folderNameEt)).setText(to);
        dialog.findViewById(R.id.btBetaSignIn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The colours of the pages in their order on disk; the names must follow the app's order. */
    private int[] pageColours() {
        String[] names = pageNames();
        int[] colours = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            // After a move, the files are renamed with three-digit numbers in page order:
            // IMG_001_, IMG_002_, IMG_003_.
            assertTrue(names[i].startsWith(String.format("IMG_%03d_", i + 1)));
            // The in-memory list must name the same files in the same order as the sorted disk
            // listing.
            assertEquals(new File(document, names[i]).getPath(), DocumentsListActivity.imagesList.get(i));
            // (20, 10) is the centre of the 40x20 page, away from any JPEG edge effects.
            colours[i] = BitmapFactory.decodeFile(new File(document, names[i]).getPath()).getPixel(20, 10);
        }
        return colours;
    }

    @Test
    public void movingAPageToAnotherPositionRenamesTheFilesInThatOrder() {
        // Moving the blue page at index 2 to position 1 gives blue, red, green.
        moveToPosition(openLetters(), 2, "1");
        int[] colours = pageColours();
        assertTrue(near(Color.BLUE, colours[0]) && near(Color.RED, colours[1]) && near(Color.GREEN, colours[2]));

        // the grid's menu too, to the last position
        MainActivity.mainListViewStyle = true;
        // In grid style, moving the blue page now at index 0 to position 3 gives red, green, blue
        // again.
        moveToPosition(openLetters(), 0, "3");
        colours = pageColours();
        assertTrue(near(Color.RED, colours[0]) && near(Color.GREEN, colours[1]) && near(Color.BLUE, colours[2]));
    }

    @Test
    public void movesAPageIntoAnotherDocumentAsItsLastPage() throws Exception {
        DocumentsListActivity pages = openLetters();
        row(pages, 0).findViewById(R.id.moveIv).performClick();
        // With only one document there is nowhere to move the page, so only a toast appears.
        assertEquals(pages.getString(R.string.no_other_document), ShadowToast.getTextOfLatestToast());

        File receipts = new File(document.getParentFile(), "Receipts");
        receipts.mkdirs();
        // A second document, Receipts, with one black page of its own.
        write(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888), new File(receipts, "IMG_1_1101010.jpg"), 100);
        // Rescans the documents folder so the move dialog offers Receipts.
        pages.updateRootDirectory();
        row(pages, 0).findViewById(R.id.moveIv).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // Runs the move the dialog's item click started.
        shadowOf(Looper.getMainLooper()).idle();

        // The red page, IMG_1, has left Letters, and the remaining files keep their names.
        assertArrayEquals(new String[]{"IMG_2_2101010.jpg", "IMG_3_3101010.jpg"}, pageNames());
        assertEquals(2, ((RecyclerView) pages.findViewById(R.id.recyclerViewLayout)).getAdapter().getItemCount());
        String[] moved = receipts.list();
        Arrays.sort(moved);
        // Sorted, Receipts holds its own IMG_1_1101010.jpg first and the moved page second,
        // numbered 2 as the next page of that document.
        assertTrue(moved[1].startsWith("IMG_2_2"));
        // The second file in Receipts must be the red page that was moved.
        assertTrue(near(Color.RED, BitmapFactory.decodeFile(new File(receipts, moved[1]).getPath()).getPixel(20, 10)));
    }

    @Test
    public void rotatesAPageAQuarterTurn() throws Exception {
        Bitmap halves = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        halves.eraseColor(Color.RED);
        // The first page becomes 40x20 with columns 0 to 19 red and 20 to 39 blue.
        for (int x = 20; x < 40; x++) for (int y = 0; y < 20; y++) halves.setPixel(x, y, Color.BLUE);
        File page = new File(document, "IMG_1_1101010.jpg");
        write(halves, page, 100);

        DocumentsListActivity pages = openLetters();
        pickFromPageMenu(pages, 0, R.id.action_rotate);
        CommonBaseActivity rotate = (CommonBaseActivity) startedFrom(pages);
        ((BottomNavigationView) rotate.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_right);
        // Rotation runs asynchronously; a preview 40 high shows the 40x20 page has turned to
        // 20x40.
        waitFor(() -> ((BitmapDrawable) ((ImageView) rotate.findViewById(R.id.rotateView)).getDrawable()).getBitmap().getHeight() == 40);
        // Up in the action bar, sent as android.R.id.home through the options panel, makes the
        // rotate screen finish.
        rotate.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
        assertTrue(rotate.isFinishing());

        Bitmap turned = BitmapFactory.decodeFile(page.getPath());
        assertEquals(20, turned.getWidth());
        // A quarter turn swaps the sides: 20 wide, 40 high.
        assertEquals(40, turned.getHeight());
        // a quarter turn clockwise: the left half (red) is now on top, the right half (blue) below
        assertTrue(near(Color.RED, turned.getPixel(10, 5)));
        assertTrue(near(Color.BLUE, turned.getPixel(10, 35)));
    }

    @Test
    public void compressesAPageToASmallerFile() throws Exception {
        Bitmap noise = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        Random random = new Random(4);
        // Random opaque noise with seed 4, so quality 100 makes a large file that shrinks a lot at
        // lower quality.
        for (int x = 0; x < 300; x++) for (int y = 0; y < 300; y++) noise.setPixel(x, y, random.nextInt() | 0xFF000000);
        File page = new File(document, "IMG_2_2101010.jpg");
        write(noise, page, 100);
        // The size at quality 100, the baseline for the final check.
        long before = page.length();

        DocumentsListActivity pages = openLetters();
        pickFromPageMenu(pages, 1, R.id.action_compresss);
        CommonBaseActivity compress = (CommonBaseActivity) startedFrom(pages);
        // Lets the compress screen finish loading the page before the slider moves.
        shadowOf(Looper.getMainLooper()).idle();
        ((SeekBar) compress.findViewById(R.id.seekbar_compression)).setProgress(10);
        // Applies setting 10 to the page before Save is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        compress.findViewById(R.id.saveReducedSizeImage).performClick();

        assertTrue(compress.isFinishing());
        // The message shows both sizes if the file is not under half its former size.
        assertTrue(page.length() + " < " + before, page.length() < before / 2);
        // The width is still 300, so compression lowers quality without scaling the image.
        assertEquals(300, BitmapFactory.decodeFile(page.getPath()).getWidth());
    }

    @Test
    public void addsAPickedImageAsTheLastPageAndOpensTheCropScreen() throws Exception {
        Bitmap picked = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        // The picked file goes in the cache directory, outside the document folder.
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        write(picked, image, 100);
        DocumentsListActivity pages = openLetters();
        pages.findViewById(R.id.add_more_files_icon).performClick();
        // The add button starts a picker for a result; the test answers it with the file's Uri.
        Intent pick = shadowOf(pages).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // receiveResult delivers the result to the pages screen as the picker would.
        shadowOf(pages).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));

        // The picked image becomes a fourth page of the document.
        assertEquals(4, DocumentsListActivity.imagesList.size());
        // It is named IMG_4_4, the next number after the three existing pages.
        assertTrue(pageNames()[3].startsWith("IMG_4_4"));
        Intent crop = shadowOf(pages).getNextStartedActivityForResult().intent;
        assertEquals(ScanActivity.class.getName(), crop.getComponent().getClassName());
        // The crop screen opens on the new page's path, passed in the "selectContent" extra.
        assertEquals(DocumentsListActivity.imagesList.get(3), crop.getStringExtra("selectContent"));
    }

    @Test
    public void deletesAPageAndSavesACopyWhereTheUserChooses() throws Exception {
        DocumentsListActivity pages = openLetters();
        pickFromPageMenu(pages, 0, R.id.save_to_phone);
        // Save to phone asks for a destination through ACTION_CREATE_DOCUMENT.
        Intent save = shadowOf(pages).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, save.getAction());
        File copy = new File(RuntimeEnvironment.getApplication().getCacheDir(), "copy.jpg");
        shadowOf(pages).receiveResult(save, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(copy)));
        // The copy must match the first page byte for byte, not a re-encoded image.
        assertArrayEquals(Files.readAllBytes(new File(document, "IMG_1_1101010.jpg").toPath()), Files.readAllBytes(copy.toPath()));

        row(pages, 0).findViewById(R.id.deleteIv).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the first page's file is removed; the others keep their names.
        assertArrayEquals(new String[]{"IMG_2_2101010.jpg", "IMG_3_3101010.jpg"}, pageNames());
        assertEquals(2, ((RecyclerView) pages.findViewById(R.id.recyclerViewLayout)).getAdapter().getItemCount());
    }

    @Test
    public void deletesAPageFromThePreview() throws Exception {
        DocumentsListActivity pages = openLetters();
        // Tapping the second row's thumbnail opens the preview on that page, shown as "2  /  3".
        row(pages, 1).findViewById(R.id.thumbnail).performClick();
        Activity preview = startedFrom(pages);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2  /  3", ((TextView) preview.findViewById(R.id.pageIndex)).getText().toString());

        ((BottomNavigationView) preview.findViewById(R.id.navigation_menu_top)).setSelectedItemId(R.id.navigation_delete);
        // The dialog's positive button uses a resource id looked up by name at run time, and
        // clicking it confirms the delete.
        ShadowDialog.getLatestDialog().findViewById(preview.getResources().getIdentifier("md_buttonDefaultPositive", "id", preview.getPackageName())).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The preview deletes the page it showed, the green IMG_2 file.
        assertArrayEquals(new String[]{"IMG_1_1101010.jpg", "IMG_3_3101010.jpg"}, pageNames());
        assertEquals(2, ((ViewPager) preview.findViewById(R.id.pager)).getAdapter().getCount());
        // With the second page gone, the preview shows the page that was third as page 2 of 2.
        assertEquals("2  /  2", ((TextView) preview.findViewById(R.id.pageIndex)).getText().toString());
    }

    @Test
    public void sharesAPageAsAPdfAndReadsItsText() throws Exception {
        DocumentsListActivity pages = openLetters();
        row(pages, 1).findViewById(R.id.shareIv).performClick();
        // Lets the share sheet opened by shareIv attach before the test looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        // SignatureTest.shown finds the ShareBottomSheetDialog on the pages screen, whose PDF
        // button starts the share.
        SignatureTest.shown(pages, ShareBottomSheetDialog.class).getView().findViewById(R.id.pdf_share_btn).performClick();
        Intent share = shadowOf(pages).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The PDF is read back through the content resolver from the Uri in EXTRA_STREAM.
        try (InputStream in = pages.getContentResolver().openInputStream(share.getParcelableExtra(Intent.EXTRA_STREAM))) {
            // Sharing one page gives a PDF with exactly one page.
            assertEquals(1, new PdfReader(in).getNumberOfPages());
        }

        row(pages, 2).findViewById(R.id.ocrIv).performClick();
        // The OCR button opens CommonBaseActivityOCR.
        assertEquals(CommonBaseActivityOCR.class.getName(), shadowOf(pages).getNextStartedActivity().getComponent().getClassName());
        // The OCR button also sets PreviewImageActivity.selectedImageUri to the third page's path.
        assertEquals(DocumentsListActivity.imagesList.get(2), PreviewImageActivity.selectedImageUri);
    }
}
