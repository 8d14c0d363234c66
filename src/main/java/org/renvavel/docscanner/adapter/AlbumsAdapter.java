/*
 * Shows a list of Album folders in a RecyclerView and sends every row and menu action (open,
 * create, share, rename, move, delete, print, save) to a DeleteFolderListener. One of two layouts
 * is chosen from MainActivity.mainListViewStyle. Click handlers look up the album by
 * holder.getAdapterPosition() when the click happens, and they pass the album's raw name to the
 * listener. A SparseBooleanArray keyed by adapter position holds the multi-selection, which tints
 * rows during binding. animateTo brings the shared backing list in line with a new list by
 * removing, then adding, then moving items, with a fine-grained notification for each change.
 */
package org.renvavel.docscanner.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.scanlibrary.Utils;

import java.io.File;
import java.util.List;

import org.renvavel.docscanner.MainActivity;
import org.renvavel.docscanner.R;
import org.renvavel.docscanner.listener.DeleteFolderListener;
import org.renvavel.docscanner.model.Album;
import org.renvavel.docscanner.swipeList.helper.ItemTouchHelperViewHolder;

public class AlbumsAdapter extends RecyclerView.Adapter<AlbumsAdapter.MyViewHolder> {

    private Context mContext;
    /**
     * Set only by the four-argument constructor; it stays null when the three-argument constructor
     * is used.
     */
    private Activity activity;
    /**
     * Holds the caller's list object itself, so removeItem, addItem and moveItem change the
     * caller's list as well.
     */
    private List<Album> albumList;
    DeleteFolderListener deleteFolderListener;
    /**
     * Keys are adapter positions, and values are only ever true because selectView deletes keys
     * instead of storing false. removeSelection replaces the whole object, so a caller still
     * holding the array from getSelectedIds will not see later changes.
     */
    public SparseBooleanArray mSelectedItemsIds;

    public class MyViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        public TextView title, count;
        public ImageView thumbnail, overflow, shareIv, renameIv, saveToPhoneIv, moveIv, deleteIv, printIv;
        public LinearLayout addMoreRl;
        public CardView cardView;

        public MyViewHolder(View view) {
            super(view);
            printIv = view.findViewById(R.id.printIv);
            title = view.findViewById(R.id.title);
            count = view.findViewById(R.id.count);
            thumbnail = view.findViewById(R.id.thumbnail);
            overflow = view.findViewById(R.id.overflow);
            shareIv = view.findViewById(R.id.shareIv);
            renameIv = view.findViewById(R.id.renameIv);
            saveToPhoneIv = view.findViewById(R.id.saveToPhoneIv);
            moveIv = view.findViewById(R.id.moveIv);
            deleteIv = view.findViewById(R.id.deleteIv);
            addMoreRl = view.findViewById(R.id.add_more_icon);
            cardView = view.findViewById(R.id.card_view);
        }

