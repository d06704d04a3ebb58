/*
 * Starts system intents to pick an image or video, dial a number or open a WhatsApp chat, and
 * turns a picked content Uri into a file path via Commons.getPath.
 */
package com.wellatro.arkhasamel.layers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import in.gauriinfotech.commons.Commons;

public class IntentsForActions {

    public static void pickImage(Activity activity, int requestCode) {
        pick(activity, "image/*", requestCode);
    }

    public static void pickVideo(Activity activity, int requestCode) {
        pick(activity, "video/*", requestCode);
    }

    private static void pick(Activity activity, String type, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(type);
        // Only sources that can open the item as a stream are offered; the result returns to
        // onActivityResult with requestCode.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(intent, requestCode);
    }

    public static String getPath(Context context, Uri uri) {
        return Commons.getPath(uri, context);
    }

    public static void callNumber(Context context, String phone) {
        // ACTION_DIAL opens the dialer with the number filled in, without placing the call.
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    public static void whatsApp(Context context, String phone) {
        // The plus sign is removed, so "+201234" is sent as "201234".
        context.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://api.whatsapp.com/send?phone=" + phone.replace("+", ""))));
    }
}
