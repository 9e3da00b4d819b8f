/*
 * Shows the details of one approval request and lets the viewer act on it. onCreate reads the
 * request's identity from the launching Intent. It waits for DepartHeadUsers to load the creator's
 * department heads, then starts LoadApprovalWorkDetil on a thread pool. That task sends an XMPP
 * ReviewMainIconPacket for the workid, waits for the reply and gathers attachment ids. Its
 * onPostExecute fills the form rows, the CC grid, the sorted approval flow and the bottom
 * ButtonToolsFragment. The ACTION_REFRESH_REQUEST_STATE broadcast and Refresh() rerun the same
 * load. Changing linked work items goes through MultitreeActivity (request code 6000) and then an
 * HTTP post to /Flow/EditProjectJson.
 */
package com.cms.activity.review.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.MainActivity;
import com.cms.activity.MultitreeActivity;
import com.cms.activity.PersonalDetailActivity;
import com.cms.activity.R;
import com.cms.activity.community_versign.CmtPersonalDetailActivity;
import com.cms.activity.community_versign.MainType;
import com.cms.activity.corporate_club_versign.CorpPersonalDetailActivity;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.jinpu.QiYeXinXiPersonalDetailActivity;
import com.cms.activity.jinpu.XueYuanPersonalDetailActivity;
import com.cms.activity.review.adapter.ApprovalDetilAdapter;
import com.cms.activity.review.adapter.ApprovalDetilAdapter.DetilItem;
import com.cms.activity.review.adapter.ApprovalFlowAdapter;
import com.cms.activity.review.fragment.ButtonToolsFragment;
import com.cms.adapter.CommonObjectAdapter;
import com.cms.adapter.PersonInfo;
import com.cms.apppersonal.PersonalConfig;
import com.cms.attachment.Attachment;
import com.cms.attachment.LoadAttachments;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.NoScrollGridView;
import com.cms.base.widget.NoScrollListView;
import com.cms.base.widget.RoundedImageView;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.DepartHeadUsers;
import com.cms.common.ThreadUtils;
import com.cms.common.ToWx;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcher.ImageFetcherParam;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.db.model.TaskInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.XmppManager.XmppParams;
import com.cms.xmpp.packet.ReviewMainIconPacket;
import com.cms.xmpp.packet.model.MyApplyWorkChatInfo;
import com.cms.xmpp.packet.model.MyApplyWorkDatilField;
import com.cms.xmpp.packet.model.MyApplyWorkDetailInfo;
import com.cms.xmpp.packet.model.TaskProjectInfo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.IQ.IqType;

/**
 * Activity for an approval's detail page; every field below is filled from Intent extras in
 * onCreate or from the XMPP reply in LoadApprovalWorkDetil.
 */
public class MyApprovalDetilActivity extends BaseFragmentActivity {
    /**
     * Server id of the approval; sent in the detail request and as "id" in the project edit post;
     * 0 when the extra is missing.
     */
    private int workid;
    /**
     * Shown as the first detail row, titled "审批编号", above the form fields.
     */
    private String workstr;
    /**
     * Taken from the "title" extra; used as the header title and as the "来自审批:" task title.
     */
    private String stype;
    /**
     * Only 1 and 2 choose a gendered fallback avatar when the creator's image fails to load; any
     * other value gives the neutral one.
     */
    private int sex;
    private String avatar;
    /**
     * Used to load the creator's department heads before the detail load, and to decide whether
     * tapping the avatar opens a profile.
     */
    private int createUserid;
    private String createusername;

    public int categoryid;
    /**
     * Starts as the launch extra; after a multi-select in onActivityResult it holds comma-joined
     * ids, e.g. "a,b".
     */
    public String projectid;
    public String projecttitle;
    public int rank;
    public String categoryname;
    /**
     * First item of the most recent successful load; null until the first load finishes, which the
     * project-change click checks for.
     */
    MyApplyWorkDetailInfo info;
    List<Attachment> taskAtts;

    private UIHeaderBarView mHeader;

    private TextView tv_user;//发起人
    private RoundedImageView iv_avator;
    TextView tv_workproject;//工作事项
    TextView textview_arrow;
    LinearLayout project_container_ll;
    private NoScrollGridView gv_chaosong;
    private ListView mListView_Info;
    private NoScrollListView lv_flow;
    private ImageView iv_seal;//印章
    private TextView tv_state, tvChaosong;//状态，抄送人
    TextView jiezhishijian_tv;//截止时间
    private Context mContext;
    private LoadApprovalWorkDetil<?> mWorkDetil;
    private ApprovalDetilAdapter mDetilAdapter;
    private ApprovalFlowAdapter mFlowAdapter;
    private FragmentManager fmanger;
    private ButtonToolsFragment buttonToolsFragment;
    /**
     * Logged-in user id read once in onCreate; compared with flow entries to detect that the
     * viewer is the applicant.
     */
    private int iUserId;
    private ScrollView sv;
    private LinearLayout chaosongLayout;
    private CommonObjectAdapter gvAdapter;
    /**
     * Backing list shared with gvAdapter; onPostExecute clears it and refills it from
     * informuserids, and item clicks index into it directly.
     */
    private List<Object> gv_list;

