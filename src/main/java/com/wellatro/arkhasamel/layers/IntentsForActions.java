package com.wellatro.arkhasamel.layers;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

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
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The file-system path behind a picked uri: the path of a file uri, or the MediaStore DATA
     * column of a content uri. Null when nothing can be resolved.
     */
    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()))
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

    /**
     * Opens the dialer with the number filled in; nothing is called without the user.
     */
    public static void callNumber(Context context, String phone) {
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    /**
     * Opens a WhatsApp chat with the number (international form, without "+").
     */
    public static void whatsApp(Context context, String phone) {
        context.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://api.whatsapp.com/send?phone=" + phone.replace("+", ""))));
    }
}
