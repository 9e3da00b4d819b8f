/*
 * Query IQ in the user article namespace; BaseIQ writes each added ArticlesInfo item as its body.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.ArticlesInfo;

public class ArticlePacket extends BaseIQ<ArticlesInfo> {
    public static final String ELEMENT_NAME = "query";
    public static final String NAME_SPACE = "mos:iq:userarticle";



    public ArticlePacket() {
        super(ELEMENT_NAME, NAME_SPACE);
    }
}
