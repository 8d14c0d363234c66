/*
 * The store: lists the products the billing cache holds, each with its price and a buy button, or
 * "purchased" while a pass bought with it is running. BillingVM keeps the cache in step with the
 * store's billing service and opens its purchase screen; a failed purchase shows as a toast.
 */
package com.bratabex.inappbilling.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bratabex.inappbilling.billing.BillingUpdatesListener;
import com.bratabex.inappbilling.room.entity.BillingSkuRelatedPurchases;
import com.bratabex.inappbilling.view.adapter.PresenterListAdapter;
import com.bratabex.inappbilling.viewmodel.BillingVM;
import com.bratabex.inappbilling.viewmodel.ProductsAndPurchasesVM;
import com.bratabex.inappbilling.viewmodel.StoreItemVM;

import org.renvavel.docscanner.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Ties the store screen to two view models that follow its lifecycle. BillingVM keeps the cache in
 * step and reports purchase errors back through onBillingError. ProductsAndPurchasesVM supplies
 * the cached product list that fills the RecyclerView. Each change of that list rebuilds the rows
 * from scratch, with one StoreItemVM per product.
 */
public class StoreActivity extends BaseActivity implements BillingUpdatesListener {

    private BillingVM billingVM;
    private RecyclerView rvStoreItems;
    private TextView tvNoProducts;

    public static void start(Context context) {
        context.startActivity(new Intent(context, StoreActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLocale();
        setContentView(R.layout.activity_store);
        init();
    }

    private void init() {
        rvStoreItems = findViewById(R.id.rv_store_items);
        rvStoreItems.setLayoutManager(new LinearLayoutManager(this));
        tvNoProducts = findViewById(R.id.tv_no_products);
        // ViewModelProviders returns the same BillingVM across configuration changes, and its
        // onDestroy drops the listener, so each new activity must register itself again here.
        billingVM = ViewModelProviders.of(this).get(BillingVM.class);
        billingVM.setBillingUpdatesListener(this);
        ProductsAndPurchasesVM productsAndPurchasesVM = ViewModelProviders.of(this).get(ProductsAndPurchasesVM.class);
        // Observers added during onCreate still receive ON_CREATE, where BillingVM starts its
        // connection and ProductsAndPurchasesVM opens the cached list.
        getLifecycle().addObserver(billingVM);
        getLifecycle().addObserver(productsAndPurchasesVM);
        // Observing before the list has a source is fine: the MediatorLiveData emits only once
        // ProductsAndPurchasesVM adds its source.
        productsAndPurchasesVM.getSkuProductsAndPurchasesList().observe(this, skuProductsAndPurchasesObserver);
    }

    /**
     * Each emission builds a fresh adapter and presenters from the whole list, e.g. two cached
     * products give two rows with the no-products text hidden, and zero give none with it shown.
     */
    private final Observer<List<BillingSkuRelatedPurchases>> skuProductsAndPurchasesObserver = skuProductsAndPurchases -> {
        List<StoreItemVM> storeItems = new ArrayList<>();
        for (BillingSkuRelatedPurchases skuPurchases : skuProductsAndPurchases) {
            storeItems.add(new StoreItemVM(this, billingVM, skuPurchases));
        }
        rvStoreItems.setAdapter(new PresenterListAdapter(R.layout.adapter_store_item, storeItems));
        tvNoProducts.setVisibility(storeItems.isEmpty() ? View.VISIBLE : View.GONE);
    };

    /**
     * BillingVM calls this for a failed purchase other than a user cancel, or when cached details
     * cannot start a purchase.
     */
    @Override
    public void onBillingError(String errorMessage) {
        Toast.makeText(this, getString(R.string.billing_error, errorMessage), Toast.LENGTH_LONG).show();
    }
}
