/*
 * Maps rows of the seek_help_user table to SeekHelpUserInfoImpl objects and back, and offers
 * lookup, listing, batch upsert, batch insert and delete by help id. getContentValues and
 * getInfoImpl translate the same twelve columns in both directions, and the list query also reads
 * username, avator and sex from users. Each batch write locks the shared database object and runs
 * in one transaction, so a throw partway through rolls back the whole batch.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.ISeekHelpUsersProvider;
import com.cms.db.model.SeekHelpUserInfoImpl;

import java.util.Collection;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class SeekHelpUsersProviderImpl extends BaseProvider implements
		ISeekHelpUsersProvider {

	/**
	 * Projection used by getSeekHelpUserInfoImpl; the same twelve names are written by
	 * getContentValues and read by getInfoImpl, so a new column has to be added in all three
	 * places.
	 */
	private static final String[] COLUMNS = { "askHelpId", "ismustreply",
			"isread", "sort", "updatetime", "userid", "userrole",
			"askhelpstate", "looktime", "replydate", "finishdate", "deferdate" };
	
	
	@Override
	protected <T> ContentValues getContentValues(T info) {
		// The generic argument must be a SeekHelpUserInfoImpl, otherwise this cast throws
		// ClassCastException.
		SeekHelpUserInfoImpl t = (SeekHelpUserInfoImpl) info;
		ContentValues values = new ContentValues();
		values.put("askHelpId", t.getAskHelpId());
		values.put("ismustreply", t.getIsmustreply());
		values.put("isread", t.getIsread());

		values.put("sort",     t.getSort());
		values.put("updatetime", t.getUpdatetime());
		values.put("userid", t.getUserid());
		values.put("userrole", t.getUserrole());
		
		// The last five columns come from public fields rather than getters, and getInfoImpl sets
		// them the same way.
		values.put("askhelpstate", t.askhelpstate);
		values.put("looktime", t.looktime);
		values.put("replydate", t.replydate);
		values.put("finishdate", t.finishdate);
		values.put("deferdate", t.deferdate);
		return values;
	}

	@Override
	protected SeekHelpUserInfoImpl getInfoImpl(Cursor cursor) {
		SeekHelpUserInfoImpl t = new SeekHelpUserInfoImpl();
		t.setAskHelpId(cursor.getInt("askHelpId"));
		t.setIsmustreply(cursor.getInt("ismustreply"));
		t.setIsread(cursor.getInt("isread"));
		t.setSort(cursor.getInt("sort"));
		t.setUpdatetime(cursor.getString("updatetime"));
		t.setUserid(cursor.getInt("userid"));
		t.setUserrole(cursor.getInt("userrole"));
		
		

		t.askhelpstate = cursor.getInt("askhelpstate");
	    t.looktime = cursor.getString("looktime");
	     t.replydate = cursor.getString("replydate");
	     t.finishdate = cursor.getString("finishdate");
	     t.deferdate = cursor.getString("deferdate");
		return t;
	}
	
	// Fills in the user columns joined from the users table
	private SeekHelpUserInfoImpl getUserName(SeekHelpUserInfoImpl t, Cursor cursor){
		t.setUserName(cursor.getString("username"));
		t.setAvator(cursor.getString("avator"));
		t.setSex(cursor.getInt("sex"));
		return t;
	}

	@Override
	public SeekHelpUserInfoImpl getSeekHelpUserInfoImpl(int helpId, int userId) {
		// Builds "askHelpId=? and userid=?"; for helpId 12 and userId 7 the bound arguments are
		// {"12", "7"}.
		String selection = String
				.format("%s=? and %s=?", "askHelpId", "userid"); 
		String[] selectionArgs = { Long.toString(helpId),Long.toString(userId) };
		return (SeekHelpUserInfoImpl) getSingleItem("seek_help_user", COLUMNS, selection,
				selectionArgs, null, null, null);
	}

	@Override
	public int deleteSeekHelpUserInfoImpls(int helpId) {
		// The int is concatenated straight into the clause, e.g. "askHelpId=12", which removes
		// every user row of that help request.
		String whereClause = "askHelpId" + "="+ helpId;
		return delete("seek_help_user", whereClause, null);
	}

	@Override
	public List<SeekHelpUserInfoImpl> getSeekHelpUserInfoImpls(int helpId) {
		StringBuffer sb = new StringBuffer();
		// The left join keeps seek_help_user rows with no matching users.uid, leaving their
		// username, avator and sex columns NULL; rows come back sorted by sort ascending.
		sb.append("select a.*,b.").append("username").append(",b.")
			.append("avator").append(",b.").append("sex")
				.append(" from ")
				.append("seek_help_user").append(" a left join ")
				.append("users").append(" b ")
				.append(" on a.").append("userid")
				.append("=").append(" b.").append("uid")
				.append(" where a.").append("askHelpId")
				.append("=? ")
				.append(" order by a.").append("sort").append(" asc ");
		String[] args = {Integer.toString(helpId)};
		// res collects the rows built inside the callback and is returned as a list afterwards.
		DbResult<SeekHelpUserInfoImpl> res = new DbResult<SeekHelpUserInfoImpl>(0, 0);
		rawQuery(sb.toString(), args, new Callback() {
			
			@Override
			public void callback(Cursor cursor) {
				while (cursor.moveToNext()) {
					SeekHelpUserInfoImpl commentInfo = getInfoImpl(cursor);
					commentInfo = getUserName(commentInfo, cursor);
					res.addItem(commentInfo);
				}
				
			}
		});
		return res.getList();
	}
	
	// Updates each row, inserting it when no row matched
	@Override
	public int updateSeekHelpUserInfoImpls(final Collection<SeekHelpUserInfoImpl> helpUsers) {
		// Null or empty input returns 0 without opening a transaction.
		if (helpUsers == null || helpUsers.size() == 0) {
			return 0;
		}
		int result = 0;
		// Rows match on the triple askHelpId, userid and userrole, so the same help and user with
		// a different role is inserted as a new row instead of updated.
		String wherestr =  String.format("%s=? and %s=? and %s=?", "askHelpId", "userid", "userrole");
		// One array is reused and overwritten on each pass of the loop.
		String[] whereArgs = { "", "", "" };
		SQLiteDatabase db = getDb();
		synchronized (db) {
			db.beginTransaction();
			try {
				for (SeekHelpUserInfoImpl n : helpUsers) {
					ContentValues values = getContentValues(n);
					whereArgs[0] = Long.toString(n.getAskHelpId());
					whereArgs[1] = Long.toString(n.getUserid());
					whereArgs[2] = Long.toString(n.getUserrole());
					int ret = updateWithTransaction(db,
							"seek_help_user", wherestr, whereArgs, values);
					// An update count of 0 means nothing matched, so the row is inserted; for
					// example two updated users plus one inserted user give a result of 3.
					if (ret == 0) {
						ret = (int) insertWithTransaction(db,
								"seek_help_user", null, values);
					}
					// Any negative update or insert result is left out of the count.
					if (ret >= 0) {
						result += 1;
					}
				}
				// Marking success before endTransaction commits the batch; if anything throws, the
				// finally ends the transaction unmarked and every change is rolled back.
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		return result;
	}
	

	@Override
	public int insertSeekHelpUsers(
			final Collection<SeekHelpUserInfoImpl> helpUsers) {
		if (helpUsers == null || helpUsers.size() == 0) {
			return 0;
		}
		int result = 0;
		SQLiteDatabase db = getDb();
		synchronized (db) {
			db.beginTransaction();
			try {
				for (SeekHelpUserInfoImpl n : helpUsers) {
					ContentValues values = getContentValues(n);
					// The long insert result is cast to int and counted when non-negative.
					int ret = (int)insertWithTransaction(db, "seek_help_user", null, values);
					if (ret >= 0) {
						result += 1;
					}
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		return result;
	}

	@Override
	public int deleteSeekHelpUserInfoImpls(Collection<Integer> helpIds) {
		if (helpIds == null || helpIds.size() == 0) {
			return 0;
		}
		int result = 0;
		SQLiteDatabase db = getDb();
		synchronized (db) {
			db.beginTransaction();
			try {
				for (Integer i : helpIds) {
					String whereClause = "askHelpId" + "="+ i;
					// The delete count is ignored; result becomes 1 once the transaction commits,
					// however many rows were removed.
					delete("seek_help_user", whereClause, null);
				}
				db.setTransactionSuccessful();
				result = 1;
			} finally {
				db.endTransaction();
			}
		}
		return result;
	}

	
	
}
