/*
 * Lists signature image files as rows labelled Signature 1, 2 and so on, each with its path,
 * last-modified date, size and a thumbnail loaded by Glide. Taps pass the file's absolute path to
 * the DeleteFolderListener: name, path, date, size and image call renameFolder, the share control
 * calls moveFolder, and the delete control calls deleteFolder. The file list is the caller's
 * ArrayList, held by reference. This adapter never changes it or sends change notifications, so
 * the caller must notify after changing it.
 */
package org.renvavel.docscanner.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.scanlibrary.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.renvavel.docscanner.R;
import org.renvavel.docscanner.listener.DeleteFolderListener;

public class SignatureAdapter extends RecyclerView.Adapter<SignatureAdapter.MyViewHolder> {

    Context context;
    ArrayList<File> signList;
    DeleteFolderListener deleteFolderListener;

    public SignatureAdapter(Context context, ArrayList<File> signList, DeleteFolderListener deleteFolderListener ) {
        this.context = context;
        this.signList = signList;
        this.deleteFolderListener = deleteFolderListener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        /**
         * shareSingIv and deleteSignaturetvIv are TextViews that serve as tap targets.
         */
        public TextView filNameTv, filePathTv, dateOfCreationTv, fileSizetv, shareSingIv;
        TextView deleteSignaturetvIv;
        public ImageView signImg;

        public MyViewHolder(View view) {
            super(view);
            shareSingIv = view.findViewById(R.id.shareSingIv);
            deleteSignaturetvIv = view.findViewById(R.id.deleteSignaturetvIv);
            signImg = view.findViewById(R.id.signImg);
            filNameTv = view.findViewById(R.id.filNameTv);
            filePathTv = view.findViewById(R.id.filePathTv);
            dateOfCreationTv = view.findViewById(R.id.dateOfCreationTv);
            fileSizetv = view.findViewById(R.id.fileSizetv);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.custom_signature_layout, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        try {


            // The label comes from the row index, not the file: position 0 shows Signature 1, so
            // labels renumber whenever the list order changes.
            holder.filNameTv.setText("Signature " + (position + 1));
            holder.filePathTv.setText(signList.get(position).getAbsolutePath());

            // lastModified gives epoch milliseconds (0 for a missing file). That value becomes a
            // Date string, which Utils.splitDate formats for display.
            String date = Utils.splitDate(new Date(signList.get(position).lastModified()).toString());
            holder.dateOfCreationTv.setText(date);
            holder.fileSizetv.setText(Utils.fileSize(signList.get(position)));

            Uri imgUri = Uri.fromFile(signList.get(position));
            // Disk and memory caching are both off, so an image rewritten at the same path is
            // decoded again instead of being served from a cache.
            RequestOptions requestOptions = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true);
            Glide.with(context).load(imgUri).apply(requestOptions).into(holder.signImg);


            // Files whose path contains SIGN_ hide the share control but keep its space
            // (INVISIBLE, not GONE). Both branches set visibility and clickability because a
            // recycled holder may carry the other state.
            if (signList.get(position).getAbsolutePath().contains("SIGN_")) {
                holder.shareSingIv.setVisibility(View.INVISIBLE);
                holder.shareSingIv.setClickable(false);
            } else {
                holder.shareSingIv.setVisibility(View.VISIBLE);
                holder.shareSingIv.setClickable(true);
            }

            // Each listener captures position from this bind rather than calling
            // getAdapterPosition, so it reports the row's index as of its last bind. The size
            // check only stops calls while the list is empty.
            holder.fileSizetv.setOnClickListener(v -> {
                if (signList != null && signList.size() > 0) {
                    deleteFolderListener.renameFolder(signList.get(position).getAbsolutePath());
                }
            });

            holder.signImg.setOnClickListener(v -> {
                if (signList != null && signList.size() > 0) {
                    deleteFolderListener.renameFolder(signList.get(position).getAbsolutePath());
                }
            });

            holder.filNameTv.setOnClickListener(v -> {
                if (signList != null && signList.size() > 0) {
                    deleteFolderListener.renameFolder(signList.get(position).getAbsolutePath());
                }
            });

            holder.filePathTv.setOnClickListener(v -> {
                if (signList != null && signList.size() > 0) {
                    deleteFolderListener.renameFolder(signList.get(position).getAbsolutePath());
                }
            });

            holder.dateOfCreationTv.setOnClickListener(v -> {
                if (signList != null && signList.size() > 0) {
                    deleteFolderListener.renameFolder(signList.get(position).getAbsolutePath());
                }
            });

            // The share control is the only control that calls moveFolder.
            holder.shareSingIv.setOnClickListener(v -> {
                if (signList != null && signList.size() > 0) {
                    deleteFolderListener.moveFolder(signList.get(position).getAbsolutePath());
                }
            });

            // Passes the path to deleteFolder. Removing the file from signList and notifying is
            // left to the listener's owner.
            holder.deleteSignaturetvIv.setOnClickListener(v -> {
                if (signList != null && signList.size() > 0) {
                    deleteFolderListener.deleteFolder(signList.get(position).getAbsolutePath());
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public int getItemCount() {
        return signList.size();
    }
}
