/*
 * Shows a splash screen with the version text, today's date and month, and a progress bar. A
 * background thread moves the bar from 0 to 100 and then routes the user on. Meanwhile it asks
 * UpdateManager for the newest available version code and observes SKU purchases through the
 * billing view models. A one-day or thirty-day purchase that is still running turns
 * Constants.SHOW_ADS off, and the flag is stored in "My_Pref" under SHOW_ADS_PREF. goToMainPage
 * picks the update screen, the privacy policy or the main screen from availableVersionCode and the
 * stored policy acceptance. The skip text calls it early.
 */
package org.renvavel.docscanner;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.bratabex.inappbilling.room.entity.BillingPurchaseDetails;
import com.bratabex.inappbilling.room.entity.BillingSkuRelatedPurchases;
import com.bratabex.inappbilling.util.DateTimeUtil;
import com.bratabex.inappbilling.viewmodel.BillingVM;
import com.bratabex.inappbilling.viewmodel.ProductsAndPurchasesVM;
import com.scanlibrary.common.BaseActivity;
import com.scanlibrary.common.Constants;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.renvavel.docscanner.appUpdate.CheckInAppUpdateActivity;
import org.renvavel.docscanner.appUpdate.UpdateManager;
import org.renvavel.docscanner.helper.Utils;

import timber.log.Timber;

public class SplashActivity extends BaseActivity {
    RelativeLayout rectangleAdContainer;
    public static final String pref = "My_Pref";
    public static final String privacy_policy = "privacy_policy";
    SharedPreferences sharedpreferences;
    /**
     * Loaded from "My_Pref" in onCreate; false sends the user to PrivacyPolicyActivity instead of
     * MainActivity.
     */
    public boolean privcayPolicyAccepted = false;
    boolean mainActivityStarted = false;
    TextView appVersionTv;
    TextView skipTv;
    UpdateManager mUpdateManager;
    /**
     * Stays 0 until the UpdateManager callback fires, and 0 routes the user as if no newer version
     * exists.
     */
    int availableVersionCode = 0;
    boolean showAds;

