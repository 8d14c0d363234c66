/*
 * The note page (CommonBaseActivity, flowType 2) that the share and backup sheets open: it tells
 * how the PDF footer, the PDF password and the Drive backup are set.
 */
package org.renvavel.docscanner.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.scanlibrary.common.BaseFragment;

import org.renvavel.docscanner.R;

public class NoteFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(R.string.note);
        return inflater.inflate(R.layout.note_fragment, container, false);
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    @Override
    public void setTAG(String TAG) {
    }
}
