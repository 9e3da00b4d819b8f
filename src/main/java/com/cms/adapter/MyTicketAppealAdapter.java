/*
 * Shows a user's ticket appeal records as list rows and submits new appeal content over XMPP. The
 * base adapter's getView and fillView hooks build each row and then fill it: getView inflates the
 * row and stores a holder as its tag, and fillView writes one TicketAppealInfoImpl's date, text,
 * penalty percentage, user name and avatar into that holder. The inner ApplealContentTask sends
 * the appeal as an IQ SET packet and waits for the reply. On success it stores the appeal and the
 * ticket's new appeal state in the local database. It then shows a tip and refreshes the list set
 * through setAppeals_lv.
 */
package com.cms.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.JumpImageView;
import com.cms.base.widget.TouchXYRelativeLayout;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.DBHelper;
import com.cms.db.ITicketAppealProvider;
import com.cms.db.ITicketProvider;
import com.cms.db.model.TicketAppealInfoImpl;
import com.cms.db.model.TicketInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.TicketAppealPacket;
import com.cms.xmpp.packet.model.TicketAppealInfo;
import com.cms.xmpp.packet.model.TicketAppealState;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * List adapter for TicketAppealInfoImpl rows; the default avatar drawables are loaded once in the
 * constructor and reused for every row.
 */
