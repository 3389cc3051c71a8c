package com.google.android.gms.b;

/**
 * Stand-in for Play services' sign-in callbacks interface (not available here): only named as
 * the parameter type of SignInClient.a.
 */
public interface ISignInCallbacks {
}
