/*
 * Shows the privacy policy on the first start. Accepting stores the choice in "My_Pref" under
 * SplashActivity.privacy_policy, which the splash reads to go straight to the documents screen
 * from then on, and opens MainActivity. Declining closes the app.
 */
package org.renvavel.docscanner;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.scanlibrary.common.BaseActivity;

public class PrivacyPolicyActivity extends BaseActivity {

    Button acceptBtn, declineBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        acceptBtn = findViewById(R.id.acceptBtn);
        declineBtn = findViewById(R.id.declineBtn);
        acceptBtn.setOnClickListener(this);
        declineBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == acceptBtn) {
            getSharedPreferences(SplashActivity.pref, Context.MODE_PRIVATE).edit()
                    .putBoolean(SplashActivity.privacy_policy, true).apply();
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            finish();
        } else if (v == declineBtn) {
            finishAffinity();
        }
    }

    @Override
    public void replaceView() {

    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }
}
