/*
 * Declares the storage contract for chat-group records (SeaChatMessageGroupInfoImpl), keyed by int
 * id: reading all or one, saving one or a collection, renaming, and deleting one, several or all.
 */
package com.cms.db;

import com.cms.db.model.SeaChatMessageGroupInfoImpl;

import java.util.Collection;

public interface ISeaChatMessageGroupProvider {

    DbResult<SeaChatMessageGroupInfoImpl> getChatMessageGroupInfoImpls();

    SeaChatMessageGroupInfoImpl getChatMessageGroupInfoImpl(int id);

    int updateSeaChatMessageGroupInfoImpl(
            SeaChatMessageGroupInfoImpl chatMessageGroupInfoImpl);

    int deleteChatMessageGroupInfoImpl(int id);

    int deleteAllChatMessageGroupInfoImpls();

    int updateGroupName(int groupId, String groupName);

    int updateChatMessageGroupInfos(
            Collection<SeaChatMessageGroupInfoImpl> chatMessageGroupInfos);

    int deleteGroups(int... ids);
}
