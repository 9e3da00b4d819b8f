/*
 * Shows one user's sign check-in records for a chosen date range in a pull-to-refresh list, and
 * passes today's records to the hosting SignNewActivity for its sign button. A query (queryByDate
 * or a pull-down) stores the range in startTime/endTime, clears the list and starts LoadSignsTask.
 * That task sends an XMPP IQ GET, turns each returned marker into a SignData row, loads attachment
 * images and hands the rows to SignNewAdapter on the UI thread. When the query was not "today,
 * state 0", a second RefreshCurrentDaySignsTask fetches today alone for the activity. The range
 * fields, state, dateType, isLoading and itemPosition are shared between the query methods and the
 * tasks, and a new queryByDate cancels the running load first.
 */
package com.cms.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.SignDetailActivity;
import com.cms.activity.SignNewActivity;
import com.cms.adapter.SignNewAdapter;
import com.cms.adapter.SignNewAdapter.SignData;
import com.cms.attachment.Attachment;
import com.cms.attachment.LoadAttachments;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase.Mode;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.ThreadUtils;
import com.cms.common.TimeDateUtil;
import com.cms.db.model.enums.SignNewState;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.SignCheckInPacket;
import com.cms.xmpp.packet.model.SignCheckinInfo;
import com.cms.xmpp.packet.model.SignCheckinInfos;
import com.cms.xmpp.packet.model.SignMarkerInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.IQ.IqType;

public class SignNewFragment extends Fragment {
	/**
	 * Set in onAttach, which runs before onCreate, so the adapter built in onCreate gets the
	 * activity; it is also cast to SignNewActivity when results arrive, so the host must be that
	 * activity.
	 */
	private Context context;
	private SignNewAdapter signAdapter;
	private ProgressBar loading_progressbar;
	private ViewGroup noresultll;
	/**
	 * True while a LoadSignsTask runs and cleared only in its onPostExecute; a pull-down that
	 * arrives while it is true just ends the refresh animation instead of starting a second load.
	 */
	private boolean isLoading;
	/**
	 * Only "down" is ever assigned in this class, so onPostExecute always replaces the rows rather
	 * than appending.
	 */
	private String pullType = "down";
	private LoadSignsTask loadSignsTask;
	private PullToRefreshListView sign_listview;
	private RefreshCurrentDaySignsTask refreshCurrentDaySignsTask;
	/**
	 * Range bounds sent to the server, written by the query methods on the UI thread and read by
	 * LoadSignsTask in the background.
	 */
	private String startTime;
	private String endTime;
	private TimeDateUtil timeDateUtil = new TimeDateUtil();
	/**
	 * List position to scroll to after the next completed load; set by refreshSigns and reset to 0
	 * once applied.
	 */
	private int itemPosition;
	/**
	 * Used on the UI thread in queryByDate for the "today" range; the background task builds its
	 * own formatter.
	 */
	public static final SimpleDateFormat FORMAT_DATE = new SimpleDateFormat(
			"yyyy-MM-dd", Locale.getDefault());

	private int mUserId;
	private String mUserName;
	private String mAvatar;
	private int mSex;
	/**
	 * Range selector from queryByDate, where 7 means today and 8 a custom range; together with
	 * state it decides whether onPostExecute needs a separate today query.
	 */
	private int dateType;
	private int state;

