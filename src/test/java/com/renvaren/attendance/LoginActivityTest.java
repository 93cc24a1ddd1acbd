/*
 * Robolectric tests of LoginActivity against the server from AppTestBase. They cover launch with
 * and without a saved session, sign-in through the server panel, errors, and a forced password
 * change. signIn opens the server panel, types the URL with extra slashes and the credentials,
 * then taps sign in. Results post back from background work, so tests wait for the activity to
 * finish or for the sign-in button to be enabled again. ApiClient is then read to check the stored
 * base URL, user and token, and it is used to test credentials straight against the server.
 */
package com.renvaren.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTestBase {

    LoginActivity open() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    void type(LoginActivity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    /** Types the server URL into the server panel and the credentials, then taps sign in. */
    void signIn(LoginActivity a, String email, String password) {
        click(a, R.id.serverToggle);
        // Trailing slashes are trimmed before the path is added.
        type(a, R.id.apiBase, server.baseUrl() + "//");
        type(a, R.id.email, email);
        type(a, R.id.password, password);
        click(a, R.id.signIn);
    }

    @Test
    public void launchShowsFormOrGoesHomeWithSavedSession() throws Exception {
        // An emulator-only address is saved first, so the launch must swap in the default base
        // URL, shown with a trailing slash.
        api().setBaseUrl("http://10.0.2.2:8000");
        LoginActivity a = open();
        assertEquals(View.VISIBLE, a.findViewById(R.id.loginFields).getVisibility());
        // An emulator-only saved address is replaced by the default one.
        assertEquals(a.getString(R.string.default_api_base) + "/", text(a, R.id.apiBase));
        // No session is saved, so the form stays open and no activity is started.
        assertNull(started(a));

        api().setBaseUrl(server.baseUrl());
        // A successful login saves a session, so the next launch goes straight to Home and
        // finishes itself.
        api().login("amina@medico.test", "staff123");
        LoginActivity again = open();
        assertTrue(again.isFinishing());
        assertEquals(HomeActivity.class.getName(), started(again).getComponent().getClassName());
    }

    @Test
    public void signInWithServerUrlOpensHome() throws Exception {
        LoginActivity a = open();
        // The server panel stays hidden until the toggle in signIn opens it.
        assertEquals(View.GONE, a.findViewById(R.id.serverPanel).getVisibility());
        signIn(a, "amina@medico.test", "staff123");
        assertEquals(View.VISIBLE, a.findViewById(R.id.serverPanel).getVisibility());
        waitFor(a::isFinishing);
        assertEquals(HomeActivity.class.getName(), started(a).getComponent().getClassName());
        // The stored base URL matches the server's URL without the "//" that signIn typed.
        assertEquals(server.baseUrl(), api().getBaseUrl());
        assertEquals("Amina", api().getUser().optString("name").split(" ")[0]);
    }

    @Test
    public void signInErrorsAreShownAndButtonComesBack() throws Exception {
        LoginActivity a = open();
        // Empty email and password are refused locally, before any request.
        click(a, R.id.signIn);
        assertEquals("Email and password are required.", text(a, R.id.error));

        signIn(a, "amina@medico.test", "wrong");
        // A failed sign-in keeps the activity open, so the wait is for the button to be enabled
        // again.
        waitFor(() -> a.findViewById(R.id.signIn).isEnabled());
        assertEquals("Invalid email or password.", text(a, R.id.error));
        // A rejected login leaves no token saved.
        assertEquals("", api().getToken());
        assertNull(started(a));

        // An unreachable server gives the connection error, not a crash.
        type(a, R.id.apiBase, "http://127.0.0.1:1");
        click(a, R.id.signIn);
        waitFor(() -> a.findViewById(R.id.signIn).isEnabled());
        assertEquals(View.VISIBLE, a.findViewById(R.id.error).getVisibility());
        assertFalse(a.isFinishing());
    }

    @Test
    public void forcedPasswordChangeRefusesShortPasswordThenGoesHome() throws Exception {
        LoginActivity a = open();
        // This account's temporary password leads to the password-change fields, with the current
        // password filled in.
        signIn(a, "grace@medico.test", "temp123");
        waitFor(() -> a.findViewById(R.id.passwordFields).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.loginFields).getVisibility());
        assertEquals("temp123", text(a, R.id.currentPassword));

        // Five characters are refused locally; at least six are required.
        type(a, R.id.newPassword, "abc12");
        click(a, R.id.signIn);
        assertEquals("New password must be at least 6 characters.", text(a, R.id.error));

        type(a, R.id.newPassword, "abc123");
        click(a, R.id.signIn);
        waitFor(a::isFinishing);
        assertEquals(HomeActivity.class.getName(), started(a).getComponent().getClassName());
        // The server now takes the new password and refuses the old one.
        api().login("grace@medico.test", "abc123");
        try {
            api().login("grace@medico.test", "temp123");
            throw new AssertionError("old password still accepted");
        } catch (Exception e) {
            assertEquals("Invalid email or password.", e.getMessage());
        }
    }
}
