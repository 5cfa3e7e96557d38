/*
 * Keeps a lazily created singleton bound, by action and package, to a remote-control service in
 * another app. The connection callback stores the service interface and links a death recipient to
 * it. When the remote binder dies, the recipient clears the interface and rebinds. initControl
 * first polls until the interface is set or the retry limit runs out, then forwards the address
 * and port to initRemoteControl. Because binding is asynchronous, mRemoteControlService is the
 * only state that tells callers whether the service is usable.
 */
package com.branezo.routerservice.remotecontrol;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import cn.synoto.sdk.common.client.service.IRemoteControlService;

import com.branezo.toolkit.ToolKitApp;
import com.branezo.toolkit.utils.LogUtils;

public class RemoteControlManager {

    /**
     * Null until onServiceConnected runs, and set back to null in binderDied.
     */
    private IRemoteControlService mRemoteControlService;
    private static RemoteControlManager mRemoteControlManager;
    private Context mContext = null;
    private static final String REMOTE_PKG = "com.android.synoto.generic";
    private static final String REMOTE_ACTION = "cn.synoto.sdk.common.REMOTE_CONTROL";
    private static final int MAX_BINDER_COUNT = 5;

    public static RemoteControlManager getInstance() {

        // The first call builds the instance, and the constructor starts binding at once.
        if (mRemoteControlManager == null) {
            synchronized (RemoteControlManager.class) {
                if (mRemoteControlManager == null) {
                    mRemoteControlManager = new RemoteControlManager();
                }
            }
        }
        return mRemoteControlManager;
    }

    public RemoteControlManager() {
        // The application context is used so the binding is not tied to any one component.
        mContext = ToolKitApp.getApplication();
        bindRemoteService();
    }

    public void bindRemoteService() {
        LogUtils.d("bindRemoteService");
        Intent it = new Intent();
        it.setAction(REMOTE_ACTION);
        it.setPackage(REMOTE_PKG);

        // A true result means only that the bind was accepted. The interface arrives later through
        // mServiceConnection, so mRemoteControlService may still be null here.
        boolean success = mContext.bindService(it, mServiceConnection, Context.BIND_AUTO_CREATE);
        if (success) {
            LogUtils.d("---bindRemoteService success---");
        } else {
            LogUtils.d("---bindRemoteService failed---");
        }

    }

    public void unBindService(){
        if (mContext != null && mServiceConnection != null)
        mContext.unbindService(mServiceConnection);
    }

    /**
     * Field initializers run before the constructor body, so this connection already exists when
     * the constructor calls bindRemoteService.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mRemoteControlService = IRemoteControlService.Stub.asInterface(service);
            LogUtils.d("onServiceConnected service = " + mRemoteControlService);
            try {
                // The recipient fires if the remote process dies. If the binder is already dead,
                // linking throws, and the exception is only printed.
                service.linkToDeath(deathRecipient, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtils.d("onServiceDisconnected");
        }
    };

    private IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            LogUtils.d("binderDied");
            if (mRemoteControlService != null) {
                // The recipient is unlinked before the reference is dropped, then a fresh bind
                // starts.
                mRemoteControlService.asBinder().unlinkToDeath(deathRecipient, 0);
                mRemoteControlService = null;
                bindRemoteService();
            }
        }
    };

    // 服务未连接时重试绑定，每次间隔500ms，次数有限
    public void checkRemoteControlService() throws InterruptedException {
        LogUtils.d("checkRemoteControlService");
        // Starting at -1 allows six bind attempts, with counts 0 through 5, each followed by a 500
        // ms sleep. That is about 3 seconds before giving up.
        int bindCount = -1;
        while (mRemoteControlService == null) {
            if (bindCount >= MAX_BINDER_COUNT) return;
            bindCount++;
            bindRemoteService();
            try {
                // The connection callback comes on the main thread, so this loop can only see the
                // interface appear when it runs on another thread.
                Thread.sleep(500);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true only if the service became available and initRemoteControl did not throw;
     * otherwise it returns false.
     */
    public boolean initControl(String address, String port) throws InterruptedException {
        LogUtils.d("initControl");
        checkRemoteControlService();
        if (mRemoteControlService != null) {
            try {
                LogUtils.d("initRemoteControl");
                mRemoteControlService.initRemoteControl(address, port);
                return true;
            } catch (RemoteException e) {
                LogUtils.e(e.getMessage());
                return false;
            }
        } else {
            LogUtils.e("mRemoteControlService is null");
            return false;
        }
    }
}
