/*
 * Locks the app behind the passcode kept as a string under "passcode" in "settingPref". Once
 * enableAppLock has registered it with the application, it counts the started activities. When
 * the app comes to the front, that is when an activity starts while none was started, and a
 * passcode is stored, the app is locked. Rotating a screen does not count as coming to the front.
 * While the app is locked, each activity that resumes shows a prompt that cannot be cancelled;
 * only the right passcode closes it and unlocks the app. Leaving the screen takes the prompt away,
 * and the next screen that resumes while the app is still locked shows a new one. It also keeps
 * the screen in front (resumed) for ScanActivity.showLoader.
 */
package com.scanlibrary.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.FrameLayout;

public class AppLocker implements Application.ActivityLifecycleCallbacks {

    private static final String PREFS_NAME = "settingPref";
    private static final String PASSCODE_KEY = "passcode";

    private static AppLocker instance;

    private int startedActivities;
    /**
     * Set when an activity stops only to be recreated, so that the start of the new instance
     * does not lock the app again.
     */
    private boolean changingConfigurations;
    private boolean locked;

    private AlertDialog prompt;
    private Activity promptActivity;
    private Activity resumedActivity;

    private AppLocker() {
    }

    public static AppLocker getInstance() {
        if (instance == null) {
            instance = new AppLocker();
        }
        return instance;
    }

    /**
     * Starts watching the application's activities; call it once, when the application starts.
     */
    public void enableAppLock(Application application) {
        application.registerActivityLifecycleCallbacks(this);
    }

    /**
     * The screen in front, between its onResume and onPause; null when none is.
     */
    public Activity getResumedActivity() {
        return resumedActivity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (startedActivities == 0 && !changingConfigurations) {
            locked = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).contains(PASSCODE_KEY);
        }
        startedActivities++;
        changingConfigurations = false;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumedActivity = activity;
        if (locked && prompt == null) {
            showPrompt(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (activity == resumedActivity) {
            resumedActivity = null;
        }
        if (activity == promptActivity) {
            prompt.dismiss();
            prompt = null;
            promptActivity = null;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities--;
        changingConfigurations = activity.isChangingConfigurations();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    private void showPrompt(final Activity activity) {
        final EditText input = new EditText(activity);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        input.setHint("Passcode");
        FrameLayout container = new FrameLayout(activity);
        int padding = (int) (20 * activity.getResources().getDisplayMetrics().density);
        container.setPadding(padding, padding / 2, padding, 0);
        container.addView(input);

        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("Enter passcode")
                .setView(container)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        // The button's own listener would close the dialog on any input, so it is replaced once
        // the dialog is showing.
        dialog.setOnShowListener(shownDialog -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> {
            String passcode = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(PASSCODE_KEY, null);
            if (input.getText().toString().equals(passcode)) {
                locked = false;
                dialog.dismiss();
                prompt = null;
                promptActivity = null;
            } else {
                input.setText("");
                input.setError("Wrong passcode");
            }
        }));
        prompt = dialog;
        promptActivity = activity;
        dialog.show();
    }
}
