/*
 * Shows one friend's details by hosting a detail fragment and keeps the passed-in friend record in
 * step with edits made on other screens. onCreate reads the serialized record and the "from" and
 * "friendSource" extras and hands them to the fragment. Once the fragment calls onDetailLoaded,
 * the header's next button is shown or hidden and wired to open the settings screen. A receiver
 * registered in initEvent applies incoming tag, remark, star and circle changes to the held
 * record, and all but the circle changes also go to the fragment. On destroy, the flags those
 * edits set decide which refresh broadcast, if any, goes out with the updated record.
 */
package com.cms.activity.sea;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.cms.activity.R;
import com.cms.activity.sea.fragment.SeaFriendDetailFragment;
import com.cms.activity.sea.msgcenter.MsgReceiver;
import com.cms.activity.sea.msgcenter.MsgSender;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.db.model.SeaFirendInfoImpl;
import com.cms.xmpp.XmppManager;

/**
 * Implements the fragment's load callback so the header button is set up only after the friend's
 * details are available.
 */
public class SeaFriendDetailActivity extends BaseFragmentActivity implements
		SeaFriendDetailFragment.OnDetailLoadListener {

	private FragmentManager fm;
	private UIHeaderBarView mHeader;
	/**
	 * Request code for the settings screen; onActivityResult matches it together with result code
	 * 20002 to close this screen as well.
	 */
	public static final int INTENT_ADD_NOTEMARK_REQUEST_CODE = 100;

	/**
	 * Compared against the friend's user id so the settings button stays hidden when the user
	 * views their own profile.
	 */
	private int iUserId; // 已经登录的用户Id

	private SeaFirendInfoImpl seaFirendInfoImpl;
	/**
	 * Copied once in onCreate from the passed record; onDetailLoaded still tests it for 1 after
	 * the record has been replaced.
	 */
	private int isyYourFriendUser;

	/**
	 * 表明是从哪一个界面跳转而来
	 */
	private String from = null;

	private SeaFriendDetailFragment friendDetailFragment;

	private String friendSource;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sea_friend_detail);
		fm = getSupportFragmentManager();
		// The caller must supply this extra, because the next line dereferences the record at
		// once.
		seaFirendInfoImpl = (SeaFirendInfoImpl) getIntent().getSerializableExtra(
				"seaFirendInfoImpl");
		isyYourFriendUser = seaFirendInfoImpl.isyYourFriendUser;
		iUserId = XmppManager.getInstance().getUserId();

		from = getIntent().getStringExtra("from");
		friendSource = getIntent().getStringExtra(
				"friendSource");
		initView();
		initEvent();
	}

	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		// Stays hidden until onDetailLoaded decides whether this user may open settings for the
		// friend.
		mHeader.setButtonNextVisible(false);
		Bundle b = new Bundle();
		b.putSerializable("seaFirendInfoImpl",
				seaFirendInfoImpl);
		b.putString("from", from);
		b.putString("friendSource", friendSource);
		friendDetailFragment = new SeaFriendDetailFragment();
		friendDetailFragment.setArguments(b);
		FragmentTransaction trans = fm.beginTransaction();
		trans.add(R.id.frg_container, friendDetailFragment);
		trans.commit();
	}

	private void initEvent() {

		// Handles edits broadcast from other screens. Only the first change type that matches is
		// applied, checked in the order tag, remarks, star, see-my-circle, see-circle. For
		// example, a message with isEditTag 1 and isstar 1 updates the tags only.
		new MsgReceiver(this, new MsgReceiver.OnMsgReceivedListener() {
			@Override
			public void onReceive(Context context, Intent intent) {
				SeaFirendInfoImpl seaFirendInfo = (SeaFirendInfoImpl) intent
						.getSerializableExtra("extraData");
				if (seaFirendInfo != null) {
					boolean isEditTag = false;
					boolean isEditFdescribe = false;
					boolean isSetIsstar = false;
					boolean isSetIsseemycircle = false;
					boolean isSetIsseecircle = false;

					if (seaFirendInfo.isEditTag == 1) {
						isEditTag = true;
					} else {
						isEditTag = false;
					}
					if (seaFirendInfo.isEditFdescribe == 1) {
						isEditFdescribe = true;
					} else {
						isEditFdescribe = false;
					}
					// Only values above zero count as set, so a star value of zero in a message
					// never reaches the star branch.
					if (seaFirendInfo.getIsstar() > 0) {
						isSetIsstar = true;
					} else {
						isSetIsstar = false;
					}
					if (seaFirendInfo.getIsseemycircle() > 0) {
						isSetIsseemycircle = true;
					} else {
						isSetIsseemycircle = false;
					}
					if (seaFirendInfo.getIsseecircle() > 0) {
						isSetIsseecircle = true;
					} else {
						isSetIsseecircle = false;
					}
					if (isEditTag == true) {
						// Marking isEditTag on the held record makes onDestroy send the
						// tag-refresh broadcast.
						seaFirendInfoImpl.isEditTag = 1;
						seaFirendInfoImpl.setTagsString(seaFirendInfo
								.getTagsString());
						friendDetailFragment.setTags(seaFirendInfo
								.getTagsString());
					} else if (isEditFdescribe == true) {
						seaFirendInfoImpl.isEditFdescribe = 1;
						seaFirendInfoImpl
								.setFriendremarks(seaFirendInfo
										.getFriendremarks());
						seaFirendInfoImpl.setFdescribe(seaFirendInfo
								.getFdescribe());
						seaFirendInfoImpl.setAtts(seaFirendInfo.getAtts());
						friendDetailFragment.setRemarkDescriptin(seaFirendInfo
								.getFriendremarks(),
								seaFirendInfo.getFdescribe(),
								seaFirendInfo.getAtts());
					} else if (isSetIsstar == true) {
						// isRefresh makes onDestroy send the list-refresh broadcast, which takes
						// priority over the tag one.
						seaFirendInfoImpl.isRefresh = true;
						seaFirendInfoImpl.setIsstar(seaFirendInfo.getIsstar());
						friendDetailFragment.setStar(seaFirendInfo.getIsstar());
					} else if (isSetIsseemycircle == true) {
						// Circle settings update the held record only: the fragment is not told
						// and no refresh flag is set.
						seaFirendInfoImpl.setIsseemycircle(seaFirendInfo.getIsseemycircle());
					} else if (isSetIsseecircle == true) {
						seaFirendInfoImpl.setIsseecircle(seaFirendInfo.getIsseecircle());
					}
				}
			}
		}).regist("com.cms.sea.ACTION_REFRESH_FRIEND_DETAIL");
	}

	@Override
	protected void onDestroy() {
		// At most one broadcast goes out. A star change (isRefresh) wins over a tag edit, and with
		// neither nothing is sent. The send happens before super.onDestroy.
		if (seaFirendInfoImpl.isRefresh) {
			MsgSender<SeaFirendInfoImpl> sender = new MsgSender<SeaFirendInfoImpl>(
					this, seaFirendInfoImpl);
			sender.send("com.cms.sea.ACTION_SEAPHONEBOOK_LIST_REFRESH_FROM_DETAIL");
		} else if (seaFirendInfoImpl.isEditTag == 1) {
			new MsgSender<SeaFirendInfoImpl>(this, seaFirendInfoImpl)
					.send("com.cms.sea.ACTION_REFRESH_EDIT_TAG_USERS");
		}
		super.onDestroy();
	}

	/**
	 * Uses the record delivered by the fragment, which the next button passes on to the settings
	 * screen.
	 */
	private void initHeaderNextButtonClickListener(
			final SeaFirendInfoImpl friendInfo) {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View view) {
				finish();

			}

			@Override
			public void onButtonNextClick(View view) {
				Intent intent = new Intent();
				intent.setClass(getBaseContext(),
						SeaFriendUserSettingActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable(
						"seaFirendInfoImpl",
						friendInfo);
				intent.putExtras(bundle);
				// Started for a result so that a 20002 reply from settings also closes this
				// screen.
				startActivityForResult(intent, INTENT_ADD_NOTEMARK_REQUEST_CODE);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_of_left_half);
			}

			@Override
			public void onButtonLastClick(View view) {

			}
		});
	}

	@Override
	public void onDetailLoaded(SeaFirendInfoImpl friendInfo) {
		if (seaFirendInfoImpl != null) {
			if (seaFirendInfoImpl.getFrienduserid() == iUserId) {
				mHeader.setButtonNextVisible(false);
			} else if (isyYourFriendUser == 1) {
				mHeader.setButtonNextVisible(true);
			} else {
				mHeader.setButtonNextVisible(false);
			}
			// From here on, the broadcast handler and onDestroy work on the fragment's record.
			seaFirendInfoImpl = friendInfo;
			initHeaderNextButtonClickListener(friendInfo);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == INTENT_ADD_NOTEMARK_REQUEST_CODE
				&& resultCode == 20002) {
			finish();
		}
	}

}
