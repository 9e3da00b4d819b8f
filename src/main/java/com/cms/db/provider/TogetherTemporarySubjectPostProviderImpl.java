/*
 * Stores reply posts of temporary threads in corptogether_temportary_subject_posts and reads them
 * back, keyed by postId. getContentValues and getInfoImpl map
 * TogetherTemportarySubjectPostInfoImpl to and from rows using the names in COLUMNS, which
 * BaseProvider's insert, update and query helpers call. A batch method upserts posts in one
 * transaction under the database object's lock. One raw query joins the users table to fetch a
 * post by thread and globalNO together with the poster's username and avator, then returns a fresh
 * copy of the first match.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.common.Util;
import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.ITogetherTemporarySubjectPostProvider;
import com.cms.db.model.TogetherTemportarySubjectPostInfoImpl;

import java.util.Collection;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * 临时同工堂帖子回复
 * 
 */
public class TogetherTemporarySubjectPostProviderImpl extends BaseProvider implements ITogetherTemporarySubjectPostProvider {
    
    /**
     * Ten columns, the same ones getContentValues writes; note the casing of attachmentIds and
     * globalNO, and that the thread id lives in theradId.
     */
    private static final String[] COLUMNS = new String[] {"attachmentIds","client","contents","createDate","globalNO","isDel","postId","theradId","updateTime","userId"};

	@Override
	protected <T> ContentValues getContentValues(T info) {
		ContentValues values = new ContentValues();
		TogetherTemportarySubjectPostInfoImpl infoImpl = (TogetherTemportarySubjectPostInfoImpl) info;
        values.put("attachmentIds", infoImpl.getAttachmentids());
        values.put("client", infoImpl.getClient());
        values.put("contents", infoImpl.getContents());
        values.put("createDate", infoImpl.getCreatedate());
        values.put("globalNO", infoImpl.getGlobalno());
        values.put("isDel", infoImpl.getIsdel());
        values.put("postId", infoImpl.getPostId());
        // getThreadId is written to the column spelled theradId, the name the join's where clause
        // uses.
        values.put("theradId", infoImpl.getThreadId());
        values.put("updateTime", infoImpl.getUpdatetime());
        values.put("userId", infoImpl.getUserid());
 
		return values;
	}

	
	@Override
	protected TogetherTemportarySubjectPostInfoImpl getInfoImpl(Cursor c) {
		// Reads only the post columns; username and avator come from the joined users row and are
		// added separately by getUserName.
		TogetherTemportarySubjectPostInfoImpl role = new TogetherTemportarySubjectPostInfoImpl();
        role.setAttachmentids(c.getString("attachmentIds"));
        role.setClient(c.getInt("client"));
        role.setContents(c.getString("contents"));
        role.setCreatedate(c.getString("createDate"));
        role.setGlobalno(c.getInt("globalNO"));
        role.setIsdel(c.getInt("isDel"));
        role.setPostId(c.getInt("postId"));
        role.setThreadId(c.getInt("theradId"));
        role.setUpdatetime(c.getString("updateTime"));
        role.setUserid(c.getInt("userId"));
		return role;
	}

    /**
     * Only valid on a cursor from the join in getForumPostInfoByGlobalNo, which adds the users
     * columns username and avator; when the left join finds no matching user, these columns are
     * NULL in the row.
     */
    private TogetherTemportarySubjectPostInfoImpl getUserName(
            TogetherTemportarySubjectPostInfoImpl infoImpl, Cursor c) {
        infoImpl.setUserName(c.getString("username"));
        infoImpl.setAvator(c.getString("avator"));
        return infoImpl;
    }

	 @Override
	    public  TogetherTemportarySubjectPostInfoImpl getForumSubjectPostInfoById(int postId) {
	        String selection = "postId=?";
	        // postId is bound as text to the single placeholder.
	        String[] selectionArgs = new String[]{Integer.toString(postId)};
	        return getSingleItem("corptogether_temportary_subject_posts",COLUMNS,selection,selectionArgs,null,null,null);
	    }

	    @Override
	    public int updateForumSubjectPosts(Collection<TogetherTemportarySubjectPostInfoImpl> signLists) {
	        // Upsert batch keyed on postId: each post is updated first and inserted when no row
	        // changed.
	        String whereClause = "postId=?";
	        String[] whereArgs = new String[1];
	        SQLiteDatabase db = getDb();
	        int success=0;
	        synchronized (db)
	        {
	            db.beginTransaction();
	            try
	            {
	                for (TogetherTemportarySubjectPostInfoImpl log : signLists)
	                {
	                    whereArgs[0] = Integer.toString(log.getPostId());
	                    long result = updateWithTransaction(db,"corptogether_temportary_subject_posts", whereClause, whereArgs, log);
	                    // An update count of 0 means no post with this postId exists yet, so the
	                    // post is inserted.
	                    if(result==0)
	                    {
	                        result=insertWithTransaction(db,"corptogether_temportary_subject_posts",null,log);
	                    }
	                    // Updated and inserted posts are both counted; only a negative result is
	                    // not.
	                    if(result>=0)
	                    {
	                        success++;
	                    }
	                }
	                // Reached only when no item threw, so a failure rolls back every post in the
	                // batch.
	                db.setTransactionSuccessful();
	            }
	            finally
	            {
	                db.endTransaction();
	            }
	        }
	        return success;
	    }

