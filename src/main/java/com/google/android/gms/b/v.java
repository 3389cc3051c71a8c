package com.google.android.gms.b;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.Scope;

/**
 * Holds the keys, client builders and API definitions for "SignIn.API" and "SignIn.INTERNAL_API",
 * plus the profile and email scopes.
 */
public final class v {
    public static final com.google.android.gms.common.api.a_2.g<ah> a = new com.google.android.gms.common.api.a_2.g();
    public static final com.google.android.gms.common.api.a_2.b<ah, x> c = new com.google.android.gms.common.api.a_2.b() {
        @Override
        public final com.google.android.gms.common.api.a_2.f a(Context context, Looper looper, com.google.android.gms.common.internal.n settings, Object options, com.google.android.gms.common.api.b.b_2 callbacks, com.google.android.gms.common.api.b.c listener) {
            if (((x) options) == null) {
                x defaultOptions = x.a;
            }
            return new ah(context, looper, settings, callbacks, listener);
        }
    };
    public static final com.google.android.gms.common.api.a_2.g<ah> b = new com.google.android.gms.common.api.a_2.g();
    static final com.google.android.gms.common.api.a_2.b<ah, a_2> d = new com.google.android.gms.common.api.a_2.b() {
        @Override
        public final com.google.android.gms.common.api.a_2.f a(Context context, Looper looper, com.google.android.gms.common.internal.n settings, Object options, com.google.android.gms.common.api.b.b_2 callbacks, com.google.android.gms.common.api.b.c listener) {
            // Options must be non-null here, because their Bundle field is read directly.
            return new ah(context, looper, false, settings, ((a_2) options).a, callbacks, listener);
        }
    };
    /**
     * Each API pairs its builder with its own key, so the public and internal APIs never share
     * one.
     */
    public static final com.google.android.gms.common.api.a_2<x> g = new com.google.android.gms.common.api.a_2("SignIn.API", c, a);
    public static final com.google.android.gms.common.api.a_2<a_2> h = new com.google.android.gms.common.api.a_2("SignIn.INTERNAL_API", d, b);
    public static final Scope e = new Scope("profile");
    public static final Scope f = new Scope("email");

    public static final class a_2 implements com.google.android.gms.common.api.a_2.a_3.a_4 {
        Bundle a;
    }
}
