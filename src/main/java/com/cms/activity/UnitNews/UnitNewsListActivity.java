/*
 * Shows a paged list of unit news that the server returns as JSON. onCreate builds the views and
 * requests page 1; reaching the last visible item requests the next page. Each reply is parsed
 * into adapter beans and appended to the activity's own list. The shared fields page,
 * pullDirection and mIsLoading decide which page is asked for and whether the adapter shows only
 * the new page or everything loaded so far. Tapping a row opens a web view for that item's NewsId.
 */
package com.cms.activity.UnitNews;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.cms.activity.R;
import com.cms.activity.corporate_club_versign.ShowWebViewActivity;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UnitNewsListActivity extends BaseFragmentActivity {

    Context context = this;
    private UIHeaderBarView mHeader;
    private PullToRefreshListView refreshListView;
    private ProgressBar loading_progressbar;
    UnitNewsAdapter adapter;
    private TextView noResult_tv;

    /**
     * Set at the start of every request and cleared in onFinish, so the scroll and refresh
     * listeners never start a second request while one is running.
     */
    private boolean mIsLoading;
    private int page=1;
    private final int pageSize=10;
    /**
     * "down" means a first or refreshed page 1, and "up" means a following page; onSuccess and the
     * rollback code branch on this value.
     */
    private String pullDirection="down";

    /**
     * Collects every page that has been received, and is what the adapter shows after an "up"
     * load.
     */
    ArrayList<UnitNewsAdapter.UnitNewsAdapterItemBean> list=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unit_news_list);
        initView();
        initData();
    }

    private void initView() {
        //页眉
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        mHeader.setTitle("单位动态");
        adapter=new UnitNewsAdapter(context,list);
        refreshListView = (PullToRefreshListView) findViewById(R.id.pulllistview);
        noResult_tv = (TextView) findViewById(R.id.noResult_tv);
        noResult_tv.setVisibility(View.GONE);
        loading_progressbar = (ProgressBar)findViewById(R.id.loading_progressbar);
        loading_progressbar.setVisibility(View.GONE);

        // With pull mode disabled, loads are started by onCreate and by the last-item listener;
        // the refresh listener below only resets to page 1 if it is ever called.
        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        refreshListView.setAdapter(adapter);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if(!mIsLoading){
                    pullDirection="down";
                    page=1;
                    loadData();

                }
            }
        });

        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position comes in one ahead of the adapter index, so tapping the first news
                // row gives position 1 and item 0.
                UnitNewsAdapter.UnitNewsAdapterItemBean item=  adapter.getItem(position-1);
                ShowWebViewActivity.getInstance(context,135,item.NewsId);
            }
        });


        setListOnLastItemVisibleListener();
    }


    private void setListOnLastItemVisibleListener() {
        refreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (!mIsLoading) {
                    // The page number is raised before the request, and the error paths lower it
                    // again if the load fails.
                    page++;
                    pullDirection="up";
                    loadData();
                }
            }
        });
    }

    private void initData() {
        loadData();
    }

    private void loadData() {
        mIsLoading=true;
        NetManager netManager=new NetManager(context);
        String url="/Space/GetSpaceNewsListJson";
        HashMap<String,String> params=new HashMap<String, String>();
        // Page and page size go out as strings; the remaining parameters are fixed filter values
        // sent on every request.
        params.put("page",page+"");
        params.put("pagesize",pageSize+"");
        params.put("searchType","0");
        params.put("enterpriseId","-4");
        params.put("TypeId","0");
        params.put("status","0");

        netManager.post("",url,params,new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {


                try {
                    NetManager.JSONResult res=new NetManager.JSONResult(response.body());
                    int result=res.getResult();
                    // A result above zero means success; any other result leaves the list, the
                    // adapter and the page number unchanged.
                    if (result > 0) {
                        JSONArray jsonArray=res.getJSONArrayData();
                        List<UnitNewsAdapter.UnitNewsAdapterItemBean> templist= JSON.parseArray(jsonArray.toString(),UnitNewsAdapter.UnitNewsAdapterItemBean.class);
                        Log.i("--------",list.toString());
                        // New items are appended before the branch. For example, after pages 1 and
                        // 2 of 10 items each, an "up" load hands the adapter all 20, while a
                        // "down" load hands it only the 10 just received.
                        list.addAll(templist);
                        if(pullDirection.equals("down")){
                            adapter.setList(templist);
                        }else if(pullDirection.equals("up")){
                            adapter.setList(list);
                        }

                        adapter.notifyDataSetChanged();


                    }
                } catch (Exception e) {
                    // Network and parse errors leave the list with its previous contents, and the
                    // page steps back so it is requested again.
                    if ("up".equals(pullDirection)) {
                        page--;
                    }
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if ("up".equals(pullDirection)) {
                    // Same rollback as the parse-error path: a failed page 3 puts page back to 2,
                    // so the next scroll asks for page 3 again.
                    page--;
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after either onSuccess or onError, so the loading flag is always
                // released.
                mIsLoading=false;
            }
        });
    }

}
