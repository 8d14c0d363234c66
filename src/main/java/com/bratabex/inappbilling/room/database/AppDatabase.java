/*
 * The Room database of billing SKU details and purchases, at schema version 1. Room's builder
 * loads AppDatabase_Impl, which sits next to this class, and getBillingDao gives the DAO for both
 * tables.
 */
package com.bratabex.inappbilling.room.database;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.bratabex.inappbilling.room.dao.BillingDao;
import com.bratabex.inappbilling.room.entity.BillingPurchaseDetails;
import com.bratabex.inappbilling.room.entity.BillingSkuDetails;

@Database(entities = {BillingSkuDetails.class, BillingPurchaseDetails.class}, version = 1)
public abstract class AppDatabase extends RoomDatabase {

    public abstract BillingDao getBillingDao();
}
