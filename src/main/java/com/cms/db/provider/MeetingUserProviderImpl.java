/*
 * Stores and reads conference participant rows in the "community_meetinguser" table. Each row is
 * identified by the triple conferenceid, userid and userroleid. Writes go through getContentValues
 * and reads through getInfoImpl, so those two methods define the column mapping that every other
 * method relies on. The upsert methods lock on the shared database object and run inside a
 * transaction, trying an update first and inserting only when no row matched.
 * getMeetingUsersAndUserNames joins the users table and adds username, avatar and sex to the base
 * row through getMeetingUserInfoImpl.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.IMeetingUserProvider;
import com.cms.db.model.MeetingUserInfoImpl;

import java.util.Collection;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * 
 * 会议参与者
 *
 */
public class MeetingUserProviderImpl extends BaseProvider implements IMeetingUserProvider {

	
	@Override
	public boolean existsMeetingUser(long conferenceid, int userid, int userroleid) {
		
		// The same three-column key is used for existence checks, upserts, single lookups and
		// deletes, and the argument array must list the values in the same order as the
		// placeholders.
		String selection = String.format("%s=? and %s=? and %s=?", 
				"conferenceid",
				"userid",
				"userroleid");
		
		String[] selectionArgs = new String[] {
				Long.toString(conferenceid),
				Integer.toString(userid),
				Integer.toString(userroleid)
		};
		
		return existsItem("community_meetinguser", selection, selectionArgs);
	}

	@Override
	public int updateMeetingUser(MeetingUserInfoImpl Meetinguser) {
		
		String whereClause = String.format("%s=? and %s=? and %s=?", 
				"conferenceid",
				"userid",
				"userroleid");
		String[] whereArgs = new String[] {
				Long.toString(Meetinguser.getConferenceid()),
				Integer.toString(Meetinguser.getUserid()),
				Integer.toString(Meetinguser.getUserroleid())
		};

		SQLiteDatabase db = getDb();
		synchronized(db) {
			// Locking on db before beginning the transaction stops another thread using the same
			// db object from starting its own transaction between the update and the fallback
			// insert.
			db.beginTransaction();
			int count = 0;
			try {
				ContentValues values = getContentValues(Meetinguser);

				// Upsert: update any row with the same key, and insert a new row if none matched
				// (count 0). After an insert, the returned count is whatever insertWithTransaction
				// returns, cast to int.
				count = updateWithTransaction(db, "community_meetinguser", whereClause, whereArgs, values);
				if (count == 0) {
					count = (int)insertWithTransaction(db, "community_meetinguser", null, values);
				}
				// Without this call, endTransaction in the finally block rolls back both the
				// update and the insert.
				db.setTransactionSuccessful();
			}
			finally {
				db.endTransaction();
			}
			return count;
		}
	}
	
	@Override
	public int updateMeetingUsers(Collection<MeetingUserInfoImpl> Meetingusers) {
		
		// Null or empty input returns 0 without touching the database or taking the lock.
		if (Meetingusers == null || Meetingusers.size() == 0) return 0;

		String whereClause = String.format("%s=? and %s=? and %s=?", 
				"conferenceid",
				"userid",
				"userroleid");
		// One args array is shared by the whole loop and refilled before each update, so each
		// lookup uses the current entry's key.
		String[] whereArgs = new String[3];

		SQLiteDatabase db = getDb();
		synchronized(db) {
			db.beginTransaction();
			int count = 0;
			try {
				for (MeetingUserInfoImpl entry: Meetingusers) {
					ContentValues values = getContentValues(entry);
					
					whereArgs[0] = Long.toString(entry.getConferenceid());
					whereArgs[1] = Integer.toString(entry.getUserid());
					whereArgs[2] = Integer.toString(entry.getUserroleid());
					int res = updateWithTransaction(db, "community_meetinguser", whereClause, whereArgs, values);
					if (res == 0) {
						res = (int)insertWithTransaction(db, "community_meetinguser", null, values);
					}
					// An entry counts when its update matched rows or its insert returned a
					// non-negative value. For example, three entries where one insert returns -1
					// give a count of 2. The whole batch commits or rolls back as one transaction.
					if (res >= 0) {
						count++;
					}
				}
				db.setTransactionSuccessful();
			}
			finally {
				db.endTransaction();
			}
			return count;
		}
	}
	
	@Override
	public MeetingUserInfoImpl getSingleMeetingUser(long conferenceid, int userid, int userroleid) {
		
		String selection = String.format("%s=? and %s=? and %s=?", 
				"conferenceid",
				"userid",
				"userroleid");
		String[] selectionArgs = new String[] {
				Long.toString(conferenceid),
				Integer.toString(userid),
				Integer.toString(userroleid)
		};
				
		// Reads the first matching row with the model's full column list and casts it to the model
		// type.
		return (MeetingUserInfoImpl) getSingleItem("community_meetinguser", MeetingUserInfoImpl.COLUMNS, selection, selectionArgs, null, null, null);
	}
	
	@Override
	public DbResult<MeetingUserInfoImpl> getMeetingUsers(long conferenceid) {
		
		String selection = String.format("%s=?", 
				"conferenceid");
		String[] selectionArgs = new String[] {
				Long.toString(conferenceid)
		};

		// Matches every role in the conference; the two-argument overload below narrows the result
		// to one role.
		return getDbResult("community_meetinguser", MeetingUserInfoImpl.COLUMNS, selection, selectionArgs, 
				null, null, null);
	}

