/*
 * Query IQ in the article comment namespace whose body is just the ArticleCommentsInfo items that
 * BaseIQ writes.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.ArticleCommentsInfo;

public class ArticleCommentPacket extends BaseIQ<ArticleCommentsInfo> {
    public static final String ELEMENT_NAME = "query";
    public static final String NAME_SPACE = "mos:iq:articlecomment";



    public ArticleCommentPacket() {
        super(ELEMENT_NAME, NAME_SPACE);
    }
}
