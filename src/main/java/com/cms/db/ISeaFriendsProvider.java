/*
 * Declares storage for friend records (SeaFirendInfoImpl): listing all, some ids or by keyword,
 * single lookups by id or by uerId, and field-level updates of remark name, real name, album
 * background and avatar. Deletes come singly, by several ids or in full.
 */
package com.cms.db;

import com.cms.activity.sea.adapter.SearchResultInfo;
import com.cms.db.model.SeaFirendInfoImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Description: 存储模块处理朋友圈的接口
 *
 */
public interface ISeaFriendsProvider {

    /**
     * 获取好友
     */
    DbResult<SeaFirendInfoImpl> getFriendUsers();

    /**
     * 获取好友
     *
     * @param ids
     * @return
     */
    DbResult<SeaFirendInfoImpl> getFriendUsers(int... ids);

    /**
     * Returns a List instead of a DbResult; a call with no arguments resolves to the no-argument
     * overload rather than to the empty varargs form.
     */
    List<SeaFirendInfoImpl> getFriendUsers(String keyword);


    /**
     * 查询指定好友
     *
     * @param id
     * @return
     */
    SeaFirendInfoImpl getSeaFirendInfoImpl(int id);


    /**
     * 更新好友信息
     */
    int updateFriendUser(
            SeaFirendInfoImpl firendInfoImpl);


    /**
     * 删除好友记录
     */
    int deleteFriendUser(int firendId);

    /**
     * 删除好友记录
     *
     * @param ids
     */
    int deleteFriendUsers(int... ids);

    /**
     * 删除所有好友记录
     */
    int deleteAllFriendUsers();

    /**
     * 跟新备注名
     */
    int updateFriendUserRemarkName(int firendId, int uerId, String remarkName);

    /**
     * 跟新真实名
     */
    int updateFriendUserRealName(int firendId, int uerId, String realName);

    /**
     * 更新封面
     */
    int updateFriendUserAlbumBg(int uerId, int firendId, String albumBg);


    /**
     * 更新头像
     */
    int updateFriendUserAvatar(int firendId, int uerId, String avatar);

    /**
     * This keyword search returns an ArrayList of SearchResultItemInfo rather than friend records.
     */
    ArrayList<SearchResultInfo.SearchResultItemInfo> getFriendsByKeyword(String keyword);

    /**
     * Takes no filter and returns a List of friend records.
     */
    List<SeaFirendInfoImpl> getStarFriendUsers();

    /**
     * 查询指定好友 通过uerId
     *
     * @param uerId
     * @return
     */
    SeaFirendInfoImpl getSeaFirendInfoImplBy(int uerId);

    /**
     * 批量更新好友信息
     */
    int updateFriendUsers(Collection<SeaFirendInfoImpl> firendInfoImpls);


}
