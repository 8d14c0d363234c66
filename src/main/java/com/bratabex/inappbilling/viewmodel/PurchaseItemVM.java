/*
 * Presents one bought product (adapter_purchase_item): its name and the state of its pass, active
 * until or expired on the moment it runs out. As the splash counts them, the latest purchase of
 * "one_apple" runs for one day and that of any other product for thirty days.
 */
package com.bratabex.inappbilling.viewmodel;

import android.content.Context;
import android.widget.ImageView;

import androidx.databinding.BindingAdapter;
import androidx.databinding.ObservableField;

import com.bratabex.inappbilling.room.entity.BillingPurchaseDetails;
import com.bratabex.inappbilling.room.entity.BillingSkuRelatedPurchases;
import com.bratabex.inappbilling.util.DateTimeUtil;

import org.renvavel.docscanner.R;

import java.util.List;

public class PurchaseItemVM {

    public final ObservableField<String> skuProductName = new ObservableField<>();
    public final ObservableField<String> skuProductState = new ObservableField<>();

    public PurchaseItemVM(Context context, BillingSkuRelatedPurchases skuPurchases) {
        skuProductName.set(StoreItemVM.getProductName(skuPurchases.billingSkuDetails));
        long validTill = getValidTill(skuPurchases);
        skuProductState.set(context.getString(DateTimeUtil.isDateTimePast(validTill) ? R.string.purchase_expired
                : R.string.purchase_active, DateTimeUtil.getDateTime(validTill)));
    }

    /**
     * The moment the latest purchase of the product runs out, or 0 when it has none.
     */
    public static long getValidTill(BillingSkuRelatedPurchases skuPurchases) {
        List<BillingPurchaseDetails> purchases = skuPurchases.billingPurchaseDetails;
        if (purchases.isEmpty()) {
            return 0;
        }
        return purchases.get(purchases.size() - 1).purchaseTime
                + ("one_apple".equals(skuPurchases.billingSkuDetails.skuID) ? DateTimeUtil.ONE_DAY_IN_MILLIS
                : DateTimeUtil.THIRTY_DAYS_IN_MILLIS);
    }

    @BindingAdapter("purchaseItemSrcCompat")
    public static void setPurchaseItemSrcCompat(ImageView imageView, String skuProductName) {
        StoreItemVM.setStoreItemSrcCompat(imageView, skuProductName);
    }
}
