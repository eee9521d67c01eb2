// Small working replacement for the EasyPermission library (not served by any registry): a permission's result.
package com.easypermission;

public enum GrantResult {
    GRANT
}
