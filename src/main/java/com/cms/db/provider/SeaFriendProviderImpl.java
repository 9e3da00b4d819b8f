/*
 * Keeps contacts in the seafriends table as SeaFirendInfoImpl objects, mapping 24 columns in both
 * directions. Lookups by friendid or frienduserid go through BaseProvider helpers. Keyword, star
 * and id-list searches use rawQuery with callbacks that fill a local list, and single-field edits
 * run parameterised UPDATE statements through execSQL. Upserts take the shared database monitor
 * and run update-then-insert inside a transaction. Rows with friendid 0 or below are left out by
 * getFriendUsers(), deleteAllFriendUsers, getFriendsByKeyword and getStarFriendUsers, but not by
 * the lookups by id.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.activity.sea.adapter.SearchResultInfo;
import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.ISeaFriendsProvider;
import com.cms.db.model.SeaFirendInfoImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class SeaFriendProviderImpl extends BaseProvider implements
		ISeaFriendsProvider {

	/**
	 * Casts t to SeaFirendInfoImpl, so any other type throws ClassCastException, and writes each
	 * field under the column name getInfoImpl reads back.
	 */
	@Override
	protected <T> ContentValues getContentValues(T t) {
		ContentValues cv = new ContentValues();

		SeaFirendInfoImpl info = (SeaFirendInfoImpl) t;
		cv.put("avatar", info.getAvatar());
		cv.put("createtime", info.getCreatetime());
		cv.put("friendid", info.getFriendid());
		cv.put("friendrealname", info.getFriendrealname());
		cv.put("friendremarks", info.getFriendremarks());
		cv.put("frienduserid", info.getFrienduserid());
		cv.put("friendusername", info.getFriendusername());
		cv.put("groupids", info.getGroupids());
		cv.put("isdisturbed", info.getIsdisturbed());
		cv.put("isseecircle", info.getIsseecircle());
		cv.put("isseemycircle", info.getIsseemycircle());
		cv.put("sex", info.getSex());
		cv.put("updatetime", info.getUpdatetime());
		cv.put("userid", info.getUserid());
		cv.put("blacklistid", info.getBlacklistid());
		cv.put("desc", info.getDesc());
		cv.put("isStar", info.getIsstar());
		cv.put("albumbg", info.getAlbumbg());
		cv.put("birthday", info.getBirthday());
		cv.put("constellation", info.getConstellation());
		cv.put("profession", info.getProfession());
		cv.put("hobby", info.getHobby());
		cv.put("hometown", info.getHometown());
		cv.put("currentaddress", info.getCurrentaddress());

		return cv;
	}

	/**
	 * Reads every column by name from the current row; the caller positions the cursor. isTop is
	 * not a column and is left at its default.
	 */
	@Override
	protected SeaFirendInfoImpl getInfoImpl(Cursor cursor) {
		SeaFirendInfoImpl info = new SeaFirendInfoImpl();
		info.setAvatar(cursor.getString("avatar"));
		info.setCreatetime(cursor.getString("createtime"));
		info.setFriendid(cursor.getInt("friendid"));
		info.setFriendrealname(cursor.getString("friendrealname"));
		info.setFriendremarks(cursor.getString("friendremarks"));
		info.setFrienduserid(cursor.getInt("frienduserid"));
		info.setFriendusername(cursor.getString("friendusername"));
		info.setGroupids(cursor.getString("groupids"));
		info.setIsdisturbed(cursor.getInt("isdisturbed"));
		info.setIsseecircle(cursor.getInt("isseecircle"));
		info.setIsseemycircle(cursor.getInt("isseemycircle"));
		info.setSex(cursor.getInt("sex"));
		info.setUpdatetime(cursor.getString("updatetime"));
		info.setUserid(cursor.getInt("userid"));
		info.setBlacklistid(cursor.getInt("blacklistid"));
		info.setDesc(cursor.getString("desc"));
		info.setIsstar(cursor.getInt("isStar"));
		info.setAlbumbg(cursor.getString("albumbg"));
		info.setBirthday(cursor.getString("birthday"));
		info.setConstellation(cursor.getInt("constellation"));
		info.setProfession(cursor.getString("profession"));
		info.setHobby(cursor.getString("hobby"));
		info.setHometown(cursor.getString("hometown"));
		info.setCurrentaddress(cursor.getString("currentaddress"));

		return info;
	}

	/**
	 * Projection for getDbResult and getSingleItem; same 24 names as the two mappers.
	 */
	private static final String[] COLUMNS = { "avatar", "createtime",
			"friendid", "friendrealname", "friendremarks", "frienduserid",
			"friendusername", "groupids", "isdisturbed", "isseecircle",
			"isseemycircle", "sex", "updatetime", "userid", "blacklistid",
			"desc", "isStar", "albumbg", "birthday", "constellation",
			"profession", "hobby", "hometown", "currentaddress" };

	/**
	 * Returns every stored contact whose friendid is above 0, unordered.
	 */
	@Override
	public DbResult<SeaFirendInfoImpl> getFriendUsers() {
		String selection = " friendid > ?";

		String[] selectionArgs = { String.valueOf(0) };

		String groupBy = null;
		String having = null;
		String orderBy = null;
		return getDbResult("seafriends", COLUMNS, selection,
				selectionArgs, groupBy, having, orderBy);
	}

	/**
	 * Same upsert scheme as updateFriendUser, but over a whole collection and passing the entry
	 * itself to the BaseProvider helpers. An empty collection commits an empty transaction and
	 * returns 0. An exception rolls back all entries.
	 */
	@Override
	public int updateFriendUsers(Collection<SeaFirendInfoImpl> friend_users) {
		int n = 0;
		String whereClause = "friendid=?";
		String[] whereArgs = new String[1];

		SQLiteDatabase db = getDb();
		synchronized (db) {
			db.beginTransaction();
			try {
				for (SeaFirendInfoImpl entry : friend_users) {

					whereArgs[0] = Integer.toString(entry.getFriendid());

					// first try to update the entry, then insert if the entry
					// does not exist
					long rows = updateWithTransaction(db, "seafriends",
							whereClause, whereArgs, entry);

					// No row updated means this friendid is new, so the entry is inserted.
					if (rows == 0) {
						// insert the friend
						rows = insertWithTransaction(db, "seafriends", null,
								entry);
					}

					// Counts entries whose update or insert gave a non-negative result.
					if (rows >= 0)
						n++;
				}

				// All entries processed successfully, so mark this transaction
				// as successful
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}

		return n;
	}

	/**
	 * Removes every contact with friendid above 0, the same set getFriendUsers() returns.
	 */
	@Override
	public int deleteAllFriendUsers() {
		String whereClause = "friendid>?";
		String[] whereArgs = { Integer.toString(0) };

		return delete("seafriends", whereClause, whereArgs);
	}

	/**
	 * Single contact by friendid; the helper's result is cast to SeaFirendInfoImpl.
	 */
	@Override
	public SeaFirendInfoImpl getSeaFirendInfoImpl(int friendId) {
		String selection = "friendid=?";
		String[] selectionArgs = new String[] { Integer.toString(friendId) };

		String groupBy = null;
		String having = null;
		String orderBy = null;

		return (SeaFirendInfoImpl) getSingleItem("seafriends", COLUMNS,
				selection, selectionArgs, groupBy, having, orderBy);
	}

	/**
	 * The id is written straight into the clause, so no args are bound.
	 */
	@Override
	public int deleteFriendUser(int friendId) {
		String whereClause = "friendid=" + friendId;

		String whereArgs[] = null;
		return delete("seafriends", whereClause, whereArgs);
	}

	/**
	 * Returns the number of rows updated, or, when none matched, the insert's long result cast to
	 * int.
	 */
	@Override
	public int updateFriendUser(SeaFirendInfoImpl friend_user) {
		String whereClause = String.format("%s=?", "friendid");
		String[] whereArgs = new String[] { Long.toString(friend_user
				.getFriendid()) };

		int rows = 0;
		SQLiteDatabase db = getDb();
		synchronized (db) {
			db.beginTransaction();
			try {

				ContentValues values = getContentValues(friend_user);

				// first try to update the friend, then insert if the friend
				// does not exist
				rows = updateWithTransaction(db, "seafriends", whereClause,
						whereArgs, values);

				if (rows == 0) {
					// insert the friend
					rows = (int) insertWithTransaction(db, "seafriends", null,
							values);
				}

				// All entries processed successfully, so mark this transaction
				// as successful
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}

		return rows;
	}

	/**
	 * Matches the keyword anywhere in the user name, real name or remarks, e.g. "li" becomes
	 * "%li%". A % or _ inside the keyword acts as a LIKE wildcard. Each hit becomes a contact
	 * search item whose title is the real name, content the user name and id the frienduserid.
	 */
	@Override
	public ArrayList<SearchResultInfo.SearchResultItemInfo> getFriendsByKeyword(String keyword) {
		String sql = "select * from seafriends a where (a.friendusername  like ?"
				+ " or a.friendrealname like ?"
				+ " or a.friendremarks like ?"
				+ ") and friendid > 0";
		String pattern = "%" + keyword + "%";
		String[] selectionArgs = new String[] { pattern, pattern, pattern };
		final ArrayList<SearchResultInfo.SearchResultItemInfo> infoList = new ArrayList<SearchResultInfo.SearchResultItemInfo>();
		super.rawQuery(sql, selectionArgs, new Callback() {

			@Override
			public void callback(Cursor c) {
				while (c.moveToNext()) {
					SeaFirendInfoImpl info = getInfoImpl(c);
					// SearchResultItemInfo is an inner class, so each row creates a fresh outer
					// SearchResultInfo to own its item.
					SearchResultInfo.SearchResultItemInfo userInfoImpl = new SearchResultInfo().new SearchResultItemInfo();
					userInfoImpl.setHead(info.getAvatar());
					userInfoImpl.setSex(info.getSex());
					userInfoImpl.setTitle(info.getFriendrealname());
					userInfoImpl.setContent(info.getFriendusername());
					userInfoImpl.setId(info.getFrienduserid());
					userInfoImpl.setTag(SearchResultInfo.ChatSearchTag.TAG_Contact);

					infoList.add(userInfoImpl);
				}
			}
		});
		return infoList;
	}

	@Override
	public List<SeaFirendInfoImpl> getStarFriendUsers() {
		// isStar equal to 2 marks a starred contact; every result is flagged isTop = 1.
		String sql = "select * from seafriends a where a.isStar=2 and friendid > 0";
		final List<SeaFirendInfoImpl> infoList = new ArrayList<SeaFirendInfoImpl>();
		super.rawQuery(sql, null, new Callback() {

			@Override
			public void callback(Cursor c) {
				while (c.moveToNext()) {
					SeaFirendInfoImpl info = getInfoImpl(c);
					info.isTop = 1;
					infoList.add(info);
				}
			}
		});
		return infoList;
	}

	/**
	 * Deletes each friendid inside one transaction and returns 1 once committed, or 0 for null or
	 * empty input; the per-row delete counts are ignored.
	 */
	@Override
	public int deleteFriendUsers(int... friendIds) {
		if (friendIds == null || friendIds.length == 0)
			return 0;
		String whereClause = null;

		SQLiteDatabase db = getDb();
		synchronized (db) {
			int rows = 0;
			db.beginTransaction();
			try {
				for (Integer uid : friendIds) {
					whereClause = "friendid=" + uid;
					delete("seafriends", whereClause, null);
				}
				db.setTransactionSuccessful();
				rows = 1;
			} finally {
				db.endTransaction();
			}
			return rows;
		}
	}

	/**
	 * One id is bound as a parameter, and several are written as a literal IN list. With no ids,
	 * whereClause stays null and getDbResult gets no filter.
	 */
	@Override
	public DbResult<SeaFirendInfoImpl> getFriendUsers(int... userIds) {
		String whereClause = null;
		String[] whereArgs = null;
		if (userIds.length == 1) {
			whereClause = String.format("%s=?", "frienduserid");

			whereArgs = new String[] { Integer.toString(userIds[0]) };
		} else if (userIds.length > 1) {
			StringBuilder sb = new StringBuilder(" IN (");
			for (int i = 0; i < userIds.length; i++) {
				sb.append(userIds[i]);
				if (i < userIds.length - 1)
					sb.append(",");
			}
			sb.append(")");

			whereClause = String
					.format("%s %s", "frienduserid", sb.toString());
		}

		return getDbResult("seafriends", COLUMNS, whereClause,
				whereArgs, null, null, null);
	}

	/**
	 * Like getSeaFirendInfoImpl, but keyed on frienduserid instead of friendid.
	 */
	@Override
	public SeaFirendInfoImpl getSeaFirendInfoImplBy(int friendUserId) {
		String selection = "frienduserid=?";
		String[] selectionArgs = new String[] { Integer.toString(friendUserId) };

		String groupBy = null;
		String having = null;
		String orderBy = null;

		return (SeaFirendInfoImpl) getSingleItem("seafriends", COLUMNS,
				selection, selectionArgs, groupBy, having, orderBy);
	}

	/**
	 * This and the three setters below each change one column of the row matching both userid and
	 * friendUserId, binding every value, and always return 0.
	 */
	@Override
	public int updateFriendUserAvatar(int userid, int friendUserId,
			String avatar) {
		String sql = "update seafriends set avatar=? where userid=? and frienduserid=?";
		String[] selectionArgs = new String[] { avatar,
				Integer.toString(userid), Integer.toString(friendUserId) };
		super.execSQL(sql, selectionArgs);
		return 0;
	}

	@Override
	public int updateFriendUserRealName(int userid, int friendUserId,
			String firendRealName) {
		String sql = "update seafriends set friendrealname=? where userid=? and frienduserid=?";
		String[] selectionArgs = new String[] { firendRealName,
				Integer.toString(userid), Integer.toString(friendUserId) };
		super.execSQL(sql, selectionArgs);
		return 0;
	}

	@Override
	public int updateFriendUserRemarkName(int userid, int friendUserId,
			String firendRemarkName) {
		String sql = "update seafriends set friendremarks=? where userid=? and frienduserid=?";
		String[] selectionArgs = new String[] { firendRemarkName,
				Integer.toString(userid), Integer.toString(friendUserId) };
		super.execSQL(sql, selectionArgs);
		return 0;
	}

	@Override
	public int updateFriendUserAlbumBg(int userid, int friendUserId,
			String albumBg) {
		String sql = "update seafriends set albumbg=? where userid=? and frienduserid=?";
		String[] selectionArgs = new String[] { albumBg,
				Integer.toString(userid), Integer.toString(friendUserId) };
		super.execSQL(sql, selectionArgs);
		return 0;
	}

	/**
	 * Splits a comma-separated id string, trims each part and skips blanks, adding one placeholder
	 * per id. For example, "3, 8,,12" gives "in(?,?,?)" with args 3, 8 and 12. Every match is
	 * flagged isTop = 1.
	 */
	@Override
	public List<SeaFirendInfoImpl> getFriendUsers(String friendIds) {
		String[] parts = friendIds == null ? new String[0] : friendIds
				.split(",");
		List<String> args = new ArrayList<String>();
		StringBuilder placeholders = new StringBuilder();
		for (String part : parts) {
			String id = part.trim();
			if (id.length() == 0)
				continue;
			if (placeholders.length() > 0)
				placeholders.append(",");
			placeholders.append("?");
			args.add(id);
		}
		String sql = "select * from seafriends where frienduserid in("
				+ placeholders.toString() + ")";
		String[] selectionArgs = args.toArray(new String[args.size()]);
		final List<SeaFirendInfoImpl> infoList = new ArrayList<SeaFirendInfoImpl>();
		super.rawQuery(sql, selectionArgs, new Callback() {

			@Override
			public void callback(Cursor c) {
				while (c.moveToNext()) {
					SeaFirendInfoImpl info = getInfoImpl(c);
					info.isTop = 1;
					infoList.add(info);
				}
			}
		});
		return infoList;
	}

}
