/*
 * Query IQ in the article praise namespace that relies on BaseIQ to serialize its
 * ArticlePraiseInfo items in order.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.ArticlePraiseInfo;

public class ArticlePraisePacket extends BaseIQ<ArticlePraiseInfo> {
    public static final String ELEMENT_NAME = "query";
    public static final String NAME_SPACE = "mos:iq:articlepraise";


    public ArticlePraisePacket() {
        super(ELEMENT_NAME, NAME_SPACE);
    }


}
