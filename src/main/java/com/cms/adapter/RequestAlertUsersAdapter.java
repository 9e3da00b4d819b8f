/*
 * Binds users who are reminded about a request to a sticky-header list, grouped under their reply
 * deadline. getView builds each row and its holder, and fillView fills in the avatar, read time,
 * reply status and deadline, and click handlers. When editing is allowed, tapping a row opens a
 * delete menu and then a confirmation dialog. An entry without a reply date is removed from the
 * list directly. Any other entry goes through DeleteAlertUser, which sends an XMPP delete request
 * and, once the server answers, removes the local database row and the list item. Headers show the
 * formatted deadline and an edit button, and header ids are the deadline's digits.
 */
package com.cms.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.ChatActivity;
import com.cms.activity.R;
import com.cms.activity.RequestAlertUserEditActivity;
import com.cms.activity.fragment.TaskUserContextMenu;
import com.cms.activity.utils.Adapter00HourTo24Hour;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.JumpImageView;
import com.cms.base.widget.TouchXYRelativeLayout;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.base.widget.stickylistview.StickyListHeadersAdapter;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.DBHelper;
import com.cms.db.IRequestAlertUserProvider;
import com.cms.db.model.RequestAlertUserInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.RequestAlertUserPacket;
import com.cms.xmpp.packet.model.RequestAlertUserInfo;
import com.cms.xmpp.packet.model.RequestAlertUsersInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 任务提醒联系人adapter
 *
 */
public class RequestAlertUsersAdapter extends BaseAdapter<RequestAlertUserInfoImpl, RequestAlertUsersAdapter.RequestUserHolder> implements StickyListHeadersAdapter {

	/**
	 * Width and height requested for every avatar load through mImageFetcher.
	 */
	private static final int iAvatorSize = 64;

	/**
	 * Kept for resources, toasts and starting activities; later cast to Activity and
	 * FragmentActivity, which the constructor's FragmentActivity parameter allows.
	 */
	private final Context mContext;

	/** 图片缓存 */
	private final ImageFetcher mImageFetcher;

	/** 默认头像 */
	private Drawable mDefaultAvator;
	/** 默认男人头像 */
	private Drawable defaultAvatorMan = null;
	/**
	 * The female and no-sex defaults are loaded once here and swapped into mDefaultAvator for each
	 * row in fillView.
	 */
	private Drawable defaultAvatorWoman = null;
	private Drawable defaultNull = null;

	/** 是否可以删除 */
	private final boolean isCanEditusers;
	/**
	 * Current user's id, read once; fillView compares it with each row's user id to decide whether
	 * to build a chat listener.
	 */
	private final int myId;

	public RequestAlertUsersAdapter(FragmentActivity context, boolean isCanEditAlertUsers) {
		super(context);
		mContext = context;
		isCanEditusers = isCanEditAlertUsers;
		myId = XmppManager.getInstance().getUserId();
		final Resources resources = context.getResources();
		// Only an initial value: fillView overwrites mDefaultAvator for every row according to
		// that row's sex.
		mDefaultAvator = resources.getDrawable(R.drawable.sex_man_default);

		defaultAvatorMan = context.getResources().getDrawable(R.drawable.sex_man_default);
		defaultAvatorWoman = context.getResources().getDrawable(R.drawable.sex_woman_default);
		defaultNull = context.getResources().getDrawable(R.drawable.sex_null);

		mImageFetcher = ImageFetcherFectory.getHttpImageFetcher(context);
	}

