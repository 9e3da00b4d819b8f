/*
 * Declares storage for circle-article praise records (SeaCirclePraisenfoImpl): reading by article
 * ids, saving singly or as a collection, and three deletes of differing scope.
 */
package com.cms.db;

import com.cms.db.model.SeaCirclePraisenfoImpl;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Description:存储模块处理圈子赞的接口
 *
 */
public interface ISeaCirclePraiseProvider {

    int deleteArticlePraise(int ArticleIds, int PraiseMam);

    int deleteArticlePraises(int ArticleId);

    /**
     * Takes no filter, unlike the two deletes above it.
     */
    int deleteArticlePraises();

    DbResult<SeaCirclePraisenfoImpl> getAllArticlePraise(int... articleiids);

    ArrayList<SeaCirclePraisenfoImpl> getAllArticlePraiseWithNames(int articleid);


    int updateArticlePraise(SeaCirclePraisenfoImpl articlecomments);

    int updateArticlePraises(
            Collection<SeaCirclePraisenfoImpl> ArticlePraises);

}
