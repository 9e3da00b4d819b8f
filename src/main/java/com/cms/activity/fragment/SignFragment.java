/*
 * Shows a pull-to-refresh list of sign-in and sign-out records fetched over XMPP, topped by a row
 * with a sign button, a live clock and the current location. Once the view exists, a location
 * request and a LoadSignsStateTask start; the first state result becomes signButtonData and chains
 * into LoadSignsTask, which queries a 60-day window ending at startTime and pairs each day's
 * records into rows. Pull-down resets the window to today and reloads, while pull-up fetches the
 * next older window. The isLoading flag keeps loads from overlapping, a CheckSignStateThread
 * counts down server-given seconds before rechecking the button state, and TimeThread drives
 * TimeHandler to redraw the clock every second.
 */
package com.cms.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.adapter.SignAdapter;
import com.cms.adapter.SignAdapter.SignData;
import com.cms.adapter.SignAdapter.ViewHolder;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent.OnSubmitClickListener;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase.Mode;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.model.SignInfoImpl;
import com.cms.db.model.enums.SignState;
import com.cms.map.MyLocation;
import com.cms.map.MyLocation.LocationInfo;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.SignPacket;
import com.cms.xmpp.packet.model.SignInfo;
import com.cms.xmpp.packet.model.SignsInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

