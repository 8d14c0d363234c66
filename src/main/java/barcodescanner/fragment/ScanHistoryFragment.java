/*
 * The history tab: every stored scan, newest first, reloaded from DatabaseHelper whenever the
 * fragment is resumed. A SearchView narrows the rows in memory by case-insensitive substring
 * match on type and text. Tapping a row puts its id in MainActivity.rowId and opens a
 * BottomSheetResultDialog; a long press asks for confirmation, then deletes the row. While
 * visible it marks the history tab as the one in view on TabHistoryFavouriteFragment.
 */
package barcodescanner.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import barcodescanner.DatabaseHelper;
import barcodescanner.MainActivity;
import barcodescanner.adapter.ScanHistoryAdapter;
import barcodescanner.listeners.HistroyItemClickListener;
import barcodescanner.model.HistoryModel;

import com.afollestad.materialdialogs.MaterialDialog;
import com.scanlibrary.common.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import org.renvavel.docscanner.R;
import org.renvavel.docscanner.helper.RecyclerTouchListener;

/**
 * Serves as the query listener of the search box, the click listener of the scan button (see
 * onClick), and the item listener handed to every new ScanHistoryAdapter, whose itemClicked
 * forwards the given string to MainActivity.showScanDataFragment.
 */
public class ScanHistoryFragment extends BaseFragment implements HistroyItemClickListener, SearchView.OnQueryTextListener {
    private RecyclerView recyclerView;
    /**
     * Replaced by a fresh adapter on every getHistoryFromDb; searching, deleting and updateData
     * all act on whichever adapter is current.
     */
    private ScanHistoryAdapter mAdapter;
    private Button scanQrFirstBtn;
    private TextView noDataTv;
    /**
     * Every stored scan from the last load; search always filters this list.
     */
    ArrayList<HistoryModel> historyModelArrayList = new ArrayList<>();
    /**
     * Created in onViewCreated, which runs before onResume, so the first load finds it set.
     */
    private DatabaseHelper databaseHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.scan_history_fragment_layout, container, false);
    }

    @Override
    protected void setupActionbar() {
        super.setupActionbar();
        getBaseActivity().getmActionBar().show();
        getBaseActivity().getmActionBar().setTitle("History");
        getBaseActivity().getmActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity) getActivity()).hideShowActionBarScanResultPage(2);
    }

    /**
     * Reloads on every resume, so scans added or removed on other screens show when the user comes
     * back; text still in the search box is not reapplied, and the full list shows.
     */
    @Override
    public void onResume() {
        super.onResume();
        getHistoryFromDb();
    }

    /**
     * Only on showing does it set the three shared flags, leaving historyStatus the one that is
     * true; on hiding nothing changes, and the Generate tab's fragment sets them its own way when
     * it is shown.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            TabHistoryFavouriteFragment.historyStatus = true;
            TabHistoryFavouriteFragment.historyFavourite = false;
            TabHistoryFavouriteFragment.QrCodeSelection = false;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // An exception at any step is only printed, and the steps after it in this block are
        // skipped.
        try {
            ((MainActivity) getActivity()).enableBackButton();
            databaseHelper = new DatabaseHelper(getActivity());
            initLayout(view);
            ((MainActivity) getActivity()).changeActionBarColorToBlue();

            // The root view must be focusable and hold focus to receive key events, so the
            // listener below can see the back key.
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Acting only on ACTION_UP handles one press once instead of on both down and
                    // up; returning true consumes it, and false lets any other key pass on.
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        ((MainActivity) getActivity()).itemClicked("history_Activity_back");
                        ((MainActivity) getActivity()).onBackPressed();
                        return true;
                    }
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads every row from the database and makes it the list that search filters, then wraps it
     * in a new adapter; an empty table, for example, shows the hint and the scan button over an
     * empty list.
     */
    private void getHistoryFromDb() {
        historyModelArrayList = databaseHelper.getAllData();
        mAdapter = new ScanHistoryAdapter(this, historyModelArrayList);
        recyclerView.setAdapter(mAdapter);

        // With no scans the hint text and the scan button show; otherwise both are hidden.
        if (historyModelArrayList.size() <= 0) {
            noDataTv.setVisibility(View.VISIBLE);
            scanQrFirstBtn.setVisibility(View.VISIBLE);
        } else {
            noDataTv.setVisibility(View.GONE);
            scanQrFirstBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the views that getHistoryFromDb uses, so it has to run before the first resume.
     */
    private void initLayout(View view) {
        scanQrFirstBtn = (Button) view.findViewById(R.id.scanQrFirstBtn);
        scanQrFirstBtn.setOnClickListener(this);
        noDataTv = (TextView) view.findViewById(R.id.noDataTv);
        noDataTv.setText("You have not scanned any code yet.\nPlease scan a code to see it here.");

        SearchView searchView = (SearchView) view.findViewById(R.id.searchView);
        searchView.setOnQueryTextListener(this);

        recyclerView = (RecyclerView) view.findViewById(R.id.scanHistoryRecylerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(),
                recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                ((MainActivity) getActivity()).itemClicked("history_item_clicked");
                // The id is read from the row's own idTv, not from historyModelArrayList at
                // position, because during a search positions in the shown list differ from those
                // in the full list.
                TextView idTv = (TextView) view.findViewById(R.id.idTv);
                MainActivity.rowId = idTv.getText().toString();
                BottomSheetResultDialog bottomSheetResultDialog = new BottomSheetResultDialog();
                bottomSheetResultDialog.show(getActivity().getSupportFragmentManager(), bottomSheetResultDialog.getTag());
            }

            @Override
            public void onLongClick(View view, int position) {
                TextView idTv = (TextView) view.findViewById(R.id.idTv);
                // The adapter position goes along so the dialog can take this row out of the shown
                // list.
                deleteRowDataDialog(idTv.getText().toString(), position);
            }
        }));
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Always filters the full list, not the one on screen, so deleting characters widens the
        // results again; the view then jumps to the top of the new results.
        mAdapter.animateTo(filter(historyModelArrayList, newText));
        recyclerView.scrollToPosition(0);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returns false so the SearchView does its default action on submit; the rows were already
        // filtered as the text changed.
        return false;
    }

    private List<HistoryModel> filter(List<HistoryModel> models, String query) {
        query = query.toLowerCase();
        final List<HistoryModel> filteredModelList = new ArrayList<>();
        for (HistoryModel model : models) {
            if (model.getExtra().toLowerCase().contains(query) || model.getScanData().toLowerCase().contains(query)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    /**
     * Only the positive button deletes; the row then leaves the list and the history page is
     * rebuilt.
     */
    private void deleteRowDataDialog(final String rowId, final int position) {
        new MaterialDialog.Builder(getActivity())
                .title("Delete")
                .content("Are you really want to delete this item?")
                .positiveColorRes(R.color.dull_lime_second_add_on_top)
                .positiveText(getResources().getString(R.string.OK))
                .negativeText(getResources().getString(R.string.CANCEL))
                .negativeColorRes(R.color.Salmon_fourth_addon_bottom)
                .onPositive((dialog, which) -> {
                    // The row leaves the database by id first, then leaves the adapter at the
                    // position captured at the long press.
                    databaseHelper.deleteData(rowId);
                    showToast("Item deleted successfully.");
                    mAdapter.removeAt(position);
                    ((MainActivity) getActivity()).refreshHistoryPage();
                })
                .onNegative((dialog, which) -> dialog.cancel())
                .show();
    }

    @Override
    public void onClick(View view) {
        // Only the scan button, shown when there are no scans, is handled; it swaps the content
        // frame to the scanner.
        if (view.getId() == R.id.scanQrFirstBtn) {
            getBaseActivity().replaceView(R.id.content_frame, new QrCodeScannerFragment(), true, true);
        }
    }

    @Override
    public void itemClicked(String post) {
        ((MainActivity) getActivity()).showScanDataFragment(post);
    }

    /**
     * Reloads the rows and moves the shown list to them.
     */
    public void updateData() {
        historyModelArrayList = databaseHelper.getAllData();
        mAdapter.animateTo(historyModelArrayList);
    }

    /**
     * Calls onResume directly, which runs the base class's onResume again and reloads the rows
     * into a new adapter.
     */
    public void recreateList() {
        onResume();
    }

    @Override
    public void setTAG(String TAG) {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }
}
