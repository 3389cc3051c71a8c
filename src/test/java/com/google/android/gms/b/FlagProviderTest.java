/*
 * Checks IFlagProvider's stub and proxy by sending every method through a real Binder transaction.
 * Flags answers with a formula that uses all of its arguments. remote is a plain Binder whose
 * onTransact hands each transaction to flags. It carries no local interface, so asInterface gives
 * a proxy that writes the arguments into a Parcel and reads the answer back. Each assertion
 * compares that answer with the formula worked by hand.
 */
package com.google.android.gms.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** IFlagProvider's stub and proxy: every getter's arguments and answer cross a Binder transaction intact. */
@RunWith(RobolectricTestRunner.class)
public class FlagProviderTest {

    /** Answers from all of its arguments, so a misread argument shows in the answer. */
    static class Flags extends IFlagProvider.Stub {
        com.google.android.gms.a.IObjectWrapper wrapper;

        public void init(com.google.android.gms.a.IObjectWrapper w) { wrapper = w; }
        /**
         * "on" flips the default; otherwise the answer is true only when f is true and v is
         * positive: ("off", true, 0) is false and ("off", true, 1) is true.
         */
        public boolean getBooleanFlagValue(String n, boolean f, int v) { return n.equals("on") ? !f : f && v > 0; }
        /**
         * ("four", 3, 2) gives 400 + 30 + 2 = 432.
         */
        public int getIntFlagValue(String n, int f, int v) { return n.length() * 100 + f * 10 + v; }
        /**
         * ("four", 500000000, 12) gives 400 + 5000000000 + 12 = 5000000412, beyond int range, so
         * an answer cut to 32 bits would fail.
         */
        public long getLongFlagValue(String n, long f, int v) { return n.length() * 100L + f * 10 + v; }
        public String getStringFlagValue(String n, String f, int v) { return n + "/" + f + "/" + v; }
    }

    private final Flags flags = new Flags();

    /** A binder in another "process": it only forwards transactions, so asInterface gives a proxy. */
    private final Binder remote = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int f) throws RemoteException {
            // Binder.transact runs the stub's onTransact on flags, which reads the arguments,
            // calls the method and writes the reply.
            return flags.transact(code, data, reply, f);
        }
    };

    @Test
    public void gettersAnswerThroughProxyAndLocally() throws Exception {
        // A local stub comes back as itself, with no proxy.
        assertSame(flags, IFlagProvider.Stub.asInterface(flags));
        assertNull(IFlagProvider.Stub.asInterface(null));
        IFlagProvider proxy = IFlagProvider.Stub.asInterface(remote);

        assertTrue(proxy.getBooleanFlagValue("on", false, 0));
        assertFalse(proxy.getBooleanFlagValue("off", true, 0));
        assertTrue(proxy.getBooleanFlagValue("off", true, 1));
        assertEquals(432, proxy.getIntFlagValue("four", 3, 2));
        assertEquals(5000000412L, proxy.getLongFlagValue("four", 500000000L, 12));
        assertEquals("name/fallback/7", proxy.getStringFlagValue("name", "fallback", 7));

        com.google.android.gms.a.IObjectWrapper wrapper = new com.google.android.gms.a.IObjectWrapper.Stub() { };
        proxy.init(wrapper);
        // The wrapper crosses as its binder, and within one process the stub resolves it back to
        // this same object.
        assertSame(wrapper, flags.wrapper);
        proxy.init(null);
        assertNull(flags.wrapper);
    }
}
