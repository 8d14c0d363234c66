/*
 * Adapts a list of strings to a BaseAdapter by inflating one text row per position and setting its
 * text. getItem returns null and getItemId returns 0 for every position, so callers must read the
 * chosen string from their own list by index. updateList swaps in a new list reference and asks
 * attached views to redraw.
 */
package org.renvavel.docscanner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import org.renvavel.docscanner.R;

public class StringSpinnerAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflter;
    List<String> countryNames;

    public StringSpinnerAdapter(Context applicationContext, List<String> countryNames1) {
        this.context = applicationContext;
        this.countryNames = countryNames1;
        inflter = (LayoutInflater.from(applicationContext));
    }

    @Override
    public int getCount() {
        return countryNames.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call and the recycled view argument is overwritten. With
        // a null root, the layout's own root layout parameters are not applied.
        view = inflter.inflate(R.layout.custom_states_list_adapter, null);
        String name = countryNames.get(position);
        TextView country = view.findViewById(R.id.textView);
        country.setText(name);
        return view;
    }

    public void updateList(List<String> countryNameList1) {
        // The list is replaced, not copied, so later edits the caller makes to it show up at the
        // next redraw.
        this.countryNames = countryNameList1;
        notifyDataSetChanged();
    }
}
