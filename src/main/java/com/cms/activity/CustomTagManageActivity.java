/*
 * Shows the user's custom tags in a paged list where a row can be swiped to delete, tapped to
 * open, or filtered by a search. onCreate builds the footer row, reads the club-type flag and
 * starts the first load. loadTags then fetches pages from the server, either replacing the list
 * (pullType "down") or appending after lastRowId (pullType "up"), and keeps one loading footer at
 * the end of the list. Pull-down, scrolling to the end and the footer button all call loadTags
 * behind the shared isLoading flag, which onFinish clears. A search result resets the keyword and
 * reloads, and a confirmed swipe delete calls deleteTag, which removes the row when the server
 * succeeds.
 */
package com.cms.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.activity.community_versign.MainType;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.adapter.CustomTagManagerAdapter;
import com.cms.adapter.RequestStateAdapter;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.PullToRefreshSwipeMenuListView;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.swipemenulistview.SwipeMenu;
import com.cms.base.widget.swipemenulistview.SwipeMenuCreator;
import com.cms.base.widget.swipemenulistview.SwipeMenuItem;
import com.cms.base.widget.swipemenulistview.SwipeMenuListView;
import com.cms.common.Util;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 自定义标签管理页面
 */
public class CustomTagManageActivity extends BaseFragmentActivity {

