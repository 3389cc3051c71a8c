package com.eldarex.client.model;

/**
 * Object that holds information about account:
 * - subscription plan, team, validity, number of maps available and
 * number of markers available.
 */
public final class AccountInfo {
    public String valid_to;
    public String plan_name;
    public String team;
    /**
     * err starts at -1, so an object whose err was never set does not read as 0.
     */
    public int err = -1;
    public int userid;
    public int plan_id;
    public int maplimit;
    public int markerlimit;
}
