/*
 * Feeds a RecyclerView with saved scan records, turning each record's JSON payload into readable
 * text with a type icon. The adapter keeps its own copy of the list it is given. onBindViewHolder
 * parses each row's scanData with Gson, rewrites the text according to the record's extra type,
 * and fills the row's views. animateTo reconciles the held list with a new one in three passes
 * (removals, additions, moves), each going through the single-item helpers. This keeps every list
 * change paired with its matching notify call.
 */
package barcodescanner.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import barcodescanner.listeners.HistroyItemClickListener;
import barcodescanner.model.HistoryModel;
import barcodescanner.model.ScanDataModel;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.renvavel.docscanner.R;

public class ScanHistoryAdapter extends RecyclerView.Adapter<ScanHistoryAdapter.MyViewHolder> {

    /**
     * Indices into this list are the adapter positions, so each mutation below is followed by the
     * notify call for the same position.
     */
    private List<HistoryModel> historyList  = new ArrayList<>();
    HistoryAdapterListener historyAdapterListener;
    private HistroyItemClickListener histroyItemClickListener;

    public ScanHistoryAdapter(HistroyItemClickListener histroyItemClickListener, List<HistoryModel> historyList) {
        this.histroyItemClickListener = histroyItemClickListener;
        // Copies the list, so changes the caller later makes to its own list never shift rows
        // without notifications.
        this.historyList = new ArrayList<>(historyList);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView scanData, dateTimeTv, idTv, dataTypeTv;
        public ImageView icon, favouriteImg;
        RelativeLayout scanItemDataRl;

        public MyViewHolder(View view) {
            super(view);
            dateTimeTv = (TextView) view.findViewById(R.id.dateTimeTv);
            scanItemDataRl = (RelativeLayout) view.findViewById(R.id.scanItemDataRl);
            // The icon id comes from butterknife.R rather than the app's R, so the row layout must
            // use that id.
            icon = (ImageView) view.findViewById(butterknife.R.id.icon);
            scanData = (TextView) view.findViewById(R.id.scanDatatv);
            idTv = (TextView) view.findViewById(R.id.idTv);
            dataTypeTv = (TextView) view.findViewById(R.id.dataTypeTv);
            favouriteImg = (ImageView) view.findViewById(R.id.favouriteImg);
        }
    }

