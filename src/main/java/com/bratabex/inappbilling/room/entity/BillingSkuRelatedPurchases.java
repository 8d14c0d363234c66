/*
 * Pairs one SKU row with every purchase row sharing its sku_id, so Room queries can return them
 * together.
 */
package com.bratabex.inappbilling.room.entity;

import androidx.annotation.NonNull;
import androidx.room.Embedded;
import androidx.room.Relation;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a SKU ID and all the associated purchases.
 */
public class BillingSkuRelatedPurchases {

    @Embedded
    @NonNull
    public BillingSkuDetails billingSkuDetails = new BillingSkuDetails();

    /**
     * Room fills this by matching sku_id in billing_purchase_details; a SKU without purchases gets
     * an empty list.
     */
    @Relation(parentColumn = "sku_id", entityColumn = "sku_id")
    @NonNull
    public List<BillingPurchaseDetails> billingPurchaseDetails = new ArrayList<>();

}
