/*
 * Shows the details of one company passed in through the fragment arguments, and lets the user set
 * or clear it as their default, invite members, enter it, or apply to join. onCreate reads the
 * arguments and works out whether this company is already the default, and onCreateView wires the
 * buttons from seaapplytype and the expiry flag. onViewCreated then starts a background load that
 * fills the detail text views, and registers a broadcast receiver that updates the apply state.
 * companyInfo, isAlreadyHasDefaultRootId and the single dialog field are shared by the click
 * handlers and the async callbacks.
 */
package com.cms.activity.sea.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.activity_regist.RegistCreateDepartActivity;
import com.cms.activity.sea.SeaApplyIntoCompanyActivity;
import com.cms.activity.sea.msgcenter.MsgReceiver;
import com.cms.activity.sea.msgcenter.MsgSender;
import com.cms.activity.sea.request.BaseSeaAsyncTask;
import com.cms.activity.sea.request.LoadCynelinCompanyTask;
import com.cms.activity.sea.request.SeaSetSelectCompanyTask;
import com.cms.activity.sea.request.SetDefaultCompanyTask;
import com.cms.base.BaseApplication;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.dialogfragment.DialogAlertTitleWithContent;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.GetCompanyInfo;
import com.cms.xmpp.packet.model.OrgInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Depends on arguments from its creator: onCreate dereferences getArguments() and companyInfo
 * without null checks, so the bundle must carry "companyInfo" before the fragment is created.
 */
public class SeaCompanyDetailFragment extends Fragment {
    private Context context;

    private ImageView iv_avator;
    private Button operate_state_btn;// 设置默认状态
    private TextView tv_company_name;// 公司名称
    private TextView tv_address;
    private TextView tv_note;
    private TextView tv_description;
    private TextView tv_industrate;
    private Button yaoqing_btn;

    /**
     * Id of the logged-in user, taken from XmppManager; it is compared with mUserId to decide
     * whether the default toggle is offered.
     */
    private int iUserId;
    /**
     * User id passed in the arguments; when it differs from iUserId the joined company is shown
     * read-only.
     */
    private int mUserId;
    private boolean isFamliyUser;

    private TextView tv_area;
    private TextView tv_group_num;
    private TextView tv_group_creator;
    private TextView tv_group_createtime;
    private Button enter_btn;
    private TextView tv_try_time;
    private RelativeLayout try_time_rl;
    private View try_line;

    /**
     * List position passed in the arguments, copied onto companyInfo before the apply screen is
     * opened.
     */
    private int itemPosition;

    private ProgressBar progress_bar_pb;

    private LoadCynelinCompanyTask loadCompanyTask;
    /**
     * True when the app-wide default root id equals this company's rootid; it is flipped after
     * each successful set or clear, so the next request does the opposite.
     */
    private boolean isAlreadyHasDefaultRootId;
    private SharedPreferencesUtils sharedPrefsUtils;
    /**
     * Returns a fragment with no arguments; the caller must still call setArguments, or onCreate
     * fails.
     */
    public static SeaCompanyDetailFragment getInstance() {
        SeaCompanyDetailFragment chatSearchFragment = new SeaCompanyDetailFragment();
        return chatSearchFragment;
    }

