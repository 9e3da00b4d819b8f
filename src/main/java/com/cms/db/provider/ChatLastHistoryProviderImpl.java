/*
 * Reads and updates the local chat store: the chatdata message table, the chatgroups table, and
 * the users table that supplies names, avatars and sex. Each query is built as SQL text and passed
 * to rawQuery with a Callback. The callback copies cursor rows into a result object the method
 * captured, and the method then returns that object. One-element arrays carry scalar results out
 * of the anonymous callbacks. Single chats are chatdata rows with groupid 0, keyed by himid; group
 * chats are rows with groupid above 0. deleteHimChatHistories and deleteGroupHistories only set
 * isdel = 1, which getChatLastHistories and the history page queries skip, while deleteAll and
 * deleteGroupHistory remove rows outright.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.activity.utils.chattask.ChatSearchTask;
import com.cms.adapter.ChatLastHistoryAdapter;
import com.cms.adapter.ChatSearchResultInfo;
import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.IChatLastHistoryProvider;
import com.cms.db.model.ChatLastHistoryInfo;
import com.cms.db.model.MessageInfoImpl;

import java.util.ArrayList;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Both generic row-mapping hooks of the base provider throw, so every query here maps cursor
 * columns by hand inside its own callback.
 */
public class ChatLastHistoryProviderImpl extends BaseProvider implements
		IChatLastHistoryProvider {

	@Override
	protected <T> ContentValues getContentValues(T info) {
		// The message text reads "method not implemented".
		throw new UnsupportedOperationException("方法未实现");
	}

	@Override
	protected <T> T getInfoImpl(Cursor cursor) {
		throw new UnsupportedOperationException("方法未实现");
	}

	/**
	 * Soft-deletes every single-chat message with this contact by flagging isdel and leaves the
	 * rows in place. The constant 1 is returned whatever number of rows changed, including none.
	 */
	public int deleteHimChatHistories(int himId) {
		StringBuilder sql = new StringBuilder();
		sql.append("update chatdata set isdel = 1 where groupid = 0 and himid = ?");
		execSQL(sql.toString(), himId);
		return 1;
	}

	/**
	 * Unlike the other removals, this physically deletes all chatdata rows, single and group
	 * alike, because there is no where clause.
	 */
	public int deleteAll() {
		return delete("chatdata", null, null);
	}

	/**
	 * Flags the group's messages first and then the group row itself, so the group drops out of
	 * getChatLastHistories, which filters both tables on isdel. Returns 1 unconditionally.
	 */
	public int deleteGroupHistories(int groupId) {
		StringBuilder sql = new StringBuilder();
		sql.append("update chatdata set isdel = 1 where groupid = ?");
		execSQL(sql.toString(), groupId);
		// Clears the builder so the second statement is not appended onto the first.
		sql.delete(0, sql.length());
		sql.append("update chatgroups set isdel = 1 where groupid = ?");
		execSQL(sql.toString(), groupId);
		return 1;
	}

	/**
	 * Builds the conversation list. It returns one row per contact, taken from that contact's
	 * latest undeleted single-chat message, plus one row per undeleted group, newest first.
	 */
	public DbResult<ChatLastHistoryInfo> getChatLastHistories() {

		StringBuilder sql = new StringBuilder();
		final DbResult<ChatLastHistoryInfo> result = new DbResult<ChatLastHistoryInfo>(1,
				10);

		// The union is wrapped in the subquery t so that the order by applies to the combined rows
		// of both branches.
		sql.append("select * from ( ");

		// First branch, single chats: historyid is the contact id, the name and icon come from
		// users, and eventcount is that contact's number of unread, undeleted messages.
		sql.append("select a.himid historyid, a.content");
		sql.append(", a.date, a.groupid, b.username historyname, b.avator historyicon, d.eventcount ");
		sql.append(",b.sex sex ");
		sql.append(" from chatdata a ");
		sql.append(" left join users b on a.himid = b.uid ");
		sql.append(" left join ( ");
		sql.append("select count(0) eventcount, c.himid from chatdata c where c.groupid = 0 and c.isread = 0 and c.isdel<>1 group by c.himid");
		sql.append(") d on a.himid = d.himid ");
		// Keeps only the message with the largest chatid per himid among undeleted single-chat
		// rows. Example: for himid 5 with chatids 3, 7 and 9 where 9 is deleted, chatid 7 becomes
		// the entry's last message.
		sql.append(" where a.chatid in ( ");
		sql.append(" select max(chatid) chatid from chatdata where groupid = 0 and chatdata.isdel<>1 group by himid");
		sql.append(") and a.isdel<>1 ");

		sql.append(" union ");

		// Second branch, groups: it starts from chatgroups, so a group with no matching message
		// still appears, with null content and date from the left join.
		sql.append("select a.groupid historyid, b.content");
		sql.append(", b.date, a.groupid, a.groupname historyname, a.groupavator historyicon, d.eventcount ");
		// groupid is selected again under the alias sex so that both union branches have matching
		// columns. As a result, setHimSex receives the group id on group rows.
		sql.append(",a.groupid sex ");
		sql.append(" from chatgroups a ");
		sql.append(" left join chatdata b on a.groupid = b.groupid and b.chatid in ( ");
		sql.append(" select max(chatid) chatid from chatdata where groupid > 0 and chatdata.isdel<>1 group by groupid");
		sql.append(") ");
		sql.append(" left join ( ");
		sql.append(" select count(0) eventcount, c.groupid from chatdata c where c.groupid > 0 and c.isread = 0 and c.isdel<>1 group by c.groupid");
		sql.append(") d on a.groupid = d.groupid where a.isdel<>1 ");
		sql.append(") t ");

		sql.append(" order by t.date desc");

		rawQuery(sql.toString(), null, new Callback() {

			@Override
			public void callback(Cursor cursor) {
				// The count is the number of cursor rows, and every row is then mapped below.
				result.setCount(cursor.getCount());
				while (cursor.moveToNext()) {
					ChatLastHistoryInfo item = new ChatLastHistoryInfo();
					item.setHistoryId(cursor.getInt("historyid"));
					item.setHistoryName(cursor.getString("historyname"));
					item.setHistoryIcon(cursor.getString("historyicon"));
					item.setUnreadCount(cursor.getInt("eventcount"));
					item.setLastMessage(cursor.getString("content"));
					item.setLastTime(cursor.getString("date"));
					// groupid is 0 on every single-chat row and the group id on group rows, so
					// this column serves as the group flag.
					item.setGroup(cursor.getBoolean("groupid"));
					item.setHimSex(cursor.getInt("sex"));

					result.addItem(item);
				}
			}
		});

		return result;
	}

	/**
	 * Returns the largest chatid across all rows, deleted or not, or 0 when the cursor yields no
	 * row.
	 */
	public long getMaxChatLastHistoryId() {
		StringBuilder sql = new StringBuilder();
		sql.append("select max(chatid) from chatdata");

		// One-element array so the anonymous callback can write a value that the method returns
		// afterwards.
		final long[] result = { 0 };
		rawQuery(sql.toString(), null, new Callback() {

			@Override
			public void callback(Cursor cursor) {
				if (cursor.moveToNext()) {
					result[0] = cursor.getLong(0);
				}
			}
		});

		return result[0];
	}

	/**
	 * Finds the smallest chatid in one conversation of the current user, counting deleted rows
	 * too. For groups, himId is matched against groupid; for single chats, it is matched against
	 * himid among groupid 0 rows.
	 */
	public long getMinChatLastHistoryId(int myId, int himId, boolean isGroup) {
		StringBuilder sql = new StringBuilder();

		String[] selectionArgs = new String[] { Integer.toString(myId),
				Integer.toString(himId) };

		if (isGroup)
			sql.append("select min(chatid) from chatdata where myId = ? and groupid = ?");
		else
			sql.append("select min(chatid) from chatdata where myid = ? and himid = ? and groupid = 0");

		final long[] result = { 0 };
		rawQuery(sql.toString(), selectionArgs, new Callback() {

			@Override
			public void callback(Cursor cursor) {
				if (cursor.moveToNext()) {
					result[0] = cursor.getLong(0);
				}
			}
		});

		// no history found: fall back to the newest chat id
		return result[0] == 0 ? getMaxChatLastHistoryId() : result[0];
	}

	/**
	 * Returns the largest chatgroups updatetime as text, or null when the cursor yields no row.
	 */
	public String getMaxChatGroupUpdateTime() {
		StringBuilder sql = new StringBuilder();
		sql.append("select max(updatetime) from chatgroups");

		final String[] result = new String[1];
		rawQuery(sql.toString(), null, new Callback() {

			@Override
			public void callback(Cursor cursor) {
				if (cursor.moveToNext()) {
					result[0] = cursor.getString(0);
				}
			}
		});

		return result[0];
	}

	/**
	 * Marks the unread messages of one conversation as read. With isGroup the id is matched
	 * against groupid, otherwise against himid among single-chat rows. The isread = 0 condition
	 * limits the update to rows not yet read.
	 */
	public void updateChatHistoryReaded(int himId, boolean isGroup) {
		StringBuilder sql = new StringBuilder();
		if (isGroup) {
			sql.append("update chatdata set isread = 1 where isread = 0 and groupid = ?");
		} else {
			sql.append("update chatdata set isread = 1 where isread = 0 and groupid = 0 and himid = ?");
		}

		execSQL(sql.toString(), himId);
	}

	/**
	 * Marks one message read by its chatid; a row that is already read is left untouched.
	 */
	public void updateChatHistoryReaded(long chatId) {

		String sql = "update chatdata set isread = 1 where isread = 0 and chatid = ?";

		execSQL(sql, chatId);
	}

	/**
	 * Returns one page of up to count messages from a conversation next to messageId: older ones
	 * when isPrev is set, newer ones otherwise. The two users joins supply the name, avatar and
	 * sex of the other side (b) and of the current user (c).
	 */
	public DbResult<MessageInfoImpl> getChatHistoies(int myId, int himId,
			long messageId, int count, boolean isPrev, boolean isGroup) {
		StringBuilder sql = new StringBuilder();
		sql.append("select a.chatid, a.myid, a.himid, a.content, a.date, a.iscome, a.show, a.isread, a.groupid,");
		sql.append(" b.username himname, b.avator himavator, c.username myname, c.avator myavator ");
		sql.append(",b.sex himsex,c.sex mysex ");
		sql.append("from chatdata a ");
		sql.append("left join users b on a.himid = b.uid ");
		sql.append("left join users c on a.myid = c.uid ");
		sql.append("where a.myid = ? and a.isdel<>1 ");

		// The second placeholder receives himId in both cases, so for a group the caller must pass
		// the group id there.
		if (isGroup)
			sql.append("and a.groupid = ? ");
		else
			sql.append("and a.groupid = 0 and a.himid = ? ");

		final DbResult<MessageInfoImpl> result = new DbResult<MessageInfoImpl>(1,
				count);
		Callback callback;
		// Older messages are ordered by chatid descending so the limit keeps those nearest the
		// anchor. Example: with messageId 100 and count 20 over consecutive ids, chatids 99 down
		// to 80 are selected, not 1 to 20. The reverse walk then adds them as 80 to 99.
		if (isPrev) {
			sql.append("and a.chatid < ? ");
			sql.append("order by a.chatid desc ");
			callback = new Callback() {

				@Override
				public void callback(Cursor cursor) {
					result.setCount(cursor.getCount());
					// rows come newest first; walk backwards to add them in ascending order
					if (cursor.moveToLast()) {
						do {
							MessageInfoImpl item = new MessageInfoImpl();
							item.setChatId(cursor.getLong("chatid"));
							item.setContent(cursor.getString("content"));
							item.setDate(cursor.getString("date"));
							item.setGroupId(cursor.getInt("groupid"));
							item.setHimAvator(cursor.getString("himavator"));
							item.setHimId(cursor.getInt("himid"));
							item.setHimName(cursor.getString("himname"));
							item.setIsCome(cursor.getInt("iscome"));
							item.setIsRead(cursor.getInt("isread"));
							item.setMyId(cursor.getInt("myid"));
							item.setShow(cursor.getInt("show"));
							item.setMyName(cursor.getString("myname"));
							item.setMyAvator(cursor.getString("myavator"));
							item.setHimSex(cursor.getInt("himsex"));
							item.setMySex(cursor.getInt("mysex"));
							result.addItem(item);
						} while (cursor.moveToPrevious());
					}
				}
			};
		} else {
			// Newer messages ascend from the anchor, so the limit keeps the nearest ones and they
			// are added in cursor order. Example: messageId 100 and count 20 over consecutive ids
			// give 101 to 120.
			sql.append("and a.chatid > ? ");
			sql.append("order by a.chatid asc ");
			callback = new Callback() {

				@Override
				public void callback(Cursor cursor) {
					result.setCount(cursor.getCount());
					while (cursor.moveToNext()) {
						MessageInfoImpl item = new MessageInfoImpl();
						item.setChatId(cursor.getLong("chatid"));
						item.setContent(cursor.getString("content"));
						item.setDate(cursor.getString("date"));
						item.setGroupId(cursor.getInt("groupid"));
						item.setHimAvator(cursor.getString("himavator"));
						item.setHimId(cursor.getInt("himid"));
						item.setHimName(cursor.getString("himname"));
						item.setIsCome(cursor.getInt("iscome"));
						item.setIsRead(cursor.getInt("isread"));
						item.setMyId(cursor.getInt("myid"));
						item.setShow(cursor.getInt("show"));
						item.setMyName(cursor.getString("myname"));
						item.setMyAvator(cursor.getString("myavator"));
						item.setHimSex(cursor.getInt("himsex"));
						item.setMySex(cursor.getInt("mysex"));
						result.addItem(item);
					}
				}
			};
		}

		// The limit is appended after either order-by branch and binds the fourth argument.
		// selectionArgs must therefore stay in the placeholder order myId, himId, messageId,
		// count.
		sql.append("limit 0,?");

		String[] selectionArgs = new String[] { Integer.toString(myId),
				Integer.toString(himId), Long.toString(messageId),
				Integer.toString(count) };
		rawQuery(sql.toString(), selectionArgs, callback);
		return result;
	}

	/**
	 * Returns every undeleted message of a conversation from messageId onward, with no limit.
	 * Because the comparison is >=, messageId itself is included. Unlike getChatHistoies, it
	 * selects no sex columns and the callback reads none.
	 */
	public DbResult<MessageInfoImpl> getChatHistoiesAfterMsgId(
			int myId, int himId, long messageId, boolean isGroup) {
		StringBuilder sql = new StringBuilder();
		sql.append("select a.chatid, a.myid, a.himid, a.content, a.date, a.iscome, a.show, a.isread, a.groupid,");
		sql.append(" b.username himname, b.avator himavator, c.username myname, c.avator myavator ");
		sql.append("from chatdata a ");
		sql.append("left join users b on a.himid = b.uid ");
		sql.append("left join users c on a.myid = c.uid ");
		sql.append("where a.myid = ? and a.isdel<>1 ");

		if (isGroup)
			sql.append("and a.groupid = ? ");
		else
			sql.append("and a.groupid = 0 and a.himid = ? ");

		final DbResult<MessageInfoImpl> result = new DbResult<MessageInfoImpl>(1, 0);
		sql.append("and a.chatid >= ? ");
		sql.append("order by a.chatid desc ");
		Callback callback = new Callback() {

			@Override
			public void callback(Cursor cursor) {
				result.setCount(cursor.getCount());
				// The query orders by chatid descending, and the cursor is walked from its last
				// row back to the first, so items are added oldest first.
				if (cursor.moveToLast()) {
					do {
						MessageInfoImpl item = new MessageInfoImpl();
						item.setChatId(cursor.getLong("chatid"));
						item.setContent(cursor.getString("content"));
						item.setDate(cursor.getString("date"));
						item.setGroupId(cursor.getInt("groupid"));
						item.setHimAvator(cursor.getString("himavator"));
						item.setHimId(cursor.getInt("himid"));
						item.setHimName(cursor.getString("himname"));
						item.setIsCome(cursor.getInt("iscome"));
						item.setIsRead(cursor.getInt("isread"));
						item.setMyId(cursor.getInt("myid"));
						item.setShow(cursor.getInt("show"));
						item.setMyName(cursor.getString("myname"));
						item.setMyAvator(cursor.getString("myavator"));

						result.addItem(item);
					} while (cursor.moveToPrevious());
				}
			}
		};

		String[] selectionArgs = new String[] { Integer.toString(myId),
				Integer.toString(himId), Long.toString(messageId) };
		rawQuery(sql.toString(), selectionArgs, callback);
		return result;
	}

	/**
	 * Searches message text for keyword in single chats and groups, and merges the hits into one
	 * entry per conversation. The cursor is read by column index in the order the select lists
	 * them: id, content, groupid, name, icon, chatid.
	 */
	public ChatSearchTask.ChatHistoryProviderResult getChatSearchResult(final String keyword) {

		StringBuilder sql = new StringBuilder();
		sql.append("select a.himid historyid, a.content");
		sql.append(", a.groupid, b.username historyname, b.avator historyicon ,a.chatid ");
		sql.append("from chatdata a ");
		sql.append("inner join users b on a.himid = b.uid ");
		// Single-chat hits require the contact to exist in users (inner join) and exclude content
		// matching the pattern passed as the second argument. Deleted rows are not filtered out
		// here.
		sql.append("where a.content like ? and a.groupid = 0 and a.content not like ?");

		// UNION also removes duplicate rows, both within a branch and across the two branches.
		sql.append(" union ");

		sql.append("select a.groupid historyid, b.content");
		sql.append(", a.groupid, a.groupname historyname, a.groupavator historyicon ,b.chatid ");
		sql.append("from chatdata b ");
		// The where condition on a.groupid means the left join only keeps messages whose group row
		// exists.
		sql.append("left join chatgroups a on a.groupid = b.groupid");
		sql.append(" where a.groupid > 0 and b.content like ? and b.content not like ?");

		final ChatSearchTask.ChatHistoryProviderResult result = new ChatSearchTask.ChatHistoryProviderResult();
		// The keyword is wrapped in % so it matches anywhere in the content. Any % or _ inside the
		// keyword is passed through unchanged, so LIKE treats it as a wildcard.
		rawQuery(sql.toString(), new String[] { ("%" + keyword + "%"),
				("@@.@@%"), ("%" + keyword + "%"), ("@@.@@%") },
				new Callback() {

					@Override
					public void callback(Cursor cursor) {
						while (cursor.moveToNext()) {
							// type 1: single chat, type 0: group chat
							int type = cursor.getInt(2) == 0 ? 1 : 0;
							// Entries are keyed by both id and type, so contact 5 and group 5 stay
							// separate.
							ChatSearchResultInfo.ChatResultItemInfo iteminfo = result.get(cursor.getInt(0), type);
							if (iteminfo != null) {
								// several hits in the same conversation: collect them as details
								ArrayList<ChatSearchResultInfo.ChatResultItemInfo> detailInfoList = iteminfo.getDetailInfoList();
								// On the second hit in a conversation, the entry's own first hit
								// is copied in as the first detail, so the list holds every hit.
								// Example: three hits give a list of three, and the summary text
								// reads "3条相关的聊天记录", meaning 3 related chat records.
								if (detailInfoList == null) {
									detailInfoList = new ArrayList<ChatSearchResultInfo.ChatResultItemInfo>();
									iteminfo.setDetailInfoList(detailInfoList);

									ChatSearchResultInfo.ChatResultItemInfo temp = new ChatSearchResultInfo().new ChatResultItemInfo();
									temp.setContent(iteminfo.getContent());
									temp.setGroupId(iteminfo.getGroupId());
									temp.setHead(iteminfo.getHead());
									temp.setId(iteminfo.getId());
									temp.setTitle(iteminfo.getTitle());
									temp.setMsgId(iteminfo.getMsgId());
									temp.setTag(ChatSearchResultInfo.ChatSearchTag.Tag_History);
									detailInfoList.add(temp);
								}
								ChatSearchResultInfo.ChatResultItemInfo temp = new ChatSearchResultInfo().new ChatResultItemInfo();
								temp.setContent(ChatLastHistoryAdapter
										.convertMessageText(cursor
												.getString(1)));
								temp.setHead(cursor.getString(4));
								temp.setGroupId(cursor.getInt(2));
								temp.setId(cursor.getInt(0));
								temp.setTitle(cursor.getString(3));
								temp.setMsgId(cursor.getInt(5));
								temp.setTag(ChatSearchResultInfo.ChatSearchTag.Tag_History);
								detailInfoList.add(temp);

								// The entry's content now shows the hit count instead of a
								// message, and contentChangeColor is set to false.
								iteminfo.setContent(detailInfoList.size()
										+ "条相关的聊天记录");
								iteminfo.setContentChangeColor(false);
							} else {
								// The first hit in a conversation becomes the summary entry
								// itself, showing the converted message text.
								ChatSearchResultInfo.ChatResultItemInfo iteminfo1 = new ChatSearchResultInfo().new ChatResultItemInfo();
								iteminfo1.setId(cursor.getInt(0));
								iteminfo1
										.setContent(ChatLastHistoryAdapter
												.convertMessageText(cursor
														.getString(1)));
								iteminfo1.setGroupId(cursor.getInt(2));
								iteminfo1.setTitle(cursor.getString(3));
								iteminfo1.setHead(cursor.getString(4));
								iteminfo1.setMsgId(cursor.getInt(5));
								iteminfo1.setTag(ChatSearchResultInfo.ChatSearchTag.Tag_History);
								result.put(iteminfo1.getId(), type, iteminfo1);
							}
						}
					}
				});

		return result;
	}

	/**
	 * Same per-conversation merging as getChatSearchResult, with a different query. It also
	 * selects date, which shifts groupid, name, icon and chatid to columns 3 to 6. Single-chat
	 * hits exclude content starting with '@', and group hits have no exclusion at all.
	 */
	public ChatSearchTask.ChatHistoryProviderResult getChatSearchResult2(final String keyword) {

		StringBuilder sql = new StringBuilder();
		sql.append("select a.himid historyid, a.content");
		sql.append(",a.date, a.groupid, b.username historyname, b.avator historyicon ,a.chatid ");
		sql.append("from chatdata a ");
		sql.append("inner join users b on a.himid = b.uid ");
		sql.append("where a.groupid = 0 and a.content NOT like '@%' and a.content like ?");

		sql.append(" union ");

		sql.append("select a.groupid historyid, b.content,b.date");
		sql.append(", a.groupid, a.groupname historyname, a.groupavator historyicon ,b.chatid ");
		sql.append("from chatdata b ");
		sql.append("left join chatgroups a on a.groupid = b.groupid");
		sql.append(" where a.groupid > 0 and b.content like ?");

		final ChatSearchTask.ChatHistoryProviderResult result = new ChatSearchTask.ChatHistoryProviderResult();
		rawQuery(sql.toString(), new String[] { ("%" + keyword + "%"),
				("%" + keyword + "%") },
				new Callback() {

					@Override
					public void callback(Cursor cursor) {
						while (cursor.moveToNext()) {
							// groupid is column 3 here because date occupies column 2.
							int type = cursor.getInt(3) == 0 ? 1 : 0;
							ChatSearchResultInfo.ChatResultItemInfo iteminfo = result.get(cursor.getInt(0), type);
							if (iteminfo != null) {
								ArrayList<ChatSearchResultInfo.ChatResultItemInfo> detailInfoList = iteminfo.getDetailInfoList();
								if (detailInfoList == null) {
									detailInfoList = new ArrayList<ChatSearchResultInfo.ChatResultItemInfo>();
									iteminfo.setDetailInfoList(detailInfoList);

									ChatSearchResultInfo.ChatResultItemInfo temp = new ChatSearchResultInfo().new ChatResultItemInfo();
									temp.setContent(iteminfo.getContent());
									temp.setGroupId(iteminfo.getGroupId());
									temp.setHead(iteminfo.getHead());
									temp.setId(iteminfo.getId());
									temp.setTitle(iteminfo.getTitle());
									temp.setMsgId(iteminfo.getMsgId());
									temp.setTag(ChatSearchResultInfo.ChatSearchTag.Tag_History);
									detailInfoList.add(temp);
								}
								ChatSearchResultInfo.ChatResultItemInfo temp = new ChatSearchResultInfo().new ChatResultItemInfo();
								temp.setContent(ChatLastHistoryAdapter
										.convertMessageText(cursor
												.getString(1)));
								temp.setHead(cursor.getString(5));
								temp.setGroupId(cursor.getInt(3));
								temp.setId(cursor.getInt(0));
								temp.setTitle(cursor.getString(4));
								temp.setMsgId(cursor.getInt(6));
								temp.setTag(ChatSearchResultInfo.ChatSearchTag.Tag_History);
								detailInfoList.add(temp);

								iteminfo.setContent(detailInfoList.size()
										+ "条相关的聊天记录");
								iteminfo.setContentChangeColor(false);
							} else {
								ChatSearchResultInfo.ChatResultItemInfo iteminfo1 = new ChatSearchResultInfo().new ChatResultItemInfo();
								iteminfo1.setId(cursor.getInt(0));
								iteminfo1
										.setContent(ChatLastHistoryAdapter
												.convertMessageText(cursor
														.getString(1)));
								iteminfo1.setGroupId(cursor.getInt(3));
								iteminfo1.setTitle(cursor.getString(4));
								iteminfo1.setHead(cursor.getString(5));
								iteminfo1.setMsgId(cursor.getInt(6));
								iteminfo1.setTag(ChatSearchResultInfo.ChatSearchTag.Tag_History);
								result.put(iteminfo1.getId(), type, iteminfo1);
							}
						}
					}
				});

		return result;
	}

	/**
	 * Removes a group outright: its chatgroups row, its chatGroupUsers rows and all its chatdata
	 * rows, within one transaction on the database handle returned by getDb.
	 */
	public void deleteGroupHistory(int groupId) {
		String whereClause = "groupid=?";
		String[] whereArgs = new String[1];

		SQLiteDatabase db = getDb();
		int j = 0, n = 0, c = 0;
		// Synchronizing on the database object serializes this block with any other code that
		// locks the same object.
		synchronized (db) {
			db.beginTransaction();
			// If any delete throws, setTransactionSuccessful is skipped and endTransaction rolls
			// back all three deletes; otherwise they commit together.
			try {
				whereArgs[0] = Integer.toString(groupId);
				j = deleteWithTransaction(db, "chatgroups", whereClause,
						whereArgs);
				if (j >= 0) {
					n = deleteWithTransaction(db, "chatGroupUsers",
							whereClause, whereArgs);
					c = deleteWithTransaction(db, "chatdata", whereClause,
							whereArgs);
				}

				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
				int i = j + n + c;
			}
		}
	}

	/**
	 * Returns the largest date value in chatdata as text, deleted rows included, or null when the
	 * cursor yields no row.
	 */
	public String getMaxChatDataUpdateTime() {
		StringBuilder sql = new StringBuilder();
		sql.append("select max(date) from chatdata");

		final String[] result = new String[1];
		rawQuery(sql.toString(), null, new Callback() {

			@Override
			public void callback(Cursor cursor) {
				if (cursor.moveToNext()) {
					result[0] = cursor.getString(0);
				}
			}
		});

		return result[0];
	}

}
