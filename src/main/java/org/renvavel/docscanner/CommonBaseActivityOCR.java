/*
 * Hosts the text recognition screen, flow 7 of the "flowType" extra: mlkit.PreviewOcrFragment,
 * which reads the text of the page PreviewImageActivity.selectedImageUri names, one of the open
 * document's pages (DocumentsListActivity.imagesList).
 */
package org.renvavel.docscanner;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.scanlibrary.common.BaseActivity;

import org.renvavel.docscanner.mlkit.PreviewOcrFragment;

public class CommonBaseActivityOCR extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLocale();
        setContentView(R.layout.common_base_activity_ocr);
        if (getIntent().getIntExtra("flowType", 0) == 7) {
            replaceView(R.id.ocrContainer, new PreviewOcrFragment(), true, false);
        }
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
