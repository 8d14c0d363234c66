// Stand-in for the document-conversion service: converts Office files to PDF on this machine by
// handing them to LibreOffice (soffice --headless --convert-to pdf) and returns the PDF's bytes.
package com.cloudmersive.client;

import com.cloudmersive.client.invoker.ApiException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;

public class ConvertDocumentApi {

    /** Magic bytes of the Office Open XML (zip) and of the older binary (OLE2) formats. */
    private static final byte[] ZIP = {0x50, 0x4B, 0x03, 0x04};
    private static final byte[] OLE2 = {(byte) 0xD0, (byte) 0xCF, 0x11, (byte) 0xE0};

    public byte[] convertDocumentAutodetectToPdf(File inputFile) throws ApiException {
        return convert(inputFile, null);
    }

    public byte[] convertDocumentDocxToPdf(File inputFile) throws ApiException {
        return convert(inputFile, ZIP);
    }

    public byte[] convertDocumentXlsxToPdf(File inputFile) throws ApiException {
        return convert(inputFile, ZIP);
    }

    public byte[] convertDocumentPptxToPdf(File inputFile) throws ApiException {
        return convert(inputFile, ZIP);
    }

    public byte[] convertDocumentDocToPdf(File inputFile) throws ApiException {
        return convert(inputFile, OLE2);
    }

    public byte[] convertDocumentPptToPdf(File inputFile) throws ApiException {
        return convert(inputFile, OLE2);
    }

    /** Converts the file when it starts with the format's magic bytes (any file when null). */
    private byte[] convert(File inputFile, byte[] magic) throws ApiException {
        File work = null;
        try {
            if (magic != null) {
                byte[] head = new byte[magic.length];
                try (FileInputStream in = new FileInputStream(inputFile)) {
                    if (in.read(head) != head.length || !java.util.Arrays.equals(head, magic)) {
                        throw new ApiException("Input file is not in the expected format: " + inputFile.getName());
                    }
                }
            }
            // Its own profile folder per call, so conversions running at once don't share one.
            work = Files.createTempDirectory("convert").toFile();
            Process process = new ProcessBuilder("soffice", "-env:UserInstallation=" + new File(work, "profile").toURI(),
                    "--headless", "--convert-to", "pdf", "--outdir", work.getPath(), inputFile.getPath())
                    .redirectErrorStream(true).start();
            String output = new String(process.getInputStream().readAllBytes());
            process.waitFor();
            String name = inputFile.getName();
            File pdf = new File(work, (name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name) + ".pdf");
            if (!pdf.exists()) {
                throw new ApiException("Conversion failed: " + output.trim());
            }
            return Files.readAllBytes(pdf.toPath());
        } catch (IOException | InterruptedException e) {
            throw new ApiException("Conversion failed: " + e);
        } finally {
            delete(work);
        }
    }

    private static void delete(File file) {
        if (file == null) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
