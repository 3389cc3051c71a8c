/*
 * A login screen that checks the entered email and password, then hands them to SyncLauncher. When
 * the task runs, the login button is disabled and a progress dialog is shown. The outcome comes
 * back through onActivityResult with request code 4. That method closes the dialog, re-enables the
 * button and reads the "login", "loginmsg" or "error" extras. A successful login saves the
 * credentials to SessionStore and finishes the activity. onCreate also pre-fills the fields from
 * SessionStore and wires the signup, skip and terms links.
 */
package com.eldarex.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.eldarex.R;
import com.eldarex.api.LicenseManager;
import com.eldarex.client.SyncLauncher;

public class LoginActivity extends AppCompatActivity {
    private static final String TAG = LoginActivity.class.getSimpleName();
    @Bind(R.id.input_email)
    EditText _emailText;
    @Bind(R.id.input_password)
    EditText _passwordText;
    @Bind(R.id.btn_login)
    Button _loginButton;
    @Bind(R.id.link_signup)
    TextView _signupLink;
    @Bind(R.id.link_login_skip)
    TextView _loginSkipLink;
    @Bind(R.id.termsAndConditionsLink)
    TextView _termsAndConditionsLink;
    /**
     * Created anew on each valid click and only dismissed in onActivityResult. It is null before
     * the first attempt, hence the null check there.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Done before checking the request code, so any returning result closes the dialog and
        // re-enables the button.
        if (progressDialog != null) progressDialog.dismiss();
        _loginButton.setEnabled(true);
        // Only request code 4 is interpreted. Result code 0 carries "login", where "1" is success
        // and "0" is failure, and any other value shows nothing. Result code 2 carries "error".
        // Other result codes show nothing.
        if (requestCode == 4) {
            switch (resultCode) {
                case 0:
                    String login = data.getStringExtra("login");
                    if (login == null) {
                        Toast.makeText(getBaseContext(), R.string.login_failed_unknown_error, Toast.LENGTH_LONG).show();
                    } else {
                        if (login.equals("1")) {
                            Toast.makeText(getBaseContext(), R.string.login_successful, Toast.LENGTH_LONG).show();
                            // The credentials are read from the text fields when the result
                            // arrives, not taken from the values passed to the task.
                            SessionStore.saveCredentials(this._emailText.getText().toString(), this._passwordText.getText().toString());
                            finish();
                        } else if (login.equals("0")) {
                            String loginMsg = data.getStringExtra("loginmsg");
                            boolean showGeneralLoginFailure = true;
                            if (loginMsg != null) {
                                try {
                                    // Only this exact server message (any letter case) maps to the
                                    // localized incorrect-credentials toast. Any other message
                                    // goes into login_failed__ps. A null message is formatted by
                                    // String.format as "null".
                                    if (loginMsg.equalsIgnoreCase("Incorrect email and/or Password")) {
                                        Toast.makeText(getBaseContext(), getString(R.string.login_failed__incorrect_email_pass), Toast.LENGTH_LONG).show();

                                        showGeneralLoginFailure = false;
                                    }
                                } catch (Exception ignored) {

                                }
                            }
                            if (showGeneralLoginFailure) {
                                Toast.makeText(getBaseContext(), String.format(getString(R.string.login_failed__ps), loginMsg), Toast.LENGTH_LONG).show();
                            }

                        }
                    }
                    break;
                case 2:
                    String error = data.getStringExtra("error");
                    Toast.makeText(getBaseContext(), String.format(getString(R.string.login_failed__ps), error), Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        // Hides the action bar so the login layout fills the screen.
        getSupportActionBar().hide();

        _loginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final LoginActivity activity = LoginActivity.this;
                String login = activity._emailText.getText().toString();
                String pass = activity._passwordText.getText().toString();

                boolean valid = true;

                // The email must match Patterns.EMAIL_ADDRESS. An empty string fails too, and so
                // does a bare name like "bob".
                if (login.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(login).matches()) {
                    _emailText.setError(getString(R.string.enter_valid_email));
                    valid = false;
                } else {
                    _emailText.setError(null);
                }

                // Any non-empty password passes here; length and character rules are applied only
                // on the signup screen.
                if (pass.isEmpty() || pass.length() <= 0) {
                    _passwordText.setError(getString(R.string.password_too_short));
                    valid = false;
                } else {
                    _passwordText.setError(null);
                }

                // Both fields are checked before this test, so every failing field shows its error
                // at once.
                if (!valid) {
                    Toast.makeText(getBaseContext(), R.string.login_failed_unknown_error, Toast.LENGTH_LONG).show();
                    activity._loginButton.setEnabled(true);
                } else {
                    // Stays disabled until onActivityResult re-enables it, which prevents a second
                    // submission while the task runs.
                    activity._loginButton.setEnabled(false);
                    progressDialog =
                            new ProgressDialog(activity, R.style.AppTheme_Dialog);
                    progressDialog.setIndeterminate(true);
                    progressDialog.setMessage(getString(R.string.authenticating));
                    progressDialog.show();
                    final String emailForTask = _emailText.getText().toString();
                    final String passwordForTask = _passwordText.getText().toString();
                    // Posting runs startTask in a later pass of the main thread's message loop,
                    // after this click handler has returned.
                    final Handler handler = new android.os.Handler();
                    handler.post(new Runnable() {
                        public void run() {
                            // Login passes task code 0 with this activity; signup passes 2.
                            SyncLauncher.startTask(0, activity, emailForTask, passwordForTask);
                        }
                    });
                }
            }
        });
        _signupLink.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), SignupActivity.class);
                // This activity finishes right away, so returning to login goes through
                // SignupActivity's login link, which starts a new LoginActivity.
                startActivityForResult(i, 0);
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        _loginSkipLink.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LicenseManager licman = LicenseManager.INSTANCE;
                // The guest plan is applied only when no paid plan is active, so skipping never
                // replaces a paid plan.
                if (!licman.isPaidPlan()) {
                    licman.applyGuestPlan();
                }
                finish();
            }
        });
        _termsAndConditionsLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://fieldapp.example/legal/"));
                startActivity(browserIntent);
            }
        });
        // Pre-fills the stored user and password. A null value leaves its field untouched, and any
        // exception leaves both fields as they were.
        try {
            String user = SessionStore.getUser();
            if (user != null) {
                _emailText.setText(user);
            }

            String password = SessionStore.getPassword();
            if (password != null) {
                _passwordText.setText(password);
            }
        } catch (Exception ignore) {

        }
    }
}
