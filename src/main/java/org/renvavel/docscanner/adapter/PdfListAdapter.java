/*
 * Binds a list of PdfDirModel entries to card rows that show name, path, creation date and size,
 * with an icon picked from the file path's extension. Taps go to the deleteSelected callback given
 * at construction: the delete button calls deleteFile and the card calls extractFileContent, each
 * with the holder's current adapter position. The list passed in is held by reference, not copied.
 * removeAt, animateTo and the item helpers edit it in place, and each sends the matching
 * RecyclerView notification.
 */
package org.renvavel.docscanner.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.renvavel.docscanner.R;
import org.renvavel.docscanner.model.PdfDirModel;

public class PdfListAdapter extends RecyclerView.Adapter<PdfListAdapter.MyViewHolder> {

    /**
     * Backing list shared with the caller. Every change made here is paired with a notify call, so
     * RecyclerView's idea of positions matches the list.
     */
    private List<PdfDirModel> pdfList;
    deleteSelected deleteSelected;


    /**
     * Looks up each row's views once, when the row is inflated, so binding a recycled row needs no
     * findViewById.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView filNameTv, filePathTv, dateOfCreationTv, fileSizetv;
        public ImageView iconIv;
        Button deleteBtn;
        CardView cardView;

        public MyViewHolder(View view) {
            super(view);
            iconIv = view.findViewById(R.id.iconIv);
            filNameTv = view.findViewById(R.id.filNameTv);
            filePathTv = view.findViewById(R.id.filePathTv);
            dateOfCreationTv = view.findViewById(R.id.dateOfCreationTv);
            fileSizetv = view.findViewById(R.id.fileSizetv);
            deleteBtn = view.findViewById(R.id.deleteBtn);
            cardView = view.findViewById(R.id.card_view);
        }
    }

    public PdfListAdapter(List<PdfDirModel> pdfList, deleteSelected deleteSelected) {
        this.pdfList = pdfList;
        this.deleteSelected = deleteSelected;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.custom_view_pdf_adapter, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        PdfDirModel pdfMdl = pdfList.get(position);
        String fileName = pdfMdl.getFileName();
        if (fileName.contains(".pdf" )) {
            fileName = fileName.replace(".pdf", "");
        }
        holder.filNameTv.setText(pdfMdl.getFileName());
        holder.filePathTv.setText(pdfMdl.getFilePath());
        holder.dateOfCreationTv.setText(pdfMdl.getDateOfCreation());
        holder.fileSizetv.setText(pdfMdl.getFileSize());
        // The position is read when the click happens, not captured at bind time, so a row that
        // shifted after removals still reports its current index. NO_POSITION, seen while a row is
        // being removed, is ignored.
        holder.deleteBtn.setOnClickListener(view -> {
            int pos = holder.getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION) deleteSelected.deleteFile(pos);
        });

        holder.cardView.setOnClickListener(view -> {
            int pos = holder.getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION) deleteSelected.extractFileContent(pos);
        });

        // Order matters because contains is a substring test. ".docx" must be tried before ".doc",
        // ".xlsx" before ".xls" and ".pptx" before ".ppt", or the longer extension would get the
        // shorter one's icon. A path that matches none of them keeps whatever icon the view
        // already shows.
        if (pdfMdl.getFilePath().contains(".pdf")) {
            holder.iconIv.setImageResource(R.drawable.pdf_icon_grey_red);
        } else if (pdfMdl.getFilePath().contains(".docx")) {
            holder.iconIv.setImageResource(R.drawable.docx_icon_new);
        } else if (pdfMdl.getFilePath().contains(".doc")) {
            holder.iconIv.setImageResource(R.drawable.doc_icon );
        } else if (pdfMdl.getFilePath().contains(".xlsx")) {
            holder.iconIv.setImageResource(R.drawable.xlsx_icon);
        } else if (pdfMdl.getFilePath().contains(".xls")) {
            holder.iconIv.setImageResource(R.drawable.xls_icon );
        } else if (pdfMdl.getFilePath().contains(".pptx")) {
            holder.iconIv.setImageResource(R.drawable.pptx);
        } else if (pdfMdl.getFilePath().contains(".ppt")) {
            holder.iconIv.setImageResource(R.drawable.ppt_icon);
        }
    }

    @Override
    public int getItemCount() {
        return pdfList.size();
    }

    public interface deleteSelected {
        public void deleteFile(int position);
        public void extractFileContent(int position);
    }

    /**
     * position must be 0..size-1 or List.remove throws. notifyItemRangeChanged then rebinds every
     * row from position to the end, so those rows redraw against their shifted indices.
     */
    public void removeAt(int position) {
        pdfList.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, pdfList.size());
    }


    /**
     * Three passes, in this order: removals, additions, then moves. contains and indexOf do the
     * matching, so it follows PdfDirModel.equals. Example with current [A,B,C] and target [C,A,D]:
     * removal drops B, giving [A,C]; addition inserts D at 2, giving [A,C,D]; the move pass,
     * scanning from the end, moves A from 0 to 1, giving [C,A,D].
     */
    public void animateTo(List<PdfDirModel> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    private void applyAndAnimateRemovals(List<PdfDirModel> newModels) {
        // Walks backwards so that removing index i does not shift the indices still to be visited.
        for (int i = pdfList.size() - 1; i >= 0; i--) {
            final PdfDirModel model = pdfList.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<PdfDirModel> newModels) {
        // Inserts each model not yet shown at its index in the target list. Any order this leaves
        // wrong is corrected by the move pass that follows.
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final PdfDirModel model = newModels.get(i);
            if (!pdfList.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<PdfDirModel> newModels) {
        // Scans target positions from the end. indexOf gives the model's current index, and only
        // models that are present and out of place are moved.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final PdfDirModel model = newModels.get(toPosition);
            final int fromPosition = pdfList.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    /**
     * Returns the removed model so a caller can keep or restore it.
     */
    public PdfDirModel removeItem(int position) {
        final PdfDirModel model = pdfList.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    public void addItem(int position, PdfDirModel model) {
        pdfList.add(position, model);
        notifyItemInserted(position);
    }

    /**
     * Removing and then adding on the list mirrors what notifyItemMoved tells RecyclerView, so the
     * list and the view agree on order.
     */
    public void moveItem(int fromPosition, int toPosition) {
        final PdfDirModel model = pdfList.remove(fromPosition);
        pdfList.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

}
