/*
 * The Room database of billing SKU details and purchases, at schema version 1. Room's builder
 * loads AppDatabase_Impl, which sits next to this class, and getBillingDao gives the DAO for both
 * tables. getInstance opens the application's one copy of it, the billing cache.
 */
package com.bratabex.inappbilling.room.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.bratabex.inappbilling.room.dao.BillingDao;
import com.bratabex.inappbilling.room.entity.BillingPurchaseDetails;
import com.bratabex.inappbilling.room.entity.BillingSkuDetails;

@Database(entities = {BillingSkuDetails.class, BillingPurchaseDetails.class}, version = 1)
public abstract class AppDatabase extends RoomDatabase {

    private static AppDatabase instance;

    public abstract BillingDao getBillingDao();

    public static synchronized AppDatabase getInstance(Context context) {
        if (instance == null) {
            instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "billing.db").build();
        }
        return instance;
    }
}
