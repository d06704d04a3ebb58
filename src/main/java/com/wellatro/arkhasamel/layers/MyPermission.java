package com.wellatro.arkhasamel.layers;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

/**
 * Runtime permissions by code: 2 storage (read and write), 3 write storage, 5 record audio.
 */
public class MyPermission {

    /**
     * Returns -1 when the code's permissions are granted; otherwise asks for them with the code as
     * request code and returns the code.
     */
    public static int requestPermission(Activity activity, int code) {
        String[] permissions;
        if (code == 2)
            permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        else if (code == 3)
            permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        else
            permissions = new String[]{Manifest.permission.RECORD_AUDIO};

        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, permissions, code);
                return code;
            }
        }
        return -1;
    }
}