    /**
     * Written on the background thread from the reply's deadline, then read in onPostExecute to
     * fill the deadline text.
     */
    private String replyTime;

    private Drawable defaultNull;

    RelativeLayout rl_change_project;
    RelativeLayout project_rl;

    /**
     * Broadcast action that triggers mRefreshBroadcastReceiver to reload the details.
     */
    public static final String ACTION_REFRESH_REQUEST_STATE = "APPROVAl_ACTION_REFRESH_REQUEST_STATE";

    /****
     * 审批状态 0，待审批 1.通过 2.拒绝 3，撤销
     ****/
    public final int APPROVALING = 0;//待审批
    /**
     * These finals have literal initializers, so they are compile-time constants, which lets
     * getTypeName use them as switch labels even though they are instance fields.
     */
    public final int AGREE = 1;//通过
    public final int REFUSE = 2;//拒绝
    public final int CANCEL = 3;//撤销

    /**
     * Status from the last load, handed to the flow adapter so it can draw entries for that
     * status.
     */
    int state;

    /**
     * Shared between doInBackground and onCancelled so a cancelled task can stop waiting for the
     * reply; it is also passed to loadRemoteAtts.
     */
    private PacketCollector collector = null;

    /**
     * Rows for the info list in display order: approval number, then the form fields, then one
     * attachment row. It is cleared and rebuilt on every load.
     */
    private List<DetilItem> detilFieldList = new ArrayList<DetilItem>();

    private Drawable defaultAvatorMan = null;
    private Drawable defaultAvatorWoman = null;

    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views and Intent extras are read first; the network load only starts inside the
        // DepartHeadUsers callback below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myapprovaldetil);
        context = this;
        sv = (ScrollView) findViewById(R.id.sv_myapprovaldetil);
        chaosongLayout = (LinearLayout) findViewById(R.id.layout_chaosong);
        tvChaosong = (TextView) findViewById(R.id.tvChaosong);
        mContext = this;
        fmanger = getSupportFragmentManager();
        workid = getIntent().getIntExtra("workid", 0);

        workstr = getIntent().getStringExtra("workstr");
        createUserid = getIntent().getIntExtra("createUserid", 0);
        stype = getIntent().getStringExtra("title");
        sex = getIntent().getIntExtra("sex", 0);
        createusername = getIntent().getStringExtra("createusername");
        avatar = getIntent().getStringExtra("avatar");
        // The current user id comes from the XMPP session, not from the Intent.
        iUserId = XmppManager.getInstance().getUserId();
        projectid = getIntent().getStringExtra("projectid");
        categoryid = getIntent().getIntExtra("categoryid", 0);
        rank = getIntent().getIntExtra("rank", 0);
        projecttitle = getIntent().getStringExtra("projecttitle");
        categoryname = getIntent().getStringExtra("categoryname");
        // The load starts only after the creator's department heads are known, because
        // onPostExecute uses getLeadersUsers() to flag leaders in the CC grid and the flow list.
        DepartHeadUsers.getInstance().init(this, createUserid, new DepartHeadUsers.OnLoadFinishListener() {
			@Override
			public void onloadFinish() {
				mWorkDetil = new LoadApprovalWorkDetil<Object>();
				mWorkDetil.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
			}

		});
        // The default avatars must exist before the grid binds items, since getItemView picks
        // among them by sex.
        defaultAvatorMan = getResources().getDrawable(R.drawable.sex_man_default);
        defaultAvatorWoman = getResources().getDrawable(R.drawable.sex_woman_default);
        defaultNull = getResources().getDrawable(R.drawable.sex_null);
        // initView must run first: initGridView, initEnve and initData use the views it looks up,
        // such as mHeader, iv_avator and tv_user.
        initView();
        initGridView();
        initEnve();
        initData();
        mDetilAdapter = new ApprovalDetilAdapter(mContext);
        mListView_Info.setAdapter(mDetilAdapter);
        mFlowAdapter = new ApprovalFlowAdapter(mContext);
        lv_flow.setAdapter(mFlowAdapter);

