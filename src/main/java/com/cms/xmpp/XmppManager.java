/*
 * Holds the single process-wide XMPP connection, the credentials and the server address used to
 * open it, and drives connect, login, code login, logout and teardown. Callers set host, port,
 * username and password (or a code) through the setters before calling login, loginWithCode or
 * relogin, each of which calls connect first and then authenticates. Connection listeners are kept
 * in a list so connect can attach them to the connection each time it opens, whether the
 * connection object is new or reused. xmppPreExecute routes a request to a check that logs in
 * through LoginProcess and, in the CMS case, also registers the company.
 */
package com.cms.xmpp;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.cms.activity.tasks.LoginProcess;
import com.cms.base.BaseApplication;
import com.cms.common.LogUtil;
import com.cms.common.SharedPreferencesUtils;
import com.cms.xmpp.listener.ListenerManager;
import com.cms.xmpp.listener.PersistentConnectionListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

public class XmppManager {

	private static XmppManager instance = null;

	private static String LOGTAG = LogUtil.makeLogTag(XmppManager.class);

	/**
	 * Static, so it is shared by every manager instance; disconnect and closeConnection null it,
	 * which makes the next connect build a fresh XMPPConnection.
	 */
	private static XMPPConnection connection;
	private String username;
	private String xmppHost;
	private int xmppPort;
	private int httpPort;
	private String password;
	private boolean autoLogin;
	private String code;
	private Context context;
	private String loginError;
	/**
	 * Set at the start of login and loginWithCode and cleared in their finally blocks.
	 */
	private boolean isLogining = false;

