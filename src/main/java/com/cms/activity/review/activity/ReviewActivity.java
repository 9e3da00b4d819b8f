/*
 * Shows the approval home screen: a header bar, four text entries with badges that open
 * MyApprovalActivity in different list modes, and a grid of approval templates loaded from the
 * server. onCreate binds the views, wires the listeners, then starts LoadreviewActivity on a
 * thread pool. That task sends one XMPP IQ request, waits for the reply matched by packet ID, and
 * hands the items back to the UI thread. onPostExecute takes the first item's settings, saves that
 * item under the key "approval", maps each setting's icon string to a drawable and fills the grid.
 * Tapping a grid cell starts StartApprovalActivity for a result, and any message it returns is
 * shown in a tip popup.
 */
package com.cms.activity.review.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.review.adapter.ReviewMainAdapter;
import com.cms.activity.review.adapter.ReviewMainAdapter.ReviewFuncInfo;
import com.cms.activity.tasks.NotificationsManager;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.BadgeView;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.UIHeaderBarView.OnNavigationButtonClickListener;
import com.cms.common.SerializableUtils;
import com.cms.common.ThreadUtils;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.XmppManager.XmppParams;
import com.cms.xmpp.packet.ReviewMainIconPacket;
import com.cms.xmpp.packet.model.ReviewMainIconInfo;
import com.cms.xmpp.packet.model.ReviewMainIconsSetInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class ReviewActivity extends BaseFragmentActivity {
	/**
	 * Extra key under which the list mode is passed to MyApprovalActivity. The string constants
	 * after it are the icon keys matched in onPostExecute to pick each grid cell's drawable.
	 */
	public static final String MODULE_TYPE = "moduletype";
	public static final String MODULE_DEFAULT = "default";
	public static final String MODULE_VISIT = "canguan";
	public static final String MODULE_LEAVE = "chucai";
	public static final String MODULE_OVERTIME = "jiaban";
	public static final String MODULE_ORDER = "dinghuo";
	public static final String MODULE_BORROW = "jiekuan";
	public static final String MODULE_GOOUT = "waichu";
	public static final String MODULE_SPORTS = "huodong";
	public static final String MODULE_CAR = "yongche";
	public static final String MODULE_SEAL = "yongyin";
	public static final String MODULE_OFFWORK = "qingjia";
	public static final String MODULE_BUY = "caigou";
	public static final String MODULE_GETSOMETHING = "tihuo";
	public static final String MODULE_SOMETHING = "lingyong";
	public static final String MODULE_WIPEDOUT = "baoxiao";
	public static final String MODULE_OFFICIAL = "zhuanzheng";
	/**
	 * Int list modes sent under MODULE_TYPE. The values are not consecutive (0, 5, 3, 4), so they
	 * must be compared by constant, never used as indexes.
	 */
	public static final int MODULE_MYALL = 0;// 我的全部
	public static final int MODULE_MYAPPROVAL = 5;// 我的待审
	public static final int MODULE_MYAPPLY = 3;// 我的申请
	public static final int MODULE_MYCOPY = 4;// 知会我

	private Context mContext;
	private UIHeaderBarView mHeader;
	private ProgressBar loading_ProgressBar;
	private GridView gv_review_myfunc;
	private TextView tv_review_me, tv_review_all, tv_review_apply,
			tv_review_copy;

	/**
	 * mReviewModuleFuncList is filled in grid order, so a grid position indexes it directly.
	 * modeList holds the settings of the first result item it was built from.
	 */
	private BroadcastReceiver mBroadcastReceiver;
	private ReviewMainAdapter mFuncAdapter;
	private List<ReviewMainIconsSetInfo> modeList;
	private List<ReviewFuncInfo> mReviewModuleFuncList;
	/**
	 * Each badge wraps one of the four text views, but this class only ever sets a count on myAll.
	 */
	private BadgeView myAll, myApproval, myApply, myCopyFrom;
	private LoadreviewActivity loadreviewActivity;
	/**
	 * Request code for StartApprovalActivity, matched again in onActivityResult.
	 */
	private int STARTAPPROVAL = 6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_review_main);

		mContext = this;

		// initView must run first because initEvent sets listeners on the views it assigns, and
		// the badge refresh at the end of initEvent writes to myAll.
		initView();
		initEvent();

		// Started after the views exist because onPreExecute and onPostExecute touch the progress
		// bar and the grid. The reference is kept so onDestroy can cancel the task.
		loadreviewActivity = new LoadreviewActivity();
		loadreviewActivity.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}

	/** 初始化布局 */
	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		loading_ProgressBar = (ProgressBar) findViewById(R.id.loading_progressbar);
		gv_review_myfunc = (GridView) findViewById(R.id.gv_review_myfunc);
		tv_review_all = (TextView) findViewById(R.id.review_all_tv);
		tv_review_me = (TextView) findViewById(R.id.review_me_tv);
		tv_review_apply = (TextView) findViewById(R.id.review_apply_tv);
		tv_review_copy = (TextView) findViewById(R.id.review_copy_tv);

		myAll = new BadgeView(this, tv_review_all);
		myApproval = new BadgeView(this, tv_review_me);
		myApply = new BadgeView(this, tv_review_apply);
		myCopyFrom = new BadgeView(this, tv_review_copy);
	}

	/** 初始化事件 */
	private void initEvent() {
		mHeader.setOnButtonClickListener(new OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View view) {
				// finish comes before overridePendingTransition so the exit uses these animations:
				// none for the screen underneath and out_of_right for this one.
				ReviewActivity.this.finish();
				ReviewActivity.this.overridePendingTransition(R.anim.none,
						R.anim.out_of_right);
			}

			// The next and last header buttons do nothing on this screen.
			@Override
			public void onButtonNextClick(View view) {

			}

			@Override
			public void onButtonLastClick(View view) {

			}
		});

		gv_review_myfunc
				.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// position indexes mReviewModuleFuncList, built in the same order as the
						// adapter's list, so the clicked cell and its data match. Before a
						// successful load the grid has no adapter and no cells to click.
						Intent intent = new Intent();
						intent.putExtra("flowid",
								mReviewModuleFuncList.get(position).funcId);
						intent.putExtra("templateid",
								mReviewModuleFuncList.get(position).templateid);
						intent.putExtra("des",
								mReviewModuleFuncList.get(position).des);
						intent.putExtra("icon",
								mReviewModuleFuncList.get(position).funcIcon);
						intent.putExtra("funcName",
								mReviewModuleFuncList.get(position).funcName);
						intent.setClass(mContext, StartApprovalActivity.class);
						// Started for a result so the message StartApprovalActivity sends back can
						// be shown here.
						startActivityForResult(intent, STARTAPPROVAL);
					}
				});

		OnClickListener onClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// One listener serves all four text views, and the view id picks the mode. For
				// example, tapping review_me_tv sends MODULE_TYPE = 5 (MODULE_MYAPPROVAL).
				int id = v.getId();
				Intent intent = null;
				switch (id) {
				case R.id.review_all_tv:
					intent = new Intent(ReviewActivity.this,
							MyApprovalActivity.class);
					intent.putExtra(MODULE_TYPE, MODULE_MYALL);
					break;

				case R.id.review_me_tv:
					intent = new Intent(ReviewActivity.this,
							MyApprovalActivity.class);
					intent.putExtra(MODULE_TYPE, MODULE_MYAPPROVAL);
					break;

				case R.id.review_apply_tv:
					intent = new Intent(ReviewActivity.this,
							MyApprovalActivity.class);
					intent.putExtra(MODULE_TYPE, MODULE_MYAPPLY);
					break;

				case R.id.review_copy_tv:
					intent = new Intent(ReviewActivity.this,
							MyApprovalActivity.class);
					intent.putExtra(MODULE_TYPE, MODULE_MYCOPY);
					break;
				default:
					break;
				}
				startActivity(intent);
			}

		};
		tv_review_all.setOnClickListener(onClickListener);
		tv_review_me.setOnClickListener(onClickListener);
		tv_review_apply.setOnClickListener(onClickListener);
		tv_review_copy.setOnClickListener(onClickListener);

		// Reads the badge count from the launching intent once, when the screen is created.
		refurbishNotificationBroadCastReceiver();
	}

	/**
	 * Loads the template grid. The String params are unused. collector is a field so onCancelled
	 * can release a request that is still waiting.
	 */
	class LoadreviewActivity extends
			AsyncTask<String, Void, List<ReviewMainIconInfo>> {
		private PacketCollector collector = null;

		@Override
		protected void onCancelled() {
			// collector is still null if the task is cancelled before loadDailyInfo has created
			// it.
			if (collector != null) {
				collector.cancel();
			}
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			XmppManager xmppManager = XmppManager.getInstance();
			// The check only shows a toast. doInBackground still runs and checks the connection
			// again after xmppPreExecute.
			if (!xmppManager.isConnected() || !xmppManager.isAuthenticated()) {
				Toast.makeText(getApplication(), "服务器已断开连接!", Toast.LENGTH_SHORT).show();
			}
			loading_ProgressBar.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected List<ReviewMainIconInfo> doInBackground(String... params) {
			// Starts empty, so onPostExecute gets an empty list instead of null when the
			// connection is down or the request fails.
			List<ReviewMainIconInfo> dailyList = new ArrayList<ReviewMainIconInfo>();

			XmppManager xmppManager = XmppManager.getInstance();
			XmppParams xmppParams = new XmppParams();
			// Called before the connection check, so the check below sees the connection state
			// after this call.
			xmppManager.xmppPreExecute(xmppParams);

			if ((xmppManager.isConnected())
					&& (xmppManager.isAuthenticated())) {
				XMPPConnection conn = xmppManager.getConnection();

				List<ReviewMainIconInfo> srcDailyList = loadDailyInfo(conn);

				// loadDailyInfo returns null on an error reply, a timeout or an exception. Null
				// and empty both leave dailyList empty.
				if ((null != srcDailyList) && (srcDailyList.size() > 0)) {
					dailyList.addAll(srcDailyList);
				}
			}

			return dailyList;
		}

		@Override
		protected void onPostExecute(List<ReviewMainIconInfo> result) {
			// The progress bar is hidden on every result. On an empty result the grid keeps no adapter.
			loading_ProgressBar.setVisibility(View.GONE);
			if ((result != null) && (result.size() > 0)) {
				// Only the first item is used. With result [A, B], the grid comes from A's
				// settings and only A is saved.
				modeList = result.get(0).getList_setting();
				// The cast assumes the item is Serializable. It is stored under the key
				// "approval".
				SerializableUtils.save("approval", (Serializable) result.get(0));
				loading_ProgressBar.setVisibility(View.GONE);
				mReviewModuleFuncList = new ArrayList<ReviewFuncInfo>();
				String icon = "";
				ReviewFuncInfo mFuncInfo;
				// Each setting becomes one grid cell in the same order. The icon string only
				// chooses the drawable; the flow id, template id, title and description are copied
				// through unchanged.
				for (ReviewMainIconsSetInfo reviewMainIconsSetInfo : modeList) {
					icon = reviewMainIconsSetInfo.getIcon();
					switch (icon) {
					// MODULE_DEFAULT and any unmatched icon both get selector_ico_public. For
					// example, "caigou" (MODULE_BUY) maps to selector_ico_buy, while an icon
					// string not listed falls to the default branch.
					case MODULE_DEFAULT:
						mFuncInfo = ReviewFuncInfo.newInstance(
								reviewMainIconsSetInfo.getFlowId(),
								reviewMainIconsSetInfo.getTemplateId(),
								reviewMainIconsSetInfo.getTitle(),
								R.drawable.selector_ico_public,
								reviewMainIconsSetInfo.getDescribe());
						break;
					case MODULE_VISIT:
						mFuncInfo = ReviewFuncInfo.newInstance(
								reviewMainIconsSetInfo.getFlowId(),
								reviewMainIconsSetInfo.getTemplateId(),
								reviewMainIconsSetInfo.getTitle(),
								R.drawable.selector_ico_visit,
								reviewMainIconsSetInfo.getDescribe());
						break;
					case MODULE_LEAVE:
						mFuncInfo = ReviewFuncInfo.newInstance(
								reviewMainIconsSetInfo.getFlowId(),
								reviewMainIconsSetInfo.getTemplateId(),
								reviewMainIconsSetInfo.getTitle(),
								R.drawable.selector_ico_leave,
								reviewMainIconsSetInfo.getDescribe());
						break;
					case MODULE_OVERTIME:
						mFuncInfo = ReviewFuncInfo.newInstance(
								reviewMainIconsSetInfo.getFlowId(),
								reviewMainIconsSetInfo.getTemplateId(),
								reviewMainIconsSetInfo.getTitle(),
								R.drawable.selector_ico_overtime,
								reviewMainIconsSetInfo.getDescribe());
						break;
					case MODULE_ORDER:
						mFuncInfo = ReviewFuncInfo.newInstance(
								reviewMainIconsSetInfo.getFlowId(),
								reviewMainIconsSetInfo.getTemplateId(),
								reviewMainIconsSetInfo.getTitle(),
								R.drawable.selector_ico_order,
								reviewMainIconsSetInfo.getDescribe());
						break;
					case MODULE_BORROW:
						mFuncInfo = ReviewFuncInfo.newInstance(
								reviewMainIconsSetInfo.getFlowId(),
								reviewMainIconsSetInfo.getTemplateId(),
								reviewMainIconsSetInfo.getTitle(),
								R.drawable.selector_ico_borrow,
								reviewMainIconsSetInfo.getDescribe());
						break;
					case MODULE_GOOUT:
						mFuncInfo = ReviewFuncInfo.newInstance(
								reviewMainIconsSetInfo.getFlowId(),
								reviewMainIconsSetInfo.getTemplateId(),
								reviewMainIconsSetInfo.getTitle(),
								R.drawable.selector_ico_goout,
								reviewMainIconsSetInfo.getDescribe());
						break;
					case MODULE_SPORTS:
						mFuncInfo = ReviewFuncInfo.newInstance(
								reviewMainIconsSetInfo.getFlowId(),
								reviewMainIconsSetInfo.getTemplateId(),
								reviewMainIconsSetInfo.getTitle(),
								R.drawable.selector_ico_sports,
								reviewMainIconsSetInfo.getDescribe());
						break;
					case MODULE_CAR:
						mFuncInfo = ReviewFuncInfo.newInstance(
								reviewMainIconsSetInfo.getFlowId(),
								reviewMainIconsSetInfo.getTemplateId(),
								reviewMainIconsSetInfo.getTitle(),
								R.drawable.selector_ico_car,
								reviewMainIconsSetInfo.getDescribe());
						break;
					case MODULE_SEAL:
						mFuncInfo = ReviewFuncInfo.newInstance(
								reviewMainIconsSetInfo.getFlowId(),
								reviewMainIconsSetInfo.getTemplateId(),
								reviewMainIconsSetInfo.getTitle(),
								R.drawable.selector_ico_seal,
								reviewMainIconsSetInfo.getDescribe());
						break;
					case MODULE_OFFWORK:
						mFuncInfo = ReviewFuncInfo.newInstance(
								reviewMainIconsSetInfo.getFlowId(),
								reviewMainIconsSetInfo.getTemplateId(),
								reviewMainIconsSetInfo.getTitle(),
								R.drawable.selector_ico_offwork,
								reviewMainIconsSetInfo.getDescribe());
						break;
					case MODULE_BUY:
						mFuncInfo = ReviewFuncInfo.newInstance(
								reviewMainIconsSetInfo.getFlowId(),
								reviewMainIconsSetInfo.getTemplateId(),
								reviewMainIconsSetInfo.getTitle(),
								R.drawable.selector_ico_buy,
								reviewMainIconsSetInfo.getDescribe());
						break;
					case MODULE_GETSOMETHING:
						mFuncInfo = ReviewFuncInfo.newInstance(
								reviewMainIconsSetInfo.getFlowId(),
								reviewMainIconsSetInfo.getTemplateId(),
								reviewMainIconsSetInfo.getTitle(),
								R.drawable.selector_ico_getsomething,
								reviewMainIconsSetInfo.getDescribe());
						break;
					case MODULE_SOMETHING:
						mFuncInfo = ReviewFuncInfo.newInstance(
								reviewMainIconsSetInfo.getFlowId(),
								reviewMainIconsSetInfo.getTemplateId(),
								reviewMainIconsSetInfo.getTitle(),
								R.drawable.selector_ico_something,
								reviewMainIconsSetInfo.getDescribe());
						break;
					case MODULE_WIPEDOUT:
						mFuncInfo = ReviewFuncInfo.newInstance(
								reviewMainIconsSetInfo.getFlowId(),
								reviewMainIconsSetInfo.getTemplateId(),
								reviewMainIconsSetInfo.getTitle(),
								R.drawable.selector_ico_wipedout,
								reviewMainIconsSetInfo.getDescribe());
						break;
					case MODULE_OFFICIAL:
						mFuncInfo = ReviewFuncInfo.newInstance(
								reviewMainIconsSetInfo.getFlowId(),
								reviewMainIconsSetInfo.getTemplateId(),
								reviewMainIconsSetInfo.getTitle(),
								R.drawable.selector_ico_official,
								reviewMainIconsSetInfo.getDescribe());
						break;
					// An unrecognized icon key still gets a cell, using the same drawable as
					// MODULE_DEFAULT.
					default:
						mFuncInfo = ReviewFuncInfo.newInstance(
								reviewMainIconsSetInfo.getFlowId(),
								reviewMainIconsSetInfo.getTemplateId(),
								reviewMainIconsSetInfo.getTitle(),
								R.drawable.selector_ico_public,
								reviewMainIconsSetInfo.getDescribe());
						break;
					}
					mReviewModuleFuncList.add(mFuncInfo);
				}
				// A new adapter is built on each successful load and replaces any adapter set
				// before.
				mFuncAdapter = new ReviewMainAdapter(mContext,
						mReviewModuleFuncList);
				gv_review_myfunc.setAdapter(mFuncAdapter);
			}
			super.onPostExecute(result);
		}

		/**
		 * Sends one request carrying a single item with val set to 1. It then waits up to Smack's
		 * packet reply timeout for the reply whose packet ID matches. It returns the reply's
		 * items, or null on timeout, exception or an ERROR reply.
		 */
		private List<ReviewMainIconInfo> loadDailyInfo(XMPPConnection conn) {
			ReviewMainIconPacket packet = new ReviewMainIconPacket();
			ReviewMainIconInfo reviewMainIconInfo = new ReviewMainIconInfo();
			reviewMainIconInfo.setVal(1);
			packet.addItem(reviewMainIconInfo);

			IQ respPacket = null;
			try {
				// The collector is registered before sendPacket so a fast reply cannot arrive
				// before anything is listening for its ID.
				collector = conn
						.createPacketCollector(new PacketIDFilter(packet
								.getPacketID()));

				conn.sendPacket(packet);

				// nextResult blocks until a matching packet arrives or the timeout passes, and
				// returns null on timeout.
				respPacket = (IQ) collector.nextResult(SmackConfiguration
						.getPacketReplyTimeout());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs after a reply, a timeout or an exception alike, so the collector stops
				// gathering packets in every case.
				if (collector != null) {
					collector.cancel();
				}
			}

			// Timeouts and ERROR replies both give null. The cast relies on the reply having been
			// parsed as a ReviewMainIconPacket.
			if ((null != respPacket)
					&& (IQ.IqType.ERROR != respPacket.getType())) {
				packet = (ReviewMainIconPacket) respPacket;
				return packet.getItems();
			} else {
				return null;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// cancel(true) may interrupt the background thread. onCancelled is then called directly so
		// the collector is cancelled right away, without waiting for the framework to deliver the
		// cancellation.
		if (loadreviewActivity != null) {
			loadreviewActivity.cancel(true);
			loadreviewActivity.onCancelled();
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A tip is shown only when both the request code and StartApprovalActivity.resultCode
		// match. It displays the returned "info" text with the error icon.
		if (requestCode == STARTAPPROVAL) {
			if (resultCode == StartApprovalActivity.resultCode) {
				String info = data.getStringExtra("info");
				DialogUtils.showTips(getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_error, info);
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Bundle.getInt returns 0 when "num" is missing, so no badge is set in that case. Only a
	 * positive count is shown, and only on the "all" entry.
	 */
	public void refurbishNotificationBroadCastReceiver() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			int num = bundle.getInt("num");
			if (num > 0) {
				NotificationsManager.setViewBadge(num, myAll);
			}
		}
	}
}
