/*
 * The upgrade page: lists the products the user has bought, each with the moment its pass runs
 * until or ran out, opens the store, and offers the premium feature in a dialog with its price
 * (the premium button goes once the feature is bought). All of it comes from the billing cache,
 * which BillingVM keeps in step with the store's billing service; a failed purchase shows as a
 * toast.
 */
package com.bratabex.inappbilling.view.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bratabex.inappbilling.billing.BillingUpdatesListener;
import com.bratabex.inappbilling.room.entity.BillingSkuRelatedPurchases;
import com.bratabex.inappbilling.view.adapter.PresenterListAdapter;
import com.bratabex.inappbilling.viewmodel.BillingPremiumVM;
import com.bratabex.inappbilling.viewmodel.BillingVM;
import com.bratabex.inappbilling.viewmodel.ProductsAndPurchasesVM;
import com.bratabex.inappbilling.viewmodel.PurchaseItemVM;

import org.renvavel.docscanner.R;
import org.renvavel.docscanner.databinding.DialogBillingPremiumBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered with BillingVM in init as its BillingUpdatesListener, so billing failures come back
 * through onBillingError.
 */
public class HomeActivity extends BaseActivity implements BillingUpdatesListener {

    private RecyclerView rvPurchases;
    private TextView tvNoPurchases;
    private Button btnPremium;
    private Dialog premiumDialog;

    /**
     * Opens this page from any Context; the Intent carries no extras.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, HomeActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLocale();
        setContentView(R.layout.activity_home);
        // init looks up views in the inflated layout, so it runs after setContentView.
        init();
    }

    private void init() {
        rvPurchases = findViewById(R.id.rv_purchases);
        rvPurchases.setLayoutManager(new LinearLayoutManager(this));
        tvNoPurchases = findViewById(R.id.tv_no_purchases);
        findViewById(R.id.btn_store).setOnClickListener(v -> StoreActivity.start(this));
        // ViewModelProviders scopes these view models to this activity; adding them as lifecycle
        // observers below lets them react to its lifecycle events.
        BillingVM billingVM = ViewModelProviders.of(this).get(BillingVM.class);
        billingVM.setBillingUpdatesListener(this);
        ProductsAndPurchasesVM productsAndPurchasesVM = ViewModelProviders.of(this).get(ProductsAndPurchasesVM.class);
        getLifecycle().addObserver(billingVM);
        getLifecycle().addObserver(productsAndPurchasesVM);
        // The observer writes to rvPurchases and tvNoPurchases, which are looked up above before
        // it can fire.
        productsAndPurchasesVM.getSkuProductsAndPurchasesList().observe(this, skuProductsAndPurchasesObserver);

        // Made directly rather than through ViewModelProviders, so each onCreate gets a new one
        // built on the shared billingVM.
        BillingPremiumVM billingPremiumVM = new BillingPremiumVM(this, billingVM);
        DialogBillingPremiumBinding premiumBinding = DialogBillingPremiumBinding.inflate(getLayoutInflater());
        premiumBinding.setPresenter(billingPremiumVM);
        premiumDialog = new Dialog(this);
        premiumDialog.setContentView(premiumBinding.getRoot());
        btnPremium = findViewById(R.id.btn_premium);
        btnPremium.setOnClickListener(v -> premiumDialog.show());
        // No details yet (null) shows the unavailable-price text and disables Buy, so nothing can
        // be bought before a price is known; details arriving fill in the price and enable it.
        billingPremiumVM.skuDetails.observe(this, skuDetails -> {
            premiumBinding.tvBillingPrice.setText(skuDetails != null ? skuDetails.skuPrice
                    : getString(R.string.premium_price_unavailable));
            premiumBinding.btnBillingBuy.setEnabled(skuDetails != null);
        });
        // Boolean.TRUE.equals treats a null value as not bought, so the button stays visible until
        // the cache says the SKU is purchased.
        billingPremiumVM.isPurchased.observe(this, isPurchased ->
                btnPremium.setVisibility(Boolean.TRUE.equals(isPurchased) ? View.GONE : View.VISIBLE));
    }

    /**
     * Keeps only SKUs with at least one purchase: of three SKUs where one was bought, one row is
     * shown; with none, the list is empty and the no-purchases text shows. Each emission builds a
     * new adapter.
     */
    private final Observer<List<BillingSkuRelatedPurchases>> skuProductsAndPurchasesObserver = skuProductsAndPurchases -> {
        List<PurchaseItemVM> purchaseItems = new ArrayList<>();
        for (BillingSkuRelatedPurchases skuPurchases : skuProductsAndPurchases) {
            if (!skuPurchases.billingPurchaseDetails.isEmpty()) {
                purchaseItems.add(new PurchaseItemVM(this, skuPurchases));
            }
        }
        rvPurchases.setAdapter(new PresenterListAdapter(R.layout.adapter_purchase_item, purchaseItems));
        tvNoPurchases.setVisibility(purchaseItems.isEmpty() ? View.VISIBLE : View.GONE);
    };

    @Override
    public void onBillingError(String errorMessage) {
        // The error message is filled into the billing_error string as its format argument.
        Toast.makeText(this, getString(R.string.billing_error, errorMessage), Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onDestroy() {
        // Dismissing before super.onDestroy keeps the dialog's window from outliving the activity
        // it belongs to.
        premiumDialog.dismiss();
        super.onDestroy();
    }
}
