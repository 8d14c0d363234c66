/*
 * Mutable data holder for one saved scan: an id, the scan payload, a date, an extra string and a
 * favourite flag, all stored as strings. CreatePdfAndPreview reads the payload as JSON for the
 * scanned text and reads the extra string as the scan type name.
 */
package barcodescanner.model;

public class HistoryModel {
/**
 * Unlike the other fields, id has no private modifier, so code in the same package can read and
 * write it directly.
 */
String id;
private String scanData;
private String Date;
private String extra;
private String favourite;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }


    public String getScanData() {
        return scanData;
    }

    public void setScanData(String scanData) {
        this.scanData = scanData;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }


    public String getFavourite() {
        return favourite;
    }

    public void setFavourite(String favourite) {
        this.favourite = favourite;
    }
    public HistoryModel() {

    }

    public HistoryModel(String id, String scanData, String date, String extra, String favourite) {
        this.id = id;
        this.scanData = scanData;
        Date = date;
        this.extra = extra;
        this.favourite = favourite;
    }
}
