/*
 * Presents one product of the store (adapter_store_item): its name, its price and whether a pass
 * bought with it is still running, in which case the layout shows "purchased" instead of the buy
 * button. The buy button opens the store's purchase screen for it through BillingVM.
 */
package com.bratabex.inappbilling.viewmodel;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import androidx.databinding.BindingAdapter;
import androidx.databinding.ObservableField;

import com.bratabex.inappbilling.room.entity.BillingSkuDetails;
import com.bratabex.inappbilling.room.entity.BillingSkuRelatedPurchases;
import com.bratabex.inappbilling.util.DateTimeUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.renvavel.docscanner.R;

public class StoreItemVM {

    public final ObservableField<String> skuProductName = new ObservableField<>();
    public final ObservableField<String> skuProductPrice = new ObservableField<>();
    public final ObservableField<Boolean> isAlreadyPurchased = new ObservableField<>();

    private final Activity activity;
    private final BillingVM billingVM;
    private final BillingSkuDetails skuDetails;

    public StoreItemVM(Activity activity, BillingVM billingVM, BillingSkuRelatedPurchases skuPurchases) {
        this.activity = activity;
        this.billingVM = billingVM;
        this.skuDetails = skuPurchases.billingSkuDetails;
        skuProductName.set(getProductName(skuDetails));
        skuProductPrice.set(skuDetails.skuPrice);
        isAlreadyPurchased.set(!DateTimeUtil.isDateTimePast(PurchaseItemVM.getValidTill(skuPurchases)));
    }

    public void onClick(View view) {
        billingVM.launchBillingFlow(activity, skuDetails);
    }

    /**
     * The product's title as the store gave it in its details, or its SKU id when there is none.
     */
    public static String getProductName(BillingSkuDetails skuDetails) {
        try {
            String title = new JSONObject(skuDetails.originalJson).optString("title");
            return title.isEmpty() ? skuDetails.skuID : title;
        } catch (JSONException e) {
            return skuDetails.skuID;
        }
    }

    /**
     * Shows the product's picture, tinted with a colour of its own picked by its name.
     */
    @BindingAdapter("storeItemSrcCompat")
    public static void setStoreItemSrcCompat(ImageView imageView, String skuProductName) {
        int[] colors = imageView.getResources().getIntArray(R.array.store_item_colors);
        imageView.setImageResource(R.drawable.ic_store_item);
        imageView.setColorFilter(colors[Math.abs(String.valueOf(skuProductName).hashCode() % colors.length)]);
    }
}
