/*
 * The page's Edit screen: shows the page named by the "selectContent" extra inside a StickerView.
 * Picture adds an image from the gallery as a sticker that can be moved, scaled, turned and
 * removed; Text opens the text editor (SignatureSetUpActivity) on the page, with the stickers
 * placed so far drawn in first; Save draws the stickers onto the page, writes it back over the
 * same file and returns RESULT_OK. Back leaves without saving the stickers.
 */
package org.renvavel.docscanner.stickerview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.scanlibrary.common.BaseActivity;
import com.xiaopo.flying.sticker.BitmapStickerIcon;
import com.xiaopo.flying.sticker.DeleteIconEvent;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.ZoomIconEvent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.renvavel.docscanner.R;
import org.renvavel.docscanner.amazepicture.Activities.SignatureSetUpActivity;

public class NewImageEditStickerActivity extends BaseActivity {

    /**
     * Request codes that tell the two results apart in onActivityResult.
     */
    static final int PICK_PICTURE = 111;
    static final int EDIT_TEXT = 4023;

    private StickerView stickerView;
    private ImageView mainImage;
    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLocale();
        setContentView(R.layout.activity_image_edit_sticker);
        path = getIntent().getStringExtra("selectContent");
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.edit_image));
        stickerView = findViewById(R.id.sticker_view);
        mainImage = findViewById(R.id.mainImage);
        // A missing or unreadable page closes the screen at once, before any sticker controls are
        // set up.
        if (!loadPage()) {
            showToast(getString(R.string.please_select_file_to_place_signature_first));
            finish();
            return;
        }
        // The delete icon at the top left removes its sticker; the one at the bottom right scales
        // it.
        BitmapStickerIcon deleteIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.sticker_ic_close_white_18dp),
                BitmapStickerIcon.LEFT_TOP);
        deleteIcon.setIconEvent(new DeleteIconEvent());
        BitmapStickerIcon zoomIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.sticker_ic_scale_white_18dp),
                BitmapStickerIcon.RIGHT_BOTOM);
        zoomIcon.setIconEvent(new ZoomIconEvent());
        stickerView.setIcons(Arrays.asList(deleteIcon, zoomIcon));
        stickerView.setConstrained(true);
        BottomNavigationView navigation = findViewById(R.id.navigation_edit_sticker);
        navigation.setOnNavigationItemSelectedListener(item -> {
            if (item.getItemId() == R.id.navigation_edit_picture) {
                Intent pick = new Intent(Intent.ACTION_PICK);
                pick.setType("image/*");
                startActivityForResult(pick, PICK_PICTURE);
            } else if (item.getItemId() == R.id.navigation_edit_text) {
                // The stickers are drawn into the file before the text editor opens so it sees
                // them, then taken off the view so they are not shown twice over the reloaded
                // page.
                stickerView.save(new File(path));
                stickerView.removeAllStickers();
                Intent text = new Intent(this, SignatureSetUpActivity.class);
                text.putExtra("selectContent", path);
                startActivityForResult(text, EDIT_TEXT);
            } else if (item.getItemId() == R.id.navigation_remove) {
                if (!stickerView.removeCurrentSticker()) {
                    showToast(getString(R.string.remove_current_sticker_failed));
                }
            } else if (item.getItemId() == R.id.navigation_edit_save) {
                // The page is overwritten in place; RESULT_OK tells the caller it has changed.
                stickerView.save(new File(path));
                setResult(RESULT_OK);
                finish();
            }
            // Returning true marks the tapped item as handled.
            return true;
        });
    }

    private boolean loadPage() {
        // Null both when no path came with the intent and when the file can't be decoded.
        Bitmap page = path == null ? null : BitmapFactory.decodeFile(path);
        if (page != null) {
            mainImage.setImageBitmap(page);
        }
        return page != null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == EDIT_TEXT) {
            // The page is reloaded whatever the editor answered, since the stickers were already
            // written into the file before it opened.
            loadPage();
        } else if (requestCode == PICK_PICTURE && resultCode == RESULT_OK && data != null) {
            Bitmap picture = null;
            // The stream is closed by the try; a failed read leaves picture null and ends in the
            // error toast.
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                picture = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (picture != null) {
                stickerView.addSticker(new DrawableSticker(new BitmapDrawable(getResources(), picture)));
            } else {
                showToast(getString(R.string.error_please_try_again));
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Stickers not yet saved are lost here.
        finish();
        return true;
    }

    /**
     * BaseActivity's hooks; this screen does nothing on them.
     */
    @Override
    public void onClick(View view) {

    }

    @Override
    public void replaceView() {

    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }
}
