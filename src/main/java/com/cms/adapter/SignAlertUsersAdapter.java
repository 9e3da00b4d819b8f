/*
 * Lists the users of a sign reminder, each row showing an avatar and the user's real name. The
 * default avatar drawables are loaded once in the constructor, one for each sex value and one for
 * any other. When a row is bound, the default matching the user's sex is chosen. If the user has
 * an avatar key, the picture is fetched over HTTP with that default as the placeholder; otherwise
 * the default is shown directly.
 */
package com.cms.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.utils.Adapter00HourTo24Hour;
import com.cms.base.widget.JumpImageView;
import com.cms.base.widget.TouchXYRelativeLayout;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.SignRemindUser;

public class SignAlertUsersAdapter extends
		BaseAdapter<SignRemindUser, SignAlertUsersAdapter.TaskUserHolder> {

	/**
	 * Passed as both size arguments of every avatar request.
	 */
	private static final int iAvatorSize = 64;

	private final Context mContext;
	private Drawable defaultAvatorMan = null;
	private Drawable defaultAvatorWoman = null;
	private Drawable defaultNull = null;
	private Adapter00HourTo24Hour hourAdapter = Adapter00HourTo24Hour
			.getInstance();
	private final int myId;
	private final ImageFetcher mImageFetcher;
	/**
	 * Set to the man default in the constructor, then reassigned on each fillView to the default
	 * for that row's sex before use.
	 */
	private Drawable mDefaultAvator;

	public SignAlertUsersAdapter(FragmentActivity activity) {
		super(activity);

		mContext = activity;

		myId = XmppManager.getInstance().getUserId();

		Resources resources = activity.getResources();
		mDefaultAvator = resources.getDrawable(R.drawable.sex_man_default);

		defaultAvatorMan = activity.getResources().getDrawable(
				R.drawable.sex_man_default);
		defaultAvatorWoman = activity.getResources().getDrawable(
				R.drawable.sex_woman_default);
		defaultNull = activity.getResources().getDrawable(R.drawable.sex_null);

		// One fetcher, made from the activity, is shared by all rows for loading avatars.
		mImageFetcher = ImageFetcherFectory.getHttpImageFetcher(activity);
	}

	@Override
	protected View getView(int position) {

		// Each call inflates a fresh row; the layout's root view is itself the
		// TouchXYRelativeLayout kept as rootView.
		TaskUserHolder holder = new TaskUserHolder();
		View view = mInflater.inflate(R.layout.activity_sign_alert_users_item,
				null);

		holder.iv_person_avator = (JumpImageView) view
				.findViewById(R.id.iv_person_avator);
		holder.tv_person_name = (TextView) view.findViewById(R.id.tv_person_name);
		holder.rootView = (TouchXYRelativeLayout) view;

		view.setTag(holder);
		return view;
	}

	@Override
	protected void fillView(TaskUserHolder holder, SignRemindUser info,
			int position) {

		holder.iv_person_avator.setUserId(info.userid);

		// 性别
		if (info.sex == 2) {
			mDefaultAvator = defaultAvatorWoman;
		} else if (info.sex == 1) {
			mDefaultAvator = defaultAvatorMan;
		} else {
			mDefaultAvator = defaultNull;
		}

		// A null or whitespace-only key skips the fetch and shows the chosen default. Otherwise
		// the key with ".90.png" appended is requested against the HTTP base, with the default
		// passed along. For example, sex 2 with avatar "abc" requests "abc.90.png" with the woman
		// default, while sex 1 with an empty avatar shows the man default at once.
		if (info.avatar != null && !info.avatar.trim().equals("")) {
			ImageFetcher.ImageFetcherParam param = new ImageFetcher.ImageFetcherParam(iAvatorSize,
					iAvatorSize, info.avatar + ".90.png",
					ImageFetcherFectory.HTTP_BASE);
			mImageFetcher.loadImage(param, holder.iv_person_avator,
					mDefaultAvator);
		} else {
			holder.iv_person_avator.setImageDrawable(mDefaultAvator);
		}
		
		holder.tv_person_name.setText(info.realname);
	}

	/**
	 * Caches the row's views so fillView can bind without looking them up again.
	 */
	class TaskUserHolder {
		public TouchXYRelativeLayout rootView;

		public JumpImageView iv_person_avator;
		public TextView tv_person_name;
	}

}
