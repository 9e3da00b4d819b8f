/*
 * Shows a company's banner, name, province and slogan from the GetCompanyInfo passed in the
 * intent, and lets the user send a join request with a verification message. onCreate builds the
 * image loader and its display options before initView runs, because initView uses them to load a
 * remote banner. Submitting opens a progress dialog and runs SubmitApplyCompanyTask with the
 * company's root id and the typed text. The dialog is closed in onFinish. A true result marks the
 * shared companyInfo with seaapplytype 2 and posts it through MsgSender under a refresh action,
 * and that send's onSend callback finishes the screen. A false result shows a member-limit toast
 * and keeps the screen open.
 */
package com.cms.activity.sea;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.cms.activity.R;
import com.cms.activity.sea.msgcenter.MsgSender;
import com.cms.activity.sea.request.BaseSeaAsyncTask;
import com.cms.activity.sea.request.SubmitApplyCompanyTask;
import com.cms.base.BaseApplication;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.GetCompanyInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SeaApplyIntoCompanyActivity extends BaseFragmentActivity{

	private UIHeaderBarView mHeader;
	private ImageView iv_avator;
	private TextView tv_company_name,tv_address, tv_note;
	private EditText content_tv;
	private Button send_btn;
	
	private CProgressDialog dialog ;
	private View.OnClickListener clickListener;
	
	private SharedPreferencesUtils sharedPrefsUtils;

	private SubmitApplyCompanyTask submitApplyCompanyTask;
	
	private UserInfoImpl seaUserDetailInfo;
	private int iUserId;
	private TextView enter_socity_tv,change_group_tv;
	private ToggleButton toggle_open;
	private int itemPosition;

	protected ImageLoader imageLoader;
	protected DisplayImageOptions options;
	private GetCompanyInfo companyInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The current user's id is read once, when the screen is created.
		iUserId = XmppManager.getInstance().getUserId();
		setContentView(R.layout.activity_sea_applyinto_company);

		imageLoader = ImageLoader.getInstance();

		// An empty banner URI or a failed load both fall back to enter_company_default. Each
		// loaded banner is cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.enter_company_default)
				.showImageOnFail(R.drawable.enter_company_default)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.build();
		sharedPrefsUtils = SharedPreferencesUtils.getInstance(this);

		// initView reads this object without a null check, so the intent must carry it under the
		// "companyInfo" key.
		companyInfo = (GetCompanyInfo) this.getIntent().getSerializableExtra("companyInfo"); 
		seaUserDetailInfo = BaseApplication.getInstance().getSeaUserDetailInfoImpl();

		// The order matters: initEvents attaches listeners to mHeader and send_btn, and those are
		// only looked up in initView.
		initView();
		initEvents();
	}

	
	private void initView(){
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_setting_navigation_header);
		iv_avator = (ImageView) findViewById(R.id.iv_avator);
		tv_company_name = (TextView) findViewById(R.id.tv_company_name);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_note = (TextView) findViewById(R.id.tv_note);
		content_tv = (EditText) findViewById(R.id.content_tv);
		send_btn = (Button) findViewById(R.id.send_btn);
		
		
		// Default banner: local placeholder, blue one when active and not expired
		if ("/images/logo/banner.png".equals(companyInfo.getBannerimg())) {

			iv_avator.setImageResource(R.drawable.enter_company_default);
			// Both conditions must hold for the blue image. With expiredtime 0 and active 1 it
			// turns blue. With expiredtime 1, or with active 0, it stays default.
			if (companyInfo.getExpiredtime() != 1 && 1 == companyInfo.getActive()) {
				
				iv_avator.setImageResource(R.drawable.enter_company_blue);
			}
			
		} else {
			
			// The placeholder shows while the loader fetches. The full URL is HTTP_BASE followed
			// by the relative banner path from the server.
			iv_avator.setImageResource(R.drawable.enter_company_default);
			String url = ImageFetcherFectory.HTTP_BASE + companyInfo.getBannerimg();

			imageLoader.displayImage(url, iv_avator,
					options);
		
		}
		
		tv_company_name.setText(companyInfo.getCompanyname());
		// The province and slogan are read straight from public fields, not through getters.
		tv_address.setText(companyInfo.provincename);
		tv_note.setText(companyInfo.slogan);
	}

	private void initEvents() {
		
		// Back closes the screen. overridePendingTransition is called right after finish, so the
		// slide animation applies to this exit.
		mHeader.getButtonPrev().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SeaApplyIntoCompanyActivity.this.finish();
				SeaApplyIntoCompanyActivity.this.overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
			}
		});
		
		// One listener dispatches on the view id. Only send_btn is mapped, so clicks from other
		// views do nothing.
		clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.send_btn:
					submit();
					break;
				}
			}
		};
		
		send_btn.setOnClickListener(clickListener); 
	}

	private void submit() {
		String content = content_tv.getText().toString();
		
		// Empty text returns before any dialog is shown or any request is made.
		if(Util.isNullOrEmpty(content)) {
			// 填写验证信息
			Toast.makeText(SeaApplyIntoCompanyActivity.this, "请填写验证信息！",
					Toast.LENGTH_SHORT).show();
			return ;
		}
		
		// A new dialog is made on each submit, and the field keeps the latest one so onFinish
		// dismisses that one.
		dialog = new CProgressDialog(SeaApplyIntoCompanyActivity.this);
		dialog.setMsg("正在设置...");
		dialog.show();
    	
    	submitApplyCompanyTask = new SubmitApplyCompanyTask(new BaseSeaAsyncTask.OnRequestEvent<Boolean>() {

			@Override
			public void onSuccess(Boolean result) {
				if(result){
					// The state is set before companyInfo is handed to MsgSender, so receivers of
					// the refresh action see the applied state.
					companyInfo.seaapplytype = 2;
					
					MsgSender<GetCompanyInfo> sender = new MsgSender<GetCompanyInfo>(SeaApplyIntoCompanyActivity.this, companyInfo);
					sender.postDelaySend(new MsgSender.OnSendListener() {
						
						@Override
						public void onSend() {
							finish();
						}
					}, "com.cms.sea.ACTION_REFRESH_COMPANY_STATE");
					
					// This toast shows at once, before the delayed send fires and closes the
					// screen.
					Toast.makeText(SeaApplyIntoCompanyActivity.this, "发送成功!", 
							Toast.LENGTH_SHORT).show();
				}
				else{
					Toast.makeText(SeaApplyIntoCompanyActivity.this, "组织人员已达上限!", 
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFail(int errorCode, String errorMsg) {
				// The errorCode and errorMsg are not shown. Every failure gets the same generic
				// toast.
				Toast.makeText(SeaApplyIntoCompanyActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinish() {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
    	});
    	
    	// Parameters must be set before request() is called. The root id picks which company
    	// receives the application.
    	submitApplyCompanyTask.setParams(companyInfo.getRootid(), content);
    	submitApplyCompanyTask.request();
	}
	
}
