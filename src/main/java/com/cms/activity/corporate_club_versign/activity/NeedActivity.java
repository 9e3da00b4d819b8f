/*
 * Opens the forum subject list preset to a fixed "需求" section with forum id 10838 and the Need
 * module type.
 */
package com.cms.activity.corporate_club_versign.activity;

import android.content.Intent;
import android.os.Bundle;

import com.cms.activity.ForumSectionSubjectActivity;
import com.cms.db.model.ForumSectionImpl;

/**
 * 需求
 */
public class NeedActivity extends ForumSectionSubjectActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ForumSectionImpl sectionImpl = new ForumSectionImpl();
		sectionImpl.setForumName("需求");
		sectionImpl.setForumId(10838);
		sectionImpl.setForumModuleTypes(ForumModuleTypes.Need);
		// The intent is replaced before super.onCreate runs, discarding any extras the caller
		// passed.
		Intent i = new Intent();
		i.putExtra("sectionImpl", sectionImpl);
		setIntent(i);
		super.onCreate(savedInstanceState);
	}

}
