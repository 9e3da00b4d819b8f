package org.jivesoftware.smack;

import javax.net.SocketFactory;

/**
 * Stand-in for the app's Smack 3.x fork: where and how a connection connects. The host is also
 * the service name of the stream. The socket factory makes the socket (an SSL factory for a
 * direct-TLS port); the stand-in negotiates neither STARTTLS nor compression, and keeps the
 * other settings only as given.
 */
public class ConnectionConfiguration {

	private final String host;
	private final int port;
	private SocketFactory socketFactory = SocketFactory.getDefault();
	private SecurityMode securityMode = SecurityMode.enabled;
	private boolean saslAuthenticationEnabled = true;
	private boolean compressionEnabled;
	private boolean sendPresence = true;
	private boolean rosterLoadedAtLogin = true;
	private String truststoreType;
	private String truststorePath;
	private String truststorePassword;

	public ConnectionConfiguration(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public SocketFactory getSocketFactory() {
		return socketFactory;
	}

	public void setSocketFactory(SocketFactory socketFactory) {
		this.socketFactory = socketFactory;
	}

	public void setSecurityMode(SecurityMode securityMode) {
		this.securityMode = securityMode;
	}

	public void setSASLAuthenticationEnabled(boolean saslAuthenticationEnabled) {
		this.saslAuthenticationEnabled = saslAuthenticationEnabled;
	}

	public void setCompressionEnabled(boolean compressionEnabled) {
		this.compressionEnabled = compressionEnabled;
	}

	/**
	 * Whether login ends by sending an available presence.
	 */
	public boolean isSendPresence() {
		return sendPresence;
	}

	public void setSendPresence(boolean sendPresence) {
		this.sendPresence = sendPresence;
	}

	public void setRosterLoadedAtLogin(boolean rosterLoadedAtLogin) {
		this.rosterLoadedAtLogin = rosterLoadedAtLogin;
	}

	public void setTruststoreType(String truststoreType) {
		this.truststoreType = truststoreType;
	}

	public void setTruststorePath(String truststorePath) {
		this.truststorePath = truststorePath;
	}

	public void setTruststorePassword(String truststorePassword) {
		this.truststorePassword = truststorePassword;
	}

	public enum SecurityMode {
		required, enabled, disabled
	}
}
