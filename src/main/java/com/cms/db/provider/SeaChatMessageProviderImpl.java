/*
 * Maps rows of the chatmessages table to SeaChatMessageInfoImpl objects and back, and provides
 * upserts, deletes, min/max message id lookups, paged history reads and keyword search.
 * getContentValues and getInfoImpl are the conversion hooks that the base provider's update,
 * insert and query helpers rely on. Reads of a single message or of history pages left-join
 * seachatatts for messages of type 3. They turn the attachment data into an Attachment and use the
 * CacheUploadFiles map to attach a local file path that still exists on disk. Write methods lock
 * the shared database object and run inside one transaction, updating by messageid first and
 * inserting when no row matched.
 */
package com.cms.db.provider;

import android.content.ContentValues;
import android.util.Log;

import com.cms.activity.sea.adapter.SearchResultInfo;
import com.cms.activity.sea.request.SearchTask;
import com.cms.adapter.ChatLastHistoryAdapter;
import com.cms.attachment.Attachment;
import com.cms.attachment.CacheUploadFiles;
import com.cms.base.BaseApplication;
import com.cms.common.Util;
import com.cms.db.BaseProvider;
import com.cms.db.DBHelper;
import com.cms.db.DbResult;
import com.cms.db.ISeaAttachmentProvider;
import com.cms.db.ISeaChatMessageProvider;
import com.cms.db.model.SeaChatAttInfoImpl;
import com.cms.db.model.SeaChatMessageInfoImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * 聊天实体表
 */
public class SeaChatMessageProviderImpl extends BaseProvider implements ISeaChatMessageProvider{
	/**
	 * Column names are used by position everywhere below: the two conversion methods index the
	 * array in order, and the SQL builders take COLUMNS[0] to COLUMNS[3] as messageid, senduserid,
	 * receiveuserid and isgroupmsg. Reordering the array silently changes every query.
	 */
	private final static String[] COLUMNS = {
		"messageid",//消息id
		"senduserid",//发送用户id
		"receiveuserid",//接受用户id
		"isgroupmsg",//是否是群消息
		"sendtime",//发送时间
		"messagetype",//发送类型
		"messagetext",//发送内容
		"originid", // 多媒体文件实体id
		"isrecall",//是否撤回
		"isread",//是否已读
		"username",
		"realname",
		"remarkname",
		"avatar",
		"sex"
	};
	//实体对象转ContentValues
		@Override
		protected <T> ContentValues getContentValues(T data)
		{
			// The cast throws ClassCastException if anything other than a SeaChatMessageInfoImpl
			// is passed in.
			ContentValues values =  new ContentValues();
			SeaChatMessageInfoImpl info = (SeaChatMessageInfoImpl)data;
			values.put(COLUMNS[0], info.messageid );
		    values.put(COLUMNS[1], info.senduserid );
			values.put(COLUMNS[2], info.receiveuserid );
			values.put(COLUMNS[3], info.isgroupmsg );
			values.put(COLUMNS[4], info.sendtime );
			values.put(COLUMNS[5], info.messagetype );
			values.put(COLUMNS[6], info.messagetext );
			values.put(COLUMNS[7], info.originid );
			values.put(COLUMNS[8], info.isrecall );
			values.put(COLUMNS[9], info.isread );
			values.put(COLUMNS[10], info.username );
			values.put(COLUMNS[11], info.realname );
			values.put(COLUMNS[12], info.remarkname );
			values.put(COLUMNS[13], info.avatar );
			values.put(COLUMNS[14], info.sex );
			return values;
		}

