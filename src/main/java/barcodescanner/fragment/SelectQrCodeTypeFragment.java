/*
 * Lists the kinds of QR code that can be made (text, link, e-mail, phone, SMS, contact, Wi-Fi,
 * location, event). Picking one stores it in MainActivity.selectedQrCodeType, with QR_CODE as
 * MainActivity.selectedQrCodeName, and opens GenerateBarcodeFragment to type its content. It is
 * also the Generate tab of the history screen, where it marks that tab as the one in view.
 */
package barcodescanner.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import barcodescanner.MainActivity;

import com.scanlibrary.common.BaseFragment;

import org.renvavel.docscanner.R;

public class SelectQrCodeTypeFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.select_code_type_fragment, container, false);
        final String[] types = getResources().getStringArray(R.array.qr_code_types);
        ListView listView = (ListView) view.findViewById(R.id.codeTypeListView);
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.qr_code_type_names)));
        listView.setOnItemClickListener((parent, itemView, position, id) -> {
            ((MainActivity) getActivity()).itemClicked("qr_type_" + types[position]);
            MainActivity.selectedQrCodeName = "QR_CODE";
            MainActivity.selectedQrCodeType = types[position];
            getBaseActivity().replaceView(R.id.content_frame, new GenerateBarcodeFragment(), true, true);
        });
        return view;
    }

    @Override
    protected void setupActionbar() {
        super.setupActionbar();
        // As a tab of the history screen the action bar belongs to that screen.
        if (getParentFragment() == null) {
            getBaseActivity().getmActionBar().show();
            getBaseActivity().getmActionBar().setTitle("Generate QR Code");
            getBaseActivity().getmActionBar().setDisplayHomeAsUpEnabled(true);
            ((MainActivity) getActivity()).hideShowActionBarScanResultPage(1);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            TabHistoryFavouriteFragment.QrCodeSelection = true;
            TabHistoryFavouriteFragment.historyStatus = false;
            TabHistoryFavouriteFragment.historyFavourite = false;
        }
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void setTAG(String TAG) {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }
}
