package org.jivesoftware.smack.provider;

import org.jivesoftware.smack.packet.IQ;
import org.xmlpull.v1.XmlPullParser;

/**
 * Stand-in for the app's Smack 3.x fork: parses the child element of a received iq into a packet.
 * It is called with the parser on the child's start tag and returns with it on the child's end
 * tag.
 */
public interface IQProvider {

	public IQ parseIQ(XmlPullParser parser) throws Exception;
}
