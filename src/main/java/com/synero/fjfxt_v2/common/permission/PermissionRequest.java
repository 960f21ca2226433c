/*
 * Wraps the AndPermission library so callers can ask for groups of Android runtime permissions by
 * name. Each request method passes a request code from PermissionConfig and its permission list to
 * requestPermission. That method returns true at once when the library reports the permissions
 * granted; otherwise it starts an asynchronous request and returns false. The outcome reaches the
 * listener given to the constructor, tagged with the same request code, so one listener can tell
 * the groups apart.
 */
package com.synero.fjfxt_v2.common.permission;

import android.Manifest;
import android.content.Context;

import com.synero.fjfxt_v2.common.config.PermissionConfig;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

public class PermissionRequest {
    Context context;
    PermissionListener listener;

    public PermissionRequest(Context context, PermissionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * A false result does not mean denial: it means a request was started and the answer will
     * arrive later through the listener.
     */
    public boolean requestPermission(int permissionCode, String... permission) {
        if (hasPermission(permission)) {
            return true;
        } else {
            AndPermission.with(context)
                    .requestCode(permissionCode)
                    .permission(permission)
                    .callback(listener)
                    .start();
        }
        return false;

    }

    public boolean hasPermission(String... permission) {
        return AndPermission.hasPermission(context, permission);
    }

    public boolean requestStorgePermission() {
        return requestPermission(PermissionConfig.STORAGE_CODE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public boolean requestContactPermission() {
        return requestPermission(PermissionConfig.SEND_SMS_AND_CALL_PHONE, Manifest.permission.SEND_SMS, Manifest.permission.CALL_PHONE);
    }

    public boolean requestFileSystemPermission() {
        return requestPermission(PermissionConfig.FILESYSTEMS_CODE, Manifest.permission.MOUNT_FORMAT_FILESYSTEMS, Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS);
    }

    public boolean requestCameraPermission() {
        return requestPermission(PermissionConfig.CAMERA_CODE, Manifest.permission.CAMERA);
    }

    public boolean requestAudioPermission() {
        return requestPermission(PermissionConfig.AUDIO_CODE, Manifest.permission.RECORD_AUDIO);
    }

    public boolean requestLocationPermission() {
        return requestPermission(PermissionConfig.LOCATION_CODE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

}
