/*
 * Shows the entries attached to one custom tag within one module as a paged list, loaded from the
 * server, and lets the user delete entries singly by swiping or in bulk by selection. The tag and
 * module come from the fragment arguments in onCreate and go into every list and delete request.
 * Pages are fetched by loadTags, which uses the RowId of the last data row as a cursor. The shared
 * isLoading flag lets only one page request run at a time. A single reused footer row,
 * loadingItem, sits after the data rows and is taken off and put back around each page.
 */
package com.cms.activity.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.activity.CustomTagManageDetailActivity;
import com.cms.activity.R;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.adapter.CustomTagDetailAdapter;
import com.cms.adapter.CustomTagManagerAdapter;
import com.cms.adapter.RequestStateAdapter;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.PullToRefreshSwipeMenuListView;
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

public class CustomTagDetailFragment extends Fragment {

    /**
     * Reads the "tagBean" and "module" arguments; loadTags and deleteTag dereference tagBean, so
     * the fragment must be created with a "tagBean" argument.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            tagBean = (CustomTagManagerAdapter.TagBean) bundle.getSerializable("tagBean");
            moduleid = bundle.getInt("module");

        }
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_custom_tag_detail, null);
        initContext(v);
        return v;
    }

    PullToRefreshSwipeMenuListView listView;
    CustomTagDetailAdapter customTagManagerAdapter;

    /**
     * Finds the views and attaches the adapter. Pull-to-refresh starts DISABLED and is only
     * switched to PULL_FROM_START in loadTags' onFinish, so the user cannot pull down before the
     * first page has ended.
     */
    private void initContext(View mView) {
        listView = (PullToRefreshSwipeMenuListView) mView.findViewById(R.id.tags_list);
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.getRefreshableView()
                .setMenuCreator(getSwipeMenuCreator());
        customTagManagerAdapter = new CustomTagDetailAdapter(getActivity());
        listView.setAdapter(customTagManagerAdapter);
        noResult_tv = (TextView) mView.findViewById(R.id.noResult_tv);
        noResult_tv.setVisibility(View.GONE);
        pb = (ProgressBar) mView.findViewById(R.id.loading_progressbar);
        // The footer bean is created once and reused for every page, because loadTags takes it off
        // the adapter with remove(loadingItem), which needs this same instance.
        loadingItem = new CustomTagDetailAdapter.DataBean();
        // item type of the "load more" footer row
        loadingItem.itemType = 1;
    }