    private View mView;
    CustomTagManagerAdapter customTagManagerAdapter;
    PullToRefreshSwipeMenuListView listView;
    private UIHeaderBarView mHeader;
    /**
     * True from the start of loadTags until its onFinish callback. Every user-triggered load
     * checks it, so only one page request runs at a time; onCreate and onActivityResult call
     * loadTags without checking it.
     */
    boolean isLoading;
    private TextView noResult_tv;
    private ProgressBar pb;
    /**
     * Direction of the next load: "down" replaces the list and "up" appends to it. The listeners
     * set this field before calling loadTags, which keeps its own copy as a final parameter, so
     * the callback uses the value from when the request started.
     */
    private String pullType = "down";
    /**
     * Rows requested per page, sent as nums. A page with fewer raw rows than this marks the end of
     * the list.
     */
    int pageSize = 10;
    String TAG = CustomTagManageActivity.class.getSimpleName();
    /**
     * Search filter sent with every request, where empty means no filter. It changes only when a
     * search result arrives in onActivityResult.
     */
    private String keyword = "";
    private String url = "/api/tag/GetPhoneTagsListJson";
    private String delUrl = "/api/tag/DeleteTag";
    /**
     * A single shared footer row (itemType 1) whose text and state are rewritten after each load.
     * It is removed before new rows are appended and then added back, so it stays last.
     */
    private CustomTagManagerAdapter.TagBean loadingItem;
    /**
     * RowId of the last JSON row parsed by the most recent successful load, used as the paging
     * cursor for "up" loads.
     */
    private int lastRowId;
    private CProgressDialog dialog;
    /**
     * Set once in onCreate from MainType. When true, tags whose Subject equals 1 are left out of
     * the list.
     */
    boolean isWeiling;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mView = View.inflate(this, R.layout.activity_custom_tag_manage, null);
        setContentView(mView);
        // The footer must exist before the first loadTags call, because the success handler adds
        // it to the adapter.
        loadingItem = new CustomTagManagerAdapter.TagBean();
        loadingItem.itemType = 1;
        MainType mainType = MainType.getObj();
        isWeiling = mainType.isWeiLing();
        Intent intent = getIntent();
        // Views must be found before initEvents attaches listeners to them, and the adapter must
        // be set before loadTags fills it.
        initContext();
        initEvents();
        loadTags(pullType);
    }

    private void initContext() {
        mHeader = (UIHeaderBarView) this
                .findViewById(R.id.ui_navigation_header);
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.tags_list);

        // Pulling stays disabled until the first load ends, when onFinish in loadTags switches the
        // list to PULL_FROM_START. Further pages load through the last-item and footer-button
        // listeners instead.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.getRefreshableView().setMenuCreator(getSwipeMenuCreator());

        customTagManagerAdapter = new CustomTagManagerAdapter(this);
        listView.setAdapter(customTagManagerAdapter);

        noResult_tv = (TextView) findViewById(R.id.noResult_tv);
        noResult_tv.setVisibility(View.GONE);

        pb = (ProgressBar) findViewById(R.id.loading_progressbar);
    }

    /**
     * Builds a single red delete button, 70 dp wide, for each row's swipe menu. The menu click
     * listener in initEvents turns a tap on it into a confirmation dialog.
     */
    private SwipeMenuCreator getSwipeMenuCreator() {

        SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {

            @Override
            public <T> void create(SwipeMenu menu, T adapterItem) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        CustomTagManageActivity.this);

                deleteItem.setId(4);
                deleteItem.setBackground(new ColorDrawable(Color.parseColor(
                        "#F74D3E")));
                deleteItem.setWidth(Util.dp2Pixel(CustomTagManageActivity.this, 70));
                deleteItem.setTitle("删除");
                deleteItem.setTitleColor(Color.WHITE);
                deleteItem.setTitleSize(13);
                // add to menu
                menu.addMenuItem(deleteItem);

            }
        };

        return swipeMenuCreator;
    }

    private void initEvents() {
        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

            @Override
            public void onButtonPrevClick(View view) {
                CustomTagManageActivity.this.finish();
                CustomTagManageActivity.this.overridePendingTransition(R.anim.none,
                        R.anim.out_of_right);
            }

            @Override
            public void onButtonNextClick(View view) {
                // Opens the search screen with request code 100, and onActivityResult reads the
                // chosen keyword back from its result.
                Intent intent = new Intent(CustomTagManageActivity.this,
                        CustomTagManageSearchActivity.class);
                intent.putExtra("title", "搜索");
                startActivityForResult(intent, 100);
                CustomTagManageActivity.this.overridePendingTransition(R.anim.in_from_right,
                        R.anim.out_of_left_half);
            }

            @Override
            public void onButtonLastClick(View view) {

            }
        });
        // Both pull directions record the direction and start a load only when none is running. A
        // pull made during a load is dropped, not queued.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<SwipeMenuListView> refreshView) {
                pullType = "down";
                if (!isLoading) {
                    loadTags(pullType);
                }
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<SwipeMenuListView> refreshView) {
                pullType = "up";
                if (!isLoading) {
                    loadTags(pullType);
                }
            }
        });
        listView.getRefreshableView().setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                // The item and its position are captured now so the confirm callback acts on the
                // swiped row after the dialog closes. deleteTag later removes that same adapter
                // position.
                final CustomTagManagerAdapter.TagBean tag = customTagManagerAdapter.getItem(position);
                List<SwipeMenuItem> menuItems = menu.getMenuItems();
                if (menuItems != null) {
                    SwipeMenuItem item = menuItems.get(index);
                    int id = item.getId();
                    DialogTitleWithContent.getInstance("提示", "确定要删除吗？", new DialogTitleWithContent.OnSubmitClickListener() {

                        @Override
                        public void onSubmitClick() {
                            deleteTag(tag.TagId, position);
                        }
                    }).show(getSupportFragmentManager(), "DialogFragmentChat");
                }
                return true;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Here the click position is one higher than the adapter index, so 1 is
                // subtracted, while the swipe menu listener uses its position unchanged. The tag
                // goes out as an extra that the detail screen reads back under the same key.
                CustomTagManagerAdapter.TagBean tag = customTagManagerAdapter.getItem(position - 1);
                Intent i = new Intent(CustomTagManageActivity.this, CustomTagManageDetailActivity.class);
                i.putExtra("tagBean", tag);
                startActivity(i);
                CustomTagManageActivity.this.overridePendingTransition(R.anim.in_from_right,
                        R.anim.out_of_left_half);
            }
        });
        setListOnLastItemVisibleListener();
        setProgressBarClickListener();
    }

    /**
     * The footer's loading button asks for the next page in the same way as scrolling to the end
     * does.
     */
    private void setProgressBarClickListener() {
        customTagManagerAdapter
                .setLoadingBtnClickListener(new RequestStateAdapter.OnLoadingBtnClickListener() {

                    @Override
                    public void onLoadingBtnClick() {
                        if (!isLoading) {
                            pullType = "up";
                            loadTags(pullType);
                        }
                    }
                });
    }

    /**
     * Reaching the last visible row, which is the footer when one is shown, loads the next page if
     * no request is running.
     */
    private void setListOnLastItemVisibleListener() {
        listView.setOnLastItemVisibleListener(
                new PullToRefreshBase.OnLastItemVisibleListener() {
                    @Override
                    public void onLastItemVisible() {
                        if (!isLoading) {
                            pullType = "up";
                            loadTags(pullType);
                        }
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    // The search screen returns its keyword under "tagnames". A missing value and
                    // the literal text "null" both mean no filter.
                    keyword = data.getStringExtra("tagnames");
                    if (keyword == null || "null".equals(keyword)) {
                        keyword = "";
                    }
                    pullType = "down";
                    // The old rows are cleared and shown empty before the new search runs, so rows
                    // from the previous keyword do not mix with the new results. The progress bar
                    // stays visible until onFinish hides it.
                    customTagManagerAdapter.clear();
                    customTagManagerAdapter.notifyDataSetChanged();
                    pb.setVisibility(View.VISIBLE);
                    loadTags(pullType);
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Fetches one page of at most pageSize tags. "down" replaces the list starting from rowId 0.
     * "up" appends after the RowId of the last row the server returned.
     */
    private void loadTags(final String pullType) {
        // Set before the request so the listeners ignore further triggers; only onFinish clears
        // it.
        isLoading = true;
        int rowid = 0;

        // Example: after a first page of 10 tags, the adapter holds 11 items counting the footer,
        // so the next "up" call sends the RowId of the tenth JSON row. If the adapter holds only
        // the footer, 0 is sent and the list loads from the start.
        if (pullType.equals("up")) {
            // The RowId of the last row the server returned is sent, even when that row was
            // filtered out of the list. With fewer than 2 items, rowId stays 0.
            if (customTagManagerAdapter.getCount() >= 2) {
                rowid = lastRowId;
            }
        }
        // The request sends rowId (the paging cursor), nums (the page size) and keyword, all as
        // strings.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("rowId", "" + rowid);
        params.put("nums", "" + pageSize);
        params.put("keyword", keyword);
        NetManager netManager = new NetManager(this);
        netManager.get(TAG, url, params,
                new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // A result code above zero means success. Any other code shows the
                        // empty-state text and leaves the current rows unchanged.
                        NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                        int code = res.getResult();
                        if (code > 0) {
                            JSONArray ja = res.getJSONArrayData();
                            if (ja != null && ja.size() > 0) {
                                List<CustomTagManagerAdapter.TagBean> result = new ArrayList<CustomTagManagerAdapter.TagBean>();
                                for (int i = 0; i < ja.size(); i++) {
                                    JSONObject jo = ja.getJSONObject(i);
                                    CustomTagManagerAdapter.TagBean tag = new CustomTagManagerAdapter.TagBean();
                                    tag.RowId = jo.getIntValue("RowId");
                                    lastRowId = tag.RowId;
                                    tag.TagId = jo.getIntValue("TagId");
                                    tag.TagName = jo.getString("TagName");
                                    tag.AskFor = jo.getIntValue("AskFor");
                                    tag.AskHelp = jo.getIntValue("AskHelp");
                                    tag.Consultation = jo.getIntValue("Consultation");
                                    tag.Discuss = jo.getIntValue("Discuss");
                                    tag.Subject = jo.getIntValue("Subject");
                                    tag.Task = jo.getIntValue("Task");
                                    tag.ExchangeMeeting = jo.getIntValue("ExchangeMeeting");
                                    // When isWeiling is set, a tag whose Subject is 1 is dropped,
                                    // so a page can add fewer rows than the server returned.
                                    if (isWeiling) {
                                        if (tag.Subject != 1) {
                                            result.add(tag);
                                        }
                                    } else {
                                        result.add(tag);
                                    }
                                }

                                // This runs only when the server returned rows. An empty array
                                // is handled in the else branch below.
                                if (pullType.equals("down")) {
                                    // A "down" load discards every row, including the footer. An
                                    // "up" load takes out only the footer so the new rows go after
                                    // the existing ones.
                                    customTagManagerAdapter.clear();
                                } else {
                                    customTagManagerAdapter.remove(loadingItem);
                                }

                                if (result != null && result.size() > 0) {
                                    noResult_tv.setVisibility(View.GONE);
                                    if (pullType.equals("down")) {
                                        customTagManagerAdapter.setList(result);
                                    } else {
                                        customTagManagerAdapter.addAll(result);
                                    }

                                    // The end check uses the raw server count, not the filtered
                                    // one. A page of 10 rows with 3 filtered out still shows
                                    // "点击加载更多", while a page of 7 rows shows the no-more text.
                                    if (ja.size() < pageSize) {
                                        loadingItem.loadingText = getResources().getString(R.string.list_nomore);
                                    } else {
                                        loadingItem.loadingText = "点击加载更多";
                                    }
                                    // The footer is added back last so it follows the newest rows.
                                    loadingItem.loadingState = -1;
                                    customTagManagerAdapter.add(loadingItem);
                                } else {
                                    // Every row on this page was filtered out. The footer then
                                    // reports that no more rows exist, and it is added back only
                                    // when earlier rows remain in the adapter.
                                    loadingItem.loadingState = -1;
                                    loadingItem.loadingText = getResources().getString(R.string.list_nomore);
                                    if (customTagManagerAdapter.getCount() > 0) {
                                        customTagManagerAdapter.add(loadingItem);
                                    }
                                }
                                customTagManagerAdapter.notifyDataSetChanged();
                            } else {
                                // An empty page on "down" empties the list. On "up", the existing
                                // rows and footer stay as they were. In both cases the empty-state
                                // text appears only when the adapter holds nothing.
                                if (pullType.equals("down")) {
                                    customTagManagerAdapter.clear();
                                    customTagManagerAdapter.notifyDataSetChanged();
                                }
                                if (customTagManagerAdapter.getCount() == 0) {
                                    noResult_tv.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            noResult_tv.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // A network failure keeps the current list and only shows a toast.
                        // onFinish still runs afterwards and resets the loading state.
                        Toast.makeText(CustomTagManageActivity.this, "服务器错误", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFinish() {
                        isLoading = false;
                        pb.setVisibility(View.GONE);
                        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        listView.onRefreshComplete();
                    }
                });
    }

    /**
     * Deletes one tag on the server by its TagId while a progress dialog is shown. The row at the
     * captured adapter position is removed only when the result code is above zero; otherwise the
     * list is left untouched.
     */
    private void deleteTag(int tagid, final int position) {
        dialog = new CProgressDialog(this);
        dialog.show();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("tagId", "" + tagid);

        NetManager netManager = new NetManager(this);
        netManager.get(TAG, delUrl, params,
                new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                        int code = res.getResult();
                        if (code > 0) {
                            customTagManagerAdapter.remove(position);
                            customTagManagerAdapter.notifyDataSetChanged();
                            Toast.makeText(CustomTagManageActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(CustomTagManageActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        Toast.makeText(CustomTagManageActivity.this, "服务器错误", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFinish() {
                        // The dialog is dismissed here, not in onSuccess, so it also closes after
                        // a network error.
                        dialog.dismiss();
                    }
                });
    }
}
