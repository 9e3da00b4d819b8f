/*
 * Maps a numeric module id to the Activity class for that module's list screen, through one
 * instance made at class load. getModule checks the id against a fixed set (2, 4, 5, 6, 8, 9, 15,
 * 16, 17, 18, 21, 23) and returns null for any other id, so callers must handle null before
 * building an Intent.
 */
package com.cms.activity.utils.jumptask;

import com.cms.activity.LearnActivity;
import com.cms.activity.MyTicketListActivity;
import com.cms.activity.RequestActivity;
import com.cms.activity.ResponsiveActivity;
import com.cms.activity.SeekHelpActivity;
import com.cms.activity.SignNewActivity;
import com.cms.activity.WorkTaskActivity;
import com.cms.activity.activity_announcement.AnnouncementActivity;
import com.cms.activity.activity_daily.DailyAndPlanSelfActivity;
import com.cms.activity.activity_society.SocietyListActivity;
import com.cms.activity.community_versign.SubjectListActivity;
import com.cms.activity.review.activity.ReviewActivity;

public class JumpModuleFactory {
	/**
	 * Made when the class loads; the private constructor leaves getInstance as the only way to get
	 * it.
	 */
	private final static JumpModuleFactory factory = new JumpModuleFactory();
	private JumpModuleFactory()
	{
		
	}
	public static JumpModuleFactory getInstance()
	{
		return factory;
	}
	
	/**
	 * Example: 16 gives ResponsiveActivity and 17 gives SocietyListActivity, the list screens for
	 * the ids JumpLivingTask handles. 3 matches no branch and gives null.
	 */
	public Class<?> getModule(int moduleid)
	{
		Class<?> moduleInfo = null;
		if(moduleid == 2)
		{
			moduleInfo = WorkTaskActivity.class;
		}
		else if(moduleid==4)
		{
			moduleInfo = RequestActivity.class;
		}else if(moduleid==15)
		{
			moduleInfo = SeekHelpActivity.class;
		}else if(moduleid==16)
		{
			moduleInfo = ResponsiveActivity.class;
		}else if(moduleid==18)
		{
			moduleInfo = LearnActivity.class;
		}else if(moduleid==17)
		{
			moduleInfo = SocietyListActivity.class;
		}else if(moduleid ==8){
			
			moduleInfo = AnnouncementActivity.class;
		}
		else if(moduleid ==6){
		
			moduleInfo = MyTicketListActivity.class;
		}else if(moduleid ==9){
			
			moduleInfo = DailyAndPlanSelfActivity.class;
		}
		else if(moduleid ==5){
			moduleInfo = SignNewActivity.class;
		}
		else if(moduleid ==21){
			moduleInfo = ReviewActivity.class;
		}
		else if(moduleid ==23){
		moduleInfo = SubjectListActivity.class;
		}
		return moduleInfo;
	}
}