@Deprecated
public class MyTicketAppealAdapter extends
		BaseAdapter<TicketAppealInfoImpl, MyTicketAppealAdapter.TicketAppealItemHolder> {
	/**
	 * Refreshed by ApplealContentTask after a successful submit, so it must be set before such a
	 * task finishes.
	 */
	private PullToRefreshListView appeals_lv;
	/**
	 * 头像大小
	 */
	private final int iAvatorSize = 90;
	private int userId;
	private int ticketState;
	private Drawable defaultAvatorMan = null;
	private Drawable defaultAvatorWoman = null;
	private final ImageFetcher mImageFetcher;
	/**
	 * Reassigned in fillView for each row to the sex-matched default, so between calls it holds
	 * the choice for the last filled row.
	 */
	private Drawable mDefaultAvator;
	private Drawable defaultNull;
	/**
	 * Read once at construction from XmppManager, so it reflects the user logged in at that time.
	 */
	private int iSelfUserId;
	private int showEditBtnId;
	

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

	public int getTicketState() {
		return ticketState;
	}

	public void setTicketState(int ticketState) {
		this.ticketState = ticketState;
	}

	public PullToRefreshListView getAppeals_lv() {
		return appeals_lv;
	}

	public void setAppeals_lv(PullToRefreshListView appeals_lv) {
		this.appeals_lv = appeals_lv;
	}

	public MyTicketAppealAdapter(FragmentActivity context) {
		super(context);
		mImageFetcher = ImageFetcherFectory.getHttpImageFetcher(context);
		mDefaultAvator = context.getResources().getDrawable(
				R.drawable.sex_man_default);
		defaultAvatorMan = context.getResources().getDrawable(
				R.drawable.sex_man_default);
		defaultAvatorWoman = context.getResources().getDrawable(
				R.drawable.sex_woman_default);
		defaultNull = context.getResources().getDrawable(
				R.drawable.sex_null);
		iSelfUserId = XmppManager.getInstance().getUserId();

	}

	/**
	 * Creates a new row view and holder on every call; the root cast requires the layout's root
	 * element to be a TouchXYRelativeLayout.
	 */
	@Override
	protected View getView(int position) {
		TicketAppealItemHolder itemHoolder = new TicketAppealItemHolder();
		View view = mInflater.inflate(R.layout.listview_mybill_appeal_item,
				null);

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
	protected void fillView(TicketAppealItemHolder holder, TicketAppealInfoImpl info,
			int position) {
		// Keeps the first 16 characters, i.e. "yyyy-MM-dd HH:mm" of the stored "yyyy-MM-dd
		// HH:mm:ss.SSS" timestamp; a shorter string throws StringIndexOutOfBoundsException.
		String datetime = info.getCreateDate().substring(0, 16);
		holder.appeal_date_tv.setText(datetime);
		holder.appeal_content_tv.setText(info.getContent());
		// Writes "0" back into the model itself, so a missing percentage stays "0" for later reads
		// too.
		if(Util.isNullOrEmpty(info.getPercents())){
			info.setPercents("0");
		}
		// For example, percents "30" is shown as "按30%执行罚单".
		holder.appeal_percent_tv.setText("按"+info.getPercents()+"%执行罚单");
		holder.username_tv.setText(info.getUserName());
		// 设置默认性别头像
		if (info.getSex() == 2)
			mDefaultAvator = defaultAvatorWoman;
		else if (info.getSex() == 1)
			mDefaultAvator = defaultAvatorMan;
		else
			mDefaultAvator = defaultNull;
		// A stored head path gets the ".130.png" suffix before loading; with no path, the
		// sex-based default chosen above is shown directly.
		if (info.getUserHeadPath() != null) {
			loadUserImageHeader(info.getUserHeadPath() + ".130.png",
					holder.imageview_avator, info.getSex());
		} else {
			holder.imageview_avator.setImageDrawable(mDefaultAvator);
		}
		// The reply user id is a string; a non-numeric value makes parseInt throw
		// NumberFormatException.
		holder.imageview_avator.setUserId(Integer.parseInt(info.getReplyuserid()));

	}
	
	/**
	 * Returns the appeal id of the first row, or 0 when the list is null or empty.
	 */
	public int getAppealId() {
		
		if (mList == null || mList.size() == 0)
			return 0;
		return mList.get(0).getAppealId();
	};
	
	/**
	 * Caches the row's child views so fillView avoids repeated findViewById lookups.
	 */
	class TicketAppealItemHolder {
		public JumpImageView imageview_avator;
		public TextView appeal_date_tv;
		public TextView username_tv;

		public TextView appeal_content_tv;
		public TextView appeal_percent_tv;
		
		public TouchXYRelativeLayout rootView;
	}
	
	/**
	 * Background submit of one appeal; the result is the stored TicketAppealInfoImpl on success
	 * and null on any failure.
	 */
	class ApplealContentTask extends AsyncTask<String, Void, TicketAppealInfoImpl>{

		private PacketCollector collector;
		private CProgressDialog progressDialog;
		private final Context context;
		private final TicketAppealInfoImpl info;
		
		public ApplealContentTask(Context context,TicketAppealInfoImpl info) {
			
			this.info = info;
			this.context = context;
		}
		
		/**
		 * Runs on the shared serial executor, so submits are handled one after another; params[0]
		 * is the content and params[1] the percentage.
		 */
		public void submit(String content,String percent){
			executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR, content,percent);
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new CProgressDialog(context, collector);
			progressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(TicketAppealInfoImpl result) {
			// A non-null result means the server accepted the appeal and the local rows were
			// updated.
			progressDialog.dismiss();
			if (result != null) {
				DialogUtils.showTips(((Activity)context)
						.getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_success, "操作成功");
				appeals_lv.setRefreshing();
				
			}
			else {
				DialogUtils.showTips(((Activity)context)
						.getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_error, "操作失败");
			}
			super.onPostExecute(result);
		}

		@Override
		public void onCancelled() {
			if (collector != null)
				collector.cancel();
			super.onCancelled();
		}

		@Override
		protected TicketAppealInfoImpl doInBackground(String... params) {

			String content = params[0];
			XmppManager xm = XmppManager.getInstance();
			// Gives XmppManager a chance to set up the connection; if it is still not connected
			// and authenticated, the task returns null and shows the failure tip.
			xm.xmppPreExecute(new XmppManager.XmppParams());
			if (xm.isConnected() && xm.isAuthenticated()) {
				XMPPConnection conn = xm.getConnection();
				TicketAppealPacket packet = new TicketAppealPacket();
				packet.setType(IQ.IqType.SET);
				TicketAppealInfo appeal = new TicketAppealInfo();
				appeal.setAppealId(info.getAppealId());
				appeal.setTicketId(info.getTicketId());
				appeal.setAppealcontent(content);	
				appeal.setPercents(params[1]);
				packet.addItem(appeal);
				// The collector is registered before sending, so a fast reply with this packet ID
				// cannot be missed.
				collector = conn.createPacketCollector(new PacketIDFilter(
						packet.getPacketID()));
				IQ response = null;
				try {
					conn.sendPacket(packet);
					// nextResult returns null if no reply arrives within Smack's reply timeout; a
					// thrown exception also leaves response null.
					response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				}
				finally
				{
					// Cancelling unregisters the collector from the connection whether the wait
					// succeeded, timed out or threw.
					if (collector != null)
					{
						collector.cancel();
					}
				}
				// Only a non-error reply counts; it is assumed to be a TicketAppealPacket, and
				// only the first item is read, for the server-assigned appeal id.
				if (response != null && response.getType() != IQ.IqType.ERROR) {
					TicketAppealPacket tpacket = (TicketAppealPacket) response;
					List<TicketAppealInfo> tickAppealInfos = tpacket.getItems();
					if(tickAppealInfos != null && tickAppealInfos.size()>0){
						TicketAppealInfo tickAppealInfo = tickAppealInfos.get(0);
						TicketAppealInfoImpl impl = new TicketAppealInfoImpl();
						impl.setAppealId(tickAppealInfo.getAppealId());

						// Content and percentage come from the request parameters, not from the
						// reply.
						impl.setContent(content);
						int applealState = TicketAppealState.getValue(TicketAppealState.APPEAL);
						impl.setAppealState(applealState);
						impl.setPercents(params[1]);
						// Uses the same pattern that fillView truncates to 16 characters.
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss.SSS",
								Locale.getDefault());
						String appealTime = sdf.format(Calendar.getInstance()
								.getTime());
						impl.setCreateDate(appealTime);
						ITicketAppealProvider ticketAppealProvider = DBHelper
								.getInstance().getProvider(
										ITicketAppealProvider.class);
						// The appeal row is updated first, then the owning ticket is loaded by id
						// and given the same APPEAL state.
						ticketAppealProvider.updateTicketAppeal(impl);
						ITicketProvider ticketProvider =DBHelper
								.getInstance().getProvider(
										ITicketProvider.class);
						TicketInfoImpl ticketInfo = ticketProvider.getTicketById(info.getTicketId());
						ticketInfo.setAppealState(applealState);
						ticketProvider.updateTicket(ticketInfo);
						return impl;
					}
				}
			}
			// Reached when not connected, on no or error reply, or on an empty item list.
			return null;
		
		}
		
	}
}
