/*
 * Reads and writes the friends table, whose rows tie a user id (uid), a group id (gid) and a
 * friend's user id (fid). Simple lookups and deletes pass ids as bound arguments to the inherited
 * existsItem, insert and delete helpers. The listing queries build SQL text by hand that joins
 * friends with users, sectors, departs, roles and groups, and hand the rows to an anonymous
 * Callback through rawQuery. getContentValues and getInfoImpl map between a GroupFriendImpl and
 * the three friends columns, and the listing callbacks start from getInfoImpl before copying the
 * joined user, department and role columns onto the same object.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.common.Util;
import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.IGroupFriendProvider;
import com.cms.db.model.GroupFriendImpl;
import com.cms.db.model.UserSectorInfoImpl;
import com.cms.db.model.enums.UserLevel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class GroupFriendProviderImpl extends BaseProvider implements
		IGroupFriendProvider {
	/**
	 * Column names of the friends table, prefixed with "f." in getAllFriends and getParengFriends
	 * so each is read back under its bare name.
	 */
	private static final String[] COLUMNS = new String[3];
	static {
		COLUMNS[0] = "uid";
		COLUMNS[1] = "gid";
		COLUMNS[2] = "fid";
	}

	@Override
	protected <T> ContentValues getContentValues(T t) {
		ContentValues values = new ContentValues();
		GroupFriendImpl e = (GroupFriendImpl) t;
		values.put("uid", e.getUserId());
		values.put("gid", e.getGroupId());
		values.put("fid", e.getFriendId());
		return values;
	}

	@Override
	protected GroupFriendImpl getInfoImpl(Cursor cursor) {
		GroupFriendImpl g = new GroupFriendImpl();
		g.setUserId(cursor.getInt("uid"));
		g.setGroupId(cursor.getInt("gid"));
		g.setFriendId(cursor.getInt("fid"));
		return g;
	}

	@Override
	public boolean existsFriend(int userid, int groupid, int friendid) {
		String selection = "uid=? AND gid=? AND fid=?";
		String[] selectionArgs = new String[] { Integer.toString(userid),
				Integer.toString(groupid), Integer.toString(friendid) };
		return existsItem("friends", selection, selectionArgs);
	}

	@Override
	public DbResult<GroupFriendImpl> getAllFriends(int userId) {
		StringBuilder selection = new StringBuilder();
		selection.append("select f.").append(Util.arrayJoin(",f.", COLUMNS));
		selection.append(",d.").append("departname");
		selection.append(",d.").append("departid");
		selection.append(",r.").append("roleName");
		selection.append(",r.").append("roleId");
		selection.append(",r.").append("level");
		selection.append(",u.").append("username");
		selection.append(",u.").append("pinyin");
		selection.append(",u.").append("sort");
		selection.append(",u.").append("status");
		selection.append(",u.").append("client");
		selection.append(",u.").append("avator");
		selection.append(",u.").append("mobile");
		selection.append(",u.").append("tel");
		selection.append(",u.").append("sex");
		selection.append(",u.").append("ext1");
		// The comma-separated table list is an inner join; the where clauses below supply each
		// join condition.
		selection.append(" from ").append("friends").append(" f");
		selection.append(",").append("departs").append(" d");
		selection.append(",").append("roles").append(" r");
		selection.append(",").append("users").append(" u");
		selection.append(",").append("sectors").append(" s");
		selection.append(",").append("groups").append(" g");

		selection.append(" where f.").append("uid").append("=")
				.append(userId);
		selection.append(" and f.").append("gid").append("=g.")
				.append("groupid");

		selection.append(" and f.").append("fid").append("=u.")
				.append("uid");

		selection.append(" and u.").append("uid").append("=s.")
				.append("userid");

		selection.append(" and d.").append("departid")
				.append("=s.").append("departid");

		selection.append(" and r.").append("roleId").append("=s.")
				.append("roleid");

		// Limits each friend to sector rows with ismain=1, so a user with several sectors appears
		// once as long as only one of them is the main sector.
		selection.append(" and s.").append("ismain").append("=1");

		selection.append(" and u.").append("disabled")
				.append("=0");
		selection.append(" and u.").append("resignation")
				.append("=0");
		selection.append(" and g.").append("del").append("=0");

		final DbResult<GroupFriendImpl> result = new DbResult<GroupFriendImpl>(1, 0);

		rawQuery(selection.toString(), null, new Callback() {

			@Override
			public void callback(Cursor cursor) {
				// The size is taken from the cursor count before the rows are walked, so it
				// matches the number of items added below.
				result.setSize(cursor.getCount());
				while (cursor.moveToNext()) {
					GroupFriendImpl g = getInfoImpl(cursor);
					g.setDepartName(cursor.getString("departname"));
					g.setDepartId(cursor.getInt("departid"));

					g.setRoleName(cursor.getString("roleName"));
					g.setRoleId(cursor.getInt("roleId"));
					g.setRoleLevel(cursor.getInt("level"));

					g.setUserName(cursor.getString("username"));
					g.setUserNamePinYin(cursor.getString("pinyin"));
					g.setUserSort(cursor.getInt("sort"));
					g.setOnline(cursor.getInt("status"));
					g.setClient(cursor.getInt("client"));
					g.setAvator(cursor.getString("avator"));
					g.setMobile(cursor.getString("mobile"));
					g.setTelphone(cursor.getString("tel"));
					g.setSex(cursor.getInt("sex"));
					// ext1 is stored as a string on mobilePhoneIsPublic; getParengFriends does not
					// select this column.
					g.mobilePhoneIsPublic = cursor
							.getString("ext1");
					result.addItem(g);
				}
			}
		});
		return result;
	}

	@Override
	public DbResult<GroupFriendImpl> getParengFriends(int userId,
			UserLevel level, Integer[] myDepartIds, Integer[] myRoleIds) {
		StringBuilder selection = new StringBuilder();
		selection.append("select f.").append(Util.arrayJoin(",f.", COLUMNS));
		selection.append(",d.").append("departname");
		selection.append(",d.").append("departid");
		selection.append(",r.").append("roleName");
		selection.append(",r.").append("roleId");
		selection.append(",r.").append("level");
		selection.append(",u.").append("username");
		selection.append(",u.").append("pinyin");
		selection.append(",u.").append("sort");
		selection.append(",u.").append("status");
		selection.append(",u.").append("client");
		selection.append(",u.").append("avator");
		selection.append(",u.").append("mobile");
		selection.append(",u.").append("tel");
		selection.append(",u.").append("sex");
		selection.append(" from ").append("friends").append(" f");
		selection.append(",").append("departs").append(" d");
		selection.append(",").append("roles").append(" r");
		selection.append(",").append("users").append(" u");
		selection.append(",").append("sectors").append(" s");
		selection.append(",").append("groups").append(" g");

		selection.append(" where f.").append("uid").append("=")
				.append(userId);
		selection.append(" and f.").append("gid").append("=g.")
				.append("groupid");

		selection.append(" and f.").append("fid").append("=u.")
				.append("uid");

		selection.append(" and u.").append("uid").append("=s.")
				.append("userid");

		selection.append(" and d.").append("departid")
				.append("=s.").append("departid");

		selection.append(" and r.").append("roleId").append("=s.")
				.append("roleid");

		selection.append(" and s.").append("ismain").append("=1");
		
		selection.append(" and u.").append("disabled").append("=0");
		selection.append(" and u.").append("resignation").append("=0");
		selection.append(" and g.").append("del").append("=0");
		{
			// 限制能看到的部门,判断此行相同部门的角色级别
			selection.append(" AND EXISTS(SELECT 'x'");
			{// 人员信息
				// The inner sector scan (ss) is not limited to ismain, so any of the friend's
				// sectors can satisfy the test even though the returned columns come from the main
				// sector.
				selection.append(" FROM ").append("sectors").append(" ss");
				selection.append(",").append("departs").append(" dd");
				selection.append(",").append("roles").append(" rr");
				selection.append(" WHERE u.").append("uid")
						.append("=ss.").append("userid");
				selection.append(" AND ss.").append("departid")
						.append("=dd.").append("departid");
				selection.append(" AND ss.").append("roleid").append("=rr.")
						.append("roleId");
				// 部门条件
				selection.append(" AND EXISTS(SELECT 'x'");
				selection.append(" FROM ").append("departs").append(" d1,")
						.append("departs").append(" d2");
				selection.append(" WHERE d1.").append("departid")
						.append("=dd.").append("departid");
				if (level == UserLevel.Parent) {
					// Parent: d1 encloses d2. Example: d1 at [1,10] and d2 at [3,4] gives 1<=3 and
					// 10>=4, so a friend in the enclosing department passes.
					selection.append(" AND d1.").append("leftvalue")
							.append("<=d2.").append("leftvalue");
					selection.append(" AND d1.").append("rightvalue")
							.append(">=d2.").append("rightvalue");
				} else {
					// The comparison flips here, so d1 must lie inside d2: with d2 at [1,10], a
					// friend in a department at [3,4] passes.
					selection.append(" AND d1.").append("leftvalue")
							.append(">=d2.").append("leftvalue");
					selection.append(" AND d1.").append("rightvalue")
							.append("<=d2.").append("rightvalue");
				}
				selection.append(" AND d2.").append("departid");
				// A single id is compared with =, while several are joined into an IN(...) list.
				if (myDepartIds.length == 1) {
					selection.append("=").append(myDepartIds[0]);
				} else {
					selection.append(" IN(").append(Util.arrayJoin(",", myDepartIds)).append(")");
				}
				selection.append(")");
				// 角色条件
				selection.append(" AND EXISTS(SELECT 'x'");
				selection.append(" FROM ").append("roles").append(" r1,")
						.append("roles").append(" r2");
				selection.append(" WHERE r1.").append("roleId").append("=rr.")
						.append("roleId");
				if (level == UserLevel.Parent) {
					// Parent needs the friend's role level strictly below one of myRoleIds'
					// levels, e.g. friend level 2 against own level 3; equal levels never pass in
					// either branch.
					selection.append(" AND r1.").append("level")
							.append("<r2.").append("level");
				} else {
					selection.append(" AND r1.").append("level")
							.append(">r2.").append("level");
				}

				selection.append(" AND r2.").append("roleId");
				if (myRoleIds.length == 1) {
					selection.append("=").append(myRoleIds[0]);
				} else {
					selection.append(" IN(").append(Util.arrayJoin(",", myRoleIds)).append(")");
				}
				selection.append(")");

				// Closes the outer EXISTS; the three ")" appends must stay balanced with the three
				// "EXISTS(" openings above.
				selection.append(")");
			}
		}

		final DbResult<GroupFriendImpl> result = new DbResult<GroupFriendImpl>(1, 0);

		rawQuery(selection.toString(), null, new Callback() {

			@Override
			public void callback(Cursor cursor) {
				result.setSize(cursor.getCount());
				while (cursor.moveToNext()) {
					GroupFriendImpl g = getInfoImpl(cursor);
					g.setDepartName(cursor.getString("departname"));
					g.setDepartId(cursor.getInt("departid"));

					g.setRoleName(cursor.getString("roleName"));
					g.setRoleId(cursor.getInt("roleId"));
					g.setRoleLevel(cursor.getInt("level"));

					g.setUserName(cursor.getString("username"));
					g.setUserNamePinYin(cursor.getString("pinyin"));
					g.setUserSort(cursor.getInt("sort"));
					g.setOnline(cursor.getInt("status"));
					g.setClient(cursor.getInt("client"));
					g.setAvator(cursor.getString("avator"));
					g.setMobile(cursor.getString("mobile"));
					g.setTelphone(cursor.getString("tel"));
					g.setSex(cursor.getInt("sex"));
					result.addItem(g);
				}
			}
		});
		return result;
	}

	@Override
	public long addFriend(GroupFriendImpl friend) {
		// Inserts a single friends row through the inherited insert helper and returns its result.
		return insert("friends", null, friend);
	}

	@Override
	public long addFriends(Collection<GroupFriendImpl> items) {

		SQLiteDatabase db = getDb();
		// Locking on the database object serialises this batch with other code synchronised on the
		// same instance. The transaction makes the inserts all-or-nothing: if any insert throws,
		// setTransactionSuccessful is skipped and endTransaction rolls the batch back.
		synchronized (db) {
			long c = 0;
			db.beginTransaction();
			try {
				for (GroupFriendImpl k : items) {
					// c sums the values returned by insertWithTransaction for each item; an empty
					// collection commits nothing and returns 0.
					c += insertWithTransaction(db, "friends", null, k);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}

			return c;
		}
	}

	@Override
	public int deleteFriend(int userid, int groupid, int friendid) {
		String whereClause = "uid=? AND gid=? AND fid=?";
		String[] whereArgs = new String[] { Integer.toString(userid),
				Integer.toString(groupid), Integer.toString(friendid) };
		return delete("friends", whereClause, whereArgs);
	}

	@Override
	public int deleteFriends(int userid, int groupid, int... friendid) {
		String[] whereArgs = new String[] { Integer.toString(userid),
				Integer.toString(groupid) };
		StringBuilder whereClause = new StringBuilder(1024);
		whereClause.append("uid").append("=? AND ")
				.append("gid").append("=?");
		if (friendid.length > 0) {
			whereClause.append(" AND ")
					.append("fid").append(" IN (");
			for (int i = 0; i < friendid.length; i++) {
				whereClause.append(friendid[i]);
				// The last id closes the parenthesis instead of adding a comma.
				if (i < friendid.length - 1)
					whereClause.append(",");
				else
					whereClause.append(")");
			}
		}

		return delete("friends", whereClause.toString(), whereArgs);
	}

	@Override
	public int deleteAllFriends(int userid) {
		String whereClause = "uid=?";
		String[] whereArgs = new String[] { Integer.toString(userid) };
		return delete("friends", whereClause, whereArgs);
	}

	@Override
	public int deleteFriends(int[] groupid) {
		int l = -1;
		if (groupid.length == 0) {
			return l;
		}
		String whereClause = "gid IN (";
		String[] whereArgs = null;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < groupid.length; i++) {
			sb.append(groupid[i]);
			if (i < groupid.length - 1) {
				sb.append(",");
			}
		}
		sb.append(")");
		whereClause += sb.toString();
		l = delete("friends", whereClause, whereArgs);
		return l;
	}

	@Override
	public List<GroupFriendImpl> getUsers(List<Integer> flags) {
		StringBuilder selection = new StringBuilder();
		for (int i = 0; i < flags.size(); i++) {
			selection.append("a.level>=").append(flags.get(i));
			if (i != flags.size() - 1) {
				selection.append(" or ");
			}
		}
		String sql = "select DISTINCT u.*,f.gid from users u inner join friends f on u.uid = f.uid or u.uid=f.fid where u.uid in (select b.userid from roles a,sectors b where a.roleId=b.roleid and ("
				+ selection.toString()
				+ ")) and u.resignation=0 and u.isshowinorg<>0";
		final DbResult<GroupFriendImpl> result = new DbResult<GroupFriendImpl>(1, 0);
		rawQuery(sql, null, new Callback() {
			@Override
			public void callback(Cursor cursor) {
				result.setSize(cursor.getCount());
				while (cursor.moveToNext()) {
					GroupFriendImpl g = new GroupFriendImpl();
					g.setUserId((cursor.getInt("uid")));
					g.setUserName(cursor.getString("username"));
					g.setUserNamePinYin(cursor.getString("pinyin"));
					g.setUserSort(cursor.getInt("sort"));
					g.setOnline(cursor.getInt("status"));
					g.setClient(cursor.getInt("client"));
					g.setAvator(cursor.getString("avator"));
					g.setMobile(cursor.getString("mobile"));
					g.setTelphone(cursor.getString("tel"));
					g.setSex(cursor.getInt("sex"));
					g.setGroupId(cursor.getInt("gid"));
					result.addItem(g);
				}
			}
		});
		// Only the list is returned; the size recorded in result is dropped.
		return result.getList();
	}

	@Override
	public List<GroupFriendImpl> getSameLevelUsers(List<Integer> levels) {
		StringBuilder selection = new StringBuilder();
		for (int i = 0; i < levels.size(); i++) {
			selection.append("a.level=").append(levels.get(i));
			if (i != levels.size() - 1) {
				selection.append(" or ");
			}
		}
		String sql = "select DISTINCT u.*,f.gid from users u inner join friends f on u.uid = f.uid or u.uid=f.fid where u.uid in (select b.userid from roles a,sectors b where a.roleId=b.roleid and ("
				+ selection.toString()
				+ ")) and u.resignation=0 and u.isshowinorg<>0";
		final DbResult<GroupFriendImpl> result = new DbResult<GroupFriendImpl>(1, 0);
		rawQuery(sql, null, new Callback() {
			@Override
			public void callback(Cursor cursor) {
				result.setSize(cursor.getCount());
				while (cursor.moveToNext()) {
					GroupFriendImpl g = new GroupFriendImpl();
					g.setUserId(cursor.getInt("uid"));
					g.setUserName(cursor.getString("username"));
					g.setUserNamePinYin(cursor.getString("pinyin"));
					g.setUserSort(cursor.getInt("sort"));
					g.setOnline(cursor.getInt("status"));
					g.setClient(cursor.getInt("client"));
					g.setAvator(cursor.getString("avator"));
					g.setMobile(cursor.getString("mobile"));
					g.setTelphone(cursor.getString("tel"));
					g.setSex(cursor.getInt("sex"));
					g.setGroupId(cursor.getInt("gid"));
					result.addItem(g);
				}
			}
		});
		return result.getList();
	}

	@Override
	public List<GroupFriendImpl> getHelpCopierUsers(
			List<UserSectorInfoImpl> sectors) {
		StringBuilder selection = new StringBuilder();
		selection.append("select distinct uu.*,f.gid from users uu inner join friends f on uu.uid = f.uid or uu.uid=f.fid where uu.uid not in ( select u.[uid] from users u where (");
		int size = sectors.size();
		for (int i = 0; i < size; i++) {

			// Example: for a sector whose department spans [3,4] and whose role has level 3, a
			// user in a department spanning [1,10] at role level 2 matches here and is therefore
			// left out.
			selection.append(" EXISTS(SELECT 'x' FROM sectors s,departs d,roles r WHERE "
					+ "u.uid=s.userid "
					+ " AND s.departid=d.departid AND s.roleid=r.roleId AND "
					+ " ((EXISTS(SELECT 'x' FROM departs d1,departs d2 WHERE d1.departid=d.departid "
					+ " AND d1.leftvalue<=d2.leftvalue AND d1.rightvalue>=d2.rightvalue AND d2.departid="
					+ sectors.get(i).getDepartId()
					+ ") "
					+ " AND EXISTS(SELECT 'x' FROM roles r1,roles r2 WHERE r1.roleId=r.roleId AND r1.level<r2.level "
					+ "AND r2.roleId=" + sectors.get(i).getRoleId() + ")))) ");

			// Tests for different sectors are ORed, so matching any one sector is enough to
			// exclude the user.
			if ((i + 1) != size) {
				selection.append(" OR ");
			}
		}
		selection.append("))");

		selection.append("and uu.uid in (select ss.userid from sectors ss) ");
		selection.append("and uu.resignation=0 and uu.disabled=0 and uu.isshowinorg<>0 and uu.[normal]=0");
		String sql = selection.toString();
		// Fills a plain list, without a DbResult or a count.
		final List<GroupFriendImpl> rs = new ArrayList<GroupFriendImpl>();
		rawQuery(sql, null, new Callback() {

			@Override
			public void callback(Cursor cursor) {
				while (cursor.moveToNext()) {
					GroupFriendImpl g = new GroupFriendImpl();
					g.setUserId((cursor.getInt("uid")));
					g.setUserName(cursor.getString("username"));
					g.setUserNamePinYin(cursor.getString("pinyin"));
					g.setUserSort(cursor.getInt("sort"));
					g.setOnline(cursor.getInt("status"));
					g.setClient(cursor.getInt("client"));
					g.setAvator(cursor.getString("avator"));
					g.setMobile(cursor.getString("mobile"));
					g.setTelphone(cursor.getString("tel"));
					g.setSex(cursor.getInt("sex"));
					g.setGroupId(cursor.getInt("gid"));
					rs.add(g);
				}
			}
		});
		return rs;
	}

	@Override
	public List<GroupFriendImpl> getHelpLevelUsers(
			List<UserSectorInfoImpl> sectors) {
		StringBuilder selection = new StringBuilder();
		selection.append("select distinct uu.*,f.gid from users uu inner join friends f on uu.uid = f.uid or uu.uid=f.fid where uu.uid not in ( select u.[uid] from users u where (");
		int size = sectors.size();
		for (int i = 0; i < size; i++) {

			selection.append(" EXISTS(SELECT 'x' FROM sectors s,departs d,roles r WHERE "
					+ "u.uid=s.userid "
					+ " AND s.departid=d.departid AND s.roleid=r.roleId AND "
					+ " ((EXISTS(SELECT 'x' FROM departs d1,departs d2 WHERE d1.departid=d.departid "
					+ " AND d1.leftvalue<=d2.leftvalue AND d1.rightvalue>=d2.rightvalue AND d2.departid="
					+ sectors.get(i).getDepartId()
					+ ") "
					+ " AND EXISTS(SELECT 'x' FROM roles r1,roles r2 WHERE r1.roleId=r.roleId AND r1.level<r2.level "
					+ "AND r2.roleId=" + sectors.get(i).getRoleId() + ")))) ");
			// Mirror of the test above: d1 inside d2 and r1.level greater than r2.level. With the
			// sector at [1,10] and level 2, a user at [3,4] and level 3 matches. The leading " or
			// " joins it to the first test for the same sector.
			selection.append(" or EXISTS(SELECT 'x' FROM sectors s,departs d,roles r WHERE u.uid=s.userid "
					+ "AND s.departid=d.departid  AND s.roleid=r.roleId AND "
					+ " (  (EXISTS(SELECT 'x' FROM departs d1,departs d2 WHERE d1.departid=d.departid "
					+ " AND d1.leftvalue>=d2.leftvalue AND d1.rightvalue<=d2.rightvalue AND d2.departid="
					+ sectors.get(i).getDepartId()
					+ ") "
					+ " AND EXISTS(SELECT 'x' FROM roles r1,roles r2 WHERE r1.roleId=r.roleId AND r1.level>r2.level "
					+ "AND r2.roleId=" + sectors.get(i).getRoleId() + ")))) ");

			if ((i + 1) != size) {
				selection.append(" OR ");
			}
		}
		selection.append("))");
		selection.append("and uu.uid in (select ss.userid from sectors ss) ");
		selection.append("and uu.resignation=0 and uu.disabled=0 and uu.isshowinorg<>0 and uu.[normal]=0");
		String sql = selection.toString();
		final List<GroupFriendImpl> rs = new ArrayList<GroupFriendImpl>();
		rawQuery(sql, null, new Callback() {

			@Override
			public void callback(Cursor cursor) {
				// Columns are read by name from uu.* plus f.gid, so the users table must keep
				// these column names.
				while (cursor.moveToNext()) {
					GroupFriendImpl g = new GroupFriendImpl();
					g.setUserId((cursor.getInt("uid")));
					g.setUserName(cursor.getString("username"));
					g.setUserNamePinYin(cursor.getString("pinyin"));
					g.setUserSort(cursor.getInt("sort"));
					g.setOnline(cursor.getInt("status"));
					g.setClient(cursor.getInt("client"));
					g.setAvator(cursor.getString("avator"));
					g.setMobile(cursor.getString("mobile"));
					g.setTelphone(cursor.getString("tel"));
					g.setSex(cursor.getInt("sex"));
					g.setGroupId(cursor.getInt("gid"));
					rs.add(g);
				}
			}
		});
		return rs;
	}
}
