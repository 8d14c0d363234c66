/*
 * Callback with one method that tells its implementer a back press happened.
 */
package barcodescanner.listeners;

public interface IBackPressedListner {
    void onBackPressNotify();
}
