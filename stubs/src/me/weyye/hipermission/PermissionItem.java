/*
 * Stand-in for the HiPermission library (not served by any registry): one permission to ask for.
 */
package me.weyye.hipermission;

public class PermissionItem {
    final String permission;

    /** permissionName and permissionIconRes are what the library's dialog shows; none here */
    public PermissionItem(String permission, String permissionName, int permissionIconRes) {
        this.permission = permission;
    }
}