    @Override
    public ScanHistoryAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.scan_history_adapter, parent, false);
        return new ScanHistoryAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ScanHistoryAdapter.MyViewHolder holder, int position) {
        final HistoryModel scannedCode = historyList.get(position);
        // The favourite flag is a string and only "1" shows the star. Both branches set visibility
        // because a recycled holder keeps its last state.
        if (scannedCode.getFavourite() != null && scannedCode.getFavourite().equals("1")) {
            holder.favouriteImg.setVisibility(View.VISIBLE);
        } else {
            holder.favouriteImg.setVisibility(View.GONE);
        }
        String scanData = scannedCode.getScanData();
        Gson gson = new Gson();
        // The stored scan data is parsed again on every bind.
        ScanDataModel scanDataModel = null;
        String scanDataString = "";
        try {
            scanDataModel = gson.fromJson(scanData, ScanDataModel.class);
            // Semicolon separators become line breaks, so "a;b" displays as "a" and "b" on two lines.
            scanDataString = scanDataModel.getText().toString().replace(";", "\n");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // For contacts, field prefixes are stripped, so "TEL:123" displays as "123".
        if (scannedCode.getExtra().equals("Contact")) {
            scanDataString = scanDataString.replace("ORG:","")
                    .replace("TEL:", "")
                    .replace("URL:", "")
                    .replace("EMAIL:", "")
                    .replace("ADR:", "")
                    .replace("NOTE:", "Note - ");
            holder.icon.setImageResource(R.drawable.ic_contact_icon);
        } else if (scannedCode.getExtra().equals("Weblink")) {
            holder.icon.setImageResource(R.drawable.ic_insert_link);
        } else if (scannedCode.getExtra().equals("Email")) {
            holder.icon.setImageResource(R.drawable.email_icon);
        } else if (scannedCode.getExtra().equals("Phone")) {
            holder.icon.setImageResource(R.drawable.phone_number_icon);
        } else if (scannedCode.getExtra().equals("Event")) {
            // "\r\nSUMMARY:" is removed before the plain "SUMMARY:" so that the preceding line
            // break goes with it. "DTSTART" is removed without a colon.
            scanDataString = scanDataString.replace("\r\nSUMMARY:", "")
                    .replace("DTSTART", "")
                    .replace("DATE:","")
                    .replace("LOCATION:", "")
                    .replace("DESCRIPTION:", "")
                    .replace("END:", "")
                    .replace("ADR:", "")
                    .replace("NOTE:", "Note - ")
                    .replace("SUMMARY:","");
            holder.icon.setImageResource(R.drawable.calender_event);
        } else if (scannedCode.getExtra().equals("Geo")) {
            holder.icon.setImageResource(R.drawable.location_icon);
        } else if (scannedCode.getExtra().equals("SMS")) {
            // Every colon becomes a line break, so "SMSTO:555:hi" shows as three lines: "SMSTO",
            // "555" and "hi".
            scanDataString = scanDataString.replace(":","\n");
            holder.icon.setImageResource(R.drawable.sms_grey_icon);
        } else if (scannedCode.getExtra().equals("WIFI")) {
            // After the earlier semicolon step, "WIFI:S:Home;T:WPA;P:pw;;" is
            // "WIFI:S:Home\nT:WPA\nP:pw\n\n" and ends as "Home\nWPA\npw\n\n".
            scanDataString = scanDataString.replace("WIFI:S:","")
                    .replace("T:","")
                    .replace("P:","");
            holder.icon.setImageResource(R.drawable.wifi_grey_icon);
        } else if (scannedCode.getExtra().equals("Text")) {
            holder.icon.setImageResource(R.drawable.ic_text_fields);
        } else if (scannedCode.getExtra().equals("Product")) {
            holder.icon.setImageResource(R.drawable.barcode_sample);
        } else {
            // Unknown types get the same icon as Product.
            holder.icon.setImageResource(R.drawable.barcode_sample);
        }

        try {
            if (scanDataModel.getText() != null) {
                holder.scanData.setText(scanDataString);
                // An empty extra is labelled "Product".
                if (scannedCode.getExtra().equals("")) {
                    holder.dataTypeTv.setText("Product");
                } else {
                    holder.dataTypeTv.setText(scannedCode.getExtra());
                }
                holder.idTv.setText(scannedCode.getId().toString());
                holder.dateTimeTv.setText(scannedCode.getDate());
            }
        } catch (Exception e) {
            // If binding throws, the failure is only logged and the recycled row keeps whatever
            // text it had before.
            e.printStackTrace();
        }
    }

    public void removeAt(int position) {
        historyList.remove(position);
        notifyItemRemoved(position);
        // Rebinds the rows from the removed position onward so their views refresh after the
        // shift.
        notifyItemRangeChanged(position, historyList.size());
    }

    @Override
    public int getItemCount() {
        return historyList.size();
    }

    /**
     * Order matters: removals run first so additions insert at indices matching the new list, and
     * moves then settle any remaining order.
     */
    public void animateTo(List<HistoryModel> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    private void applyAndAnimateRemovals(List<HistoryModel> newModels) {
        // Iterates backward so each removal does not shift the indices still to be visited.
        for (int i = historyList.size() - 1; i >= 0; i--) {
            final HistoryModel model = historyList.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<HistoryModel> newModels) {
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final HistoryModel model = newModels.get(i);
            // Matching relies on HistoryModel's equals. Because removals ran first, inserting at i
            // lines each new item up with its position in newModels.
            if (!historyList.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<HistoryModel> newModels) {
        // Walks target positions from the end, moving each found item to its position in
        // newModels. A model not present (index -1) is skipped.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final HistoryModel model = newModels.get(toPosition);
            final int fromPosition = historyList.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    public HistoryModel removeItem(int position) {
        final HistoryModel model = historyList.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    public void addItem(int position, HistoryModel model) {
        historyList.add(position, model);
        notifyItemInserted(position);
    }

    public void moveItem(int fromPosition, int toPosition) {
        // Removes and then re-inserts, so toPosition is read against the list after the removal.
        final HistoryModel model = historyList.remove(fromPosition);
        historyList.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Callback for a selected history row, handing over the chosen model.
     */
    public interface HistoryAdapterListener {
        void onHistorySelected(HistoryModel model);
    }
}
