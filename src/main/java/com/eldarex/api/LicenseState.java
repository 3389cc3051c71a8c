package com.eldarex.api;

import com.eldarex.util.DateUtils;

import java.util.Date;

/**
 * Holds the license information of the current user.
 * <p>
 * Implemented as an enum whose single instance is shared across the app.
 * Values are written through the public setters and fields and read back
 * by the public getters; most accessors are {@code synchronized}.
 * <p>
 * LicenseManager reads from this instance to answer its static predicates.
 */
public enum LicenseState {
    /** The single shared instance. */
    INSTANCE;

    // license specific info: the plan name is kept as text, the "type" is a
    // small int so callers can do numeric comparisons on it.
    private String planName;
    /**
     * Read and written directly as a field. 199 is the guest plan, 100 is set by applyPlanBySku,
     * and 1 to 49 count as trial (see LicenseManager).
     */
    public int    licenseType;
    /**
     * Compared with the local project count. New projects are allowed only while the count stays
     * below this value.
     */
    public int    mapLimit;
    public int    itemLimit;

    private String accountId;
    private Date expiryDate = null;
    private String sessionToken = null;
    /**
     * -1 means "not set". setUserId never stores zero or a negative value.
     */
    private int userId = -1;

    /** Synchronized accessor for the expiry date. */
    public final synchronized Date getExpiryDate() {
        return expiryDate;
    }

    /**
     * @param date the expiry date as text; it is parsed into a {@link Date}
     */
    public final synchronized void setExpiryDate(final String date) {
        this.expiryDate = DateUtils.parseDate(date);
    }

    /**
     * Zero and any negative value are collapsed to -1, which stands for
     * "not set".
     */
    public final void setUserId(final int userId) {
        // Example: 0 or -300 is stored as -1, while 60000 stays 60000.
        this.userId = userId > 0 ? userId : -1;
    }

    public final synchronized String getAccountId() {
        return accountId;
    }

    public final synchronized void setAccountId(final String hash) {
        this.accountId = hash;
    }

    public final synchronized String getSessionToken() {
        return sessionToken;
    }

    public final synchronized void setSessionToken(final String token) {
        this.sessionToken = token;
    }

    public final synchronized String getPlanName() {
        return planName;
    }

    public final synchronized void setPlanName(final String name) {
        this.planName = name;
    }

    public final synchronized int getUserId() {
        return userId;
    }

    public final synchronized int getMapLimit() {
        return mapLimit;
    }

}
