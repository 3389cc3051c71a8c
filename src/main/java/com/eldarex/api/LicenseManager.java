package com.eldarex.api;

import android.content.Context;

import com.eldarex.database.ProjectStore;
import com.eldarex.geo.ShapeStore;
import com.eldarex.login.SessionStore;

import java.util.Calendar;
import java.util.Date;

/**
 * Holder for license business logic.
 * <p>
 * Implemented as an enum so there is literally exactly one instance. It
 * has two jobs:
 * <ol>
 *   <li>Set the plan in {@link LicenseState} from a purchased SKU string
 *       via {@link #applyPlanBySku(String)}, or set the guest plan via
 *       {@link #applyGuestPlan()}.</li>
 *   <li>Expose static convenience predicates ({@link #isPaidUser()},
 *       {@link #hasMapCapacity(Context)}, ...) that read from the
 *       backing {@link LicenseState}.</li>
 * </ol>
 * License types: 199 is the guest plan, 1 to 49 are trial plans,
 * 1 to 100 are paid plans.
 */
public enum LicenseManager {
    INSTANCE;

    private static final String TAG = LicenseManager.class.getSimpleName();

    /**
     * Flip the in-memory license state to "free guest" and hand over to
     * the session store.
     */
    public static void applyGuestPlan() {
        // Guest is the only type that isPaidUser reports as unpaid.
        LicenseState.INSTANCE.licenseType = 199;
        LicenseState.INSTANCE.setPlanName("Guest");
        LicenseState.INSTANCE.setAccountId(null);
        LicenseState.INSTANCE.setExpiryDate(null);
        LicenseState.INSTANCE.mapLimit = 5;
        LicenseState.INSTANCE.itemLimit = 10;

        // Persists the account once the guest values are in place. applyPlanBySku does not
        // persist.
        SessionStore.saveAccount();
    }

    /**
     * Translate a purchased SKU into a plan description + limits stored
     * in {@link LicenseState}.
     * <p>
     * {@code smm_1m_1} gets a map limit of 30, any other SKU a map limit of 5.
     */
    public static void applyPlanBySku(String sku) {
        LicenseState.INSTANCE.licenseType = 100;
        LicenseState.INSTANCE.setPlanName("Professional (not synchronized)");
        LicenseState.INSTANCE.setAccountId(null);
        LicenseState.INSTANCE.setExpiryDate(null);
        // sku must not be null. Any other SKU still gets type 100 and an item limit of 1000.
        if (sku.equals("smm_1m_1")) {
            LicenseState.INSTANCE.mapLimit = 30;
        } else {
            LicenseState.INSTANCE.mapLimit = 5;
        }
        LicenseState.INSTANCE.itemLimit = 1000;
    }

    // --- promoted handy methods -----------------------------------------

    /**
     * @return true if the local project count is still under the plan's
     *         map limit; false means we should block project creation.
     */
    public static boolean hasMapCapacity(Context context)
    {
        final long numberOfProjects = ProjectStore.countProjects(context);
        // Example: with a map limit of 5 and 5 stored projects, this returns false.
        return numberOfProjects < LicenseState.INSTANCE.getMapLimit();
    }

    /**
     * Inspect the trial license date and, if the trial is over,
     * collapse the limits back to the smallest values.
     */
    public static void checkTrialExpiry() {
        // Applies only to trial types 1 to 49. Paid and guest limits are left as they are.
        if (isTrialPlan()) {
            try {
                Date licenseDate = LicenseState.INSTANCE.getExpiryDate();
                Date today = new Date();

                Calendar calendar = Calendar.getInstance();
                calendar.setTime(licenseDate);
                // Grace period: a trial expiring on the 10th keeps its limits until the 13th at
                // the same time of day.
                calendar.add(Calendar.DAY_OF_MONTH, 3); // add 3 days
                Date finalDate = calendar.getTime();
                if (today.before(finalDate)) {
                    // date is still valid : so we don't do anything
                }
                // date is invalid: fall back to the smallest limits
                else {
                    LicenseState.INSTANCE.mapLimit = 5;
                    LicenseState.INSTANCE.itemLimit = 10; // marker limit
                }
            } catch (Exception e) {
                // no usable date: map limit = 5 and marker limit = 10
                LicenseState.INSTANCE.mapLimit = 5;
                LicenseState.INSTANCE.itemLimit = 10; // marker limit
            }
        }
    }

    /** @return true if the item capacity has not yet been reached. */
    public static boolean isWithinItemLimit() {
        // Counts every shape in ShapeStore. With an item limit of 10, this is true while there are
        // 9 or fewer shapes.
        return ShapeStore.INSTANCE.size() < LicenseState.INSTANCE.itemLimit;
    }

    /**
     * @return true for the guest plan, license type 0, and whenever there
     *         is no valid trial.
     */
    public static boolean isTrialOrExpired() {
        // There is no grace period here, unlike checkTrialExpiry. Types 50 to 100 also return
        // true, because isTrialValid is false for them.
        return (LicenseState.INSTANCE.licenseType == 199) ||
                (LicenseState.INSTANCE.licenseType == 0) ||
                !isTrialValid();
    }

    /** @return true if the user is on the no-sign-in guest plan. */
    public static boolean isGuest() {
        return LicenseState.INSTANCE.licenseType == 199;
    }

    /** @return true if the license type lies between 1 and 100. */
    public static boolean isPaidPlan() {
        // Trial types 1 to 49 fall inside this range too.
        return (1 <= LicenseState.INSTANCE.licenseType) &&
                (LicenseState.INSTANCE.licenseType <= 100);
    }

    /**
     * True when the subscription is current: either not yet expired
     * or expiring today (allowed until end of day). False on any failure:
     * a missing date is treated as invalid rather than as "never expires".
     */
    public static boolean isSubscriptionValid() {
        try {
            Date licenseDate = LicenseState.INSTANCE.getExpiryDate();
            Date today = new Date();

            // A null expiry date throws here, so the method returns false.
            if (today.before(licenseDate)) {
                return true;
            }

            // start of the current day
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            final Date startOfDay = calendar.getTime();
            // Example: an expiry stored as today 00:00 is still valid at 18:00, because the start
            // of day equals it.
            if (startOfDay.before(licenseDate) || startOfDay.equals(licenseDate)) {
                return true;
            }
        } catch(Exception e) {
            // nothing to log
        }

        return false;
    }

    /**
     * @return true for users who get paid-tier treatment: the guest plan
     *         is treated as not paid, everything else counts as paid.
     */
    public static boolean isPaidUser() {
        // Type 0 and every other non-guest value count as paid.
        return LicenseState.INSTANCE.licenseType != 199;
    }

    private static boolean isTrialPlan() {
        return (1 <= LicenseState.INSTANCE.licenseType) &&
                (LicenseState.INSTANCE.licenseType < 50);
    }

    private static boolean isTrialValid() {
        boolean bTrialValid = false;

        if (isTrialPlan()) {
            try {
                Date expiryDate = LicenseState.INSTANCE.getExpiryDate();
                Date dateToday = new Date();

                // Strict comparison with no grace days. A null date throws and leaves the result
                // false.
                if (dateToday.before(expiryDate)) bTrialValid = true;
            } catch (Exception e) {
                // no usable date: the trial is not valid
            }
        }

        return bTrialValid;
    }
}
