/*
 * Builds a personal-center screen from one layout plus a four-column function grid. onAttach
 * stores the host activity as context, onCreate reads the current user id from XmppManager, and
 * onCreateView wires each list or grid to an adapter over an empty list before starting five
 * independent network requests. Each callback replaces or refills its backing list, hands it to
 * the matching adapter and calls notifyDataSetChanged, so a section stays empty until its response
 * arrives. A response whose code (result, for the card pool) is not above zero leaves its section
 * untouched.
 */
package com.cms.activity.zixun.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.mingpian.adapter.MingPianChiAdapter;
import com.cms.adapter.FuncAdapter;
import com.cms.adapter.bean.Gratuity;
import com.cms.adapter.bean.HuodongYugaoItem;
import com.cms.adapter.bean.People;
import com.cms.adapter.bean.PeopleItem;
import com.cms.adapter.bean.RelatedPeopleItem;
import com.cms.adapter.newPersonalFragment.GratuityAdapter;
import com.cms.adapter.newPersonalFragment.HuodongYugaoAdapter;
import com.cms.adapter.newPersonalFragment.MingpianAdapter;
import com.cms.adapter.newPersonalFragment.RelatedPeoplesAdapter;
import com.cms.base.ExpandableGridView;
import com.cms.base.widget.NoScrollListView;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.Util;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.XmppManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 个人中心
 */
public class CorpPersonalFragmentNew190815 extends Fragment {

    private Context context;
    protected ImageLoader imageLoader;
    private List<FuncAdapter.FuncInfo> mMainFuncList;
    private GridView gv_personal_myfunc;
    private FuncAdapter funcAdapter;
    private HuodongYugaoAdapter huodongYugaoAdapter;
    private NoScrollListView huodongYugaoListView;
    private ExpandableGridView seeOtherGridView;
    private ExpandableGridView priseGridView;
    private ExpandableGridView aihaoGridView;
    private ExpandableGridView gratuityGridView;
    private RelatedPeoplesAdapter aihaoAdapter;
    private RelatedPeoplesAdapter seeOtherAdapter;
    private RelatedPeoplesAdapter priseAdapter;
    private GratuityAdapter gratuityAdapter;
    private ImageView iv_personal_avator;
    private TextView personal_username_tv;
    private boolean isLoading = false;
    /**
     * Adapter backing lists: most callbacks reassign these fields to freshly parsed lists and pass
     * them on with setList, while aihaoList is cleared and refilled in place.
     */
    private List<MingPianChiAdapter.MinpianChiItem> minpianChiItemList=new ArrayList<>();
    private List<HuodongYugaoItem> yugaoItemList=new ArrayList<>();
    private List<RelatedPeopleItem> seeOtherList=new ArrayList<>();
    private List<RelatedPeopleItem> priseList=new ArrayList<>();
    private List<RelatedPeopleItem> aihaoList=new ArrayList<>();
    private List<Gratuity> gratuityList=new ArrayList<>();
    private BroadcastReceiver refreshReceiver;
    //用户信息接口
    private UserInfoImpl mUserInfoImpl;
    private MingpianAdapter mingpianAdapter;
    private ExpandableGridView mingpianGridView;
    private BroadcastReceiver noticeNumReceiver;

    /**
     * No arguments Bundle is set; the user ids come from XmppManager in onCreate instead.
     */
    public static CorpPersonalFragmentNew190815 newInstance() {
        CorpPersonalFragmentNew190815 fragment = new CorpPersonalFragmentNew190815();
        return fragment;
    }

    public CorpPersonalFragmentNew190815() {
    }

    /**
     * 登录成功的广播
     */
    public static final String BROADCAST_LOGIN_SUCCESS = "broadcast_login_success";

    private CorpPersonalFragmentNew190815 fragment;

