/*
 * Converts Office files into documents: one tab each for .xls, .docx, .pptx, .doc, .xlsx and .ppt
 * files (OneFragment to SixFragment), whose chosen file is converted to PDF and its pages brought
 * into a document by AllDocsProgressFragment. It answers the documents screen with the document
 * (NEW_DIR), as the PDF import does. Each tab lists the files of its type found in the app's folder. The conversion keys: the preference names conversionKey1..3
 * and the flags telling which key the fragments found used up.
 */
package org.renvavel.docscanner;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.scanlibrary.ScanActivity;

import org.renvavel.docscanner.fragments.FiveFragment;
import org.renvavel.docscanner.fragments.FourFragment;
import org.renvavel.docscanner.fragments.OneFragment;
import org.renvavel.docscanner.fragments.SixFragment;
import org.renvavel.docscanner.fragments.ThreeFragment;
import org.renvavel.docscanner.fragments.TwoFragment;
import org.renvavel.docscanner.pdfExtract.PdfSelectActivity;

public class ScrollableTabsActivity extends AppCompatActivity {

    public static String conversionKey1 = "conversionKey1";
    public static String conversionKey2 = "conversionKey2";
    public static String conversionKey3 = "conversionKey3";
    public static boolean conversionKeyExhausted1, conversionKeyExhausted2, conversionKeyExhausted3;

    private static final String[] TITLES = {"XLS", "DOCX", "PPTX", "DOC", "XLSX", "PPT"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scrollable_tabs);
        // The pages are numbered after those of the document they join, as in the PDF import.
        PdfSelectActivity.imageListSize = getIntent().getIntExtra("imageListSize", 0);
        ViewPager viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0: return new OneFragment();
                    case 1: return new TwoFragment();
                    case 2: return new ThreeFragment();
                    case 3: return new FourFragment();
                    case 4: return new FiveFragment();
                    default: return new SixFragment();
                }
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
        viewPager.setOffscreenPageLimit(TITLES.length);
        // Each tab lists the files of its type kept in the app's folder once its view is made.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                if (f instanceof OneFragment) ((OneFragment) f).new MyAsyncTask().execute();
                else if (f instanceof TwoFragment) ((TwoFragment) f).new MyAsyncTask().execute();
                else if (f instanceof ThreeFragment) ((ThreeFragment) f).new MyAsyncTask().execute();
                else if (f instanceof FourFragment) ((FourFragment) f).new MyAsyncTask().execute();
                else if (f instanceof FiveFragment) ((FiveFragment) f).new MyAsyncTask().execute();
                else if (f instanceof SixFragment) ((SixFragment) f).new MyAsyncTask().execute();
            }
        }, false);
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
    }

    /** Answers with the document the converted file's pages went into, then finishes. */
    public void returnToImagePreviewPage(String newDir) {
        setResult(RESULT_OK, new Intent().putExtra("NEW_DIR", newDir));
        ScanActivity.hideLoader();
        finish();
    }
}
