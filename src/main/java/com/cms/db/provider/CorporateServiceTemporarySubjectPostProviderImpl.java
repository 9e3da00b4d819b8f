/*
 * Stores and reads temporary subject posts in corporateservice_temportary_subject_posts, keyed by
 * postId, through BaseProvider's query, update and delete helpers. getContentValues and
 * getInfoImpl map between the model and the ten table columns. getForumPostInfoByGlobalNo instead
 * runs a raw join with the users table: getInfoImpl fills the post columns, then getUserName adds
 * the poster's username and avator.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.common.Util;
import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.ICorporateServiceTemporarySubjectPostProvider;
import com.cms.db.model.CorporateServiceTemportarySubjectPostInfoImpl;

import java.util.Collection;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class CorporateServiceTemporarySubjectPostProviderImpl extends BaseProvider implements ICorporateServiceTemporarySubjectPostProvider {

	/**
	 * Lists the same ten columns that getContentValues writes; it is the projection for reads
	 * through getSingleItem.
	 */
	private static final String[] COLUMNS = {
			"attachmentIds",
			"client",
			"contents",
			"createDate",
			"globalNO",
			"isDel",
			"postId",
			"theradId",
			"updateTime",
			"userId"
			
			};
    /**
     * The argument is cast to the post model, so any other type fails with a ClassCastException.
     */
    @Override
    protected <T> ContentValues getContentValues(T t) {
        ContentValues values = new ContentValues();
        CorporateServiceTemportarySubjectPostInfoImpl postImpl = (CorporateServiceTemportarySubjectPostInfoImpl) t;

        values.put("attachmentIds", postImpl.getAttachmentids());
        values.put("client", postImpl.getClient());
        values.put("contents", postImpl.getContents());
        values.put("createDate", postImpl.getCreatedate());
        values.put("globalNO", postImpl.getGlobalno());
        values.put("isDel", postImpl.getIsdel());
        values.put("postId", postImpl.getPostId());
        values.put("theradId", postImpl.getThreadId());
        values.put("updateTime", postImpl.getUpdatetime());
        values.put("userId", postImpl.getUserid());
        return values;
    }

    /**
     * Reads only the post's own columns from the current row and leaves username and avator unset.
     */
    @Override
    protected CorporateServiceTemportarySubjectPostInfoImpl getInfoImpl(Cursor cursor) {
    	CorporateServiceTemportarySubjectPostInfoImpl postImpl = new CorporateServiceTemportarySubjectPostInfoImpl();

        postImpl.setAttachmentids(cursor.getString("attachmentIds"));
        postImpl.setClient(cursor.getInt("client"));
        postImpl.setContents(cursor.getString("contents"));
        postImpl.setCreatedate(cursor.getString("createDate"));
        postImpl.setGlobalno(cursor.getInt("globalNO"));
        postImpl.setIsdel(cursor.getInt("isDel"));
        postImpl.setPostId(cursor.getInt("postId"));
        postImpl.setThreadId(cursor.getInt("theradId"));
        postImpl.setUpdatetime(cursor.getString("updateTime"));
        postImpl.setUserid(cursor.getInt("userId"));

        return postImpl;
    }
    /**
     * Only the joined query in getForumPostInfoByGlobalNo selects username and avator, so this
     * suits rows from that cursor alone.
     */
    private CorporateServiceTemportarySubjectPostInfoImpl getUserName(CorporateServiceTemportarySubjectPostInfoImpl postInfo, Cursor cursor){
    	postInfo.setUserName(cursor.getString("username"));
    	postInfo.setAvator(cursor.getString("avator"));
		return postInfo;
	}

	@Override
	public CorporateServiceTemportarySubjectPostInfoImpl getForumSubjectPostInfoById(int postId) {
		 String selection = "postId" + "=?";
	        String[] selectionArgs = new String[] { Integer.toString(postId) };
	        return getSingleItem("corporateservice_temportary_subject_posts", COLUMNS, selection, selectionArgs, null, null, null);    
	}


	/**
	 * Upserts a batch in one transaction keyed on postId: it updates first, inserts when no row
	 * was updated, and counts each non-negative result. The commit happens only if the loop
	 * finishes; an exception leaves the transaction unmarked, so endTransaction rolls everything
	 * back.
	 */
	@Override
	public int updateForumSubjectPosts(
			Collection<CorporateServiceTemportarySubjectPostInfoImpl> posts) {
			 String whereClause = "postId" + "=?";
		        String[] whereArgs = new String[1];
		        SQLiteDatabase db = getDb();
		        synchronized (db) {
		            db.beginTransaction();
		            int ret = 0;
		            try {
		                for (CorporateServiceTemportarySubjectPostInfoImpl group : posts) {
		                    whereArgs[0] = Integer.toString(group.getPostId());
		                    long row = updateWithTransaction(db, "corporateservice_temportary_subject_posts", whereClause,
		                            whereArgs, group);
		                    if (row == 0) {
		                        row = insertWithTransaction(db, "corporateservice_temportary_subject_posts", null, group);
		                    }
		                    if (row >= 0) {
		                        ret += 1;
		                    }
		                }
		                db.setTransactionSuccessful();
		            } finally {
		                db.endTransaction();
		            }
		            return ret;
		        }
	}


	/**
	 * Updates one post by postId, without the insert fallback of the batch method.
	 */
	@Override
	public int updateForumSubjectPost(
			CorporateServiceTemportarySubjectPostInfoImpl post) {
		 String whereClause = "postId" + "=?";
	        String[] whereArgs = new String[] { Integer.toString(post.getPostId()) };
	        return update("corporateservice_temportary_subject_posts", whereClause, whereArgs, post);
	}


	/**
	 * Empty input returns 0 at once; one id becomes postId=id, and several become postId IN (...)
	 * joined by Util.arrayJoin.
	 */
	@Override
	public int deleteForumSubjectPosts(int... postIds) {
		if (postIds.length == 0) {
			return 0;
		}
		StringBuilder whereClause = new StringBuilder();
        if (postIds.length == 1) {
            whereClause.append("postId").append("=")
                    .append(postIds[0]);
        } else if (postIds.length > 1) {
            whereClause.append("postId");
            whereClause.append(" IN (").append(Util.arrayJoin(",", postIds)).append(")");
        }
        return delete("corporateservice_temportary_subject_posts", whereClause.toString(), null);
	}

	/**
	 * Finds the post with a given globalNO within a thread. The left join keeps posts whose userId
	 * has no users row, and on those username and avator come back null.
	 */
	@Override
    public CorporateServiceTemportarySubjectPostInfoImpl getForumPostInfoByGlobalNo(int threadId, int GlobalNo) {

		CorporateServiceTemportarySubjectPostInfoImpl subjectPostInfoImpl = null;
		
		StringBuffer sb = new StringBuffer();
		
		sb.append("select a.*,b.").append("username").append(",b.").append("avator")
		.append(" from ").append("corporateservice_temportary_subject_posts").append(" a left join ")
		.append("users").append(" b ").append(" on a.").append("userId")
		.append("=").append(" b.").append("uid").append(" where a.").append("theradId")
		.append("=? ");
		
		sb.append(" and a.").append("globalNO").append("=?");
		
		// Arguments bind in order: threadId to a.theradId, then GlobalNo to a.globalNO.
		String[] args = new String[]{ Integer.toString(threadId), Integer.toString(GlobalNo)};
		final DbResult<CorporateServiceTemportarySubjectPostInfoImpl> res = new DbResult<CorporateServiceTemportarySubjectPostInfoImpl>(0, 0);
		
		
    	  rawQuery(sb.toString(), args,
    			  new Callback() {
  				
  				@Override
  				public void callback(Cursor cursor) {
  					while (cursor.moveToNext()) {
  						CorporateServiceTemportarySubjectPostInfoImpl commentInfo = getInfoImpl(cursor);
  						commentInfo = getUserName(commentInfo,cursor);
  						res.addItem(commentInfo);
                    }
  				}
  			});
    	  
    	  
    	  // Only the first matching row is used; with no match, the method returns null.
    	  if(res.getList() != null && res.getList().size() > 0){
    		  
			 CorporateServiceTemportarySubjectPostInfoImpl  to = res.getList().get(0);
			 subjectPostInfoImpl = converTo(to);
		}
  		return subjectPostInfoImpl;
	}
	
	/**
	 * Builds a new model and copies all twelve fields onto it: the ten post columns plus username
	 * and avator.
	 */
	private CorporateServiceTemportarySubjectPostInfoImpl converTo(CorporateServiceTemportarySubjectPostInfoImpl mObj){
		CorporateServiceTemportarySubjectPostInfoImpl to = new CorporateServiceTemportarySubjectPostInfoImpl();
		
		to.setAttachmentids(mObj.getAttachmentids());
		to.setClient(mObj.getClient());
		to.setContents(mObj.getContents());
		to.setCreatedate(mObj.getCreatedate());
		to.setGlobalno(mObj.getGlobalno());
		to.setIsdel(mObj.getIsdel());
		to.setPostId(mObj.getPostId());
		to.setThreadId(mObj.getThreadId());
		to.setUpdatetime(mObj.getUpdatetime());
		to.setUserid(mObj.getUserid());
		to.setUserName(mObj.getUserName());
		to.setAvator(mObj.getAvator());
		return to;
	}

}
