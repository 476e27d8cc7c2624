package ms.util;

import android.content.Context;
import android.os.Process;

/** Whether this process holds a permission: PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED. */
public class PermissionChecker2 {

    public static int checkPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
