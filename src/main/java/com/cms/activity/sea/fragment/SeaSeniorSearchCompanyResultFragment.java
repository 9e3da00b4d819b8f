/*
 * Shows the companies matched by a senior search as a paged pull-to-refresh list and lets the user
 * act on each one. Search conditions and user ids come from the fragment arguments in onCreate.
 * onViewCreated fires the first request, and each pull-down or pull-up calls loadCompanys again;
 * its callback appends to companyInfoList, advances page and clears isLoading. Row taps and the
 * adapter's state button branch on expiry and seaapplytype to show an expiry dialog, enter the
 * company, or open the apply screen. A broadcast receiver writes the apply outcome back into the
 * matching row.
 */
package com.cms.activity.sea.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.sea.SeaApplyIntoCompanyActivity;
import com.cms.activity.sea.SeaCompanyDetailActivity;
import com.cms.activity.sea.SeaMainActivity;
import com.cms.activity.sea.adapter.SeaCynelinCompanyAdapter;
import com.cms.activity.sea.msgcenter.MsgReceiver;
import com.cms.activity.sea.request.LoadCynelinCompanyApi;
import com.cms.activity.sea.request.LoadCynelinSeniorCompanyTask;
import com.cms.activity.utils.companytask.SetSelectCompanyTask;
import com.cms.base.widget.dialogfragment.DialogAlertTitleWithContent;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.SharedPreferencesUtils;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.GetCompanyInfo;

import java.util.ArrayList;
import java.util.List;

public class SeaSeniorSearchCompanyResultFragment extends SeaBaseFragment {
	private RelativeLayout listview_rl;
	private PullToRefreshListView listView;
	private SeaCynelinCompanyAdapter itemAdapter;
	private EnterSelectCompany enterSelectCompany;
	private LoadCynelinSeniorCompanyTask loadCompanyTask;
	private Context context;
	private TextView not_result;
	/**
	 * Accumulates every page loaded so far and is handed to the adapter after each non-empty page.
	 */
	private ArrayList<GetCompanyInfo> companyInfoList = new ArrayList<GetCompanyInfo>();
	/**
	 * Next page to request, starting at 1; the load callback increments it after each response,
	 * and a pull-down resets it to 1.
	 */
	private int page = 1;
	private SharedPreferencesUtils sharedPrefsUtils;
	private boolean isFamliyUser;
	private int iUserId;

	/**
	 * User id from the arguments, falling back to the XMPP user id held in iUserId when the
	 * argument is absent.
	 */
	private int mUserId;	
	
	private SetSelectCompanyTask setSelectCompanyTask;
	private GetCompanyInfo selectedMenu;
	private boolean isCreateCompanyFull;
	private ProgressBar loading_progressbar;
	private final static String preference_key = "NO_ALERT_CREATE_ORG_PREFER";
	
	private SeaCompanySeniorSearchFragment.Conditions conditions;
    public interface ChangeToTryCompanyFragmentListener{
    	public void onClickTryBtn();
    }
    
