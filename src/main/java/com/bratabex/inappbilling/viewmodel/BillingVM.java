/*
 * Keeps the billing cache (Room) in step with the store's billing service. Bound to a screen's
 * lifecycle, it connects when the screen is created and lets go when it is destroyed. Once
 * connected it asks for the details of the products on sale (the one-day pass and the premium
 * feature) and for the owned one-time products and subscriptions: those details and each owned
 * SKU's details and purchases are written to the cache, the purchases of a cached subscription
 * that the store no longer reports (it has ended) are deleted, and new purchases are
 * acknowledged. One-time passes stay cached, as they run out by their purchase time. Purchases
 * the store reports later (onPurchasesUpdated) are stored the same way. When the service is
 * missing or answers with an error the cache is left as it is, so the app stays as paid or unpaid
 * as the cache says.
 * launchBillingFlow opens the store's purchase screen for a cached product; a purchase that fails
 * (other than one the user cancels) is told to the screen's BillingUpdatesListener.
 */
package com.bratabex.inappbilling.viewmodel;

import android.app.Activity;
import android.app.Application;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.bratabex.inappbilling.billing.BillingUpdatesListener;
import com.bratabex.inappbilling.room.dao.BillingDao;
import com.bratabex.inappbilling.room.database.AppDatabase;
import com.bratabex.inappbilling.room.entity.BillingPurchaseDetails;
import com.bratabex.inappbilling.room.entity.BillingSkuDetails;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import timber.log.Timber;

public class BillingVM extends AndroidViewModel implements LifecycleObserver, PurchasesUpdatedListener,
        BillingClientStateListener {

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private BillingClient billingClient;
    private BillingUpdatesListener billingUpdatesListener;

    public BillingVM(@NonNull Application application) {
        super(application);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate() {
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(getApplication()).enablePendingPurchases().setListener(this).build();
            billingClient.startConnection(this);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        if (billingClient != null) {
            billingClient.endConnection();
            billingClient = null;
        }
        billingUpdatesListener = null;
    }

    public void setBillingUpdatesListener(BillingUpdatesListener billingUpdatesListener) {
        this.billingUpdatesListener = billingUpdatesListener;
    }

    /**
     * Opens the store's purchase screen for the product whose details the cache holds. The store
     * answers through onPurchasesUpdated, errors included.
     */
    public void launchBillingFlow(Activity activity, BillingSkuDetails skuDetails) {
        try {
            billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder()
                    .setSkuDetails(new SkuDetails(skuDetails.originalJson)).build());
        } catch (JSONException | IllegalArgumentException e) {
            onBillingError(e.getMessage());
        }
    }

    private void onBillingError(String errorMessage) {
        if (billingUpdatesListener != null) {
            billingUpdatesListener.onBillingError(errorMessage);
        }
    }

    @Override
    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Timber.i("billing unavailable: %s", billingResult.getDebugMessage());
            return;
        }
        for (String skuType : new String[]{BillingClient.SkuType.INAPP, BillingClient.SkuType.SUBS}) {
            billingClient.queryPurchasesAsync(skuType, (result, purchases) -> {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    acknowledge(purchases);
                    storePurchases(skuType, purchases, true);
                }
            });
        }
        storeSkuDetails(BillingClient.SkuType.INAPP, Arrays.asList("one_apple", BillingPremiumVM.SKU_PREMIUM),
                new ArrayList<>(), false);
    }

    @Override
    public void onBillingServiceDisconnected() {
        Timber.i("billing service disconnected");
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null
                && billingClient != null) {
            acknowledge(purchases);
            for (String skuType : new String[]{BillingClient.SkuType.INAPP, BillingClient.SkuType.SUBS}) {
                storePurchases(skuType, purchases, false);
            }
        } else if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK
                && billingResult.getResponseCode() != BillingClient.BillingResponseCode.USER_CANCELED) {
            onBillingError(billingResult.getDebugMessage());
        }
    }

    /** Acknowledges the completed purchases not acknowledged yet, as the store asks. */
    private void acknowledge(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken()).build(), result ->
                        Timber.i("acknowledged: %s", result.getResponseCode()));
            }
        }
    }

    /**
     * Writes the completed purchases and the details of their SKUs (of the given type) to the
     * cache. With wholeList true the purchases are all the store owns of that type, and for
     * subscriptions the cached purchases of SKUs missing from them are deleted.
     */
    private void storePurchases(String skuType, List<Purchase> purchases, boolean wholeList) {
        List<String> skus = new ArrayList<>();
        List<BillingPurchaseDetails> purchaseDetailsList = new ArrayList<>();
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                continue;
            }
            for (String sku : purchase.getSkus()) {
                BillingPurchaseDetails details = new BillingPurchaseDetails();
                details.purchaseToken = purchase.getPurchaseToken();
                details.orderID = purchase.getOrderId();
                details.skuID = sku;
                details.purchaseTime = purchase.getPurchaseTime();
                purchaseDetailsList.add(details);
                skus.add(sku);
            }
        }
        boolean prune = wholeList && BillingClient.SkuType.SUBS.equals(skuType);
        if (skus.isEmpty()) {
            if (prune) {
                executor.execute(() -> writeCache(skuType, new ArrayList<>(), new ArrayList<>(), skus, true));
            }
            return;
        }
        storeSkuDetails(skuType, skus, purchaseDetailsList, prune);
    }

    /** Writes the details of the SKUs (of the given type) and the purchases of those SKUs to the cache. */
    private void storeSkuDetails(String skuType, List<String> skus, List<BillingPurchaseDetails> purchaseDetailsList,
                                 boolean prune) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skus).setType(skuType).build();
        billingClient.querySkuDetailsAsync(params, (result, skuDetailsList) -> {
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                return;
            }
            List<BillingSkuDetails> skuDetails = new ArrayList<>();
            List<String> typedSkus = new ArrayList<>();
            if (skuDetailsList != null) {
                for (SkuDetails item : skuDetailsList) {
                    BillingSkuDetails details = new BillingSkuDetails();
                    details.skuID = item.getSku();
                    details.skuType = item.getType();
                    details.skuPrice = item.getPrice();
                    details.originalJson = item.getOriginalJson();
                    skuDetails.add(details);
                    typedSkus.add(item.getSku());
                }
            }
            List<BillingPurchaseDetails> typedPurchases = new ArrayList<>();
            for (BillingPurchaseDetails details : purchaseDetailsList) {
                if (typedSkus.contains(details.skuID)) {
                    typedPurchases.add(details);
                }
            }
            executor.execute(() -> writeCache(skuType, skuDetails, typedPurchases, typedSkus, prune));
        });
    }

    private void writeCache(String skuType, List<BillingSkuDetails> skuDetails, List<BillingPurchaseDetails> purchases,
                            List<String> skus, boolean prune) {
        AppDatabase database = AppDatabase.getInstance(getApplication());
        BillingDao billingDao = database.getBillingDao();
        if (prune) {
            try (Cursor cursor = database.query("select sku_id from billing_sku_details where sku_type = ?",
                    new Object[]{skuType})) {
                while (cursor.moveToNext()) {
                    if (!skus.contains(cursor.getString(0))) {
                        billingDao.nukeBillingPurchaseTable(cursor.getString(0));
                    }
                }
            }
        }
        billingDao.insertSkuDetails(skuDetails);
        billingDao.insertPurchaseDetails(purchases);
    }

    @Override
    protected void onCleared() {
        onDestroy();
        executor.shutdown();
    }
}
