/*
 * Serializes packets built from model objects, then reparses their child element with the matching
 * IQProvider and compares fields. The cases cover escaping, repeated items, missing optional
 * values and streams that end early. The parse helper feeds the element's XML to a fresh pull
 * parser, moves it to the first start tag and calls parseIQ. One test instead checks only that
 * AssemblyReplyInfo.toXML leaves out an empty content element.
 */
package com.cms.xmpp.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cms.xmpp.packet.CompanyPacket;
import com.cms.xmpp.packet.DailyTypePacket;
import com.cms.xmpp.packet.ForumGroupPacket;
import com.cms.xmpp.packet.OnlinePacket;
import com.cms.xmpp.packet.ReviewMainIconPacket;
import com.cms.xmpp.packet.TaskPacket;
import com.cms.xmpp.packet.TogetherPostPacket;
import com.cms.xmpp.packet.TogetherSectionPacket;
import com.cms.xmpp.packet.UserDetailPacket;
import com.cms.xmpp.packet.model.AssemblyCommentInfo;
import com.cms.xmpp.packet.model.AssemblyReplyInfo;
import com.cms.xmpp.packet.model.CompanyInfo;
import com.cms.xmpp.packet.model.DailyTypeInfo;
import com.cms.xmpp.packet.model.DailyTypesInfo;
import com.cms.xmpp.packet.model.ForumCommentInfo;
import com.cms.xmpp.packet.model.ForumGroupInfo;
import com.cms.xmpp.packet.model.ForumGroupsInfo;
import com.cms.xmpp.packet.model.ForumPostInfo;
import com.cms.xmpp.packet.model.ForumPostsInfo;
import com.cms.xmpp.packet.model.ForumSectionInfo;
import com.cms.xmpp.packet.model.ForumSectionsInfo;
import com.cms.xmpp.packet.model.MyApplyWorkListInfo;
import com.cms.xmpp.packet.model.MyApplyWorkListResInfo;
import com.cms.xmpp.packet.model.TasksInfo;
import com.cms.xmpp.packet.model.UserDetailInfo;
import com.cms.xmpp.packet.model.UserOnlineInfo;

