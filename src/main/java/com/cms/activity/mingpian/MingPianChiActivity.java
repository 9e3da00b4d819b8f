/*
 * Shows a paged, searchable list of cards fetched from the card pool endpoint, alongside a
 * red-packet panel and several prompt dialogs. onCreate reads the user id and the caller's card
 * extra, builds a footer row, wires the views, then starts the first page load, the red-packet
 * requests and a background power check. loadResults shares isLoading, page, pullType and mkeyword
 * with every list trigger; the triggers wired in initView check isLoading before starting a
 * request. A long press switches the list into a multi-select mode, in which the header and bottom
 * buttons act on the selected rows through OperCardTask. A registered broadcast receiver lets
 * other screens update the agreement flag, a row's favourite state and the red-packet info.
 */
package com.cms.activity.mingpian;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.activity.R;
import com.cms.activity.community_versign.LoadPower;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.mingpian.adapter.MingPianChiAdapter;
import com.cms.activity.mingpian.tasks.MingPianChiRedPacketInfoTask;
import com.cms.activity.mingpian.tasks.OperCardTask;
import com.cms.activity.mingpian.tasks.SendCardToPoolTask;
import com.cms.activity.tasks.GetLoseGratuityUserTask;
import com.cms.adapter.RequestStateAdapter;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.WorkRequestHelpSearchView;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.CardReceivedPacket;
import com.cms.xmpp.packet.PowerPacket;
import com.cms.xmpp.packet.model.CardReceivedInfo;
import com.cms.xmpp.packet.model.CardReceivedsInfo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;

/**
 * 名片池
 */
public class MingPianChiActivity extends BaseFragmentActivity {
    private MingPianChiAdapter mAdapter;
    private PullToRefreshListView listView;
    private ProgressBar loading_progressbar;
    private WorkRequestHelpSearchView searchView;
    private UIHeaderBarView mHeader;
    private GetPowerTask getPowerTask;
    private boolean isLongClicked;
    private RadioGroup bottom_ll;
    RadioButton left_rb;
    RadioButton right_rb;
    RelativeLayout redpacket_rl;
    ImageView redpacket_iv;
    private TextView noResult_tv;
    TextView small_redpacket_tv;
    TextView percent_redpacket_tv;
    /**
     * Footer row (itemType 1) shown after the loaded rows; it is removed before an "up" page is
     * appended and added back afterwards with new text.
     */
    private MingPianChiAdapter.MinpianChiItem loadingItem;
    private int iUserId;

    /**
     * "down" resets to page 1 and replaces the list; "up" requests the next page and appends it.
     */
    private String pullType = "down";
    /**
     * Sent as the "keyboard" query parameter. It starts empty and becomes null after a search is
     * cancelled; loadResults treats both as "no keyword".
     */
    private String mkeyword = "";
    private String url = "/Api/Card/GetCardPoolListJson";
    private boolean isLoading;
    /**
     * Page number for the next request; it is incremented only after a page that returned at least
     * one row.
     */
    private int page = 1;
    private int pageSize = 10;
    /**
     * Request tag that loadResults passes to NetManager.get.
     */
    private String TAG = "loadITEMS";
    /**
     * Ensures that loadResults shows the enter dialog at most once for each instance of this
     * activity.
     */
    private boolean isTouFangMingPian;
    CardReceivedInfo myCardReceivedInfo;
    MingPianChiRedPacketInfoTask.RedPacketInfoBean mRedPacketInfoBean;
    public static final String ACTION_refresh_isEnshrine_state = "ACTION_refresh_isEnshrine_state";
    public static final String ACTION_SHOW_QIANGHONGBAO_DIALOG = "ACTION_qianghongbao_dialog";
    private MingPianChiHongBaoWaWaDialog dialog;

    int lastDownX;
    int lastDownY;
    int lastX;
    int lastY;
    boolean isMove;

