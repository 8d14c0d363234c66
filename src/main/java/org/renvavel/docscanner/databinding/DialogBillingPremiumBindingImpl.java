/*
 * Connects the premium billing dialog's buy button to a BillingPremiumVM presenter; no other view
 * takes data from the presenter. With no observable fields, mDirtyFlags carries only two bits: 0x1
 * for a new presenter and 0x2 for a full invalidation. Only the 0x2 bit makes executeBindings do
 * anything, and what it does is attach the click listener. Clicks go through mCallback1 to
 * _internalCallbackOnClick, which looks up the presenter at that moment.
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
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.bratabex.inappbilling.viewmodel.BillingPremiumVM;

import org.renvavel.docscanner.R;
import org.renvavel.docscanner.generated.callback.OnClickListener;

public class DialogBillingPremiumBindingImpl extends DialogBillingPremiumBinding implements OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // These six views carry ids but no binding expressions, so mapBindings places them by id
        // in slots 2 to 7. The root takes slot 0 and the button, found by its tag, takes slot 1.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tv_subscribe, 2);
        sViewsWithIds.put(R.id.v_subscribe, 3);
        sViewsWithIds.put(R.id.tv_billing_premium_desc, 4);
        sViewsWithIds.put(R.id.tv_billing_price, 5);
        sViewsWithIds.put(R.id.v_billing_price, 6);
        sViewsWithIds.put(R.id.iv_fruit_store, 7);
    }

    private long mDirtyFlags = -1L;
    @NonNull
    private final RelativeLayout mboundView0;
    private final View.OnClickListener mCallback1;

    public DialogBillingPremiumBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }

    private DialogBillingPremiumBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 means no observable slots, which is why onFieldChange has no cases.
        super(bindingComponent, root, 0, (Button) bindings[1], (ImageView) bindings[7], (TextView) bindings[4], (TextView) bindings[5], (TextView) bindings[2], (View) bindings[6], (View) bindings[3]);
        this.btnBillingBuy.setTag(null);
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Setting 0x2 at construction makes the first pass attach the click listener.
            mDirtyFlags = 0x2L;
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
            setPresenter((BillingPremiumVM) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setPresenter(@Nullable BillingPremiumVM Presenter) {
        this.mPresenter = Presenter;
        synchronized (this) {
            // A pass with only 0x1 set changes no views; the new presenter still takes effect
            // because the click handler reads mPresenter when the button is clicked.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        BillingPremiumVM Presenter = mPresenter;

        // Only invalidateAll sets 0x2, so the listener is attached once per full invalidation.
        if ((dirtyFlags & 0x2L) != 0) {
            this.btnBillingBuy.setOnClickListener(mCallback1);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, android.view.View callbackArg_0) {
        // If no presenter is set at click time, the click is ignored.
        BillingPremiumVM Presenter = mPresenter;
        // Presenter != null
        boolean Presenterjava_lang_Objectnull = false;

        Presenterjava_lang_Objectnull = (Presenter) != (null);
        if (Presenterjava_lang_Objectnull) {


            Presenter.onClick(callbackArg_0);
        }
    }
}
