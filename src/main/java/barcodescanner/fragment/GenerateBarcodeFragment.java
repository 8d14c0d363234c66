/*
 * Makes a code of the kind chosen on the type lists: MainActivity.selectedQrCodeName holds the
 * format (QR_CODE, EAN_13, CODE_128...) and MainActivity.selectedQrCodeType the content type
 * (Weblink, Contact, WIFI, Text, Product...). It shows one input per part of that content (a
 * contact: name, phone, e-mail, address), builds the code's text in the usual encoding (tel:,
 * smsto:, MECARD:, WIFI:, geo:, VEVENT...) and hands it to MainActivity.insertIntoDb, which draws
 * and stores it like a scan; the new code then opens on the result page. A phone input can be
 * filled from the contact picker, whose answer MainActivity passes back to updatePhoneNo.
 */
package barcodescanner.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import barcodescanner.DatabaseHelper;
import barcodescanner.MainActivity;
import barcodescanner.model.ScanDataModel;

import com.scanlibrary.common.BaseFragment;

import org.renvavel.docscanner.R;

public class GenerateBarcodeFragment extends BaseFragment {

    /**
     * Request code of the contact picker; MainActivity.onActivityResult matches it.
     */
    public static final int PICK_CONTACT_REQUEST_CODE = 1011;

    EditText[] fields;
    Button pickContactBtn;
    String format;
    String type;
    /** Index of the input a picked contact's number (and name) goes into, or -1. */
    int phoneField = -1;
    int nameField = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.generate_barcode_fragment, container, false);
    }

    @Override
    protected void setupActionbar() {
        super.setupActionbar();
        getBaseActivity().getmActionBar().show();
        getBaseActivity().getmActionBar().setTitle("Generate");
        getBaseActivity().getmActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity) getActivity()).hideShowActionBarScanResultPage(1);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        format = MainActivity.selectedQrCodeName != null ? MainActivity.selectedQrCodeName : "QR_CODE";
        type = MainActivity.selectedQrCodeType != null ? MainActivity.selectedQrCodeType : "Text";

        ((TextView) view.findViewById(R.id.codeTypeTv)).setText(format.equals("QR_CODE") ? type + " QR code" : format);
        fields = new EditText[]{view.findViewById(R.id.field1Et), view.findViewById(R.id.field2Et),
                view.findViewById(R.id.field3Et), view.findViewById(R.id.field4Et)};
        String[] hints = hints();
        for (int i = 0; i < fields.length; i++) {
            fields[i].setVisibility(i < hints.length ? View.VISIBLE : View.GONE);
            if (i < hints.length) {
                fields[i].setHint(hints[i]);
            }
        }
        if (type.equals("Product")) {
            fields[0].setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        if (phoneField >= 0) {
            fields[phoneField].setInputType(InputType.TYPE_CLASS_PHONE);
        }
        pickContactBtn = view.findViewById(R.id.pickContactBtn);
        pickContactBtn.setVisibility(phoneField >= 0 ? View.VISIBLE : View.GONE);
        pickContactBtn.setOnClickListener(this);
        view.findViewById(R.id.generateBtn).setOnClickListener(this);
    }

    /**
     * The inputs the content type needs, as hints; also notes which input takes a phone number.
     */
    private String[] hints() {
        switch (type) {
            case "Weblink":
                return new String[]{"Website address"};
            case "Email":
                return new String[]{"E-mail address"};
            case "Phone":
                phoneField = 0;
                return new String[]{"Phone number"};
            case "SMS":
                phoneField = 0;
                return new String[]{"Phone number", "Message"};
            case "Contact":
                nameField = 0;
                phoneField = 1;
                return new String[]{"Name", "Phone number", "E-mail address", "Address"};
            case "WIFI":
                return new String[]{"Network name (SSID)", "Password", "Security (WPA, WEP or nopass)"};
            case "Geo":
                return new String[]{"Latitude", "Longitude"};
            case "Event":
                return new String[]{"Title", "Start date (yyyyMMdd)", "End date (yyyyMMdd)", "Location"};
            case "Product":
                return new String[]{"Product number"};
            default:
                return new String[]{"Text"};
        }
    }

    /**
     * The code's text built from the inputs v in the encoding scanners read for the type.
     */
    String content(String[] v) {
        switch (type) {
            case "Weblink":
                return v[0].contains("://") ? v[0] : "http://" + v[0];
            case "Email":
                return "mailto:" + v[0];
            case "Phone":
                return "tel:" + v[0];
            case "SMS":
                return "smsto:" + v[0] + ":" + v[1];
            case "Contact":
                return "MECARD:N:" + v[0] + ";TEL:" + v[1] + ";EMAIL:" + v[2] + ";ADR:" + v[3] + ";;";
            case "WIFI":
                return "WIFI:S:" + v[0] + ";T:" + v[2] + ";P:" + v[1] + ";;";
            case "Geo":
                return "geo:" + v[0] + "," + v[1];
            case "Event":
                return "BEGIN:VEVENT\nSUMMARY:" + v[0] + "\nDTSTART:" + v[1] + "\nDTEND:" + v[2]
                        + "\nLOCATION:" + v[3] + "\nEND:VEVENT";
            default:
                return v[0];
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.generateBtn) {
            hideKeyboard();
            generate();
        } else if (view.getId() == R.id.pickContactBtn) {
            getActivity().startActivityForResult(new Intent(Intent.ACTION_PICK,
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI), PICK_CONTACT_REQUEST_CODE);
        }
    }

    private void generate() {
        String[] values = new String[fields.length];
        for (int i = 0; i < fields.length; i++) {
            values[i] = fields[i].getText().toString().trim();
        }
        if (values[0].isEmpty()) {
            showToast("Please enter the content first.");
            return;
        }
        ScanDataModel model = new ScanDataModel();
        model.setText(content(values));
        MainActivity mainActivity = (MainActivity) getActivity();
        try {
            if (mainActivity.insertIntoDb(model, type, format)) {
                mainActivity.itemClicked("code_generated");
                DatabaseHelper databaseHelper = new DatabaseHelper(mainActivity);
                mainActivity.showScanDataFragment(databaseHelper.getLastRowId());
                databaseHelper.close();
            } else {
                showToast("Error!Please try again.");
            }
        } catch (IllegalArgumentException e) {
            // The writers refuse content their format can't hold, e.g. letters in an EAN-13.
            showToast("This content can't be made into " + format + ": " + e.getMessage());
        }
    }

    /**
     * Puts a contact picked for this code into the phone input, and its name into the name
     * input when the code has one.
     */
    public void updatePhoneNo(String name, String phone) {
        if (phoneField >= 0) {
            fields[phoneField].setText(phone);
        }
        if (nameField >= 0) {
            fields[nameField].setText(name);
        }
    }

    @Override
    public void setTAG(String TAG) {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }
}
