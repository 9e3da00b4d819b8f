/*
 * Lists group members that the user can pick as an @-mention target, using an AtAdapter that is
 * seeded from the fragment arguments and then paged from the server. The fragment lifecycle runs
 * onAttach before onCreate, so the activity is stored as context before onCreate builds the
 * adapter. onViewCreated triggers the first load and pull gestures load more, all through
 * loadData, which acts only for the SEAGROUPCHAT module while no request is running. The
 * LoadGroupUsersTask callback turns each returned member into an AtUser, replacing the rows on a
 * pull-down and appending them on a pull-up. A broadcast receiver, registered in onCreate and
 * unregistered in onDestroy, can also swap in a whole list.
 */
package com.cms.activity.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cms.activity.AtActivity;
import com.cms.activity.R;
import com.cms.activity.sea.request.BaseSeaAsyncTask;
import com.cms.activity.sea.request.LoadGroupUsersTask;
import com.cms.adapter.AtAdapter;
import com.cms.adapter.AtUsers;
import com.cms.base.widget.UIReplyBarView;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.HanziToPinyin;
import com.cms.common.Util;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.SeaChatMessageGroupUserInfo;
import com.cms.xmpp.packet.model.SeaChatMessageGroupUsersInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AtFragment2 extends Fragment {
    /**
     * Action the refresh receiver listens for; the sender puts the new list under the
     * "AT_PARAM_USERS" extra.
     */
    public static final String ACTION_AT_REFRESH_USER_LIST = "com.mos.activity.fragment.ACTION_REFRESH_USERS";
    private HanziToPinyin toPinYin;
    private BroadcastReceiver mRefreshReceiver;
    /**
     * Id of the logged-in user from XmppManager, compared against tapped rows so the current user
     * cannot be selected.
     */
    int iUserId;
    private List<AtActivity.AtUser> atUsers;
    private AtAdapter atAdapter;
    private UIReplyBarView.ReplyParamModel replyParamModel;
    PullToRefreshListView listView;
    private AtUsers.Modules allowAtModule;
    private Context context;
    private ProgressBar loading_progressbar;
    /**
     * Set when a group request starts and cleared in its success callback; while it is set,
     * loadData ignores pull gestures.
     */
    private boolean isLoading;
    private LoadGroupUsersTask loadGroupDetailTask;
    /**
     * "down" reloads from the start and "up" fetches the next page; the task callback reads the
     * value it was given to choose between clearing and appending.
     */
    private String pullType = "down";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        toPinYin = HanziToPinyin.getInstance();

        Bundle bundle = getArguments();
        // The arguments bundle must be present, because getSerializable is called on it without a
        // null check.
        atUsers = (ArrayList<AtActivity.AtUser>) bundle.getSerializable("AT_PARAM_USERS");
        if (atUsers == null) {
            atUsers = new ArrayList<AtActivity.AtUser>();
        }

        allowAtModule = (AtUsers.Modules) bundle.getSerializable("allowAtModule");
        replyParamModel = (UIReplyBarView.ReplyParamModel) bundle.getSerializable("replyParamModel");

        // context is the activity stored by onAttach, which the lifecycle calls before onCreate.
        atAdapter = new AtAdapter((FragmentActivity) context);
        if (atUsers != null) {
            atAdapter.setList(atUsers);
        }

        //注册更新数据广播
        mRefreshReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Every broadcast hides the progress bar, but the adapter rows are replaced only
                // when the extra holds at least one user; a missing or empty list keeps the
                // current rows.
                loading_progressbar.setVisibility(View.GONE);
                atUsers = (ArrayList<AtActivity.AtUser>) intent.getSerializableExtra("AT_PARAM_USERS");
                if (atUsers != null && atUsers.size() > 0) {
                    atAdapter.setList(atUsers);
                    atAdapter.notifyDataSetChanged();
                }
            }
        };
        // Registered on the activity rather than the fragment, so onDestroy must unregister it
        // through the activity.
        getActivity().registerReceiver(mRefreshReceiver, new IntentFilter(ACTION_AT_REFRESH_USER_LIST));

        XmppManager mgr = XmppManager.getInstance();
        iUserId = mgr.getUserId();
    }

    @Override
    public void onAttach(Activity activity) {
        context = activity;
        super.onAttach(activity);
    }

    /**
     * Pull gestures are switched off while a filter is applied, and only a null or empty filter
     * turns both directions back on; the matching itself is done by the adapter.
     */
    public void search(String filterStr) {
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        if (atAdapter != null) {
            atAdapter.filter(filterStr);
        }
        if (Util.isNullOrEmpty(filterStr)) {
            listView.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_at2, container, false);
        loading_progressbar = (ProgressBar) rootView.findViewById(R.id.loading_progressbar);
        listView = (PullToRefreshListView) rootView.findViewById(R.id.at_lv);
        listView.setAdapter(atAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions are one ahead of adapter indexes, so a tap on position 1 reads
                // adapter item 0.
                AtActivity.AtUser atUser = atAdapter.getItem(position - 1);
                if (atUser.userId == iUserId) {
                    Toast.makeText(getActivity(), "不能@自己!", Toast.LENGTH_SHORT).show();
                } else {
                    ((AtActivity) context).onSelected(atUser);
                }
            }
        });

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pullType = "down";

                loadData(pullType);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pullType = "up";

                loadData(pullType);
            }

        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        try {
            // Any exception from unregistering is swallowed so that super.onDestroy() is still
            // reached.
            getActivity().unregisterReceiver(mRefreshReceiver);
        } catch (Exception e) {

        }

        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load uses the initial "down" value, so it asks for maxid 0.
        loadData(pullType);
    }

    private void loadData(String pullType) {
        // Modules other than SEAGROUPCHAT load nothing, and a null allowAtModule also skips
        // loading.
        if (!isLoading && allowAtModule != null) {
            if (allowAtModule == AtUsers.Modules.SEAGROUPCHAT) {
                loadGroupDetail(pullType);
            }
        }
    }

    private void loadGroupDetail(final String pullType) {
        // Set before the request is built; onSuccess resets it after updating the list.
        isLoading = true;
        loadGroupDetailTask = new LoadGroupUsersTask(context,
                new BaseSeaAsyncTask.OnRequestEvent<SeaChatMessageGroupUsersInfo>() {

            @Override
            public void onSuccess(SeaChatMessageGroupUsersInfo result) {
                // Members keep the server's order; a null result leaves the adapter untouched but
                // still ends the refresh animation and clears isLoading.
                List<AtActivity.AtUser> css = new ArrayList<AtActivity.AtUser>();
                if (result != null) {
                    for (SeaChatMessageGroupUserInfo usersInfo : result.chatMsggus) {
                        AtActivity.AtUser to = processSeaGroupUsersInfoImpl(usersInfo);
                        css.add(to);
                    }
                }
                if (listView != null) {
                    listView.onRefreshComplete();
                }
                if (result != null) {
                    // A pull-down replaces the current rows with the new page, while a pull-up
                    // appends to them.
                    if (pullType.equals("down")) {
                        atAdapter.clear();
                    }

                    // Re-enables both pull directions once data arrives, which also undoes the
                    // DISABLED mode set by search.
                    listView.setMode(PullToRefreshBase.Mode.BOTH);
                    atAdapter.addAll(css);
                    atAdapter.notifyDataSetChanged();
                }
                isLoading = false;
                loading_progressbar.setVisibility(View.GONE);
            }
        });

        if (pullType.equals("up")) {
            atUsers = atAdapter.getList();
            if (atUsers.size() > 0) {
                int rowid = atUsers.get(atUsers.size() - 1).rowid;
            }
        }
        // maxid is the number of rows already in the adapter: with 20 rows loaded, a pull-up sends
        // maxid 20 and asks for 20 more, while a pull-down always sends 0.
        int maxid = atAdapter.getList().size();
        if (pullType.equals("down")) {
            maxid = 0;
        }
        loadGroupDetailTask.setMaxid(maxid);
        loadGroupDetailTask.setNums(20);
        // replyParamModel must have come in the arguments; its dataId is sent as the group id.
        loadGroupDetailTask.setGroupId(replyParamModel.dataId);
        loadGroupDetailTask.request();
    }

    /**
     * Returns null for a null entry, and the caller adds that null to the list as it is. The
     * display name is the remark name when it is non-empty and the real name otherwise, and the
     * pinyin key is built from that chosen name.
     */
    private AtActivity.AtUser processSeaGroupUsersInfoImpl(SeaChatMessageGroupUserInfo result) {
        AtActivity.AtUser to = null;
        if (result != null) {
            to = new AtActivity.AtUser();
            to.avator = result.avatar;
            to.userName = Util.isNullOrEmpty(result.remarkname) ? result.realname : result.remarkname;
            to.userId = result.userid;
            to.sex = result.sex;
            to.pinyin = toPinYin(to.userName);
            to.rowid = result.MaxId;
        }
        return to;
    }

    /**
     * Concatenates the text of each token the converter returns and uppercases the result. Null or
     * blank input is returned unchanged, and input that yields no tokens becomes an empty string.
     */
    private String toPinYin(String str) {
        if (str != null && !str.trim().equals("")) {
            StringBuilder sb = new StringBuilder();
            List<HanziToPinyin.Token> arrPinYin = toPinYin.get(str);
            if (arrPinYin != null && arrPinYin.size() > 0) {
                for (HanziToPinyin.Token token : arrPinYin) {
                    // type 2 tokens take their target text, all others keep the source
                    if (token.type == 2) {
                        sb.append(token.target);
                    } else {
                        sb.append(token.source);
                    }
                }
            }
            // Uppercasing follows the device's default locale.
            str = sb.toString().toUpperCase(Locale.getDefault());
        }
        return str;
    }
}
