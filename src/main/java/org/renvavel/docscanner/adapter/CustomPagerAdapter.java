/*
 * Pages through image files in a ViewPager, one zoomable PhotoView per file path, with Glide
 * loading each file and caching turned off. instantiateItem inflates a page, adds it to the
 * container and returns the page's root view as the page key. isViewFromObject and destroyItem
 * cast that key to LinearLayout, so the page layout's root must be one.
 */
package org.renvavel.docscanner.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.github.chrisbanes.photoview.PhotoView;

import java.io.File;
import java.util.ArrayList;

import org.renvavel.docscanner.R;

public class CustomPagerAdapter extends PagerAdapter {

    Context mContext;
    LayoutInflater mLayoutInflater;
    ArrayList<String> imagesList;

    public CustomPagerAdapter(Context context, ArrayList<String> imagesList) {
        mContext = context;
        this.imagesList = imagesList;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null or empty list gives zero pages.
        return (imagesList != null && imagesList.size() > 0) ? imagesList.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key is the page root itself, so an identity comparison is enough.
        return view == ((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = mLayoutInflater.inflate(R.layout.image_preview_custom_view_adapter, container, false);

        try {
            PhotoView photoView = (PhotoView) itemView.findViewById(R.id.photoView);
            Uri imageUri = Uri.fromFile(new File(imagesList.get(position)));
            RequestOptions requestOptions = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true);
            Glide.with(mContext)
                    .load(imageUri)
                    .apply(requestOptions)
                    .into(photoView);
            // If anything above throws, the page is returned without being added to the container.
            container.addView(itemView);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same root view that instantiateItem returned.
        container.removeView((LinearLayout) object);
    }
}