    /**
     * Builds a swipe menu with a single red delete button, 70dp wide. The menu click handler in
     * initEvents does not check which button was hit.
     */
    private SwipeMenuCreator getSwipeMenuCreator() {
        SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
            @Override
            public <T> void create(SwipeMenu menu, T item) {

                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getActivity());
                deleteItem.setId(4);
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.parseColor("#F74D3E")));
                // set item width
                deleteItem.setWidth(Util.dp2Pixel( getActivity(), 70.0F));
                // set item title
                deleteItem.setTitle("删除");
                deleteItem.setTitleColor(Color.WHITE);
                deleteItem.setTitleSize(13);

                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        return swipeMenuCreator;
    }

    /**
     * Listeners are wired before the first request, which uses the initial pullType "down" and so
     * clears and fills the list.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initEvents();
        loadTags(pullType);
    }

    private void initEvents() {
        // Each trigger records pullType even while a request is running. The load itself is
        // skipped in that case, so a gesture made during a load is dropped rather than queued.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
                pullType = "down";
                if (!isLoading)
                    loadTags(pullType);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
                pullType = "up";
                if (!isLoading)
                    loadTags(pullType);
            }
        });
        listView.getRefreshableView().setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                // The swiped row's bean and position go to a bottom popup instead of being deleted
                // at once. The looked-up menu item id is not used, so every swipe button leads to
                // the same popup.
                final CustomTagDetailAdapter.DataBean tag = customTagManagerAdapter.getItem(position);
                List<SwipeMenuItem> menuITems = menu.getMenuItems();
                if (menuITems != null) {
                    menuITems.get(index).getId();
                    showDelDialog(tag, position);
                }
                return true;
            }
        });

        setListOnLastItemVisibleListener();
        setProgressBarClickListener();
    }

    /**
     * The footer row's button asks for the next page, the same as scrolling to the last item.
     */
    private void setProgressBarClickListener() {
        customTagManagerAdapter.setLoadingBtnClickListener(new RequestStateAdapter.OnLoadingBtnClickListener() {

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
     * Scrolling to the last visible row, which is normally the footer, loads the next page unless
     * a request is already in flight.
     */
    private void setListOnLastItemVisibleListener() {
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (!isLoading) {
                    pullType = "up";
                    loadTags(pullType);
                }
            }
        });
    }

    /**
     * Toggles selection checkboxes on the adapter rows; selAll and deleteSel work on the same
     * selection state.
     */
    public void showSelected(boolean f) {
        customTagManagerAdapter.setIsshowcheckedbox(f);
    }

    public void selAll(boolean f) {
        customTagManagerAdapter.selAll(f);
    }

    /**
     * After confirmation, sends every selected row to deleteTag with isAll true. An empty
     * selection ends in the "select at least one" toast there, with no request.
     */
    public void deleteSel() {
        DialogTitleWithContent.getInstance("提示", "确定要删除吗？", new DialogTitleWithContent.OnSubmitClickListener() {
            @Override
            public void onSubmitClick() {
                List<CustomTagDetailAdapter.DataBean> list = customTagManagerAdapter.getSels();
                deleteTag(list, true);
            }
        }).show(getActivity().getSupportFragmentManager(), "DialogFragmentChat");

    }

    /**
     * Passed to NetManager as the request tag for both the list and the delete calls.
     */
    String TAG = CustomTagDetailFragment.class.getSimpleName();

    private TextView noResult_tv;
    private ProgressBar pb;
    /**
     * Both paths are relative and are handed to NetManager as they are.
     */
    private String url = "/api/tag/GetPhoneTagTopicsJson";
    private String delUrl = "/api/tag/DeleteModuleTag";
    private String pullType = "down";
    /**
     * Set at the start of loadTags and cleared only in its onFinish. Every trigger checks it
     * first.
     */
    boolean isLoading;
    private CustomTagDetailAdapter.DataBean loadingItem;

    /**
     * Builds one page request and merges the reply into the adapter. "down" replaces the list and
     * "up" appends to it. The parameter hides the field of the same name, so the callbacks use the
     * value it had when the request began.
     */
    private void loadTags(final String pullType) {
        isLoading = true;
        int rowid = 0;
        if (pullType.equals("up")) {
            // The last adapter item is the footer, so the last data row is at count - 2. For
            // example, 10 rows plus the footer give count 11, and getItem(9).RowId becomes the
            // cursor. With fewer than two items the cursor stays 0, which asks for the first page.
            if (customTagManagerAdapter.getCount() >= 2) {
                rowid = customTagManagerAdapter.getItem(customTagManagerAdapter.getCount() - 2).RowId;
            }
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("tagId", "" + tagBean.TagId);
        params.put("module", "" + moduleid);
        params.put("rowId", "" + rowid);
        // pageSize is sent as the page length and is also the threshold for the "no more" text
        // below.
        params.put("nums", "" + pageSize);
        params.put("keyword", "");
        final NetManager netManager = new NetManager(getActivity());
        netManager.get(TAG, url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                final NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                final int code = res.getResult();
                // A positive result code counts as success. Anything else shows the empty-state
                // text, even when rows are already listed.
                if (code > 0) {
                    JSONArray ja = res.getJSONArrayData();
                    if (ja != null && ja.size() > 0) {
                        List<CustomTagDetailAdapter.DataBean> result = new ArrayList<>();
                        for (int i = 0; i < ja.size(); i++) {
                            JSONObject jo = ja.getJSONObject(i);
                            CustomTagDetailAdapter.DataBean tag = new CustomTagDetailAdapter.DataBean();
                            tag.RowId = jo.getIntValue("RowId");
                            tag.Id = jo.getIntValue("Id");
                            tag.TagId = jo.getIntValue("TagId");
                            tag.TagName = jo.getString("TagName");
                            tag.ModuleId = jo.getIntValue("ModuleId");
                            tag.ModuleFullId = jo.getString("ModuleFullId");
                            tag.Title = jo.getString("Title");
                            result.add(tag);
                        }
                        // A refresh throws away all rows. Load-more only takes off the footer so
                        // the new rows go before it.
                        if (pullType.equals("down")) {
                            customTagManagerAdapter.clear();
                        } else {
                            customTagManagerAdapter.remove(loadingItem);
                        }
                        if (result != null && result.size() > 0) {
                            if (pullType.equals("down")) {
                                customTagManagerAdapter.setList(result);
                            } else {
                                customTagManagerAdapter.addAll(result);
                            }
                            // A short page means the server has run out. With pageSize 10, a page
                            // of 7 rows sets the footer to the "no more" string, while a full page
                            // of 10 sets "click to load more". Either way the footer is then put
                            // back at the end.
                            if (result.size() < pageSize) {
                                loadingItem.loadingText = getResources().getString(R.string.list_nomore);
                            } else {
                                loadingItem.loadingText = "点击加载更多";
                            }
                            loadingItem.loadingState = -1;
                            customTagManagerAdapter.add(loadingItem);
                        } else {

                            loadingItem.loadingState = -1;
                            loadingItem.loadingText = getResources().getString(R.string.list_nomore);
                            if (customTagManagerAdapter.getCount() > 0) {
                                customTagManagerAdapter.add(loadingItem);
                            }
                        }
                        customTagManagerAdapter.notifyDataSetChanged();
                    } else {
                        //没有数据
                        if (customTagManagerAdapter.getCount() == 0) {
                            // An empty array shows the empty-state text only when nothing is
                            // listed. On a load-more, the existing rows and footer stay as they
                            // were.
                            noResult_tv.setVisibility(View.VISIBLE);
                        }
                    }

                } else {
                    noResult_tv.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Response<String> response) {
                // onFinish still resets isLoading and the refresh state after this error, so the
                // user can try again.
                Toast.makeText(getActivity(), "服务器错误", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                isLoading = false;
                pb.setVisibility(View.GONE);
                // Enables pull-down from here on, and ends any refresh animation started by a
                // gesture.
                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                listView.onRefreshComplete();
            }
        });

    }

    /**
     * Set from the arguments in onCreate. Its TagId goes into every request.
     */
    private CustomTagManagerAdapter.TagBean tagBean;
    private int moduleid;

    /**
     * Offers a bottom menu for one row. Entry 0 is a title row showing the row's Title. Id 4
     * deletes after confirmation, id 2 opens the host's extra operations, and id 3 (cancel) only
     * closes the menu.
     */
    private void showDelDialog(final CustomTagDetailAdapter.DataBean tag, int tagPosition) {
        List<DialogUtils.Menu> menus = new ArrayList<>();
        menus.add(new DialogUtils.Menu(0, tag.Title, R.color.gray, 14, 0, 0, 0, 0, R.drawable.shape_radius_top));
        menus.add(new DialogUtils.Menu(4, "删除", R.color.title1, 0, 0, 0, 0, R.drawable.shape_radius_top));
        menus.add(new DialogUtils.Menu(2, "更多", R.color.title1, 0, 0, 0, 0, R.drawable.shape_radius_bottom));
        menus.add(new DialogUtils.Menu(3, "取消", R.color.title1, 15, 10, 0, 0, R.drawable.shape_radius_single));
        DialogUtils.showPopupMenuFromBottom(getActivity(), menus, new DialogUtils.BottomPopupMenuEvent() {
            @Override
            public void onMenuClicked(int position, DialogUtils.Menu menu) {

                // The title row at position 0 is not actionable.
                if (position != 0) {

                    // A single-row delete is sent with isAll false. The "more" branch casts the
                    // host, so this fragment must sit inside CustomTagManageDetailActivity.
                    if (menu.id == 4) {

                        DialogTitleWithContent.getInstance("提示", "确定要删除吗？", new DialogTitleWithContent.OnSubmitClickListener() {
                            @Override
                            public void onSubmitClick() {
                                List<CustomTagDetailAdapter.DataBean> datas = new ArrayList<>();
                                datas.add(tag);
                                deleteTag(datas, false);
                            }
                        }).show(getActivity().getSupportFragmentManager(), "DialogFragmentChat");
                    } else if (menu.id == 2) {
                        ((CustomTagManageDetailActivity) getActivity()).showMoreOperate();
                    }

                }
            }
        });
    }

    /**
     * Held as a field so the request's onFinish can dismiss the dialog that deleteTag showed.
     */
    private CProgressDialog dialog;


    /**
     * Sends one delete request for all the given rows and removes them locally only on success. A
     * null or empty list makes no request and shows a toast instead.
     */
    private void deleteTag(final List<CustomTagDetailAdapter.DataBean> datas, boolean isAll) {
        if (datas != null && datas.size() > 0) {
            dialog = new CProgressDialog(getActivity());
            dialog.show();
            StringBuilder sb = new StringBuilder();
            for (CustomTagDetailAdapter.DataBean db : datas) {
                sb.append(db.Id).append(",");
            }
            // Drops the trailing comma. Ids 5, 8 and 12 give "5,8,12," and then "5,8,12".
            if (sb.length() > 0) {
                sb.setLength(sb.length() - 1);
            }
            final HashMap<String, Object> params = new HashMap<>();
            params.put("Ids", sb.toString());
            params.put("module", "" + moduleid);
            params.put("tagId", "" + tagBean.TagId);
            // Sent as the text "true" or "false": true from the bulk delete and false from the
            // swipe menu.
            params.put("isAll", "" + isAll);
            NetManager netManager = new NetManager(getActivity());
            netManager.get(TAG, delUrl, params, new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    final NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                    final int code = res.getResult();
                    if (code > 0) {
                        // Rows are removed from the adapter only after the server confirms, each
                        // by its bean, as positions shift with every removal.
                        for (CustomTagDetailAdapter.DataBean db : datas) {
                            customTagManagerAdapter.remove(db);
                        }
                        customTagManagerAdapter.notifyDataSetChanged();
                        Toast.makeText(getActivity(), "操作成功", Toast.LENGTH_SHORT).show();
                    } else {
                        // On a non-positive result code the list is left untouched, so it still
                        // matches the server.
                        Toast.makeText(getActivity(), "操作失败", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    Toast.makeText(getActivity(), "服务器错误", Toast.LENGTH_SHORT).show();

                }


                @Override
                public void onFinish() {
                    // Runs after success or error and closes the progress dialog that deleteTag
                    // opened.
                    dialog.dismiss();
                }
            });


        } else {
            // Reached when deleteSel finds no selected rows.
            Toast.makeText(getActivity(), "请至少选择一条记录", Toast.LENGTH_SHORT).show();
        }
    }

    private View mView;

    /**
     * Page length for each list request, and the cut-off below which a page is treated as the
     * last.
     */
    int pageSize = 10;

}
