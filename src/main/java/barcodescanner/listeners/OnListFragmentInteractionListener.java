package barcodescanner.listeners;

import com.scanlibrary.common.BaseModel;

/**
 * Lets a list fragment pass item clicks, long presses and deletes on to its host.
 */
public interface OnListFragmentInteractionListener {

     void onListFragmentInteraction(BaseModel item);

     void onListLongPressFragmentInteraction(Object id);
    void onListItemDeleteClickInteraction(Object id);
}
