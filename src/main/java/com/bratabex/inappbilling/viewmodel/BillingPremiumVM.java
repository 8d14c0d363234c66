/*
 * Presents the premium feature in its dialog (dialog_billing_premium): the feature's SKU details
 * and whether it is bought, as the billing cache holds them, and a buy button that opens the
 * store's purchase screen for it through BillingVM.
 */
package com.bratabex.inappbilling.viewmodel;

import android.app.Activity;
import android.view.View;

import androidx.lifecycle.LiveData;

import com.bratabex.inappbilling.room.dao.BillingDao;
import com.bratabex.inappbilling.room.database.AppDatabase;
import com.bratabex.inappbilling.room.entity.BillingSkuDetails;

public class BillingPremiumVM {

    public static final String SKU_PREMIUM = "app_premium_feature";

    public final LiveData<BillingSkuDetails> skuDetails;
    public final LiveData<Boolean> isPurchased;

    private final Activity activity;
    private final BillingVM billingVM;

    public BillingPremiumVM(Activity activity, BillingVM billingVM) {
        this.activity = activity;
        this.billingVM = billingVM;
        BillingDao billingDao = AppDatabase.getInstance(activity).getBillingDao();
        skuDetails = billingDao.getSkuDetails(SKU_PREMIUM);
        isPurchased = billingDao.getIsThisSkuPurchased(SKU_PREMIUM);
    }

    public void onClick(View view) {
        billingVM.launchBillingFlow(activity, skuDetails.getValue());
    }
}
