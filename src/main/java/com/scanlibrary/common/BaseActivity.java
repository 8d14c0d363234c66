/*
 * Common base of the app's activities. Each screen is the click listener and the fragment
 * interaction listener of its own views, so every subclass supplies onClick and
 * onFragmentInteraction, and also replaceView(), its own way of rebuilding or swapping its
 * content. Screens that hold fragments swap them with replaceView(containerId, fragment, replace,
 * addToBackStack), and those fragments reach the action bar through getmActionBar. The class also
 * offers the helpers the screens share: setLocale, showToast and hideKeyboard.
 */
package com.scanlibrary.common;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.os.ConfigurationCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.Locale;

import barcodescanner.listeners.OnFragmentInteractionListener;

public abstract class BaseActivity extends AppCompatActivity implements OnFragmentInteractionListener, View.OnClickListener {

    /**
     * Rebuilds or swaps the screen's content in whatever way the subclass needs; many leave it
     * empty.
     */
    public abstract void replaceView();

    /**
     * Shows fragment in the container with the given id. With replace true it takes the place of
     * whatever the container holds, otherwise it is added on top. With addToBackStack true the
     * transaction goes on the back stack. No tag is given, so findFragmentByTag finds none of
     * these fragments.
     */
    public void replaceView(int containerId, Fragment fragment, boolean replace, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (replace) {
            transaction.replace(containerId, fragment);
        } else {
            transaction.add(containerId, fragment);
        }
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    /**
     * The support action bar, either the theme's own or the toolbar the screen set; null when the
     * screen has neither.
     */
    public ActionBar getmActionBar() {
        return getSupportActionBar();
    }

    /**
     * Puts this screen's resources and the default Locale on the device's language. The app keeps
     * no language choice of its own, so this undoes any other locale the process was switched to.
     * Callers run it in onCreate, before setContentView, so the layout is inflated with it.
     */
    public void setLocale() {
        useDeviceLocale(getResources());
    }

    /** Puts these resources and the default Locale on the device's language. */
    public static void useDeviceLocale(Resources resources) {
        Locale locale = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * Shows message in a short toast.
     */
    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Closes the soft keyboard, whichever view of this screen it was opened for.
     */
    public void hideKeyboard() {
        View view = getCurrentFocus();
        if (view == null) {
            view = getWindow().getDecorView();
        }
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
