/*
 * Robolectric tests that drive the account flows (sign-in, register, password reset, sign-out,
 * saved-token start, expired session) by clicking views on the app's real activities. They then
 * check started intents, toasts, dialogs and the user JSON stored under "UserObj". setUp resets
 * the backend for every test and stores the privacy flag and location permission before any screen
 * is built. Server answers arrive off the main thread, so checks poll through AppHost.await, which
 * idles the main looper between tries. awaitStarted consumes each started intent, and that intent
 * is passed on to build the next activity, which chains the screens in the order a user would see
 * them.
 */
package com.smarthome.ys.smarthomeapp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.Gson;
import com.smarthome.ys.smarthomeapp.activity.LoginActivity;
import com.smarthome.ys.smarthomeapp.activity.MainActivity;
import com.smarthome.ys.smarthomeapp.activity.RegisterActivity;
import com.smarthome.ys.smarthomeapp.activity.SetPasswordActivity;
import com.smarthome.ys.smarthomeapp.activity.SettingActivity;
import com.smarthome.ys.smarthomeapp.models.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.AccountApis;
import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs through the app's real screens, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Seeded account; signInSavesTheTokenAndOpensMain expects it to come back as user id 1.
     */
    private static final String USER = "13800000000";
    private static final String PASS = "123456";

    /**
     * Kept so a test can act on the server side, for example expiring a token.
     */
    private Backend backend;

    @Before
    public void setUp() {
        // Resets the backend to its seeded state, so a password changed or an account registered
        // in one test does not carry into the next.
        backend = AppHost.start();
        // commit rather than apply, so the flag is written before the first activity is built and
        // reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("CheckList", Context.MODE_PRIVATE)
                .edit().putBoolean("isAllowPrivacy", true).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Test
    public void signInSavesTheTokenAndOpensMain() throws Exception {
        LoginActivity login = signIn(null, USER, PASS);
        Intent main = awaitStarted(login);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        User user = savedUser();
        assertEquals(1, user.getUserId());
        assertFalse(user.getToken().isEmpty());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        LoginActivity login = signIn(null, USER, "wrong");
        // The toast only appears after the server answers, so wait for any toast, then compare its
        // text.
        assertTrue(AppHost.await(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void emptyPasswordShowsTheAppsOwnToast() throws Exception {
        // Asserted without waiting: the toast is already shown when performClick returns, so this
        // check happens before any request.
        LoginActivity login = signIn(null, USER, "");
        assertEquals(login.getString(R.string.pass_not_null), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void registerThenSignInWithTheNewAccount() throws Exception {
        // An unused number, so registration does not hit an existing account.
        String phone = newPhone();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_register).performClick();
        Intent register = shadowOf(login).getNextStartedActivity();
        // The same RegisterActivity serves registration (entryType 1) and password reset
        // (entryType 2, see forgotPasswordSetsANewPassword).
        assertEquals(1, register.getIntExtra("entryType", 0));
        // Built with the captured intent so the entryType extra reaches the screen.
        Intent setPassword = submitAuthCode(Robolectric.buildActivity(RegisterActivity.class, register).setup().get(), phone);
        assertEquals(SetPasswordActivity.class.getName(), setPassword.getComponent().getClassName());

        Intent next = setPassword(setPassword, "abc123");
        assertEquals(MainActivity.class.getName(), awaitStarted(signIn(next, phone, "abc123")).getComponent().getClassName());
    }

    @Test
    public void forgotPasswordSetsANewPassword() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_reset_pass).performClick();
        Intent forget = shadowOf(login).getNextStartedActivity();
        assertEquals(2, forget.getIntExtra("entryType", 0));
        Intent setPassword = submitAuthCode(Robolectric.buildActivity(RegisterActivity.class, forget).setup().get(), USER);

        Intent next = setPassword(setPassword, "new456");
        // The old password must now fail; the test waits for the server's rejection toast rather
        // than for a started screen.
        signIn(next, USER, PASS);
        assertTrue(AppHost.await(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast())));
        // The same LoginActivity intent is reused, this time with the new password.
        assertEquals(MainActivity.class.getName(), awaitStarted(signIn(next, USER, "new456")).getComponent().getClassName());
    }

    @Test
    public void signOutClearsTheTokenAndTheNextStartShowsTheForm() throws Exception {
        Intent mainIntent = awaitStarted(signIn(null, USER, PASS));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        main.findViewById(R.id.toolbar_my).performClick();
        // The logout view exists only after the page switch, so wait for it; the result is not
        // asserted because the next line fails if it never appears.
        AppHost.await(() -> main.findViewById(R.id.my_info_logout) != null);
        main.findViewById(R.id.my_info_logout).performClick();

        Intent loginIntent = awaitStarted(main);
        assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());
        // The user JSON stays saved (savedUser asserts it is non-empty); only its token is
        // cleared.
        assertEquals("", savedUser().getToken());
        LoginActivity next = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        // With an empty token the form stays, with the last user name filled in.
        assertNull(shadowOf(next).getNextStartedActivity());
        assertEquals(USER, ((EditText) next.findViewById(R.id.login_user)).getText().toString());
    }

    @Test
    public void savedTokenSkipsTheForm() throws Exception {
        // Only needed for its effect: a token saved in preferences.
        awaitStarted(signIn(null, USER, PASS));
        LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Read without waiting: the forward to MainActivity happens during setup itself, from the
        // saved token alone.
        Intent main = shadowOf(next).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }

    @Test
    public void expiredSessionAlertsAndReturnsToSignIn() throws Exception {
        awaitStarted(signIn(null, USER, PASS));
        // Only the server forgets the token; the app still holds it and sends it with its next
        // request.
        backend.expire(savedUser().getToken());
        // Captured first, so the wait below detects a newly shown dialog and not one from earlier
        // in this test.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(AppHost.await(() -> ShadowAlertDialog.getLatestAlertDialog() != before));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("登录已失效，请重新登录", shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent login = shadowOf(setting).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The positive button starts sign-in with the extra "intent" set to 1.
        assertEquals(1, login.getIntExtra("intent", 0));
    }

    /* ---------- helpers ---------- */

    /** Fills and submits the sign-in form of LoginActivity started by the intent (null: the plain start). */
    private static LoginActivity signIn(Intent intent, String user, String pass) {
        LoginActivity login = (intent == null ? Robolectric.buildActivity(LoginActivity.class)
                : Robolectric.buildActivity(LoginActivity.class, intent)).setup().get();
        ((EditText) login.findViewById(R.id.login_user)).setText(user);
        ((EditText) login.findViewById(R.id.login_pwd)).setText(pass);
        // Returns right after the click; the server's answer comes later, so callers wait on its
        // effects.
        login.findViewById(R.id.login_submit).performClick();
        return login;
    }

    /** Sends and enters the auth code on the register / forgot-password screen; the started SetPassword intent. */
    private static Intent submitAuthCode(RegisterActivity register, String phone) throws Exception {
        ((EditText) register.findViewById(R.id.register_phone)).setText(phone);
        register.findViewById(R.id.register_send_auth_code).performClick();
        // The code is read from what AccountApis recorded for this phone, once the send request
        // has reached it.
        assertTrue(AppHost.await(() -> AccountApis.lastAuthCode(phone) != null));
        ((EditText) register.findViewById(R.id.register_auth_code)).setText(AccountApis.lastAuthCode(phone));
        register.findViewById(R.id.register_register).performClick();
        return awaitStarted(register);
    }

    /** Sets the password on SetPasswordActivity; the started LoginActivity intent. */
    private static Intent setPassword(Intent intent, String password) throws Exception {
        SetPasswordActivity set = Robolectric.buildActivity(SetPasswordActivity.class, intent).setup().get();
        ((EditText) set.findViewById(R.id.set_pass_new)).setText(password);
        ((EditText) set.findViewById(R.id.set_pass_confirm)).setText(password);
        set.findViewById(R.id.set_pass_submit).performClick();
        Intent login = awaitStarted(set);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        return login;
    }

    private static Intent awaitStarted(Activity activity) throws Exception {
        // peek leaves the intent in place and get then takes it, so each started intent is
        // returned once and a later call sees the next one.
        assertTrue(AppHost.await(() -> shadowOf(activity).peekNextStartedActivity() != null));
        return shadowOf(activity).getNextStartedActivity();
    }

    private static User savedUser() {
        String json = RuntimeEnvironment.getApplication().getSharedPreferences("UserObj", Context.MODE_PRIVATE)
                .getString("userInfo", "");
        // Fails the test if no user has been saved yet, instead of letting Gson parse an empty
        // string.
        assertFalse(json.isEmpty());
        return new Gson().fromJson(json, User.class);
    }

    private static String newPhone() {
        // The nanoTime remainder is zero-padded to eight digits, for example 42 gives
        // "13900000042", which makes an eleven-digit number that differs from run to run.
        return "139" + String.format("%08d", System.nanoTime() % 100000000L);
    }
}
