/*
 * Persists sections in the "corpbaoxiu_section" table, keyed on forumId and grouped by groupId.
 * getContentValues and getInfoImpl convert all twelve columns for the inherited insert, update and
 * query helpers. updateForumSections upserts a batch in one transaction. The list queries build
 * their own selections: getAllForumSections filters optionally by group and an updateTime window
 * with paging, queryAllForumSections matches a name pattern, and queryGroupId selects by forumId.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.common.Util;
import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.ICorpBaoXiuSectionProvider;
import com.cms.db.model.CorpBaoXiuSectionImpl;

import java.util.Collection;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class CorpBaoXiuSectionProviderImpl extends BaseProvider implements
		ICorpBaoXiuSectionProvider {
	/**
	 * Projection for every read; it lists the same twelve columns that getContentValues writes and
	 * getInfoImpl reads, and the three lists must stay aligned.
	 */
	private static final String[] COLUMNS = new String[] {
		"allPostNum",
		"allThreadNum",
		"forumDescription",
		"forumId",
		"forumModerators",
		"forumName",
		"forumPic",
		"groupId",
		"isDel",
		"sort",
		"todayNum",
		"updateTime",
		
	};
	@SuppressWarnings("unchecked")
	@Override
	protected <T> ContentValues getContentValues(T infoImpl) {
		ContentValues values = new ContentValues();
		// The cast assumes only CorpBaoXiuSectionImpl instances reach this provider; any other
		// type throws ClassCastException.
		CorpBaoXiuSectionImpl info = (CorpBaoXiuSectionImpl) infoImpl;
		values.put("allPostNum", info.getAllPostNum());
		values.put("allThreadNum", info.getAllThreadNum());
		values.put("forumDescription", info.getForumDescription());
		values.put("forumId", info.getForumId());
		values.put("forumModerators", info.getForumModerators());
		values.put("forumName", info.getForumName());
		values.put("forumPic", info.getForumPic());
		values.put("groupId", info.getGroupId());
		values.put("isDel", info.getIsDel());
		values.put("sort", info.getSort());
		values.put("todayNum", info.getTodayNum());
		values.put("updateTime", info.getUpdateTime());
		return values;
	}

	@Override
	protected CorpBaoXiuSectionImpl getInfoImpl(Cursor cursor) {
		CorpBaoXiuSectionImpl role = new CorpBaoXiuSectionImpl();
		role.setAllPostNum(cursor.getInt("allPostNum"));
		role.setAllThreadNum(cursor.getInt("allThreadNum"));
		role.setForumDescription(cursor.getString("forumDescription"));
		role.setForumId(cursor.getInt("forumId"));
		role.setForumModerators(cursor.getString("forumModerators"));
		role.setForumName(cursor.getString("forumName"));
		role.setForumPic(cursor.getString("forumPic"));
		role.setGroupId(cursor.getInt("groupId"));
		role.setIsDel(cursor.getInt("isDel"));
		role.setSort(cursor.getInt("sort"));
		role.setTodayNum(cursor.getInt("todayNum"));
		role.setUpdateTime(cursor.getString("updateTime"));
		return role;
	}
	
	public CorpBaoXiuSectionImpl getForumSectionById(int sectionId) {
		String selection = "forumId=?";
		String[] selectionArgs = new String[] { Integer.toString(sectionId) };
		return (CorpBaoXiuSectionImpl) getSingleItem("corpbaoxiu_section", COLUMNS, selection,
				selectionArgs, null, null, null);
	}

	public long addForumSction(CorpBaoXiuSectionImpl group) {
		String nullColumnHack = null;
		return insert("corpbaoxiu_section", nullColumnHack, group);
	}

	
	public DbResult<CorpBaoXiuSectionImpl> getAllForumSections() {
		// Sections are sorted by sort, with forumId breaking ties.
		String orderBy = "sort,forumId";
		return getDbResult("corpbaoxiu_section", COLUMNS, null, null, null,
				null, orderBy);
	}
	

	public int updateForumSection(CorpBaoXiuSectionImpl sectionImpl) {
		String whereClause = "forumId=?";
		String[] whereArgs = new String[] { Integer.toString(sectionImpl.getForumId())};
		// Only the row with the section's own forumId is changed.
		return update("corpbaoxiu_section", whereClause, whereArgs, sectionImpl);
	}
	public int updateForumSections(Collection<CorpBaoXiuSectionImpl> sections) {
		String whereClause = "forumId=?";
		String[] whereArgs = new String[1];
		SQLiteDatabase db = getDb();
		// Locking the shared db object keeps other code that locks the same object from
		// interleaving with this batch.
		synchronized (db) {
			int rows = 0;
			// The batch commits as one transaction; an exception before setTransactionSuccessful
			// leaves it uncommitted when endTransaction runs in finally.
			db.beginTransaction();
			try {
				for (CorpBaoXiuSectionImpl group : sections) {
					whereArgs[0] = Integer.toString(group.getForumId());
					long result = updateWithTransaction(db, "corpbaoxiu_section", whereClause, whereArgs, group);
					// An update result of 0 is taken to mean no row has this forumId, so the
					// section is inserted instead, which makes the loop an upsert keyed on
					// forumId.
					if (result == 0) {
						result = insertWithTransaction(db, "corpbaoxiu_section", null, group);
					}
					// Non-negative results are counted, so a negative insert result is left out of
					// the returned total.
					if (result >= 0) {
						rows++;
					}
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			return rows;
		}
	}
	/**
	 * One id uses "=" and several use "IN (...)". No ids deletes nothing.
	 */
	public int deleteForumSection(int ... sectionIds) {
		if (sectionIds.length == 0) {
			return 0;
		}
		StringBuilder whereClause = new StringBuilder();
		if (sectionIds.length == 1) {
			whereClause.append("forumId").append("=").append(sectionIds[0]);
		} else if (sectionIds.length > 1) {
			whereClause.append("forumId");
			// The ids are joined by Util.arrayJoin with "," as the separator and wrapped in IN
			// (...).
			whereClause.append(" IN (").append(Util.arrayJoin(",", sectionIds)).append(")");
		}
		return delete("corpbaoxiu_section", whereClause.toString(), null);
	}
	/**
	 * 获取最大时间
	 */
	public String getMaxTime() {
		// The value stays "" when the table is empty, since the callback then never assigns it.
		final String[] time = new String[] { "" };
		String sql = String
				.format("select %s from %s order by %s desc limit 0,1", "updateTime",
						"corpbaoxiu_section", "updateTime");
		rawQuery(sql, null, new Callback() {
			@Override
			public void callback(Cursor c) {
				// Only the first row is read; with "desc limit 0,1" it holds the largest
				// updateTime.
				while (c.moveToNext()) {
					time[0] = c.getString(0);
					break;
				}
			}
		});
		return time[0];
	}
	
	/**
	 * 获取最小时间
	 */
	public String getMinTime() {
		final String[] time = new String[] { "" };
		String sql = String
				.format("select %s from %s order by %s asc limit 0,1", "updateTime",
						"corpbaoxiu_section", "updateTime");
		rawQuery(sql, null, new Callback() {

			@Override
			public void callback(Cursor c) {
				// With "asc limit 0,1" the first row holds the smallest updateTime.
				while (c.moveToNext()) {
					time[0] = c.getString(0);
					break;
				}
			}
		});
		return time[0];
	}
	
	public List<CorpBaoXiuSectionImpl> getAllForumSections(int groupId, String maxTime, String minTime,
			int page, int pageSize) {
		StringBuilder selection = new StringBuilder();
		String orderBy = "sort";
		String[] selectionArgs = null;
		// A groupId of -1 means no group filter; any other value becomes the only bound argument,
		// and the time bounds are written inline instead.
		if (groupId != -1) {
			selectionArgs = new String[] { Integer.toString(groupId) };
			selection.append("groupId").append("=? ");
		}
		// maxTime acts as an inclusive lower bound (updateTime >= maxTime) written as a quoted
		// literal; each single quote is doubled, so a'b becomes 'a''b' and stays inside the
		// literal.
		if (maxTime != null) {
			if (groupId != -1) {
				selection.append(" and ").append("updateTime").append(">='")
						.append(maxTime.replace("'", "''")).append("'");
			} else {
				selection.append("updateTime").append(">='").append(maxTime.replace("'", "''"))
						.append("'");
			}
		}
		// minTime is an exclusive upper bound, and " and " is added only when an earlier clause
		// exists; e.g. groupId 4, maxTime null and minTime t give "groupId=?  and updateTime<'t'",
		// while with all three unset the selection stays empty.
		if (minTime != null) {
			if (groupId != -1 || maxTime != null) {
				selection.append(" and ").append("updateTime").append("<'")
						.append(minTime.replace("'", "''")).append("'");
			} else {
				selection.append("updateTime").append("<'").append(minTime.replace("'", "''"))
						.append("'");
			}
		}
		// page and pageSize are passed to getDbResult unchanged.
		DbResult<CorpBaoXiuSectionImpl> result = getDbResult("corpbaoxiu_section", COLUMNS,
				selection.toString(), selectionArgs, null, null, orderBy, page,
				pageSize);
		List<CorpBaoXiuSectionImpl> infos = result.getList();
		return infos;
	}
	public List<CorpBaoXiuSectionImpl> queryAllForumSections(int groupId, String keyword) {
		StringBuilder selection = new StringBuilder();
		String orderBy = "updateTime DESC";
		String[] selectionArgs = null;
		if (groupId != -1) {
			// The keyword is wrapped in % so it matches anywhere in forumName; because of escape
			// '/', a '/' inside the keyword escapes the character after it, and the arguments
			// follow placeholder order: groupId, then the pattern.
			selectionArgs = new String[] { Integer.toString(groupId), "%" + keyword + "%" };
			selection.append("groupId").append("=? ");
			selection.append(" and (").append("forumName").append(" like ? escape '/') ");
		}else{
			// Without a group filter the pattern is the only argument.
			selectionArgs = new String[] { "%" + keyword + "%" };
			selection.append("(").append("forumName").append(" like ? escape '/') ");
		}
		DbResult<CorpBaoXiuSectionImpl> result = getDbResult("corpbaoxiu_section", COLUMNS,
				selection.toString(), selectionArgs, null, null, orderBy, 0,0);
		List<CorpBaoXiuSectionImpl> infos = result.getList();
		return infos;
	}
	public List<CorpBaoXiuSectionImpl> queryGroupId(int forumId) {
		StringBuilder selection = new StringBuilder();
		String orderBy = "updateTime DESC";
		// Filters on forumId, not groupId, and returns the matching sections with the newest
		// updateTime first.
		String[] selectionArgs = new String[]{Integer.toString(forumId)};
		selection.append("forumId").append("=? ");
		DbResult<CorpBaoXiuSectionImpl> result = getDbResult("corpbaoxiu_section", COLUMNS,
				selection.toString(), selectionArgs, null, null, orderBy, 0,0);
		List<CorpBaoXiuSectionImpl> infos = result.getList();
		return infos;
	}
	public void deleteAll() {
		delete("corpbaoxiu_section", null, null);
	}
}
