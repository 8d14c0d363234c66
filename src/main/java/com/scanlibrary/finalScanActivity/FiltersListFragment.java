/*
 * Shows a horizontal RecyclerView of filter previews and forwards a tapped filter to its
 * FiltersListFragmentListener. prepareThumbnail builds the preview list on a new background
 * thread. It takes the given bitmap scaled to 100 by 100, or, when that is null, loads the image
 * at ScanFinshedResultActivity.uri. It then registers one unfiltered "Normal" item plus one item
 * per FilterPack filter with the static ThumbnailsManager and has it render them. The rendered
 * list is copied into the adapter's backing list on the UI thread, after which the adapter is
 * notified.
 */
package com.scanlibrary.finalScanActivity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import renvavel.scanlibrary.R;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scanlibrary.Utils;
import com.scanlibrary.utils.SpacesItemDecoration;
import com.zomato.photofilters.FilterPack;
import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.utils.ThumbnailItem;
import com.zomato.photofilters.utils.ThumbnailsManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FiltersListFragment extends Fragment implements ThumbnailsAdapter.ThumbnailsAdapterListener {

    ThumbnailsAdapter mAdapter;

    // list of filter thumbnails
    List<ThumbnailItem> thumbnailItemList;

    FiltersListFragmentListener listener;

    RecyclerView recyclerView;

    public FiltersListFragment() {
        // Required empty public constructor
    }

    public void setListener(FiltersListFragmentListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_filters_list, container, false);

        try {
            recyclerView = view.findViewById(R.id.recycler_view);

            thumbnailItemList = new ArrayList<>();
            // thumbnailItemList is never reassigned after this; prepareThumbnail clears and
            // refills it in place and then notifies mAdapter.
            mAdapter = new ThumbnailsAdapter(getActivity(), thumbnailItemList, this);

            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());

            // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so 8 dp becomes pixels for the screen
            // density, e.g. 16 px at density 2.0.
            int space = (int) TypedValue.applyDimension(1, 8, getResources().getDisplayMetrics());
            recyclerView.addItemDecoration(new SpacesItemDecoration(space));
            recyclerView.setAdapter(mAdapter);

            // The work runs on its own thread, so onCreateView returns before any thumbnail
            // appears.
            prepareThumbnail(null);
        }catch (Exception e){
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Renders the thumbnail list for selected image
     */
    public void prepareThumbnail(final Bitmap bitmap) {
        try {
            Runnable r = new Runnable() {
                public void run() {
                    final FragmentActivity activity = getActivity();
                    // The fragment may already be detached when the thread runs; in that case
                    // nothing is built.
                    if (activity == null) {
                        return;
                    }
                    Bitmap thumbImage = null;

                    if (bitmap == null) {
                        try {
                            // A full-size load from the uri; on IOException thumbImage stays null
                            // and the run ends at the check below.
                            thumbImage = Utils.getBitmap(activity, ScanFinshedResultActivity.uri);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {

                        int THUMBNAIL_HEIGHT = 100;
                        int THUMBNAIL_WIDTH = 100;

                        // Both sides are forced to 100 px, so aspect ratio is not kept: a
                        // 1000x2000 bitmap becomes 100x100. Passing false skips bilinear filtering
                        // when scaling.
                        thumbImage = Bitmap.createScaledBitmap(bitmap, THUMBNAIL_HEIGHT, THUMBNAIL_WIDTH, false);

                    }


                    if (thumbImage == null){
                        return;
                    }

                    // Thumbs are registered through static ThumbnailsManager calls rather than a
                    // local list, so they are cleared before this run adds its own.
                    ThumbnailsManager.clearThumbs();

                    // add normal bitmap first
                    ThumbnailItem thumbnailItem = new ThumbnailItem();
                    thumbnailItem.image = thumbImage;
                    // No filter is assigned to this item, unlike the items added in the loop
                    // below.
                    thumbnailItem.filterName = "Normal";
                    ThumbnailsManager.addThumb(thumbnailItem);

                    List<Filter> filters = FilterPack.getFilterPack(activity);

                    // filters are added in reverse order of the pack
                    for (int i = filters.size() - 1; i >= 0; i--) {
                        Filter filter = filters.get(i);
                        ThumbnailItem tI = new ThumbnailItem();
                        tI.image = thumbImage;
                        tI.filter = filter;
                        tI.filterName = filter.getName();
                        ThumbnailsManager.addThumb(tI);
                    }

                    // Copied into a new ArrayList on this thread, so the UI-thread code reads a
                    // list that only this run holds.
                    final List<ThumbnailItem> processed = new ArrayList<>(ThumbnailsManager.processThumbs(activity));

                    activity.runOnUiThread(() -> {
                        thumbnailItemList.clear();
                        thumbnailItemList.addAll(processed);
                        if (mAdapter!= null){
                            mAdapter.notifyDataSetChanged();
                        }
                    });

                }
            };

            // Each call starts its own thread; the surrounding try only covers creating and
            // starting it, not errors raised inside run.
            new Thread(r).start();
        }catch (Exception e){
            e.printStackTrace();
        }

    }


    /**
     * Taps reach this method from ThumbnailsAdapter, which was given this fragment as its
     * listener; they are dropped when no listener is set.
     */
    @Override
    public void onFilterSelected(Filter filter) {
        if (listener != null) {
            listener.onFilterSelected(filter);
        }
    }

    public interface FiltersListFragmentListener {
        void onFilterSelected(Filter filter);
    }

}
