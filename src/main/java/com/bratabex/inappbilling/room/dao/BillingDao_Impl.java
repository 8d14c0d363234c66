/*
 * Stores SKU details and purchase details in two tables of a RoomDatabase and exposes reads of
 * them as LiveData. Writes go through reusable insertion adapters or a shared delete statement,
 * each inside its own transaction. Each read wraps its query in a ComputableLiveData whose
 * compute() runs on the database query executor. On its first run, compute() registers an
 * invalidation observer, which makes it run again when the watched tables change. The
 * SKU-with-purchases read loads SKU rows first and gives each non-null sku_id an empty list in a
 * map. A batched IN query over the purchase table then fills those lists.
 */
package com.bratabex.inappbilling.room.dao;

import android.database.Cursor;

import androidx.collection.ArrayMap;
import androidx.lifecycle.ComputableLiveData;
import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.bratabex.inappbilling.room.entity.BillingPurchaseDetails;
import com.bratabex.inappbilling.room.entity.BillingSkuDetails;
import com.bratabex.inappbilling.room.entity.BillingSkuRelatedPurchases;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BillingDao_Impl implements BillingDao {
  // Every adapter and statement below is built against this database, and every method runs its
  // SQL through it, so the transactions opened here also cover the adapter writes.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<BillingSkuDetails> __insertionAdapterOfBillingSkuDetails;

  private final EntityInsertionAdapter<BillingPurchaseDetails> __insertionAdapterOfBillingPurchaseDetails;

  // Reused across calls through acquire/release; it deletes only the purchase rows whose sku_id
  // equals the bound argument, not the whole table.
  private final SharedSQLiteStatement __preparedStmtOfNukeBillingPurchaseTable;

  public BillingDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBillingSkuDetails = new EntityInsertionAdapter<BillingSkuDetails>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, a row that conflicts with an existing row on a unique or primary key
        // overwrites it instead of making the insert fail.
        return "INSERT OR REPLACE INTO `billing_sku_details`(`sku_id`,`sku_type`,`sku_price`,`original_json`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BillingSkuDetails value) {
        // Parameters are 1-based and follow the column order in the query above; a null field is
        // bound explicitly as SQL NULL rather than passed to bindString.
        if (value.skuID == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.skuID);
        }
        if (value.skuType == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.skuType);
        }
        if (value.skuPrice == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.skuPrice);
        }
        if (value.originalJson == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.originalJson);
        }
      }
    };
    this.__insertionAdapterOfBillingPurchaseDetails = new EntityInsertionAdapter<BillingPurchaseDetails>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `billing_purchase_details`(`purchase_token`,`order_id`,`sku_id`,`purchase_time`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BillingPurchaseDetails value) {
        if (value.purchaseToken == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.purchaseToken);
        }
        if (value.orderID == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.orderID);
        }
        if (value.skuID == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.skuID);
        }
        // purchaseTime is a primitive long, so it is bound directly with no null branch.
        stmt.bindLong(4, value.purchaseTime);
      }
    };
    this.__preparedStmtOfNukeBillingPurchaseTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM billing_purchase_details where sku_id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertSkuDetails(List<BillingSkuDetails> skuDetailsList) {
    // One transaction makes the whole list all-or-nothing: if any row throws,
    // setTransactionSuccessful is skipped and endTransaction rolls every row back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfBillingSkuDetails.insert(skuDetailsList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertPurchaseDetails(List<BillingPurchaseDetails> purchaseDetailsList) {
    __db.beginTransaction();
    try {
      // Same all-or-nothing batch as insertSkuDetails, applied to purchase rows.
      __insertionAdapterOfBillingPurchaseDetails.insert(purchaseDetailsList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void nukeBillingPurchaseTable(String skuId) {
    // The statement is acquired before the transaction and released in finally after
    // endTransaction, so it returns to the shared pool even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfNukeBillingPurchaseTable.acquire();
    __db.beginTransaction();
    try {
      // A null skuId binds NULL, and in SQL "sku_id = NULL" is never true, so nothing is deleted
      // in that case.
      if (skuId == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, skuId);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfNukeBillingPurchaseTable.release(_stmt);
    }
  }

  @Override
  public LiveData<List<BillingSkuRelatedPurchases>> getSkuRelatedPurchases() {
    // The excluded sku_id is fixed in the SQL text. Rows whose sku_id is NULL are also dropped,
    // because != against NULL is never true.
    final String _sql = "select * from billing_sku_details where sku_id != 'app_premium_feature'";
    // The query object is acquired once and kept for the life of this LiveData; it is returned to
    // the pool only in finalize below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<BillingSkuRelatedPurchases>>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<BillingSkuRelatedPurchases> compute() {
        if (_observer == null) {
          // Both tables are watched because the result joins SKU rows with their purchases, so a
          // change to either one triggers a recompute. The observer is added weakly, so it stays
          // registered only while this object holds _observer.
          _observer = new InvalidationTracker.Observer("billing_purchase_details","billing_sku_details") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // The transaction makes the SKU query and the later purchase query read the same database
        // state, so the lists cannot mix rows from before and after a concurrent write.
        __db.beginTransaction();
        try {
          final Cursor _cursor = __db.query(_statement);
          try {
            final ArrayMap<String, ArrayList<BillingPurchaseDetails>> _collectionBillingPurchaseDetails = new ArrayMap<String, ArrayList<BillingPurchaseDetails>>();
            final int _columnIndexOfSkuID = _cursor.getColumnIndexOrThrow("sku_id");
            final int _columnIndexOfSkuType = _cursor.getColumnIndexOrThrow("sku_type");
            final int _columnIndexOfSkuPrice = _cursor.getColumnIndexOrThrow("sku_price");
            final int _columnIndexOfOriginalJson = _cursor.getColumnIndexOrThrow("original_json");
            final List<BillingSkuRelatedPurchases> _result = new ArrayList<BillingSkuRelatedPurchases>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final BillingSkuRelatedPurchases _item;
              final BillingSkuDetails _tmpBillingSkuDetails;
              _tmpBillingSkuDetails = new BillingSkuDetails();
              _tmpBillingSkuDetails.skuID = _cursor.getString(_columnIndexOfSkuID);
              _tmpBillingSkuDetails.skuType = _cursor.getString(_columnIndexOfSkuType);
              _tmpBillingSkuDetails.skuPrice = _cursor.getString(_columnIndexOfSkuPrice);
              _tmpBillingSkuDetails.originalJson = _cursor.getString(_columnIndexOfOriginalJson);
              ArrayList<BillingPurchaseDetails> _tmpBillingPurchaseDetailsCollection = null;
              // Only a non-null sku_id gets a list. For a NULL id, billingPurchaseDetails keeps
              // whatever BillingSkuRelatedPurchases initializes it to. Two SKU rows with the same
              // id would share one list object.
              if (!_cursor.isNull(_columnIndexOfSkuID)) {
                final String _tmpKey = _cursor.getString(_columnIndexOfSkuID);
                _tmpBillingPurchaseDetailsCollection = _collectionBillingPurchaseDetails.get(_tmpKey);
                if (_tmpBillingPurchaseDetailsCollection == null) {
                  _tmpBillingPurchaseDetailsCollection = new ArrayList<BillingPurchaseDetails>();
                  _collectionBillingPurchaseDetails.put(_tmpKey, _tmpBillingPurchaseDetailsCollection);
                }
              }
              _item = new BillingSkuRelatedPurchases();
              if (_tmpBillingPurchaseDetailsCollection != null) {
                _item.billingPurchaseDetails = _tmpBillingPurchaseDetailsCollection;
              }
              _item.billingSkuDetails = _tmpBillingSkuDetails;
              _result.add(_item);
            }
            // Fills, in place, the lists already attached to the items in _result, so it must run
            // after the loop and before the result is returned.
            fetchBillingPurchaseDetailsForSkus(_collectionBillingPurchaseDetails);
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      // Returns the pooled query to RoomSQLiteQuery only when this object is garbage-collected,
      // since the same bound query is re-run on every recompute.
      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public LiveData<BillingSkuDetails> getSkuDetails(String skuID) {
    final String _sql = "select * from billing_sku_details where sku_id = ?";
    // The argument is bound once here, so every recompute re-runs the query for this same skuID.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (skuID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, skuID);
    }

    return new ComputableLiveData<BillingSkuDetails>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected BillingSkuDetails compute() {
        if (_observer == null) {
          // Only the SKU table is watched, since this read never touches purchases.
          _observer = new InvalidationTracker.Observer("billing_sku_details") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // A single query reads one consistent state, so no transaction is opened here.
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _columnIndexOfSkuID = _cursor.getColumnIndexOrThrow("sku_id");
          final int _columnIndexOfSkuType = _cursor.getColumnIndexOrThrow("sku_type");
          final int _columnIndexOfSkuPrice = _cursor.getColumnIndexOrThrow("sku_price");
          final int _columnIndexOfOriginalJson = _cursor.getColumnIndexOrThrow("original_json");
          final BillingSkuDetails _result;
          // Only the first matching row is mapped. When nothing matches, the LiveData emits null.
          if(_cursor.moveToFirst()) {
            _result = new BillingSkuDetails();
            _result.skuID = _cursor.getString(_columnIndexOfSkuID);
            _result.skuType = _cursor.getString(_columnIndexOfSkuType);
            _result.skuPrice = _cursor.getString(_columnIndexOfSkuPrice);
            _result.originalJson = _cursor.getString(_columnIndexOfOriginalJson);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public LiveData<Boolean> getIsThisSkuPurchased(String skuID) {
    // EXISTS yields exactly one row holding 0 or 1; for example, one matching purchase row gives
    // 1, which maps to true. A null skuId matches no rows and gives false.
    final String _sql = "select exists(select * from billing_purchase_details where sku_id = ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (skuID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, skuID);
    }
    return new ComputableLiveData<Boolean>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected Boolean compute() {
        if (_observer == null) {
          // Only the purchase table is watched, so an insert or delete of a purchase for any SKU
          // makes this value recompute.
          _observer = new InvalidationTracker.Observer("billing_purchase_details") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final Boolean _result;
          if (_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            if (_tmp == null) {
              _result = null;
            } else {
              _result = _tmp != 0;
            }
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  // Appends, to each list in the map, the purchase rows whose sku_id equals that list's key. Key
  // sets larger than RoomDatabase.MAX_BIND_PARAMETER_CNT are split into chunks so that no single
  // query binds more parameters than that limit. An empty map returns at once, without a query.
  private void fetchBillingPurchaseDetailsForSkus(
      ArrayMap<String, ArrayList<BillingPurchaseDetails>> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // With a limit L and 2L+5 keys, the loop recurses with chunks of L, L and then 5 keys, and
    // each chunk takes the query path below. The chunks hold the same list objects as the caller's
    // map, so rows added during recursion land in the caller's lists.
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      // recursively fetch the map
      int _tmpIndex = 0;
      int _mapIndex = 0;
      int _limit = _map.size();
      ArrayMap<String, ArrayList<BillingPurchaseDetails>> _tmpInnerMap = new ArrayMap<String, ArrayList<BillingPurchaseDetails>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      while (_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          fetchBillingPurchaseDetailsForSkus(_tmpInnerMap);
          _tmpInnerMap = new ArrayMap<String, ArrayList<BillingPurchaseDetails>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      // Flushes the last partial chunk. When the size is an exact multiple of the limit, _tmpIndex
      // is already 0 and no empty query is issued.
      if (_tmpIndex > 0) {
        fetchBillingPurchaseDetailsForSkus(_tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `purchase_token`,`order_id`,`sku_id`,`purchase_time` FROM `billing_purchase_details` WHERE `sku_id` IN (");
    final int _inputSize = __mapKeySet.size();
    // One placeholder is written per key: 3 keys give "IN (?,?,?)", bound below in key-set
    // iteration order.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : __mapKeySet) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    final Cursor _cursor = __db.query(_stmt);
    try {
      final int _itemKeyIndex = _cursor.getColumnIndex("sku_id");
      // Without a sku_id column no row can be matched to a key, so the lists are left empty.
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfPurchaseToken = _cursor.getColumnIndexOrThrow("purchase_token");
      final int _cursorIndexOfOrderID = _cursor.getColumnIndexOrThrow("order_id");
      final int _cursorIndexOfSkuID = _cursor.getColumnIndexOrThrow("sku_id");
      final int _cursorIndexOfPurchaseTime = _cursor.getColumnIndexOrThrow("purchase_time");
      while(_cursor.moveToNext()) {
        if (!_cursor.isNull(_itemKeyIndex)) {
          final String _tmpKey = _cursor.getString(_itemKeyIndex);
          // Each row is appended to the list of the key it matches; a row whose sku_id has no
          // entry in the map is skipped.
          final ArrayList<BillingPurchaseDetails> _tmpRelation = _map.get(_tmpKey);
          if (_tmpRelation != null) {
            final BillingPurchaseDetails _item_1;
            _item_1 = new BillingPurchaseDetails();
            _item_1.purchaseToken = _cursor.getString(_cursorIndexOfPurchaseToken);
            _item_1.orderID = _cursor.getString(_cursorIndexOfOrderID);
            _item_1.skuID = _cursor.getString(_cursorIndexOfSkuID);
            _item_1.purchaseTime = _cursor.getLong(_cursorIndexOfPurchaseTime);
            _tmpRelation.add(_item_1);
          }
        }
      }
    } finally {
      _cursor.close();
    }
  }
}
