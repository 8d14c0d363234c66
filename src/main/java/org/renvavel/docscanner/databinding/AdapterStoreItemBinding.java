/*
 * Declares the view handles and the presenter slot for the store item layout, with static
 * factories that inflate R.layout.adapter_store_item or bind an existing view of it. The factories
 * hand the work to ViewDataBinding, which returns the concrete subclass that holds the binding
 * logic. The overloads without a component pass DataBindingUtil's default component.
 */
package org.renvavel.docscanner.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.bratabex.inappbilling.viewmodel.StoreItemVM;

import org.renvavel.docscanner.R;

public abstract class AdapterStoreItemBinding extends ViewDataBinding {

    @NonNull
    public final Button btnProductBuy;

    @NonNull
    public final ImageView ivProductItem;

    @NonNull
    public final RelativeLayout rvPurchaseBox;

    @NonNull
    public final TextView tvIsPurchased;

    @NonNull
    public final TextView tvProductName;

    @NonNull
    public final TextView tvProductPrice;

    /**
     * Marked bindable so that notifyPropertyChanged(1) in setPresenter can reach observers of this
     * binding; subclasses write it and getPresenter reads it.
     */
    @Bindable
    protected StoreItemVM mPresenter;

    /**
     * The view arguments are the views found in the inflated tree; _localFieldCount sets how many
     * observable slots the subclass may register.
     */
    protected AdapterStoreItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                      Button btnProductBuy, ImageView ivProductItem, RelativeLayout rvPurchaseBox,
                                      TextView tvIsPurchased, TextView tvProductName,
                                      TextView tvProductPrice) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnProductBuy = btnProductBuy;
        this.ivProductItem = ivProductItem;
        this.rvPurchaseBox = rvPurchaseBox;
        this.tvIsPurchased = tvIsPurchased;
        this.tvProductName = tvProductName;
        this.tvProductPrice = tvProductPrice;
    }

    /**
     * Implementations store the presenter, mark it dirty and request a rebind rather than updating
     * views directly.
     */
    public abstract void setPresenter(@Nullable StoreItemVM Presenter);

    @Nullable
    public StoreItemVM getPresenter() {
        return mPresenter;
    }

    @NonNull
    public static AdapterStoreItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
                                                  boolean attachToRoot) {
        // attachToRoot follows the LayoutInflater rule: when true the new tree is added to root,
        // and when false root only supplies layout parameters.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static AdapterStoreItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
                                                  boolean attachToRoot,
                                                  @Nullable Object bindingComponent) {
        return ViewDataBinding.<AdapterStoreItemBinding>inflateInternal(inflater, R.layout.adapter_store_item, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static AdapterStoreItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static AdapterStoreItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // Inflates with no parent and does not attach, so the caller must add the returned root
        // view to a hierarchy itself.
        return ViewDataBinding.<AdapterStoreItemBinding>inflateInternal(inflater, R.layout.adapter_store_item, null, false, bindingComponent);
    }

    public static AdapterStoreItemBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static AdapterStoreItemBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // The view must be the root of an inflated adapter_store_item layout; the cast relies on
        // that layout resolving to this binding type.
        return (AdapterStoreItemBinding) bind(bindingComponent, view, R.layout.adapter_store_item);
    }
}
