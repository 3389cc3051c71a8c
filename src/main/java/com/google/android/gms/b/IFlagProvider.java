/*
 * Defines a Binder contract for reading typed flag values across processes. A caller gets an
 * IFlagProvider from asInterface: the Stub itself when the service runs in the same process,
 * otherwise a Proxy. The Proxy writes the interface token and arguments into a Parcel, sends them
 * with a numbered transact and reads the result back. On the service side Stub.onTransact checks
 * the token, reads the arguments in the same order, calls the subclass method and writes a
 * no-exception marker and the result. Code 1 is init; codes 2 to 5 each send a name, a typed
 * fallback and an int, and return a value of that type.
 */
package com.google.android.gms.b;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface under the "com.google.android.gms.flags.IFlagProvider" descriptor; each getter
 * takes a flag name, a fallback value and an int that is passed through unchanged.
 */
public abstract interface IFlagProvider extends IInterface {
    /**
     * Service-side stub: subclasses implement the five methods, and onTransact decodes incoming
     * calls into them.
     */
    public static abstract class Stub extends Binder implements IFlagProvider {
        public Stub() {
            // Registers this object under the descriptor so queryLocalInterface in the same
            // process returns it directly instead of a proxy.
            attachInterface(this, "com.google.android.gms.flags.IFlagProvider");
        }

        /**
         * Returns null for a null binder, the local object when caller and service share a
         * process, and otherwise a proxy that marshals every call.
         */
        public static IFlagProvider asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface("com.google.android.gms.flags.IFlagProvider");
            // The instanceof check covers a local object registered under the descriptor that does
            // not implement this interface.
            if (local != null && local instanceof IFlagProvider) {
                return (IFlagProvider) local;
            }
            // A new Proxy on each call; it only wraps the binder.
            return new Proxy(binder);
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Codes 1 to 5 must match the numbers the proxy passes to transact, and reads must follow
         * the proxy's write order exactly or the arguments are misaligned.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Stays true for every code handled here; only the default branch can change it.
            boolean handled = true;
            String descriptor = "com.google.android.gms.flags.IFlagProvider";
            switch (code) {
                case 1:
                    // A parcel whose interface token doesn't match the descriptor is rejected with
                    // a SecurityException.
                    data.enforceInterface(descriptor);
                    // The binder written by the proxy is turned back into an IObjectWrapper before
                    // init is called.
                    init(com.google.android.gms.a.IObjectWrapper.Stub.asInterface(data.readStrongBinder()));
                    // init returns nothing, so the reply carries only the no-exception marker.
                    reply.writeNoException();
                    break;
                case 2:
                    data.enforceInterface(descriptor);
                    String flagName = data.readString();
                    // Booleans travel as ints: any nonzero value is true.
                    boolean defValue = data.readInt() != 0;
                    // The third int is read after the fallback, matching the proxy's write order,
                    // and passed on untouched.
                    boolean value = getBooleanFlagValue(flagName, defValue, data.readInt());
                    reply.writeNoException();
                    // The result goes back as 1 or 0.
                    reply.writeInt(value ? 1 : 0);
                    break;
                case 3:
                    data.enforceInterface(descriptor);
                    // Java evaluates arguments left to right, so the name, fallback and int are
                    // read in the order they were written.
                    int intValue = getIntFlagValue(data.readString(), data.readInt(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(intValue);
                    break;
                case 4:
                    data.enforceInterface(descriptor);
                    // The fallback here is a long, so it is read with readLong, matching the
                    // proxy's writeLong.
                    long longValue = getLongFlagValue(data.readString(), data.readLong(), data.readInt());
                    reply.writeNoException();
                    reply.writeLong(longValue);
                    break;
                case 5:
                    data.enforceInterface(descriptor);
                    // Both the name and the fallback are strings, and a null written by the proxy
                    // reads back as null.
                    String stringValue = getStringFlagValue(data.readString(), data.readString(), data.readInt());
                    reply.writeNoException();
                    // The result may be null; writeString carries a null as well.
                    reply.writeString(stringValue);
                    break;
                // Answers the framework's descriptor query; no interface token is checked for this
                // code.
                case INTERFACE_TRANSACTION:
                    reply.writeString(descriptor);
                    break;
                default:
                    // Unknown codes go to Binder, which reports them as not handled.
                    handled = super.onTransact(code, data, reply, flags);
                    break;
            }
            return handled;
        }

        /**
         * Client proxy: every call is a blocking transact with flags 0, so it waits for the reply.
         */
        private static final class Proxy implements IFlagProvider {
            /**
             * The binder that every call transacts on; asBinder returns it, not the proxy.
             */
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public final IBinder asBinder() {
                return this.remote;
            }

            public final void init(com.google.android.gms.a.IObjectWrapper wrapper) throws RemoteException {
                // Both parcels are recycled in finally even when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.google.android.gms.flags.IFlagProvider");
                    // A null wrapper is sent as a null binder.
                    _data.writeStrongBinder(wrapper != null ? wrapper.asBinder() : null);
                    // Code 1 must match case 1 in onTransact; the call blocks until the service
                    // replies.
                    this.remote.transact(1, _data, _reply, 0);
                    // Rethrows any exception the service wrote to the reply before results are
                    // read.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public final boolean getBooleanFlagValue(String name, boolean fallback, int version) throws RemoteException {
                // Holds the boolean fallback as an int.
                int i = 0;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.google.android.gms.flags.IFlagProvider");
                    _data.writeString(name);
                    // true is sent as 1 and false as 0.
                    if (fallback) {
                        i = 1;
                    }
                    _data.writeInt(i);
                    _data.writeInt(version);
                    // Code 2, matching the boolean case in onTransact.
                    this.remote.transact(2, _data, _reply, 0);
                    _reply.readException();
                    // Any nonzero reply is true, mirroring the service's 1 or 0.
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public final int getIntFlagValue(String name, int fallback, int version) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.google.android.gms.flags.IFlagProvider");
                    _data.writeString(name);
                    _data.writeInt(fallback);
                    _data.writeInt(version);
                    // Code 3: name, fallback and version go out, and one int comes back.
                    this.remote.transact(3, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public final long getLongFlagValue(String name, long fallback, int version) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.google.android.gms.flags.IFlagProvider");
                    _data.writeString(name);
                    _data.writeLong(fallback);
                    _data.writeInt(version);
                    // Code 4: the fallback is a long, while the version is still an int.
                    this.remote.transact(4, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public final String getStringFlagValue(String name, String fallback, int version) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.google.android.gms.flags.IFlagProvider");
                    _data.writeString(name);
                    _data.writeString(fallback);
                    _data.writeInt(version);
                    // Code 5; both string arguments may be null.
                    this.remote.transact(5, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * Reached through code 1; a null wrapper travels as a null binder.
     */
    void init(com.google.android.gms.a.IObjectWrapper wrapper) throws RemoteException;

    /**
     * Each getter takes the flag name, a fallback of its type and an int passed through unchanged;
     * a transport failure surfaces as RemoteException.
     */
    boolean getBooleanFlagValue(String name, boolean fallback, int version) throws RemoteException;
    int getIntFlagValue(String name, int fallback, int version) throws RemoteException;
    long getLongFlagValue(String name, long fallback, int version) throws RemoteException;
    String getStringFlagValue(String name, String fallback, int version) throws RemoteException;
}
