/*
 * Maps an enterprise record between the corp_spaceenterrpise table and the fields inherited from
 * CorpSpaceEnterrpiseInfo. getContentValues turns an object into ContentValues keyed by column
 * name, and getInfoImpl reads the cursor's current row back into a new object. The twelve column
 * names used by getCreateTableSql, getContentValues and getInfoImpl are the same literals, so a
 * column added to or renamed in one of them must change in all three.
 */
package com.cms.db.model;

import android.content.ContentValues;

import com.cms.xmpp.packet.model.CorpSpaceEnterrpiseInfo;

import java.io.Serializable;

import net.sqlcipher.Cursor;

public class CorpSpaceEnterrpiseImpl extends CorpSpaceEnterrpiseInfo implements Serializable {
	private static final long serialVersionUID = 7848149311160844703L;
	/**
	 * Holds column names that match those in the create SQL, though listed in a different order
	 * from the table.
	 */
	public static final String[] COLUMNS = { "departid", "createtime", "enterpriseid", "enterprisename", "industryid",
			"industrytext", "logo", "describe", "provincename", "cityname", "weburl", "createtime", "rowid" };
	public static final String TABLE_NAME = "corp_spaceenterrpise";

	public static String getCreateTableSql() {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ").append("corp_spaceenterrpise").append(" (");
		// enterpriseid is the primary key, so inserting values whose enterpriseid already exists
		// in the table conflicts with that key.
		sb.append(" ").append("enterpriseid").append(" INTEGER PRIMARY KEY");
		sb.append(",").append("enterprisename").append(" VARCHAR(500)");
		sb.append(",").append("departid").append(" INTEGER ");
		sb.append(",").append("industryid").append(" INTEGER ");
		sb.append(",").append("industrytext").append(" VARCHAR(500)");
		sb.append(",").append("logo").append(" text");
		sb.append(",").append("describe").append(" text");
		sb.append(",").append("provincename").append(" VARCHAR(300)");
		sb.append(",").append("cityname").append(" VARCHAR(300)");
		sb.append(",").append("weburl").append(" text");
		sb.append(",").append("createtime").append(" VARCHAR(20)");
		sb.append(",").append("rowid").append(" INTEGER ");
		sb.append(")");
		String sql = sb.toString();

		return sql;
	}

	/**
	 * Returns null for every version pair.
	 */
	public static String getUpgradeTableSql(int oldVersion, int newVersion) {
		String sql = null;

		return sql;
	}

	/**
	 * Writes every column, including the key, from the given object. Integer.valueOf boxes each
	 * int for ContentValues.put, so an unset int field is stored as 0, not as NULL.
	 */
	public static ContentValues getContentValues(CorpSpaceEnterrpiseImpl enterprise) {
		ContentValues values = new ContentValues();
		values.put("enterpriseid", Integer.valueOf(enterprise.enterpriseid));
		values.put("enterprisename", enterprise.enterprisename);
		values.put("departid", Integer.valueOf(enterprise.departid));
		values.put("industryid", Integer.valueOf(enterprise.industryid));
		values.put("industrytext", enterprise.industrytext);
		values.put("logo", enterprise.logo);
		values.put("describe", enterprise.describe);
		values.put("provincename", enterprise.provincename);
		values.put("cityname", enterprise.cityname);
		values.put("weburl", enterprise.weburl);
		values.put("createtime", enterprise.createtime);
		values.put("rowid", Integer.valueOf(enterprise.rowid));
		return values;
	}

	/**
	 * Reads the row the cursor currently points at, by column name. The caller must have moved the
	 * cursor onto a row, and the query must include every column read here. The cursor is neither
	 * advanced nor closed.
	 */
	public static CorpSpaceEnterrpiseImpl getInfoImpl(Cursor cursor) {
		CorpSpaceEnterrpiseImpl enterprise = new CorpSpaceEnterrpiseImpl();

		enterprise.departid = cursor.getInt("departid");
		enterprise.enterpriseid = cursor.getInt("enterpriseid");
		enterprise.enterprisename = cursor.getString("enterprisename");
		enterprise.industryid = cursor.getInt("industryid");

		enterprise.industrytext = cursor.getString("industrytext");

		enterprise.logo = cursor.getString("logo");
		enterprise.describe = cursor.getString("describe");
		enterprise.provincename = cursor.getString("provincename");
		enterprise.cityname = cursor.getString("cityname");
		enterprise.weburl = cursor.getString("weburl");
		enterprise.createtime = cursor.getString("createtime");
		enterprise.rowid = cursor.getInt("rowid");
		return enterprise;
	}

}
