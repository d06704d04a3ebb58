package com.wellatro.arkhasamel.layers;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions by code: 2 storage (read and write), 3 write storage, 5 record audio.
 */
public class MyPermission {

    private static final int STORAGE = 2, WRITE_STORAGE = 3, RECORD_AUDIO = 5;

    /**
     * Returns -1 when every permission of the code is already granted (or the code is unknown).
     * Otherwise it asks for the missing ones with the code as request code and returns the code.
     */
    public static int requestPermission(Activity activity, int code) {
        String[] permissions;
        switch (code) {
            case STORAGE:
                permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE};
                break;
            case WRITE_STORAGE:
                permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                break;
            case RECORD_AUDIO:
                permissions = new String[]{Manifest.permission.RECORD_AUDIO};
                break;
            default:
                return -1;
        }

        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
                missing.add(permission);
        }

        if (missing.isEmpty())
            return -1;

        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), code);
        return code;
    }
}
