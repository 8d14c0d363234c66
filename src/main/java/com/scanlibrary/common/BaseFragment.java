/*
 * Common base of the app's fragments. Each fragment is the click listener of its own views,
 * receives window focus changes through onWindowFocusChanged and takes a tag through setTAG, so
 * every subclass supplies those three. Once the view exists, setupActionbar runs; subclasses
 * extend it to set up their host's action bar, which they reach through getBaseActivity. The
 * fragment also takes part in the options menu, so subclasses can hide the host's items in
 * onPrepareOptionsMenu. It offers showToast, showDialog and hideKeyboard to the subclasses.
 */
package com.scanlibrary.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import barcodescanner.listeners.IOnFocusListenable;

public abstract class BaseFragment extends Fragment implements View.OnClickListener, IOnFocusListenable {

    /**
     * The typeface last picked in the signature sticker's font list.
     */
    public static Typeface typeface;

    /**
     * Log tag of the fragment: the simple name of its class.
     */
    protected String TAG = getClass().getSimpleName();

    public abstract void setTAG(String TAG);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupActionbar();
    }

    /**
     * Runs once the fragment's view has been created. Subclasses call this first and then show,
     * title and configure the host's action bar; here there is nothing to do.
     */
    protected void setupActionbar() {
    }

    /**
     * The host activity, which must be a BaseActivity; null while the fragment is not attached.
     */
    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    /**
     * Shows message in a short toast.
     */
    public void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows a dialog with title, message and an OK button that only closes it.
     */
    public void showDialog(String title, String message) {
        new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Closes the soft keyboard, whichever view of the host activity it was opened for.
     */
    public void hideKeyboard() {
        Activity activity = getActivity();
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
