/*
 * Template for IQ providers whose payload is a packet element holding repeated model elements with
 * text-only children. Subclasses supply the packet and model factories and hooks for each
 * attribute and child. parseIQ drives these hooks: packet attributes first, from the current start
 * tag, then for each model element its attributes, then each child's text, then addItem. Element
 * names come from public static ELEMENT_NAME fields on the concrete packet and model classes.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.BaseIQ;
import com.cms.xmpp.packet.BaseModel;

import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 基本IQ Provider
 * 
 */
public abstract class BaseIQProvider<P extends BaseIQ<T>, T extends BaseModel>
		implements IQProvider {

	/**
	 * 得到新的Packet
	 * 
	 * @return
	 */
	protected abstract P getNewPacket();

	/**
	 * 得到新的模型
	 * 
	 * @return
	 */
	protected abstract T getNewModel();

	/**
	 * 解析Packet属性内容
	 * 
	 * @param packet
	 * @param name
	 * @param value
	 */
	protected abstract void parsePacketAttribute(P packet, String name,
			String value);

	/**
	 * 解析Model标签内的元素节点
	 * 
	 * @param model
	 * @param name
	 * @param value
	 * @throws Exception
	 */
	protected abstract void parsePacketModelChild(T model, String name,
			String value) throws Exception;

	/**
	 * 解析Model属性内容
	 * 
	 * @param model
	 * @param elementName
	 * @param attributeName
	 * @param attributeNameSpace
	 * @param attributeType
	 * @param attributeValue
	 * @throws Exception
	 */
	protected abstract void parsePacketModelAttribute(T model,
			String elementName, String attributeName,
			String attributeNameSpace, String attributeType, String attributeValue)
			throws Exception;

	@Override
	public P parseIQ(XmlPullParser parser) throws Exception {
		P packet = getNewPacket();
		T model = getNewModel();

		// 通过反射得到类中静态字段ELEMENT_NAME的值
		String packetElementName = (String) packet.getClass()
				.getField("ELEMENT_NAME").get(null);
		// getField finds only public fields and get(null) needs the field to be static; a class
		// without such a field makes parseIQ throw before any parsing.
		String modelElementName = (String) model.getClass()
				.getField("ELEMENT_NAME").get(null);

		int eventType = parser.getEventType();
		String name = parser.getName();
		// Packet attributes are read only if the parser already sits on the packet start tag;
		// otherwise the hook is not called and scanning starts from the next event.
		if (eventType == XmlPullParser.START_TAG
				&& name.equalsIgnoreCase(packetElementName)) {

			// 获得属性数量
			int count = parser.getAttributeCount();
			for (int i = 0; i < count; i++) {
				String attributeName = parser.getAttributeName(i);
				String attributeValue = parser.getAttributeValue(i);
				parsePacketAttribute(packet, attributeName, attributeValue);
			}
		}

		while (true) {
			eventType = parser.next();

			if (eventType == XmlPullParser.START_TAG) {
				name = parser.getName();
				// Start tags that do not match the model name are passed over while their
				// descendants are still scanned, so model elements nested deeper are found too.
				if (name.equalsIgnoreCase(modelElementName)) {
					// 开始一个Model
					if (model == null) {
						model = getNewModel();
					}

					// 获得属性数量
					int count = parser.getAttributeCount();
					for (int i = 0; i < count; i++) {
						String attributeName = parser.getAttributeName(i);
						String attributeNamespace = parser.getAttributePrefix(i);
						String attributeType = parser.getAttributeType(i);
						String attributeValue = parser.getAttributeValue(i);
						parsePacketModelAttribute(model, name, attributeName,
								attributeNamespace, attributeType, attributeValue);
					}

					while (true) {
						eventType = parser.next();

						String elementName = parser.getName();
						if (eventType == XmlPullParser.START_TAG) {
							// Every start tag inside a model is read with nextText, which accepts
							// text only; a child holding its own elements makes nextText throw
							// XmlPullParserException.
							String text = parser.nextText();
							parsePacketModelChild(model, elementName, text);
						} else if (eventType == XmlPullParser.END_TAG
								&& elementName
										.equalsIgnoreCase(modelElementName)) {
							packet.addItem(model);
							model = null;
							break;
						}
					}

				}
				continue;
			} else if (eventType == XmlPullParser.END_TAG) {
				name = parser.getName();
				// Parsing returns at the packet element's end tag; other end tags outside a model
				// are ignored.
				if (name.equalsIgnoreCase(packetElementName)) {
					// 返回
					break;
				}
			}
		}

		return packet;
	}
}
