/*
 * Declares two API registrations that each build a SignInClientImpl: API, typed to the optional
 * SignInOptions, and INTERNAL_API, whose InternalOptions Bundle is passed into the client. Each
 * Api pairs a name with a builder and a key. The Google API client framework calls the builder
 * with context, looper, settings, options and connection callbacks, and the key is later used to
 * fetch the built client. The two Scope constants name the profile and email scopes.
 */
package com.google.android.gms.b;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.Scope;

/**
 * Holds the keys, client builders and API definitions for "SignIn.API" and "SignIn.INTERNAL_API",
 * plus the profile and email scopes.
 */
public final class SignIn {
    /**
     * Key used to look up the client that CLIENT_BUILDER built.
     */
    public static final com.google.android.gms.common.api.Api.ClientKey<SignInClientImpl> CLIENT_KEY = new com.google.android.gms.common.api.Api.ClientKey();
    public static final com.google.android.gms.common.api.Api.AbstractClientBuilder<SignInClientImpl, SignInOptions> CLIENT_BUILDER = new com.google.android.gms.common.api.Api.AbstractClientBuilder() {
        @Override
        public final com.google.android.gms.common.api.Api.Client buildClient(Context context, Looper looper, com.google.android.gms.common.internal.ClientSettings settings, Object options, com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks callbacks, com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener listener) {
            if (((SignInOptions) options) == null) {
                SignInOptions defaultOptions = SignInOptions.DEFAULT;
            }
            return new SignInClientImpl(context, looper, settings, callbacks, listener);
        }
    };
    public static final com.google.android.gms.common.api.Api.ClientKey<SignInClientImpl> INTERNAL_CLIENT_KEY = new com.google.android.gms.common.api.Api.ClientKey();
    /**
     * Package-private, unlike CLIENT_BUILDER, so outside this package it is reachable only through
     * INTERNAL_API.
     */
    static final com.google.android.gms.common.api.Api.AbstractClientBuilder<SignInClientImpl, InternalOptions> INTERNAL_CLIENT_BUILDER = new com.google.android.gms.common.api.Api.AbstractClientBuilder() {
        @Override
        public final com.google.android.gms.common.api.Api.Client buildClient(Context context, Looper looper, com.google.android.gms.common.internal.ClientSettings settings, Object options, com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks callbacks, com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener listener) {
            // Options must be non-null here, because their Bundle field is read directly.
            return new SignInClientImpl(context, looper, false, settings, ((InternalOptions) options).bundle, callbacks, listener);
        }
    };
    /**
     * Each API pairs its builder with its own key, so the public and internal APIs never share
     * one.
     */
    public static final com.google.android.gms.common.api.Api<SignInOptions> API = new com.google.android.gms.common.api.Api("SignIn.API", CLIENT_BUILDER, CLIENT_KEY);
    /**
     * Typed to InternalOptions, so whoever adds this API must pass an options object, and its
     * bundle is what the client receives.
     */
    public static final com.google.android.gms.common.api.Api<InternalOptions> INTERNAL_API = new com.google.android.gms.common.api.Api("SignIn.INTERNAL_API", INTERNAL_CLIENT_BUILDER, INTERNAL_CLIENT_KEY);
    public static final Scope SCOPE_PROFILE = new Scope("profile");
    public static final Scope SCOPE_EMAIL = new Scope("email");

    /**
     * bundle starts null and, being package-private, can only be set from this package; the
     * internal builder passes it to SignInClientImpl as it is.
     */
    public static final class InternalOptions implements com.google.android.gms.common.api.Api.ApiOptions.HasOptions {
        Bundle bundle;
    }
}
