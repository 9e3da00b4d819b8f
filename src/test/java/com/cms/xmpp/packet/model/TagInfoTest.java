/*
 * Checks TagInfo.toXML: the name is written XML-escaped as tagname, and an unset tagid or null
 * name is left out.
 */
package com.cms.xmpp.packet.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TagInfoTest {

	@Test
	public void toXmlEscapesTheNameAndSkipsAnUnsetId() {
		TagInfo tag = new TagInfo();
		tag.name = "R&D <\"lab\">";
		assertEquals("<tag tagname=\"R&amp;D &lt;&quot;lab&quot;&gt;\"/>", tag.toXML());
		tag.tagid = 7;
		tag.name = null;
		assertEquals("<tag tagid=\"7\"/>", tag.toXML());
	}
}
