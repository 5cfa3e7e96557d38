/*
 * Binder IPC plumbing for one call, initRemoteControl, which carries two strings. Stub.asInterface
 * hands callers the in-process object when the binder has one, otherwise a Proxy that writes the
 * strings into a Parcel and sends transaction code 1. On the service side, Stub.onTransact checks
 * the interface token, reads the strings in the same order and calls the implementation. The Proxy
 * falls back to a static default implementation, which can be set only once, when transact returns
 * false.
 */
package cn.synoto.sdk.common.client.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRemoteControlService extends IInterface {
	void initRemoteControl(String first, String second) throws RemoteException;

	static abstract class Stub extends Binder implements IRemoteControlService {

		private static final String DESCRIPTOR = "cn.synoto.sdk.common.client.service.IRemoteControlService";

		static final int TRANSACTION_initRemoteControl = 1;

		private static class Proxy implements IRemoteControlService {

			private IBinder mRemote;

			public static IRemoteControlService sDefaultImpl;

			public String getInterfaceDescriptor() {
				return "cn.synoto.sdk.common.client.service.IRemoteControlService";
			}

			Proxy(IBinder remote) {
				this.mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return this.mRemote;
			}

			@Override
			public void initRemoteControl(String first, String second) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("cn.synoto.sdk.common.client.service.IRemoteControlService");
					data.writeString(first);
					data.writeString(second);
					// transact returns false when the remote side did not handle the code; only
					// then, and only if a default is set, is the call run locally, otherwise
					// readException rethrows any exception the service wrote into the reply.
					if (!this.mRemote.transact(1, data, reply, 0)&&Stub.getDefaultImpl() != null) {
						Stub.getDefaultImpl().initRemoteControl(first, second);
					} else {
						reply.readException();
					}
				} finally {
					// Both parcels come from a pool and are returned in finally, even when the
					// call throws.
					reply.recycle();
					data.recycle();
				}
			}
		}

		public Stub() {
			this.attachInterface(this, "cn.synoto.sdk.common.client.service.IRemoteControlService");
		}

		public static IRemoteControlService asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface localInterface = binder.queryLocalInterface("cn.synoto.sdk.common.client.service.IRemoteControlService");
			// This finds the object attached in the Stub constructor when caller and service share
			// a process, so calls skip marshalling.
			if (localInterface != null && localInterface instanceof IRemoteControlService) {
				return ((IRemoteControlService) localInterface);
			}
			return new IRemoteControlService.Stub.Proxy(binder);
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			if (code != 1) {
				// INTERFACE_TRANSACTION: answer with the interface descriptor
				if (code == 1598968902) {
					reply.writeString("cn.synoto.sdk.common.client.service.IRemoteControlService");
					return true;
				}
			} else {
				data.enforceInterface("cn.synoto.sdk.common.client.service.IRemoteControlService");
				// The strings are read in the order Proxy writes them, so changing either side
				// swaps first and second.
				this.initRemoteControl(data.readString(), data.readString());
				reply.writeNoException();
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		public static boolean setDefaultImpl(IRemoteControlService impl) {
			// Only the first non-null impl is kept; later calls return false and leave it
			// unchanged.
			if (IRemoteControlService.Stub.Proxy.sDefaultImpl == null && impl != null) {
				IRemoteControlService.Stub.Proxy.sDefaultImpl = impl;
				return true;
			}
			return false;
		}

		public static IRemoteControlService getDefaultImpl() {
			return IRemoteControlService.Stub.Proxy.sDefaultImpl;
		}
	}

	/**
	 * No-op implementation whose asBinder returns null.
	 */
	static class Default implements IRemoteControlService {
		@Override
		public void initRemoteControl(String first, String second) throws RemoteException {}

		@Override
		public IBinder asBinder() {
			return null;
		}
	}
}
