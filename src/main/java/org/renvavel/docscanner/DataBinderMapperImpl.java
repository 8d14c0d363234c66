// Maps the app's data-binding layouts to their binding classes by layout id and root tag (what the data-binding compiler would write).
package org.renvavel.docscanner;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import org.renvavel.docscanner.databinding.AdapterPurchaseItemBindingImpl;
import org.renvavel.docscanner.databinding.AdapterStoreItemBindingImpl;
import org.renvavel.docscanner.databinding.DialogBillingPremiumBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

    private static final int LAYOUT_ADAPTERPURCHASEITEM = 1;

    private static final int LAYOUT_ADAPTERSTOREITEM = 2;

    private static final int LAYOUT_DIALOGBILLINGPREMIUM = 3;

    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(3);

    static {
        INTERNAL_LAYOUT_ID_LOOKUP.put(org.renvavel.docscanner.R.layout.adapter_purchase_item, LAYOUT_ADAPTERPURCHASEITEM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(org.renvavel.docscanner.R.layout.adapter_store_item, LAYOUT_ADAPTERSTOREITEM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(org.renvavel.docscanner.R.layout.dialog_billing_premium, LAYOUT_DIALOGBILLINGPREMIUM);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if (localizedLayoutId > 0) {
            final Object tag = view.getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch (localizedLayoutId) {
                case LAYOUT_ADAPTERPURCHASEITEM: {
                    if ("layout/adapter_purchase_item_0".equals(tag)) {
                        return new AdapterPurchaseItemBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for adapter_purchase_item is invalid. Received: " + tag);
                }
                case LAYOUT_ADAPTERSTOREITEM: {
                    if ("layout/adapter_store_item_0".equals(tag)) {
                        return new AdapterStoreItemBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for adapter_store_item is invalid. Received: " + tag);
                }
                case LAYOUT_DIALOGBILLINGPREMIUM: {
                    if ("layout/dialog_billing_premium_0".equals(tag)) {
                        return new DialogBillingPremiumBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_billing_premium is invalid. Received: " + tag);
                }
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        if (views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if (localizedLayoutId > 0) {
            final Object tag = views[0].getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch (localizedLayoutId) {
            }
        }
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
        return tmpVal == null ? 0 : tmpVal;
    }

    @Override
    public String convertBrIdToString(int localId) {
        String tmpVal = InnerBrLookup.sKeys.get(localId);
        return tmpVal;
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    private static class InnerBrLookup {
        static final SparseArray<String> sKeys = new SparseArray<String>(2);

        static {
            sKeys.put(0, "_all");
            sKeys.put(1, "presenter");
        }
    }

    private static class InnerLayoutIdLookup {
        static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(3);

        static {
            sKeys.put("layout/adapter_purchase_item_0", org.renvavel.docscanner.R.layout.adapter_purchase_item);
            sKeys.put("layout/adapter_store_item_0", org.renvavel.docscanner.R.layout.adapter_store_item);
            sKeys.put("layout/dialog_billing_premium_0", org.renvavel.docscanner.R.layout.dialog_billing_premium);
        }
    }
}
