/*
 * Extends the API client type with the two methods a and g.
 */
package com.google.android.gms.b;

public interface SignInClient extends com.google.android.gms.common.api.Api.Client {
    void a(ISignInCallbacks callback);

    void g();
}
