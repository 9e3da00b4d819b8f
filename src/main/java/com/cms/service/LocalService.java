/*
 * Runs a sticky background service that starts a Baidu LocationClient on the first start command
 * and gets a fix about once a second through the inner listener. It rebroadcasts at most one fix
 * per five-minute window inside the app. A daemon Timer and the listener share the time2saveLoc
 * flag: the timer task sets it to true every five minutes, and the listener clears it when it
 * sends. lastLat and lastLon are static, so the latest coordinates outlive the instance, and
 * onDestroy cancels the timer and stops the client.
 */
package com.cms.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.baidu.location.Address;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.Timer;
import java.util.TimerTask;

public class LocalService extends Service {

	/**
	 * Stays null until the first onStartCommand, which is how later start commands avoid building
	 * a second client.
	 */
	public LocationClient mLocationClient = null;
	private String tempcoor="bd09ll";//gcj02//bd09ll 
	Context con=this;
	
	protected boolean isRun = true ;
	/**
	 * Starts true so the very first fix is broadcast; the timer thread writes it and the listener
	 * callback reads and clears it.
	 */
	boolean time2saveLoc = true;
	/**
	 * Static, so the timer outlives one service instance until stopTask clears it; startTask
	 * reuses an existing one instead of scheduling twice.
	 */
	private static Timer gpsTimer = null;
	private static TimerTask gpsTask = null;
	static double lastLat =0;
	static double lastLon =0;
	@Override
	public void onCreate() {		
		super.onCreate();
	}

	/**
	 * The listener is registered before start so no early fix is missed; setScanSpan(1000)
	 * requests a fix every 1000 ms, which is why broadcasting is throttled separately.
	 */
	protected void initLbs()
	{
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(new MyBDLocationListener());//注册监听函数
		LocationClientOption option = new LocationClientOption();
        option.setCoorType(tempcoor);
        LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
		option.setLocationMode(tempMode);
		option.setAddrType("all");
		option.setTimeOut(1000);
		option.setPriority(2);
		option.disableCache(true);
		option.setIsNeedAddress(true);
		option.setOpenGps(true);
		option.setScanSpan(1000);
		mLocationClient.setLocOption(option);
		startLbs();
	}
	
	protected void startLbs() {
		// Starting is skipped if the client is already running.
		if (!mLocationClient.isStarted()) {
			mLocationClient.start();
		}
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (mLocationClient == null) {
			initLbs();
		}
		startTask();
		// START_STICKY lets the system recreate the service after it is killed; the new instance
		// has a null client, so the client is built again here.
		return START_STICKY;
	}
	private void startTask() {
		if (null == gpsTimer) {
			// The true argument makes it a daemon thread, so it does not keep the process alive on
			// its own.
			gpsTimer = new Timer(true);
		}
		if (null == gpsTask) {
			gpsTask = new TimerTask() {
				@Override
				public void run() {
					try {
						time2saveLoc = true;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			// A delay of 0 fires at once, then the period is 5*60*1000 = 300000 ms.
			gpsTimer.schedule(gpsTask, 0, 5*60 * 1000);//5分钟更新一次GPS
		}
	}
	@Override
	public void onDestroy() {
		stopTask();
		mLocationClient.stop();
		super.onDestroy();
	}
	/**
	 * Both static references are nulled so a later startTask builds a fresh timer and task, since
	 * a cancelled Timer accepts no new tasks.
	 */
	private void stopTask() {
		if (null != gpsTimer) {
			gpsTimer.cancel();
			gpsTimer = null;
		}
		if (null != gpsTask) {
			gpsTask.cancel();
			gpsTask = null;
		}
	}
	@Override
	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException("Not yet implemented");
	}
	class MyBDLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			double dLat  = location.getLatitude();
			double dLon  = location.getLongitude();
			float direct = location.getDirection();
			float speed = location.getSpeed();
			float radius= location.getRadius();
			Address addr= location.getAddress();
			//坐标超出有效范围时置零
			if( dLat < 1 || dLat > 180 || dLon< 1 || dLon > 180 ){
				// For example, a fix at latitude 0.5 fails the lower bound and is sent with both
				// coordinates as 0.
				dLat = 0 ; dLon = 0;
			}
			// Stored before the throttle check, so these follow every fix, not only the broadcast
			// ones.
			lastLat=dLat;
			lastLon=dLon;
			sendMessage2Receiver(dLat,dLon,addr.address,speed,direct,radius);
		}
		//每个定时周期只广播一次位置
		private void sendMessage2Receiver(double lat,double lon,String addr,float speed,float direct,float radius) {
			// When the flag is false the fix is dropped; once the timer sets it, the next fix,
			// about a second later, goes out.
			if(time2saveLoc){
				time2saveLoc = false ;
				Intent intent = new Intent();
				intent.putExtra("longitude", lon);
				intent.putExtra("latitude", lat);
				// A null or empty address is replaced by a fixed message asking the user to go
				// online, so the extra is never empty.
				intent.putExtra("addr", TextUtils.isEmpty(addr)?"暂无地址内容,请联网后尝试":addr);
				intent.putExtra("speed", speed);
				intent.putExtra("direct", direct);
				intent.putExtra("radius", radius);
				intent.setAction("location.cms.receiver");
				// setPackage limits delivery of the location.cms.receiver action to receivers in
				// this app.
				intent.setPackage(getPackageName());
				sendBroadcast(intent);	
			}
			
		}
	}
}
