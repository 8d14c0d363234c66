/*
 * Lets the user tick the barcode formats the scanner looks for. The choice is given and returned
 * as indices into ZXingScannerView.ALL_FORMATS; with none given, every format starts ticked.
 */
package barcodescanner;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.renvavel.docscanner.R;

public class FormatSelectorDialogFragment extends DialogFragment {

    public interface FormatSelectorDialogListener {
        void onFormatsSaved(ArrayList<Integer> selectedIndices);
    }

    /**
     * Indices into ZXingScannerView.ALL_FORMATS. Null or empty means all formats.
     */
    private ArrayList<Integer> mSelectedIndices;
    private FormatSelectorDialogListener mListener;

    /**
     * The list is put in the arguments as well as the field, so it can be read back after the
     * fragment is recreated.
     */
    public static FormatSelectorDialogFragment newInstance(FormatSelectorDialogListener listener, ArrayList<Integer> selectedIndices) {
        FormatSelectorDialogFragment fragment = new FormatSelectorDialogFragment();
        fragment.mListener = listener;
        fragment.mSelectedIndices = selectedIndices;
        Bundle args = new Bundle();
        args.putIntegerArrayList("selectedIndices", selectedIndices);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (getArguments() != null) {
            // This replaces the field even when the key is missing, in which case the field
            // becomes null and every format starts ticked.
            mSelectedIndices = getArguments().getIntegerArrayList("selectedIndices");
        }
        // Only the activity is searched for a listener, not a parent fragment.
        if (mListener == null && getActivity() instanceof FormatSelectorDialogListener) {
            mListener = (FormatSelectorDialogListener) getActivity();
        }
        int count = ZXingScannerView.ALL_FORMATS.size();
        String[] names = new String[count];
        boolean[] checked = new boolean[count];
        // selected is a separate list that follows the ticks, so the list that was passed in is
        // not changed while the dialog is open.
        final ArrayList<Integer> selected = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            names[i] = ZXingScannerView.ALL_FORMATS.get(i).toString();
            // Example: with indices [2, 5] only rows 2 and 5 start ticked and selected starts as
            // [2, 5]. With null or empty, every row is ticked and selected holds every index.
            checked[i] = mSelectedIndices == null || mSelectedIndices.isEmpty() || mSelectedIndices.contains(i);
            if (checked[i]) {
                selected.add(i);
            }
        }
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.choose_formats)
                .setMultiChoiceItems(names, checked, (dialog, which, isChecked) -> {
                    if (isChecked) {
                        selected.add(which);
                    } else {
                        // Integer.valueOf makes this remove by value. remove(int) would remove by
                        // position and drop the wrong entry.
                        selected.remove(Integer.valueOf(which));
                    }
                })
                .setPositiveButton(R.string.ok_button, (dialog, which) -> {
                    // The list keeps the order in which boxes were ticked, not ascending order.
                    // Example: starting from [2, 5], untick 2 and tick 0 to get [5, 0]. If every
                    // box is unticked, an empty list goes out, which setupFormats reads as all
                    // formats.
                    if (mListener != null) {
                        mListener.onFormatsSaved(selected);
                    }
                })
                .setNegativeButton(R.string.cancel_button, null)
                .create();
    }
}
