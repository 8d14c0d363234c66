/*
 * Gives the screens the store's products and the purchases of each, as the billing cache (Room)
 * holds them. The list is LiveData, so an observer hears of each change BillingVM writes there.
 * Bound to a screen's lifecycle as an observer, it opens the list when the screen is created.
 */
package com.bratabex.inappbilling.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.OnLifecycleEvent;

import com.bratabex.inappbilling.room.database.AppDatabase;
import com.bratabex.inappbilling.room.entity.BillingSkuRelatedPurchases;

import java.util.List;

public class ProductsAndPurchasesVM extends AndroidViewModel implements LifecycleObserver {

    private final MediatorLiveData<List<BillingSkuRelatedPurchases>> skuProductsAndPurchasesList = new MediatorLiveData<>();
    private LiveData<List<BillingSkuRelatedPurchases>> source;

    public ProductsAndPurchasesVM(@NonNull Application application) {
        super(application);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate() {
        if (source == null) {
            source = AppDatabase.getInstance(getApplication()).getBillingDao().getSkuRelatedPurchases();
            skuProductsAndPurchasesList.addSource(source, skuProductsAndPurchasesList::setValue);
        }
    }

    public LiveData<List<BillingSkuRelatedPurchases>> getSkuProductsAndPurchasesList() {
        return skuProductsAndPurchasesList;
    }
}
