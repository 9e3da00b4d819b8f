/*
 * Shows a paged list of the organizations a user belongs to. The list comes from an HTTP GET to
 * the CompanyList endpoint. onCreate reads the fragment arguments, and onViewCreated starts the
 * first "down" load. loadCompanys then builds each page: a pinned company goes first, a search row
 * (viewType 1) is added on the user's own first page, and a shared loading-footer item (viewType
 * 2) always stays last. Item and button taps either set a default company, when opened from the
 * personal center, or enter the company or apply to it, depending on seaapplytype. The isLoading
 * flag keeps page requests from overlapping, and the request's onFinish callback clears it.
 */
package com.cms.activity.sea.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.cms.activity.R;
import com.cms.activity.activity_regist.RegistCreateOrJoinActivity;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.sea.SeaApplyIntoCompanyActivity;
import com.cms.activity.sea.SeaCompanyDetailActivity;
import com.cms.activity.sea.SeaCompanysActivity;
import com.cms.activity.sea.adapter.SeaCynelinCompanyAdapter;
import com.cms.activity.sea.msgcenter.MsgReceiver;
import com.cms.activity.sea.msgcenter.MsgSender;
import com.cms.activity.sea.request.BaseSeaAsyncTask;
import com.cms.activity.sea.request.SetDefaultCompanyTask;
import com.cms.adapter.RequestStateAdapter;
import com.cms.base.BaseApplication;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.dialogfragment.DialogAlertTitleWithContent;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent4;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.bean.CompanyInfoBean;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.Util;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.GetCompanyInfo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @ClassName: SeaCompanysFragment
 * @Description: 组织Fragment
 */
public class SeaCompanysFragment extends SeaBaseFragment{
    /**
     * Assigned in onAttach, which Android calls before onCreate, so onCreate and the views can
     * already use it.
     */
    private Context context;
    /**是否加载中**/
    private boolean isLoading;
    
    /**item显示Adapter**/
    private SeaCynelinCompanyAdapter itemAdapter;
    private PullToRefreshListView listView;
    
    /**
     * Value of the "from" argument; "seaPersonalCenterFragment" makes item taps set a default
     * company instead of entering it.
     */
    private String intentfrom;
    /**点击执行Menu**/
    private GetCompanyInfo selectedMenu;
    
    /**UserId**/
    private int mUserId;
    /**
     * Id of the logged-in XMPP user; when it equals mUserId the fragment shows the user's own
     * list, which enables the search row, the create/try panel and the "0" userId request
     * parameter.
     */
    private int iUserId;
    /**是否是家属用户**/
    private boolean isFamliyUser;

    /**
     * Relative path handed to NetManager.get, with TAG as the request tag.
     */
    private String url = "/api/loginapi/CompanyList";
    String TAG = "SeaCynelinCompanyFragment";

    /**每页数量**/
    int pageSize = 10;
    /**页码**/
    int page = 1;
    
    /**加载提示**/
    private GetCompanyInfo loadingItem;    
    private RelativeLayout listview_rl;
    
    private RelativeLayout empty_company_rl;
    
    /**无组织提示**/
    private TextView companyNull;
    /**创建组织按钮**/
    private Button create_org_iv;
    private TextView no_alert_tv;
    private TextView try_tv;
    /**加载进度**/
    private ProgressBar loading_progressbar;
    
    /**
     * SharedPreferences counter key; the create-organization panel shows only while its stored
     * value is below 1, and the default is 0.
     */
    private final static String preference_key = "NO_ALERT_CREATE_ORG_PREFER";
    private SharedPreferencesUtils sharedPrefsUtils;
    
    private SetDefaultCompanyTask setDefaultCompanyTask;
    private EnterSelectCompany enterSelectCompany;
    
    private CProgressDialog dialog;
    
    private ImageView ad_company_img;
    LinearLayout seache_lay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPrefsUtils = SharedPreferencesUtils.getInstance(context);
        Bundle args = getArguments();
        isFamliyUser = args.getBoolean("isFamliyUser",false);
        iUserId = XmppManager.getInstance().getUserId();
        // Falls back to the logged-in user's id, so a missing "mUserId" argument means "my own
        // companies".
        mUserId = args.getInt("mUserId", iUserId);
        intentfrom = args.getString("from");
        enterSelectCompany = new EnterSelectCompany(context);
        enterSelectCompany.setOnEnterCompanyFinishListener(new EnterSelectCompany.OnEnterCompanyFinishListener() {
            @Override

            public void onFinish() {
                // Once a company has been entered, the host activity is closed.
                getActivity().finish();
            }
        });
        
