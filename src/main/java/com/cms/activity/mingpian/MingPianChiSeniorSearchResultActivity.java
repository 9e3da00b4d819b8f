/*
 * Shows the card-pool search results for the QueryParams passed in the "queryParams" extra,
 * fetching them page by page from /Api/Card/GetCardPoolListJson. onCreate builds the list and
 * sends the first "down" request. After that, pull-down, the last-item listener and the adapter's
 * loading button all call loadResults, each guarded by the shared isLoading flag so a second
 * request never starts while one is running. Each response either replaces the list (down) or
 * appends to it (up), and one shared loadingItem row is kept after the data to show "load more" or
 * "no more". Tapping a row opens MyCardDetailActivity with that card's data.
 */
package com.cms.activity.mingpian;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.cms.activity.R;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.mingpian.adapter.MingPianChiAdapter;
import com.cms.adapter.RequestStateAdapter;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.xmpp.packet.model.CardReceivedInfo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.List;

/**
 * 名片池搜索结果
 */
public class MingPianChiSeniorSearchResultActivity extends
        BaseFragmentActivity {

    private UIHeaderBarView mHeader;
    private PullToRefreshListView listView;

    private MingPianChiAdapter mAdapter;
    // 记录页码等信息
    private boolean isLoading;
    private TextView noResult_tv;
    private ProgressBar loading_progressbar;
    private String pullType = "down";//pull类型，上啦：up，下拉:down
    private String url = "/Api/Card/GetCardPoolListJson";
    /**
     * Next page to request; it is reset to 1 by every "down" load and advanced only after a
     * response with a non-empty data array, so a failed or empty request leaves the same page to
     * be asked for again.
     */
    private int page = 1;
    /**
     * Sent as "pagesize"; a page returning fewer than this many items is taken as the last one.
     */
    private int pageSize = 10;

    private static final int MAX_PAGE_SIZE = 15;

    /**
     * Single footer row (itemType 1) reused across loads: an up load removes this same instance
     * before appending new items and adds it back afterwards, so it stays after the data.
     */
    private MingPianChiAdapter.MinpianChiItem loadingItem;
    /**
     * Search filters plus the caller's card and red-packet info; initView and loadResults
     * dereference it.
     */
    MingPianChiSeniorSearchActivity.QueryParams queryParams;
    private String TAG = "loadITEMS";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mp_chi_search_result);

        // The launching activity must supply this extra, since initView reads
        // queryParams.mRedPacketInfoBean right away.
        queryParams = (MingPianChiSeniorSearchActivity.QueryParams) this.getIntent().getSerializableExtra("queryParams");
        // Created before the first loadResults call, whose callback may add it to the adapter.
        loadingItem = new MingPianChiAdapter.MinpianChiItem();
        loadingItem.itemType = 1;
        // initView must run before loadResults because the request callback uses mAdapter,
        // noResult_tv, loading_progressbar and listView.
        initView();
        loadResults(pullType);
    }

    private void initView() {
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);

        listView = (PullToRefreshListView) findViewById(R.id.ask_detail_container);
        // Pulling stays off until the first request finishes; onFinish then switches the mode to
        // PULL_FROM_START.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);

        mAdapter = new MingPianChiAdapter(this);
        mAdapter.setmRedPacketInfoBean(queryParams.mRedPacketInfoBean);
        listView.setAdapter(mAdapter);

        noResult_tv = (TextView) findViewById(R.id.noResult_tv);
        noResult_tv.setVisibility(View.GONE);

        loading_progressbar = (ProgressBar) findViewById(R.id.loading_progressbar);

        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

            @Override
            public void onButtonPrevClick(View view) {
                finish();
                overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
            }

            @Override
            public void onButtonNextClick(View view) {

            }

            @Override
            public void onButtonLastClick(View view) {

            }
        });

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                                          @Override
                                          public void onPullDownToRefresh(
                                                  PullToRefreshBase<ListView> refreshView) {
                                              // Stamps the pull header with the current date and
                                              // time in abbreviated form.
                                              String label = DateUtils.formatDateTime(
                                                      MingPianChiSeniorSearchResultActivity.this, System.currentTimeMillis(),
                                                      DateUtils.FORMAT_SHOW_TIME
                                                              | DateUtils.FORMAT_SHOW_DATE
                                                              | DateUtils.FORMAT_ABBREV_ALL);
                                              refreshView.getLoadingLayoutProxy()
                                                      .setLastUpdatedLabel(label);
                                              // A pull while a request is running starts nothing
                                              // and just closes the refresh indicator, so two
                                              // pages are never requested at once.
                                              if (!isLoading) {
                                                  pullType ="down";
                                                  loadResults(pullType);
                                              } else {
                                                  listView.onRefreshComplete();

                                              }
                                          }

                                          @Override
                                          public void onPullUpToRefresh(
                                                  PullToRefreshBase<ListView> refreshView) {
                                              // The mode set in onFinish is PULL_FROM_START, so
                                              // paging forward comes from the last-item listener
                                              // and the loading button below rather than from this
                                              // callback.
                                              if (!isLoading) {
                                                  pullType ="up";
                                                  loadResults(pullType);
                                              } else {
                                                  listView.onRefreshComplete();
                                              }
                                          }
                                      }
        );
        setListOnLastItemVisibleListener();

        setProgressBarClickListener();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // One is subtracted because the pull-to-refresh list counts its own header row in
                // position; the same adapter index is sent as the "position" extra.
                MingPianChiAdapter.MinpianChiItem taskItem = mAdapter.getItem(position - 1);

                CardReceivedInfo cardReceivedInfo = new CardReceivedInfo();
                cardReceivedInfo.realname = taskItem.getRealName();
                cardReceivedInfo.unitname = taskItem.getUnitName();
                cardReceivedInfo.IsCanDiscuss = taskItem.getIsCanDiscuss();
                Intent intent = new Intent();
                intent.setClass(MingPianChiSeniorSearchResultActivity.this, MyCardDetailActivity.class);
                intent.putExtra("myCardReceivedInfo", queryParams.myCardReceivedInfo);
                intent.putExtra("cardReceivedInfo",cardReceivedInfo);
                intent.putExtra("userid", taskItem.getUserId());
                // Red-packet extras are sent only when the search carried red-packet info.
                if (queryParams.mRedPacketInfoBean != null) {
                    intent.putExtra("myAgreeProto", queryParams.mRedPacketInfoBean.isAgreement());
                    intent.putExtra("jine", queryParams.mRedPacketInfoBean.getGratuityMoney());
                    intent.putExtra("yue", queryParams.mRedPacketInfoBean.getBalance());
                }
                intent.putExtra("toAgreeProto", taskItem.getAgreement());  //是是否同意打赏
                intent.putExtra("cardPoolId", taskItem.getCardPoolId());
                intent.putExtra("isEnshrine", taskItem.isEnshrine());
                intent.putExtra("position", position - 1);
                intent.putExtra("intentFrom", "MingPianChiActivity");

                // The detail screen's result comes back with request code 100.
                startActivityForResult(intent, 100);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);

            }
        });
    }

    private void setProgressBarClickListener() {
        // The footer row's button loads the next page, using the same isLoading guard as the list
        // listeners.
        mAdapter.setLoadingBtnClickListener(new RequestStateAdapter.OnLoadingBtnClickListener() {
            @Override
            public void onLoadingBtnClick() {
                if (!isLoading) {
                    pullType = "up";
                    loadResults(pullType);
                }
            }
        });
    }

    private void setListOnLastItemVisibleListener() {
        // Reaching the bottom of the list loads the next page automatically unless a request is
        // already running.
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (!isLoading) {
                    pullType = "up";
                    loadResults(pullType);
                }
            }
        });
    }
    /**
     * The pullType parameter hides the field of the same name, and the callback below reads this
     * parameter, so each response is handled with the type its request was made with.
     */
    private void loadResults(String pullType) {
        // Set here and cleared only in onFinish, which the callback runs after success and after
        // error alike.
        isLoading = true;

        // A "down" load restarts from page 1 so that its response replaces the whole list.
        if (pullType.equals("down")) {
            page = 1;
        }

        // Query built from the current page and the search filters; numeric values are turned into
        // strings by concatenation.
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("page", ""+page);
        params.put("pagesize", ""+pageSize);
        params.put("keyboard", queryParams.keyword);
        params.put("industryId", ""+queryParams.industryid);
        params.put("title", queryParams.zhiwei);
        params.put("sheng",""+queryParams.areaprovice);
        params.put("areaprovice",""+queryParams.areacity);
        NetManager netManager = new NetManager(this);
        netManager.get(TAG, url, params,new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                 // A result code of zero or less shows the no-result text whatever the list
                 // already holds.
                 int code = res.getResult();
                    if(code>0){
                        JSONArray com = res.getJSONArrayData();
                        // An empty or missing data array leaves both the list and page unchanged;
                        // the no-result text appears only while the adapter is still empty.
                        if (com != null && com.size() > 0) {
                            List<MingPianChiAdapter.MinpianChiItem> result =  res.toList(com, MingPianChiAdapter.MinpianChiItem.class);
                            // Down clears everything; up first takes the footer row out so the new
                            // items land before it.
                            if(pullType.equals("down")) {
                                mAdapter.clear();
                            }else{
                                    mAdapter.remove(loadingItem);
                            }
                            if(result != null && result.size() > 0){
                                //任务列表处理
                                if(pullType.equals("down")) {
                                    mAdapter.setList(result);
                                }else{
                                        mAdapter.addAll(result);
                                }

                                // Example with pageSize 10: a first load of 10 items leaves
                                // "点击加载更多" and page 2; a following up load of 4 items appends
                                // them, shows list_nomore and moves page to 3.
                                if(result.size() < pageSize){
                                    loadingItem.loadingText = getResources().getString(R.string.list_nomore);
                                }else{
                                    loadingItem.loadingText = "点击加载更多";
                                }
                                loadingItem.loadingState = -1;
                                mAdapter.add(loadingItem);
                            }else{
                                    loadingItem.loadingState = -1;
                                    loadingItem.loadingText =  getResources().getString(R.string.list_nomore);
                                    // When conversion yields no items, the footer is shown only if
                                    // there are rows above it; after a down load the cleared list
                                    // stays empty with no footer.
                                    if(mAdapter.getCount() > 0)
                                        mAdapter.add(loadingItem);
                            }
                            page++;

                            mAdapter.notifyDataSetChanged();
                        }else{
                            if(mAdapter.getCount()==0)
                                noResult_tv.setVisibility(View.VISIBLE);
                        }
                    }else{
                            noResult_tv.setVisibility(View.VISIBLE);
                    }
            }

            @Override
            public void onError(Response<String> response) {
                // Only a toast is shown; the list and page stay as they were, and onFinish still
                // clears the loading state.
                Toast.makeText(MingPianChiSeniorSearchResultActivity.this, "服务器错误", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                isLoading = false;

                // Hides the spinner that is visible from the layout until the first request ends,
                // and enables pull-down from then on.
                loading_progressbar.setVisibility(View.GONE);
                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

                // Closes any pull indicator left open by this request.
                listView.onRefreshComplete();
            }
        });
    }
}