        // Registered here and unregistered in onDestroy, so reload broadcasts are received while
        // the activity exists.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_REFRESH_REQUEST_STATE);
        registerReceiver(mRefreshBroadcastReceiver, filter);
    }

    /**
     * Public reload entry point; it starts a new load without cancelling the current one, and
     * onPostExecute clears detilFieldList before rebuilding it.
     */
    public void Refresh() {
        mWorkDetil = new LoadApprovalWorkDetil<Object>();
        mWorkDetil.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
    }

    /**
     * 接收更新广播
     */
    private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Clears the rows before starting a fresh load, so a refresh does not append to the
            // old list.
            if (intent.getAction().equals(ACTION_REFRESH_REQUEST_STATE)) {
                detilFieldList.clear();
                mWorkDetil = new LoadApprovalWorkDetil<Object>();
                mWorkDetil.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
            }
        }
    };

    private void initView() {
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        // The title is set from stype, but only when a creator name was passed.
        if (createusername != null) {
            mHeader.setTitle(String.format("%s", stype));
        }
        tv_user = (TextView) findViewById(R.id.tv_user_name);
        iv_avator = (RoundedImageView) findViewById(R.id.iv_avator);
        tv_state = (TextView) findViewById(R.id.tv_state);
        iv_seal = (ImageView) findViewById(R.id.img_seal);
        mListView_Info = (ListView) findViewById(R.id.approval_Info);
        lv_flow = (NoScrollListView) findViewById(R.id.approval_flow_list);
        jiezhishijian_tv = (TextView) findViewById(R.id.jiezhishijian_tv);
        tv_workproject = (TextView) findViewById(R.id.tv_workproject);
        textview_arrow = (TextView) findViewById(R.id.textview_arrow);
        project_container_ll = (LinearLayout) findViewById(R.id.project_container_ll);
        rl_change_project = (RelativeLayout) findViewById(R.id.rl_change_project);
        project_rl = (RelativeLayout) findViewById(R.id.project_rl);

        // The personal version hides the whole work-item section.
        if (PersonalConfig.getInstance().isPersonalVersion()) {
            project_rl.setVisibility(View.GONE);
        }

        rl_change_project.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps before the first load finishes are ignored, because the current project
                // list comes from info.
                if (info == null) {
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(context, MultitreeActivity.class);
                // Passes the current projects to the picker; the selection comes back in
                // onActivityResult under request code 6000.
                intent.putParcelableArrayListExtra("projects", info.getProjectInfos());
                ((Activity) context).startActivityForResult(intent, 6000);
            }
        });
    }

    /**
     * 抄送人
     */
    private void initGridView() {
        gv_chaosong = (NoScrollGridView) findViewById(R.id.gv_chaosongren);
        gv_list = new ArrayList<Object>();
        gvAdapter = new CommonObjectAdapter(gv_list);
        gvAdapter.setCommonAdapterCallBack(new CommonObjectAdapter.CommonAdapterCallBack() {

            @Override
            public View getItemView(List<Object> listT, int position, View convertView,
                                    ViewGroup parent) {
                ViewHolder holder;
                // Reuses recycled cells through the ViewHolder stored in the tag, so inflation
                // happens only for new cells.
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = getLayoutInflater().inflate(R.layout.item_gridview_chaosong, null);
                    holder.leader = (TextView) convertView.findViewById(R.id.tv_name_leader);
                    holder.tv = (TextView) convertView.findViewById(R.id.tv_name_chaosongitem);
                    holder.img = (RoundedImageView) convertView.findViewById(R.id.img_head_chaosongitem);

                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                UserInfoImpl userInfo = (UserInfoImpl) listT.get(position);
                Drawable mDefaultAvator;
                // Sex code 2 picks the female default, 1 the male default, and anything else the
                // neutral placeholder shown while loading or on failure.
                if (userInfo.getSex() == 2) {
                    mDefaultAvator = defaultAvatorWoman;
                } else if (userInfo.getSex() == 1) {
                    mDefaultAvator = defaultAvatorMan;
                } else {
                    mDefaultAvator = defaultNull;
                }

                ImageFetcher mImageFetcher = ImageFetcherFectory.getHttpImageFetcher(MyApprovalDetilActivity.this);
                // Requests a 64x64 image from HTTP_BASE with ".90.png" appended to the user's
                // avatar key.
                ImageFetcherParam param = new ImageFetcherParam(64, 64, userInfo.getAvatar() + ".90.png", ImageFetcherFectory.HTTP_BASE);

                mImageFetcher.loadImage(param, holder.img, mDefaultAvator);

                holder.tv.setText(userInfo.getUserName());
                // isleader is set in onPostExecute when the user matches a department head; the
                // badge stays INVISIBLE rather than GONE so the cells keep the same layout.
                if (userInfo.isleader) {
                    holder.leader.setVisibility(View.VISIBLE);
                } else {
                    holder.leader.setVisibility(View.INVISIBLE);
                }
                return convertView;

            }

            class ViewHolder {
                RoundedImageView img;
                TextView tv;
                TextView leader;
            }

        });
        // The list is still empty here; the grid is filled after the first load completes.
        gvAdapter.notifyDataSetChanged();
    }

    private void initEnve() {
        mHeader.getButtonPrev().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disables the back button before finishing, so repeated taps during the exit
                // animation do nothing.
                mHeader.getButtonPrev().setEnabled(false);
                finish();
                overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
            }
        });

        gv_chaosong.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(
                    AdapterView<?> parent, View view, int position, long id) {
                // position maps straight into gv_list, the same list the adapter displays.
                UserInfoImpl userInfo = (UserInfoImpl) gv_list.get(position);
                int userId = userInfo.getUserId();
                Intent intent = new Intent();
                // 判断userId 是否等于登陆用户Id 如果等于，进入个人信息页面
                int myId = XmppManager.getInstance().getUserId();

                MainType mainType = MainType.getObj();
                // Tapping yourself sends the "mos.action.goto.personal" broadcast and then opens
                // MainActivity, instead of a profile page.
                if (myId == userId) {
                    intent.setAction("mos.action.goto.personal");
                    mContext.sendBroadcast(intent);
                    intent.setClass(mContext, MainActivity.class);
                    mContext.startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
                } else {
                    // For other users, the profile screen depends on the MainType flags. They are
                    // checked in this order and the first match wins; otherwise
                    // PersonalDetailActivity is used.
                    if (mainType.isCommunity()) {
                        intent.setClass(mContext, CmtPersonalDetailActivity.class);
                    } else if (mainType.isCorporateClub() || mainType.isCorporateClubYiSuo()) {
                        intent.setClass(mContext, CorpPersonalDetailActivity.class);
                    } else if (mainType.isJinpu_xueYuan()) {
                        intent.setClass(mContext, XueYuanPersonalDetailActivity.class);
                    } else if (mainType.isJinpu_qiyexinxiku()) {
                        intent.setClass(mContext, QiYeXinXiPersonalDetailActivity.class);
                    } else {
                        intent.setClass(mContext, PersonalDetailActivity.class);
                    }
                    intent.putExtra("MOS_PERSONAL_DETAIL_USER_ID", userId);
                    mContext.startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
                }
            }
        });
    }

    /**
     * 处理工作事项选择结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return from the project picker is handled here.
        if (resultCode == RESULT_OK && requestCode == 6000) {
            ArrayList<TaskProjectInfo> projectInfos = data.getParcelableArrayListExtra("projects");

            // If the picker returns nothing, projectid keeps its previous value and the post below
            // is still sent.
            if (projectInfos != null && projectInfos.size() > 0) {
                if (projectInfos.size() == 1) {
                    projectid = projectInfos.get(0).getProjectid();
                } else {
                    // Joins ids with commas and no trailing separator; for example, picks a, b and
                    // c give "a,b,c".
                    StringBuffer sb = new StringBuffer();
                    for (int j = 0; j < projectInfos.size(); j++) {
                        if (j == 0) {
                            sb.append(projectInfos.get(j).getProjectid());
                        } else {
                            sb.append(",").append(projectInfos.get(j).getProjectid());
                        }
                    }

                    projectid = sb.toString();
                }
            }

            // Sends the approval id and the joined project ids. The screen changes only when the
            // JSON result is greater than 0.
            NetManager netManager = new NetManager(context);
            String url = "/Flow/EditProjectJson";
            HashMap<String, String> params = new HashMap<>();
            params.put("id", "" + workid);
            params.put("projectIds", "" + projectid);
            netManager.post("", url, params, new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                    if (res.getResult() > 0) {
                        Toast.makeText(context, res.getMessage(), Toast.LENGTH_LONG).show();
                        // Resets the label and rebuilds the project rows from info after storing
                        // the new selection, so the screen matches what was saved.
                        tv_workproject.setText("工作事项:  ");
                        project_container_ll.removeAllViews();
                        if (projectInfos != null) info.setProjectInfos(projectInfos);
                        List<TaskProjectInfo> shown = info.getProjectInfos();
                        for (int i = 0; shown != null && i < shown.size(); i++) {
                            TaskProjectInfo p = shown.get(i);
                            addProjectView(p, project_container_ll, i + 1);
                        }
                    }
                }
            });
        }
    }

    /**
     * Inflates one tappable row per work item and appends it to the given container.
     */
    private void addProjectView(final TaskProjectInfo projectInfo, LinearLayout project_container_ll, int index) {
        RelativeLayout project_rl = (RelativeLayout) View.inflate(context, R.layout.activity_worktask_detail_project_item, null);
        TextView tvProjectTitle = (TextView) project_rl.findViewById(R.id.tv_project_title);
        tvProjectTitle.setText(projectInfo.getProjecttitle());
        project_rl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Outside the personal version, a tap opens the work-item detail page through
                // ToWx, with the project's category id and project id in the path.
                if (!PersonalConfig.getInstance().isPersonalVersion()) {
                    String path = "/pages/cms/taskmatters/matters-detail?isAppJump=1&categoryId=" + projectInfo.getCategoryid() + "&projectId=" + projectInfo.getProjectid();
                    ToWx.getInstance(mContext).go("taskMatterDetail", path, null);
                }
            }
        });

        project_container_ll.addView(project_rl);
    }

    private void initData() {
        int myId = XmppManager.getInstance().getUserId();
        // The creator's avatar opens a profile only when the creator is someone else and has a
        // positive id.
        if (myId != createUserid && createUserid > 0) {
            iv_avator.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setClass(MyApprovalDetilActivity.this, PersonalDetailActivity.class);
                    intent.putExtra("MOS_PERSONAL_DETAIL_USER_ID", createUserid);
                    startActivity(intent);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
                }
            });
        }
        tv_workproject.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        if (createUserid == iUserId) {
        }
        // The creator name and avatar come from Intent extras, so they show before the network
        // load finishes.
        tv_user.setText(createusername);
        Drawable mDefaultAvator = getResources().getDrawable(R.drawable.sex_null);
        ImageFetcherFectory.getHttpImageFetcher(this);

        // With no avatar key, the neutral drawable is shown and the method returns without any
        // network load.
        if (avatar == null || avatar.trim().equals("")) {
            iv_avator.setImageDrawable(mDefaultAvator);
            return;
        }
        ImageLoader imageLoader = ImageLoader.getInstance();
        // EXACTLY_STRETCHED scales the downloaded bitmap to fill the rounded view.
        DisplayImageOptions options = new DisplayImageOptions.Builder().
                imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
        // Builds the same HTTP_BASE + avatar + ".90.png" address as the CC grid, loaded here
        // through ImageLoader.
        imageLoader.displayImage(ImageFetcherFectory.HTTP_BASE + avatar + ".90.png", iv_avator, options, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                // On a failed load, falls back by sex: 2 woman, 1 man, otherwise neutral.
                if (sex == 2) {
                    iv_avator.setImageDrawable(mContext.getResources().getDrawable(R.drawable.sex_woman_default));
                } else if (sex == 1) {
                    iv_avator.setImageDrawable(mContext.getResources().getDrawable(R.drawable.sex_man_default));
                } else {
                    iv_avator.setImageDrawable(mContext.getResources().getDrawable(R.drawable.sex_null));
                }
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {

            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(mRefreshBroadcastReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 加载申请单详情
     */
    private class LoadApprovalWorkDetil<T> extends AsyncTask<String, Void, List<T>> {

        /**
         * Replaced by the server's error text when the reply is an error IQ; otherwise it keeps
         * the default text.
         */
        String erorrmsg = "加载错误";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only warns when offline; doInBackground still runs, and a failed load then closes
            // the screen in onPostExecute.
            XmppManager xmpp = XmppManager.getInstance();
            if (!xmpp.isConnected() || !xmpp.isAuthenticated()) {
                Toast.makeText(mContext, "服务器已断开连接!", Toast.LENGTH_SHORT).show();
            }
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(List<T> result) {
            // A null or empty result closes the activity. This covers no connection, a reply
            // timeout, an error reply or an exception while sending.
            if (result == null || result.size() <= 0) {
                finish();
            } else {
                // Reparses the deadline with Util.DATE_FORMAT to show only the date; if parsing
                // fails, the raw string is shown instead.
                if (replyTime != null) {
                    try {
                        Date d = Util.DATE_FORMAT.parse(replyTime);
                        jiezhishijian_tv.setText("截止时间:" + Util.DATE_FORMAT_DATE.format(d));
                    } catch (Exception e) {
                        jiezhishijian_tv.setText("截止时间:" + replyTime);
                        e.printStackTrace();
                    }
                }

                List<MyApplyWorkDetailInfo> mList = (List<MyApplyWorkDetailInfo>) result;
                // Only the first item of the reply is used. Withdrawn or approved requests hide
                // the work-item change row.
                info = mList.get(0);
                //已撤回和通过的不能修改工作事项
                if (info != null && (info.getStatus() == CANCEL || info.getStatus() == AGREE)) {
                    rl_change_project.setVisibility(View.GONE);
                }

                if (mList != null && mList.size() > 0) {
                    detilFieldList.clear();
                    // Pending and unknown states show the server's status text; the other states
                    // get fixed labels and colours.
                    StateType stateType = getTypeName(info.getStatus(), info.getStatustext());
                    tv_state.setTextColor(mContext.getResources().getColor(stateType.color));
                    tv_state.setText(stateType.name);
                    // A stamp image appears only for approved or refused requests and is hidden
                    // for every other state.
                    if (info.getStatus() == AGREE) {
                        iv_seal.setVisibility(View.VISIBLE);
                        iv_seal.setImageResource(R.drawable.seal_pass);
                    } else if (info.getStatus() == REFUSE) {
                        iv_seal.setVisibility(View.VISIBLE);
                        iv_seal.setImageResource(R.drawable.seal_refuse);
                    } else {
                        iv_seal.setVisibility(View.GONE);
                    }

                    state = info.getStatus();
                    // Only the creator may change work items, so the change row is hidden for
                    // everyone else.
                    if (XmppManager.getInstance().getUserId() != info.createuserid) {
                        rl_change_project.setVisibility(View.GONE);
                    }

                    // 绑定字段列表
                    bindFieldList(info.getFieldList());
                    // 审批编号
                    DetilItem item = new DetilItem();
                    // The approval number goes in at index 0 after bindFieldList has appended the
                    // form fields, and the attachment row goes last.
                    item.title = "审批编号";
                    item.value = workstr;
                    detilFieldList.add(0, item);
                    // The attachment row is built from the request's own attachment ids through
                    // LoadAttachments.loadLocalAtts.
                    taskAtts = LoadAttachments.loadLocalAtts(info.getAttachment());
                    DetilItem item1 = new DetilItem();
                    item1.title = "附件";
                    item1.atts = taskAtts;
                    detilFieldList.add(item1);
                    mDetilAdapter.setList(detilFieldList);
                    mDetilAdapter.notifyDataSetChanged();

                    //插入工作事项view
                    project_container_ll.removeAllViews();
                    // Clears and re-adds the project rows, so repeated loads do not duplicate
                    // them.
                    if (info.getProjectInfos() != null)
                        for (int i = 0; i < info.getProjectInfos().size(); i++) {
                            TaskProjectInfo p = info.getProjectInfos().get(i);
                            addProjectView(p, project_container_ll, i + 1);
                        }

                    // 抄送人
                    IUserProvider userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
                    // informuserids is a comma-separated list of user ids that is resolved against
                    // the local user database.
                    String informUserIds = info.getInformuserids();

                    ArrayList<PersonInfo> leasers = DepartHeadUsers.getInstance().getLeadersUsers();
                    if (informUserIds != null && informUserIds.length() > 0) {

                        // Empty pieces are skipped, ids are de-duplicated with the userids set,
                        // and ids with no local user are dropped; for example, "12,,12,7" shows
                        // users 12 and 7 once each.
                        String[] infos = info.getInformuserids().split(",");
                        UserInfoImpl userInfo;
                        Set<String> userids = new HashSet<String>();
                        gv_list.clear();
                        for (String s : infos) {
                            if (!s.isEmpty()) {
                                userInfo = userProvider.getUserById(Integer
                                        .parseInt(s));
                                if (userInfo != null) {
                                    // Marks a CC user as a leader when their id appears among the
                                    // creator's department heads.
                                    if (leasers != null) {
                                        for (PersonInfo per : leasers) {
                                            if (per.getUserId() == userInfo.getUserId()) {
                                                userInfo.isleader = true;
                                                break;
                                            }
                                        }
                                    }

                                    if (!userids.contains(s)) {
                                        userids.add(s);
                                        gv_list.add(userInfo);
                                    }
                                }
                            }
                        }
                        // The adapter is set again here, after gv_list has been refilled.
                        gv_chaosong.setAdapter(gvAdapter);
                        gvAdapter.notifyDataSetChanged();
                        tvChaosong.setText("抄送人");
                    } else {
                        // With no CC ids, the label shows "无" and the grid keeps whatever it held
                        // before.
                        tvChaosong.setText("抄送人:无");
                    }
                    // 审批流程
                    List<MyApplyWorkChatInfo> noCreateTimeList = new ArrayList<MyApplyWorkChatInfo>();
                    List<MyApplyWorkChatInfo> haveCreateTimeList = new ArrayList<MyApplyWorkChatInfo>();
                    List<MyApplyWorkChatInfo> mlistchat = info.getChatList();
                    boolean isWait = false;
                    boolean isMySelfShenQingRen = false;

                    for (MyApplyWorkChatInfo personInfo : mlistchat) {
                        if (personInfo.getType() == 5) {//沟通，跟随其他流程一起排序,其他流程是固定的
                            haveCreateTimeList.add(personInfo);
                        } else {
                            noCreateTimeList.add(personInfo);
                        }


                        if (leasers != null) {
                            for (PersonInfo p : leasers) {
                                if (personInfo.getUserid() == p.getUserId()) {
                                    personInfo.isleader = true;
                                    break;
                                }
                            }
                        }

                        // isWait becomes true if any entry is marked as the current approver
                        // (iswait == 1).
                        if (personInfo.getIswait() == 1) {
                            //iswait  当前审批人标志 1是，0为否
                            isWait = true;
                        }

                        // isMySelfShenQingRen is true when the viewer appears in the flow with an
                        // identity containing "申请人".
                        if (personInfo.getUserid() == iUserId && personInfo.getIdentity() != null && personInfo.getIdentity().contains("申请人")) {
                            //审批我申请的
                            isMySelfShenQingRen = true;
                        }
                    }
                    ListSort(haveCreateTimeList);
                    // The chat list is rewritten in place: fixed entries first, then the
                    // time-sorted type-5 entries.
                    mlistchat.clear();
                    mlistchat.addAll(noCreateTimeList);
                    mlistchat.addAll(haveCreateTimeList);

                    mFlowAdapter.setList(mlistchat);
                    mFlowAdapter.setState(state);
                    mFlowAdapter.notifyDataSetChanged();
                    // 底部按钮编辑工具

                    TaskInfoImpl taskInfo = converToTaskInfoImpl(info.getAttachment());

                    // The fragment gets the two role flags, the task and the detail in a Bundle.
                    Bundle b = new Bundle();
                    b.putSerializable("taskInfo", taskInfo);
                    b.putBoolean("isWait", isWait);
                    b.putBoolean("isMySelfShenQingRen", isMySelfShenQingRen);
                    b.putSerializable("workDetail", info);
                    buttonToolsFragment = ButtonToolsFragment.newInstanceFragment(info);
                    buttonToolsFragment.setArguments(b);
                    FragmentTransaction ft = fmanger.beginTransaction();
                    ft.replace(R.id.toolbar_layout_bottom, buttonToolsFragment);
                    // commitAllowingStateLoss lets the swap happen even if this async callback
                    // runs after the activity state was saved.
                    ft.commitAllowingStateLoss();
                }
            }
            super.onPostExecute(result);
            // After a rebuild, the scroll view is moved back to the top.
            if (sv.getScaleY() > 0) {
                sv.scrollTo(0, 0);
            }
        }

        /**
         * Builds content with one "title:value" line per row, using "无" for empty values and
         * skipping the attachment row. For example, rows 审批编号=A1 and 金额 empty give
         * "审批编号:A1\n金额:无\n".
         */
        private TaskInfoImpl converToTaskInfoImpl(String attids) {
            TaskInfoImpl taskInfo = new TaskInfoImpl();
            if (createusername != null) {
                taskInfo.setTitle(String.format("来自审批:%s", stype));
            }
            StringBuffer sb = new StringBuffer();
            for (DetilItem item : detilFieldList) {
                if (!"附件".equals(item.title))
                    sb.append(item.title + ":" + (Util.isNullOrEmpty(item.value) ? "无" : item.value) + "\n");
            }
            taskInfo.setContent(sb.toString());// taskContent
            // The raw attachment id string is kept as the task's media string.
            taskInfo.setMediaStr(attids);
            return taskInfo;
        }

        @Override
        protected void onCancelled(List<T> result) {
            // Stops any reply wait still in progress when the task is cancelled.
            if (collector != null) {
                collector.cancel();
            }
            super.onCancelled(result);
        }

        @Override
        protected List<T> doInBackground(String... params) {
            List<T> result = null;
            XmppManager xmpp = XmppManager.getInstance();
            // Called before the connected and authenticated check below.
            xmpp.xmppPreExecute(new XmppParams());

            if (xmpp.isConnected() && xmpp.isAuthenticated()) {
                XMPPConnection connection = xmpp.getConnection();
                IQ response = null;
                // The request carries isgetdetail=1 and the workid inside a ReviewMainIconPacket.
                ReviewMainIconPacket mpacket = new ReviewMainIconPacket();
                MyApplyWorkDetailInfo mInfo = new MyApplyWorkDetailInfo();
                mInfo.setIsgetdetail(1);
                mInfo.setWorkid(workid);
                mpacket.addItem(mInfo);
                try {
                    // The collector is created before sending and filters on the packet id, so the
                    // reply cannot arrive unseen.
                    collector = connection.createPacketCollector(new PacketIDFilter(mpacket.getPacketID()));
                    connection.sendPacket(mpacket);
                    // Waits up to Smack's reply timeout; a timeout returns null, which is handled
                    // like a failure below.
                    response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The collector is cancelled whether the reply arrived or not.
                    if (collector != null) {
                        collector.cancel();
                    }
                }

                // A missing or error reply leaves result null; for an error, the server's message
                // goes into erorrmsg.
                if (response == null || response.getType() == IqType.ERROR) {
                    if (response != null) {
                        erorrmsg = response.getError().getMessage();
                    }
                    result = null;
                } else {
                    mpacket = (ReviewMainIconPacket) response;
                    MyApplyWorkDetailInfo info = (MyApplyWorkDetailInfo) mpacket.getItems().get(0);
                    // Stored for onPostExecute, which formats it into the deadline text.
                    replyTime = info.deadline;

                    String atts = info.getAttachment();

                    List<MyApplyWorkChatInfo> mlistchat = info.getChatList();
                    // Adds each flow entry's attachment ids to the request's list without
                    // duplicates. For example, "3,5" plus "5,8" gives "3,5,8".
                    for (MyApplyWorkChatInfo wc : mlistchat) {
                        if (!TextUtils.isEmpty(wc.getAttachment())) {
                            String[] att = wc.getAttachment().split(",");
                            for (String s : att) {
                                if (!TextUtils.isEmpty(s)) {
                                    if (atts == null) atts = "";
                                    //防止附件id重复
                                    if (!("," + atts + ",").contains("," + s + ",")) {
                                        if (atts.length() > 0)
                                            atts += ",";
                                        atts += s;
                                    }
                                }
                            }
                        }
                    }

                    // Loads the combined attachment ids for this workid over the same connection
                    // and collector.
                    LoadAttachments.loadRemoteAtts(collector, connection, atts, info.getWorkid());
                    result = ((List<T>) mpacket.getItems());
                }
            }
            return result;
        }
    }

    /**
     * 绑定字段列表
     */
    private void bindFieldList(List<MyApplyWorkDatilField> listInfo) {
        // Each server field becomes a DetilItem and is appended in server order.
        for (MyApplyWorkDatilField info : listInfo) {
            DetilItem item = new DetilItem();
            item.title = info.getTitle();
            item.value = info.getValue();
            // A field whose value is exactly "删除" is left out of the list.
            if (!TextUtils.isEmpty(item.value) && item.value.equals("删除")) continue;
            item.describe = info.getDescribe();
            item.detail = info.getDetail();
            item.isrequired = info.getIsrequired();
            item.layout = info.getLayout();
            item.size = info.getSize();
            item.type = info.getType();

            item.subtype = info.getSubtype();
            item.options = info.getOptions();
            item.canelse = info.getCanelse();
            item.optionlayout = info.getOptionlayout();
            item.isreadonly = info.getIsreadonly();
            item.sort = info.getSort();
            detilFieldList.add(item);
        }
    }

    /**
     * Label and colour resource pair used to draw the status text.
     */
    public class StateType {
        public String name;
        public int color;

        public StateType(String name, int color) {
            this.name = name;
            this.color = color;
        }
    }

    /**
     * Maps a status code to its label and colour. The second parameter is the server's status
     * text, used for pending (0) and unknown codes.
     */
    public StateType getTypeName(int type, String context) {
        StateType type1;
        switch (type) {
            case APPROVALING:
                type1 = new StateType(context, R.color.subtitle);
                break;
            case AGREE:
                type1 = new StateType("已通过", R.color.lightgreen2);
                break;
            case REFUSE:
                type1 = new StateType("已拒绝", R.color.light_red);
                break;
            case CANCEL:
                type1 = new StateType("已撤销", R.color.subtitle);
                break;
            default:
                type1 = new StateType(context, R.color.subtitle);
                break;
        }
        return type1;
    }

    /**
     * Sorts in place, ascending by create time in "yyyy-MM-dd HH:mm:ss" format.
     */
    private static void ListSort(List<MyApplyWorkChatInfo> list) {
        Collections.sort(list, new Comparator<MyApplyWorkChatInfo>() {
            @Override
            public int compare(MyApplyWorkChatInfo o1, MyApplyWorkChatInfo o2) {
                int ret = 0;
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    // A missing create time is written back into the entry as a far-future time,
                    // so such entries sort after all dated ones.
                    if (o1.getCreatetime() == null) {
                        o1.setCreatetime("9999-01-01 23:59:59");
                    }
                    if (o2.getCreatetime() == null) {
                        o2.setCreatetime("9999-01-01 23:59:59");
                    }
                    // If parsing fails, the exception is caught and the pair compares as equal
                    // (0).
                    Date dt1 = formatter.parse(o1.getCreatetime());
                    Date dt2 = formatter.parse(o2.getCreatetime());
                    if (dt1.getTime() > dt2.getTime()) {
                        ret = 1;
                    } else if (dt1.getTime() < dt2.getTime()) {
                        ret = -1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return ret;
            }
        });
    }
}
