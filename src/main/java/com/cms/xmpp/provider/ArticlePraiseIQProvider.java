package com.cms.xmpp.provider;

import com.cms.xmpp.packet.ArticlePraisePacket;
import com.cms.xmpp.packet.model.ArticlePraiseInfo;

/**
 * Supplies BaseIQProvider with the packet, the model and the attribute hook for the praise
 * (mos:iq:articlepraise) replies of the colleague circle, so a reply comes back as the
 * ArticlePraisePacket its callers test for.
 */
public class ArticlePraiseIQProvider extends BaseIQProvider<ArticlePraisePacket, ArticlePraiseInfo> {
	@Override
	protected ArticlePraisePacket getNewPacket() {
		return new ArticlePraisePacket();
	}

	@Override
	protected ArticlePraiseInfo getNewModel() {
		return new ArticlePraiseInfo();
	}

	@Override
	protected void parsePacketAttribute(ArticlePraisePacket packet, String name, String value) {
	}

	@Override
	protected void parsePacketModelChild(ArticlePraiseInfo model, String name, String value) throws Exception {
	}

	@Override
	protected void parsePacketModelAttribute(ArticlePraiseInfo model, String elementName, String attributeName,
			String attributeNameSpace, String attributeType, String attributeValue) throws Exception {
		if (attributeName.equalsIgnoreCase(ArticlePraiseInfo.ATTRIBUTE_ISADD))
			model.setIsadd(Integer.parseInt(attributeValue));
		else if (attributeName.equalsIgnoreCase(ArticlePraiseInfo.ATTRIBUTE_ISDEL))
			model.setIsdel(Integer.parseInt(attributeValue));
		else if (attributeName.equalsIgnoreCase(ArticlePraiseInfo.ATTRIBUTE_ARTICLEID))
			model.setArticleid(Integer.parseInt(attributeValue));
	}
}
