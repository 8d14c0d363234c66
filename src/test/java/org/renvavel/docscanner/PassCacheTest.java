/*
 * A pass counts only from a purchase row in the billing cache: a one-day pass bought 10 hours ago
 * turns ads off on the splash, one bought two days ago leaves them on. The store service is
 * absent here, so nothing else can change the cache.
 */
package org.renvavel.docscanner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.bratabex.inappbilling.room.dao.BillingDao;
import com.bratabex.inappbilling.room.database.AppDatabase;
import com.bratabex.inappbilling.room.entity.BillingPurchaseDetails;
import com.bratabex.inappbilling.room.entity.BillingSkuDetails;
import com.bratabex.inappbilling.util.DateTimeUtil;
import com.scanlibrary.common.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PassCacheTest {

    /** Caches a one-day pass bought ageMillis ago, runs the splash until it has read the cache. */
    private static boolean showAdsAfterPassBought(long ageMillis) throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        BillingDao dao = AppDatabase.getInstance(context).getBillingDao();
        BillingSkuDetails sku = new BillingSkuDetails();
        sku.skuID = "one_apple";
        BillingPurchaseDetails purchase = new BillingPurchaseDetails();
        purchase.purchaseToken = "token";
        purchase.skuID = "one_apple";
        purchase.purchaseTime = System.currentTimeMillis() - ageMillis;
        Thread writer = new Thread(() -> {
            dao.insertSkuDetails(Collections.singletonList(sku));
            dao.insertPurchaseDetails(Collections.singletonList(purchase));
        });
        writer.start();
        writer.join();
        Constants.SHOW_ADS = true;

        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        try {
            for (int i = 0; i < 100 && MainActivity.skuProductsAndPurchasesList.isEmpty(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertFalse(MainActivity.skuProductsAndPurchasesList.isEmpty());
            assertTrue(Constants.SHOW_ADS == context.getSharedPreferences("My_Pref", Context.MODE_PRIVATE)
                    .getBoolean("SHOW_ADS_PREF", !Constants.SHOW_ADS));
            return Constants.SHOW_ADS;
        } finally {
            // Its cache observer would otherwise go on hearing of the next test's rows.
            splash.destroy();
        }
    }

    @Test
    public void passInsideItsDayTurnsAdsOff() throws Exception {
        assertFalse(showAdsAfterPassBought(10 * 60 * 60 * 1000L));
    }

    @Test
    public void passPastItsDayLeavesAdsOn() throws Exception {
        assertTrue(showAdsAfterPassBought(2 * DateTimeUtil.ONE_DAY_IN_MILLIS));
    }
}
