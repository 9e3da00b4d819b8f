/*
 * Builds Apache HttpClient instances for attachment transfers and keeps the newest one for each
 * thread in a ThreadLocal. getHttpClient first shuts down the calling thread's previous client,
 * then registers plain http on port 80 and https on 443. When a certificate is given, https trusts
 * only that certificate. loadCertificate turns a stream into that certificate, and close shuts
 * down only the calling thread's client.
 */
package com.cms.attachment;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * HTTP clients of the attachment transfers: one per thread, trusting the given server certificate
 * for https (or the system's certificates without one); close() ends the calling thread's client.
 */
public class HttpClientFactory {

	/**
	 * Thirty seconds, used both for connecting and for waiting on socket reads.
	 */
	private static final int TIMEOUT = 30 * 1000;
	private static final ThreadLocal<HttpClient> clients = new ThreadLocal<HttpClient>();

	/**
	 * Reads an X.509 certificate from the stream; null without a stream.
	 */
	public static X509Certificate loadCertificate(InputStream in) throws Exception {
		if (in == null) {
			return null;
		}
		try {
			return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
		} finally {
			// The stream is closed even when parsing fails, so the caller does not need to close
			// it.
			in.close();
		}
	}

	public static HttpClient getHttpClient(X509Certificate certificate) throws Exception {
		// Replaces rather than reuses: this thread's earlier client and its pooled connections are
		// shut down before the new one is built.
		close();
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		if (certificate != null) {
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// Loading with a null stream creates an empty key store that holds only the server
			// certificate.
			trustStore.load(null, null);
			trustStore.setCertificateEntry("server", certificate);
			registry.register(new Scheme("https", new SSLSocketFactory(trustStore), 443));
		} else {
			registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		}
		HttpClient client = new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
		clients.set(client);
		return client;
	}

	public static void close() {
		HttpClient client = clients.get();
		if (client != null) {
			ClientConnectionManager manager = client.getConnectionManager();
			manager.shutdown();
			clients.remove();
		}
	}
}
