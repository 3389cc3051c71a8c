/*
 * Checks that the account screen shows plan fields restored from default shared preferences, and
 * that the support link starts a chooser wrapping an email send intent. Each test first writes the
 * stored state (preferences or the guest plan), then open restores the account and builds the
 * activity, so the screen reflects what the test wrote.
 */
package com.eldarex.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.eldarex.AppUtils;
import com.eldarex.R;
import com.eldarex.api.LicenseManager;
import com.eldarex.util.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The account screen as the main screen's account item starts it, after the account is restored. */
@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest {

    private AccountActivity open() {
        // Restore runs before the build, so the screen is built from the state just restored.
        SessionStore.restoreAccount();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AccountActivity.class);
        return Robolectric.buildActivity(AccountActivity.class, intent).setup().get();
    }

    private String text(AccountActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsRestoredAccountAndSupportLinkSendsEmail() {
        // commit writes synchronously, so the values are in place when open restores the account.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pakemail", "ann@example.com").putString("pakplan", "Team")
                .putInt("pakplanid", 20).putString("pakvalid", "2031-05-06 00:00:00")
                .putInt("pakmaplimit", 30).putInt("pakmarlimit", 500).commit();
        AccountActivity a = open();
        assertEquals("ann@example.com", text(a, R.id.aa_email));
        assertEquals("Team", text(a, R.id.aa_plan_name));
        // The time of day is dropped: the expected text formats only the date part of the stored
        // timestamp.
        assertEquals(AppUtils.formatDateOnly(DateUtils.parse("2031-05-06")), text(a, R.id.aa_validto));
        // Both limits are shown as plain integer text.
        assertEquals("30", text(a, R.id.aa_maplimit));
        assertEquals("500", text(a, R.id.aa_markerlimit));

        a.findViewById(R.id.aa_supportemail).performClick();
        // The link starts a chooser, and the email intent travels as the chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("support@fieldapp.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void guestShowsNotSet() {
        // Sets guest values in place of preferences. The guest plan has no email and no expiry,
        // both shown as the not_set string, and a map limit of 5.
        LicenseManager.applyGuestPlan();
        AccountActivity a = open();
        String notSet = a.getString(R.string.not_set);
        assertEquals(notSet, text(a, R.id.aa_email));
        assertEquals("Guest", text(a, R.id.aa_plan_name));
        assertEquals(notSet, text(a, R.id.aa_validto));
        assertEquals("5", text(a, R.id.aa_maplimit));
    }
}
