/*
 * Reads and writes rows of the users table in a SQLCipher database, mapping each row to a
 * UserInfoImpl through getContentValues and getInfoImpl, which the full-row writes and many reads
 * pass through. Lookups range from single users and id lists to joins with sectors, roles and
 * departs that find superiors or subordinates by department interval and role level. Several list
 * methods take their ids from the application's AuthUsers as comma-separated strings, which
 * splitIds and inPlaceholders turn into bound IN parameters. Methods that open cursors themselves
 * lock on the shared SQLiteDatabase object, and batch updaters run in one transaction, inserting
 * when an update touches no row.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.adapter.ChatSearchResultInfo;
import com.cms.base.AuthUsers;
import com.cms.base.BaseApplication;
import com.cms.common.Util;
import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.IUserProvider;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.model.UserSectorInfoImpl;
import com.cms.db.model.enums.UserLevel;
import com.cms.xmpp.packet.model.PersonalInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * 针对users表的提供类
 *
 */
public class UserProviderImpl extends BaseProvider implements IUserProvider {

	/**
	 * Column list for full-row reads; getInfoImpl fetches each value by name, so the order here
	 * does not matter, but a column missing from this list is not returned by queries that use it.
	 */
	private static final String[] COLUMNS = {
			"uid",
			"username",
			"pinyin",
			"sex",
			"avator",
			"description",
			"email",
			"mobile",
			"tel",
			"status",
			"client",
			"sort",
			"disabled",
			"resignation",
			"updatetime",
			"isdel",
			"followuserids",
			"extnumber",
			"normal",
			"isshowinorg",
			"realname",
			"nickname",
			"idtype",
			"idname",
			"idtime",
			"idnumber",
			"idstate",
			"idimageid",

			"ext1",
			"ext2",
			"ext3",
			"ext4",
			"ext5",
			"ext6",
			"ext7",
			"res",
			"ispublic",
	};

	/**
	 * 构建ContentValues
	 */
	@Override
	protected <T> ContentValues getContentValues(T info) {
		ContentValues values = new ContentValues();
		// The cast assumes info is a UserInfoImpl; any other type throws ClassCastException.
		UserInfoImpl user = (UserInfoImpl) info;
		values.put("uid", user.getUserId());
		values.put("username", user.getUserName());
		values.put("pinyin", user.getPinYin());
		values.put("sex", user.getSex());
		values.put("avator", user.getAvatar());
		values.put("description", user.getDescription());
		values.put("email", user.getEmail());
		values.put("mobile", user.getMobile());
		values.put("tel", user.getTelephone());
		values.put("status", user.getOnline());
		values.put("client", user.getClient());
		values.put("sort", user.getSort());
		values.put("disabled", user.getDisabled());
		values.put("resignation", user.getResignation());
		values.put("updatetime", user.getUpdateTime());
		values.put("isdel", user.getIsDel());
		values.put("followuserids", user.getFollowUids());
		values.put("extnumber",user.getExtnumber());
		values.put("normal",user.getNormal());
		values.put("isshowinorg",user.getIsshowinorg());
		values.put("realname",user.getRealname());
		values.put("nickname",user.getNickname());
		values.put("idtype",user.getIdtype());
		values.put("idname",user.getIdname());
		values.put("idtime",user.getIdtime());
		values.put("idnumber",user.getIdnumber());
		values.put("idstate",user.getIdstate());
		values.put("idimageid",user.getIdimageid());

		// The ext and res values are public fields of UserInfoImpl and are copied directly; the
		// ispublic column is filled from mobilephoneispublic.
		values.put("ext1",user.ext1);
		values.put("ext2",user.ext2);
		values.put("ext3",user.ext3);
		values.put("ext4",user.ext4);
		values.put("ext5",user.ext5);
		values.put("ext6",user.ext6);
		values.put("ext7",user.ext7);
		values.put("res",user.res);
		values.put("ispublic",user.mobilephoneispublic);
		return values;
	}

