/*
 * Checks the login flows against a server started anew for each test: which home layout each role
 * gets, refusal of empty fields, the failure panel, remembered credentials, session expiry,
 * log-out and the update check. Tests log in through the AppHost helpers, then read toasts,
 * dialogs, started intents and the PREFERENCES shared preferences.
 */
package com.talverio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.pep.evaluation.R;
import com.talverio.util.AppUpdater;
import com.talverio.view.LoginActivity;
import com.talverio.view.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Issue 10: start, log in as a student or a teacher, remember password, session expiry, log out, update check. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void studentAndTeacherLogInToTheirHome() throws Exception {
        MainActivity student = AppHost.logIn("student01");
        assertEquals(View.VISIBLE, student.findViewById(R.id.main_home_layout).getVisibility());
        // A student gets the home layout with the correcting layout hidden, and a teacher gets the
        // reverse.
        assertEquals(View.GONE, student.findViewById(R.id.main_correcting_layout).getVisibility());

        MainActivity teacher = AppHost.logIn("teacher01");
        assertEquals(View.VISIBLE, teacher.findViewById(R.id.main_correcting_layout).getVisibility());
        assertEquals(View.GONE, teacher.findViewById(R.id.main_home_layout).getVisibility());
    }

    @Test
    public void wrongPasswordShowsTheFailurePanelAndEmptyFieldsSendNothing() throws Exception {
        final LoginActivity login = AppHost.openLogin();
        AppHost.typeLogin(login, "", "123456");
        assertEquals(login.getString(R.string.login_empty_account), ShadowToast.getTextOfLatestToast());
        AppHost.typeLogin(login, "student01", "");
        assertEquals(login.getString(R.string.login_empty_password), ShadowToast.getTextOfLatestToast());
        // Empty fields are refused before any request: only a toast appears, and the progress view
        // stays hidden.
        assertEquals(View.GONE, login.findViewById(R.id.layout_progress).getVisibility());

        AppHost.typeLogin(login, "student01", "wrong");
        // A wrong password is rejected by the server asynchronously; the failure panel shows and
        // no screen is started.
        AppHost.waitFor(() -> login.findViewById(R.id.login_fail_layout).getVisibility() == View.VISIBLE);
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void rememberedPasswordIsFilledInOnTheNextStart() throws Exception {
        LoginActivity login = AppHost.openLogin();
        // The remember option must be set before logging in so that the credentials are saved on
        // success.
        login.findViewById(R.id.login_text_remember_password).performClick();
        AppHost.typeLogin(login, "student01", "123456");
        AppHost.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);

        // The saved password value must not hold the plain password, yet the next login screen
        // still fills it in correctly.
        assertFalse(login.getSharedPreferences("PREFERENCES", 0).getString("KEY_PASSWORD", "").contains("123456"));
        LoginActivity again = AppHost.openLogin();
        assertEquals("student01", ((EditText) again.findViewById(R.id.login_et_account)).getText().toString());
        assertEquals("123456", ((EditText) again.findViewById(R.id.login_et_password)).getText().toString());
    }

    @Test
    public void expiredSessionAndLogOutReturnToTheLoginScreenWithoutSplash() throws Exception {
        MainActivity student = AppHost.logIn("student01");
        server.stop();
        server = AppHost.startServer(0); // a new server knows no session
        // A session value the new server never issued makes the next home screen see an expired
        // session.
        student.getSharedPreferences("PREFERENCES", 0).edit().putString("KEY_SESSION", "gone").commit();
        // The new home screen checks the session, shows a dialog, and its confirm button returns
        // to the login screen.
        MainActivity expired = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent back = shadowOf(expired).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());

        // Logging out from the first home screen asks for confirmation, then starts login with the
        // start image hidden and finishes the home screen.
        student.findViewById(R.id.user_info_signout_layout).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent toLogin = shadowOf(student).getNextStartedActivity();
        assertTrue(toLogin.getBooleanExtra("KEY_HIDE_START_IMAGE", false));
        assertTrue(student.isFinishing());
    }

    @Test
    public void updateCheckShowsTheDialogOnlyForANewerVersion() throws Exception {
        // Enabling the check before opening login makes that login screen ask the server for its
        // offered version.
        AppUpdater.setEnabled(true);
        LoginActivity current = AppHost.openLogin();
        AppHost.waitFor(() -> !AppUpdater.isEnabled()); // the installed version is offered: the check moves on
        assertFalse(current.isFinishing());
        // No dialog appears when the offered version is not newer.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The test expects version 2 to be newer than the installed one, so this time the update
        // dialog must show.
        server.setOfferedVersion(2);
        AppUpdater.setEnabled(true);
        AppHost.openLogin();
        AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
    }
}