    private long mTimeStart;
    /**
     * Seconds left on the red-packet countdown, as reported by the red-packet info. Values above
     * one day are shown as whole days.
     */
    private int mSurplusTime = 0;
    private Timer mTimer;

    CProgressDialog cProgressDialog;
    private BroadcastReceiver mRefreshReceiver;

    public static final String ACTION_refresh_xieyi_state = "ACTION_refresh_xieyi_state";
    public static final String ACTION_refresh_redpacket_info = "ACTION_refresh_redpacket_info";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mp_chi_main);
        // Compared with the first row's user id in loadResults to decide whether to prompt for
        // submitting a card.
        iUserId = XmppManager.getInstance().getUserId();
        // Passed on unchanged to the senior search and card detail screens.
        myCardReceivedInfo = (CardReceivedInfo) getIntent().getSerializableExtra("myCardReceivedInfo");
        loadingItem = new MingPianChiAdapter.MinpianChiItem();
        // itemType 1 tells the adapter to draw this item as the loading or "no more" footer, not
        // as a card.
        loadingItem.itemType = 1;
        // Must run before loadResults, because the network callbacks use mAdapter and the list
        // views created here.
        initView();
        loadResults(pullType);

        loadRedpacketInfos();
        haveRedPacket();
        getPowerTask = new GetPowerTask();
        // Runs on the shared pool so the power lookup does not wait behind other AsyncTasks; its
        // result is stored on the adapter.
        getPowerTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
    }

    private void initView() {

        mHeader = findViewById(R.id.ui_navigation_header);
        listView = findViewById(R.id.ask_detail_container);
        // Pulling stays disabled until the first load finishes; onFinish in loadResults switches
        // the mode to PULL_FROM_START.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        mAdapter = new MingPianChiAdapter(this);
        listView.setAdapter(mAdapter);
        noResult_tv = findViewById(R.id.noResult_tv);
        noResult_tv.setVisibility(View.GONE);
        loading_progressbar = findViewById(R.id.loading_progressbar);
        bottom_ll = findViewById(R.id.bottom_ll);
        searchView = findViewById(R.id.search_bar_sv);
        searchView.setSearchButtonImage(R.drawable.icon_gaojisousuo);
        left_rb = findViewById(R.id.left_rb);
        right_rb = findViewById(R.id.right_rb);
        redpacket_iv = findViewById(R.id.redpacket_iv);
        small_redpacket_tv = findViewById(R.id.small_redpacket_tv);
        percent_redpacket_tv = findViewById(R.id.percent_redpacket_tv);
        redpacket_rl = findViewById(R.id.redpacket_rl);



        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
            @Override
            public void onButtonPrevClick(View view) {
                // In selection mode the back button only leaves that mode and restores the header
                // text, bottom bar and checkboxes; otherwise it closes the screen.
                if (isLongClicked) {
                    isLongClicked = false;
                    mHeader.setButtonNextText("更新名片");
                    bottom_ll.setVisibility(View.GONE);
                    mAdapter.setIsshowcheckedbox(false);
                } else {
                    finish();
                    overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
                }
            }

            @Override
            public void onButtonNextClick(View view) {
                // In selection mode the next button toggles select-all and flips its own label;
                // outside that mode it submits the user's card to the pool.
                if (isLongClicked) {
                    if (!mAdapter.isSelAll()) {
                        mHeader.setButtonNextText("取消全选");
                        mAdapter.selAll(true);
                    } else {
                        mHeader.setButtonNextText("全选");
                        mAdapter.selAll(false);
                    }
                } else {
                    sendMingpian();
                }
            }

            @Override
            public void onButtonLastClick(View view) {
            }
        });
        searchView.setOnSearchListener(new WorkRequestHelpSearchView.OnSearchListener() {

            @Override
            public void onTextChanged(String keyword) {
            }

            @Override
            public void onButtonClick() {

                Intent intent = new Intent(MingPianChiActivity.this, MingPianChiSeniorSearchActivity.class);
                intent.putExtra("myCardReceivedInfo", myCardReceivedInfo);
                intent.putExtra("mRedPacketInfoBean", mRedPacketInfoBean);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
            }

            @Override
            public void onCancel() {
                // Clearing the search sets the keyword to null and reloads from page 1. It is
                // skipped while a request is running, so rows from two requests are not mixed.
                if (!isLoading) {
                    loading_progressbar.setVisibility(View.VISIBLE);
                    mkeyword = null;
                    pullType = "down";
                    mAdapter.clear();
                    mAdapter.notifyDataSetChanged();
                    loadResults(pullType);
                }
            }

        });
        left_rb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLongClicked) {
                    // Favourite action: an empty selection only shows a toast; otherwise type 3 is
                    // sent for the comma-joined ids.
                    String userids = getSelUserIds();
                    if (Util.isNullOrEmpty(userids)) {
                        Toast.makeText(MingPianChiActivity.this, "请至少选择一条记录", Toast.LENGTH_SHORT).show();
                    } else {
                        CardReceivedPacket packet = new CardReceivedPacket();
                        packet.iscardoperate = 1;
                        CardReceivedsInfo cardsInfo = new CardReceivedsInfo();
                        cardsInfo.operateduserids = userids;
                        cardsInfo.type = 3;
                        oper(packet, cardsInfo);
                    }
                }else {
                    // Outside selection mode this button opens the records screen.
                    Intent i = new Intent(MingPianChiActivity.this, MingPianChiJiLuActivity.class);
                    startActivity(i);
                }
            }
        });
        right_rb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLongClicked) {
                    // Submit action: same flow as the favourite button, but with type 1.
                    String userids = getSelUserIds();
                    if (Util.isNullOrEmpty(userids)) {
                        Toast.makeText(MingPianChiActivity.this, "请至少选择一条记录", Toast.LENGTH_SHORT).show();
                    } else {
                        CardReceivedPacket packet = new CardReceivedPacket();
                        packet.iscardoperate = 1;
                        CardReceivedsInfo cardsInfo = new CardReceivedsInfo();
                        cardsInfo.operateduserids = userids;
                        cardsInfo.type = 1;
                        oper(packet, cardsInfo);
                    }

                }else {
                    // Outside selection mode this button opens the pay dialog.
                    MingPianChiPayDialog dialog = new MingPianChiPayDialog(MingPianChiActivity.this);
                    dialog.show();
                }
            }
        });
        searchView.setOnSearchEditorActionListener(new WorkRequestHelpSearchView.OnSearchEditorActionListener() {
            @Override
            public void onAction(String keyword) {
                // Starting a keyword search clears the list and reloads page 1 with the new
                // keyword, but only when no request is running.
                if (!isLoading) {
                    loading_progressbar.setVisibility(View.VISIBLE);
                    mkeyword = keyword;
                    pullType = "down";
                    mAdapter.clear();
                    mAdapter.notifyDataSetChanged();
                    loadResults(pullType);
                }
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(MingPianChiActivity.this, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // The red-packet info is refreshed on every pull-down, even when a list request is
                // already running.
                loadRedpacketInfos();
                if (!isLoading) {
                    pullType = "down";
                    loadResults(pullType);
                } else {
                    // When a load is already in progress the refresh indicator is released at
                    // once, so it does not stay spinning.
                    listView.onRefreshComplete();
                }

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!isLoading) {
                    // Pull-up asks for the next page, which is appended after the existing rows.
                    pullType = "up";
                    loadResults(pullType);
                } else {
                    listView.onRefreshComplete();
                }

            }
        });
        setListOnLastItemVisibleListener();
        setProgressBarClickListener();
        listView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                // Enters selection mode. Returning true consumes the long press, so the item click
                // that opens the detail screen is not also fired.
                isLongClicked = true;
                mHeader.setButtonNextText("全选");
                bottom_ll.setVisibility(View.VISIBLE);
                left_rb.setText("收藏");
                right_rb.setText("递交名片");
                mAdapter.setIsshowcheckedbox(true);
                return true;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The list reports positions one higher than adapter indexes, so position 1 is
                // adapter item 0; that adapter index is also sent back as the "position" extra.
                MingPianChiAdapter.MinpianChiItem taskItem = mAdapter.getItem(position - 1);
                CardReceivedInfo cardReceivedInfo = new CardReceivedInfo();
                cardReceivedInfo.realname = taskItem.getRealName();
                cardReceivedInfo.unitname = taskItem.getUnitName();
                cardReceivedInfo.IsCanDiscuss = taskItem.getIsCanDiscuss();
                Intent intent = new Intent();
                intent.setClass(MingPianChiActivity.this, MyCardDetailActivity.class);
                intent.putExtra("myCardReceivedInfo", myCardReceivedInfo);
                intent.putExtra("cardReceivedInfo", cardReceivedInfo);
                intent.putExtra("userid", taskItem.getUserId());
                intent.putExtra("sex", taskItem.getSex());
                // Red-packet extras are added only after the red-packet info has loaded; before
                // that, the detail screen falls back to its own defaults.
                if (mRedPacketInfoBean != null) {
                    intent.putExtra("myAgreeProto", mRedPacketInfoBean.isAgreement());
                    intent.putExtra("jine",mRedPacketInfoBean.getGratuityMoney());
                    intent.putExtra("yue",mRedPacketInfoBean.getBalance());
                    intent.putExtra("haveRedPacket",mRedPacketInfoBean.isHaveRedPacket());
                }
                intent.putExtra("toAgreeProto", taskItem.getAgreement());
                intent.putExtra("cardPoolId", taskItem.getCardPoolId());
                intent.putExtra("isEnshrine", taskItem.isEnshrine());
                intent.putExtra("position", position - 1);
                intent.putExtra("intentFrom","MingPianChiActivity");
                startActivityForResult(intent, 100);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
            }
        });

        redpacket_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built only when none is showing, which prevents stacked dialogs.
                // The panel is hidden while the dialog is open and shown again when it is
                // dismissed.
                if (dialog == null || !dialog.isShowing()) {
                    dialog = new MingPianChiHongBaoWaWaDialog(MingPianChiActivity.this, mRedPacketInfoBean);
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            redpacket_rl.setVisibility(View.VISIBLE);
                        }
                    });
                    dialog.show();
                    redpacket_rl.setVisibility(View.INVISIBLE);
                }
            }
        });


        mRefreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (ACTION_SHOW_QIANGHONGBAO_DIALOG.equals(action)) {

                } else if (ACTION_refresh_xieyi_state.equals(action)) {
                    // Marks the agreement as accepted locally, so later detail launches pass true
                    // in myAgreeProto.
                    mRedPacketInfoBean.setAgreement(true);
                } else if (ACTION_refresh_isEnshrine_state.equals(action)) {
                    int position = intent.getIntExtra("position", -1);
                    // The favourite flag is updated only for an index above 0 that was sent by the
                    // detail screen. Because this only changes the item, the list redraws it
                    // later.
                    if (position > 0) {
                        boolean f = intent.getBooleanExtra("isEnshrine", false);
                        MingPianChiAdapter.MinpianChiItem item = mAdapter.getItem(position);
                        item.setIsEnshrine(f);
                    }

                } else if (ACTION_refresh_redpacket_info.equals(action)) {
                    // Starts a new red-packet request. An open red-packet dialog is also told to
                    // refresh its view values.
                    loadRedpacketInfos();
                    if (dialog != null && dialog.isShowing()) {
                        dialog.setViewValues();
                    }
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_SHOW_QIANGHONGBAO_DIALOG);
        filter.addAction(ACTION_refresh_xieyi_state);
        filter.addAction(ACTION_refresh_isEnshrine_state);
        filter.addAction(ACTION_refresh_redpacket_info);
        // Registers all four actions on one receiver; the receiver lives as long as this activity.
        registerReceiver(mRefreshReceiver, filter);
    }

    /**
     * Shows a blocking progress dialog and runs OperCardTask on the pool. Its callback always
     * dismisses the dialog, then either leaves selection mode or reports the error.
     */
    private void oper(CardReceivedPacket packet, CardReceivedsInfo cardsInfo) {
        cProgressDialog = new CProgressDialog(this);
        cProgressDialog.show();
        OperCardTask task = new OperCardTask(packet, cardsInfo, new OperCardTask.OnSubmitFinishListener() {
            @Override
            public void onFinish(Boolean f, String errormsg) {
                if (cProgressDialog != null) {
                    cProgressDialog.dismiss();
                }
                if (f) {
                    isLongClicked = false;
                    mHeader.setButtonNextText("更新名片");
                    bottom_ll.setVisibility(View.GONE);
                    mAdapter.setIsshowcheckedbox(false);
                    String msg = "操作成功";
                    // The toast text depends on the type: 3 means favourite and 1 means card
                    // submission, and any other type gets a generic message.
                    if (cardsInfo.type == 3) {
                        msg = "收藏成功";
                    } else if (cardsInfo.type == 1) {
                        msg = "递交名片成功";
                    }
                    Toast.makeText(MingPianChiActivity.this, msg, Toast.LENGTH_SHORT).show();
                } else {
                    // A server error message is shown as is; a fallback chosen by type is used
                    // only when that message is empty.
                    if (Util.isNullOrEmpty(errormsg)) {
                        errormsg = "操作失败";
                        if (cardsInfo.type == 3) {
                            errormsg = "收藏失败";
                        } else if (cardsInfo.type == 1) {
                            errormsg = "递交名片失败";
                        }
                    }
                    Toast.makeText(MingPianChiActivity.this, errormsg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
    }

    /**
     * Joins the selected users' ids with commas and trims the trailing comma. For example, ids 5
     * and 9 give "5,9", and an empty selection gives "", which callers treat as nothing selected.
     */
    private String getSelUserIds() {
        StringBuffer sb = new StringBuffer();
        List<MingPianChiAdapter.MinpianChiItem> lists = mAdapter.getSels();
        for (MingPianChiAdapter.MinpianChiItem item : lists) {
            sb.append(item.getUserId()).append(",");
        }
        if (sb.length() > 0) {
            sb.setLength(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * Sends two independent requests. The first shows an agreement prompt when it returns a
     * result; the second loads the red-packet info that drives the panel, the adapter and the
     * detail extras.
     */
    private void loadRedpacketInfos() {
        //获取不同意 的名片
        GetLoseGratuityUserTask task = new GetLoseGratuityUserTask(this);
        task.setOnResultListener(new GetLoseGratuityUserTask.OnResultListener() {
            @Override
            public void onResult(JSONObject result) {
                if (result != null) {
                    // The server's "Result" text is placed inside the prompt message.
                    String res = result.getString("Result");
                    String tip2 = "很遗憾！因您还未同意参与活动，故而不能接受他人的打赏。截止目前 ，您已错过了" + res + "打赏。为了减少您的损失，请尽快参与活动。";
                    MingPianChiNoAgreeDialog enterDialog = new MingPianChiNoAgreeDialog(MingPianChiActivity.this, "我要参加\n(查看活动协议)", "知道了", tip2, new MingPianChiNoAgreeDialog.OnEnterDialogButtonClickedListener() {
                        @Override
                        public void onOk() {
                            Intent i = new Intent(MingPianChiActivity.this, MingPianChiXieYiActivity.class);
                            i.putExtra("intentFrom", "tongyixieyi");
                            startActivity(i);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    enterDialog.show();
                }
            }
        });
        task.action();
        new MingPianChiRedPacketInfoTask(this, new MingPianChiRedPacketInfoTask.OnLoadRedPacketInfoListener() {
            @Override
            public void onLoadRedPacketInfoFinish(MingPianChiRedPacketInfoTask.RedPacketInfoBean redPacketInfoBean) {
                // The bean is stored even when it is null, so the adapter and the detail screen
                // see the same state.
                mRedPacketInfoBean = redPacketInfoBean;
                mAdapter.setmRedPacketInfoBean(mRedPacketInfoBean);
                loading_progressbar.setVisibility(View.GONE);
                if (redPacketInfoBean != null) {
                    small_redpacket_tv.setVisibility(View.GONE);
                    percent_redpacket_tv.setText("抢");
                    // When a red packet can be grabbed, the caption depends on whether a user tip
                    // exists. Otherwise the green image and a countdown caption are shown.
                    if (redPacketInfoBean.isGrabRedPacket()) {
                        String strUserTip = redPacketInfoBean.getGratuityUserTip();
                        if (Util.isNullOrEmpty(strUserTip)) {
                            percent_redpacket_tv.setText("");
                            small_redpacket_tv.setText("为啥不能抢红包");
                            redpacket_iv.setImageResource(R.drawable.mingpianchi_xiaowawa_huang);
                        } else {
                            small_redpacket_tv.setText("快来抢红包啊");
                            redpacket_iv.setImageResource(R.drawable.mingpianchi_xiaowawa_huang);
                        }
                    } else {
                        redpacket_iv.setImageResource(R.drawable.mingpianchi_xiaowawa_lv);
                        mSurplusTime = redPacketInfoBean.getSurplusTime();
                        String time;
                        // Example: 200000 seconds is more than 86400, so the caption reads 200000
                        // / 86400 = "2天". 3600 seconds is formatted by Util.formatTimeLengthShow
                        // instead, followed by a newline.
                        if (mSurplusTime > 24 * 60 * 60) {
                            time = mSurplusTime / (24 * 60 * 60) + "天";
                        } else {
                            time = Util.formatTimeLengthShow(mSurplusTime) + "\n";
                        }
                        // Records when the countdown value was received.
                        mTimeStart = System.currentTimeMillis();
                        small_redpacket_tv.setText(formatTimeText(time));

                    }
                    // A non-empty list of failed tips also opens the no-agree prompt through
                    // showNoAgree.
                    if (!Util.isNullOrEmpty(mRedPacketInfoBean.getGratuityFailUser())) {
                        showNoAgree(mRedPacketInfoBean.getGratuityFailUser());
                    }
                } else {
                    // Without red-packet info, only the panel image is hidden.
                    redpacket_iv.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Set by loadResults when it prompts for a card submission; after that, showNoAgree shows
     * nothing.
     */
    boolean isShowingEnterDialog;
    MingPianChiNoAgreeDialog noAgreeDialog;

    /**
     * The dialog is kept in noAgreeDialog so that loadResults can dismiss it before showing the
     * enter dialog.
     */
    private void showNoAgree(String tip) {
        if (!isShowingEnterDialog) {
            String tip2 = "很遗憾！因您还未同意参与活动，故而不能接受他人的打赏。截止目前 ，您已错过了" + tip + "的打赏。为了减少您的损失，请尽快参与活动。";
            noAgreeDialog = new MingPianChiNoAgreeDialog(this, "我要参加\n(查看活动协议)", "知道了", tip2, new MingPianChiNoAgreeDialog.OnEnterDialogButtonClickedListener() {
                @Override
                public void onOk() {
                    Intent i = new Intent(MingPianChiActivity.this, MingPianChiXieYiActivity.class);
                    i.putExtra("intentFrom", "tongyixieyi");
                    startActivity(i);
                }

                @Override
                public void onCancel() {

                }
            });
            noAgreeDialog.setTitleCenter(false);
            noAgreeDialog.show();
        }
    }

    /**
     * Colours the text between the first "有" and the first "发" in red. For "还有2天发红包哦！", 有 is at
     * index 1 and 发 at index 4, so the span covers indexes 2 to 4, which is "2天". Flag 18 is
     * Spanned.SPAN_INCLUSIVE_INCLUSIVE.
     */
    private SpannableString formatTimeText(String time) {
        String text = "还有" + time + "发红包哦！";
        int startIndex = text.indexOf("有");
        int endIndex = text.indexOf("发");
        SpannableString spanText = new SpannableString(text);
        spanText.setSpan(new ForegroundColorSpan(Color.RED), startIndex + 1, endIndex, 18);
        return spanText;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The timer is cancelled only when the activity is finishing; a normal pause keeps it.
        if (isFinishing() && mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    private void setProgressBarClickListener() {
        mAdapter.setLoadingBtnClickListener(new RequestStateAdapter.OnLoadingBtnClickListener() {
            @Override
            public void onLoadingBtnClick() {
                // A tap on the footer loads the next page, but only when no request is running.
                if (!isLoading) {
                    pullType = "up";
                    loadResults(pullType);
                }
            }
        });
    }

    /**
     * 设置加载更多监听
     */
    private void setListOnLastItemVisibleListener() {
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Reaching the last row starts loading the next page automatically; this is
                // skipped while a load is in flight.
                if (!isLoading) {
                    pullType = "up";
                    loadResults(pullType);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The hardware back key follows the same rule as the header's back button.
        if (isLongClicked) {
            isLongClicked = false;
            mHeader.setButtonNextText("更新名片");
            bottom_ll.setVisibility(View.GONE);
            mAdapter.setIsshowcheckedbox(false);
        } else {
            super.onBackPressed();
        }
    }

    private void sendMingpian() {
        sendCardToPool();
    }

    MingPianChiEnterDialog enterDialog;

    /**
     * Asks SendCardToPoolTask to submit the user's card. On a positive result the enter dialog is
     * closed and the list enters its refreshing state. The server message is shown in both
     * outcomes.
     */
    private void sendCardToPool() {
        SendCardToPoolTask poolTask = new SendCardToPoolTask(this);
        poolTask.setOnSendCardFinishListener(new SendCardToPoolTask.OnSendCardFinishListener() {
            @Override
            public void onSendFinish(int result, String msg) {
                if (result > 0) {
                    if (enterDialog != null) {
                        enterDialog.dismiss();
                    }
                    listView.setRefreshing();
                    Toast.makeText(MingPianChiActivity.this, msg, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MingPianChiActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        poolTask.execute();
    }


    private void loadResults(final String pullType) {
        // isLoading stays true until onFinish, which blocks any other trigger that checks it.
        isLoading = true;
        // Only "down" resets page to 1; "up" reuses the value left by the last page that had rows.
        if (pullType.equals("down")) {
            page = 1;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("page", "" + page);
        params.put("pagesize", "" + pageSize);
        params.put("keyboard", mkeyword);
        NetManager netManager = new NetManager(this);
        netManager.get(TAG, url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {

                NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                int code = res.getResult();
                // A positive result code means success. Anything else is handled as "no data",
                // which shows the empty text.
                if (code > 0) {
                    JSONArray ja = res.getJSONArrayData();
                    // An empty data array changes neither the adapter nor page, so the current
                    // rows and footer stay as they are.
                    if (ja != null && ja.size() > 0) {
                        List<MingPianChiAdapter.MinpianChiItem> result = res.toList(ja, MingPianChiAdapter.MinpianChiItem.class);
                        // A refresh replaces every row. Paging first removes the footer, so that
                        // it ends up after the new rows.
                        if (pullType.equals("down")) {
                            mAdapter.clear();
                        } else {
                            mAdapter.remove(loadingItem);
                        }
                        if (result != null && result.size() > 0) {
                            if (pullType.equals("down")) {
                                mAdapter.setList(result);
                            } else {
                                mAdapter.addAll(result);
                            }
                            // A short page means the end was reached. For example, 7 rows with
                            // pageSize 10 set the footer to the "no more" text, and a full page of
                            // 10 offers "load more".
                            if (result.size() < pageSize) {
                                loadingItem.loadingText = getResources().getString(R.string.list_nomore);
                            } else {
                                loadingItem.loadingText = "点击加载更多";
                            }
                            loadingItem.loadingState = -1;
                            mAdapter.add(loadingItem);
                        } else {
                            loadingItem.loadingState = -1;
                            loadingItem.loadingText = getResources().getString(R.string.list_nomore);
                            // The footer is added only when other rows are already in the list, so
                            // an empty list shows no footer.
                            if (mAdapter.getCount() > 0) {
                                mAdapter.add(loadingItem);
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                        // Runs only for the first page (page is incremented below). When the top
                        // row belongs to another user and no keyword is set, the no-agree prompt
                        // is closed and blocked, and the enter dialog is shown once.
                        if (page == 1 && result.size() > 0) {
                            MingPianChiAdapter.MinpianChiItem item = result.get(0);
                            if (item.getUserId() != iUserId && (mkeyword == null || mkeyword.isEmpty())) {
                                if (noAgreeDialog != null) {
                                    noAgreeDialog.dismiss();
                                }
                                isShowingEnterDialog = true;
                                if (!isTouFangMingPian) {
                                    isTouFangMingPian = true;
                                    showEnterDialog();
                                }
                            }
                        }
                        page++;
                    }
                    if (mAdapter.getCount() == 0) {
                        noResult_tv.setVisibility(View.VISIBLE);
                    } else {
                        noResult_tv.setVisibility(View.GONE);
                    }
                } else {
                    // A failed or empty first load with no keyword also offers the enter dialog,
                    // once per activity.
                    if (mkeyword == null || mkeyword.isEmpty()) {
                        if (!isTouFangMingPian) {
                            isTouFangMingPian = true;
                            showEnterDialog();
                        }
                    }
                    noResult_tv.setVisibility(View.VISIBLE);

                }

            }

            @Override
            public void onError(Response<String> response) {
                // Only a toast is shown; onFinish still resets the loading state.
                Toast.makeText(MingPianChiActivity.this, "服务器错误", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                // Runs after success or error. It re-enables pull-to-refresh from the top and ends
                // the refresh animation.
                isLoading = false;
                loading_progressbar.setVisibility(View.GONE);
                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                listView.onRefreshComplete();
            }
        });
    }

    /**
     * Hides the red-packet panel when the server reports haveRedPacket as 0; fastjson's
     * getIntValue also gives 0 when the key is missing. Exceptions, including an unparsable body,
     * are only printed.
     */
    private void haveRedPacket() {
        NetManager netManager = new NetManager(this);
        String url = "/Api/Card/GetCardRedPacketInfo";
        HashMap<String, String> params = new HashMap<>();
        netManager.get("haveRedPacket", url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject result = JSONObject.parseObject(response.body());
                    int haveRedPacket = result.getIntValue("haveRedPacket");
                    if (haveRedPacket == 0) {
                        redpacket_rl.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * OK submits the user's card to the pool; cancel closes this screen with the back animation.
     */
    private void showEnterDialog() {
        enterDialog = new MingPianChiEnterDialog(this, null, null, null, new MingPianChiEnterDialog.OnEnterDialogButtonClickedListener() {
            @Override
            public void onOk() {
                sendCardToPool();
            }

            @Override
            public void onCancel() {
                finish();
                overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
            }
        });
        enterDialog.show();
    }

    /**
     * Looks up the "Discuss" power in the background and hands the number to the adapter on the
     * main thread.
     */
    class GetPowerTask extends AsyncTask<String, Void, Integer> {


        @Override
        protected void onPostExecute(Integer result) {

            if (mAdapter != null) {
                mAdapter.shangTanPowerResult = result;
            }
        }

        @Override
        protected Integer doInBackground(String... params) {
            // Defaults to 0 when either the packet or its result is null.
            int i = 0;
            PowerPacket packet = LoadPower.has("Discuss");
            if (packet != null) {
                Integer powerResult = packet.result;
                if (powerResult != null) {
                    i = powerResult;
                }
            }
            return i;
        }

    }
}
