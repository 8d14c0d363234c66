/*
 * Callback with one method that hands a clicked item's string to its implementer.
 */
package barcodescanner.listeners;

public interface HistroyItemClickListener {
    void itemClicked(String url);
}
