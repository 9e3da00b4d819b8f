package com.cms.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cms.xmpp.packet.AdsPacket;
import com.cms.xmpp.packet.EnshrineInfoDeletePacket;
import com.cms.xmpp.packet.EnshrineInfoPacket;
import com.cms.xmpp.packet.SubjectTagPacket;
import com.cms.xmpp.packet.WorkPacket2;
import com.cms.xmpp.packet.model.AdInfo;
import com.cms.xmpp.packet.model.EnshrineInfo;
import com.cms.xmpp.packet.model.EnshrinesInfo;
import com.cms.xmpp.packet.model.SubjectTagsInfo;
import com.cms.xmpp.packet.model.WorksRemindNumsInfo;

import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.junit.After;
import org.junit.Test;

/**
 * The app's IQ round trip (packet out, reply parsed by the provider the registry names for its
 * namespace) over the Smack stand-in, against a small XMPP server on 127.0.0.1.
 */
public class XmppRoundTripTest {

	/**
	 * Offers two SASL mechanisms, so both login and loginWithCode can pick theirs from the same
	 * features.
	 */
	private static final String FEATURES = "<stream:features><mechanisms xmlns=\"urn:ietf:params:xml:ns:xmpp-sasl\">"
			+ "<mechanism>PLAIN</mechanism><mechanism>X-MOS-CODE</mechanism></mechanisms></stream:features>";

	/**
	 * Replaced within a test when one test needs two servers; tearDown only sees the last one.
	 */
	private LoopbackServer server;
	private XMPPConnection connection;

	@After
	public void tearDown() throws Exception {
		if (connection != null) {
			connection.disconnect(null);
		}
		if (server != null) {
			server.close();
		}
	}

	@Test
	public void loginAndAdsQueryComeBackParsedByTheRegisteredProvider() throws Exception {
		server = new LoopbackServer("<success xmlns=\"urn:ietf:params:xml:ns:xmpp-sasl\" userid=\"42\" defaultrootid=\"3\""
				+ " article=\"1\" responsivemange=\"1\"/>",
				"<iq type=\"result\" id=\"%s\"><query xmlns=\"mos:iq:ad\"><ads>"
						+ "<ad id=\"7\" sort=\"2\" pic=\"a.png\" url=\"http://h/a?x=1&amp;y=2\"/></ads></query></iq>");
		connection = connect();
		connection.login("alice", "secret");

		assertTrue(connection.isAuthenticated());
		// The body of the client's auth element must equal this fixed encoded string, which checks
		// how the client encodes username and password.
		assertEquals("AGFsaWNlAHNlY3JldA==", server.saslResponse);
		// User id, default root, article power and responsivemange come from attributes of the
		// success element; "family account" is false because the element gives no attribute for
		// it.
		assertEquals(42, connection.getUserId());
		assertEquals(3, connection.getDefaultRootId());
		assertTrue(connection.hasArticlePower());
		assertFalse(connection.isFamilyAccount());
		assertEquals(1, connection.getResponsivemange());

		AdsPacket request = new AdsPacket();
		request.setType(IQ.IqType.GET);
		// The collector is registered before sending so the reply cannot arrive before anyone
		// listens for it.
		PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(request.getPacketID()));
		connection.sendPacket(request);
		IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
		collector.cancel();

