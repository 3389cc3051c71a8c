package com.google.android.gms.a;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Stand-in for Play services' object wrapper Binder interface (not available here): an object
 * handed across a Binder call. a_3 is its Binder side; a_3.a turns a received IBinder back into
 * the wrapper, the object itself when it lives in this process. Any subclass of a_3 (for example
 * {@code new a_2.a_3() {}}) is a wrapper that can be sent.
 */
public interface a_2 extends IInterface {
    String DESCRIPTOR = "com.google.android.gms.dynamic.IObjectWrapper";

    abstract class a_3 extends Binder implements a_2 {
        public a_3() {
            attachInterface(this, DESCRIPTOR);
        }

        /** Null for null, the local wrapper when in this process, else a proxy for the binder. */
        public static a_2 a(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof a_2) {
                return (a_2) local;
            }
            return new a_4(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static final class a_4 implements a_2 {
            private final IBinder remote;

            a_4(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
