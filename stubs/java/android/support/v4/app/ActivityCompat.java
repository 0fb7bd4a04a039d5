package android.support.v4.app;

import android.app.Activity;
import android.support.v4.content.ContextCompat;

/**
 * Stand-in for support-v4's ActivityCompat (the support libraries are not served by the registries here).
 */
public class ActivityCompat extends ContextCompat {

    /** The result comes back through the activity's onRequestPermissionsResult. */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
