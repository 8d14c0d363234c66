/*
 * Maps one purchase to a row of billing_purchase_details, keyed by its purchase token and indexed
 * by SKU so a SKU's purchases can be looked up.
 */
package com.bratabex.inappbilling.room.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

@Entity(tableName = "billing_purchase_details",
        indices = {@Index(value = {"sku_id"})})
public class BillingPurchaseDetails {

    @ColumnInfo(name = "purchase_token")
    @PrimaryKey
    @NonNull
    public String purchaseToken = "";

    @ColumnInfo(name = "order_id")
    @NonNull
    public String orderID = "";

    @ColumnInfo(name = "sku_id")
    @NonNull
    public String skuID = "";

    // A primitive long can never be null and stays 0 until set.
    @ColumnInfo(name = "purchase_time")
    @NonNull
    public long purchaseTime;

}
