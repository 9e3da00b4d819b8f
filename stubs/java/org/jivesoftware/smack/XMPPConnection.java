/*
 * Unlike Smack 3.x, which picks a SASL mechanism from those the server offers, this stub sends its
 * chosen mechanism without looking at the offered list. After binding it sends no session request,
 * loads no roster and keeps no bound JID.
 */
package org.jivesoftware.smack;

import android.content.Context;
import android.util.Base64;

import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.Authentication;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketParser;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Stand-in for the app's Smack 3.x fork: an XMPP client connection over one TCP socket made by
 * the configuration's socket factory. connect opens the stream and waits for its features;
 * login authenticates with SASL PLAIN, loginWithCode with the mechanism X-MOS-CODE, both then
 * restart the stream and bind the resource. The fork's login facts (user id, default
 * organisation, family account, article power, first login, responsive management) are read from
 * the attributes of the SASL success element, as LOGIN-FACTS.md in this package says. One thread
 * reads the stanzas with the platform's pull parser; one writes the packets' toXML. A stream the
 * server ends or a broken socket closes the connection and tells the connection listeners
 * connectionClosedOnError; disconnect tells them connectionClosed.
 */
public class XMPPConnection extends Connection {

	private static final String SASL_NS = "urn:ietf:params:xml:ns:xmpp-sasl";

	private static final String BIND_NS = "urn:ietf:params:xml:ns:xmpp-bind";

	static {
		ProviderManager.getInstance().addIQProvider("query", Authentication.NAMESPACE,
				new PacketParser.AuthenticationProvider());
	}

	private ConnectionConfiguration config;
	private Context context;
	private Socket socket;
	private Writer writer;
	private ExecutorService writerExecutor;
	private volatile boolean connected;
	private volatile boolean authenticated;
	private volatile boolean done = true;
	private volatile String connectionID;
	/** Stream features (the SASL mechanisms offered), SASL outcomes and connection errors, in order. */
	private final BlockingQueue<Object> streamEvents = new LinkedBlockingQueue<Object>();

	private int userId;
	private int defaultRootId;
	private int familyAccount;
	private int article;
	private boolean fristLogin;
	private int responsivemange;

	public XMPPConnection(ConnectionConfiguration config) {
		this.config = config;
	}

