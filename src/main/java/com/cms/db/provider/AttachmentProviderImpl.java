/*
 * Maps attachment records to and from the "attachments" table of an SQLCipher database and offers
 * lookups, upserts and deletes keyed mostly by attid. getContentValues and getInfoImpl convert
 * between AttachmentInfoImpl and a row, and the BaseProvider helpers run the queries. Write paths
 * lock the shared database object and run a transaction in which each item is updated by attid and
 * inserted only when no row matched. The article-loading methods read each article's attachments
 * through their own cursors and store the full list, plus lists split by content type or file
 * extension, back on the article objects they are given.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.IAttachmentProvider;
import com.cms.db.model.AttachmentInfoImpl;
import com.cms.db.model.ColleagueCircleArticleInfoImpl;
import com.cms.db.model.MyArticleInfoImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class AttachmentProviderImpl extends BaseProvider implements IAttachmentProvider {
	/**
	 * Projection used by every query here; it must hold every column that getInfoImpl reads from
	 * the cursor.
	 */
	private final static String[] COLUMNS = new String[] {
			"attachmentFile",
			"client",
			"contenttype",
			"createtime",
			"fileext",
			"fileid",
			"attid",
			"isDeleted",
			"module",
			"name",
			"origin",
			"path",
			"size",
			"userid",
			"userName"
			 };

	/**
	 * Builds a full row from an AttachmentInfoImpl for both the update and the insert step, so a
	 * matched row is overwritten in every column listed in COLUMNS.
	 */
	@Override
    protected <T> ContentValues getContentValues(T data) {
		ContentValues cv = new ContentValues();
		AttachmentInfoImpl model = (AttachmentInfoImpl)data;
		cv.put("attachmentFile", model.getAttachmentFileName());
		cv.put("client", model.getClient());
		cv.put("contenttype", model.getContentType());
		cv.put("createtime", model.getCreateTime());
		cv.put("fileext", model.getFileExt());
		cv.put("fileid", model.getFileId());
		cv.put("attid", model.getAttId());
		cv.put("isDeleted", model.getIsDel());
		cv.put("module", model.getModule());
		cv.put("name", model.getName());
		cv.put("origin", model.getOrigin());
		cv.put("path", model.getPath());
		cv.put("size", model.getSize());
		cv.put("userid", model.getUserId());
		cv.put("userName", model.getUserName());
		return cv;
	}

	@Override
    protected AttachmentInfoImpl getInfoImpl(Cursor cursor) {
		AttachmentInfoImpl model = new AttachmentInfoImpl();
		model.setAttachmentFileName(cursor.getString("attachmentFile"));
		model.setAttId(cursor.getInt("attid"));
		model.setClient(cursor.getInt("client"));
		model.setContentType(cursor.getString("contenttype"));
		model.setCreateTime(cursor.getString("createtime"));
		model.setFileExt(cursor.getString("fileext"));
		model.setFileId(cursor.getString("fileid"));
		model.setIsDel(cursor.getInt("isDeleted"));
		model.setModule(cursor.getInt("module"));
		model.setName(cursor.getString("name"));
		model.setOrigin(cursor.getInt("origin"));
		model.setPath(cursor.getString("path"));
		model.setSize(cursor.getInt("size"));
		model.setUserId(cursor.getInt("userid"));
		model.setUserName(cursor.getString("userName"));
		return model;
	}

	/**
	 * True when at least one row has the given attid.
	 */
	public boolean existsAtt(int id) {
		String where = String.format("%s=?", "attid");
		String[] args = new String[] { Integer.toString(id) };
		return existsItem("attachments", where, args);
	}

	/**
	 * Upsert of one attachment: the row with the model's attid is updated, and if no row changed,
	 * the same values are inserted. The return value is then the update count, or the insert
	 * result cast to int.
	 */
	public int updateAtt(AttachmentInfoImpl model) {
		int result = 0;
		String where = String.format("%s=?", "attid");
		String[] whereArgs = new String[] { Integer.toString(model.getAttId()) };
		SQLiteDatabase db = super.getDb();
		// Holding the database object's monitor stops other methods that lock the same object from
		// interleaving their transactions with this one.
		synchronized (db) {
			db.beginTransaction();
			try {
				ContentValues values = getContentValues(model);
				result = updateWithTransaction(db, "attachments",
						where, whereArgs, values);
				if (result == 0) {
					result = (int) insertWithTransaction(db,
							"attachments", null, values);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			return result;
		}
	}
	
	/**
	 * Batch upsert inside one transaction, returning 0 for null or empty input. If an exception
	 * escapes the loop, setTransactionSuccessful is skipped and endTransaction discards every
	 * item's change.
	 */
	public int updateAtts(Collection<AttachmentInfoImpl> attItems) {
		int result = 0;
		if (attItems == null || attItems.size() == 0) {
			return result;
		}
		String where = String.format("%s=?", "attid");
		// A single argument array is reused for each item; only its one slot is rewritten per
		// iteration.
		String[] whereArgs = new String[1];
		SQLiteDatabase db = super.getDb();
		synchronized (db) {
			db.beginTransaction();
			try {
				for (AttachmentInfoImpl model : attItems) {
					ContentValues values = getContentValues(model);
					whereArgs[0] = Integer.toString(model.getAttId());
					int ret = updateWithTransaction(db,
							"attachments", where, whereArgs,
							values);
					if (ret == 0) {
						ret = (int) insertWithTransaction(db,
								"attachments", null, values);
					}
					// A matched update (count of 1 or more) or a non-negative insert result counts
					// as one item, so three items that all succeed return 3.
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

	/**
	 * Like updateAtts, but writes only the eight columns put below. Rows that already exist keep
	 * their other columns, and inserted rows get only these columns.
	 */
	public int updateAttsArticle(Collection<AttachmentInfoImpl> attItems) {
		int result = 0;
		if (attItems == null || attItems.size() == 0) {
			return result;
		}
		String where = String.format("%s=?", "attid");
		String[] whereArgs = new String[1];
		SQLiteDatabase db = super.getDb();
		synchronized (db) {
			db.beginTransaction();
			try {
				for (AttachmentInfoImpl model : attItems) {
					ContentValues values = new ContentValues();
					values.put("module",
							model.getModule());
					values.put("attid", model.getAttId());
					// The name column is filled from the attachment file name, not from getName.
					values.put("name",
							model.getAttachmentFileName());
					values.put("contenttype",
							model.getContentType());
					values.put("fileext",
							model.getFileExt());
					values.put("fileid",
							model.getFileId());
					values.put("origin",
							model.getOrigin());
					values.put("size", model.getSize());
					whereArgs[0] = Integer.toString(model.getAttId());
					int ret = updateWithTransaction(db,
							"attachments", where, whereArgs,
							values);
					if (ret == 0) {
						ret = (int) insertWithTransaction(db,
								"attachments", null, values);
					}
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

	/**
	 * Returns the first row with this attid from the BaseProvider single-item lookup.
	 */
	public AttachmentInfoImpl getAttById(int attId) {
		String where = String.format("%s=?", "attid");
		String[] args = new String[] { Integer.toString(attId) };
		return getSingleItem("attachments", COLUMNS, where, args,
				null, null, null);
	}

	/**
	 * Returns the attachments with the given ids, newest createtime first.
	 */
	public DbResult<AttachmentInfoImpl> getAtts(int... ids) {
		String sortExpr = String.format("%s DESC",
				"createtime");
		String where = null;
		String[] args = null;
		// A single id is bound as a parameter. Several ids are written straight into an IN list,
		// which is safe to concatenate because they are ints: ids 4, 9 give "attid  IN (4,9)".
		if (ids.length == 1) {
			where = String.format("%s=?", "attid");
			args = new String[] { Integer.toString(ids[0]) };
		} else {
			StringBuilder sb = new StringBuilder(" IN (");
			for (int i = 0; i < ids.length; i++) {
				sb.append(ids[i]);
				if (i < ids.length - 1) {
					sb.append(",");
				}
			}
			sb.append(")");
			where = String.format("%s %s", "attid",
					sb.toString());
		}
		return getDbResult("attachments", COLUMNS, where, args,
				null, null, sortExpr);
	}

	/**
	 * Returns the delete count from BaseProvider for the row with this attid.
	 */
	public int deleteAtt(int id) {
		String where = String.format("%s=?", "attid");
		String[] whereArgs = new String[] { Integer.toString(id) };
		int result = super.delete("attachments", where, whereArgs);
		return result;
	}

	/**
	 * Uses the same where-building as getAtts(int...): one id is bound, and several become an
	 * inline IN list.
	 */
	public int deleteAtts(int... ids) {
		String where = null;
		String[] whereArgs = null;
		if (ids.length == 1) {
			where = String.format("%s=?", "attid");
			whereArgs = new String[] { Integer.toString(ids[0]) };
		} else {
			StringBuilder sb = new StringBuilder(" IN (");
			for (int i = 0; i < ids.length; i++) {
				sb.append(ids[i]);
				if (i < ids.length - 1) {
					sb.append(",");
				}
			}
			sb.append(")");
			where = String.format("%s %s", "attid",
					sb.toString());
		}
		int result = super.delete("attachments", where, whereArgs);
		return result;
	}

	

	/**
	 * Deletes every attachment whose module column equals moduleid.
	 */
	public int deleteAttsBy(int moduleid) {
		String where = String.format("%s=?", "module");
		String[] whereArgs = new String[] { Integer.toString(moduleid) };
		int result = super.delete("attachments", where, whereArgs);
		return result;
	}
	
	/**
	 * Turns a comma list into trimmed, non-empty values; " 3, ,7" gives {"3","7"}, and null or an
	 * empty string gives an empty array.
	 */
	private static String[] splitIds(String ids) {
		List<String> parts = new ArrayList<String>();
		if (ids != null) {
			for (String part : ids.split(",")) {
				String value = part.trim();
				if (value.length() > 0) {
					parts.add(value);
				}
			}
		}
		return parts.toArray(new String[parts.size()]);
	}

	/**
	 * Makes count comma-joined "?" markers, so 3 gives "?,?,?" and 0 gives "". It is paired with
	 * splitIds so that each id is bound rather than concatenated.
	 */
	private static String placeholders(int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append("?");
		}
		return sb.toString();
	}

	/**
	 * Returns the attachments whose attid appears in the comma-separated ids, in the default order
	 * from getDbResult.
	 */
	public List<AttachmentInfoImpl> getAtts(String ids) {
		String[] args = splitIds(ids);
		String where="attid in("+placeholders(args.length)+")";
		DbResult<AttachmentInfoImpl> dbResult=getDbResult("attachments", COLUMNS, where, args, null, null, null);
		List<AttachmentInfoImpl> itemlist=dbResult.getList();
		return itemlist;
	}

	public List<AttachmentInfoImpl> getAtts(String ids, int orderby) {
		// Only orderby 1 sorts by ascending attid; every other value sorts descending.
		String sortExpr = orderby==1?(" attid asc"):(" attid desc");
		String[] args = splitIds(ids);
		String where="attid in("+placeholders(args.length)+")";
		DbResult<AttachmentInfoImpl> dbResult=getDbResult("attachments", COLUMNS, where, args, null, null, sortExpr);
		List<AttachmentInfoImpl> itemlist=dbResult.getList();
		return itemlist;
	}
	
	/**
	 * For each article, loads the attachments whose module column equals the article id, newest
	 * first. It stores all of them as the attach list and at most the first three image ones as
	 * the picture list.
	 */
	public void getAttsByArticle(ArrayList<ColleagueCircleArticleInfoImpl> list) {
		SQLiteDatabase db = super.getDb();
		final int ATTACHMENT_IMAGE_COUNT=3;
		final String ATTACHMENT_IMAGE = "image";
		String sortExpr = String.format("%s DESC",
				"createtime");
		String selection = String.format("%s=?",
				"module");
		synchronized (db) {
			ArrayList<AttachmentInfoImpl> picAttchmentList;
			for(int i=0,l=list.size();i<l;i++){
				ColleagueCircleArticleInfoImpl colleagueCircleArticleInfo = list.get(i);
				// A fresh result list and picture list are made for each article, so the lists set
				// on one article are never shared with the next.
				String[] selArgs = new String[] { Integer.toString(colleagueCircleArticleInfo.getArticleid()) };
				final ArrayList<AttachmentInfoImpl> result = new ArrayList<AttachmentInfoImpl>();
				//选出里面的图片资源的文件最多
				picAttchmentList = new ArrayList<AttachmentInfoImpl>();
				Cursor cursor = null;
				try {
					cursor = db.query(true, "attachments", COLUMNS, selection, selArgs,
								null, null, sortExpr, null);

					while (cursor.moveToNext()) {
						AttachmentInfoImpl model = getInfoImpl(cursor);
						result.add(model);
						// An attachment counts as an image when its content type contains "image".
						// Because rows arrive newest first, the cap keeps the three newest images.
						if (model.getContentType()!=null&&model.getContentType().contains(ATTACHMENT_IMAGE)&&picAttchmentList.size()<ATTACHMENT_IMAGE_COUNT) {
							picAttchmentList.add(model);
						}
					}
					colleagueCircleArticleInfo.setAttachList(result);
					colleagueCircleArticleInfo.setPicAttachList(picAttchmentList);
				} finally {
					// Closing in finally releases the cursor even when reading a row throws,
					// before the loop moves to the next article.
					close(cursor);
				}
			}
		}
	}
	
	/**
	 * For each article with a non-null attids list, loads those attachments newest first and sorts
	 * each into exactly one of three lists: picture, video or other. It also stores the full list
	 * on the article.
	 */
	public void getAttsByUserArticle(ArrayList<MyArticleInfoImpl> list) {
		SQLiteDatabase db = super.getDb();
		final String ATTACHMENT_IMAGE = "image";
		final String ATTACHMENT_VIDEO = "mp4";
		String sortExpr = String.format("%s DESC",
				"createtime");
		synchronized (db) {
			ArrayList<AttachmentInfoImpl> picAttchmentList;
			ArrayList<AttachmentInfoImpl> videoAttachList;
			ArrayList<AttachmentInfoImpl> otherAttachList;
			for(int i=0,l=list.size();i<l;i++){
				MyArticleInfoImpl myArticleInfo = list.get(i);
				// Articles without attids are skipped and keep whatever attachment lists they
				// already had.
				if(myArticleInfo.getAttids()==null){
					continue;
				}
				
				
				String[] selArgs = splitIds(myArticleInfo.getAttids());
				String selection = String.format("%s in(%s) ",
						"attid",placeholders(selArgs.length));
				final ArrayList<AttachmentInfoImpl> result = new ArrayList<AttachmentInfoImpl>();
				picAttchmentList = new ArrayList<AttachmentInfoImpl>();
				videoAttachList = new ArrayList<AttachmentInfoImpl>();
				otherAttachList = new ArrayList<AttachmentInfoImpl>();
				Cursor cursor = null;
				try {
					cursor = db.query(true, "attachments", COLUMNS, selection, selArgs,
								null, null, sortExpr, null);

					while (cursor.moveToNext()) {
						AttachmentInfoImpl model = getInfoImpl(cursor);
						result.add(model);
						String fileExt = model.getFileExt();
						// Image is tested first, so a row whose type or extension contains "image"
						// goes to the picture list even if it also contains "mp4". Otherwise "mp4"
						// in either field selects the video list, and everything else goes to
						// other.
						if ((model.getContentType()!=null&&model.getContentType().contains(ATTACHMENT_IMAGE))
								||(model.getFileExt()!=null&&model.getFileExt().contains("image"))) {
							picAttchmentList.add(model);
						}else if ((model.getContentType()!=null&&model.getContentType().contains(ATTACHMENT_VIDEO))
								||(model.getFileExt()!=null&&model.getFileExt().contains(ATTACHMENT_VIDEO))) {
							videoAttachList.add(model);
						}else {
							otherAttachList.add(model);
						}
					}
					myArticleInfo.setAttachList(result);
					myArticleInfo.setPicAttachList(picAttchmentList);
					myArticleInfo.setVideoAttachList(videoAttachList);
					myArticleInfo.setOtherAttachList(otherAttachList);
				} finally {
					close(cursor);
				}
			}
		}
	}
	
	/**
	 * Same attids-based loading and three-way image/video/other split as getAttsByUserArticle, but
	 * filling ColleagueCircleArticleInfoImpl objects. The module-based getAttsByArticle instead
	 * caps images at three and sets no video or other lists.
	 */
	public void getAttsByColleagueCircleArticle(ArrayList<ColleagueCircleArticleInfoImpl> list) {
		SQLiteDatabase db = super.getDb();
		final String ATTACHMENT_IMAGE = "image";
		final String ATTACHMENT_VIDEO = "mp4";
		String sortExpr = String.format("%s DESC",
				"createtime");
		synchronized (db) {
			ArrayList<AttachmentInfoImpl> picAttchmentList;
			ArrayList<AttachmentInfoImpl> videoAttachList;
			ArrayList<AttachmentInfoImpl> otherAttachList;
			for(int i=0,l=list.size();i<l;i++){
				ColleagueCircleArticleInfoImpl colleagueCircleArticleInfo = list.get(i);
				if(colleagueCircleArticleInfo.getAttids()==null){
					continue;
				}
				String[] selArgs = splitIds(colleagueCircleArticleInfo.getAttids());
				String selection = String.format("%s in(%s) ",
						"attid",placeholders(selArgs.length));
				final ArrayList<AttachmentInfoImpl> result = new ArrayList<AttachmentInfoImpl>();
				picAttchmentList = new ArrayList<AttachmentInfoImpl>();
				videoAttachList = new ArrayList<AttachmentInfoImpl>();
				otherAttachList = new ArrayList<AttachmentInfoImpl>();
				Cursor cursor = null;
				try {
					cursor = db.query(true, "attachments", COLUMNS, selection, selArgs,
								null, null, sortExpr, null);

					while (cursor.moveToNext()) {
						AttachmentInfoImpl model = getInfoImpl(cursor);
						result.add(model);
						if ((model.getContentType()!=null&&model.getContentType().contains(ATTACHMENT_IMAGE))
								||(model.getFileExt()!=null&&model.getFileExt().contains("image"))) {
							picAttchmentList.add(model);
						}else if ((model.getContentType()!=null&&model.getContentType().contains(ATTACHMENT_VIDEO))
								||(model.getFileExt()!=null&&model.getFileExt().contains(ATTACHMENT_VIDEO))) {
							videoAttachList.add(model);
						}else {
							otherAttachList.add(model);
						}
					}
					colleagueCircleArticleInfo.setAttachList(result);
					colleagueCircleArticleInfo.setPicAttachList(picAttchmentList);
					colleagueCircleArticleInfo.setVideoAttachList(videoAttachList);
					colleagueCircleArticleInfo.setOtherAttachList(otherAttachList);
				} finally {
					close(cursor);
				}
			}
		}
	}
	
}
