/*
 * Shows a text file, received through a SEND or VIEW intent, read-only in a single TextView.
 * onCreate sets up the toolbar, binds the TextView through initView, resolves the incoming Uri to
 * a local File with FileUtil.from, and reads that file into the view. When no readable file
 * results, the activity finishes with a toast.
 */
package org.renvavel.docscanner.viewer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.scanlibrary.common.BaseActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.renvavel.docscanner.R;
import org.renvavel.docscanner.helper.FileUtil;

public class TextViewerActivity extends BaseActivity {

    TextView jsonViewer;
    Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLocale();
        setContentView(R.layout.activity_json_viewer_layout);

        try {
            toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("Text Viewer");
            // Must run before openTextFile, which writes into jsonViewer.
            initView();

            File infile = getExternalIntentData();
            if (infile != null && infile.exists()) {
                // Reached only when the resolved File exists on disk.
                openTextFile(infile);

            } else {
                finish();
                Toast.makeText(this, "Failed to load Pdf File!", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads the file line by line and rejoins the lines with '\n'. Every line, the last included,
     * gains a trailing newline, and "\r\n" endings come out as '\n'. Example: a file "a\r\nb"
     * displays as "a\nb\n". An empty file gives empty text. If an IOException occurs midway, the
     * lines read so far are still shown.
     */
    private void openTextFile(File infile) {

        StringBuilder text = new StringBuilder();

        try {
            BufferedReader br = new BufferedReader(new FileReader(infile));
            String line;

            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        jsonViewer.setText(text.toString());
    }

    /**
     * Maps the intent to a local File. SEND with any non-null type uses EXTRA_STREAM, and VIEW
     * uses getData(). A null Uri shows a retry toast and yields null, as does a failed copy. Other
     * actions return null.
     */
    private File getExternalIntentData() {

        String action = "";
        String data_type = "";
        Intent intent;
        intent = getIntent();
        action = intent.getAction();
        data_type = intent.getType();

        File outFile = null;
        // No MIME check is made here; any non-null type is accepted.
        if (Intent.ACTION_SEND.equals(action) && data_type != null) {
            Uri jsonFileUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            try {
                if (jsonFileUri != null) {
                    outFile = FileUtil.from(this, jsonFileUri);
                } else {
                    Toast.makeText(this, "Please try Again!", Toast.LENGTH_SHORT).show();
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;

            }


        } else if (Intent.ACTION_VIEW.equals(action) && data_type != null) {
            try {
                Uri jsonFileUri = null;
                if (getIntent() != null) {
                    jsonFileUri = getIntent().getData();
                }
                if (jsonFileUri != null) {
                    outFile = FileUtil.from(this, jsonFileUri);
                } else {
                    Toast.makeText(this, "Please try Again!", Toast.LENGTH_SHORT).show();
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

        } else if (Intent.ACTION_VIEW.equals(action)) {
            try {
                Uri jsonFileUri = null;
                if (getIntent() != null) {
                    jsonFileUri = getIntent().getData();
                }
                if (jsonFileUri != null) {
                    outFile = FileUtil.from(this, jsonFileUri);
                } else {
                    Toast.makeText(this, "Please try Again!", Toast.LENGTH_SHORT).show();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return outFile;
    }

    private void initView() {

        jsonViewer = findViewById(R.id.jsonViewer);

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void replaceView() {

    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.blank_option_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Only the Up arrow is handled; other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

        }

        return super.onOptionsItemSelected(item);
    }


}
