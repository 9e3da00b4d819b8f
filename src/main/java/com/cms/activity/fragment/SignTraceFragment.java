/*
 * Loads one user's sign-in records for a single day over XMPP and shows them both on a Baidu map
 * and in a list. onViewCreated parses the date argument and calls queryByDate, which starts
 * LoadSignsTask; its onPostExecute stores the flattened records in signDatas, draws the default
 * track and fills the adapter. Map clicks redraw that track, list clicks show a single marker, and
 * changeMapMarkers filters signDatas and passes the lists to yiQianDaoHandler, which draws them.
 * Sign-in playback runs on a worker thread that posts one pair of points per step; stopSignAnim
 * and the stopAnimi flag end it.
 */
package com.cms.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.cms.activity.R;
import com.cms.activity.SignTraceActivity;
import com.cms.adapter.SignNewAdapter.SignData;
import com.cms.adapter.SignTraceAdapter;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.model.enums.SignNewState;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.SignCheckInPacket;
import com.cms.xmpp.packet.model.SignCheckinInfo;
import com.cms.xmpp.packet.model.SignCheckinInfos;
import com.cms.xmpp.packet.model.SignMarkerInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class SignTraceFragment extends Fragment {

	public static final SimpleDateFormat FORMAT_TIME = new SimpleDateFormat(
			"HH:mm:ss", Locale.getDefault());
	/**
	 * Parses the "currentDate" argument, which must be a four-digit year, then a two-digit month
	 * and day separated by dashes.
	 */
	public static final SimpleDateFormat FORMAT_DATE = new SimpleDateFormat(
			"yyyy-MM-dd", Locale.getDefault());
	/**
	 * Registered in onCreateView and unregistered in onDestroyView, so it lives only as long as
	 * the view.
	 */
	private BroadcastReceiver mRefreshReplyReceiver;

	private SignTraceAdapter signTraceAdapter;
	private MapView mMapView;
	private BaiduMap mBaiduMap;

	private boolean isMapLoaded;
	private ProgressBar loading_progressbar;

	/**
	 * True from onPreExecute until onPostExecute of the current load.
	 */
	private boolean isLoading;
	/**
	 * Only the latest load is kept; queryByDate cancels the previous one, and a cancelled
	 * AsyncTask skips onPostExecute, so stale results never reach signDatas.
	 */
	private LoadSignsTask loadSignsTask;

	/**
	 * Flattened, per-day time-sorted records from the last completed load; null until the first
	 * load finishes, and read by the map click handler and changeMapMarkers.
	 */
	private List<SignData> signDatas;
	/**
	 * Written by stopSignAnim (true) and changeMapMarkers (false); read by the playback thread
	 * before each step and by showTypeMapOverylays before drawing.
	 */
	private boolean stopAnimi;

	public final String TIME = "time";

	private String currentDate;
	/**
	 * User whose records are queried, taken from the fragment arguments.
	 */
	private int mUserId;
	private int iUserId;
	private Context context;
	private ListView signtrace_lv;
	private LatLng selectedPoint;// 地图上标记状态颜色的时候，需要根据点击选择的图标，所以需要记住已经选择的坐标

	/**
	 * queryByDate points startTime and endTime at the same Calendar, so each query covers exactly
	 * one day.
	 */
	private Calendar startTime = Calendar.getInstance();
	private Calendar endTime = Calendar.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// onAttach runs before onCreate, so context already holds the hosting activity; the
		// arguments must contain "mUserId" and "currentDate".
		signTraceAdapter = new SignTraceAdapter(
				(FragmentActivity) context);
		iUserId = XmppManager.getInstance().getUserId();
		mUserId = getArguments().getInt("mUserId");
		currentDate = getArguments().getString("currentDate");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_sign_trace,
				container, false);

		mMapView = (MapView) view.findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMapType(1);
		// Fixed zoom level; later camera moves only pan to a point and keep this zoom.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(19.0f);
		mBaiduMap.setMapStatus(msu);

		signtrace_lv = (ListView) view.findViewById(R.id.signtrace_lv);
		signtrace_lv.setAdapter(signTraceAdapter);

		loading_progressbar = (ProgressBar) view
				.findViewById(R.id.loading_progressbar);
		loading_progressbar.setVisibility(View.GONE);

		initEvent();

		mRefreshReplyReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("ACTION_REFRESH_SIGN_INFO")) {
					int itemPosition = intent.getIntExtra("itemPosition", 0);
					// Reloads the day currently shown, whatever item position the broadcast
					// carries.
					queryByDate(startTime);
				}

			}
		};
		getActivity().registerReceiver(mRefreshReplyReceiver,
				new IntentFilter("ACTION_REFRESH_SIGN_INFO"));

		return view;
	}

	private void initEvent() {
		mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {

			@Override
			public void onMapLoaded() {
				isMapLoaded = true;
			}
		});

		// A marker click shows the text stored in its title; returning true marks the click as
		// handled.
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				showInfoWindow(marker, marker.getTitle());
				return true;
			}
		});

		// A click on empty map returns to the full sign-in track.
		setBaiduMapClickListener();

		signtrace_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Stops playback first so queued step messages cannot draw over the single marker.
				stopSignAnim();
				SignData sd = signTraceAdapter.getItem(position);
				showSingleMapMarker(sd);
			}
		});
	}

	/**
	 * Reinstalled by changeMapMarkers for the unsigned and set-point views, because the signed-in
	 * playback view removes it.
	 */
	private void setBaiduMapClickListener() {
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng arg0) {
				// Redraws the sign-in track; the point last chosen in the list is highlighted
				// through selectedPoint.
				initMapOverylays(signDatas);
			}

			@Override
			public boolean onMapPoiClick(MapPoi arg0) {
				return false;
			}
		});
	}

	@Override
	public void onAttach(Activity activity) {
		this.context = activity;
		super.onAttach(activity);
	}

	/**
	 * Clears the list, shows the progress bar and starts a fresh LoadSignsTask, which reads
	 * startTime and endTime on its background thread.
	 */
	public void queryByDate(Calendar dateTime) {
		startTime = dateTime;
		endTime = dateTime;

		// 清空数据
		signTraceAdapter.clear();
		signTraceAdapter.notifyDataSetChanged();

		loading_progressbar.setVisibility(View.VISIBLE);

		// onCancelled is also called directly so the old task's packet collector is cancelled at
		// once.
		if (loadSignsTask != null) {
			loadSignsTask.cancel(true);
			loadSignsTask.onCancelled();
		}
		loadSignsTask = new LoadSignsTask();
		// Runs on ThreadUtils' pool executor rather than the default AsyncTask executor.
		loadSignsTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// If parsing fails, startTime keeps the current time from Calendar.getInstance(), so today
		// is loaded.
		try {
			Date d = FORMAT_DATE.parse(currentDate);
			startTime.setTime(d);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		queryByDate(startTime);
		super.onViewCreated(view, savedInstanceState);

	}

	@Override
	public void onResume() {
		super.onResume();
		// MapView must receive the fragment's resume and pause calls to manage its own rendering.
		if (mMapView != null) {
			mMapView.onResume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mMapView != null) {
			mMapView.onPause();
		}
	}

	@Override
	public void onDestroyView() {
		if (mRefreshReplyReceiver != null) {
			// Matches the registration in onCreateView; the field is nulled so a repeated call
			// does nothing.
			getActivity().unregisterReceiver(mRefreshReplyReceiver);
			mRefreshReplyReceiver = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		if (loadSignsTask != null) {
			loadSignsTask.cancel(true);
			loadSignsTask.onCancelled();
		}
		// Prevents queued playback steps from drawing after the fragment is gone.
		stopSignAnim();
		super.onDestroy();
	}

	/**
	 * The playback thread sees the flag at its next step and leaves the loop; queued step messages
	 * are removed here, and showTypeMapOverylays ignores any that still arrive.
	 */
	public void stopSignAnim() {
		stopAnimi = true;
		if (yiQianDaoHandler != null) {
			yiQianDaoHandler.removeMessages(1);
		}
	}

	/**
	 * typeId is one of three header view ids. Every branch expects signDatas to be loaded, and the
	 * drawing is done by yiQianDaoHandler on its own thread.
	 */
	public void changeMapMarkers(int typeId) {
		stopAnimi = false;
		if (typeId == R.id.yiqiandao_tv) {
			// Removes the map click listener so a tap during playback cannot replace the track
			// with the overview.
			mBaiduMap.setOnMapClickListener(null);
			if (yiQianDaoHandler != null) {
				yiQianDaoHandler.removeMessages(1);
			}
			if (mBaiduMap != null) {
				// Cleared once here, because playback steps draw without clearing and must add up
				// to the full track.
				mBaiduMap.clear();
			}
			//已签到，播放轨迹
			new Thread() {
				@Override
				public void run() {
					ArrayList<SignData> sds = new ArrayList<SignData>();
					for (SignData sd : signDatas) {
						int markstate = sd.signMarkerInfo.getMarkerstate();
						if (SignNewState.isSignInState(markstate)) {
							sds.add(sd);
						}
					}

					// With points A, B and C the thread posts [A,B], sleeps 800 ms, posts [B,C]
					// and sleeps again, so the line grows one segment per step; each step also
					// redraws the marker it shares with the previous step.
					if (sds.size() >= 2) {
						SignData preData = sds.get(0);
						for (int i = 1; i < sds.size(); i++) {
							// Checked before every step so stopSignAnim ends the playback within
							// one sleep.
							if (!stopAnimi) {
								SignData nextData = sds.get(i);

								List<SignData> ts = new ArrayList<SignData>();
								ts.add(preData);
								ts.add(nextData);

								Message msg = yiQianDaoHandler.obtainMessage();
								msg.what = 1;
								msg.arg1=R.id.yiqiandao_tv;
								msg.obj=ts;
								yiQianDaoHandler.sendMessage(msg);

								try {
									Thread.sleep(800);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}

								preData = nextData;
							} else {
								break;
							}
						}
					} else if (sds.size() > 0) {
						Message msg = yiQianDaoHandler.obtainMessage();
						msg.what = 1;
						msg.arg1=R.id.yiqiandao_tv;
						msg.obj=sds;
						yiQianDaoHandler.sendMessage(msg);
					}

					//通知
					Message msg = yiQianDaoHandler.obtainMessage();
					// what 2 re-enables the header button; it is sent even when playback was
					// stopped early.
					msg.what = 2;
					yiQianDaoHandler.sendMessage(msg);
				}
			}.start();
		} else if (typeId == R.id.weiqiandao_tv) {
			setBaiduMapClickListener();
			ArrayList<SignData> sds = new ArrayList<SignData>();
			for (SignData sd : signDatas) {
				int markstate = sd.signMarkerInfo.getMarkerstate();
				// Keeps only records whose state equals weiQianDao exactly, unlike the sign-in
				// filter above.
				if (markstate == SignNewState.weiQianDao.value) {
					sds.add(sd);
				}
			}
			// what stays at its default of 0, so the handler takes the drawing branch and picks
			// the view by arg1.
			Message msg = yiQianDaoHandler.obtainMessage();
			msg.arg1=R.id.weiqiandao_tv;
			msg.obj = sds;
			yiQianDaoHandler.sendMessage(msg);
		} else if (typeId == R.id.shezhidian_tv) {
			setBaiduMapClickListener();
			Message msg = yiQianDaoHandler.obtainMessage();
			msg.arg1=R.id.shezhidian_tv;
			// The set-point view draws every record, each at its required location.
			msg.obj = signDatas;
			yiQianDaoHandler.sendMessage(msg);
		}
	}

	/**
	 * Binds to the looper of the thread that creates the fragment; every map change from the
	 * playback thread goes through here.
	 */
	@SuppressLint("HandlerLeak")
	private Handler yiQianDaoHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Sent only by the playback thread after its last step.
			if (msg.what == 2) {
				((SignTraceActivity) context).setHeaderLastButtongEnable(true);
			} else {
				@SuppressWarnings("unchecked")
				ArrayList<SignData> sds = (ArrayList<SignData>) msg.obj;
				if (msg.arg1 == R.id.yiqiandao_tv) {
					try {
						// An exception in one playback step is printed and later steps still run.
						showTypeMapOverylays(sds,msg.arg1, true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (msg.arg1 == R.id.weiqiandao_tv) {
					showTypeMapOverylays(sds,msg.arg1, false);
					((SignTraceActivity) context)
							.setHeaderLastButtongEnable(true);
				} else if (msg.arg1 == R.id.shezhidian_tv) {
					showTypeMapOverylays(sds,msg.arg1, false);
					((SignTraceActivity) context)
							.setHeaderLastButtongEnable(true);
				}
			}
		}
	};

	/**
	 * Prefers the actual check-in position and time; when either actual coordinate is not positive
	 * it falls back to the required position, the required time and the allowed window, and uses
	 * the gcoding icon.
	 */
	private void showSingleMapMarker(SignData sd) {
		if (sd != null) {
			mBaiduMap.clear();

			double lattude = sd.signMarkerInfo.getCheckinslat();
			double longitude = sd.signMarkerInfo.getCheckinslng();
			int signTime = sd.signMarkerInfo.getCheckinscheckintime();

			// The stored value is multiplied by 60 before formatting, so 510 is passed as 30600.
			long minseconds = signTime * 60;
			String ftime = Util.formatTimeLengthNoSecondShow(minseconds);
			StringBuffer sb = new StringBuffer();
			int resid;
			if (lattude > 0 && longitude > 0) {
				selectedPoint = new LatLng(lattude, longitude);

				sb.append("时间:").append(ftime).append("\n").append("地点:")
						.append(sd.signMarkerInfo.getCheckinsaddress());

				int markerstate = sd.signMarkerInfo.getMarkerstate();
				resid = getMarkerDrawableId(markerstate);

			} else {

				resid = R.drawable.icon_sign_gcoding;

				sb.delete(0, sb.length());
				lattude = sd.signMarkerInfo.getLat();
				longitude = sd.signMarkerInfo.getLng();
				selectedPoint = new LatLng(lattude, longitude);
				long milliseconds = sd.signMarkerInfo.getCheckintime() * 60;
				String s = Util.formatTimeLengthNoSecondShow(milliseconds);
				int pm = sd.signMarkerInfo.getCheckbeforetime();
				int em = sd.signMarkerInfo.getCheckendtime();
				long pms = pm * 60;
				long ems = em * 60;
				String tpm = Util.formatTimeLengthNoSecondShow(pms);
				String tem = Util.formatTimeLengthNoSecondShow(ems);
				// Gives a window such as "要求时间:X(A-B)": X is the required time, and A and B come
				// from the check-before and check-end values.
				sb.append("要求时间:").append(s).append("(").append(tpm)
						.append("-").append(tem).append(")");
				if (!Util.isNullOrEmpty(sd.signMarkerInfo.getLocation())) {
					sb.append("\n").append("要求地点:")
							.append(sd.signMarkerInfo.getLocation());
				}
			}
			// When the fallback coordinates are not positive either, nothing is drawn and the
			// camera stays put, but selectedPoint is still updated.
			if (selectedPoint.latitude > 0 && selectedPoint.longitude > 0) {
				BitmapDescriptor bitmap = BitmapDescriptorFactory
						.fromResource(resid);
				if (bitmap != null) {
					OverlayOptions option = new MarkerOptions()
							.position(selectedPoint).icon(bitmap);
					Marker marker = (Marker) mBaiduMap.addOverlay(option);
					marker.setTitle(sb.toString());
					showInfoWindow(marker, sb.toString());
				}

				if (selectedPoint != null) {
					try {
						MapStatusUpdate update = MapStatusUpdateFactory
								.newLatLng(selectedPoint);
						if (update != null) {
							mBaiduMap.animateMapStatus(update);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

	}

	/**
	 * isShowLine is true only for signed-in playback; then the map is not cleared and each call
	 * adds to the track. The signed-in view reads actual coordinates, and the other views read
	 * required ones.
	 */
	private void showTypeMapOverylays(List<SignData> signDatas,
			int typeId, boolean isShowLine) {
		// Drops playback steps still queued after stopSignAnim.
		if (stopAnimi) {
			return;
		}
		if (signDatas != null) {
			if(!isShowLine){
				mBaiduMap.clear();
			}
			List<LatLng> points = new ArrayList<LatLng>();
			for (SignData sd : signDatas) {
				StringBuffer sb = new StringBuffer();
				double lattude;
				double longitude;
				if (typeId == R.id.yiqiandao_tv) {
					lattude = sd.signMarkerInfo.getCheckinslat();
					longitude = sd.signMarkerInfo.getCheckinslng();
					int signTime = sd.signMarkerInfo.getCheckinscheckintime();
					long minseconds = signTime * 60;
					String ftime = Util.formatTimeLengthNoSecondShow(minseconds);
					sb.append("时间:").append(ftime).append("\n").append("地点:")
							.append(sd.signMarkerInfo.getCheckinsaddress());
				} else {
					lattude = sd.signMarkerInfo.getLat();
					longitude = sd.signMarkerInfo.getLng();
					sb.delete(0, sb.length());
					long milliseconds = sd.signMarkerInfo.getCheckintime() * 60;
					String s = Util.formatTimeLengthNoSecondShow(milliseconds);
					int pm = sd.signMarkerInfo.getCheckbeforetime();
					int em = sd.signMarkerInfo.getCheckendtime();
					long pms = pm * 60;
					long ems = em * 60;
					String tpm = Util.formatTimeLengthNoSecondShow(pms);
					String tem = Util.formatTimeLengthNoSecondShow(ems);
					sb.append("要求时间:").append(s).append("(").append(tpm)
							.append("-").append(tem).append(")")
							.append("\n").append("要求地点:")
							.append(sd.signMarkerInfo.getLocation());
				}

				// Points whose coordinates are not positive get no marker, are not part of the
				// line and are not used as the camera target.
				if (lattude > 0 && longitude > 0) {
					LatLng point = new LatLng(lattude, longitude);
					points.add(point);

					int markerstate = sd.signMarkerInfo.getMarkerstate();
					int resid = getMarkerDrawableId(markerstate);
					BitmapDescriptor bitmap = BitmapDescriptorFactory
							.fromResource(resid);
					if (bitmap != null) {
						OverlayOptions option = new MarkerOptions()
								.position(point).icon(bitmap);
						Marker marker = (Marker) mBaiduMap.addOverlay(option);
						marker.setTitle(sb.toString());
						showInfoWindow(marker, sb.toString());
					}
				}
			}
			// The camera pans to the last drawn point, which during playback is the newest step.
			LatLng point = null;
			if (points.size() >= 1) {
				point = points.get(points.size() - 1);
			}
			// A line needs at least two points; during playback each pair adds one red segment.
			if (points.size() > 1&&isShowLine) {
				OverlayOptions ooPolyline = new PolylineOptions().width(4)
						.color(Color.RED).points(points);
				Polyline polyline = (Polyline) mBaiduMap.addOverlay(ooPolyline);
			}

			if (point != null) {
				try {
					MapStatusUpdate update = MapStatusUpdateFactory
							.newLatLng(point);
					if (update != null) {
						mBaiduMap.animateMapStatus(update);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Draws only records in a sign-in state, linked by a red line in list order. A record whose
	 * actual latitude or longitude is exactly zero falls back to its required location and text.
	 * The marker at selectedPoint is drawn a second time after the loop so that its info window is
	 * shown last.
	 */
	private void initMapOverylays(List<SignData> signDatas) {
		if (signDatas != null) {
			mBaiduMap.clear();
			int selectedResid = 0;
			String selectedPopInfo = null;
			int selectedMarkerState = 0;
			List<LatLng> points = new ArrayList<LatLng>();
			for (SignData sd : signDatas) {
				int markstate = sd.signMarkerInfo.getMarkerstate();
				if (SignNewState.isSignInState(markstate)) {
					double lattude = sd.signMarkerInfo.getCheckinslat();
					double longitude = sd.signMarkerInfo.getCheckinslng();
					int signTime = sd.signMarkerInfo.getCheckinscheckintime();
					long minseconds = signTime * 60;
					String ftime = Util.formatTimeLengthNoSecondShow(minseconds);
					StringBuffer sb = new StringBuffer();
					sb.append("时间:").append(ftime).append("\n").append("地点:")
							.append(sd.signMarkerInfo.getCheckinsaddress());

					if (lattude == 0 || longitude == 0) {
						lattude = sd.signMarkerInfo.getLat();
						longitude = sd.signMarkerInfo.getLng();
						sb.delete(0, sb.length());
						int checkintime = sd.signMarkerInfo.getCheckintime();
						long milliseconds = checkintime * 60;
						String s = Util
								.formatTimeLengthNoSecondShow(milliseconds);
						int pm = sd.signMarkerInfo.getCheckbeforetime();
						int em = sd.signMarkerInfo.getCheckendtime();
						long pms = pm * 60;
						long ems = em * 60;
						String tpm = Util.formatTimeLengthNoSecondShow(pms);
						String tem = Util.formatTimeLengthNoSecondShow(ems);
						sb.append("要求时间:").append(s).append("(").append(tpm)
								.append("-").append(tem).append(")")
								.append("\n").append("要求地点:")
								.append(sd.signMarkerInfo.getLocation());
					}

					if (lattude > 0 && longitude > 0) {
						LatLng point = new LatLng(lattude, longitude);
						points.add(point);

						int resid = getMarkerDrawableId(markstate);

						// Exact comparison works because showSingleMapMarker set selectedPoint
						// from the same getters.
						if (selectedPoint != null
								&& selectedPoint.latitude == lattude
								&& selectedPoint.longitude == longitude) {
							selectedResid = resid;
							selectedPopInfo = sb.toString();
							selectedMarkerState = markstate;
						}

						BitmapDescriptor bitmap = BitmapDescriptorFactory
								.fromResource(resid);
						if (bitmap != null) {
							OverlayOptions option = new MarkerOptions()
									.position(point).icon(bitmap);
							Marker marker = (Marker) mBaiduMap.addOverlay(option);
							marker.setTitle(sb.toString());
							showInfoWindow(marker, sb.toString());
						}
					}
				}
			}
			LatLng point = null;
			// The camera goes to the selected point when it matched a sign-in record, otherwise to
			// the last point of the track.
			if (selectedPoint != null
					&& SignNewState.isSignInState(selectedMarkerState)) {
				point = selectedPoint;

				BitmapDescriptor bitmap = BitmapDescriptorFactory
						.fromResource(selectedResid);
				if (bitmap != null) {
					OverlayOptions option = new MarkerOptions()
							.position(point).icon(bitmap);
					Marker marker = (Marker) mBaiduMap.addOverlay(option);
					marker.setTitle(selectedPopInfo);
					showInfoWindow(marker, selectedPopInfo);
				}
			} else {
				if (points.size() >= 1) {
					point = points.get(points.size() - 1);
				}
			}
			// Fewer than two points means no line, only markers.
			if (points.size() > 1) {
				OverlayOptions ooPolyline = new PolylineOptions().width(4)
						.color(Color.RED).points(points);
				Polyline polyline = (Polyline) mBaiduMap.addOverlay(ooPolyline);
			}

			if (point != null) {
				try {
					MapStatusUpdate update = MapStatusUpdateFactory
							.newLatLng(point);
					if (update != null) {
						mBaiduMap.animateMapStatus(update);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * States not listed here return 0.
	 */
	private int getMarkerDrawableId(int markerstate) {
		int resid = 0;
		if (markerstate == SignNewState.yiQianDao.value) {
			resid = R.drawable.yiqiandao_big;
		} else if (markerstate == SignNewState.shangWeiQianDao.value) {
			resid = R.drawable.shangweiqiandao_big;
		} else if (markerstate == SignNewState.weiQianDao.value) {
			resid = R.drawable.weiqiandao_big;
		} else if (markerstate == SignNewState.diDianYiChang.value) {
			resid = R.drawable.didianyichang_big;
		} else if (markerstate == SignNewState.wuXiaoQianDao.value) {
			resid = R.drawable.wuxiao_big;
		} else if (markerstate == SignNewState.shiJianWeiDao.value) {
			resid = R.drawable.shijianweidao_big;
		} else if (markerstate == SignNewState.shiJianYiChang.value) {
			resid = R.drawable.shijianyichang_big;
		} else if (markerstate == SignNewState.shiJianDiDianYiChang.value) {
			resid = R.drawable.shijiandidianyichang_big;
		}
		return resid;
	}

	/**
	 * Renders a left-aligned button into a bitmap and shows it at the marker's position; tapping
	 * the window hides it.
	 */
	private void showInfoWindow(Marker marker, String txt) {
		Button button = new Button(context);
		button.setBackgroundResource(R.drawable.popup);
		button.setTextSize(13);
		button.setText(txt);
		button.setGravity(Gravity.LEFT);

		InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick() {
				mBaiduMap.hideInfoWindow();
			}
		};
		LatLng ll = marker.getPosition();
		InfoWindow mInfoWindow = new InfoWindow(
				BitmapDescriptorFactory.fromView(button), ll, -47, listener);
		mBaiduMap.showInfoWindow(mInfoWindow);
	}

	/**
	 * Keeps the packet collector in a field so that onCancelled can cancel it from the main thread
	 * while doInBackground waits for the reply.
	 */
	class LoadSignsTask extends AsyncTask<String, Void, List<SignData>> {

		private PacketCollector collector;

		@Override
		protected void onCancelled() {
			if (collector != null) {
				collector.cancel();
			}
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			isLoading = true;
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(List<SignData> result) {

			isLoading = false;
			loading_progressbar.setVisibility(View.GONE);
			signDatas = result;

			initMapOverylays(signDatas);
			signTraceAdapter.setList(result);
			signTraceAdapter.notifyDataSetChanged();

			super.onPostExecute(result);

		}

		/**
		 * Returns an empty list when the XMPP session is not connected and authenticated, when the
		 * reply times out or is an error, or when it has no items. Otherwise each day record
		 * becomes one SignData per marker, sorted by sortTime within the day, and days are
		 * appended in reply order.
		 */
		@Override
		protected List<SignData> doInBackground(String... params) {
			List<SignData> signDatas = new ArrayList<SignData>();

			XmppManager xm = XmppManager.getInstance();
			// Gives XmppManager a chance to prepare the connection before the state checks below.
			xm.xmppPreExecute(new XmppManager.XmppParams());
			if (!xm.isAuthenticated() || !xm.isConnected()) {
				return signDatas;
			}

			XMPPConnection conn = xm.getConnection();
			SignCheckInPacket signPacket = new SignCheckInPacket();
			signPacket.setType(IQ.IqType.GET);
			String tstarttime = Util.DATE_FORMAT_DATE.format(startTime
					.getTime());
			String tendtime = Util.DATE_FORMAT_DATE.format(endTime.getTime());

			SignCheckinInfos signsInfo = new SignCheckinInfos();
			signsInfo.setStarttime(tstarttime);
			signsInfo.setEndtime(tendtime);
			signsInfo.setUserid(mUserId);

			signPacket.addItem(signsInfo);

			// The collector is created before sending so that a fast reply with the same packet id
			// is not missed.
			collector = conn.createPacketCollector(new PacketIDFilter(
					signPacket.getPacketID()));

			IQ response = null;
			try {
				conn.sendPacket(signPacket);
				// Waits at most Smack's reply timeout; response stays null on timeout or on an
				// exception.
				response = (IQ) collector.nextResult(SmackConfiguration
						.getPacketReplyTimeout());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Cancelled in every case so the collector stops gathering packets once the wait
				// is over.
				if (collector != null) {
					collector.cancel();
				}
			}

			if (response != null && response.getType() != IQ.IqType.ERROR) {
				// Only the first item of the reply is read.
				signPacket = (SignCheckInPacket) response;
				if (signPacket.getItemCount() > 0) {
					SignCheckinInfos signsInfo1 = signPacket
							.getItems().get(0);
					List<SignCheckinInfo> infos = signsInfo1.getSignCheckins();
					if (infos != null && infos.size() > 0) {
						for (SignCheckinInfo si : infos) {
							SignData sd = new SignData();
							sd.signdate = si.getCheckinssetusersdata();
							sd.isholiday = si.getIsholiday();
							List<SignMarkerInfo> markers = si
									.getSignsMarkerInfos();
							sd.signMarkerInfos = markers;
							List<SignData> tempDatas = new ArrayList<SignData>();
							for (SignMarkerInfo m : markers) {
								// Stamps each marker with its day's date.
								m.setCheckindate(sd.signdate);
								SignData tsd = new SignData();
								tsd.itemType = 2;
								tsd.signMarkerInfo = m;
								tsd.mUserId = mUserId;
								// 按签到时间排序
								if (m.getCheckintime() > 0) {
									tsd.sortTime = m.getCheckintime();
								} else {
									tsd.sortTime = m.getCheckinscheckintime();
								}

								// On holiday days only markers in a sign-in state or with
								// isMatchingHoliday equal to 1 are kept; on other days all are
								// kept.
								if (sd.isholiday > 0) {
									if (SignNewState.isSignInState(m.getMarkerstate()) || m.getIsMatchingHoliday()==1) {
										tempDatas.add(tsd);
									}
								} else {
									tempDatas.add(tsd);
								}
							}
							Collections.sort(tempDatas, new DescListComparator());
							signDatas.addAll(tempDatas);
						}
					}
				}
			}
			return signDatas;
		}

		/**
		 * 按签到时间从小到大排序
		 */
		class DescListComparator implements Comparator<SignData> {
			@Override
			public int compare(SignData sd1, SignData sd2) {
				// Sorts in ascending order: sortTime 540 against 480 gives 60, so the 480 record
				// comes first.
				int v = sd1.sortTime - sd2.sortTime;
				return v;
			}
		}

	}
	
}
