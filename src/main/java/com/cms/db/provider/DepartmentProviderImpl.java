/*
 * Maps department rows in the "departs" table to DepartmentInfoImpl objects and back, and answers
 * tree queries over them. The tree is kept as nested intervals: a department's leftvalue and
 * rightvalue enclose those of every department below it. Descendant and ancestor lookups are
 * therefore self-joins that compare these bounds, and ordering by leftvalue lists parents before
 * children. Writes build ContentValues through getContentValues and upsert inside transactions.
 * Reads build objects through getInfoImpl, either via the BaseProvider query helpers or via
 * rawQuery callbacks.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.common.Util;
import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.IDepartmentProvider;
import com.cms.db.model.DepartmentInfoImpl;

import java.util.Collection;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/** 部门数据库操作对象**/
public class DepartmentProviderImpl extends BaseProvider implements
		IDepartmentProvider {

	/**
	 * This column list serves every query here, and getDepartments also joins it into raw SQL, so
	 * a new column must be added here, in getContentValues and in getInfoImpl together.
	 */
	private static final String COLUMNS[] = { "departid", "departname",
			"leftvalue", "parentid", "rightvalue", "sort", "totalchild",
			"totaluser", "disabled", "iconid", "iconpath", "updatetime",
			"isdel" ,"datatype","enterpriseid","industrytext","logo"};

	@Override
	protected <T> ContentValues getContentValues(T t) {
		ContentValues values = new ContentValues();
		DepartmentInfoImpl depart = (DepartmentInfoImpl) t;
		values.put("departid", depart.getDepartId());
		values.put("departname", depart.getDepartName());
		values.put("leftvalue", depart.getLeftValue());
		values.put("parentid", depart.getParentId());
		values.put("rightvalue", depart.getRightValue());
		values.put("sort", depart.getSort());
		values.put("totalchild", depart.getTotalChild());
		values.put("totaluser", depart.getTotalUser());
		// The boolean is stored as 1 or 0, which the disabled=? filters below compare against "0"
		// and getInfoImpl reads back with getBoolean.
		values.put("disabled", depart.isDisabled() ? 1 : 0);
		values.put("iconid", depart.getIconId());
		values.put("iconpath", depart.getIconPath());
		values.put("updatetime", depart.getUpdateTime());
		values.put("isdel",depart.getIsDel());
		values.put("datatype",depart.datatype);
		values.put("enterpriseid",depart.enterpriseid);
		values.put("industrytext",depart.industrytext);
		values.put("logo",depart.logo);
		return values;
	}

	@Override
	protected DepartmentInfoImpl getInfoImpl(Cursor cursor) {
		DepartmentInfoImpl depart = new DepartmentInfoImpl();
		depart.setDepartId(cursor.getInt("departid"));
		depart.setDepartName(cursor.getString("departname"));
		depart.setLeftValue(cursor.getInt("leftvalue"));
		depart.setParentId(cursor.getInt("parentid"));
		depart.setRightValue(cursor.getInt("rightvalue"));
		depart.setSort(cursor.getInt("sort"));
		depart.setTotalChild(cursor.getInt("totalchild"));
		depart.setTotalUser(cursor.getInt("totaluser"));
		depart.setDisabled(cursor.getBoolean("disabled"));
		depart.setIconId(cursor.getInt("iconid"));
		depart.setIconPath(cursor.getString("iconpath"));
		depart.setUpdateTime(cursor.getString("updatetime"));
		depart.setIsDel(cursor.getInt("isdel"));
		depart.datatype=cursor.getInt("datatype");
		depart.enterpriseid=cursor.getInt("enterpriseid");
		depart.industrytext=cursor.getString("industrytext");
		depart.logo=cursor.getString("logo");
		return depart;
	}

	@Override
	public DepartmentInfoImpl getDepartmentById(int departId) {
		String selection = "departid=?";
		String selectionArgs[] = { Integer.toString(departId) };
		String groupBy = null, having = null;
		String orderBy = null;
		return (DepartmentInfoImpl) getSingleItem("departs", COLUMNS,
				selection, selectionArgs, groupBy, having, orderBy);
	}

	@Override
	public DbResult<DepartmentInfoImpl> getDepartmentAll() {
		// Disabled departments are left out, and ordering by leftvalue lists each department
		// before those nested in it.
		String selection = "disabled=?";
		String selectionArgs[] = { "0" };
		String groupBy = null, having = null;
		String orderBy = "leftvalue";
		return getDbResult("departs", COLUMNS,
				selection, selectionArgs, groupBy, having, orderBy);
	}
	
	@Override
	public DbResult<DepartmentInfoImpl> getDataTypeDepartmentAll(int datatype) {
		String selection = "disabled=? and datatype=?";
		String selectionArgs[] = { "0" ,datatype+""};
		String groupBy = null, having = null;
		String orderBy = "leftvalue";
		return getDbResult("departs", COLUMNS,
				selection, selectionArgs, groupBy, having, orderBy);
	}

	@Override
	public DbResult<DepartmentInfoImpl> getDepartmentChild(boolean includeSelf,
			Integer... departId) {
		// With no ids an empty DbResult(0,0) is returned without querying.
		DbResult<DepartmentInfoImpl> result=null;
		if(departId.length==0){
			result=new DbResult<DepartmentInfoImpl>(0,0);
		}else{
			// For id 4 with includeSelf the selection is "departid=4 OR parentid=4". For ids 4 and
			// 9 it is "departid in(4,9) OR parentid in(4,9)", with the ids joined by
			// Util.arrayJoin and written inline, so no selection arguments are passed.
			StringBuilder selection = new StringBuilder();
			String selectionArgs[]=null;
			String groupBy=null,having=null;
			String orderBy="leftvalue";
			// Matching parentid reaches direct children only; includeSelf adds the given
			// departments' own rows.
			if(departId.length==1){
				if(includeSelf){
					selection.append("departid")
						.append("=").append(departId[0]);
					selection.append(" OR ");
				}
				selection.append("parentid")
					.append("=").append(departId[0]);
			}else{
				if (includeSelf) {
					selection.append("departid").append(" in(")
							.append(Util.arrayJoin(",", (Object[]) departId))
							.append(")");
					selection.append(" OR ");
				}
				selection.append("parentid")
					.append(" in(")
					.append(Util.arrayJoin(",", (Object[]) departId))
					.append(")");
			}
			result=getDbResult("departs", COLUMNS, selection.toString(),
					selectionArgs, groupBy, having, orderBy);
		}
		return result;
	}

	@Override
	public DbResult<DepartmentInfoImpl> getDepartmentChilds(
			boolean includeSelf, Integer... departId) {
		DbResult<DepartmentInfoImpl> result=null;
		if(departId.length==0){
			result=new DbResult<DepartmentInfoImpl>(0,0);
		}else{
			// Alias a is the row returned and b is the given department; a is kept when its bounds
			// lie inside b's. Example: with b at leftvalue 2 and rightvalue 9, a row at 3 and 4
			// matches, and b itself matches only when includeSelf switches the tests to >= and <=.
			String TABLES="departs a, departs b";
			String[] columns = new String[COLUMNS.length];
			String groupBy = null, having = null;
			String orderBy = "a.leftvalue";
			StringBuilder selection = new StringBuilder();
			String[] selectionArgs = null;
			// Every returned column is qualified with "a." because both aliases share the same
			// column names.
			for (int i = 0; i < COLUMNS.length; i++) {
				columns[i] = "a." + COLUMNS[i];
			}
			selection.append("a.").append("leftvalue");
			selection.append(includeSelf ? ">=b." : ">b.");
			selection.append("leftvalue");
			selection.append(" AND a.").append("rightvalue");
			selection.append(includeSelf ? "<=b." : "<b.");
			selection.append("rightvalue");
			selection.append(" AND b.").append("departid");
			if (departId.length == 1) {
				selection.append("=").append(departId[0]);
			} else {
				selection.append(" in(")
						.append(Util.arrayJoin(",", (Object[]) departId))
						.append(")");
			}
			result=getDbResult(TABLES, columns, selection.toString(),
					selectionArgs, groupBy, having, orderBy);
		}
		return result;
	}

	@Override
	public DepartmentInfoImpl getDepartmentParent(int departId) {
		String TABLES="departs a, departs b";
		String[] columns = new String[COLUMNS.length];
		// The given department b is joined to the row a whose departid equals b's parentid, so
		// only the immediate parent is returned.
		String selection = "b.departid=? AND a.departid=b.parentid";
		String selectionArgs[] = { Integer.toString(departId) };
		String groupBy = null, having = null;
		String orderBy = null;
		for (int i = 0; i < COLUMNS.length; i++) {
			columns[i] = "a." + COLUMNS[i];
		}
		return (DepartmentInfoImpl) getSingleItem(TABLES, columns, selection, selectionArgs, groupBy, having,
				orderBy);
	}

	@Override
	public DbResult<DepartmentInfoImpl> getDepartmentParents(
			boolean includeSelf, Integer... id) {
		DbResult<DepartmentInfoImpl> result=null;
		if(id.length==0){
			result=new DbResult<DepartmentInfoImpl>(0,0);
		}else{
			// This is the inverse of getDepartmentChilds: a is kept when its bounds enclose b's,
			// which yields every ancestor. Example: b at 3 and 4 matches a at 2 and 9, and b
			// itself is included only with includeSelf.
			String TABLES="departs a, departs b";
			String[] columns = new String[COLUMNS.length];
			String groupBy = null, having = null;
			String orderBy = "a.leftvalue";
			StringBuilder selection = new StringBuilder();
			String[] selectionArgs = null;
			for (int i = 0; i < COLUMNS.length; i++) {
				columns[i] = "a." + COLUMNS[i];
			}
			selection.append("a.").append("leftvalue");
			selection.append(includeSelf ? "<=b." : "<b.");
			selection.append("leftvalue");
			selection.append(" AND a.").append("rightvalue");
			selection.append(includeSelf ? ">=b." : ">b.");
			selection.append("rightvalue");
			selection.append(" AND b.").append("departid");
			if (id.length == 1) {
				selection.append("=").append(id[0]);
			} else {
				selection.append(" in(")
						.append(Util.arrayJoin(",", (Object[]) id))
						.append(")");
			}
			
			result=getDbResult(TABLES, columns, selection.toString(),
					selectionArgs, groupBy, having, orderBy);
		}
		return result;
	}
	
	@Override
	public DbResult<DepartmentInfoImpl> getDepartments(Integer... departIds){
		final DbResult<DepartmentInfoImpl> result;
		if(departIds.length==0)
		{
			result=new DbResult<DepartmentInfoImpl>(0, 0);
		}
		else
		{
			// Unlike getDepartmentAll there is no disabled filter and no ORDER BY.
			StringBuilder selection=new StringBuilder();
			StringBuilder sql=new StringBuilder();
			selection.append("departid");
			if(departIds.length==1)
			{
				selection.append("=").append(departIds[0]);
			}
			else
			{
				selection.append(" IN(")
						 .append(Util.arrayJoin(",", (Object[])departIds))
						 .append(")");
			}
			// All columns but the last are appended with a trailing comma, then the last is
			// appended alone, giving "SELECT departid,departname,...,logo FROM departs".
			int len=COLUMNS.length-1;
			sql.append("SELECT ");
			for(int i=0;i<len;i++)
			{
				sql.append(COLUMNS[i]).append(",");
			}
			sql.append(COLUMNS[COLUMNS.length-1]);
			sql.append(" FROM ").append("departs");
			sql.append(" WHERE ").append(selection.toString());
			
			result=new DbResult<DepartmentInfoImpl>(1,0);			
			final DbResult<DepartmentInfoImpl> finalResult=result;
			rawQuery(sql.toString(), null, new Callback() {
				
				// Count and size are both set to the cursor's row count, then one item is added
				// per row. The result is returned right after rawQuery and holds whatever this
				// callback has added by then.
				@Override
				public void callback(Cursor cursor) {
					finalResult.setCount(cursor.getCount());
					finalResult.setSize(finalResult.getCount());
					while(cursor.moveToNext()){
						DepartmentInfoImpl info = getInfoImpl(cursor);
						finalResult.addItem(info);
					}					
				}
					
			});
		}		
		return result;
	}

	@Override
	public int updateDepartment(DepartmentInfoImpl depart) {
		int result=0;
		String whereClause = "departid=?";
		String[] whereArgs = { Integer.toString(depart.getDepartId()) };		

		SQLiteDatabase db = getDb();
		// This is the same upsert as updateDepartments but for one department, with the object
		// itself passed to the helpers; it returns 1 unless the helper result is negative.
		synchronized (db) {
			int count;
			db.beginTransaction();
			try {
				count = updateWithTransaction(db,"departs", whereClause,
						whereArgs, depart);
				if (count == 0) {
					count = (int) insertWithTransaction(db,
							"departs", null , depart);
				}
				if (count >= 0)
					result++;
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		return result;
	}

	@Override
	public int updateDepartments(Collection<DepartmentInfoImpl> departs) {
		int result=0;
		if(departs!=null&&departs.size()!=0)
		{
			String whereClause = "departid=?";
			String[] whereArgs = new String[1];			

			SQLiteDatabase db = getDb();
			synchronized (db) {
				db.beginTransaction();
				try {
					for (DepartmentInfoImpl depart : departs) {
						// Departments whose name Util.isNullOrEmpty reports are skipped and not
						// counted.
						if (Util.isNullOrEmpty(depart.getDepartName())) {
							continue;
						}
						ContentValues values = getContentValues(depart);
						// A single whereArgs array is reused, overwritten with each department's
						// id before its update.
						whereArgs[0] = Integer.toString(depart
								.getDepartId());
						int id = updateWithTransaction(db,"departs",
								whereClause, whereArgs, values);
						if (id == 0) {
							id = (int) insertWithTransaction(db,
									"departs", null, values);
						}
						if (id >= 0) {
							result++;
						}
					}
					// This is reached only after every department is written; an exception makes
					// endTransaction roll back the whole batch.
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}
		}
		return result;
	}

	@Override
	public int deleteDepartment(int departId) {
		String table = "departs ";
		StringBuilder whereClause = new StringBuilder();
		// The department is deleted together with everything nested in it: c is the given
		// department, b is matched to the outer departs row, and b must lie within c's bounds
		// inclusive. Example: c at leftvalue 2 and rightvalue 9 removes every row between 2 and 9,
		// c included.
		whereClause.append("EXISTS (");
		whereClause.append(" SELECT 'x'");
		whereClause.append(" FROM ").append("departs")
					.append(" b,")
					.append("departs")
					.append(" c");
		whereClause.append(" WHERE ").append("departs")
					.append(".")
					.append("departid")
					.append("=b.")
					.append("departid");
		whereClause.append(" AND c.")
					.append("departid")
					.append("=?");
		whereClause.append(" AND b.")
					.append("leftvalue")
					.append(">=c.")
					.append("leftvalue");
		whereClause.append(" AND b.")
					.append("rightvalue")
					.append("<=c.")
					.append("rightvalue");
		whereClause.append(")");

		String[] whereArgs = { Integer.toString(departId) };
		return delete(table, whereClause.toString(), whereArgs);
	}

	@Override
	public int deleteDepartments(int... departIds) {
		int count = 0;
		// Each id runs its own delete. An id already removed as part of an earlier subtree finds
		// no row c and deletes nothing, so overlapping ids are not counted twice.
		for (int id : departIds) {
			count += deleteDepartment(id);
		}
		return count;
	}

	@Override
	public int deleteSubDepartments(int departId) {
		// This uses the same subtree match as deleteDepartment but with strict comparisons, so the
		// department itself stays and only those nested in it are removed. The outer table is
		// aliased a for the correlation.
		String table = "departs a";
		String whereClause = " EXISTS ( SELECT 'x' FROM departs b,departs c WHERE a.departid=b.departid AND c.departid=? AND b.leftvalue>c.leftvalue AND b.rightvalue<c.rightvalue)";
		String[] whereArgs = { Integer.toString(departId) };
		return delete(table, whereClause, whereArgs);
	}

	@Override
	public int deleteAllDeparments() {
		// A null clause and null arguments are passed, so delete gets no row filter.
		String whereClause = null;
		String[] whereArgs = null;
		return delete("departs", whereClause, whereArgs);
	}
	
	@Override
	public String getMaxTime() {
		// A one-element array lets the callback write the result. Ordering updatetime descending
		// with limit 0,1 reads only the largest value; with no rows the array's initial value is
		// returned.
		final String[] time={""};
    	String sql=String.format("select %s from %s order by %s desc limit 0,1", 
    			"updatetime","departs", "updatetime");
    	rawQuery(sql, null, new Callback() {
			
			@Override
			public void callback(Cursor cursor) {
				if(cursor.moveToNext()){    				
					time[0]=cursor.getString(0);
				}
			}
		});
    	return time[0];
	}
	
	@Override
	public List<DepartmentInfoImpl> getDepartmentsBy(int userid){
		// The int user id is concatenated into the SQL, and only sectors rows for that user with
		// ismain=1 are joined to departments.
		String sql="select departs.* from departs inner join sectors on departs.departid=sectors.departid where sectors.userid="+userid+" and ismain=1";
		final DbResult<DepartmentInfoImpl> result = new DbResult<DepartmentInfoImpl>(1,0);
		rawQuery(sql.toString(), null, new Callback() {
			@Override
			public void callback(Cursor cursor) {
				result.setCount(cursor.getCount());
				result.setSize(result.getCount());
				while(cursor.moveToNext()){
					DepartmentInfoImpl info = getInfoImpl(cursor);
					result.addItem(info);
				}					
			}
				
		});
		return result.getList();
	}	
	
	@Override
	public List<DepartmentInfoImpl> getAllDepartmentsBy(int userid){
		// This works like getDepartmentsBy without the ismain filter, so every department linked
		// to the user through sectors is returned.
		String sql="select departs.* from departs inner join sectors on departs.departid=sectors.departid where sectors.userid="+userid;
		final DbResult<DepartmentInfoImpl> result = new DbResult<DepartmentInfoImpl>(1,0);
		rawQuery(sql.toString(), null, new Callback() {
			@Override
			public void callback(Cursor cursor) {
				result.setCount(cursor.getCount());
				result.setSize(result.getCount());
				while(cursor.moveToNext()){
					DepartmentInfoImpl info = getInfoImpl(cursor);
					result.addItem(info);
				}					
			}
				
		});
		return result.getList();
	}	
}
