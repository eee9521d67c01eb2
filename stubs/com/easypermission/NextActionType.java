// Small working replacement for the EasyPermission library (not served by any registry): what a rationale
// handler tells the request to do next.
package com.easypermission;

public enum NextActionType {
    NEXT
}