		//数据库转实体对象
		@Override
		protected SeaChatMessageInfoImpl getInfoImpl(Cursor cursor) {
			// Only the fifteen listed columns are filled here. Callers set fields such as att and
			// the sender/receiver display fields afterwards from the same cursor.
			SeaChatMessageInfoImpl info = new SeaChatMessageInfoImpl();
			info.messageid = cursor.getInt(COLUMNS[0]);
			info.senduserid = cursor.getInt(COLUMNS[1]);
			info.receiveuserid = cursor.getInt(COLUMNS[2]);
			info.isgroupmsg = cursor.getInt(COLUMNS[3]);
			info.sendtime = cursor.getString(COLUMNS[4]);
			info.messagetype = cursor.getInt(COLUMNS[5]);
			info.messagetext = cursor.getString(COLUMNS[6]);
			info.originid = cursor.getInt(COLUMNS[7]);
			info.isrecall = cursor.getInt(COLUMNS[8]);
			info.isread = cursor.getInt(COLUMNS[9]);
			info.username = cursor.getString(COLUMNS[10]);
			info.realname = cursor.getString(COLUMNS[11]);
			info.remarkname = cursor.getString(COLUMNS[12]);
			info.avatar = cursor.getString(COLUMNS[13]);
			info.sex = cursor.getInt(COLUMNS[14]);
			return info;
		}

		//获取所有聊天信息表实体
		@Override
		public DbResult<SeaChatMessageInfoImpl> getChatMessageInfoImpls() {
			// No filter and no ordering, so every row comes back in whatever order the database
			// returns it.
			String table = "chatmessages";
			String selection = null;
			String[] selectionArgs= null;
			String groupBy = null;
			String having = null;
			String orderBy = null;
			return this.getDbResult(table , COLUMNS, selection, selectionArgs, groupBy, having, orderBy);
		}
	//根据消息id更新
	@Override
	public int updateChatMessageInfos(Collection<SeaChatMessageInfoImpl> datas)
	{
	    // Upsert keyed on messageid; the one-element whereArgs array is reused and overwritten for
	    // each item.
	    String where = COLUMNS[0]+" =? ";
		String[] whereArgs = new String[1];
		int result = 0;
		SQLiteDatabase db = this.getDb();
		// Locking the db instance serialises writers that lock the same object. If any item
		// throws, setTransactionSuccessful is skipped, so endTransaction rolls back the whole
		// batch.
		synchronized(db)
		{
			db.beginTransaction();
			try
			{
				for(SeaChatMessageInfoImpl p : datas)
				{
					whereArgs[0] = Integer.toString(p.messageid);
					String table = "chatmessages";
					long rowcount = this.updateWithTransaction(db, table , where, whereArgs, p);
					//返回值为0，说明数据库没有数据则新增一条
					if(rowcount == 0)
					{
						rowcount = this.insertWithTransaction(db, table, null, p);
					}
	                // Counts every item whose update or insert returned a non-negative value. For
	                // example, two updated items plus one inserted item give 3, while a negative
	                // insert result is left out of the count.
	                if(rowcount >= 0){
	                	result++;
	                }
				}
				db.setTransactionSuccessful();
			}
			finally
			{
				db.endTransaction();
			}
		}
		return result;
	}

	//删除表所有信息
	@Override
	public int deleteAllChatMessageInfoImpls() {
		// A null where clause makes the delete apply to every row in the table.
		String table = "chatmessages";
		String whereClause = null;
		String[] whereArgs = null;
		return this.delete(table, whereClause, whereArgs);
	}

