/*
 * Shows DocumentsListActivity.imagesList as a vertical list whose rows can be dragged and swiped.
 * onViewCreated builds the adapter over that same list object and attaches an ItemTouchHelper
 * driven by SimpleItemTouchHelperCallback. The adapter is given this fragment as its
 * OnStartDragListener, so a drag begun from a row comes back through onStartDrag into the helper.
 * The adapter lives in a static field shared with outside code. updateRecylerView refreshes it
 * after the shared list changes, and the add-more icon hands off to the activity's
 * toolbarCallback.
 */
package org.renvavel.docscanner.swipeList;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.renvavel.docscanner.DocumentsListActivity;
import org.renvavel.docscanner.R;
import org.renvavel.docscanner.swipeList.adapter.DragAndSwipeRecyclerListAdapter;
import org.renvavel.docscanner.swipeList.helper.OnStartDragListener;
import org.renvavel.docscanner.swipeList.helper.SimpleItemTouchHelperCallback;

public class DragAndSwipeListFragment extends Fragment implements OnStartDragListener {
    RecyclerView recyclerView;
    private ItemTouchHelper mItemTouchHelper;
    /**
     * Static, so code outside this fragment can reach the current adapter. Each onViewCreated
     * replaces it, and onDestroyView may clear it.
     */
    public static DragAndSwipeRecyclerListAdapter adapter;
    LinearLayout addMoreFilesIcon;

    public DragAndSwipeListFragment() {
    }

    public static DragAndSwipeListFragment newInstance() {
        DragAndSwipeListFragment fragment = new DragAndSwipeListFragment();
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // The field is cleared only if it still belongs to this fragment's RecyclerView, so a
        // newer fragment that has already replaced it keeps its own adapter.
        if (recyclerView != null && adapter == recyclerView.getAdapter()) {
            adapter = null;
        }
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.document_list_recylerview_layout, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        addMoreFilesIcon = (LinearLayout) view.findViewById(R.id.add_more_files_icon);
        // The adapter is given the activity's static list itself, so changes made to that list
        // show up only after a notify call such as the one in updateRecylerView.
        adapter = new DragAndSwipeRecyclerListAdapter(getActivity(), this, DocumentsListActivity.imagesList);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerViewLayout);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLinearLayoutManager);
        // The callback works on the same adapter instance, so reorders and swipes it handles apply
        // to the list shown here.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(adapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(recyclerView);
        // Tapping the icon calls toolbarCallback.createFile on the activity's static callback,
        // which must be set before this tap or the call throws.
        addMoreFilesIcon.setOnClickListener(v -> DocumentsListActivity.toolbarCallback.createFile());
    }

    public void updateRecylerView() {
        // Skips the refresh when the view has not been created yet or has already been destroyed
        // (adapter is null), or when the shared list is null.
        if (adapter != null && DocumentsListActivity.imagesList != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // mItemTouchHelper is set only in onViewCreated, so a drag request that arrives before the
        // view exists would throw.
        mItemTouchHelper.startDrag(viewHolder);
    }
}
