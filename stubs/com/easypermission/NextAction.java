// Small working replacement for the EasyPermission library (not served by any registry): the request's next step.
package com.easypermission;

public interface NextAction {
    void next(NextActionType type);
}
