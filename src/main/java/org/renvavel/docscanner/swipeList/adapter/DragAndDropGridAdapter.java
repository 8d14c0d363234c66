/*
 * Adapter for a RecyclerView grid of document pages, read from the static list
 * DocumentsListActivity.imagesList. Each bound row shows a 1-based page number, the file size and
 * a thumbnail Glide loads with caching turned off. Taps open a preview, start the signature flow
 * or show a popup menu whose actions go to DocumentsListActivity.toolbarCallback. Dragging swaps
 * entries in the shared list; onItemMove sets itemSwiped and the view holder's onItemClear reports
 * the new order once the drag ends. The move-to-position dialog rebuilds the list around the
 * entered 1-based index.
 */
package org.renvavel.docscanner.swipeList.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.textfield.TextInputLayout;
import com.scanlibrary.Utils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;

import org.renvavel.docscanner.DocumentsListActivity;
import org.renvavel.docscanner.PreviewImageActivity;
import org.renvavel.docscanner.R;
import org.renvavel.docscanner.swipeList.helper.ItemTouchHelperAdapter;
import org.renvavel.docscanner.swipeList.helper.ItemTouchHelperViewHolder;
import org.renvavel.docscanner.swipeList.helper.OnStartDragListener;

/**
 * Adapter to bridge the data to the list ui
 * This adapter is used for establishing the Drag & Drop feature
 */

