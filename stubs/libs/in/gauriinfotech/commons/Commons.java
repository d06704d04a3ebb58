package in.gauriinfotech.commons;

/*
 * Stand-in for Commons of in.gauriinfotech:commons, which no package registry reached here serves.
 * A small working stand-in with only the member this app calls: the file path behind a Uri.
 */

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class Commons {

    private Commons() {

    }

    /**
     * A file:// uri's path, or a content:// uri's MediaStore DATA column; null when there is none.
     */
    public static String getPath(Uri uri, Context context) {
        if (uri == null)
            return null;

        String scheme = uri.getScheme();
        if ("file".equalsIgnoreCase(scheme))
            return uri.getPath();

        if ("content".equalsIgnoreCase(scheme) && context != null) {
            String[] projection = {MediaStore.MediaColumns.DATA};
            try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (index != -1)
                        return cursor.getString(index);
                }
            } catch (RuntimeException e) {
                // No provider, no permission or no such column: there is no path to give.
                return null;
            }
        }
        return null;
    }
}
