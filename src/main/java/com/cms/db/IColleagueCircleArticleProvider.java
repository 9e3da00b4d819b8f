/*
 * Declares article operations: a batch update, lookups by one or several ids, praise and
 * collection state for a user, id and update-time bounds, and deletes.
 */
package com.cms.db;

import com.cms.db.model.ColleagueCircleArticleInfoImpl;
import java.util.ArrayList;
import java.util.List;

/**
 * Deprecated. Declares the methods its provider implements.
 */
@Deprecated
public interface IColleagueCircleArticleProvider{
	int updateArticle(ArrayList<ColleagueCircleArticleInfoImpl> atts);

	DbResult<ColleagueCircleArticleInfoImpl> getArticle(int... id);

	int transmitArticle(int... id);

	int praiseStateArticle(ColleagueCircleArticleInfoImpl articleInfo, int userId);

	int collectionStateArticle(ColleagueCircleArticleInfoImpl articleInfo, int userId);

	ArrayList<ColleagueCircleArticleInfoImpl> getAttsBeforeTime(int articleId, int pageNum, String searchKey);

	String getDutyName(int userId);

	DbResult<ColleagueCircleArticleInfoImpl> getArticleMaxTime();

	int deleteArticle(ArrayList<Integer> artIds);

	int praiseArticle(int... articleId);

	int unPraiseArticle(int... articleId);

	int getMaxArticleId();

	int getMinArticleId();

	String getMaxUpdateTime();

	int deleteArticles();

	/**
	 * A single-int call such as getArticle(7) resolves here and returns a List, since non-varargs
	 * methods are matched before the varargs overload returning DbResult.
	 */
	List<ColleagueCircleArticleInfoImpl> getArticle(int articleid);
}
