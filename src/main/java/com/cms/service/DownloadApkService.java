package com.cms.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.cms.activity.tasks.AppManager;

/**
 * 后台检查更新: started by the PollingUtils alarm (action com.mos.service.DOWNLOADAPK_SERVICE);
 * each start checks for a new version through AppManager unless a check or download is still
 * running.
 */
public class DownloadApkService extends Service {

	public static final String SERVICE_NAME = "com.mos.service.DOWNLOADAPK_SERVICE";

	private AppManager appManager;
	private boolean isRunning;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!isRunning) {
			isRunning = true;
			if (appManager == null) {
				appManager = new AppManager(this);
				appManager.setOnAppManagerFinishListener(new AppManager.OnAppManagerFinishListener() {
					@Override
					public void onFinish() {
						isRunning = false;
					}
				});
			}
			appManager.download();
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		if (appManager != null) {
			appManager.cancel();
		}
		super.onDestroy();
	}
}
