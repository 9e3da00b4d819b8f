/*
 * Stores and reads forum sections in the corporateservice_section table through the BaseProvider
 * helpers. CorporateServiceSectionImpl is converted to ContentValues on write and rebuilt from a
 * Cursor on read. Sections can be inserted, updated by forumId, upserted in a transactional batch,
 * or deleted by ids or all at once. They can be fetched singly, as a full list ordered by sort
 * then forumId, or filtered by group, updateTime range or name. COLUMNS, getContentValues and
 * getInfoImpl cover the same thirteen columns and must stay in step.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.common.Util;
import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.ICorporateServiceSectionProvider;
import com.cms.db.model.CorporateServiceSectionImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class CorporateServiceSectionProviderImpl extends BaseProvider implements
		ICorporateServiceSectionProvider {

	/**
	 * Projection used by every getSingleItem and getDbResult call here, so any column read in
	 * getInfoImpl must appear in this list.
	 */
	private final static String[] COLUMNS = {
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
			"forummoderatornames" };

	@Override
	protected <T> ContentValues getContentValues(T t) {
		ContentValues values = new ContentValues();
		// Only CorporateServiceSectionImpl is accepted; anything else fails the cast with a
		// ClassCastException.
		CorporateServiceSectionImpl temp = (CorporateServiceSectionImpl) t;
		values.put("allPostNum",
				temp.getAllPostNum());
		values.put("allThreadNum",
				temp.getAllThreadNum());
		values.put("forumDescription",
				temp.getForumDescription());
		values.put("forumId", temp.getForumId());
		values.put("forumModerators",
				temp.getForumModerators());
		values.put("forumName", temp.getForumName());
		values.put("forumPic", temp.getForumPic());
		values.put("groupId", temp.getGroupId());
		values.put("isDel", temp.getIsDel());
		values.put("sort", temp.getSort());
		values.put("todayNum", temp.getTodayNum());
		values.put("updateTime", temp.getUpdateTime());
		values.put("forummoderatornames",
				temp.getForumModeratorNames());
		return values;
	}

	@Override
	protected CorporateServiceSectionImpl getInfoImpl(Cursor cursor) {
		CorporateServiceSectionImpl role = new CorporateServiceSectionImpl();
		role.setAllPostNum(cursor
				.getInt("allPostNum"));
		role.setAllThreadNum(cursor
				.getInt("allThreadNum"));
		role.setForumDescription(cursor
				.getString("forumDescription"));
		role.setForumId(cursor.getInt("forumId"));
		role.setForumModerators(cursor
				.getString("forumModerators"));
		role.setForumName(cursor
				.getString("forumName"));
		role.setForumPic(cursor.getString("forumPic"));
		role.setGroupId(cursor.getInt("groupId"));
		role.setIsDel(cursor.getInt("isDel"));
		role.setSort(cursor.getInt("sort"));
		role.setTodayNum(cursor.getInt("todayNum"));
		role.setUpdateTime(cursor
				.getString("updateTime"));
		// This column is assigned to the field directly instead of through a setter like the
		// others.
		role.forummoderatornames = cursor
				.getString("forummoderatornames");
		return role;
	}

	@Override
	public CorporateServiceSectionImpl getForumSectionById(int sectionID) {
		String sql = "forumId=?";
		String[] selectionArgs = { Integer.toString(sectionID) };
		CorporateServiceSectionImpl info = getSingleItem(
				"corporateservice_section", COLUMNS, sql,
				selectionArgs, null, null, null);
		return info;
	}

	/**
	 * Returns insert's result unchanged; there is no check for an existing forumId here.
	 */
	@Override
	public long addForumSction(CorporateServiceSectionImpl group) {
		return insert("corporateservice_section", null, group);
	}

	/**
	 * All sections with no filter, ordered by sort and then by forumId to break ties.
	 */
	@Override
	public DbResult<CorporateServiceSectionImpl> getAllForumSections() {
		String orderBy = "sort" + ","
				+ "forumId";
		return getDbResult("corporateservice_section", COLUMNS,
				null, null, null, null, orderBy);
	}

	/**
	 * Updates by forumId only; a section not yet stored is not inserted.
	 */
	@Override
	public int updateForumSection(CorporateServiceSectionImpl sectionImpl) {
		String where = "forumId=?";
		final String[] Args = { Integer.toString(sectionImpl.getForumId()) };

		return update("corporateservice_section", where, Args,
				sectionImpl);
	}

	/**
	 * Same upsert pattern as the post batch: update by forumId, insert when nothing was updated,
	 * count non-negative results, and commit only if the whole loop finishes without an exception.
	 */
	@Override
	public int updateForumSections(
			Collection<CorporateServiceSectionImpl> sections) {
		int count = 0;
		String sql = "forumId=?";
		String[] selectionArgs = new String[1];
		SQLiteDatabase db = this.getDb();
		// Holding the database lock for the full transaction keeps other code synchronized on it
		// out until endTransaction.
		synchronized (db) {
			db.beginTransaction();
			try {
				for (CorporateServiceSectionImpl sectionInfo : sections) {
					selectionArgs[0] = Integer.toString(sectionInfo
							.getForumId());
					long rowId = updateWithTransaction(db,
							"corporateservice_section", sql,
							selectionArgs, sectionInfo);
					// nothing updated: the section is new, so insert it
					if (rowId == 0) {
						rowId = insertWithTransaction(db,
								"corporateservice_section", null,
								sectionInfo);
					}
					if (rowId >= 0) {
						count++;
					}
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		return count;
	}

	@Override
	public int deleteForumSection(int... sectionids) {
		if (sectionids.length == 0) {
			return 0;
		}
		StringBuilder whereis = new StringBuilder();
		// One id gives "forumId=4"; several are joined by Util.arrayJoin inside "forumId IN
		// (...)". With no ids nothing is deleted.
		if (sectionids.length == 1) {
			whereis.append("forumId").append("=")
					.append(sectionids[0]);
		} else if (sectionids.length > 1) {
			whereis.append("forumId");
			whereis.append(" IN (").append(Util.arrayJoin(",", sectionids))
					.append(")");
		}
		// Ids are inlined as numbers, so no bind arguments are needed.
		int rows = delete("corporateservice_section",
				whereis.toString(), null);
		return rows;

	}

	/**
	 * Latest updateTime across all sections, or an empty string when the table is empty; the array
	 * lets the callback return the value.
	 */
	@Override
	public String getMaxTime() {
		final String[] time = new String[1];
		time[0] = "";
		String sql = String.format(
				"select %s from %s order by %s desc limit 0,1",
				"updateTime",
				"corporateservice_section",
				"updateTime");
		String[] whereArgs = null;
		rawQuery(sql, whereArgs, new Callback() {
			@Override
			public void callback(Cursor cursor) {
				if (cursor.moveToNext()) {
					time[0] = cursor.getString(0);
				}
			}
		});

		return time[0];
	}

	/**
	 * Earliest updateTime across all sections, with the same empty-string result for an empty
	 * table.
	 */
	@Override
	public String getMinTime() {
		final String[] time = new String[1];
		time[0] = "";
		String sql = String.format(
				"select %s from %s order by %s asc limit 0,1",
				"updateTime",
				"corporateservice_section",
				"updateTime");
		String[] whereArgs = null;
		rawQuery(sql, whereArgs, new Callback() {
			@Override
			public void callback(Cursor cursor) {
				if (cursor.moveToNext()) {
					time[0] = cursor.getString(0);

				}
			}
		});

		return time[0];
	}

	/**
	 * Builds an optional filter: groupId -1 skips the group test, a non-null maxTime keeps
	 * sections with updateTime at or after it, and a non-null minNime keeps those strictly before
	 * it. Each present condition adds its argument in the same order as its placeholder. For
	 * groupId 2, maxTime null and minNime T, the clause is groupId=? and updateTime<? with args 2
	 * and T.
	 */
	@Override
	public List<CorporateServiceSectionImpl> getAllForumSections(int groupId,
			String maxTime, String minNime, int page, int pageSize) {
		StringBuilder where = new StringBuilder();
		String orderBy = "sort";
		List<String> args = new ArrayList<String>();
		if (groupId != -1) {
			args.add(Integer.toString(groupId));
			where.append("groupId").append("=? ");
		}
		if (maxTime != null) {
			// The and is only needed when an earlier condition was already written.
			if (where.length() > 0) {
				where.append(" and ")
						.append("updateTime")
						.append(">=?");
			} else {
				where.append("updateTime")
						.append(">=?");
			}
			args.add(maxTime);
		}
		if (minNime != null) {
			if (where.length() > 0) {
				where.append(" and ")
						.append("updateTime")
						.append("<?");
			} else {
				where.append("updateTime")
						.append("<?");
			}
			args.add(minNime);
		}
		// With no conditions the where string is empty and null args are passed; paging is left to
		// getDbResult with page and pageSize.
		String[] selectionArgs = args.isEmpty() ? null : args
				.toArray(new String[args.size()]);
		DbResult<CorporateServiceSectionImpl> result = getDbResult(
				"corporateservice_section", COLUMNS,
				where.toString(), selectionArgs, null, null, orderBy, page,
				pageSize);
		List<CorporateServiceSectionImpl> infos = result.getList();
		return infos;
	}

	/**
	 * Finds sections whose forumName contains key, newest updateTime first, optionally limited to
	 * one group. With escape '/', a / in key makes the next % or _ match literally, so callers
	 * must add those escapes themselves.
	 */
	@Override
	public List<CorporateServiceSectionImpl> queryAllForumSections(
			int groupId, String key) {
		StringBuilder where = new StringBuilder();
		String orderBy = "updateTime" + " DESC";
		String[] selectionArgs = null;
		// Wrapping key in % makes a substring match: a key of ab matches any name containing ab.
		String pattern = "%" + key + "%";
		if (groupId != -1) {
			selectionArgs = new String[] { Integer.toString(groupId), pattern };
			where.append("groupId").append("=? ");
			where.append(" and (").append("forumName")
					.append(" like ? escape '/') ");
		} else {
			selectionArgs = new String[] { pattern };
			where.append("(").append("forumName")
					.append(" like ? escape '/') ");
		}
		DbResult<CorporateServiceSectionImpl> result = getDbResult(
				"corporateservice_section", COLUMNS,
				where.toString(), selectionArgs, null, null, orderBy, 0, 0);
		List<CorporateServiceSectionImpl> infos = result.getList();
		return infos;
	}

	/**
	 * Returns the sections whose forumId equals the argument, newest updateTime first.
	 */
	@Override
	public List<CorporateServiceSectionImpl> queryGroupId(int forumId) {
		StringBuilder where = new StringBuilder();
		String orderBy = "updateTime" + " DESC";
		String[] selectionArgs = new String[] { Integer.toString(forumId) };
		where.append("forumId").append("=? ");
		DbResult<CorporateServiceSectionImpl> result = getDbResult(
				"corporateservice_section", COLUMNS,
				where.toString(), selectionArgs, null, null, orderBy, 0, 0);
		List<CorporateServiceSectionImpl> infos = result.getList();
		return infos;
	}
	/**
	 * Calls delete with no where clause and no arguments, so the delete is not limited to any
	 * rows.
	 */
	@Override
	public void deleteAll() {
		delete("corporateservice_section", null, null);
		
	}
}
