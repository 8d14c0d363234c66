/*
 * Lists document files in a RecyclerView, showing name, path, creation date and size, with an icon
 * picked from text in the file path. A private list of native ads is counted in getItemCount, and
 * getItemViewType marks a position as an ad whenever mAdItems has an entry at that index. Both
 * view types are inflated from the same document layout. animateTo brings pdfList in line with a
 * new list in three passes: removals, then additions, then moves, each sent as a fine-grained
 * notification.
 */
package org.renvavel.docscanner.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.formats.NativeAd;

import java.util.ArrayList;
import java.util.List;

import org.renvavel.docscanner.R;
import org.renvavel.docscanner.model.PdfDirModel;

public class DocsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int POST_TYPE = 0;
    private static final int AD_TYPE = 1;
    /**
     * With a value of 1, position % 1 is always 0, so the ad test comes down to whether mAdItems
     * has an entry at index position.
     */
    private static final int AD_DISPLAY_FREQUENCY = 1;
    private List<PdfDirModel> pdfList;
    private List<NativeAd> mAdItems;
    /**
     * Set only by the two-argument constructor; it is null when the one-argument constructor is
     * used.
     */
    private Activity mActivity;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconIv;
        public TextView filNameTv, fileSizetv, dateOfCreationTv, filePathTv;

        public MyViewHolder(View view) {
            super(view);
            iconIv = view.findViewById(R.id.iconIv);
            filNameTv = view.findViewById(R.id.filNameTv);
            filePathTv = view.findViewById(R.id.filePathTv);
            dateOfCreationTv = view.findViewById(R.id.dateOfCreationTv);
            fileSizetv = view.findViewById(R.id.fileSizetv);
        }
    }


    public DocsListAdapter(List<PdfDirModel> pdfList) {
        this.pdfList = pdfList;
        mAdItems = new ArrayList<>();
    }

    public DocsListAdapter(Activity context, List<PdfDirModel> pdfList) {
        this.pdfList = pdfList;
        mAdItems = new ArrayList<>();
        mActivity = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type gets custom_view_pdf_adapter and a MyViewHolder.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.custom_view_pdf_adapter, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public int getItemViewType(int position) {
        // For example, with two ads, positions 0 and 1 are AD_TYPE and positions from 2 on are
        // POST_TYPE.
        return (position % AD_DISPLAY_FREQUENCY == 0 && mAdItems.size() > (position / AD_DISPLAY_FREQUENCY)) ? AD_TYPE : POST_TYPE;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == AD_TYPE) {
            if (mAdItems.size() > (position / AD_DISPLAY_FREQUENCY)) {
                NativeAd currentAd = mAdItems.get(position / AD_DISPLAY_FREQUENCY);
            }
        } else {
            MyViewHolder viewHolder = (MyViewHolder) holder;
            // Post rows read pdfList directly at the adapter position.
            final PdfDirModel pdfDirModel = pdfList.get(position);
            viewHolder.filNameTv.setText(pdfDirModel.getFileName());
            viewHolder.filePathTv.setText(pdfDirModel.getFilePath());
            viewHolder.dateOfCreationTv.setText(pdfDirModel.getDateOfCreation());
            viewHolder.fileSizetv.setText(pdfDirModel.getFileSize());
            // Matching uses contains, not endsWith, so order matters. ".docx" is tested before
            // ".doc", ".xlsx" before ".xls" and ".pptx" before ".ppt", because each longer
            // extension also contains the shorter one.
            if (pdfDirModel.getFilePath().contains(".pdf")) {
                viewHolder.iconIv.setImageResource(R.drawable.pdf);
            } else if (pdfDirModel.getFilePath().contains(".docx")) {
                viewHolder.iconIv.setImageResource(R.drawable.docx_icon);
            } else if (pdfDirModel.getFilePath().contains(".doc")) {
                viewHolder.iconIv.setImageResource(R.drawable.doc_icon);
            } else if (pdfDirModel.getFilePath().contains(".xlsx")) {
                viewHolder.iconIv.setImageResource(R.drawable.xlsx_icon);
            } else if (pdfDirModel.getFilePath().contains(".xls")) {
                viewHolder.iconIv.setImageResource(R.drawable.xls_icon);
            } else if (pdfDirModel.getFilePath().contains(".pptx")) {
                viewHolder.iconIv.setImageResource(R.drawable.pptx);
            } else if (pdfDirModel.getFilePath().contains(".ppt")) {
                viewHolder.iconIv.setImageResource(R.drawable.ppt_icon);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Rows are documents plus ads.
        return pdfList.size() + mAdItems.size();
    }

    public void removeAt(int position) {
        pdfList.remove(position);
        notifyItemRemoved(position);
        // Rebinds every row from the removed index down, so rows that shifted up get fresh data.
        // The count passed is the list size after removal.
        notifyItemRangeChanged(position, pdfList.size());
    }


    /**
     * Example: current [A,B,C] and new [C,A]. The removal pass gives [A,C], and moving A from 0 to
     * 1 gives [C,A]. Membership uses PdfDirModel.equals.
     */
    public void animateTo(List<PdfDirModel> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    private void applyAndAnimateRemovals(List<PdfDirModel> newModels) {
        // Runs from the end so removing index i leaves the lower, unvisited indices in place.
        for (int i = pdfList.size() - 1; i >= 0; i--) {
            final PdfDirModel model = pdfList.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<PdfDirModel> newModels) {
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final PdfDirModel model = newModels.get(i);
            if (!pdfList.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<PdfDirModel> newModels) {
        // Runs from the end so items already settled at higher indices stay put.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final PdfDirModel model = newModels.get(toPosition);
            final int fromPosition = pdfList.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    public PdfDirModel removeItem(int position) {
        final PdfDirModel model = pdfList.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    public void addItem(int position, PdfDirModel model) {
        pdfList.add(position, model);
        notifyItemInserted(position);
    }

    public void moveItem(int fromPosition, int toPosition) {
        final PdfDirModel model = pdfList.remove(fromPosition);
        pdfList.add(toPosition, model);
        // The list is changed by removing then inserting before RecyclerView is told of the move.
        notifyItemMoved(fromPosition, toPosition);
    }
}
