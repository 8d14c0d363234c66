/*
 * Lists the barcode formats that can be made (EAN, UPC, Code 128/39/93, Codabar, ITF, PDF417,
 * Aztec). Picking one stores the format in MainActivity.selectedQrCodeName and its content type
 * in MainActivity.selectedQrCodeType (Product for the retail formats, Text for the others, as a
 * scan of it would be typed) and opens GenerateBarcodeFragment to type its content.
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

public class BarcodeTypeSelectionFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.select_code_type_fragment, container, false);
        final String[] formats = getResources().getStringArray(R.array.barcode_formats);
        final String[] types = getResources().getStringArray(R.array.barcode_format_types);
        ListView listView = (ListView) view.findViewById(R.id.codeTypeListView);
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.barcode_format_names)));
        listView.setOnItemClickListener((parent, itemView, position, id) -> {
            ((MainActivity) getActivity()).itemClicked("barcode_type_" + formats[position]);
            MainActivity.selectedQrCodeName = formats[position];
            MainActivity.selectedQrCodeType = types[position];
            getBaseActivity().replaceView(R.id.content_frame, new GenerateBarcodeFragment(), true, true);
        });
        return view;
    }

    @Override
    protected void setupActionbar() {
        super.setupActionbar();
        getBaseActivity().getmActionBar().show();
        getBaseActivity().getmActionBar().setTitle("Generate Barcode");
        getBaseActivity().getmActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity) getActivity()).hideShowActionBarScanResultPage(1);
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
