/*
 * Shows the new_signature_sticker_layout screen and nothing more. The other overrides required by
 * BaseActivity are left empty, so view swaps, clicks and fragment callbacks sent here have no
 * effect.
 */
package org.renvavel.docscanner.stickerview;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.scanlibrary.common.BaseActivity;

import org.renvavel.docscanner.R;

public class TextFontColorSelectionActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_signature_sticker_layout);
    }

    @Override
    public void replaceView() {

    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }
}
