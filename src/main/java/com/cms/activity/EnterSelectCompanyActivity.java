/*
 * Lists the companies the signed-in user belongs to, ten per page, and switches into the chosen
 * one before passing a shared intent on to ShareListActivity. onCreate first checks the XMPP
 * session. Without one, it hands the incoming intent to LoginActivity and closes. Otherwise it
 * unwraps any intent carried back from login, builds the list and loads page one. Pull-down and
 * pull-up both go through loadCompanys, and the isLoading flag keeps that to one request at a
 * time. Tapping an unexpired, active entry of apply type 1 runs SetSelectCompanyTask, and its
 * success starts the held intent.
 */
package com.cms.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.cms.activity.activity_share.ShareBaseActivity;
import com.cms.activity.activity_share.ShareListActivity;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.utils.UniversalImageLoader;
import com.cms.activity.utils.companytask.SetSelectCompanyTask;
import com.cms.adapter.SelectCompanyAdapter;
import com.cms.base.BaseApplication;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.dialogfragment.DialogAlertTitleWithContent;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.bean.CompanyInfoBean;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.GetCompanyInfo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EnterSelectCompanyActivity extends BaseFragmentActivity {
	private UIHeaderBarView mHeader;
	private PullToRefreshListView listView;
	private ProgressBar loading_progressbar;
	private TextView empty_tip_tv;
	private SelectCompanyAdapter itemAdapter;
	private boolean isLoading;
	private SetSelectCompanyTask setSelectCompanyTask;
	private GetCompanyInfo selectedMenu;
	/**
	 * Intent passed to ShareListActivity once a company is chosen. It is the launching intent, or
	 * the one wrapped inside it under SHARE_INTENT when SHARE_FROM is set.
	 */
	Intent intent;
	/**
	 * Relative path of the paged company list request, handed to NetManager as given.
	 */
	private String url = "/api/loginapi/CompanyList";
	/**
	 * 其他activity分享而来
	 */
	private String shareFrom;
	/**
	 * User id taken from XmppManager and sent as the userId parameter of every list request.
	 */
	private int iUserId;

	String TAG = "SeaCynelinCompanyFragment";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectcompany_list);
		intent = getIntent();
		boolean isLogin = isLogin();
		if (!isLogin) {
			// 准备启动
			Intent i = new Intent(this, LoginActivity.class);
			// The whole launching intent goes to LoginActivity under SHARE_INTENT so the share can
			// resume after login, and SHARE_FROM names this class as the caller.
			i.putExtra(ShareBaseActivity.SHARE_INTENT, getIntent());
			i.putExtra(ShareBaseActivity.SHARE_FROM,
					"EnterSelectCompanyActivity");
			startActivity(i);
			// Without a session nothing else in onCreate runs, and this screen closes.
			finish();
		} else {
			// 其他activity分享而来
			shareFrom = getIntent().getStringExtra(ShareBaseActivity.SHARE_FROM);
			if (!Util.isNullOrEmpty(shareFrom)) {
				// Replaces intent with the inner one, so the later startActivity passes on the
				// content that was first shared rather than the login hand-off.
				intent = getIntent().getParcelableExtra(
						ShareBaseActivity.SHARE_INTENT);
			}

			UniversalImageLoader.init(this);
			iUserId = XmppManager.getInstance().getUserId();

			initView();
			// The first load asks for page 1 and clears the adapter before adding rows.
			loadCompanys("down");
		}
	}

	/**
	 * True only when an XmppManager instance exists and reports an authenticated session.
	 */
	protected boolean isLogin() {
		XmppManager currUser = XmppManager.getInstance();
		if (currUser != null && currUser.isAuthenticated()) {
			return true;
		}
		return false;
	}

	private void initView() {
		empty_tip_tv = (TextView) findViewById(R.id.empty_tip_tv);
		itemAdapter = new SelectCompanyAdapter(this);
		listView = (PullToRefreshListView)findViewById(R.id.textview_alert_text);
		listView.setAdapter(itemAdapter);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
									int position, long id) {
				// The adapter index is the position minus one: a tap that arrives as position 1
				// reads item 0.
				selectedMenu = itemAdapter.getItem(position - 1);
				// An expiredtime of 1 only shows a notice with the service phone number from
				// resources, and no switch happens.
				if (selectedMenu.getExpiredtime() == 1) {
					String phone = getResources().getString(
							R.string.str_company_services_phone);
					DialogAlertTitleWithContent.getInstance(
							"提示",
							"组织" + selectedMenu.getCompanyname()
									+ "授权已过期，如要继续使用，请咨询客服" + phone,
							new DialogAlertTitleWithContent.OnSubmitClickListener() {
								@Override
								public void onSubmitClick() {
								}
							}).show(getSupportFragmentManager(),
							"DialogFragmentChat");
				} else {

					if (selectedMenu.seaapplytype == 1) {

						// Only apply type 1 with active equal to 1 switches company. Every other
						// combination leaves the tap without effect.
						if (selectedMenu.getActive() == 1) {
							setSelectCompany(selectedMenu.getRootid(),
									selectedMenu);
							return;
						}
					} else if (selectedMenu.seaapplytype == 2) {
					}
				}
			}
		});
		loading_progressbar = (ProgressBar) findViewById(R.id.loading_progressbar);
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		// 左边的按钮
		mHeader.getButtonPrev().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Hides the soft keyboard, if a view has focus, before closing the screen.
						View focusView = getCurrentFocus();
						if (null != focusView) {
							InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							im.hideSoftInputFromWindow(getCurrentFocus()
											.getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
							im.hideSoftInputFromWindow(getCurrentFocus()
											.getWindowToken(),
									InputMethodManager.HIDE_IMPLICIT_ONLY);
						}
						finish();
					}
				});
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						EnterSelectCompanyActivity.this,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// While a request is running the new pull is dropped and its indicator is stopped
				// at once, so it does not keep spinning until the earlier request ends.
				if (!isLoading) {
					loadCompanys("down");
				} else {
					listView.onRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (!isLoading) {
					loadCompanys("up");
				} else {
					listView.onRefreshComplete();
				}
			}
		});
	}

	/**
	 * pageSize is sent as pagesize. page holds the next page a pull-up asks for and starts at 1.
	 */
	int pageSize = 10;
	int page = 1;

	/**
	 * 异步获取组织列表信息
	 */
	private void loadCompanys(final String pullType) {
		isLoading = true;
		// Pull-down always restarts at page 1, while pull-up reuses page; after two loaded pages,
		// page is 3 and the request asks for page 3.
		final int reqPage = pullType.equals("down") ? 1 : page;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userId",""+iUserId);
		params.put("page", ""+reqPage);
		params.put("pagesize", ""+pageSize);

		NetManager netManager = new NetManager(this);

		netManager.get(TAG, url, params, new StringCallback() {

			@Override
			public void onSuccess(Response<String> response) {
				NetManager.JSONResult  res=new NetManager.JSONResult(response.body());
				int code=res.getResult();
				// A negative result code shows a failure toast; zero and above count as success.
				if (code >= 0) {
					JSONArray ja=res.getJSONArrayData("Data");
					// An empty or missing Data array changes nothing. The list is not cleared and
					// page does not advance, even on a pull-down.
					if (ja!=null&&ja.size()>0)
					{
						// Data is turned back into JSON text, parsed into CompanyInfoBean objects,
						// and each bean is converted to a GetCompanyInfo for the adapter.
						ArrayList<CompanyInfoBean> rs =(ArrayList<CompanyInfoBean>) JSON.parseArray(JSON.toJSONString(ja), CompanyInfoBean.class);
						int i = 0;
						GetCompanyInfo first = null;
						List<GetCompanyInfo> result = new ArrayList<>();
						for (CompanyInfoBean cinfo : rs) {
							GetCompanyInfo info=cinfo.convertTo();
							// Entries with an empty companyno are dropped. The size check uses the
							// count returned by the server, so dropped entries do not trigger "no more".
							if(Util.isNullOrEmpty(info.companyno))
								continue;
							result.add(info);
						}
						if (i != 0) result.add(0, first);

						// The cancreate flag is stored only from a first-page reply: 0 sets
						// isCreateCompanyFull to true, any other value sets it to false. A
						// UserInfoImpl is created and set on the application if none exists yet.
						if(reqPage==1) {
							int cancreate=res.getIntValue("cancreate");
							UserInfoImpl uinfo= BaseApplication.getInstance().getSeaUserDetailInfoImpl();
							if(uinfo==null)
							{
								uinfo=new UserInfoImpl();
								BaseApplication.getInstance().setSeaUserDetailInfoImpl(uinfo);
							}
							uinfo.isCreateCompanyFull=(cancreate==0);
						}
						if (pullType.equals("down")) {
							itemAdapter.clear();
						}
						// Fewer than 10 beans from the server marks the last page. For example, 7
						// beans show the no-more toast.
						if (rs.size()<pageSize) {
							Toast.makeText(EnterSelectCompanyActivity.this, "已无更多", Toast.LENGTH_SHORT).show();
						}
						itemAdapter.addAll(result);
						itemAdapter.notifyDataSetChanged();
						// page advances from the requested page, not the old value, so a pull-down
						// after scrolling resets it to 2.
						page = reqPage + 1;
					}
				}else{
					Toast.makeText(EnterSelectCompanyActivity.this, "获取组织失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFinish() {
				// onFinish runs after success and failure alike, so the loading flag, progress bar
				// and refresh indicator are reset here.
				isLoading = false;
				loading_progressbar.setVisibility(View.GONE);
				listView.onRefreshComplete();
				// The empty tip follows the adapter's row count, so it stays hidden when an empty
				// reply leaves earlier rows in place.
				if (itemAdapter.getCount() <= 0) {
					empty_tip_tv.setVisibility(View.VISIBLE);
				} else {
					empty_tip_tv.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * 保存已选择的组织信息，切换该组织
	 */
	private void setSelectCompany(int rootId,GetCompanyInfo info) {
		// The switch runs on ThreadUtils' pool and reports back through the listener set below.
		setSelectCompanyTask = new SetSelectCompanyTask(EnterSelectCompanyActivity.this, rootId,info,true);
		setSelectCompanyTask
				.setOnSetCompanyFinishListener(new SetSelectCompanyTask.OnSetCompanyFinishListener() {

					@Override
					public void onSuccess() {
						// 切换完成后跳转分享内容
						intent.setClass(EnterSelectCompanyActivity.this,
								ShareListActivity.class);
						startActivity(intent);
						finish();
					}

					@Override
					public void onFail(String result) {
					}
				});
		setSelectCompanyTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}
}
