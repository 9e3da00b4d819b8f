/*
 * Stores and reads sea-circle comments in the "seacirclecomment" table, mapping rows to and from
 * SeaCircleCommentInfoImpl through getInfoImpl and getContentValues. Writes are upserts keyed by
 * commentid: each entry is first updated by that key and inserted only when no row matched, all
 * inside one transaction while holding the database object's lock. Reads either go through the
 * inherited getDbResult with the COLUMNS projection, or run a join against "seafriends" that fills
 * in author and reply-target profile fields. Deletes target one or many commentids, or the whole
 * table.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.ISeaCircleCommentProvider;
import com.cms.db.model.SeaCircleCommentInfoImpl;
import com.cms.xmpp.XmppManager;

import java.util.ArrayList;
import java.util.Collection;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * 海圈评论
 */
public class SeaCircleCommentProviderImpl extends BaseProvider implements
		ISeaCircleCommentProvider {

	/**
	 * Projection for the getDbResult reads; getInfoImpl reads each of these names back by name, so
	 * a column must appear here to be readable there.
	 */
	private static final String[] COLUMNS = new String[] {"articleid",
			"commentcontent","commentid","createtime",
			"isdel","tocommentid","touserid",
			"updatetime ","userid"};

	/**
	 * Builds one comment from the current cursor row by column name, so it does not depend on
	 * column order.
	 */
	@Override
	protected SeaCircleCommentInfoImpl getInfoImpl(Cursor cursor) {
		SeaCircleCommentInfoImpl entry = new SeaCircleCommentInfoImpl();
		entry.articleid = cursor.getInt("articleid");
		entry.commentcontent = cursor.getString("commentcontent");
		entry.commentid = cursor.getInt("commentid");
		entry.createtime = cursor.getString("createtime");
		entry.isdel = cursor.getInt("isdel");
		entry.tocommentid = cursor.getInt("tocommentid");
		entry.touserid = cursor.getInt("touserid");
		entry.updatetime = cursor.getString("updatetime ");
		entry.userid = cursor.getInt("userid");
		return entry;
	}

	/**
	 * Casts to SeaCircleCommentInfoImpl, so any other type throws ClassCastException; commentid is
	 * written too, which on the update path rewrites the key with its own value.
	 */
	@Override
	protected <T> ContentValues getContentValues(T t) {
		ContentValues values = new ContentValues();
		SeaCircleCommentInfoImpl impl = (SeaCircleCommentInfoImpl) t;
		values.put("articleid", impl.articleid);
		values.put("commentcontent", impl.commentcontent);
		values.put("commentid", impl.commentid);
		values.put("createtime", impl.createtime);
		values.put("isdel", impl.isdel);
		values.put("tocommentid", impl.tocommentid);
		values.put("touserid", impl.touserid);
		values.put("updatetime ", impl.updatetime);
		values.put("userid", impl.userid);
		return values;
	}

	@Override
	public int updateArticleComments(Collection<SeaCircleCommentInfoImpl> atts) {
		// A null or empty collection returns 0 without opening a transaction.
		int ret = 0;
		if(atts != null && atts.size() != 0){
			
			String where = String.format("%s=?", "commentid");
			// One argument array is reused for every entry; only its single slot is overwritten
			// per loop pass.
			String[] args = new String[1];
			SQLiteDatabase db = getDb();
			// Locking the shared database object serializes this transaction with the other
			// providers' blocks that lock the same object.
			synchronized (db) {
				db.beginTransaction();
				try{
					for(SeaCircleCommentInfoImpl entry : atts){
						ContentValues values = getContentValues(entry);
						args[0] = Long.toString(entry.commentid);
						// Upsert: when the update by commentid touches no row, the same values are
						// inserted; e.g. commentid 42 absent gives update 0, then an insert.
						int id = updateWithTransaction(db, "seacirclecomment", where, args, values);
						if(id == 0){
							id = (int)insertWithTransaction(db, "seacirclecomment", null, values);
						}
						// The count grows unless the insert path returns a negative value, so an
						// update that touches several rows still counts as one.
						if(id >= 0){
							ret++;
						}
					}
					db.setTransactionSuccessful();
				}finally{
					// If setTransactionSuccessful was not reached because an exception was thrown,
					// ending the transaction rolls back every entry of the batch.
					db.endTransaction();
				}
			}
		}
		return ret;
	}

	@Override
	public int updateArticleComment(SeaCircleCommentInfoImpl praise) {
		// Single-entry form of the same upsert; returns 1 on success, 0 for null input or a
		// negative insert result.
		int ret = 0;
		if(praise != null){
			String where = String.format("%s=?", "commentid");
			String[] args = new String[1];
			SQLiteDatabase db = getDb();
			synchronized (db) {
				db.beginTransaction();
				try{
					ContentValues values = getContentValues(praise);
					args[0] = Long.toString(praise.commentid);
					int id = updateWithTransaction(db, "seacirclecomment", where, args, values);
					if(id == 0){
						id = (int)insertWithTransaction(db, "seacirclecomment", null, values);
					}
					if(id >= 0){
						ret++;
					}
					db.setTransactionSuccessful();
				}finally{
					db.endTransaction();
				}
			}
		}
		return ret;
	}

	@Override
	public DbResult<SeaCircleCommentInfoImpl> getAllArticleComment(
			int... articleid) {
		String[] whereArgs = null;
		// Newest first by createtime, compared as stored text.
		String orderBy =String.format("%s" + " DESC", "createtime");
		String filter;
		// One id uses a bound placeholder; several ids are written inline, e.g. {3, 7} gives
		// "articleid  IN (3,7)".
		if(articleid.length == 1){
			filter = String.format("%s=?", "articleid");
			whereArgs = new String[]{Integer.toString(articleid[0])};
		}else{
			StringBuilder str = new StringBuilder(" IN (");
			for(int i = 0; i < articleid.length; i++){
				str.append(articleid[i]);
				if(i < articleid.length -1){
					str.append(",");
				}
			}
			str.append(")");
			filter = String.format("%s %s", "articleid" ,str.toString());
		}
		return getDbResult("seacirclecomment", COLUMNS, filter, whereArgs, null, null, orderBy);
	}

	@Override
	public ArrayList<SeaCircleCommentInfoImpl> getAllArticleCommentWithNames(int conversationId) {
		XmppManager.getInstance().getUserId();
	 	String orderBy = String.format("%s DESC", "C."+"createtime");
        String filter = String.format("%s=? and C.%s != 1 ", "articleid", "isdel");
        String[] whereArgs = {Integer.toString(conversationId)};
        // The inner join keeps only comments whose author is in seafriends with a positive id; the
        // left join on the reply target keeps comments without one, leaving those U1 fields empty.
        String table = "seacirclecomment" + " C inner join "+ "seafriends" +" U on C." + "userid" + "= U.frienduserid and U.frienduserid>0 left join " + "seafriends"+" U1 on C."+"touserid"+" = U1.frienduserid and U1.frienduserid>0";
        String group = null;
        String having = null;
        String limit = null;
        // Read back by index below, so this order is a contract with the cursor loop.
        String[] columns = {
        		"articleid",
        		"commentid",
        		"commentcontent",
        		"C." + "createtime", 
        		"tocommentid",
        		"touserid",
        		"C." + "updatetime ",
        		"C." + "userid", 
        		"U." + "friendusername",
        		"U." + "avatar",
        		"U." + "sex",
        		"U1." + "friendusername",
        		"U1." + "avatar",
        		"U1." + "sex",
        		"U." + "friendrealname",
        		"U." + "friendremarks",
        		"U1." + "friendrealname",
        		"U1." + "friendremarks"};
        SQLiteDatabase db = getDb();
        ArrayList<SeaCircleCommentInfoImpl> returnList = new ArrayList<SeaCircleCommentInfoImpl>();
        synchronized (db) {
    		
        	Cursor cursor = null;
        	try{
        		// The first argument asks for distinct rows, which collapses duplicates the joins
        		// may produce.
        		cursor = db.query(true,table, columns, filter, whereArgs, group, having, orderBy, limit);
       
        		SeaCircleCommentInfoImpl temp = null;
        		while(cursor.moveToNext()){
        			temp = new SeaCircleCommentInfoImpl();
        			temp.articleid = cursor.getInt(0);
        			temp.commentid = cursor.getInt(1);
        			temp.commentcontent = cursor.getString(2);
        			temp.createtime = cursor.getString(3);    			
        			temp.tocommentid = cursor.getInt(4);
        			temp.touserid = cursor.getInt(5);
        			temp.updatetime = cursor.getString(6);
        			temp.userid = cursor.getInt(7);
        			temp.userName = cursor.getString(8);
        			temp.avatar = cursor.getString(9);
        			temp.sex = cursor.getInt(10);
        			temp.touserName = cursor.getString(11);
        			temp.toavatar = cursor.getString(12);
        			temp.tosex = cursor.getInt(13);
        			temp.realUserName = cursor.getString(14);
        			temp.friendremarks = cursor.getString(15);
        			temp.toRealUserName = cursor.getString(16);
        			temp.toFriendremarks = cursor.getString(17);
        			// The display names are replaced by the friends' real names read from indexes
        			// 14 and 16.
        			temp.userName=temp.realUserName;
        			temp.touserName=temp.toRealUserName;
        			returnList.add(temp);
        		}
        	}finally{
        		// Closing in finally releases the cursor even when reading a row throws.
        		close(cursor);
        	}
        }
		return returnList;
	}

	@Override
	public int deleteArticleComment(int... commentid) {
		String filter = null;
		String[] whereArgs = null;
		// Same filter shape as getAllArticleComment: a placeholder for one id, an inline IN list
		// for several.
		if(commentid.length == 1){
			filter = String.format("%s=?", "commentid");
			whereArgs = new String[]{Integer.toString(commentid[0])};
		}else{
			StringBuilder str = new StringBuilder(" IN (");
			for(int i = 0; i < commentid.length; i++){
				str.append(commentid[i]);
				if(i < commentid.length -1){
					str.append(",");
				}
			}
			str.append(")");
			filter = String.format("%s %s", "commentid" ,str.toString());
		}
		return delete("seacirclecomment", filter, whereArgs);
	}

	@Override
	public int deleteArticleComments() {
		String where = null;
		String[] whereArgs = null;
		// No filter is passed, so the delete is not narrowed to any comment.
		return delete("seacirclecomment", where, whereArgs);
	}

@Override
public int deleteArticleComment(ArrayList<Integer> uset) {
	
	String filter = null;
	String[] whereArgs = null;
	int commentid=0;
	int count =uset.size();
	// List form of the varargs delete; e.g. [5, 9] gives "commentid  IN (5,9)".
	if(count == 1){
		commentid=uset.get(0);
		filter = String.format("%s=?", "commentid");
		whereArgs = new String[]{Integer.toString(commentid)};
	}else{
		StringBuilder str = new StringBuilder(" IN (");
		for(int i = 0; i < count; i++){
			str.append(uset.get(i));
			if(i < count -1){
				str.append(",");
			}
		}
		str.append(")");
		filter = String.format("%s %s", "commentid" ,str.toString());
	}
	return delete("seacirclecomment", filter, whereArgs);
	
}

	@Override
	public DbResult<SeaCircleCommentInfoImpl> getArticleCommentMaxTime(int articleid) {
		String filter = String.format("%s=?", "articleid");
		// Returns every comment of the article ordered by updatetime descending, so the first row
		// carries the latest update time; nothing limits the result to one row.
		String orderBy = String.format("%s" + " DESC", "updatetime ");
		String[] whereArgs = new String[]{Integer.toString(articleid)};
		return getDbResult("seacirclecomment", COLUMNS, filter, whereArgs, null, null, orderBy);
	}
}
