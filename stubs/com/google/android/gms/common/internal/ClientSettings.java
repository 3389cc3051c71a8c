package com.google.android.gms.common.internal;

/**
 * Stand-in for Play services' client settings (not available here): only passed along as a type
 * by the client builders in com.google.android.gms.b.SignIn.
 */
public final class ClientSettings {
}
