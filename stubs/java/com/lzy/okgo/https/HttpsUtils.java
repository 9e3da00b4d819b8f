/*
 * Stand-in for OkGo's HTTPS helper (com.lzy.okgo.https.HttpsUtils): the platform's default TLS
 * socket factory.
 */
package com.lzy.okgo.https;

import javax.net.ssl.SSLSocketFactory;

public class HttpsUtils {
	public static SSLSocketFactory getSslSocketFactory() {
		return (SSLSocketFactory) SSLSocketFactory.getDefault();
	}
}