	@Override
	public SeaChatMessageInfoImpl getChatMessageInfoImpl(int msgId, boolean isGroup) {
		// The only placeholder is the messageid in the where clause.
		String[] selectionArgs = { Integer.toString(msgId) };
		StringBuilder sql = new StringBuilder();
		
		// Both branches append the same text, so isGroup does not change this query.
		if(isGroup){
			sql.append("select a.* ,att.*");
			sql.append(" from "+ "chatmessages"  +" a ");
		}else{
			sql.append("select a.* ,att.*");
			sql.append(" from "+ "chatmessages"  +" a ");
		}
		// A left join keeps messages without a matching attachment. The extra messagetype = 3
		// condition leaves the att.* columns null for all other message types.
		sql.append("left join "+ "seachatatts" +" att on a.originid = att.attid and a.messagetype = 3 ");
		sql.append("where " + COLUMNS[0] + "=?");
		
		final DbResult<SeaChatMessageInfoImpl> result = new DbResult<SeaChatMessageInfoImpl>(1,1);
		rawQuery(sql.toString(), selectionArgs, new Callback() {
			
			@Override
			public void callback(Cursor cursor) {
				// Only the first matching row is read.
				if(cursor.moveToNext()){
					SeaChatMessageInfoImpl item = getInfoImpl(cursor);
					
					// Sender and receiver display fields are both taken from the avatar, sex,
					// username and remarkname columns of this one row.
					item.receiverAvatar = cursor.getString("avatar");
					item.receiveruserSex = cursor.getInt("sex");
					item.receiveusername = cursor.getString("username");
					item.receiverremarkname = cursor.getString("remarkname");
					
					item.senduserAvatar = cursor.getString("avatar");
					item.senduserSex = cursor.getInt("sex");
					item.sendusername = cursor.getString("username");
					item.sendremarkname = cursor.getString("remarkname");
					
					result.addItem(item);
				}
			}
		});
		
        HashMap<String,CacheUploadFiles.UploadFile> cache = null;
		// The upload cache maps attachment file ids to UploadFile entries and is checked below for
		// a local copy.
		cache = CacheUploadFiles.getInstance(BaseApplication.getContext()).open();
        // With no matching row there is no message to return.
        if (result.getList().size() == 0) {
        	return null;
        }
        SeaChatMessageInfoImpl info = result.getList().get(0);
		// The attachment is reloaded by originid through ISeaAttachmentProvider instead of being
		// read from the joined columns.
		ISeaAttachmentProvider seaAttachmentProvider = DBHelper.getInstance().getProvider(ISeaAttachmentProvider.class);
		SeaChatAttInfoImpl attinfo = seaAttachmentProvider.getAttById(info.originid);
		if(attinfo!=null){
			// A null attinfo, or an empty attachmentfileId, returns the message with att left
			// unset.
			if(Util.isNullOrEmpty(attinfo.attachmentfileId)){
				return info;
			}
			Attachment att = new Attachment(attinfo.attachmentfileId, attinfo.attachmentfileext, attinfo.attachmentname);
			att.id = attinfo.attid;
			att.origin = attinfo.attachmentorigin;
			att.fileLength = attinfo.attachmentsize;
			att.timeLength = attinfo.attachmentsize;
			att.userId = attinfo.userid;
			String localPath = null;
        	// localPath and state 2 are set only when the cache has an entry and that file still
        	// exists. Otherwise they keep whatever the Attachment constructor set.
        	CacheUploadFiles.UploadFile uf = cache.get(attinfo.attachmentfileId);
        	if(uf != null){
        		localPath = uf.localFilePath;
        	}
        	
        	if(localPath != null){
        		File f = new File(localPath);
        		if(f.exists()){
        			att.localPath = localPath;
        			att.state = 2;
        		}
        	}
        	
        	// path and downloadPath both start at the DownloadFile route. When parseFileType
        	// returns 2, only path switches, so for file id abc the path becomes
        	// /Attachment/DownloadPic/abc while downloadPath stays /Attachment/DownloadFile/abc.
        	att.path =  "/Attachment/DownloadFile/"+ attinfo.attachmentfileId;
        	att.downloadPath = "/Attachment/DownloadFile/"+ attinfo.attachmentfileId;

        	int fileType = att.parseFileType(attinfo.attachmentfileext);
        	if(fileType == 2)
        		att.path = "/Attachment/DownloadPic/"+ attinfo.attachmentfileId;
        	info.att = att;
		}
		return info;
	}

	@Override
	public int deleteChatMessageInfoImpl(int msgId) {
		// The int id is written straight into the clause, so no bind arguments are needed.
		String whereClause = COLUMNS[0] + "=" + msgId;
        String[] whereArgs = null;
		return this.delete("chatmessages", whereClause, whereArgs);
		
	}
	
