/*
 * Signs the user in against an editable API base URL and, when the login response asks for it,
 * switches the same screen to a password-change step before opening HomeActivity. A saved
 * non-empty token skips the screen entirely. One button drives both steps, chosen by
 * changingPassword; each network call runs on a new single-thread executor, shut down once the
 * call is queued so its thread ends with it, and its result is posted back through main, which
 * either goes home or restores the button and shows the error.
 */
package com.renvaren.attendance;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    private ApiClient api;
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Set once login returns must_change_password; from then on the button submits a new password
     * instead of logging in, and nothing resets it.
     */
    private boolean changingPassword;
    /**
     * Tracks whether the server address panel is shown; each toggle click flips it.
     */
    private boolean serverOpen;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        api = new ApiClient(this);
        // When a token is already saved the activity finishes before setContentView, so no views
        // are bound.
        if (!api.getToken().isEmpty()) {
            startActivity(new Intent(this, HomeActivity.class));
            finish();
            return;
        }

        setContentView(R.layout.activity_login);

        TextInputEditText email = findViewById(R.id.email);
        TextInputEditText password = findViewById(R.id.password);
        TextInputEditText apiBase = findViewById(R.id.apiBase);
        TextView error = findViewById(R.id.error);
        TextView serverToggle = findViewById(R.id.serverToggle);
        TextInputLayout serverPanel = findViewById(R.id.serverPanel);
        MaterialButton signIn = findViewById(R.id.signIn);

        String savedBase = api.getBaseUrl();
        // An empty saved base, or one containing either listed address fragment, is replaced by
        // the default_api_base string and saved back.
        if (savedBase.isEmpty() || savedBase.contains("10.0.2.2") || savedBase.contains("192.168.")) {
            savedBase = getString(R.string.default_api_base);
            api.setBaseUrl(savedBase);
        }
        // The field shows the base with a trailing slash added if it has none; the stored value is
        // left unchanged.
        apiBase.setText(savedBase.endsWith("/") ? savedBase : savedBase + "/");

        serverToggle.setOnClickListener(v -> {
            serverOpen = !serverOpen;
            serverPanel.setVisibility(serverOpen ? View.VISIBLE : View.GONE);
            serverToggle.setText(serverOpen ? R.string.login_server_hide : R.string.login_server_show);
        });

        signIn.setOnClickListener(v -> {
            error.setVisibility(View.GONE);
            if (changingPassword) {
                submitNewPassword(signIn, error);
                return;
            }
            // text trims input, so fields holding only spaces count as empty; the base URL is not
            // checked before being saved.
            String base = text(apiBase);
            String em = text(email);
            String pw = text(password);
            if (em.isEmpty() || pw.isEmpty()) {
                show(error, "Email and password are required.");
                return;
            }
            api.setBaseUrl(base);
            // The button stays disabled while the request runs, blocking repeat submissions until
            // failure or the password step re-enables it.
            signIn.setEnabled(false);
            signIn.setText(R.string.login_signing_in);
            ExecutorService worker = Executors.newSingleThreadExecutor();
            worker.execute(() -> {
                try {
                    JSONObject response = api.login(em, pw);
                    // A missing flag counts as false and leads straight home.
                    boolean mustChangePassword = response.optBoolean("must_change_password", false);
                    main.post(() -> {
                        if (mustChangePassword) {
                            changingPassword = true;
                            findViewById(R.id.loginFields).setVisibility(View.GONE);
                            findViewById(R.id.passwordFields).setVisibility(View.VISIBLE);
                            TextInputEditText current = findViewById(R.id.currentPassword);
                            // Prefills the password just used, so the change request sends it as
                            // the current one.
                            current.setText(pw);
                            signIn.setEnabled(true);
                            signIn.setText(R.string.login_update_password);
                            show(error, response.optString("message",
                                    "Set a new password to continue."));
                        } else {
                            goHome();
                        }
                    });
                } catch (Exception e) {
                    main.post(() -> {
                        signIn.setEnabled(true);
                        signIn.setText(R.string.login_sign_in);
                        // The exception's message is shown as it is.
                        show(error, e.getMessage());
                    });
                }
            });
            worker.shutdown();
        });
    }

    private void submitNewPassword(MaterialButton signIn, TextView error) {
        String current = text(findViewById(R.id.currentPassword));
        String next = text(findViewById(R.id.newPassword));
        // Only the trimmed new password's length is checked: "abc12" (5 characters) is rejected,
        // "abc123" passes.
        if (next.length() < 6) {
            show(error, "New password must be at least 6 characters.");
            return;
        }
        signIn.setEnabled(false);
        signIn.setText(R.string.login_updating);
        ExecutorService worker = Executors.newSingleThreadExecutor();
        worker.execute(() -> {
            try {
                // On success the activity goes home; on failure the button returns to its update
                // label so the user can retry.
                api.changePassword(current, next);
                main.post(this::goHome);
            } catch (Exception e) {
                main.post(() -> {
                    signIn.setEnabled(true);
                    signIn.setText(R.string.login_update_password);
                    show(error, e.getMessage());
                });
            }
        });
        worker.shutdown();
    }

    private void goHome() {
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }

    private String text(TextInputEditText e) {
        // A null Editable gives "", otherwise the trimmed text.
        return e.getText() == null ? "" : e.getText().toString().trim();
    }

    private void show(TextView tv, String msg) {
        tv.setText(msg);
        tv.setVisibility(View.VISIBLE);
    }
}
