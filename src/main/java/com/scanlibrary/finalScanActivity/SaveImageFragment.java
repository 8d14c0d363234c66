/*
 * The Save tab of the post-scan editor: its button has the editor save the edited page and close
 * the scan screen with it.
 */
package com.scanlibrary.finalScanActivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import renvavel.scanlibrary.R;

public class SaveImageFragment extends Fragment {

    public SaveImageFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_save_image, container, false);
        view.findViewById(R.id.saveImageButton).setOnClickListener(v -> {
            ScanFinshedResultActivity resultActivity = (ScanFinshedResultActivity) getFragmentManager().findFragmentById(R.id.content);
            resultActivity.saveImageAndKillActivity();
        });
        return view;
    }
}
