/*
 * Holds the current user's related user ids as comma-separated strings, such as "3,7,12", and
 * parses them lazily into integer lists. There is one shared instance, stored on BaseApplication.
 * Callers fill the public strings, directly or through setters, and init() or the contain* methods
 * then build the lists. containChild and containParent parse and append each time they run; the
 * other parsers only fill a list while it is empty. getUserAuths and the iHas* checks read the
 * strings directly, so they work before any parsing. Ids go through Integer.parseInt, so a token
 * with spaces or letters throws NumberFormatException.
 */
package com.cms.base;

import com.cms.common.Util;

import java.util.ArrayList;
import java.util.List;

public class AuthUsers {
	
	/**
	 * Built from parentusers. getPus hands out this same list, so changes a caller makes to it
	 * show up here.
	 */
	private List<Integer> parentUserIds = new ArrayList<Integer>();
	private List<Integer> lowerUserIds = new ArrayList<Integer>();
	private List<Integer> askHelpUserIds = new ArrayList<Integer>();
	/**
	 * Built from copierUsers by init or containCopier.
	 */
	private List<Integer> copierUserIds = new ArrayList<Integer>();//抄送
	
	/**
	 * Source strings that the four lists are parsed from. The lists are not rebuilt when these
	 * change later unless the list is empty.
	 */
	public String copierUsers;
	public String parentusers;
	public String lowerusers;
	public String askhelpusers;
	
	/**
	 * Returned as is by isLoadSuccess and assigned by callers.
	 */
	public boolean isloaded;
    
    /**
     * Private so that instances come only from getInstance.
     */
    private AuthUsers(){}
    
    /**
     * Returns the object stored on BaseApplication. When the application holds none, it creates an
     * empty one and stores it, so later calls get the same object.
     */
    public static AuthUsers getInstance(){
    	AuthUsers skey = ((BaseApplication)BaseApplication.getContext()).getAuthUsers();
    	if(skey == null){
    		skey = new AuthUsers();
    		((BaseApplication)BaseApplication.getContext()).setAuthUsers(skey);
    	}
    	return skey;
    }
   
    
    //是否成功加载了相关信息。
    public boolean isLoadSuccess() {
    	return isloaded;
    }
    
    
    /**
     * Clears only the subordinate list. The other lists and all strings stay, and because the list
     * is now empty, the next init reparses lowerusers.
     */
    public void unRegister(){
    	lowerUserIds.clear();
    }
    
    /**
     * Each list is parsed only while empty, so repeated calls add no duplicates. For example,
     * lowerusers "4,,9" gives [4, 9] because Util.isNullOrEmpty rejects the empty token. "4,9,"
     * also gives [4, 9] because split drops trailing empty tokens.
     */
    public void init(){
    	//初始化我管理的下属
    	if(lowerUserIds.size()<=0){
    		if(lowerusers!=null&&lowerusers.length()>0){
    			String[] userids = lowerusers.split(",");
    			for(int i=0;i<userids.length;i++){
        			String userid = userids[i];
        			if(!Util.isNullOrEmpty(userid)){
        				int iid = Integer.parseInt(userid);
            			lowerUserIds.add(iid);
        			}
        		}
    		}
    	}
    	
    	//我管理的上级
    	if(parentUserIds.size()<=0){
    		if(parentusers!=null&&parentusers.length()>0){
    			String[] userids = parentusers.split(",");
    			for(int i=0;i<userids.length;i++){
        			String userid = userids[i];
        			if(!Util.isNullOrEmpty(userid)){
        				int iid = Integer.parseInt(userid);
        				parentUserIds.add(iid);
        			}
        		}
    		}
    	}
    	
    	//谁也求助我
    	if(askHelpUserIds.size()<=0){
    		if(askhelpusers!=null&&askhelpusers.length()>0){
    			String[] userids = askhelpusers.split(",");
    			for(int i=0;i<userids.length;i++){
        			String userid = userids[i];
        			if(!Util.isNullOrEmpty(userid)){
        				int iid = Integer.parseInt(userid);
        				askHelpUserIds.add(iid);
        			}
        		}
    		}
    	}
    	
    	//谁抄送给我
    	if(copierUserIds.size()<=0){
    		if(copierUsers!=null&&copierUsers.length()>0){
    			String[] userids = copierUsers.split(",");
    			for(int i=0;i<userids.length;i++){
        			String userid = userids[i];
        			if(!Util.isNullOrEmpty(userid)){
        				int iid = Integer.parseInt(userid);
        				copierUserIds.add(iid);
        			}
        		}
    		}
    	}
    }
    
