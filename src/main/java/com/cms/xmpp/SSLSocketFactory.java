package com.cms.xmpp;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.SocketFactory;

/**
 * Makes the sockets of a direct-TLS XMPP port (5223): each socket is an SSL socket of the
 * platform's default SSL context, so the server's certificate is checked against the system's
 * trusted ones.
 */
public class SSLSocketFactory extends SocketFactory {

	private final SocketFactory factory = javax.net.ssl.SSLSocketFactory.getDefault();

	@Override
	public Socket createSocket(String host, int port) throws IOException {
		return factory.createSocket(host, port);
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
		return factory.createSocket(host, port, localHost, localPort);
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
		return factory.createSocket(host, port);
	}

	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
		return factory.createSocket(address, port, localAddress, localPort);
	}
}
