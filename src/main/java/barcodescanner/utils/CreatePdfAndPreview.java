/*
 * Builds an A4 PDF from scanned images paired with their history records, then opens, shares or
 * prints the file. createPdf walks the image list by index and takes the matching HistoryModel.
 * That record's JSON payload yields raw text, which initData turns into a labelled summary for the
 * record's scan type. Each image and its summary go on a page of their own. A page event stamps a
 * footer and an optional page number as each page ends. Once the file is closed, previewPdf
 * chooses an action from an integer code. initData writes into instance fields that every call
 * overwrites, so one instance's parsed values are shared between calls.
 */
package barcodescanner.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.print.PdfUtils.PdfDocumentAdapter;
import android.print.PdfUtils.PrintJobMonitorService;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.util.Log;

import androidx.core.content.FileProvider;

import barcodescanner.model.HistoryModel;
import barcodescanner.model.ScanDataModel;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;
import com.scanlibrary.common.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.renvavel.docscanner.MainActivity;
import org.renvavel.docscanner.R;

public class CreatePdfAndPreview   {
    /**
     * Print service manager, looked up on the first print call and reused on later calls.
     */
    private PrintManager mgr = null;
    /**
     * Used to start the print monitor service, resolve the FileProvider URI and read resources;
     * the activity field launches intents and supplies the print service.
     */
    Context context;
    Activity activity;
    /**
     * Both are cleared at the start of every initData call; shareText then receives the summary
     * that initData returns.
     */
    String email = "";
    String shareText = "";

    public CreatePdfAndPreview(Context mContext, Activity activity) {
        this.context = mContext;
        this.activity = activity;
    }

    /**
     * Returns initData's summary unchanged; createPdf calls this once for each page.
     */
    private String extractText(String text, String type) {
        return initData(text, type);
    }