    private GetCompanyInfo companyInfo;
    /**
     * One progress dialog field is used by both the detail load and the default toggle; each call
     * replaces the reference with a new dialog.
     */
    private CProgressDialog dialog;
    private SeaSetSelectCompanyTask setSelectCompanyTask;
    private EnterSelectCompany enterSelectCompany;
    @Override
    public void onAttach(Activity activity) {
        // Kept so resources, toasts and dialogs can use the host activity before and after views
        // exist.
        context = activity;
        super.onAttach(activity);
    }
    private SetDefaultCompanyTask setDefaultCompanyTask;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sharedPrefsUtils = SharedPreferencesUtils.getInstance(context);
        imageLoader = ImageLoader.getInstance();
        // The fallback company drawable is shown for an empty URI or a failed load, and results
        // are cached in memory and on disk.
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.enter_company_default).showImageOnFail(R.drawable.enter_company_default).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
        iUserId = XmppManager.getInstance().getUserId();
        Bundle bundle = getArguments();
        companyInfo = (GetCompanyInfo) bundle.getSerializable("companyInfo");
        mUserId = bundle.getInt("userId");
        isFamliyUser = bundle.getBoolean("isFamliyUser", false);
        itemPosition = bundle.getInt("itemPosition");
        enterSelectCompany = new EnterSelectCompany(context);

        // Example: seadefaultrootid 12 and companyInfo.rootid 12 set the flag, so the button shows
        // the cancel label. After a clear the stored value is 0, so a company with rootid 12 no
        // longer matches.
        int defaultRootid = BaseApplication.getInstance().getSeaUserDetailInfoImpl().seadefaultrootid;
        if(defaultRootid == companyInfo.rootid){
            isAlreadyHasDefaultRootId = true;
        }
    }

    protected ImageLoader imageLoader;
    protected DisplayImageOptions options;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment manager attaches the returned view.
        View rootView = inflater.inflate(R.layout.fragment_sea_company_detail, null);
        iv_avator = (ImageView) rootView.findViewById(R.id.iv_avator);
        operate_state_btn = (Button) rootView.findViewById(R.id.operate_state_btn);
        tv_company_name = (TextView) rootView.findViewById(R.id.tv_company_name);
        tv_address = (TextView) rootView.findViewById(R.id.tv_address);
        tv_note = (TextView) rootView.findViewById(R.id.tv_note);
        tv_description = (TextView) rootView.findViewById(R.id.tv_description);
        tv_industrate = (TextView) rootView.findViewById(R.id.tv_industrate);
        tv_area = (TextView) rootView.findViewById(R.id.tv_area);
        yaoqing_btn = (Button) rootView.findViewById(R.id.yaoqing_btn);
        tv_group_num = (TextView) rootView.findViewById(R.id.tv_group_num);
        tv_group_creator = (TextView) rootView.findViewById(R.id.tv_group_creator);
        tv_group_createtime = (TextView) rootView.findViewById(R.id.tv_group_createtime);
        tv_try_time = (TextView) rootView.findViewById(R.id.tv_try_time);
        enter_btn = (Button) rootView.findViewById(R.id.enter_btn);
        try_time_rl = (RelativeLayout) rootView.findViewById(R.id.try_time_rl);
        try_line = rootView.findViewById(R.id.try_line);
        progress_bar_pb = (ProgressBar) rootView.findViewById(R.id.progress_bar_pb);

        progress_bar_pb.setVisibility(View.GONE);

        // seaapplytype 1: already joined
        if (companyInfo.seaapplytype == 1) {
            operate_state_btn.setTextColor(context.getResources().getColor(R.color.white));



            // Another user's membership disables the button and labels it joined; for the viewer's
            // own membership the label and colour depend on whether this company is the default.
            if (mUserId != iUserId) {
                operate_state_btn.setEnabled(false);
                operate_state_btn.setBackgroundColor(context.getResources()
                        .getColor(R.color.abc_text_black_color5));
                operate_state_btn.setText("已加入");
            }else{
                if(isAlreadyHasDefaultRootId){
                    operate_state_btn.setBackgroundColor(context.getResources().getColor(R.color.abc_text_black_color5));
                    operate_state_btn.setText("取消默认");
                }else{
                    operate_state_btn.setBackgroundColor(context.getResources().getColor(R.color.abc_text_black_color7));
                    operate_state_btn.setText("设置默认");
                }
            }


            try_time_rl.setVisibility(View.VISIBLE);
            try_line.setVisibility(View.VISIBLE);
            enter_btn.setBackgroundResource(R.drawable.sea_button_selector_blue);

            // Attached even in the disabled branch, where a disabled button delivers no clicks.
            operate_state_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setDefaultCompany();
                }
            });
            // An expiredtime of 1 is what the enter handler treats as an expired licence; here it
            // greys the invite button and leaves it without a listener.
            if (companyInfo.getExpiredtime() == 1){
                yaoqing_btn.setBackgroundColor(Color.parseColor("#aaaaaa"));
                yaoqing_btn.setClickable(false);
            }else{
                yaoqing_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        inviteOrgUsers();
                    }
                });
            }
        }
        // The fixed banner path uses the bundled drawables: blue for active companies, the default
        // one when expired. Any other path is loaded from HTTP_BASE plus the path, with the
        // default drawable shown until it arrives.
        if ("/images/logo/banner.png".equals(companyInfo.getBannerimg())){
            iv_avator.setImageResource(R.drawable.enter_company_default);
            if (companyInfo.getExpiredtime() != 1) {
                iv_avator.setImageResource(R.drawable.enter_company_blue);
            }
        }else {
            iv_avator.setImageResource(R.drawable.enter_company_default);
            String url = ImageFetcherFectory.HTTP_BASE + companyInfo.getBannerimg();
            imageLoader.displayImage(url, iv_avator, options);
        }

        tv_company_name.setText(companyInfo.getCompanyname());

        // An expired company loses the default toggle entirely, whatever seaapplytype is.
        if (companyInfo.getExpiredtime() == 1) {
            operate_state_btn.setVisibility(View.GONE);
        }

        // Sets the enter button for types 2 to 4; for type 1 it keeps the blue selector set above.
        setButtonState();
        enter_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Expiry is checked first, so an expired company only shows the contact dialog
                // whatever its apply state. Type 1 enters only when active is 1, type 3 opens the
                // apply screen, and other types do nothing.
                if (companyInfo.getExpiredtime() == 1) {
                    String phone = context
                            .getResources()
                            .getString(
                                    R.string.str_company_services_phone);
                    DialogAlertTitleWithContent
                            .getInstance(
                                    "提示",
                                    "组织"
                                            + companyInfo
                                            .getCompanyname()
                                            + "授权已过期，如要继续使用，请咨询客服"
                                            + phone,
                                    new DialogAlertTitleWithContent.OnSubmitClickListener() {
                                        // The submit callback adds no action of its own.
                                        @Override
                                        public void onSubmitClick() {
                                        }
                                    }).show(getChildFragmentManager(),
                            "DialogFragmentChat");
                } else if (companyInfo.seaapplytype == 1) {
                    if (companyInfo.getActive() == 1) {
                        enterSelectCompany.setSelectCompany(companyInfo);
                    }
                } else if (companyInfo.seaapplytype == 3) {
                    companyInfo.itemPosition = itemPosition;
                    Intent intent = new Intent(context, SeaApplyIntoCompanyActivity.class);
                    intent.putExtra("companyInfo", companyInfo);
                    startActivity(intent);
                }
            }
        });

        return rootView;
    }

    // seaapplytype 2: applying, 3: can apply, 4: cannot apply
    private void setButtonState(){
        if (companyInfo.seaapplytype == 2) {
            enter_btn.setEnabled(false);
            enter_btn.setBackgroundResource(R.color.btndisable);
            enter_btn.setText("申请中");
        } else if (companyInfo.seaapplytype == 3) {
            enter_btn.setEnabled(true);
            enter_btn.setBackgroundResource(R.drawable.button_selector);
            enter_btn.setText("申请加入");
        } else if (companyInfo.seaapplytype == 4) {
            enter_btn.setEnabled(false);
            enter_btn.setBackgroundResource(R.color.btndisable);
            enter_btn.setText("申请加入");
        }
    }

    /**
     * Fills the fields from the freshly loaded record, not from companyInfo; empty description,
     * industry or city show a placeholder text.
     */
    private void initViewValues(GetCompanyInfo info) {
        tv_address.setText("简称:" + info.getSmallname());
        tv_description.setText(Util.isNullOrEmpty(info.description) ? "无"
                : info.description);
        tv_industrate.setText(Util.isNullOrEmpty(info.industryname) ? "无"
                : info.industryname);
        tv_area.setText(Util.isNullOrEmpty(info.cityname) ? "无" : info.cityname);
        tv_group_num.setText(info.usercount + "人");
        tv_group_creator.setText(info.createusername);
        tv_group_createtime.setText(info.createtime);
        tv_try_time.setText(info.expireddatetime);
        // Hides the trial-time row that onCreateView made visible for joined companies when the
        // loaded record has no expiry date.
        if (Util.isNullOrEmpty(info.expireddatetime)) {
            try_time_rl.setVisibility(View.GONE);
            try_line.setVisibility(View.GONE);
        }

        // Uses the apply state from the arguments but the invite flag from the loaded record;
        // otherwise the invite button keeps its layout visibility.
        if(companyInfo.seaapplytype == 1  &&  info.isinvite == 1){
            yaoqing_btn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Starts the detail load first; the views it fills already exist because onCreateView has
        // returned.
        loadDetailCompanyInfo();

        // Only seaapplytype is copied from a broadcast record, then the enter button is restyled;
        // the other fields and the default toggle are not refreshed. A broadcast without a record
        // is ignored.
        new MsgReceiver(context, new MsgReceiver.OnMsgReceivedListener() {
            @Override
            public void onReceive(Context context, Intent intent) {
                GetCompanyInfo info = (GetCompanyInfo) intent.getSerializableExtra("extraData");
                if(info != null) {
                    companyInfo.seaapplytype = info.seaapplytype;
                    setButtonState();
                }
            }
        }).regist("com.cms.sea.ACTION_REFRESH_COMPANY_STATE");

        super.onViewCreated(view, savedInstanceState);
    }

    private void inviteOrgUsers() {
        // On success, builds an OrgInfo from the fields already held in companyInfo and opens the
        // invite-member screen. On failure, shows a retry toast.
        setSelectCompanyTask = new SeaSetSelectCompanyTask(getActivity(), companyInfo.getRootid(), companyInfo, true);
        setSelectCompanyTask.setOnSetCompanyFinishListener(new SeaSetSelectCompanyTask.OnSetCompanyFinishListener() {
            @Override
            public void onSuccess() {
                OrgInfo orgInfo = new OrgInfo();
                orgInfo.setCompanyName(companyInfo.getCompanyname());
                orgInfo.setCompanyno(companyInfo.getCompanyno());
                orgInfo.setExpiredTime(companyInfo.expireddatetime);
                orgInfo.setRootId(companyInfo.getRootid());
                orgInfo.setSmallName(companyInfo.getSmallname());
                RegistCreateDepartActivity.startInviteMemberActivity(getActivity(), orgInfo, "邀请人员", "sea");
            }

            @Override
            public void onFail() {
                Toast.makeText(getActivity(), "获取数据失败,请重试", Toast.LENGTH_SHORT).show();
            }
        });
        // Runs on the shared thread pool rather than the default serial executor.
        setSelectCompanyTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
    }

    /**
     * The dialog is dismissed in onFinish, so it closes whether or not the request succeeded. Only
     * a true result changes state; false shows a failure toast and leaves the flag and button
     * alone.
     */
    private void setDefaultCompany(){
        dialog = new CProgressDialog(context);
        dialog.setMsg("正在设置...");
        dialog.show();
        setDefaultCompanyTask = new SetDefaultCompanyTask(context, new BaseSeaAsyncTask.OnRequestEvent<Boolean>() {

            @Override
            public void onSuccess(Boolean result) {
                if(result){
                    // The flag still holds the state before the request here: true means the call
                    // just cleared the default, so the app state and the preference are reset to
                    // 0; false means this company became the default.
                    if(isAlreadyHasDefaultRootId){
                        Toast.makeText(context,"取消设置成功!",Toast.LENGTH_SHORT).show();
                        BaseApplication.getInstance().getSeaUserDetailInfoImpl().seadefaultrootid = 0;
                        BaseApplication.getInstance().getSeaUserDetailInfoImpl().seadefaultCompanyname = null;
                        sharedPrefsUtils.saveParam("SEA_DEFAULT_SETTING_ROOT_ID", 0);
                    }else{
                        Toast.makeText(context,"设置成功!",Toast.LENGTH_SHORT).show();
                        BaseApplication.getInstance().getSeaUserDetailInfoImpl().seadefaultrootid = companyInfo.getRootid();
                        BaseApplication.getInstance().getSeaUserDetailInfoImpl().seadefaultCompanyname = companyInfo.companyname;
                        sharedPrefsUtils.saveParam("SEA_DEFAULT_SETTING_ROOT_ID", companyInfo.getRootid());
                    }
                    // Flipped only after the new state is stored, so the button styling below and
                    // the next request both follow the new state.
                    isAlreadyHasDefaultRootId = !isAlreadyHasDefaultRootId;


                    if(isAlreadyHasDefaultRootId){
                        operate_state_btn.setBackgroundColor(context.getResources().getColor(R.color.abc_text_black_color5));
                        operate_state_btn.setText("取消默认");
                    }else{
                        operate_state_btn.setBackgroundColor(context.getResources().getColor(R.color.abc_text_black_color7));
                        operate_state_btn.setText("设置默认");
                    }

                    XmppManager xmpp =  XmppManager.getInstance();
                    try {
                        // A separate preferences instance from the application context, distinct
                        // from the field of the same name.
                        SharedPreferencesUtils sharedPrefsUtils = SharedPreferencesUtils.getInstance(BaseApplication.getContext());
                        // Failures while updating the connection or the preference are printed and
                        // swallowed, so the refresh broadcast below is still sent.
                        xmpp.getConnection().setFamilyAccount(companyInfo.normal);
                        // The stored value is read back from XmppManager after the connection
                        // update, under a key built from the current user id.
                        sharedPrefsUtils.saveParam("USER_NORMAL_" + xmpp.getUserId(), xmpp.isFamliyUser());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Tells other screens listening on this action that the default company
                    // changed.
                    new MsgSender<>(context, "OK").send("com.cms.activity.sea.ACTION_REFRESH_COMPANY_DETAIL_SETTING");

                }else{
                    Toast.makeText(context,"设置失败!",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinish() {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        // Sends 0 to clear and the rootid to set. Example: flag true sends 0; flag false with
        // rootid 12 sends 12.
        if(isAlreadyHasDefaultRootId){
            setDefaultCompanyTask.setIssetdefaultroot(0);
        }else {
            setDefaultCompanyTask.setIssetdefaultroot(companyInfo.getRootid());
        }
        setDefaultCompanyTask.request();
    }



    /**
     * The dialog is dismissed only in onSuccess; only the first record of the result is shown, and
     * an empty or null result leaves the fields as the layout set them.
     */
    private void loadDetailCompanyInfo() {
        dialog = new CProgressDialog(context);
        dialog.setMsg("正在加载...");
        dialog.show();
        loadCompanyTask = new LoadCynelinCompanyTask();
        loadCompanyTask.setOnLoadSelectCompanyFinishListener(new LoadCynelinCompanyTask.OnLoadSelectCompanyFinishListener() {
            @Override
            public void onSuccess(List<GetCompanyInfo> result, int limitCompanyCount) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (result != null && result.size() > 0) {
                    GetCompanyInfo res = result.get(0);
                    initViewValues(res);
                }
            }
        });
        // The detail request is keyed by this company's rootid.
        loadCompanyTask.setIsseacompanyinfos(companyInfo.getRootid());
        loadCompanyTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
    }

}
