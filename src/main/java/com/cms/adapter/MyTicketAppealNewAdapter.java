/*
 * Shows replies to a ticket appeal as list rows, reading the name, sex and avatar for each row
 * from the local user store. getView inflates a new row and keeps its child views in a holder
 * stored as the tag. fillView then writes one TicketnewReplyInfo's time, reason and percentage
 * into it, looks up the replying user by id, and picks a loaded avatar or a sex-based default.
 */
package com.cms.adapter;

import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.base.widget.JumpImageView;
import com.cms.base.widget.TouchXYRelativeLayout;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.TicketnewInfo;
import com.cms.xmpp.packet.model.TicketnewReplyInfo;

public class MyTicketAppealNewAdapter
		extends
		BaseAdapter<TicketnewReplyInfo, MyTicketAppealNewAdapter.TicketAppealItemHolder> {
	private PullToRefreshListView appeals_lv;
	/**
	 * 头像大小
	 */
	private final int iAvatorSize = 90;
	private int userId;
	public TicketnewInfo ticketnewInfo;
	private Drawable defaultAvatorMan = null;
	private Drawable defaultAvatorWoman = null;
	private final ImageFetcher mImageFetcher;
	private Drawable mDefaultAvator;
	private Drawable defaultNull;
	private int iSelfUserId;
	private int showEditBtnId;
	/**
	 * Fetched once in the constructor and queried again for every row that fillView fills.
	 */
	IUserProvider userProvider;

	public int getShowEditBtnId() {
		return showEditBtnId;
	}

	public void setShowEditBtnId(int showEditBtnId) {
		this.showEditBtnId = showEditBtnId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public PullToRefreshListView getAppeals_lv() {
		return appeals_lv;
	}

	public void setAppeals_lv(PullToRefreshListView appeals_lv) {
		this.appeals_lv = appeals_lv;
	}

	public MyTicketAppealNewAdapter(FragmentActivity context) {
		super(context);
		mImageFetcher = ImageFetcherFectory.getHttpImageFetcher(context);
		mDefaultAvator = context.getResources().getDrawable(
				R.drawable.sex_man_default);
		defaultAvatorMan = context.getResources().getDrawable(
				R.drawable.sex_man_default);
		defaultAvatorWoman = context.getResources().getDrawable(
				R.drawable.sex_woman_default);
		defaultNull = context.getResources().getDrawable(R.drawable.sex_null);
		iSelfUserId = XmppManager.getInstance().getUserId();
		userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
	}

	/**
	 * A new row and holder are created on every call; the layout root must be a
	 * TouchXYRelativeLayout.
	 */
	@Override
	protected View getView(int position) {
		TicketAppealItemHolder itemHoolder = new TicketAppealItemHolder();
		View view = mInflater.inflate(
				R.layout.listview_mybill_appeal_newitem, null);

		itemHoolder.imageview_avator = (JumpImageView) view
				.findViewById(R.id.imageview_avator);
		itemHoolder.appeal_date_tv = (TextView) view
				.findViewById(R.id.appeal_date_tv);
		itemHoolder.username_tv = (TextView) view
				.findViewById(R.id.username_tv);

		itemHoolder.appeal_content_tv = (TextView) view
				.findViewById(R.id.appeal_content_tv);
		itemHoolder.appeal_percent_tv = (TextView) view
				.findViewById(R.id.appeal_percent_tv);

		itemHoolder.rootView = (TouchXYRelativeLayout) view;
		view.setTag(itemHoolder);
		return view;
	}

	@Override
	protected void fillView(TicketAppealItemHolder holder,
			TicketnewReplyInfo info, int position) {
		// Keeps the first 16 characters, the date plus hours and minutes; a shorter string throws.
		String datetime = info.createtime.substring(0, 16);
		holder.appeal_date_tv.setText(datetime);
		holder.appeal_content_tv.setText(info.reason);
		// The percentage is shown as stored, e.g. percents "50" gives "按50%执行罚单"; no empty default
		// is applied here.
		holder.appeal_percent_tv.setText("按" + info.percents + "%执行罚单");
		
		// The row expects a local user record for info.userid, since the name, sex and avatar all
		// come from it.
		UserInfoImpl userTemp =userProvider.getUserById(info.userid);
		holder.username_tv.setText(userTemp.getUserName());
		// 设置默认性别头像
		if (userTemp.getSex() == 2)
			mDefaultAvator = defaultAvatorWoman;
		else if (userTemp.getSex() == 1)
			mDefaultAvator = defaultAvatorMan;
		else
			mDefaultAvator = defaultNull;
		// An avatar path gets the ".130.png" suffix before loading; otherwise the default chosen
		// from sex 2, 1 or any other value is shown.
		if (userTemp.getAvatar() != null) {
			loadUserImageHeader(userTemp.getAvatar() + ".130.png",
					holder.imageview_avator, userTemp.getSex());
		} else {
			holder.imageview_avator.setImageDrawable(mDefaultAvator);
		}
		// Ties the avatar view to the replying user's id.
		holder.imageview_avator.setUserId(info.userid);

	}

	class TicketAppealItemHolder {
		public JumpImageView imageview_avator;
		public TextView appeal_date_tv;
		public TextView username_tv;

		public TextView appeal_content_tv;
		public TextView appeal_percent_tv;

		public TouchXYRelativeLayout rootView;
	}

}