        /**
         * Called through ItemTouchHelperViewHolder; paints the whole row light gray until
         * onItemClear runs.
         */
        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            // Colour 0 is ARGB fully transparent, which removes the gray tint.
            itemView.setBackgroundColor(0);
        }
    }

    public AlbumsAdapter(Context mContext, List<Album> albumList, DeleteFolderListener deleteFolderListener) {
        this.mContext = mContext;
        this.albumList = albumList;
        this.deleteFolderListener = deleteFolderListener;
        mSelectedItemsIds = new SparseBooleanArray();
    }

    public AlbumsAdapter(Context mContext, Activity activity, List<Album> albumList, DeleteFolderListener deleteFolderListener) {
        this.mContext = mContext;
        this.albumList = albumList;
        this.activity = activity;
        this.deleteFolderListener = deleteFolderListener;
        mSelectedItemsIds = new SparseBooleanArray();
    }

    /**
     * Moves each item's icon into its title text as an ImageSpan. When no item has an icon, the
     * menu is left untouched, so plain menus get no padding.
     */
    public static void insertMenuItemIcons(Context context, PopupMenu popupMenu) {
        Menu menu = popupMenu.getMenu();
        // If any single item has an icon, every item is rewritten, including items without one, so
        // all titles line up.
        if (hasIcon(menu))
            for (int i = 0; i < menu.size(); i++)
                insertMenuItemIcon(context, menu.getItem(i));
    }

    private static boolean hasIcon(Menu menu) {
        for (int i = 0; i < menu.size(); i++)
            if (menu.getItem(i).getIcon() != null)
                return true;
        return false;
    }

    private static void insertMenuItemIcon(Context context, MenuItem menuItem) {
        Drawable icon = menuItem.getIcon();
        // Items without an icon get an invisible drawable of the same size, so their text starts
        // at the same offset as items that have an icon.
        if (icon == null) icon = new ColorDrawable(Color.TRANSPARENT);
        int iconSize = context.getResources().getDimensionPixelSize(R.dimen.menu_item_icon_size);
        // ImageSpan draws at the drawable's bounds, so the square size from menu_item_icon_size
        // must be set before the span is built.
        icon.setBounds(0, 0, iconSize, iconSize);
        ImageSpan imageSpan = new ImageSpan(icon);
        //SpannableStringBuilder needs a value that it replaces, a single space will do
        SpannableStringBuilder spannableString = new SpannableStringBuilder("       " + menuItem.getTitle());
        // The span covers only index 1, the second of the seven leading spaces. The icon therefore
        // sits after one space and is followed by five spaces before the title.
        spannableString.setSpan(imageSpan, 1, 2, 0);
        menuItem.setTitle(spannableString);
        // Clearing the icon stops the menu from drawing it a second time next to the spanned copy
        // in the title.
        menuItem.setIcon(null);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The static flag is read when a holder is created, and viewType is ignored. A true flag
        // inflates custom_directory_listing_layout and a false flag inflates
        // main_layout_listview_layout, and both go into the same MyViewHolder.
        View itemView = MainActivity.mainListViewStyle == true ? LayoutInflater.from(parent.getContext())
                .inflate(R.layout.custom_directory_listing_layout, parent, false) :
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.main_layout_listview_layout, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        // Any exception during binding is printed and swallowed, so the row keeps whatever was set
        // before the failure.
        try {
            final Album album = albumList.get(position);
            // The split name is used only for display and for the sentinel check; every listener
            // callback below receives the unsplit getName().
            String name = Utils.splitName(album.getName());
            // An album whose split name equals "alpha_add_view_icon" (any case) is drawn as the
            // add-folder tile instead of a folder card. Tapping that tile calls createFolder.
            if (name.equalsIgnoreCase("alpha_add_view_icon")) {
                holder.cardView.setVisibility(View.GONE);
                holder.addMoreRl.setVisibility(View.VISIBLE);

            } else {
                holder.cardView.setVisibility(View.VISIBLE);
                holder.addMoreRl.setVisibility(View.GONE);
                if (MainActivity.mainListViewStyle) {
                    // A count of 3, for example, shows "3 file".
                    holder.count.setText(album.getNumOfSongs() + " file");
                    holder.title.setText(name);
                    holder.title.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // In this layout, tapping the title or the count opens the same popup
                            // menu as the overflow icon, anchored at the title.
                            showPopupMenu(holder.title, holder.getAdapterPosition());
                        }
                    });

                    holder.count.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showPopupMenu(holder.title, holder.getAdapterPosition());
                        }
                    });
                } else {
                    // The count and the title each get a bold label from string resources followed
                    // by the plain value, and tapping either one opens the folder.
                    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                    StyleSpan boldSpan = new StyleSpan(android.graphics.Typeface.BOLD);
                    // SPAN_EXCLUSIVE_EXCLUSIVE keeps the bold style from spreading to the value
                    // appended right after the label.
                    spannableStringBuilder.append(mContext.getResources().getString(R.string.total_files), boldSpan, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableStringBuilder.append("" + album.getNumOfSongs());
                    holder.count.setText(spannableStringBuilder);

                    spannableStringBuilder = new SpannableStringBuilder();
                    StyleSpan boldSpan1 = new StyleSpan(android.graphics.Typeface.BOLD);
                    spannableStringBuilder.append(mContext.getResources().getString(R.string.folder_name_text), boldSpan1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableStringBuilder.append("" + name);
                    holder.title.setText(spannableStringBuilder);

                    holder.title.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The position is read at click time rather than taken from the bound
                            // position, so the click follows the row after inserts or moves.
                            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while a
                            // layout is pending.
                            deleteFolderListener.openFolder(holder.getAdapterPosition());
                        }
                    });

                    holder.count.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteFolderListener.openFolder(holder.getAdapterPosition());
                        }
                    });
                }
            }

            // Highlight selected items
            holder.itemView.setBackgroundColor(mSelectedItemsIds.get(position) ? 0x9934B5E4
                    : Color.TRANSPARENT);
            // The else branch must set an image because a recycled holder would otherwise keep the
            // previous album's thumbnail. Glide runs with disk and memory caching off, so a
            // thumbnail file rewritten at the same path is read again.
            if (!album.getThumbnail().equals("")) {
                Uri directoryImage = Uri.fromFile(new File(album.getThumbnail()));
                RequestOptions requestOptions = new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true);
                Glide.with(mContext)
                        .load(directoryImage)
                        .apply(requestOptions)
                        .into(holder.thumbnail);
            } else {
                holder.thumbnail.setImageResource(android.R.drawable.gallery_thumb);
            }

            // Click listener
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteFolderListener.openFolder(holder.getAdapterPosition());
                }
            });

            // This is set on every row, but the tile is only visible on the sentinel row.
            holder.addMoreRl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteFolderListener.createFolder();
                }
            });

            holder.overflow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopupMenu(holder.overflow, holder.getAdapterPosition());
                }
            });

            holder.printIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A -1 position from a pending layout makes albumList.get throw; the exception
                    // is not caught here because this code runs later, at click time, outside the
                    // bind's try.
                    deleteFolderListener.printPdf(albumList.get(holder.getAdapterPosition()).getName());
                }
            });

            holder.shareIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteFolderListener.shareFolder(albumList.get(holder.getAdapterPosition()).getName());
                }
            });

            holder.renameIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteFolderListener.renameFolder(albumList.get(holder.getAdapterPosition()).getName());
                }
            });

            holder.saveToPhoneIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Goes through saveToPhone, which looks up the same name that the popup's
                    // save_to_phone item uses.
                    saveToPhone(holder.getAdapterPosition());
                }
            });

            holder.moveIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteFolderListener.moveFolder(albumList.get(holder.getAdapterPosition()).getName());
                }
            });

            holder.deleteIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteFolderListener.deleteFolder(albumList.get(holder.getAdapterPosition()).getName());
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside albumList, including -1.
     */
    private void saveToPhone(final int position) {
        deleteFolderListener.savePdfToPhone(albumList.get(position).getName());
    }

    /**
     * Shows the popup menu for the item at the given position
     */
    private void showPopupMenu(View view, final int position) {
        // inflate menu
        PopupMenu popup = new PopupMenu(mContext, view);
        MenuInflater inflater = popup.getMenuInflater();
        // Items must be inflated before insertMenuItemIcons runs, because it only rewrites items
        // that already exist.
        inflater.inflate(R.menu.menu_album, popup.getMenu());
        insertMenuItemIcons(mContext, popup);
        // The position is fixed when the popup opens, so the chosen action applies to whatever
        // album is at that index when the item is tapped.
        popup.setOnMenuItemClickListener(new MyMenuItemClickListener(position));
        popup.show();
    }

    /**
     * Click listener for popup menu items
     */
    class MyMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

        /**
         * The adapter position captured by showPopupMenu; it is not refreshed if the list changes
         * while the popup is open.
         */
        int position;

        public MyMenuItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            // Each known id calls the listener with the album's raw name and returns true. A bad
            // position makes albumList.get throw; the exception is printed and the method falls
            // through to false.
            try {
                int id = menuItem.getItemId();
                if (id == R.id.save_to_phone) {
                        deleteFolderListener.savePdfToPhone(albumList.get(position).getName());
                        return true;
                } else if (id == R.id.action_delete) {
                        deleteFolderListener.deleteFolder(albumList.get(position).getName());
                        return true;
                } else if (id == R.id.action_rename) {
                        deleteFolderListener.renameFolder(albumList.get(position).getName());
                        return true;
                } else if (id == R.id.action_move) {
                        deleteFolderListener.moveFolder(albumList.get(position).getName());
                        return true;
                } else if (id == R.id.action_share) {
                        deleteFolderListener.shareFolder(albumList.get(position).getName());
                        return true;
                } else if (id == R.id.action_print) {
                        deleteFolderListener.printPdf(albumList.get(position).getName());
                        return true;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Returning false tells PopupMenu that the click was not handled, which happens for
            // unknown ids and after exceptions.
            return false;
        }
    }

    @Override
    public int getItemCount() {
        // A null list is reported as zero rows instead of throwing.
        return albumList != null ? albumList.size() : 0;
    }

    public void toggleSelection(int position) {
        // A missing key reads as false, so the first toggle selects the position and the second
        // unselects it.
        selectView(position, !mSelectedItemsIds.get(position));
    }

    public void removeSelection() {
        // A new array is created instead of clearing the old one, and notifyDataSetChanged rebinds
        // every row so all highlights are repainted transparent.
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    public void selectView(int position, boolean value) {
        // Only true is stored, so getSelectedCount (the array's size) counts exactly the selected
        // positions.
        if (value)
            mSelectedItemsIds.put(position, value);
        else
            mSelectedItemsIds.delete(position);
        // Every row is rebound, not just the one whose selection changed.
        notifyDataSetChanged();
    }


    public int getSelectedCount() {
        return mSelectedItemsIds.size();
    }

    public SparseBooleanArray getSelectedIds() {
        return mSelectedItemsIds;
    }

    /**
     * The order matters: removals first, so later passes work on the shrunken list. Example:
     * current [A,B,C] and new [C,A]. The removal pass drops B, giving [A,C]. The addition pass
     * finds nothing. The move pass at index 1 finds A at 0 and moves it to 1, giving [C,A].
     * Membership uses Album.equals.
     */
    public void animateTo(List<Album> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    private void applyAndAnimateRemovals(List<Album> newModels) {
        // Runs from the end so removing index i never shifts the indices still to be visited.
        for (int i = albumList.size() - 1; i >= 0; i--) {
            final Album model = albumList.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<Album> newModels) {
        // Runs forward so each insert lands at its index in newModels relative to the items
        // already placed before it.
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final Album model = newModels.get(i);
            if (!albumList.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<Album> newModels) {
        // Runs from the end so items settled at higher indices are not disturbed by later moves to
        // lower ones.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final Album model = newModels.get(toPosition);
            final int fromPosition = albumList.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    /**
     * The list is changed before the notification because RecyclerView checks getItemCount against
     * it.
     */
    public Album removeItem(int position) {
        final Album model = albumList.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    public void addItem(int position, Album model) {
        albumList.add(position, model);
        // Notifies only the inserted slot, so RecyclerView can animate it instead of rebinding the
        // whole list.
        notifyItemInserted(position);
    }

    public void moveItem(int fromPosition, int toPosition) {
        final Album model = albumList.remove(fromPosition);
        albumList.add(toPosition, model);
        // Removing then inserting gives the moved order; for example, from 0 to 2 in [A,B,C]
        // yields [B,C,A], matching notifyItemMoved(0, 2).
        notifyItemMoved(fromPosition, toPosition);
    }
}
