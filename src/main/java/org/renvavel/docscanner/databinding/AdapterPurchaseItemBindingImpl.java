/*
 * Binds a PurchaseItemVM presenter to a card that shows a product image, a name and a state line.
 * setPresenter and the two ObservableField listeners only set bits in mDirtyFlags and ask for a
 * rebind. executeBindings later takes those bits, re-reads only the fields they cover and writes
 * the values into the views. Bit 0x1 marks the name field, 0x2 the state field, 0x4 a new
 * presenter and 0x8 a full invalidation, so mask 0xd refreshes the name and image and mask 0xe
 * refreshes the state. Every read and write of mDirtyFlags happens under the instance lock.
 */
package org.renvavel.docscanner.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.bratabex.inappbilling.viewmodel.PurchaseItemVM;

public class AdapterPurchaseItemBindingImpl extends AdapterPurchaseItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    /**
     * Starts with every bit set; the constructor's invalidateAll call narrows it to 0x8 before the
     * first bind.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    private final CardView mboundView0;

    public AdapterPurchaseItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the inflated tree and fills a four-slot array: slot 0 holds the root
        // card, 1 the image, 2 the name text and 3 the state text.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private AdapterPurchaseItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 reserves two observable slots, matching registration ids 0 (name) and 1 (state) in
        // executeBindings and onFieldChange.
        super(bindingComponent, root, 2, (ImageView) bindings[1], (TextView) bindings[2], (TextView) bindings[3]);
        // Clears the tags that mapBindings used to find these views.
        this.ivProductItem.setTag(null);
        this.mboundView0 = (CardView) bindings[0];
        this.mboundView0.setTag(null);
        this.tvProductName.setTag(null);
        this.tvProductState.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x8L;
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
        // Only id 1, the presenter, is accepted; any other id returns false so the caller knows
        // the variable was not set.
        if (1 == variableId) {
            setPresenter((PurchaseItemVM) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setPresenter(@Nullable PurchaseItemVM Presenter) {
        this.mPresenter = Presenter;
        synchronized (this) {
            // 0x4 makes the next executeBindings re-read both fields from the new presenter and
            // move the registrations onto them.
            mDirtyFlags |= 0x4L;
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
                return onChangePresenterSkuProductState((ObservableField<String>) object, fieldId);
            }
        }
        return false;
    }

    private boolean onChangePresenterSkuProductName(ObservableField<String> PresenterSkuProductName, int fieldId) {
        // fieldId 0 is the whole-value change an ObservableField reports from set(); returning
        // true tells the base class that a rebind is needed.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangePresenterSkuProductState(ObservableField<String> PresenterSkuProductState, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Taking and clearing the bits in one locked step means a change that arrives while
            // the views are being set adds fresh bits and causes another pass, rather than being
            // lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String PresenterSkuProductStateGet = null;
        java.lang.String PresenterSkuProductNameGet = null;
        PurchaseItemVM Presenter = mPresenter;
        ObservableField<java.lang.String> PresenterSkuProductName = null;
        ObservableField<java.lang.String> PresenterSkuProductState = null;

        if ((dirtyFlags & 0xfL) != 0) {
            if ((dirtyFlags & 0xdL) != 0) {
                if (Presenter != null) {
                    PresenterSkuProductName = Presenter.skuProductName;
                }
                // Registering under id 0 also drops the listener on a previous presenter's field;
                // with a null presenter it only unregisters, and the name stays null.
                updateRegistration(0, PresenterSkuProductName);
                if (PresenterSkuProductName != null) {
                    PresenterSkuProductNameGet = PresenterSkuProductName.get();
                }
            }
            if ((dirtyFlags & 0xeL) != 0) {
                if (Presenter != null) {
                    PresenterSkuProductState = Presenter.skuProductState;
                }
                updateRegistration(1, PresenterSkuProductState);
                if (PresenterSkuProductState != null) {
                    PresenterSkuProductStateGet = PresenterSkuProductState.get();
                }
            }
        }
        if ((dirtyFlags & 0xdL) != 0) {
            // Worked case: a name change alone sets 0x1, and 0x1 & 0xd is nonzero while 0x1 & 0xe
            // is zero, so only the image and the name text update. The image is picked from the
            // name string by the view model's static helper.
            PurchaseItemVM.setPurchaseItemSrcCompat(this.ivProductItem, PresenterSkuProductNameGet);
            TextViewBindingAdapter.setText(this.tvProductName, PresenterSkuProductNameGet);
        }
        if ((dirtyFlags & 0xeL) != 0) {
            TextViewBindingAdapter.setText(this.tvProductState, PresenterSkuProductStateGet);
        }
    }
}
