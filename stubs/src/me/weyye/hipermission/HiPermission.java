/*
 * Stand-in for the HiPermission library (not served by any registry): asks Android for the
 * permissions that are not granted yet (through PermissionActivity) and reports what it says.
 */
package me.weyye.hipermission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class HiPermission {
    private final Context context;
    private List<PermissionItem> permissions = new ArrayList<>();

    private HiPermission(Context context) {
        this.context = context;
    }

    public static HiPermission create(Context context) {
        return new HiPermission(context);
    }

    public static boolean checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public HiPermission permissions(List<PermissionItem> permissions) {
        this.permissions = permissions;
        return this;
    }

    public void checkSinglePermission(String permission, PermissionCallback callback) {
        request(new String[]{permission}, callback);
    }

    /**
     * Asks Android at once for the permissions that are not granted yet, whereas the HiPermission
     * library first shows its own dialog listing them.
     */
    public void checkMutiPermission(PermissionCallback callback) {
        String[] names = new String[permissions.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = permissions.get(i).permission;
        }
        request(names, callback);
    }

    private void request(String[] names, PermissionCallback callback) {
        List<String> missing = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            if (checkPermission(context, names[i])) {
                callback.onGuarantee(names[i], i);
            } else {
                missing.add(names[i]);
            }
        }
        if (missing.isEmpty()) {
            callback.onFinish();
            return;
        }
        PermissionActivity.callback = callback;
        context.startActivity(new Intent(context, PermissionActivity.class)
                .putExtra(PermissionActivity.EXTRA_PERMISSIONS, missing.toArray(new String[0]))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
