/*
 * Builds the reply tree for one article from locally stored comments. It indexes every comment by
 * tocommentid, takes those with tocommentid 0 as top-level, then recursively hangs each comment's
 * replies on its commentToMe list. The returned list holds only the top-level comments.
 */
package com.cms.activity.sea.request;

import com.cms.db.DBHelper;
import com.cms.db.ISeaCircleCommentProvider;
import com.cms.db.model.SeaCircleCommentInfoImpl;

import java.util.ArrayList;
import java.util.HashMap;

/***
 * 专门用来生产本地缓存Commentinfo
 * 
 */
public class CircleGenerateComment {

	public ArrayList<SeaCircleCommentInfoImpl> loadLocalArticlComment(int articleId) {
		ISeaCircleCommentProvider articleComment = DBHelper.getInstance().getProvider(ISeaCircleCommentProvider.class);
		ArrayList<SeaCircleCommentInfoImpl> commentAllList = articleComment.getAllArticleCommentWithNames(articleId);
		// 本地评论生成Map，加快访问速度
		HashMap<Integer, ArrayList<SeaCircleCommentInfoImpl>> commentToCommentMap = new HashMap<Integer, ArrayList<SeaCircleCommentInfoImpl>>();
		ArrayList<SeaCircleCommentInfoImpl> commentToArticle = new ArrayList<SeaCircleCommentInfoImpl>();

		// This is one pass over all comments; top-level comments also land in the map under key 0,
		// which is never looked up because lookups use commentid.
		for (SeaCircleCommentInfoImpl comment : commentAllList) {
			int tempCommentId = comment.tocommentid;
			if (tempCommentId == 0) {
				commentToArticle.add(comment);
			}
			// Comments with the same target are grouped in the order the provider returned them.
			ArrayList<SeaCircleCommentInfoImpl> temp = commentToCommentMap.get(tempCommentId);
			if (temp != null) {
				temp.add(comment);
			} else {
				ArrayList<SeaCircleCommentInfoImpl> newList = new ArrayList<SeaCircleCommentInfoImpl>();
				newList.add(comment);
				commentToCommentMap.put(tempCommentId, newList);
			}
		}
		loopAddToComment(commentToArticle, commentToCommentMap);
		return commentToArticle;
	}

	/**
	 * Example: A (id 5, to 0), B (id 7, to 5) and C (id 9, to 7) give A.commentToMe = [B] and
	 * B.commentToMe = [C]. The recursion depth equals the length of the reply chain.
	 */
	private void loopAddToComment(ArrayList<SeaCircleCommentInfoImpl> commentList,
			HashMap<Integer, ArrayList<SeaCircleCommentInfoImpl>> commentMap) {
		ArrayList<SeaCircleCommentInfoImpl> temp;
		for (SeaCircleCommentInfoImpl circleCommentInfoImpl : commentList) {
			temp = commentMap.get(circleCommentInfoImpl.commentid);
			if (temp != null) {
				// The list stored in the map is attached directly, so the node and the map share
				// one instance.
				circleCommentInfoImpl.commentToMe = temp;
				loopAddToComment(temp, commentMap);
			}
		}
	}

}
