/*
 * Stores course attachments in the "learnattachment" table, where a row is identified by the pair
 * courseid and attid rather than by attid alone. Converting between LearnAttachmentInfoImpl and
 * content values backs the inherited query and write helpers, and the lookups, upserts and per-id
 * deletes filter on both columns. Single and batch upserts try an update first and insert when
 * nothing matched, inside a transaction locked on the database object. Several overloads accept
 * ids as one value, a varargs array or a comma-separated string, and each builds its own
 * selection.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.ILearnAttachmentProvider;
import com.cms.db.model.LearnAttachmentInfoImpl;

import java.util.Collection;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * 课程附件助手
 */
public class LearnAttachmentProviderImpl extends BaseProvider implements
		ILearnAttachmentProvider {

	private static final String[] COLUMNS = new String[] { "courseid", "attid",
			"attname", "fileid", "fileext", "contenttype", "origin", "size" };

	/**
	 * courseid comes from the info object, so an inserted row belongs to the info's own course id,
	 * not to the courseId argument that the upsert methods match on.
	 */
	@Override
	protected <T> ContentValues getContentValues(T t) {
		ContentValues values = new ContentValues();
		LearnAttachmentInfoImpl info = (LearnAttachmentInfoImpl) t;
		values.put("courseid", info.getCourseid());
		values.put("contenttype", info.getContentType());
		values.put("fileext", info.getFileExt());
		values.put("fileid", info.getFileId());
		values.put("attid", info.getAttId());
		values.put("attname", info.getName());
		values.put("origin", info.getOrigin());
		values.put("size", info.getSize());
		return values;
	}

	/**
	 * Reads the attachment back by column name from the current row; origin and size are read as
	 * ints.
	 */
	@Override
	protected LearnAttachmentInfoImpl getInfoImpl(Cursor cursor) {
		LearnAttachmentInfoImpl info = new LearnAttachmentInfoImpl();
		info.setCourseid(cursor.getInt("courseid"));
		info.setAttId(cursor.getInt("attid"));
		info.setContentType(cursor.getString("contenttype"));
		info.setFileExt(cursor.getString("fileext"));
		info.setFileId(cursor.getString("fileid"));
		info.setName(cursor.getString("attname"));
		info.setOrigin(cursor.getInt("origin"));
		info.setSize(cursor.getInt("size"));
		return info;
	}

	/**
	 * True when a row exists for this course and attachment pair, checked through existsItem with
	 * both ids bound.
	 */
	@Override
	public boolean existsAtt(int courseId, int id) {
		String where = String.format("%s=? and %s=?", "courseid", "attid");
		String[] whereArgs = new String[] { Integer.toString(courseId), Integer.toString(id) };
		return existsItem("learnattachment", where, whereArgs);
	}

	/**
	 * Upserts one attachment in its own transaction. It returns the update count, or the insert
	 * result cast to int when the update touched no row. endTransaction in finally still runs
	 * after the return value is computed.
	 */
	@Override
	public int updateAtt(int courseId, LearnAttachmentInfoImpl att) {
		String where = String.format("%s=? and %s=?", "courseid", "attid");
		String[] selectionArgs = new String[] { Integer.toString(courseId), Integer.toString(att.getAttId()) };
		SQLiteDatabase db = getDb();
		synchronized (db) {
			db.beginTransaction();
			try {
				ContentValues values = getContentValues(att);
				int result = updateWithTransaction(db,
						"learnattachment", where, selectionArgs, values);
				if (result == 0)
					result = (int) insertWithTransaction(db,
							"learnattachment", null, values);
				db.setTransactionSuccessful();
				return result;
			} finally {
				db.endTransaction();
			}
		}
	}

	/**
	 * Batch form of updateAtt. courseId is bound once into slot 0, and slot 1 is rewritten with
	 * each attachment id. A null or empty collection returns 0 before any transaction opens.
	 */
	@Override
	public int updateAtts(int courseId, Collection<LearnAttachmentInfoImpl> atts) {
		int count = 0;
		if(atts == null || atts.size() == 0) return count;
		String where = String.format("%s=? and %s=?", "courseid", "attid");
		String[] selectionArgs = new String[2];
		selectionArgs[0] = Integer.toString(courseId);
		SQLiteDatabase db = getDb();
		synchronized (db) {
			db.beginTransaction();
			try {
				for (LearnAttachmentInfoImpl entry : atts) {
					ContentValues values = getContentValues(entry);
					selectionArgs[1] = Integer.toString(entry.getAttId());
					int result = updateWithTransaction(db,
							"learnattachment", where, selectionArgs, values);
					if (result == 0)
						result = (int) insertWithTransaction(db,
								"learnattachment", null, values);
					if(result >= 0) count++;
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		return count;
	}

	@Override
	public LearnAttachmentInfoImpl getAttById(int courseId, int id) {
		String where = String.format("%s=? and %s=?", "courseid", "attid");
		String[] selectionArgs = new String[] { Integer.toString(courseId), Integer.toString(id) };
		return (LearnAttachmentInfoImpl) getSingleItem("learnattachment", COLUMNS, where, selectionArgs, null, null, null);
	}

	/**
	 * One id uses two bound arguments. Otherwise the ids are inlined: courseId 2 with ids {4,9}
	 * gives "courseid=? and attid  IN (4,9)" with only "2" bound.
	 */
	@Override
	public DbResult<LearnAttachmentInfoImpl> getAtts(int courseId, int... ids) {
		String selection = null;
		String[] selectionArgs = null;
		if (ids.length == 1) {
			selection = String.format("%s=? and %s=?", "courseid", "attid");
			selectionArgs = new String[] { Integer.toString(courseId), Integer.toString(ids[0]) };
		} else {
			StringBuilder inSql = new StringBuilder(" IN (");
			for (int i = 0; i < ids.length; i++) {
				inSql.append(ids[i]);
				if (i < ids.length - 1)
					inSql.append(",");
			}

			inSql.append(")");
			selection = String.format("%s=? and %s %s", "courseid", "attid",
					inSql.toString());
			selectionArgs = new String[] { Integer.toString(courseId) };
		}
		return getDbResult("learnattachment", COLUMNS,
				selection, selectionArgs, null, null, null);
	}

	@Override
	public int deleteAtt(int courseId, int id) {
		String where = String.format("%s=? and %s=?", "courseid", "attid");
		String[] whereArgs = new String[] { Integer.toString(courseId), Integer.toString(id) };
		return delete("learnattachment",where, whereArgs);
	}

	/**
	 * Removes all attachments of a course, whatever their ids.
	 */
	@Override
	public int deleteAtt(int courseId) {
		String where = String.format("%s=?", "courseid");
		String[] whereArgs = new String[] { Integer.toString(courseId) };
		return delete("learnattachment",where, whereArgs);
	}

	/**
	 * Same selection building as the varargs getAtts, applied to a delete. One id is bound,
	 * several are written into an IN list, and courseId is always the bound first argument.
	 */
	@Override
	public int deleteAtts(int courseId, int... ids) {
		String where = null;
		String[] whereArgs = null;
		if (ids.length == 1) {
			where = String.format("%s=? and %s=?", "courseid", "attid");
			whereArgs = new String[] { Integer.toString(courseId), Integer.toString(ids[0]) };
		} else {
			StringBuilder inSql = new StringBuilder(" IN (");
			for (int i = 0; i < ids.length; i++) {
				inSql.append(ids[i]);
				if (i < ids.length - 1)
					inSql.append(",");
			}
			inSql.append(")");
			where = String.format("%s=? and %s %s", "courseid", "attid",
					inSql.toString());
			whereArgs = new String[] { Integer.toString(courseId) };
		}
		return delete("learnattachment", where, whereArgs);
	}

	/**
	 * Takes ids as a comma-separated string, trims each part and binds it, then binds courseId
	 * last. For "3, 8" and course 2 the selection is "attid in(?,?) and courseid=?" with arguments
	 * {"3","8","2"}. A null string is handled as no ids.
	 */
	@Override
	public List<LearnAttachmentInfoImpl> getAtts(int courseId, String ids) {
		String[] parts = ids == null ? new String[0] : ids.split(",");
		String[] selectionArgs = new String[parts.length + 1];
		StringBuilder selection = new StringBuilder("attid" + " in(");
		for (int i = 0; i < parts.length; i++) {
			if (i > 0)
				selection.append(",");
			selection.append("?");
			selectionArgs[i] = parts[i].trim();
		}
		selection.append(") and ").append("courseid").append("=?");
		selectionArgs[parts.length] = Integer.toString(courseId);
		DbResult<LearnAttachmentInfoImpl> dbResult = getDbResult(
				"learnattachment", COLUMNS, selection.toString(), selectionArgs,
				null, null, null);
		return dbResult.getList();
	}

	/**
	 * The course id is concatenated into the selection, so no arguments are passed; every
	 * attachment of the course is returned.
	 */
	@Override
	public List<LearnAttachmentInfoImpl> getAtts(int courseId) {
		String selection = "courseid" + "=" + courseId;
		DbResult<LearnAttachmentInfoImpl> dbResult = getDbResult(
				"learnattachment", COLUMNS, selection, null, null, null, null);
		return dbResult.getList();
	}

}
