/*
 * Robolectric tests of the database providers. Most tests take a provider from the shared
 * DBHelper; two providers are created directly. Each test writes rows with the provider's add or
 * update methods and reads them back through its queries. Join results, paging, partial updates,
 * id-list edits, SQL quoting and the selection of users, departments and reply ids are all checked
 * this way. The upgrade tests run the models' upgrade SQL on a separate in-memory SQLite database
 * and compare the resulting columns, and one test checks TaskStatus codes. closeDatabase resets
 * the shared helper after every test.
 */
package com.cms.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cms.db.model.ChatGroupInfoImpl;
import com.cms.db.model.ColleagueCircleArticleInfoImpl;
import com.cms.db.model.DailyInfoImpl;
import com.cms.db.model.DepartmentInfoImpl;
import com.cms.db.model.ForumGroupImpl;
import com.cms.db.model.GroupFriendImpl;
import com.cms.db.model.GroupInfoImpl;
import com.cms.db.model.MeetingReplyInfoImpl;
import com.cms.db.model.MyDetailInfoImpl;
import com.cms.db.model.RequestInfoImpl;
import com.cms.db.model.RequestOtherReplyInfoImpl;
import com.cms.db.model.RequestReplyInfoImpl;
import com.cms.db.model.RequestTemporaryReplyInfoImpl;
import com.cms.db.model.ResponsiveInfoImpl;
import com.cms.db.model.RoleInfoImpl;
import com.cms.db.model.SeaChatMessageGroupInfoImpl;
import com.cms.db.model.SeaChatMessageGroupUserInfoImpl;
import com.cms.db.model.SeekHelpInfoImpl;
import com.cms.db.model.SeekHelpReplyInfoImpl;
import com.cms.db.model.SubjectInfoImpl;
import com.cms.db.model.TaskInfoImpl;
import com.cms.db.model.TicketExchangeInfoImpl;
import com.cms.db.model.TicketInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.model.UserSectorInfoImpl;
import com.cms.db.model.enums.TaskStatus;
import com.cms.db.provider.ColleagueCircleArticleProviderImpl;
import com.cms.db.provider.MeetingReplyProviderImpl;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProviderTest {

	/**
	 * JUnit runs this after every test, whether it passed or failed.
	 */
	@After
	public void closeDatabase() {
		// Resets the shared helper, so the next test does not work on this test's database.
		DBHelper.getInstance().resetDb();
	}

	/**
	 * Builds a role with only an id and a name; the level is set by the caller where a test needs
	 * it.
	 */
	private static RoleInfoImpl role(int id, String name) {
		RoleInfoImpl role = new RoleInfoImpl();
		role.setRoleId(id);
		role.setRoleName(name);
		return role;
	}

	@Test
	public void aFriendGroupListsItsColleaguesWithTheirUserRows() {
		DBHelper helper = DBHelper.getInstance();
		DepartmentInfoImpl depart = new DepartmentInfoImpl();
		depart.setDepartId(3);
		depart.setDepartName("Sales");
		// Department 3 named "Sales", read back later through the friend join.
		helper.getProvider(IDepartmentProvider.class).updateDepartment(depart);
		helper.getProvider(IRoleProvider.class).addRole(role(5, "Manager"));
		UserSectorInfoImpl sector = new UserSectorInfoImpl();
		sector.setUserId(8);
		sector.setDepartId(3);
		sector.setRoleId(5);
		sector.setIsMain(true);
		// The sector ties user 8 to department 3 and role 5 as the main post, which is where the
		// friend row gets its department and role names.
		helper.getProvider(IUserSectorProvider.class).addSectors(Collections.singletonList(sector));
		UserInfoImpl user = new UserInfoImpl();
		user.setUserId(8);
		user.setUserName("Li Lei");
		user.setMobile("13800000000");
		user.setSex(1);
		helper.getProvider(IUserProvider.class).updateUser(user);
		GroupInfoImpl group = new GroupInfoImpl();
		group.setGroupId(2);
		group.setUserId(7);
		group.setGroupName("Team");
		// Group 2 is owned by user 7, and the friend below is listed under that owner.
		helper.getProvider(IGroupProvider.class).addGroup(group);
		GroupFriendImpl friend = new GroupFriendImpl();
		friend.setUserId(7);
		friend.setGroupId(2);
		friend.setFriendId(8);
		// User 8 is placed in user 7's group 2.
		helper.getProvider(IGroupFriendProvider.class).addFriend(friend);

		// getAllFriends is keyed by the owner, 7. Its row is filled from the user, department and
		// role rows written above, not only from the friend row.
		GroupFriendImpl listed = helper.getProvider(IGroupFriendProvider.class).getAllFriends(7).getList().get(0);
		assertEquals("Li Lei", listed.getUserName());
		assertEquals("13800000000", listed.getMobile());
		assertEquals("Sales", listed.getDepartName());
		assertEquals("Manager", listed.getRoleName());
		assertEquals("Li Lei", helper.getProvider(IUserProvider.class).getUserById(8).getUserName());
	}

	@Test
	public void rolePagesStartAtOne() {
		IRoleProvider roles = DBHelper.getInstance().getProvider(IRoleProvider.class);
		roles.addRole(role(1, "a"));
		roles.addRole(role(2, "b"));
		roles.addRole(role(3, "c"));

		// With 3 roles and a page size of 2, page 1 holds 2 roles and page 2 starts with the
		// third, "c", so page n covers rows (n-1)*2 to n*2-1.
		assertEquals(2, roles.getRoles(1, 2, null).getCount());
		assertEquals("c", roles.getRoles(2, 2, null).getList().get(0).getRoleName());
	}

	@Test
	public void aDetailUpdateKeepsWhatItLeavesUnknown() {
		IMyDetialProvider details = DBHelper.getInstance().getProvider(IMyDetialProvider.class);
		MyDetailInfoImpl first = new MyDetailInfoImpl();
		first.setUserid(7);
		first.setHeight(180);
		first.setHobby("chess");
		details.updateAtt(new ArrayList<MyDetailInfoImpl>(Collections.singletonList(first)));
		MyDetailInfoImpl second = new MyDetailInfoImpl();
		second.setUserid(7);
		second.setSchool("No. 1 School");
		// The second update sets only the school; height and hobby from the first update must
		// survive.
		details.updateAtt(new ArrayList<MyDetailInfoImpl>(Collections.singletonList(second)));

		MyDetailInfoImpl stored = details.getUserDetailInfoImpl(7);
		assertEquals(180, stored.getHeight());
		assertEquals("chess", stored.getHobby());
		assertEquals("No. 1 School", stored.getSchool());
	}

	@Test
	public void deletingNoGroupsKeepsTheStoredOnes() {
		IForumGroupProvider groups = DBHelper.getInstance().getProvider(IForumGroupProvider.class);
		ForumGroupImpl group = new ForumGroupImpl();
		group.setGroupId(3);
		group.setGroupName("News");
		groups.addGroup(group);

		// An empty id array deletes nothing and returns 0, and group 3 is still there.
		assertEquals(0, groups.deleteGroups(new int[0]));
		assertEquals("News", groups.getGroupById(3).getGroupName());
	}

	@Test
	public void anUnpraiseTakesOutOnlyTheUsersOwnId() {
		// Created directly and not through DBHelper.
		ColleagueCircleArticleProviderImpl articles = new ColleagueCircleArticleProviderImpl();
		ColleagueCircleArticleInfoImpl article = new ColleagueCircleArticleInfoImpl();
		article.setArticleid(3);
		// Praise users are kept as one comma-separated list of ids.
		article.setPraiseusers("1,5,12");
		articles.updateArticle(new ArrayList<ColleagueCircleArticleInfoImpl>(Collections.singletonList(article)));
		ColleagueCircleArticleInfoImpl unpraised = new ColleagueCircleArticleInfoImpl();
		unpraised.setArticleid(3);
		unpraised.setPraised(false);
		// user 1 takes back his praise: the list also holds ",1" in ",12"
		articles.praiseStateArticle(unpraised, 1);

		// Only the id 1 is removed; 12, which also starts with 1, stays.
		assertEquals("5,12", articles.getArticle(new int[] { 3 }).getList().get(0).getPraiseusers());
	}

	@Test
	public void aSeekHelpReplyKeepsItsTopFromId() {
		ISeekHelpReplyProvider replies = DBHelper.getInstance().getProvider(ISeekHelpReplyProvider.class);
		SeekHelpReplyInfoImpl reply = new SeekHelpReplyInfoImpl();
		reply.setId(21);
		reply.setAskhelpid(9);
		reply.setTopfromid(7);
		reply.setBaseid(4);
		replies.updateSeekHelpReplies(Collections.singletonList(reply));

		// Read back by help id 9, page 1 and page size 10; the top-from id must come back as 7.
		assertEquals(7, replies.getSeekHelpReplies(9L, 1, 10).getList().get(0).getTopfromid());
	}

	@Test
	public void aNameWithAnApostropheIsFoundByTheUserSearch() {
		IUserProvider users = DBHelper.getInstance().getProvider(IUserProvider.class);
		UserInfoImpl user = new UserInfoImpl();
		user.setUserId(8);
		user.setUserName("O'Brien");
		users.updateUser(user);
		UserInfoImpl key = new UserInfoImpl();
		// The search key contains a single quote, which must not break the query; exactly one user
		// has to match.
		key.setUserName("O'Brien");

		assertEquals(1, users.getUsers(1, 10, key).getCount());
	}

	@Test
	public void theHighestRankedUserIsOneOfTheListedUsers() {
		DBHelper helper = DBHelper.getInstance();
		ArrayList<UserSectorInfoImpl> sectors = new ArrayList<UserSectorInfoImpl>();
		// user 3, not listed, holds a role of the same top level as listed user 8
		int[][] userRoleLevel = { { 3, 4, 1 }, { 8, 5, 1 }, { 9, 6, 2 } };
		// Each triple is user id, role id and role level.
		for (int[] u : userRoleLevel) {
			RoleInfoImpl role = role(u[1], "r" + u[1]);
			role.setLevel(u[2]);
			helper.getProvider(IRoleProvider.class).addRole(role);
			UserInfoImpl user = new UserInfoImpl();
			user.setUserId(u[0]);
			user.setUserName("u" + u[0]);
			helper.getProvider(IUserProvider.class).updateUser(user);
			UserSectorInfoImpl sector = new UserSectorInfoImpl();
			sector.setUserId(u[0]);
			sector.setRoleId(u[1]);
			sector.setIsMain(true);
			sectors.add(sector);
		}
		helper.getProvider(IUserSectorProvider.class).addSectors(sectors);

		// Only users 8 and 9 are listed; user 8's level 1 ranks above user 9's level 2, and user 3
		// must not be returned even though it shares level 1.
		assertEquals(8, helper.getProvider(IUserProvider.class).getMaxLevelUser("8,9"));
	}

	@Test
	public void aMeetingsReplyIdRangeIsTakenFromItsOwnReplies() {
		// Created directly and not through DBHelper.
		IMeetingReplyProvider replies = new MeetingReplyProviderImpl();
		// Pairs of conference id and reply id; conference 6's reply 20 lies outside conference 5's
		// range.
		int[][] conferenceReply = { { 5, 11 }, { 5, 12 }, { 6, 20 } };
		for (int[] c : conferenceReply) {
			MeetingReplyInfoImpl reply = new MeetingReplyInfoImpl();
			reply.setConferenceid(c[0]);
			reply.setReplyid(c[1]);
			replies.updateRequestReply(reply);
		}

		// Only conference 5's replies count, 11 and 12, so reply 20 does not raise the maximum.
		assertEquals(12, replies.getMaxReplyId(5));
		assertEquals(11, replies.getMinReplyId(5));
	}

	/** A table's columns after the upgrade SQL, split at ';' as ProviderFactory does, ran on it. */
	private static List<String> columnsAfterUpgrade(String table, String oldColumns, String upgradeSql) {
		// A null path opens an in-memory database that is dropped on close.
		SQLiteDatabase db = SQLiteDatabase.create(null);
		// The table starts with only the old columns, so every later column has to come from the
		// upgrade SQL.
		db.execSQL("CREATE TABLE " + table + " (" + oldColumns + ")");
		for (String sql : upgradeSql.split(";"))
			db.execSQL(sql);
		List<String> columns = new ArrayList<String>();
		// table_info returns one row per column, and column 1 of that result is the column's name.
		Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
		while (c.moveToNext())
			columns.add(c.getString(1));
		c.close();
		db.close();
		return columns;
	}

	@Test
	public void upgradingADailiesTableFromVersion55AddsBothLaterColumns() {
		// Starting from version 55, both later columns must exist afterwards.
		assertTrue(columnsAfterUpgrade(DailyInfoImpl.TABLE_NAME, "id INTEGER PRIMARY KEY",
				DailyInfoImpl.getUpgradeTableSql(55, SQLiteDataHelper.DB_VERSION))
				.containsAll(Arrays.asList("iscollect", "attids")));
	}

	@Test
	public void upgradingATicketsTableFromVersion2AddsAllLaterColumns() {
		// Starting from version 2, all three later columns must exist afterwards.
		assertTrue(columnsAfterUpgrade(TicketInfoImpl.TABLE_NAME, "id INTEGER PRIMARY KEY",
				TicketInfoImpl.getUpgradeTableSql(2, SQLiteDataHelper.DB_VERSION))
				.containsAll(Arrays.asList("isover", "fromid", "execpercent")));
	}

	@Test
	public void upgradingFromAnOlderVersionAddsEveryColumnANewerOneAddsAndNoneTwice() throws Exception {
		// Captures the column name that follows ADD or ADD COLUMN in the upgrade SQL.
		Pattern added = Pattern.compile("ADD (?:COLUMN )?(\\w+)");
		for (Class<?> model : Arrays.asList(TaskInfoImpl.class, ChatGroupInfoImpl.class, SeaChatMessageGroupInfoImpl.class,
				RequestInfoImpl.class, RequestOtherReplyInfoImpl.class, RequestReplyInfoImpl.class,
				RequestTemporaryReplyInfoImpl.class, ResponsiveInfoImpl.class, SeekHelpInfoImpl.class, SubjectInfoImpl.class,
				DailyInfoImpl.class, SeaChatMessageGroupUserInfoImpl.class, TicketInfoImpl.class)) {
			Method upgrade = model.getMethod("getUpgradeTableSql", int.class, int.class);
			List<String> newer = new ArrayList<String>();
			// Walks from the current version down to 1. Each older version's SQL must add every
			// column the next newer version adds and never add one twice. At DB_VERSION the SQL
			// may be null, which is read as "" and gives an empty list.
			for (int version = SQLiteDataHelper.DB_VERSION; version > 0; version--) {
				// getUpgradeTableSql is static, so the invoke target is null.
				String sql = (String) upgrade.invoke(null, version, SQLiteDataHelper.DB_VERSION);
				List<String> columns = new ArrayList<String>();
				for (Matcher m = added.matcher(sql == null ? "" : sql); m.find(); )
					columns.add(m.group(1));
				assertTrue(model.getSimpleName() + " from " + version,
						columns.containsAll(newer) && new HashSet<String>(columns).size() == columns.size());
				// This version's columns become the set that the next, older version must contain.
				newer = columns;
			}
		}
	}

	@Test
	public void theReportAndSelfFinishTimeoutStatusesAreFoundByTheirCodes() {
		// Codes -1 and 17 must map to these exact constants.
		assertSame(TaskStatus.Report, TaskStatus.valueOf(-1));
		assertSame(TaskStatus.undertakerTimeOut, TaskStatus.valueOf(17));
	}

	@Test
	public void aDepartmentsChildrenWithThemselvesHoldEveryGivenDepartment() {
		IDepartmentProvider departs = DBHelper.getInstance().getProvider(IDepartmentProvider.class);
		// Pairs of department id and parent id: 3 and 4 sit at the top and 5 is a child of 3.
		int[][] departParent = { { 3, 0 }, { 4, 0 }, { 5, 3 } };
		for (int[] d : departParent) {
			DepartmentInfoImpl depart = new DepartmentInfoImpl();
			depart.setDepartId(d[0]);
			depart.setParentId(d[1]);
			departs.updateDepartment(depart);
		}

		// Asked for departments 3 and 4 with true, the result holds 3 entries: departments 3 and 4
		// themselves and 5, child of 3.
		assertEquals(3, departs.getDepartmentChild(true, 3, 4).getList().size());
	}

	@Test
	public void aMessageWithNoRowIsNone() {
		// With no stored row, the provider returns null and not an empty object.
		assertNull(DBHelper.getInstance().getProvider(ISeaChatMessageProvider.class).getChatMessageInfoImpl(9, false));
	}

	@Test
	public void eachUpdatedTicketExchangeIsWrittenOverItsOwnTicketOnly() {
		ITicketExchangeProvider exchanges = DBHelper.getInstance().getProvider(ITicketExchangeProvider.class);
		ArrayList<TicketExchangeInfoImpl> stored = new ArrayList<TicketExchangeInfoImpl>();
		// Tickets 1 and 2 get the exchange values v1 and v2.
		for (int ticketId = 1; ticketId <= 2; ticketId++) {
			TicketExchangeInfoImpl exchange = new TicketExchangeInfoImpl();
			exchange.setTicketid(ticketId);
			exchange.setExchangevalue("v" + ticketId);
			stored.add(exchange);
		}
		exchanges.addTicketExchanges(stored);
		TicketExchangeInfoImpl changed = new TicketExchangeInfoImpl();
		changed.setTicketid(2);
		changed.setExchangevalue("new");
		// Only ticket 2's exchange is updated; the assertions then read the list in ticket order.
		exchanges.updateTicketExchanges(Collections.singletonList(changed));

		assertEquals("v1", exchanges.getAllTicketExchanges().get(0).getExchangevalue());
		assertEquals("new", exchanges.getAllTicketExchanges().get(1).getExchangevalue());
	}
}
