// Binding of adapter_purchase_item: its views and the PurchaseItemVM presenter (what the data-binding compiler would write).
package org.renvavel.docscanner.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.bratabex.inappbilling.viewmodel.PurchaseItemVM;

import org.renvavel.docscanner.R;

/**
 * Instances come only from the static inflate and bind methods below, which go through
 * ViewDataBinding for the layout adapter_purchase_item, while storing the presenter is left to a
 * subclass through setPresenter.
 */
public abstract class AdapterPurchaseItemBinding extends ViewDataBinding {

    @NonNull
    public final ImageView ivProductItem;

    @NonNull
    public final TextView tvProductName;

    @NonNull
    public final TextView tvProductState;

    /**
     * The presenter the layout reads; it stays null until setPresenter is given one, and
     * getPresenter hands back whatever is stored, null included.
     */
    @Bindable
    protected PurchaseItemVM mPresenter;

    /**
     * The caller passes in views it has already found and this constructor only keeps them; the
     * first three arguments go unchanged to ViewDataBinding.
     */
    protected AdapterPurchaseItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                         ImageView ivProductItem, TextView tvProductName, TextView tvProductState) {
        super(_bindingComponent, _root, _localFieldCount);
        this.ivProductItem = ivProductItem;
        this.tvProductName = tvProductName;
        this.tvProductState = tvProductState;
    }

    /**
     * Abstract, so keeping the presenter and updating the bound views is up to the subclass.
     */
    public abstract void setPresenter(@Nullable PurchaseItemVM Presenter);

    @Nullable
    public PurchaseItemVM getPresenter() {
        return mPresenter;
    }

    /**
     * Passes DataBindingUtil's default binding component on to the four-argument form.
     */
    @NonNull
    public static AdapterPurchaseItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
                                                     boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Inflates adapter_purchase_item under root; with attachToRoot false the row is returned
     * unattached and root only supplies its layout params.
     */
    @Deprecated
    @NonNull
    public static AdapterPurchaseItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
                                                     boolean attachToRoot,
                                                     @Nullable Object bindingComponent) {
        return ViewDataBinding.<AdapterPurchaseItemBinding>inflateInternal(inflater, R.layout.adapter_purchase_item, root, attachToRoot, bindingComponent);
    }

    /**
     * Inflates with no parent and without attaching, so the caller must add the root view to a
     * parent itself.
     */
    @NonNull
    public static AdapterPurchaseItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static AdapterPurchaseItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        return ViewDataBinding.<AdapterPurchaseItemBinding>inflateInternal(inflater, R.layout.adapter_purchase_item, null, false, bindingComponent);
    }

    /**
     * Binds to a view that was already inflated, again using the default component.
     */
    public static AdapterPurchaseItemBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static AdapterPurchaseItemBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // The binding is looked up by the layout id, so the view must have come from
        // adapter_purchase_item.
        return (AdapterPurchaseItemBinding) bind(bindingComponent, view, R.layout.adapter_purchase_item);
    }
}
