/*
 * Holds one listed file's name, path, display strings for size and creation date, and the numeric
 * date and size that the six static comparators sort on. The comparators come in ascending and
 * descending pairs for date, size and upper-cased file name, and can be passed to List.sort or
 * Collections.sort.
 */
package org.renvavel.docscanner.model;

import java.util.Comparator;

public class PdfDirModel {

    String  fileName;
    String  fileSize ;
    /**
     * Set through setFilePath and read through getFilePath; none of the comparators look at it.
     */
    String  FilePath;
    String  dateOfCreation;
    /**
     * The numeric date and size are what the comparators sort on; the String fields fileSize and
     * dateOfCreation are kept separately and are never compared.
     */
    long    date;
    long    size;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getFilePath() {
        return FilePath;
    }

    public void setFilePath(String filePath) {
        FilePath = filePath;
    }

    public String getDateOfCreation() {
        return dateOfCreation;
    }

    public void setDateOfCreation(String dateOfCreation) {
        this.dateOfCreation = dateOfCreation;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public static Comparator<PdfDirModel> dateAscending = new Comparator<PdfDirModel>(){
        @Override
        public int compare(PdfDirModel f1, PdfDirModel f2) {
            // Long.compare returns only the sign without subtracting, so values far apart cannot
            // overflow an int result.
            return Long.compare( f1.getDate(), f2.getDate() );
        }
    };

    public static Comparator<PdfDirModel> sizeDecending = new Comparator<PdfDirModel>(){
        @Override
        public int compare(PdfDirModel f1, PdfDirModel f2) {
            // Arguments are swapped relative to sizeAsecending, so the largest file sorts first.
            return Long.compare( f2.getSize(), f1.getSize() );
        }
    };

    public static Comparator<PdfDirModel> sizeAsecending = new Comparator<PdfDirModel>(){
        @Override
        public int compare(PdfDirModel f1, PdfDirModel f2) {
            return Long.compare( f1.getSize(), f2.getSize() );
        }
    };

    public static Comparator<PdfDirModel> dateDecending = new Comparator<PdfDirModel>(){
        @Override
        public int compare(PdfDirModel f1, PdfDirModel f2) {
            return Long.compare( f2.getDate(), f1.getDate() );
        }
    };


    public static Comparator<PdfDirModel> StuNameComparatorAscending = new Comparator<PdfDirModel>() {
        @Override
        public int compare(PdfDirModel f1, PdfDirModel f2) {

            // Both names are upper-cased before comparing, so case is ignored: "apple" against
            // "Banana" compares "APPLE" with "BANANA", and apple sorts first. A null file name
            // throws NullPointerException here.
            String File_name1 = f1.getFileName().toUpperCase();
            String File_name2 = f2.getFileName().toUpperCase();
            //ascending order
            return File_name1.compareTo(File_name2);

        }};


    public static Comparator<PdfDirModel> StuNameComparatorDescending = new Comparator<PdfDirModel>() {
        @Override
        public int compare(PdfDirModel f1, PdfDirModel f2) {

            // Same upper-casing as the ascending comparator, with the operands swapped so Z sorts
            // before A.
            String File_name1 = f1.getFileName().toUpperCase();
            String File_name2 = f2.getFileName().toUpperCase();
            //descending order
            return File_name2.compareTo(File_name1);

        }};

}
