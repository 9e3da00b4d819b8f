/*
 * Shows the comments on a daily, each with the poster's avatar, name, time and text, and lets the
 * current user edit or delete their own comments. The current user's id is read from XmppManager
 * once in the constructor and compared with each item's commentUserId in fillView to show the
 * button bar. Edit opens DailyAddCommentActivity; delete asks for confirmation and then runs
 * DeleteDailyTask. That task sends a delete IQ over XMPP, removes the local rows only on a
 * non-error reply, and broadcasts a refresh. The context must be a FragmentActivity, since the
 * click and task code cast it to Activity and FragmentActivity.
 */
package com.cms.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.activity_daily.DailyAddCommentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.common.ThreadUtils;
import com.cms.db.DBHelper;
import com.cms.db.IDailyCommentProvider;
import com.cms.db.IDailyProvider;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.DailyPacket;
import com.cms.xmpp.packet.model.DailyInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class DailyChildCommentAdapter extends BaseAdapter<DailyInfo,DailyChildCommentAdapter.DailyChildHolder>
{
	private Calendar currentSelectedDate;
	/**
	 * Passed unchanged to the edit screen as the "daily_date" extra, so the owner sets it before
	 * any row is clicked.
	 */
	private String currentDate;
	private SimpleDateFormat formatDate = new SimpleDateFormat("yyyy年MM月dd日 EEEE", Locale.getDefault());
	private SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm", Locale.getDefault());
	private SimpleDateFormat commonformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	private Drawable defaultAvatorMan = null;
	private Drawable defaultAvatorWoman = null;
	private Context context;

	private RequestStateAdapter.OnLoadingBtnClickListener loadingBtnClickListener;
	private Drawable defaultNull;

	public RequestStateAdapter.OnLoadingBtnClickListener getLoadingBtnClickListener() {
		return loadingBtnClickListener;
	}

	public void setLoadingBtnClickListener(RequestStateAdapter.OnLoadingBtnClickListener loadingBtnClickListener) {
		this.loadingBtnClickListener = loadingBtnClickListener;
	}

	public String getCurrentDate() {
		return currentDate;
	}

	public void setCurrentDate(String currentDate) {
		this.currentDate = currentDate;
	}

	public Calendar getCurrentSelectedDate() {
		return currentSelectedDate;
	}

	public void setCurrentSelectedDate(Calendar currentSelectedDate) {
		this.currentSelectedDate = currentSelectedDate;
	}

	/**
	 * The three default avatars are loaded once here, so fillView does not look up the resources
	 * on every row.
	 */
	public DailyChildCommentAdapter(Context context) {
		super(context);
		this.context=context;

		iSelftUserId=XmppManager.getInstance().getUserId();
		defaultAvatorMan = context.getResources().getDrawable(R.drawable.sex_man_default);
		defaultAvatorWoman = context.getResources().getDrawable(R.drawable.sex_woman_default);
		defaultNull=context.getResources().getDrawable(R.drawable.sex_null);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}
	/**
	 * Current user's XMPP id, fixed at construction and not refreshed later.
	 */
	private int iSelftUserId;
	private int toUserId;

	public int getToUserId() {
		return toUserId;
	}

	public void setToUserId(int toUserId) {
		this.toUserId = toUserId;
	}

	@Override
	protected View getView(int position) {
		// Each call inflates a new row and caches its child views in a DailyChildHolder stored as
		// the view's tag.
		DailyChildHolder holder = new DailyChildHolder();

		View view = mInflater.inflate(R.layout.activity_daily_child_comment_item, null);
		holder.photo_iv = (ImageView)view.findViewById(R.id.photo_iv);
		holder.username_tv = (TextView)view.findViewById(R.id.username_tv);
		holder.daily_date_tv = (TextView)view.findViewById(R.id.daily_date_tv);
		holder.daily_content_tv = (TextView)view.findViewById(R.id.daily_content_tv);
		holder.delete_btn=(TextView) view.findViewById(R.id.delete_btn);

		holder.edit_btn=(TextView) view.findViewById(R.id.edit_btn);
		holder.btn_content_ll=(LinearLayout) view.findViewById(R.id.btn_content_ll);

		view.setTag(holder);
		return view;
	}

	@Override
	protected void fillView(DailyChildHolder holder, DailyInfo info, int position)
	{
		holder.username_tv.setText(info.getUserName());
		holder.daily_date_tv.setText(info.getCreateTime());
		holder.daily_content_tv.setText(info.getContent());
		// A non-blank avatar name gets ".90.png" appended before loading, so "u12" becomes
		// "u12.90.png", and sex is passed along. Otherwise the placeholder follows sex: 2 gives
		// the woman image, 1 the man image, and any other value the neutral one.
		if(info.getAvator()!=null&&!info.getAvator().trim().equals(""))
		{
			loadUserImageHeader(info.getAvator()+".90.png", holder.photo_iv,info.getSex());
		}
		else
		{
			if(info.getSex()==2)
			{
				holder.photo_iv.setImageDrawable(this.defaultAvatorWoman);
			}
			else if(info.getSex()==1)
			{
				holder.photo_iv.setImageDrawable(this.defaultAvatorMan);
			}
			else
			{
				holder.photo_iv.setImageDrawable(this.defaultNull);
			}
		}

		// Hidden first, so the bar's visibility depends only on this item and not on what the row
		// showed before.
		holder.btn_content_ll.setVisibility(View.GONE);

		// Only the author of the comment may edit or delete it
		if(info.getCommentUserId()==iSelftUserId)
		{
			holder.btn_content_ll.setVisibility(View.VISIBLE);
		}

		// The listeners are recreated on every fill so they capture the current item.
		holder.edit_btn.setOnClickListener(new View.OnClickListener() 
		{

			@Override
			public void onClick(View v)
			{
				Intent intent=new Intent();
				intent.setClass(context, DailyAddCommentActivity.class);
				// The whole item goes in the intent, and "comment_toid" gets getUserId rather than
				// the comment author's id.
				intent.putExtra("intent_dailyinfo",info);
				intent.putExtra("comment_toid",info.getUserId());

				intent.putExtra("daily_date",currentDate);
				context.startActivity(intent);
				((Activity)context).overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
			}
		});

		holder.delete_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The task runs only from the dialog's submit callback.
				DialogTitleWithContent.getInstance("提示", "是否要删除该条批示信息？", new DialogTitleWithContent.OnSubmitClickListener()
				{
					@Override
					public void onSubmitClick()
					{
						// The daily id is passed, and doInBackground uses that same id for the
						// remote delete and both local deletions.
						new DeleteDailyTask().executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR, info.getDailyId());
					}
				}).show(((FragmentActivity)context).getSupportFragmentManager(),"DialogFragmentChat");
			}
		});

	}

	class DailyChildHolder{
		public ImageView photo_iv;
		public TextView username_tv;
		public TextView daily_date_tv;
		public TextView daily_content_tv;
		public TextView delete_btn;
		public TextView edit_btn;
		public LinearLayout btn_content_ll;

		ViewGroup content_container;
		ViewGroup loading_container;
		TextView loading_text;
		ProgressBar loading_progressbar;
	}

	/**
	 * Runs on ThreadUtils.DUAL_THREAD_EXECUTOR. The progress dialog is shown before the work and
	 * dismissed after it on the main thread, and the boolean result picks the success or failure
	 * tip.
	 */
	private class DeleteDailyTask extends AsyncTask<Long, Void,Boolean>
	{
		private CProgressDialog mProgressView;
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			mProgressView=new CProgressDialog(context);
			mProgressView.setMsg("正在删除...");
			mProgressView.show();
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);
			mProgressView.dismiss();
			if(result)
			{
				DialogUtils.showTips(((FragmentActivity)context).getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success , "删除成功！");
				// The refresh broadcast goes out 1000 ms after the success tip appears.
				new Handler().postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						Intent intent = new Intent("ACTION_DAIL_COMMENT_LIST_REFRESH");
						context.sendBroadcast(intent);
					}
				}, 1000);
			}
			else
			{
				DialogUtils.showTips(((FragmentActivity)context).getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error , "删除失败！");
			}
		}

		@Override
		protected Boolean doInBackground(Long... params)
		{
			boolean isSuccess=false;
			XmppManager xmpp = XmppManager.getInstance();
			// Prepares the connection first; if it is still not both connected and authenticated,
			// the task fails without sending anything.
			xmpp.xmppPreExecute(new XmppManager.XmppParams());
			if(!xmpp.isConnected() || !xmpp.isAuthenticated())
			{
				isSuccess=false;
			}
			else
			{
				DailyPacket daily_packet = new DailyPacket();
				daily_packet.setType(IQ.IqType.SET);
				daily_packet.setDailyId(params[0]);
				daily_packet.setIsDel(1);

				XMPPConnection con = xmpp.getConnection();
				// The collector, filtered on this packet's id, is created before the send, so a
				// reply cannot arrive before anything is listening for it.
				PacketCollector collector = con.createPacketCollector(new PacketIDFilter(daily_packet.getPacketID()));
				con.sendPacket(daily_packet);
				// Waits up to Smack's packet reply timeout. A timeout returns null and counts as
				// failure, and the collector is cancelled either way.
				IQ response = (IQ)collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				collector.cancel();
				if(response==null || response.getType()==IQ.IqType.ERROR)
				{
					isSuccess=false;
				}
				else
				{
					// Any reply that is not an error counts as success. Only then are the local
					// daily and its comments removed.
					IDailyProvider mIDailyProvider=DBHelper.getInstance().getProvider(IDailyProvider.class);
					mIDailyProvider.deleteDaily(params[0]);
					IDailyCommentProvider mIDailyCommentProvider=DBHelper.getInstance().getProvider(IDailyCommentProvider.class);
					mIDailyCommentProvider.deleteDailyComment(params[0]);
					isSuccess=true;
				}
			}
			return isSuccess;
		}
	}
}
