/*
 * Sorts file paths into the TYPE constants by extension, formats byte counts for display and
 * checks whether a path exists. MediaFileStore.queryFiles relies on getFileType and fileExists to
 * filter MediaStore rows.
 */
package app.media.util.file;

import java.io.File;
import java.text.DecimalFormat;

public class FileTypes {

    public static final int TYPE_DOC = 0;
    public static final int TYPE_APK = 1;
    public static final int TYPE_ZIP = 2;
    public static final int TYPE_PDF = 3;

    /**
     * Matching uses only the lower-cased extension, so "A.PDF" gives TYPE_PDF. Unknown extensions
     * give -1, which no TYPE constant uses.
     */
    public static int getFileType(String path) {
        // A null path throws NullPointerException here.
        path = path.toLowerCase();
        // Only the final suffix matters, so "report.docx" gives TYPE_DOC and "a.tar.gz" matches
        // ".gz" and gives TYPE_ZIP.
        if (path.endsWith(".doc") || path.endsWith(".docx") || path.endsWith(".xls") || path.endsWith(".xlsx")
        || path.endsWith(".ppt") || path.endsWith(".pptx")) {
            return TYPE_DOC;
        }
        if (path.endsWith(".apk")) {
            return TYPE_APK;
        }

        if (path.endsWith(".zip") || path.endsWith(".rar") || path.endsWith(".tar") || path.endsWith(".gz")) {
            return TYPE_ZIP;
        }

        if (path.endsWith(".pdf")) {
            return TYPE_PDF;
        }
        return -1;
    }

    /**
     * Uses binary units with two decimals, e.g. 1536 gives "1.50KB" and 512 gives "512.00B".
     */
    public static String formatSize( long size) {
        DecimalFormat df = new DecimalFormat("#.00");
        final double KB = 1024;
        final double MB = KB*KB;
        // Sizes of a GB or more stay in GB; for example, 1572864 gives "1.50MB" and 2199023255552
        // gives "2048.00GB".
        final double GB = MB*KB;
        // Zero is handled separately because "#.00" would format it as ".00".
        if (size == 0) return  "0B";
        if (size < KB) {
            return df.format((double) size)+"B";
        }
        else if (size < MB) {
            return df.format(size/KB) +"KB";
        }
        else if (size < GB) {
            return df.format(size/MB)  +"MB";
        }
        else  return df.format(size/GB) +"GB";
    }

    public static boolean fileExists(String path)  {
        return new File(path).exists();
    }
}
