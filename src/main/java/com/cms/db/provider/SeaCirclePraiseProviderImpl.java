/*
 * Stores and reads sea-circle praises (likes) in the "seacirclepraise" table, where a praise is
 * identified by the pair of articleid and userid. getInfoImpl and getContentValues map rows to and
 * from SeaCirclePraisenfoImpl for the inherited read and delete helpers. Writes are upserts on
 * that pair, updating first and inserting when nothing matched, inside one transaction under the
 * database object's lock. A join read adds friend profile fields, and deletes work per pair, per
 * article or on the whole table.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.ISeaCirclePraiseProvider;
import com.cms.db.model.SeaCirclePraisenfoImpl;

import java.util.ArrayList;
import java.util.Collection;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * 海圈点赞
 */
public class SeaCirclePraiseProviderImpl extends BaseProvider implements
		ISeaCirclePraiseProvider {

	/**
	 * Projection for getAllArticlePraise; getInfoImpl reads these names back by name.
	 */
	private static final String[] COLUMNS = new String[] {
			"articleid", "isdel",
			"userid", "username" };

	@Override
	protected SeaCirclePraisenfoImpl getInfoImpl(Cursor cursor) {
		SeaCirclePraisenfoImpl entry = new SeaCirclePraisenfoImpl();
		entry.articleid = cursor.getInt("articleid");
		entry.isdel = cursor.getInt("isdel");
		entry.userid = cursor.getInt("userid");
		entry.userName = cursor.getString("username");
		return entry;
	}

	/**
	 * Casts to SeaCirclePraisenfoImpl, so any other type throws ClassCastException.
	 */
	@Override
	protected <T> ContentValues getContentValues(T t) {
		ContentValues values = new ContentValues();
		SeaCirclePraisenfoImpl impl = (SeaCirclePraisenfoImpl) t;
		values.put("articleid", impl.articleid);
		values.put("isdel", impl.isdel);
		values.put("userid", impl.userid);
		values.put("username", impl.userName);
		return values;
	}

	@Override
	public int updateArticlePraises(Collection<SeaCirclePraisenfoImpl> atts) {
		int ret = 0;
		// A null or empty collection returns 0 and opens no transaction.
		if (atts != null && atts.size() != 0) {

			String where = String.format("%s=? and %s=?",
					"articleid",
					"userid");
			String[] args = new String[2];
			SQLiteDatabase db = getDb();
			synchronized (db) {
				db.beginTransaction();
				try {
					for (SeaCirclePraisenfoImpl entry : atts) {
						ContentValues values = getContentValues(entry);
						args[0] = Long.toString(entry.articleid);
						args[1] = Long.toString(entry.userid);
						// Upsert on the (articleid, userid) pair, e.g. article 10 and user 4 with
						// no row gives update 0, then an insert.
						int id = updateWithTransaction(db,
								"seacirclepraise", where, args, values);
						if (id == 0) {
							id = (int) insertWithTransaction(db,
									"seacirclepraise", null, values);
						}
						// Counts each entry once unless the insert path returns a negative value.
						if (id >= 0) {
							ret++;
						}
					}
					db.setTransactionSuccessful();
				} finally {
					// Without setTransactionSuccessful, for example after an exception, ending the
					// transaction rolls back the whole batch.
					db.endTransaction();
				}
			}
		}
		return ret;
	}

	@Override
	public int updateArticlePraise(SeaCirclePraisenfoImpl praise) {
		// Single-entry upsert; returns 1 on success, 0 for null or a negative insert result.
		int ret = 0;
		if (praise != null) {
			String where = String.format("%s=? and %s=?",
					"articleid",
					"userid");
			String[] args = new String[2];
			SQLiteDatabase db = getDb();
			synchronized (db) {
				db.beginTransaction();
				try {
					ContentValues values = getContentValues(praise);
					args[0] = Long.toString(praise.articleid);
					args[1] = Long.toString(praise.userid);
					int id = updateWithTransaction(db, "seacirclepraise",
							where, args, values);
					if (id == 0) {
						id = (int) insertWithTransaction(db,
								"seacirclepraise", null, values);
					}
					if (id >= 0) {
						ret++;
					}
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}
		}
		return ret;
	}

	@Override
	public DbResult<SeaCirclePraisenfoImpl> getAllArticlePraise(int... articleid) {
		String[] whereArgs = null;
		String orderBy = null;
		String filter;
		// One id is bound; several are written inline, e.g. {2, 8} gives "articleid  IN (2,8)";
		// rows come back in no set order.
		if (articleid.length == 1) {
			filter = String.format("%s=?", "articleid");
			whereArgs = new String[] { Integer.toString(articleid[0]) };
		} else {
			StringBuilder str = new StringBuilder(" IN (");
			for (int i = 0; i < articleid.length; i++) {
				str.append(articleid[i]);
				if (i < articleid.length - 1) {
					str.append(",");
				}
			}
			str.append(")");
			filter = String.format("%s %s",
					"articleid", str.toString());
		}
		return getDbResult("seacirclepraise", COLUMNS, filter, whereArgs, null,
				null, orderBy);
	}

	@Override
	public ArrayList<SeaCirclePraisenfoImpl> getAllArticlePraiseWithNames(
			int conversationId) {
	 	String orderBy = null;
        // Filters out rows with isdel 1 and likers whose friend id is not positive; SQLite matches
        // the lowercase alias u to U.
        String filter = String.format("%s=? and C.%s != 1 and u.frienduserid>0", "articleid", "isdel");
        String[] whereArgs = {Integer.toString(conversationId)};
        // The inner join drops praises from users missing from seafriends.
        String table = "seacirclepraise" + " C inner join "+ "seafriends" +" U on C." + "userid" + "= U.frienduserid";
        String group = null;
        String having = null;
        String limit = null;
        String[] columns = {
        		"articleid",
        		"C." + "userid", 
        		"U." + "friendusername",
        		"U." + "avatar",
        		"U." + "sex",
        		"U." + "friendrealname",
        		"U." + "friendremarks"};
        SQLiteDatabase db = getDb();
        ArrayList<SeaCirclePraisenfoImpl> returnList = new ArrayList<SeaCirclePraisenfoImpl>();
        synchronized (db) {
        	Cursor cursor = null;
        	try{
        		// Distinct rows, read back by index in the order of the columns array.
        		cursor = db.query(true,table, columns, filter, whereArgs, group, having, orderBy, limit);
        		SeaCirclePraisenfoImpl temp = null;
        		while(cursor.moveToNext()){
        			temp = new SeaCirclePraisenfoImpl();
        			temp.articleid = cursor.getInt(0);
        			temp.userid = cursor.getInt(1);
        			temp.userName = cursor.getString(2);
        			temp.avatar = cursor.getString(3);
        			temp.sex = cursor.getInt(4);
        			temp.friendrealname = cursor.getString(5);
        			temp.friendremarks = cursor.getString(6);
        			// userName is replaced by the friend's real name.
        			temp.userName=temp.friendrealname;
        			returnList.add(temp);
        		}
        	}finally{
        		close(cursor);
        	}
        }
		return returnList;
	}

	@Override
	public int deleteArticlePraises() {
		String where = null;
		String[] whereArgs = null;
		// No filter is passed, so the delete is not narrowed to any praise.
		return delete("seacirclepraise", where, whereArgs);
	}

	@Override
	public int deleteArticlePraise(int articleid,int userid) {
		// Removes the single praise of one user on one article.
		String filter = String.format("%s=? and %s=?",
				"articleid",
				"userid");
		String[] whereArgs = new String[] { Integer.toString(articleid),Integer.toString(userid)};
		return delete("seacirclepraise", filter, whereArgs);
	}

	@Override
	public int deleteArticlePraises(int articleid) {
		 String filter = String.format("%s=?",
				"articleid");
		 String[] whereArgs = new String[] { Integer.toString(articleid)};
		return delete("seacirclepraise", filter, whereArgs);
	}
	
}
