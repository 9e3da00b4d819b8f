/*
 * Lets the user filter a company list handed in through the fragment arguments and act on one
 * company. onCreate reads the arguments, and each search call rebuilds the adapter from matches on
 * short name or company number. Row clicks and the adapter's state button branch on expiry and on
 * seaapplytype. Depending on the case they enter the company, show an expiry notice, set a default
 * company or open the apply screen. Before opening the apply screen, the item is stamped with its
 * adapter index and this fragment's name. A broadcast receiver uses that stamp to update the
 * item's seaapplytype when the apply flow reports back.
 */
package com.cms.activity.sea.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.MainActivity;
import com.cms.activity.R;
import com.cms.activity.sea.SeaApplyIntoCompanyActivity;
import com.cms.activity.sea.SeaCompanyDetailActivity;
import com.cms.activity.sea.SeaCompanySeniorSearchActivity;
import com.cms.activity.sea.SeaTopSearch;
import com.cms.activity.sea.SeaTryCompanysActivity;
import com.cms.activity.sea.adapter.SeaCynelinCompanyAdapter;
import com.cms.activity.sea.msgcenter.MsgReceiver;
import com.cms.activity.sea.msgcenter.MsgSender;
import com.cms.activity.sea.request.BaseSeaAsyncTask;
import com.cms.activity.sea.request.SetDefaultCompanyTask;
import com.cms.activity.utils.companytask.SetSelectCompanyTask;
import com.cms.base.BaseApplication;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.dialogfragment.DialogAlertTitleWithContent;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.GetCompanyInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@Deprecated
public class SeaCynelinSearchCompanyFragment extends SeaBaseFragment  implements SeaTopSearch.OnTopSearch  {

	private Context context;
	private PullToRefreshListView listView;
	private RelativeLayout listview_rl;
	private TextView morecondition_tv;
	private ProgressBar loading_progressbar; // 进度条

