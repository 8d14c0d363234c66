/*
 * Shows the pages of one document as a reorderable RecyclerView list, reading and writing the
 * shared static DocumentsListActivity.imagesList rather than a list of its own. Each bound row
 * shows a name, a size label and a Glide thumbnail, and wires a set of buttons. Before handing the
 * image path to DocumentsListActivity.toolbarCallback, these buttons check the size label and the
 * list entry. A popup menu on the date view offers the same actions plus a move-to-position
 * dialog, which rebuilds the list and asks the activity to rename and refresh. Drag reordering
 * arrives through onItemMove, which swaps entries and sets itemSwiped; the view holder's
 * onItemClear then reports the new order once through the callback and clears the flag.
 */
package org.renvavel.docscanner.swipeList.adapter;

import android.app.Dialog;
import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.textfield.TextInputLayout;
import com.scanlibrary.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.renvavel.docscanner.DocumentsListActivity;
import org.renvavel.docscanner.MainActivity;
import org.renvavel.docscanner.PreviewImageActivity;
import org.renvavel.docscanner.R;
import org.renvavel.docscanner.swipeList.helper.ItemTouchHelperAdapter;
import org.renvavel.docscanner.swipeList.helper.ItemTouchHelperViewHolder;
import org.renvavel.docscanner.swipeList.helper.OnStartDragListener;

/**
 * Implements ItemTouchHelperAdapter so a touch helper can call onItemMove and onItemDismiss. Row
 * count and row contents are read from DocumentsListActivity.imagesList, so that list has to be
 * filled before the RecyclerView lays out.
 */
