/*
 * Stand-in for the keep-alive library's permission helper (outside code, not served): whether this
 * process holds a permission.
 */
package com.lachesis.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

public class PermissionUtil {

    public static boolean hasPermission(String permission, Context context) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid())
            == PackageManager.PERMISSION_GRANTED;
    }
}