	/**
	 * Pattern that parseDate expects for look times, including seconds.
	 */
	private final SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	private static final SimpleDateFormat sdf_PARSE = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
	/**
	 * Parses a look time in the sf pattern and returns a copy of the calendar, or null if parsing
	 * throws.
	 */
	private Calendar parseDate(String date){
		Calendar DATE_CALENDAR = Calendar.getInstance();         
        try {
        	DATE_CALENDAR.setTime(sf.parse(date));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return (Calendar) DATE_CALENDAR.clone();
	}
	/**
	 * Converts reply dates for the deadline text, the header label and getHeaderId.
	 */
	private Adapter00HourTo24Hour hourAdapter = Adapter00HourTo24Hour.getInstance();
	/**
	 * 创建ListView Item View
	 */
	@Override
	protected View getView(int position) {
		// A fresh row and holder are built on each call, and the holder is stored as the view's
		// tag.
		RequestUserHolder holder = new RequestUserHolder();
		View view = mInflater.inflate(R.layout.activity_worktask_alert_users_item, null);

		holder.iv_person_avator = (JumpImageView) view.findViewById(R.id.iv_person_avator);
		holder.tv_person_name = (TextView) view.findViewById(R.id.tv_person_name);
		holder.tv_worktask_status = (TextView) view.findViewById(R.id.tv_worktask_status);

		holder.tv_person_require_reply_time = (TextView) view.findViewById(R.id.tv_person_require_reply_time);
		holder.tvLookTime = (TextView) view.findViewById(R.id.tvLookTime);
		holder.tvChat = (ImageView) view.findViewById(R.id.tvChat);

		// The layout root is cast so row taps can be received with their touch coordinates.
		holder.rootView = (TouchXYRelativeLayout) view;

		view.setTag(holder);

		return view;
	}

	/**
	 * 用提醒人实体填充ListView Item View
	 */
	@Override
	protected void fillView(RequestUserHolder holder, final RequestAlertUserInfoImpl info, final int position) {
		holder.iv_person_avator.setUserId(info.getUserId());
		// 2: 女, 1: 男
		if(info.getSex() == 2){
			mDefaultAvator = defaultAvatorWoman;
		}else if(info.getSex() == 1){
			mDefaultAvator = defaultAvatorMan;
		}else{
			mDefaultAvator = defaultNull;
		}
		// A null or blank avatar path shows the sex-based default; otherwise ".90.png" is appended
		// and the image is loaded from the HTTP base, with the default as placeholder.
		String avaPath = info.getAvater();
		if (avaPath == null || avaPath.trim().equals(""))
			holder.iv_person_avator.setImageDrawable(mDefaultAvator);
		else {
			ImageFetcher.ImageFetcherParam param = new ImageFetcher.ImageFetcherParam(iAvatorSize, iAvatorSize, avaPath + ".90.png",
					ImageFetcherFectory.HTTP_BASE);
			mImageFetcher.loadImage(param, holder.iv_person_avator, mDefaultAvator);
		}
		
		// Stays null when there is no look time, so the look-time text is cleared.
		String updatetime=null;
		if(!Util.isNullOrEmpty(info.getLookTime())){
			updatetime = Util.showTime3(parseDate(info.getLookTime()), "");
			updatetime = "已读("+updatetime+")";
		}
		holder.tvLookTime.setText(updatetime);
		
		holder.tv_person_name.setText(info.getUserName());

		// Both texts are cleared first, so a row without a reply date shows no status or deadline.
		holder.tv_worktask_status.setText(null);
		holder.tv_person_require_reply_time.setText(null);
		if (info.getReplyDate() != null) {
			holder.tv_worktask_status.setText(""+(info.getIsRead() == 1?"已回复":"未回复")+"");
			// The unfinished color is set first and replaced by the finished color only when
			// isRead is 1.
			holder.tv_worktask_status.setTextColor(mContext.getResources().getColor(R.color.text_unfinish));
			if (info.getIsRead() == 1) {
				holder.tv_worktask_status.setTextColor(mContext.getResources().getColor(R.color.text_finish));
			}
			String rd = hourAdapter.getDateTime(info.getReplyDate());
			holder.tv_person_require_reply_time.setText("最晚回复时间:"+rd);
		}
		
		// Stays null for the user's own row, so tapping that chat view does nothing.
		View.OnClickListener chatClickListener = null;
		if(myId != info.getUserId()){
			holder.tvChat.setVisibility(View.GONE);
			chatClickListener = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putInt("RECEIVER_USERID", info.getUserId());
					bundle.putInt("USERID", myId);
					intent.putExtras(bundle);
					intent.setClass(mContext, ChatActivity.class);
					mContext.startActivity(intent);
					if (mContext instanceof Activity) {
						((Activity) mContext).overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
					}
				}
			};
		}else{
			holder.tvChat.setVisibility(View.GONE);
		}
		holder.tvChat.setOnClickListener(chatClickListener);
		
		
		// The delete menu opens only when editing is allowed; the y coordinate is passed on, but
		// the menu is placed from the view's own window position.
		holder.rootView.setOnViewClickListener(new TouchXYRelativeLayout.OnViewClickListener() {

			@Override
			public void onViewClicked(ViewGroup v, int x, int y) {
				if(isCanEditusers)
					showDeleteMenu((View) v, y, info, position);
			}
		});
	}

	class RequestUserHolder {
		public JumpImageView iv_person_avator; // 头像
		public TextView tv_person_name;
		public TextView tv_worktask_status;
		public TextView tv_person_require_reply_time;
		public TouchXYRelativeLayout rootView;
		public TextView tvLookTime;
		public ImageView tvChat;
	}

	// 删除操作
	private void showDeleteMenu(View v, int y, final RequestAlertUserInfoImpl alertUser, final int position) {

		// Context menu with a single delete item, whose click leads to the confirmation dialog.
		TaskUserContextMenu contextMenu = new TaskUserContextMenu(mContext, R.layout.view_context_task_popuser_menu, new Integer[] { R.id.textview_content_menu_delete });

		contextMenu.setOnContentMenuItemClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDeleteConfirmDialog(alertUser, position);
			}
		});

		// The menu is shown 10 units above the row's top edge in window coordinates.
		int v_top[] = new int[2];
		v.getLocationInWindow(v_top);

		int arrowDirection = 2;
		contextMenu.show(v, v_top[1] - 10, arrowDirection);
	}

	@SuppressWarnings("static-access")
	// 删除操作
	private void showDeleteConfirmDialog(final RequestAlertUserInfoImpl alertUser, final int position) {

		DialogTitleWithContent dc = DialogTitleWithContent.getInstance("提示", "确认删除'" + alertUser.getUserName() + "'吗？", new DialogTitleWithContent.OnSubmitClickListener() {

					@Override
					public void onSubmitClick() {
						// Without a reply date, the entry is only removed from the list. With one,
						// the server task runs on the serial executor, so deletions run one after
						// another.
						if (alertUser.getReplyDate() == null) {
							remove(position);
							notifyDataSetChanged();
						} else {
							new DeleteAlertUser(alertUser.getRequestId(), alertUser.getUserId(), alertUser.getReplyDate(), position).executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
						}
					}
				});

		// This cast holds because the constructor only accepts a FragmentActivity.
		dc.show(((FragmentActivity) mContext).getSupportFragmentManager(), "DialogFragmentChat");
	}

	/** 删除提醒人任务 */
	class DeleteAlertUser extends AsyncTask<String, Void, String> {

		private CProgressDialog dialog;
		private final long requestId;
		private final int delUserId;
		private final String replyDate;
		private final int position;
		/**
		 * Assigned in doInBackground and cancelled there once the reply is read.
		 */
		private PacketCollector collector;

		public DeleteAlertUser(long requestId, int delUserId, String replyDate, int position) {
			this.requestId = requestId;
			this.delUserId = delUserId;
			this.replyDate = replyDate;
			this.position = position;
		}

		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(mContext, collector);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {

			dialog.dismiss();

			// A non-null result means the server accepted the delete and the database row was
			// removed; the item at the position captured when the dialog was confirmed is then
			// dropped.
			if (result != null) {
				Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();
				// 执行删除
				remove(position);
				notifyDataSetChanged();
			} else {
				Toast.makeText(mContext, "删除失败", Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {

			XmppManager xmppManager = XmppManager.getInstance();
			// The connection is prepared first; if it is not connected and authenticated, null is
			// returned and the failure toast is shown.
			xmppManager.xmppPreExecute(new XmppManager.XmppParams());
			if (!xmppManager.isConnected() || !xmppManager.isAuthenticated())
				return null;

			XMPPConnection connection = xmppManager.getConnection();
			RequestAlertUserPacket alertUserPacket = new RequestAlertUserPacket();
			alertUserPacket.setType(IQ.IqType.SET);

			// The collector is created before sending, so a reply with this packet id can be
			// caught.
			collector = connection.createPacketCollector(new PacketIDFilter(alertUserPacket.getPacketID()));

			RequestAlertUsersInfo alertUserInfos = new RequestAlertUsersInfo();
			// The flag 1 marks the request as a deletion. The single user to delete is identified
			// by request id, user id and reply date.
			alertUserInfos.setIsDel(1);

			RequestAlertUserInfo alertUser = new RequestAlertUserInfo();
			alertUser.setReplyDate(replyDate);
			alertUser.setRequestId(requestId);
			alertUser.setUserId(delUserId);

			alertUserInfos.addAlertUser(alertUser);

			alertUserPacket.addItem(alertUserInfos);

			IQ response = null;
			try {

				connection.sendPacket(alertUserPacket);

				// Waits up to Smack's reply timeout; a timeout or a caught exception leaves
				// response null.
				response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Cancelling in finally releases the collector whether the send succeeded or
				// threw.
				if (collector != null) {
					collector.cancel();
				}
			}

			// A missing reply or an ERROR reply counts as failure, and the local database is left
			// untouched.
			if (response == null || response.getType() == IQ.IqType.ERROR)
				return null;

			IRequestAlertUserProvider provider = DBHelper.getInstance().getProvider(IRequestAlertUserProvider.class);
			// The local row is deleted only after the server acknowledges the request.
			provider.deleteRequestAlertUser(requestId, delUserId, replyDate);

			return "success";
		}
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		// The header uses the item at this position; the edit button sends that item to the edit
		// screen.
		final RequestAlertUserInfoImpl info = getItem(position); 
		String replyDate = info.getReplyDate();

		View view = mInflater.inflate(R.layout.listview_alertuser_sticky_header, null);

		TextView time = (TextView) view.findViewById(R.id.listview_sticky_header_textview);
		// Without a reply date, the header text is left as the layout's default.
		if (replyDate != null) {
			replyDate = hourAdapter.getDateTime(replyDate);
			time.setText(replyDate);
		}
		
		ImageView edit_iv = (ImageView) view.findViewById(R.id.edit_iv);
		if(isCanEditusers){
			edit_iv.setVisibility(View.VISIBLE);
		}else{
			edit_iv.setVisibility(View.GONE);
		}
		edit_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                   Intent intent=new Intent();
                   Bundle bundle=new Bundle();
                   bundle.putSerializable("alertUserInfoImpl", info);
                   intent.putExtras(bundle);
                   intent.setClass(mContext, RequestAlertUserEditActivity.class);
                   ((Activity) mContext).startActivityForResult(intent, 101);
			}
		});
		
		
		return view;

	}

	@Override
	public long getHeaderId(int position) {
		// The formatted deadline has '-', ' ' and ':' removed and is parsed as a long, so a value
		// in the form YYYY-MM-DD hh:mm becomes YYYYMMDDhhmm. Items with the same deadline share
		// one header, and all items without a reply date share id -1.
		return getItem(position).getReplyDate() != null ? Long.parseLong(hourAdapter.getDateTime(getItem(position).getReplyDate())
				.replaceAll("-", "")
				.replace(" ", "")
				.replace(":", "")) : -1;
	}
}
