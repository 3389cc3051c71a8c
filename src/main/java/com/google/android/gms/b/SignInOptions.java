/*
 * Options for the public SignIn API whose fields are all fixed by their initializers, so DEFAULT
 * and any other instance hold the same false and null values.
 */
package com.google.android.gms.b;

/**
 * Options with every flag false and every String and Long null; DEFAULT is the shared instance.
 */
public final class SignInOptions implements com.google.android.gms.common.api.Api.ApiOptions.Optional {
    public static final SignInOptions DEFAULT = new SignInOptions((byte) 0);
    /**
     * Final with initializers, so no constructor can change them.
     */
    final boolean b = false;
    final boolean c = false;
    final String d = null;
    final boolean e = false;
    final boolean g = false;
    final String f = null;
    final Long h = null;
    final Long i = null;

    private SignInOptions() {
    }

    /**
     * The byte parameter only distinguishes this constructor from the no-argument one.
     */
    private SignInOptions(byte ignored) {
        this();
    }
}
