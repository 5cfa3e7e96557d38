/*
 * Holds a default base URL and the header name that selects another host.
 */
package com.branezo.toolkit.network;

public interface IHttpArg {

	String BASE_URL = "https://www.baidu.com/";

	/**
	 * http动态更新Url
	 */
	String DOMAIN = "dyc-domain";
}