    /**
     * Returns three flags for userid: index 0 if it is in parentusers, 1 if in lowerusers, 2 if in
     * askhelpusers. It scans the strings, not the lists. For example, parentusers "3,7",
     * lowerusers null and askhelpusers "7" with userid 7 give {true, false, true}.
     */
    public boolean[] getUserAuths(int userid){
    	boolean[] auths = {false,false,false};
    	if(parentusers!=null&&parentusers.length()>0){
    		String[] userids = parentusers.split(",");
    		for(int i=0;i<userids.length;i++){
    			String sid = userids[i];
    			if(!Util.isNullOrEmpty(sid)){
    				if(Integer.parseInt(sid)==userid){
    					auths[0] = true;
    					break;
    				}
    			}
    		}
    	}
    	if(lowerusers!=null&&lowerusers.length()>0){
    		String[] userids = lowerusers.split(",");
    		for(int i=0;i<userids.length;i++){
    			String sid = userids[i];
    			if(!Util.isNullOrEmpty(sid)){
    				if(Integer.parseInt(sid)==userid){
    					auths[1] = true;
    					break;
    				}
    			}
    		}
    	}
    	if(askhelpusers!=null&&askhelpusers.length()>0){
    		String[] userids = askhelpusers.split(",");
    		for(int i=0;i<userids.length;i++){
    			String sid = userids[i];
    			if(!Util.isNullOrEmpty(sid)){
    				if(Integer.parseInt(sid)==userid){
    					auths[2] = true;
    					break;
    				}
    			}
    		}
    	}
    	return auths;
    }
    
    
    /**
     * True whenever lowerusers has text, even before it has been parsed; the next two checks test
     * their strings the same way.
     */
    public boolean iHasWorkTaskAuth(){
    	return !Util.isNullOrEmpty(lowerusers);
    }
    
    public boolean iHasRequestAuth(){
    	return !Util.isNullOrEmpty(parentusers);
    }
    
    public boolean iHasSeekHelpAuth(){
    	return !Util.isNullOrEmpty(askhelpusers);
    }
    
    //是否我管理的下属
    public boolean containChild(int userid){
    	//初始化我管理的下属
    	if(lowerusers!=null&&lowerusers.length()>0){
    		// Parses lowerusers and appends to lowerUserIds on each call, without checking whether
    		// the list is already filled, then answers from the list.
    		String[] userids = lowerusers.split(",");
			for(int i=0;i<userids.length;i++){
    			String id = userids[i];
    			if(!Util.isNullOrEmpty(id)){
    				int iid = Integer.parseInt(id);
        			lowerUserIds.add(iid);
    			}
    		}
    	}
    	return lowerUserIds.contains(userid);
    }
    
    //是否抄送给我
    public boolean containCopier(int userid){
    	//谁抄送给我
    	if(copierUserIds.size()<=0){
    		// Parses only while the list is empty, as init does, so a list filled earlier is
    		// reused.
    		if(copierUsers!=null&&copierUsers.length()>0){
    			String[] userids = copierUsers.split(",");
    			for(int i=0;i<userids.length;i++){
        			String userid2 = userids[i];
        			if(!Util.isNullOrEmpty(userid2)){
        				int iid = Integer.parseInt(userid2);
        				copierUserIds.add(iid);
        			}
        		}
    		}
    	}
    	return copierUserIds.contains(userid);
    }

    public boolean containParent(int userid){
    	//我管理的上级
    	if(parentusers!=null&&parentusers.length()>0){
    		// Like containChild, appends the parsed parentusers ids on each call before the
    		// lookup.
    		String[] userids = parentusers.split(",");
			for(int i=0;i<userids.length;i++){
    			String id = userids[i];
    			if(!Util.isNullOrEmpty(id)){
    				int iid = Integer.parseInt(id);
    				parentUserIds.add(iid);
    			}
    		}
    	}
    	return parentUserIds.contains(userid);
    }
    
    public boolean containSeekHelp(int userid){
    	// Parses askhelpusers on first use, then answers from askHelpUserIds.
    	if(askHelpUserIds.size()<=0){
    		if(askhelpusers!=null&&askhelpusers.length()>0){
    			String[] userids = askhelpusers.split(",");
    			for(int i=0;i<userids.length;i++){
        			String id = userids[i];
        			if(!Util.isNullOrEmpty(id)){
        				int iid = Integer.parseInt(id);
        				askHelpUserIds.add(iid);
        			}
        		}
    		}
    	}
    	return askHelpUserIds.contains(userid);
    }

	public String getParentusers() {
		return parentusers;
	}

	public void setParentusers(String parentusers) {
		this.parentusers = parentusers;
	}

	public String getLowerusers() {
		return lowerusers;
	}

	public void setLowerusers(String lowerusers) {
		this.lowerusers = lowerusers;
	}

	public String getAskhelpusers() {
		return askhelpusers;
	}

	public void setAskhelpusers(String askhelpusers) {
		this.askhelpusers = askhelpusers;
	}

	/**
	 * Returns the live list. The setters replace it, and init skips parsing for any list that is
	 * already non-empty.
	 */
	public List<Integer> getPus() {
		return parentUserIds;
	}

	public void setPus(List<Integer> parentUserIds) {
		this.parentUserIds = parentUserIds;
	}

	public List<Integer> getLus() {
		return lowerUserIds;
	}

	public void setLus(List<Integer> lowerUserIds) {
		this.lowerUserIds = lowerUserIds;
	}

	public List<Integer> getAus() {
		return askHelpUserIds;
	}

	public void setAus(List<Integer> askHelpUserIds) {
		this.askHelpUserIds = askHelpUserIds;
	}
	
}
