/*
 * Tests for the billing cache: an in-memory Room AppDatabase is built before each test and closed
 * after, and its BillingDao is exercised directly. LiveData queries are read by observing them and
 * idling the main looper. Purchases must come back grouped under their SKU, and the purchased flag
 * must follow inserts into and clearing of the purchase table. A last test checks that
 * InAppBillingApp.onCreate copies the stored SHOW_ADS_PREF into Constants.SHOW_ADS, and that ads
 * are shown when the preference is absent.
 */
package com.bratabex.inappbilling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.room.Room;


import com.bratabex.inappbilling.app.InAppBillingApp;
import com.bratabex.inappbilling.room.dao.BillingDao;
import com.bratabex.inappbilling.room.database.AppDatabase;
import com.bratabex.inappbilling.room.entity.BillingPurchaseDetails;
import com.bratabex.inappbilling.room.entity.BillingSkuDetails;
import com.bratabex.inappbilling.room.entity.BillingSkuRelatedPurchases;
import com.scanlibrary.common.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingCacheTest {

    private AppDatabase database;
    private BillingDao dao;

    @Before
    public void openDatabase() {
        // allowMainThreadQueries lets the DAO run on the test thread. Running the query executor
        // inline means LiveData queries finish synchronously, so their value is ready once the
        // looper idles.
        database = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase.class)
                .allowMainThreadQueries()
                .setQueryExecutor(Runnable::run)
                .build();
        dao = database.getBillingDao();
    }

    @After
    public void closeDatabase() {
        database.close();
    }

    /**
     * Collects every emission and returns the last one; if nothing was emitted, get(-1) throws
     * IndexOutOfBoundsException.
     */
    private static <T> T value(LiveData<T> liveData) {
        List<T> values = new ArrayList<>();
        liveData.observeForever(values::add);
        ShadowLooper.idleMainLooper();
        return values.get(values.size() - 1);
    }

    private static BillingSkuDetails sku(String id) {
        BillingSkuDetails sku = new BillingSkuDetails();
        sku.skuID = id;
        sku.skuType = "inapp";
        sku.skuPrice = "$1.99";
        sku.originalJson = "{}";
        return sku;
    }

    /**
     * The order id is derived from the token, so token "a" gives "order-a".
     */
    private static BillingPurchaseDetails purchase(String token, String skuId, long time) {
        BillingPurchaseDetails purchase = new BillingPurchaseDetails();
        purchase.purchaseToken = token;
        purchase.orderID = "order-" + token;
        purchase.skuID = skuId;
        purchase.purchaseTime = time;
        return purchase;
    }

    /**
     * app_premium_feature has no purchases and is left out of the grouping, so only two entries
     * come back: one_apple with 2 purchases and monthly with 1.
     */
    @Test
    public void purchasesAreReadBackPerSku() {
        dao.insertSkuDetails(Arrays.asList(sku("one_apple"), sku("monthly"), sku("app_premium_feature")));
        dao.insertPurchaseDetails(Arrays.asList(purchase("a", "one_apple", 1L), purchase("b", "one_apple", 2L),
                purchase("c", "monthly", 3L)));

        List<BillingSkuRelatedPurchases> related = value(dao.getSkuRelatedPurchases());

        assertEquals(2, related.size());
        for (BillingSkuRelatedPurchases skuPurchases : related) {
            int expected = skuPurchases.billingSkuDetails.skuID.equals("one_apple") ? 2 : 1;
            assertEquals(expected, skuPurchases.billingPurchaseDetails.size());
            for (BillingPurchaseDetails purchase : skuPurchases.billingPurchaseDetails) {
                assertEquals(skuPurchases.billingSkuDetails.skuID, purchase.skuID);
            }
        }
        assertEquals("$1.99", value(dao.getSkuDetails("monthly")).skuPrice);
    }

    @Test
    public void isPurchasedFollowsThePurchaseTable() {
        dao.insertSkuDetails(Arrays.asList(sku("monthly")));
        assertFalse(value(dao.getIsThisSkuPurchased("monthly")));

        dao.insertPurchaseDetails(Arrays.asList(purchase("c", "monthly", 3L)));
        assertTrue(value(dao.getIsThisSkuPurchased("monthly")));

        // Clears the purchases of that SKU, so the flag turns false again.
        dao.nukeBillingPurchaseTable("monthly");
        assertFalse(value(dao.getIsThisSkuPurchased("monthly")));
    }

    @Test
    public void applicationReadsTheStoredAdPreference() {
        InAppBillingApp app = (InAppBillingApp) RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so onCreate reads the new value; clearing the preferences
        // shows that a missing key means ads are shown.
        app.getSharedPreferences("My_Pref", Context.MODE_PRIVATE).edit().putBoolean("SHOW_ADS_PREF", false).commit();
        app.onCreate();
        assertFalse(Constants.SHOW_ADS);

        app.getSharedPreferences("My_Pref", Context.MODE_PRIVATE).edit().clear().commit();
        app.onCreate();
        assertTrue(Constants.SHOW_ADS);
    }
}
