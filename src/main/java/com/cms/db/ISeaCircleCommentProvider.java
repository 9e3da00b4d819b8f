/*
 * Declares storage for circle-article comments (SeaCircleCommentInfoImpl), fetched or deleted by
 * article ids and saved singly or in a collection.
 */
package com.cms.db;

import com.cms.db.model.SeaCircleCommentInfoImpl;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Description:存储模块处理圈子评论的接口
 *
 */
public interface ISeaCircleCommentProvider {

    int deleteArticleComment(int... ArticleIds);

    /**
     * This overload serves callers holding an ArrayList<Integer>; a list argument cannot bind to
     * int..., so the two overloads never clash.
     */
    int deleteArticleComment(ArrayList<Integer> ArticleIds);


    DbResult<SeaCircleCommentInfoImpl> getAllArticleComment(int... articleiids);

    ArrayList<SeaCircleCommentInfoImpl> getAllArticleCommentWithNames(int articleid);

    int updateArticleComment(SeaCircleCommentInfoImpl articlecomments);

    int updateArticleComments(
            Collection<SeaCircleCommentInfoImpl> ArticleComments);

    DbResult<SeaCircleCommentInfoImpl> getArticleCommentMaxTime(int commentId);

    int deleteArticleComments();
}
