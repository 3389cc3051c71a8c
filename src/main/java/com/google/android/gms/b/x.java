package com.google.android.gms.b;

/**
 * Options with every flag false and every String and Long null; a is the shared instance.
 */
public final class x implements com.google.android.gms.common.api.a_2.a_3.c {
    public static final x a = new x((byte) 0);
    final boolean b = false;
    final boolean c = false;
    final String d = null;
    final boolean e = false;
    final boolean g = false;
    final String f = null;
    final Long h = null;
    final Long i = null;

    private x() {
    }

    /**
     * The byte parameter only distinguishes this constructor from the no-argument one.
     */
    private x(byte ignored) {
        this();
    }
}
