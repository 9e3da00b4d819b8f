/*
 * Declares storage for circle articles (SeaCircleInfoImpl), with per-user id and time bounds,
 * paging before an article id, and deletes by ids, by user or in full.
 */
package com.cms.db;

import com.cms.db.model.SeaCircleInfoImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:存储模块处理圈子的接口
 *
 */
public interface ISeaCircleProvider {

    int deleteArticle(int... ArticleIds);

    int deleteArticle(ArrayList<Integer> ArticleIds);


    DbResult<SeaCircleInfoImpl> getArticle(int... articleids);

    /**
     * Two int arguments resolve to this fixed-arity overload, not the varargs one above, so the
     * result is a List, not a DbResult.
     */
    List<SeaCircleInfoImpl> getArticle(int userId, int articleid);

    int updateArticle(ArrayList<SeaCircleInfoImpl> article);


    DbResult<SeaCircleInfoImpl> getArticleMaxTime(int userId);

    String getMaxUpdateTime(int userId);

    int getMinArticleId(int userId);

    int getMaxArticleId(int userId);


    int deleteArticles();

    DbResult<SeaCircleInfoImpl> getArticlesBeforeId(int userid, int articleId, String isNew);

    int deleteMyArticles(int userId);
}
