/*
 * Runs an Android service that keeps an MQTT connection to a push broker through the Eclipse Paho
 * async client, subscribes to one topic and forwards incoming payloads to a registered
 * HPushListener. Settings are read from PushSDK statics when options are built, and options must
 * be built before the client, since the client id is the mTopic those options set. Connection
 * results and lost connections are reported through onStatusChanged. A broadcast with action
 * "hpush_service_start" re-runs startPush on a worker thread when an existing client is
 * disconnected. Bound callers reach the instance through ServiceBinder to call setDeviceId,
 * registerListener and sendMessage.
 */
package com.branezo.hpush;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttSecurityException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class HPushService extends Service {

    /**
     * Set only by registerListener; every callback checks it for null, so events arriving before
     * registration are only logged.
     */
    private HPushListener mPushListener;
    /**
     * Null until initClient succeeds; initClient swallows construction errors and leaves it null,
     * which startPush treats as not ready to connect.
     */
    private MqttAsyncClient mqttClient;
    private MqttConnectOptions options;

    private String mDeviceId;
    /**
     * Used both as the MQTT client id in initClient and as the subscription topic after
     * connecting; with no configured topic it is a random UUID, so each initOptions call yields a
     * new id.
     */
    String mTopic;
    /**
     * Null until initOptions has run, in which case sendMessage drops the message.
     */
    String mTopicSend;

    private ServiceBinder mBinder = null;

    /**
     * A message whose payload equals this string is treated as a connection signal, not delivered
     * as a push message.
     */
    private final static String CONNECTED_TIPS = "connect_success";

    @Override
    public IBinder onBind(Intent intent) {
        HPushLog.d("onBind");
        return mBinder;
    }

    @Override
    public void onCreate() {
        HPushLog.d("onCreate");
        mBinder = new ServiceBinder();
        registerHPushBroadcast();
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        HPushLog.d("onStartCommand");
        try {
            // Calling this on every start command does no harm when already connected, since
            // startPush returns early then; security setup failures are only printed.
            startPush();
        } catch (NoSuchAlgorithmException | IOException | KeyStoreException | CertificateException | KeyManagementException e) {
            e.printStackTrace();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        HPushLog.d("onDestroy");
        mBinder = null;
        // stopPush must run before mqttClient is cleared, because it disconnects through that
        // reference.
        stopPush();

        mqttClient = null;
        options = null;
        mPushListener = null;
        mDeviceId = null;
        unregisterHPushBroadcast();
        super.onDestroy();
    }


    private void initOptions() throws NoSuchAlgorithmException, IOException, KeyStoreException, CertificateException, KeyManagementException, IllegalArgumentException {
        mTopic = PushSDK.getTopicId();
        mTopicSend = PushSDK.getTopicSendId();
        HPushLog.d("initOptions mTopic = " + mTopic);
        options = new MqttConnectOptions();
        // With clean session off, the broker keeps this client id's subscriptions and queued QoS 1
        // and 2 messages across reconnects.
        options.setCleanSession(false);
        options.setUserName(PushSDK.getUserName());
        options.setPassword(PushSDK.getPassword().toCharArray());
        // Timeout and keep-alive are in seconds, while the reconnect delay cap is in milliseconds,
        // so automatic retries back off to at most 5 s.
        options.setConnectionTimeout(10);
        options.setKeepAliveInterval(30);
        options.setAutomaticReconnect(true);
        options.setMaxReconnectDelay(5000);

        if (PushSDK.getUrl().startsWith("ssl")) {
            setSSLSocket();
        }
    }

    private void setSSLSocket() throws NoSuchAlgorithmException, IOException, KeyStoreException, CertificateException, KeyManagementException {

        // BKS_SYSTEM (-1) selects the platform trust store, because init with null trust managers
        // makes the context use the system defaults; any other value is a raw resource id holding
        // a BKS trust store.
        if (PushSDK.getBks() == PushConfig.BKS_SYSTEM) {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, null);
            options.setSocketFactory(sslContext.getSocketFactory());
            options.setSSLHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
        } else {
            try {
                // The trust store is opened with the same password as the MQTT login; if loading
                // fails, the MqttSecurityException is only printed and options keep no custom
                // socket factory.
                options.setSocketFactory(getSSLSocketFactory(getResources().openRawResource(PushSDK.getBks()),
                        PushSDK.getPassword()));

                options.setSSLHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
            } catch (MqttSecurityException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a TLS socket factory that trusts only the certificates in the given BKS store. No key
     * managers are passed, so no client certificate is presented, and every checked setup error is
     * rethrown wrapped in MqttSecurityException.
     */
    public SSLSocketFactory getSSLSocketFactory(InputStream bks, String password) throws NoSuchAlgorithmException, IOException, KeyStoreException, CertificateException, KeyManagementException, MqttSecurityException {

        try {
            KeyStore tks = KeyStore.getInstance("BKS");
            tks.load(bks, password.toCharArray());
            TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
            tmf.init(tks);
            TrustManager[] trustManagers = tmf.getTrustManagers();

            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(null, trustManagers, null);
            return ctx.getSocketFactory();
        } catch (IOException | KeyManagementException | KeyStoreException | NoSuchAlgorithmException | CertificateException e) {
            throw new MqttSecurityException(e);
        }
    }

    private void initClient() {
        try {
            // MemoryPersistence keeps in-flight QoS state in memory only, so that state does not
            // survive process death.
            mqttClient = new MqttAsyncClient(PushSDK.getUrl(), mTopic, new MemoryPersistence());
        } catch (Exception e) {
            HPushLog.d(e.getMessage());
        }

        if (mqttClient != null)
            mqttClient.setCallback(mqttCallback);
        HPushLog.d("initClient mqttClient = " + mqttClient);
    }


    /**
     * Re-initialises for a new device: it disconnects the current client, rebuilds options and
     * client from PushSDK, and reschedules the wake-up alarm. It does not connect itself;
     * startPush or the broadcast receiver does that.
     */
    public void setDeviceId(String mDeviceId) throws NoSuchAlgorithmException, IOException, KeyStoreException, CertificateException, KeyManagementException, IllegalArgumentException {
        HPushLog.d(mDeviceId);
        this.mDeviceId = mDeviceId;
        stopPush();
        initOptions();
        initClient();
        initSystemWakeUp();
    }

    private void initSystemWakeUp() {
        HPushLog.d("initSystemWakeUp");
        //第一次就是1分后
        long firstTime = System.currentTimeMillis() + 60 * 1000;
        HPushManager.cancelSystemWakeUpAlarm(getApplicationContext(), HPushAlarmReceiver.class);
        HPushManager.startSystemWakeUpAlarm(getApplicationContext(), HPushAlarmReceiver.class, firstTime);
    }

    public void registerListener(HPushListener listener) {
        HPushLog.d("registerListener");
        mPushListener = listener;
    }

    /**
     * onReceive runs on the main thread, so the check and startPush move to a new thread. A
     * broadcast never creates the first client and only reconnects one already built by
     * setDeviceId or startPush.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    HPushLog.e("-------------mqttClient.isConnected() = " + (mqttClient != null && mqttClient.isConnected()) + "; mqttClient = " + mqttClient);
                    if (mqttClient != null) {
                        if (!isConnected()) {
                            try {
                                startPush();
                            } catch (NoSuchAlgorithmException | IOException | KeyStoreException | CertificateException | KeyManagementException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        HPushLog.e("------------- mqttClient == null");
                    }
                    HPushLog.e("sendOnceHeatbeat");
                }
            }).start();
        }
    };

    private void registerHPushBroadcast() {
        HPushLog.d("registerHPushBroadcast");
        IntentFilter filter = new IntentFilter();
        filter.addAction("hpush_service_start");
        registerReceiver(mReceiver, filter);
    }

    private void unregisterHPushBroadcast() {
        unregisterReceiver(mReceiver);
    }


    /**
     * 读取清单 meta-data 中的 hpush_key
     *
     * @return pushkey
     * @throws PackageManager.NameNotFoundException
     */
    @Deprecated
    private String getPushKey() throws PackageManager.NameNotFoundException {

        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info != null ? info.metaData : null;
            return metaData != null ? metaData.getString("hpush_key") : null;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Lazily builds options and client, then starts an asynchronous connect whose outcome arrives
     * in mqttActionListener. It returns quietly while already connected or when the client could
     * not be built.
     */
    public void startPush() throws NoSuchAlgorithmException, IOException, KeyStoreException, CertificateException, KeyManagementException, IllegalArgumentException {

        HPushLog.d("startPush mClient = " + mqttClient + "; options = " + options);
        if (options == null) {
            initOptions();
        }
        if (mqttClient == null) {
            initClient();
        }

        // initClient logs and swallows construction errors, so this second check is needed before
        // the client is used.
        if (mqttClient == null || options == null) {
            return;
        }

        HPushLog.d("startPush isConnected = " + mqttClient.isConnected());
        if (mqttClient.isConnected()) {
            return;
        }

        try {
            // connect returns at once; an MqttException here, such as a connect already in
            // progress, is only logged.
            mqttClient.connect(options, null, mqttActionListener);
        } catch (MqttException e) {
            HPushLog.d(e.getMessage());
        }
    }

    /**
     * Disconnects but keeps the client object, so a later startPush reconnects the same instance
     * with the same options.
     */
    public void stopPush() {
        HPushLog.d("stopPush");
        if (mqttClient != null) {
            try {
                mqttClient.disconnect();
            } catch (MqttException e) {
                HPushLog.d(e.getMessage());
            }
        }
    }

    /**
     * Publishes at QoS 0, so onSuccess means the message was handed to the network, not
     * acknowledged by the broker; the payload is msg encoded with the platform default charset.
     */
    public void sendMessage(String msg) throws IllegalStateException {
        MqttMessage msgSend;
        try {
            // mTopicSend is empty only before initOptions has run, since PushSDK otherwise falls
            // back to a random UUID.
            if (TextUtils.isEmpty(mTopicSend)) {
                HPushLog.d("mTopicSend is empty!!");
                return;
            }
            msgSend = new MqttMessage(msg.getBytes());
            msgSend.setQos(0);
            HPushLog.d("start send message");
            mqttClient.publish(mTopicSend, msgSend, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken iMqttToken) {
                    HPushLog.d("send message onSuccess");
                }

                @Override
                public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                    HPushLog.d("send message onFailure");
                }
            });
        } catch (MqttException e) {
            HPushLog.d(
                    "reason " + e.getReasonCode() +
                            "msg " + e.getMessage() +
                            "loc " + e.getLocalizedMessage() +
                            "cause " + e.getCause());
        }
    }

    public boolean isConnected() {
        HPushLog.d("isConnected");
        return (mqttClient != null && mqttClient.isConnected());
    }

    private IMqttActionListener mqttActionListener = new IMqttActionListener() {
        @Override
        public void onSuccess(IMqttToken iMqttToken) {
            HPushLog.d("连接成功 ");
            if (mPushListener != null) {
                mPushListener.onStatusChanged(true);
            }

            try {
                // The subscription is made on each successful connect at QoS 2, so the broker
                // delivers each message exactly once.
                mqttClient.subscribe(mTopic, 2);
            } catch (MqttException e) {
                HPushLog.d(e.getMessage());
            }
        }

        @Override
        public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
            if (mPushListener != null) {
                mPushListener.onStatusChanged(false);
            }
            HPushLog.d(throwable.getMessage() + " : " + throwable.fillInStackTrace());
        }
    };

    private MqttCallback mqttCallback = new MqttCallback() {
        @Override
        public void messageArrived(String topic, MqttMessage mqttMessage) throws InterruptedException {
            // Payload bytes are decoded with the platform default charset, matching how
            // sendMessage encodes them.
            String msg = new String(mqttMessage.getPayload());
            HPushLog.d("topic = " + topic + "; qos = " + mqttMessage.getQos() + "; retained = " + mqttMessage.isRetained() + "; msg = " + msg);

            // Without a listener every message, including the status payload, is only logged and
            // then dropped.
            if (mPushListener != null) {
                if (CONNECTED_TIPS.equals(msg)) {
                    // 连接成功提示，返回给上层
                    mPushListener.onStatusChanged(true);
                } else {
                    try {
                        // Each ordinary message is held for 1500 ms on the client's callback
                        // thread before delivery; an interrupt cuts the wait short and the message
                        // is still delivered.
                        Thread.sleep(1500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    HPushLog.d("PUSH_URL = " + PushSDK.getUrl());
                    mPushListener.onMessageReceived(msg);
                }
            }
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {
            // Called when a publish from sendMessage completes, and reported as a connected
            // status.
            HPushLog.d("deliveryComplete");
            if (mPushListener != null) {
                mPushListener.onStatusChanged(true);
            }
        }

        @Override
        public void connectionLost(Throwable throwable) {
            HPushLog.d("connectionLost throwable = " + throwable);

            if (mPushListener != null) {
                mPushListener.onStatusChanged(false);
            }

            try {
                // Asks the client to reconnect right away; if that throws, the exception is logged
                // and no further retry is scheduled from here.
                mqttClient.reconnect();
            } catch (MqttException e) {
                HPushLog.e("connectionLost reconnectException = " + e.toString());
            }
        }
    };

    /**
     * Returned from onBind so callers in the same process get the service instance and call its
     * public methods directly.
     */
    class ServiceBinder extends Binder {
        /**
         * 获取service在调用
         */
        public HPushService getService() {
            return HPushService.this;
        }
    }
}
