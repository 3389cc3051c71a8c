/*
 * Checks the licence rules kept in the shared LicenseState singleton: which plans count as paid,
 * how map and item limits gate saving, how a trial falls back to guest limits after a grace
 * period, and how a subscription's expiry is judged by calendar day. Every test writes straight
 * into LicenseState.INSTANCE, so restore() reloads the saved account before each test and no plan
 * set by one test carries into the next. Robolectric supplies a real application context, so
 * ProjectStore works against the app's own database.
 */
package com.eldarex.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.eldarex.database.ProjectStore;
import com.eldarex.database.TrialEmailException;
import com.eldarex.geo.MapShape;
import com.eldarex.geo.ShapeStore;
import com.eldarex.login.SessionStore;
import com.eldarex.util.DateUtils;
import com.google.android.gms.maps.model.LatLng;

import java.util.Calendar;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The licence rules that plans, map saving and the item limit rest on. */
@RunWith(RobolectricTestRunner.class)
public class LicenseManagerTest {

    /**
     * Milliseconds in one day; the expiry offsets below are built from it, so 2.5 days is written
     * as 2 * DAY + DAY / 2.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private final Context context = RuntimeEnvironment.getApplication();
    private final LicenseState state = LicenseState.INSTANCE;

    @Before
    public void restore() {
        SessionStore.restoreAccount();
    }

    /**
     * Sets a plan directly on the shared state. The expiry goes through DateUtils.format so it is
     * stored in the same string form the code later parses, and a null expiry stands for a plan
     * with no expiry date.
     */
    private void plan(int type, Date expiry, int mapLimit, int itemLimit) {
        state.licenseType = type;
        state.setExpiryDate(DateUtils.format(expiry));
        state.mapLimit = mapLimit;
        state.itemLimit = itemLimit;
    }

    @Test
    public void guestPlanIsTheOnlyUnpaidOneAndIsKept() {
        // Even an unknown SKU yields a paid plan, here with a map limit of 5, so the guest plan is
        // the only unpaid one.
        LicenseManager.applyPlanBySku("other_sku");
        assertEquals(5, state.mapLimit);
        assertTrue(LicenseManager.isPaidUser() && LicenseManager.isPaidPlan());

        LicenseManager.applyGuestPlan();
        assertTrue(LicenseManager.isGuest() && LicenseManager.isTrialOrExpired());
        assertFalse(LicenseManager.isPaidUser() || LicenseManager.isPaidPlan());
        // Spoils the in-memory type so the next call must read the saved guest plan back: type 199
        // with limits 5 and 10, not the 100 set here.
        state.licenseType = 100;
        SessionStore.restoreAccount();
        assertEquals(199, state.licenseType);
        assertEquals(5, state.mapLimit);
        assertEquals(10, state.itemLimit);
    }

    @Test
    public void newMapNeedsCapacityButSavingAnExistingOneDoesNot() throws Throwable {
        // One more than the projects already stored, so saving "One" uses the last free slot and
        // leaves no capacity.
        state.mapLimit = (int) ProjectStore.countProjects(context) + 1;
        LatLng at = new LatLng(1, 2);
        long id = ProjectStore.saveProject(context, "One", "", -1, at, 10, -1);
        assertFalse(LicenseManager.hasMapCapacity(context));
        // A new project (id -1) past the limit must throw TrialEmailException; reaching fail means
        // the limit was not enforced.
        try {
            ProjectStore.saveProject(context, "Two", "", -1, at, 10, -1);
            fail("a map over the limit was saved");
        } catch (TrialEmailException expected) {
        }
        // Passing the existing id saves over that project without needing a free slot and returns
        // the same id.
        assertEquals(id, ProjectStore.saveProject(context, "One again", "", id, at, 10, -1));
    }

    @Test
    public void itemLimitCountsEveryShape() {
        // Empties the shared store so shapes left by other tests don't count towards the limit.
        ShapeStore.INSTANCE.shapes.clear();
        state.itemLimit = 2;
        ShapeStore.INSTANCE.add(new MapShape(MapShape.TYPE_MARKER));
        assertTrue(LicenseManager.isWithinItemLimit());
        // With a limit of 2, one marker is within it but a marker plus a polygon is not, so the
        // check fails once the count reaches the limit, whatever the shape types.
        ShapeStore.INSTANCE.add(new MapShape(MapShape.TYPE_POLYGON));
        assertFalse(LicenseManager.isWithinItemLimit());
    }

    @Test
    public void trialKeepsItsLimitsForThreeDaysAfterExpiry() {
        long now = System.currentTimeMillis();
        // Trial plan (type 5) that expired 2.5 days ago: still inside the three-day grace, so its
        // 30-map limit stays and it still counts as trial or expired.
        plan(5, new Date(now - 2 * DAY - DAY / 2), 30, 1000);
        LicenseManager.checkTrialExpiry();
        assertEquals(30, state.mapLimit);
        assertTrue(LicenseManager.isTrialOrExpired());

        // 3.5 days past expiry is beyond the grace, so checkTrialExpiry drops to the guest limits
        // of 5 maps and 10 items.
        plan(5, new Date(now - 3 * DAY - DAY / 2), 30, 1000);
        LicenseManager.checkTrialExpiry();
        assertEquals(5, state.mapLimit);
        assertEquals(10, state.itemLimit);

        // A trial with no expiry date is treated as past its grace and also gets the guest limits.
        plan(5, null, 30, 1000);
        LicenseManager.checkTrialExpiry();
        assertEquals(5, state.mapLimit);

        // Expiry one day ahead, so the trial is not yet expired.
        plan(5, new Date(now + DAY), 30, 1000);
        assertFalse(LicenseManager.isTrialOrExpired());

        // Type 100 is not a trial, so even 30 days past expiry checkTrialExpiry leaves its 30-map
        // limit alone.
        plan(100, new Date(now - 30 * DAY), 30, 1000);
        LicenseManager.checkTrialExpiry();
        assertEquals(30, state.mapLimit);
    }

    @Test
    public void subscriptionIsValidThroughItsLastDay() {
        // Midnight at the start of today in the default time zone.
        Calendar startOfToday = Calendar.getInstance();
        startOfToday.set(Calendar.HOUR_OF_DAY, 0);
        startOfToday.set(Calendar.MINUTE, 0);
        startOfToday.set(Calendar.SECOND, 0);
        startOfToday.set(Calendar.MILLISECOND, 0);
        // Expiry at today's midnight is still valid today, while one second earlier falls on
        // yesterday and is not, so validity goes by day and not by exact instant.
        plan(100, startOfToday.getTime(), 30, 1000);
        assertTrue(LicenseManager.isSubscriptionValid());

        plan(100, new Date(startOfToday.getTimeInMillis() - 1000), 30, 1000);
        assertFalse(LicenseManager.isSubscriptionValid());

        // A subscription with no expiry date is never valid.
        plan(100, null, 30, 1000);
        assertFalse(LicenseManager.isSubscriptionValid());
    }
}
