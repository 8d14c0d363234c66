/*
 * One scanned or generated code as it is kept in the history table: the decoded text and the
 * redrawn code picture as a Base64 PNG. The scanner fills it straight from a ZXing Result turned
 * into JSON with Gson (text is the field both share), adds the picture and stores it as JSON;
 * the result pages, the history list and the PDF export read that JSON back into it.
 */
package barcodescanner.model;

public class ScanDataModel {

    private String text;
    private String imageData;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImageData() {
        return imageData;
    }

    public void setImageData(String imageData) {
        this.imageData = imageData;
    }
}
