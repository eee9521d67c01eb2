// Small working replacement for the EasyPermission library (not served by any registry): checks permissions,
// and asks the activity for the missing ones, after the rationale handlers where the activity says to show one.
package com.easypermission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EasyPermission {

    private static final int REQUEST_CODE = 0xE5;

    private final Activity activity;
    private final List<String> permissions = new ArrayList<>();
    private final Map<String, PermissionRequestRationaleHandler> rationaleHandlers = new HashMap<>();

    private EasyPermission(Activity activity) {
        this.activity = activity;
    }

    public static boolean isPermissionGrant(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static EasyPermission with(Activity activity) {
        return new EasyPermission(activity);
    }

    public EasyPermission addPermissions(String... names) {
        permissions.addAll(List.of(names));
        return this;
    }

    public EasyPermission addRequestPermissionRationaleHandler(String permission, PermissionRequestRationaleHandler handler) {
        rationaleHandlers.put(permission, handler);
        return this;
    }

    public void request(PermissionRequestListener listener) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!isPermissionGrant(activity, permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            Map<String, GrantResult> results = new LinkedHashMap<>();
            permissions.forEach(permission -> results.put(permission, GrantResult.GRANT));
            listener.onGrant(results);
            return;
        }
        askAfterRationales(missing, 0);
    }

    private void askAfterRationales(List<String> missing, int from) {
        for (int i = from; i < missing.size(); i++) {
            String permission = missing.get(i);
            PermissionRequestRationaleHandler handler = rationaleHandlers.get(permission);
            if (handler != null && activity.shouldShowRequestPermissionRationale(permission)) {
                int next = i + 1;
                handler.onRequestPermissionRationale(permission, true, type -> {
                    if (type == NextActionType.NEXT) {
                        askAfterRationales(missing, next);
                    }
                });
                return;
            }
        }
        // Once the activity is asked, this stub never calls the listener again, neither onGrant
        // nor onCancel, unlike the EasyPermission library, which passes the user's answer back to
        // the listener.
        activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
    }
}
