/*
 * Mutable holder for a single byte array, with one getter and one setter.
 */
package barcodescanner.model;

public class rawByteModel {
    public byte[] getRawBytesData() {
        return rawBytesData;
    }

    public void setRawBytesData(byte[] rawBytesData) {
        this.rawBytesData = rawBytesData;
    }

    byte[] rawBytesData;
}
