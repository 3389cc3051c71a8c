/*
 * Shows the signed-in account's license details and offers a support email link. onCreate binds
 * the views, then fills each one from LicenseState.INSTANCE, using the not_set string when a value
 * is null or empty. formatValidTo turns the expiry date into a date-only string. The support link
 * opens an email chooser whose subject carries the app label and a fixed version string.
 */
package com.eldarex.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.eldarex.AppUtils;
import com.eldarex.R;
import com.eldarex.api.LicenseState;

import java.util.Date;

public class AccountActivity extends AppCompatActivity {

    private static final String TAG = AccountActivity.class.getSimpleName();
    @Bind(R.id.aa_email)
    TextView _email;

    @Bind(R.id.aa_plan_name)
    TextView _aa_plan_name;

    @Bind(R.id.aa_validto)
    TextView _validto;

    @Bind(R.id.aa_maplimit)
    TextView _maplimit;

    @Bind(R.id.aa_markerlimit)
    TextView _markerlimit;

    @Bind(R.id.aa_supportemail)
    TextView _supportEmailLink;

    /**
     * Returns the expiry date formatted by AppUtils.formatDateOnly. A null date, or any exception
     * while reading or formatting it, falls back to the not_set string.
     */
    private String formatValidTo() {
        if (LicenseState.INSTANCE.getExpiryDate() != null) {
            try {
                Date expDate = LicenseState.INSTANCE.getExpiryDate();
                if (expDate != null) {
                    return AppUtils.formatDateOnly(expDate);
                }
            } catch (Exception ignore) {
            }
        }
        return getString(R.string.not_set);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        ButterKnife.bind(this);
        // The fields are filled in order, so an exception skips every field after the failing one,
        // and those keep their layout text.
        try {
            String accountId = LicenseState.INSTANCE.getAccountId();
            _email.setText(accountId == null || accountId.length() <= 0 ? getString(R.string.not_set) : accountId);
            String planName = LicenseState.INSTANCE.getPlanName();
            _aa_plan_name.setText(planName == null || planName.length() <= 0 ? getString(R.string.not_set) : planName);
            _validto.setText(formatValidTo());
            _maplimit.setText(Integer.toString(LicenseState.INSTANCE.getMapLimit()));
            // The marker limit is read straight from the itemLimit field, unlike the getters used
            // above.
            _markerlimit.setText(Integer.toString(LicenseState.INSTANCE.itemLimit));

        } catch (Exception ignore) {
        }
        // Set outside the try, so the support link works even when reading the license state
        // fails.
        _supportEmailLink.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                // The message/rfc822 type limits the chooser to apps that send email.
                emailIntent.setType("message/rfc822");
                String supportSubject = String.format(
                        "%s %s", getBaseContext().getString(getBaseContext().getApplicationInfo().labelRes), "3.8.04.08");
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                        String.format(AccountActivity.this.getString(R.string.support_request),
                                supportSubject));
                // EXTRA_EMAIL expects an array of recipient addresses, not a single string.
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@fieldapp.example"});
                startActivity(Intent.createChooser(emailIntent, "Send to"));
            }
        });
    }
}
