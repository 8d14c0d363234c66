/*
 * The passcode screen (CommonBaseActivity, flowType 4): saves the code typed twice as the
 * "passcode" string in "settingPref", which com.scanlibrary.view.AppLocker asks for when the app
 * comes to the front, or removes it so the app opens unlocked.
 */
package org.renvavel.docscanner.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.scanlibrary.common.BaseFragment;

import org.renvavel.docscanner.R;

/**
 * onCreateView opens the preferences and wires both buttons, then onClick either saves or removes
 * the code, and each successful action ends by finishing the hosting activity.
 */
public class AppPasscodeFragment extends BaseFragment {

    private EditText passcodeEt, confirmPasscodeEt;
    private Button savePasscodeBtn, removePasscodeBtn;
    /**
     * Opened in onCreateView, so onClick depends on the view having been created first.
     */
    private SharedPreferences sharedpreferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.passcode_fragment, container, false);
        sharedpreferences = getActivity().getSharedPreferences("settingPref", Context.MODE_PRIVATE);
        passcodeEt = view.findViewById(R.id.passcodeEt);
        confirmPasscodeEt = view.findViewById(R.id.confirmPasscodeEt);
        savePasscodeBtn = view.findViewById(R.id.savePasscodeBtn);
        savePasscodeBtn.setOnClickListener(this);
        removePasscodeBtn = view.findViewById(R.id.removePasscodeBtn);
        removePasscodeBtn.setOnClickListener(this);
        // The remove button is shown only while a "passcode" key is stored, whatever its value.
        removePasscodeBtn.setVisibility(sharedpreferences.contains("passcode") ? View.VISIBLE : View.GONE);
        getActivity().setTitle(R.string.passcode);
        return view;
    }

    @Override
    public void onClick(View view) {
        if (view == savePasscodeBtn) {
            String passcode = passcodeEt.getText().toString();
            // Length is checked before the two fields are compared, so "123" typed twice gets the
            // too-short error on the first field.
            if (passcode.length() < 4) {
                passcodeEt.setError(getString(R.string.passcode_too_short));
            } else if (!passcode.equals(confirmPasscodeEt.getText().toString())) {
                confirmPasscodeEt.setError(getString(R.string.passcode_mismatch));
            } else {
                // apply writes to disk later, but the in-memory preferences hold the new value at
                // once, so finishing straight after does not lose it.
                sharedpreferences.edit().putString("passcode", passcode).apply();
                showToast(getString(R.string.passcode_set));
                getActivity().finish();
            }
        } else if (view == removePasscodeBtn) {
            // Removing the key is what hides the remove button the next time this screen opens.
            sharedpreferences.edit().remove("passcode").apply();
            showToast(getString(R.string.passcode_removed));
            getActivity().finish();
        }
    }

    /**
     * BaseFragment hooks that this screen leaves empty.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    @Override
    public void setTAG(String TAG) {
    }
}
