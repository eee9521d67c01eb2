// Small working replacement for the EasyPermission library (not served by any registry): the request's listener.
package com.easypermission;

import java.util.Map;

public abstract class PermissionRequestListener {

    public abstract void onGrant(Map<String, GrantResult> grantResults);

    public abstract void onCancel(String permission);
}
