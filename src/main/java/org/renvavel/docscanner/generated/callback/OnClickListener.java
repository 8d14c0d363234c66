/*
 * Turns View clicks into calls on a shared Listener, passing along the sourceId given at
 * construction so that one listener can tell which bound view fired.
 */
package org.renvavel.docscanner.generated.callback;

import android.view.View;

public final class OnClickListener implements android.view.View.OnClickListener {

    final Listener mListener;
    final int mSourceId;

    public OnClickListener(Listener listener, int sourceId ) {
        mListener = listener;
        mSourceId = sourceId;
    }

    @Override
    public void onClick(android.view.View arg0) {
        mListener._internalCallbackOnClick(mSourceId , arg0);
    }

    public interface Listener {
        void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0);
    }
}
