/*
 * Callback through which billing code reports a failure as a message.
 */
package com.bratabex.inappbilling.billing;

public interface BillingUpdatesListener {

    void onBillingError(String errorMessage);
}
