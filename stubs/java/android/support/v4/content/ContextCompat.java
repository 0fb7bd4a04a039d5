package android.support.v4.content;

import android.content.Context;
import android.os.Process;

/**
 * Stand-in for support-v4's ContextCompat (the support libraries are not served by the registries here).
 */
public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
