/*
 * Checks the pinyin helpers that contact lists sort and index by. Cards are sorted by
 * getNamePinYin and their order and first-letter index are compared. PinYinHeader initials and a
 * friend's index letter are checked too; the friend's letter follows the remark once one is set,
 * and the real name before that.
 */
package com.cms.common;

import static org.junit.Assert.assertEquals;

import com.cms.db.model.SeaFirendInfoImpl;
import com.cms.xmpp.packet.model.CardReceivedInfo;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** The contact lists sort and index names by their pinyin. */
public class ContactPinyinTest {

	/**
	 * Only the real name is set, so all pinyin values come from it.
	 */
	private static CardReceivedInfo card(String realname) {
		CardReceivedInfo c = new CardReceivedInfo();
		c.realname = realname;
		return c;
	}

	@Test
	public void cardsSortByPinyinAndIndexByItsFirstLetter() {
		List<CardReceivedInfo> cards = new ArrayList<CardReceivedInfo>();
		// Mixes Chinese, Latin and digit names, so each kind of first character is covered.
		for (String name : new String[] { "王五", "张三", "bob", "李四", "007" }) {
			cards.add(card(name));
		}
		Collections.sort(cards, new Comparator<CardReceivedInfo>() {
			@Override
			public int compare(CardReceivedInfo a, CardReceivedInfo b) {
				return a.getNamePinYin().compareTo(b.getNamePinYin());
			}
		});
		List<String> order = new ArrayList<String>();
		List<String> index = new ArrayList<String>();
		for (CardReceivedInfo c : cards) {
			order.add(c.getNamePinYin());
			index.add(c.getNameFirstChar());
		}
		// Pinyin comes back in upper case, and "007" sorts first because '0' comes before 'A' in
		// String.compareTo.
		assertEquals("[007, BOB, LISI, WANGWU, ZHANGSAN]", order.toString());
		// A name that starts with a digit is indexed under "#" instead of a letter.
		assertEquals("[#, B, L, W, Z]", index.toString());
		// 嗯 has no pinyin reading of its own: the card answers NG itself.
		assertEquals("NG", card("嗯哼").getNamePinYin());
		// A card with no name gives an empty pinyin string, not null.
		assertEquals("", card(null).getNamePinYin());
	}

	@Test
	public void headCharsAndFriendIndexFollowTheDisplayedName() {
		assertEquals("ZSF", PinYinHeader.getPinYinHeadChar("张三丰"));
		// The Latin letter is kept as it is, the space yields nothing, and 李 adds its initial L.
		assertEquals("AL", PinYinHeader.getPinYinHeadChar("A 李"));

		SeaFirendInfoImpl friend = new SeaFirendInfoImpl();
		friend.setFriendrealname("赵六");
		assertEquals("Z", friend.getDisplayNameFirstChar());
		// Once a remark is set, the index letter follows it ahead of the real name.
		friend.setFriendremarks("Amy");
		assertEquals("A", friend.getDisplayNameFirstChar());
	}
}
