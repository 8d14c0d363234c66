/*
 * The feedback screen (CommonBaseActivity, flowType 1): the user writes a message and sends it by
 * e-mail through the e-mail app they pick.
 */
package org.renvavel.docscanner.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.scanlibrary.common.BaseFragment;

import org.renvavel.docscanner.R;

/**
 * onClick checks the text, builds a mail intent, confirms some app can take it, and only then
 * opens the chooser and closes the screen.
 */
public class FeedbackFragment extends BaseFragment {

    private EditText feedbackEt;
    private Button sendFeedbackBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.feedback_fragment, container, false);
        feedbackEt = view.findViewById(R.id.feedbackEt);
        sendFeedbackBtn = view.findViewById(R.id.sendFeedbackBtn);
        sendFeedbackBtn.setOnClickListener(this);
        getActivity().setTitle(R.string.feedback);
        return view;
    }

    @Override
    public void onClick(View view) {
        if (view == sendFeedbackBtn) {
            // Trimming means a message made only of spaces counts as empty and is refused with an
            // error.
            String text = feedbackEt.getText().toString().trim();
            if (text.isEmpty()) {
                feedbackEt.setError(getString(R.string.feedback_empty));
                return;
            }
            // ACTION_SENDTO with a bare "mailto:" Uri matches only apps that handle e-mail, and no
            // recipient is filled in.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " " + getString(R.string.feedback));
            intent.putExtra(Intent.EXTRA_TEXT, text);
            // The chooser opens even with no mail app, so that case is caught here.
            if (intent.resolveActivity(getActivity().getPackageManager()) == null) {
                showToast(getString(R.string.no_email_app));
                return;
            }
            // The activity finishes only once the chooser has started, so on failure the screen
            // stays open with the text still there.
            try {
                startActivity(Intent.createChooser(intent, getString(R.string.feedback)));
                getActivity().finish();
            } catch (ActivityNotFoundException e) {
                // The same toast as the resolve check above, and the screen again stays open.
                showToast(getString(R.string.no_email_app));
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    @Override
    public void setTAG(String TAG) {
    }
}
