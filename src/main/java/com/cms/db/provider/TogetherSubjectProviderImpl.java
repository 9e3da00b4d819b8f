/*
 * Stores forum thread records in corptogether_subject and reads them back, keyed by the theradId
 * column. getContentValues and getInfoImpl convert between TogetherSubjectInfoImpl and rows using
 * the names in COLUMNS, and BaseProvider's insert, update and query helpers call them. A batch
 * upsert writes many threads in one transaction under the database object's lock. Reads split a
 * forum's rows by isTop: the paged lists leave out isTop=1 rows within an optional updateTime
 * range, a separate query returns only those rows, and a keyword search over title and content
 * lists rows with higher isTop first.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.common.Util;
import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.ITogetherSubjectProvider;
import com.cms.db.model.TogetherSubjectInfoImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class TogetherSubjectProviderImpl extends BaseProvider implements
		ITogetherSubjectProvider {
     
    /**
     * The same thirteen names getContentValues writes; theradId is the column's actual spelling
     * and is used that way in every where clause here.
     */
    private static final String[] COLUMNS=new String[] {"attachmentids","content","createDate","forumId","isDel","isTop","lastPostMan","lookNum","postNum",
        "theradId","title","updateTime","userId"};

	@Override
	protected <T> ContentValues getContentValues(T info) {
		ContentValues values = new ContentValues();
		// The cast is unchecked; the caller must pass a TogetherSubjectInfoImpl, or a
		// ClassCastException is thrown.
		TogetherSubjectInfoImpl infoImpl = (TogetherSubjectInfoImpl) info;
		  values.put("attachmentids", infoImpl.getAttachmentids());
         
          values.put("content", infoImpl.getContent());
         
          values.put("createDate", infoImpl.getCreateDate());

          values.put("forumId", infoImpl.getForumId());

          values.put("isDel", infoImpl.getIsDel());

          values.put("isTop", infoImpl.getIsTop());

          values.put("lastPostMan", infoImpl.getLastPostMan());
          values.put("lookNum", infoImpl.getLookNum());
          values.put("postNum", infoImpl.getPostNum());
          // Stored under theradId, the key that every lookup, update and delete in this class
          // matches on.
          values.put("theradId", infoImpl.getTheradId());
          values.put("title", infoImpl.getTitle());
          values.put("updateTime", infoImpl.getUpdateTime());
          values.put("userId", infoImpl.getUserId());

			return values;
	}


	@Override
	protected TogetherSubjectInfoImpl getInfoImpl(Cursor c) {
		// lastPostMan is read as an int, like the ids and counters, while content, title and dates
		// are read as strings; every read is by name, so the projection must include each column.
		TogetherSubjectInfoImpl role = new TogetherSubjectInfoImpl();
		  role.setAttachmentids(c.getString("attachmentids"));
         
         role.setContent(c.getString("content"));
        
         role.setCreateDate(c.getString("createDate"));

         role.setForumId(c.getInt("forumId"));

         role.setIsDel(c.getInt("isDel"));

         role.setIsTop(c.getInt("isTop"));

         role.setLastPostMan(c.getInt("lastPostMan"));
         role.setLookNum(c.getInt("lookNum"));
         role.setPostNum(c.getInt("postNum"));
         role.setTheradId(c.getInt("theradId"));
         role.setTitle(c.getString("title"));
         role.setUpdateTime(c.getString("updateTime"));
         role.setUserId(c.getInt("userId"));
		return role;
	}

	 @Override
	    public  TogetherSubjectInfoImpl getForumSubjectInfoById(int therdId) {
	        String selection = "theradId=?";
	        // The parameter is bound as text to the theradId=? placeholder; getSingleItem gets no
	        // group, having or order.
	        String[] selectionArgs = new String[]{Integer.toString(therdId)};
	        return getSingleItem("corptogether_subject",COLUMNS,selection,selectionArgs,null,null,null);
	    }

	    @Override
	    public int updateForumSubjects(Collection<TogetherSubjectInfoImpl> signLists) {
	        String whereClause = "theradId=?";
	        String[] whereArgs = new String[1];
	        SQLiteDatabase db = getDb();
	        int success=0;
	        // Same upsert pattern as the section batch, keyed on theradId: one transaction, held
	        // under the lock on the db object.
	        synchronized (db)
	        {
	            db.beginTransaction();
	            try
	            {
	                for (TogetherSubjectInfoImpl log : signLists)
	                {
	                    whereArgs[0] = Integer.toString(log.getTheradId());
	                    long result = updateWithTransaction(db,"corptogether_subject", whereClause, whereArgs, log);
	                    // No row with this theradId was updated, so the thread is inserted; the
	                    // count then covers both updated and inserted items and skips only
	                    // negative results.
	                    if(result==0)
	                    {
	                        result=insertWithTransaction(db,"corptogether_subject",null,log);
	                    }
	                    if(result>=0)
	                    {
	                        success++;
	                    }
	                }
	                // Reached only if every item ran without throwing; otherwise endTransaction
	                // discards the whole batch.
	                db.setTransactionSuccessful();
	            }
	            finally
	            {
	                db.endTransaction();
	            }
	        }
	        return success;
	    }

	    @Override
	    public int deleteForumSubjects(int... threadIds) {
	        // Empty input returns 0 at once instead of building an empty clause.
	        if(threadIds.length==0){
	            return 0;
	        }
	        StringBuilder selection=new StringBuilder();
	        if(threadIds.length==1){
	            // Ids are written into the clause as digits: {9} yields theradId=9, and several
	            // ids yield theradId IN (...) from Util.arrayJoin.
	            selection.append("theradId").append("=").append(threadIds[0]);
	        }else if(threadIds.length>1){
	            selection.append("theradId");
	            selection.append(" IN (").append(Util.arrayJoin(",",threadIds)).append(")");
	        }
	        return delete("corptogether_subject",selection.toString(),null);
	    }
	    
	    
	    
	    @Override
	    public String getMaxTime(int sectionId) {
	        final String[] time = {""};
	        // sectionId is an int, so the concatenated where part is only a number; it limits the
	        // result to one forum's threads, and the empty string comes back when that forum has
	        // none.
	        String sql = String.format("select %s from %s where forumId="+sectionId+" order by %s desc limit 0,1",
	                "updateTime", "corptogether_subject","updateTime");
	        rawQuery(sql, null, new Callback() {
	            @Override
	            public void callback(Cursor c) {
	                if(c.moveToNext()){
	                    time[0] =c.getString(0);
	                }
	            }
	        });
	        return time[0];
	    }

	    @Override
	    public String getMinTime(int sectionId) {
	        final String[] time = {""};
	        // Ascending order gives the earliest updateTime within forum sectionId.
	        String sql = String.format("select %s from %s where forumId="+sectionId+" order by %s asc limit 0,1",
	                "updateTime", "corptogether_subject","updateTime");
	        rawQuery(sql, null, new Callback() {
	            @Override
	            public void callback(Cursor c) {
	                if(c.moveToNext()){
	                    time[0] =c.getString(0);
	                }
	            }
	        });
	        return time[0];
	    }
	    
	    @Override
	    public List<TogetherSubjectInfoImpl> getAllForumSubjects(int forumId,String startTime,String endTime,int page,int pageSize){
	    	   
	    	 StringBuilder selection=new StringBuilder();      
	        String[] selectionArgs = new String[]{Integer.toString(forumId)};
	    	  
	    	
	        String orderBy="updateTime DESC";

	        List<String> args=new ArrayList<String>();
	        // The forumId argument goes first because its ? is the first placeholder in the
	        // clause.
	        args.add(Integer.toString(forumId));
	        selection.append("forumId").append("=? ");
	        // isTop<>1 leaves out rows with isTop 1, which getAllTopForumSubjects returns on their
	        // own.
	        selection.append(" and ").append("isTop").append("<>1 ");
	        // For forumId 4, startTime s and endTime e, the clause becomes forumId=? and isTop<>1
	        // and updateTime>=? and updateTime<? with args [4, s, e]; the start is inclusive and
	        // the end exclusive.
	        if(startTime!=null){
	            selection.append(" and ").append("updateTime").append(">=?");
	            args.add(startTime);
	        }
	        if(endTime!=null){
	            selection.append(" and ").append("updateTime").append("<?");
	            args.add(endTime);
	        }
	        // args always holds the forumId, so it is never empty here and newest threads come
	        // first.
	        selectionArgs=args.toArray(new String[args.size()]);
	        DbResult<TogetherSubjectInfoImpl> dbResult=getDbResult("corptogether_subject",COLUMNS,selection.toString(),selectionArgs,null,null,orderBy,page,pageSize);


	        List<TogetherSubjectInfoImpl> infos=dbResult.getList();
	        return  infos;
	    }
	    
	    @Override
	    public List<TogetherSubjectInfoImpl> getAllForumSubjects(String startTime,String endTime,int page,int pageSize){
	    	   
	    	 StringBuilder selection=new StringBuilder();      
	    	  
	    	
	        String orderBy="updateTime DESC";

	        List<String> args=new ArrayList<String>();
	        // 1=1 is always true, so every later condition can begin with and without tracking
	        // whether one came before it.
	        selection.append(" 1=1 ");
	        selection.append(" and ").append("isTop").append("<>1 ");
	        if(startTime!=null){
	            selection.append(" and ").append("updateTime").append(">=?");
	            args.add(startTime);
	        }
	        if(endTime!=null){
	            selection.append(" and ").append("updateTime").append("<?");
	            args.add(endTime);
	        }
	        // Null when neither time bound is given, since the clause then has no ? marks.
	        String[] selectionArgs = args.isEmpty() ? null : args.toArray(new String[args.size()]);
	        DbResult<TogetherSubjectInfoImpl> dbResult=getDbResult("corptogether_subject",COLUMNS,selection.toString(),selectionArgs,null,null,orderBy,page,pageSize);


	        List<TogetherSubjectInfoImpl> infos=dbResult.getList();
	        return  infos;
	    }
	    
	    @Override
	    public int updateForumSubject(TogetherSubjectInfoImpl subjectImpl) {
	        // Updates only; a thread whose theradId is not stored is not inserted, unlike
	        // updateForumSubjects.
	        String selection="theradId=?";
	        String[] args=new String[]{Integer.toString(subjectImpl.getTheradId())};
	        return update("corptogether_subject",selection,args,subjectImpl);
	    }

	    @Override
	    public  List<TogetherSubjectInfoImpl> queryForumSubjects(int forumId,String Content){
	    	
	    	
	    	if (Content != null) {
	            
	    		// Doubling each single quote keeps the keyword inside the quoted LIKE literals
	    		// below; for example it's becomes it''s.
	    		Content = Content.replace("'", "''");
	    	}
	    	 StringBuilder selection=new StringBuilder();      
	    	  
	    	
	        // Rows with higher isTop come first, then newest updateTime within each isTop value.
	        String orderBy="isTop DESC,updateTime DESC";

	        
	        selection.append(" 1=1 ");
            // forumId is written in as a quoted literal rather than bound, so the getDbResult call
            // passes null for selectionArgs.
            selection.append(" and forumId="+"'"+forumId+"' ");
            // The parentheses keep the OR in one group, so a match in title or content must still
            // be in this forum.
            selection.append(" and (").append("title").append(" like '%").append(Content).append("%'");
            selection.append(" or ").append("content").append(" like '%").append(Content).append("%')");
	        
	        DbResult<TogetherSubjectInfoImpl> dbResult=getDbResult("corptogether_subject",COLUMNS,selection.toString(),null,null,null,orderBy,0,0);


	        List<TogetherSubjectInfoImpl> infos=dbResult.getList();
	        return  infos;
	    }

	    @Override
	    public List<TogetherSubjectInfoImpl> getAllTopForumSubjects(int forumId){
	    	   
	    	String orderBy="updateTime DESC";
	    	 StringBuilder selection=new StringBuilder();      
	        String[] selectionArgs =  new String[]{Integer.toString(forumId)};
	    	  
	    	

	        selection.append("forumId").append("=? ");
	        // The complement of the isTop<>1 filter in the paged lists: the rows of one forum
	        // whose isTop is 1.
	        selection.append(" and ").append("isTop").append("=1");

	        DbResult<TogetherSubjectInfoImpl> dbResult=getDbResult("corptogether_subject",COLUMNS,selection.toString(),selectionArgs,null,null,orderBy,0,0);


	        List<TogetherSubjectInfoImpl> infos=dbResult.getList();
	        return  infos;
	    }
	    
	    @Override
	    public void deleteAll() {
	         
	        // Given no where clause or arguments, unlike deleteForumSubjects, which filters by
	        // theradId.
	        delete("corptogether_subject", null, null);
	    }
}
