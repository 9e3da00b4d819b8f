/*
 * Shows one ticket's details and its appeal thread, and lets the user file or add an appeal.
 * onCreate reads the ticket id, state, list position and owner from the intent, builds the views,
 * then starts LocalTicketDetailTask to read the ticket from the local database and fill the header
 * fields. Unless the ticket is still NEW it also starts LoadAppealDetailTask, which sends an XMPP
 * request bounded by a time window and then reads a page of appeals from the local database into
 * the adapter. ApplealContentTask sends an appeal as an IQ SET, marks the stored ticket APPEALING
 * and reloads the list. The tasks share ticketInfoImpl, maxTime, minTime and isFrist, and
 * setActivityResult reports the final state to the caller when the page closes.
 */
package com.cms.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.adapter.MyTicketAppealAdapter;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.dialogfragment.DialogEditTow;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.DbResult;
import com.cms.db.ITicketAppealProvider;
import com.cms.db.ITicketProvider;
import com.cms.db.IUserProvider;
import com.cms.db.model.TicketAppealInfoImpl;
import com.cms.db.model.TicketInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.TicketAppealPacket;
import com.cms.xmpp.packet.model.PenaltyType;
import com.cms.xmpp.packet.model.TicketAppealInfo;
import com.cms.xmpp.packet.model.TicketAppealState;
import com.cms.xmpp.packet.model.TicketState;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 我的罚单详情页面
 * ClassName:MyTicketDetailActivity
 */
@Deprecated
public class MyTicketDetailActivity extends BaseFragmentActivity{
    /**
     * Shows the ticket state as text; it stays enabled only for a NEW ticket owned by the current
     * user.
     */
    private Button appeal_iv_btn;
    private TextView ticketOrder_tv;
    private TextView tickdate_tv;
    private TextView tickreson_tv;
    private TextView tickdata_tv;
    private PullToRefreshListView appeals_lv;
    private ProgressBar loading_appealContent_progressbar;
    /**
     * Holds the appeals shown in appeals_lv; the pull-up branch reads its last item to find the
     * paging boundary.
     */
    private MyTicketAppealAdapter ticketAppealAdapter;
    /**
     * Both task references are kept so onDestroy can cancel whichever request is still running.
     */
    private LoadAppealDetailTask loadAppealDetailTask;
    private ApplealContentTask appealContentTask;

    private Context context;
    private UIHeaderBarView mHeader;

    /**
     * Key for every database lookup and packet on this page; defaults to 0 when the extra is
     * absent.
     */
    private int ticketId;
    private int appealState;

    /**
     * List row this ticket came from, returned unchanged in the activity result so the caller can
     * update that row.
     */
    private int position;
    /**
     * Forwarded in the result; when true, leaving the page also sends a refresh broadcast.
     */
    private boolean isNeedListRefresh = false;

    /**
     * State as passed by the list page (0 if absent); it decides which controls initView shows,
     * and the adapter gets the same value.
     */
    private int ticketState;
    private RelativeLayout ticketappeal_all_contater;
    private int iSelfUserId;// 自己的UserId
    private int userId;// 查询对象的UserId

    /**
     * Set to the appeal built by the last successful submission.
     */
    private TicketAppealInfoImpl appealInfoImpl;
    /**
     * Null until LocalTicketDetailTask finishes; ApplealContentTask changes its state and writes
     * it back, and setActivityResult prefers its state over the intent value.
     */
    private TicketInfoImpl ticketInfoImpl;

    /**
     * 数据刷新类型
     */
    private final String REFRESH_TYPE_DOWN = "down";
    /**
     * Pull-up loads rows beyond the oldest shown one; pull-down uses REFRESH_TYPE_DOWN to replace
     * the list with the newest page.
     */
    private final String REFRESH_TYPE_UP = "up";

