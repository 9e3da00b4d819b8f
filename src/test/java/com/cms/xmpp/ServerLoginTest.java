/*
 * Tests the app's Smack connection and packet classes, and plain HTTP, against the server program
 * started once for the class as a child Java process. startServer reads the XMPP and HTTP ports
 * from the child's output before any test runs, and stopServer kills the process at the end. Each
 * test opens connections through connect(), which records them so that disconnect() closes them
 * after the test. roundTrip sends an IQ, waits for the reply with the same packet id, and asserts
 * that the reply is a result. The tests cover a refused and an accepted login, the organisation
 * and tag IQs, a chat message held until its addressee logs in, and several HTTP endpoints.
 */
package com.cms.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cms.xmpp.packet.CompanyGetPacket;
import com.cms.xmpp.packet.TaskTagPacket;
import com.cms.xmpp.packet.model.GetCompanyInfo;
import com.cms.xmpp.packet.model.TaskTagInfo;
import com.cms.xmpp.packet.model.TaskTagsInfo;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.json.JSONObject;

/**
 * The app against the stand-in for its server (stubs/server, started by the README command on
 * free loopback ports): login with an account of its data file, the organisation's licence, an
 * IQ set and get through the store, a chat message held until its addressee logs in, and HTTP.
 */
public class ServerLoginTest {

	/**
	 * Shared by all tests because it is started once per class.
	 */
	private static Process server;
	private static int xmppPort;
	private static int httpPort;
	/**
	 * Every connection opened in a test, kept so disconnect() can close them all.
	 */
	private final List<XMPPConnection> connections = new ArrayList<XMPPConnection>();

