/*
 * Shows a mixed list in which AdView elements become banner rows and PdfDirModel elements become
 * document rows; the row type is chosen from each element's runtime class. An ad row moves the
 * list's AdView into its inflated container. A document row shows name, path, date, size and an
 * icon based on the extension, and has no click handling. The caller's list is held by reference
 * and edited in place by removeAt, animateTo and the item helpers, each with its RecyclerView
 * notification. The animateTo passes remove only document entries.
 */
package org.renvavel.docscanner.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;

import java.util.List;

import org.renvavel.docscanner.R;
import org.renvavel.docscanner.model.PdfDirModel;

public class PdfListAdapterBottomBanner extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Elements are expected to be AdView or PdfDirModel. Any other element gets a document row and
     * fails its cast when bound.
     */
    private List<Object> pdfList;
    private static final int MENU_ITEM_VIEW_TYPE = 0;
    private static final int BANNER_AD_VIEW_TYPE = 1;

    public static final int ITEMS_PER_AD = 8;

    public class MenuItemViewHolder extends RecyclerView.ViewHolder {

        public TextView filNameTv, filePathTv, dateOfCreationTv, fileSizetv;
        public ImageView iconIv;

        public MenuItemViewHolder(View view) {
            super(view);
            iconIv = view.findViewById(R.id.iconIv);
            filNameTv = view.findViewById(R.id.filNameTv);
            filePathTv = view.findViewById(R.id.filePathTv);
            dateOfCreationTv = view.findViewById(R.id.dateOfCreationTv);
            fileSizetv = view.findViewById(R.id.fileSizetv);
        }
    }

    public class AdViewHolder extends RecyclerView.ViewHolder {
        AdViewHolder(View view) {
            super(view);
        }
    }

    public PdfListAdapterBottomBanner(List<Object> pdfList) {
        this.pdfList = pdfList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Any type other than the document type gets the ad container; getItemViewType only
        // returns these two values.
        if (viewType != MENU_ITEM_VIEW_TYPE) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.banner_ad_container, parent, false);
            return new AdViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.custom_view_pdf_adapter, parent, false);
            return new MenuItemViewHolder(itemView);
        }


    }

    @Override
    public int getItemViewType(int position) {
        // For example, an AdView at position 8 gives BANNER_AD_VIEW_TYPE, and a PdfDirModel gives
        // MENU_ITEM_VIEW_TYPE.
        return (pdfList.get(position) instanceof AdView) ? BANNER_AD_VIEW_TYPE : MENU_ITEM_VIEW_TYPE;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        int viewType = getItemViewType(position);

        if (viewType != MENU_ITEM_VIEW_TYPE) {
            try {
                AdViewHolder bannerHolder = (AdViewHolder) holder;

                AdView adView = (AdView) pdfList.get(position);

                ViewGroup adCardView = (ViewGroup) bannerHolder.itemView;
                // Emptied first because a recycled holder may still contain the AdView of another
                // position.
                if (adCardView.getChildCount() > 0) {
                    adCardView.removeAllViews();
                }

                // A View can have only one parent, and addView throws IllegalStateException if it
                // already has one. So the AdView is detached from whatever container held it
                // before, such as a holder recycled for another position.
                if (adView.getParent() != null) {
                    ViewGroup parentView = (ViewGroup) adView.getParent();
                    parentView.removeView(adView);
                }

                adCardView.addView(adView);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            try {
                MenuItemViewHolder menuHolder = (MenuItemViewHolder) holder;
                PdfDirModel pdfMdl = (PdfDirModel) pdfList.get(position);
                String fileName = pdfMdl.getFileName();
                if (fileName.contains(".pdf" )) {
                    fileName = fileName.replace(".pdf", "");
                }
                menuHolder.filNameTv.setText(pdfMdl.getFileName());
                menuHolder.filePathTv.setText(pdfMdl.getFilePath());
                menuHolder.dateOfCreationTv.setText(pdfMdl.getDateOfCreation());
                menuHolder.fileSizetv.setText(pdfMdl.getFileSize());
                // ".docx", ".xlsx" and ".pptx" are tested before their shorter forms because
                // contains matches substrings.
                if (pdfMdl.getFilePath().contains(".pdf")) {
                    menuHolder.iconIv.setImageResource(R.drawable.pdf_icon_grey_red);
                } else if (pdfMdl.getFilePath().contains(".docx")) {
                    menuHolder.iconIv.setImageResource(R.drawable.docx_icon_new);
                } else if (pdfMdl.getFilePath().contains(".doc")) {
                    menuHolder.iconIv.setImageResource(R.drawable.doc_icon );
                } else if (pdfMdl.getFilePath().contains(".xlsx")) {
                    menuHolder.iconIv.setImageResource(R.drawable.xlsx_icon);
                } else if (pdfMdl.getFilePath().contains(".xls")) {
                    menuHolder.iconIv.setImageResource(R.drawable.xls_icon );
                } else if (pdfMdl.getFilePath().contains(".pptx")) {
                    menuHolder.iconIv.setImageResource(R.drawable.pptx);
                } else if (pdfMdl.getFilePath().contains(".ppt")) {
                    menuHolder.iconIv.setImageResource(R.drawable.ppt_icon);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public int getItemCount() {
        return pdfList.size();
    }

    /**
     * Removes whatever element is at position, ad or document, then rebinds every row after it so
     * they redraw against the shifted indices.
     */
    public void removeAt(int position) {
        pdfList.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, pdfList.size());
    }


    public void animateTo(List<PdfDirModel> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    /**
     * Ads are skipped, so this pass never removes them. It runs backwards so a removal does not
     * shift the indices still to be visited.
     */
    private void applyAndAnimateRemovals(List<PdfDirModel> newModels) {
        for (int i = pdfList.size() - 1; i >= 0; i--) {
            final Object item = pdfList.get(i);
            if (!(item instanceof PdfDirModel)) {
                continue;
            }
            final PdfDirModel model = (PdfDirModel) item;
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<PdfDirModel> newModels) {
        // i is a position in the document-only target list and is used unchanged as a position in
        // the mixed list, which also holds ads. It must not exceed pdfList.size() or add throws.
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final PdfDirModel model = newModels.get(i);
            if (!pdfList.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<PdfDirModel> newModels) {
        // indexOf returns an index in the mixed list, while toPosition counts positions in the
        // document-only target list. The element moved is a PdfDirModel because indexOf matched
        // one.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final PdfDirModel model = newModels.get(toPosition);
            final int fromPosition = pdfList.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    public PdfDirModel removeItem(int position) {
        // The cast throws ClassCastException if the element at position is an AdView; removeAt
        // removes either kind.
        final PdfDirModel model = (PdfDirModel) pdfList.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    public void addItem(int position, PdfDirModel model) {
        pdfList.add(position, model);
        notifyItemInserted(position);
    }

    public void moveItem(int fromPosition, int toPosition) {
        final PdfDirModel model = (PdfDirModel) pdfList.remove(fromPosition);
        pdfList.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

}
