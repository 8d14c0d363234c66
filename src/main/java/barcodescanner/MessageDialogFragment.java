/*
 * A message with an OK button, such as a scan result; OK tells the listener, which goes on
 * scanning.
 */
package barcodescanner;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class MessageDialogFragment extends DialogFragment {

    public interface MessageDialogListener {
        void onDialogPositiveClick(DialogFragment dialog);
    }

    /**
     * Title, message and listener live only in fields, not in arguments. A fragment recreated by
     * the system therefore has all three null.
     */
    private String mTitle;
    private String mMessage;
    private MessageDialogListener mListener;

    public static MessageDialogFragment newInstance(String title, String message, MessageDialogListener listener) {
        MessageDialogFragment fragment = new MessageDialogFragment();
        fragment.mTitle = title;
        fragment.mMessage = message;
        fragment.mListener = listener;
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // OK is the only button that reaches the listener. Closing the dialog any other way leaves
        // the listener uncalled.
        return new AlertDialog.Builder(requireActivity())
                .setTitle(mTitle)
                .setMessage(mMessage)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // The null check covers a fragment created without a listener, or one
                    // recreated by the system.
                    if (mListener != null) {
                        // The fragment itself is passed so a listener can tell which dialog
                        // answered. FullScannerActivity does not use it.
                        mListener.onDialogPositiveClick(MessageDialogFragment.this);
                    }
                })
                .create();
    }
}
