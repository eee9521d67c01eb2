/*
 * Carries role name, server name and level for uploadRoleInfo. The level is a String, so the
 * game's own formatting passes through unchanged.
 */
package com.ky.com.usdk.model;

/**
 * The game's role data that a channel reports.
 */
public class RoleParams {

    private String roleName;
    private String serverName;
    private String roleLevel;

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }
}