	//更新信息
			@Override
			public int updateSeaChatMessageInfoImpl(SeaChatMessageInfoImpl info)
			{
				// Single-item upsert. It returns the number of updated rows, or, when nothing
				// matched, the insert helper's long result cast to int.
				String where = String.format("%s=?", COLUMNS[0]);
				String[] whereArgs = {Integer.toString(info.messageid)};
				SQLiteDatabase db = this.getDb();
				synchronized(db)
				{
					db.beginTransaction();
					try
					{
						ContentValues values = this.getContentValues(info) ;

						int rowcount = this.updateWithTransaction(db, "chatmessages", where, whereArgs, values );
						if(rowcount == 0){
							rowcount = (int)this.insertWithTransaction(db, "chatmessages", null, values);
						}
						db.setTransactionSuccessful();
						// Returning inside try still runs the finally block. Because
						// setTransactionSuccessful has already been called, endTransaction
						// commits.
						return rowcount;
					}
					finally
					{
						db.endTransaction();
					}
				}
			}
	/**
	 * 通过发送人id和接受人id,是否群聊的条件查询表中该条件数据中最小的记录的消息id值
	 */
	@Override
	public long getMinChatLastHistoryId(int senduserid, int receiveuserid, boolean isGroup)
	{
		StringBuilder sql = new StringBuilder();
		String[] selectionArgs = null;
		if(isGroup)
		{
			// Group case: argument order follows the placeholders, so receiveuserid is bound to
			// receiveuserid and senduserid to senduserid. Either match counts, limited to group
			// messages.
			selectionArgs = new String[]{ Integer.toString(receiveuserid) , Integer.toString(senduserid) };
			sql.append("select min(").append(COLUMNS[0]).append(")");
			sql.append(" from ").append("chatmessages");
			sql.append(" where (").append(COLUMNS[2]).append(" = ? ");
			sql.append("or ").append(COLUMNS[1]).append(" = ?) ");
			sql.append("and ").append(COLUMNS[3]).append(" = 1");
		}
		else
		{
			// One-to-one case: matches both directions of the conversation (A to B and B to A)
			// among non-group messages.
			selectionArgs = new String[]{ Integer.toString(senduserid) , Integer.toString(receiveuserid) ,
					Integer.toString(receiveuserid) , Integer.toString(senduserid) };
			sql.append("select min(").append(COLUMNS[0]).append(")");
			sql.append(" from ").append("chatmessages");
			sql.append(" where ((").append(COLUMNS[1]).append(" = ? ");
			sql.append("and ").append(COLUMNS[2]).append(" = ?) or ");
			sql.append("(").append(COLUMNS[1]).append(" = ? ");
			sql.append("and ").append(COLUMNS[2]).append(" = ?)) ");
			sql.append("and ").append(COLUMNS[3]).append(" = 0");
		}

		// A one-element array lets the anonymous callback write the result back to this method.
		final long[] minid = {0L};
		this.rawQuery(sql.toString(), selectionArgs, new Callback() {
			@Override
			public void callback(Cursor c) {
				if(c.moveToNext()){
					// min() over no matching rows still yields one row holding NULL, which getLong
					// reads as 0.
					minid[0] = c.getLong(0);
				}
			}
		});
		// A 0 result falls back to the largest id in the whole table. For example, an empty
		// conversation in a table whose highest id is 500 returns 500, and an empty table returns
		// 0.
		if(minid[0] == 0L){
			minid[0] = getMaxChatLastHistoryId();
		}
		return minid[0];
	}
	/**
	 * 获取当前表中最大的消息id
	 */
	@Override
	public long getMaxChatLastHistoryId()
	{
		// Ignores conversation and group flags and covers every row in the table.
		StringBuilder sql = new StringBuilder();
		sql.append("select max(").append(COLUMNS[0]).append(")");
		sql.append(" from ").append("chatmessages");

		final long[] maxid = {0L};
		this.rawQuery(sql.toString(), null, new Callback() {
			@Override
			public void callback(Cursor c) {
				if(c.moveToNext()){
					maxid[0] = c.getLong(0);
				}
			}
		});
		return maxid[0];
	}