    // 分页查询，每页条数
    private int pageSize = 10;
    // 分页查询起始时间
    private String minTime;
    /**
     * minTime is the create date of the adapter's last row (pull-up bound); maxTime is the newest
     * stored appeal time for this ticket, or the ticket's own create date when none is stored
     * (pull-down bound).
     */
    private String maxTime;
    /**
     * True when no appeal of this ticket was stored locally, so the first local page is read
     * without a time bound.
     */
    private boolean isFrist;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myticket_detail);
        context = this;

        Intent intent = getIntent();
        ticketId = intent.getIntExtra("ticketId", 0);
        appealState = intent.getIntExtra("appealState", 0);
        position = intent.getIntExtra("position",0);
        isNeedListRefresh = intent.getBooleanExtra("isNeedListRefresh",false);

        userId = XmppManager.getInstance().getUserId();
        // 获取罚单状态（从罚单列表页面获取的）
        ticketState = intent.getIntExtra("ticketState",0);

        //判断是否为自己的申诉
        iSelfUserId = XmppManager.getInstance().getUserId();
        // When the extra is missing, userId falls back to the current user's id, so the ticket
        // counts as the user's own.
        userId = getIntent().getIntExtra(MyTicketListActivity.TICKET_USERID, iSelfUserId);

        // initView must run first because it assigns mHeader, which initEvent uses.
        initView();
        initEvent();

        //查询设置罚单详情
        LocalTicketDetailTask localTk = new LocalTicketDetailTask();
        // Runs in the background; the text fields are filled only in onPostExecute, after the
        // ticket row has been read.
        localTk.load();

        //如果不是未提交的，加载申述信息
        int ticknew = TicketState.getValue(TicketState.NEW);
        // A NEW ticket has no appeals yet, so nothing is loaded and initView hides the appeal
        // container.
        if(ticketState != ticknew){
            loadAppealDetailTask = new LoadAppealDetailTask();
            loadAppealDetailTask.load(REFRESH_TYPE_DOWN);
        }
    }

    private void initView(){
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        appeal_iv_btn = (Button) findViewById(R.id.myticket_appeal_iv_btn);
        ticketOrder_tv = (TextView) findViewById(R.id.ticketOrder_tv);
        tickdate_tv = (TextView) findViewById(R.id.tickdate_tv);
        tickreson_tv = (TextView) findViewById(R.id.tickreson_tv);
        tickdata_tv = (TextView) findViewById(R.id.tickdata_tv);
        appeals_lv = (PullToRefreshListView) findViewById(R.id.appeals_lv);
        loading_appealContent_progressbar = (ProgressBar) findViewById(R.id.loading_appealContent_progressbar);
        ticketappeal_all_contater = (RelativeLayout)findViewById(R.id.ticketdetail_appeal_all_container);
        ticketAppealAdapter = new MyTicketAppealAdapter(this);

        // The adapter needs the list view, the viewed user's id and the ticket state to decide how
        // each row is drawn.
        ticketAppealAdapter.setAppeals_lv(appeals_lv);
        ticketAppealAdapter.setUserId(userId);
        ticketAppealAdapter.setTicketState(ticketState);

        // BOTH enables pull-down for the newest page and pull-up for more rows.
        appeals_lv.setMode(PullToRefreshBase.Mode.BOTH);
        appeals_lv.setAdapter(ticketAppealAdapter);
        appeals_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Each pull creates a new task because an AsyncTask instance can be executed only
                // once.
                loadAppealDetailTask = new LoadAppealDetailTask();
                loadAppealDetailTask.load(REFRESH_TYPE_DOWN);
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                loadAppealDetailTask = new LoadAppealDetailTask();
                loadAppealDetailTask.load(REFRESH_TYPE_UP);
            }
        });

        //判断申诉按钮状态和内容
        if(ticketState == TicketState.getValue(TicketState.NEW)){// 如果是未提交的，申述文本不显示
            // A NEW ticket has no appeal text to show, so the whole appeal area is hidden.
            ticketappeal_all_contater.setVisibility(View.GONE);
            // Another user's NEW ticket: the button is disabled and no header action is shown.
            if(userId!=iSelfUserId){//非自己申诉，不可点击
                appeal_iv_btn.setEnabled(false);
            } else{//自己的申述，可点击
                // The header action opens the appeal dialog via onButtonLastClick.
                mHeader.getButtonLast().setVisibility(View.VISIBLE);
                mHeader.setButtonLastText("申诉");
            }

        } else{// 申诉按钮名称和申诉页按钮名称根据状态改变
            // For any submitted ticket the button only displays the status; states other than the
            // three below keep the layout's text.
            appeal_iv_btn.setEnabled(false);
            int ticketStateExe = TicketState.getValue(TicketState.EXECUTED);
            int ticketStateRev = TicketState.getValue(TicketState.REVOCATION);
            int ticketStateAppeal = TicketState.getValue(TicketState.APPEALING);

            if(ticketState  == ticketStateExe){
                appeal_iv_btn.setText("已处罚");
            }else if(ticketState == ticketStateRev){
                appeal_iv_btn.setText("不处罚");
            }else if(ticketState == ticketStateAppeal){
                appeal_iv_btn.setText("申诉中");
            }

            // Only the owner of the ticket gets the header action for adding a further appeal.
            if(userId == iSelfUserId){
                mHeader.getButtonLast().setVisibility(View.VISIBLE);
                mHeader.setButtonLastText("追加申诉");
            }
        }
    }

    /**
     * 初始化事件
     */
    private void initEvent() {
        // The header's back button repeats onBackPressed: set the result, finish, then play the
        // closing animation.
        mHeader
                .setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

                    @Override
                    public void onButtonPrevClick(View v) {
                        setActivityResult();
                        MyTicketDetailActivity.this.finish();
                        MyTicketDetailActivity.this.overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
                    }

                    @Override
                    public void onButtonNextClick(View v) {

                    }

                    @Override
                    public void onButtonLastClick(View v) {
                        // The same dialog serves both the first appeal and later ones; which
                        // appeal is edited comes from the adapter.
                        showEditDialog();
                    }
                });
    }

    /**
     * 显示申诉对话框
     */
    public void showEditDialog() {
        // 填写回复
        DialogEditTow.getInstance("罚单申诉", null, "0",
                new DialogEditTow.OnSubmitClickListener() {

                    @Override
                    public void onSubmitClick(String content1, String content2) {
                        // The first field is the appeal text and must not be blank.
                        if (null == content1 || content1.toString().trim().equals("")) {
                            DialogUtils.showTips(((Activity)MyTicketDetailActivity.this.context).getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error,"内容不能为空");
                            return;
                        }
                        // The second field is the executed percentage and must not be blank.
                        if(null == content2 ||content2.toString().trim().equals("")){
                            DialogUtils.showTips(((Activity)MyTicketDetailActivity.this.context).getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error,"执行百分比不能为空");
                            return;
                        }
                        int iPerents;
                        try {
                            // Non-integer input such as "5.5" throws and becomes -1, so it fails
                            // the range check below.
                            iPerents = Integer.valueOf(content2.toString());
                        } catch (NumberFormatException e) {
                            // 非数字输入按填写不正确处理
                            iPerents = -1;
                        }
                        // Accepts 0 to 100 inclusive: "50" is submitted, "150" or "-1" only shows
                        // the error tip.
                        if (iPerents >=0 && iPerents <= 100) {
                            // A nonzero id from the adapter is placed in the packet; 0 leaves the
                            // packet's appeal id unset.
                            int appealId = ticketAppealAdapter.getAppealId();
                            appealContentTask = new ApplealContentTask();
                            appealContentTask.submit(content1.toString(),content2.toString(), appealId);
                        }else {
                            DialogUtils.showTips(((Activity)MyTicketDetailActivity.this.context).getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error,"申诉百分比填写不正确！");
                        }

                    }
                }).show(getSupportFragmentManager(), "dialogedittow");
    }

    /**
     * 设置罚单详情
     */
    private void setTicketDetailValue() {
        // Must run after ticketInfoImpl is loaded; LocalTicketDetailTask calls it from
        // onPostExecute.
        String reason = ticketInfoImpl.getReason();
        if (!Util.isNullOrEmpty(reason)) {
            // 处理后台的注释
            reason = reason.replace("<!--", "").replace("-->", "");
        }
        tickreson_tv.setText(reason);

        // 处理罚单时间格式
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
        String dtip="";
        if(!Util.isNullOrEmpty(ticketInfoImpl.getCreateDate())){
            try {
                // The stored date carries milliseconds; after parsing, the same formatter is
                // switched to a pattern without them, so only seconds are shown.
                Date date = sdf.parse(ticketInfoImpl.getCreateDate());
                sdf.applyLocalizedPattern("yyyy-MM-dd HH:mm:ss");

                dtip = sdf.format(date);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // If the date is empty or fails to parse, dtip stays empty and the view shows "()".
        tickdate_tv.setText("(" + dtip + ")");



        // 罚单编号
        String ticketOrderStr = context.getResources().getString(R.string.bill_id);
        // The bill_id resource is a format string that receives the ticket id.
        ticketOrder_tv.setText(String.format(ticketOrderStr,ticketInfoImpl.getTicketId()));

        tickdata_tv.setVisibility(View.VISIBLE);
        // Two decimals are always printed: value 200 at 50 percent gives 200 × 50 × 0.01 = 100,
        // shown as "-100.00" plus the unit.
        DecimalFormat df = new DecimalFormat("####0.00");
        // Money penalties get the yuan unit and point penalties get the points unit; any other
        // type leaves the view visible with its previous text.
        if (ticketInfoImpl.getPenalty() == PenaltyType.getValue(PenaltyType.MONEY)) {

            tickdata_tv.setText("-"
                    + df.format((ticketInfoImpl.getValue()*ticketInfoImpl.getExecpercent()*0.01))
                    + "元");
        } else if(ticketInfoImpl.getPenalty() == PenaltyType.getValue(PenaltyType.POINT)){

            tickdata_tv.setText("-"
                    + df.format((ticketInfoImpl.getValue()*ticketInfoImpl.getExecpercent()*0.01))
                    + "分");
        }


    }

    private void setActivityResult(){
        Intent i = new Intent();
        i.putExtra("position",position);
        // Starts from the intent state and switches to the stored ticket's state once it is
        // loaded, so an appeal made here is reported as APPEALING.
        int ticketState =this.ticketState;
        if(ticketInfoImpl != null){
            ticketState = ticketInfoImpl.getTicketState();
        }
        i.putExtra("ticketState", ticketState);
        i.putExtra("isNeedListRefresh",isNeedListRefresh);
        // This must happen before finish(), so both callers invoke it first.
        this.setResult(Activity.RESULT_OK, i);
        // 发送刷新通知
        if (isNeedListRefresh) {
            Intent intent = new Intent();
            intent.setAction("ACTION_REFRESH_NOTIFICATION");
            // The broadcast goes to any receiver of this action string, not only to the caller.
            sendBroadcast(intent);
        }
    }

    @Override
    protected void onDestroy() {
        if (loadAppealDetailTask != null) {
            // cancel(true) interrupts the worker, but the framework calls onCancelled only after
            // doInBackground returns, so it is called here directly to cancel the packet collector
            // right away.
            loadAppealDetailTask.cancel(true);
            loadAppealDetailTask.onCancelled();
        }

        if(appealContentTask != null){
            appealContentTask.cancel(true);
            appealContentTask.onCancelled();
        }
        // super.onDestroy runs last so the tasks are stopped while the activity is still intact.
        super.onDestroy();
    }

    /**
     * 获取下拉的开始时间和结束时间
     */
    private void getPullDownTimes() {
        // 加载最新的数据 时间间隔
        ITicketAppealProvider appealProvider = DBHelper.getInstance().getProvider(ITicketAppealProvider.class);

        // Runs on the worker thread; the time string comes from the appeals stored for this
        // ticket.
        maxTime = appealProvider.getMaxCreateTime(ticketId + "");
        isFrist = false;
        // With no stored appeal, the ticket's create date becomes the lower bound and isFrist
        // makes the next local read unbounded; if the ticket is also missing, maxTime stays null.
        if(maxTime == null){
            ITicketProvider provider = DBHelper.getInstance().getProvider(ITicketProvider.class);
            TicketInfoImpl temp = provider.getTicketById(ticketId);
            if(temp != null){
                maxTime = temp.getCreateDate();
            }
            isFrist = true;
        }
    }

    /**
     * 获取上拉的开始时间和结束时间
     */
    private void getPullUpTimes() {
        // The adapter's last row sets the pull-up bound.
        if (ticketAppealAdapter.getCount() > 0) {
            TicketAppealInfoImpl info = ticketAppealAdapter
                    .getItem(ticketAppealAdapter
                            .getCount() - 1);
            minTime = info.getCreateDate();
        } else {
            // With an empty adapter, minTime keeps its earlier value, which is null if no pull-up
            // has set it yet.
            maxTime = "";
        }
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed finishes the activity.
        setActivityResult();
        super.onBackPressed();
        overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
    }

    /**
     * 向服务器提交新回复或修改回复的AsyncTask类
     */
    class ApplealContentTask extends AsyncTask<String, Void, TicketAppealInfoImpl> {

        /**
         * Shown from onPreExecute until onPostExecute dismisses it.
         */
        private CProgressDialog progressDialog;
        /**
         * Created in doInBackground and also cancelled by onCancelled when onDestroy stops the
         * task.
         */
        private PacketCollector collector;
        /**
         * 0 means the packet carries no appeal id.
         */
        private int appealId = 0;

        /**
         * 提交申诉内容一方法
         *
         * @param appealContent 申诉内容
         * @param dealpercents  执行百分比
         */
        public void submit(String appealContent, String dealpercents,int appealId) {
            this.appealId = appealId;
            // params[0] is the appeal text and params[1] the percentage string, as read by
            // doInBackground.
            executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, appealContent, dealpercents);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new CProgressDialog(MyTicketDetailActivity.this.context, collector);
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(TicketAppealInfoImpl result) {

            progressDialog.dismiss();
            // A non-null result means the server accepted the appeal and the ticket was updated
            // locally.
            if (result != null) {
                DialogUtils.showTips(((Activity)MyTicketDetailActivity.this.context).getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success,"操作成功");
                appeal_iv_btn.setText("申诉中");
                appeal_iv_btn.setEnabled(false);
                loading_appealContent_progressbar.setVisibility(View.GONE);
                ticketappeal_all_contater.setVisibility(View.VISIBLE);
                //加载数据
                loadAppealDetailTask = new LoadAppealDetailTask();
                // Reloads the newest page so the new appeal appears at once.
                loadAppealDetailTask.load(REFRESH_TYPE_DOWN);

                // 如果是自己申诉我获取的回复列表
                if(userId == iSelfUserId){
                    mHeader.setButtonLastText("追加申诉");
                }
            } else{
                DialogUtils.showTips(((Activity)MyTicketDetailActivity.this.context).getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error,"操作失败");
            }

            super.onPostExecute(result);
        }

        @Override
        public void onCancelled() {
            // collector may still be null if the request has not been built yet.
            if (collector != null) {
                collector.cancel();
            }
            super.onCancelled();
        }

        @Override
        protected TicketAppealInfoImpl doInBackground(String... params) {

            String content = params[0];

            XmppManager xm = XmppManager.getInstance();
            // Runs before the connection check; if the connection is not connected and
            // authenticated afterwards, the task returns null and the failure tip is shown.
            xm.xmppPreExecute(new XmppManager.XmppParams());

            if (xm.isConnected() && xm.isAuthenticated()) {
                XMPPConnection conn = xm.getConnection();
                TicketAppealPacket packet = new TicketAppealPacket();
                packet.setType(IQ.IqType.SET);
                TicketAppealInfo appeal = new TicketAppealInfo();
                if(appealId !=0){
                    appeal.setAppealId(appealId);
                }

                appeal.setTicketId(ticketId);
                appeal.setAppealcontent(content);
                appeal.setPercents(params[1]);

                packet.addItem(appeal);

                // The collector is filtered on this packet's id and created before sending, so
                // only this request's reply is taken and it cannot arrive before listening starts.
                collector = conn.createPacketCollector(new PacketIDFilter(packet
                        .getPacketID()));
                IQ response = null;
                try {
                    conn.sendPacket(packet);
                    // Waits at most the Smack reply timeout; on timeout response stays null and
                    // the task reports failure.
                    response = (IQ) collector.nextResult(SmackConfiguration
                            .getPacketReplyTimeout());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The collector is cancelled whether the send succeeded, timed out or threw.
                    if (collector != null) {
                        collector.cancel();
                    }
                }

                // 发送成功后 获取回复，并显示
                if (response != null
                        && response.getType() != IQ.IqType.ERROR) {
                    TicketAppealPacket tpacket = (TicketAppealPacket) response;
                    List<TicketAppealInfo> tickAppealInfos = tpacket.getItems();
                    if(tickAppealInfos != null && tickAppealInfos.size()>0){
                        TicketAppealInfo tickAppealInfo = tickAppealInfos.get(0);

                        TicketAppealInfoImpl impl = new TicketAppealInfoImpl();
                        impl.setAppealId(tickAppealInfo.getAppealId());
                        impl.setContent(content);
                        int applealState = TicketAppealState.getValue(TicketAppealState.APPEAL);

                        impl.setAppealState(applealState);
                        // 申述时间
                        SimpleDateFormat sdf = new SimpleDateFormat(
                                "yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
                        // Local clock time in the same millisecond format that
                        // setTicketDetailValue parses.
                        String appealTime = sdf.format(Calendar.getInstance().getTime());
                        impl.setCreateDate(appealTime);

                        int iUserId = XmppManager.getInstance().getUserId();

                        IUserProvider userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
                        // Name and avatar come from the current user's local record.
                        UserInfoImpl userTemp = userProvider.getUserById(iUserId);

                        // 获取作者头像地址
                        impl.setUserHeadPath(userTemp.getAvatar());
                        impl.setUserName(userTemp.getUserName());
                        impl.setPercents(params[1]);
                        impl.setReplyuserid(Integer.toString(iUserId));
                        //更新到库中
                        ITicketProvider ticketProvider = DBHelper.getInstance().getProvider(ITicketProvider.class);
                        // ticketInfoImpl is changed in place and saved, so setActivityResult later
                        // reports APPEALING.
                        ticketInfoImpl.setAppealState(applealState);
                        ticketInfoImpl.setTicketState(TicketState.getValue(TicketState.APPEALING));
                        ticketProvider.updateTicket(ticketInfoImpl);
                        appealInfoImpl = impl;
                        return impl;
                    }
                }
            }
            return null;
        }
    }

    /**
     * 加载我的罚单申述异步访问类
     *
     */
    class LoadAppealDetailTask extends
            AsyncTask<Void, Void, List<TicketAppealInfoImpl>> {
        /**
         * Chooses the pull-down or pull-up branch in doInBackground, in loadRemoteAppeal and in
         * onPostExecute.
         */
        private String refreshType;

        private PacketCollector collector;

        public void load(String refreshType) {
            this.refreshType = refreshType;
            executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
        }

        @Override
        protected void onPostExecute(List<TicketAppealInfoImpl> result) {
            // Ends the pull animation whatever the result.
            appeals_lv.onRefreshComplete();
            loading_appealContent_progressbar.setVisibility(View.GONE);

            if (result.size() > 0) {

                // Pull-down replaces the adapter's list and shows the container; pull-up appends
                // to it.
                if (refreshType.equals(REFRESH_TYPE_DOWN)) {
                    ticketAppealAdapter.setList(result);
                    ticketAppealAdapter.notifyDataSetChanged();
                    ticketappeal_all_contater.setVisibility(View.VISIBLE);
                } else {
                    ticketAppealAdapter.addAll(result);
                    ticketAppealAdapter.notifyDataSetChanged();
                }
            } else {
                // An empty page hides the container only when nothing at all is shown.
                if (ticketAppealAdapter.getCount() < 1) {
                    ticketappeal_all_contater.setVisibility(View.GONE);
                }
            }

            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            if (collector != null) {
                collector.cancel();
            }
            super.onCancelled();
        }

        @Override
        protected List<TicketAppealInfoImpl> doInBackground(Void... params) {

            List<TicketAppealInfoImpl> tickets = null;
            // Pull-down: find the bound, ask the server for newer rows, then find the bound again
            // so the local read uses its value after the request.
            if (refreshType.equals(REFRESH_TYPE_DOWN)) {
                // 获取下拉的开始时间和结束时间
                getPullDownTimes();

                loadRemoteAppeal(maxTime,null);

                // 获取下拉的开始时间和结束时间
                getPullDownTimes();
                // With no stored appeals the first page is read without a bound; otherwise maxTime
                // bounds it.
                if(isFrist){
                    tickets = loadLocalAppealTickets(1, pageSize, null, null);
                }else {
                    tickets = loadLocalAppealTickets(1, pageSize, maxTime, null);
                }

            } else {
                // 获取上拉的开始时间和结束时间
                getPullUpTimes();

                // Pull-up reads the local page bounded by minTime first.
                tickets = loadLocalAppealTickets(1, pageSize, null, minTime);

                // With fewer than pageSize local rows, e.g. 4 of 10, the server is asked for rows
                // bounded by minTime and the local read is repeated.
                if (tickets == null || tickets.size() < pageSize) {
                    loadRemoteAppeal(null, minTime);

                    getPullDownTimes();

                    tickets = loadLocalAppealTickets(1, pageSize, null, minTime);
                }
            }

            return tickets;
        }

        /**
         * The parameters shadow the fields of the same name; only one of them is sent, depending
         * on refreshType.
         */
        private void loadRemoteAppeal(String maxTime, String minTime) {
            XmppManager xm = XmppManager.getInstance();
            xm.xmppPreExecute(new XmppManager.XmppParams());

            if (xm.isConnected() && xm.isAuthenticated()) {
                XMPPConnection conn = xm.getConnection();
                TicketAppealPacket packet = new TicketAppealPacket();
                // Created before sending so the reply cannot be missed, and stored in the field so
                // onCancelled can cancel it.
                collector = conn.createPacketCollector(new PacketIDFilter(packet
                        .getPacketID()));

                packet.setTicketid(ticketId+"");
                if (refreshType.equals(REFRESH_TYPE_DOWN)) {
                    packet.setMaxTime(maxTime);
                } else {
                    packet.setMinTime(minTime);
                }

                TicketAppealInfo appeal = new TicketAppealInfo();
                // The request carries one empty appeal item.
                packet.addItem(appeal);

                try {
                    conn.sendPacket(packet);
                    IQ response = (IQ) collector
                            .nextResult(SmackConfiguration.getPacketReplyTimeout());

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (collector != null) {
                        collector.cancel();
                    }
                }
            }
        }

        /**
         * Callers always pass page 1; the bounds are copied into a query condition for this
         * ticket.
         */
        public List<TicketAppealInfoImpl> loadLocalAppealTickets(int page, int size,
                                                                 String maxTime, String minTime) {
            ITicketAppealProvider appealProvider = DBHelper.getInstance().getProvider(ITicketAppealProvider.class);
            TicketAppealInfoImpl condition = new TicketAppealInfoImpl();
            condition.setMaxTime(maxTime);
            condition.setMinTime(minTime);
            DbResult<TicketAppealInfoImpl> dbtickInfos = appealProvider
                    .getAllAppeals(page, size,
                            condition,ticketId);

            List<TicketAppealInfoImpl> ticketInfos = dbtickInfos.getList();
            //暂时的年月日时分秒的时间格式
            SimpleDateFormat sdf = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss",Locale.getDefault());

            // 获取用户信息
            IUserProvider userProvider = DBHelper.getInstance().getProvider(
                    IUserProvider.class);
            UserInfoImpl userTemp;

            //时间类型
            long ct = 0;
            //自己的userid
            int iUserId = XmppManager.getInstance().getUserId();
            // For each row: resolve the author, fill author details, and track the current user's
            // newest appeal.
            for (TicketAppealInfoImpl ticketAppealInfoImpl : ticketInfos) {
                //获取回复的userid(如果查询的不是别人的，获取自己的id)
                String replyUserId = ticketAppealInfoImpl.getReplyuserid();
                // A row without a reply user id is treated as the current user's own.
                if(replyUserId != null){
                    userTemp = userProvider.getUserById(Integer.valueOf(replyUserId));
                    // The id is rewritten from the loaded user record.
                    ticketAppealInfoImpl.setReplyuserid(String.valueOf(userTemp.getUserId()));
                }else{
                    userTemp = userProvider.getUserById(iUserId);
                    ticketAppealInfoImpl.setReplyuserid(String.valueOf(userTemp.getUserId()));
                }

                // 最后一条由自己发出的，显示文本编辑按钮
                if(ticketAppealInfoImpl.getReplyuserid() != null){
                    int replyUserid = Integer.parseInt(ticketAppealInfoImpl.getReplyuserid());
                    if(replyUserid == iUserId){
                        try {
                            String createtime = ticketAppealInfoImpl.getCreateDate();
                            // The pattern has no milliseconds; parse(String) reads from the start
                            // and ignores the trailing ".SSS", so two appeals in the same second
                            // compare equal.
                            Date d = sdf.parse(createtime);

                            // ct starts at 0, so the first parsable own row is taken; the strict
                            // ">" keeps the earlier row on equal times.
                            if(d.getTime()> ct){
                                ticketAppealAdapter.setShowEditBtnId(ticketAppealInfoImpl.getAppealId());// 设置编辑按钮可显示的申诉
                                ct = d.getTime();
                            }

                        } catch (ParseException e) {
                            e.printStackTrace();
                        } catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                }

                // 获取作者头像地址
                ticketAppealInfoImpl.setUserHeadPath(userTemp.getAvatar());
                ticketAppealInfoImpl.setUserName(userTemp.getUserName());
                ticketAppealInfoImpl.setSex(userTemp.getSex());
            }

            return ticketInfos;
        }
    }

    /**
     * Reads the ticket row off the main thread, then fills the header views on it.
     */
    class LocalTicketDetailTask extends AsyncTask<Void, Void, Void> {

        public void load() {

            executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
        }

        @Override
        protected void onPostExecute(Void result) {
            // setTicketDetailValue reads ticketInfoImpl, which doInBackground has just set.
            setTicketDetailValue();
            super.onPostExecute(result);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The notification state for this ticket is updated before the ticket row is read.
            NotifyState.update(6, ticketId);

            ITicketProvider ticketProvider = DBHelper.getInstance().getProvider(ITicketProvider.class);
            ticketInfoImpl = ticketProvider.getTicketById(ticketId);
            return null;
        }
    }
}
