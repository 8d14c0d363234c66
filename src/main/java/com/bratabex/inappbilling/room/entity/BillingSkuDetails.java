/*
 * Maps one SKU to a row of billing_sku_details with its type, price and raw JSON, one row per
 * sku_id.
 */
package com.bratabex.inappbilling.room.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

@Entity(tableName = "billing_sku_details", indices = @Index(value = {"sku_id"}))
public class BillingSkuDetails {

    // Each field starts as an empty string, so a new instance already satisfies the NOT NULL
    // columns.
    @ColumnInfo(name = "sku_id")
    @PrimaryKey
    @NonNull
    public String skuID = "";

    @ColumnInfo(name = "sku_type")
    @NonNull
    public String skuType = "";

    @ColumnInfo(name = "sku_price")
    @NonNull
    public String skuPrice = "";

    @ColumnInfo(name = "original_json")
    @NonNull
    public String originalJson = "";

}