	@BeforeClass
	public static void startServer() throws Exception {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		server = new ProcessBuilder(java, "stubs/server/Server.java", "stubs/server/data.xml", "0", "0", "0")
				.redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), "UTF-8"));
		String line;
		// The ports are static and start at 0, so the loop runs until both "xmpp " and "http "
		// lines have been read, or until the output ends.
		while ((xmppPort == 0 || httpPort == 0) && (line = out.readLine()) != null) {
			if (line.startsWith("xmpp ")) {
				xmppPort = Integer.parseInt(line.substring(5));
			} else if (line.startsWith("http ")) {
				httpPort = Integer.parseInt(line.substring(5));
			}
		}
		// Fails the whole class early if the output ended before both ports were printed.
		assertTrue("the server did not start", xmppPort > 0 && httpPort > 0);
	}

	@AfterClass
	public static void stopServer() {
		server.destroy();
	}

	@After
	public void disconnect() {
		for (XMPPConnection connection : connections) {
			connection.disconnect(null);
		}
	}

	@Test(timeout = 60000)
	public void loginFindsTheOrganisationExpiredAndTheStoreKeepsTags() throws Exception {
		try {
			// A wrong password has to fail with an XMPPException whose condition is
			// "not-authorized"; reaching fail means the login was accepted.
			connect().login("alice", "wrong");
			fail("a wrong password logs in");
		} catch (XMPPException e) {
			assertEquals("not-authorized", e.getXMPPError().getCondition());
		}
		XMPPConnection connection = connect();
		connection.login("alice", "alice123");
		// User id 1 and default root 1 are the values the server's data file gives this account.
		assertEquals(1, connection.getUserId());
		assertEquals(1, connection.getDefaultRootId());
		assertTrue(connection.hasArticlePower());

		// as SetSelectCompanyTask registers the default organisation
		CompanyGetPacket register = new CompanyGetPacket();
		register.setType(IQ.IqType.SET);
		register.setRootId(connection.getDefaultRootId());
		// The request carries the login's default root id; the reply's first item is the
		// organisation with expiredtime 1 and a limit of 0.
		CompanyGetPacket company = (CompanyGetPacket) roundTrip(connection, register);
		GetCompanyInfo info = company.getItems().get(0);
		assertEquals("Example Organisation", info.getCompanyname());
		assertEquals(1, info.getExpiredtime());
		assertEquals(0, company.getLimitcompanynumber());

		TaskTagPacket add = new TaskTagPacket();
		add.setType(IQ.IqType.SET);
		// One SET request carries two task groups, 7001 and 7002, each with one tag. The first tag
		// of the reply's first group must come back with a server id above 0.
		add.addItem(tags(7001, "urgent"));
		add.addItem(tags(7002, "later"));
		TaskTagInfo added = ((TaskTagPacket) roundTrip(connection, add)).getItems().get(0).getTaskTags().get(0);
		assertTrue(added.getId() > 0);

		TaskTagPacket get = new TaskTagPacket();
		get.setType(IQ.IqType.GET);
		// A group with no tag works as a query. The reply must hold only the "urgent" tag under
		// its earlier id, so the tag of group 7002 is kept apart.
		get.addItem(tags(7001, null));
		List<TaskTagInfo> kept = ((TaskTagPacket) roundTrip(connection, get)).getItems().get(0).getTaskTags();
		assertEquals(1, kept.size());
		assertEquals(added.getId(), kept.get(0).getId());
		assertEquals("urgent", kept.get(0).getName());
	}

	@Test(timeout = 60000)
	public void aChatMessageWaitsForItsAddresseeAndComesBackToItsSender() throws Exception {
		XMPPConnection alice = connect();
		alice.login("alice", "alice123");
		// The collector is made before sending, so the server's echo of the message cannot arrive
		// unseen.
		PacketCollector echo = alice.createPacketCollector(new PacketTypeFilter(Message.class));
		// The message goes to user 2 on thread "chat-2"; the addressee later sees it on "chat-1",
		// which the assertions below show the server rewrites.
		Chat chat = alice.getChatManager().createChat("2@127.0.0.1", "chat-2", null);
		Message message = new Message();
		message.setType(Message.Type.chat);
		message.setBody("hello");
		chat.sendMessage(message);
		Message back = (Message) echo.nextResult(SmackConfiguration.getPacketReplyTimeout());
		assertNotNull(back);
		// The echo carries the id the server gave the message.
		assertTrue(back.getMessageId() > 0);

		XMPPConnection bob = connect();
		// The collector is registered before login because the held message is delivered as soon
		// as the login completes.
		PacketCollector inbox = bob.createPacketCollector(new PacketTypeFilter(Message.class));
		bob.login("bob", "bob123");
		Message received = (Message) inbox.nextResult(SmackConfiguration.getPacketReplyTimeout());
		assertNotNull(received);
		assertEquals("hello", received.getBody());
		assertEquals("chat-1", received.getThread());
		assertEquals("Alice", received.getFromName());
		// Sender and addressee see the same message id, so it is one stored message.
		assertEquals(back.getMessageId(), received.getMessageId());
	}

	@Test(timeout = 60000)
	public void httpServesTheProbeAndUploadsAndRefusesPayment() throws Exception {
		// The version probe only has to answer 200.
		assertEquals(200, ((HttpURLConnection) url("/custom/CheckAndroidVersion").openConnection()).getResponseCode());

		// as FileUploadWithProcessEntity posts a file
		HttpURLConnection post = (HttpURLConnection) url("/Attachment/PostFile2?userId=1&temp=t1").openConnection();
		post.setDoOutput(true);
		post.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0");
		OutputStream out = post.getOutputStream();
		out.write(("--b0\r\nContent-Disposition: form-data; name=\"file\"; filename=\"note.txt\"\r\n"
				+ "Content-Type: application/octet-stream\r\n\r\nhello file\r\n--b0--\r\n").getBytes("UTF-8"));
		out.close();
		// The reply lists the stored file under Data; its FileId forms the download path checked
		// next.
		JSONObject uploaded = new JSONObject(read(post.getInputStream())).getJSONArray("Data").getJSONObject(0);
		assertEquals(".txt", uploaded.getString("FileExt"));
		assertEquals("hello file", read(url("/Attachment/DownloadFile/" + uploaded.getString("FileId")).openStream()));

		JSONObject paid = new JSONObject(read(url("/api/Wallet/PayCheckinSuccess?orderId=1").openStream()));
		// The payment endpoint answers with a negative Result code.
		assertTrue(paid.getInt("Result") < 0);
	}

	/**
	 * With a null name the group has a task id and no tag, which is the form the GET query uses.
	 */
	private static TaskTagsInfo tags(long taskId, String name) {
		TaskTagsInfo tags = new TaskTagsInfo();
		tags.setTaskId(taskId);
		if (name != null) {
			TaskTagInfo tag = new TaskTagInfo();
			tag.setTaskId(taskId);
			tag.setName(name);
			tags.addTaskTag(tag);
		}
		return tags;
	}

	private XMPPConnection connect() throws Exception {
		// configured as XmppManager.connect() does
		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", xmppPort);
		// No presence is sent on connect, so the server receives nothing unrequested before login.
		config.setSendPresence(false);
		XMPPConnection connection = new XMPPConnection(config);
		connection.connect();
		connections.add(connection);
		return connection;
	}

	/**
	 * The collector filters on the request's packet id and is registered before sending.
	 * nextResult returns null if no reply arrives within Smack's reply timeout, which the
	 * assertion turns into a failure. cancel removes the collector so it stops gathering packets.
	 */
	private static IQ roundTrip(XMPPConnection connection, IQ request) {
		PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(request.getPacketID()));
		connection.sendPacket(request);
		IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
		collector.cancel();
		assertNotNull(response);
		assertEquals(IQ.IqType.RESULT, response.getType());
		return response;
	}

	private static URL url(String path) throws Exception {
		return new URL("http://127.0.0.1:" + httpPort + path);
	}

	/**
	 * Reads until read returns -1, closes the stream and decodes the bytes as UTF-8.
	 */
	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toString("UTF-8");
	}
}