	// Messages 1 and 2 are posted after registration/login checks but need no handling here
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			default:
				return;
			}
		}
	};

	/**
	 * Starts with the PersistentConnectionListener added by the constructor; addConnectionListener
	 * refuses duplicates.
	 */
	private final List<ConnectionListener> connectionListeners = new ArrayList<ConnectionListener>();

	/**
	 * Lazily creates the singleton, synchronized on the class so concurrent first calls share one
	 * instance. closeConnection clears it, so the next call returns a new manager with empty
	 * credentials.
	 */
	public synchronized static XmppManager getInstance() {
		if (instance == null) {
			instance = new XmppManager();
		}
		return instance;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	private XmppManager() {
		connectionListeners.add(new PersistentConnectionListener());
	}

	public String getPassword() {
		return password;
	}

	public String getUsername() {
		return username;
	}

	public String getXmppHost() {
		return xmppHost;
	}

	public int getXmppPort() {
		return xmppPort;
	}

	public int getHttpPort() {
		return httpPort;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setXmppHost(String xmppHost) {
		this.xmppHost = xmppHost;
	}

	public void setXmppPort(int xmppPort) {
		this.xmppPort = xmppPort;
	}

	public void setHttpPort(int httpPort) {
		this.httpPort = httpPort;
	}

	public XMPPConnection getConnection() {
		return connection;
	}

	/**
	 * @return the autoLogin
	 */
	public boolean isAutoLogin() {
		return autoLogin;
	}

	/**
	 * @param autoLogin
	 *            the autoLogin to set
	 */
	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}

	/**
	 * Uses the live session's id only when the connection is connected and authenticated;
	 * otherwise it falls back to LOGIN_USER_ID in preferences, which is 0 if never stored.
	 */
	public int getUserId() {
		if (connection != null && connection.isConnected() && connection.isAuthenticated()) {
			return connection.getUserId();
		} else {
			SharedPreferencesUtils sharedPrefsUtils = SharedPreferencesUtils.getInstance(BaseApplication.getContext());
			return sharedPrefsUtils.getParam("LOGIN_USER_ID", Integer.valueOf(0)).intValue();
		}
	}

	/**
	 * This and the next three accessors return false, or 0 for the root id, while no connection
	 * object exists; they do not check whether it is connected.
	 */
	public boolean isFamliyUser() {
		if (connection != null) {
			return connection.isFamilyAccount();
		} else {
			return false;
		}
	}

	public boolean hasArticlePower() {
		if (connection != null) {
			return connection.hasArticlePower();
		} else {
			return false;
		}
	}

	public boolean isFristLogin() {
		if (connection != null) {
			return connection.isFristLogin();
		} else {
			return false;
		}
	}

	public int getDefaultRootId() {
		if (connection != null) {
			return connection.getDefaultRootId();
		} else {
			return 0;
		}
	}

	/**
	 * Null is ignored. The listener is recorded once and attached to the current connection right
	 * away if one exists; otherwise connect attaches it later.
	 */
	public void addConnectionListener(ConnectionListener connectionListener) {
		if (connectionListener != null) {
			if (!connectionListeners.contains(connectionListener)) {
				connectionListeners.add(connectionListener);
			}
			if (connection != null) {
				if (!connection.containsConnectionListener(connectionListener)) {
					connection.addConnectionListener(connectionListener);
				}
			}
		}
	}

	public void removeConnectionListener(ConnectionListener connectionListener) {
		connectionListeners.remove(connectionListener);
		if (connection != null) {
			connection.removeConnectionListener(connectionListener);
		}
	}

	public List<ConnectionListener> getConnectionListeners() {
		// Read-only view backed by the live list, so listeners added later are visible through it.
		return Collections.unmodifiableList(connectionListeners);
	}

	/**
	 * Returns true at once when already connected. Otherwise it builds a configuration requiring
	 * TLS, with SASL and compression on, no initial presence, no roster load and the system BKS
	 * truststore, then connects. Any exception tears the connection down through disconnect and
	 * yields false.
	 */
	private synchronized boolean connect() {
		boolean result = true;
		if (!isConnected()) {
			try {
				// Create the configuration for this new connection
				ConnectionConfiguration connConfig = new ConnectionConfiguration(getXmppHost(), getXmppPort());
				connConfig.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
				connConfig.setSASLAuthenticationEnabled(true);
				connConfig.setCompressionEnabled(true);
				connConfig.setSendPresence(false);
				connConfig.setRosterLoadedAtLogin(false);
				connConfig.setTruststoreType("bks");
				connConfig.setTruststorePath("/system/etc/security/cacerts.bks");
				connConfig.setTruststorePassword("changeit");
				// Port 5223 uses a direct SSL socket
				if (getXmppPort() == 5223) {
					connConfig.setSocketFactory(new SSLSocketFactory());
				}

				// Create a connection
				if (connection == null) {
					// An existing object is reused with the new configuration instead of being
					// replaced.
					connection = new XMPPConnection(connConfig);
				} else {
					connection.setConfig(connConfig);
				}

				// Connect to the server
				connection.connect();
				// Listeners are attached only after connect succeeds, so a failed attempt leaves
				// none registered.
				for (ConnectionListener connectionListener : connectionListeners) {
					connection.addConnectionListener(connectionListener);
				}
				ListenerManager.getInstance().initConnectionPacketListener(
						connection);
				return result;
			} catch (XMPPException e) {
				disconnect();
				Log.e(LOGTAG,
						"XMPP connection failed. Caused by: " + e.getMessage());
				e.printStackTrace();
			} catch (Exception e) {
				disconnect();
				Log.e(LOGTAG,
						"XMPP connection failed. Caused by: " + e.getMessage());
				e.printStackTrace();
			}
			result = false;

		}
		return result;
	}

	/**
	 * The field is nulled even when the socket was already closed, forcing the next connect to
	 * create a new connection object.
	 */
	private synchronized void disconnect() {
		if (connection != null) {
			if (connection.isConnected()) {
				// Disconnect from the server
				connection.disconnect(null);
			}

			// Set the connection to null
			connection = null;
		}
	}

	public void sendKeepAlive() {
		if (connection != null && connection.isConnected()) {
			connection.sendKeepAlive();
		}
	}

	public boolean isConnected() {
		if (connection != null && connection.isConnected()) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isAuthenticated() {
		// isConnected checks for null first, so connection.isAuthenticated() is never called on
		// null.
		return isConnected() && connection.isAuthenticated();
	}

	/**
	 * A stored code takes priority: while code is set, relogin repeats loginWithCode; logout
	 * clears it so relogin falls back to password login.
	 */
	public synchronized boolean relogin() {
		if (code != null) { 
			return loginWithCode(code);
		} else {
			return login();
		}
	}

	public synchronized boolean connectServer() {
		try {
			if (!connect()) {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Connects if needed, returns true at once when the session is already authenticated, and
	 * otherwise logs in with the stored username and password. On failure the connection is
	 * dropped so the next attempt starts fresh.
	 */
	public synchronized boolean login() {
		boolean result = false;
		isLogining = true;
		loginError = null;
		try {
			if (!connect()) {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			isLogining = false;
		}

		if (isAuthenticated()) {
			isLogining = false;
			return true;
		}
		try {
			connection.login(getUsername(), getPassword());
		} catch (XMPPException e) {
			Log.e(LOGTAG,
					"(XMPPException)Failed to login to xmpp server. Caused by: "
							+ e.getMessage());
			// loginError, cleared as the login starts, holds the server's error when it supplied one.
			if (e.getXMPPError() != null) {
				loginError = e.getXMPPError().getMessage();
			}
			disconnect();
			return result;
		} catch (Exception e) {
			Log.e(LOGTAG,
					"(Exception)Failed to login to xmpp server. Caused by: "
							+ e.getMessage());
			disconnect();
			return result;
		} finally {
			isLogining = false;
		}

		result = true;
		return result;
	}

	/**
	 * Same flow as login, but it hands the context to the connection and authenticates with the
	 * given code. Unlike login, a failed attempt keeps the connection open. The parameter is used,
	 * not the code field; relogin passes the field.
	 */
	public synchronized boolean loginWithCode(String code) {
		boolean result = false;
		isLogining = true;
		loginError = null;
		try {
			if (!connect()) {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			isLogining = false;
		}

		if (isAuthenticated()) {
			isLogining = false;
			return true;
		}
		try {
			connection.setContext(context);
			connection.loginWithCode(getUsername(), code, "SmackWithCode");
		} catch (XMPPException e) {
			Log.e(LOGTAG, "Failed to login to xmpp server. Caused by: " + e.getMessage());
			if (e.getXMPPError() != null) {
				loginError = e.getXMPPError().getMessage();
			}
			return result;
		} catch (Exception e) {
			Log.e(LOGTAG, "Failed to login to xmpp server. Caused by: " + e.getMessage());
			return result;
		} finally {
			isLogining = false;
		}

		result = true;
		return result;
	}

	/**
	 * Clearing code makes any later relogin use password login.
	 */
	public void logout() {
		code = null;
		disconnect();
	}

	/**
	 * Also drops the singleton, so getInstance afterwards builds a new manager holding only the
	 * default listener.
	 */
	public void closeConnection() {
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}
		instance = null;
	}

	public boolean isLogining() {
		return isLogining;
	}

	public String getLoginError() {
		return loginError;
	}

	public static class XmppManagerParmamers {
		public boolean isNeedRelogin;
	}

	public synchronized boolean xmppPreExecute(XmppParams xp) {
		if (xp.isSea) {
			return checkSeaServerConnected();
		} else {
			return checkCmsServerConnected(xp);
		}
	}

	public static class XmppParams {

		public boolean isSea = false;

	}

	/**
	 * Logs in through LoginProcess only when not authenticated, and a failed login posts message
	 * 2. An already authenticated session returns true with no further work.
	 */
	public synchronized boolean checkSeaServerConnected() {
		boolean success = true;
		BaseApplication app = BaseApplication.getInstance();
		LoginProcess lp = new LoginProcess(app);
		if (!isAuthenticated()) {
			success = lp.processLogin();
		}
		if (!success) {
			Message msg = handler.obtainMessage(); // 初始化msg为Message类型空消息
            msg.what = 2;
            handler.sendMessage(msg);
		}
		return success;
	}

	public synchronized boolean xmppPostExecute() {
		return true;
	}

	/**
	 * success starts false, so when already authenticated the login is skipped and registration
	 * runs only if the app has no root id. The result is re-read from app.isRegistRootId(); for
	 * example, logged in and already registered returns true with no calls. An exception returns
	 * whatever success held at that moment.
	 */
	public synchronized boolean checkCmsServerConnected(XmppParams xp) {
		boolean success = false;
		try {
			BaseApplication app = BaseApplication.getInstance();
			LoginProcess lp = new LoginProcess(app);
			if (!isAuthenticated()) {
				success = lp.processLogin();
			}
			// Registration runs after a fresh successful login or whenever no root id is
			// registered; a successful registration posts message 1.
			if (success || !app.isRegistRootId()) {
				success = lp.processRegistCompany();
				if (success) {
					Message msg = handler.obtainMessage();
					msg.what = 1;
					handler.sendMessage(msg);
				}
			}
			success = app.isRegistRootId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}

}