		// The request is sent as an empty query element in the mos:iq:ad namespace.
		assertTrue(server.lastIq.contains("<query xmlns=\"mos:iq:ad\"/>"));
		assertNotNull(response);
		assertEquals(IQ.IqType.RESULT, response.getType());
		AdInfo ad = ((AdsPacket) response).adsInfo.getAds().get(0);
		assertEquals(7, ad.id);
		assertEquals(2, ad.sort);
		// The "&amp;" in the reply comes back as a plain "&" after parsing.
		assertEquals("http://h/a?x=1&y=2", ad.url);
	}

	@Test
	public void serverErrorsReachTheCallerAsTheirText() throws Exception {
		// With a failure answer, run returns right after sending it, so this server takes no
		// stream restart or IQ.
		server = new LoopbackServer("<failure xmlns=\"urn:ietf:params:xml:ns:xmpp-sasl\"><not-authorized/>"
				+ "<text>wrong password</text></failure>");
		connection = connect();
		try {
			connection.login("alice", "bad");
			fail("login should fail");
		} catch (XMPPException e) {
			assertEquals("wrong password", e.getXMPPError().getMessage());
			assertEquals("not-authorized", e.getXMPPError().getCondition());
		}
		// A failed login leaves the connection unauthenticated, and it and its server are closed
		// here because the fields are about to be replaced.
		assertFalse(connection.isAuthenticated());
		connection.disconnect(null);
		server.close();

		server = new LoopbackServer("<success xmlns=\"urn:ietf:params:xml:ns:xmpp-sasl\" userid=\"5\"/>",
				"<iq type=\"error\" id=\"%s\"><query xmlns=\"mos:iq:ad\"/><error code=\"500\" type=\"cancel\">"
						+ "<internal-server-error xmlns=\"urn:ietf:params:xml:ns:xmpp-stanzas\"/>"
						+ "<text xmlns=\"urn:ietf:params:xml:ns:xmpp-stanzas\">no ads</text></error></iq>");
		connection = connect();
		// The code login sends the X-MOS-CODE mechanism, and its body is checked against another
		// fixed encoded string.
		connection.loginWithCode("alice", "123456", "SmackWithCode");
		assertEquals("AGFsaWNlADEyMzQ1Ng==", server.saslResponse);
		assertTrue(server.auth.contains("mechanism=\"X-MOS-CODE\""));

		// The request keeps AdsPacket's default type; the server answers whatever IQ arrives with
		// the scripted error.
		IQ response = roundTrip(new AdsPacket());

		assertEquals(IQ.IqType.ERROR, response.getType());
		assertEquals("no ads", response.getError().getMessage());
		// The error's text and code 500 reach the caller from the reply's error element.
		assertEquals(500, response.getError().getCode());
	}

	@Test
	public void theServingProviderOfASharedNamespaceParsesBothReplyForms() throws Exception {
		// Two replies, used in order: the first answers the add and the second the list. Both
		// share the mos:iq:enshrineinfo namespace but differ in shape, a single enshrineinfo and
		// an enshrineinfos wrapper.
		server = new LoopbackServer("<success xmlns=\"urn:ietf:params:xml:ns:xmpp-sasl\" userid=\"5\"/>",
				"<iq type=\"result\" id=\"%s\"><query xmlns=\"mos:iq:enshrineinfo\">"
						+ "<enshrineinfo enshrineid=\"9\" active=\"true\" moduleid=\"4\"/></query></iq>",
				"<iq type=\"result\" id=\"%s\"><query xmlns=\"mos:iq:enshrineinfo\"><enshrineinfos updatedate=\"d\">"
						+ "<enshrineinfo enshrineid=\"9\" title=\"t\"/><enshrineinfo enshrineid=\"10\" title=\"u\"/>"
						+ "</enshrineinfos></query></iq>");
		connection = connect();
		connection.login("alice", "secret");

		// as AddEnshrineInfoTask sends and reads it
		EnshrineInfoDeletePacket add = new EnshrineInfoDeletePacket();
		add.setType(IQ.IqType.SET);
		EnshrineInfo added = ((EnshrineInfoDeletePacket) roundTrip(add)).getItems().get(0);
		assertEquals(4, added.getModuleid());
		assertTrue(added.isActive());

		// as EnshrineInfoTask sends and reads it
		EnshrineInfoPacket list = new EnshrineInfoPacket();
		list.setType(IQ.IqType.GET);
		EnshrinesInfo listed = ((EnshrineInfoPacket) roundTrip(list)).getItems().get(0);
		// Both enshrineinfo entries inside the wrapper are parsed.
		assertEquals(2, listed.getEnshrineInfo().size());
	}

	@Test
	public void aPrettyPrintedTagReplyKeepsItsTags() throws Exception {
		// The reply has newlines and indentation between its elements, so whitespace text must not
		// cut off the tag list.
		server = new LoopbackServer("<success xmlns=\"urn:ietf:params:xml:ns:xmpp-sasl\" userid=\"5\"/>",
				"<iq type=\"result\" id=\"%s\"><query xmlns=\"mos:iq:subjecttag\">\n  <subjecttags subjectid=\"8\">\n"
						+ "    <subjecttag id=\"3\" subjectid=\"8\" name=\"urgent\"/>\n  </subjecttags>\n</query></iq>");
		connection = connect();
		connection.login("alice", "secret");

		// as SubjectTagOperate's AddTagsTask sends it
		SubjectTagPacket add = new SubjectTagPacket(1);
		add.setType(IQ.IqType.SET);
		SubjectTagsInfo tags = ((SubjectTagPacket) roundTrip(add)).getItems().get(0);
		assertEquals(8, tags.getSubjectid());
		assertEquals("urgent", tags.getSubjecttags().get(0).getName());
	}

	@Test
	public void remindCountsComeBackFromARemindnumsWithAnEndTag() throws Exception {
		// remindnums closes with an end tag instead of self-closing.
		server = new LoopbackServer("<success xmlns=\"urn:ietf:params:xml:ns:xmpp-sasl\" userid=\"5\"/>",
				"<iq type=\"result\" id=\"%s\"><query xmlns=\"mos:iq:statistic\">"
						+ "<remindnums userid=\"5\" tasknums=\"3\" askfornums=\"2\"></remindnums></query></iq>");
		connection = connect();
		connection.login("alice", "secret");

		// as OverWorkTask sends and reads it
		WorkPacket2 request = new WorkPacket2();
		request.setType(IQ.IqType.GET);
		WorksRemindNumsInfo nums = (WorksRemindNumsInfo) ((WorkPacket2) roundTrip(request)).getItems().get(0);
		assertEquals(3, nums.getTasknums());
		assertEquals(2, nums.getAskfornums());
	}

	private IQ roundTrip(IQ request) {
		PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(request.getPacketID()));
		connection.sendPacket(request);
		IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
		collector.cancel();
		return response;
	}

	private XMPPConnection connect() throws Exception {
		// configured as XmppManager.connect() does
		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", server.port);
		config.setSendPresence(false);
		XMPPConnection conn = new XMPPConnection(config);
		conn.connect();
		return conn;
	}

	/**
	 * Speaks just enough of the server side: stream, the given SASL answer, stream restart and
	 * bind, then answers each iq with the next of the given replies (their %s is the request's id).
	 */
	private static class LoopbackServer extends Thread {

		/**
		 * Captures the quoted value of the first id attribute it finds.
		 */
		private static final Pattern ID = Pattern.compile("id=\"([^\"]+)\"");

		/**
		 * Port 0 lets the system choose a free port, and the backlog of 1 allows one client. Field
		 * initializers run before the constructor body, so port is set before the thread starts.
		 */
		final ServerSocket serverSocket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		final int port = serverSocket.getLocalPort();
		final String saslAnswer;
		final String[] iqReplies;
		/**
		 * Written by the server thread and read by the test thread, hence volatile.
		 */
		volatile String auth;
		volatile String saslResponse;
		volatile String lastIq;
		/**
		 * Holds characters read past the last end marker, so the next read starts from them.
		 */
		private final StringBuilder buffer = new StringBuilder();
		private Socket socket;
		private Reader in;
		private Writer out;

		LoopbackServer(String saslAnswer, String... iqReplies) throws Exception {
			this.saslAnswer = saslAnswer;
			this.iqReplies = iqReplies;
			// accept gives up after 10 seconds, so a test that never connects ends the thread
			// through the catch.
			serverSocket.setSoTimeout(10000);
			// A daemon thread does not keep the JVM alive if a test leaves it blocked.
			setDaemon(true);
			start();
		}

		@Override
		public void run() {
			try {
				// Serves exactly one client connection.
				socket = serverSocket.accept();
				socket.setSoTimeout(10000);
				in = new InputStreamReader(socket.getInputStream(), "UTF-8");
				out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
				// The client's stream header ends with version="1.0">, which marks where to stop
				// reading.
				read("version=\"1.0\">");
				send("<?xml version='1.0'?><stream:stream xmlns=\"jabber:client\" xmlns:stream=\"http://etherx.jabber.org/streams\""
						+ " id=\"s1\" from=\"127.0.0.1\" version=\"1.0\">" + FEATURES);
				auth = read("</auth>");
				// Takes the text between the first '>' and "</auth>", so "<auth
				// mechanism=\"PLAIN\">QUJD</auth>" gives "QUJD".
				saslResponse = auth.substring(auth.indexOf('>') + 1, auth.indexOf("</auth>"));
				send(saslAnswer);
				// After a failure the client does not restart the stream, so the script stops
				// here.
				if (saslAnswer.startsWith("<failure")) {
					return;
				}
				// After success the client opens a new stream, which is offered only resource
				// binding.
				read("version=\"1.0\">");
				send("<stream:stream xmlns=\"jabber:client\" xmlns:stream=\"http://etherx.jabber.org/streams\" id=\"s2\""
						+ " from=\"127.0.0.1\" version=\"1.0\"><stream:features><bind xmlns=\"urn:ietf:params:xml:ns:xmpp-bind\"/>"
						+ "</stream:features>");
				String bind = read("</iq>");
				// The bind result must carry the bind request's id for the client to accept it.
				send("<iq type=\"result\" id=\"" + id(bind) + "\"><bind xmlns=\"urn:ietf:params:xml:ns:xmpp-bind\">"
						+ "<jid>5@127.0.0.1/Smack</jid></bind></iq>");
				// Reads one IQ for each scripted reply and fills the reply's %s with that IQ's id,
				// so replies are used strictly in order.
				for (String reply : iqReplies) {
					lastIq = read("</iq>");
					send(String.format(reply, id(lastIq)));
				}
				// Waits for the client to close the stream; closing the sockets or a read timeout
				// ends it through the catch instead.
				read("</stream:stream>");
			} catch (Exception e) {
				// the client closed, or the test ended
			}
		}

		private static String id(String xml) {
			// Searches from the last "<iq" in the text, so any stanzas read before the IQ do not
			// supply the id.
			Matcher m = ID.matcher(xml.substring(xml.lastIndexOf("<iq")));
			m.find();
			return m.group(1);
		}

		/**
		 * Reads one character at a time until the marker appears in the buffer. It returns
		 * everything up to and including the marker and keeps the rest. With a buffer of
		 * "<a/></iq><b" and marker "</iq>", it returns "<a/></iq>" and keeps "<b". End of stream
		 * throws EOFException.
		 */
		private String read(String end) throws Exception {
			int at;
			while ((at = buffer.indexOf(end)) < 0) {
				int c = in.read();
				if (c < 0) {
					throw new java.io.EOFException();
				}
				buffer.append((char) c);
			}
			String read = buffer.substring(0, at + end.length());
			buffer.delete(0, at + end.length());
			return read;
		}

		private void send(String xml) throws Exception {
			out.write(xml);
			// Flushing sends each scripted element at once instead of leaving it in the writer's
			// buffer.
			out.flush();
		}

		/**
		 * Closing the listening socket stops a waiting accept, and closing the client socket stops
		 * a waiting read, so run ends either way.
		 */
		void close() throws Exception {
			serverSocket.close();
			if (socket != null) {
				socket.close();
			}
		}
	}
}
