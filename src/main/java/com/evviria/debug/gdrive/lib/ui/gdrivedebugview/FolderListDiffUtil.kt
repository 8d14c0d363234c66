/*
 * Compares two snapshots of a RecyclerView item list for DiffUtil, which calls these size and
 * comparison methods to work out the changes between them. Items match by type alone, so the
 * contents check decides whether a row gets rebound.
 */
package com.evviria.debug.gdrive.lib.ui.gdrivedebugview

import androidx.recyclerview.widget.DiffUtil

import com.evviria.debug.gdrive.lib.ui.gdrivedebugview.viewObject.DriveActionItem
import com.evviria.debug.gdrive.lib.ui.gdrivedebugview.viewObject.DriveItem
import com.evviria.debug.gdrive.lib.ui.gdrivedebugview.viewObject.RecycleViewBaseItem

class FolderListDiffUtil(
    var oldList: ArrayList<RecycleViewBaseItem>,
    var newList: ArrayList<RecycleViewBaseItem>
) : DiffUtil.Callback() {

    override fun getOldListSize(): Int {
        return oldList.size
    }

    override fun getNewListSize(): Int {
        return newList.size
    }

    /**
     * Position data is ignored. With old [DriveItem A, action] and new [DriveItem B, action],
     * index 0 still counts as the same item, so DiffUtil reports a change rather than a remove
     * plus insert. Mixed types never match.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return when {
            oldList[oldItemPosition] is DriveItem
                    && newList[newItemPosition] is DriveItem -> true
            oldList[oldItemPosition] is DriveActionItem
                    && newList[newItemPosition] is DriveActionItem -> true
            else -> false
        }
    }

    /**
     * DiffUtil calls this only for pairs that areItemsTheSame accepted. DriveItems must agree on
     * both title and driveId, while action items need only the same title.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        when {
            oldList[oldItemPosition] is DriveItem
                    && newList[newItemPosition] is DriveItem -> {
                return ((oldList[oldItemPosition] as DriveItem).title == (newList[newItemPosition] as DriveItem).title
                        && (oldList[oldItemPosition] as DriveItem).driveId == (newList[newItemPosition] as DriveItem).driveId)

            }
            oldList[oldItemPosition] is DriveActionItem
                    && newList[newItemPosition] is DriveActionItem -> {
                return ((oldList[oldItemPosition] as DriveActionItem).title == (newList[newItemPosition] as DriveActionItem).title)
            }
            else -> return false
        }
    }
}
