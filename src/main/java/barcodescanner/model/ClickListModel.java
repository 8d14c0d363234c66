/*
 * Holds two package-visible strings, a value and a type, and has no methods.
 */
package barcodescanner.model;

public class ClickListModel {
    String value, type;
}
