/*
 * The store screens read the billing cache, filled here by the test: the store lists the cached
 * products with their prices, a product with a running pass shows as purchased (and on the
 * upgrade page as active), buying on the store (which answers unpaid here) changes nothing, and
 * the premium dialog shows its cached price. With Play Billing's service there (a stand-in that
 * offers the pass and the premium feature, owns nothing and sells nothing), the store lists the
 * pass and the premium dialog its price, and buying still fails. The store's splash opens the
 * upgrade page.
 */
package com.bratabex.inappbilling.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bratabex.inappbilling.room.dao.BillingDao;
import com.bratabex.inappbilling.room.database.AppDatabase;
import com.bratabex.inappbilling.room.entity.BillingPurchaseDetails;
import com.bratabex.inappbilling.room.entity.BillingSkuDetails;
import com.bratabex.inappbilling.util.DateTimeUtil;
import com.bratabex.inappbilling.view.activity.HomeActivity;
import com.bratabex.inappbilling.view.activity.SplashActivity;
import com.bratabex.inappbilling.view.activity.StoreActivity;
import com.scanlibrary.common.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvavel.docscanner.DocumentsListActivityTest;
import org.renvavel.docscanner.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/**
 * The screens and these tests share the AppDatabase singleton, so rows written here are what the
 * store, upgrade page and premium dialog read.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    private BillingDao dao;

    /**
     * Tables are cleared off the main thread before each test. The static SHOW_ADS is reset
     * because several tests assert it stays true after a failed purchase.
     */
    @Before
    public void emptyCache() throws InterruptedException {
        AppDatabase database = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        dao = database.getBillingDao();
        inBackground(database::clearAllTables);
        Constants.SHOW_ADS = true;
    }

    /** Room refuses the main thread; the cache is written as BillingVM writes it, from another. */
    private static void inBackground(Runnable write) throws InterruptedException {
        Thread writer = new Thread(write);
        writer.start();
        // join blocks until the write is done, so the rows exist before any screen opens.
        writer.join();
    }

    private static BillingSkuDetails sku(String id, String title, String price) {
        BillingSkuDetails sku = new BillingSkuDetails();
        sku.skuID = id;
        sku.skuType = "inapp";
        sku.skuPrice = price;
        // Builds JSON by concatenation: for one_apple it gives
        // {"productId":"one_apple","type":"inapp","price":"$0.99","title":"One-day pass"}. The
        // title is stored only here, and the rows' product names are checked against it.
        sku.originalJson = "{\"productId\":\"" + id + "\",\"type\":\"inapp\",\"price\":\"" + price
                + "\",\"title\":\"" + title + "\"}";
        return sku;
    }

    /**
     * Play Billing's service as the Play Store answers a new user: it is there (billing is
     * supported), gives the details of the products on sale that are asked for, owns nothing, and
     * answers anything else, a purchase too, with "billing unavailable".
     */
    private static class PlayBilling extends Binder {
        /**
         * Only these two products are answered, so a request for thirty_oranges returns no
         * details.
         */
        private static final Map<String, BillingSkuDetails> ON_SALE = Map.of(
                "one_apple", sku("one_apple", "One-day pass", "$0.99"),
                "app_premium_feature", sku("app_premium_feature", "Premium", "$9.99"));

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            // An AIDL reply starts with the no-exception header, which the calling proxy reads
            // before any result.
            reply.writeNoException();
            if (code == 1) { // isBillingSupported
                reply.writeInt(0);
                return true;
            }
            Bundle answer = new Bundle();
            // Codes 9 and 901 answer 0 and every other code answers 3. A purchase request
            // therefore gets 3, which is why buying fails.
            answer.putInt("RESPONSE_CODE", code == 9 || code == 901 ? 0 : 3); // the owned purchases, SKU details
            ArrayList<String> details = new ArrayList<>();
            // Reads the request in the order the caller wrote it, interface token first. Each read
            // must line up, or readBundle would read the wrong bytes.
            if (code == 901) { // version, package, type, then the SKUs asked for
                data.enforceInterface("com.android.vending.billing.IInAppBillingService");
                data.readInt();
                data.readString();
                data.readString();
                data.readInt();
                for (String sku : data.readBundle().getStringArrayList("ITEM_ID_LIST")) {
                    if (ON_SALE.containsKey(sku)) {
                        details.add(ON_SALE.get(sku).originalJson);
                    }
                }
            }
            // Every answer carries empty owned-purchase lists, so no product ever shows as owned.
            answer.putStringArrayList("DETAILS_LIST", details);
            for (String owned : new String[]{"INAPP_PURCHASE_ITEM_LIST", "INAPP_PURCHASE_DATA_LIST", "INAPP_DATA_SIGNATURE_LIST"}) {
                answer.putStringArrayList(owned, new ArrayList<>());
            }
            // The 1 marks a non-null parcelable result, as AIDL expects before the Bundle itself.
            reply.writeInt(1);
            answer.writeToParcel(reply, 0);
            return true;
        }
    }

    /** Puts the stand-in where the billing client looks for the Play Store's billing service. */
    private static void installPlayBilling() throws Exception {
        // Registering the service component and a filter for the BIND action lets the intent
        // resolve. The bind mapping then hands back the PlayBilling binder; setComponent also
        // changes bind itself.
        Context app = RuntimeEnvironment.getApplication();
        ComponentName service = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(service, new IntentFilter(bind.getAction()));
        shadowOf(RuntimeEnvironment.getApplication())
                .setComponentNameAndServiceForBindServiceForIntent(bind.setComponent(service), service, new PlayBilling());
    }

    /**
     * The purchase time is now minus the age. At two days old, a one-day pass has expired while a
     * thirty-day pass still has 28 days left.
     */
    private void cachePurchase(String skuId, long ageMillis) throws InterruptedException {
        BillingPurchaseDetails purchase = new BillingPurchaseDetails();
        purchase.purchaseToken = "token-" + skuId;
        purchase.skuID = skuId;
        purchase.purchaseTime = System.currentTimeMillis() - ageMillis;
        inBackground(() -> dao.insertPurchaseDetails(Arrays.asList(purchase)));
    }

    /** Opens the screen and waits until its list shows the given number of rows. */
    private static <T extends Activity> T open(Class<T> screen, int listId, int rows) throws InterruptedException {
        // setup() runs the lifecycle to resumed; the wait covers the list being filled after the
        // cache is read.
        T activity = Robolectric.buildActivity(screen).setup().get();
        RecyclerView list = activity.findViewById(listId);
        DocumentsListActivityTest.waitFor(() -> list.getAdapter() != null && list.getChildCount() == rows);
        return activity;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Of the three cached SKUs, the store lists two rows: the passes. Each row's price must match
     * its title, the buy button must show, and the purchased label must stay hidden; the
     * empty-list label stays hidden too.
     */
    @Test
    public void storeListsTheCachedProductsWithTheirPrices() throws Exception {
        inBackground(() -> dao.insertSkuDetails(Arrays.asList(sku("one_apple", "One-day pass", "$0.99"),
                sku("thirty_oranges", "Thirty-day pass", "$2.99"), sku("app_premium_feature", "Premium", "$9.99"))));

        StoreActivity store = open(StoreActivity.class, R.id.rv_store_items, 2);
        RecyclerView list = store.findViewById(R.id.rv_store_items);
        for (int i = 0; i < 2; i++) {
            View row = list.getChildAt(i);
            boolean apple = text(row, R.id.tv_product_name).equals("One-day pass");
            assertEquals(apple ? "$0.99" : "$2.99", text(row, R.id.tv_product_price));
            assertEquals(View.VISIBLE, row.findViewById(R.id.btn_product_buy).getVisibility());
            assertEquals(View.GONE, row.findViewById(R.id.tv_is_purchased).getVisibility());
        }
        assertEquals(View.GONE, store.findViewById(R.id.tv_no_products).getVisibility());
    }

    /**
     * The purchase is answered as failed. Ads stay on in memory and in the preference, whose
     * default of true also passes when the key is absent. After a second of looper time, the row
     * still offers buying, and the upgrade page shows its no-purchases label.
     */
    @Test
    public void buyingOnTheUnpaidStoreLeavesTheAppUnpaid() throws Exception {
        inBackground(() -> dao.insertSkuDetails(Arrays.asList(sku("one_apple", "One-day pass", "$0.99"))));
        StoreActivity store = open(StoreActivity.class, R.id.rv_store_items, 1);
        RecyclerView list = store.findViewById(R.id.rv_store_items);

        list.getChildAt(0).findViewById(R.id.btn_product_buy).performClick();
        DocumentsListActivityTest.waitFor(() -> ShadowToast.getLatestToast() != null);

        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Purchase failed"));
        assertTrue(Constants.SHOW_ADS);
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("My_Pref", Context.MODE_PRIVATE)
                .getBoolean("SHOW_ADS_PREF", true));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.btn_product_buy).getVisibility());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.tv_is_purchased).getVisibility());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        DocumentsListActivityTest.waitFor(() -> home.findViewById(R.id.tv_no_purchases).getVisibility() == View.VISIBLE);
    }

    /**
     * Both passes were bought two days ago. In the store the thirty-day pass shows as purchased
     * with no buy button, while the expired one-day pass offers buying again. The upgrade page
     * marks them "Active until" and "Expired on".
     */
    @Test
    public void aCachedPurchaseShowsAsPurchasedWhileItsPassRuns() throws Exception {
        inBackground(() -> dao.insertSkuDetails(Arrays.asList(sku("one_apple", "One-day pass", "$0.99"),
                sku("thirty_oranges", "Thirty-day pass", "$2.99"))));
        cachePurchase("one_apple", 2 * DateTimeUtil.ONE_DAY_IN_MILLIS);
        cachePurchase("thirty_oranges", 2 * DateTimeUtil.ONE_DAY_IN_MILLIS);

        RecyclerView storeList = open(StoreActivity.class, R.id.rv_store_items, 2).findViewById(R.id.rv_store_items);
        for (int i = 0; i < 2; i++) {
            View row = storeList.getChildAt(i);
            boolean running = text(row, R.id.tv_product_name).equals("Thirty-day pass");
            assertEquals(running ? View.VISIBLE : View.GONE, row.findViewById(R.id.tv_is_purchased).getVisibility());
            assertEquals(running ? View.GONE : View.VISIBLE, row.findViewById(R.id.btn_product_buy).getVisibility());
        }

        RecyclerView purchases = open(HomeActivity.class, R.id.rv_purchases, 2).findViewById(R.id.rv_purchases);
        for (int i = 0; i < 2; i++) {
            View row = purchases.getChildAt(i);
            boolean running = text(row, R.id.tv_product_name).equals("Thirty-day pass");
            assertTrue(text(row, R.id.tv_product_state).startsWith(running ? "Active until" : "Expired on"));
        }
    }

    /**
     * The premium dialog takes its price from the cache. The click waits until the buy listener is
     * attached, since clicking earlier would do nothing.
     */
    @Test
    public void premiumDialogShowsTheCachedPriceUntilBought() throws Exception {
        inBackground(() -> dao.insertSkuDetails(Arrays.asList(sku("app_premium_feature", "Premium", "$9.99"))));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.btn_premium).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView price = dialog.findViewById(R.id.tv_billing_price);
        DocumentsListActivityTest.waitFor(() -> price.getText().toString().equals("$9.99"));

        View buy = dialog.findViewById(R.id.btn_billing_buy);
        DocumentsListActivityTest.waitFor(buy::hasOnClickListeners);
        buy.performClick();
        DocumentsListActivityTest.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Purchase failed"));

        // A fresh premium purchase written to the cache must hide the premium button on the open
        // home screen.
        cachePurchase("app_premium_feature", 0);
        DocumentsListActivityTest.waitFor(() -> home.findViewById(R.id.btn_premium).getVisibility() == View.GONE);
    }

    /**
     * With the cache empty, the product must come from the service: the store lists only
     * one_apple, and the premium dialog gets its $9.99 price from the same answer.
     */
    @Test
    public void playBillingsProductsAreOfferedButBuyingFails() throws Exception {
        installPlayBilling();
        View row = ((RecyclerView) open(StoreActivity.class, R.id.rv_store_items, 1).findViewById(R.id.rv_store_items)).getChildAt(0);
        assertEquals("One-day pass", text(row, R.id.tv_product_name));
        assertEquals("$0.99", text(row, R.id.tv_product_price));
        row.findViewById(R.id.btn_product_buy).performClick();
        DocumentsListActivityTest.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Purchase failed"));
        assertTrue(Constants.SHOW_ADS);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.btn_premium).performClick();
        TextView price = ShadowDialog.getLatestDialog().findViewById(R.id.tv_billing_price);
        DocumentsListActivityTest.waitFor(() -> price.getText().toString().equals("$9.99"));
    }

    /**
     * The splash must not finish at once; after two seconds of looper time it must have started
     * HomeActivity and be finishing.
     */
    @Test
    public void storeSplashOpensTheUpgradePage() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
