/*
 * The erase menu's "text and background" choice: shows the page named by the "selectedImage" extra
 * with its background removed, every pixel lighter than the level the slider sets turned white so
 * that only the darker text stays, and on Save writes the result over the page and returns
 * RESULT_OK with the page's "selectedPos". Cancel leaves the page as it was.
 */
package org.renvavel.docscanner;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.scanlibrary.ScanActivity;
import com.scanlibrary.common.BaseActivity;


public class RemoveBackgroundPreviewActivity extends BaseActivity {

    /** Starting strength of the removal, out of 100: pixels lighter than 135 of 255 go white. */
    static final int DEFAULT_LEVEL = 60;

    private String selectedImage;
    private int selectedPos;
    private Bitmap original;
    private Bitmap cleaned;
    private ImageView preview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLocale();
        setContentView(R.layout.activity_remove_background_preview);
        selectedImage = getIntent().getStringExtra("selectedImage");
        selectedPos = getIntent().getIntExtra("selectedPos", 0);
        original = selectedImage == null ? null : BitmapFactory.decodeFile(selectedImage);
        if (original == null) {
            showToast(getString(R.string.error_please_try_again));
            finish();
            return;
        }
        preview = findViewById(R.id.removeBgPreviewImage);
        SeekBar levelSeekBar = findViewById(R.id.removeBgLevelSeekBar);
        levelSeekBar.setMax(100);
        levelSeekBar.setProgress(DEFAULT_LEVEL);
        levelSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                showPreview(seekBar.getProgress());
            }
        });
        findViewById(R.id.removeBgSaveBtn).setOnClickListener(this);
        findViewById(R.id.removeBgCancelBtn).setOnClickListener(this);
        showPreview(DEFAULT_LEVEL);
    }

    private void showPreview(int level) {
        cleaned = removeBackground(original, level);
        preview.setImageBitmap(cleaned);
    }

    /** A copy of source where every pixel at least as light as 255 - 2 * level is white. */
    static Bitmap removeBackground(Bitmap source, int level) {
        int threshold = 255 - 2 * level;
        int width = source.getWidth(), height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            if (ScanActivity.grey(pixels[i]) >= threshold) {
                pixels[i] = Color.WHITE;
            }
        }
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, width, 0, 0, width, height);
        return out;
    }

    private void save() {
        if (com.scanlibrary.Utils.saveRotatedImage(cleaned, selectedImage) == null) {
            showToast(getString(R.string.error_please_try_again));
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("selectedPos", selectedPos));
        finish();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.removeBgSaveBtn) {
            save();
        } else if (view.getId() == R.id.removeBgCancelBtn) {
            finish();
        }
    }

    @Override
    public void replaceView() {

    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }
}
