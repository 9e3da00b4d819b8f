/*
 * Maps seek-help tag models to and from rows of the "seekhelptag" table through the BaseProvider
 * helpers: models become ContentValues for writes, and cursor rows become models for reads. Single
 * lookups and deletes match on the "id" column, while list reads and group deletes filter on
 * "askhelpid" together with "userid". Both update methods act as upserts: each locks on the
 * database, opens a transaction, updates by id, inserts when nothing was updated, and then
 * commits.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.ISeekHelpTagProvider;
import com.cms.db.model.SeekHelpTagInfoImpl;

import java.util.Collection;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class SeekHelpTagProviderImpl extends BaseProvider implements
		ISeekHelpTagProvider {
	/**
	 * Columns fetched by the read queries; they must stay in step with the keys read in
	 * getInfoImpl and written in getContentValues.
	 */
	private static final String[] COLUMNS = new String[] { "id",
			"askhelpid", "tagid",
			"userid", "name",
			"client" };

	@Override
	protected <T> ContentValues getContentValues(T model) {
		ContentValues values = new ContentValues();
		// The cast expects a SeekHelpTagInfoImpl; any other model type throws ClassCastException.
		SeekHelpTagInfoImpl $model = (SeekHelpTagInfoImpl) model;
		values.put("id", $model.getId());
		values.put("askhelpid", $model.getAskHelpId());
		values.put("tagid", $model.getTagId());
		values.put("userid", $model.getUserId());
		values.put("name", $model.getName());
		values.put("client", $model.getClient());
		return values;
	}

	@Override
	protected SeekHelpTagInfoImpl getInfoImpl(Cursor cursor) {
		SeekHelpTagInfoImpl value = new SeekHelpTagInfoImpl();
		value.setId(cursor.getInt("id"));
		value.setAskHelpId(cursor.getInt("askhelpid"));
		value.setTagId(cursor.getInt("tagid"));
		value.setUserId(cursor.getInt("userid"));
		value.setName(cursor.getString("name"));
		value.setClient(cursor.getInt("client"));
		return value;
	}

	@Override
	public boolean existsSeekHelpTag(int tagId) {
		String where = String.format("%s=?", "id");
		String[] args = new String[] { Integer.toString(tagId) };
		return existsItem("seekhelptag", where, args);
	}

	@Override
	public int updateSeekHelpTag(SeekHelpTagInfoImpl tag) {
		String where = String.format("%s=?", "id");
		String[] args = new String[] { Integer.toString(tag.getId()) };

		SQLiteDatabase db = getDb();

		int id = 0;
		// Locking on the shared database object serializes these transactions across threads. The
		// finally block ends the transaction even on an exception, and it commits only if
		// setTransactionSuccessful was reached.
		synchronized (db) {
			db.beginTransaction();
			try {
				ContentValues values = getContentValues(tag);
				id = updateWithTransaction(db, "seekhelptag",
						where, args, values);
				// No existing row was updated, so insert a new one
				if (id == 0) {
					id = (int) insertWithTransaction(db,
							"seekhelptag", null, values);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		return id;
	}
	
	@Override
	public int updateSeekHelpTags(Collection<SeekHelpTagInfoImpl> tags) {
		if (tags == null || tags.size() == 0) {
			return 0;
		}

		String where = String.format("%s=?", "id");
		// A single-slot argument array is reused for every tag, with its slot overwritten before
		// each update.
		String[] args = new String[1];

		SQLiteDatabase db = getDb();

		int count = 0;
		synchronized (db) {
			db.beginTransaction();
			try {
				// All tags share one transaction, so an exception part way through commits none of
				// them.
				for (SeekHelpTagInfoImpl tag : tags) {
					ContentValues values = getContentValues(tag);
					int id = 0;
					args[0] = Integer.toString(tag.getId());

					id = updateWithTransaction(db, "seekhelptag",
							where, args, values);
					if (id == 0) {
						id = (int) insertWithTransaction(db,
								"seekhelptag", null, values);
					}

					// A tag is counted when its update or insert result is not negative. For
					// example, three tags with one negative insert result give a count of 2.
					if (id >= 0) {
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
	public SeekHelpTagInfoImpl getSeekHelpTagById(int tagId) {
		String where = String.format("%s=?", "id");
		String[] args = new String[] { Integer.toString(tagId) };
		return (SeekHelpTagInfoImpl) getSingleItem("seekhelptag", COLUMNS, where, args,
				null, null, null);
	}

	@Override
	public DbResult<SeekHelpTagInfoImpl> getSeekHelpTags(long askHelpId,
			int userId) {
		String where = String.format("%s=? and %s=?", "askhelpid", "userid");
		String[] args = new String[] { Long.toString(askHelpId), Integer.toString(userId) };

		return getDbResult("seekhelptag", COLUMNS, where, args,
				null, null, null);
	}

	@Override
	public int deleteSeekHelpTag(int tagId) {
		String where = String.format("%s=?", "id");
		String[] args = new String[] { Integer.toString(tagId) };
		return delete("seekhelptag", where, args);
	}
	

	@Override
	public int deleteSeekHelpTags(int... tagIds) {
		if (tagIds.length == 0) {
			return 0;
		}
		String where = null;
		String[] args = null;
		// A single id is passed as a bound parameter.
		if (tagIds.length == 1) {
			where = String.format("%s=?", "id");
			args = new String[] { Integer.toString(tagIds[0]) };
		} else if (tagIds.length > 1) {
			// With several ids, the ids are written straight into the SQL as an IN list and args
			// stays null. For example, {4, 7, 9} gives the where clause "id  IN (4,7,9)".
			StringBuilder idList = new StringBuilder(" IN (");
			
			for (int i = 0; i < tagIds.length; i++) {
				idList.append(tagIds[i]);
				if (i < tagIds.length - 1) {
					idList.append(",");
				}
			}
			idList.append(")");
			where = String.format("%s %s", "id", idList.toString());
		}
		
		return delete("seekhelptag", where, args);
	}

	@Override
	public int deleteSeekHelpTags(long askHelpId, int userId) {
		// Removes every tag row for this ask-help id and user pair.
		String where = String.format("%s=? and %s=?", "askhelpid", "userid");
		String[] args = new String[] { Long.toString(askHelpId), Integer.toString(userId) };

		return delete("seekhelptag", where, args);
	}
	
}