public class DragAndSwipeRecyclerListAdapter extends RecyclerView.Adapter<DragAndSwipeRecyclerListAdapter.ItemViewHolder> implements
        ItemTouchHelperAdapter {

    /**
     * Receives onStartDrag from the drag handle's touch listener; it is final and assigned once in
     * the constructor.
     */
    private final OnStartDragListener mDragStartListener;
    /**
     * Used for resources, toasts, Glide, the popup and the dialog. The move-to-position path casts
     * it to DocumentsListActivity, so the follow-up rename and refresh calls only run when it is
     * that activity.
     */
    Context context;
    /**
     * Set by onItemMove after a swap, then read and cleared by ItemViewHolder.onItemClear. A drag
     * that moves a row across several positions is therefore reported to the callback once, when
     * the drag ends; a drag with no swap leaves it false and reports nothing.
     */
    private boolean itemSwiped = false;

    /**
     * Stores the drag listener and context; row data is read from DocumentsListActivity.imagesList
     * each time a row is bound.
     */
    public DragAndSwipeRecyclerListAdapter(Context context, OnStartDragListener dragListener, ArrayList<String> list) {
        mDragStartListener = dragListener;
        this.context = context;
    }

    /**
     * Rewrites the title of each item in the popup's menu so it carries its icon inline, but only
     * when at least one item has an icon; if none do, titles stay plain text. showPopupMenu calls
     * this after inflating and before show, so the titles are already changed when the menu
     * appears.
     */
    public static void insertMenuItemIcons(Context context, PopupMenu popupMenu) {
        Menu menu = popupMenu.getMenu();

        if (hasIcon(menu)) {
            for (int i = 0; i < menu.size(); i++) {
                insertMenuItemIcon(context, menu.getItem(i));
            }
        }
    }

    /**
     * Linear scan that returns at the first item with a non-null icon; an empty menu, or one with
     * no icons, returns false.
     */
    private static boolean hasIcon(Menu menu) {
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getIcon() != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Moves an item's icon into its title as an ImageSpan and then clears the native icon, so the
     * icon is drawn only once, inside the text.
     */
    private static void insertMenuItemIcon(Context context, MenuItem menuItem) {
        Drawable icon = menuItem.getIcon();

        // An item without an icon gets a transparent placeholder of the same size, so its text
        // starts at the same offset as items that show a real icon.
        if (icon == null) {
            icon = new ColorDrawable(Color.TRANSPARENT);
        }

        // The icon is sized to the menu_item_icon_size dimension in pixels. ImageSpan draws a
        // drawable at its bounds, so without setBounds an icon with empty bounds would take no
        // space.
        int iconSize = context.getResources().getDimensionPixelSize(R.dimen.menu_item_icon_size);
        icon.setBounds(0, 0, iconSize, iconSize);
        ImageSpan imageSpan = new ImageSpan(icon);
        // leading spaces leave room for the icon drawn into the title
        SpannableStringBuilder ssb = new SpannableStringBuilder("       " + menuItem.getTitle());
        // The span covers characters 1 to 2, the second of the seven leading spaces. One space
        // stays before the icon and five stay between the icon and the title text.
        ssb.setSpan(imageSpan, 1, 2, 0);
        menuItem.setTitle(ssb);
        menuItem.setIcon(null);
    }

    /**
     * Inflates one row layout per view holder; attachToRoot is false because RecyclerView adds the
     * view to the parent itself.
     */
    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.custom_listview_directory_swipe_layout, parent, false);
        return new ItemViewHolder(view);
    }

    /**
     * Binds the row at position by reading the entry from the static list. All wiring sits inside
     * one try, so an exception is printed and the row is left bound only up to the failing step.
     * Each listener captures the position passed here and reads the list entry at that index when
     * tapped, not when bound.
     */
    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        try {
            // The compress row is visible only when the running package name equals
            // MainActivity.packageNameImageCompressor; otherwise it is removed from layout with
            // GONE.
            if (MainActivity.packageNameImageCompressor.equals(context.getPackageName())) {
                holder.compressLl.setVisibility(View.VISIBLE);
            } else {
                holder.compressLl.setVisibility(View.GONE);
            }
            // The displayed name is derived in two steps by Utils helpers from the stored path.
            final String path = Utils.splitImageName(DocumentsListActivity.imagesList.get(position));
            String PAGENAME = Utils.splitImageNameTwo(path);
            holder.textView.setText(PAGENAME);

            // The size label is built as "Size: " plus the Utils.fileSize text. Every action
            // listener below compares this label with "Size: 0 B" to refuse actions on images
            // whose size reads as zero.
            File file = new File(DocumentsListActivity.imagesList.get(position));
            String fileSize = new Utils(context).fileSize(file);
            holder.count.setText("Size: " + fileSize);

            final String date = Utils.splitDate(new Date(file.lastModified()).toString());
            // Tapping the size label opens the preview. Like most action listeners below, it
            // rejects a "Size: 0 B" label, then requires a non-empty list and a non-null entry; if
            // any check fails it shows image_not_found_error instead.
            holder.count.setOnClickListener(view -> {
                try {
                    if (!holder.count.getText().toString().trim().equals("Size: 0 B")) {
                        if (DocumentsListActivity.imagesList.size() > 0 && DocumentsListActivity.imagesList.get(position) != null) {
                            // Concatenating with "" yields a String path; the position is passed
                            // along with it so the preview can open at this page.
                            DocumentsListActivity.toolbarCallback.toolbarOpenPreiviewPage("" + DocumentsListActivity.imagesList.get(position), position);
                        } else {
                            Toast.makeText(context, context.getString(R.string.image_not_found_error), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, context.getString(R.string.image_not_found_error), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            // The annotate button runs the same checks and passes only the path to
            // toolbarAnnotateImageClicked.
            holder.navigationAnnotateIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (!holder.count.getText().toString().trim().equals("Size: 0 B")) {
                            if (DocumentsListActivity.imagesList.size() > 0 && DocumentsListActivity.imagesList.get(position) != null) {
                                DocumentsListActivity.toolbarCallback.toolbarAnnotateImageClicked("" + DocumentsListActivity.imagesList.get(position));
                            } else {
                                Toast.makeText(context, context.getString(R.string.image_not_found_error), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(context, context.getString(R.string.image_not_found_error), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // The thumbnail and, below, the title open the same preview as the size label, with
            // identical checks.
            holder.thumbnail.setOnClickListener(view -> {
                try {
                    if (!holder.count.getText().toString().trim().equals("Size: 0 B")) {
                        if (DocumentsListActivity.imagesList.size() > 0 && DocumentsListActivity.imagesList.get(position) != null) {
                            DocumentsListActivity.toolbarCallback.toolbarOpenPreiviewPage("" + DocumentsListActivity.imagesList.get(position), position);
                        } else {
                            Toast.makeText(context, context.getString(R.string.image_not_found_error), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, context.getString(R.string.image_not_found_error), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            holder.textView.setOnClickListener(view -> {
                try {
                    if (!holder.count.getText().toString().trim().equals("Size: 0 B")) {
                        if (DocumentsListActivity.imagesList.size() > 0 && DocumentsListActivity.imagesList.get(position) != null) {
                            DocumentsListActivity.toolbarCallback.toolbarOpenPreiviewPage("" + DocumentsListActivity.imagesList.get(position), position);
                        } else {
                            Toast.makeText(context, context.getString(R.string.image_not_found_error), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, context.getString(R.string.image_not_found_error), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            // An empty path skips the load, so the ImageView is left as it was.
            if (!DocumentsListActivity.imagesList.get(position).equals("")) {
                Uri imageFileUri = Uri.fromFile(new File(DocumentsListActivity.imagesList.get(position)));
                // Disk and memory caches are both bypassed, so each bind decodes the file again. A
                // file rewritten under the same path shows its current content rather than a
                // cached bitmap.
                RequestOptions requestOptions = new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true);
                Glide.with(context)
                        .load(imageFileUri)
                        .apply(requestOptions)
                        .into(holder.thumbnail);
            }

            // The compress button lives inside compressLl, so it is reachable only when that row
            // is visible; it calls the same compress action as compressIv.
            holder.compressBtn.setOnClickListener(view -> {
                try {
                    if (!holder.count.getText().toString().trim().equals("Size: 0 B")) {
                        if (DocumentsListActivity.imagesList.size() > 0 && DocumentsListActivity.imagesList.get(position) != null) {
                            DocumentsListActivity.toolbarCallback.toolbarCompressImage("" + DocumentsListActivity.imagesList.get(position));
                        } else {
                            Toast.makeText(context, context.getString(R.string.image_not_found_error), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, context.getString(R.string.image_not_found_error), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            // Print checks the size label and that the entry is not null, then passes the path to
            // toolbarPrintImage.
            holder.printIv.setOnClickListener(view -> {
                if (!holder.count.getText().toString().trim().equals("Size: 0 B")) {
                    if (DocumentsListActivity.imagesList.get(position) != null) {
                        DocumentsListActivity.toolbarCallback.toolbarPrintImage("" + DocumentsListActivity.imagesList.get(position));
                    } else {
                        Toast.makeText(context, context.getString(R.string.image_not_found_error), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, context.getString(R.string.image_not_found_error), Toast.LENGTH_SHORT).show();
                }
            });

            // Tapping the date text opens the popup menu anchored on that view, carrying this
            // row's position, after the usual size-label and entry checks.
            holder.dateTv.setOnClickListener(view -> {
                try {
                    if (!holder.count.getText().toString().trim().equals("Size: 0 B")) {
                        if (DocumentsListActivity.imagesList.size() > 0 && DocumentsListActivity.imagesList.get(position) != null) {
                            showPopupMenu(holder.dateTv, position);
                        } else {
                            Toast.makeText(context, context.getString(R.string.image_not_found_error), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, context.getString(R.string.image_not_found_error), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            // This is a touch listener rather than a click listener, so the compress callback runs
            // for each touch event delivered to the view (press, any moves, release). Returning
            // false leaves each event unconsumed.
            holder.compressIv.setOnTouchListener((view, motionEvent) -> {
                try {
                    if (!holder.count.getText().toString().trim().equals("Size: 0 B")) {
                        if (DocumentsListActivity.imagesList.size() > 0 && DocumentsListActivity.imagesList.get(position) != null) {
                            DocumentsListActivity.toolbarCallback.toolbarCompressImage("" + DocumentsListActivity.imagesList.get(position));
                        } else {
                            Toast.makeText(context, context.getString(R.string.image_not_found_error), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, context.getString(R.string.image_not_found_error), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            });

            // The drag handle asks the listener to start a drag on press and on release. Returning
            // false lets the event continue to other handlers.
            holder.dragListenerImg.setOnTouchListener((view, event) -> {
                if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN
                        || MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_UP) {
                    mDragStartListener.onStartDrag(holder);
                }
                return false;
            });

            // Crop passes the path, the position and the whole size-label text, including its
            // "Size: " prefix, to toolbarCropClicked.
            holder.cropIv.setOnClickListener(view -> {
                try {
                    if (!holder.count.getText().toString().trim().equals("Size: 0 B")) {
                        if (DocumentsListActivity.imagesList.size() > 0 && DocumentsListActivity.imagesList.get(position) != null) {
                            DocumentsListActivity.toolbarCallback.toolbarCropClicked("" + DocumentsListActivity.imagesList.get(position), position, holder.count.getText().toString());
                        } else {
                            Toast.makeText(context, context.getString(R.string.image_not_found_error), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, context.getString(R.string.image_not_found_error), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            // Edit passes only the path to toolbarEditClicked after the usual checks.
            holder.editIv.setOnClickListener(view -> {
                try {
                    if (!holder.count.getText().toString().trim().equals("Size: 0 B")) {
                        if (DocumentsListActivity.imagesList.size() > 0 && DocumentsListActivity.imagesList.get(position) != null) {
                            DocumentsListActivity.toolbarCallback.toolbarEditClicked("" + DocumentsListActivity.imagesList.get(position));
                        } else {
                            Toast.makeText(context, context.getString(R.string.image_not_found_error), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, context.getString(R.string.image_not_found_error), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            // Signature stores the row index in the static PreviewImageActivity.selectedPos before
            // calling the callback, so the index is already set when toolbarSignatureClicked runs.
            holder.signatureIv.setOnClickListener(view -> {
                try {
                    if (!holder.count.getText().toString().trim().equals("Size: 0 B")) {
                        if (DocumentsListActivity.imagesList.size() > 0 && DocumentsListActivity.imagesList.get(position) != null) {
                            PreviewImageActivity.selectedPos = position;
                            DocumentsListActivity.toolbarCallback.toolbarSignatureClicked("" + DocumentsListActivity.imagesList.get(position));
                        } else {
                            Toast.makeText(context, context.getString(R.string.image_not_found_error), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, context.getString(R.string.image_not_found_error), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            // Erase passes the path to toolbarEraseImage after the usual checks.
            holder.eraseIv.setOnClickListener(view -> {
                try {
                    if (!holder.count.getText().toString().trim().equals("Size: 0 B")) {
                        if (DocumentsListActivity.imagesList.size() > 0 && DocumentsListActivity.imagesList.get(position) != null) {
                            DocumentsListActivity.toolbarCallback.toolbarEraseImage("" + DocumentsListActivity.imagesList.get(position));
                        } else {
                            Toast.makeText(context, context.getString(R.string.image_not_found_error), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, context.getString(R.string.image_not_found_error), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            // Share hands over the whole shared list as well as the selected path.
            holder.shareIv.setOnClickListener(view -> {
                try {
                    if (!holder.count.getText().toString().trim().equals("Size: 0 B")) {
                        if (DocumentsListActivity.imagesList.size() > 0 && DocumentsListActivity.imagesList.get(position) != null) {
                            DocumentsListActivity.toolbarCallback.toolbarShareClicked(DocumentsListActivity.imagesList, "" + DocumentsListActivity.imagesList.get(position));
                        } else {
                            Toast.makeText(context, context.getString(R.string.image_not_found_error), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, context.getString(R.string.image_not_found_error), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            // Move passes the path to toolbarMoveImage; this is separate from the reorder done by
            // the move-to-position menu entry.
            holder.moveIv.setOnClickListener(view -> {
                try {
                    if (!holder.count.getText().toString().trim().equals("Size: 0 B")) {
                        if (DocumentsListActivity.imagesList.size() > 0 && DocumentsListActivity.imagesList.get(position) != null) {
                            DocumentsListActivity.toolbarCallback.toolbarMoveImage("" + DocumentsListActivity.imagesList.get(position));
                        } else {
                            Toast.makeText(context, context.getString(R.string.image_not_found_error), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, context.getString(R.string.image_not_found_error), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            // OCR passes the path to toolbarOcrClicked after the usual checks.
            holder.ocrIv.setOnClickListener(view -> {
                try {
                    if (!holder.count.getText().toString().trim().equals("Size: 0 B")) {
                        if (DocumentsListActivity.imagesList.size() > 0 && DocumentsListActivity.imagesList.get(position) != null) {
                            DocumentsListActivity.toolbarCallback.toolbarOcrClicked("" + DocumentsListActivity.imagesList.get(position));
                        } else {
                            Toast.makeText(context, context.getString(R.string.image_not_found_error), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, context.getString(R.string.image_not_found_error), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            // Delete passes the path to toolbarDeleteClicked; the list itself is not changed here.
            holder.deleteIv.setOnClickListener(view -> {
                try {
                    if (!holder.count.getText().toString().trim().equals("Size: 0 B")) {
                        if (DocumentsListActivity.imagesList.size() > 0 && DocumentsListActivity.imagesList.get(position) != null) {
                            DocumentsListActivity.toolbarCallback.toolbarDeleteClicked("" + DocumentsListActivity.imagesList.get(position));
                        } else {
                            Toast.makeText(context, context.getString(R.string.image_not_found_error), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, context.getString(R.string.image_not_found_error), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A swipe-dismiss leaves both the list and the adapter unchanged.
     */
    @Override
    public void onItemDismiss(int position) {
    }

    /**
     * The touch helper calls this for each step of a drag. It swaps the two entries in the shared
     * list, notifies the move so the row animates, and flags the change for onItemClear. With zero
     * or one item nothing is swapped, yet true is still returned. An exception, such as an
     * out-of-range index from Collections.swap, is printed and gives false.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        try {
            if (DocumentsListActivity.imagesList.size() > 1) {
                Collections.swap(DocumentsListActivity.imagesList, fromPosition, toPosition);
                notifyItemMoved(fromPosition, toPosition);
                itemSwiped = true;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of throwing.
        if (DocumentsListActivity.imagesList != null) {
            return DocumentsListActivity.imagesList.size();
        }
        return 0;
    }

    /**
     * Builds the popup anchored on the given view and moves icons into the titles before attaching
     * the listener and showing it. The listener keeps the position fixed at creation.
     */
    private void showPopupMenu(View view, int position) {
        PopupMenu popup = new PopupMenu(context, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.document_lilsting_menu_floating, popup.getMenu());
        insertMenuItemIcons(context, popup);
        popup.setOnMenuItemClickListener(new MyMenuItemClickListener(position));
        popup.show();
    }

    //popup menu item click listener
    class MyMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
        /**
         * Index of the row whose date view opened this menu; it stays fixed for the menu's
         * lifetime.
         */
        int position;

        public MyMenuItemClickListener(int position) {
            this.position = position;
        }

        /**
         * Maps each known menu id to a callback action, using the path read from the list at click
         * time. Unlike the row buttons, these branches make no size-label or null check. Known ids
         * return true; an unknown id returns false, as does any caught exception.
         */
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            try {
                int id = menuItem.getItemId();
                if (id == R.id.action_edit) {
                        DocumentsListActivity.toolbarCallback.toolbarEditClicked("" + DocumentsListActivity.imagesList.get(position));
                        return true;
                } else if (id == R.id.action_annotate) {
                        DocumentsListActivity.toolbarCallback.toolbarAnnotateImageClicked("" + DocumentsListActivity.imagesList.get(position));
                        return true;
                } else if (id == R.id.action_rotate) {
                        DocumentsListActivity.toolbarCallback.toolbarRotate("" + DocumentsListActivity.imagesList.get(position));
                        return true;
                } else if (id == R.id.action_crop) {
                        // Crop recomputes the size from the file here and passes the bare
                        // Utils.fileSize string, whereas the row's crop button passes the full
                        // label text.
                        File file = new File(DocumentsListActivity.imagesList.get(position));
                        String fileSize = new Utils(context).fileSize(file);
                        DocumentsListActivity.toolbarCallback.toolbarCropClicked("" + DocumentsListActivity.imagesList.get(position), position, fileSize);
                        return true;
                } else if (id == R.id.action_ocr) {
                        DocumentsListActivity.toolbarCallback.toolbarOcrClicked("" + DocumentsListActivity.imagesList.get(position));
                        return true;
                } else if (id == R.id.action_share) {
                        DocumentsListActivity.toolbarCallback.toolbarShareClicked(DocumentsListActivity.imagesList, "" + DocumentsListActivity.imagesList.get(position));
                        return true;
                } else if (id == R.id.action_print) {
                        DocumentsListActivity.toolbarCallback.toolbarPrintImage("" + DocumentsListActivity.imagesList.get(position));
                        return true;
                } else if (id == R.id.action_signature) {
                        // As with the row's signature button, the index goes into
                        // PreviewImageActivity.selectedPos before the callback.
                        PreviewImageActivity.selectedPos = position;
                        DocumentsListActivity.toolbarCallback.toolbarSignatureClicked("" + DocumentsListActivity.imagesList.get(position));
                        return true;
                } else if (id == R.id.action_compresss) {
                        DocumentsListActivity.toolbarCallback.toolbarCompressImage("" + DocumentsListActivity.imagesList.get(position));
                        return true;
                } else if (id == R.id.action_move) {
                        DocumentsListActivity.toolbarCallback.toolbarMoveImage("" + DocumentsListActivity.imagesList.get(position));
                        return true;
                } else if (id == R.id.action_erase) {
                        DocumentsListActivity.toolbarCallback.toolbarEraseImage("" + DocumentsListActivity.imagesList.get(position));
                        return true;
                } else if (id == R.id.action_move_to_position) {
                        // Opens a dialog that asks for a 1-based target position and moves this
                        // row's image there.
                        final Dialog dialog = new Dialog(context);
                        dialog.setContentView(R.layout.move_to_position_dialog);
                        dialog.setTitle(R.string.move_to_position_title);

                        final TextInputLayout folderNameTextInputEt = (TextInputLayout) dialog.findViewById(R.id.folderNameTextInputEt);
                        folderNameTextInputEt.setHint(context.getResources().getString(R.string.enter_position_index));
                        final EditText input = (EditText) dialog.findViewById(R.id.folderNameEt);
                        input.setHint(context.getResources().getString(R.string.enter_position_index));
                        // Numeric input plus a LengthFilter of five means at most five digits can
                        // be entered (99999 at most), which fits an int for the parseInt calls
                        // below.
                        input.setInputType(InputType.TYPE_CLASS_NUMBER);
                        InputFilter[] filterArray = new InputFilter[1];
                        filterArray[0] = new InputFilter.LengthFilter(5);
                        input.setFilters(filterArray);

                        Button cancelBtn = (Button) dialog.findViewById(R.id.cancelBtn);
                        cancelBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });

                        Button okBtn = (Button) dialog.findViewById(R.id.btBetaSignIn);
                        okBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Checks run in order: empty text, then zero, then larger than the
                                // list size, so only 1 through size passes. With four items, "0"
                                // is refused, "5" shows "Max allowed position is 4", and "1" to
                                // "4" are accepted.
                                if (input.getText().toString().trim().equals("")) {
                                    Toast.makeText(context, context.getResources().getString(R.string.please_enter_position_index), Toast.LENGTH_SHORT).show();
                                } else if (Integer.parseInt(input.getText().toString().trim()) == 0) {
                                    Toast.makeText(context, context.getResources().getString(R.string.movement_to_this_position_is_not_allowed), Toast.LENGTH_SHORT).show();
                                } else if (Integer.parseInt(input.getText().toString().trim()) > DocumentsListActivity.imagesList.size()) {
                                    Toast.makeText(context, "Max allowed position is " + DocumentsListActivity.imagesList.size(), Toast.LENGTH_SHORT).show();
                                } else {
                                    try {
                                        // A single-item list cannot be reordered, so nothing
                                        // changes, but the dialog is still dismissed below.
                                        if (DocumentsListActivity.imagesList.size() > 1) {
                                            // numDays keeps the original size, read before the
                                            // removal, so the loop below produces exactly that
                                            // many entries.
                                            int numDays = DocumentsListActivity.imagesList.size();
                                            String tempFile = DocumentsListActivity.imagesList.get(position);
                                            // After the moved entry is removed, the list is one
                                            // shorter and every index above position shifts down
                                            // by one.
                                            DocumentsListActivity.imagesList.remove(position);
                                            ArrayList<String> wipImageAL = new ArrayList<>();
                                            // With k as the input minus one, indexes below k copy
                                            // list[i], index k takes the moved entry, and indexes
                                            // above k copy list[i-1]. For [A,B,C,D], position 3
                                            // and input 2: removal gives [A,B,C], k is 1, and the
                                            // result is [A,D,B,C]. Position 0 with input 4 gives
                                            // [B,C,D,A].
                                            for (int i = 0; i < numDays; i++) {
                                                if (i < (Integer.parseInt(input.getText().toString().trim()) - 1)) {
                                                    wipImageAL.add(DocumentsListActivity.imagesList.get(i));

                                                }
                                                if (i == (Integer.parseInt(input.getText().toString().trim()) - 1)) {
                                                    wipImageAL.add(tempFile);
                                                }
                                                if (i > (Integer.parseInt(input.getText().toString().trim()) - 1)) {
                                                    wipImageAL.add(DocumentsListActivity.imagesList.get(i - 1));
                                                }
                                            }
                                            // The shared list is refilled in place rather than
                                            // replaced, so every holder of the same list reference
                                            // sees the new order.
                                            DocumentsListActivity.imagesList.clear();
                                            DocumentsListActivity.imagesList.addAll(wipImageAL);
                                            // After the full refresh, the activity is asked in
                                            // turn to rename images by position, update the root
                                            // directory and refresh its document list. If context
                                            // is not a DocumentsListActivity the cast throws and
                                            // the catch below prints it.
                                            notifyDataSetChanged();
                                            ((DocumentsListActivity) context).updateImagesNameAccToPosition();
                                            ((DocumentsListActivity) context).updateRootDirectory();
                                            ((DocumentsListActivity) context).notifyDocumentList();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // The dismiss runs for any accepted input, including the
                                    // single-item case and a rebuild that threw.
                                    dialog.dismiss();
                                }
                            }
                        });
                        // The dialog is shown and true is returned at once; the actual move
                        // happens later in the OK handler.
                        dialog.show();
                        return true;
                } else if (id == R.id.save_to_phone) {
                        // A toast tells the user to pick a folder, then the path goes to the
                        // callback's directory chooser.
                        Toast.makeText(context, context.getResources().getString(R.string.choose_a_folder_to_save_image), Toast.LENGTH_SHORT).show();
                        DocumentsListActivity.toolbarCallback.openDirChooserIntent("" + DocumentsListActivity.imagesList.get(position));
                        return true;
                } else if (id == R.id.action_delete) {
                        DocumentsListActivity.toolbarCallback.toolbarDeleteClicked("" + DocumentsListActivity.imagesList.get(position));
                        return true;
                } else {
                        // Ids this menu does not know fall through as unhandled.
                        return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reached only after an exception in one of the branches above.
            return false;
        }
    }

    /**
     * Looks up the row's views once per holder so binding does not repeat findViewById. Through
     * ItemTouchHelperViewHolder it also receives the drag pick-up and release callbacks.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {

        public final TextView textView;
        public final TextView count;
        public final ImageView thumbnail, eraseIv, dragListenerImg, compressIv, printIv,
                cropIv, editIv, shareIv, ocrIv,
                moveIv, navigationAnnotateIv, deleteIv;
        public final TextView signatureIv;
        public final TextView dateTv;
        public Button resizeBtn, compressBtn;
        public LinearLayout compressLl;

        public ItemViewHolder(View itemView) {
            super(itemView);
            compressLl = (LinearLayout) itemView.findViewById(R.id.compressLl);
            compressBtn = (Button) itemView.findViewById(R.id.compressBtn);
            dateTv = (TextView) itemView.findViewById(R.id.dateTv);
            textView = (TextView) itemView.findViewById(R.id.title);
            count = (TextView) itemView.findViewById(R.id.count);
            thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
            eraseIv = (ImageView) itemView.findViewById(R.id.eraseIv);
            dragListenerImg = (ImageView) itemView.findViewById(R.id.dragListenerImg);
            compressIv = (ImageView) itemView.findViewById(R.id.compressIv);
            printIv = (ImageView) itemView.findViewById(R.id.printIv);
            cropIv = (ImageView) itemView.findViewById(R.id.cropIv);
            editIv = (ImageView) itemView.findViewById(R.id.editIv);
            signatureIv = itemView.findViewById(R.id.addSignTv);
            shareIv = (ImageView) itemView.findViewById(R.id.shareIv);
            ocrIv = (ImageView) itemView.findViewById(R.id.ocrIv);
            moveIv = (ImageView) itemView.findViewById(R.id.moveIv);
            navigationAnnotateIv = (ImageView) itemView.findViewById(R.id.navigation_annotateIv);
            deleteIv = (ImageView) itemView.findViewById(R.id.deleteIv);
        }

        /**
         * Tints the row light gray while it is picked up for dragging.
         */
        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        /**
         * Color 0 is fully transparent, which removes the drag highlight. If any swap happened
         * during the drag, the current order of the shared list goes once through
         * toolbarUpdateListImagesName; clearing the flag afterwards keeps a later drag with no
         * swaps from sending it again.
         */
        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(0);
            if (itemSwiped) {
                DocumentsListActivity.toolbarCallback.toolbarUpdateListImagesName(DocumentsListActivity.imagesList);
                itemSwiped = false;
            }
        }
    }
}
