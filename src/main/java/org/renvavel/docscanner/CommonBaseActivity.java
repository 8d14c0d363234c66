/*
 * Hosts the screen that the "flowType" extra names, on the image at the "imagePath" extra:
 * 5 rotate (fragment.RotateFragment, which writes the turned page back), 6 compress (the image
 * size screen, CompressImageFragment, whose slider lowers the JPEG quality while this screen shows
 * the page as it would be saved and the size under it; saving writes it over the page), 1 feedback
 * (FeedbackFragment), 2 the note page (NoteFragment), 3 the settings (SettingsFragment), 4 the
 * passcode (AppPasscodeFragment). The
 * fragments note the user's actions through onEventCapture.
 */
package org.renvavel.docscanner;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.scanlibrary.Utils;
import com.scanlibrary.common.BaseActivity;
import com.scanlibrary.finalScanActivity.CompressImageFragment;

import java.io.File;
import java.io.IOException;

import org.renvavel.docscanner.fragment.FeedbackFragment;
import org.renvavel.docscanner.fragment.NoteFragment;
import org.renvavel.docscanner.fragment.AppPasscodeFragment;
import org.renvavel.docscanner.fragment.RotateFragment;
import org.renvavel.docscanner.fragment.SettingsFragment;

public class CommonBaseActivity extends BaseActivity implements CompressImageFragment.CompressImageFragmentListener {

    ImageView previewIv;
    Bitmap original;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLocale();
        setContentView(R.layout.common_base_activity);
        previewIv = findViewById(R.id.previewIv);
        int flowType = getIntent().getIntExtra("flowType", 0);
        String imagePath = getIntent().getStringExtra("imagePath");
        if (flowType == 1) {
            replaceView(R.id.commonContainer, new FeedbackFragment(), true, false);
        } else if (flowType == 2) {
            replaceView(R.id.commonContainer, new NoteFragment(), true, false);
        } else if (flowType == 3) {
            replaceView(R.id.commonContainer, new SettingsFragment(), true, false);
        } else if (flowType == 4) {
            replaceView(R.id.commonContainer, new AppPasscodeFragment(), true, false);
        } else if (flowType == 5) {
            replaceView(R.id.commonContainer, new RotateFragment(imagePath), true, false);
        } else if (flowType == 6) {
            try {
                original = Utils.getBitmap(this, Uri.fromFile(new File(imagePath)));
            } catch (IOException e) {
                e.printStackTrace();
                showToast(getString(R.string.image_not_found));
                finish();
                return;
            }
            Utils.resultPath = imagePath;
            setTitle(R.string.reduce_title);
            previewIv.setVisibility(View.VISIBLE);
            CompressImageFragment compressImageFragment = new CompressImageFragment();
            compressImageFragment.setListener(this);
            replaceView(R.id.commonContainer, compressImageFragment, true, false);
        }
    }

    /**
     * Notes an action of the user on this screen.
     */
    public void onEventCapture(String event) {
        Log.d("CommonBaseActivity", event);
    }

    @Override
    public void onCompressionChanged(int value) {
        previewIv.setImageBitmap(Utils.bitmapCompress(this, original, value));
    }

    @Override
    public void onCompressStarted() {

    }

    @Override
    public void onCompressCompleted() {

    }

    @Override
    public void replaceView() {

    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public void onClick(View v) {

    }
}
