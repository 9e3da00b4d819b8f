/*
 * Lists organizations returned by a paged remote search and turns taps on them into the matching
 * action. A call to search(keyword) or a pull gesture resets or advances the page and calls
 * loadCompanys, which starts a LoadCynelinCompanyApi request; only the reply to the newest request
 * updates companyInfoList, the adapter, the pull mode and the OnResultListener. A tap on a row or
 * on its state button branches on the item's flags to enter the organization, show an expiry
 * dialog or open the apply screen. A broadcast later writes the new apply state back into the row
 * at the index stored when that screen opened.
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.sea.SeaApplyIntoCompanyActivity;
import com.cms.activity.sea.SeaCompanyDetailActivity;
import com.cms.activity.sea.SeaCompanySeniorSearchActivity;
import com.cms.activity.sea.SeaMainActivity;
import com.cms.activity.sea.SeaTopSearch;
import com.cms.activity.sea.adapter.SeaCynelinCompanyAdapter;
import com.cms.activity.sea.msgcenter.MsgReceiver;
import com.cms.activity.sea.request.LoadCynelinCompanyApi;
import com.cms.activity.sea.request.LoadCynelinSeniorCompanyTask;
import com.cms.activity.utils.companytask.SetSelectCompanyTask;
import com.cms.base.BaseApplication;
import com.cms.base.widget.dialogfragment.DialogAlertTitleWithContent;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase.Mode;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.ToWx;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.GetCompanyInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 组织列表
 */

public class SeaCynelinSearchRemoteCompanyFragment extends SeaBaseFragment implements SeaTopSearch.OnTopSearch {
    private PullToRefreshListView listView;
    private TextView morecondition_tv;
    private TextView not_result;
    private ProgressBar loading_progressbar;
    private RelativeLayout listview_rl;
    private SeaCynelinCompanyAdapter itemAdapter;
    private Context context;

    /**
     * Holds every page of results for the current search; it is handed to the adapter in onSuccess
     * and emptied by search and by pull-down refresh.
     */
    private ArrayList<GetCompanyInfo> companyInfoList;
    private LoadCynelinSeniorCompanyTask loadCompanyTask;
    /**
     * The request most recently started by loadCompanys; a reply from any other api object is
     * ignored, so a slow answer to an older search cannot append to the new one.
     */
    private LoadCynelinCompanyApi currentLoadApi;
    /**
     * Next page to request: reset to 1 by search and pull-down, and incremented after each reply
     * from the current request.
     */
    private int page;
    private SetSelectCompanyTask setSelectCompanyTask;

    private EnterSelectCompany enterSelectCompany;
    private GetCompanyInfo selectedMenu;
    /**
     * Stops the pull handlers from starting a second request while one is pending; onSuccess
     * clears it.
     */
    private boolean isLoading;
    private boolean isVisible;
    private boolean isFamliyUser;
    private boolean isCreateCompanyFull;
    /**
     * Search filter sent with every page request; each search replaces it with a new Conditions
     * that holds only the keyword.
     */
    private SeaCompanySeniorSearchFragment.Conditions conditions;
    private static final String preference_key = "NO_ALERT_CREATE_ORG_PREFER";
    private SharedPreferencesUtils sharedPrefsUtils;
    private int iUserId, mUserId;
    private String shareFrom;
    /**
     * After each non-null reply, it is told whether that page held any items; it may be null.
     */
    OnResultListener onResultListener;

    public void setOnResultListener(OnResultListener onResultListener) {
        this.onResultListener = onResultListener;
    }

    /**
     * Starts with an empty list and page 1, so the first loadCompanys asks for the first page.
     */
    public SeaCynelinSearchRemoteCompanyFragment() {
        companyInfoList = new ArrayList<GetCompanyInfo>();
        page = 1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context is the activity stored in onAttach, which the framework calls before onCreate,
        // so it is already set here and in initView.
        sharedPrefsUtils = SharedPreferencesUtils.getInstance(context);
        Bundle bundle = getArguments();
        // Arguments are required because the bundle is read without a null check; mUserId falls
        // back to the logged-in XMPP user id when the caller passes none.
        isFamliyUser = bundle.getBoolean("isFamliyUser", false);
        iUserId = XmppManager.getInstance().getUserId();
        mUserId = bundle.getInt("mUserId", iUserId);
        enterSelectCompany = new EnterSelectCompany(context);
    }

