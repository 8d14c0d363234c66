/*
 * Binds a StoreItemVM presenter to a store card with a product image, name, price, a buy button
 * and a purchased label; the button forwards clicks to the presenter. Three ObservableFields are
 * watched: the name in slot 0, the purchased flag in slot 1 and the price in slot 2. Their changes
 * and setPresenter only set bits in mDirtyFlags and request a rebind, and executeBindings then
 * refreshes only the views those bits cover. Bits 0x1, 0x2 and 0x4 mark the three fields, 0x8 a
 * new presenter and 0x10 a full invalidation.
 */
package org.renvavel.docscanner.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.bratabex.inappbilling.viewmodel.StoreItemVM;

import org.renvavel.docscanner.R;
import org.renvavel.docscanner.generated.callback.OnClickListener;

public class AdapterStoreItemBindingImpl extends AdapterStoreItemBinding implements OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // The purchase box carries an id but no binding expression, so mapBindings finds it by id
        // and puts it in slot 6 of the seven-slot array.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.rv_purchase_box, 6);
    }

    private long mDirtyFlags = -1L;
    @NonNull
    private final CardView mboundView0;
    private final View.OnClickListener mCallback4;

    public AdapterStoreItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    private AdapterStoreItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order from mapBindings: 0 root card, 1 image, 2 name, 3 price, 4 buy button, 5
        // purchased label, 6 purchase box; the 3 reserves the three observable slots.
        super(bindingComponent, root, 3, (Button) bindings[4], (ImageView) bindings[1], (RelativeLayout) bindings[6], (TextView) bindings[5], (TextView) bindings[2], (TextView) bindings[3]);
        this.btnProductBuy.setTag(null);
        this.ivProductItem.setTag(null);
        this.mboundView0 = (CardView) bindings[0];
        this.mboundView0.setTag(null);
        this.tvIsPurchased.setTag(null);
        this.tvProductName.setTag(null);
        this.tvProductPrice.setTag(null);
        setRootTag(root);
        // listeners
        mCallback4 = new OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x10 alone falls within every mask in executeBindings, so the first bind after
            // construction fills every view and attaches the click listener.
            mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (1 == variableId) {
            setPresenter((StoreItemVM) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setPresenter(@Nullable StoreItemVM Presenter) {
        this.mPresenter = Presenter;
        synchronized (this) {
            // 0x8 falls within the 0x19, 0x1a and 0x1c masks, so a new presenter re-reads all
            // three fields; the click listener is not re-attached because it reads mPresenter at
            // click time.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0: {
                return onChangePresenterSkuProductName((ObservableField<String>) object, fieldId);
            }
            case 1: {
                return onChangePresenterIsAlreadyPurchased((ObservableField<Boolean>) object, fieldId);
            }
            case 2: {
                return onChangePresenterSkuProductPrice((ObservableField<String>) object, fieldId);
            }
        }
        return false;
    }

    private boolean onChangePresenterSkuProductName(ObservableField<String> PresenterSkuProductName, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangePresenterIsAlreadyPurchased(ObservableField<Boolean> PresenterIsAlreadyPurchased, int fieldId) {
        // Fires on set() of the purchased flag (fieldId 0); bit 0x2 limits the next pass to the
        // visibility of the button and the label.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangePresenterSkuProductPrice(ObservableField<String> PresenterSkuProductPrice, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Snapshot and clear under the lock, so that bits set while the views are updated
            // cause a new pass rather than being dropped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String PresenterSkuProductNameGet = null;
        java.lang.String PresenterSkuProductPriceGet = null;
        int presenterIsAlreadyPurchasedViewGONEViewVISIBLE = 0;
        int presenterIsAlreadyPurchasedViewVISIBLEViewGONE = 0;
        boolean PresenterIsAlreadyPurchasedGet = false;
        ObservableField<java.lang.String> PresenterSkuProductName = null;
        ObservableField<java.lang.String> PresenterSkuProductPrice = null;
        ObservableField<java.lang.Boolean> PresenterIsAlreadyPurchased = null;
        StoreItemVM Presenter = mPresenter;

        // 0x1f is the union of all five bits; each inner mask combines one field bit with 0x8 and
        // 0x10.
        if ((dirtyFlags & 0x1fL) != 0) {
            if ((dirtyFlags & 0x19L) != 0) {
                if (Presenter != null) {
                    PresenterSkuProductName = Presenter.skuProductName;
                }
                updateRegistration(0, PresenterSkuProductName);
                if (PresenterSkuProductName != null) {
                    PresenterSkuProductNameGet = PresenterSkuProductName.get();
                }
            }
            if ((dirtyFlags & 0x1aL) != 0) {
                if (Presenter != null) {
                    PresenterIsAlreadyPurchased = Presenter.isAlreadyPurchased;
                }
                // Re-registering under slot 1 moves the listener to the current presenter's flag;
                // with no presenter it only removes the old listener.
                updateRegistration(1, PresenterIsAlreadyPurchased);
                // safeUnbox turns a missing presenter, an unset field or a null value into false.
                PresenterIsAlreadyPurchasedGet = ViewDataBinding.safeUnbox(
                        PresenterIsAlreadyPurchased != null ? PresenterIsAlreadyPurchased.get() : null);
                if ((dirtyFlags & 0x1aL) != 0) {
                    if (PresenterIsAlreadyPurchasedGet) {
                        dirtyFlags |= 0x40L;
                        dirtyFlags |= 0x100L;
                    } else {
                        dirtyFlags |= 0x20L;
                        dirtyFlags |= 0x80L;
                    }
                }
                // The two visibilities are opposites: true hides the button and shows the label,
                // while false (including the null case above) shows the button and hides the
                // label.
                presenterIsAlreadyPurchasedViewGONEViewVISIBLE = PresenterIsAlreadyPurchasedGet ? View.GONE : View.VISIBLE;
                presenterIsAlreadyPurchasedViewVISIBLEViewGONE = PresenterIsAlreadyPurchasedGet ? View.VISIBLE : View.GONE;
            }
            if ((dirtyFlags & 0x1cL) != 0) {
                if (Presenter != null) {
                    PresenterSkuProductPrice = Presenter.skuProductPrice;
                }
                updateRegistration(2, PresenterSkuProductPrice);
                if (PresenterSkuProductPrice != null) {
                    PresenterSkuProductPriceGet = PresenterSkuProductPrice.get();
                }
            }
        }
        if ((dirtyFlags & 0x10L) != 0) {
            // Only a full invalidation sets 0x10, so the listener is set once per invalidateAll
            // rather than on every field change.
            this.btnProductBuy.setOnClickListener(mCallback4);
        }
        if ((dirtyFlags & 0x1aL) != 0) {
            this.btnProductBuy.setVisibility(presenterIsAlreadyPurchasedViewGONEViewVISIBLE);
            this.tvIsPurchased.setVisibility(presenterIsAlreadyPurchasedViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x19L) != 0) {
            // Worked case: a price change alone sets 0x4. 0x4 & 0x19 and 0x4 & 0x1a are zero while
            // 0x4 & 0x1c is nonzero, so only the price text is written.
            StoreItemVM.setStoreItemSrcCompat(this.ivProductItem, PresenterSkuProductNameGet);
            TextViewBindingAdapter.setText(this.tvProductName, PresenterSkuProductNameGet);
        }
        if ((dirtyFlags & 0x1cL) != 0) {
            TextViewBindingAdapter.setText(this.tvProductPrice, PresenterSkuProductPriceGet);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, android.view.View callbackArg_0) {
        // Reads the presenter at click time, so a click while no presenter is set does nothing.
        StoreItemVM Presenter = mPresenter;
        // Presenter != null
        boolean Presenterjava_lang_Objectnull = false;

        Presenterjava_lang_Objectnull = (Presenter) != (null);
        if (Presenterjava_lang_Objectnull) {


            Presenter.onClick(callbackArg_0);
        }
    }
}