	    @Override
	    public int updateForumSubjectPost(TogetherTemportarySubjectPostInfoImpl info) {
	        // Plain update keyed on postId; a missing post is not inserted, unlike
	        // updateForumSubjectPosts.
	        String selection="postId=?";
	        String[] args=new String[]{Integer.toString(info.getPostId())};
	        return update("corptogether_temportary_subject_posts",selection,args,info);
	    }

	    @Override
	    public int deleteForumSubjectPosts(int... postIds) {
	        // Empty input returns 0 with no delete call; otherwise the ids are written into the
	        // clause, so {12} gives postId=12.
	        if(postIds.length==0){
	            return 0;
	        }
	        StringBuilder selection=new StringBuilder();
	        if(postIds.length==1){
	            selection.append("postId").append("=").append(postIds[0]);
	        }else if(postIds.length>1){
	            selection.append("postId");
	            selection.append(" IN (").append(Util.arrayJoin(",",postIds)).append(")");
	        }
	        return delete("corptogether_temportary_subject_posts",selection.toString(),null);
	    }
	    @Override
	    public TogetherTemportarySubjectPostInfoImpl getForumPostInfoByGlobalNo(int theadId,int GlobalNo)
		{
	        StringBuffer sb = new StringBuffer();
		    // Builds select a.*, b.username, b.avator from the posts table a left join users b on
		    // a.userId = b.uid where a.theradId=?; the left join keeps the post even when no users
		    // row has that uid.
		    sb.append("select ").append("a").append(".*,").append("b").append(".").append("username").append(",").append("b").append(".").append("avator")
		    .append(" from ").append("corptogether_temportary_subject_posts").append(" ").append("a").append(" left join ")
		    .append("users").append(" ").append("b").append(" ").append(" on ")
		    .append("a").append(".").append("userId").append("=")
		    .append(" ").append("b").append(".").append("uid").append(" where ")
		    .append("a").append(".").append("theradId").append("=? ");
			// globalNO is the second placeholder, so args lists the thread id before the number.
			sb.append(" and ").append("a").append(".").append("globalNO").append("=?");
	        String[] args =  new String[]{Integer.toString(theadId),Integer.toString(GlobalNo)};
	      
	        // Accumulator that the callback fills; each row is mapped by getInfoImpl and then
	        // given the user fields.
	        final DbResult<TogetherTemportarySubjectPostInfoImpl> res=new DbResult<TogetherTemportarySubjectPostInfoImpl>(0,0);
	        rawQuery(sb.toString(),args,new Callback()
	        {
	            @Override
	            public void callback(Cursor cursor)
	            {
	                while (cursor.moveToNext())
	                {
	                    TogetherTemportarySubjectPostInfoImpl commentInfo = getInfoImpl(cursor);
	                    commentInfo = getUserName(commentInfo, cursor);
	                    res.addItem(commentInfo);
	                }
	            }
	        });
	        TogetherTemportarySubjectPostInfoImpl subjectPostInfo = null;
	        List<TogetherTemportarySubjectPostInfoImpl> list = res.getList();
	        // When the list is null or empty the method returns null; otherwise only the first row
	        // is used, even if several posts share the thread and globalNO.
	        if (list != null && list.size() > 0 )
	        {
	            subjectPostInfo = list.get(0);
	            // Returns a new object copied field by field rather than the one held in res.
	            return converTo(subjectPostInfo);
	        }
	        return null;
		}
	 
		 /**
		  * Copies the ten post fields plus userName and avator into a new instance.
		  */
		 private TogetherTemportarySubjectPostInfoImpl converTo(TogetherTemportarySubjectPostInfoImpl from){
		        TogetherTemportarySubjectPostInfoImpl to = new TogetherTemportarySubjectPostInfoImpl();
		        to.setAttachmentids(from.getAttachmentids());
		        to.setClient(from.getClient());
		        to.setContents(from.getContents());
		        to.setCreatedate(from.getCreatedate());
		        to.setGlobalno(from.getGlobalno());
		        to.setIsdel(from.getIsdel());
		        to.setPostId(from.getPostId());
		        to.setThreadId(from.getThreadId());
		        to.setUpdatetime(from.getUpdatetime());
		        to.setUserid(from.getUserid());
		        to.setUserName(from.getUserName());
		        to.setAvator(from.getAvator());
		        return to;
		    }


}
