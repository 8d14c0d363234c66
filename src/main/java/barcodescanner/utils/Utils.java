/*
 * Decodes codes in a picked image with ZXing and reads the fields out of a scanned code's text
 * for the result pages and the PDF export. The field readers take the text after the callers have
 * turned the ';' separators into line breaks: a field's value runs from its name's ':' to the end
 * of its line (so "TEL:555" and a vCard "TEL\nTYPE=CELL:555" both give "555"), and a field that is
 * missing gives "".
 */
package barcodescanner.utils;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

public class Utils {

    private static BinaryBitmap toBinaryBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        LuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        return new BinaryBitmap(new HybridBinarizer(source));
    }

    private static Map<DecodeHintType, Object> tryHarder() {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        return hints;
    }

    /**
     * The QR code in the picture, or null when there is none.
     */
    public static Result decodeQRImage(Bitmap bitmap) {
        try {
            return new QRCodeReader().decode(toBinaryBitmap(bitmap), tryHarder());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Every code of any format found in the picture; an empty array when there is none.
     */
    public static Result[] decodeBarCode(Bitmap bitmap) {
        try {
            Map<DecodeHintType, Object> hints = tryHarder();
            hints.put(DecodeHintType.POSSIBLE_FORMATS, Arrays.asList(BarcodeFormat.values()));
            return new GenericMultipleBarcodeReader(new MultiFormatReader()).decodeMultiple(toBinaryBitmap(bitmap), hints);
        } catch (NotFoundException e) {
            return new Result[0];
        }
    }

    /**
     * The value of the field name in text: from the ':' that ends the name (or, for a name given
     * without one, the first ':' after it) to the end of that line.
     */
    private static String field(String text, String name) {
        int index = text.startsWith(name) ? 0 : text.indexOf("\n" + name);
        if (index > 0) {
            index++;
        } else if (index < 0) {
            index = text.indexOf(name);
        }
        if (index < 0) {
            return "";
        }
        int start = index + name.length();
        if (!name.endsWith(":")) {
            start = text.indexOf(':', start) + 1;
            if (start == 0) {
                return "";
            }
        }
        int end = text.indexOf('\n', start);
        return text.substring(start, end < 0 ? text.length() : end).trim();
    }

    // Contacts (vCard and MECARD)

    /** The vCard's formatted name (FN), or its structured name (N) when it has none. */
    public static String getVName(String text) {
        String formatted = field(text, "FN:");
        return formatted.isEmpty() ? field(text, "N:") : formatted;
    }

    /** The MECARD name. */
    public static String getName(String text) {
        return field(text, "MECARD:N:");
    }

    public static String getContactAddress(String text) {
        return field(text, "ADR");
    }

    public static String getMobileNoAddress(String text) {
        return field(text, "TEL");
    }

    public static String getEmail(String text) {
        return field(text, "EMAIL");
    }

    public static String getOrganisation(String text) {
        return field(text, "ORG");
    }

    public static String getUrlContact(String text) {
        return field(text, "URL");
    }

    public static String getNote(String text) {
        return field(text, "NOTE");
    }

    // Events (VEVENT); a date given as DTSTART;VALUE=DATE:20240101 gives its date.

    public static String getEventStart(String text) {
        return field(text, "DTSTART");
    }

    public static String getEventEnd(String text) {
        return field(text, "DTEND");
    }

    public static String getEventDescription(String text) {
        return field(text, "DESCRIPTION");
    }

    public static String getSummary(String text) {
        return field(text, "SUMMARY");
    }

    public static String getAddress(String text) {
        return field(text, "LOCATION");
    }

    // Geo: "latitude,longitude[,altitude][?query]" once "geo:" is taken off.

    public static String splitLatitudee(String text) {
        return text.split("[,?]")[0].trim();
    }

    public static String splitLongitude(String text) {
        String[] parts = text.split("[,?]");
        return parts.length > 1 ? parts[1].trim() : "";
    }

    // SMS: "number:message" once "smsto:" is taken off.

    public static String getMobile(String text) {
        int colon = text.indexOf(':');
        return (colon < 0 ? text : text.substring(0, colon)).trim();
    }

    public static String getSmsText(String text) {
        int colon = text.indexOf(':');
        return colon < 0 ? "" : text.substring(colon + 1).trim();
    }

    // Wi-Fi: "S:ssid\nT:type\nP:password\nH:hidden" once "WIFI:" is taken off.

    public static String splitWifi(String text) {
        return field(text, "S:");
    }

    public static String splitWifipswd(String text) {
        return field(text, "P:");
    }

    public static String splitType(String text) {
        return field(text, "T:");
    }

    public static String splitNetworkHidden(String text) {
        return field(text, "H:");
    }
}
