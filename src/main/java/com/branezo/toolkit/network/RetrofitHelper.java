/*
 * Lazily creates one holder of two Retrofit instances sharing a single OkHttpClient: one converts
 * bodies with Gson, the other produces strings, and both use ToolKitApp's base URL with RxJava 2
 * call adapters. The client sets timeouts, rewrites hosts and adds headers through
 * DynamicUrlInterceptor, and logs through LogInterceptor. Callers choose getApiService for parsed
 * beans or getStrApiService for raw text.
 */
package com.branezo.toolkit.network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.branezo.toolkit.ToolKitApp;
import com.branezo.toolkit.network.convert.DoubleJsonSerializer;
import com.branezo.toolkit.network.convert.FloatJsonSerializer;
import com.branezo.toolkit.network.convert.IntegerJsonSerializer;
import com.branezo.toolkit.network.convert.LongJsonSerializer;
import com.branezo.toolkit.network.convert.StringConverterFactory;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitHelper {
	private static RetrofitHelper mInstance;

	// 普通Retrofit
	private Retrofit jsonRetrofit;

	// 返回string的retrofit
	private Retrofit stringRetrofit;

	/**
	 * Seconds, applied separately to connect, write and read.
	 */
	private static final long HTTP_TIMEOUT = 15;

	/**
	 * The base URL is read once here, so later changes in ToolKitApp reach requests only through
	 * the interceptor's per-request host rewriting.
	 */
	private RetrofitHelper() {
		OkHttpClient okHttpClient = createOkHttpClient();
		// 最大并发请求数
		okHttpClient.dispatcher().setMaxRequests(1000);
		// 每个主机的最大并发请求数
		okHttpClient.dispatcher().setMaxRequestsPerHost(500);
		jsonRetrofit = createRetrofit(okHttpClient);
		stringRetrofit = createStrRetrofit(okHttpClient);
	}

	/**
	 * The first call builds the clients; later calls return the same instance.
	 */
	public static RetrofitHelper instance() {
		if (mInstance == null) {
			mInstance = new RetrofitHelper();
		}
		return mInstance;
	}

	private OkHttpClient createOkHttpClient() {
		OkHttpClient.Builder builder = new OkHttpClient.Builder();
		builder.connectTimeout(HTTP_TIMEOUT, TimeUnit.SECONDS);
		builder.writeTimeout(HTTP_TIMEOUT, TimeUnit.SECONDS);
		builder.readTimeout(HTTP_TIMEOUT, TimeUnit.SECONDS);

		builder.callTimeout(HTTP_CALL_DURATION, TimeUnit.SECONDS);

		// The application interceptor runs before the network interceptor, so logging sees the
		// rewritten host and the added headers.
		builder.addInterceptor(new DynamicUrlInterceptor());
		builder.addNetworkInterceptor(new LogInterceptor());
		return builder.build();
	}

	private Retrofit createRetrofit(OkHttpClient okHttpClient) {
		return new Retrofit.Builder().client(okHttpClient)
				.baseUrl(ToolKitApp.getBaseUrl())
				.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
				.addConverterFactory(GsonConverterFactory.create(new GsonBuilder()
						.registerTypeAdapter(Integer.class, new IntegerJsonSerializer())
						.registerTypeAdapter(Long.class, new LongJsonSerializer())
						.registerTypeAdapter(Float.class, new FloatJsonSerializer())
						.registerTypeAdapter(Double.class, new DoubleJsonSerializer())
						.registerTypeHierarchyAdapter(List.class, new JsonDeserializer<List>() {
							@Override
							public List deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
								// Arrays are parsed by a plain Gson without the numeric adapters
								// registered above; any other value, such as an object or a
								// string, becomes an empty list.
								if (json.isJsonArray()) {
									return new Gson().fromJson(json, type);
								}
								return Collections.emptyList();
							}
						})
						.create()))
				.build();
	}

	private Retrofit createStrRetrofit(OkHttpClient okHttpClient) {
		return new Retrofit.Builder().client(okHttpClient)
				.baseUrl(ToolKitApp.getBaseUrl())
				.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
				.addConverterFactory(new StringConverterFactory())
				.build();
	}

	/**
	 * Each call returns a new proxy from Retrofit.create, so callers may keep one instead of
	 * asking again.
	 */
	public <T> T getApiService(Class<T> clazz) {
		return jsonRetrofit.create(clazz);
	}

	public <T> T getStrApiService(Class<T> clazz) {
		return stringRetrofit.create(clazz);
	}

	/**
	 * Seconds for a whole call, so a call may run up to 30 s even when each phase stays within 15.
	 */
	private static final long HTTP_CALL_DURATION = 30;
}
