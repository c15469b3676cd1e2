/*
 * Lists and deletes files of one FileTypes category through the external MediaStore files table.
 * getInstance must run first, because it sets the static resolver that queryFiles and delete both
 * use. A query reads every row and filters in memory by extension and by whether the file is on
 * disk. It builds each ApkItem from the row's path, title and size.
 */
package app.media.util.file;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaFileStore {
    public static MediaFileStore instance;
    public static Object lock = new Object();
    public static ContentResolver resolver;

    /**
     * Only the first caller's Context supplies the resolver; Contexts passed on later calls are
     * ignored.
     */
    public static MediaFileStore getInstance(Context c) {
        // The outer check skips the lock once an instance exists. The inner check stops two
        // threads that both saw null from each building an instance.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    // Set before instance, so any caller that sees a non-null instance also finds
                    // the resolver assigned.
                    resolver = c.getContentResolver();
                    instance = new MediaFileStore();
                }
            }
        }
        return instance;
    }

    /**
     * Scans every row of the external files table and keeps rows whose path maps to the requested
     * type. Any exception stops the scan and returns the items gathered so far, or an empty list.
     */
    public  List<ApkItem> queryFiles(int type) {
        Cursor cursor = null;
        List<ApkItem> list = new ArrayList<>();
        try {
            Uri fileUri = MediaStore.Files.getContentUri("external");
            // The null projection asks for all columns and the null selection asks for every row,
            // so all filtering happens in the loop below.
            cursor = resolver.query(fileUri, null, null, null, null);
            int dataIdx = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
            int sizeIdx = cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE);
            int titleIdx = cursor.getColumnIndex(MediaStore.Files.FileColumns.TITLE);

            while (cursor.moveToNext()) {
                String path = cursor.getString(dataIdx);
                // A row whose DATA is null makes getFileType throw, which ends the scan early with
                // the items gathered so far.
                if (FileTypes.getFileType(path) == type) {
                    // A MediaStore row can outlive its file, so entries missing on disk are
                    // dropped.
                    if (FileTypes.fileExists(path) == false) continue;
                    long size = cursor.getLong(sizeIdx);
                    String name = cursor.getString(titleIdx);
                    list.add(new ApkItem(path, name, size));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Deletes the MediaStore row by path. If no row matched, it deletes the file directly. It
     * returns true when nothing exists to delete and false on any exception.
     */
    public boolean delete(ApkItem item) {
        Uri fileUri = MediaStore.Files.getContentUri("external");
        try {
            // Matches rows whose DATA column equals the item's path, passed as a bound argument.
            int count = resolver.delete(
                    fileUri, MediaStore.Files.FileColumns.DATA + "=?",
                new String[]{item.getPath()});
            if (count == 0) {
                File src = new File(item.getPath());
                if (src.exists()) {
                    // Returns File.delete's result, so a file that cannot be removed gives false.
                    return src.delete();
                }
            }
            // Reached when at least one row was deleted or when no row matched and no file exists.
            return true;
        } catch (Exception e) {
        }
        return false;
    }

}
