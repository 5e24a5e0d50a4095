/*
 * Declares a Binder interface through which game processes report coins, experience and scores and
 * can query or stop the service, plus a stub that turns incoming transactions into those calls.
 * Each numbered transaction first checks the interface descriptor, then reads its arguments in the
 * order the caller wrote them. It then invokes the matching method and writes a no-exception
 * header into the reply.
 */
package com.sytadex.go.dynamicscreen.egg.game.gaga;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 小游戏调用的跨进程接口
 */
public interface GagaService extends IInterface {
	boolean isRunning() throws RemoteException;

	void stop() throws RemoteException;

	void addCoins(String pkg, int coins) throws RemoteException;

	void addExperience(String pkg, int experience) throws RemoteException;

	void reportScore(String pkg, int score) throws RemoteException;

	abstract class GagaServiceStub extends Binder implements GagaService {
		public GagaServiceStub() {
			// Registers this object under the descriptor string so local callers get it back
			// directly; every transaction checks the same string, so the calling side must use it
			// exactly.
			this.attachInterface(this, "com.sytadex.go.dynamicscreen.egg.game.gaga.IGagaService");
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
			// Codes map as 1 addCoins, 2 addExperience, 3 reportScore, 4 isRunning and 5 stop; any
			// other code falls through to Binder's default handling.
			switch (code) {
				case INTERFACE_TRANSACTION: {
					reply.writeString("com.sytadex.go.dynamicscreen.egg.game.gaga.IGagaService");
					return true;
				}
				case 1: {
					data.enforceInterface("com.sytadex.go.dynamicscreen.egg.game.gaga.IGagaService");
					String p1 = data.readString();
					int p2 = data.readInt();
					this.addCoins(p1, p2);
					reply.writeNoException();
					return true;
				}
				case 2: {
					data.enforceInterface("com.sytadex.go.dynamicscreen.egg.game.gaga.IGagaService");
					String p1 = data.readString();
					int p2 = data.readInt();
					this.addExperience(p1, p2);
					reply.writeNoException();
					return true;
				}
				case 3: {
					data.enforceInterface("com.sytadex.go.dynamicscreen.egg.game.gaga.IGagaService");
					String p1 = data.readString();
					int p2 = data.readInt();
					this.reportScore(p1, p2);
					reply.writeNoException();
					return true;
				}
				case 4: {
					data.enforceInterface("com.sytadex.go.dynamicscreen.egg.game.gaga.IGagaService");
					boolean ret = this.isRunning();
					reply.writeNoException();
					// The boolean travels as an int, 1 for true and 0 for false, written after the
					// no-exception header.
					reply.writeInt((ret ? 1 : 0));
					return true;
				}
				case 5: {
					data.enforceInterface("com.sytadex.go.dynamicscreen.egg.game.gaga.IGagaService");
					this.stop();
					reply.writeNoException();
					return true;
				}
				default: {
					return super.onTransact(code, data, reply, flags);
				}
			}
		}
	}
}
