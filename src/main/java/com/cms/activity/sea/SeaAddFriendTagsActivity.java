/*
 * Loads all of the user's friend tags with LoadFriendTagsTask, lists their names in a
 * multiple-choice list, and ticks those found in the friend's comma-separated tag string. Save
 * collects the ticked names, plus one typed new name, and hands them to
 * FriendDetailTitleMenuOperate.saveFriendTags with the friend's user id. The adapter shows
 * tagNames, loadTags refills it and save reads it by position, so its order must match the list's
 * rows. Without the "seaFirendInfoImpl" extra the screen closes before any view is set up.
 */
package com.cms.activity.sea;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.sea.request.BaseSeaAsyncTask;
import com.cms.activity.sea.request.LoadFriendTagsTask;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.Util;
import com.cms.db.model.SeaFirendInfoImpl;
import com.cms.xmpp.packet.model.SeaFriendTagInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Picks the tags of a friend ("seaFirendInfoImpl"): all the user's tags, the friend's own ones
 * ticked, and a box for a new tag name. Save sends the ticked names (and the new one) through
 * FriendDetailTitleMenuOperate.saveFriendTags, which answers RESULT_OK with "tagstring".
 */
public class SeaAddFriendTagsActivity extends BaseFragmentActivity {
	private UIHeaderBarView mHeader;
	private ListView tags_lv;
	private EditText new_tag_et;
	private ArrayAdapter<String> tagAdapter;
	/**
	 * The adapter's backing list; it is cleared and refilled in place rather than replaced, so the
	 * adapter keeps showing the same object.
	 */
	private List<String> tagNames = new ArrayList<String>();
	private SeaFirendInfoImpl seaFirendInfoImpl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sea_add_friend_tags);
		seaFirendInfoImpl = (SeaFirendInfoImpl) getIntent().getSerializableExtra("seaFirendInfoImpl");
		// Every later step reads this friend, so the screen ends here without building the header
		// or starting the load.
		if (seaFirendInfoImpl == null) {
			finish();
			return;
		}
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		mHeader.setTitle("标签");
		mHeader.setButtonNextText("保存");
		tags_lv = (ListView) findViewById(R.id.tags_lv);
		new_tag_et = (EditText) findViewById(R.id.new_tag_et);
		tagAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, tagNames);
		tags_lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		tags_lv.setAdapter(tagAdapter);
		initEvent();
		loadTags();
	}

	private void initEvent() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			@Override
			public void onButtonPrevClick(View view) {
				finish();
				overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
			}

			@Override
			public void onButtonNextClick(View view) {
				save();
			}

			@Override
			public void onButtonLastClick(View view) {
			}
		});
	}

	private void loadTags() {
		new LoadFriendTagsTask(this, new BaseSeaAsyncTask.OnRequestEvent<List<SeaFriendTagInfo>>() {
			@Override
			public void onSuccess(List<SeaFriendTagInfo> result) {
				// A null result leaves the list as it was.
				if (result == null) {
					return;
				}
				// The friend's own tags, for example "A,B" becomes [A, B]; a null or empty string
				// gives an empty list, so no row is ticked.
				List<String> own = Util.isNullOrEmpty(seaFirendInfoImpl.getTagsString()) ? new ArrayList<String>()
						: Arrays.asList(seaFirendInfoImpl.getTagsString().split(","));
				tagNames.clear();
				for (SeaFriendTagInfo tag : result) {
					// Blank names and repeats are dropped, so each row holds a unique non-empty
					// name; server tags [A, "", A, B] give the rows A and B.
					if (!Util.isNullOrEmpty(tag.seatagname) && !tagNames.contains(tag.seatagname)) {
						tagNames.add(tag.seatagname);
					}
				}
				tagAdapter.notifyDataSetChanged();
				// Ticks are set after notifyDataSetChanged so that positions refer to the new
				// rows; a tag of the friend that the server list lacks has no row and is not
				// shown.
				for (int i = 0; i < tagNames.size(); i++) {
					tags_lv.setItemChecked(i, own.contains(tagNames.get(i)));
				}
			}

			@Override
			public void onFail(int errorCode, String errorMsg) {
				Toast.makeText(SeaAddFriendTagsActivity.this, Util.isNullOrEmpty(errorMsg) ? "标签加载失败" : errorMsg,
						Toast.LENGTH_SHORT).show();
			}
		}).request();
	}

	private void save() {
		List<String> selected = new ArrayList<String>();
		for (int i = 0; i < tagNames.size(); i++) {
			if (tags_lv.isItemChecked(i)) {
				selected.add(tagNames.get(i));
			}
		}
		String newTag = new_tag_et.getText().toString().trim();
		// The typed name is trimmed and added only when it is not empty and not already among the
		// ticked names, so ticking A and typing A still sends A once.
		if (newTag.length() > 0 && !selected.contains(newTag)) {
			selected.add(newTag);
		}
		// The list is sent as it is, and is empty when nothing is ticked and no name is typed.
		new FriendDetailTitleMenuOperate(this, seaFirendInfoImpl).saveFriendTags(selected,
				seaFirendInfoImpl.getFrienduserid());
	}
}
