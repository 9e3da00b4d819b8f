/*
 * Shows a pull-to-refresh list of friends to pick from, loaded page by page through
 * LoadFriendsTask and handed to SeaSelectFriendsAdapter, which keeps the selection. Its arguments
 * set the preset members, single or multiple selection, and whether a "choose a group" row is
 * pinned at the top. That row opens SeaGroupsActivity with any share payload. The hosting screen
 * reads the picks back as an id string, a user list or a short group name. Keyword search filters
 * the friends already loaded, in memory.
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
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.activity_share.ShareBaseActivity;
import com.cms.activity.activity_share.ShareSeaFriendsActivity;
import com.cms.activity.activity_share.ShareToMySpaceActivity;
import com.cms.activity.sea.SeaGroupsActivity;
import com.cms.activity.sea.adapter.SeaSelectFriendsAdapter;
import com.cms.activity.sea.tasks.LoadFriendsTask;
import com.cms.base.widget.PullToRefreshStickyListView;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.stickylistview.StickyListHeadersListView;
import com.cms.common.Util;
import com.cms.db.model.SeaFirendInfoImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class SeaSelectFriendsFragment extends SeaBaseFragment {

    private PullToRefreshStickyListView listView;

    private SeaSelectFriendsAdapter seaPhoneBookAdapter;
    /**
     * Reset to false on every "down" load, passed into the task before it loads, and copied back
     * from the task in onFinish, so "up" pages continue with whatever the task last reported.
     */
    private boolean hasStarList;//是否展示关注列表
    private boolean isMutilSelected;

    private String shareFrom;
    private Intent shareIntent;
    private String shareText;
    private ArrayList<String> shareFiles;

    /**
     * Members preset by the caller through the "memberList" argument; handed to the adapter once
     * the view is built.
     */
    private List<SeaFirendInfoImpl> memberList = new ArrayList<SeaFirendInfoImpl>();

    private String keyWord;

    /**
     * Every friend loaded so far across pages, and the only source that search filters; emptied
     * when a "down" load succeeds.
     */
    private List<SeaFirendInfoImpl> friendslist = new ArrayList<SeaFirendInfoImpl>();
    private ProgressBar progress_bar_pb;
    /**
     * Page size sent to each load; a page shorter than this counts as the last one, e.g. 13
     * results against 20 shows the "all loaded" toast.
     */
    private int number = 20;
    /**
     * Largest rowId seen so far, used as the cursor for "up" loads; "down" loads pass 0 and
     * recompute it from scratch.
     */
    private int maxRowId;
    /**
     * Keeps at most one request running at a time; set before each loadFriendData call and cleared
     * in onFinish.
     */
    private boolean isLoading;

    private LoadFriendsTask friendsTask;

    /**
     * Set in onAttach, which runs before onCreateView, so the adapter, date label and intents
     * below receive a non-null context.
     */
    private Context context;
    private String tag;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // A missing or wrongly typed "memberList" throws here; the exception is caught, so
        // memberList simply stays empty.
        try{
            memberList.addAll((ArrayList<SeaFirendInfoImpl>) bundle.getSerializable("memberList"));
        }catch (Exception e){
            e.printStackTrace();
        }

        tag = bundle.getString("seltag");
        isMutilSelected = bundle.getBoolean("isMutilSelected");
        shareFrom  =  bundle.getString(ShareBaseActivity.SHARE_FROM);
        // Share extras are read only when a share source is given; the top-row click forwards
        // them, or nulls otherwise.
        if(shareFrom!=null){
            shareIntent = (Intent) bundle.getParcelable(ShareToMySpaceActivity.SHARE_INTENT);
            shareFiles = bundle.getStringArrayList(ShareSeaFriendsActivity.SHARE_FILES);
            shareText = bundle.getString(ShareSeaFriendsActivity.SHARE_TEXT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_sea_createselectgroup, null);
        progress_bar_pb = (ProgressBar) view.findViewById(R.id.progress_bar_pb);
        listView = (PullToRefreshStickyListView) view.findViewById(R.id.listview_colleague_result);
        listView.getRefreshableView().setAreHeadersSticky(false);
        // BOTH enables pull-down, which reloads from the start, and pull-up, which loads the next
        // page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        seaPhoneBookAdapter = new SeaSelectFriendsAdapter(context,isMutilSelected);

        try{
            seaPhoneBookAdapter.setMemberList(memberList);
        }catch (Exception e){
            e.printStackTrace();
        }

        // Both this check and the next install the same one-row list, so the top row appears when
        // either condition holds.
        if(tag!=null && tag.equals("chatGroup")){//只在聊天中选择顶部一行
            seaPhoneBookAdapter.setList(getListTopView());
        }

        if(shareFrom!=null){//分享选在一行选择
            seaPhoneBookAdapter.setList(getListTopView());
        }

        listView.setAdapter(seaPhoneBookAdapter);
        return view;
    }

    /**获取顶部一条的 选择群 的选择列表*/
    private List<SeaFirendInfoImpl> getListTopView() {
        // viewType 1 marks the group-chooser row; the click handler treats any item whose viewType
        // is not 2 as this row.
        List<SeaFirendInfoImpl> result = new ArrayList<SeaFirendInfoImpl>();
        //添加选择群一条
        SeaFirendInfoImpl groupInfo = new SeaFirendInfoImpl();
        groupInfo.viewType = 0x1;//类型1是群选择
        groupInfo.iconText = "选择一个群";
        result.add(groupInfo);
        return result;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<StickyListHeadersListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<StickyListHeadersListView> refreshView) {

                // The label shows the current date and time in abbreviated form.
                String label = DateUtils.formatDateTime(context, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // If a load is already running, the refresh is ended at once instead of starting a
                // second task.
                if (!isLoading) {
                    isLoading = true;
                    loadFriendData("down");
                } else {
                    listView.onRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<StickyListHeadersListView> refreshView) {
                if (!isLoading) {
                    isLoading = true;
                    loadFriendData("up");
                } else {
                    listView.onRefreshComplete();
                }

            }

        });


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Click positions are one ahead of adapter indexes, so tapping position 1 reads
                // adapter item 0; the index is also stored on the item.
                SeaFirendInfoImpl friendimpl = seaPhoneBookAdapter.getItem(position-1);
                friendimpl.itemPosition = position-1;
                if(friendimpl.viewType==0x2){//点击的是列表
                    // The adapter's selection is keyed by the friend's user id.
                    seaPhoneBookAdapter.setSelected(friendimpl.getFrienduserid(),friendimpl);
                }else{//点击的是顶部行
                    // The group picker receives the same share extras this fragment was given, and
                    // slides in from the right.
                    Intent intent = new Intent();
                    intent.setClass(context , SeaGroupsActivity.class);
                    intent.putExtra(ShareToMySpaceActivity.SHARE_INTENT, shareIntent);
                    intent.putExtra(ShareSeaFriendsActivity.SHARE_TEXT, shareText);
                    intent.putExtra(ShareSeaFriendsActivity.SHARE_FILES, shareFiles);
                    intent.putExtra(ShareBaseActivity.SHARE_FROM, shareFrom);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
                }
            }
        });

        // The first load is a "down" load, and isLoading is set first so that a pull made
        // meanwhile just completes.
        isLoading = true;
        loadFriendData("down");
    }

    @Override
    public void onAttach(Activity activity) {
        context = activity;
        super.onAttach(activity);
    }

    /**
     * Joins the distinct user ids of the adapter's selection with commas, in HashMap iteration
     * order; e.g. ids 5, 7, 9 give "5,7,9", and no selection gives "".
     */
    public String getSelectedUserIds(){
        Set<Integer> s = new HashSet<Integer>();
        StringBuffer sb = new StringBuffer();
        HashMap<Integer, SeaFirendInfoImpl> selected = seaPhoneBookAdapter.getSelected();
        Set<Integer> keys = selected.keySet();
        Iterator<Integer> it =  keys.iterator();
        int n = 0;
        while (it.hasNext())
        {
            Integer k = it.next();
            SeaFirendInfoImpl u = selected.get(k);
            int userid = u.getFrienduserid();
            if (!s.contains(userid))
            {
                sb.append(userid);
                if (n < keys.size() - 1)
                {
                    sb.append(",");
                }
                s.add(userid);
                n++;
            }
        }
        return sb.toString();
    }

    /**
     * Returns one entry per distinct user id, keeping the first one met in the selection map's
     * iteration order.
     */
    public ArrayList<SeaFirendInfoImpl> getSelectedUsers(){
        ArrayList<SeaFirendInfoImpl> all = new ArrayList<SeaFirendInfoImpl>();
        Set<Integer> s = new HashSet<Integer>();
        HashMap<Integer, SeaFirendInfoImpl> selected = seaPhoneBookAdapter.getSelected();
        Set<Integer> keys = selected.keySet();
        Iterator<Integer> it =  keys.iterator();
        while (it.hasNext()) {
            Integer k = it.next();
            SeaFirendInfoImpl u = selected.get(k);
            if (!s.contains(u.getFrienduserid()))
            {
                s.add(u.getFrienduserid());
                all.add(u);
            }
        }
        return all;
    }

    /**
     * Joins the real names of at most four selected friends with commas; five names A to E give
     * "A,B,C,D", and no selection gives "".
     */
    public String getGroupName(){
        StringBuilder sbGroupName = new StringBuilder();
        HashMap<Integer, SeaFirendInfoImpl> selected = seaPhoneBookAdapter.getSelected();
        Set<Integer> keys = selected.keySet();
        Iterator<Integer> it =  keys.iterator();
        int n = 0;
        while (it.hasNext())
        {
            SeaFirendInfoImpl u = selected.get(it.next());
            if (n >= 4)
            {
                break;
            }
            sbGroupName.append(u.getFriendrealname());
            sbGroupName.append(",");
            n++;
        }
        String ret = "";
        if (sbGroupName.length() > 0)
        {
            // Drops the trailing comma left by the loop; skipped when nothing was appended.
            ret = sbGroupName.substring(0, sbGroupName.length() - 1);
        }

        return ret;
    }



    /**
     * "down" restarts from rowId 0 and, on success, replaces the adapter's contents; "up" requests
     * rows after maxRowId and appends to them. Callers set isLoading first, and onFinish clears it
     * again.
     */
    private void loadFriendData(final String pullType){
        if(pullType.equals("down")){
            hasStarList = false;
        }
        friendsTask = new LoadFriendsTask(getActivity(),pullType);
        friendsTask.setOnRequestFinishListener(new LoadFriendsTask.OnRequestFinishListener() {

            @Override
            public void onSuccess(List<SeaFirendInfoImpl> result) {
                if(result!=null){
                    if(result.size()<number){
                        Toast.makeText(getActivity(),"已加载全部",Toast.LENGTH_SHORT).show();
                    }
                    // Reset before taking the maximum, so a reload does not keep the cursor from
                    // an earlier, longer list.
                    if (pullType.equals("down")) {
                        maxRowId = 0;
                    }
                    for (SeaFirendInfoImpl seaFriendInfoImpl : result) {
                        maxRowId = Math.max(maxRowId, seaFriendInfoImpl.rowId);
                    }
                    if (pullType.equals("down")) {
                        // The adapter is cleared and the top row put back before the new rows are
                        // appended, so the row stays first.
                        seaPhoneBookAdapter.clear();
                        friendslist.clear();
                        setTopListViews();
                    }
                    friendslist.addAll(result);

                    seaPhoneBookAdapter.addAll(result);
                    seaPhoneBookAdapter.notifyDataSetChanged();
                    for (SeaFirendInfoImpl seaFriendInfoImpl : result) {
                        maxRowId = Math.max(maxRowId, seaFriendInfoImpl.rowId);
                    }
                }
            }

            @Override
            public void onFinish() {
                isLoading = false;

                // Hides the initial progress bar and stops the pull indicator after the request
                // ends.
                progress_bar_pb.setVisibility(View.GONE);

                listView.onRefreshComplete();

                hasStarList = friendsTask.hasStarList;
            }
        });

        friendsTask.hasStarList = hasStarList;
        // Page cursor: 0 for a reload, otherwise the highest rowId already shown.
        friendsTask.load(pullType.equals("down") ? 0 : maxRowId, number);
    }

    /**
     * Puts back the top row under the same conditions as onCreateView, after the adapter has been
     * cleared.
     */
    private void setTopListViews() {

        if(tag!=null && tag.equals("chatGroup")){//只在聊天中选择顶部一行
            seaPhoneBookAdapter.setList(getListTopView());
        }

        if(shareFrom!=null){//分享选在一行选择
            seaPhoneBookAdapter.setList(getListTopView());
        }
    }

    /**
     * An empty keyword restores every loaded friend below the top row. Otherwise entries with
     * friendid 0 are skipped, and each remaining friend is kept once, by friendid, if the keyword
     * is a substring of the real name, the user name, or the lowercased pinyin or initials; e.g.
     * "zh" matches pinyin "zhangsan".
     */
    public void search(String keyword){
        keyWord = keyword;
        //过滤结果空间
        if(Util.isNullOrEmpty(keyWord)){
            seaPhoneBookAdapter.clear();
            setTopListViews();
            seaPhoneBookAdapter.addAll(friendslist);
            seaPhoneBookAdapter.notifyDataSetChanged();
        }else{
            List<SeaFirendInfoImpl> list = new ArrayList<SeaFirendInfoImpl>();
            if(friendslist!=null){
                Set<Integer> addedFriendIds = new HashSet<Integer>();
                for(SeaFirendInfoImpl info : friendslist){
                    if(info.getFriendid()!=0){
                        //名字
                        String realName = info.getFriendrealname();
                        //用户名
                        String userName = info.getFriendusername();
                        //名字拼音
                        String usernamePinyin = info.getDisplayUserNamePinYin();
                        //名字首字母
                        String firstPinyin = info.getDisplayNameFirstChar();
                        if((!Util.isNullOrEmpty(realName) && realName.indexOf(keyword)!=-1)
                                || (!Util.isNullOrEmpty(userName) && userName.indexOf(keyword)!=-1)
                                || (!Util.isNullOrEmpty(usernamePinyin) && usernamePinyin.toLowerCase(Locale.getDefault()).indexOf(keyword)!=-1)
                                || (!Util.isNullOrEmpty(firstPinyin) && firstPinyin.toLowerCase(Locale.getDefault()).indexOf(keyword)!=-1)){
                            if(!addedFriendIds.contains(info.getFriendid())){
                                list.add(info);
                                addedFriendIds.add(info.getFriendid());
                            }

                        }
                    }
                }
            }
            // Filtered results replace the adapter's list without the top row.
            seaPhoneBookAdapter.setList(list);
            seaPhoneBookAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Only delegates to the base class; the adapter and the loaded list stay in the fragment's
     * fields.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
