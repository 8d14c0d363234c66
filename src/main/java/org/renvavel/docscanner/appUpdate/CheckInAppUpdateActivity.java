/*
 * Tells the user that a newer version is in the store. The update button opens the app's store
 * page (the Play Store app, else its web page). When the store's version is only a little newer
 * ('isDifferenceMoreThanOne' false) the user may also go on with this version, to the privacy
 * policy if it is not yet accepted, else to the documents screen; when it is far ahead only the
 * update is offered.
 */
package org.renvavel.docscanner.appUpdate;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.scanlibrary.common.BaseActivity;

import org.renvavel.docscanner.MainActivity;
import org.renvavel.docscanner.PrivacyPolicyActivity;
import org.renvavel.docscanner.R;
import org.renvavel.docscanner.SplashActivity;

public class CheckInAppUpdateActivity extends BaseActivity {

    Button updateBtn;
    TextView laterTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_in_app_update);
        boolean isDifferenceMoreThanOne = getIntent().getBooleanExtra("isDifferenceMoreThanOne", false);
        updateBtn = findViewById(R.id.updateBtn);
        laterTv = findViewById(R.id.laterTv);
        updateBtn.setOnClickListener(this);
        laterTv.setOnClickListener(this);
        laterTv.setVisibility(isDifferenceMoreThanOne ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v == updateBtn) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
            }
        } else if (v == laterTv) {
            boolean accepted = getSharedPreferences(SplashActivity.pref, Context.MODE_PRIVATE)
                    .getBoolean(SplashActivity.privacy_policy, false);
            Intent intent = new Intent(this, accepted ? MainActivity.class : PrivacyPolicyActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void replaceView() {

    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }
}
