/*
 * The documents screen lists the document folders under filesDir/PdfConverter (but the signatures'),
 * and renames, moves and deletes one through the action icons of its row and the dialogs they open.
 */
package org.renvavel.docscanner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs under Robolectric, so the activity, its dialogs and the files under filesDir all live in
 * the test's own application, and the test drives them on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Reads the title of every row the adapter holds, with the "Name: " prefix the row shows
     * removed. Measuring and laying out the list at 1080 by 1920 first makes the RecyclerView bind
     * view holders; without it findViewHolderForAdapterPosition returns null. It relies on all
     * rows fitting in that area.
     */
    private static String[] shownTitles(MainActivity activity) {
        RecyclerView list = activity.findViewById(R.id.albumRecyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        String[] titles = new String[list.getAdapter().getItemCount()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = ((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.title))
                    .getText().toString().replace("Name: ", "");
        }
        return titles;
    }

    /**
     * Clicks the view with viewId inside the row at position. The list must already be laid out,
     * as shownTitles does, or the holder lookup returns null.
     */
    private static void clickInRow(MainActivity activity, int position, int viewId) {
        RecyclerView list = activity.findViewById(R.id.albumRecyclerView);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId).performClick();
    }

    @Test
    public void listsRenamesMovesAndDeletesDocuments() throws Exception {
        // Both settings are static, so they are fixed before the activity is built. A value left
        // over from another test could otherwise change the row order or row layout that is
        // checked below.
        MainActivity.folderSortOrder = 0;
        MainActivity.mainListViewStyle = false;
        // Builds the tree the screen scans: PdfConverter with an empty Signatures folder and two
        // documents of two pages each. Each page file holds its own path as text, so later reads
        // can tell which page ended up where.
        File root = new File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "PdfConverter");
        new File(root, "Signatures").mkdirs();
        for (String page : new String[]{"Invoices/IMG_1_1a.jpg", "Invoices/IMG_2_2a.jpg", "Letters/IMG_1_1b.jpg", "Letters/IMG_2_2b.jpg"}) {
            new File(root, page).getParentFile().mkdirs();
            Files.writeString(new File(root, page).toPath(), page);
        }
        // setup() takes the activity through create, start and resume, so the list is filled
        // before it is read.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the signatures' folder is not a document
        assertArrayEquals(new String[]{"Invoices", "Letters"}, shownTitles(activity));

        // Row 0 is Invoices. Renaming it to Receipts moves it after Letters in the shown order,
        // and the folder on disk is renamed too.
        clickInRow(activity, 0, R.id.renameIv);
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.renameEt)).setText("Receipts");
        // The positive button's work reaches the list through the main looper; idling runs it
        // before the titles and folder names are checked.
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new String[]{"Letters", "Receipts"}, shownTitles(activity));
        // File.list() gives no fixed order, so the names are sorted before comparing. Signatures
        // stays beside the two documents.
        assertEquals(Arrays.asList("Letters", "Receipts", "Signatures"), Arrays.asList(root.list()).stream().sorted().toList());

        // Letters moved into Receipts: its pages follow Receipts' own, in their order
        clickInRow(activity, 0, R.id.moveIv);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // Idling lets the move finish before the list shrinks to one row.
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new String[]{"Receipts"}, shownTitles(activity));
        List<String> pages = new ArrayList<>();
        // directoryList maps a document name to the paths of its pages. Reading each file's
        // content traces every page back to where it came from.
        for (String page : MainActivity.directoryList.get("Receipts")) {
            pages.add(Files.readString(new File(page).toPath()));
        }
        assertEquals(List.of("Invoices/IMG_1_1a.jpg", "Invoices/IMG_2_2a.jpg", "Letters/IMG_1_1b.jpg", "Letters/IMG_2_2b.jpg"), pages);

        // Deleting the last document leaves an empty list, and only the Signatures folder remains
        // on disk.
        clickInRow(activity, 0, R.id.deleteIv);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new String[0], shownTitles(activity));
        assertArrayEquals(new String[]{"Signatures"}, root.list());
    }
}
