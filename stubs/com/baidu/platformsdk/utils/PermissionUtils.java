// Small working replacement for the Baidu platform SDK's permission helper (not served by any registry):
// it asks the activity for the permissions not yet granted and reports the result it is passed.
package com.baidu.platformsdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    public interface PermissionListener {
        void granted();

        void denied(List<String> deniedList);
    }

    private static final int REQUEST_CODE = 0xBD;
    private static PermissionListener pending;

    public static void requestRuntimePermissions(Context context, String[] permissions, PermissionListener listener) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            listener.granted();
            return;
        }
        pending = listener;
        ((Activity) context).requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || pending == null) {
            return;
        }
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        PermissionListener listener = pending;
        pending = null;
        if (denied.isEmpty()) {
            listener.granted();
        } else {
            listener.denied(denied);
        }
    }
}
