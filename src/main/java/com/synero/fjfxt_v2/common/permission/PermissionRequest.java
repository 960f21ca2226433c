package com.synero.fjfxt_v2.common.permission;

import android.Manifest;
import android.content.Context;

import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

public class PermissionRequest {
    Context context;
    PermissionListener listener;

    public PermissionRequest(Context context, PermissionListener listener) {
        this.context = context;
        this.listener = listener;
    }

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
        return requestPermission(100, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public boolean requestContactPermission() {
        return requestPermission(103, Manifest.permission.SEND_SMS, Manifest.permission.CALL_PHONE);
    }

    public boolean requestFileSystemPermission() {
        return requestPermission(104, Manifest.permission.MOUNT_FORMAT_FILESYSTEMS, Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS);
    }

    public boolean requestCameraPermission() {
        return requestPermission(105, Manifest.permission.CAMERA);
    }

    public boolean requestAudioPermission() {
        return requestPermission(106, Manifest.permission.RECORD_AUDIO);
    }

    public boolean requestLocationPermission() {
        return requestPermission(107, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

}
