/*
 * A list adapter whose rows can be moved by dragging: onItemMove is told each step of a row from
 * one position to another, onItemDismiss a row swiped away.
 */
package org.renvavel.docscanner.swipeList.helper;

public interface ItemTouchHelperAdapter {

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