    TextView dateTimeTodayTv,monthTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen_layout);
        appVersionTv = findViewById(R.id.appVersionTv);
        appVersionTv.setText("v1.0.141");
        mUpdateManager = UpdateManager.Builder(this);
        // The version code arrives asynchronously. It only affects routing if it arrives before
        // goToMainPage runs.
        mUpdateManager.getAvailableVersionCode(appVersionCode -> availableVersionCode = appVersionCode);
        sharedpreferences = getSharedPreferences(pref,
                Context.MODE_PRIVATE);
        privcayPolicyAccepted = sharedpreferences.getBoolean(privacy_policy,false);
        getSharedPreferences("My_Pref", Context.MODE_PRIVATE);

        // When MainActivity.packageName matches this app's package, ads are switched off at once
        // and the choice is persisted.
        if(MainActivity.packageName.equals(getPackageName())){
            Constants.SHOW_ADS = false;
            SharedPreferences sp = getSharedPreferences("My_Pref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("SHOW_ADS_PREF", Constants.SHOW_ADS);
            editor.apply();
        }

        // Resets the shared purchase list before the observer fills it from the billing data.
        MainActivity.skuProductsAndPurchasesList = new ArrayList<>();

        dateTimeTodayTv = findViewById(R.id.dateTimeTodayTv);
        monthTv = findViewById(R.id.monthTv);
        skipTv = findViewById(R.id.skipTv);
        skipTv.setOnClickListener(v -> goToMainPage());
        BillingVM mBillingVM = ViewModelProviders.of(this).get(BillingVM.class);
        ProductsAndPurchasesVM mProductsAndPurchasesVM = ViewModelProviders.of(this).get(
                ProductsAndPurchasesVM.class);
        getLifecycle().addObserver(mProductsAndPurchasesVM);
        getLifecycle().addObserver(mProductsAndPurchasesVM);
        getLifecycle().addObserver(mBillingVM);
        // The observer runs whenever the purchase list changes while this activity is active, and
        // each run rewrites the ad preference.
        mProductsAndPurchasesVM.getSkuProductsAndPurchasesList().observe(this,
                skuProductsAndPurchasesObserver);

        Date time = Calendar.getInstance().getTime();
        String dayAndTime = Utils.splitDateTime(time.toString());
        String month = Utils.getMonth(time.toString());
        dateTimeTodayTv.setText(dayAndTime);
        monthTv.setText(month);
        rectangleAdContainer = ((RelativeLayout) findViewById(R.id.rectangleAdContainer));

        pb = findViewById(R.id.pb);
        showProgressbar();


       }

    private int progressStatus = 0;
    /**
     * Created during construction on the main thread, so runnables posted to it run on the UI
     * thread where the ProgressBar may be touched.
     */
    private Handler handler = new Handler();
    ProgressBar pb;

    /**
     * Adds 1 per step and sleeps 10 ms, or 20 ms when showAds is true. The 100 steps therefore
     * take about 1 s, or about 2 s. Each step posts a UI update, and the update that sees 100
     * triggers routing.
     */
    private void showProgressbar(){
        new Thread(() -> {
            while (progressStatus < 100) {
                // Update the progress status
                progressStatus +=1;
                final int currentProgress = progressStatus;

                // Sleep longer when ads are shown
                try {
                    if(showAds){
                        Thread.sleep(20);
                    }else{
                        Thread.sleep(10);
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Update the progress bar
                handler.post(() -> {
                    pb.setProgress(currentProgress);
                    // If task execution completed
                    if (currentProgress == 100) {
                        goToMainPage();
                    }
                });
            }
        }).start();
    }


    @Override
    public void replaceView() {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * 142 is compared with the store's available version code. For example, 142 or 0 takes the
     * normal path; 145 opens the update screen with the flag false, since 145-142=3. A value of
     * 150 sets the flag true, since 8>5. Every branch clears the stack and finishes the splash.
     */
    public void goToMainPage() {
        Timber.i("version code%s", String.valueOf(142));
        if (availableVersionCode <= 142) {
            if (!mainActivityStarted) {
                mainActivityStarted = true;
                // Users who accepted the privacy policy go to MainActivity; everyone else sees the
                // policy screen first.
                if (privcayPolicyAccepted) {
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
                } else {
                    Intent intent = new Intent(this, PrivacyPolicyActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
                }
                finish();
            }
        } else if (!mainActivityStarted) {
            mainActivityStarted = true;
            Intent intent = new Intent(this, CheckInAppUpdateActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (availableVersionCode - 142 > 5) {
                intent.putExtra("isDifferenceMoreThanOne", true);
            } else {
                intent.putExtra("isDifferenceMoreThanOne", false);
            }
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }




    /**
     * Uses the last purchase in the list, adds one day to its purchase time, and turns ads off if
     * that moment is still in the future. For example, a purchase made 10 hours ago still has 14
     * hours left. An empty list leaves SHOW_ADS unchanged.
     */
    private void checkOneDayPassPurchaseStatus(List<BillingPurchaseDetails> skuPurchaseList){
        if(skuPurchaseList.size() <= 0){
            return;
        }
        long ONE_DAY_IN_MILLIS = DateTimeUtil.ONE_DAY_IN_MILLIS;
        long latestMilliseconds = skuPurchaseList.get(skuPurchaseList.size() - 1).purchaseTime
                + ONE_DAY_IN_MILLIS;
        String latestDateTime = DateTimeUtil.getDateTime(latestMilliseconds);
        if(DateTimeUtil.isDateTimePast(latestMilliseconds)){
            return;
        }else{
            Constants.SHOW_ADS = false;
        }
    }

    /**
     * Same check with a thirty-day window. For example, a purchase made 29 days ago still counts,
     * while one made 31 days ago does not. Neither check ever turns ads back on.
     */
    private void checkMonthlySubscriptionPurchaseStatus(List<BillingPurchaseDetails> skuPurchaseList){
        if(skuPurchaseList.size() <= 0){
            return;
        }
        long THIRTY_DAYS_IN_MILLIS = DateTimeUtil.THIRTY_DAYS_IN_MILLIS;
        long latestMilliseconds = skuPurchaseList.get(skuPurchaseList.size() - 1).purchaseTime
                + THIRTY_DAYS_IN_MILLIS;
        String latestDateTime = DateTimeUtil.getDateTime(latestMilliseconds);
        if(DateTimeUtil.isDateTimePast(latestMilliseconds)){
            return;
        }else{
            Constants.SHOW_ADS = false;
        }
    }

    /**
     * Observes the purchases and products related to SKUs and updates the ads preference.
     */
    private Observer<List<BillingSkuRelatedPurchases>> skuProductsAndPurchasesObserver = skuProductsAndPurchases -> {
            // The SKU "one_apple" is checked as a one-day pass and every other SKU as a thirty-day
            // one. A null or empty list skips the checks, yet the preference is still rewritten
            // below.
            if (skuProductsAndPurchases != null && skuProductsAndPurchases.size() > 0) {
                MainActivity.skuProductsAndPurchasesList.clear();
                MainActivity.skuProductsAndPurchasesList.addAll(skuProductsAndPurchases);
                for(BillingSkuRelatedPurchases purchases : MainActivity.skuProductsAndPurchasesList){
                    if(purchases.billingSkuDetails.skuID.equals("one_apple")){
                        checkOneDayPassPurchaseStatus(purchases.billingPurchaseDetails);
                    }else{
                        checkMonthlySubscriptionPurchaseStatus(purchases.billingPurchaseDetails);
                    }
                }
            }
            updateAdsPrf();
    };

    /**
     * Persists the current SHOW_ADS value for other screens. While ads remain on, it also writes a
     * default PDF footer and a default password into "settingPref", replacing any values stored
     * there.
     */
    private void updateAdsPrf(){
        SharedPreferences sp = getSharedPreferences("My_Pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("SHOW_ADS_PREF", Constants.SHOW_ADS);
        editor.apply();

        if(Constants.SHOW_ADS){
            SharedPreferences prf = getSharedPreferences("settingPref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor1 = prf.edit();
            editor1.putString("pdfFooterText", "Created By: " +  getResources().getString(R.string.app_name)+" (A-One Scanner)");
            editor1.putString("pdfPassword", "123456");
            editor1.apply();
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public void onClick(View v) {

    }
}
