/*
 * Callback with one method that hands a ResponseArgs object to its implementer.
 */
package barcodescanner.listeners;

public interface IResponseReceivedNotifyInterface {
    public void responseReceived(ResponseArgs rs);
}
