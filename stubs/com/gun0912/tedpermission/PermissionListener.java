package com.gun0912.tedpermission;

import java.util.ArrayList;

/**
 * Replacement for TedPermission (not served): the answer to a permission check.
 */
public interface PermissionListener {
    void onPermissionGranted();

    void onPermissionDenied(ArrayList<String> deniedPermissions);
}
