/*
 * Callback with one method that hands a received one-time code string to its implementer.
 */
package barcodescanner.listeners;

public interface SmsReceiverNotify {
    public void smsReceived(String otpReceived);
}
