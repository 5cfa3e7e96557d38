/*
 * Holds the connection settings for the push client, filled in through Builder, whose build copies
 * each value into a new PushConfig. The fields are package-private and read by PushSDK, which
 * supplies defaults for unset ones.
 */
package com.branezo.hpush;

public class PushConfig {

    /**
     * Passed as bksRawId to use the system trust store instead of a raw BKS resource; 0, the unset
     * default, makes PushSDK fall back to its bundled store.
     */
    public final static int BKS_SYSTEM = -1;

    String url;

    String userName;

    String password;

    String deviceId;

    String topicId;

    String topicIdSend;

    int bksRawId;

    HPushListener listener;

    public static class Builder {
	    private String url;
		private String userName;
		private String password;
		private String deviceId;
		private String topicId;
		private String topicIdSend;
		private int bksRawId;
		private HPushListener listener;

		public Builder connectionUrl(String url) {
			this.url = url;
			return this;
		}

		public Builder userName(String name) {
			this.userName = name;
			return this;
		}

		public Builder password(String pwd) {
			this.password = pwd;
			return this;
		}

		public Builder deviceId(String deviceId) {
			this.deviceId = deviceId;
			return this;
		}

		public Builder topicId(String topicId) {
			this.topicId = topicId;
			return this;
		}

		public Builder topicIdSend(String topicIdSend) {
			this.topicIdSend = topicIdSend;
			return this;
		}

		public Builder bksRawId(int bksId) {
			this.bksRawId = bksId;
			return this;
		}

		public Builder listener(HPushListener listener) {
			this.listener = listener;
			return this;
		}

		/**
		 * Each call returns a fresh object, so one Builder can produce several configs.
		 */
		public PushConfig build() {
			PushConfig config = new PushConfig();
			config.url = this.url;
			config.userName = this.userName;
			config.password = this.password;
			config.deviceId = this.deviceId;
			config.topicId = this.topicId;
			config.topicIdSend = this.topicIdSend;
			config.bksRawId = this.bksRawId;
			config.listener = listener;
			return config;
		}
	}
}
