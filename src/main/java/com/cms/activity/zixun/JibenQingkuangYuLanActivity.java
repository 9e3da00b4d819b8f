/*
 * Shows a teacher's profile read-only (name, fields, introduction, avatar and a sex icon), loaded
 * by LoadTearchDetailTask for the company rootid and the userid extra. The edit button is shown
 * only when the viewer's own id equals userid, and it forwards the loaded pageData to
 * JibenQingkuangYuLanEditActivity. A receiver registered in initEvents and removed in onDestroy
 * reloads the profile whenever "refresh_zhuanjia_introduction" is broadcast, which
 * JibenQingkuangActivity sends after a successful save.
 */
package com.cms.activity.zixun;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.zixun.bean.TearcherBean;
import com.cms.base.BaseApplication;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.UserIvSet;
import com.cms.base.widget.CircularImage2;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.UIHeaderBarView.OnNavigationButtonClickListener;
import com.cms.common.Util;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.GetCompanyInfo;

/**
 * 功能:简介详情
 */
public class JibenQingkuangYuLanActivity extends BaseFragmentActivity {
	private UIHeaderBarView mHeader;
	CircularImage2 iv_personal_avator;
	ImageView xingbie_iv;
	TextView zhuanyelingyu_tv,personal_username_tv,jianjie_tv;
	/**
	 * Null until the first load finishes, then replaced on each reload.
	 */
	TearcherBean.PageData pageData;
	String fields,introduction;
	int  userid;
	BroadcastReceiver freshReceiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jibenqingkuang_yulan);
		Intent i = getIntent();
		// Defaults to 0 when the extra is missing; that value is then used both for the lookup and
		// for the own-profile check.
		userid = i.getIntExtra("userid", 0);
		introduction = i.getStringExtra("introduction");
		fields = i.getStringExtra("fields");
		initContext();
		initEvents();
		// Runs after initContext because it drives mHeader's progress bar.
		loadTearchdetail();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (freshReceiver != null) {
			unregisterReceiver(freshReceiver);
		}
	}
	/**
	 * @函数名称 :initContext
	 * @返回值 :void
	 * @功能 :定义变量
	 */
	private void initContext() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		// Hidden by default so that only the owner of the profile can reach the edit screen.
		mHeader.setButtonNextVisible(false);
		if(XmppManager.getInstance().getUserId() == userid){
			mHeader.setButtonNextVisible(true);
		}		
		iv_personal_avator = (CircularImage2) findViewById(R.id.iv_personal_avator);	
		zhuanyelingyu_tv = (TextView) findViewById(R.id.zhuanyelingyu_tv);	
		personal_username_tv = (TextView) findViewById(R.id.personal_username_tv);
		jianjie_tv = (TextView) findViewById(R.id.jianjie_tv);
		xingbie_iv = ((ImageView) findViewById(R.id.xingbie_iv));
	}
	private void initEvents() {	
		freshReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if ("refresh_zhuanjia_introduction"
						.equals(action)) {
					loadTearchdetail();
				}
			}
		};

		IntentFilter mFilter2 = new IntentFilter();
		mFilter2.addAction("refresh_zhuanjia_introduction");
		registerReceiver(freshReceiver, mFilter2);
		mHeader.setOnButtonClickListener(new OnNavigationButtonClickListener() {
			
			@Override
			public void onButtonPrevClick(View view) {
				finish();
				overridePendingTransition(R.anim.in_from_left_half,R.anim.out_of_right);	
			}
			@Override
			public void onButtonNextClick(View view) {
				Intent i = new Intent(JibenQingkuangYuLanActivity.this, JibenQingkuangYuLanEditActivity.class);
				i.putExtra("userid", userid);
				// If the load has not finished yet, the edit screen opens with only the userid.
				if(pageData != null){
					// Falls back to the user name when the real name is empty.
					i.putExtra("realname", Util.isNullOrEmpty(pageData.getRealName()) ? pageData.getUserName():pageData.getRealName());
					i.putExtra("fields", pageData.getField());
					i.putExtra("introduction", pageData.getIntroduction());
					i.putExtra("avatar", pageData.getAvatar());
					i.putExtra("sex", pageData.getSex());
					i.putExtra("position", pageData.getPosition());
				}				
				startActivity(i);
			}
			@Override
			public void onButtonLastClick(View view) {}
		});
	}
	
	private void loadTearchdetail(){
		mHeader.setProgressbarVisiable(View.VISIBLE);
		BaseApplication app = BaseApplication.getInstance();
		GetCompanyInfo getCompanyInfo = app.getGetCompanyInfo();
		int rootid = getCompanyInfo.rootid;		
		LoadTearchDetailTask listTask = new LoadTearchDetailTask(this,new LoadTearchDetailTask.OnLoadFinishListener() {			
			@Override
			public void onLoadFinish(TearcherBean ziXunBean) {
				mHeader.setProgressbarVisiable(View.GONE);
				// A null bean or null teacher info leaves the views as they were, though the
				// progress bar is still hidden.
				if(ziXunBean != null ){
					pageData = ziXunBean.getTeacherInfo();
					if(pageData != null){
						// Trimmed only for the display fallback, e.g. an empty real name and user
						// name " abc " show "abc".
						String t = pageData.getUserName();
						if(t != null)
							t = t.trim();						
						personal_username_tv.setText(Util.isNullOrEmpty(pageData.getRealName())?t:pageData.getRealName());
						zhuanyelingyu_tv.setText(Util.isNullOrEmpty(pageData.getField()) ? "无":pageData.getField());	
						jianjie_tv.setText(Util.isNullOrEmpty(pageData.getIntroduction())? "无":pageData.getIntroduction());	
						UserIvSet userIvSet = new UserIvSet(JibenQingkuangYuLanActivity.this);
						userIvSet.setUserAvatarIv(iv_personal_avator, pageData.getSex(), pageData.getAvatar());
						// Only 2 and 1 pick an icon; any other value leaves the previous image.
						if(pageData.getSex() == 2) {
							xingbie_iv.setImageResource(R.drawable.nv_zixun_personale);
						}else if(pageData.getSex() == 1){
							xingbie_iv.setImageResource(R.drawable.zxnannv);
						}	
					}
				}
			}
		});
		listTask.loadTearcher(rootid,userid);
	}
}
