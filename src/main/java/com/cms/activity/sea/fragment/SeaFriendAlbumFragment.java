/*
 * Shows one user's album as a pull-to-refresh list of post groups, paged from the server by
 * LoadFriendAlbumTask. Each request passes minArticleid as a cursor. A cursor of 0 clears the list
 * and reloads it from the top, while a pull-up passes the adapter's smallest article id and
 * appends the older groups. The isLoading flag is set before a request and cleared in onFinish, so
 * no second pull starts while one runs. Broadcasts edit the list in place, and the take-photo
 * entry opens a selection dialog whose result handler also gets this fragment's activity results.
 */
package com.cms.activity.sea.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.sea.CircleAlbumSelectDialog;
import com.cms.activity.sea.SeaMainOnActivityResult;
import com.cms.activity.sea.adapter.SeaAlbumAdapter;
import com.cms.activity.sea.msgcenter.MsgReceiver;
import com.cms.activity.sea.request.BaseSeaAsyncTask;
import com.cms.activity.sea.request.LoadFriendAlbumTask;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.db.model.SeaCircleInfoImpl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SeaFriendAlbumFragment extends SeaBaseFragment {
    private Context context;
    private ProgressBar loading_progressbar;
    /**
     * Direction sent with each request, "down" for the first page and "up" for older pages; the
     * initial load keeps the default "down".
     */
    private String pulltype = "down";
    private boolean isLoading;
    //是否可以结束活动
    private boolean isCanFinishAlbumActivity;
    /**
     * Album owner from the arguments, sent as photoalbumuserid.
     */
    private int userId;
    /**
     * 圈子列表
     */
    private PullToRefreshListView listArticle;
    /**
     * 圈子适配器
     */
    private SeaAlbumAdapter seaAlbumAdapter;
    /**
     * 加载好友相册
     */
    private LoadFriendAlbumTask loadFriendCircleTask;
    private CircleAlbumSelectDialog circleAlbumSelect;
    /**
     * Shared by the selection dialog and onActivityResult, so results started from the dialog
     * reach the same handler.
     */
    private SeaMainOnActivityResult seaMainOnActivityResult;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = getArguments().getInt("userId");
        isCanFinishAlbumActivity = getArguments().getBoolean("isCanFinishAlbumActivity");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sea_album, null);
        listArticle = (PullToRefreshListView) view.findViewById(R.id.listArticle);
        // BOTH turns on pull-down refresh as well as pull-up paging.
        listArticle.setMode(PullToRefreshBase.Mode.BOTH);
        loading_progressbar = (ProgressBar) view.findViewById(R.id.loading_progressbar);
        seaAlbumAdapter = new SeaAlbumAdapter(context);
        // Passes the "isCanFinishAlbumActivity" argument through to the adapter.
        seaAlbumAdapter.setCanFinishAlbumActivity(isCanFinishAlbumActivity);
        listArticle.setAdapter(seaAlbumAdapter);

        seaMainOnActivityResult = new SeaMainOnActivityResult(context);
        circleAlbumSelect = new CircleAlbumSelectDialog(context, seaMainOnActivityResult);
        seaAlbumAdapter.setOnTakePhotoButtonClickListener(new SeaAlbumAdapter.OnTakePhotoButtonClickListener() {
            @Override
            public void onClicked() {
                circleAlbumSelect.show();
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<String> actions = new ArrayList<String>();
        actions.add("com.cms.sea.ACTION_REFRESH_CIRCLEALBUM_LIST");
        actions.add("com.cms.sea.ACTION_REFRESH_USER_ALBUMBG");
        new MsgReceiver(context, new MsgReceiver.OnMsgReceivedListener() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals("com.cms.sea.ACTION_REFRESH_CIRCLEALBUM_LIST")) {
                    // A SeaCircleInfoImpl flagged isEditDelItem 1 removes one post locally. The
                    // group at itemPosition is searched for the first post with the same circleId,
                    // and the group is removed once it is empty. An unflagged item, or a flagged
                    // one whose group has null circleInfos, changes nothing. Any other extra, or
                    // none, asks the list to refresh.
                    Serializable serializable = intent.getSerializableExtra("extraData");
                    if (serializable != null && serializable instanceof SeaCircleInfoImpl) {
                        SeaCircleInfoImpl seaCircleInfo = (SeaCircleInfoImpl) serializable;
                        if (seaCircleInfo.isEditDelItem == 1) {
                            SeaAlbumAdapter.GroupCircleInfoImps groupCircleInfo = seaAlbumAdapter.getItem(seaCircleInfo.itemPosition);
                            ArrayList<SeaCircleInfoImpl> circleInfos = groupCircleInfo.circleInfos;
                            if (circleInfos != null) {
                                Iterator<SeaCircleInfoImpl> it = circleInfos.iterator();
                                while (it.hasNext()) {
                                    SeaCircleInfoImpl si = it.next();
                                    if (si.circleId == seaCircleInfo.circleId) {
                                        it.remove();
                                        break;
                                    }
                                }
                                // 分组已无动态时移除该分组
                                if (circleInfos.size() <= 0) {
                                    seaAlbumAdapter.remove(seaCircleInfo.itemPosition);
                                }
                                seaAlbumAdapter.notifyDataSetChanged();
                                return;
                            }
                        }
                    } else {
                        listArticle.setRefreshing();
                    }
                } else if (action.equals("com.cms.sea.ACTION_REFRESH_USER_ALBUMBG")) {
                    // The new background path is set on the first group's userInfo, so it only
                    // takes effect when the list holds at least one group.
                    String path = (String) intent.getSerializableExtra("extraData");
                    if (seaAlbumAdapter.getCount() > 0) {
                        SeaAlbumAdapter.GroupCircleInfoImps info = seaAlbumAdapter.getItem(0);
                        info.userInfo.albumbg = path;
                        seaAlbumAdapter.notifyDataSetChanged();

                    }
                }
            }
        }).regist(actions);

        listArticle.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
        listArticle.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!isLoading) {
                    pulltype = "down";
                    isLoading = true;
                    loadRemoteData(0);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!isLoading) {
                    isLoading = true;
                    pulltype = "up";
                    // The cursor comes from the adapter only when it holds more than one group.
                    // With one group or none it stays 0, so onSuccess clears and refills the list
                    // instead of appending.
                    int minArticleid = 0;
                    if (seaAlbumAdapter.getCount() > 1) {
                        minArticleid = seaAlbumAdapter.getMinArticleId();
                    }
                    loadRemoteData(minArticleid);
                }
            }
        });

        // 加载网络数据
        isLoading = true;
        // The flag is raised before the first request, so pulls made while it runs are ignored
        // until onFinish.
        loadRemoteData(0);
    }

    @Override
    public void onAttach(Activity activity) {
        context = activity;
        super.onAttach(activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards each result to the shared handler before the base class sees it.
        seaMainOnActivityResult.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**********
     * 网络访问
     *******************/

    /**
     * 请求加载数据
     */
    public void loadRemoteData(final int minArticleid) {
        loadFriendCircleTask = new LoadFriendAlbumTask(context, new BaseSeaAsyncTask.OnRequestEvent<List<SeaAlbumAdapter.GroupCircleInfoImps>>() {
            @Override
            public void onSuccess(List<SeaAlbumAdapter.GroupCircleInfoImps> result) {
                // A first-page result of two or fewer groups shows the "no posts yet" toast.
                if (minArticleid == 0 && result != null && result.size() <= 2) {
                    Toast.makeText(context, "还没有添加动态", Toast.LENGTH_SHORT).show();
                }
                // Only a cursor of 0 clears the adapter, so a refresh replaces the list while
                // paging appends to it.
                if (minArticleid == 0) {
                    seaAlbumAdapter.clear();
                }
                seaAlbumAdapter.addAll(result);
                seaAlbumAdapter.notifyDataSetChanged();
                // An empty later page means no older posts remain.
                if (minArticleid > 0 && result.size() <= 0) {
                    Toast.makeText(getActivity(), "已加载全部", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinish() {
                // Clearing isLoading re-enables both pulls, and the refresh indicator and the
                // first-load spinner are hidden.
                isLoading = false;
                listArticle.onRefreshComplete();
                loading_progressbar.setVisibility(View.GONE);
            }
        });
        // Direction, cursor and album owner are all set before request sends the query.
        loadFriendCircleTask.setPullType(pulltype);
        loadFriendCircleTask.setArticleId(minArticleid);
        loadFriendCircleTask.setPhotoalbumuserid(userId);
        loadFriendCircleTask.request();
    }
}