	@Override
	public DbResult<MeetingUserInfoImpl> getMeetingUsers(long conferenceid, int userroleid) {
		String selection = String.format("%s=? and %s=?", 
				"conferenceid",
				"userroleid");
		String[] selectionArgs = new String[] {
				Long.toString(conferenceid),
				Integer.toString(userroleid)
		};

		return getDbResult("community_meetinguser", MeetingUserInfoImpl.COLUMNS, selection, selectionArgs, 
				null, null, null);
	}
	
	@Override
	public int deleteMeetingUser(long conferenceid, int userid, int userroleid) {
		
		String whereClause = String.format("%s=? and %s=? and %s=?", 
				"conferenceid",
				"userid",
				"userroleid");
		String[] whereArgs = new String[] {
				Long.toString(conferenceid),
				Integer.toString(userid),
				Integer.toString(userroleid)
		};
		
		// Deletes only the row matching all three key columns and returns what delete reports.
		return delete("community_meetinguser", whereClause, whereArgs);
	}
	

	@Override
	public int deleteMeetingUsers(long conferenceid, int userroleid) {
		
		String whereClause = String.format("%s=? and %s=?",
				"conferenceid",
				"userroleid");
		String[] whereArgs = new String[] {
				Long.toString(conferenceid),
				Integer.toString(userroleid)
		};
		
		// Removes every user of one role in a conference, whatever their userid.
		return delete("community_meetinguser", whereClause, whereArgs);
	}

	@Override
	public int deleteAllMeetingUser(long conferenceid) {
		
		String whereClause = String.format("%s=?", 
				"conferenceid");
		String[] whereArgs = new String[] {
				Long.toString(conferenceid)
		};
		
		return delete("community_meetinguser", whereClause, whereArgs);
	}
	
	@Override
	public DbResult<MeetingUserInfoImpl> getMeetingUsersAndUserNames(long conferenceid) {
		
		StringBuffer sql = new StringBuffer();
		// Builds an inner join on userid = uid, so a participant with no matching users row is
		// left out. conferenceid is appended into the SQL text as a number rather than bound as a
		// parameter.
		sql.append("select a.*,b.").append("username");
		sql.append(",b.").append("avator");
		sql.append(",b.").append("sex");
		sql.append(" from ").append("community_meetinguser").append(" a,");
		sql.append("users").append(" b ");
		sql.append(" where a.").append("userid").append("=b.");
		sql.append("uid");
		sql.append(" and a.").append("conferenceid").append("=");
		sql.append(conferenceid);
		
		final DbResult<MeetingUserInfoImpl> result = new DbResult<MeetingUserInfoImpl>(1, 0);
		this.rawQuery(sql.toString(), null, new Callback() {
			@Override
			public void callback(Cursor cursor) {
				try {
					// The count comes from the cursor before any row is read, so it equals the
					// number of joined rows.
					result.setCount(cursor.getCount());
					while (cursor.moveToNext()) {
						// getInfoImpl fills the table's own columns, then getMeetingUserInfoImpl
						// writes the joined user fields onto the same object.
						MeetingUserInfoImpl item = getInfoImpl(cursor);
						item = getMeetingUserInfoImpl(item, cursor);
						result.addItem(item);
					}
				}
				finally {
					// The cursor is closed in finally, so it is released even if a column read
					// throws.
					close(cursor);
				}
			}
		});
		return result;
	}


	@Override
	protected <T> ContentValues getContentValues(T info) {

		ContentValues values = new ContentValues();
		// The cast expects a MeetingUserInfoImpl; any other type throws ClassCastException. The
		// key columns are included, so an update rewrites them with the same values.
		MeetingUserInfoImpl impl = (MeetingUserInfoImpl)info;
		values.put("conferenceid", impl.getConferenceid());
		values.put("userid", impl.getUserid());
		values.put("userroleid", impl.getUserroleid());
		values.put("ischeckin", impl.getIscheckin());
		values.put("checktime", impl.getChecktime());
		values.put("sort", impl.getSort());
		return values;
	}


	@Override
	protected MeetingUserInfoImpl getInfoImpl(Cursor cursor) {
		MeetingUserInfoImpl Meetinguser = new MeetingUserInfoImpl();
		Meetinguser.setConferenceid(cursor.getLong("conferenceid"));
		Meetinguser.setUserid(cursor.getInt("userid"));
		Meetinguser.setUserroleid(cursor.getInt("userroleid"));
		Meetinguser.setIscheckin(cursor.getInt("ischeckin"));
		Meetinguser.setChecktime(cursor.getString("checktime"));
		Meetinguser.setSort(cursor.getInt("sort"));
		return Meetinguser;
	}

	public MeetingUserInfoImpl getMeetingUserInfoImpl(MeetingUserInfoImpl meetingUser, Cursor cursor) {
		// Only valid on a cursor from the join query, because these columns come from the users
		// table. The column is spelled "avator" while the field is avatar.
		meetingUser.userName = cursor.getString("username");
		meetingUser.avatar = cursor.getString("avator");
		meetingUser.sex = cursor.getInt("sex");
		return meetingUser;
	}
}
