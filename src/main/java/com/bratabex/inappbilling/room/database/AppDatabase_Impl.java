/*
 * Implements the billing database on Room with two tables, SKU details keyed by sku_id and
 * purchases keyed by purchase_token, both indexed on sku_id. createOpenHelper wraps a
 * RoomOpenHelper delegate in the configured helper factory, and the delegate's callbacks create,
 * drop or check the tables when the file is created or opened. Opening stores the handle and
 * starts the invalidation tracker over the two tables named in createInvalidationTracker. One
 * BillingDao is built lazily and reused.
 */
package com.bratabex.inappbilling.room.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.bratabex.inappbilling.room.dao.BillingDao;
import com.bratabex.inappbilling.room.dao.BillingDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public final class AppDatabase_Impl extends AppDatabase {

    /**
     * Volatile so a DAO assigned under the lock in getBillingDao is fully visible to threads that
     * read it without locking.
     */
    private volatile BillingDao _billingDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Schema version 1; the two strings after the delegate are the identity and legacy hashes
        // Room compares with the value stored in room_master_table before it uses the file.
        final RoomOpenHelper delegate = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Every column is NOT NULL, matching the @NonNull entity fields, and the sku_id
                // primary key allows only one row per SKU.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `billing_sku_details` (`sku_id` TEXT NOT NULL, `sku_type` TEXT NOT NULL, `sku_price` TEXT NOT NULL, `original_json` TEXT NOT NULL, PRIMARY KEY(`sku_id`))");
                // Unlike the tables, the indexes have no IF NOT EXISTS, so this must run only on a
                // database that lacks them, or execSQL throws.
                _db.execSQL("CREATE  INDEX `index_billing_sku_details_sku_id` ON `billing_sku_details` (`sku_id`)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `billing_purchase_details` (`purchase_token` TEXT NOT NULL, `order_id` TEXT NOT NULL, `sku_id` TEXT NOT NULL, `purchase_time` INTEGER NOT NULL, PRIMARY KEY(`purchase_token`))");
                _db.execSQL("CREATE  INDEX `index_billing_purchase_details_sku_id` ON `billing_purchase_details` (`sku_id`)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Stores the same hash passed to the RoomOpenHelper constructor; if the two later
                // differ, Room refuses to open the database rather than use a mismatched schema.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"3a0f83309b0fb274e1c7b7d5ecf37668\")");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Drops only the two data tables; room_master_table stays, and createAllTables
                // rewrites its row through INSERT OR REPLACE.
                _db.execSQL("DROP TABLE IF EXISTS `billing_sku_details`");
                _db.execSQL("DROP TABLE IF EXISTS `billing_purchase_details`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The handle is stored before the tracker starts and before user callbacks run, so
                // those callbacks see the database as open.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase _db) {
                // Builds the expected shape of each table and compares it with TableInfo.read of
                // the live file; any difference, such as a missing column or changed index,
                // throws. In each Column the last argument is the primary-key position: 1 for the
                // key, 0 otherwise.
                final HashMap<String, TableInfo.Column> _columnsBillingSkuDetails = new HashMap<String, TableInfo.Column>(4);
                _columnsBillingSkuDetails.put("sku_id", new TableInfo.Column("sku_id", "TEXT", true, 1));
                _columnsBillingSkuDetails.put("sku_type", new TableInfo.Column("sku_type", "TEXT", true, 0));
                _columnsBillingSkuDetails.put("sku_price", new TableInfo.Column("sku_price", "TEXT", true, 0));
                _columnsBillingSkuDetails.put("original_json", new TableInfo.Column("original_json", "TEXT", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysBillingSkuDetails = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesBillingSkuDetails = new HashSet<TableInfo.Index>(1);
                _indicesBillingSkuDetails.add(new TableInfo.Index("index_billing_sku_details_sku_id", false, Arrays.asList("sku_id")));
                final TableInfo _infoBillingSkuDetails = new TableInfo("billing_sku_details", _columnsBillingSkuDetails, _foreignKeysBillingSkuDetails, _indicesBillingSkuDetails);
                final TableInfo _existingBillingSkuDetails = TableInfo.read(_db, "billing_sku_details");
                if (!_infoBillingSkuDetails.equals(_existingBillingSkuDetails)) {
                    throw new IllegalStateException("Migration didn't properly handle billing_sku_details(com.bratabex.inappbilling.room.entity.BillingSkuDetails).\n"
                            + " Expected:\n" + _infoBillingSkuDetails + "\n"
                            + " Found:\n" + _existingBillingSkuDetails);
                }
                final HashMap<String, TableInfo.Column> _columnsBillingPurchaseDetails = new HashMap<String, TableInfo.Column>(4);
                _columnsBillingPurchaseDetails.put("purchase_token", new TableInfo.Column("purchase_token", "TEXT", true, 1));
                _columnsBillingPurchaseDetails.put("order_id", new TableInfo.Column("order_id", "TEXT", true, 0));
                _columnsBillingPurchaseDetails.put("sku_id", new TableInfo.Column("sku_id", "TEXT", true, 0));
                _columnsBillingPurchaseDetails.put("purchase_time", new TableInfo.Column("purchase_time", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysBillingPurchaseDetails = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesBillingPurchaseDetails = new HashSet<TableInfo.Index>(1);
                _indicesBillingPurchaseDetails.add(new TableInfo.Index("index_billing_purchase_details_sku_id", false, Arrays.asList("sku_id")));
                final TableInfo _infoBillingPurchaseDetails = new TableInfo("billing_purchase_details", _columnsBillingPurchaseDetails, _foreignKeysBillingPurchaseDetails, _indicesBillingPurchaseDetails);
                final TableInfo _existingBillingPurchaseDetails = TableInfo.read(_db, "billing_purchase_details");
                if (!_infoBillingPurchaseDetails.equals(_existingBillingPurchaseDetails)) {
                    throw new IllegalStateException("Migration didn't properly handle billing_purchase_details(com.bratabex.inappbilling.room.entity.BillingPurchaseDetails).\n"
                            + " Expected:\n" + _infoBillingPurchaseDetails + "\n"
                            + " Found:\n" + _existingBillingPurchaseDetails);
                }
            }
        }, "3a0f83309b0fb274e1c7b7d5ecf37668", "ee1c4e4ab54278acaa253e020b71d037");
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(delegate)
                .build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Observers are notified only for tables listed here, so a table left out would never
        // trigger refreshes.
        return new InvalidationTracker(this, "billing_sku_details", "billing_purchase_details");
    }

    @Override
    public void clearAllTables() {
        // Throws on the main thread, since the deletes and vacuum block on disk I/O.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // Both deletes share one transaction, so if either fails, neither table is emptied.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `billing_sku_details`");
            _db.execSQL("DELETE FROM `billing_purchase_details`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // A full checkpoint moves the write-ahead log into the main file so the deleted rows
            // are gone from the log too.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite refuses VACUUM inside a transaction, so when clearAllTables runs within an
            // outer transaction the file keeps its size instead.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public BillingDao getBillingDao() {
        // Double-checked locking: the fast path skips the lock once the DAO exists, and the
        // recheck under the lock stops two threads from each building one.
        if (_billingDao != null) {
            return _billingDao;
        } else {
            synchronized (this) {
                if (_billingDao == null) {
                    _billingDao = new BillingDao_Impl(this);
                }
                return _billingDao;
            }
        }
    }
}
