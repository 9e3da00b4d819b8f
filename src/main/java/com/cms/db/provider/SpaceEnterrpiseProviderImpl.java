/*
 * Manages enterprise rows in the "corp_spaceenterrpise" table, keyed by enterpriseid. Row mapping
 * is delegated to static helpers on CorpSpaceEnterrpiseImpl, which also supplies the column list.
 * Besides single lookup, insert, update and delete, it offers a transactional batch upsert, a
 * paged listing filtered by department and an id bound, and a keyword search by enterprise name.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.common.Util;
import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.model.CorpSpaceEnterrpiseImpl;

import java.util.Collection;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * 企业 数据库操作
 */
public class SpaceEnterrpiseProviderImpl extends BaseProvider {
	
	@Override
	protected <T> ContentValues getContentValues(T t){
		// Delegates to the model's static mapper; the cast requires a CorpSpaceEnterrpiseImpl.
		return CorpSpaceEnterrpiseImpl.getContentValues((CorpSpaceEnterrpiseImpl)t);
	}
	
	@Override
	protected CorpSpaceEnterrpiseImpl getInfoImpl(Cursor cursor){
		return CorpSpaceEnterrpiseImpl.getInfoImpl(cursor);
	}

	/**
	 * 根据企业id返回对象
	 */
	public CorpSpaceEnterrpiseImpl getSpaceEnterrpiseImplById(int enterpriseid){
		// Returns whatever getSingleItem yields for the id, cast to the model type.
		String selection = "enterpriseid=?";
		String[] selectionArgs = { Integer.toString(enterpriseid) };
		return (CorpSpaceEnterrpiseImpl) getSingleItem("corp_spaceenterrpise",
				CorpSpaceEnterrpiseImpl.COLUMNS, selection, selectionArgs, null, null, null);
	}
	
	/**
	 * 添加企业
	 */
	public long addSpaceEnterrpise(CorpSpaceEnterrpiseImpl group){
		// Inserts without any existence check; updateSpaceEnterrpisess is the path that first
		// tries an update.
		return insert("corp_spaceenterrpise", null, group);
	}
	
	/**
	 * 查询所有企业
	 */
	public DbResult<CorpSpaceEnterrpiseImpl> getAllSpaceEnterrpises(){
		
		String orderBy = "enterpriseid";
		
		return getDbResult("corp_spaceenterrpise", CorpSpaceEnterrpiseImpl.COLUMNS, null, null, null, null, orderBy);
	}
	
	/**
	 * 更新企业
	 */
	public int updateSpaceEnterrpises(CorpSpaceEnterrpiseImpl sectionImpl){
		String selection = "enterpriseid=?";
		// sectionImpl must not be null; its public enterpriseid field picks the row.
		String[] selectionArgs = { Integer.toString(sectionImpl.enterpriseid) };
		return update("corp_spaceenterrpise", selection, selectionArgs, sectionImpl);
	}
	
	/**
	 * 更新多个企业
	 */
	public int updateSpaceEnterrpisess(Collection<CorpSpaceEnterrpiseImpl> sections)
	{
		String selection = "enterpriseid=?";
		final String selectionArgs[] = new String[1];
		
		SQLiteDatabase db = getDb();
		synchronized (db) {
			db.beginTransaction();
			
			int result = 0;
			try {
				for (CorpSpaceEnterrpiseImpl group : sections) {
					selectionArgs[0] = Integer.toString(group.enterpriseid);
					
					long id = updateWithTransaction(db, "corp_spaceenterrpise", selection,
							selectionArgs, group);
					// A zero update result is taken as no existing row, so the enterprise is
					// inserted; a negative id is not counted.
					if (id == 0) {
						id = insertWithTransaction(db, "corp_spaceenterrpise", null, group);
					}
					if (id >= 0) {
						result++;
					}
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			// The count is returned after the finally block has ended the transaction.
			return result;
		}
	}
	
	/**
	 * 删除企业
	 */
	public int deleteSpaceEnterrpises(int... sectionIds){
		StringBuilder whereClause = new StringBuilder();
		// One id gives "enterpriseid=5"; several give "enterpriseid IN (5,8)", with the ids joined
		// by Util.arrayJoin using a "," separator. With no ids the clause is left empty.
		if (sectionIds.length == 1) {
			whereClause.append("enterpriseid").append("=").append(sectionIds[0]);
		} else if (sectionIds.length > 1) {
			whereClause.append("enterpriseid");
			whereClause.append(" IN (").append(Util.arrayJoin(",", sectionIds)).append(")");
		}
		
		return delete("corp_spaceenterrpise", whereClause.toString(), null);
	}

	/**
	 * 分页查询企业
	 */
	public List<CorpSpaceEnterrpiseImpl> getAllSpaceEnterrpisess(int departid, int minid, int page,
			int pageSize){
		StringBuilder selection = new StringBuilder();
		String orderBy = "enterpriseid";
		String[] selectionArgs = null;
		// Only positive values become filters; departid 3 and minid 120 give "departid=?  and
		// enterpriseid<'120'" with the argument "3".
		if (departid > 0) {
			selectionArgs = new String[]{Integer.toString(departid)};
			selection.append("departid").append("=? ");
		}
		if(minid>0){
			if (selection.length() > 0) {
				selection.append(" and ");
			}
			// Keeps only ids below minid, written into the SQL as a quoted literal.
			selection.append("enterpriseid").append("<'"+minid+"'");
		}
		
		// page and pageSize are passed to getDbResult together with ascending enterpriseid order.
		DbResult<CorpSpaceEnterrpiseImpl> result = getDbResult(
				"corp_spaceenterrpise", CorpSpaceEnterrpiseImpl.COLUMNS, selection.toString(), selectionArgs, null, null,
				orderBy, page, pageSize);
		List<CorpSpaceEnterrpiseImpl> infos = result.getList();
		return infos;
	}


	/**
	 * 搜索
	 */
	public List<CorpSpaceEnterrpiseImpl> queryAllSpaceEnterrpisess(int departid, String keyword) {
		StringBuilder selection = new StringBuilder();
		String orderBy = "enterpriseid DESC";
		String[] selectionArgs = null;
		// departid -1 means no department filter; any other value, including 0, is bound as a
		// filter.
		if (departid != -1) {
			// The keyword is wrapped in % so it matches anywhere in enterprisename, e.g. "ab"
			// becomes "%ab%"; with escape '/', a '/' in the keyword makes the next character
			// literal.
			selectionArgs = new String[]{Integer.toString(departid), "%" + keyword + "%"};
			selection.append("departid").append("=? ");
			selection.append(" and (").append("enterprisename").append(" like ? escape '/') ");
		}else{
			selectionArgs = new String[]{"%" + keyword + "%"};
			selection.append("(").append("enterprisename").append(" like ? escape '/') ");
		}

		// Page and page size are both passed as 0 here, and results are sorted by enterpriseid
		// descending.
		DbResult<CorpSpaceEnterrpiseImpl> result = getDbResult(
				"corp_spaceenterrpise", CorpSpaceEnterrpiseImpl.COLUMNS, selection.toString(), selectionArgs, null, null,
				orderBy, 0, 0);
		List<CorpSpaceEnterrpiseImpl> infos = result.getList();
		return infos;
	}

	public void deleteAll() {
		// Passes no where clause and no arguments, so no row filter is applied.
		delete("corp_spaceenterrpise", null, null);
	}
}