        // A single footer instance is reused across pages, so loadCompanys can remove it by
        // identity before appending and re-add it last.
        loadingItem = new GetCompanyInfo();
        loadingItem.viewType = 2;
    }

    @Override
    public void onAttach(Activity activity) {
        // Must be set before super.onAttach and before onCreate, because onCreate passes this
        // context to SharedPreferencesUtils and EnterSelectCompany.
        this.context = activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sea_selectcompany_list, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        companyNull = (TextView) view.findViewById(R.id.sea_chat_listview_null);
        listview_rl = (RelativeLayout) view.findViewById(R.id.listview_rl);
        
        empty_company_rl = (RelativeLayout) view.findViewById(R.id.empty_company_rl);
        empty_company_rl.setVisibility(View.GONE);
        
        create_org_iv = (Button) view.findViewById(R.id.create_org_iv);
        no_alert_tv = (TextView) view.findViewById(R.id.no_alert_tv);
        try_tv = (TextView) view.findViewById(R.id.try_tv);
        loading_progressbar = (ProgressBar) view.findViewById(R.id.loading_progressbar);
        ad_company_img = (ImageView) view.findViewById(R.id.ad_company_img);
        view.findViewById(R.id.seache_lay).setVisibility(View.GONE);

        itemAdapter = new SeaCynelinCompanyAdapter(context);
        // The adapter is told whether this is the viewer's own list: true only when mUserId equals
        // the logged-in id.
        itemAdapter.setSelfCompanyList(mUserId == iUserId);
        listView = (PullToRefreshListView) view.findViewById(R.id.textview_alert_text);
        // Pulling stays disabled until the first request's onFinish switches the mode to
        // PULL_FROM_START; later pages load through the last-item and footer-button listeners
        // instead.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setAdapter(itemAdapter);
        
        seache_lay = (LinearLayout) view.findViewById(R.id.seache_lay);
        seache_lay.setOnClickListener(new View.OnClickListener() {            
            @Override
            public void onClick(View arg0) {
                ((SeaCompanysActivity)context).showCynelinCompanySearchView();
            }
        });
        
        
        // Listens for company-state broadcasts and copies the new seaapplytype onto the adapter
        // row at the broadcast item's itemPosition, so the extra must carry an adapter index.
        new MsgReceiver(context, new MsgReceiver.OnMsgReceivedListener() {
			@Override
			public void onReceive(Context context, Intent intent) {
				 GetCompanyInfo serializableExtra = (GetCompanyInfo) intent.getSerializableExtra("extraData");
				 if (serializableExtra != null){
					 GetCompanyInfo item = itemAdapter.getItem(serializableExtra.itemPosition);
					 item.seaapplytype = serializableExtra.seaapplytype;
					 itemAdapter.notifyDataSetChanged();
				 }
			}
		}).regist("com.cms.sea.ACTION_REFRESH_COMPANY_STATE");
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// Positions from the pull-to-refresh list are shifted by one (header row), so
            	// position 1 maps to adapter index 0.
            	selectedMenu = itemAdapter.getItem(position - 1);
            	// viewType 1 is the search row that loadCompanys puts at the top of the user's own
            	// first page.
            	if (selectedMenu.viewType==1){
                    ((SeaCompanysActivity)context).showCynelinCompanySearchView();
            	}else{
            		// An expired authorization (expiredtime 1) only shows a notice with the
            		// service phone number and stops here.
            		if (selectedMenu.getExpiredtime()==1){
            			String phone = getResources().getString(R.string.str_company_services_phone);
            			DialogAlertTitleWithContent.getInstance("提示", "组织" + selectedMenu.getCompanyname() + "授权已过期，如要继续使用，请咨询客服"+phone, 
            				new DialogAlertTitleWithContent.OnSubmitClickListener() {
							
							@Override
							public void onSubmitClick() {
							 
							}
            			}).show(getChildFragmentManager(), "DialogFragmentChat");
            			return;
            		}
            		if (!Util.isNullOrEmpty(intentfrom) && "seaPersonalCenterFragment".equals(intentfrom)){
                			setDefaultCompany(selectedMenu);
                	}else{
                		// seaapplytype 1 enters the company only when active is 1; type 2 does
                		// nothing; type 3 opens the apply screen.
                		if (selectedMenu.seaapplytype == 1){
                    		if (selectedMenu.getActive() == 1){
                    			enterSelectCompany.setSelectCompany(selectedMenu.getRootid(), selectedMenu);
                            }
                    	}else if (selectedMenu.seaapplytype == 2){}
                    	else if (selectedMenu.seaapplytype == 3){
                    		// Stores the adapter index so the state broadcast handled above can
                    		// find this row again after applying.
                    		selectedMenu.itemPosition = position - 1;
                    		
                			Intent intent = new Intent(context, SeaApplyIntoCompanyActivity.class);
                			intent.putExtra("companyInfo", selectedMenu);
                			startActivity(intent);
                    	}
                	}
            	}          	
            }
        });
        
        create_org_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, RegistCreateOrJoinActivity.class);
                intent.putExtra("intent_from", "SeaCynelinCompanyFragment");
                intent.putExtra("title", "创建组织");
                startActivity(intent);
            }
        });
        // The detail screen receives the tapped item, the viewed user id and the family-user flag.
        itemAdapter.setOnEnterButtonClickListener(new SeaCynelinCompanyAdapter.OnEnterButtonClickListener() {    			
    			@Override
    			public void onIvClick(int position, GetCompanyInfo companyinfo){
    				GetCompanyInfo item = itemAdapter.getItem(position);
    				Intent intent = new Intent(context, SeaCompanyDetailActivity.class);
    		        intent.putExtra("companyInfo", item);
    		        intent.putExtra("userId", mUserId);
    		        intent.putExtra("itemPosition", position - 1);
    		        intent.putExtra("isFamliyUser", isFamliyUser);
    		        startActivity(intent);
    			}
    	});
        // Expiry, active state and rootid are read from the adapter row at position, but the
        // apply-type branch uses the item passed in by the adapter.
        itemAdapter.setOnStateButtonClickListener(new SeaCynelinCompanyAdapter.OnStateButtonClickListener() {
            @Override
            public void onClick(int position, GetCompanyInfo item) {
            	GetCompanyInfo item2 = itemAdapter.getItem(position);
            	if (item2.getExpiredtime()==1){
        			String phone = getResources().getString(R.string.str_company_services_phone);
        			DialogAlertTitleWithContent.getInstance("提示", "组织" + item2.getCompanyname() + "授权已过期，如要继续使用，请咨询客服"+phone, 
        				new DialogAlertTitleWithContent.OnSubmitClickListener() {							
	    						@Override
	    						public void onSubmitClick() {
	    						 
	    						}
        				}).show(getChildFragmentManager(), "DialogFragmentChat");
        			return;
        		}
            	if (item.seaapplytype == 1){
            		if (item2.getActive() == 1){
            			enterSelectCompany.setSelectCompany(item2.getRootid(), item2);
                    }
            	}else if (item.seaapplytype == 2){
            			//do nothing
            	}else if (item.seaapplytype == 3){
            		// position here is already an adapter index, so it is stored unchanged for the
            		// state broadcast.
            		item.itemPosition = position;        		
        			Intent intent = new Intent(context, SeaApplyIntoCompanyActivity.class);
        			intent.putExtra("companyInfo", item);
        			startActivity(intent);
            	}      
            }
        });
        
        ad_company_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Searches the loaded rows for ad_rootid; if the user is already in that company
				// it is entered directly.
				List<GetCompanyInfo> list = itemAdapter.getList();
				boolean isJoin = false;
				GetCompanyInfo info = null;
				for (GetCompanyInfo getCompanyInfo : list) {
					if(ad_rootid == getCompanyInfo.getRootid()){
						isJoin = true;
						info = getCompanyInfo;
						break;
					}
				}
				
				if(isJoin){
					enterSelectCompany.setSelectCompany(info.getRootid(), info);
				}else{					
					DialogTitleWithContent4.getInstance("提示", "您将以访客的身份加入\n\"示例联合商会\"", "加入",
							new DialogTitleWithContent4.OnSubmitClickListener() {
						@Override
						public void onSubmitClick() {
							// When not yet a member, it is entered after confirmation with a bare
							// GetCompanyInfo carrying only the rootid.
							GetCompanyInfo info = new GetCompanyInfo();
							info.setRootid(ad_rootid);
							enterSelectCompany.setSelectCompany(info.getRootid(), info);
						}
					}, new DialogTitleWithContent4.OnCancleClickListener() {
						@Override
						public void onCancleClick() {
							
						}
					}).show(getFragmentManager(),"");
				}
 
			}
		});

        // If a load is already running, onRefreshComplete ends the pull gesture at once, so no
        // second request starts and the spinner does not hang.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 更新时间
                String label = DateUtils.formatDateTime(context,
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                        		| DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                if (!isLoading){
                    isLoading = true;
                    loadCompanys("down");
                }else{
                    listView.onRefreshComplete();
                }
            }

            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!isLoading){
                    isLoading = true;
                    loadCompanys("up");
                }else{
                    listView.onRefreshComplete();
                }
            }
        });
        
        setListOnLastItemVisibleListener();
        setProgressBarClickListener(); 
    }
    
    private void setProgressBarClickListener(){
 	   // The footer's button loads the next page when no load is running.
 	   itemAdapter.setLoadingBtnClickListener(new RequestStateAdapter.OnLoadingBtnClickListener(){
    			@Override
    			public void onLoadingBtnClick() {
    				if (!isLoading){
                       loadCompanys("up");
                   }
    			}    	   
 	   });
 	}
    
    /**
     * ListView加载更多
     */
    private void setListOnLastItemVisibleListener() {
        // Reaching the last row asks for the next page each time; when the server returns nothing,
        // the footer switches to the no-more text and a toast is shown.
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            public void onLastItemVisible() {
                if (!isLoading){
                   loadCompanys("up");
                }
            }
        });
    }
	
	/**
	 * 设置默认公司 
	 */
	private void setDefaultCompany(final GetCompanyInfo info){
		// The progress dialog stays up until onFinish dismisses it, on success and on failure
		// alike.
		dialog = new CProgressDialog(context);
		dialog.setMsg("正在设置...");
		dialog.show();
		setDefaultCompanyTask = new SetDefaultCompanyTask(context, new BaseSeaAsyncTask.OnRequestEvent<Boolean>() {
			
			@Override
			public void onSuccess(Boolean result) {
				// On success the app-wide default rootid and name are updated, the rootid is saved
				// under SEA_DEFAULT_SETTING_ROOT_ID, and a refresh broadcast is sent before the
				// activity closes.
				if (result) {
					Toast.makeText(context, "设置成功!", Toast.LENGTH_SHORT).show();
					BaseApplication.getInstance().getSeaUserDetailInfoImpl().seadefaultrootid = info.getRootid();
					BaseApplication.getInstance().getSeaUserDetailInfoImpl().seadefaultCompanyname = info.companyname;
					sharedPrefsUtils.saveParam("SEA_DEFAULT_SETTING_ROOT_ID", info.getRootid());
					new MsgSender<String>(context, "OK").send("com.cms.activity.sea.ACTION_REFRESH_COMPANY_DETAIL_SETTING");
					getActivity().finish();
				} else {
					Toast.makeText(context, "设置失败!", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onFinish() {
				if (dialog!=null)
					dialog.dismiss();
			}
		});
		// The task is given the chosen rootid before request() sends it.
		setDefaultCompanyTask.setIssetdefaultroot(info.getRootid());
		setDefaultCompanyTask.request();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Loading starts here rather than in onCreateView's initView call, so all views and
		// listeners already exist when the callback touches them.
		loadCompanys("down");
		super.onViewCreated(view, savedInstanceState);
	}


    /**
     * pullType "down" reloads from page 1 and replaces the rows; any other value ("up") appends
     * the next page.
     */
    private void loadCompanys(final String pullType) {
        // Also set here because the footer and last-item listeners call this without setting the
        // flag themselves.
        isLoading = true;
        if (pullType.equals("down")) {
            page = 1;
        }
        HashMap<String,String> params = new HashMap<String, String>();
        // The server gets 0 for the viewer's own list, otherwise the other user's id. Example:
        // mUserId 57 and iUserId 12 send "57"; both 12 send "0".
        params.put("userId", (mUserId == iUserId ? 0 : mUserId) + "");
        params.put("page", page + "");
        params.put("pagesize", pageSize + "");
        final NetManager netManager = new NetManager(getActivity());
        netManager.get(TAG,url,params,new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                NetManager.JSONResult rses = new NetManager.JSONResult(response.body());
                int code = rses.getResult();
                // A negative result code is treated as failure and only shows a toast.
                if (code >= 0) {
                    JSONArray ja = rses.getJSONArrayData("Data");
                    if (ja != null && ja.size() > 0) {
                        companyNull.setVisibility(View.GONE);
                        empty_company_rl.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        listview_rl.setVisibility(View.VISIBLE);
                        // toplistrootid names the company to pin; the default -1 and the rootid>0
                        // check mean nothing is pinned when it is unset.
                        int rootid = sharedPrefsUtils.getParam("toplistrootid", -1);
                        ArrayList<CompanyInfoBean> jaRs = (ArrayList<CompanyInfoBean>) JSON.parseArray(JSON.toJSONString(ja), CompanyInfoBean.class);
                        GetCompanyInfo first = null;
                        List<GetCompanyInfo> res = new ArrayList<GetCompanyInfo>();
                        for (CompanyInfoBean jo : jaRs) {
                        	GetCompanyInfo info = jo.convertTo();
                            // The pinned company skips the companyno check and is re-inserted at
                            // index 0 after the loop.
                            if (info.getRootid()==rootid && rootid>0) {
                                first = info;
                                continue;
                            }
                            // Companies with an empty companyno are dropped from the page.
                            if (!Util.isNullOrEmpty(info.companyno))
                                res.add(info);
                        }

                        if (first != null)
                            res.add(0,first);

                        // The search row goes above the pinned company, so the order is search
                        // row, pinned company, then the rest.
                        if (mUserId == iUserId && page == 1) {
                        	GetCompanyInfo info = new GetCompanyInfo();
                        	info.viewType = 1;
                            res.add(0,info);
                        }

                        // A reload clears every row; an append removes the footer first, so the
                        // footer is added back only once, at the end.
                        if (pullType.equals("down")) {
                            itemAdapter.clear();
                        } else {
                            itemAdapter.remove(loadingItem);
                        }

                        // res includes the search row and pinned item. Example: own list, page 1,
                        // 9 valid companies gives res size 10, which is not below 10, so the
                        // footer offers "load more".
                        if (res.size() < pageSize) {
                        	loadingItem.loadingText = getResources().getString(R.string.list_nomore);
                        } else {
                        	loadingItem.loadingText = "点击加载更多";
                        }
                        
                        // loadingState -1 is set each time the footer is re-added, whatever it
                        // held before.
                        loadingItem.loadingState = -1;
                        res.add(loadingItem);
                        
                        itemAdapter.addAll(res);
                        // Marks the pinned rootid in the adapter, or -1 when none is set.
                        itemAdapter.setCheckedItem(rootid);
                        itemAdapter.notifyDataSetChanged();

                        // Only a non-empty page advances the counter, so an empty reply leaves the
                        // next request on the same page.
                        page++;
                    } else {
                        // An empty reply with no rows means there are no organizations at all; a
                        // reply after earlier pages only ends paging.
                        if (itemAdapter.getCount() == 0) {
                            listview_rl.setVisibility(View.GONE);
                            if (sharedPrefsUtils.getParam(preference_key, 0) < 1) {
                                if(mUserId == iUserId){
                                    empty_company_rl.setVisibility(View.VISIBLE);
                                    // The try button casts the host activity to
                                    // ChangeToTryCompanyFragmentListener, so the hosting activity
                                    // must implement it.
                                    try_tv.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											((ChangeToTryCompanyFragmentListener)getActivity()).onClickTryBtn();
										}
									});
                                }
                            }
                            // For another user's empty list, every panel is hidden and only the
                            // plain "no organization" text shows.
                            if (mUserId != iUserId) {
                            	listview_rl.setVisibility(View.GONE);
                            	empty_company_rl.setVisibility(View.GONE);
                            	listView.setVisibility(View.GONE);
                            	companyNull.setVisibility(View.VISIBLE);
                            }
                        } else {
                        	// The footer is swapped for the no-more text while the loaded rows
                        	// stay in place.
                        	itemAdapter.remove(loadingItem);
                          loadingItem.loadingText = getResources().getString(R.string.list_nomore);
                        	loadingItem.loadingState = -1;
                        	itemAdapter.add(loadingItem);
                        	itemAdapter.notifyDataSetChanged();
                            Toast.makeText(context, "已无更多", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(context, "获取组织失败", Toast.LENGTH_SHORT).show();
                }
            }

            // Runs after onSuccess and also on failure, so isLoading is always cleared, pull-down
            // is enabled and the initial progress bar is hidden.
            @Override
            public void onFinish() {
                //隐藏加载提示
                isLoading = false;
                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                loading_progressbar.setVisibility(View.GONE);
                listView.onRefreshComplete();
            }

        });
    }
    
    /**
     * Returns the adapter's list cast to ArrayList; besides companies it can hold the search row
     * (viewType 1) and the footer (viewType 2).
     */
    public ArrayList<GetCompanyInfo> getCompanyInfoList(){
    	 return (ArrayList<GetCompanyInfo>) itemAdapter.getList();
    }
    
    /**
     * rootid that the ad image click looks for in the loaded list, joining it as a visitor when
     * absent.
     */
    public static final int ad_rootid = 9811;
    
    /**
     * Implemented by the hosting activity; the try button on the empty-list panel calls it.
     */
    public interface ChangeToTryCompanyFragmentListener{
    	public void onClickTryBtn();
    }
}
