/*
 * Declares the view handles and the presenter slot for the premium billing dialog layout, together
 * with static factories that inflate R.layout.dialog_billing_premium or bind an existing view of
 * it. Besides the buy button it exposes an image, three text views and two plain View fields, all
 * final and set once in the constructor. Each factory routes through ViewDataBinding, and the
 * overloads without a component argument use DataBindingUtil's default component.
 */
package org.renvavel.docscanner.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.bratabex.inappbilling.viewmodel.BillingPremiumVM;

import org.renvavel.docscanner.R;

public abstract class DialogBillingPremiumBinding extends ViewDataBinding {

    @NonNull
    public final Button btnBillingBuy;

    @NonNull
    public final ImageView ivFruitStore;

    @NonNull
    public final TextView tvBillingPremiumDesc;

    @NonNull
    public final TextView tvBillingPrice;

    @NonNull
    public final TextView tvSubscribe;

    /**
     * Typed as a plain View, so only View methods are available on it without a cast.
     */
    @NonNull
    public final View vBillingPrice;

    @NonNull
    public final View vSubscribe;

    /**
     * Written by the subclass's setPresenter and read by getPresenter; the bindable mark lets
     * notifyPropertyChanged(1) reach observers.
     */
    @Bindable
    protected BillingPremiumVM mPresenter;

    /**
     * _localFieldCount is the number of observable slots the subclass registers; the dialog
     * implementation passes zero.
     */
    protected DialogBillingPremiumBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                          Button btnBillingBuy, ImageView ivFruitStore, TextView tvBillingPremiumDesc,
                                          TextView tvBillingPrice, TextView tvSubscribe, View vBillingPrice,
                                          View vSubscribe) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnBillingBuy = btnBillingBuy;
        this.ivFruitStore = ivFruitStore;
        this.tvBillingPremiumDesc = tvBillingPremiumDesc;
        this.tvBillingPrice = tvBillingPrice;
        this.tvSubscribe = tvSubscribe;
        this.vBillingPrice = vBillingPrice;
        this.vSubscribe = vSubscribe;
    }

    /**
     * Implementations store the presenter and request a rebind; the stored presenter is what
     * receives buy-button clicks.
     */
    public abstract void setPresenter(@Nullable BillingPremiumVM Presenter);

    @Nullable
    public BillingPremiumVM getPresenter() {
        return mPresenter;
    }

    @NonNull
    public static DialogBillingPremiumBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
                                                      boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static DialogBillingPremiumBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
                                                      boolean attachToRoot,
                                                      @Nullable Object bindingComponent) {
        // With attachToRoot true the inflated tree is added to root; with false, root (if given)
        // only supplies layout parameters.
        return ViewDataBinding.<DialogBillingPremiumBinding>inflateInternal(inflater, R.layout.dialog_billing_premium, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static DialogBillingPremiumBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static DialogBillingPremiumBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // No parent and no attach, so the returned binding's root view is not yet in any
        // hierarchy.
        return ViewDataBinding.<DialogBillingPremiumBinding>inflateInternal(inflater, R.layout.dialog_billing_premium, null, false, bindingComponent);
    }

    public static DialogBillingPremiumBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static DialogBillingPremiumBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // Expects a view inflated from dialog_billing_premium; the cast relies on that layout
        // mapping to this type.
        return (DialogBillingPremiumBinding) bind(bindingComponent, view, R.layout.dialog_billing_premium);
    }
}