	public final String TIME = "time";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.mUserId = XmppManager.getInstance().getUserId();
		mUserId = getArguments().getInt("userId");
		mUserName = getArguments().getString("mUserName");
		mAvatar = getArguments().getString("mAvatar");
		mSex = getArguments().getInt("mSex", 0);
		// The adapter exists before any view, so onCreateView can attach it; it carries the
		// queried user id for its rows.
		signAdapter = new SignNewAdapter((FragmentActivity) context);
		signAdapter.mUserId = mUserId;
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_sign_new, container,
				false);
		sign_listview = (PullToRefreshListView) view
				.findViewById(R.id.sign_listview);
		// Pulling stays disabled until a load finishes; LoadSignsTask.onPostExecute switches the
		// mode to PULL_FROM_START.
		sign_listview.setMode(Mode.DISABLED);
		sign_listview.setAdapter(signAdapter);
		loading_progressbar = (ProgressBar) view
				.findViewById(R.id.loading_progressbar);
		loading_progressbar.setVisibility(View.GONE);
		noresultll = (ViewGroup) view.findViewById(R.id.noresult_ll);
		noresultll.setVisibility(View.GONE);
		((TextView) view.findViewById(R.id.noResult_tv)).setText("暂无数据");
		initEvent();
		return view;
	}

	private void initEvent() {
		sign_listview
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						// 显示最后更新时间
						String time = DateUtils.formatDateTime(context,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(time);
						if (!isLoading) {
							isLoading = true;
							pullType = "down";
							loadSignsTask = new LoadSignsTask();
							loadSignsTask.executeOnExecutor(
									ThreadUtils.THREAD_POOL_EXECUTOR, new String[0]);
						} else {
							sign_listview.onRefreshComplete();
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {

					}
				});
		sign_listview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// List positions run one ahead of adapter indices here, so tapping
						// position 1 opens adapter item 0; that index is what refreshSigns later
						// receives back.
						SignData sd = signAdapter
								.getItem(position - 1);
						Intent i = new Intent(context, SignDetailActivity.class);
						i.putExtra("signData", sd);
						i.putExtra("itemPosition", (position - 1));
						i.putExtra("mUserId", mUserId);
						i.putExtra("mUserName", mUserName);
						i.putExtra("mAvatar", mAvatar);
						i.putExtra("mSex", mSex);
						startActivity(i);
					}
				});
	}

	@Override
	public void onAttach(Activity activity) {
		context = activity;
		super.onAttach(activity);
	}

	/**
	 * Keeps the state from the last call, so this query still uses it. The range counts as a custom
	 * one (dateType 8), so onPostExecute fetches today separately for the sign button.
	 */
	public void queryByDate(String startTime, String endTime) {
		this.startTime = startTime;
		this.endTime = endTime;
		this.dateType = 8;
		noresultll.setVisibility(View.GONE);
		signAdapter.clear();
		signAdapter.notifyDataSetChanged();
		sign_listview.setMode(Mode.DISABLED);
		sign_listview.onRefreshComplete();
		loading_progressbar.setVisibility(View.VISIBLE);
		// cancel(true) stops the old task, and onCancelled is also called directly so its packet
		// collector is cancelled at once. Because AsyncTask skips onPostExecute for a cancelled
		// task, isLoading is set again just below rather than being cleared by the old task.
		if (loadSignsTask != null) {
			loadSignsTask.cancel(true);
			loadSignsTask.onCancelled();
		}
		isLoading = true;
		pullType = "down";
		loadSignsTask = new LoadSignsTask();
		loadSignsTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, new String[0]);
	}

	/**
	 * Picks the range from dateType through TimeDateUtil, then restarts the load; start and end
	 * are read only when dateType is 8. For 7, both bounds equal today's formatted date. A value
	 * outside 1–8 keeps the previous startTime and endTime but still stores the new dateType and
	 * state.
	 */
	public void queryByDate(int dateType, int state, String start, String end) {
		noresultll.setVisibility(View.GONE);
		signAdapter.clear();
		signAdapter.notifyDataSetChanged();
		sign_listview.setMode(Mode.DISABLED);
		sign_listview.onRefreshComplete();
		loading_progressbar.setVisibility(View.VISIBLE);
		/** 本周 */
		if (dateType == 1) {
			startTime = timeDateUtil.getMondayOFWeek();
			endTime = timeDateUtil.getCurrentWeekday();
		}
		/** 上周 */
		else if (dateType == 2) {
			startTime = timeDateUtil.getPreviousWeekday();
			endTime = timeDateUtil.getPreviousWeekSunday();
		}
		/** 下周 */
		else if (dateType == 3) {
			startTime = timeDateUtil.getNextMonday();
			endTime = timeDateUtil.getNextSunday();
		}
		/** 本月 */
		else if (dateType == 4) {
			startTime = timeDateUtil.getFirstDayOfMonth();
			endTime = timeDateUtil.getDefaultDay();
		}
		/** 上月 */
		else if (dateType == 5) {
			startTime = timeDateUtil.getPreviousMonthFirst();
			endTime = timeDateUtil.getPreviousMonthEnd();
		}
		/** 下月 */
		else if (dateType == 6) {
			startTime = timeDateUtil.getNextMonthFirst();
			endTime = timeDateUtil.getNextMonthEnd();
		}
		/** 今天 */
		else if (dateType == 7) {
			Calendar cal = Calendar.getInstance();
			startTime = FORMAT_DATE.format(cal.getTime());
			endTime = startTime;
		}
		/** 自定义日期 */
		else if (dateType == 8) {
			startTime = start;
			endTime = end;
		}

		// Stored after the range so onPostExecute can tell whether this result already covers
		// today with state 0.
		this.dateType = dateType;
		this.state = state;

		if (loadSignsTask != null) {
			loadSignsTask.cancel(true);
			loadSignsTask.onCancelled();
		}
		isLoading = true;
		pullType = "down";
		loadSignsTask = new LoadSignsTask();
		loadSignsTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, new String[0]);
	}

	/**
	 * Adds one to turn an adapter index into a list position, matching the minus one in the click
	 * handler: item 3 becomes position 4. setRefreshing puts the list into its refreshing state,
	 * and the stored position is applied by LoadSignsTask.onPostExecute when a load completes.
	 */
	public void refreshSigns(int itemPosition) {
		this.itemPosition = itemPosition + 1;
		sign_listview.setRefreshing();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The first query is today with state 0, so its result feeds the sign button without the
		// extra today request.
		queryByDate(7, 0, null, null);
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onDestroy() {
		// Both tasks are cancelled with their collectors, so a late onPostExecute does not touch
		// this fragment's views after destruction.
		if (loadSignsTask != null) {
			loadSignsTask.cancel(true);
			loadSignsTask.onCancelled();
		}
		if (refreshCurrentDaySignsTask != null) {
			refreshCurrentDaySignsTask.cancel(true);
			refreshCurrentDaySignsTask.onCancelled();
		}
		super.onDestroy();
	}

	class LoadSignsTask extends
			AsyncTask<String, Void, List<SignNewAdapter.SignData>> {
		/**
		 * The pending reply's collector, kept as a field so onCancelled on the UI thread can
		 * cancel it while doInBackground waits.
		 */
		private PacketCollector collector;

		@Override
		protected void onCancelled() {
			if (collector != null) {
				collector.cancel();
			}
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(List<SignNewAdapter.SignData> result) {
			isLoading = false;
			sign_listview.onRefreshComplete();
			sign_listview.setMode(Mode.PULL_FROM_START);
			loading_progressbar.setVisibility(View.GONE);
			// A null or empty result leaves the rows as they are. Since queryByDate clears them
			// first, that case shows the empty view, while an empty pull-down refresh keeps the
			// old rows.
			if (result != null && result.size() > 0) {
				if (pullType.equals("down")) {
					signAdapter.clear();
				}
				signAdapter.addAll(result);
				signAdapter.notifyDataSetChanged();
			}
			noresultll.setVisibility(View.GONE);
			if (signAdapter.getCount() <= 0) {
				noresultll.setVisibility(View.VISIBLE);
			}

			// Today with state 0 already holds what the activity needs, so the result goes
			// straight to it. Any other range or state starts a separate request for today only.
			if(dateType==7&&state==0){
				((SignNewActivity) context).showSignBtnWhenDataLoaded(result);

			}else{
				refreshCurrentDaySignsTask = new RefreshCurrentDaySignsTask();
				refreshCurrentDaySignsTask.executeOnExecutor(
						ThreadUtils.THREAD_POOL_EXECUTOR, new String[0]);
			}


			sign_listview.setSelection(itemPosition);
			itemPosition = 0;
			super.onPostExecute(result);
		}

		class DescListComparator implements Comparator<SignData> {

			@Override
			public int compare(SignData lhs, SignData rhs) {
				// Orders by ascending sortTime: 900 sorts before 1800.
				return lhs.sortTime - rhs.sortTime;
			}
		}

		@Override
		protected List<SignData> doInBackground(String... params) {

			// attIdsSb gathers the attachment ids of every kept marker as "a,b," for one bulk
			// remote load after parsing.
			List<SignData> signDatas = new ArrayList<SignData>();
			StringBuffer attIdsSb = new StringBuffer();
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
			if (xm.isAuthenticated() && xm.isConnected()) {

				XMPPConnection conn = xm.getConnection();

				SignCheckInPacket signPacket = new SignCheckInPacket();
				signPacket.setType(IqType.GET);

				SignCheckinInfos signsInfo = new SignCheckinInfos();
				signsInfo.setStarttime(startTime);
				signsInfo.setEndtime(endTime);
				signsInfo.setState(state);
				signsInfo.setUserid(mUserId);
				signPacket.addItem(signsInfo);
				// 查询回复
				collector = conn.createPacketCollector(new PacketIDFilter(
						signPacket.getPacketID()));
				IQ response = null;
				try {

					conn.sendPacket(signPacket);

					// Waits up to fifty times Smack's reply timeout: if that were 5000 ms, up to
					// 250000 ms. A timeout yields null and an exception is only printed, and both
					// end with an empty list.
					response = (IQ) collector
							.nextResult(SmackConfiguration
									.getPacketReplyTimeout() * 50);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (collector != null) {
						collector.cancel();
					}
				}

				// Only a non-error reply is read, and only its first item.
				if (response != null && response.getType() != IqType.ERROR) {
					signPacket = (SignCheckInPacket) response;
					if (signPacket.getItemCount() > 0) {
						signsInfo = signPacket
								.getItems().get(0);
						List<SignCheckinInfo> infos = signsInfo
								.getSignCheckins();
						if (infos != null && infos.size() > 0) {
							for (SignCheckinInfo si : infos) {
								// sd holds the day's date and holiday flag for its markers; the
								// rows added to the result are only the marker rows (itemType 2).
								SignData sd = new SignData();
								sd.itemType = 1;
								sd.signdate = si.getCheckinssetusersdata();
								sd.mUserId = mUserId;
								sd.isholiday = si.getIsholiday();
								List<SignMarkerInfo> markers = si
										.getSignsMarkerInfos();
								sd.signMarkerInfos = markers;
								List<SignData> tempDatas = new ArrayList<>();
								List<SignData> signSds = new ArrayList<SignData>();
								for (SignMarkerInfo m : markers) {
									m.setCheckindate(sd.signdate);
									SignData tsd = new SignData();
									tsd.itemType = 2;
									tsd.signdate = si
											.getCheckinssetusersdata();
									tsd.signMarkerInfo = m;
									tsd.mUserId = mUserId;
									// sortTime takes getCheckintime when it is above zero,
									// otherwise getCheckinscheckintime.
									if (m.getCheckintime() > 0) {
										tsd.sortTime = m.getCheckintime();
									} else {
										tsd.sortTime = m
												.getCheckinscheckintime();
									}

									// 放假中
									if (sd.isholiday > 0) {
										// 放假中判断是否在节假日签到的范围内
										// 放假且不在节假日签到范围内，不显示
										if (SignNewState.isSignInState(m
												.getMarkerstate())
												|| m.getIsMatchingHoliday() == 1) {
											tempDatas.add(tsd);
											attIdsSb.append(
													m.getCheckinsattachmentids()).append(
													",");
										}

									} else {
										// Not-yet-signed markers are kept out of the sort and put
										// back at the top of the day's rows afterwards.
										if (m.getMarkerstate() == SignNewState.shangWeiQianDao.value) {
											signSds.add(tsd);
										} else {
											tempDatas.add(tsd);
										}
										attIdsSb.append(
												m.getCheckinsattachmentids()).append(
												",");
									}
								}

								Collections.sort(tempDatas,
										new DescListComparator());

								// 尚未签到在列表顶部
								if (!signSds.isEmpty()) {
									// Inserting at index 0 puts the unsigned markers ahead of the
									// sorted ones, in the order the server sent them.
									tempDatas.addAll(0, signSds);
								}

								signDatas.addAll(tempDatas);
							}
						}
					}
				}
			}

			String attIds = null;
			// Drops the trailing comma, so "4,9," becomes "4,9"; with no kept markers attIds stays
			// null.
			if (attIdsSb.length() > 0) {
				attIds = attIdsSb.substring(0, attIdsSb.length() - 1);
			}
			PacketCollector collector = null;
			// The remote attachment load runs only while still connected, and always before the
			// per-row local lookup below.
			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();
				LoadAttachments.loadRemoteAtts(collector, conn, attIds, 8);
			}
			for (SignData sd : signDatas) {
				// 附件
				if (sd.itemType == 2) {
					// Each marker row's images are read locally by its attachment ids, after the
					// bulk remote load above.
					List<Attachment> fatts = LoadAttachments
							.loadLocalAtts(sd.signMarkerInfo
									.getCheckinsattachmentids());
					sd.imgs = fatts;
				}
			}

			return signDatas;
		}
	}

	class RefreshCurrentDaySignsTask extends
			AsyncTask<String, Void, List<SignNewAdapter.SignData>> {
		/**
		 * Held so onCancelled can cancel the reply wait from the UI thread.
		 */
		private PacketCollector collector;

		@Override
		protected void onCancelled() {
			if (collector != null) {
				collector.cancel();
			}
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(List<SignNewAdapter.SignData> result) {

			((SignNewActivity) context).showSignBtnWhenDataLoaded(result);

			super.onPostExecute(result);
		}

		@Override
		protected List<SignData> doInBackground(String... params) {

			List<SignData> signDatas = new ArrayList<SignData>();
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
			if (xm.isAuthenticated() && xm.isConnected()) {

				XMPPConnection conn = xm.getConnection();

				SignCheckInPacket signPacket = new SignCheckInPacket();
				signPacket.setType(IqType.GET);

				// A fresh formatter instead of FORMAT_DATE, because SimpleDateFormat keeps
				// internal state and this runs off the UI thread.
				Calendar cal = Calendar.getInstance();
				String startTime = new SimpleDateFormat("yyyy-MM-dd",
						Locale.getDefault()).format(cal.getTime());
				String endTime = startTime;

				// Unlike LoadSignsTask, no state is set on this request.
				SignCheckinInfos signsInfo = new SignCheckinInfos();
				signsInfo.setStarttime(startTime);
				signsInfo.setEndtime(endTime);
				signsInfo.setUserid(mUserId);
				signPacket.addItem(signsInfo);

				// 查询回复
				collector = conn.createPacketCollector(new PacketIDFilter(
						signPacket.getPacketID()));
				IQ response = null;
				try {

					conn.sendPacket(signPacket);

					// Waits only the plain reply timeout, not fifty times it.
					response = (IQ) collector
							.nextResult(SmackConfiguration
									.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (collector != null) {
						collector.cancel();
					}
				}

				if (response != null && response.getType() != IqType.ERROR) {
					signPacket = (SignCheckInPacket) response;
					if (signPacket.getItemCount() > 0) {
						signsInfo = signPacket
								.getItems().get(0);
						List<SignCheckinInfo> infos = signsInfo
								.getSignCheckins();
						if (infos != null && infos.size() > 0) {
							for (SignCheckinInfo si : infos) {
								List<SignMarkerInfo> markers = si
										.getSignsMarkerInfos();
								// Every marker of today becomes a row. Unlike LoadSignsTask, there
								// is no holiday filter, no sorting and no attachment lookup.
								for (SignMarkerInfo m : markers) {
									SignData tsd = new SignData();
									tsd.itemType = 2;
									tsd.signMarkerInfo = m;
									tsd.mUserId = mUserId;
									int markerstate = m.getMarkerstate();
									// For yiQianDao, diDianYiChang and wuXiaoQianDao markers,
									// sortTime takes getCheckinscheckintime; for any other state
									// it takes getCheckintime.
									if (markerstate == SignNewState.yiQianDao.value||markerstate ==SignNewState.diDianYiChang.value||markerstate ==SignNewState.wuXiaoQianDao.value) {
										tsd.sortTime = m
												.getCheckinscheckintime();
									} else {
										tsd.sortTime = m.getCheckintime();
									}

									signDatas.add(tsd);
								}

							}
						}
					}
				}
			}

			return signDatas;
		}

	}

}
