/*
 * Shows a spreadsheet received through a SEND or VIEW intent as tabs, one per sheet.
 * getExternalIntentData resolves the intent's Uri to a local File through FileUtil.from.
 * openXlsFile parses that file with jxl's Workbook and adds one TabHost tab per sheet. Each tab's
 * content is an XlsSheetView, built only when the TabHost asks its factory for it. Any failure to
 * obtain or parse the file shows a toast and finishes the activity.
 */
package org.renvavel.docscanner.viewer;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TabHost;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

import org.renvavel.docscanner.R;
import org.renvavel.docscanner.helper.FileUtil;

public class xlsxPdfViewerActivity extends AppCompatActivity {

    /**
     * Stream opened on the resolved file in openXlsFile and handed to Workbook.getWorkbook.
     */
    FileInputStream fileInputStream;
    Sheet sheets[];
    Workbook workbook;
    Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xlsx);

        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Xls Viewer");


        // Returns null for unsupported actions or MIME types, which leads to the finish branch
        // below.
        File infile = getExternalIntentData();
        if (infile != null && infile.exists()) {
            openXlsFile(infile);

        } else {
            finish();
            Toast.makeText(this, "Failed to load Pdf File!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * SEND and typed VIEW intents are accepted only when the type starts with the .xls or .xlsx
     * MIME prefix. A VIEW intent without a type is accepted unconditionally. Example: VIEW with
     * type "text/plain" enters the second branch, fails its MIME test, and never reaches the third
     * branch, so null is returned.
     */
    private File getExternalIntentData() {

        String action = "";
        String data_type = "";
        Intent intent;
        intent = getIntent();
        action = intent.getAction();
        data_type = intent.getType();

        File outFile = null;
        if (Intent.ACTION_SEND.equals(action) && data_type != null) {
            if (data_type.startsWith("application/vnd.ms-excel") || data_type.startsWith("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")) {
                Uri jsonFileUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                try {
                    outFile = FileUtil.from(this, jsonFileUri);
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }

        } else if (Intent.ACTION_VIEW.equals(action) && data_type != null) {
            if (data_type.startsWith("application/vnd.ms-excel") || data_type.startsWith("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")) {

                try {
                    // A null intent would pass null to FileUtil.from.
                    outFile = FileUtil.from(this, getIntent() != null ? getIntent().getData() : null);
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }

        } else if (Intent.ACTION_VIEW.equals(action)) {
            try {
                // The untyped VIEW case resolves the file without any MIME check. An IOException
                // leaves outFile null and is only logged.
                outFile = FileUtil.from(this, getIntent() != null ? getIntent().getData() : null);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return outFile;
    }

    /**
     * Parses the file and builds the tabs. A missing file leaves the stream null and parsing still
     * proceeds. IOException, BiffException and any other exception all end the same way: a "Failed
     * to Open File!" toast and finish.
     */
    private void openXlsFile(File infile) {

        try {
            try {
                fileInputStream = new FileInputStream(infile);
            } catch (FileNotFoundException e) {
                fileInputStream = null;
                e.printStackTrace();
            }

            try {
                workbook = Workbook.getWorkbook(fileInputStream);

                TabHost host = (TabHost)findViewById(R.id.sheets);
                // setup() is required before tabs can be added to a TabHost that is not hosted by
                // a TabActivity.
                host.setup();

                for (final Sheet sheet:workbook.getSheets()) {

                    // The sheet name is the tab tag, so two sheets with the same name get the same
                    // tag.
                    TabHost.TabSpec spec = host.newTabSpec(sheet.getName());
                    spec.setContent(
                            new TabHost.TabContentFactory() {
                                // Called by TabHost to build the tab body. The captured final
                                // sheet ties each view to its own sheet.
                                public View createTabContent(String tag) {
                                    XlsSheetView v = new XlsSheetView(xlsxPdfViewerActivity.this);
                                    v.setSheet(sheet);
                                    return v;
                                }
                            });
                    // The four spaces on each side only widen the tab label.
                    spec.setIndicator("    "+sheet.getName()+"    ");

                    host.addTab(spec);
                }

            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this, "Failed to Open File!", Toast.LENGTH_SHORT).show();
                finish();
            } catch (BiffException e) {
                e.printStackTrace();
                Toast.makeText(this, "Failed to Open File!", Toast.LENGTH_SHORT).show();
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Failed to Open File!", Toast.LENGTH_SHORT).show();
            finish();
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }


    }

    /**
     * Returns true whenever an active NetworkInfo exists, without checking its connected state. It
     * returns false only when the ConnectivityManager reports no active network.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null) {
            return false;

        }
        return true;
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
    public void onDestroy() {
        if (workbook != null) {
            workbook.close();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // An empty-looking option menu is inflated, so only the Up arrow handled below has
        // behaviour.
        getMenuInflater().inflate(R.menu.blank_option_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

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
