/*
 * Stores and reads help-request replies in the seekhelptemporaryreply table of an SQLCipher
 * database, using the generic helpers of BaseProvider. getContentValues and getInfoImpl map a
 * SeekHelpReplyInfoImpl to and from the thirteen columns in COLUMNS, and the base class uses them
 * for single-row and paged reads. Writes are upserts: an update by id, then an insert when no row
 * changed, inside one transaction held under a lock on the database object. The joined queries add
 * the author's name, avatar and sex from the users table, and three of them also add department
 * and role names from the IRoleProvider.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.db.BaseProvider;
import com.cms.db.DBHelper;
import com.cms.db.DbResult;
import com.cms.db.IRoleProvider;
import com.cms.db.ISeekHelpTemporaryReplyProvider;
import com.cms.db.model.SeekHelpReplyInfoImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class SeekHelpTemporaryReplyProviderImpl extends BaseProvider 
		implements ISeekHelpTemporaryReplyProvider {
	/**
	 * Column list passed to getSingleItem and getDbResult. It names the same thirteen columns that
	 * getContentValues writes and getInfoImpl reads, so a new column has to be added in all three
	 * places.
	 */
	private static final String[] COLUMNS = new String[]{"attachmentids",
		"topfromid",
		"content",
		"globalno","id",
		"istop","systemcontents",
		"refids","replytime",
		"askhelpid","userid",
		"updatetime","client"};

	/**
	 * Casts the generic argument to SeekHelpReplyInfoImpl, so any other type throws
	 * ClassCastException. Every column, id included, is written, which lets the upsert methods
	 * insert the same values they first tried to update with.
	 */
	@Override
	protected <T> ContentValues getContentValues(T info) {
		ContentValues initialValues = new ContentValues();
		SeekHelpReplyInfoImpl t = (SeekHelpReplyInfoImpl) info;
		initialValues.put("attachmentids",t.getAttids());
		initialValues.put("topfromid",t.getTopfromid());
		initialValues.put("content", t.getContent());
		initialValues.put("globalno", t.getGlobalno());
		initialValues.put("id", t.getId());
		initialValues.put("istop", t.getIstop());
		initialValues.put("systemcontents", t.getSystemcontents());
		initialValues.put("refids", t.getRefids());
		initialValues.put("replytime", t.getReplytime());
		initialValues.put("askhelpid", t.getAskhelpid());
		initialValues.put("userid", t.getUserid());
		initialValues.put("updatetime", t.getUpdatetime());
		initialValues.put("client", t.getClient());
		
		return initialValues;
	}

	/**
	 * Builds a reply from the current cursor row by column name; askhelpid is read as a long and
	 * the other numeric columns as ints. It reads only table columns, so the joined queries call
	 * getReplyUserInfoImpl afterwards for the user fields.
	 */
	@Override
	protected SeekHelpReplyInfoImpl getInfoImpl(Cursor cursor) {
		SeekHelpReplyInfoImpl it = new SeekHelpReplyInfoImpl();
		it.setAttids(cursor.getString("attachmentids"));
		it.setTopfromid(cursor.getInt("topfromid"));
		it.setContent(cursor.getString("content"));
		it.setGlobalno(cursor.getInt("globalno"));
		it.setId(cursor.getInt("id"));
		it.setIstop(cursor.getInt("istop"));
		it.setSystemcontents(cursor.getString("systemcontents"));
		it.setRefids(cursor.getString("refids"));
		it.setReplytime(cursor.getString("replytime"));
		it.setAskhelpid(cursor.getLong("askhelpid"));
		it.setUserid(cursor.getInt("userid"));
		it.setUpdatetime(cursor.getString("updatetime"));
		it.setClient(cursor.getInt("client"));
		
		return it;
	}
	
	/**
	 * Adds the user fields that the joined queries select from users; the avatar comes from the
	 * column spelled avator. The cursor must come from one of those joins, because the plain table
	 * has none of these columns.
	 */
	public SeekHelpReplyInfoImpl getReplyUserInfoImpl(SeekHelpReplyInfoImpl it, Cursor cursor) {
		it.setUsername(cursor.getString("username"));
		it.setAvatar(cursor.getString("avator"));
		it.setSex(cursor.getInt("sex"));
		return it;
	}

	@Override
	public boolean existsSeekHelpReply(int id) {
		
		String selection = String.format("%s=?", "id");
		String[] selectionArgs = new String[]{Integer.toString(id)};
		
		return super.existsItem("seekhelptemporaryreply", selection, selectionArgs);
	}

	/**
	 * Upsert of one reply keyed by id. It returns the updated row count or, when no row matched,
	 * the insert result cast to int. Holding the lock on the database object and putting both
	 * steps in one transaction keeps other code that locks the same object from writing between
	 * the update and the insert.
	 */
	@Override
	public int updateSeekHelpReply(SeekHelpReplyInfoImpl info) {
		String selection = String.format("%s=?", "id");	
		final String[] selectionArgs = new String[]{Integer.toString(info.getId())};
		
		SQLiteDatabase db = getDb();
		synchronized (db) {
			db.beginTransaction();
			try {
				ContentValues v = getContentValues(info);			
				int num = super.updateWithTransaction(db, "seekhelptemporaryreply", selection, selectionArgs, v);
				if (num == 0) {
					num = (int)super.insertWithTransaction(db, "seekhelptemporaryreply", null, v);
				}
				db.setTransactionSuccessful();
				return num;
			} finally {
				db.endTransaction();
			}
		}
	}

	/**
	 * Batch form of the upsert in a single transaction. It returns how many entries gave a
	 * non-negative update count or insert result: for three replies where two exist and one is
	 * new, the two updates give 1 each and the insert gives its row id, so the result is 3. A null
	 * or empty collection returns 0 without opening a transaction.
	 */
	@Override
	public int updateSeekHelpReplies(Collection<SeekHelpReplyInfoImpl> infos) {
		if (infos == null || infos.size() == 0) return 0;

		int num = 0;
		String selection = String.format("%s=?", "id");	
		// One argument array serves every entry; its value is overwritten before each update.
		final String[] selectionArgs = new String[1];
		SQLiteDatabase db = getDb();
		synchronized (db) {
			db.beginTransaction();
			try {
				for (SeekHelpReplyInfoImpl info : infos) {
					ContentValues v = getContentValues(info);				
					selectionArgs[0] = Integer.toString(info.getId());
					int id_ = super.updateWithTransaction(db, "seekhelptemporaryreply", selection, selectionArgs, v);
					if (id_ == 0)
						id_ = (int)super.insertWithTransaction(db, "seekhelptemporaryreply", null, v);
					if (id_ >= 0) num++;
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		return num;
	}

	/**
	 * Reads only the table's own columns, so the user, department and role fields stay unset,
	 * unlike getSeekHelpReplies(int).
	 */
	@Override
	public SeekHelpReplyInfoImpl getSeekHelpReplyById(int id) {
		String selection = String.format("%s=?", "id");
		String[] selectionArgs = new String[]{Integer.toString(id)};
		
		return super.getSingleItem("seekhelptemporaryreply", COLUMNS, selection, selectionArgs, null, null, null);
	}

	/**
	 * Pages the replies of one help request, newest id first, joined to their authors. Each reply
	 * gets shouldTopDisplay 0 and department and role names looked up row by row.
	 */
	@Override
	public DbResult<SeekHelpReplyInfoImpl> getSeekHelpReplies(long askhelpid,
			int index, int size) {
		
		final DbResult<SeekHelpReplyInfoImpl> result = new DbResult<SeekHelpReplyInfoImpl>(index, size);
		String limit = null;
		// A page number and size become an SQLite offset,count limit: page 3 with size 10 gives
		// limit 20,10. When both are zero no limit is added and every reply is returned.
		if (index > 0 || size > 0) {
			limit = String.format("%s,%s", (index - 1) * size, size);
		}
		
		// Positional arguments for the format string: %1$s is the reply table, %2$s users, %3$s to
		// %5$s the user columns, %6$s and %7$s the join keys, %8$s askhelpid and %11$s id.
		Object[] fields = new Object[] {"seekhelptemporaryreply", "users"
				, "username", "avator", "sex"
				, "userid", "uid", "askhelpid"
				, "globalno", "istop", "id"};
		
		StringBuffer sb = new StringBuffer();
		// The comma join with r.userid=u.uid acts as an inner join, so a reply whose author has no
		// users row is left out.
		sb.append("select r.*,u.%3$s,u.%4$s,u.%5$s from %1$s r, %2$s u where r.%6$s=u.%7$s and r.%8$s =? ");
		String orderByInfo=" order by r.id DESC ";
		String[] selectionArgs = new String[]{ Long.toString(askhelpid)};
		sb.append(orderByInfo).append(limit == null ? "" : " limit " + limit);	
		
		String sql = String.format(sb.toString(), fields);
		
		// Fetched once before the query and then used inside the callback for every row.
		final IRoleProvider roleProvider = DBHelper.getInstance().getProvider(IRoleProvider.class); 

		super.rawQuery(sql, selectionArgs, new Callback() {
			
			@Override
			public void callback(Cursor cursor) {			
				try {
					while(cursor.moveToNext()) {
						SeekHelpReplyInfoImpl it = getInfoImpl(cursor);
						it = getReplyUserInfoImpl(it, cursor);
						it.setShouldTopDisplay(0);
						
						// Index 0 of the returned array is the department name and index 1 the
						// role name.
						String[] rdinfo = roleProvider.getUserDepartAndRoleInfo(it.getUserid());
						it.setDepartName(rdinfo[0]);
						it.setRoleName(rdinfo[1]);
						
						result.addItem(it);
					}
				} finally {
					// The cursor is closed here even when mapping a row throws.
					close(cursor);
				}
			}
		});
		
		return result;

	}
	
	
	/**
	 * Selects the pinned replies (istop 1) of a help request, highest globalno first, without the
	 * user join.
	 */
	@Override
	public DbResult<SeekHelpReplyInfoImpl> getTopSeekHelpReplies(long askhelpid){
		String selection = String.format("%s=? and %s=1", "askhelpid","istop");	
		final String[] selectionArgs = new String[]{Long.toString(askhelpid)};	
		String orderBy = String.format("%s DESC", "globalno");
		return super.getDbResult("seekhelptemporaryreply", COLUMNS, selection, selectionArgs, null, null, orderBy);
	}

	@Override
	public int deleteSeekHelpReply(int id) {
		String selection = String.format("%s=?", "id");	
		final String[] selectionArgs = new String[]{Integer.toString(id)};		

		return super.delete("seekhelptemporaryreply", selection, selectionArgs);
	}

	/***
	 * <pre>
	 *  按id删除回复，多个id时使用动态的in条件
	 * </pre>
	 */
	@Override
	public int deleteSeekHelpReplies(int... ids){
		// An empty array deletes nothing and returns 0.
		if (ids.length == 0) return 0;
		String realWhere =null;
		String[] selectionArgs=null;
		String selection = String.format("%s=?", "id");			
		if(ids.length==1){
			realWhere = selection;
			selectionArgs = new String[]{Integer.toString(ids[0])};		
		}else if(ids.length>1){
			// With several ids the values are written into the SQL text instead of being bound,
			// and selectionArgs stays null: ids 4, 7 and 9 give the clause id  IN (4,7,9).
			StringBuilder dyStrBuilder = new StringBuilder(" IN (");
			for(int index=0;index<ids.length;index++){
				dyStrBuilder.append(ids[index]);
				if(index<ids.length-1)
					dyStrBuilder.append(",");
			}
			dyStrBuilder.append(")");
			
			realWhere = String.format("%s %s", "id",dyStrBuilder.toString());
		}
		return super.delete("seekhelptemporaryreply", realWhere, selectionArgs);
	}

	@Override
	public int deleteSeekHelpReplies(long askhelpid) {
		String selection = String.format("%s=?", "askhelpid");	
		final String[] selectionArgs = new String[]{Long.toString(askhelpid)};		
		
		return super.delete("seekhelptemporaryreply", selection, selectionArgs);
	}

	/**
	 * Returns the largest replytime of the help request, or null when it has no replies, because
	 * max over no rows yields a single NULL row.
	 */
	@Override
	public String getMaxReplyTime(long askHelpId) {
		String sql = "select max(replytime) from seekhelptemporaryreply where askhelpid = "+askHelpId;
		
		final String[] maxTime = new String[1];
		super.rawQuery(sql, null, new BaseProvider.Callback() {	
			@Override
			public void callback(Cursor cursor) {
				if (cursor.moveToNext()) {
					maxTime[0] = cursor.getString(0);
				}
			}

		});
		return maxTime[0];
	}
	
	/**
	 * Same as getMaxReplyTime but with min; the array named maxTime holds the minimum here.
	 */
	@Override
	public String getMinReplyTime(long askHelpId) {
		String sql = "select min(replytime) from seekhelptemporaryreply where askhelpid = "+askHelpId;
		final String[] maxTime = new String[1];
		super.rawQuery(sql, null, new BaseProvider.Callback() {
			@Override
			public void callback(Cursor cursor) {
				if (cursor.moveToNext()) {
					maxTime[0] = cursor.getString(0);
				}
			}

		});
		return maxTime[0];
	}


	/**
	 * Pages the replies of one help request on one side of a reference value, joined to their
	 * authors. With isLessReplyId it takes ids below the value, newest first; otherwise it takes
	 * ids above it, oldest first. A non-zero isTop also requires istop to equal isTop and orders
	 * by updatetime, newest first. The flag is copied into shouldTopDisplay on every row.
	 */
	@Override
	public DbResult<SeekHelpReplyInfoImpl> getSeekHelpReplies(
			long askhelpid, int globalno, final int isTop,int page, int size,boolean isLessReplyId) {
		final DbResult<SeekHelpReplyInfoImpl> result = new DbResult<SeekHelpReplyInfoImpl>(page, size);
		String limit = null;
		if (page > 0 || size > 0) {
			limit = String.format("%s,%s", (page - 1) * size, size);
		}
		Object[] fields = new Object[] {"seekhelptemporaryreply", "users"
				, "username", "avator", "sex"
				, "userid", "uid", "askhelpid"
				, "globalno", "istop", "id"};
		StringBuffer sb = new StringBuffer();
		sb.append("select r.*,u.%3$s,u.%4$s,u.%5$s from %1$s r, %2$s u where r.%6$s=u.%7$s and r.%8$s =? ");	
		
		
		String orderBy= " order by r.id DESC ";
		if(isLessReplyId){
			// The value bound to this id comparison is the globalno argument, the second entry of
			// selectionArgs.
			sb.append(" and r.%11$s<? ");	
		}else{
			sb.append(" and r.%11$s>? ");
			orderBy=" order by r.%11$s ASC ";
		}		
		if(isTop !=0 ){
			sb.append(" and r.%10$s=? ");
		}
		
		final String[] selectionArgs;
		// isTop is tested twice because its condition has to be appended before the ORDER BY text,
		// while the argument array is built afterwards. The arguments follow the placeholder
		// order: askhelpid, reference value, istop.
		if(isTop !=0 ){
			// This ordering replaces whichever ordering the isLessReplyId branch chose.
			orderBy=" order by r.updatetime DESC ";
			selectionArgs = new String[]{ Long.toString(askhelpid), Integer.toString(globalno),Integer.toString(isTop)};
		}else{
			selectionArgs = new String[]{ Long.toString(askhelpid), Integer.toString(globalno)};
		}
		
		// The chosen ORDER BY and the limit go last, after every where condition.
		sb.append(orderBy).append(limit==null?"": " limit "+limit);	
		String sql = String.format(sb.toString(), fields);
		
		final IRoleProvider roleProvider = DBHelper.getInstance().getProvider(IRoleProvider.class); 

		super.rawQuery(sql, selectionArgs, new Callback() {
			
			@Override
			public void callback(Cursor cursor) {			
				try {
					while(cursor.moveToNext()) {
						SeekHelpReplyInfoImpl it = getInfoImpl(cursor);
						it = getReplyUserInfoImpl(it, cursor);
						it.setShouldTopDisplay(isTop);
						
						String[] rdinfo = roleProvider.getUserDepartAndRoleInfo(it.getUserid());
						it.setDepartName(rdinfo[0]);
						it.setRoleName(rdinfo[1]);
						
						result.addItem(it);
					}
				} finally {
					close(cursor);
				}
			}
		});
		return result;
	
	}
	
	@Override
	public DbResult<SeekHelpReplyInfoImpl> getSeekHelpReplies_NotIncludeDel(
			long askhelpid, int globalno, final int isTop, int page, int size,
			boolean isLessReplyId) {		
		return null;
	}

	/**
	 * Fetches one reply by id joined to its author, without department or role names. It returns
	 * null when no row matches, which includes the case where the author has no users row. Here
	 * %8$s is id, because this fields array has only eight entries.
	 */
	@Override
	public SeekHelpReplyInfoImpl getSeekHelpReplies(int id) {
		Object[] fields = new Object[] {"seekhelptemporaryreply", "users"
				, "username", "avator", "sex"
				, "userid", "uid", "id"};
		String sql = "select r.*,u.%3$s,u.%4$s,u.%5$s from %1$s r, %2$s u where r.%6$s=u.%7$s and r.%8$s =?";
		
		sql = String.format(sql, fields);
		String[] selectionArgs = new String[]{ Integer.toString(id)};
		
		final DbResult<SeekHelpReplyInfoImpl> result = new DbResult<SeekHelpReplyInfoImpl>(1, 1);
		
		super.rawQuery(sql, selectionArgs, new Callback() {
			
			@Override
			public void callback(Cursor cursor) {			
				try {
					if(cursor.moveToNext()) {
						SeekHelpReplyInfoImpl it = getInfoImpl(cursor);
						it = getReplyUserInfoImpl(it, cursor);
						result.addItem(it);
					}
				} finally {
					close(cursor);
				}
			}
		});
		
		return result.getList().size() > 0 ? result.getList().get(0) : null;

	}

	/**
	 * Collects the ids of up to size replies whose globalno is at or above globalNo, in ascending
	 * globalno order, by asking getDbResult for page 1. The list is empty when the base query
	 * yields no result or no list.
	 */
	@Override
	public List<Integer> getSeekHelpReplyIdsBy(long askhelpid, int globalNo,
			int size) {
		List<Integer> ids = new ArrayList<Integer>();
		
		String selection = String.format("%s=? and %s>=?", "askhelpid"
				, "globalno");
		String[] selectionArgs = new String[]{Long.toString(askhelpid)
				, Integer.toString(globalNo)};
		
		String orderBy = "globalno ASC ";
		
		DbResult<SeekHelpReplyInfoImpl> result = super.getDbResult("seekhelptemporaryreply", 
				COLUMNS, selection, selectionArgs, null, null, orderBy, 1, size);
		
		if (result != null) {
			List<SeekHelpReplyInfoImpl> res = result.getList();
			if (res != null) {
				for (SeekHelpReplyInfoImpl ri : res) {
					ids.add(ri.getId());
				}
			}

		}
		
		return ids;
	}

	/**
	 * Deletes every reply whose topfromid matches and returns the count from the base delete.
	 */
	@Override
	public int deleteAllSameBaseIdReplies(int topfromid) {
		String selection = String.format("%s=?", "topfromid");	
		final String[] selectionArgs = new String[]{Integer.toString(topfromid)};		
		
		return super.delete("seekhelptemporaryreply", selection, selectionArgs);
	}

	/**
	 * Fetches the replies whose ids appear in a comma-separated string, joined to their authors
	 * and ordered by refids descending. Input "12, 15" becomes the arguments 12 and 15 and the
	 * clause in(?,?).
	 */
	@Override
	public List<SeekHelpReplyInfoImpl> getSeekHelpReplies(String ids) {
		Object[] fields = new Object[] {"seekhelptemporaryreply", "users"
				, "username", "avator", "sex"
				, "userid", "uid", "id"};
		// one bound parameter per comma-separated id
		String[] idArgs = ids == null ? new String[0] : ids.split(",");
		StringBuilder placeholders = new StringBuilder();
		for (int index = 0; index < idArgs.length; index++) {
			// Trimming lets the string hold spaces after the commas.
			idArgs[index] = idArgs[index].trim();
			placeholders.append(index == 0 ? "?" : ",?");
		}
		String sql = "select r.*,u.%3$s,u.%4$s,u.%5$s from %1$s r, %2$s u where r.%6$s=u.%7$s and r.%8$s in(" + placeholders + ")" + " ORDER BY r.refids DESC";
		sql = String.format(sql, fields);

		final DbResult<SeekHelpReplyInfoImpl> result = new DbResult<SeekHelpReplyInfoImpl>(1, 1);

		super.rawQuery(sql, idArgs, new Callback() {

			@Override
			public void callback(Cursor cursor) {			
				try {
					while(cursor.moveToNext()) {
						SeekHelpReplyInfoImpl it = getInfoImpl(cursor);
						it = getReplyUserInfoImpl(it, cursor);

						result.addItem(it);
					}
				} finally {
					close(cursor);
				}
			}
		});

		return result.getList();
	}

	/**
	 * Reads from seekHelpReply and seekhelpreplycomment, not from the temporary table. Index 0 of
	 * the result is the highest reply id of the help request. Index 1 is the highest comment id
	 * among that request's replies, linked through replyid. The two queries run one after the
	 * other, and each callback fills its own slot.
	 */
	@Override
	public int[] getMaxReplyAndCommentId(long askHelpId){
		final int[] n = new int[2];
		String sql = "select max(id) from seekHelpReply where askhelpid='"+ askHelpId +"'";
		super.rawQuery(sql, null,  new Callback(){

			@Override
			public void callback(Cursor cursor) {
				if(cursor.moveToNext()){
					n[0] = cursor.getInt(0);	
				}
			}

		});

		String sql2 = "select max(tc.id) from seekhelpreplycomment tc,seekHelpReply t where tc.replyid=t.id and t.askhelpid='"+ askHelpId +"'";
		super.rawQuery(sql2, null,  new Callback(){

			@Override
			public void callback(Cursor cursor) {
				if(cursor.moveToNext()){
					n[1] = cursor.getInt(0);	
				}
			}

		});
		return n;
	}
	
	/**
	 * Highest id in seekHelpReply for the help request. It is read through a one-element array
	 * because the anonymous callback can only change the contents of a final variable, not the
	 * variable itself.
	 */
	@Override
	public int getMaxReplyId(long askHelpId){
		final int[] n = new int[1];
		String sql = "select max(id) from seekHelpReply where askhelpid='"+ askHelpId +"'";
		super.rawQuery(sql, null,  new Callback(){

			@Override
			public void callback(Cursor cursor) {
				if(cursor.moveToNext()){
					n[0] = cursor.getInt(0);	
				}
			}

		});
		return n[0];
	}
	
	/**
	 * Lowest id in seekHelpReply for the help request, read the same way as getMaxReplyId.
	 */
	@Override
	public int getMinReplyId(long askHelpId){
		final int[] n = new int[1];
		String sql = "select min(id) from seekHelpReply where askhelpid='"+ askHelpId +"'";
		super.rawQuery(sql, null,  new Callback(){

			@Override
			public void callback(Cursor cursor) {
				if(cursor.moveToNext()){
					n[0] = cursor.getInt(0);	
				}
			}

		});
		return n[0];
	}
	
	/**
	 * Same delete by topfromid as deleteAllSameBaseIdReplies.
	 */
	@Override
	public int deleteSeekHelpTopFromReply(int id) {
		String selection = String.format("%s=?", "topfromid");	
		final String[] selectionArgs = new String[]{Integer.toString(id)};		
		return super.delete("seekhelptemporaryreply", selection, selectionArgs);
	}

	/**
	 * Looks up the reply with the given id within one help request, joined to its author, with
	 * department and role names and shouldTopDisplay 0. limit stays null, so no limit clause is
	 * added and every matching row goes into the DbResult.
	 */
	@Override
	public DbResult<SeekHelpReplyInfoImpl> getSeekHelpReplies(long askhelpid, int replyId) {
		final DbResult<SeekHelpReplyInfoImpl> result;
		String limit = null;
		result = new DbResult<SeekHelpReplyInfoImpl>(1, 1);

		Object[] fields = new Object[] {"seekhelptemporaryreply", "users"
				, "username", "avator", "sex"
				, "userid", "uid", "askhelpid"
				, "globalno", "istop", "id"};
		StringBuffer sb = new StringBuffer();
		sb.append("select r.*,u.%3$s,u.%4$s,u.%5$s from %1$s r, %2$s u where r.%6$s=u.%7$s and r.%8$s =? ");		


		String orderBy= " order by r.id DESC ";
		sb.append(" and r.%11$s=? ");
		
		final String[] selectionArgs = new String[]{ Long.toString(askhelpid), Integer.toString(replyId)};
		
		sb.append(orderBy).append(null==limit?"": " limit "+limit);	
		String sql = String.format(sb.toString(), fields);

		final IRoleProvider roleProvider = DBHelper.getInstance().getProvider(IRoleProvider.class); 

		super.rawQuery(sql, selectionArgs, new Callback() {

			@Override
			public void callback(Cursor cursor) {			
				try {
					while(cursor.moveToNext()) {
						SeekHelpReplyInfoImpl it = getInfoImpl(cursor);
						it = getReplyUserInfoImpl(it, cursor);
						it.setShouldTopDisplay(0);

						String[] rdinfo = roleProvider.getUserDepartAndRoleInfo(it.getUserid());
						it.setDepartName(rdinfo[0]);
						it.setRoleName(rdinfo[1]);

						result.addItem(it);
					}
				} finally {
					close(cursor);
				}
			}
		});
		return result;
	}
}