	/**
	 * 根据cursor取对应的信息
	 */
	@Override
	protected UserInfoImpl getInfoImpl(Cursor cursor) {
		// Each value is read by column name, so cursors carrying extra columns, such as the U.*
		// join in getUserByIdWithPosition, map the same way.
		UserInfoImpl user = new UserInfoImpl();
		user.setUserId(cursor.getInt("uid"));
		user.setUserName(cursor.getString("username"));
		user.setPinYin(cursor.getString("pinyin"));
		user.setSex(cursor.getInt("sex"));
		user.setAvatar(cursor.getString("avator"));
		user.setDescription(cursor.getString("description"));
		user.setEmail(cursor.getString("email"));
		user.setMobile(cursor.getString("mobile"));
		user.setTelephone(cursor.getString("tel"));
		user.setOnline(cursor.getInt("status"));
		user.setClient(cursor.getInt("client"));
		user.setSort(cursor.getInt("sort"));
		user.setUpdateTime(cursor.getString("updatetime"));
		user.setIsDel(cursor.getInt("isdel"));
		user.setFollowUids(cursor.getString("followuserids"));
		user.setExtnumber(cursor.getString("extnumber"));
		user.setNormal(cursor.getInt("normal"));
		user.setIsshowinorg(cursor.getInt("isshowinorg"));
		user.setRealname(cursor.getString("realname"));
		user.setNickname(cursor.getString("nickname"));
		user.setIdtype(cursor.getString("idtype"));
		user.setIdname(cursor.getString("idname"));
		user.setIdtime(cursor.getString("idtime"));
		user.setIdnumber(cursor.getString("idnumber"));
		user.setIdstate(cursor.getString("idstate"));
		user.setIdimageid(cursor.getString("idimageid"));

		user.ext1 = cursor.getString("ext1");
		user.ext2 = cursor.getString("ext2");
		user.ext3 = cursor.getString("ext3");
		user.ext4 = cursor.getString("ext4");
		user.ext5 = cursor.getString("ext5");
		user.ext6 = cursor.getString("ext6");
		user.ext7 = cursor.getString("ext7");
		// res and ispublic are read as integers, matching the int fields they fill.
		user.res = cursor.getInt("res");
		user.mobilephoneispublic = cursor.getInt("ispublic");
		return user;

	}

	/**
	 * 判断用户是否存在
	 */
	@Override
	public boolean existsUser(int uid) {
		String where = "uid=?";
		// The id is bound as a string parameter; existsItem on the users table gives the answer.
		String[] params = { Integer.toString(uid) };
		return this.existsItem("users", where, params);
	}

	/**
	 * 根据id获取对应的用户
	 */
	@Override
	public UserInfoImpl getUserById(int uid) {
		String where = "uid=?";
		String[] params = { Integer.toString(uid) };

		// uid is the key for every single-user lookup in this class; the item from getSingleItem
		// is cast to UserInfoImpl.
		return (UserInfoImpl) this.getSingleItem("users",
				COLUMNS, where, params, null, null, null);
	}

	/**
	 * Loads one user plus a position label built from the main sector's department and role names.
	 */
	public UserInfoImpl getUserByIdWithPosition(int uid) {

		// Users are left joined to sectors on uid = userid, then to roles and departs by the
		// sector's ids; the where clause then requires ismain = 1 on the sector, so a user with no
		// main sector yields null.
		String table = String.format("%s U left join %s S on U.%s = S.%s left join %s R on S.%s = R.%s left join %s D on S.%s = D.%s",
				"users",
				"sectors",
				"uid",
				"userid",
				"roles",
				"roleid",
				"roleId",
				"departs",
				"departid",
				"departid");

		// All user columns plus the role and department names, so getInfoImpl can map the row and
		// the two names can then be read by name.
		String[] columns = new String[]{String.format("U.*,R.%s,D.%s", "roleName", "departname")};

		String selection = String.format("%s = ? and %s = 1", "uid", "ismain");

		String[] selectionArgs = new String[]{Integer.toString(uid)};

		SQLiteDatabase db = this.getDb();

		UserInfoImpl info = null;

		Cursor cursor = null;

		// Locks on the shared database object for the query and cursor reading, as the other
		// direct queries here do.
		synchronized (db) {

			try {
				// distinct is set so duplicate join rows collapse; only the first row is used.
				cursor = db.query(true, table, columns, selection, selectionArgs, null, null, null, null);
				if (cursor.moveToNext()) {
					info = this.getInfoImpl(cursor);
					// The position is department name, a dash, then role name, e.g. Sales and
					// Manager give Sales-Manager; the department name is also stored in ext3.
					info.setPosition(cursor.getString("departname") + "-" + cursor.getString("roleName"));
					info.ext3 = cursor.getString("departname");

				}
			} finally {

				// Closed in finally so the cursor is released even if mapping throws.
				this.close(cursor);
			}

			return info;
		}

	}

	/**
	 * 获取所有的用户
	 */
	@Override
	public DbResult<UserInfoImpl> getUsers() {
		String where = null;
		String[] params = null;
		String groupBy = null;
		String having = null;
		String order = null;
		// With every argument null there is no filter, grouping or ordering, so all rows come back
		// in no defined order.
		return this.getDbResult("users", COLUMNS, where, params,
				groupBy, having, order);
	}

	/**
	 * 获取用户，根据参数判断是否选择停用的用户
	 */
	@Override
	public DbResult<UserInfoImpl> getUsers(boolean showDisabled, boolean resignation) {
		// Resigned and hidden users are excluded; the disabled comparison is bound from
		// showDisabled.
		StringBuilder where = new StringBuilder();
		where.append("resignation").append("=0");//如果用户已离职则不显示
		where.append(" and ").append("isshowinorg").append("<>0");// 不显示隐藏用户
		where.append(" and ").append("disabled").append("<>?");

		String[] params = new String[1];
		// true binds 1, so rows with disabled = 1 are excluded; false binds 0, so rows with
		// disabled = 0 are excluded.
		params[0] = (showDisabled == true ? "1" : "0");
		String groupBy = null;
		String having = null;
		String order = null;
		return getDbResult("users", COLUMNS, where.toString(), params, groupBy, having, order);
	}



