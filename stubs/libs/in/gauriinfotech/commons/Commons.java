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

    /**
     * A file uri's path, or a content uri's MediaStore DATA column; null when there is none.
     */
    public static String getPath(Uri uri, Context context) {
        if ("file".equals(uri.getScheme()))
            return uri.getPath();

        String path = null;
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst())
                path = cursor.getString(0);
            cursor.close();
        }
        return path;
    }
}
