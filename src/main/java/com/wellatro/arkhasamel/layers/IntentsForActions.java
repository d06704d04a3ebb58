package com.wellatro.arkhasamel.layers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.wellatro.arkhasamel.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Intents handed to other apps: the picture and video pickers, the dialer and WhatsApp.
 */
public class IntentsForActions {

    /**
     * Opens a picture picker; the result comes back to the activity with requestCode.
     */
    public static void pickImage(Activity activity, int requestCode) {
        pick(activity, "image/*", requestCode);
    }

    /**
     * Opens a video picker; the result comes back to the activity with requestCode.
     */
    public static void pickVideo(Activity activity, int requestCode) {
        pick(activity, "video/*", requestCode);
    }

    private static void pick(Activity activity, String type, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(type);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The file-system path behind a picked uri: the path of a file uri, or the MediaStore DATA
     * column of a content uri. A content uri without that column is copied into the cache folder
     * and that copy's path is returned. Null when nothing can be resolved.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null)
            return null;

        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme))
            return uri.getPath();

        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            String path = null;
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri,
                        new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (index != -1)
                        path = cursor.getString(index);
                }
            } catch (Exception e) {
                AppLogger.log("getPath", "-->" + e.getMessage());
            } finally {
                if (cursor != null)
                    cursor.close();
            }

            if (path == null || path.isEmpty())
                path = copyToCache(context, uri);
            return path;
        }

        return null;
    }

    private static String copyToCache(Context context, Uri uri) {
        File file = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                file.delete();
                return null;
            }
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1)
                out.write(buffer, 0, read);
            return file.getAbsolutePath();
        } catch (Exception e) {
            AppLogger.log("getPath", "-->" + e.getMessage());
            file.delete();
            return null;
        }
    }

    /**
     * Opens the dialer with the number filled in; nothing is called without the user.
     */
    public static void callNumber(Context context, String phone) {
        if (phone == null || phone.trim().isEmpty()) {
            Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone.trim()));
        start(context, intent);
    }

    /**
     * Opens a WhatsApp chat with the number (international form, without "+").
     */
    public static void whatsApp(Context context, String phone) {
        if (phone == null || phone.trim().isEmpty()) {
            Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();
            return;
        }
        String number = phone.replace("+", "").replace(" ", "").trim();
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://api.whatsapp.com/send?phone=" + number));
        start(context, intent);
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();
        }
    }
}
