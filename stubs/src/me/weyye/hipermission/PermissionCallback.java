/*
 * Stand-in for the HiPermission library (not served by any registry): what became of a request.
 */
package me.weyye.hipermission;

public interface PermissionCallback {
    /** the request was closed without an answer */
    void onClose();

    /** every permission asked for is granted */
    void onFinish();

    void onDeny(String permission, int position);

    void onGuarantee(String permission, int position);
}