import java.io.StringReader;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.junit.Test;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * What a model writes (toXML, inside its packet's query) is what its provider reads back.
 */
public class ModelRoundTripTest {

	@Test
	public void onlineStatesComeBackThroughTheOnlineProvider() throws Exception {
		OnlinePacket sent = new OnlinePacket();
		// getleveusers is a field on the packet itself, separate from the item list, so it has to
		// survive beside the two items.
		sent.getleveusers = 2;
		sent.addItem(online(7, 1));
		sent.addItem(online(9, 0));

		OnlinePacket read = (OnlinePacket) parse(new OnlineIQProvider(), sent);

		assertEquals(2, read.getleveusers);
		assertEquals(2, read.getItemCount());
		// Order is kept: the first item added, user 7 with status 1, comes back first.
		assertEquals(7, read.getItems().get(0).getUserId());
		assertEquals(1, read.getItems().get(0).getStatus());
		assertEquals(9, read.getItems().get(1).getUserId());
	}

	@Test
	public void forumGroupsComeBackWithTheirNamesUnescaped() throws Exception {
		ForumGroupInfo group = new ForumGroupInfo();
		group.setGroupId(12);
		// The name holds &, <, > and quotes, so toXML has to escape them and the provider has to
		// unescape them back to the same string.
		group.setGroupName("R&D <\"A\">");
		group.setSort(3);
		group.setUpdateTime("2020-01-02 03:04:05");
		group.setIsDel(1);
		ForumGroupsInfo groups = new ForumGroupsInfo();
		// maxTime sits on the groups container, not on each group, and is checked separately from
		// the group's own update time.
		groups.setMaxTime("2020-01-02 03:04:05");
		groups.addGroupInfo(group);
		ForumGroupPacket sent = new ForumGroupPacket();
		sent.addItem(groups);

		ForumGroupPacket read = (ForumGroupPacket) parse(new ForumGroupIQProvider(), sent);

		ForumGroupsInfo readGroups = read.getItems().get(0);
		assertEquals("2020-01-02 03:04:05", readGroups.getMaxTime());
		ForumGroupInfo readGroup = readGroups.getGroupInfos().get(0);
		assertEquals(12, readGroup.getGroupId());
		assertEquals("R&D <\"A\">", readGroup.getGroupName());
		assertEquals(3, readGroup.getSort());
		assertEquals("2020-01-02 03:04:05", readGroup.getUpdateTime());
		assertEquals(1, readGroup.getIsDel());
	}

	@Test
	public void dailyTypesWithoutAMaxTimeComeBack() throws Exception {
		// No max time is set on DailyTypesInfo; the provider still has to read the type instead of
		// stopping at the absent value.
		DailyTypeInfo type = new DailyTypeInfo();
		type.setDailytypeid(4);
		DailyTypesInfo types = new DailyTypesInfo();
		types.setDailies(type);
		DailyTypePacket sent = new DailyTypePacket();
		sent.setDailies(types);

		DailyTypePacket read = (DailyTypePacket) parse(new DailyTypeIQProvider(), sent);

		// Two levels of lists: the packet's containers, then each container's types; the single
		// type added comes back at index 0 of both.
		DailyTypeInfo readType = read.getDailies().get(0).getDailies().get(0);
		assertEquals(4, readType.getDailytypeid());
	}

	@Test
	public void aCompanyNameWithAnAmpersandComesBack() throws Exception {
		CompanyInfo company = new CompanyInfo();
		// An ampersand and angle brackets in a plain text field have to come back unchanged
		// through escaping and parsing.
		company.setCompanyname("R&D <Shanghai>");
		CompanyPacket sent = new CompanyPacket();
		sent.addItem(company);

		CompanyPacket read = (CompanyPacket) parse(new CompanyProvider(), sent);

		assertEquals("R&D <Shanghai>", read.getItems().get(0).getCompanyname());
	}

	@Test
	public void aWorkEntryComesBackThroughTheFlowProvider() throws Exception {
		MyApplyWorkListResInfo work = new MyApplyWorkListResInfo();
		work.setWorkid(31);
		work.setTitle("Leave");
		MyApplyWorkListInfo works = new MyApplyWorkListInfo();
		works.setIsgetworklist(1);
		works.setResInfos(work);
		ReviewMainIconPacket sent = new ReviewMainIconPacket();
		sent.addItem(works);

		ReviewMainIconPacket read = (ReviewMainIconPacket) parse(new ReviewMainIconProvider(), sent);

		// The item is cast to MyApplyWorkListInfo, because the packet's item list has a wider
		// element type.
		MyApplyWorkListResInfo readWork = ((MyApplyWorkListInfo) read.getItems().get(0)).getResInfos().get(0);
		assertEquals(31, readWork.getWorkid());
		assertEquals("Leave", readWork.getTitle());
	}

	@Test
	public void twoUsersDetailsComeBackAsTwoItems() throws Exception {
		UserDetailInfo alice = new UserDetailInfo();
		alice.setUserId(1);
		alice.username = "Alice";
		UserDetailInfo bob = new UserDetailInfo();
		bob.setUserId(2);
		bob.username = "Bob";
		// Two detail items in one packet must come back as two separate items, neither merged nor
		// overwritten; both the count and each item's fields are checked.
		UserDetailPacket sent = new UserDetailPacket();
		sent.addItem(alice);
		sent.addItem(bob);

		UserDetailPacket read = (UserDetailPacket) parse(new UserDetailIQProvider(), sent);

		assertEquals(2, read.getItemCount());
		assertEquals(1, read.getItems().get(0).getUserId());
		assertEquals("Alice", read.getItems().get(0).username);
		assertEquals(2, read.getItems().get(1).getUserId());
		assertEquals("Bob", read.getItems().get(1).username);
	}

	/**
	 * The timeout makes the test fail after 10 seconds instead of hanging if a provider keeps
	 * looping once the stream has ended.
	 */
	@Test(timeout = 10000)
	public void postsAndSectionsCutOffByTheEndOfTheStreamComeBackAsFarAsTheyGo() throws Exception {
		ForumPostInfo post = new ForumPostInfo();
		post.setPostId(8);
		// An empty comment gives the post a child that still has to be read; the count of one is
		// asserted below.
		post.addComment(new ForumCommentInfo());
		ForumPostsInfo posts = new ForumPostsInfo();
		posts.add(post);
		TogetherPostPacket sentPosts = new TogetherPostPacket();
		sentPosts.addItem(posts);
		ForumSectionInfo section = new ForumSectionInfo();
		section.setForumId(4);
		ForumSectionsInfo sections = new ForumSectionsInfo();
		sections.addSectionInfo(section);
		TogetherSectionPacket sentSections = new TogetherSectionPacket();
		sentSections.addItem(sections);

		// the stream ends inside the post, and inside the sections
		String postsXml = sentPosts.getChildElementXML();
		String sectionsXml = sentSections.getChildElementXML();
		XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
		// Cuts the XML just before the first </forumpost>, so the post never closes and the parser
		// reaches the end of the document inside it.
		parser.setInput(new StringReader(postsXml.substring(0, postsXml.indexOf("</forumpost>"))));
		// Moves the parser onto the root element, as parse does, but without asserting the event
		// type.
		parser.next();
		TogetherPostPacket readPosts = (TogetherPostPacket) new TogetherPostIQProvider().parseIQ(parser);
		// Reuses the same parser; setInput resets it, so the sections are read from their own
		// start, cut just before </forums>.
		parser.setInput(new StringReader(sectionsXml.substring(0, sectionsXml.indexOf("</forums>"))));
		parser.next();
		TogetherSectionPacket readSections = (TogetherSectionPacket) new TogetherSectionIQProvider().parseIQ(parser);

		// What was read before each cut comes back: post 8 with its one comment, and forum 4.
		ForumPostInfo readPost = readPosts.getItems().get(0).getPostInfos().get(0);
		assertEquals(8, readPost.getPostId());
		assertEquals(1, readPost.getCommentInfos().size());
		assertEquals(4, readSections.getItems().get(0).getForumSectionInfos().get(0).getForumId());
	}

	@Test
	public void aTasksRoleComesBackBesideItsTaskState() throws Exception {
		TasksInfo tasks = new TasksInfo();
		// Role is an int and task state a string, both set on the same TasksInfo, and both have to
		// be read back.
		tasks.setRole(2);
		tasks.setTaskState("5");
		TaskPacket sent = new TaskPacket();
		sent.addItem(tasks);

		TasksInfo read = ((TaskPacket) parse(new TaskIQProvider(), sent)).getItems().get(0);

		assertEquals(2, read.getRole());
		assertEquals("5", read.getTaskState());
	}

	@Test
	public void aReplyWithACommentButNoContentWritesNoContent() throws Exception {
		AssemblyReplyInfo reply = new AssemblyReplyInfo();
		// The reply has a comment but no content set; toXML must then write no <content> element
		// at all.
		reply.addComment(new AssemblyCommentInfo());

		assertFalse(reply.toXML().contains("<content>"));
	}

	/**
	 * Builds one UserOnlineInfo with the given user id and online status.
	 */
	private static UserOnlineInfo online(int userId, int status) {
		UserOnlineInfo info = new UserOnlineInfo();
		info.setUserId(userId);
		info.setStatus(status);
		return info;
	}

	/** Parses the packet's child element the way the connection hands a reply to a provider. */
	private static IQ parse(IQProvider provider, IQ sent) throws Exception {
		// A new parser for each call, so no parser state carries over between tests.
		XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
		parser.setInput(new StringReader(sent.getChildElementXML()));
		// Fails early unless the XML opens with an element, so parseIQ always starts on the child
		// element's start tag.
		assertTrue(parser.next() == XmlPullParser.START_TAG);
		return provider.parseIQ(parser);
	}
}
