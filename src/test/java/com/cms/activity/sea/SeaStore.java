package com.cms.activity.sea;

import static org.junit.Assert.assertNotNull;

import com.cms.TestServer;
import com.cms.activity.ScreenDriver;

import org.jivesoftware.smack.packet.IQ;

/**
 * Leaves the sea data a test needs in the server stand-in's store: a set IQ (a query of the
 * namespace with its items) from a second connection, as bob. Items carry their ids, so a second
 * set of the same data replaces it.
 */
final class SeaStore {

	private SeaStore() {
	}

	static void put(final String query) throws Exception {
		ask(query, IQ.IqType.SET);
	}

	/** What the store answers bob to a get of the query, parsed by the app's provider. */
	static IQ get(final String query) throws Exception {
		return ask(query, IQ.IqType.GET);
	}

	private static IQ ask(final String query, IQ.IqType type) throws Exception {
		TestServer.start();
		IQ reply = ScreenDriver.bobsReply(ScreenDriver.iq(type, query));
		assertNotNull(reply);
		return reply;
	}

	/** Alice's own sea profile (the first sea user the store answers with) and her friend Bob. */
	static void aliceAndHerFriendBob() throws Exception {
		put("<query xmlns=\"mos:iq:seafriends\"><seausers><seauser userid=\"1\" username=\"alice\" realname=\"Alice\""
				+ " sex=\"2\" mobilephone=\"13800000001\" description=\"Hello sea\"/></seausers>"
				+ "<friends><friend friendid=\"3\" userid=\"1\" frienduserid=\"2\" friendusername=\"bob\""
				+ " friendrealname=\"Bob\" sex=\"1\" friendstate=\"1\"/></friends></query>");
		// the friends list of the phone book (/api/sea/GetGraduallyUserFriendsList)
		put("<query xmlns=\"mos:iq:sea\"><friend RowId=\"1\" FriendId=\"3\" UserId=\"1\" FriendUserId=\"2\""
				+ " UserName=\"bob\" RealName=\"Bob\" Sex=\"1\" State=\"1\"/></query>");
	}
}
