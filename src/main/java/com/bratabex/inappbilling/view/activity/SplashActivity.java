/*
 * Shows the splash layout and opens the home screen once SplashVM's delay LiveData reports true,
 * then finishes so Back does not return here.
 */
package com.bratabex.inappbilling.view.activity;

import android.os.Bundle;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.bratabex.inappbilling.viewmodel.SplashVM;

import org.renvavel.docscanner.R;

public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLocale();
        setContentView(R.layout.activity_splash);
        init();
    }

    private void init() {
        SplashVM splashVM = ViewModelProviders.of(this).get(SplashVM.class);
        // The view model is registered as an observer of this activity's lifecycle events.
        getLifecycle().addObserver(splashVM);
        splashVM.getSplashTimeDelay().observe(this, splashTimeDelayObserver);
    }

    /**
     * Null or false values are ignored; only true leads to the home screen.
     */
    private Observer<Boolean> splashTimeDelayObserver = isDelayOver -> {
        if (isDelayOver != null && isDelayOver) {
            startActivityHome();
        }
    };

    private void startActivityHome() {
        HomeActivity.start(this);
        finish();
    }

}
