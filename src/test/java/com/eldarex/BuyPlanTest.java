/*
 * Checks the buy menu item of ShowMapActivity in two states of StoreBilling. With no recorded
 * purchase, only the buy message appears and the plan values, stored preferences and service
 * starts stay as they were. After recordPurchase, the same click applies the bought plan's limits,
 * stores the subscription id and token through SessionStore and starts SyncService with them.
 */
package com.eldarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.android.vending.billing.StoreBilling;
import com.eldarex.api.LicenseState;
import com.eldarex.client.SyncService;
import com.eldarex.login.SessionStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The main screen's buy item: the store's answer decides whether the plan changes. */
@RunWith(RobolectricTestRunner.class)
public class BuyPlanTest {

    /**
     * JUnit makes a new test instance for each method, so each test gets a freshly set up
     * ShowMapActivity.
     */
    private final ShowMapActivity main = Robolectric.buildActivity(ShowMapActivity.class).setup().get();

    @Test
    public void unpaidShowsBuyMessageAndChangesNothing() {
        shadowOf(main).clickMenuItem(R.id.menu_buy);

        assertEquals(main.getString(R.string.buy_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // 199, 5 and 10 are the unpaid values; the test requires them unchanged after the dialog.
        assertEquals(199, LicenseState.INSTANCE.licenseType);
        assertEquals(5, LicenseState.INSTANCE.mapLimit);
        assertEquals(10, LicenseState.INSTANCE.itemLimit);
        assertNull(SessionStore.readPref("insubsid"));
        // No started service shows that nothing was handed to sync.
        assertNull(shadowOf(main).getNextStartedService());
    }

    @Test
    public void purchaseAppliesPlanAndStartsPurchaseSync() {
        // The purchase must be recorded before the click, since the click is what reads the
        // store's answer.
        StoreBilling.recordPurchase(main, "smm_1m_1", "token-1");
        shadowOf(main).clickMenuItem(R.id.menu_buy);

        assertEquals(100, LicenseState.INSTANCE.licenseType);
        assertEquals(30, LicenseState.INSTANCE.mapLimit);
        assertEquals(1000, LicenseState.INSTANCE.itemLimit);
        assertEquals("smm_1m_1", SessionStore.readPref("insubsid"));
        assertEquals("token-1", SessionStore.readPref("intoken"));
        // The sync extras must carry the same id and token that were just stored as preferences.
        Intent sync = shadowOf(main).getNextStartedService();
        assertEquals(SyncService.class.getName(), sync.getComponent().getClassName());
        assertEquals(8, sync.getIntExtra("task_code", -1));
        assertEquals("smm_1m_1", sync.getStringExtra("subscritpionid"));
        assertEquals("token-1", sync.getStringExtra("purchasetoken"));
    }
}
