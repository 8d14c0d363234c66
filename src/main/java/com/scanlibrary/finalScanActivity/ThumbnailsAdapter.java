/*
 * The filter thumbnails of the Filters tab, in a horizontal list: each shows the page with its
 * filter and the filter's name. Tapping one marks it and tells the listener which filter it is.
 */
package com.scanlibrary.finalScanActivity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.utils.ThumbnailItem;

import java.util.List;

import renvavel.scanlibrary.R;

/**
 * Binds each ThumbnailItem of the given list to a row. The row's label colour comes from
 * selectedIndex, the one piece of state shared by all rows. A tap first hands the item's filter to
 * the listener, then moves selectedIndex to that row and redraws every row, so only one label
 * shows the selected colour at a time.
 */
public class ThumbnailsAdapter extends RecyclerView.Adapter<ThumbnailsAdapter.MyViewHolder> {

    private final Context mContext;
    private final List<ThumbnailItem> thumbnailItemList;
    private final ThumbnailsAdapterListener listener;
    /**
     * Position of the marked thumbnail; it starts at 0, so the first item is marked before any
     * tap.
     */
    private int selectedIndex = 0;

    public ThumbnailsAdapter(Context context, List<ThumbnailItem> thumbnailItemList, ThumbnailsAdapterListener listener) {
        mContext = context;
        this.thumbnailItemList = thumbnailItemList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.thumbnail_list_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final ThumbnailItem thumbnailItem = thumbnailItemList.get(position);
        holder.thumbnail.setImageBitmap(thumbnailItem.image);
        holder.filterName.setText(thumbnailItem.filterName);
        holder.filterName.setTextColor(ContextCompat.getColor(mContext,
                selectedIndex == position ? R.color.filter_label_selected : R.color.filter_label_normal));
        holder.thumbnail.setOnClickListener(view -> {
            listener.onFilterSelected(thumbnailItem.filter);
            // Reads the holder's current position instead of the bound position, which can be
            // stale after a rebind; it is NO_POSITION (-1) while the row is not laid out, and then
            // no row is marked.
            selectedIndex = holder.getAdapterPosition();
            // Rebinds all rows so the previously marked label returns to the normal colour.
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        // The count follows the list reference kept from the constructor, so later changes to that
        // list show only after a notify call.
        return thumbnailItemList.size();
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final TextView filterName;

        MyViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.thumbnail);
            filterName = view.findViewById(R.id.filter_name);
        }
    }

    public interface ThumbnailsAdapterListener {
        void onFilterSelected(Filter filter);
    }
}
