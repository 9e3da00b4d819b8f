/*
 * Maps rows of the seauserarticle table to SeaCircleInfoImpl posts and back, and offers reads,
 * upserts and deletes over that table. Simple reads and deletes go through BaseProvider helpers
 * (getDbResult, delete, rawQuery, execSQL), which turn each row into a post with getInfoImpl. The
 * two paged reads instead query the shared database directly while holding its monitor, then
 * attach each post's praise list and attachments from providers fetched through DBHelper. Writes
 * build ContentValues with getContentValues and update-then-insert every entry inside one
 * transaction.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.attachment.Attachment;
import com.cms.db.BaseProvider;
import com.cms.db.DBHelper;
import com.cms.db.DbResult;
import com.cms.db.ISeaAttachmentProvider;
import com.cms.db.ISeaCirclePraiseProvider;
import com.cms.db.ISeaCircleProvider;
import com.cms.db.model.SeaCircleInfoImpl;
import com.cms.db.model.SeaCirclePraisenfoImpl;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class SeaCircleProviderImpl extends BaseProvider implements
		ISeaCircleProvider {
	/**
	 * Builds one post from the cursor's current row, reading each column by name; the caller has
	 * already positioned the cursor. The realname column fills friendrealname, while praises, atts
	 * and friendremarks are not read here and keep their defaults.
	 */
	@Override
	protected SeaCircleInfoImpl getInfoImpl(Cursor cursor) {
		SeaCircleInfoImpl item = new SeaCircleInfoImpl();
		item.circleId = cursor.getInt("circleId");
		item.createdate = cursor.getString("createdate");
		item.isdel = cursor.getInt("isdel");
		item.messagetype = cursor.getInt("messagetype");
		item.remindusers = cursor.getString("remindusers");
		item.seacontent = cursor.getString("seacontent");
		item.seatype = cursor.getInt("seatype");
		item.userid = cursor.getInt("userid");
		item.attachmentid = cursor.getString("attachmentid");
		item.userName = cursor.getString("userName");
		item.friendrealname = cursor.getString("realname");
		item.avatar = cursor.getString("avatar");
		item.sex = cursor.getInt("sex");
		item.iscollection = cursor.getInt("iscollection");
		item.collectionid = cursor.getInt("collectionid");
		return item;
	}

	/**
	 * Inverse of getInfoImpl over the same 15 columns. The cast means any object other than a
	 * SeaCircleInfoImpl throws ClassCastException. circleId is included, so an update also
	 * rewrites the key with its own value.
	 */
	@Override
	protected <T> ContentValues getContentValues(T t) {
		ContentValues v = new ContentValues();
		SeaCircleInfoImpl _t = (SeaCircleInfoImpl) t;
		v.put("circleId", _t.circleId);
		v.put("createdate", _t.createdate);
		v.put("isdel", _t.isdel);
		v.put("messagetype", _t.messagetype);
		v.put("remindusers", _t.remindusers);
		v.put("seacontent", _t.seacontent);
		v.put("seatype", _t.seatype);
		v.put("userid", _t.userid);
		v.put("attachmentid", _t.attachmentid);
		v.put("userName", _t.userName);
		v.put("realname", _t.friendrealname);
		v.put("avatar", _t.avatar);
		v.put("sex", _t.sex);
		v.put("iscollection", _t.iscollection);
		v.put("collectionid", _t.collectionid);
		return v;
	}

	/**
	 * Projection passed to getDbResult; its names match the ones getInfoImpl reads.
	 */
	private static final String[] COLUMNS = { "circleId", "createdate", "isdel",
			"messagetype", "remindusers", "seacontent", "seatype", "userid",
			"attachmentid", "userName", "realname", "avatar", "sex",
			"iscollection", "collectionid"

	};

	/**
	 * Upserts each post by circleId in one transaction while holding the database monitor. Null or
	 * empty input returns 0 without opening a transaction. If any step throws,
	 * setTransactionSuccessful is skipped and endTransaction rolls back the whole batch.
	 */
	@Override
	public int updateArticle(ArrayList<SeaCircleInfoImpl> atts) {
		if (atts == null || atts.size() == 0)
			return 0;
		int n = 0;
		String whereClause = String.format("%s=?", "circleId");
		// One slot reused across the loop and overwritten with each entry's id before its update.
		String[] whereArgs = new String[1];

		SQLiteDatabase db = getDb();
		synchronized (db) {
			db.beginTransaction();
			try {

				for (SeaCircleInfoImpl entry : atts) {
					ContentValues values = getContentValues(entry);

					whereArgs[0] = Long.toString(entry.circleId);

					// first try to update the entry, then insert if the entry
					// does not exist
					int rows = updateWithTransaction(db, "seauserarticle",
							whereClause, whereArgs, values);

					// No updated row means no stored post has this circleId, so the same values
					// are inserted instead; the insert's long result is cast to int.
					if (rows == 0) {
						// insert the article
						rows = (int) insertWithTransaction(db, "seauserarticle",
								null, values);
					}

					// An entry whose final result is negative is left out of the count but does
					// not stop the loop.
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
	 * Returns posts by id, newest createdate first. A single id is bound as a parameter. Several
	 * ids are written into a literal IN list with no selection args, e.g. ids 5, 7, 9 give
	 * "circleId  IN (5,7,9)".
	 */
	@Override
	public DbResult<SeaCircleInfoImpl> getArticle(int... circleIds) {
		String selection;
		String[] selectionArgs = null;

		String order = String.format("%s DESC", "createdate");
		if (circleIds.length == 1) {
			selection = String.format("%s=?", "circleId");

			selectionArgs = new String[] { Integer.toString(circleIds[0]) };
		} else {
			StringBuilder sb = new StringBuilder(" IN (");
			for (int i = 0; i < circleIds.length; i++) {
				sb.append(circleIds[i]);
				if (i < circleIds.length - 1)
					sb.append(",");
			}
			sb.append(")");

			selection = String.format("%s %s", "circleId", sb.toString());
		}

		return getDbResult("seauserarticle", COLUMNS, selection,
				selectionArgs, null, null, order);
	}

	/**
	 * Builds its where clause the same way as getArticle(int...) and returns the value of
	 * BaseProvider.delete.
	 */
	@Override
	public int deleteArticle(int... circleIds) {
		String whereClause;
		String[] whereArgs = null;
		if (circleIds.length == 1) {
			whereClause = String.format("%s=?", "circleId");

			whereArgs = new String[] { Integer.toString(circleIds[0]) };
		} else {
			StringBuilder sb = new StringBuilder(" IN (");
			for (int i = 0; i < circleIds.length; i++) {
				sb.append(circleIds[i]);
				if (i < circleIds.length - 1)
					sb.append(",");
			}
			sb.append(")");

			whereClause = String
					.format("%s %s", "circleId", sb.toString());
		}

		return delete("seauserarticle", whereClause, whereArgs);
	}

	/**
	 * Returns every post of userId ordered by createdate descending, so the first item holds the
	 * latest time; the full set is returned, not one row.
	 */
	@Override
	public DbResult<SeaCircleInfoImpl> getArticleMaxTime(int userId) {
		String selection = String.format("%s=?", "userid");

		String order = String.format("%s DESC", "createdate");

		String[] selectionArgs = new String[] { Integer.toString(userId) };

		return getDbResult("seauserarticle", COLUMNS, selection,
				selectionArgs, null, null, order);
	}

	/**
	 * Pages backwards: selects rows whose circleId is below offset and whose isdel is not 1,
	 * highest id first, up to limit rows. Each row then gets its praises and attachments from
	 * separate provider calls made while this method still holds the database monitor.
	 */
	@Override
	public DbResult<SeaCircleInfoImpl> getArticlesBeforeId(int offset,
			int limit, String keyWord) {
		String order = String.format("%s DESC", "seauserarticle.circleId");
		String selection = String.format(
				" %s < ? and %s <> 1 ",
				"seauserarticle.circleId", "seauserarticle.isdel");

		String[] selectionArgs = new String[] {
				"" + offset};
		String order2 = null;
		DbResult<SeaCircleInfoImpl> result = new DbResult<SeaCircleInfoImpl>(1,
				limit);

		int pageNum = 1;

		if (pageNum > 0 || limit > 0) {
			// pageNum * 0 is 0, so the limit string always starts at row 0, e.g. limit 20 gives
			// "0,20".
			order2 = String.format("%s,%s", pageNum * 0, limit);
		}

		SQLiteDatabase db = getDb();

		String table = "seauserarticle";

		String[] columns = { "*" };
		synchronized (db) {
			Cursor cursor = null;
			try {
				ISeaCirclePraiseProvider seaCirclePraiseProvider = DBHelper
						.getInstance()
						.getProvider(ISeaCirclePraiseProvider.class);
				ISeaAttachmentProvider seaAttachmentProvider = DBHelper
						.getInstance()
						.getProvider(ISeaAttachmentProvider.class);

				// A distinct query; offset is bound as text for the circleId comparison.
				cursor = db.query(true, table, columns, selection,
						selectionArgs, null, null, order, order2);

				// The count is the number of rows in this page, not the total number of matching
				// posts.
				result.setCount(cursor.getCount());

				while (cursor.moveToNext()) {
					SeaCircleInfoImpl t = getInfoImpl(cursor);
					ArrayList<SeaCirclePraisenfoImpl> ps = seaCirclePraiseProvider
							.getAllArticlePraiseWithNames(t.circleId);
					t.praises = ps;
					List<Attachment> atts = seaAttachmentProvider
							.getAttachments(t.attachmentid);
					t.atts = atts;
					result.addItem(t);
				}
			} finally {
				// Runs even if a praise or attachment lookup throws, so the cursor is always
				// released.
				close(cursor);
			}

			return result;
		}
	}

	/**
	 * List form of deleteArticle(int...), with the same single-id and IN-list cases.
	 */
	@Override
	public int deleteArticle(ArrayList<Integer> ids) {
		String whereClause;
		String[] whereArgs = null;
		int len = ids.size();
		if (len == 1) {
			whereClause = String.format("%s=?", "circleId");

			whereArgs = new String[] { Integer.toString(ids.get(0)) };
		} else {
			StringBuilder sb = new StringBuilder(" IN (");
			for (int i = 0; i < len; i++) {
				sb.append(ids.get(i));
				if (i < len - 1)
					sb.append(",");
			}
			sb.append(")");

			whereClause = String
					.format("%s %s", "circleId",  sb.toString());
		}

		return delete("seauserarticle", whereClause, whereArgs);
	}

	/**
	 * The anonymous callback can only capture final locals, so it writes into a one-element array.
	 * If the callback sees no row, the array's default 0 is returned.
	 */
	@Override
	public int getMaxArticleId(int userId) {
		final int[] n = new int[1];
		String sql = "select max(circleId) from seauserarticle where userid="
				+ userId;
		super.rawQuery(sql, null, new Callback() {

			@Override
			public void callback(Cursor c) {
				if (c.moveToNext()) {
					n[0] = c.getInt(0);
				}
			}
		});
		return n[0];
	}

	/**
	 * Mirror of getMaxArticleId, using MIN over the same user's posts.
	 */
	@Override
	public int getMinArticleId(int userId) {
		final int[] n = new int[1];
		String sql = "select min(circleId) from seauserarticle where userid="
				+ userId;
		super.rawQuery(sql, null, new Callback() {

			@Override
			public void callback(Cursor c) {
				if (c.moveToNext()) {
					n[0] = c.getInt(0);
				}
			}
		});
		return n[0];
	}

	/**
	 * Returns null if the callback sees no row.
	 */
	@Override
	public String getMaxUpdateTime(int userId) {
		String sql = "select max(updatetime) from seauserarticle where userid="
				+ userId;
		final String[] maxTime = new String[1];
		super.rawQuery(sql, null, new Callback() {

			@Override
			public void callback(Cursor c) {
				if (c.moveToNext()) {
					maxTime[0] = c.getString(0);
				}
			}
		});
		return maxTime[0];
	}

	/**
	 * Deletes every post of userId with the id bound; returns 1 whatever number of rows went.
	 */
	@Override
	public int deleteMyArticles(int userId) {
		String sql = "delete from seauserarticle where userid=?";
		super.execSQL(sql,userId);
		return 1;
	}

	/**
	 * Empties the whole table; returns 1 regardless of the row count.
	 */
	@Override
	public int deleteArticles() {
		String sql = "delete from seauserarticle";
		super.execSQL(sql);
		return 1;
	}

	/**
	 * offset is matched for equality against circleId, so this yields at most the one post with
	 * that id, and only if it belongs to userId and isdel is not 1. The left join keeps the post
	 * even when no seafriends row matches its author.
	 */
	@Override
	public List<SeaCircleInfoImpl> getArticle(int userId,
			int offset) {
		String order = String.format("%s DESC", "A.circleId");
		String selection = String.format("A.%s=? and A.%s = ? and A.%s != 1", "userid",
				"circleId", "isdel");

		String[] selectionArgs = new String[] { Integer.toString(userId),
				"" + offset };
		String order2 = null;
		List<SeaCircleInfoImpl> result = new ArrayList<SeaCircleInfoImpl>();

		ISeaCirclePraiseProvider seaCirclePraiseProvider = DBHelper
				.getInstance().getProvider(ISeaCirclePraiseProvider.class);
		ISeaAttachmentProvider seaAttachmentProvider = DBHelper
				.getInstance().getProvider(ISeaAttachmentProvider.class);

		SQLiteDatabase db = getDb();

		String table = "seauserarticle A left join seafriends U on A.userid = U.frienduserid";

		// A single string holding a comma-separated select list, placed into the query as written.
		String[] columns = { "A.*,U.friendusername,U.avatar,U.sex,U.friendrealname,U.friendremarks" };
		synchronized (db) {
			Cursor cursor = null;
			try {

				cursor = db.query(true, table, columns, selection,
						selectionArgs, null, null, order, order2);

				while (cursor.moveToNext()) {
					SeaCircleInfoImpl t = getInfoImpl(cursor);
					// Replaces the name, avatar, sex and real name that getInfoImpl read with the
					// joined friend columns, and adds friendremarks, which getInfoImpl never sets.
					t.userName = cursor.getString("friendusername");
					t.avatar = cursor.getString("avatar");
					t.sex = cursor.getInt("sex");
					t.friendrealname = cursor.getString("friendrealname");
					t.friendremarks = cursor.getString("friendremarks");

					ArrayList<SeaCirclePraisenfoImpl> ps = seaCirclePraiseProvider
							.getAllArticlePraiseWithNames(t.circleId);
					t.praises = ps;

					List<Attachment> atts = seaAttachmentProvider
							.getAttachments(t.attachmentid);
					t.atts = atts;

					result.add(t);
				}
			} finally {
				close(cursor);
			}

			return result;
		}

	}
}
