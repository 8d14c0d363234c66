/*
 * Callback with three overloads of responseReceived. Each passes a ResponseArgs together with the
 * views the receiver may update. The first adds a text field and its layout. The second adds those
 * plus a RecyclerView and a flag string. The third adds a spinner and an error string.
 */
package barcodescanner.listeners;

import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

public interface IResponseReceivedBundlePlanNotifyInterface {
    public void responseReceived(ResponseArgs rs,EditText editText, TextInputLayout et_coupon_container);
    public void responseReceived(ResponseArgs rs,EditText editText, TextInputLayout et_coupon_container, RecyclerView recyclerView, String isAutoCouponApply);
    public void responseReceived(ResponseArgs validateCouponResponse, Spinner paymentSpinner, String error);
}