    @Override
    public void onAttach(Activity activity) {
        this.context = activity;
        super.onAttach(activity);
    }

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sea_searchcompany, null);
        initView(view);
        return view;
    }

    /**
     * Binds the views and wires every listener; it reads context and enterSelectCompany, so it
     * depends on onAttach and onCreate having run.
     */
    private void initView(View contentView) {
        listview_rl = (RelativeLayout) contentView.findViewById(R.id.listview_rl);
        not_result = (TextView) contentView.findViewById(R.id.not_result);
        // Starts with the no-result text and spinner hidden and the more-conditions link shown;
        // the link is hidden once a page with results arrives.
        not_result.setVisibility(View.GONE);
        loading_progressbar = (ProgressBar) contentView.findViewById(R.id.loading_progressbar);
        loading_progressbar.setVisibility(View.GONE);
        morecondition_tv = (TextView) contentView.findViewById(R.id.morecondition_tv);
        morecondition_tv.setVisibility(View.VISIBLE);
        morecondition_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, SeaCompanySeniorSearchActivity.class);
                startActivity(i);
            }
        });
        itemAdapter = new SeaCynelinCompanyAdapter(context);
        listView = (PullToRefreshListView) contentView.findViewById(R.id.textview_alert_text);
        // Pulling stays off until onSuccess finds that the server total exceeds what the adapter
        // already holds.
        listView.setMode(Mode.DISABLED);
        listView.setAdapter(itemAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the pull-to-refresh list counts its header as position 0
                selectedMenu = itemAdapter.getItem(position - 1);
                // Checks run in order and the first match wins: usefor 9 hands the root id to
                // ToWx; viewType 1 opens the search view, so context must be a SeaMainActivity
                // then; an expired authorization shows a dialog with the service phone; then
                // seaapplytype 1 enters, 2 does nothing and 3 opens the apply screen. For example,
                // an expired row with seaapplytype 1 only gets the dialog.
                if (selectedMenu.getUsefor() == 9) {
                    BaseApplication app = BaseApplication.getInstance();
                    // Only the root id is copied into a fresh GetCompanyInfo before it is stored
                    // on the application.
                    GetCompanyInfo tempCompanyInfo = new GetCompanyInfo();
                    tempCompanyInfo.setRootid(selectedMenu.getRootid());
                    app.setGetCompanyInfo(tempCompanyInfo);
                    ToWx toWx = ToWx.getInstance(getActivity());
                    toWx.setUsefor(9);
                    toWx.go("");
                } else if (selectedMenu.viewType == 1) {
                    ((SeaMainActivity) context).showCynelinCompanySearchView();
                } else if (selectedMenu.getExpiredtime() == 1) {
                    String company_services_phone = getResources().getString(R.string.str_company_services_phone);
                    DialogAlertTitleWithContent.getInstance("提示", "组织" + selectedMenu.getCompanyname() + "授权已过期，如要继续使用，请咨询客服" + company_services_phone, new DialogAlertTitleWithContent.OnSubmitClickListener() {

                        @Override
                        public void onSubmitClick() {
                        }
                    }).show(getChildFragmentManager(), "DialogFragmentChat");
                } else if (selectedMenu.seaapplytype == 1) {
                    // A member marked as having left is refused with a toast; otherwise entry is
                    // attempted only for an active organization, and an inactive one gets no
                    // response.
                    if (selectedMenu.isleave == 1) {
                        Toast.makeText(getActivity(), "您账号已被标记禁用,禁止登陆", Toast.LENGTH_SHORT).show();
                    } else {
                        if (selectedMenu.getActive() == 1) {
                            enterSelectCompany.setSelectCompany(selectedMenu.getRootid(), selectedMenu);
                        }
                    }
                } else if (selectedMenu.seaapplytype == 2) {

                } else if (selectedMenu.seaapplytype == 3) {
                    // Stores the adapter index, with the header excluded, and this fragment's tag,
                    // so the state broadcast sent back can find and update this row.
                    selectedMenu.itemPosition = position - 1;
                    selectedMenu.intentFrom = "SeaCynelinSearchRemoteCompanyFragment";
                    Intent intent = new Intent(context, SeaApplyIntoCompanyActivity.class);
                    intent.putExtra("companyInfo", selectedMenu);
                    startActivity(intent);

                }
            }
        });
        // Listens for the refresh broadcast so that a finished application updates the row in
        // place without reloading the list.
        List<String> actions = new ArrayList<>();
        actions.add("com.cms.sea.ACTION_REFRESH_COMPANY_STATE");
        MsgReceiver msgReceiver = new MsgReceiver(context, new MsgReceiver.OnMsgReceivedListener() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("com.cms.sea.ACTION_REFRESH_COMPANY_STATE")) {
                    GetCompanyInfo receiveCompanyInfo = (GetCompanyInfo) intent.getSerializableExtra("extraData");
                    // Only broadcasts tagged by this fragment are applied, and itemPosition is
                    // then the adapter index stored when the apply screen opened; for a row stored
                    // as 4, item 4 takes the new seaapplytype and the list is redrawn.
                    if (receiveCompanyInfo.intentFrom != null) {
                        if ("SeaCynelinSearchRemoteCompanyFragment".equals(receiveCompanyInfo.intentFrom)) {
                            // Any exception from the lookup or update is caught and only logged,
                            // so one bad broadcast does not end the receiver callback with an
                            // error.
                            try {
                                GetCompanyInfo companyInfo = itemAdapter.getItem(receiveCompanyInfo.itemPosition);
                                companyInfo.seaapplytype = receiveCompanyInfo.seaapplytype;
                                itemAdapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });
        msgReceiver.regist(actions);
        // The enter button opens the detail screen with the current XMPP user id rather than
        // mUserId, plus the family-user flag from the arguments.
        itemAdapter.setOnEnterButtonClickListener(new SeaCynelinCompanyAdapter.OnEnterButtonClickListener() {
            @Override
            public void onIvClick(int position, GetCompanyInfo companyInfo) {
                GetCompanyInfo info = itemAdapter.getItem(position);
                Intent intent = new Intent(context, SeaCompanyDetailActivity.class);
                intent.putExtra("companyInfo", info);
                intent.putExtra("userId", XmppManager.getInstance().getUserId());
                intent.putExtra("isFamliyUser", isFamliyUser);
                startActivity(intent);
            }
        });

        // Same rules as a row tap, minus the usefor, viewType and has-left checks. The position
        // here is already an adapter index, so it is stored without the header adjustment. The
        // expiry check reads the item from the adapter, while the apply-type checks read the
        // companyInfo passed in.
        itemAdapter.setOnStateButtonClickListener(new SeaCynelinCompanyAdapter.OnStateButtonClickListener() {
            @Override
            public void onClick(int position, GetCompanyInfo companyInfo) {
                GetCompanyInfo info = itemAdapter.getItem(position);
                if (info.getExpiredtime() == 1) {
                    String company_services_phone = getResources().getString(R.string.str_company_services_phone);
                    DialogAlertTitleWithContent.getInstance("提示", "组织" + info.getCompanyname() + "授权已过期，如要继续使用，请咨询客服" + company_services_phone, new DialogAlertTitleWithContent.OnSubmitClickListener() {

                        @Override
                        public void onSubmitClick() {
                        }
                    }).show(getChildFragmentManager(), "DialogFragmentChat");
                } else if (companyInfo.seaapplytype == 1) {
                    if (info.getActive() == 1) {
                        enterSelectCompany.setSelectCompany(info.getRootid(), info);
                    }
                } else if (companyInfo.seaapplytype == 2) {

                } else if (companyInfo.seaapplytype == 3) {
                    companyInfo.itemPosition = position;
                    companyInfo.intentFrom = "SeaCynelinSearchRemoteCompanyFragment";
                    Intent intent = new Intent(context, SeaApplyIntoCompanyActivity.class);
                    intent.putExtra("companyInfo", companyInfo);
                    startActivity(intent);
                }
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Stamps the pull header with the current date and time in abbreviated form.
                String label = DateUtils.formatDateTime(context, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // A pull-down while a request is running only closes the refresh header; otherwise
                // it restarts from page 1 on an emptied list.
                if (!isLoading) {
                    page = 1;
                    isLoading = true;
                    companyInfoList.clear();
                    itemAdapter.clear();
                    loadCompanys();
                } else {
                    listView.onRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up requests page, which onSuccess has already moved past the last page
                // loaded.
                if (!isLoading) {
                    isLoading = true;
                    loadCompanys();
                } else {
                    listView.onRefreshComplete();
                }
            }
        });
    }

    /**
     * Set when a reply shows that no further pages remain.
     */
    boolean noMore = false;

    /**
     * Starts one request for the current page and conditions, and shows the spinner until the
     * reply arrives.
     */
    private void loadCompanys() {
        isLoading = true;
        loading_progressbar.setVisibility(View.VISIBLE);
        final LoadCynelinCompanyApi loadCompanyApi = new LoadCynelinCompanyApi();
        // Recording this api before sending marks every earlier request as stale.
        currentLoadApi = loadCompanyApi;
        loadCompanyApi.conditions = conditions;
        loadCompanyApi.page = page;
        loadCompanyApi.searchCompanys();
        loadCompanyApi.setOnLoadSelectCompanyFinishListener(new LoadCynelinSeniorCompanyTask.OnLoadSelectCompanyFinishListener() {

            @Override
            public void onSuccess(List<GetCompanyInfo> results, int totalnum) {
                // Replies from a superseded request are dropped before they touch any state,
                // including isLoading and page.
                if (loadCompanyApi != currentLoadApi) {
                    return;
                }
                // The count is taken before this page is added, so it compares the rows already
                // shown with the server total; with 30 rows shown and totalnum 30, this reply
                // stops pulling and shows the no-more-data toast.
                if (itemAdapter.getCount() >= totalnum) {
                    listView.onRefreshComplete();
                    loading_progressbar.setVisibility(View.GONE);
                    listView.setMode(Mode.DISABLED);
                    noMore = true;
                    Toast.makeText(context, "无更多数据", Toast.LENGTH_SHORT).show();
                }
                // page and isLoading advance on every reply from the current request, including
                // empty and null ones.
                page++;
                isLoading = false;
                listView.onRefreshComplete();
                // Pulling is turned back on only while more items remain.
                if (itemAdapter.getCount() < totalnum) {
                    listView.setMode(Mode.BOTH);
                }
                loading_progressbar.setVisibility(View.GONE);
                if (results != null && results.size() > 0) {
                    Activity activity = getActivity();
                    if (activity instanceof SeaMainActivity) {
                        ((SeaMainActivity) activity).changeHeaderButtonVisiable(true);
                    }
                    // Results are appended to the shared list, and the whole list is then handed
                    // to the adapter.
                    companyInfoList.addAll(results);
                    itemAdapter.setList(companyInfoList);
                    itemAdapter.notifyDataSetChanged();
                    morecondition_tv.setVisibility(View.GONE);
                    listview_rl.setVisibility(View.VISIBLE);
                    // A page shorter than 15 is taken as the last one: with totalnum 40, pages of
                    // 15, 15 and 10 leave pulling on after the first two and turn it off after the
                    // third, because 10 < 15.
                    if (results.size() < 15) {
                        listView.setMode(Mode.DISABLED);
                        noMore = true;
                    }
                    if (onResultListener != null) onResultListener.onResult(true);
                } else if (results != null && results.size() == 0) {
                    // An empty page hides the list only when nothing is loaded yet, so an empty
                    // later page keeps the earlier rows visible.
                    if (companyInfoList.isEmpty()) listview_rl.setVisibility(View.GONE);
                    if (onResultListener != null) onResultListener.onResult(false);
                } else {
                    // A null results list is treated as a failed request: it shows only a toast,
                    // and the result listener is not called.
                    Toast.makeText(context, "获取组织失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    public interface ChangeToTryCompanyFragmentListener {
        void onClickTryBtn();
    }


    /**
     * Returns the field itself, not a copy, so callers see later pages and clears.
     */
    public ArrayList<GetCompanyInfo> getCompanyInfoList() {
        return companyInfoList;
    }

    /**
     * Starts a fresh keyword search: it resets paging, empties the list and adapter at once, and
     * replaces any earlier filter with one that holds only the keyword.
     */
    @Override
    public void search(String keyword) {
        page = 1;
        if (loadCompanyTask != null) {
            loadCompanyTask.cancelRequest();
        }
        companyInfoList.clear();
        itemAdapter.clear();
        itemAdapter.notifyDataSetChanged();
        conditions = new SeaCompanySeniorSearchFragment.Conditions();
        conditions.keyword = keyword;
        loadCompanys();
    }

    /**
     * hasResult is true when a reply brought rows and false when it came back empty; a failed
     * request produces no call.
     */
    public interface OnResultListener {
        void onResult(boolean hasResult);
    }
}
