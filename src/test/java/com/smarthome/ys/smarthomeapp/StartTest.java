/*
 * Checks the first launch: LoginActivity opens with a privacy consent dialog, and confirming it
 * closes the dialog while the activity stays open with its user, password, submit, register and
 * reset-password views.
 */
package com.smarthome.ys.smarthomeapp;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.smarthome.ys.smarthomeapp.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startsAtLoginAskingPrivacyConsentThenShowsTheSignInForm() {
        // Called only to set the app up; the Backend it returns is not needed here.
        AppHost.start();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The consent dialog is the latest dialog shown while the activity was set up.
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());

        privacy.findViewById(R.id.dialog_confirm).performClick();
        // Runs whatever the confirm click left on the main looper before the dialog's state is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(privacy.isShowing());
        assertFalse(activity.isFinishing());
        assertTrue(activity.findViewById(R.id.login_user) instanceof EditText);
        assertTrue(activity.findViewById(R.id.login_pwd) instanceof EditText);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_submit).getVisibility());
        assertTrue(activity.findViewById(R.id.login_submit) instanceof Button);
        assertTrue(activity.findViewById(R.id.login_register) instanceof TextView);
        assertTrue(activity.findViewById(R.id.login_reset_pass) instanceof TextView);
    }
}
