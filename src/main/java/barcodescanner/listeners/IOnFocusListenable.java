/*
 * Callback that passes a window focus change, as a boolean, to its implementer.
 */
package barcodescanner.listeners;

public interface IOnFocusListenable {
    public void onWindowFocusChanged(boolean hasFocus);
}
