/*
 * Lists the scans marked as favourite, reloaded from DatabaseHelper whenever the view is created
 * or resumed. A SearchView narrows the shown rows in memory by case-insensitive substring match.
 * Tapping a row puts its id in MainActivity.rowId and opens a BottomSheetResultDialog; a long
 * press asks for confirmation, then deletes the row. When visible, it sets static flags on
 * TabHistoryFavouriteFragment and handles the back key through MainActivity.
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
import org.renvavel.docscanner.helper.RecyclerTouchListener;
import barcodescanner.listeners.HistroyItemClickListener;
import barcodescanner.model.HistoryModel;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.scanlibrary.common.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import org.renvavel.docscanner.R;

public class ScanHistoryFavouriteFragment extends BaseFragment implements HistroyItemClickListener, SearchView.OnQueryTextListener {
    private RecyclerView recyclerView;
    private ScanHistoryAdapter mAdapter;
    private Button scanQrFirstBtn;
    private TextView noDataTv;
    /**
     * The full favourites list from the last load. Search always filters this list, so clearing
     * the query brings every row back.
     */
    ArrayList<HistoryModel> historyModelArrayList = new ArrayList<>();
    private SearchView searchView;
    private DatabaseHelper databaseHelper;

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public boolean onQueryTextChange(String newText) {

        final List<HistoryModel> filteredModelList = filter(historyModelArrayList, newText);
        mAdapter.animateTo(filteredModelList);
        recyclerView.scrollToPosition(0);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submission to the SearchView's own default handling; filtering
        // already happens while typing.
        return false;
    }

    private List<HistoryModel> filter(List<HistoryModel> models, String query) {
        // Query and fields are lowercased with the default locale, so "ABC" matches the query "b".
        // An empty query keeps every row, since every string contains "".
        query = query.toLowerCase();

        final List<HistoryModel> filteredModelList = new ArrayList<>();
        for (HistoryModel model : models) {
            final String extra = model.getExtra().toLowerCase();
            final String scanData = model.getScanData().toLowerCase();

            if (extra.contains(query) || scanData.contains(query)) {
                filteredModelList.add(model);
            }
        }

        return filteredModelList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.scan_history_fragment_layout, container, false);
    }

    @Override
    protected void setupActionbar() {
        super.setupActionbar();
        getBaseActivity().getmActionBar().show();
        // Mode 2 is passed where the scanner screen passes 0; unlike there, errors here are not
        // caught.
        getBaseActivity().getmActionBar().setTitle("Favourite");
        getBaseActivity().getmActionBar().setDisplayHomeAsUpEnabled(true);

        ((MainActivity) getActivity()).hideShowActionBarScanResultPage(2);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume makes changes made on other screens show up when returning.
        getHistoryFromDb();
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {

            // Marks the favourites tab as the one in view and clears the other two static flags
            // while this page is visible.
            TabHistoryFavouriteFragment.historyFavourite = true;
            TabHistoryFavouriteFragment.historyStatus = false;
            TabHistoryFavouriteFragment.QrCodeSelection = false;

        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            ((MainActivity) getActivity()).enableBackButton();
            databaseHelper = new DatabaseHelper(getActivity());

            // initLayout must come first because getHistoryFromDb writes into recyclerView,
            // noDataTv and scanQrFirstBtn.
            initLayout(view);
            getHistoryFromDb();

            ((MainActivity) getActivity()).changeActionBarColorToBlue();

            mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());


            // Analytics records this screen under the name "SelectQrCodeTypeFragment" with a
            // matching user property.
            mFirebaseAnalytics.setUserProperty("SelectQrCodeTypeFragment", "Select Qr Code Type Opened");
            mFirebaseAnalytics.setCurrentScreen(getActivity(), "SelectQrCodeTypeFragment", null /* class override */);

            // The root view needs focus in touch mode, or the key listener below receives no back
            // key.
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    // Only the key-up of BACK is consumed; the key-down returns false and passes
                    // on. MainActivity logs the event before going back.
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {

                        ((MainActivity) getActivity()).itemClicked("favourite_Activity_history");
                        ((MainActivity) getActivity()).onBackPressed();
                        return true;
                    } else {
                        return false;
                    }
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void getHistoryFromDb() {

        // Each load replaces both the list and the adapter, so filtering and row positions refer
        // to the fresh data.
        historyModelArrayList = databaseHelper.getAllFavouriteData();
        mAdapter = new ScanHistoryAdapter(this, historyModelArrayList);
        recyclerView.setAdapter(mAdapter);

        // With no favourites the hint text and the scan button show; otherwise both are hidden.
        if (historyModelArrayList.size() <= 0) {
            noDataTv.setVisibility(View.VISIBLE);
            scanQrFirstBtn.setVisibility(View.VISIBLE);
        } else {
            noDataTv.setVisibility(View.GONE);
            scanQrFirstBtn.setVisibility(View.GONE);
        }
    }

    private void initLayout(View view) {
        scanQrFirstBtn = (Button) view.findViewById(R.id.scanQrFirstBtn);
        scanQrFirstBtn.setOnClickListener(this);

        noDataTv = (TextView) view.findViewById(R.id.noDataTv);

        noDataTv.setText("You have not set any scan as Favourite.\n" +
                "Please set as Favourite to see data here.");

        // A first adapter is built on the still-empty list; getHistoryFromDb replaces it right
        // after.
        mAdapter = new ScanHistoryAdapter(this, historyModelArrayList);

        searchView = (SearchView) view.findViewById(R.id.searchView);
        searchView.setOnQueryTextListener(this);


        recyclerView = (RecyclerView) view.findViewById(R.id.scanHistoryRecylerView);
        recyclerView.setHasFixedSize(true);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(),
                recyclerView, new RecyclerTouchListener.ClickListener() {


            @Override
            public void onClick(View view, int position) {

                ((MainActivity) getActivity()).itemClicked("favourite_item_clicked");
                TextView idTv = (TextView) view.findViewById(R.id.idTv);
                MainActivity.rowId = idTv.getText().toString();

                BottomSheetResultDialog bottomSheetResultDialog = new BottomSheetResultDialog();
                bottomSheetResultDialog.show(getActivity().getSupportFragmentManager(), bottomSheetResultDialog.getTag());


            }

            @Override
            public void onLongClick(View view, int position) {
                // The id is read the same way as on tap and handed on with the adapter position;
                // nothing is deleted until the dialog is confirmed.
                TextView idTv = (TextView) view.findViewById(R.id.idTv);

                String data = idTv.getText().toString();
                deleteSingleItems(data, position);


            }
        }));


    }


    private void deleteSingleItems(String rowdId, int position) {

        deleteRowDataDialog(rowdId, position);

    }

    /**
     * Only the positive button deletes. The negative button just cancels the dialog and keeps the
     * row.
     */
    private void deleteRowDataDialog(final String rowId, final int position) {
        new MaterialDialog.Builder(getActivity())
                .title("Delete")
                .content("Are you really want to delete this item?")
                .positiveColorRes(com.divyanshu.draw.R.color.dull_lime_second_add_on_top)
                .positiveText(getResources().getString(R.string.OK))
                .negativeText(getResources().getString(R.string.CANCEL))
                .neutralColorRes(com.divyanshu.draw.R.color.Salmon_fourth_addon_bottom)
                .negativeColorRes(com.divyanshu.draw.R.color.Salmon_fourth_addon_bottom)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {

                        deleteTableData(rowId, position);

                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.cancel();
                    }
                })
                .show();

    }

    /**
     * The database row goes first. The adapter is notified and the row removed at the given
     * position, then MainActivity refreshes its history page.
     */
    private void deleteTableData(String rowId, int position) {
        databaseHelper.deleteData(rowId);
        showToast("Item deleted successfully.");
        mAdapter.notifyDataSetChanged();
        mAdapter.removeAt(position);

        ((MainActivity) getActivity()).refreshHistoryPage();
         }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();


        if (viewId == R.id.scanQrFirstBtn) {

                // The empty-state button opens a new scanner screen in content_frame.
                getBaseActivity().replaceView(R.id.content_frame, new QrCodeScannerFragment(), true, true);

        }
    }

    @Override
    public void setTAG(String TAG) {

    }

    @Override
    public void itemClicked(String post) {
        ((MainActivity) getActivity()).showScanDataFragment(post);
    }

    public void updateData() {
        // Reads the favourites again into the field and gives the list a new adapter on that data.
        getHistoryFromDb();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    public void recreateList() {
        // Reruns onResume, so super.onResume is called and the list is reloaded with a new
        // adapter.
        onResume();
    }
}