	/**
	 * 分页获取用户，按用户id或用户名关键字筛选
	 */
	@Override
	public DbResult<UserInfoImpl> getUsers(int page, int size, UserInfoImpl userInfo) {
		String where = null;
		String[] params = null;
		String groupBy = null;
		String having = null;
		String order = null;
		// A positive user id takes precedence over the name; with neither, or a null userInfo, the
		// page spans all users.
		if (userInfo != null) {
			if (userInfo.getUserId() > 0) {
				where = "uid=?";
				params = new String[] { Integer.toString(userInfo.getUserId()) };
			} else if (userInfo.getUserName() != null
					&& !userInfo.getUserName().isEmpty()) {
				where = "username like ?";
				String key = userInfo.getUserName();
				// The name is wrapped in % for a substring match, e.g. li becomes %li%.
				params = new String[] { "%" + key + "%" };
			}
		}
		// page and size are handed to getDbResult's paged overload.
		return this.getDbResult("users", COLUMNS, where, params, groupBy, having, order, page, size);
	}


	/**
	 * 根据部门ID、角色ID和上下级关系，获取上级或下级用户
	 */
	@Override
	public DbResult<UserInfoImpl> getUsers(UserLevel level,
										   Integer[] departIds, Integer[] roleIds) {

		// For All, or when either id array is null or empty, new DbResult(0, 0) is returned
		// without querying.
		if ((level == UserLevel.All) || (departIds == null || departIds.length == 0)
				|| (roleIds == null || roleIds.length == 0)) {
			return new DbResult<>(0, 0);
		}

		String groupBy = null;
		String having = null;
		String order = null;

		String table = "users" + " u";

		StringBuilder selection = new StringBuilder();
		// The three zeros bind, in order, disabled=?, resignation=? and isshowinorg<>?, keeping
		// users with disabled 0, resignation 0 and isshowinorg not 0.
		String args[] = new String[]{"0", "0", "0"};
		selection.append("u.").append("disabled").append("=?");
		selection.append(" AND u.").append("resignation")
				.append("=?");
		selection.append(" and u.").append("isshowinorg")
				.append("<>?"); // 不显示隐藏用户

		// The outer EXISTS ties each user to a sector row with its department d and role r; the
		// two nested EXISTS test d and r against the requested ids.
		selection.append(" AND EXISTS(SELECT 'x'");
		selection.append(" FROM ").append("sectors").append(" s");
		selection.append(",").append("departs").append(" d");
		selection.append(",").append("roles").append(" r");
		selection.append(" WHERE u.").append("uid")
				.append("=s.").append("userid");
		selection.append(" AND s.").append("departid")
				.append("=d.").append("departid");
		selection.append(" AND s.").append("roleid")
				.append("=r.").append("roleId");
		selection.append(" AND EXISTS(SELECT 'x'");
		selection.append(" FROM ").append("departs")
				.append(" d1,").append("departs").append(" d2");
		selection.append(" WHERE d1.").append("departid")
				.append("=d.").append("departid");
		// Departments are compared as leftvalue..rightvalue intervals: for Parent the user's
		// department d1 must enclose a requested department d2, for any other level lie inside it;
		// e.g. d1 spanning 1..10 and d2 spanning 3..4 match Parent but not the other case.
		if (level == UserLevel.Parent) {
			selection.append(" AND d1.").append("leftvalue")
					.append("<=d2.").append("leftvalue");
			selection.append(" AND d1.").append("rightvalue")
					.append(">=d2.").append("rightvalue");
		} else {
			selection.append(" AND d1.").append("leftvalue")
					.append(">=d2.").append("leftvalue");
			selection.append(" AND d1.").append("rightvalue")
					.append("<=d2.").append("rightvalue");
		}
		selection.append(" AND d2.").append("departid");
		// One id is written inline as =id; several go through Util.arrayJoin with a comma inside
		// IN(...). These Integers are concatenated into the SQL, not bound.
		if (departIds.length == 1) {
			selection.append("=").append(departIds[0]);
		} else {
			selection.append(" IN(").append(Util.arrayJoin(",", departIds))
					.append(")");
		}
		selection.append(")"); // end exists
		selection.append(" AND EXISTS(SELECT 'x'");
		selection.append(" FROM ").append("roles").append(" r1,")
				.append("roles").append(" r2");
		selection.append(" WHERE r1.").append("roleId").append("=r.")
				.append("roleId");
		// Parent requires the user's role level to be below a requested role's level, any other
		// level requires it to be above; equal levels match in neither branch.
		if (level == UserLevel.Parent) {
			selection.append(" AND r1.").append("level").append("<r2.")
					.append("level");
		} else {
			selection.append(" AND r1.").append("level").append(">r2.")
					.append("level");
		}
		selection.append(" AND r2.").append("roleId");
		if (roleIds.length == 1) {
			selection.append("=").append(roleIds[0]);
		} else {
			selection.append(" IN(").append(Util.arrayJoin(",", roleIds))
					.append(")");
		}
		// The first parenthesis closes the role EXISTS, the next closes the outer sector EXISTS.
		selection.append(")"); // end exists
		selection.append(")"); // end exists
		return this.getDbResult(table, COLUMNS, selection.toString(), args,
				groupBy, having, order);
	}

