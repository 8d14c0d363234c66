/*
 * Reads and writes the billing tables: stores SKU details and purchases, replacing rows with the
 * same key, deletes the purchases of one SKU, and watches SKUs, their purchases and whether a SKU
 * has been bought as LiveData. BillingDao_Impl is the implementation.
 */
package com.bratabex.inappbilling.room.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;

import com.bratabex.inappbilling.room.entity.BillingPurchaseDetails;
import com.bratabex.inappbilling.room.entity.BillingSkuDetails;
import com.bratabex.inappbilling.room.entity.BillingSkuRelatedPurchases;

import java.util.List;

@Dao
public interface BillingDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertSkuDetails(List<BillingSkuDetails> skuDetailsList);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertPurchaseDetails(List<BillingPurchaseDetails> purchaseDetailsList);

    @Query("DELETE FROM billing_purchase_details where sku_id = :skuId")
    void nukeBillingPurchaseTable(String skuId);

    /**
     * Every SKU except app_premium_feature, each with its purchases.
     */
    @Transaction
    @Query("select * from billing_sku_details where sku_id != 'app_premium_feature'")
    LiveData<List<BillingSkuRelatedPurchases>> getSkuRelatedPurchases();

    @Query("select * from billing_sku_details where sku_id = :skuID")
    LiveData<BillingSkuDetails> getSkuDetails(String skuID);

    @Query("select exists(select * from billing_purchase_details where sku_id = :skuID)")
    LiveData<Boolean> getIsThisSkuPurchased(String skuID);
}
