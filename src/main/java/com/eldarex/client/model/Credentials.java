/*
 * Plain holder for an email and password pair, set through public fields.
 */
package com.eldarex.client.model;

/*
 * Represents login credentials data.
 */
@SuppressWarnings("unused")
public final class Credentials {
    public String email;
    public String password;
    public Credentials() {}
}