public class DragAndDropGridAdapter
        extends RecyclerView.Adapter<DragAndDropGridAdapter.ItemViewHolder>
        implements ItemTouchHelperAdapter {

    /**
     * Told on a thumbnail long press so the item touch handling starts dragging that holder.
     */
    private final OnStartDragListener mDragStartListener;
    /**
     * Used for Glide requests, toasts, dialogs, popup menus and starting the preview activity.
     */
    Context context;
    /**
     * Set by onItemMove after a swap and reset in ItemViewHolder.onItemClear, so a drag over many
     * steps reports the new order once, when the item is released.
     */
    private boolean itemSwiped = false;

    /**
     * Only the context and drag listener are kept; row data is read from
     * DocumentsListActivity.imagesList at bind time.
     */
    public DragAndDropGridAdapter(Context context, OnStartDragListener dragListener, ArrayList<String> listIds) {
        this.context = context;
        mDragStartListener = dragListener;
    }

    /**
     * Add the icons to the popup menu
     */
    public static void insertMenuItemIcons(Context context, PopupMenu menu) {
        // Icons are moved into the titles only when at least one item has an icon, so a menu
        // without icons is not shifted by transparent placeholders.
        Menu menuBuilder = menu.getMenu();
        if (hasIcon(menuBuilder)) {

            for (int i = 0; i < menuBuilder.size(); i++)
                insertMenuItemIcon(context, menuBuilder.getItem(i));
        }
    }

    /**
     * Stops at the first item with a non-null icon; an empty menu gives false.
     */
    private static boolean hasIcon(Menu menu) {
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getIcon() != null)
                return true;
        }
        return false;
    }

    private static void insertMenuItemIcon(Context context, MenuItem menuItem) {
        Drawable icon = menuItem.getIcon();

        // If there's no icon, we insert a transparent one, to align with items which has an icon
        if (icon == null)
            icon = new ColorDrawable(Color.TRANSPARENT);

        // Every icon, including the transparent placeholder, gets the same square size so all
        // titles start at the same offset.
        int iconSize = context.getResources().getDimensionPixelSize(R.dimen.menu_item_icon_size);
        icon.setBounds(0, 0, iconSize, iconSize);
        // The bounds must be set before this, because the span draws the drawable at its bounds.
        ImageSpan imageSpan = new ImageSpan(icon);

        // Add a space placeholder for the icon, before the title.
        SpannableStringBuilder ssb = new SpannableStringBuilder("       " + menuItem.getTitle());

        // Replace the space placeholder with the icon.
        ssb.setSpan(imageSpan, 1, 1 + 1, 0);
        // A title such as "Edit" now reads as one space, the icon span at index 1, five spaces,
        // then "Edit".
        menuItem.setTitle(ssb);

        // Clear the menu item's own icon, since it is now drawn inside the title.
        menuItem.setIcon(null);
    }

    /**
     * attachToRoot is false because RecyclerView attaches the row view itself.
     */
    @Override
    public
    @NonNull
    ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.drag_drop_list_item, parent, false);
        return new ItemViewHolder(itemView);
    }

    /**
     * Listeners are attached again on every bind and read holder.getAdapterPosition() when
     * clicked, so a row moved by a drag without a rebind still acts on its current entry.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {
        // Any exception while binding is printed and the row is left as far as it got.
        try {
            // Show the 1-based page number
            holder.textView.setText("" + (position + 1));

            // When the add signature view is clicked
            holder.signatureIv.setOnClickListener((View view) -> {
                try {
                    // The signature flow is refused when the size text is "0 B", the value set
                    // below for an empty path, or when the list is empty or its entry is null.
                    int pos = holder.getAdapterPosition();
                    if (!holder.sizeTv.getText().toString().trim().equals(readableFileSize(0)) && DocumentsListActivity.imagesList.size() > 0 &&
                            DocumentsListActivity.imagesList.get(pos) != null) {
                        // The position goes into a static field of PreviewImageActivity before the
                        // callback, so the signature flow can tell which page it is working on.
                        PreviewImageActivity.selectedPos = pos;
                        DocumentsListActivity.toolbarCallback.toolbarSignatureClicked("" + DocumentsListActivity.imagesList.get(pos));
                    } else {
                        Toast.makeText(context, context.getString(R.string.image_not_found_error), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            // When the thumbnail is clicked, open the preview
            holder.handleView.setOnClickListener((View view) -> {
                try {
                    // Get image file name
                    int pos = holder.getAdapterPosition();
                    // The path, a name derived from it by Utils.splitName and the position go to
                    // PreviewImageActivity as extras.
                    String tempImagesList = Utils.splitName(DocumentsListActivity.imagesList.get(pos));
                    Intent intent = new Intent(context, PreviewImageActivity.class);
                    intent.putExtra("selectedPos", pos);
                    intent.putExtra("selectedImage", DocumentsListActivity.imagesList.get(pos));
                    intent.putExtra("key", tempImagesList);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            // Load thumbnail image into the view
            if (!DocumentsListActivity.imagesList.get(position).equals("")) {
                // An empty path means no image for this page; the else branch then shows "0 B" and
                // clears any request still on this recycled view, so another page's thumbnail is
                // not shown.
                File file = new File(DocumentsListActivity.imagesList.get(position));
                holder.sizeTv.setText(fileSize(file));
                Uri imgUri = Uri.fromFile(file);
                // Disk and memory caching are both off, so an image rewritten at the same path is
                // loaded again rather than served from cache.
                RequestOptions options = new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true);
                Glide.with(context).load(imgUri).apply(options).into(holder.handleView);
            } else {
                // readableFileSize(0) gives "0 B", the same text the signature click checks for.
                holder.sizeTv.setText(readableFileSize(0));
                Glide.with(context).clear(holder.handleView);
            }

            // Start dragging on long press
            holder.handleView.setOnLongClickListener((View v) -> {
                // Returning false leaves the long click unconsumed after the drag has been
                // started.
                mDragStartListener.onStartDrag(holder);
                return false;
            });

            // Show the popup menu
            holder.count.setOnClickListener((View view) -> showPopupMenu(holder.count, holder.getAdapterPosition()));

            // Never consumes touches, so click and long-click handling on the thumbnail still run.
            holder.handleView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Format the file size in readable units
    private String readableFileSize(long size) {
        // Zero or negative sizes return the raw count, e.g. "0 B", which also keeps log10 away
        // from zero.
        if (size <= 0) return size + " B";
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        // digitGroups is the whole number of 1024 steps; for 1536 bytes log10(1536)/log10(1024) is
        // about 1.06, giving 1, so the result is 1536/1024 = "1.5 KB".
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        // The pattern groups thousands and keeps up to two decimals, e.g. 1023 bytes becomes
        // "1,023 B".
        return new DecimalFormat("#,##0.##").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    private String fileSize(File file) {
        // File.length() is 0 for a file that does not exist, so such a page shows "0 B".
        return readableFileSize(file.length());
    }

    /**
     * Called for each step of a drag; each call swaps the two entries in the shared list and moves
     * the row. With one item or fewer nothing changes but true is still returned, and false is
     * returned only if the swap throws.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        try {
            // When images are swapped
            if (DocumentsListActivity.imagesList.size() > 1) {
                Collections.swap(DocumentsListActivity.imagesList, fromPosition, toPosition);
                notifyItemMoved(fromPosition, toPosition);
                itemSwiped = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Swiping removes nothing here.
     */
    @Override
    public void onItemDismiss(int position) {
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty grid instead of failing.
        if (DocumentsListActivity.imagesList != null) {
            return DocumentsListActivity.imagesList.size();
        }
        return 0;
    }

    /**
     * Holds the views of a list item
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder
            implements ItemTouchHelperViewHolder {
        /**
         * Shows the page number set in onBindViewHolder.
         */
        public final TextView textView;
        /**
         * Opens the popup menu for this row when clicked.
         */
        public final TextView count;
        /**
         * Holds the formatted size; its "0 B" text is also read to decide whether signing is
         * allowed.
         */
        public final TextView sizeTv;
        /**
         * Starts the signature flow when clicked.
         */
        public final TextView signatureIv;
        /**
         * Thumbnail that opens the preview on click and starts a drag on long press.
         */
        public final ImageView handleView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            count = itemView.findViewById(R.id.count);
            sizeTv = itemView.findViewById(R.id.sizeTv);
            textView = itemView.findViewById(R.id.drag_drop_list_item_text);
            handleView = itemView.findViewById(R.id.drag_drop_list_item_handle);
            signatureIv = itemView.findViewById(R.id.addSignTv);
        }

        @Override
        public void onItemSelected() {
            // Highlights the row while it is being dragged.
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            // Colour 0 is fully transparent, which removes the drag highlight.
            itemView.setBackgroundColor(0);
            // itemSwiped belongs to the adapter, so whichever holder is released reports the order
            // once and clears the flag for the next drag.
            if (itemSwiped) {
                DocumentsListActivity.toolbarCallback.toolbarUpdateListImagesName(DocumentsListActivity.imagesList);
                itemSwiped = false;
            }
        }
    }

    /**
     * Shows the popup menu for the item at the given position
     */
    private void showPopupMenu(View view, int position) {
        // The popup is anchored to the row's count view.
        PopupMenu popup = new PopupMenu(context, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.document_lilsting_menu_floating, popup.getMenu());

        insertMenuItemIcons(context, popup);
        // The position is fixed when the menu opens, so every action works on the entry at that
        // index at click time.
        popup.setOnMenuItemClickListener(new MyMenuItemClickListener(position));
        popup.show();
    }

    /**
     * Listener for when one of the item is clicked from the popup menu
     */
    class MyMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
        /**
         * Index into DocumentsListActivity.imagesList that every menu action works on.
         */
        int position;

        public MyMenuItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            try {
                // Most actions pass the path at position, as a string, to a toolbarCallback
                // method. Unknown ids return false, and any exception is printed and also returns
                // false.
                int id = menuItem.getItemId();
                if (id == R.id.action_edit) {
                        DocumentsListActivity.toolbarCallback.toolbarEditClicked(DocumentsListActivity.imagesList.get(position) + "");
                } else if (id == R.id.action_delete) {
                        DocumentsListActivity.toolbarCallback.toolbarDeleteClicked(DocumentsListActivity.imagesList.get(position) + "");
                } else if (id == R.id.action_rotate) {
                        DocumentsListActivity.toolbarCallback.toolbarRotate(DocumentsListActivity.imagesList.get(position) + "");
                } else if (id == R.id.action_signature) {
                        // Sets the shared selected position first, as the signature click on the
                        // row does.
                        PreviewImageActivity.selectedPos = position;
                        DocumentsListActivity.toolbarCallback.toolbarSignatureClicked(DocumentsListActivity.imagesList.get(position) + "");
                } else if (id == R.id.action_compresss) {
                        // When compress is clicked
                        DocumentsListActivity.toolbarCallback.toolbarCompressImage(DocumentsListActivity.imagesList.get(position) + "");
                } else if (id == R.id.action_erase) {
                        DocumentsListActivity.toolbarCallback.toolbarEraseImage(DocumentsListActivity.imagesList.get(position) + "");
                } else if (id == R.id.action_print) {
                        DocumentsListActivity.toolbarCallback.toolbarPrintImage(DocumentsListActivity.imagesList.get(position) + "");
                } else if (id == R.id.action_ocr) {
                        DocumentsListActivity.toolbarCallback.toolbarOcrClicked(DocumentsListActivity.imagesList.get(position) + "");
                } else if (id == R.id.action_crop) {
                        // When crop is clicked
                        File file = new File(DocumentsListActivity.imagesList.get(position));
                        // Crop also passes the position and a size string from Utils.fileSize.
                        Utils uObj = new Utils(context);
                        String size = uObj.fileSize(file);
                        DocumentsListActivity.toolbarCallback.toolbarCropClicked(DocumentsListActivity.imagesList.get(position) + "", position, size);
                } else if (id == R.id.action_annotate) {
                        DocumentsListActivity.toolbarCallback.toolbarAnnotateImageClicked(DocumentsListActivity.imagesList.get(position) + "");
                } else if (id == R.id.action_move) {
                        DocumentsListActivity.toolbarCallback.toolbarMoveImage(DocumentsListActivity.imagesList.get(position) + "");
                } else if (id == R.id.action_move_to_position) {
                        // Create custom dialog object
                        final Dialog folderDialog = new Dialog(context);
                        // Reuse the password dialog layout for the position input
                        folderDialog.setTitle(context.getResources().getString(R.string.move_to_position));
                        // The layout's text field and buttons are reused for a position index,
                        // with the save button at btBetaSignIn.
                        folderDialog.setContentView(R.layout.pdf_password_layout);
                        ((TextInputLayout) folderDialog.findViewById(R.id.folderNameTextInputEt)).setHint(context.getResources().getString(R.string.enter_position_index));
                        EditText folderNameEt = folderDialog.findViewById(R.id.folderNameEt);
                        folderNameEt.setHint(context.getResources().getString(R.string.enter_position_index));
                        // A numeric keyboard and at most five characters keep the entered value
                        // within int range for parseInt.
                        folderNameEt.setInputType(InputType.TYPE_CLASS_NUMBER);
                        InputFilter[] filterArray = new InputFilter[1];
                        filterArray[0] = new InputFilter.LengthFilter(5);
                        folderNameEt.setFilters(filterArray);

                        Button cancelBtn = folderDialog.findViewById(R.id.cancelBtn);
                        Button saveBtn = folderDialog.findViewById(R.id.btBetaSignIn);

                        // if button is clicked, close the custom dialog
                        cancelBtn.setOnClickListener((View v) -> folderDialog.dismiss());
                        saveBtn.setOnClickListener((View v) -> {
                            // Empty input, zero and values above the list size each show a toast
                            // and keep the dialog open; valid values are 1-based positions.
                            if (folderNameEt.getText().toString().trim().equals("")) {
                                Toast.makeText(context, context.getResources().getString(R.string.please_enter_position_index), Toast.LENGTH_SHORT).show();
                            } else if (Integer.parseInt(folderNameEt.getText().toString().trim()) == 0) {
                                Toast.makeText(context, context.getResources().getString(R.string.movement_to_this_position_is_not_allowed), Toast.LENGTH_SHORT).show();
                            } else if (Integer.parseInt(folderNameEt.getText().toString().trim()) > DocumentsListActivity.imagesList.size()) {
                                Toast.makeText(context, context.getResources().getString(R.string.max_allowed_position) + " " + DocumentsListActivity.imagesList.size(), Toast.LENGTH_SHORT).show();
                            } else {
                                try {
                                    // A list with one entry is left unchanged, but the dialog is
                                    // still dismissed.
                                    if (DocumentsListActivity.imagesList.size() > 1) {
                                        // Rebuild the list with the item inserted at the entered position
                                        int sizeLocal = DocumentsListActivity.imagesList.size();
                                        // The entry is removed first, so later indexes in the loop
                                        // are one lower. For [A,B,C,D], position 0 and input 3,
                                        // the loop adds B, C, then A at h=2, then D through
                                        // get(2), giving [B,C,A,D].
                                        String temp = DocumentsListActivity.imagesList.get(position);
                                        DocumentsListActivity.imagesList.remove(position);
                                        ArrayList<String> cloneList = new ArrayList<>();
                                        for (int h = 0; h < sizeLocal; h++) {
                                            if (h < Integer.parseInt(folderNameEt.getText().toString().trim()) - 1) {
                                                cloneList.add(DocumentsListActivity.imagesList.get(h));
                                            }
                                            if (h == Integer.parseInt(folderNameEt.getText().toString().trim()) - 1) {
                                                cloneList.add(temp);
                                            }
                                            if (h > Integer.parseInt(folderNameEt.getText().toString().trim()) - 1) {
                                                cloneList.add(DocumentsListActivity.imagesList.get(h - 1));
                                            }
                                        }

                                        // The same list object is cleared and refilled, so every
                                        // holder of the static reference sees the new order.
                                        DocumentsListActivity.imagesList.clear();
                                        DocumentsListActivity.imagesList.addAll(cloneList);
                                        // Many positions can change, so the whole grid is
                                        // refreshed before the new order is reported through
                                        // toolbarUpdateListImagesName.
                                        DragAndDropGridAdapter.this.notifyDataSetChanged();
                                        DocumentsListActivity.toolbarCallback.toolbarUpdateListImagesName(DocumentsListActivity.imagesList);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                folderDialog.dismiss();
                            }
                        });

                        // Shows the dialog; the list changes only when save passes validation.
                        folderDialog.show();
                } else if (id == R.id.action_share) {
                        // Share receives the whole list along with the selected path.
                        DocumentsListActivity.toolbarCallback.toolbarShareClicked(DocumentsListActivity.imagesList, DocumentsListActivity.imagesList.get(position) + "");
                } else if (id == R.id.save_to_phone) {
                        // A toast tells the user to choose a folder, then the directory chooser is
                        // opened for this page's path.
                        Toast.makeText(context, context.getResources().getString(R.string.choose_a_folder_to_save_pdf), Toast.LENGTH_SHORT).show();
                        DocumentsListActivity.toolbarCallback.openDirChooserIntent(DocumentsListActivity.imagesList.get(position) + "");
                } else {
                        // Ids not handled above are left to other listeners.
                        return false;
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }
}
