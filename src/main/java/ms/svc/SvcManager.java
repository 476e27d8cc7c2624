/*
 * Defines a two-call Binder IPC interface for getting and removing named service binders, in the
 * same shape as generated AIDL code. asInterface returns the local object when the binder lives in
 * this process and a proxy otherwise. The proxy writes the interface token and the name into a
 * Parcel and transacts. The stub's onTransact reads them back in the same order and calls the
 * implementation. Both sides must agree on the descriptor string and on the two transaction codes.
 */
package ms.svc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface SvcManager extends IInterface {

    void removeService(String name) throws RemoteException;
    IBinder getService(String name) throws RemoteException;

    //-------

    abstract class SvcManagerStub extends Binder implements SvcManager {

        public static SvcManager asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // queryLocalInterface yields the object attached in the stub constructor only within
            // the same process, which lets callers skip marshalling.
            IInterface iInterface = iBinder.queryLocalInterface("org.homeplanet.coreservice.ISvcManager");
            if ((iInterface != null) && (iInterface instanceof SvcManager)) {
                return (SvcManager) iInterface;
            }
            return new SvcManagerProxy(iBinder);
        }

        public SvcManagerStub() {
            // Registers the descriptor so that queryLocalInterface finds this stub in-process.
            attachInterface(this, "org.homeplanet.coreservice.ISvcManager");
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the standard descriptor query from Binder clients.
                case INTERFACE_TRANSACTION:
                    reply.writeString("org.homeplanet.coreservice.ISvcManager");
                    return true;
                case TRANSACTION_KILL:
                    // Rejects a call whose token does not match the descriptor written by the
                    // proxy.
                    data.enforceInterface("org.homeplanet.coreservice.ISvcManager");
                    String killName = data.readString();
                    removeService(killName);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_GET:
                    data.enforceInterface("org.homeplanet.coreservice.ISvcManager");
                    String serviceName = data.readString();
                    IBinder binder = getService(serviceName);
                    // The no-exception marker comes first so the proxy's readException passes
                    // before it reads the binder; a null binder is written as null.
                    reply.writeNoException();
                    reply.writeStrongBinder(binder);
                    return true;
            }
            // Unknown codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        //-------

        public static final class SvcManagerProxy implements SvcManager {

            public IBinder mRemote;

            public SvcManagerProxy(IBinder binder) {
                mRemote = binder;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void removeService(String name) throws RemoteException {
                Parcel tmpData = Parcel.obtain();
                Parcel tmpReply = Parcel.obtain();
                try {
                    tmpData.writeInterfaceToken("org.homeplanet.coreservice.ISvcManager");
                    tmpData.writeString(name);
                    // Flags 0 makes this a blocking call that waits for the reply.
                    mRemote.transact(TRANSACTION_KILL, tmpData, tmpReply, 0);
                    // Rethrows any exception that the remote side wrote into the reply.
                    tmpReply.readException();
                } finally {
                    // The Parcels come from a pool and are returned even when transact throws.
                    tmpReply.recycle();
                    tmpData.recycle();
                }
            }

            @Override
            public IBinder getService(String name) throws RemoteException {
                Parcel tmpData = Parcel.obtain();
                Parcel tmpReply = Parcel.obtain();
                try {
                    tmpData.writeInterfaceToken("org.homeplanet.coreservice.ISvcManager");
                    tmpData.writeString(name);
                    mRemote.transact(TRANSACTION_GET, tmpData, tmpReply, 0);
                    tmpReply.readException();
                    return tmpReply.readStrongBinder();
                } finally {
                    tmpReply.recycle();
                    tmpData.recycle();
                }
            }
        }

        /**
         * Codes start at FIRST_CALL_TRANSACTION; both ends must use the same numbers, or calls are
         * dispatched to the wrong case.
         */
        static final int TRANSACTION_KILL = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_GET = IBinder.FIRST_CALL_TRANSACTION + 1;
    }
}
