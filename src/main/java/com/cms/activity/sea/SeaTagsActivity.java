/*
 * Lists the user's friend tags, each with its member count, loaded from the server by
 * LoadFriendTagsTask. Results fill the list, or the empty-state layout shows when none come back.
 * onFinish clears the loading flag and hides the progress bar. A broadcast on the tag refresh
 * action reloads the list, and the isloading flag skips a reload while one is pending. Tapping a
 * tag opens SeaEditTagsActivity in edit mode, with its members resolved from the local user
 * database. The header's next button and the add button open it in add mode with no members, and a
 * long press shows TagListEditDialog for that tag.
 */
package com.cms.activity.sea;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.sea.msgcenter.MsgReceiver;
import com.cms.activity.sea.request.BaseSeaAsyncTask;
import com.cms.activity.sea.request.LoadFriendTagsTask;
import com.cms.adapter.BaseAdapter;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.db.model.SeaFirendInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.packet.model.SeaFriendTagInfo;

import java.util.ArrayList;
import java.util.List;

public class SeaTagsActivity extends BaseFragmentActivity {

	private UIHeaderBarView mHeader;
	private ListView tags_ll;
	private LinearLayout noTags;
	private Button add_btn;
	private ProgressBar progress_bar_pb;
	private LoadFriendTagsTask loadFriendTagsTask;
	/**
	 * Set before a broadcast-triggered reload and cleared in onFinish, so repeated refresh
	 * broadcasts start at most one reload at a time.
	 */
	private boolean isloading;
	private TagAdapter tagAdapter;
	private TagListEditDialog tagListEditDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sea_tags);
		getIntent();
		tagListEditDialog = new TagListEditDialog(this);
		initView();
		initEvent();
		loadRemoteData();
	}

	private void initView() {

		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		tags_ll = (ListView) findViewById(R.id.tags_ll);
		noTags = (LinearLayout) findViewById(R.id.no_tags);
		progress_bar_pb = (ProgressBar) findViewById(R.id.progress_bar_pb);
		add_btn = (Button) findViewById(R.id.add_btn);
		tagAdapter = new TagAdapter(this);
		tags_ll.setAdapter(tagAdapter);

	}

	private void initEvent() {
		new MsgReceiver(this, new MsgReceiver.OnMsgReceivedListener() {
			@Override
			public void onReceive(Context context, Intent intent) {
				SeaFirendInfoImpl seaFirendInfo = (SeaFirendInfoImpl) intent
						.getSerializableExtra("extraData");
				// Reloads only when the broadcast carries a SeaFirendInfoImpl in "extraData" with
				// isRefresh set.
				if (seaFirendInfo != null) {
					if (seaFirendInfo.isRefresh) {
						if (!isloading) {
							isloading = true;
							loadRemoteData();
						}
					}
				}
			}
		}).regist("com.cms.sea.ACTION_REFRESH_TAGS_LIST");

		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			@Override
			public void onButtonPrevClick(View view) {
				finish();
				overridePendingTransition(R.anim.none, R.anim.out_of_right);
			}

			@Override
			public void onButtonNextClick(View view) {
				ArrayList<SeaFirendInfoImpl> seaFirendInfos = new ArrayList<SeaFirendInfoImpl>();
				Intent intent = new Intent(SeaTagsActivity.this,
						SeaEditTagsActivity.class);
				// Add mode passes an empty friend list and no tag object; edit mode also sends
				// "seaFriendTagInfo".
				intent.putExtra("friends", seaFirendInfos);
				intent.putExtra("title", "编辑标签");
				intent.putExtra("tag", "addTag");
				startActivity(intent);
			}

			@Override
			public void onButtonLastClick(View view) {
			}
		});
		tags_ll.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SeaFriendTagInfo seaFriendTagInfo = tagAdapter
						.getItem(position);
				ArrayList<SeaFirendInfoImpl> seaFirendInfos = new ArrayList<SeaFirendInfoImpl>();
				IUserProvider userProvider = DBHelper
						.getInstance().getProvider(IUserProvider.class);
				// userids is a comma-separated id list; for "3,7", users 3 and 7 are looked up.
				// Each piece must parse as an int, because Integer.parseInt throws otherwise. Ids
				// with no local user are skipped.
				String useridStr = seaFriendTagInfo.userids;
				if (null != useridStr && useridStr.length() > 0) {
					String[] userids = useridStr.split(",");
					for (String string : userids) {
						UserInfoImpl userInfo = userProvider.getUserById(Integer
								.parseInt(string));
						if (userInfo != null) {
							SeaFirendInfoImpl firendInfo = new SeaFirendInfoImpl();
							firendInfo.setFrienduserid(userInfo.getUserId());
							firendInfo.setAvatar(userInfo.getAvatar());
							firendInfo.setSex(userInfo.getSex());
							firendInfo.setFriendusername(userInfo.getUserName());
							// Both the user name and the real name fields are filled from
							// getUserName.
							firendInfo
									.setFriendrealname(userInfo.getUserName());
							seaFirendInfos.add(firendInfo);
						}
					}
				}
				Intent intent = new Intent(SeaTagsActivity.this,
						SeaEditTagsActivity.class);
				intent.putExtra("seaFriendTagInfo", seaFriendTagInfo);
				intent.putExtra("friends", seaFirendInfos);
				intent.putExtra("title", "编辑标签");
				intent.putExtra("tag", "editTag");
				startActivity(intent);
			}

		});
		tags_ll.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				SeaFriendTagInfo seaFriendTagInfo = tagAdapter
						.getItem(position);
				tagListEditDialog.show(seaFriendTagInfo);
				// Returning true consumes the long press so no item click follows.
				return true;
			}
		});
		add_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ArrayList<SeaFirendInfoImpl> seaFirendInfos = new ArrayList<SeaFirendInfoImpl>();
				Intent intent = new Intent(SeaTagsActivity.this,
						SeaEditTagsActivity.class);
				intent.putExtra("friends", seaFirendInfos);
				intent.putExtra("title", "编辑标签");
				intent.putExtra("tag", "addTag");
				startActivity(intent);
			}
		});
	}

	/**
	 * 加载远程数据
	 */
	private void loadRemoteData() {
		loadFriendTagsTask = new LoadFriendTagsTask(this,
				new BaseSeaAsyncTask.OnRequestEvent<List<SeaFriendTagInfo>>() {

					@Override
					public void onSuccess(List<SeaFriendTagInfo> result) {
						// A null or empty result switches to the empty-state layout and leaves the
						// adapter's previous list in place.
						if (result != null && result.size() != 0) {
							noTags.setVisibility(View.GONE);
							tags_ll.setVisibility(View.VISIBLE);
							tagAdapter.setList(result);
							tagAdapter.notifyDataSetChanged();
						} else {
							tags_ll.setVisibility(View.GONE);
							noTags.setVisibility(View.VISIBLE);
						}

					}

					@Override
					public void onFinish() {
						isloading = false;
						progress_bar_pb.setVisibility(View.GONE);
					}
				});
		loadFriendTagsTask.request();
	}

	class TagAdapter extends BaseAdapter<SeaFriendTagInfo, TagAdapter.MonthHolder> {
		public TagAdapter(Context context) {
			super(context);
		}

		@Override
		protected View getView(int position) {
			// Each row gets a freshly inflated view, with its holder stored as the view's tag for
			// fillView.
			View view = mInflater.inflate(R.layout.activity_sea_tag_item, null);
			MonthHolder holder = new MonthHolder();
			holder.title_tv = (TextView) view.findViewById(R.id.title_tv);
			view.setTag(holder);
			return view;
		}

		@Override
		protected void fillView(MonthHolder holder,
				SeaFriendTagInfo seaFriendTagInfo, int position) {
			// A tag named "Team" with 4 users shows as "Team(4)".
			holder.title_tv.setText(seaFriendTagInfo.seatagname + "("
					+ seaFriendTagInfo.userscount + ")");
		}

		public class MonthHolder {
			TextView title_tv;

		}
	}
}