	public void setConfig(ConnectionConfiguration config) {
		this.config = config;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Unlike Smack 3.x, which logs in again with stored credentials when it reconnects a
	 * connection that had been authenticated, connect here only reopens the socket and stream, so
	 * login must be called again.
	 */
	public synchronized void connect() throws XMPPException {
		if (connected) {
			return;
		}
		streamEvents.clear();
		done = false;
		try {
			socket = config.getSocketFactory().createSocket(config.getHost(), config.getPort());
			writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"));
			final XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
			parser.setInput(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			writerExecutor = Executors.newSingleThreadExecutor(daemon("Smack Packet Writer"));
			connected = true;
			daemon("Smack Packet Reader").newThread(new Runnable() {
				public void run() {
					readStream(parser);
				}
			}).start();
			openStream();
			waitForStreamEvent(List.class);
		} catch (XMPPException e) {
			shutdown();
			throw e;
		} catch (Exception e) {
			shutdown();
			throw new XMPPException("XMPPError connecting to " + config.getHost() + ":" + config.getPort() + ".", e);
		}
	}

	public boolean isConnected() {
		return connected;
	}

	public boolean isAuthenticated() {
		return authenticated;
	}

	public void setAuthenticated(boolean authenticated) {
		this.authenticated = authenticated;
	}

	/**
	 * The id of the stream the server opened last.
	 */
	public String getConnectionID() {
		return connectionID;
	}

	public boolean containsConnectionListener(ConnectionListener listener) {
		return connectionListeners.contains(listener);
	}

	@Override
	public synchronized void login(String username, String password) throws XMPPException {
		login("PLAIN", username, password, "Smack");
	}

	/**
	 * The second login kind: a one-time code in place of the password.
	 */
	public synchronized void loginWithCode(String username, String code, String resource) throws XMPPException {
		login("X-MOS-CODE", username, code, resource);
	}

	private void login(String mechanism, String username, String secret, final String resource) throws XMPPException {
		if (!connected) {
			throw new IllegalStateException("Not connected to server.");
		}
		if (authenticated) {
			throw new IllegalStateException("Already logged in to server.");
		}
		String response = "\0" + username + "\0" + secret;
		try {
			response = Base64.encodeToString(response.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		// The mechanism is sent whatever the features listed, so one the server does not support
		// ends in its SASL failure, thrown from the wait below as an XMPPError with code 401.
		write("<auth xmlns=\"" + SASL_NS + "\" mechanism=\"" + mechanism + "\">" + response + "</auth>");
		waitForStreamEvent(Boolean.class);
		openStream();
		waitForStreamEvent(List.class);

		IQ bind = new IQ() {
			@Override
			public String getChildElementXML() {
				return "<bind xmlns=\"" + BIND_NS + "\"><resource>" + StringUtils.escapeForXML(resource) + "</resource></bind>";
			}
		};
		bind.setType(IQ.IqType.SET);
		PacketCollector collector = createPacketCollector(new PacketIDFilter(bind.getPacketID()));
		sendPacket(bind);
		IQ reply = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
		collector.cancel();
		if (reply == null) {
			throw new XMPPException("No response from the server.");
		} else if (reply.getType() == IQ.IqType.ERROR) {
			throw new XMPPException(reply.getError());
		}
		authenticated = true;
		if (config.isSendPresence()) {
			sendPacket(new Presence(Presence.Type.available));
		}
	}

	@Override
	public void sendPacket(Packet packet) {
		if (!connected) {
			throw new IllegalStateException("Not connected to server.");
		}
		write(packet.toXML());
	}

	/**
	 * A whitespace ping that keeps the socket in use.
	 */
	public void sendKeepAlive() {
		if (connected) {
			write(" ");
		}
	}

	@Override
	public void disconnect() {
		disconnect(new Presence(Presence.Type.unavailable));
	}

	/**
	 * Sends the presence, if any, and the end of the stream, then closes the socket.
	 */
	public void disconnect(Presence presence) {
		boolean wasConnected = connected;
		if (wasConnected) {
			try {
				if (presence != null) {
					write(presence.toXML());
				}
				write("</stream:stream>").get(1, TimeUnit.SECONDS);
			} catch (Exception e) {
				// the socket closes anyway
			}
		}
		shutdown();
		if (wasConnected) {
			for (ConnectionListener listener : connectionListeners) {
				listener.connectionClosed();
			}
		}
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getDefaultRootId() {
		return defaultRootId;
	}

	public boolean isFamilyAccount() {
		return familyAccount > 0;
	}

	public void setFamilyAccount(int familyAccount) {
		this.familyAccount = familyAccount;
	}

	public boolean hasArticlePower() {
		return article > 0;
	}

	public void setArticle(int article) {
		this.article = article;
	}

	public boolean isFristLogin() {
		return fristLogin;
	}

	public int getResponsivemange() {
		return responsivemange;
	}

	public void setResponsivemange(int responsivemange) {
		this.responsivemange = responsivemange;
	}

	private void openStream() {
		write("<stream:stream to=\"" + StringUtils.escapeForXML(config.getHost())
				+ "\" xmlns=\"jabber:client\" xmlns:stream=\"http://etherx.jabber.org/streams\" version=\"1.0\">");
	}

	private Future<?> write(final String xml) {
		final Writer out = writer;
		return writerExecutor.submit(new Runnable() {
			public void run() {
				try {
					out.write(xml);
					out.flush();
				} catch (Exception e) {
					connectionError(e);
				}
			}
		});
	}

	/**
	 * Waits for the next stream event, which must be of the given kind: the features (a list of
	 * mechanisms) or a SASL success (a Boolean). A SASL failure or a connection error throws.
	 */
	private void waitForStreamEvent(Class<?> kind) throws XMPPException {
		Object event;
		try {
			event = streamEvents.poll(SmackConfiguration.getPacketReplyTimeout(), TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			event = null;
		}
		if (event instanceof XMPPError) {
			throw new XMPPException((XMPPError) event);
		} else if (event instanceof Exception) {
			throw new XMPPException(((Exception) event).getMessage(), (Exception) event);
		} else if (!kind.isInstance(event)) {
			throw new XMPPException("No response from the server.");
		}
	}

	private void readStream(XmlPullParser parser) {
		try {
			int event = parser.getEventType();
			while (!done) {
				if (event == XmlPullParser.START_TAG) {
					String name = parser.getName();
					if (name.equals("message")) {
						processPacket(PacketParser.parseMessage(parser));
					} else if (name.equals("iq")) {
						processPacket(PacketParser.parseIQ(parser));
					} else if (name.equals("presence")) {
						processPacket(PacketParser.parsePresence(parser));
					} else if (name.equals("stream")) {
						connectionID = parser.getAttributeValue("", "id");
					} else if (name.equals("features")) {
						streamEvents.add(parseFeatures(parser));
					} else if (name.equals("success") && SASL_NS.equals(parser.getNamespace())) {
						readLoginFacts(parser);
						PacketParser.skip(parser);
						streamEvents.add(Boolean.TRUE);
					} else if (name.equals("failure") && SASL_NS.equals(parser.getNamespace())) {
						streamEvents.add(parseFailure(parser));
					} else if (name.equals("error")) {
						throw new XMPPException(PacketParser.parseError(parser));
					} else {
						// Unlike the reader in Smack 3.x, a SASL challenge falls here and is
						// skipped with no response, so a mechanism that needs more than its
						// initial response gets no success and its login fails with "No response
						// from the server." after the reply timeout.
						PacketParser.skip(parser);
					}
				} else if (event == XmlPullParser.END_DOCUMENT
						|| (event == XmlPullParser.END_TAG && parser.getName().equals("stream"))) {
					throw new EOFException("The server closed the stream.");
				}
				event = parser.next();
			}
		} catch (Exception e) {
			connectionError(e);
		}
	}

	private List<String> parseFeatures(XmlPullParser parser) throws Exception {
		List<String> mechanisms = new ArrayList<String>();
		int depth = parser.getDepth();
		while (true) {
			int event = parser.next();
			if (event == XmlPullParser.START_TAG && parser.getName().equals("mechanism")) {
				mechanisms.add(parser.nextText());
			} else if (event == XmlPullParser.END_TAG && parser.getDepth() == depth) {
				return mechanisms;
			} else if (event == XmlPullParser.END_DOCUMENT) {
				throw new EOFException("The server closed the stream.");
			}
		}
	}

	/**
	 * A SASL failure: its condition element and text, as an error with code 401.
	 */
	private XMPPError parseFailure(XmlPullParser parser) throws Exception {
		String condition = null;
		String text = null;
		int depth = parser.getDepth();
		while (true) {
			int event = parser.next();
			if (event == XmlPullParser.START_TAG) {
				if (parser.getName().equals("text")) {
					text = parser.nextText();
				} else {
					condition = parser.getName();
				}
			} else if (event == XmlPullParser.END_TAG && parser.getDepth() == depth) {
				return new XMPPError(401, condition, text);
			} else if (event == XmlPullParser.END_DOCUMENT) {
				throw new EOFException("The server closed the stream.");
			}
		}
	}

	private void readLoginFacts(XmlPullParser parser) {
		userId = intAttribute(parser, "userid");
		defaultRootId = intAttribute(parser, "defaultrootid");
		familyAccount = intAttribute(parser, "familyaccount");
		article = intAttribute(parser, "article");
		fristLogin = intAttribute(parser, "fristlogin") > 0;
		responsivemange = intAttribute(parser, "responsivemange");
	}

	private static int intAttribute(XmlPullParser parser, String name) {
		String value = parser.getAttributeValue("", name);
		return value == null || value.length() == 0 ? 0 : Integer.parseInt(value.trim());
	}

	/**
	 * Closes a connection that broke, once, and tells the listeners and any login waiting.
	 */
	private void connectionError(Exception e) {
		synchronized (streamEvents) {
			if (done) {
				return;
			}
			shutdown();
		}
		streamEvents.add(e);
		for (ConnectionListener listener : connectionListeners) {
			listener.connectionClosedOnError(e);
		}
	}

	private void shutdown() {
		done = true;
		connected = false;
		authenticated = false;
		if (writerExecutor != null) {
			writerExecutor.shutdown();
		}
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (Exception e) {
			// already closed
		}
	}

	private static ThreadFactory daemon(final String name) {
		return new ThreadFactory() {
			public Thread newThread(Runnable runnable) {
				Thread thread = new Thread(runnable, name);
				thread.setDaemon(true);
				return thread;
			}
		};
	}
}
