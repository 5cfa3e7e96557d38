/*
 * Static entry point that keeps a single HPushManager and the current PushConfig. init replaces
 * any previous manager and stores the config. The getters are how HPushService reads its settings,
 * and each returns a default when no config is set or the field is empty or zero.
 */
package com.branezo.hpush;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.UUID;

public class PushSDK {

	private static HPushManager pushManager;

	private static PushConfig config;

	/**
	 * The config is stored before validation, so the getters use it even when init returns early
	 * because deviceId or topicId is empty; in that case the new manager is created but not
	 * initialised.
	 */
	public static void init(Context context, PushConfig config) throws NoSuchAlgorithmException, IOException, KeyStoreException, CertificateException, KeyManagementException, IllegalArgumentException {
		if (pushManager != null) {
			pushManager.uninit();
		}

		pushManager = new HPushManager(context);

		PushSDK.config = config;
		if (TextUtils.isEmpty(PushSDK.config.deviceId)) {
			HPushLog.e("device id is empty----");
			return;
		} else {
			HPushLog.e("device id is---->" + PushSDK.config.deviceId);
		}

		if (TextUtils.isEmpty(PushSDK.config.topicId)) {
			HPushLog.e("topic id is empty----");
			return;
		} else {
			HPushLog.e("topic id is---->" + PushSDK.config.topicId);
			HPushLog.e("topicSend id is---->" + PushSDK.config.topicIdSend);
		}
		pushManager.init(PushSDK.config.deviceId, PushSDK.config.listener);
	}

	public static void sendMessage(String msg) throws IllegalStateException {
		pushManager.sendMessage(msg);
	}

	public static void release() {
		if (pushManager != null) {
			pushManager.uninit();
		}
	}

	public static String getUserName() {
		if (config == null || TextUtils.isEmpty(config.userName)) {
			return "admin";
		}
		return config.userName;
	}

	public static String getTopicId() {
		if (config == null || TextUtils.isEmpty(config.topicId)) {
			// A fresh UUID is made on every call, so two calls without a configured topic return
			// different ids.
			return UUID.randomUUID().toString();
		}
		return config.topicId;
	}

	public static String getTopicSendId() {
		if (config == null || TextUtils.isEmpty(config.topicIdSend)) {
			return UUID.randomUUID().toString();
		}
		return config.topicIdSend;
	}

	public static String getPassword() {
		if (config == null || TextUtils.isEmpty(config.password)) {
			return "admin";
		}
		return config.password;
	}

	public static String getUrl() {
		if (config == null || TextUtils.isEmpty(config.url)) {
			return "ssl://push.example:8884";
		}
		return config.url;
	}

	public static int getBks() {
		// 0 means unset and selects the bundled store, while BKS_SYSTEM (-1) is returned
		// unchanged.
		if (config == null || config.bksRawId == 0) {
			return R.raw.broker1;
		}
		return config.bksRawId;
	}

	public static HPushListener getListener() {
		return config.listener;
	}
}
