package com.smarthome.ys.smarthomeapp;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import backend.Gateway;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start on its host here: with the backend stand-in running and the device on Wi-Fi with the gateway
 * stand-in, Robolectric runs the manifest's launcher activity and this prints what the screen shows. Run: mvn -q test -Dtest=AppStart
 * With -Dstart.user=NAME -Dstart.password=PASSWORD it then signs in through the form and prints the next screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class AppStart {

    private Gateway gateway;

    @After
    public void stop() {
        // The gateway has a socket and threads of its own, so it is stopped after every run.
        gateway.stop();
    }

    @Test
    public void start() throws Exception {
        // The backend is reset first, because the gateway is started against it.
        gateway = AppHost.lan(AppHost.start(), "GW0001");
        // the user grants what the app asks for at its start
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CALL_PHONE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher activity comes from the manifest, so a change of launcher needs no change
        // here.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        print(activity);
        // Only a showing dialog that has the confirm button is taken for the privacy dialog.
        Dialog privacy = ShadowDialog.getLatestDialog();
        if (privacy != null && privacy.isShowing() && privacy.findViewById(R.id.dialog_confirm) != null) {
            System.out.println("-- accepting the privacy policy");
            privacy.findViewById(R.id.dialog_confirm).performClick();
            // Lets the dismissal and whatever the click posts run before the screen is printed
            // again.
            shadowOf(Looper.getMainLooper()).idle();
            print(activity);
        }
        String user = System.getProperty("start.user");
        if (user != null) {
            System.out.println("-- signing in as " + user);
            ((TextView) activity.findViewById(R.id.login_user)).setText(user);
            ((TextView) activity.findViewById(R.id.login_pwd)).setText(System.getProperty("start.password", ""));
            activity.findViewById(R.id.login_submit).performClick();
            final ShadowActivity shadow = shadowOf(activity);
            final Intent[] next = new Intent[1];
            // The array lets the lambda store the intent it takes. getNextStartedActivity consumes
            // it, so it cannot be read a second time.
            AppHost.await(() -> (next[0] = shadow.getNextStartedActivity()) != null);
            // No screen was started, so sign-in failed; the login screen is printed to show why.
            if (next[0] == null) {
                print(activity);
                return;
            }
            // Qualifiers must be set before the next activity is built to apply to it.
            RuntimeEnvironment.setQualifiers("+h2000dp"); // a tall screen: the home page's lists show all their rows
            Activity screen = Robolectric.buildActivity(Class.forName(next[0].getComponent().getClassName())
                    .asSubclass(Activity.class), next[0]).setup().get();
            // The condition never holds, so this always runs the looper for the full 3 s and lets
            // the page load its data.
            AppHost.await(() -> false, 3000);
            print(screen);
        }
    }

    /** Prints the texts of the activity's visible views, then those of a dialog that shows over it. */
    static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        printTexts(activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            printTexts(dialog.getWindow().getDecorView());
        }
    }

    private static void printTexts(View view) {
        // A hidden or gone view hides its whole subtree, so its children are skipped too.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            CharSequence text = tv.getText();
            // An empty EditText prints its hint in parentheses, so empty fields still show up.
            if (text.length() > 0) {
                System.out.println(text);
            } else if (tv instanceof EditText && tv.getHint() != null) {
                System.out.println("(" + tv.getHint() + ")");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
