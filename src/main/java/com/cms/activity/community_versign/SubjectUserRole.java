/*
 * Constant role codes for the users taking part in a subject.
 */
package com.cms.activity.community_versign;

public class SubjectUserRole {

	public static final int presenterUser = 1;//请示人员
	
	public static final int participantUser = 2;//参与人员
	
	public static final int leaderUser = 4;//抄告领导
	
	public static final int appointparticipantUser = 5;//指定参与人
	
	public static final int consultRecipient = 16;//收件人
	
    

}
