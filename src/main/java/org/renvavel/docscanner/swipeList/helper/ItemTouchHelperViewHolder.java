/*
 * A list row that shows when it is picked up for a drag or swipe and when it is let go.
 */
package org.renvavel.docscanner.swipeList.helper;

public interface ItemTouchHelperViewHolder {

    void onItemSelected();

    void onItemClear();
}
