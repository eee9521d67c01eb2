// Small working replacement for the EasyPermission library (not served by any registry): called before a
// permission is asked for where the activity says to show a rationale; the request goes on through the action.
package com.easypermission;

public interface PermissionRequestRationaleHandler {
    void onRequestPermissionRationale(String permission, boolean showRationale, NextAction action);
}
