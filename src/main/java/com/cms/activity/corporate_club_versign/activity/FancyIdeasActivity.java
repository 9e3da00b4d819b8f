/*
 * Opens the section subject list for a fixed section with forum id 0, building its sectionImpl
 * before the parent reads it.
 */
package com.cms.activity.corporate_club_versign.activity;

import android.content.Intent;
import android.os.Bundle;

import com.cms.db.model.EveryDayJoinSectionImpl;

/**
 * 妙点子
 */
public class FancyIdeasActivity extends EveryDayJoinSectionSubjectActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		EveryDayJoinSectionImpl sectionImpl = new EveryDayJoinSectionImpl();
		sectionImpl.setForumName("每日一聚");
		sectionImpl.setForumId(0);
		Intent i = new Intent();
		i.putExtra("sectionImpl", sectionImpl);
		// The intent is replaced before super.onCreate, which reads sectionImpl from it.
		setIntent(i);
		super.onCreate(savedInstanceState);
	}

}
