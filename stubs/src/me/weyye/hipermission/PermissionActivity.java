/*
 * Stand-in for the HiPermission library (not served by any registry): the screen that asks
 * Android for the permissions and hands each answer to the waiting PermissionCallback.
 */
package me.weyye.hipermission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

public class PermissionActivity extends Activity {
    static final String EXTRA_PERMISSIONS = "permissions";
    static PermissionCallback callback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCompat.requestPermissions(this, getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionCallback listener = callback;
        callback = null;
        finish();
        if (listener == null) {
            return;
        }
        if (grantResults.length == 0) {
            listener.onClose();
            return;
        }
        boolean all = true;
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                listener.onGuarantee(permissions[i], i);
            } else {
                all = false;
                listener.onDeny(permissions[i], i);
            }
        }
        if (all) {
            listener.onFinish();
        }
    }
}
