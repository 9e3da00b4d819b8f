package org.jivesoftware.smack.packet;

import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.xmlpull.v1.XmlPullParser;

/**
 * Stand-in for the app's Smack 3.x fork: reads one stanza from a namespace-aware pull parser that
 * stands on its start tag, and leaves the parser on its end tag.
 */
public final class PacketParser {

	private PacketParser() {
	}

	/**
	 * The child element goes to the provider registered for its name and namespace; a child
	 * without one is skipped, and the iq then becomes a packet with no child. An error element
	 * becomes the packet's XMPPError.
	 */
	public static IQ parseIQ(XmlPullParser parser) throws Exception {
		String id = parser.getAttributeValue("", "id");
		String to = parser.getAttributeValue("", "to");
		String from = parser.getAttributeValue("", "from");
		IQ.IqType type = IQ.IqType.fromString(parser.getAttributeValue("", "type"));
		IQ iq = null;
		XMPPError error = null;
		while (true) {
			int event = next(parser);
			if (event == XmlPullParser.START_TAG) {
				IQProvider provider = ProviderManager.getInstance().getIQProvider(parser.getName(), parser.getNamespace());
				if (parser.getName().equals("error")) {
					error = parseError(parser);
				} else if (provider != null) {
					iq = provider.parseIQ(parser);
				} else {
					skip(parser);
				}
			} else if (event == XmlPullParser.END_TAG && parser.getName().equals("iq")) {
				break;
			}
		}
		if (iq == null) {
			iq = new IQ() {
				@Override
				public String getChildElementXML() {
					return null;
				}
			};
		}
		iq.setPacketID(id);
		iq.setTo(to);
		iq.setFrom(from);
		iq.setType(type);
		iq.setError(error);
		return iq;
	}

	/**
	 * The fork's fields are read from the attributes of the message element; the body and thread
	 * from its children.
	 */
	public static Message parseMessage(XmlPullParser parser) throws Exception {
		Message message = new Message();
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			String name = parser.getAttributeName(i);
			String value = parser.getAttributeValue(i);
			if (name.equals("id")) {
				message.setPacketID(value);
			} else if (name.equals("to")) {
				message.setTo(value);
			} else if (name.equals("from")) {
				message.setFrom(value);
			} else if (name.equals("type")) {
				message.setType(Message.Type.fromString(value));
			} else {
				message.setAttribute(name, value);
			}
		}
		while (true) {
			int event = next(parser);
			if (event == XmlPullParser.START_TAG) {
				if (parser.getName().equals("body")) {
					message.setBody(parser.nextText());
				} else if (parser.getName().equals("thread")) {
					message.setThread(parser.nextText());
				} else if (parser.getName().equals("error")) {
					message.setError(parseError(parser));
				} else {
					skip(parser);
				}
			} else if (event == XmlPullParser.END_TAG && parser.getName().equals("message")) {
				return message;
			}
		}
	}

	public static Presence parsePresence(XmlPullParser parser) throws Exception {
		String type = parser.getAttributeValue("", "type");
		Presence presence = new Presence(type == null ? Presence.Type.available : Presence.Type.valueOf(type));
		presence.setPacketID(parser.getAttributeValue("", "id"));
		presence.setTo(parser.getAttributeValue("", "to"));
		presence.setFrom(parser.getAttributeValue("", "from"));
		skip(parser);
		return presence;
	}

	/**
	 * An error element: the code attribute, the name of its condition element, and the text of
	 * its text element as the message.
	 */
	public static XMPPError parseError(XmlPullParser parser) throws Exception {
		String code = parser.getAttributeValue("", "code");
		String condition = null;
		String message = null;
		while (true) {
			int event = next(parser);
			if (event == XmlPullParser.START_TAG) {
				if (parser.getName().equals("text")) {
					message = parser.nextText();
				} else {
					condition = parser.getName();
					skip(parser);
				}
			} else if (event == XmlPullParser.END_TAG && parser.getName().equals("error")) {
				break;
			}
		}
		return new XMPPError(code == null ? 0 : Integer.parseInt(code), condition, message);
	}

	/**
	 * Moves the parser from a start tag to its end tag.
	 */
	public static void skip(XmlPullParser parser) throws Exception {
		int depth = parser.getDepth();
		while (!(next(parser) == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
		}
	}

	/**
	 * The next event; the end of the input inside a stanza is an error.
	 */
	private static int next(XmlPullParser parser) throws Exception {
		int event = parser.next();
		if (event == XmlPullParser.END_DOCUMENT) {
			throw new java.io.EOFException("stream ended inside a stanza");
		}
		return event;
	}

	/**
	 * The provider of the jabber:iq:auth query, which the connection registers.
	 */
	public static class AuthenticationProvider implements IQProvider {

		public IQ parseIQ(XmlPullParser parser) throws Exception {
			Authentication authentication = new Authentication();
			while (true) {
				int event = next(parser);
				if (event == XmlPullParser.START_TAG) {
					authentication.setElement(parser.getName(), parser.nextText());
				} else if (event == XmlPullParser.END_TAG && parser.getName().equals("query")) {
					return authentication;
				}
			}
		}
	}
}