	/**
	 * 
	 * 通过发送人id和接受人id,是否群聊的条件查询表中该条件数据中最大的记录的消息id值
	 */
	@Override
	public long getMaxChatLastHistoryId(int senduserid, int receiveuserid, boolean isGroup)
	{
		StringBuilder sql = new StringBuilder();
		String[] selectionArgs = null;
		if(isGroup){
			// Group case filters on receiveuserid only, unlike the minimum lookup, which also
			// accepts a senduserid match.
			selectionArgs = new String[]{ Integer.toString(receiveuserid) };
			sql.append("select max(").append(COLUMNS[0]).append(")");
			sql.append(" from ").append("chatmessages");
			sql.append(" where ").append(COLUMNS[2]).append(" = ? ");
			sql.append("and ").append(COLUMNS[3]).append(" = 1");
		}else{
			// Binds both directions of the one-to-one conversation, in the order of the four
			// placeholders.
			selectionArgs = new String[]{ Integer.toString(senduserid) , Integer.toString(receiveuserid) ,
					Integer.toString(receiveuserid) , Integer.toString(senduserid) };
			sql.append("select max(").append(COLUMNS[0]).append(")");
			sql.append(" from ").append("chatmessages");
			sql.append(" where ((").append(COLUMNS[1]).append(" = ? ");
			sql.append("and ").append(COLUMNS[2]).append(" = ?) or ");
			sql.append("(").append(COLUMNS[1]).append(" = ? ");
			sql.append("and ").append(COLUMNS[2]).append(" = ?)) ");
			sql.append("and ").append(COLUMNS[3]).append(" = 0");
		}

		final long[] maxid = {0L};
		this.rawQuery(sql.toString(), selectionArgs, new Callback() {
			@Override
			public void callback(Cursor c) {
				if(c.moveToNext()){
					maxid[0] = c.getLong(0);
				}
			}
		});
		return maxid[0];
	}
	
	
	@Override
	public DbResult<SeaChatMessageInfoImpl> getChatHistoies(int senduserid, int receiveuserid, long messageId, final int count , final boolean isPrev, boolean isGroup)
	{
		StringBuilder sql = new StringBuilder();
		
		// Both branches append the same select and from text; isGroup affects only the where
		// clause below.
		if(isGroup){
			sql.append("select a.* ,att.*");
			sql.append(" from "+ "chatmessages"  +" a ");
		}else{
			sql.append("select a.* ,att.*");
			sql.append(" from "+ "chatmessages"  +" a ");
		}
		// Same join rule as the single-message read: attachment columns are filled only for
		// messages of type 3 with a matching attid.
		sql.append("left join "+ "seachatatts" +" att on a.originid = att.attid and a.messagetype = 3 ");
		sql.append("where");
		
		if(isGroup)
		{
			sql.append(" (a.receiveuserid = ?) and a.isgroupmsg=1");
		}
		else
		{
			sql.append(" ((a.senduserid = ? and a.receiveuserid = ?) or (a.senduserid = ? and a.receiveuserid = ?)) and a.isgroupmsg = 0");
		}

		// The cache is opened once and captured by the callbacks, so each row's lookup uses this
		// one snapshot.
		final CacheUploadFiles cachefiles =  CacheUploadFiles.getInstance(BaseApplication.getContext());
        final HashMap<String,CacheUploadFiles.UploadFile> cache = cachefiles.open();
        
		final DbResult<SeaChatMessageInfoImpl> result = new DbResult<SeaChatMessageInfoImpl>(1, count);
		Callback callback = null;
		String[] selectionArgs = null;

		// Older page: the query takes the newest count messages below messageId, then reads the
		// cursor from last to first so the result runs oldest to newest. With ids 1 to 10,
		// messageId 8 and count 3, the query yields 7, 6, 5 and the result holds 5, 6, 7.
		if(isPrev)
		{
			sql.append(" and a.messageid < ?");//消息id < ?
			sql.append(" order by a.messageid desc");
			callback = new Callback() {
				@Override
				public void callback(Cursor c) {
					// Records the number of rows fetched, which the limit caps at count.
					result.setCount(c.getCount());
					if(c.moveToLast()){
						do{
							SeaChatMessageInfoImpl item = getInfoImpl(c);
							
							item.receiverAvatar = c.getString("avatar");
							item.receiveruserSex = c.getInt("sex");
							item.receiveusername = c.getString("username");
							item.receiverremarkname = c.getString("remarkname");
							
							item.senduserAvatar = c.getString("avatar");
							item.senduserSex = c.getInt("sex");
							item.sendusername = c.getString("username");
							item.sendremarkname = c.getString("remarkname");
							
							// Attachment columns come from the left join and are null for rows
							// without a matched attachment.
							String attachmentcontenttype = c.getString("attachmentcontenttype");
							String attachmentfileext = c.getString("attachmentfileext"); 
							String attachmentfileId = c.getString("attachmentfileId"); 
							String attachmentname = c.getString("attachmentname"); 
							int attachmentorigin = c.getInt("attachmentorigin"); 
							int attachmentsize = c.getInt("attachmentsize"); 
							int client = c.getInt("client"); 
							String createtime = c.getString("createtime"); 
							int attid = c.getInt("attid"); 
							int userid = c.getInt("userid"); 
							
							// 有附件时才组装附件信息，消息本身总是加入结果
							if(!Util.isNullOrEmpty(attachmentfileId)){
								// When an extension is present it is appended to the name passed
								// to the Attachment, so name report and ext .pdf become
								// report.pdf.
								if(!Util.isNullOrEmpty(attachmentfileext)){
									attachmentname += attachmentfileext;
								}
								Attachment att = new Attachment(attachmentfileId, attachmentfileext, attachmentname);
								att.id = attid;
								att.origin = attachmentorigin;
								att.fileLength = attachmentsize;
								att.timeLength = attachmentsize;
								att.userId = userid;
								String localPath = null;
					        	
					        	// Same cache and disk check as the single-message read: a local
					        	// path is kept only if the file still exists.
					        	CacheUploadFiles.UploadFile uf = cache.get(attachmentfileId);
					        	if(uf != null){
					        		localPath = uf.localFilePath;
					        	}
					        	
					        	if(localPath != null){
					        		File f = new File(localPath);
					        		if(f.exists()){
					        			att.localPath = localPath;
					        			att.state = 2;
					        		}
					        	}
					        	
					        	att.path =  "/Attachment/DownloadFile/"+ attachmentfileId;
					        	att.downloadPath = "/Attachment/DownloadFile/"+ attachmentfileId;

					        	int fileType = att.parseFileType(attachmentfileext);
					        	if(fileType == 2)
					        		att.path = "/Attachment/DownloadPic/"+ attachmentfileId;
					        	item.att = att;
							}
							
							result.addItem(item);
						}while(c.moveToPrevious());
					}
				}
			};
		}
		else
		{
			// Newer page: messages above messageId in ascending order, so no reversal is needed.
			// With ids up to 10, messageId 8 and count 3, the result is 9, 10. Unlike the older
			// branch, no Attachment is built here.
			sql.append(" and a.messageid > ?");//消息id > ?
			sql.append(" order by a.messageid asc");
			callback = new Callback() {
				@Override
				public void callback(Cursor c) {
					result.setCount(c.getCount());
					while(c.moveToNext()){
						SeaChatMessageInfoImpl item = getInfoImpl(c);
						item.receiverAvatar = c.getString("avatar");
						item.receiveruserSex = c.getInt("sex");
						item.receiveusername = c.getString("username");
						item.receiverremarkname = c.getString("remarkname");
						
						item.senduserAvatar = c.getString("avatar");
						item.senduserSex = c.getInt("sex");
						item.sendusername = c.getString("username");
						item.sendremarkname = c.getString("remarkname");
						result.addItem(item);
					}
				}
			};
		}
		
		// Offset 0 with the row limit bound as the last parameter.
		sql.append(" limit 0,?" );
		if(isGroup)
		{
			// Argument order must match the placeholders: conversation ids first, then messageId,
			// then count.
			selectionArgs = new String[]{ Integer.toString(receiveuserid), Long.toString(messageId), Integer.toString(count) };
		}
		else
		{
			selectionArgs = new String[]{ Integer.toString(senduserid), Integer.toString(receiveuserid),
					Integer.toString(receiveuserid), Integer.toString(senduserid),
					Long.toString(messageId), Integer.toString(count) };
		}
		
		this.rawQuery(sql.toString(), selectionArgs, callback);
		Log.e("rawQuery", sql.toString());
		Log.e("rawQuery", selectionArgs.toString());
		return result;
	}
	
