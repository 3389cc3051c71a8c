/*
 * A signup screen that checks the email, password strength and repeated password, then hands the
 * email and password to SyncLauncher with task code 2. During the task a progress dialog shows and
 * the signup button is disabled. The result comes back through onActivityResult with request code
 * 4. That method closes the dialog, re-enables the button and shows a toast for the outcome. A
 * successful signup stores the credentials in SessionStore and finishes. The login link swaps back
 * to a new LoginActivity.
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
import com.eldarex.client.SyncLauncher;

public class SignupActivity extends AppCompatActivity {

    private static final String TAG = SignupActivity.class.getSimpleName();
    @Bind(R.id.input_email)
    EditText _emailText;

    @Bind(R.id.input_password)
    EditText _passwordText;

    @Bind(R.id.input_reEnterPassword)
    EditText _reEnterPasswordText;

    @Bind(R.id.btn_signup)
    Button _signupButton;

    @Bind(R.id.link_login)
    TextView _loginLink;

    @Bind(R.id.regtermsAndConditionsLink)
    TextView _termsAndConditionsLink;

    ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        ButterKnife.bind(this);

        _signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final SignupActivity activity = SignupActivity.this;
                String login = _emailText.getText().toString();
                String password = _passwordText.getText().toString();
                String reEnterPassword = _reEnterPasswordText.getText().toString();

                boolean valid = true;

                if (login.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(login).matches()) {
                    _emailText.setError(getString(R.string.enter_valid_emial));
                    valid = false;
                } else {
                    _emailText.setError(null);
                }

                // Passwords shorter than 8 characters fail; "abc" gets the minimum_8_chars error.
                if (password.isEmpty() || password.length() < 8) {
                    _passwordText.setError(getString(R.string.minimum_8_chars));
                    valid = false;
                } else {
                    _passwordText.setError(null);
                }

                boolean containsUpper = false;
                boolean containsLower = false;
                boolean containsNumber = false;

                if (password != null) {

                    // Upper and lower case are detected by whether case conversion changes the
                    // string. For "Passw0rd", lowercasing gives "passw0rd", which differs, so an
                    // uppercase letter is present. Uppercasing gives "PASSW0RD", which also
                    // differs, so a lowercase letter is present. The regex finds the digit 0, so
                    // all three checks pass. For "abcdefg1", lowercasing changes nothing, so
                    // containsUpper is false and validation fails.
                    containsUpper = !(password.equals(password.toLowerCase()));
                    containsLower = !(password.equals(password.toUpperCase()));
                    containsNumber = password.matches(".*\\d+.*");
                    // a passing complexity check must not clear the length error set above
                    if (!(containsLower && containsUpper && containsNumber)) {
                        // A failing complexity check replaces any length error with
                        // minimum_8_chars_2, so a short, simple password shows only this message.
                        _passwordText.setError(getString(R.string.minimum_8_chars_2));
                        valid = false;
                    }
                } else {
                    _passwordText.setError(getString(R.string.minimum_8_chars_2));
                    valid = false;
                }


                // The repeat must be at least 8 characters and equal to the password. Every
                // failure here shows the same password_do_not_match message.
                if (reEnterPassword.isEmpty() || reEnterPassword.length() < 8 || !(reEnterPassword.equals(password))) {
                    _reEnterPasswordText.setError(getString(R.string.password_do_not_match));
                    valid = false;
                } else {
                    _reEnterPasswordText.setError(null);
                }

                // Unlike the login screen, no toast is shown here; the field errors alone report
                // the problems.
                if (!valid) {
                    _signupButton.setEnabled(true);
                } else {
                    _signupButton.setEnabled(false);

                    progressDialog =
                            new ProgressDialog(activity, R.style.AppTheme_Dialog);
                    progressDialog.setIndeterminate(true);
                    progressDialog.setMessage(getString(R.string.creating_account));
                    progressDialog.show();
                    final String emailForTask = _emailText.getText().toString();
                    final String passwordForTask = _passwordText.getText().toString();
                    final Handler handler = new android.os.Handler();
                    handler.post(new Runnable() {
                        public void run() {
                            // Signup uses task code 2, where login uses 0.
                            SyncLauncher.startTask(2, activity, emailForTask, passwordForTask);
                        }
                    });
                }
            }
        });
        _loginLink.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Starts a fresh LoginActivity and finishes this one, so the back stack holds no
                // extra signup screen.
                Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(i);
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        _termsAndConditionsLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://fieldapp.example/legal/"));
                startActivity(browserIntent);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Closed for any returning result, before the request code is checked.
        if (progressDialog != null) progressDialog.dismiss();
        _signupButton.setEnabled(true);
        // Handles the same codes and extras as the login screen. A "loginmsg" failure always uses
        // the signup_failed__pr format, and a result code of 2 uses signup_failed with the "error"
        // extra.
        if (requestCode == 4) {
            switch (resultCode) {
                case 0:
                    String login = data.getStringExtra("login");
                    if (login == null) {
                        Toast.makeText(getBaseContext(), R.string.signup_failed_unknown_error, Toast.LENGTH_LONG).show();
                    } else {
                        if (login.equals("1")) {
                            Toast.makeText(getBaseContext(), R.string.you_have_successfully_loged_in, Toast.LENGTH_LONG).show();
                            // The credentials are taken from the fields as they are when the
                            // result arrives.
                            SessionStore.saveCredentials(this._emailText.getText().toString(), this._passwordText.getText().toString());
                            finish();
                        } else if (login.equals("0")) {
                            String loginMsg = data.getStringExtra("loginmsg");
                            Toast.makeText(getBaseContext(), String.format(getString(R.string.signup_failed__pr), loginMsg), Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                case 2:
                    String error = data.getStringExtra("error");
                    Toast.makeText(getBaseContext(), String.format(getString(R.string.signup_failed), error), Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }
}
