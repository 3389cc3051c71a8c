package com.google.android.gms.b;

public interface w extends com.google.android.gms.common.api.a_2.f {
    void a(ad callback);

    void g();
}