    /**
     * Set before a pull-triggered load and cleared in the load callback; while it is set, further
     * pulls only end the refresh animation instead of starting a second request.
     */
    private boolean isLoading;
    private String shareFrom;
    /**
     * fragment可见状态
     */
    private boolean isVisible;    
	public SeaSeniorSearchCompanyResultFragment() {
	}



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// context is already set here because onAttach runs before onCreate in the fragment
		// lifecycle.
		sharedPrefsUtils = SharedPreferencesUtils.getInstance(context);
		// The arguments bundle is read without a null check, so the fragment must be created with
		// arguments.
		Bundle bundle = getArguments();
		isFamliyUser = bundle.getBoolean("isFamliyUser", false);
		conditions = (SeaCompanySeniorSearchFragment.Conditions) bundle.getSerializable("conditions");
		iUserId=XmppManager.getInstance().getUserId();
		mUserId = bundle.getInt("mUserId", iUserId);
		enterSelectCompany = new EnterSelectCompany(context);
	}



	@Override
	public void onAttach(Activity activity) {
		// Kept for onCreate, the adapter, intents and the broadcast receiver, which all need the
		// hosting activity as a Context.
		this.context = activity;
		super.onAttach(activity);
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_sea_searchresultcompany, null);
		initView(view);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Starts the first page request only after initView has run, because the callback touches
		// listView, the progress bar and the empty-state views.
		loadCompanys();
	}
	/**
	 * 初始化视图和监听
	 */
	private void initView(View view) {
		listview_rl = (RelativeLayout) view.findViewById(R.id.listview_rl);
		not_result = (TextView) view.findViewById(R.id.not_result);
		not_result.setVisibility(View.GONE);
        loading_progressbar = (ProgressBar) view.findViewById(R.id.loading_progressbar);
		itemAdapter = new SeaCynelinCompanyAdapter(context);
		listView = (PullToRefreshListView) view
				.findViewById(R.id.textview_alert_text);
		// Pulling stays disabled until the first response arrives; the load callback then switches
		// the mode to BOTH.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		listView.setAdapter(itemAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Click positions are one higher than adapter indices here, so a tap at position 1
				// reads adapter item 0.
				selectedMenu = itemAdapter.getItem(position - 1);
				if(selectedMenu.viewType == 1){ // 头部项
					((SeaMainActivity) context).showCynelinCompanySearchView();
					
				}else{
	            	if(selectedMenu.getExpiredtime() == 1){	// 到期过期
				    	String phone = getResources().getString(R.string.str_company_services_phone);
				    	DialogAlertTitleWithContent.getInstance("提示", "组织"+selectedMenu.getCompanyname()+"授权已过期，如要继续使用，请咨询客服"+phone, new DialogAlertTitleWithContent.OnSubmitClickListener() {
							@Override
							public void onSubmitClick() {
							}
						}).show(getChildFragmentManager(), "DialogFragmentChat");						
	            	}else if(selectedMenu.seaapplytype ==1){ // 直接加入
	         	        // Only active companies are entered; tapping an inactive direct-join
	         	        // company does nothing.
	         	        if(selectedMenu.getActive() == 1){
	            	        enterSelectCompany.setSelectCompany(selectedMenu.getRootid(), selectedMenu);
	            	    }
	         	        
	            	}else if(selectedMenu.seaapplytype ==2){ // 暂无权限
	            		// 暂无加入租户权限,请联系您的管理员
	            	}else if(selectedMenu.seaapplytype ==3){ // 申请加入
	            		// 进入申请页面
	            		selectedMenu.itemPosition = position - 1;
	            		// The adapter index and this tag travel with the intent so the refresh
	            		// broadcast can find the row again; the tag must equal this class's simple
	            		// name for the receiver to accept it.
	            		selectedMenu.intentFrom = "SeaSeniorSearchCompanyResultFragment";
		        		Intent intent = new Intent(context, SeaApplyIntoCompanyActivity.class);
		        		intent.putExtra("companyInfo",  selectedMenu);
		        		startActivity(intent);
	            	}
				}
			}
		});
		
		List<String> actions = new ArrayList<String>();
		actions.add("com.cms.sea.ACTION_REFRESH_COMPANY_STATE");
		// Copies the new seaapplytype from the broadcast into the adapter item at the stored
		// itemPosition, then redraws; any exception, such as an index no longer in the list, is
		// caught and printed.
		MsgReceiver r = new MsgReceiver(context, new MsgReceiver.OnMsgReceivedListener() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if(intent.getAction().equals("com.cms.sea.ACTION_REFRESH_COMPANY_STATE")){
					GetCompanyInfo companyInfo = (GetCompanyInfo) intent.getSerializableExtra("extraData");
					// Broadcasts tagged by other screens are ignored, so only rows this fragment
					// sent to the apply screen are updated.
					if(companyInfo.intentFrom != null && SeaSeniorSearchCompanyResultFragment.class.getSimpleName().equals(companyInfo.intentFrom)){
						try {
							GetCompanyInfo t = itemAdapter.getItem(companyInfo.itemPosition);
							t.seaapplytype = companyInfo.seaapplytype;
							itemAdapter.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				
			}
		});
		r.regist(actions);
		
		
		itemAdapter.setOnEnterButtonClickListener(new SeaCynelinCompanyAdapter.OnEnterButtonClickListener() {
			@Override
			public void onIvClick(int position, GetCompanyInfo companyInfo) {
				// Opens the detail screen for the adapter item at position, passing the current
				// XMPP user id rather than mUserId, plus the family-user flag.
				GetCompanyInfo item = itemAdapter.getItem(position);
				Intent intent = new Intent(context, SeaCompanyDetailActivity.class);
				intent.putExtra("companyInfo", item);
				intent.putExtra("userId", XmppManager.getInstance().getUserId());
				intent.putExtra("isFamliyUser", isFamliyUser);
				startActivity(intent);
			}
		});

        itemAdapter.setOnStateButtonClickListener(new SeaCynelinCompanyAdapter.OnStateButtonClickListener() {
            @Override
            public void onClick(int position, GetCompanyInfo info) {
                // Expiry is checked on the adapter item, while the join type and the data sent to
                // the apply screen come from the info argument.
                GetCompanyInfo item = itemAdapter.getItem(position);
            	if(item.getExpiredtime() == 1){	// 到期过期
			    	String phone = getResources().getString(R.string.str_company_services_phone);
			    	DialogAlertTitleWithContent.getInstance("提示", "组织"+item.getCompanyname()+"授权已过期，如要继续使用，请咨询客服"+phone, new DialogAlertTitleWithContent.OnSubmitClickListener() {
						@Override
						public void onSubmitClick() {
						}
					}).show(getChildFragmentManager(), "DialogFragmentChat");						
            	}else if(info.seaapplytype ==1){ // 直接加入
            		
         	        if(item.getActive() == 1){
         	        	// Unlike the row tap, this path stores default page 3 before entering the
         	        	// company.
         	        	setDefaultCompanyPage();
            	        enterSelectCompany.setSelectCompany(item.getRootid(), item);
            	    }
         	        
            	}else if(info.seaapplytype ==2){ // 暂无权限
            		// 暂无加入租户权限,请联系您的管理员
            	}else if(info.seaapplytype ==3){ // 申请加入
            		// 进入申请页面
            		info.itemPosition = position;
            		// Here position is already an adapter index, so it is stored as it is, while
            		// the row tap subtracts one.
            		info.intentFrom = "SeaSeniorSearchCompanyResultFragment";
	        		Intent intent = new Intent(context, SeaApplyIntoCompanyActivity.class);
	        		intent.putExtra("companyInfo",  info);
	        		startActivity(intent);
            	}		
            	
            }
        });

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(context,
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);

                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                if (!isLoading) {
                	// A pull-down restarts from page 1, so the callback clears the old rows before
                	// adding the new ones.
                	page = 1;
                	isLoading = true;
                	loadCompanys();
                } else {
                    listView.onRefreshComplete();
                }
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!isLoading) {
                	isLoading = true;
                	// A pull-up keeps page as the last callback left it, so it asks for the next
                	// page: after page 1 returns, page is 2.
                	loadCompanys();
                } else {
                    listView.onRefreshComplete();
                }
				
			}
		});
	}
	/**
	 * 设置进入组织后默认打开的页面
	 */
	private void setDefaultCompanyPage(){
		// The preferences file is named after the current XMPP user id, so each user keeps a
		// separate default page.
		SharedPreferences sharePre = context.getSharedPreferences(""+XmppManager.getInstance().getUserId(), Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sharePre.edit();
		try {
			edit.putInt("default_page", 3);
			// commit() writes synchronously; its boolean result is not checked.
			edit.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取组织
	 */
	private void loadCompanys() {
		Integer topListRootId = sharedPrefsUtils.getParam("toplistrootid", -1);
		LoadCynelinCompanyApi api = new LoadCynelinCompanyApi();
		api.conditions=conditions;
		// Uses the current page; page only changes in the callback or on pull-down.
		api.page=page;
		api.searchCompanys();
		api.setOnLoadSelectCompanyFinishListener(new LoadCynelinSeniorCompanyTask.OnLoadSelectCompanyFinishListener() {
			@Override
			public void onSuccess(List<GetCompanyInfo> result, int limitCompanyCount) {
				// 下拉刷新从第一页重新加载，先清空旧数据
				if (page == 1) {
					companyInfoList.clear();
				}
				// Every response advances page, even an empty one. Example: a page-1 response
				// leaves page at 2, and the next pull-up requests page 2.
				page++;
				isLoading = false;
                // From here on both pull directions are enabled.
                listView.setMode(PullToRefreshBase.Mode.BOTH);
                loading_progressbar.setVisibility(View.GONE);
                listView.onRefreshComplete();
				// A non-empty result is appended and shown. An empty result hides the list and
				// shows the no-result text only when nothing was loaded before, so an empty later
				// page keeps earlier rows. A null result always shows the no-result view.
				if (result != null && result.size() > 0) {
					Activity activity = getActivity();
					// The header button is changed only when the host is SeaMainActivity;
					// getActivity() can be another activity or null.
					if (activity instanceof SeaMainActivity) {
						((SeaMainActivity) activity).changeHeaderButtonVisiable(true);
					}
					companyInfoList.addAll(result);
					itemAdapter.setList(companyInfoList);
					itemAdapter.notifyDataSetChanged();
				}else if(result != null && result.size() == 0){
					if (companyInfoList.isEmpty()) {
	    				listview_rl.setVisibility(View.GONE);
	    				not_result.setVisibility(View.VISIBLE); 
					}
		        }else{
	    			listview_rl.setVisibility(View.GONE);
	    			not_result.setVisibility(View.VISIBLE); 
		        }
			}
		});
	}
	/**
	 * Returns the field itself, so changes made by callers affect the list this fragment keeps.
	 */
	public ArrayList<GetCompanyInfo> getCompanyInfoList(){
		return companyInfoList;
	}
}
