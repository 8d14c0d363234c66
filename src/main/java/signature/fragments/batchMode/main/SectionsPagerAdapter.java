/*
 * Supplies six pages to a view pager. Each position p gets a new PlaceholderFragment built with
 * index p + 1, and its tab title is read from TAB_TITLES[p] through the stored context.
 */
package signature.fragments.batchMode.main;

import android.content.Context;

import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import org.renvavel.docscanner.R;

/**
 * A [FragmentPagerAdapter] that returns a fragment corresponding to
 * one of the sections/tabs/pages.
 */
public class SectionsPagerAdapter extends FragmentPagerAdapter {

    /**
     * Ordered to match PlaceholderFragment's label cases 1 to 6.
     */
    @StringRes
    private static final int[] TAB_TITLES = new int[]{R.string.tab_text_1, R.string.tab_text_3, R.string.tab_text_2,
            R.string.book_mode, R.string.tab_text_5, R.string.tab_text_4};
    private final Context mContext;

    public SectionsPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        // Shifts the zero-based position to a one-based index, so position 0 becomes 1.
        return PlaceholderFragment.newInstance(position + 1);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mContext.getResources().getString(TAB_TITLES[position]);
    }

    @Override
    public int getCount() {
        // Must stay equal to the length of TAB_TITLES, since getPageTitle indexes that array
        // directly by position.
        return 6;
    }
}
