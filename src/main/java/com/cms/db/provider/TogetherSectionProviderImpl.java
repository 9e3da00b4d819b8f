/*
 * Stores forum section records in the corptogether_section table of an SQLCipher database and
 * reads them back. getContentValues turns a TogetherSectionImpl into column values for
 * BaseProvider's insert and update helpers. getInfoImpl rebuilds a section from a cursor row for
 * the query helpers, so both must use the names in COLUMNS. Lookups and updates match rows on
 * forumId, and the batch update upserts many sections in one transaction while holding the
 * database object's lock. Other reads filter by group, updateTime range or a forumName keyword,
 * and two raw queries return the newest and oldest updateTime.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.common.Util;
import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.ITogetherSectionProvider;
import com.cms.db.model.TogetherSectionImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class TogetherSectionProviderImpl extends BaseProvider implements
		ITogetherSectionProvider {

    /**
     * Projection for every query in this class; it holds exactly the thirteen keys
     * getContentValues writes, so getInfoImpl can read each column it asks for by name.
     */
    private static final String[] COLUMNS=new String[] {"allPostNum","allThreadNum","forumDescription","forumId","forumModerators","forumName","forumPic",
        "groupId","isDel","sort","todayNum","updateTime","forummoderatornames"};

	@Override
	protected <T> ContentValues getContentValues(T info) {
		ContentValues values = new ContentValues();
		// The cast is unchecked, so any argument that is not a TogetherSectionImpl fails here with
		// a ClassCastException.
		TogetherSectionImpl infoImpl = (TogetherSectionImpl) info;
		  values.put("allPostNum", infoImpl.getAllPostNum());
         
          values.put("allThreadNum", infoImpl.getAllThreadNum());
         
          values.put("forumDescription", infoImpl.getForumDescription());

          values.put("forumId", infoImpl.getForumId());

          values.put("forumModerators", infoImpl.getForumModerators());

          values.put("forumName", infoImpl.getForumName());
          values.put("forumPic", infoImpl.getForumPic());
          values.put("groupId", infoImpl.getGroupId());
          values.put("isDel", infoImpl.getIsDel());
          values.put("sort", infoImpl.getSort());
          values.put("todayNum", infoImpl.getTodayNum());
          values.put("updateTime", infoImpl.getUpdateTime());
          // This key is all lower case, unlike the other camel-case keys, and must keep the same
          // spelling in COLUMNS and getInfoImpl.
          values.put("forummoderatornames", infoImpl.getForumModeratorNames());

		return values;
	}

	
	@Override
	protected TogetherSectionImpl getInfoImpl(Cursor c) {
		// Columns are read by name, so the cursor must come from a query whose projection includes
		// all thirteen names, as COLUMNS does.
		TogetherSectionImpl role = new TogetherSectionImpl();
		 role.setAllPostNum(c.getInt("allPostNum"));
         
         role.setAllThreadNum(c.getInt("allThreadNum"));
         
         role.setForumDescription(c.getString("forumDescription"));

         role.setForumId(c.getInt("forumId"));

         role.setForumModerators(c.getString("forumModerators"));

         role.setForumName(c.getString("forumName"));
         role.setForumPic(c.getString("forumPic"));
         role.setGroupId(c.getInt("groupId"));
         role.setIsDel(c.getInt("isDel"));
         role.setSort(c.getInt("sort"));
         role.setTodayNum(c.getInt("todayNum"));
         role.setUpdateTime(c.getString("updateTime"));
         role.setForumModeratorNames(c.getString("forummoderatornames"));
		return role;
	}

	 @Override
	    public  TogetherSectionImpl getForumSectionById(int forumId) {
	        String selection = "forumId=?";
	        // The id is bound as its decimal text to the single placeholder.
	        String[] selectionArgs = new String[]{Integer.toString(forumId)};
	        return getSingleItem("corptogether_section",COLUMNS,selection,selectionArgs,null,null,null);
	    }
	    
	    @Override
	    public long addForumSction(TogetherSectionImpl info) {
	        
	        // Inserts without first trying an update, unlike updateForumSections, so no forumId
	        // match is checked here.
	        return insert("corptogether_section",null,info);
	    }
	    @Override
	    public  DbResult<TogetherSectionImpl> getAllForumSections(){
	    	// Sorts by sort first and uses forumId to order sections with equal sort values; there
	    	// is no filter, so every stored row is returned.
	    	String orderBy="sort,forumId";
	        return getDbResult("corptogether_section",COLUMNS,null,null,null,null,orderBy);
	    }
	    @Override
	    public int updateForumSection(TogetherSectionImpl info) {
	        // Only the row with this forumId is rewritten; a section that is not stored yet is not
	        // inserted, unlike the batch method below.
	        String selection="forumId=?";
	        String[] args=new String[]{Integer.toString(info.getForumId())};
	        return update("corptogether_section",selection,args,info);
	    }

	    @Override
	    public int updateForumSections(Collection<TogetherSectionImpl> signLists)
	    {
	        String whereClause = "forumId=?";
	        // A single argument array is reused for every item and refilled before each update.
	        String[] whereArgs = new String[1];
	        SQLiteDatabase db = getDb();
	        int success=0;
	        // Locking the db object serialises this batch with any other code that synchronises on
	        // the same database instance.
	        synchronized (db)
	        {
	            // All updates and inserts of the batch share one transaction, so either the whole
	            // batch is committed or, after an exception, none of it is.
	            db.beginTransaction();
	            try
	            {
	                for (TogetherSectionImpl log : signLists)
	                {
	                    whereArgs[0] = Integer.toString(log.getForumId());
	                    long result = updateWithTransaction(db,"corptogether_section", whereClause, whereArgs, log);
	                    // Zero rows updated means no section with this forumId exists yet, so the
	                    // item is inserted instead, which makes the loop an upsert.
	                    if(result==0)
	                    {
	                        result=insertWithTransaction(db,"corptogether_section",null,log);
	                    }
	                    // An update result of 0 was already replaced by the insert's result, so
	                    // only a negative result is left out of the count; for three items where
	                    // one insert returns -1, the method returns 2.
	                    if(result>=0)
	                    {
	                        success++;
	                    }
	                }
	                // Marked successful only after the loop finishes; an exception in any item
	                // skips this line, so endTransaction rolls the batch back.
	                db.setTransactionSuccessful();
	            }
	            finally
	            {
	                // Runs even when an item throws, so the transaction is closed before the lock
	                // is released.
	                db.endTransaction();
	            }
	        }
	        return success;
	    }

	    @Override
	    public int deleteForumSection(int... forumIds) {
	        StringBuilder selection=new StringBuilder();
	        // An empty array returns 0 before any delete call, so no delete runs with an empty
	        // where clause.
	        if(forumIds.length==0){
	            return 0;
	        }
	        // The ids are ints written straight into the clause, so no selection arguments are
	        // needed: {3} gives forumId=3, and several ids put the Util.arrayJoin output inside IN
	        // (...).
	        if(forumIds.length==1){
	            selection.append("forumId").append("=").append(forumIds[0]);
	        }else if(forumIds.length>1){
	            selection.append("forumId");
	            selection.append(" IN (").append(Util.arrayJoin(",",forumIds)).append(")");
	        }
	        return delete("corptogether_section",selection.toString(),null);
	    }
	    
	    @Override
	    public String getMaxTime() {
	        // A one-element array lets the anonymous Callback store the value; if no row is read
	        // it keeps the empty string, which is then returned.
	        final String[] time = {""};
	        // Sorts by updateTime descending and takes one row from offset 0 (SQLite's LIMIT
	        // offset,count), which is the largest updateTime.
	        String sql = String.format("select %s from %s order by %s desc limit 0,1",
	                "updateTime", "corptogether_section","updateTime");
	        rawQuery(sql, null, new Callback() {
	            @Override
	            public void callback(Cursor c) {
	                if(c.moveToNext()){
	                    time[0] =c.getString(0);
	                }
	            }
	        });
	        // Read after rawQuery returns, so it holds the row's value only if the callback ran
	        // within that call.
	        return time[0];
	    }

	    @Override
	    public String getMinTime() {
	        final String[] time = {""};
	        // Same query as getMaxTime but ascending, so the single row holds the smallest
	        // updateTime.
	        String sql = String.format("select %s from %s order by %s asc limit 0,1",
	                "updateTime", "corptogether_section","updateTime");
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
	    public List<TogetherSectionImpl> getAllForumSections(int groupId,String startTime,String endTime,int page,int pageSize){
	 
	    	 StringBuilder selection=new StringBuilder();      
	        String[] selectionArgs = null;
	    	  
	    	
	        String orderBy="sort";
	        // groupId -1 means no group filter; any other value adds a bound groupId=? condition.
	        if(groupId!=-1){
	            selection.append("groupId").append("=? ");
	            selectionArgs=new String[]{Integer.toString(groupId)};
	        } 
	        // args collects the bound values in the order their ? marks are appended; when it is
	        // not empty it becomes selectionArgs below.
	        List<String> args=new ArrayList<String>();
	        if(groupId!=-1){
	            args.add(Integer.toString(groupId));
	        }
	        if(startTime!=null){
	        	// An and is needed only when an earlier condition exists; for example groupId -1,
	        	// startTime t1 and endTime t2 give updateTime>=? and updateTime<? with args [t1,
	        	// t2].
	        	if(groupId!=-1){
	                selection.append(" and ").append("updateTime").append(">=?");
	        	}
	        	else{
	        		 selection.append("updateTime").append(">=?");
	       	}
	            args.add(startTime);
	        }
	        if(endTime!=null){
	        	// The end bound is exclusive while the start bound is inclusive, so adjacent
	        	// ranges never return the same row twice.
	        	if(groupId!=-1 || startTime!=null){
	                selection.append(" and ").append("updateTime").append("<?");
	        	}
	        	else{
	        		 selection.append("updateTime").append("<?");
	       	}
	            args.add(endTime);
	        }
	        // With groupId -1 and both times null, the selection stays empty and selectionArgs
	        // stays null.
	        if(!args.isEmpty()){
	            selectionArgs=args.toArray(new String[args.size()]);
	        }
	        // Sorted by sort only; page and pageSize are passed unchanged to getDbResult.
	        DbResult<TogetherSectionImpl> dbResult=getDbResult("corptogether_section",COLUMNS,selection.toString(),selectionArgs,null,null,orderBy,page,pageSize);


	        List<TogetherSectionImpl> infos=dbResult.getList();
	        return  infos;
	    }
	    @Override
	    public   List<TogetherSectionImpl> queryAllForumSections(int groupId,String Content){
	    	   
	    	// quote the keyword for the SQL string literal
	    	if (Content != null) {
	    		// For example it's becomes it''s, which SQLite reads back as one quote inside the
	    		// '%...%' literal.
	    		Content = Content.replace("'", "''");
	    	}
	    	 StringBuilder selection=new StringBuilder();      
	        String[] selectionArgs = null;
	    	  
	    	
	        String orderBy="updateTime DESC";
	        // Only groupId uses a ? argument; the keyword is always written into the clause as a
	        // literal.
	        if(groupId!=-1){
	        	
	        	  selectionArgs=new String[]{Integer.toString(groupId)};
	        	  selection.append("groupId").append("=? ");
	        	  // The % on both sides matches the keyword anywhere in forumName; for groupId 2
	        	  // and keyword ab the clause reads groupId=? and (forumName like '%ab%' escape
	        	  // '/').
	        	  selection.append(" and (").append("forumName").append(" like '%"+Content+"%' escape '/') ");
	        	
	        }
	        else{
	        	selection.append("(").append("forumName").append(" like '%"+Content+"%' escape '/') ");
	        }

	        // Newest updateTime first; page 0 and size 0 are passed to getDbResult as they are.
	        DbResult<TogetherSectionImpl> dbResult=getDbResult("corptogether_section",COLUMNS,selection.toString(),selectionArgs,null,null,orderBy,0,0);


	        List<TogetherSectionImpl> infos=dbResult.getList();
	        return  infos;
	    }
	    
	    /**
	     * Not an interface override; it selects the rows whose forumId equals the argument, newest
	     * updateTime first, and returns all of them as a list.
	     */
	    public   List<TogetherSectionImpl> queryGroupId(int forumId){
	    	   
	    	 StringBuilder selection=new StringBuilder();      
	        String[] selectionArgs =  new String[]{Integer.toString(forumId)};
	    	  
	    	
	        String orderBy="updateTime DESC";
	        selection.append("forumId").append("=? ");

	        DbResult<TogetherSectionImpl> dbResult=getDbResult("corptogether_section",COLUMNS,selection.toString(),selectionArgs,null,null,orderBy,0,0);


	        List<TogetherSectionImpl> infos=dbResult.getList();
	        return  infos;
	    }
	    
	    @Override
	    public void deleteAll() {
	         
	        // Called with neither a where clause nor arguments, in contrast to
	        // deleteForumSection's forumId filter.
	        delete("corptogether_section", null, null);
	    }
}
