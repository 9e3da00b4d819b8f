/*
 * Abstract serializable base for models that render themselves as XML through toXML. It gives
 * subclasses helpers that append child elements and attributes to a shared StringBuilder, escaping
 * String values for XML text.
 */
package com.cms.xmpp.packet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("serial")
public abstract class BaseModel implements Serializable {

	public abstract String toXML();

	public BaseModel() {

	}

	/**
	 * Wraps one value as <nodeName>value</nodeName>; e.g. ("name", "a&b") gives
	 * <name>a&amp;b</name>.
	 */
	public void GenerateSimpleXmlChild(StringBuilder sb, String nodeName, Object... args) {
		// This call resolves to the four-argument overload, because an Object[] fits its last
		// parameter without varargs wrapping.
		GenerateSimpleXmlChild(sb, "<%s>%s</%s>", nodeName, args);
	}

	public void GenerateSimpleXmlChild(StringBuilder sb, String pattern, String nodeName, Object[] args) {
		assert args != null;
		assert args.length > 0;

		// One value fills the middle %s after escaping. With several values the list becomes
		// [nodeName, values..., nodeName], so the pattern needs the number of values plus two
		// placeholders; two values need four.
		if (args.length == 1) {
			sb.append(String.format(pattern, nodeName, convertXMLKeyword(args[0]), nodeName));
		} else {
			List<Object> copy = new ArrayList<Object>();
			copy.add(nodeName);

			for (int index = 0; index < args.length; ++index) {
				copy.add(args[index]);
			}

			copy.add(nodeName);

			sb.append(String.format(pattern, copy.toArray()));
		}
	}

	/**
	 * Null values add nothing. Strings are escaped and other types use toString, so ("id", 5)
	 * appends  id="5".
	 */
	public void GenerateSimpleXmlAttribute(StringBuilder sb, String name, Object value) {
		if (value != null) {
			if (value instanceof String)
				sb.append(String.format(" %s=\"%s\"", name, convertXMLKeyword(value)));
			else
				sb.append(String.format(" %s=\"%s\"", name, value));
		}
	}

	protected Object convertXMLKeyword(Object value) {
		if (value instanceof String) {
			String svalue = (String) value;
			// & must be replaced first, or the & of "&lt;" would be escaped again into "&amp;lt;".
			String copy = svalue.replaceAll("&", "&amp;");
			copy = copy.replaceAll("<", "&lt;");
			copy = copy.replaceAll(">", "&gt;");
			copy = copy.replaceAll("\"", "&quot;");
			return copy;
		} else {
			return value;
		}
	}

}
