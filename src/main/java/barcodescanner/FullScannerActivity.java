/*
 * The scanner's settings screen, opened from the drawer: a full-screen live scanner whose menu
 * sets flash, auto-focus, the formats looked for and the camera. The settings are MainActivity's
 * static ones, so the main scanner opens with them. A code read here is only shown in a message;
 * OK goes back to scanning.
 */
package barcodescanner;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.ArrayList;
import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.renvavel.docscanner.R;

public class FullScannerActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler,
        MessageDialogFragment.MessageDialogListener, FormatSelectorDialogFragment.FormatSelectorDialogListener,
        CameraSelectorDialogFragment.CameraSelectorDialogListener {

    /**
     * The scanner view is the whole content of the screen and is created once per activity
     * instance.
     */
    private ZXingScannerView mScannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mScannerView = new ZXingScannerView(this);
        setupFormats();
        setContentView(mScannerView);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.scanner_settings);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The camera starts on every resume and stops in onPause, so it is held only while the
        // screen is visible. Flash and auto-focus are applied after startCamera, from
        // MainActivity's shared settings.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera(MainActivity.mCameraId);
        mScannerView.setFlash(MainActivity.mFlash);
        mScannerView.setAutoFocus(MainActivity.mAutoFocus);
    }

    @Override
    public void onPause() {
        super.onPause();
        mScannerView.stopCamera();
        // The tag matches the one handleResult shows results under. A result dialog still open at
        // pause is dismissed.
        DialogFragment dialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag("scan_results");
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Titles are built from the current shared values, so each item shows the state it is in
        // when the menu is created.
        menu.add(Menu.NONE, R.id.menu_flash, 0, MainActivity.mFlash ? R.string.flash_on : R.string.flash_off);
        menu.add(Menu.NONE, R.id.menu_auto_focus, 0, MainActivity.mAutoFocus ? R.string.auto_focus_on : R.string.auto_focus_off);
        menu.add(Menu.NONE, R.id.menu_formats, 0, R.string.formats);
        menu.add(Menu.NONE, R.id.menu_camera_selector, 0, R.string.select_camera);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Nothing needs saving on leaving, because every change was written to MainActivity's
        // static fields as it was made.
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.menu_flash) {
            // Each toggle flips the shared value, renames its item to the new state and applies it
            // to the running camera at once.
            MainActivity.mFlash = !MainActivity.mFlash;
            item.setTitle(MainActivity.mFlash ? R.string.flash_on : R.string.flash_off);
            mScannerView.setFlash(MainActivity.mFlash);
        } else if (id == R.id.menu_auto_focus) {
            MainActivity.mAutoFocus = !MainActivity.mAutoFocus;
            item.setTitle(MainActivity.mAutoFocus ? R.string.auto_focus_on : R.string.auto_focus_off);
            mScannerView.setAutoFocus(MainActivity.mAutoFocus);
        } else if (id == R.id.menu_formats) {
            // The dialog starts from the shared index list. Its answer comes back in
            // onFormatsSaved.
            FormatSelectorDialogFragment.newInstance(this, MainActivity.mSelectedIndices)
                    .show(getSupportFragmentManager(), "format_selector");
        } else if (id == R.id.menu_camera_selector) {
            // The camera is stopped before the dialog opens. onCameraSelected starts the chosen
            // one.
            mScannerView.stopCamera();
            CameraSelectorDialogFragment.newInstance(this, MainActivity.mCameraId)
                    .show(getSupportFragmentManager(), "camera_selector");
        } else {
            // Items not handled here go to the superclass. Every item handled here returns true.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void handleResult(Result rawResult) {
        // The result is only shown, never stored. The view delivers no further results until
        // resumeCameraPreview is called, which happens on OK.
        MessageDialogFragment.newInstance(getString(R.string.scan_results),
                "Contents = " + rawResult.getText() + ", Format = " + rawResult.getBarcodeFormat(), this)
                .show(getSupportFragmentManager(), "scan_results");
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        // Passing this again registers the activity as the handler for the next result.
        mScannerView.resumeCameraPreview(this);
    }

    @Override
    public void onFormatsSaved(ArrayList<Integer> selectedIndices) {
        // The chosen list replaces the shared one, and setupFormats applies it to the running
        // view.
        MainActivity.mSelectedIndices = selectedIndices;
        setupFormats();
    }

    @Override
    public void onCameraSelected(int cameraId) {
        // The chosen id is saved in the shared field so the main scanner and the next onResume use
        // it. Flash and auto-focus are set again after the camera restarts.
        MainActivity.mCameraId = cameraId;
        mScannerView.startCamera(cameraId);
        mScannerView.setFlash(MainActivity.mFlash);
        mScannerView.setAutoFocus(MainActivity.mAutoFocus);
    }

    /**
     * Gives the scanner the formats ticked in MainActivity.mSelectedIndices, or all of them when
     * none are.
     */
    private void setupFormats() {
        // Only valid indices are visited, so stored indices at or beyond ALL_FORMATS.size() are
        // ignored. Example: [0, 3] gives ALL_FORMATS entries 0 and 3, in list order.
        List<BarcodeFormat> formats = new ArrayList<>();
        for (int i = 0; i < ZXingScannerView.ALL_FORMATS.size(); i++) {
            if (MainActivity.mSelectedIndices == null || MainActivity.mSelectedIndices.isEmpty()
                    || MainActivity.mSelectedIndices.contains(i)) {
                formats.add(ZXingScannerView.ALL_FORMATS.get(i));
            }
        }
        mScannerView.setFormats(formats);
    }
}
