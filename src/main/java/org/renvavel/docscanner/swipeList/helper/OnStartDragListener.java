/*
 * Told when a row's drag handle is touched, so that the list starts dragging that row.
 */
package org.renvavel.docscanner.swipeList.helper;

import androidx.recyclerview.widget.RecyclerView;

public interface OnStartDragListener {

    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
