/*
 * Declares storage for chat messages (SeaChatMessageInfoImpl). The single lookup and the history
 * queries take an isGroup flag alongside the ids, so a numeric id is always read together with
 * that flag.
 */
package com.cms.db;

import com.cms.activity.sea.request.SearchTask;
import com.cms.db.model.SeaChatMessageInfoImpl;

import java.util.Collection;

public interface ISeaChatMessageProvider {


    DbResult<SeaChatMessageInfoImpl> getChatMessageInfoImpls();

    SeaChatMessageInfoImpl getChatMessageInfoImpl(int id, boolean isGroup);

    int updateSeaChatMessageInfoImpl(
            SeaChatMessageInfoImpl chatMessageInfoImpl);

    int deleteChatMessageInfoImpl(int id);

    int deleteAllChatMessageInfoImpls();

    int updateChatMessageInfos(Collection<SeaChatMessageInfoImpl> chatMessageInfos);

    long getMaxChatLastHistoryId(int baseId, int id, boolean isGroup);

    long getMinChatLastHistoryId(int baseId, int id, boolean isGroup);

    /**
     * The lastHistoryId here is a long, the same type the max and min history-id methods above
     * return; count and isUp go with it to select the page.
     */
    DbResult<SeaChatMessageInfoImpl> getChatHistoies(int baseId, int id, long lastHistoryId, int count, boolean isGroup, boolean isUp);

    SearchTask.ChatHistoryProviderResult getChatSearchResult(String keyword);

    int deleteChatMessageInfoImpl(int baseId, int chatId);

    int deleteChatMessageInfoImplBy(int chatType);

    long getMaxChatLastHistoryId();
}
