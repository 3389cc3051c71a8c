package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Looper;

/**
 * Stand-in for Play services' API definition (not available here): an API's name with the
 * builder that makes its client and the key the client is found under. O is the type of the
 * options the API takes.
 */
public final class a_2<O extends a_2.a_3> {
    private final String name;
    private final b<?, O> builder;
    private final g<?> key;

    public <C extends f> a_2(String name, b<C, O> builder, g<C> key) {
        this.name = name;
        this.builder = builder;
        this.key = key;
    }

    /** A connected API's client. */
    public interface f {
    }

    /** Identifies the client of one API. */
    public static final class g<C extends f> {
    }

    /** Makes the client of an API from its options. */
    public abstract static class b<T extends f, O> {
        public abstract T a(Context context, Looper looper, com.google.android.gms.common.internal.n settings, O options, com.google.android.gms.common.api.b.b_2 callbacks, com.google.android.gms.common.api.b.c listener);
    }

    /** The options an API takes. */
    public interface a_3 {
        /** Options that must be given. */
        interface a_4 extends a_3 {
        }

        /** Options that may be left out. */
        interface c extends a_3 {
        }
    }
}