    /**
     * Both ids start as the logged-in user's id from XmppManager in onCreate; iUserId is the one
     * handed to the card adapter after its data loads.
     */
    private int iUserId;
    private int iSelfUserId;
    private SharedPreferencesUtils sharedPrefsUtils;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_zixun_personal_new190815, container, false);

        // initView must run before initData, since every request callback dereferences an adapter
        // created in initView.
        initView(view);
        initData();

        return view;
    }

    private void initView(View view) {

        //初始化我的应用
        mMainFuncList = new ArrayList<FuncAdapter.FuncInfo>();
        // Eight entries fill exactly two rows of the four-column grid built below.
        mMainFuncList.add(FuncAdapter.FuncInfo.newInstance(32, "一起吧", R.drawable.icon_geren_yiqiba));
        mMainFuncList.add(FuncAdapter.FuncInfo.newInstance(32, "一起吧", R.drawable.icon_geren_yiqiba));
        mMainFuncList.add(FuncAdapter.FuncInfo.newInstance(32, "一起吧", R.drawable.icon_geren_yiqiba));
        mMainFuncList.add(FuncAdapter.FuncInfo.newInstance(32, "一起吧", R.drawable.icon_geren_yiqiba));
        mMainFuncList.add(FuncAdapter.FuncInfo.newInstance(32, "一起吧", R.drawable.icon_geren_yiqiba));
        mMainFuncList.add(FuncAdapter.FuncInfo.newInstance(32, "一起吧", R.drawable.icon_geren_yiqiba));
        mMainFuncList.add(FuncAdapter.FuncInfo.newInstance(32, "一起吧", R.drawable.icon_geren_yiqiba));
        mMainFuncList.add(FuncAdapter.FuncInfo.newInstance(32, "一起吧", R.drawable.icon_geren_yiqiba));
        // context is already set here because onAttach runs before onCreateView.
        funcAdapter = new FuncAdapter(context, mMainFuncList);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The function grid is created in code and added to myfunc_fl instead of being declared in
        // the layout.
        gv_personal_myfunc = new GridView(context);
        gv_personal_myfunc.setLayoutParams(lp);
        gv_personal_myfunc.setNumColumns(4);
        gv_personal_myfunc.setHorizontalSpacing(Util.dp2Pixel(context, 1.0F));
        gv_personal_myfunc.setVerticalSpacing(Util.dp2Pixel(context, 1.0F));
        gv_personal_myfunc.setAdapter(funcAdapter);
        // Called after setAdapter so the grid's children, which come from funcAdapter, exist when
        // its height is set from them.
        ExpandableGridView.setGridViewHeightBasedOnChildren(gv_personal_myfunc);

        FrameLayout myfunc_fl = (FrameLayout) view.findViewById(R.id.myfunc_fl);
        myfunc_fl.addView(gv_personal_myfunc);


        //名片包
        mingpianAdapter=new MingpianAdapter(getActivity(),minpianChiItemList);

        //限时活动预告
        huodongYugaoListView=(NoScrollListView)view.findViewById(R.id.yugao_list);
        huodongYugaoAdapter=new HuodongYugaoAdapter(getActivity(),yugaoItemList);
        huodongYugaoListView.setAdapter(huodongYugaoAdapter);

        //围观过我的人
        seeOtherGridView=(ExpandableGridView)view.findViewById(R.id.see_other_list);
        seeOtherAdapter=new RelatedPeoplesAdapter(getActivity(),seeOtherList);
        seeOtherGridView.setAdapter(seeOtherAdapter);

        //赞过我的人
        priseGridView=(ExpandableGridView)view.findViewById(R.id.prise_list);
        priseAdapter=new RelatedPeoplesAdapter(getActivity(),priseList);
        priseGridView.setAdapter(priseAdapter);

        //志同道合的人
        aihaoGridView=(ExpandableGridView)view.findViewById(R.id.aihaoGridView);
        aihaoAdapter=new RelatedPeoplesAdapter(getActivity(),aihaoList);
        aihaoGridView.setAdapter(aihaoAdapter);

        //获赠榜
        gratuityGridView=(ExpandableGridView)view.findViewById(R.id.gratuity_list);
        gratuityAdapter=new GratuityAdapter(getActivity(),gratuityList);
        gratuityGridView.setAdapter(gratuityAdapter);
    }

    /**
     * The five requests are sent back to back and their responses may arrive in any order; each
     * touches only its own list and adapter.
     */
    private void initData() {
        getMingpianDatas();
        getYugaoDatas();
        getRelateDates("seeOther");
        getRelateDates("prise");
        getAihaoDatas();
    }

    //获取相关人员数据
    private void getRelateDates(String type) {
        // type picks the endpoint. A null or empty type sends nothing; a type matching no branch
        // still sends a request with an empty url.
        NetManager netManager = new NetManager(getActivity());
        String url="";
        if(!TextUtils.isEmpty(type)){
            if(type.equals("seeOther")){
                url="/api/leader/users/view/userlist";
            }else if(type.equals("prise")){
                url="/api/leader/users/praise/users";
            }else if(type.equals("aihao")){
                url="api/leader/users/search/hobby/userlist";
            }

            HashMap<String, String> params = new HashMap<>();
            // Asks for the first page of five people.
            params.put("page", "1");
            params.put("size","5");
            netManager.get("Getforenotice", url, params, new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                    List<PeopleItem> itemList=new ArrayList<>();
                    int code = res.getCode();
                    // The callback fills a list only for "seeOther" and "prise"; for any other
                    // type the parsed response is applied nowhere.
                    if (code > 0) {
                        List<PeopleItem> peopleItems;
                        if(type.equals("seeOther")){
                            // "data" holds the entries and "data2" the people; every person whose
                            // userId matches an entry copies a non-null avatar and real name onto
                            // it. Example: entries 7 and 9 with people only for 7 leave entry 9
                            // with the PeopleItem it was parsed with, possibly null. If two people
                            // share an id, the later non-null values win.
                            seeOtherList = res.toList(res.getJSONArrayData("data"), RelatedPeopleItem.class);
                            peopleItems = res.toList(res.getJSONArrayData("data2"), PeopleItem.class);
                            for(int i=0;i<seeOtherList.size();i++){
                                for(int j=0;j<peopleItems.size();j++){
                                    if(peopleItems.get(j).getUserId()==seeOtherList.get(i).getUserId()){
                                        // Creates the PeopleItem only on a match, so the setters
                                        // below never act on null.
                                        if(seeOtherList.get(i).getPeopleItem()==null){
                                            seeOtherList.get(i).setPeopleItem(new PeopleItem());
                                        }
                                        if (peopleItems.get(j).getAvatar() != null) {
                                            seeOtherList.get(i).getPeopleItem().setAvatar(peopleItems.get(j).getAvatar());
                                        }
                                        if (peopleItems.get(j).getRealName() != null) {

                                            seeOtherList.get(i).getPeopleItem().setRealName(peopleItems.get(j).getRealName());
                                        }
                                    }
                                }
                            }
                            // setList and notifyDataSetChanged together redraw the "seen me" grid
                            // with the merged list.
                            seeOtherAdapter.setList(seeOtherList);
                            seeOtherAdapter.notifyDataSetChanged();
                        }else if(type.equals("prise")){
                            // Same merge of "data" with "data2" by userId as the seeOther branch,
                            // applied to the praise list.
                            priseList = res.toList(res.getJSONArrayData("data"), RelatedPeopleItem.class);
                            peopleItems = res.toList(res.getJSONArrayData("data2"), PeopleItem.class);
                            for(int i=0;i<priseList.size();i++){
                                for(int j=0;j<peopleItems.size();j++){
                                    if(peopleItems.get(j).getUserId()==priseList.get(i).getUserId()){
                                        if(priseList.get(i).getPeopleItem()==null){
                                            priseList.get(i).setPeopleItem(new PeopleItem());
                                        }
                                        if (peopleItems.get(j).getAvatar() != null) {
                                            priseList.get(i).getPeopleItem().setAvatar(peopleItems.get(j).getAvatar());
                                        }
                                        if (peopleItems.get(j).getRealName() != null) {

                                            priseList.get(i).getPeopleItem().setRealName(peopleItems.get(j).getRealName());
                                        }
                                    }
                                }
                            }
                            // The praise grid redraws only here, after all avatars and names are
                            // merged in.
                            priseAdapter.setList(priseList);
                            priseAdapter.notifyDataSetChanged();
                        }
                    }
                }
            });
        }
    }

    //获取志同道合的人
    private void getAihaoDatas() {
        // Sent as a POST, while getRelateDates uses GET; first page of five.
        NetManager netManager = new NetManager(getActivity());
        String url="/api/leader/users/search/hobby/userlist";
        HashMap<String, String> params = new HashMap<>();
        params.put("page", "1");
        params.put("size","5");
        netManager.post("Getforenotice", url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                List<PeopleItem> itemList=new ArrayList<>();
                int code = res.getCode();
                if (code > 0) {
                   // Each People in "data" becomes a fresh RelatedPeopleItem, so no id matching
                   // against a second array is needed here.
                   List<People> list = res.toList(res.getJSONArrayData("data"), People.class);
                   aihaoList.clear();
                   for(int i=0;i<list.size();i++){
                       RelatedPeopleItem item=new RelatedPeopleItem();
                       if(item.getPeopleItem()==null){
                           item.setPeopleItem(new PeopleItem());
                       }
                       item.getPeopleItem().setAvatar(list.get(i).getAvatar());
                       item.getPeopleItem().setRealName(list.get(i).getRealname());
                       // aihaoList was cleared above, so these entries replace those of an earlier
                       // load. Only the avatar and real name are copied.
                       aihaoList.add(item);
                   }
                    // aihaoList is the same instance filled above, so setList receives the list it
                    // may already hold.
                    aihaoAdapter.setList(aihaoList);
                    aihaoAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    //获取限时活动预告
    private void getYugaoDatas() {
        // Asks for the first page of two notices.
        NetManager netManager = new NetManager(getActivity());
        String url="/api/leader/forenotice/list";
        HashMap<String, String> params = new HashMap<>();
        params.put("page", "1");
        params.put("size","2");
        netManager.get("Getforenotice", url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                int code = res.getCode();
                if (code > 0) {
                    // The whole list is replaced, so a later successful load drops earlier
                    // notices.
                    yugaoItemList = res.toList(res.getJSONArrayData("data"), HuodongYugaoItem.class);
                    huodongYugaoAdapter.setList(yugaoItemList);
                    huodongYugaoAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    //获取名片包数据
    private void getMingpianDatas() {
        // This endpoint takes "pagesize" rather than "size", reports success through getResult
        // instead of getCode, and returns its rows under "PageData"; three cards are requested.
        NetManager netManager = new NetManager(getActivity());
        String url="/Card/GetCardPoolListJson";
        HashMap<String, String> params = new HashMap<>();
        params.put("page", "1");
        params.put("pagesize","3");
        netManager.post("GetCardPoolListJson", url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                int result = res.getResult();
                if (result > 0) {
                    minpianChiItemList = res.toList(res.getJSONArrayData("PageData"), MingPianChiAdapter.MinpianChiItem.class);
                    mingpianAdapter.setList(minpianChiItemList);
                    // The user id goes to the adapter together with each new list, after the list
                    // is set.
                    mingpianAdapter.setiUserId(iUserId);
                    mingpianAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Fields are set before super.onCreate; context is usable because onAttach has already
        // stored it.
        imageLoader = ImageLoader.getInstance();
        sharedPrefsUtils = SharedPreferencesUtils.getInstance(context);
        iSelfUserId = XmppManager.getInstance().getUserId();
        iUserId=iSelfUserId;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        // The Activity form of onAttach is the only place context is assigned, and every later
        // Context use depends on it.
        context = activity;
        super.onAttach(activity);
    }


}