	//按角色级别获取用户
	public List<UserInfoImpl> getUsers(List<Integer> list) {
		// Builds an OR of a.level>=n terms, e.g. [2, 5] gives a.level>=2 or a.level>=5, so a user
		// qualifies when any of their sectors has a role level at or above the smallest listed
		// number.
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			builder.append("a.level>="+list.get(i));
			if(i!=list.size()-1)
				builder.append(" or ");
		}
		// The levels are concatenated into the SQL text, so no arguments are bound; the outer
		// filters keep users with resignation 0, disabled 0 and isshowinorg not 0.
		final String sql = "select * from users u where " +
				"u.uid in (select b.userid from roles a,sectors b where a.roleId=b.roleid " +
				"and ("+builder.toString()+"))" +
				" and u.resignation=0 and disabled=0 and u.isshowinorg<>0";
		final List<UserInfoImpl> rs = new ArrayList<UserInfoImpl>();
		// The callback maps every row into rs, which is returned as filled.
		this.rawQuery(sql, null, new Callback() {
			@Override
			public void callback(Cursor cursor) {
				while (cursor.moveToNext()) {
					UserInfoImpl rii = getInfoImpl(cursor);
					rs.add(rii);
				}
			}
		});
		return rs;
	}
	
	/**
	 * 获取抄送用户
	 */
	@Override
	public List<UserInfoImpl> getHelpCopierUsers(List<UserSectorInfoImpl> list) {
		final List<UserInfoImpl> rs = new ArrayList<UserInfoImpl>();
		// The copier ids come from the application's AuthUsers as one comma-separated string.
		AuthUsers au=((BaseApplication)(BaseApplication.getContext())).getAuthUsers();
		String askHelpusers=au.copierUsers;
		
  		// With no ids an empty list is returned without querying.
  		if (!Util.isNullOrEmpty(askHelpusers)){
  			
  			// Each id becomes its own bound parameter, e.g. "4, 9" gives {"4","9"} and uu.uid in
  			// (?,?).
  			final String[] ids = splitIds(askHelpusers);
  			String selectSql="select distinct * from users uu where uu.uid in ("+inPlaceholders(ids.length)+")";
  			
  				final String sql=  "" +  selectSql ;
  			
				 this.rawQuery(sql, ids, new Callback() {
					@Override
					public void callback(Cursor cursor) {
						while (cursor.moveToNext()) {
							UserInfoImpl rii = getInfoImpl(cursor);
							rs.add(rii);
						}
					}
				});
  			 
  		}

		return rs;
	}
	
	/**
	 * 获取求助用户
	 */
	@Override
	public List<UserInfoImpl> getHelpLevelUsers(List<UserSectorInfoImpl> list) {
		final List<UserInfoImpl> rs = new ArrayList<UserInfoImpl>();
		
		AuthUsers au=((BaseApplication)(BaseApplication.getContext())).getAuthUsers();
		// Same lookup as getHelpCopierUsers, over the askhelpusers id string instead.
		String askHelpusers=au.askhelpusers;
		
  		if (!Util.isNullOrEmpty(askHelpusers)){
  			
  			final String[] ids = splitIds(askHelpusers);
  			String selectSql="select distinct * from users uu where uu.uid in ("+inPlaceholders(ids.length)+")";
  			
  				final String sql=  "" +  selectSql ;
  			
				 this.rawQuery(sql, ids, new Callback() {
					@Override
					public void callback(Cursor cursor) {
						while (cursor.moveToNext()) {
							UserInfoImpl rii = getInfoImpl(cursor);
							rs.add(rii);
						}
					}
				});
  			 
  		}

		return rs;
	}
	
	/**
	 * 获取相同职位用户
	 */
	@Override
	public List<UserInfoImpl> getSameLevelUsers(List<Integer> list) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			// Unlike the >= variant, each term is an exact match, so [2, 5] keeps users holding a
			// role at level 2 or 5.
			builder.append("a.level="+list.get(i));
			if(i!=list.size()-1)
				builder.append(" or ");
		}
		final String sql = "select * from users u where " +
				"u.uid in (select b.userid from roles a,sectors b where a.roleId=b.roleid "
				+ "and ("+builder.toString()+"))" +
				" and u.resignation=0 and disabled=0 and u.isshowinorg<>0";
		final List<UserInfoImpl> rs = new ArrayList<UserInfoImpl>();
		this.rawQuery(sql, null, new Callback() {
			@Override
			public void callback(Cursor cursor) {
				while (cursor.moveToNext()) {
					UserInfoImpl rii = getInfoImpl(cursor);
					rs.add(rii);
				}
			}
		});
		return rs;
	}
	
	
	/**
	 * Like the id-array overload, but each sector pairs one department with one role, and a user
	 * matches when any pair holds: the department interval test together with the role-level
	 * comparison for Parent or the other direction.
	 */
	public DbResult<UserInfoImpl> getUsers(UserLevel level,
			final List<UserSectorInfoImpl> sectors) {

		// All, null or empty sectors return new DbResult(0, 0) without querying; this also
		// guarantees the loop below opens the grouping parenthesis.
		if ((level == UserLevel.All) || (sectors == null || sectors.size() == 0)) {
			return new DbResult<>(0, 0);
		}

		String groupBy = null;
		String having = null;
		String orderBy = null;

		String table = "users" + " u";

		StringBuilder selection = new StringBuilder();
		// The two zeros bind resignation=? and isshowinorg<>?; disabled=0 and resignation=0 are
		// written inline.
		String[] args = new String[] { "0", "0" };
		selection.append(" u.").append("disabled").append("=0");
		selection.append(" AND u.").append("resignation").append("=0 and ");
		selection.append("u.").append("resignation").append("=?");
		selection.append(" and u.").append("isshowinorg").append("<>?");//不显示隐藏用户

		selection.append(" AND EXISTS(SELECT 'x'");
		selection.append(" FROM ").append("sectors").append(" s");
		selection.append(",").append("departs").append(" d");
		selection.append(",").append("roles").append(" r");
		selection.append(" WHERE u.").append("uid").append("=s.").append("userid");
		selection.append(" AND s.").append("departid").append("=d.").append("departid");
		selection.append(" AND s.").append("roleid").append("=r.").append("roleId");
		selection.append(" AND ");
		 int size = sectors.size();
		 for (int i=0;i < size;i++)
		 {
			 // The grouping parenthesis opens on the first sector and closes after the loop.
			 if ((i==0)){
			 	selection.append(" ( ");
			 }
			 selection.append(" (EXISTS(SELECT 'x'");
				selection.append(" FROM ").append("departs").append(" d1,").append("departs").append(" d2");
				selection.append(" WHERE d1.").append("departid").append("=d.").append("departid");
				if (level == UserLevel.Parent)
				{
					selection.append(" AND d1.").append("leftvalue").append("<=d2.").append("leftvalue");
					selection.append(" AND d1.").append("rightvalue").append(">=d2.").append("rightvalue");
				}
				else
				{
					selection.append(" AND d1.").append("leftvalue").append(">=d2.").append("leftvalue");
					selection.append(" AND d1.").append("rightvalue").append("<=d2.").append("rightvalue");
				}
				selection.append(" AND d2.").append("departid");
				// Department and role ids are concatenated inline from each sector, so each pair
				// adds its own (EXISTS ... AND EXISTS ...) term.
				selection.append("=").append(sectors.get(i).getDepartId());
				selection.append(")"); //end exists
				selection.append(" AND EXISTS(SELECT 'x'");
				selection.append(" FROM ").append("roles").append(" r1,").append("roles").append(" r2");
				selection.append(" WHERE r1.").append("roleId").append("=r.").append("roleId");
				if (level == UserLevel.Parent)
				{
					selection.append(" AND r1.").append("level").append("<r2.").append("level");
				}
				else
				{
					selection.append(" AND r1.").append("level").append(">r2.").append("level");
				}
				selection.append(" AND r2.").append("roleId");
				selection.append("=").append(sectors.get(i).getRoleId());
				selection.append(")"); //end exists
			 selection.append(")");

			 // Terms are joined with OR, e.g. two sectors give ( (A1 AND B1) OR (A2 AND B2) ).
			 if ((i + 1) != size){
				 selection.append(" OR ");
			 }
		 }

		// Closes the OR group, then the outer sector EXISTS.
		selection.append(")");
		selection.append(")"); //end exists

		return this.getDbResult(table, COLUMNS, selection.toString(), args, groupBy, having, orderBy);
	}

	//获取我的下级
	@Override
	public List<UserInfoImpl> getChildUsers(UserLevel level,List<UserSectorInfoImpl> list) {
		final List<UserInfoImpl> rs = new ArrayList<UserInfoImpl>();
		
		AuthUsers au=((BaseApplication)(BaseApplication.getContext())).getAuthUsers();
		// Falls back to the copier ids when no lower-user ids are stored; if both are empty the
		// list is empty.
		String askHelpusers=au.lowerusers;
		if(Util.isNullOrEmpty(askHelpusers))
			askHelpusers=au.copierUsers;
		
  		if (!Util.isNullOrEmpty(askHelpusers)){
  			
  			final String[] ids = splitIds(askHelpusers);
  			String selectSql="select distinct * from users uu where uu.uid in ("+inPlaceholders(ids.length)+")";
  			
  				final String sql=  "" +  selectSql ;
  			
				 this.rawQuery(sql, ids, new Callback() {
					@Override
					public void callback(Cursor cursor) {
						while (cursor.moveToNext()) {
							UserInfoImpl rii = getInfoImpl(cursor);
							rs.add(rii);
						}
					}
				});
  			 
  		}
		return rs;
	}
	//获取我的上级
	@Override
	public List<UserInfoImpl> getParentUsers(UserLevel level,List<UserSectorInfoImpl> list) {
		final List<UserInfoImpl> rs = new ArrayList<UserInfoImpl>();
		
		AuthUsers au=((BaseApplication)(BaseApplication.getContext())).getAuthUsers();
		// Reads the parentusers id string and queries it the same way as the other AuthUsers
		// lookups.
		String askHelpusers=au.parentusers;
		
  		if (!Util.isNullOrEmpty(askHelpusers)){
  			
  			final String[] ids = splitIds(askHelpusers);
  			String selectSql="select distinct * from users uu where uu.uid in ("+inPlaceholders(ids.length)+")";
  			
  				final String sql=  "" +  selectSql ;
  				this.rawQuery(sql, ids, new Callback() {
					@Override
					public void callback(Cursor cursor) {
						while (cursor.moveToNext()) {
							UserInfoImpl rii = getInfoImpl(cursor);
							rs.add(rii);
						}
					}
				});
  			 
  		}

		return rs;
	}

	@Override
	public int updateUser(UserInfoImpl user) {
		int cnt = 0;
		// A blank user name skips the write and returns 0.
		if (Util.isNullOrEmpty(user.getUserName())) {
			return cnt;
		}

		String where = "uid=?";
		String[] params = { Integer.toString(user.getUserId()) };

		cnt = this.update("users", where, params, user);

		// Zero updated rows means no row has this uid, so the user is inserted and the insert's
		// return value, cast to int, becomes the result.
		if (cnt == 0) {
			// 没有可替换行，直接插入

			cnt = (int) this.insert("users", null, user);

		}

		return cnt;

	}

	@Override
	public int updateUsers(final Collection<UserInfoImpl> userInfos) {
		int cnt = 0;

		String where = "uid=?";
		String[] params = new String[1];
		UserInfoImpl u = null;

		SQLiteDatabase db = this.getDb();
		synchronized (db) {

			// A closed database returns 0 before any transaction starts.
			if (!db.isOpen())
				return cnt;

			// All rows go in one transaction; if the loop throws, setTransactionSuccessful is
			// never called and endTransaction rolls every write back.
			db.beginTransaction();//开始事务

			try {

				for (UserInfoImpl user : userInfos) {
					if (Util.isNullOrEmpty(user.getUserName())) {
						continue;
					}
					// The stored isshowinorg value is copied onto the incoming object, so a sync
					// keeps the local visibility flag; users not yet stored keep their own.
					u=this.getUserById(user.getUserId());
					if(u!=null) {
						user.setIsshowinorg(u.getIsshowinorg());
					}
					params[0] = Integer.toString(user.getUserId());

					// Update first, insert when no row matched; a non-negative result counts as
					// one written user.
					long result = this.updateWithTransaction(db,"users",	where, params, user);
					if (result == 0){
						// 没有可替换行，直接插入
						result = this.insertWithTransaction(db,"users", null, user);
					}
					if (result >= 0){
						cnt += 1;
					}

				}

				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();//结束事务
			}
		}

		return cnt;

	}

	/**
	 * 更新用户头像，姓名，性别
	 */
	@Override
	public int updateUserNameAvatarSex(final Collection<UserInfoImpl> userInfos) {
		int cnt = 0;
		String where = "uid=?";
		String[] params = new String[1];
		SQLiteDatabase db = this.getDb();
		synchronized (db) {
			db.beginTransaction();
			try {

				for (UserInfoImpl user : userInfos) {
					if (Util.isNullOrEmpty(user.getUserName())) {
						continue;
					}
					// Only name, avatar, sex and uid are written, leaving other columns untouched
					// on update; a user without a row is inserted with just these four columns.
					ContentValues values = new ContentValues();
					values.put("username",user.getUserName());
					values.put("avator",user.getAvatar());
					values.put("sex",user.getSex());
					values.put("uid",user.getUserId());
					params[0] = Integer.toString(user.getUserId());

					long result = this.updateWithTransaction(db,"users",	where, params, values);
					if (result == 0){
						// 没有可替换行，直接插入
						result = this.insertWithTransaction(db,"users", null, values);
					}
					if (result >= 0){
						cnt += 1;
					}
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}

		return cnt;
	}

	@Override
	public int updateAllUsers(Collection<UserInfoImpl> userInfos) {
		int cnt = 0;

		SQLiteDatabase db = this.getDb();
		synchronized (db) {
			db.beginTransaction();
			try {

				for (UserInfoImpl user : userInfos) {
                    // Each user is passed to replaceWithTransaction inside the single transaction,
                    // with no blank-name check as in the other batch writers.
                    replaceWithTransaction(db, "users", null, user);
				}

				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}

		return cnt;
	}

	@Override
	public int deleteUser(int uid) {
		String where = "uid=?";
		String[] params = { Integer.toString(uid) };

		return this.delete("users", where, params);
	}

	@Override
	public int deleteUsers(int... uids) {
		int cnt = 0;
		for (int id : uids) {
			// Sums deleteUser's per-id counts; each delete runs on its own, outside any
			// transaction, and no arguments give 0.
			cnt += this.deleteUser(id);
		}

		return cnt;
	}

	@Override
	public int deleteAllUsers() {
		String where = null;
		String[] params = null;

		// A null where clause deletes every row of users.
		return this.delete("users", where, params);
	}

	@Override
	public String getMaxTime() {

		// A one-element array lets the anonymous callback hand its value back.
		final String[] time = new String[1];

		// On an empty table SQLite's max yields one NULL row, so null is returned.
		String sql = String.format("select max(%s) from %s",
				"updatetime", "users");

		this.rawQuery(sql, null, new Callback() {
			@Override
			public void callback(Cursor cursor) {
				if (cursor.moveToNext()) {
					time[0] = cursor.getString(0);
				}
			}
		});
		return time[0];
	}

	@Override
	public int updatePersonal(PersonalInfo personal) {
		String where = String.format("%s=?", "uid");
		String[] params = { Integer.toString(personal.getUserId()) };
		ContentValues values = new ContentValues();
		// A null avatar leaves the stored one unchanged; the other fields are always written, null
		// included, and the username column takes the real name.
		if(personal.getAvatar()!=null){
			values.put("avator", personal.getAvatar());
		}
		values.put("mobile", personal.getMobile());
		values.put("tel", personal.getTelephone());
		values.put("description", personal.getDescription());
		values.put("email", personal.getEmail());
		values.put("extnumber", personal.getExtnumber());
		values.put("username", personal.getRealname());
		values.put("sex", personal.getSex());//保留
		values.put("ispublic",personal.mobilephoneispublic);
		// Only updates: a user without a row is not inserted, and the changed-row count is
		// returned.
		return this.update("users", where, params, values);
	}

	@Override
	public List<UserInfoImpl> getUsers(String userids){
		// Every id becomes a bound parameter; with orderby null the users come back in no defined
		// order.
		final String[] ids = splitIds(userids);
		final String where = String.format("%s in (%s)", "uid",inPlaceholders(ids.length));
		final String orderby = null;
		ArrayList<UserInfoImpl> userList = new ArrayList<UserInfoImpl>();
		SQLiteDatabase db = this.getDb();

		synchronized (db) {

			Cursor cursor = null;
			try {
				cursor = db.query(false, "users", COLUMNS, where, ids, null, null, orderby, null);
				while (cursor.moveToNext()) {
					UserInfoImpl userTemp = this.getInfoImpl(cursor);
					userList.add(userTemp);
				}
			} finally {
				this.close(cursor);
			}
		}
		return userList;
	}

	@Override
	public String getUserNameById(int userId) {
		String sql = "select username from users where uid = ?";
		String[] params = { Integer.toString(userId) };
		final String[] name = new String[1];
		this.rawQuery(sql, params, new Callback() {
			@Override
			public void callback(Cursor cursor) {
				if (cursor.moveToNext()) {
					name[0] = cursor.getString(0);
				}
			}
		});
		return name[0];
	}

	/**
	 * 获取用户的头像、姓名
	 */
	public HashMap<Integer, UserInfoImpl> getUsersHeadName(String userids){
		// A null id string returns null, not an empty map.
		HashMap<Integer, UserInfoImpl> userList = null;
		if(userids!=null){
			final String[] ids = splitIds(userids);
			final String where = String.format("%s in (%s)", "uid",inPlaceholders(ids.length));
			userList = new HashMap<Integer, UserInfoImpl>();
			SQLiteDatabase db = this.getDb();
			// The three names form one column string placed into the SELECT list, so the cursor
			// columns are avator, username and uid at indexes 0, 1 and 2.
			String column = String.format("%s,%s,%s", "avator","username","uid");

			synchronized (db) {
				Cursor cursor = null;
				try {
					cursor = db.query(false, "users", new String[]{column}, where, ids, null, null, null, null);
					while (cursor.moveToNext()) {
						UserInfoImpl userTemp = new UserInfoImpl();
						userTemp.setAvatar(cursor.getString(0));
						userTemp.setUserName(cursor.getString(1));
						// Entries are keyed by uid; only avatar and name are set on each object.
						userList.put(cursor.getInt(2),userTemp);
					}
				} finally {
					this.close(cursor);
				}
			}
		}
		return userList;
	}

	@Override
	public int updateUserAvatar(int userid,String newAvatar){
		// The int id is concatenated into the SQL while the avatar is bound; 1 is reported whether
		// or not a row changed.
		String sql = "update users set avator=? where uid="+userid;
		SQLiteDatabase db = this.getDb();
		db.execSQL(sql, new Object[]{newAvatar});
		return 1;
	}

	@Override
	public int updateUserRealname(int userid,String newRealname){
		// Same pattern as updateUserAvatar, writing the realname column.
		String sql = "update users set realname=? where uid="+userid;
		SQLiteDatabase db = this.getDb();
		db.execSQL(sql, new Object[]{newRealname});
		return 1;
	}

	public int updateUserSign(int userid,String newSign){
		// Same pattern, writing the description column.
		String sql = "update users set description=? where uid="+userid;
		SQLiteDatabase db = this.getDb();
		db.execSQL(sql, new Object[]{newSign});
		return 1;
	}

	public ArrayList<ChatSearchResultInfo.ChatResultItemInfo> getUserByKeyword(String keyword) {

		// Joins users with their sectors and roles; the where clause keeps names containing the
		// keyword, users and roles not disabled, roles not deleted, and only the main sector.
		String table = String.format("%s U left join %s S on U.%s = S.%s left join %s R on S.%s = R.%s ",
				"users", "sectors", "uid", "userid", "roles",
				"roleid", "roleId");
		// The index-based reads below depend on this column order.
		String[] tableColunms = new String[]{"U.avator", "U.sex", "U.username", "R.roleName", "U.uid"};

		String where = String.format("(U.%s like ?) and (U.%s != 1 and R.%s != 1 and R.%s != 1) and S.%s = 1",
				"username", "disabled", "isdel", "disabled", "ismain");
		String[] params = new String[]{"%" + keyword + "%"};
		String orderBy = "sort";
		String limit = null;
		SQLiteDatabase db = this.getDb();
		ArrayList<ChatSearchResultInfo.ChatResultItemInfo> list = null;

		synchronized (db) {
			Cursor cursor = null;
			try {
				cursor = db.query(table, tableColunms, where,
						params, null, null, orderBy, limit);
				// The list is sized from the row count; the method never returns null.
				list = new ArrayList<>(cursor.getCount());
				while (cursor.moveToNext()) {
					// ChatResultItemInfo is an inner class, so each item needs a new
					// ChatSearchResultInfo as its enclosing instance; the user name becomes the
					// title and the role name the content.
					ChatSearchResultInfo.ChatResultItemInfo userInfoImpl = new ChatSearchResultInfo().new ChatResultItemInfo();
					userInfoImpl.setHead(cursor.getString(0));
					userInfoImpl.setSex(cursor.getInt(1));
					userInfoImpl.setTitle(cursor.getString(2));
					userInfoImpl.setContent(cursor.getString(3));
					userInfoImpl.setId(cursor.getInt(4));
					userInfoImpl.setTag(ChatSearchResultInfo.ChatSearchTag.TAG_Contact);
					list.add(userInfoImpl);
				}
			} finally {
				this.close(cursor);
			}
		}

		return list == null ? new ArrayList<ChatSearchResultInfo.ChatResultItemInfo>() : list;
	}

	@Override
	public int deleteAllUsersExcept(int userid) {
		// Deletes every user row except the given id and returns the delete count.
		String where = "uid<>?";
		String[] params = { Integer.toString(userid) };

		return this.delete("users", where, params);
	}

	/**
	 *
	 * 功能描述：获取最高职位的（此userids中）
	 */
	@Override
	public int getMaxLevelUser(String userids) {
		int userid=0;

		String[] ids = splitIds(userids);
		// A smaller level number counts as the higher position. The query takes the sectors row of
		// a listed user whose role is at the minimum level.
		String sql="select s1.* from"+
				      " sectors s1,roles rs "+
						" where rs.roleid = s1.roleid "+
						" and s1.userid in("+inPlaceholders(ids.length)+")"+
						" and rs.level = "+
						" (select min(r.level) from roles r,users u1,sectors s "+
						" where  r.roleid = s.roleid "+
						" and s.userid=u1.uid "+
						" and u1.uid in("+inPlaceholders(ids.length)+"))";
		// The ids appear in two IN clauses, so the arguments are the ids twice, e.g. "3,8" binds
		// {"3","8","3","8"}.
		String[] args = new String[ids.length * 2];
		System.arraycopy(ids, 0, args, 0, ids.length);
		System.arraycopy(ids, 0, args, ids.length, ids.length);

		SQLiteDatabase db = this.getDb();

		synchronized (db) {
			Cursor cursor = null;
			try {
				cursor = db.rawQuery(sql, args);
				// Only the first matching sector row is used, so among several users at the same
				// minimum level SQLite's row order decides; no match returns 0.
				if (cursor.moveToNext()) {
					userid = cursor.getInt("userid");
				}
			} finally {
				this.close(cursor);
			}
		}

		return userid;
	}

	/**
	 * Splits on commas and trims each part, e.g. " 3, 8" gives {"3","8"}; null gives an empty
	 * array.
	 */
	private static String[] splitIds(String ids) {
		if (ids == null) {
			return new String[0];
		}
		String[] parts = ids.split(",");
		for (int i = 0; i < parts.length; i++) {
			parts[i] = parts[i].trim();
		}
		return parts;
	}

	/**
	 * Builds count comma-separated question marks, e.g. 3 gives ?,?,? and 0 gives none.
	 */
	private static String inPlaceholders(int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append('?');
		}
		return sb.toString();
	}

}