    /**
     * Filled only by the Event branch of initData. Unlike the fields on the next line, these are
     * not cleared at the start of each call.
     */
    String eTitle, eStart, eDescription, eEnd;
    /**
     * Per-type parsed parts. All are set to empty at the start of each initData call, before the
     * chosen branch fills some of them.
     */
    String latitude="", longitude ="", address="",mobileNo = "", name = "", smsText = "",
            networkSSID = "", networkPass = "";
    /**
     * Turns a raw scan payload into a readable summary chosen by the type string, and returns
     * shareText. Semicolons become newlines first, so the Utils helpers see each part on its own
     * line. Any exception is printed, and the method returns whatever shareText held at that
     * point. A null payload or null type therefore yields the empty string set by the reset.
     */
    private String initData(String data1, String type) {
        String cardData = "";
        try {
            // Clears the previous call's results, so a branch that sets only some fields leaves
            // the rest empty rather than stale.
            latitude = longitude = address = mobileNo = name = smsText = networkSSID = networkPass = email = shareText = "";
            String data = data1.replace(";", "\n");

            if (type.equals("Contact")) {
                // Strips the vCard begin and end markers and the VERSION line for versions 1.0,
                // 2.0 and 3.0. Each VERSION replacement matches only when a newline sits on both
                // sides of that line.
                cardData = data.replace("BEGIN:VCARD", "").replace("END:VCARD", "").replace
                        ("\nVERSION:3.0\n", "").replace("\nVERSION:2.0\n", "").replace
                        ("\nVERSION:1.0\n", "");
                // "N:" also matches inside "MECARD:N:", so for a MECARD payload getVName runs
                // first and getName below then overwrites name.
                if (cardData.contains("N:")) {
                    name = Utils.getVName(cardData);
                }
                if (cardData.contains("MECARD:N:")) {
                    name = Utils.getName(cardData);
                }
                // Each field is extracted only when its marker appears; a missing field stays
                // empty and prints as an empty value in the summary.
                if (cardData.contains("ADR:")) {
                    address = Utils.getContactAddress(cardData);

                }
                if (cardData.contains("TEL:")) {
                    mobileNo = Utils.getMobileNoAddress(cardData);
                }
                if (cardData.contains("EMAIL:")) {
                    email = Utils.getEmail(cardData);
                }
                String org = "";
                if (cardData.contains("ORG:")) {
                    org = Utils.getOrganisation(cardData);
                }
                String url = "";
                if (cardData.contains("URL:")) {
                    url = Utils.getUrlContact(cardData);
                }
                String note = "";
                if (cardData.contains("NOTE:")) {
                    note = Utils.getNote(cardData);
                }

                // The summary always lists all seven labels in a fixed order. For example, when
                // only a name was found it reads "Name - John", then "Address - " with nothing
                // after it, and so on.
                shareText = "Name - " + name + "\n" + "Address - " + address + "\n"
                        + "Phone - " + mobileNo + "\n" + "Email - " + email + "\n"
                        + "Org - " + org + "\n" + "Url - " + url + "\n" + "Note - "
                        + note + "\n";
                cardData = cardData.replace("MECARD:N:", "").replace("ORG:", "")
                        .replace("TEL:", "").replace("URL:", "").replace("EMAIL:", "")
                        .replace("ADR:", "").replace("NOTE:", "Note - ");
            } else if (type.equals("Weblink")) {
                cardData = data.replace("mailto:", "");
                shareText = cardData;
            } else if (type.equals("Email")) {
                cardData = data.replace("mailto:", "");
                shareText = cardData;
                email = cardData;
            } else if (type.equals("Phone")) {
                // Strips the tel: scheme; the remaining number is both the summary and mobileNo.
                cardData = data.replace("tel:", "");
                shareText = cardData;
                mobileNo = cardData;
            } else if (type.equals("Event")) {
                try {
                    // Carriage returns are removed so that each calendar line ends with a bare
                    // newline before the Utils parsers run.
                    String data3 = data.replace("\r","");
                    String start = Utils.getEventStart(data3);
                    // Removes a "=DATE:" marker from whatever getEventStart returns; the end value
                    // gets the same treatment below.
                    start = start.replace("=DATE:", "");
                    String end = Utils.getEventEnd(data3);
                    end = end.replace("=DATE:", "");
                    eStart=start;
                    eEnd=end;
                    String description = Utils.getEventDescription(data3);
                    eDescription=description;
                    String summary = Utils.getSummary(data3);
                    eTitle=summary;
                    if (data3.contains("LOCATION:")) {
                        address = Utils.getAddress(data3);
                    }
                    try {
                        // Reformats only when the start contains a T, that is, a date-time value.
                        // The yyyyMMdd pattern consumes only the first eight digits, and
                        // DateFormat.parse does not require the whole string to match, so the time
                        // part is dropped and both values become yyyy-MM-dd. If either parse
                        // fails, the exception is printed and both values keep their raw form,
                        // because they are assigned only after both parses succeed.
                        if (eStart.contains("T")){
                            Date date1 = new SimpleDateFormat("yyyyMMdd").parse(eStart);
                            Date date2 = new SimpleDateFormat("yyyyMMdd").parse(eEnd);

                            SimpleDateFormat formatters = new SimpleDateFormat("yyyy-MM-dd");
                            eStart = formatters.format(date1);
                            eEnd = formatters.format(date2);
                        }


                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    // Uses the local summary and description, but uses eStart and eEnd, which hold
                    // the reformatted values when the conversion succeeded.
                    shareText = "Event Title - " + summary + "\n" + "Event Start - " +eStart+ "\n"
                            + "Event End - " + eEnd + "\n" + "Description - " + description+"\n"+
                            "Event Location - "+ address;
                } catch (Exception e) {
                    // Any failure in event parsing is printed and leaves shareText as the empty
                    // string set at the top, because shareText is assigned only as the last step
                    // of the try block.
                    e.printStackTrace();
                }
                cardData = data.replace("BEGIN:VEVENT\r\n", "").replace("SUMMARY:", "")
                        .replace("DTSTART;VALUE", "").replace("DATE:", "")
                        .replace("LOCATION:", "").replace("DESCRIPTION:", "").replace("END:", "")
                        .replace("ADR:", "").replace("NOTE:", "Note - ").replace("SUMMARY:", "");
            } else if (type.equals("Geo")) {
                // After "geo:" is removed, the remainder is the summary, and Utils splits it into
                // longitude and latitude.
                cardData = data.replace("geo:", "");
                shareText = cardData;
                longitude = Utils.splitLongitude(cardData);
                latitude = Utils.splitLatitudee(cardData);
            } else if (type.equals("SMS")) {
                // Removes the smsto: prefix; Utils then extracts the number and the message text
                // from the remainder.
                cardData = data.replace("smsto:", "");
                mobileNo = Utils.getMobile(cardData);
                smsText = Utils.getSmsText(cardData);
                shareText = "Phone No:" + mobileNo + "\n" +
                        "Message: " + smsText;
                cardData = cardData.replace(":", "\n");
            } else if (type.equals("WIFI")) {
                // Quotes are removed before the WIFI: prefix, so the SSID and password reach the
                // Utils splitters without quotes.
                cardData = data.replace("\"", "");
                cardData = cardData.replace("WIFI:", "");
                networkSSID = Utils.splitWifi(cardData);
                networkPass = Utils.splitWifipswd(cardData);
                String type1 = Utils.splitType(cardData);
                // The hidden-network line is added only when an H: field is present.
                if (cardData.contains("H:")) {
                    String hidden = Utils.splitNetworkHidden(cardData);
                    shareText = "SSID: " + networkSSID + "\n" +
                            "Password: " + networkPass + "\n" +
                            "Type: " + type1 + "\n" +
                            "NetworkHidden: " + hidden;
                } else {
                    shareText = "SSID: " + networkSSID + "\n" +
                            "Password: " + networkPass + "\n" +
                            "Type: " + type1;
                }

            } else if (type.equals("Text")) {
                // Text, Product and any unrecognised type all use the payload as the summary, with
                // semicolons already turned into newlines.
                cardData = data;
                shareText = cardData;
            } else if (type.equals("Product")) {
                cardData = data;
                shareText = cardData;
            } else {
                cardData = data;
                shareText = cardData;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return shareText;
    }
    /**
     * Writes title.pdf into pdfPath with one A4 page per image path, then passes the file to
     * previewPdf with type1. Image i is paired with scannedResultList entry i, so the list needs
     * at least as many entries as there are images, or get() throws; extra entries are ignored.
     * Runtime exceptions are printed and rethrown wrapped in IOException; checked exceptions are
     * printed and rethrown as they are.
     */
    public void createPdf(ArrayList<HistoryModel> scannedResultList, String pdfPath,int type1, ArrayList<String> mulImageList, String title) throws
            IOException, DocumentException {
        try {
            /**
             * Create Directory if not exist
             */
            File dir = new File(pdfPath);
            // mkdir creates only the last directory level. If a parent is missing, mkdir returns
            // false and the FileOutputStream below throws.
            if (!dir.exists()) {
                dir.mkdir();
                Log.i("", "Created a new directory for PDF");
            }
            // Index into scannedResultList, advanced once per image so that records and images
            // stay paired.
            int position=0;
            // Copies the paths into an array for the page loop, and echoes each path to standard
            // output.
            String[] imageList = mulImageList.toArray(new String[mulImageList.size()]);
            for (String value : imageList) {
                System.out.println(value);
            }
            // An existing file with the same name is truncated and overwritten.
            File file = new File(dir.getAbsolutePath(), title + ".pdf");
            FileOutputStream fOut = new FileOutputStream(file);
            /**
             * Document Format
             */
            Rectangle rectangle = PageSize.A4;


            Document document = new Document(rectangle);

            PdfWriter writer = PdfWriter.getInstance(document, fOut);
            HeaderFooterPageEvent event = new HeaderFooterPageEvent();
            // HeaderFooterPageEvent's onEndPage draws the footer each time a page ends.
            writer.setPageEvent(event);

            // open must come before any add or newPage. The margins and page size set below take
            // effect at the next newPage, and on the still-empty first page iText applies them
            // without adding a blank page.
            document.open();
            try {
            /**
             * Page Margins
             */
            document.setMargins(0, 0, 10, 20);

            float documentWidth = PageSize.A4.getWidth();
            float documentHeight = PageSize.A4.getHeight();
            for (String entry : imageList) {

                // Image.getInstance reads the file at the given path. scaleToFit keeps the aspect
                // ratio within a 320 by 320 point box, so a 640x480 image becomes 320x240.
                com.itextpdf.text.Image image = Image.getInstance(entry);
                image.scaleToFit(320, 320);

                document.setPageSize(PageSize.A4);
                document.newPage();
                // The stored payload is JSON, parsed into ScanDataModel for its text. The record's
                // extra string is the type name that initData checks, such as Contact or WIFI.
                String data=scannedResultList.get(position).getScanData();
                Gson g = new Gson();
                ScanDataModel model = g.fromJson(data, ScanDataModel.class);
                String scannedText =model.getText();
                String scanType=scannedResultList.get(position).getExtra().toString();
                String extractedData = extractText(scannedText, scanType);
                // The image comes first, then a centred paragraph with the summary, followed by 50
                // points of spacing.
                document.add(image);
                Paragraph p1 = new Paragraph("\n\nContent Details:- " +"\n"+ extractedData);
                p1.setAlignment(Element.ALIGN_CENTER);
                p1.setSpacingAfter(50);
                document.add(p1);
                position+=1;
            }
            } finally {
                try {
                    // Closing the document finishes the PDF; the inner finally still closes the
                    // file stream if close throws.
                    document.close();
                } finally {
                    fOut.close();
                }
            }
            // Runs only after the file has been fully written and closed.
            previewPdf(file, type1);
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof RuntimeException) throw new IOException(e);
            throw e;
        }
    }

    /**
     * Starts the print monitor service on every call, then submits the job through the cached
     * PrintManager and returns the resulting PrintJob.
     */
    private PrintJob print(String printJobName, PrintDocumentAdapter adapter,
                           PrintAttributes attrs) {
        context.startService(new Intent(context, PrintJobMonitorService.class));
        if (mgr == null) {
            mgr = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
        }
        return (mgr.print(printJobName, adapter, attrs));
    }

    class MyFooter extends PdfPageEventHelper {
        Font ffont = new Font(Font.FontFamily.UNDEFINED, 10, Font.ITALIC);

        @Override
        public void onEndPage(PdfWriter writer, Document document) {
            PdfContentByte cb = writer.getDirectContent();
            Phrase header = new Phrase("", ffont);
            Phrase footer = new Phrase("Created By - A-One Scanner", ffont);
            ColumnText.showTextAligned(cb, Element.ALIGN_RIGHT,
                    header,
                    (document.right() - document.left()) / 2 + document.leftMargin(),document.top() + 5,
                    0);
            ColumnText.showTextAligned(cb, Element.ALIGN_LEFT,
                    footer,
                    (document.right() - document.left()) / 2 + document.leftMargin(), document.bottom() - 5, 0);

        }

    }

    /**
     * Page event registered by createPdf. At each page end it writes the footer text from
     * MainActivity.pdfFotter centred at x 500. When MainActivity.showPdfPageNo is set, it also
     * writes "Page n" centred at x 70. Both sit 15 points above the page's bottom edge, since PDF
     * coordinates start at the bottom left. Errors are printed, so a footer problem does not abort
     * the page.
     */
    public class HeaderFooterPageEvent extends PdfPageEventHelper {

        @Override
        public void onEndPage(final PdfWriter writer, final Document document) {
            try {
                Phrase footer = new Phrase(MainActivity.pdfFotter,
                        new Font(Font.FontFamily.TIMES_ROMAN, 8, Font.ITALIC));

                Font footerFont = new Font(Font.FontFamily.TIMES_ROMAN, 11, Font.NORMAL);

                // The number of the page that is now ending, counting from 1.
                int pageNumber = document.getPageNumber();
                Phrase footer1 = new Phrase("Page " + pageNumber, footerFont);

                if (MainActivity.showPdfPageNo) {
                    ColumnText.showTextAligned(writer.getDirectContent(),
                            Element.ALIGN_CENTER, footer1,
                            70, 15, 0);
                }
                ColumnText.showTextAligned(writer.getDirectContent(),
                        Element.ALIGN_CENTER, footer,
                        500, 15, 0);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Acts on the finished file according to a code: 4 sends it to the print framework, 0 opens it
     * in a viewer, and 1 shares it. Any other code only builds the content URI. Any failure, such
     * as no installed app able to handle the intent, shows a dialog saying no PDF app was found.
     */
    private void previewPdf(File file,int type) {
        try {
            // Other apps can read the private file only through this FileProvider content URI,
            // whose authority comes from a string resource. getUriForFile throws if the file lies
            // outside the provider's configured paths.
            Uri finalPDFPath = FileProvider.getUriForFile(context, context.getString(R.string.content_provide_path), file);

                if(type == 4 )
                {
                    PrintDocumentAdapter adapter = new PdfDocumentAdapter(context, file);
                    PrintAttributes.Builder builder = new PrintAttributes.Builder();
                    print(file.getName(), adapter, builder.build());
                }

            if (type == 0) {
                Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                pdfIntent.putExtra(Intent.EXTRA_SUBJECT, file.getName());
                pdfIntent.setDataAndType(finalPDFPath, "application/pdf");
                // The read grant lets the receiving viewer open the content URI.
                pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                pdfIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // When ads are enabled, promotional text ending with a store-link string is
                // attached as extra text.
                if (Constants.SHOW_ADS)
                    pdfIntent.putExtra(Intent.EXTRA_TEXT, "Created By - 'Sign Doc' App \n" +
                            context.getResources().getString(renvavel.scanlibrary.R.string.get_it_from_play_store));
                activity.startActivity(pdfIntent);
            } else  if (type == 1) {
                Intent pdfIntent = new Intent();
                // Shares the PDF as a stream attachment of type application/pdf.
                pdfIntent.setAction(Intent.ACTION_SEND);
                pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                pdfIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                pdfIntent.putExtra(Intent.EXTRA_SUBJECT, file.getName());
                pdfIntent.putExtra(Intent.EXTRA_TITLE, "Share PDF");
                pdfIntent.setType("application/pdf");
                pdfIntent.putExtra(Intent.EXTRA_STREAM, finalPDFPath);
                if (Constants.SHOW_ADS)
                    pdfIntent.putExtra(Intent.EXTRA_TEXT, "File Made By - 'Sign Doc' App \n" +
                            context.getResources().getString(renvavel.scanlibrary.R.string.get_it_from_play_store));
                activity.startActivity(pdfIntent);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // cancelable(false) stops back presses and outside taps from closing the dialog, so
            // the user must press one of its two buttons.
            new MaterialDialog.Builder(context)
                    .title("PDF App not Found")
                    .content("Your Phone doesn't have any in-built pdf opener app, Please download one from Google Play Store.")
                    .positiveText(R.string.CANCEL)
                      .negativeText(R.string.OK)
                    .cancelable(false)
                    .iconRes(R.drawable.ic_dialog_alert)
                    .positiveColorRes(com.divyanshu.draw.R.color.ytl_theme_blue_color)
                    .onPositive((dialog, which) -> {
                    })
                    .onNegative((dialog, which) -> {
                        dialog.cancel();
                    })
                    .show();
        }
    }
}