	private boolean isLoading = false;
	private SeaCynelinCompanyAdapter itemAdapter;
	private SetDefaultCompanyTask setDefaultCompanyTask; //设置默认公司
	private SharedPreferencesUtils sharedPrefsUtils;
	/**
	 * Company behind the last row click; the async callbacks reached from that click read it.
	 */
	private GetCompanyInfo selectedMenu;                 
	private CProgressDialog dialog;                      //加载框
	/**
	 * Replaced in onCreate by the argument list, which may be null; search treats null as no
	 * matches.
	 */
	private ArrayList<GetCompanyInfo> companyInfoList = new ArrayList<GetCompanyInfo>();  //公司列表
	private SetSelectCompanyTask setSelectCompanyTask;
	private boolean isFamliyUser;
	private int mUserId;
	private int iUserId;
	private boolean isCreateCompanyFull;
	/**
	 * Only "seaPersonalCenterFragment" changes behaviour: row clicks then set the default company
	 * instead of entering.
	 */
	private String intentfrom;// 从哪儿跳转过去
	private EnterSelectCompany enterSelectCompany;  //快速进入公司
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sharedPrefsUtils = SharedPreferencesUtils.getInstance(context);
		// Arguments are required here; a fragment created without a bundle would throw on the next
		// line.
		Bundle i = getArguments();
		isFamliyUser = i.getBoolean("isFamliyUser", false);
		companyInfoList = (ArrayList<GetCompanyInfo>) i.getSerializable("companyInfoList");
		iUserId = XmppManager.getInstance().getUserId();
		// Falls back to the current XMPP user id when no "mUserId" argument is given.
		mUserId = i.getInt("mUserId", iUserId);
		intentfrom = i.getString("from") ;
		enterSelectCompany = new EnterSelectCompany(context); //快速进入公司
	}
	
	@Override
	public void onAttach(Activity activity) {
		this.context = (Context) activity;
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_sea_searchcompany_list, null);
		initView(view);
		return view;
	}
	
	private void initView(View view) {
		listview_rl = (RelativeLayout) view.findViewById(R.id.listview_rl);
		loading_progressbar = (ProgressBar) view
				.findViewById(R.id.loading_progressbar);
		loading_progressbar.setVisibility(View.GONE);
		// The adapter starts with no list; rows appear only after search is called.
		itemAdapter = new SeaCynelinCompanyAdapter(context);
		listView = (PullToRefreshListView) view.findViewById(R.id.textview_alert_text);
		// Pull-to-refresh is off, so the rows change only through search and the broadcast
		// receiver.
		listView.setMode(PullToRefreshBase.Mode.DISABLED); //取消下拉刷新
		listView.setAdapter(itemAdapter);
		morecondition_tv = (TextView) view
				.findViewById(R.id.morecondition_tv);
		// Shown at start; search hides it whenever results exist.
		morecondition_tv.setVisibility(View.VISIBLE); // 较多条件
		morecondition_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, SeaCompanySeniorSearchActivity.class);
				startActivity(i);
			}
		});
		
		//列表点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row positions here count one ahead of adapter indices, so position 1 is adapter
				// item 0.
				selectedMenu = itemAdapter.getItem(position - 1); //listview位置偏移问题
				// Items with rootid 3028 are handled before the expiry check. Apply type 1 enters
				// directly behind a progress dialog, and any other type opens the trial companies
				// screen.
				if (selectedMenu.rootid == 3028) {
					if (selectedMenu.seaapplytype == 1) {
							// 加入公司
							// 显示loading
							dialog = new CProgressDialog(context);
							dialog.setMsg("正在执行操作...");
							dialog.show();
							setSelectCompany(selectedMenu.rootid,selectedMenu);
						} else {
							Intent i = new Intent(context,
									SeaTryCompanysActivity.class);
							startActivity(i);
						}
				} else if(selectedMenu.getExpiredtime() == 1) { //公司过期
					String phone = getResources().getString(R.string.str_company_services_phone);
					DialogAlertTitleWithContent.getInstance(
									"提示",
									"组织"
											+ selectedMenu.getCompanyname()
											+ "授权已过期，如要继续使用，请咨询客服" + phone,
									new DialogAlertTitleWithContent.OnSubmitClickListener() {

										@Override
										public void onSubmitClick() {}})
							.show(getChildFragmentManager(),"DialogFragmentChat");
				}  else if(!Util.isNullOrEmpty(intentfrom)
						&& "seaPersonalCenterFragment".equals(intentfrom)){ //设置默认公司
						setDefaultCompany(selectedMenu);
				} else if (selectedMenu.seaapplytype == 1) {
					// Inactive companies with apply type 1 are ignored; entry goes through
					// EnterSelectCompany, not this class's setSelectCompany.
					if (selectedMenu.getActive() == 1) {
						// 加入公司
						enterSelectCompany.setSelectCompany(selectedMenu.getRootid(),selectedMenu);
					}
				} else if(selectedMenu.seaapplytype == 2){
				} else if(selectedMenu.seaapplytype == 3){// 申请加入
					
					// The adapter index (position minus 1) and origin are stored on the item so
					// the broadcast handled below can find this row again.
					selectedMenu.itemPosition = position -1;
					selectedMenu.intentFrom = "SeaCynelinSearchCompanyFragment";
					
					Intent mIntent = new Intent(context,SeaApplyIntoCompanyActivity.class);
					mIntent.putExtra("companyInfo", selectedMenu);
					startActivity(mIntent);
				}
			}
		});
		
		//注册广播
		List<String> actions = new ArrayList<String>();
		actions.add("com.cms.sea.ACTION_REFRESH_COMPANY_STATE"); //刷新公司申请状态
		new MsgReceiver(context, new MsgReceiver.OnMsgReceivedListener() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals("com.cms.sea.ACTION_REFRESH_COMPANY_STATE")) {
					GetCompanyInfo ginfo = (GetCompanyInfo) intent.getSerializableExtra("extraData");
					// Reports stamped by other screens are ignored.
					if(ginfo.intentFrom != null && ginfo.intentFrom.equals("SeaCynelinSearchCompanyFragment")){
						try{
							// itemPosition is an adapter index, not a list position. Any exception
							// from the lookup or update is caught and printed, so one bad report
							// does not reach the receiver's caller.
							GetCompanyInfo cinfo = itemAdapter.getItem(ginfo.itemPosition);
							cinfo.seaapplytype = ginfo.seaapplytype;
							itemAdapter.notifyDataSetChanged();
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}
			}
		}).regist(actions);
		
		
		// 查看公司详情
		itemAdapter.setOnEnterButtonClickListener( new SeaCynelinCompanyAdapter.OnEnterButtonClickListener() {
			
			@Override
			public void onIvClick(int position, GetCompanyInfo value) {
				// The adapter already gives an adapter index here, so no offset is subtracted,
				// unlike in row clicks.
				GetCompanyInfo info = itemAdapter.getItem(position);
				Intent i = new Intent(context, SeaCompanyDetailActivity.class);
				i.putExtra("companyInfo", info);
				i.putExtra("userId", XmppManager.getInstance().getUserId());
				i.putExtra("isFamliyUser", isFamliyUser);
				
				startActivity(i);
			}
		});
		itemAdapter.setOnStateButtonClickListener(new SeaCynelinCompanyAdapter.OnStateButtonClickListener() {
			
			@Override
			public void onClick(int position, GetCompanyInfo info) {
				GetCompanyInfo obj =  itemAdapter.getItem(position);
				// Same choices as a row click minus the 3028 and default-company branches; expiry
				// is read from the adapter item, apply type from the callback argument.
				if(obj.getExpiredtime() == 1){ //公司授权过期
					String phone = getResources().getString(R.string.str_company_services_phone);
					DialogAlertTitleWithContent.getInstance(
									"提示",
									"组织"
											+ obj.getCompanyname()
											+ "授权已过期，如要继续使用，请咨询客服" + phone,
									new DialogAlertTitleWithContent.OnSubmitClickListener() {
										@Override
										public void onSubmitClick() {}})
							.show(getChildFragmentManager(),"DialogFragmentChat");
				} else if (info.seaapplytype == 1) {
					if (obj.getActive() == 1) {
						// 快速加入公司
						enterSelectCompany.setSelectCompany(obj.getRootid(),obj);
					}
				} else if(info.seaapplytype == 2){
				} else if(info.seaapplytype == 3){// 申请加入
					// Stored without an offset, because this position is already an adapter index.
					info.itemPosition = position;
					info.intentFrom = "SeaCynelinSearchCompanyFragment";
					
					Intent mIntent = new Intent(context,SeaApplyIntoCompanyActivity.class);
					mIntent.putExtra("companyInfo", info);
					startActivity(mIntent);
					
				}
			}
		});
		
	}
	
	@Override
	public void search(String keyword) {
		// The filter always starts from the full argument list, so each call replaces the previous
		// results. The keyword must be non-null. An empty keyword matches every company with a
		// non-null short name or number, since indexOf("") is 0.
		List<GetCompanyInfo> data = new ArrayList<GetCompanyInfo>();
		if(companyInfoList != null){
			for (GetCompanyInfo c : companyInfoList) {
				if(c.getSmallname() != null){
					// Both the field and the keyword are lowercased, so matching ignores case.
					if (c.getSmallname().toLowerCase(Locale.getDefault()).indexOf(keyword.toLowerCase(Locale.getDefault())) != -1) {
						data.add(c);
						// Skips the number check so a company matching on both fields is added
						// once, e.g. keyword "ab" against short name "ABC" and number "AB1".
						continue;
					}
				}
				if(c.getCompanyno() != null){
					if (c.getCompanyno().toLowerCase(Locale.getDefault()).indexOf(keyword.toLowerCase(Locale.getDefault())) != -1) {
						data.add(c);
					}
				}
			}
		}
		itemAdapter.setList(data);
		itemAdapter.notifyDataSetChanged();
		
		// 控制较多条件显示状态
		if (itemAdapter.getCount() > 0) {
			morecondition_tv.setVisibility(View.GONE);
		} else {
			morecondition_tv.setVisibility(View.VISIBLE);
		}
		
	}
	
	/**进入所选公司*/
	public void setSelectCompany(int rootId, GetCompanyInfo info) {
		// The dialog this callback dismisses is the one created by the 3028 row-click branch.
		setSelectCompanyTask = new SetSelectCompanyTask(context, rootId, info, false);
		setSelectCompanyTask.setOnSetCompanyFinishListener(new SetSelectCompanyTask.OnSetCompanyFinishListener() {
			@Override
			public void onSuccess() {
				if(dialog != null){
					dialog.dismiss();
				}
				Intent i = new Intent(context, MainActivity.class);
				i.putExtra("needRelogin", false);
    			i.putExtra("changedCompany", true);                                                    
    			// The dialog is already gone when this check runs, so a detached fragment just
    			// stops here.
    			if(getActivity() == null){
    				return;
    			}
    			startActivity(i);      
    			getActivity().finish();
			}
			
			@Override
			public void onFail(String result) {
				if(dialog != null){
					dialog.dismiss();
				}
				Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show();
			}
			
		});
		setSelectCompanyTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}
	
	/**设置默认公司*/
	private void setDefaultCompany(final GetCompanyInfo obj) {
		// The dialog is closed in onFinish, separate from the success and failure branches in
		// onSuccess.
		dialog = new CProgressDialog(context);
		dialog.setMsg("正在设置...");
		dialog.show();
		setDefaultCompanyTask = new SetDefaultCompanyTask(context,
				new BaseSeaAsyncTask.OnRequestEvent<Boolean>() {

					@Override
					public void onSuccess(Boolean value) {
						// On success the default root id and name are set on the application's
						// user detail object and the root id is also saved to shared preferences.
						// A broadcast then tells the personal center to refresh before this screen
						// closes.
						if(value){
							Toast.makeText(context, "设置成功!", Toast.LENGTH_SHORT).show();
							//保存默认公司id
							BaseApplication.getInstance().getSeaUserDetailInfoImpl().seadefaultrootid = obj.getRootid(); 
							//保存默认公司名称
							BaseApplication.getInstance().getSeaUserDetailInfoImpl().seadefaultCompanyname = obj.companyname;
							sharedPrefsUtils.saveParam("SEA_DEFAULT_SETTING_ROOT_ID", obj.getRootid()); 
							//发送消息通知个人中心刷新数据
							MsgSender<String> sender = new MsgSender<String>(context,"OK");
							sender.send("com.cms.activity.sea.ACTION_REFRESH_COMPANY_DETAIL_SETTING");
							getActivity().finish(); //关闭当前界面
						} else {
							Toast.makeText(context, "设置失败!", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFinish() {
						if (dialog != null) {
							dialog.dismiss();
						}
					}
				});
		// The task is given the chosen root id before request() starts it.
		setDefaultCompanyTask.setIssetdefaultroot(obj.getRootid());
		setDefaultCompanyTask.request();
		
	}
	
}
