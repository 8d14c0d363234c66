/*
 * Times the store's splash screen: bound to the screen's lifecycle, it starts the delay when the
 * screen starts and sets getSplashTimeDelay to true once it is over. A screen stopped before then
 * starts the whole delay again when it comes back.
 */
package com.bratabex.inappbilling.viewmodel;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ViewModel;

public class SplashVM extends ViewModel implements LifecycleObserver {

    private static final long SPLASH_TIME_DELAY = 2000;

    private final MutableLiveData<Boolean> splashTimeDelay = new MutableLiveData<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable delayOver = () -> splashTimeDelay.setValue(true);

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        handler.postDelayed(delayOver, SPLASH_TIME_DELAY);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        handler.removeCallbacks(delayOver);
    }

    public LiveData<Boolean> getSplashTimeDelay() {
        return splashTimeDelay;
    }

    @Override
    protected void onCleared() {
        handler.removeCallbacks(delayOver);
    }
}