@Deprecated
public class SignFragment extends Fragment {
	/**
	 * FORMAT_TIME supplies the clock text and the dialog title prefix; FORMAT_DATE parses record
	 * dates when the rows are sorted.
	 */
	public final static SimpleDateFormat FORMAT_TIME = new SimpleDateFormat(
			"HH:mm:ss", Locale.getDefault());
	public static final SimpleDateFormat FORMAT_DATE = new SimpleDateFormat(
			"yyyy-MM-dd", Locale.getDefault());
	/**
	 * Assigned in onAttach, which runs before onCreate, so onCreate can already cast it to
	 * FragmentActivity.
	 */
	private Context context;
	private PullToRefreshListView sign_listview;
	/**
	 * A fresh thread is created in each onResume and stopped in onPause.
	 */
	private TimeThread timeThread;
	private ProgressBar loading_progressbar;
	private TimeHandler timeHandler;
	private LoadSignsTask loadSignsTask;
	private SignAdapter signAdapter;
	private MyLocation myLocation;
	public final String TIME = "time";
	/**
	 * While true, a pull-down goes through LoadSignsStateTask, and a state result replaces
	 * signButtonData instead of updating it; a successful SignTask sets it back to true.
	 */
	private boolean isFirstLoadSignDatas = true;
	/**
	 * Either "down" or "up"; LoadSignsTask reads it in both its background and main-thread steps
	 * to decide whether the top rows are added and whether the adapter is cleared.
	 */
	private String pullType = "down";
	/**
	 * startTime is the later bound of the next query window; LoadSignsTask writes the earlier
	 * bound, 60 days before it, into endTime. For example, with startTime on day D the query
	 * covers D-60 to D, and after a successful load startTime becomes D-60.
	 */
	private Calendar startTime = Calendar.getInstance();
	private Calendar endTime = Calendar.getInstance();
	private MyLocation.LocationInfo mylocationInfo;
	/**
	 * The sign button row is kept across loads, so each pull-down puts the same object back at the
	 * top, and later state results update its fields in place.
	 */
	private SignAdapter.SignData signButtonData;
	/**
	 * Holds countdown threads started by checkSignButtonState; they are stopped by flag and
	 * dropped on pause and before a new countdown starts.
	 */
	private List<CheckSignStateThread> threads = new ArrayList<CheckSignStateThread>();
	private LoadSignsStateTask loadSignsStateTask;
	/**
	 * Set when a pull or a post-sign reload starts a load, and cleared by
	 * LoadSignsTask.onPostExecute or by a failed state load; a pull made while it is set only ends
	 * the refresh animation.
	 */
	private boolean isLoading;
	/**
	 * Becomes true after the first location callback, so a state result rewrites the location text
	 * only once a location attempt has finished.
	 */
	private boolean isLocate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		signAdapter = new SignAdapter((FragmentActivity) context);
		signAdapter.setLocateStr("正在定位...");
		// Each fix is stored for the sign dialog and SignTask; the row shows the address, or the
		// latitude and longitude when the address is empty, or failure text when the fix is null.
		myLocation = new MyLocation(new MyLocation.OnLocationListener() {

			@Override
			public void onLocation(LocationInfo locationInfo) {
				isLocate = true;
				mylocationInfo = locationInfo;
				if (mylocationInfo != null) {
					Log.i(SignFragment.class.getName(),
							mylocationInfo.toString());
					signAdapter.setLocateStr(Util
							.isNullOrEmpty(mylocationInfo.addrStr) ? "纬度:"
							+ mylocationInfo.latLng[0] + ",经度:"
							+ mylocationInfo.latLng[1] : "位置:"
							+ mylocationInfo.addrStr);
				} else {
					signAdapter.setLocateStr("定位失败");
				}
			}

			@Override
			public void onReverseGeoCodeResult(LocationInfo locationInfo) {

			}

			@Override
			public void code(int resultCode, boolean resultSuccess) {

			}

		});
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_sign, container, false);
		sign_listview = (PullToRefreshListView) view
				.findViewById(R.id.sign_listview);
		sign_listview.setMode(Mode.DISABLED);
		sign_listview.setAdapter(signAdapter);
		timeHandler = new TimeHandler(sign_listview);
		loading_progressbar = (ProgressBar) view
				.findViewById(R.id.loading_progressbar);
		initEvent();

		return view;
	}

	private void initEvent() {
		signAdapter
				.setOnSignButtonClickListener(new SignAdapter.OnSignButtonClickListener() {

					@Override
					public void onClick(View v, SignData info) {
						// A missing fix, or either coordinate exactly zero, counts as no fix: the
						// user is told, and a new request is made instead of opening the
						// confirmation dialog.
						if (mylocationInfo == null || mylocationInfo.latLng[0] == 0
								|| mylocationInfo.latLng[1] == 0) {
							Toast.makeText(context, "当前定位失败，正在重新地位...",
									Toast.LENGTH_SHORT).show();
							signAdapter.setLocateStr("正在定位...");
							myLocation.request();
						} else {
							// The dialog title is the current time followed by the action word
							// picked from signButtonState; any other state leaves the word empty.
							String time = FORMAT_TIME.format(new Date());
							String title = "";
							if (info.signButtonState == SignState.SIGN_IN_BTN
									.getValue()) {
								title = "签到";
							} else if (info.signButtonState == SignState.SIGN_OUT_BTN
									.getValue()) {
								title = "签退";
							}
							String msg = "您所在的位置："
									+ mylocationInfo.addrStr + ",确定要"
									+ title + "吗？";
							DialogTitleWithContent dialog = DialogTitleWithContent
									.getInstance(time + title, msg,
											new OnSubmitClickListener() {
										@Override
										public void onSubmitClick() {
											// SignTask reads mylocationInfo when it runs, so it
											// sends whatever fix is current at confirmation time.
											SignTask signTask = new SignTask();
											signTask.executeOnExecutor(
													ThreadUtils.THREAD_POOL_EXECUTOR);
										}
									});
							dialog.show(getChildFragmentManager(),
									"SignFragment");
						}

					}
				});
		signAdapter
				.setOnLocateButtonClickListener(new SignAdapter.OnLocateButtonClickListener() {

					@Override
					public void onClick(View v, SignData info) {
						signAdapter.setLocateStr("正在定位...");
						signAdapter.setEnableLocateBtn(false);
						myLocation.start();
						myLocation.request();
					}
				});
		sign_listview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The label records when this pull-down happened and is shown in the
						// refresh header.
						String label = DateUtils.formatDateTime(context,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Both bounds are reset to now so the window ends today. Until a first
						// state result exists, the load goes through LoadSignsStateTask, which
						// chains into LoadSignsTask on success.
						if (!isLoading) {
							isLoading = true;
							pullType = "down";
							startTime = Calendar.getInstance();
							endTime = Calendar.getInstance();
							if (isFirstLoadSignDatas) {
								loadSignsStateTask = new LoadSignsStateTask();
								loadSignsStateTask
										.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
							} else {
								loadSignsTask = new LoadSignsTask();
								loadSignsTask
										.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
							}
						} else {
							sign_listview.onRefreshComplete();
						}

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// startTime is left alone; after the previous successful load it already
						// holds that load's earlier bound, so this fetches the next older 60 days.
						if (!isLoading) {
							isLoading = true;
							pullType = "up";
							loadSignsTask = new LoadSignsTask();
							loadSignsTask
									.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
						} else {
							sign_listview.onRefreshComplete();
						}
					}
				});
	}

	@Override
	public void onAttach(Activity activity) {
		this.context = activity;
		super.onAttach(activity);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The location request and the state load start only once the view exists, because the
		// task callbacks touch sign_listview and loading_progressbar.
		myLocation.request();
		loadSignsStateTask = new LoadSignsStateTask();
		loadSignsStateTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onDestroy() {
		// onCancelled also runs here, which cancels the task's pending packet collector alongside
		// the cancel request.
		if (loadSignsStateTask != null) {
			loadSignsStateTask.cancel(true);
			loadSignsStateTask.onCancelled();
		}
		if (loadSignsTask != null) {
			loadSignsTask.cancel(true);
			loadSignsTask.onCancelled();
		}
		if (myLocation != null) {
			myLocation.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		// Each countdown loop checks its flag between one-second sleeps, so it ends within about a
		// second without starting a reload.
		for (CheckSignStateThread thread : threads) {
			thread.canStopCheckState = false;
		}
		threads.clear();
		if (timeThread != null) {
			timeThread.stopThread();
		}

		super.onPause();
	}

	/**
	 * Each call starts one countdown thread and registers it in threads so onPause and the next
	 * state result can stop it.
	 */
	private synchronized void checkSignButtonState(long seconds) {
		CheckSignStateThread stateThread = new CheckSignStateThread();
		stateThread.seconds = seconds;
		stateThread.start();
		threads.add(stateThread);
	}

	@Override
	public void onResume() {
		// A new thread is needed on every resume because a Java thread that has finished cannot be
		// started again.
		timeThread = new TimeThread();
		timeThread.start();
		super.onResume();
	}

	/**
	 * Counts down the given seconds, then reloads the sign button state.
	 */
	class CheckSignStateThread extends Thread {
		/**
		 * While true the loop keeps counting; setting it false ends the thread without a reload.
		 */
		public volatile boolean canStopCheckState = true;
		public long seconds;

		@Override
		public void run() {
			// Example: seconds 3 sleeps three times (3, 2, 1, 0), then on the next pass starts a
			// LoadSignsStateTask about three seconds after start. A value of 0 or less reloads at
			// once.
			long remainderSeconds = seconds;
			while (canStopCheckState) {
				if (isInterrupted()) {
					Log.i("SignFragment", "Interrupted checkSignButtonState() method!");
					break;
				}
				try {
					if (remainderSeconds <= 0) {
						canStopCheckState = false;
						// The new task replaces the field so onDestroy cancels the newest state
						// load.
						loadSignsStateTask = new LoadSignsStateTask();
						loadSignsStateTask
								.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
						break;
					} else {
						Thread.sleep(1000);
						remainderSeconds--;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			Log.i("SignFragment", "Logout checkSignButtonState() method!");
		}
	}

	/**
	 * Fetches the sign button state: which action comes next, and a seconds value that drives the
	 * countdown before the next check.
	 */
	class LoadSignsStateTask extends AsyncTask<String, Void, SignData> {
		private PacketCollector collector;

		@Override
		protected void onCancelled() {
			if (this.collector != null) {
				this.collector.cancel();
			}
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(SignData result) {
			// On failure the toast is shown and isLoading cleared; on a first load the spinner is
			// hidden and pulls are enabled so the user can retry by pulling down.
			if (result == null) {
				isLoading = false;
				if (isFirstLoadSignDatas) {
					sign_listview.onRefreshComplete();
					sign_listview.setMode(Mode.BOTH);
					loading_progressbar.setVisibility(View.GONE);
				}
				Toast.makeText(context, "获取数据失败，请检查网络连接!", Toast.LENGTH_SHORT).show();
			} else {
				// The first result is adopted and chains into LoadSignsTask, leaving isLoading set
				// until the list arrives. Later results copy only seconds and state into the
				// existing object, so the row already in the adapter changes on
				// notifyDataSetChanged.
				if (isFirstLoadSignDatas) {
					isFirstLoadSignDatas = false;
					signButtonData = result;
					loadSignsTask = new LoadSignsTask();
					loadSignsTask
							.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
				} else {
					if (signButtonData != null) {
						signButtonData.seconds = result.seconds;
						signButtonData.signButtonState = result.signButtonState;
						signAdapter.notifyDataSetChanged();
					}
				}
				if (signButtonData != null) {
					// A positive count replaces any running countdown, so only the newest one
					// schedules the next state reload.
					if (signButtonData.seconds > 0) {
						for (CheckSignStateThread thread : threads) {
							thread.canStopCheckState = false;
						}
						threads.clear();
						checkSignButtonState(signButtonData.seconds);
					}
					// Before any location callback, the adapter keeps its "locating" text.
					if (isLocate) {
						if (mylocationInfo != null) {
							signAdapter
									.setLocateStr(Util
											.isNullOrEmpty(mylocationInfo.addrStr) ? "纬度:"
											+ mylocationInfo.latLng[0]
											+ ",经度："
											+ mylocationInfo.latLng[1]
											: "您所在的位置：" + mylocationInfo.addrStr);
						} else {
							signAdapter.setLocateStr("定位失败");
						}
					}
				}
				super.onPostExecute(result);
			}
		}

		@Override
		protected SignData doInBackground(String... params) {
			XmppManager xm = XmppManager.getInstance();
			// xmppPreExecute runs before the authentication and connection checks; if either
			// fails, null is returned and onPostExecute takes the failure path.
			xm.xmppPreExecute(new XmppManager.XmppParams());
			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();
				SignPacket signPacket = new SignPacket();
				signPacket.setType(IQ.IqType.GET);
				SignsInfo signsInfo = new SignsInfo();
				signsInfo.setIsstate(1);
				signPacket.addItem(signsInfo);
				// The collector, filtered on this packet's ID, exists before sending so a fast
				// reply cannot arrive unseen.
				collector = conn
						.createPacketCollector(new PacketIDFilter(signPacket
								.getPacketID()));
				try {
					conn.sendPacket(signPacket);
					// nextResult waits up to Smack's reply timeout and yields null on timeout,
					// which ends in a null result.
					IQ response = (IQ) collector.nextResult(SmackConfiguration
							.getPacketReplyTimeout());
					if (response != null
							&& response.getType() != IQ.IqType.ERROR) {
						signPacket = (SignPacket) response;
						if (signPacket.getItemCount() > 0) {
							SignsInfo rInfos = signPacket
									.getItems().get(0);
							if (rInfos != null) {
								SignData data = new SignData();
								// Type 0 marks the button row, apart from type 1 for record rows
								// and type 2 for the tip row built in LoadSignsTask.
								data.type = 0;
								data.signButtonState = rInfos.getState();
								data.seconds = rInfos.getDiffsecond();
								return data;
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The collector is cancelled after success and failure alike.
					if (this.collector != null) {
						this.collector.cancel();
					}
				}
			}
			return null;
		}

	}

	/**
	 * Sends one sign record holding the current coordinates and address as a SET; any non-error
	 * reply counts as success.
	 */
	class SignTask extends AsyncTask<String, Void, Boolean> {
		private CProgressDialog dialog;
		private PacketCollector collector;

		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(context, collector);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			dialog.dismiss();
			if (result) {
				DialogUtils.showTips(((Activity) context).getWindow()
						.getDecorView(), R.drawable.abc_popupwindow_icon_success,
						"操作成功");
				// After one second the fragment returns to first-load state and reloads from
				// today, so the state result replaces signButtonData and chains a fresh
				// LoadSignsTask that rebuilds the list with the new record.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						isFirstLoadSignDatas = true;
						// If a load is already running, this reload is skipped;
						// isFirstLoadSignDatas stays true, so the next pull-down goes through the
						// state task.
						if (!isLoading) {
							isLoading = true;
							pullType = "down";
							startTime = Calendar.getInstance();
							endTime = Calendar.getInstance();
							loading_progressbar.setVisibility(View.VISIBLE);
							loadSignsStateTask = new LoadSignsStateTask();
							loadSignsStateTask
									.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
						}
					}
				}, 1000);
			} else {
				DialogUtils.showTips(((Activity) context).getWindow()
						.getDecorView(), R.drawable.abc_popupwindow_icon_success,
						"操作失败");
			}
			super.onPostExecute(result);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();
				SignPacket signPacket = new SignPacket();
				signPacket.setType(IQ.IqType.SET);
				SignsInfo signsInfo = new SignsInfo();
				signsInfo.setIsadd(1);
				SignInfo info = new SignInfo();
				// Index 0 is sent as latitude and index 1 as longitude, both turned into decimal
				// strings by concatenation.
				info.setLatitude(mylocationInfo.latLng[0] + "");
				info.setLongitude(mylocationInfo.latLng[1] + "");
				info.setRemark(mylocationInfo.addrStr);
				signsInfo.addSignInfo(info);
				signPacket.addItem(signsInfo);
				collector = conn
						.createPacketCollector(new PacketIDFilter(signPacket
								.getPacketID()));
				try {
					conn.sendPacket(signPacket);
					IQ response = (IQ) collector.nextResult(SmackConfiguration
							.getPacketReplyTimeout());
					// Only the reply type is checked; its payload is not read.
					if (response != null
							&& response.getType() != IQ.IqType.ERROR) {
						return true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (this.collector != null) {
						this.collector.cancel();
					}
				}
			}
			return false;
		}
	}

	class LoadSignsTask extends
			AsyncTask<String, Void, List<SignAdapter.SignData>> {
		private boolean isloadSuccess;
		private PacketCollector collector;

		@Override
		protected void onCancelled() {
			if (this.collector != null) {
				this.collector.cancel();
			}
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			// Reset on every run; only doInBackground sets it, and only when a non-error reply
			// arrives.
			isloadSuccess = false;
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(List<SignAdapter.SignData> result) {
			isLoading = false;
			sign_listview.onRefreshComplete();
			sign_listview.setMode(Mode.BOTH);
			loading_progressbar.setVisibility(View.GONE);
			// On a successful pull-down the result always holds at least the tip row, so the
			// adapter is cleared and rebuilt. A failed or empty load leaves the current rows
			// untouched.
			// Only a successful load moves startTime back to the earlier bound, so the next
			// pull-up asks for the 60 days before it. A failed pull-up asks for the same
			// window again.
			if (isloadSuccess) {
				startTime.setTime(endTime.getTime());
			}
			if (result != null && result.size() > 0 && isloadSuccess) {
				if (pullType.equals("down")) {
					signAdapter.clear();
				}
				signAdapter.addAll(result);
				signAdapter.notifyDataSetChanged();
			}
			super.onPostExecute(result);
		}

		@Override
		protected List<SignAdapter.SignData> doInBackground(String... params) {
			List<SignInfoImpl> signInfoImpls = new ArrayList<SignInfoImpl>();
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();
				SignPacket signPacket = new SignPacket();
				signPacket.setType(IQ.IqType.GET);
				SignsInfo signsInfo = new SignsInfo();
				// The request's end bound is startTime, formatted as a date.
				String tstarttime = Util.DATE_FORMAT_DATE.format(startTime
						.getTime());
				signsInfo.setEndtime(tstarttime);
				// Request the 60 days preceding the current start time
				Calendar e = (Calendar) startTime.clone();
				e.add(Calendar.DAY_OF_MONTH, -60);
				// endTime is written here on the worker thread and read in onPostExecute to move
				// startTime. Example: startTime on day D gives endTime D-60; after success the
				// next pull-up asks for D-120 to D-60.
				endTime.setTime(e.getTime());
				String tendtime = Util.DATE_FORMAT_DATE
						.format(endTime.getTime());
				signsInfo.setStarttime(tendtime);
				signPacket.addItem(signsInfo);
				collector = conn
						.createPacketCollector(new PacketIDFilter(signPacket
								.getPacketID()));
				IQ response = null;
				try {
					conn.sendPacket(signPacket);
					response = (IQ) collector.nextResult(SmackConfiguration
							.getPacketReplyTimeout());
				} catch (Exception e1) {
					e1.printStackTrace();
				} finally {
					if (this.collector != null) {
						this.collector.cancel();
					}
				}
				// A non-error reply counts as success even with no items, so an empty window still
				// moves startTime back.
				if (response != null && response.getType() != IQ.IqType.ERROR) {
					isloadSuccess = true;
					signPacket = (SignPacket) response;
					if (signPacket.getItemCount() > 0) {
						SignsInfo rInfos = signPacket.getItems()
								.get(0);
						List<SignInfo> gs = rInfos.getSignInfos();
						if (gs != null && gs.size() > 0) {
							for (SignInfo s : gs) {
								SignInfoImpl signInfoImpl = new SignInfoImpl();
								signInfoImpl.setLatitude(s.getLatitude());
								signInfoImpl.setLongitude(s.getLongitude());
								signInfoImpl.setRemark(s.getRemark());
								signInfoImpl.setSign(s.getSign());
								signInfoImpl.setSigndate(s.getSigndate());
								signInfoImpl.setSigntime(s.getSigntime());
								signInfoImpls.add(signInfoImpl);
							}
						}
					}
				}
			}
			// Records are split by their sign value; a record with any other value is dropped.
			List<SignInfoImpl> tempSignOutDatas = new ArrayList<SignInfoImpl>();
			for (int i = 0; i < signInfoImpls.size(); i++) {
				SignInfoImpl info = signInfoImpls.get(i);
				if ("签退".equals(info.getSign())) {
					tempSignOutDatas.add(info);
				}
			}
			List<SignInfoImpl> tempSignInDatas = new ArrayList<SignInfoImpl>();
			for (int i = 0; i < signInfoImpls.size(); i++) {
				SignInfoImpl info = signInfoImpls.get(i);
				if ("签到".equals(info.getSign())) {
					tempSignInDatas.add(info);
				}
			}
			List<SignData> signDatas = new ArrayList<SignData>();
			// A pull-down result starts with the button row, when known, and the tip row, so
			// onPostExecute always gets rows and rebuilds the adapter; a pull-up result holds only
			// record rows, which are appended.
			if (pullType.equals("down")) {
				if (signButtonData != null) {
					signDatas.add(signButtonData);
				}
				SignData signTipData = new SignAdapter.SignData();
				signTipData.type = 2;
				signDatas.add(signTipData);
			}
			// Pair sign-in and sign-out records of the same day into one row
			if (tempSignInDatas.size() >= tempSignOutDatas.size()) {
				// The longer list drives the pairing: each driver record takes the first unused
				// opposite record with an equal date string and removes it so it is used once, and
				// leftovers become one-sided rows. Example: sign-ins on A and B with one sign-out
				// on A give row A with both and row B with a sign-in only.
				for (SignInfoImpl in : tempSignInDatas) {
					SignData data = new SignData();
					data.signDate = in.getSigndate();
					data.signIn = in;
					data.type = 1;
					for (Iterator<SignInfoImpl> it = tempSignOutDatas
							.iterator(); it.hasNext();) {
						SignInfoImpl out = it.next();
						if (in.getSigndate().equals(out.getSigndate())) {
							data.signOut = out;
							it.remove();
							break;
						}
					}
					signDatas.add(data);
				}
				signDatas.addAll(getSignDatas(tempSignOutDatas));
			} else {
				for (SignInfoImpl out : tempSignOutDatas) {
					SignData data = new SignData();
					data.signDate = out.getSigndate();
					data.signOut = out;
					data.type = 1;
					for (Iterator<SignInfoImpl> it = tempSignInDatas
							.iterator(); it.hasNext();) {
						SignInfoImpl in = it.next();
						if (in.getSigndate().equals(out.getSigndate())) {
							data.signIn = in;
							it.remove();
							break;
						}
					}
					signDatas.add(data);
				}
				signDatas.addAll(getSignDatas(tempSignInDatas));
			}
			// Rows are sorted newest date first; rows with no date, such as the button and tip
			// rows, compare as equal to every other row.
			Collections.sort(signDatas, new DescListComparator());
			return signDatas;
		}

		/**
		 * Each leftover record becomes a one-sided row on its own date, the side chosen by its
		 * sign value.
		 */
		private List<SignData> getSignDatas(List<SignInfoImpl> signInfoImpls) {
			List<SignData> signDatas = new ArrayList<SignData>();
			for (SignInfoImpl s : signInfoImpls) {
				SignData data = new SignData();
				data.signDate = s.getSigndate();
				data.type = 1;
				if ("签退".equals(s.getSign())) {
					data.signOut = s;
				} else if ("签到".equals(s.getSign())) {
					data.signIn = s;
				}
				signDatas.add(data);
			}
			return signDatas;
		}

		class DescListComparator implements Comparator<SignAdapter.SignData> {

			@Override
			public int compare(SignData lhs, SignData rhs) {
				String s1 = lhs.signDate;
				String s2 = rhs.signDate;
				if (!Util.isNullOrEmpty(s1) && !Util.isNullOrEmpty(s2)) {
					try {
						Date d1 = FORMAT_DATE.parse(s1);
						Date d2 = FORMAT_DATE.parse(s2);
						if (d1.getTime() > d2.getTime()) {
							return -1;
						} else if (d1.getTime() < d2.getTime()) {
							return 1;
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				return 0;
			}
		}
	}

	/**
	 * Sends an empty message to timeHandler about once a second until stopThread is called.
	 */
	class TimeThread extends Thread {
		/**
		 * While true the loop keeps posting; stopThread sets it false.
		 */
		private volatile boolean stopTime = true;

		@Override
		public void run() {
			while (stopTime) {
				if (isInterrupted()) {
					Log.i("SignFragment", "Interrupted checkSignButtonState() method!");
					break;
				}
				try {
					// The thread only signals; the view update runs in handleMessage on the main
					// thread, where the handler was created in onCreateView.
					Message msg = timeHandler.obtainMessage();
					timeHandler.sendMessage(msg);
					Thread.sleep(1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		public void stopThread() {
			this.stopTime = false;
		}

	}

	/**
	 * Refreshes the clock shown in the sign button row.
	 */
	private static class TimeHandler extends Handler {
		private PullToRefreshListView listView;

		public TimeHandler(PullToRefreshListView listView) {
			this.listView = listView;
		}

		@Override
		public void handleMessage(Message msg) {
			if (listView != null && !listView.getAdapter().isEmpty()) {
				int fristPosition = listView.getFirstVisiblePosition();
				int lastPosition = listView.getLastVisiblePosition();
				// Only list position 1 is updated, and only while it is on screen. getChildAt
				// takes an index among visible children, so the first visible position is
				// subtracted: first visible 0 gives child 1, and first visible 1 gives child 0.
				if (1 >= fristPosition && 1 <= lastPosition) {
					ViewHolder holder = (ViewHolder) listView
							.getRefreshableView()
							.getChildAt(1 - fristPosition).getTag();
					// A null tag means the view has no holder, so nothing is updated.
					if (holder != null) {
						holder.sign_time_tv.setText(FORMAT_TIME
								.format(new Date()));
					}
				}
			}
			super.handleMessage(msg);
		}
	}
}
