/*
 * Keeps meeting comments in the "community_meetingcomment" table, keyed by commentid and grouped
 * by replyid. getContentValues and getInfoImpl convert between MeetingCommentInfoImpl and the
 * columns; the model's id maps to commentid and isdel to isdelete. The update methods upsert
 * inside a transaction synchronized on the shared database object. Reads fetch one comment, a
 * reply's comments newest first, or comments joined with author name and avatar from "users".
 * getCommentMaxTime gives the newest update time within one reply.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.IMeetingCommentProvider;
import com.cms.db.model.MeetingCommentInfoImpl;

import java.util.Collection;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class MeetingCommentProviderImpl 
		extends BaseProvider
		implements IMeetingCommentProvider
{
	/**
	 * Projection for the plain reads. getInfoImpl reads each of these by name, so a column added
	 * there must be added here too.
	 */
	final private static String[] COLUMNS = new String [] {
			"commentcontent", "createdate","commentid","replyid",
			"userid","updatetime","isdelete" ,"client",
            "attachmentids","isnew","rootid"
	};
	
	@Override
	protected <T> ContentValues getContentValues(T obj) {
		ContentValues values = new ContentValues ();
		MeetingCommentInfoImpl comment = (MeetingCommentInfoImpl)obj;
		
		values.put("commentcontent" ,comment.getCommentcontent ());
		values.put("createdate" , comment.getCreatedate());
		values.put("commentid" ,comment.getId () );
		values.put("replyid" ,comment.getReplyid ());
		values.put("userid" ,comment.getUserid ());
		values.put("updatetime" ,comment.getUpdatetime ());
		values.put("isdelete", comment.getIsdel());
        values.put("client",comment.getClient());
        values.put("attachmentids",comment.getAttids());
        values.put("isnew", comment.getIsnew());
        values.put("rootid", comment.getRootid());
		return values ;
	}

	@Override
	protected MeetingCommentInfoImpl getInfoImpl(Cursor cursor) {
		MeetingCommentInfoImpl info = new MeetingCommentInfoImpl ();
		
		info.setCommentcontent (cursor.getString ("commentcontent" ));
		info.setCreatedate(cursor.getString("createdate"));
		info.setId(cursor.getInt("commentid" ));
		info.setReplyid (cursor.getInt ("replyid"));
		info.setUserid (cursor.getInt("userid"));
		info.setUpdatetime (cursor.getString("updatetime") );
		info.setIsdel (cursor.getInt("isdelete"));
        info.setClient(cursor.getInt("client"));
        info.setAttids(cursor.getString("attachmentids"));
        info.setIsnew(cursor.getInt("isnew"));
        info.setRootid(cursor.getInt("rootid"));
		return info;
	}
    
    /**
     * Fills only the two author fields, from "username" and "avator". It is called after
     * getInfoImpl on the same row of the join in getCommentsAndUser.
     */
    public MeetingCommentInfoImpl getCommentUserInfoImpl(MeetingCommentInfoImpl info,Cursor cursor)
    {
        info.setUserName(cursor.getString("username"));
        info.setAvatar(cursor.getString("avator"));
        return info;
    }

	@Override
	public boolean existsRequestComment(int id) {
		String selection = String.format("%s=?", "commentid");
		String [] selArgs = new String [] {Integer.toString(id)};
		return existsItem("community_meetingcomment", selection, selArgs);
	}

	@Override
	public int updateRequestComment(MeetingCommentInfoImpl comment) {
		String where = String.format("%s=?", "commentid");
		String[] whereArgs = new String[]{Integer.toString(comment.getId ())};
		
		SQLiteDatabase db = this.getDb();
		synchronized (db) {
			db.beginTransaction();
			try
			{
				ContentValues values = getContentValues(comment);
				// update the existing row, insert when none matched
				int rows = updateWithTransaction(db, "community_meetingcomment", where, whereArgs, values);
				// No row had this commentid, so the same values are inserted instead.
				if(rows ==0)
				{
					rows = (int) insertWithTransaction(db, "community_meetingcomment", null, values);
				}
				// endTransaction commits after this mark; an exception before this line rolls
				// back.
				db.setTransactionSuccessful();
				return rows;
			}
			finally
			{
				db.endTransaction();
			}
		}
	}

	@Override
	public int updateRequestComments(Collection<MeetingCommentInfoImpl> comments) {
		// Null or empty input returns 0 before any transaction is opened.
		if(comments == null ||comments.size() ==0)
		{
			return 0;
		}
		
		final String where = String.format("%s=?", "commentid");
		final String[] whereArgs = new String[1];
		int i =0;
		SQLiteDatabase db = this.getDb();
		synchronized (db)
		{
			db.beginTransaction();
			try
			{
				for (MeetingCommentInfoImpl comment : comments)
				{
					ContentValues values = getContentValues(comment);
					// The shared one-slot argument array is refilled with each comment's id before
					// its update.
					whereArgs[0] = Integer. toString(comment.getId());
					int rows = updateWithTransaction(db, "community_meetingcomment", 
									where, whereArgs, values);
					if (rows == 0)
					{
						rows = (int) insertWithTransaction(db, "community_meetingcomment", null,values);
					}
					// Counts each comment whose update or insert result is non-negative. The batch
					// commits or rolls back as one.
					if (rows >= 0)
					{
						i++;
					}
				}
				db.setTransactionSuccessful();
			}
			finally
			{
				db.endTransaction();
			}
		}
		return i;
	}

	@Override
	public MeetingCommentInfoImpl getRequestCommentById(int id) {
		String selection = String.format("%s=?", "commentid");
		String [] selArgs = new String [] {Integer.toString(id)};
		
		return (MeetingCommentInfoImpl) getSingleItem("community_meetingcomment", COLUMNS, selection, selArgs, null, null, null);
	}

	@Override
	public DbResult<MeetingCommentInfoImpl> getRequestComments(int replyId) {
		String selection = String.format("%s=?", "replyid");
		String[] selArgs = new String[]{Integer.toString(replyId)};
		// Sorts the comments of one reply newest first, by createdate.
		String orderBy = String.format("%s DESC", "createdate");
		
		return getDbResult("community_meetingcomment", 
				COLUMNS, selection, selArgs, null, null, orderBy);
	}

    @Override
    public int deleteRequestComment(int id) 
    {
        final String where = String.format("%s=?", "commentid");
        final String[] whereArgs = new String[]{Integer.toString(id)};
		
        return delete("community_meetingcomment", where, whereArgs);
    }

    @Override
    public int deleteRequestComments(int... ids) {
        String where = null;
        String[] whereArgs = null;
        if (ids.length == 0)
        {
            return 0;
        }
        if (ids.length == 1)
        {
            where = String.format("%s=?", "commentid");
            whereArgs = new String[]{Integer.toString(ids[0])};
        }
        else if (ids.length > 1)
        {
            // several ids: build an "IN (...)" clause from the numeric ids
            StringBuilder sb = new StringBuilder(" IN (");
            // For ids {4,8} the clause becomes "commentid  IN (4,8)", and whereArgs stays null.
            for (int i = 0; i < ids.length; i++)
            {
                sb.append(ids[i]);
                if (i < ids.length - 1)
                {
                    sb.append(",");
                }
            }
            sb.append(")");
            
            where = String.format("%s %s", "commentid", sb.toString());
        }
        
        return delete("community_meetingcomment",  where, whereArgs);
    }

	/**
	 * A call with one plain int, such as deleteRequestComments(5), binds to this overload instead
	 * of the varargs one. It therefore deletes by replyid, removing every comment of that reply.
	 */
	@Override
	public int deleteRequestComments(int replyId) {
		String where = String.format("%s=?", "replyid");
		String[] whereArgs = new String[]{Integer.toString(replyId)};
		
		return delete("community_meetingcomment", where, whereArgs);
	}
    
    @Override
    public DbResult<MeetingCommentInfoImpl> getCommentsAndUser(int replyId)
    {
        // comments joined with the name and avatar of their authors
        final String sql = "select r.*,u.%3$s,u.%4$s from %1$s r,%2$s u where r.%5$s=u.%6$s and r.%7$s=? ";
        Object[] arrs = new Object[]{"community_meetingcomment", "users",
				"username","avator","userid"
				,"uid","replyid"};
        // The positional placeholders expand to "select r.*,u.username,u.avator from
        // community_meetingcomment r,users u where r.userid=u.uid and r.replyid=? ". Because this
        // is an inner join, a comment whose userid has no matching uid in users is left out.
        String format = String.format(sql, arrs);
        
        String[] args = new String[] {Integer.toString(replyId)};
        
        final DbResult<MeetingCommentInfoImpl> result = new DbResult<MeetingCommentInfoImpl>(0, 0); 
        rawQuery(format, args, new Callback()
        {
            @Override
            public void callback(Cursor cursor)
            {
                try
                {
                    // The count is set from all rows the join returned, before the rows are turned
                    // into records.
                    result.setCount(cursor.getCount());
                    while (cursor.moveToNext())
                    {
                        // getInfoImpl reads the comment columns from r.*, then
                        // getCommentUserInfoImpl adds the joined author columns from the same row.
                        MeetingCommentInfoImpl info = MeetingCommentProviderImpl.this.getInfoImpl(cursor);
                        info = MeetingCommentProviderImpl.this.getCommentUserInfoImpl(info, cursor);
                        result.addItem(info);
                    }
                }
                finally
                {
                    // Closing in finally releases the cursor even if building a record throws.
                    MeetingCommentProviderImpl.this.close(cursor);
                }
            }
        });
        
        return result;
    }
    
	@Override
	public String getCommentMaxTime(int replyId) {
		// The reply id is bound as an argument. When that reply has no comments, max() yields NULL
		// and the method returns null.
		String sql = "select max(updatetime) from community_meetingcomment where replyid=?";
		final String [] maxTime = new String[1];
		super.rawQuery(sql,new String[]{Integer.toString(replyId)},new Callback() 
		{
			@Override
			public void callback(Cursor cursor) {
				if(cursor.moveToNext())
				{
					maxTime[0] = cursor.getString(0);
				}
			}
		});
		return maxTime[0];
	}

}
