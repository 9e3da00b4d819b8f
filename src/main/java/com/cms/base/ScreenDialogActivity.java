/*
 * Shows incoming notification prompts in a dialog-style screen that can appear over the lock
 * screen and wake the display, with a vibration and the default notification sound when
 * DisturbActivity allows it. Each launch or new intent passes a serialized list of prompts.
 * LoadPromptTask merges them on a background executor into allMsgs, which keeps one latest prompt
 * per module, then flattens that map into header-plus-prompt rows for the adapter. Because allMsgs
 * lives as long as the activity, prompts from earlier intents stay listed until the close button
 * or a double tap clears it. A double tap opens the main screen, going through the lock-pattern
 * screen when a pattern is enabled and stored.
 */
package com.cms.base;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

import com.cms.activity.DisturbActivity;
import com.cms.activity.LockPatternActivity;
import com.cms.activity.MainActivity;
import com.cms.activity.MainFamilyActivity;
import com.cms.activity.R;
import com.cms.adapter.NoticesAdapter;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.ThreadUtils;
import com.cms.db.model.NotificationInfoImpl;
import com.cms.db.model.NotificationPromptInfoImpl;
import com.cms.db.model.enums.NotificationPromptModule;
import com.cms.xmpp.XmppManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ScreenDialogActivity extends BaseFragmentActivity{
	private ImageView close_iv;
	private ListView notice_lv;
	private LoadPromptTask loadPromptTask;
	private NoticesAdapter noticesAdapter;
	private GestureDetector gd;
	private int iUserId;
	private SharedPreferencesUtils sharedPrefsUtils;//存储一些key-val键值对
	private ArrayList<NotificationPromptInfoImpl> promptResults;
	/**
	 * Keyed by module id, each value holding the most recent prompt for that module; every access
	 * synchronizes on the map itself because the background merge and the UI-thread handlers both
	 * use it.
	 */
	private SparseArray<ArrayList<NotificationPromptInfoImpl>> allMsgs = new SparseArray<ArrayList<NotificationPromptInfoImpl>>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Lets this window show above the lock screen, turn the screen on and dismiss a non-secure
		// keyguard when a notification opens it.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_screen_dialog);
		// Hardware volume keys then adjust the music stream, the same stream the beep is played
		// on.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		sharedPrefsUtils = SharedPreferencesUtils.getInstance(this);
		iUserId = XmppManager.getInstance().getUserId();
		gd = new GestureDetector(this, new OnDoubleClick());
		
		noticesAdapter = new NoticesAdapter(this);
		// The cast assumes the extra is an ArrayList of prompts; a missing extra gives null, which
		// LoadPromptTask treats as nothing new to merge.
		promptResults = (ArrayList<NotificationPromptInfoImpl>) getIntent().getSerializableExtra("NOTIFICATION_PROMPT_RESULT");
		initDialogData(promptResults);
		initView();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// Reached when this activity is already running and another notification arrives; if the
		// screen is off, a wake lock with ACQUIRE_CAUSES_WAKEUP is taken and released at once,
		// which switches the display on without holding it.
		PowerManager pm = (PowerManager)getSystemService(POWER_SERVICE);//获取电源管理服务
		// 亮屏
		if (pm.isScreenOn()==false) {
			@SuppressWarnings("deprecation")
			PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP|
					PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "bright");
			wl.acquire();
			wl.release();
		}
		// The field is replaced so a later double tap uses the newest intent's first prompt, while
		// allMsgs still keeps modules merged from earlier intents.
		promptResults = (ArrayList<NotificationPromptInfoImpl>) intent.getSerializableExtra("NOTIFICATION_PROMPT_RESULT");
		initDialogData(promptResults);
		super.onNewIntent(intent);
	}
	private void initView(){		
		close_iv = (ImageView) findViewById(R.id.close_iv);
		notice_lv = (ListView) findViewById(R.id.notice_lv);
		notice_lv.setAdapter(noticesAdapter);
		close_iv.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Cleared under the same lock the background merge holds, so a running task never
				// sees a half-cleared map.
				synchronized (allMsgs) { allMsgs.clear(); }
				finish();
			}
		});
		notice_lv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touches on the list are fed to the gesture detector so a double tap anywhere on
				// it reaches OnDoubleClick.
				return gd.onTouchEvent(event);							
			}
		});
	}
	private void initDialogData(ArrayList<NotificationPromptInfoImpl> promptResults)
	{
		// Sound and vibration run on creation and on every new intent whenever isCanDisturbUser
		// returns true; the list is reloaded either way.
		if(DisturbActivity.isCanDisturbUser(this)){//判断当前时段是否是免打扰时段，不是的话开启声音和震动
			playBeepSoundAndVibrate();
		}
		// A new task is started per call and the field keeps only the latest, so onDestroy cancels
		// only that one.
		loadPromptTask = new LoadPromptTask(promptResults);
		loadPromptTask.executeOnExecutor(
				ThreadUtils.DUAL_THREAD_EXECUTOR, new String[] {});
	}
	/**
	 * Handles a double tap: clears the shared map, picks MainFamilyActivity when the per-user
	 * USER_NORMAL_ flag is true and MainActivity otherwise, builds a notification-style intent,
	 * and routes it through LockPatternActivity when a pattern is both enabled and stored, then
	 * finishes this screen.
	 */
	public class OnDoubleClick extends GestureDetector.SimpleOnGestureListener{	 
        @Override
        public boolean onDoubleTap(MotionEvent e) {
        	boolean bWillCheckLockPattern;
        	boolean bWillStartMainActivity;
        	synchronized (allMsgs) { allMsgs.clear(); }
        	bWillStartMainActivity = sharedPrefsUtils.getParam(
                    "USER_NORMAL_" + iUserId, false);
        	Class<? extends Activity> activityClass;
        	if(bWillStartMainActivity)
        		activityClass = MainFamilyActivity.class;
        	else
        		activityClass = MainActivity.class;
        	Intent newIntent = new Intent();
        	newIntent.putExtra("isFromNotify", true);
        	// Module id 8 and a count of 1 are fixed values, sent whatever modules are listed.
        	newIntent.putExtra("NOTIFICATION_MODULEID", 8);
            newIntent.putExtra("NOTIFICATION_COUNT", 1);
            NotificationInfoImpl ninfo = new NotificationInfoImpl();
            // Only the first prompt of the most recent intent supplies the data and module ids;
            // with a null or empty list the NotificationInfoImpl is sent with its default values.
            if(promptResults!=null && promptResults.size()>0){
                NotificationPromptInfoImpl info = promptResults.get(0);
                ninfo.setDataId(info.getDataId());
                ninfo.setModuleId(info.getModuleId());
            }
            newIntent.putExtra("NOTIFICATION_LAST_IMPLINFO",ninfo);
        	bWillCheckLockPattern = sharedPrefsUtils.getParam("LOCK_PATTERN_OPEN" + iUserId, false);
            String password = (String) sharedPrefsUtils.getParam("LOCK_PATTERN_KEY" + iUserId, "");
            // A pattern counts as set only when the stored key is non-empty, so an enabled flag
            // with an empty key goes straight to the main screen.
            boolean hasPwd = true;
            if (password.length() <= 0) {
                hasPwd = false;                
            } 
            if (bWillCheckLockPattern && hasPwd) {
                newIntent.setClass(ScreenDialogActivity.this,
                        LockPatternActivity.class);
                // 传递取得解锁后应该跳转到的Activity
                newIntent.putExtra("WILL_START_ACTIVITY_CLASS",
                		activityClass);
                newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(newIntent);
            } else {
            	newIntent.setClass(ScreenDialogActivity.this,
            			activityClass);
            	newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(newIntent);
            }
            finish();
                
            return false;
        }
    }
	/**
	 * 播放提示音并震动
	 */
	private void playBeepSoundAndVibrate() {
		boolean playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        int ringerMode = audioService.getRingerMode();
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Vibration needs hardware and a normal or vibrate ringer mode; the pattern waits 300 ms,
        // vibrates 500 ms, pauses 300 ms, vibrates 500 ms, and repeat index -1 plays it once.
        if (vibrator.hasVibrator() && (ringerMode == AudioManager.RINGER_MODE_NORMAL 
                || ringerMode == AudioManager.RINGER_MODE_VIBRATE)) 
            vibrator.vibrate(new long[]{300,500,300,500}, -1);
        // The beep needs the normal ringer mode, so vibrate mode gives vibration only and silent
        // mode gives neither.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
        	playBeep = false;
        }
        
        if (playBeep) {
        	// A new player is made on each call and kept in no field; it plays the default
        	// notification sound on the music stream at full player volume.
        	MediaPlayer mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	            @Override
	            public void onCompletion(MediaPlayer mediaPlayer) {
	                // Releasing on completion frees the native player once the sound has played.
	                mediaPlayer.release();
	            }
            });
            try {
	                mediaPlayer.reset();
	                mediaPlayer.setDataSource(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
	                mediaPlayer.setVolume(1.0f, 1.0f);
	                mediaPlayer.prepare();
	            } catch (IOException ioe) {
	                // If prepare fails, the player is released and set to null, so start is skipped below.
	                mediaPlayer.release();
	                mediaPlayer = null;
	            }
            
            if (playBeep && mediaPlayer != null) mediaPlayer.start();
        }
    }
	
	@Override
	protected void onDestroy() {
		// Cancelling with interrupt stops a pending or running merge, and a cancelled AsyncTask
		// skips onPostExecute, so the adapter is not updated after destruction.
		if(loadPromptTask != null)
			loadPromptTask.cancel(true);
		super.onDestroy();
	}

	/**
	 * Carries one intent's prompts into the background merge and hands the flattened rows to the
	 * adapter on the UI thread.
	 */
	class LoadPromptTask extends AsyncTask<String, Void, List<NotificationPromptInfoImpl>>{
		private ArrayList<NotificationPromptInfoImpl> promptResults;
		public LoadPromptTask(ArrayList<NotificationPromptInfoImpl> promptResults){
			super();
			this.promptResults = promptResults;
		}
		@Override
		protected void onPostExecute(List<NotificationPromptInfoImpl> result) {
			noticesAdapter.setList(result);
			noticesAdapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}

		@Override
		protected List<NotificationPromptInfoImpl> doInBackground(String... params) {
			synchronized (allMsgs) {
			if(promptResults != null){
				for(NotificationPromptInfoImpl info : promptResults){
					int moduleId = info.getModuleId();
					// Event counts are reset to 0 on the incoming objects before they are cached.
					info.setEventCount(0);
					// Each module keeps a single prompt because its list is cleared before adding:
					// if one intent holds two prompts for module 3, only the later one survives.
					if(allMsgs.indexOfKey(moduleId) < 0)
						allMsgs.put(moduleId, new ArrayList<NotificationPromptInfoImpl>());
					ArrayList<NotificationPromptInfoImpl> cachResult = allMsgs.get(moduleId);
					cachResult.clear();
					cachResult.add(info);
				}
			}
			// Flattening runs inside the lock, so the rows match the map exactly as merged.
			return generatorListViewAdapterData();
			}
		}
		
		/**
		 * Builds the rows: for each module, in ascending key order since SparseArray keeps keys
		 * sorted, a header of item type 1 carrying the module name and the cached prompt's time,
		 * then that prompt. Modules 2 and 5 give header(2), prompt(2), header(5), prompt(5).
		 */
		private List<NotificationPromptInfoImpl> generatorListViewAdapterData(){
			List<NotificationPromptInfoImpl> all = new ArrayList<NotificationPromptInfoImpl>();
			for(int i = 0;i<allMsgs.size();i++){
				Integer key = allMsgs.keyAt(i);
				ArrayList<NotificationPromptInfoImpl> cachResult = allMsgs.valueAt(i);
				String moduleName = NotificationPromptModule.getName(key);
				NotificationPromptInfoImpl infoImpl = new NotificationPromptInfoImpl();
				infoImpl.setItemType(1);
				infoImpl.setMessage(moduleName);
				infoImpl.setPrompttime(cachResult!=null&&cachResult.size()>0?cachResult.get(0).getPrompttime():null);
				all.add(infoImpl);
				all.addAll(cachResult);
			}
			return all;
		}
	}
}