	//查询聊天记录	

		@Override
		public SearchTask.ChatHistoryProviderResult getChatSearchResult(String keyword) {
			
			StringBuilder sql = new StringBuilder();
			
			// First half: one-to-one messages joined with seafriends on either the sender or
			// receiver id, tagged type '0'. hid is the receiver id.
			sql.append("select DISTINCT c1.messageid msgid, '0' type, c1.receiveuserid hid, c1.senduserid senduserid, s1.avatar mavatar, '0' groupid, s1.friendrealname username, s1.friendremarks friendremarks, c1.messagetext msgtext  from "+"chatmessages"  +" c1 ");
			sql.append(" left join "+"seafriends"  +" s1 on (c1.receiveuserid=s1.frienduserid or c1.senduserid=s1.frienduserid)");
			// Rows whose senduserid is 4038 are excluded, and the group half below applies the
			// same filter.
			sql.append(" where c1.messagetext like ? and c1.isgroupmsg=0 and c1.senduserid != 4038");
			// union drops rows that are identical across both halves.
			sql.append(" union ");
			// Second half: group messages joined to their group on either id, tagged type '1'. hid
			// and groupid are the group id.
			sql.append(" select  DISTINCT c2.messageid msgid,'1' type,  g.messagegroupid hid, c2.senduserid senduserid, g.avatar mavatar, g.messagegroupid groupid, g.messagegroupname username, g.messagegroupname friendremarks, c2.messagetext msgtext  from "+"chatmessages"  +" c2 ");
			sql.append(" inner join "+"seachatmessagegroup"  +" g on (c2.receiveuserid = g.messagegroupid or c2.senduserid=g.messagegroupid)");
			sql.append(" where (c2.messagetext like ?)  and c2.isgroupmsg=1 and c2.senduserid != 4038");
			
			// Wraps the keyword for a substring LIKE match, so abc becomes %abc%. Any % or _ typed
			// by the user also acts as a wildcard.
			String pattern = "%" + keyword + "%";
			String[] selectionArgs = { pattern, pattern };
			
			final SearchTask.ChatHistoryProviderResult result = new SearchTask.ChatHistoryProviderResult();
			rawQuery(sql.toString(), selectionArgs, new Callback() {
				
				@Override
				public void callback(Cursor cursor) {
					while(cursor.moveToNext()){
						int int_type=cursor.getInt("type");
						int istype=0;
						// The flag is inverted for the result key: type 0 (one-to-one) maps to
						// istype 1, and type 1 (group) maps to 0. Entries are keyed by the pair of
						// hid and istype.
						if(int_type==0){
							istype=1;
						}else{
							istype=0;
						}
						int hid = cursor.getInt("hid");
						
						// The first hit for a conversation is stored as a single item showing its
						// message text. A later hit for the same key turns that item into a
						// summary with a detail list.
						SearchResultInfo.SearchResultItemInfo iteminfo = result.get(hid, istype);
						if(iteminfo != null){
							
							ArrayList<SearchResultInfo.SearchResultItemInfo> detailInfoList = iteminfo.getDetailInfoList();
							
							// On the second hit, the list is created and seeded with a copy of the
							// first item before the current row is added. This way the first match
							// is not lost when the summary text replaces the content.
							if(detailInfoList == null){
								detailInfoList = new ArrayList<SearchResultInfo.SearchResultItemInfo>();
								iteminfo.setDetailInfoList(detailInfoList);
								
								// An inner-class instance needs an enclosing SearchResultInfo, so
								// a throwaway outer object is created for each item.
								SearchResultInfo.SearchResultItemInfo temp = (new SearchResultInfo()).new SearchResultItemInfo();
								temp.setContent(iteminfo.getContent());
								temp.setGroupId(iteminfo.getGroupId());
								temp.setHead(iteminfo.getHead());
								temp.setId(iteminfo.getId());
								temp.setTitle(iteminfo.getTitle());
								temp.setMsgId(iteminfo.getMsgId());
								temp.setSenduserid(iteminfo.getSenduserid());
								temp.setTag(SearchResultInfo.ChatSearchTag.Tag_History);
								
								detailInfoList.add(temp);
							}
							
							SearchResultInfo.SearchResultItemInfo temp = (new SearchResultInfo()).new SearchResultItemInfo();
							temp.setContent(ChatLastHistoryAdapter.convertMessageText(cursor.getString("msgtext")));
							temp.setId(cursor.getInt("hid"));
							temp.setHead(cursor.getString("mavatar"));
							temp.setGroupId(cursor.getInt("groupid"));
							temp.setTitle(cursor.getString("username"));
							temp.setMsgId(cursor.getInt("msgid"));
							temp.setSenduserid(cursor.getInt("senduserid"));
							temp.setTag(SearchResultInfo.ChatSearchTag.Tag_History);
							
							detailInfoList.add(temp);
							
							// The summary text is the detail count, so three hits for one
							// conversation read 3条相关的聊天记录.
							iteminfo.setContent(detailInfoList.size() + "条相关的聊天记录");
							iteminfo.setContentChangeColor(false);
						}else{
							
							SearchResultInfo.SearchResultItemInfo iteminfo1 = (new SearchResultInfo()).new SearchResultItemInfo();
							iteminfo1.setId(cursor.getInt("hid"));
							iteminfo1.setContent(ChatLastHistoryAdapter.convertMessageText(cursor.getString("msgtext")));
							iteminfo1.setGroupId(cursor.getInt("groupid"));
							iteminfo1.setTitle(cursor.getString("username"));
							iteminfo1.setHead(cursor.getString("mavatar"));
							iteminfo1.setMsgId(cursor.getInt("msgid"));
							iteminfo1.setSenduserid(cursor.getInt("senduserid"));
							
							iteminfo1.setTag(SearchResultInfo.ChatSearchTag.Tag_History);
							
							result.put(iteminfo1.getId(), istype, iteminfo1);
						}
						
					}
				}
			});
			
			return result;
		}
		
		//删除聊天记录 单聊
		@Override
		public int deleteChatMessageInfoImpl(int senderUserid, int receiverUserid) {
			
			// Deletes both directions of the one-to-one conversation. The int ids are written
			// straight into the clause, so no bind arguments are used.
			String whereClause = "(" + COLUMNS[1] + "=" + senderUserid + " and " + COLUMNS[2] + "=" + receiverUserid + ")" +
					" or (" + COLUMNS[1] + "=" + receiverUserid + " and " + COLUMNS[2] + "=" + senderUserid + ")" ;
	        String[] whereArgs = null;
			return this.delete("chatmessages", whereClause, whereArgs);
		}
		//删除聊天记录 群
		@Override
		public int deleteChatMessageInfoImplBy(int groupId) {
			
			// Deletes group messages whose receiveuserid equals the group id; one-to-one rows with
			// the same receiver are kept because isgroupmsg must be 1.
			String whereClause = COLUMNS[2] + "=" + groupId + "  and " + COLUMNS[3] + "=" + "1";
	        String[] whereArgs = null;

			return this.delete("chatmessages", whereClause, whereArgs);
		}
	
}
