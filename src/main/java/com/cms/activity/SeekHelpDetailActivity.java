/*
 * Shows one help-request record as a header, a right-side sliding menu of action buttons, and a
 * two-page pager holding a base-info fragment and a replies fragment. onCreate reads the record
 * and user id from the intent, builds the views, receivers and menu, then starts
 * LoadAttachmentInfoTask. That task asks the XMPP server for the detail, reloads the record from
 * the local database, and fetches attachments and contact tags. When it finishes, it refreshes
 * both fragments and starts the read-status, agreement and red-packet lookups. Incoming
 * broadcasts, including one this activity sends itself after archiving, replace helpInfoImpl and
 * seekHelpState and rebuild the menu.
 */
package com.cms.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.community_versign.MainType;
import com.cms.activity.fragment.SeekHelpBaseInfoFragment;
import com.cms.activity.fragment.SeekHelpRepliesItemFragment;
import com.cms.activity.mingpian.MingPianChiNoAgreeDialog;
import com.cms.activity.mingpian.MingPianChiXieYiActivity;
import com.cms.activity.redpacket2.LoadMyWallet;
import com.cms.activity.redpacket2.WeilingRedPacketInfoTask;
import com.cms.activity.utils.detailtask.BottomButtonView;
import com.cms.activity.utils.detailtask.ButtonClick;
import com.cms.activity.utils.detailtask.ButtonFactory;
import com.cms.activity.utils.detailtask.SeekHelpButtonClick;
import com.cms.activity.utils.detailtask.SeekHelpButtonFactory;
import com.cms.adapter.CustomFragmentPagerAdapter;
import com.cms.attachment.LoadAttachments;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.LockAppReceiver;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.UITabBarView;
import com.cms.base.widget.ViewPagerScroller;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.base.widget.replybar.CustomRootLayout;
import com.cms.base.widget.slidemenu.SlidingMenu;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.DbResult;
import com.cms.db.ISeekHelpProvider;
import com.cms.db.ISeekHelpTagProvider;
import com.cms.db.model.SeekHelpInfoImpl;
import com.cms.db.model.SeekHelpTagInfoImpl;
import com.cms.db.model.SeekHelpUserInfoImpl;
import com.cms.db.model.enums.SeekHelpUserRole;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.SeekHelpPacket;
import com.cms.xmpp.packet.SeekHelpTagPacket;
import com.cms.xmpp.packet.SeekHelpUserReadPacket;
import com.cms.xmpp.packet.model.SeekHelpInfo;
import com.cms.xmpp.packet.model.SeekHelpTagsInfo;
import com.cms.xmpp.packet.model.SeekHelpUserReadInfo;
import com.cms.xmpp.packet.model.SeekHelpsInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class SeekHelpDetailActivity extends BaseFragmentActivity {
    /**
     * Action handled by mRefreshReceiver: it replaces helpInfoImpl from the "helpInfoImpl" extra,
     * moves the pager to the "page" extra (default 1), and refreshes both fragments.
     */
    public static final String ACTION_REFRESH_SEEK_BASEINFO = "ACTION_REFRESH_Seek_BASEINFO";
    /**
     * Action handled by mRefreshReceiver: the new header text is read from an extra whose key is
     * this same string, and the record from "helpInfoImpl".
     */
    public static final String ACTION_REFRESH_SEEK_TITLE = "ACTION_REFRESH_SEEK_TITLE";
    /**
     * Action handled by mRefreshReceiver: reloads the base-info fragment's detail and jumps the
     * pager to page 1, the replies page.
     */
    public static final String ACTION_REFRESH_HELP_STATE = "ACTION_REFRESH_HELP_STATE";
    /**
     * Kept so onPause can cancel it and its pending packet collector when the activity finishes.
     */
    private LoadAttachmentInfoTask loadRequestAttachTask;
    private UIHeaderBarView mHeader;
    private CustomRootLayout customRootLayout;
    private ProgressBar loading_progressbar;
    private int mUserId;

    private UITabBarView mTabBar;
    private ViewPager mViewPager;
    private List<Fragment> fragmentList;
    private SeekHelpBaseInfoFragment baseFragment;
    private SeekHelpRepliesItemFragment replyFragment;

    /**
     * Cached state of the record, copied from helpInfoImpl whenever a refresh runs; the replies
     * fragment uses it to decide whether its send-reply view shows.
     */
    private int seekHelpState;
    private boolean isNeedRefresh;
    /**
     * The record every part of the screen works on; replaced from broadcasts and by
     * LoadAttachmentInfoTask with the database copy.
     */
    private SeekHelpInfoImpl helpInfoImpl;
    private SlidingMenu mSlidingMenu;

    private BroadcastReceiver mRefreshReceiver;

    private TextView mTitle;
    private ImageView ivOperationGuide;

    /**
     * 用户未接受赞赏红包信息接口
     */
    WeilingRedPacketInfoTask weilingRedPacketInfoTask;
    /**
     * 签协议及未接受赞赏红包信息
     */
    LoadMyWallet loadMyWallet;

    /**
     * 回复选项卡
     */
    public static final int SELECT_TAB_REPLY = 1;
    /**
     * Intent extra naming the pager index to open once the replies fragment has created its view;
     * 0 or absent leaves the first page.
     */
    public static final String ARGUMENT_SEEKHELP_SELECT_REPLYTAB = "SELECT_REPLYTAB";

    /**
     * Parses the server's read time, which carries milliseconds.
     */
    SimpleDateFormat sssdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
    /**
     * Re-formats the parsed read time without milliseconds, e.g. 10:15:30.250 becomes 10:15:30.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    /**
     * Count from the launching intent; when above zero, onPause broadcasts a notification refresh
     * on finish.
     */
    private int tipCount;
    Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        customRootLayout = (CustomRootLayout) View.inflate(this, R.layout.activity_seekhelp_detail, null);
        setContentView(customRootLayout);

        // The intent must carry a SeekHelpInfoImpl under "helpInfoImpl"; its state is read
        // straight away.
        Intent i = getIntent();
        helpInfoImpl = (SeekHelpInfoImpl) i.getSerializableExtra("helpInfoImpl");
        mUserId = i.getIntExtra("userId", -1);
        seekHelpState = helpInfoImpl.getState();
        tipCount = getIntent().getIntExtra("tipCount", 0);
        // Order matters: initView sets mHeader, which initEvent and initRootView use, and
        // initRootView creates the fragments that the task's onPostExecute refreshes.
        initView();
        initEvent();
        initRootView();
        loadRequestAttachTask = new LoadAttachmentInfoTask();
        loadRequestAttachTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
    }

    private void initView() {
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        mHeader.setButtonNextVisible(false);
        mHeader.setTitle(helpInfoImpl.getTitle());
        mTitle = mHeader.getTitleTextView();
        MainType mainType = MainType.getObj();
        if (mainType.isPersonalCommmunity()) {
            // In a personal community the header shows a fixed label instead of the record's
            // title.
            mHeader.setTitle("工作交流详情");
        }
        loading_progressbar = (ProgressBar) findViewById(R.id.loading_progressbar);
        loading_progressbar.setVisibility(View.GONE);
        ivOperationGuide = (ImageView) findViewById(R.id.ivOperationGuide);

    }

    /**
     * Shortens the header title when its natural width would crowd the header buttons, and makes
     * the short form clickable to show the full title.
     */
    private void setmHeaderTitle() {
        // UNSPECIFIED specs let the text view report the width it wants on one line, without any
        // parent limit.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mTitle.measure(w, h);
        int measuredWidth = mTitle.getMeasuredWidth();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int w_screen = dm.widthPixels;
        // Room for the title is the screen width minus two fixed margins; e.g. a 1080 px screen
        // with margins of 50 and 110 px leaves 920 px.
        float maxWidth = w_screen - getResources().getDimension(R.dimen.space_50) - getResources().getDimension(R.dimen.space_110);
        if (measuredWidth >= maxWidth) {
            String name = helpInfoImpl.getTitle();
            // Keeps the first five and last four characters around an ellipsis, e.g.
            // "ABCDEFGHIJKL" becomes "ABCDE...IJKL".
            String start = name.substring(0, 5);
            String end = name.substring(name.length() - 4, name.length());
            name = start + "..." + end;
            mTitle.setText(name);
            //名称右下角加个图标
            Drawable drawable_n = getResources().getDrawable(R.drawable.icon_geren_xiala2);
            drawable_n.setBounds(0, 0, drawable_n.getMinimumWidth(), drawable_n.getMinimumHeight());
            mTitle.setCompoundDrawables(null, null, drawable_n, null);
            mTitle.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    //图标变化
                    Drawable drawable_n = getResources().getDrawable(R.drawable.icon_geren_xiala1);
                    drawable_n.setBounds(0, 0, drawable_n.getMinimumWidth(), drawable_n.getMinimumHeight());
                    mTitle.setCompoundDrawables(null, null, drawable_n, null);
                    // 弹出头部title
                    ArrayList<String> strArr = new ArrayList<>();
                    strArr.add(helpInfoImpl.getTitle());
                    TitleDialog dlg = new TitleDialog(getApplicationContext(), mTitle, strArr, mHeader);
                    dlg.show();

                }
            });
        } else {
            // Clears any arrow left from an earlier long title.
            mTitle.setCompoundDrawables(null, null, null, null);
        }
    }

    /**
     * Registers the refresh receiver and lock-app callback, and wires the header back button.
     */
    private void initEvent() {
        mRefreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (ACTION_REFRESH_SEEK_TITLE.equals(action)) {
                    // The title action replaces the record, then rebuilds the menu and asks
                    // replies to reload without reloading the base fragment.
                    helpInfoImpl = (SeekHelpInfoImpl) intent.getSerializableExtra("helpInfoImpl");;
                    mHeader.setTitle(intent.getStringExtra(ACTION_REFRESH_SEEK_TITLE));
                    refreshBaseInfo(false);
                } else if (ACTION_REFRESH_HELP_STATE.equals(action)) {
                    if (baseFragment != null) {
                        // The flag is written here but is not read anywhere else in this class.
                        isNeedRefresh = true;
                        baseFragment.refreshDetailInfo();
                    }
                    if (mViewPager != null) {
                        mViewPager.setCurrentItem(1, true);
                    }
                } else if (ACTION_REFRESH_SEEK_BASEINFO.equals(action)) {
                    isNeedRefresh = true;
                    helpInfoImpl = (SeekHelpInfoImpl) intent.getSerializableExtra("helpInfoImpl");
                    // Defaults to page 1, the replies page, when the sender gives no page.
                    int page = intent.getIntExtra("page", 1);
                    //实质性刷新ui交互
                    refreshBaseInfo(false);
                    if (mViewPager != null) {
                        mViewPager.setCurrentItem(page, true);
                    }
                    if (baseFragment != null) {
                        baseFragment.refreshBaseInfoUi(helpInfoImpl);
                        // State is updated only when the base fragment exists; otherwise the
                        // replies fragment below gets the previous state.
                        seekHelpState = helpInfoImpl.getState();
                    }
                    if (replyFragment != null) {
                        replyFragment.setSendReplyViewVisibile(seekHelpState);
                    }
                }

            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_REFRESH_SEEK_BASEINFO);
        filter.addAction(ACTION_REFRESH_SEEK_TITLE);
        filter.addAction(ACTION_REFRESH_HELP_STATE);
        registerReceiver(mRefreshReceiver, filter);

        // A lock result of 2 turns off the lock for this activity until onResume turns it on
        // again.
        LockAppReceiver.regist(SeekHelpDetailActivity.this, new LockAppReceiver.LockAppInterface() {
            @Override
            public void onLockApp(int result) {
                if (result == 2) {
                    setNeedLockApp(false);
                }
            }
        });

        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

            @Override
            public void onButtonPrevClick(View view) {
                // Hides the soft keyboard first so it does not stay up over the previous screen.
                View focusView = SeekHelpDetailActivity.this.getCurrentFocus();
                if (focusView != null) {
                    Util.hideSoftInputWindow(SeekHelpDetailActivity.this, focusView);
                }
                if (replyFragment != null) {
                    // If the replies fragment is still uploading, the user must confirm before
                    // leaving; confirming finishes without sending the list refresh broadcast.
                    boolean f = replyFragment.hasFileIsUplading();
                    if (f) {
                        DialogTitleWithContent.getInstance("提示信息", "正在上传文件，确定要退出吗?",
                                                                  new DialogTitleWithContent.OnSubmitClickListener() {
                            @Override
                            public void onSubmitClick() {
                                finish();
                                overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
                            }
                        }).show(getSupportFragmentManager(), "showAlerDialogWhenUploadFile");
                    } else {
                        //发送更新列表广播
                        Intent intent = new Intent("cms.cynelin.cn.refreshList");
                        sendBroadcast(intent);
                        finish();
                        overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
                    }
                } else {
                    //发送更新列表广播
                    Intent intent = new Intent("cms.cynelin.cn.refreshList");
                    sendBroadcast(intent);
                    finish();
                    // The no-fragment path uses a different enter animation from the two paths
                    // above.
                    overridePendingTransition(R.anim.none, R.anim.out_of_right);
                }

            }

            @Override
            public void onButtonNextClick(View view) {
            }

            @Override
            public void onButtonLastClick(View v) {

            }
        });

    }

    /**
     * 拉取红包信息
     */
    private void loadWeilingRedpacketInfos() {
        // Runs after the detail load; when the result names users whose gratuity could not be
        // received, a dialog offers the activity agreement page.
        weilingRedPacketInfoTask = new WeilingRedPacketInfoTask(SeekHelpDetailActivity.this, new WeilingRedPacketInfoTask.OnLoadRedPacketInfoListener() {
            @Override
            public void onLoadRedPacketInfoFinish(WeilingRedPacketInfoTask.RedPacketInfoBean redPacketInfoBean) {
                if (null != redPacketInfoBean) {
                    // Only a non-empty name string triggers the dialog; a null bean or an empty
                    // name shows nothing.
                    if (!Util.isNullOrEmpty(redPacketInfoBean.getGratuityFailUser())) {
                        String tip2 = "很遗憾！因您还未同意参与活动，故而不能接受他人的打赏。截止目前 "
                                + "，您已错过了" + redPacketInfoBean.getGratuityFailUser()
                                + "的打赏。为了减少您的损失，请尽快参与活动。";
                        final MingPianChiNoAgreeDialog enterDialog = new MingPianChiNoAgreeDialog(SeekHelpDetailActivity.this,
                                                                                                         "我要参加\n(查看活动协议)", "知道了", tip2,
                                                                                                         new MingPianChiNoAgreeDialog.OnEnterDialogButtonClickedListener() {
                                    @Override
                                    public void onOk() {
                                        //跳转到活动协议页
                                        Intent i = new Intent(SeekHelpDetailActivity.this, MingPianChiXieYiActivity.class);
                                        // Tells the agreement page it was opened from this
                                        // gratuity prompt.
                                        i.putExtra("intentFrom", "weiling");
                                        startActivity(i);
                                    }

                                    @Override
                                    public void onCancel() {
                                    }
                                });
                        enterDialog.show();
                    }
                }
            }

            @Override
            public void onLoadFinish() {

            }
        });
    }

    /**
     * Copies the record into both fragments, rebuilds the action menu to count visible buttons,
     * and broadcasts a reply reload; with isRefresh true the base fragment also reloads its
     * detail.
     */
    private void refreshBaseInfo(boolean isRefresh) {
        if (baseFragment != null) {
            if (isRefresh) {
                baseFragment.refreshDetailInfo();
            }
            // seekHelpState follows helpInfoImpl only while the base fragment exists.
            seekHelpState = helpInfoImpl.getState();
        }
        if(replyFragment!=null){
            replyFragment.setHelpInfoImpl(helpInfoImpl);
            replyFragment.setSendReplyViewVisibile(seekHelpState);
        }
        // The menu built here is used only for its button count; the menu actually shown is
        // rebuilt in the open listener set in initRootView.
        BottomButtonView menu = rebuildSlidingMenu();
        // With no visible buttons, the slide gesture and the header's next button are both turned
        // off, so the menu cannot be opened.
        if (menu.getVisiableBtnCount() <= 0) {
            mSlidingMenu.setSlidingEnabled(false);
            mHeader.setButtonNextVisible(false);
        } else {
            mSlidingMenu.setSlidingEnabled(true);
            mHeader.setButtonNextVisible(true);
        }
        // Makes the replies list reload itself.
        Intent i = new Intent("MOS_ACTION_SEEKHELP_REPLY_REFLASH");
        i.putExtra("isNeedReloadReply", true);
        sendBroadcast(i);
    }

    public int getSeekHelpState() {
        return seekHelpState;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables app lock each time the screen returns, undoing any earlier result-2 callback.
        setNeedLockApp(true);
    }

    @Override
    public void onBackPressed() {
        // When the menu is open but sliding is disabled, back does nothing; otherwise an open menu
        // is closed.
        if (mSlidingMenu != null && mSlidingMenu.isMenuShowing()) {
            if (mSlidingMenu.isSlidingEnabled()) {
                mSlidingMenu.toggle();
            }
        } else {
            // Reuses the header back button so the upload check and list broadcast also run on the
            // system back key.
            mHeader.getButtonPrev().performClick();
        }
    }

    /**
     * 是否签订了协议书
     */
    private void loadXieYiAgreement() {
        // Passes the agreement flag and the has-gratuity flag to the replies fragment once loaded;
        // they are dropped if that fragment is null.
        loadMyWallet = new LoadMyWallet(SeekHelpDetailActivity.this,
                                               new LoadMyWallet.OnLoadWeilingMyWalletFinishListener() {
            @Override
            public void onFinish(boolean agreement, boolean isHaveCmsGratuity) {
                if (replyFragment != null) {
                    replyFragment.setAgreement(agreement, isHaveCmsGratuity);
                }
            }
        });
        loadMyWallet.load();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                           Intent data) {
        // Both fragments get every result before the base class handles it; fragmentList is built
        // in initRootView, so it exists by then.
        fragmentList.get(0).onActivityResult(requestCode, resultCode, data);
        fragmentList.get(1).onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {

        super.onPause();
        // Cleanup runs only when the activity is leaving, not on every pause.
        if (this.isFinishing()) {
            if (loadRequestAttachTask != null) {
                loadRequestAttachTask.cancel(true);
                // Calling onCancelled directly cancels the task's packet collector right away,
                // instead of waiting for the background work to end.
                loadRequestAttachTask.onCancelled();
            }
            if (loadMyWallet != null) {
                loadMyWallet.cancel();
            }
            if (weilingRedPacketInfoTask != null) {
                weilingRedPacketInfoTask.cancel();
            }
            if (tipCount > 0) {
                Intent intent2 = new Intent();
                intent2.putExtra("isNeedRefresh", false);
                intent2.setAction("ACTION_REFRESH_NOTIFICATION");
                sendBroadcast(intent2);
            }
            // Tells other screens to reload pending work.
            Intent i = new Intent("broadcastfilter_getdowork");
            sendBroadcast(i);
        }
    }

    public void needReloadParentViewList(boolean reload) {
        this.isNeedRefresh = reload;
    }

    /**
     * Asks the server for the current user's read record of this request, stores the read time on
     * helpInfoImpl and, if the server marks it new, broadcasts that a tab dot should show.
     */
    class UserRead extends AsyncTask<SeekHelpInfoImpl, Void, Void> {

        private PacketCollector mCollector;
        private int isNewRead;

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // isNewRead stays 0 when the request fails or returns no items, so the dot broadcast
            // is only sent on a positive answer.
            if (isNewRead == 1) {
                Intent i = new Intent("ACTION_SHOW_DOT_VIEW");
                i.putExtra("showTabDotView", true);
                sendBroadcast(i);
            }
        }

        @Override
        protected Void doInBackground(SeekHelpInfoImpl... params) {
            XmppManager xm = XmppManager.getInstance();
            xm.xmppPreExecute(new XmppManager.XmppParams());
            // Without a live authenticated connection the task does nothing and isNewRead stays 0.
            if (xm.isAuthenticated() && xm.isConnected()) {
                XMPPConnection conn = xm.getConnection();
                SeekHelpUserReadPacket readPacket = new SeekHelpUserReadPacket();
                readPacket.setType(IQ.IqType.GET);
                SeekHelpUserReadInfo read = new SeekHelpUserReadInfo();
                read.setAskhelpid(helpInfoImpl.getAskHelpId());
                readPacket.addItem(read);
                // Filters on the request's packet id so only the matching reply is collected.
                mCollector = conn.createPacketCollector(new PacketIDFilter(readPacket.getPacketID()));
                try {
                    conn.sendPacket(readPacket);
                    // Waits up to Smack's configured reply timeout; a null result means no reply
                    // in time.
                    IQ response = (IQ) mCollector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                    if (response != null && response.getType() != IQ.IqType.ERROR) {
                        readPacket = (SeekHelpUserReadPacket) response;
                        int count = readPacket.getItemCount();
                        if (count > 0) {
                            read = readPacket.getItems().get(0);
                            String readtime = read.getUpdatetime();

                            // Stores the raw time first so a value is kept even if the reformat
                            // below fails.
                            helpInfoImpl.setReadUpdateTime(readtime);
                            try {
                                Date d = sssdf.parse(readtime);
                                String dd = sdf.format(d);
                                helpInfoImpl.setReadUpdateTime(dd);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                            isNewRead = read.getIsNew();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (mCollector != null) {
                        // Cancelling the collector stops it from gathering further packets after
                        // this single request.
                        mCollector.cancel();
                    }
                }
            }
            return null;
        }
    }

	/*===============================================================
     * Menu
	 * ==============================================================*/

    private List<Fragment> getMenuContentFragment() {
        // The same bundle, with the record and user id, is given to both fragments.
        Bundle bundle = new Bundle();
        bundle.putSerializable("helpInfoImpl", helpInfoImpl);
        bundle.putInt("userId", mUserId);
        fragmentList = new ArrayList<Fragment>();
        baseFragment = new SeekHelpBaseInfoFragment();
        baseFragment.setArguments(bundle);
        replyFragment = new SeekHelpRepliesItemFragment();

        //点击上部标题栏回复选项卡时，弹出回复意见和回复对我的过滤框
        mTabBar.setOnSecondRadioButtonClickListener(new UITabBarView.OnSecondRadioButtonClickListener() {
            @Override
            public void onClicked(View v) {
                ReplyTabDialog dlg = new ReplyTabDialog(
                        SeekHelpDetailActivity.this, mTabBar);
                dlg.setOnDialogItemClickListener(new ReplyTabDialog.OnDialogItemClickListener() {
                    @Override
                    public void onItemClick(DialogUtils.Menu menu) {
                        replyFragment.tabQuery(menu.id);
                        setTopTabBarText(menu.id==0?"回复意见":menu.name);
                    }
                });
                dlg.show();
            }
        });

        // A non-zero index is applied only after the replies fragment reports its view is built,
        // since the pager may not accept it before then.
        int selectedReplayTab = getIntent().getIntExtra(ARGUMENT_SEEKHELP_SELECT_REPLYTAB, 0);
         if (selectedReplayTab != 0) {
            replyFragment.setOnCreatedViewListener(new SeekHelpRepliesItemFragment.OnCreatedViewListener() {
                @Override
                public void onCreatedViewFinish() {
                    mViewPager.setCurrentItem(selectedReplayTab);
                }
            });
        }
        replyFragment.setArguments(bundle);
        // Order sets pager pages: index 0 is base info, index 1 is replies, which the receiver and
        // onActivityResult rely on.
        fragmentList.add(baseFragment);
        fragmentList.add(replyFragment);
        return fragmentList;

    }

    /**
     * Inflates the tab bar and pager, keeps them in step both ways, and attaches the two
     * fragments; mTabBar must be set before getMenuContentFragment runs because it adds a tab
     * listener.
     */
    private View getMenuContentView() {

        View view = View.inflate(this, R.layout.fragment_seekhelp_detail, null);

        mTabBar = (UITabBarView) view
                .findViewById(R.id.tbv_navigation);

        mViewPager = (ViewPager) view
                .findViewById(R.id.vp_container);
        mTabBar.setOnTabItemSelectedChangedListener(new UITabBarView.OnTabItemSelectedChangedListener() {

            @Override
            public void onTabItemSelectedChanged(int lastSelectedId,
                                                        boolean changed) {
                // Tab selection moves the pager with animation; the page listener below moves the
                // tab back, so either control keeps the other in step.
                mViewPager.setCurrentItem(lastSelectedId, true);
            }
        });

        // Attaches a ViewPagerScroller to the pager before the adapter is set.
        ViewPagerScroller.attachTo(mViewPager);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mTabBar.setSelectedItem(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                              int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        List<Fragment> fragments = getMenuContentFragment();
        // Gives the root layout the replies fragment's panel view; replyFragment is created in the
        // line above.
        customRootLayout.setOnCustomRootLayoutListener(new CustomRootLayout.OnCustomRootLayoutListener() {
            @Override
            public View getPanelLayoutRootView() {
                return replyFragment.getPanelLayoutRootView();
            }
        });
        mViewPager.setAdapter(new CustomFragmentPagerAdapter(
                getSupportFragmentManager(), fragments));
        if (mViewPager.getCurrentItem() < 0) {
            mViewPager.setCurrentItem(0);
        }
        return view;
    }

    /**
     * Called by the reply filter dialog handler to relabel the second tab.
     */
    public void setTopTabBarText(String text) {
        mTabBar.setOnSecondRadioButtonText(text);
    }

    /**
     * Builds the right-side sliding menu around the pager content and places it under the header.
     */
    private void initRootView() {
        int slidingOffset = (int) getResources().getDimension(R.dimen.worktask_slidingmenu_offset);
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        int w = outMetrics.widthPixels;
        // The menu's behind offset is the screen width minus the configured offset; e.g. 1080 px
        // less 300 px gives 780 px of content left visible.
        slidingOffset = w - slidingOffset;

        mSlidingMenu = new SlidingMenu(this);
        mSlidingMenu.setSlidingEnabled(true);

		/*===============================================================
         * Sliding Menu
		 * ==============================================================*/
        TypedArray ta = getTheme().obtainStyledAttributes(
                new int[]{android.R.attr.windowBackground});
        // Resolves the theme's window background so the content view can use it as its own
        // background.
        int windowBackground = ta.getResourceId(0, 0);
        ta.recycle();
        View contentView = getMenuContentView();
        contentView.setBackgroundResource(windowBackground);
        // This first build decides whether sliding starts enabled; a fresh menu replaces it on
        // every open.
        BottomButtonView menu = rebuildSlidingMenu();
        mSlidingMenu.setMenu(menu);
        mSlidingMenu.setContent(contentView);
        mSlidingMenu.setBehindOffset(slidingOffset);
        mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        mSlidingMenu.setMode(SlidingMenu.RIGHT);
        mSlidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {

            @Override
            public void onOpen() {
                Log.i("SeekHelpDetailActivity", "OnOpenListener()");
                // Rebuilding on open lets the buttons reflect the latest role and record state.
                mSlidingMenu.setMenu(rebuildSlidingMenu());
            }
        });
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                                                                RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.BELOW, R.id.ui_navigation_header);
        customRootLayout.addView(mSlidingMenu, lp);
        // Keeps the guide image above the sliding menu just added.
        customRootLayout.bringChildToFront(ivOperationGuide);

        // Resets the header text to the record title before measuring, so setmHeaderTitle tests
        // the full title width.
        mHeader.setTitle(helpInfoImpl.getTitle());
        setmHeaderTitle();
        mHeader.setOnButtonNextClicklistener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The next button opens the menu only while sliding is enabled.
                if (mSlidingMenu.isSlidingEnabled()) {

                    mSlidingMenu.toggle();
                }
            }
        });

        if (menu.getVisiableBtnCount() <= 0) {
            mSlidingMenu.setSlidingEnabled(false);
            mHeader.setButtonNextVisible(false);
        }
    }

    /**
     * 按求助人、被求助人、抄送人、汇报人、领导的顺序查找当前用户的角色，未找到返回-1
     */
    public int getCurrentUserRole() {
        int userRole = -1;
        int iUserId = XmppManager.getInstance().getUserId();
        // A role with no user list is skipped, as is a list that does not contain the current
        // user.
        List<SeekHelpUserInfoImpl> users = helpInfoImpl.getHelpUser(SeekHelpUserRole.REQUEST.getValue());
        if (users != null) {
            for (SeekHelpUserInfoImpl user : users) {
                if (user.getUserid() == iUserId) {
                    userRole = SeekHelpUserRole.REQUEST.getValue();
                    break;
                }
            }
        }
        if (userRole == -1) {
            users = helpInfoImpl.getHelpUser(SeekHelpUserRole.FOR_REQUEST.getValue());
            if (users != null) {
                for (SeekHelpUserInfoImpl user : users) {
                    if (user.getUserid() == iUserId) {
                        userRole = SeekHelpUserRole.FOR_REQUEST.getValue();
                        break;
                    }
                }
            }
        }
        if (userRole == -1) {
            users = helpInfoImpl.getHelpUser(SeekHelpUserRole.COPIER.getValue());
            if (users != null) {
                for (SeekHelpUserInfoImpl user : users) {
                    if (user.getUserid() == iUserId) {
                        userRole = SeekHelpUserRole.COPIER.getValue();
                        break;
                    }
                }
            }
        }
        if (userRole == -1) {
            users = helpInfoImpl.getHelpUser(SeekHelpUserRole.REPORTOR.getValue());
            if (users != null) {
                for (SeekHelpUserInfoImpl user : users) {
                    if (user.getUserid() == iUserId) {
                        userRole = SeekHelpUserRole.REPORTOR.getValue();
                        break;
                    }
                }
            }
        }
        if (userRole == -1) {
            users = helpInfoImpl.getHelpUser(SeekHelpUserRole.Leader.getValue());
            if (users != null) {
                for (SeekHelpUserInfoImpl user : users) {
                    if (user.getUserid() == iUserId) {
                        userRole = SeekHelpUserRole.Leader.getValue();
                        break;
                    }
                }
            }
        }
        return userRole;
    }

    /**
     * Builds a fresh button panel for the current role, wiring click handlers that close the menu
     * and handle archiving.
     */
    private BottomButtonView rebuildSlidingMenu() {
        int userRole = getCurrentUserRole();
        int touserid = 0;
        // Helpers, copiers and users with no role (-1) send to themselves; requesters, leaders and
        // reporters target the single helper, or 0 when there are several or none.
        if (userRole != SeekHelpUserRole.REQUEST.getValue() && userRole != SeekHelpUserRole.Leader.getValue()
                && userRole != SeekHelpUserRole.REPORTOR.getValue()) {
            touserid = XmppManager.getInstance().getUserId();
        } else {
            // 只有一个被求助人时才指定接收人
            List<SeekHelpUserInfoImpl> users = helpInfoImpl.getHelpUser(SeekHelpUserRole.FOR_REQUEST.getValue());
            if (users != null) {
                // E.g. a requester with one helper of id 42 gets touserid 42, while two helpers
                // give 0.
                if (users.size() == 1) {
                    touserid = users.get(0).getUserid();
                } else {
                    touserid = 0;
                }
            }
        }
        SeekHelpButtonClick buttonClick = new SeekHelpButtonClick(this, helpInfoImpl, touserid);
        buttonClick.setOnButtonClickCallbackListener(new ButtonClick.OnButtonClickCallbackListener() {
            @Override
            public void onButtonClick(View v) {
                if (mSlidingMenu != null) {
                    mSlidingMenu.toggle();
                }
            }
        });
        buttonClick.setOnArchiveClickListener(new SeekHelpButtonClick.OnArchiveClickListener() {
            @Override
            public void onArchiveClisckListener(int result, String msg, int isclose) {
                // Shows the server message whatever the result; only a non-negative result updates
                // the close flag and broadcasts.
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                if (result >= 0) {
                    Intent intent = new Intent();
                    // The activity's own receiver handles this action, so the close flag change
                    // reaches both fragments and the menu.
                    intent.setAction(ACTION_REFRESH_SEEK_BASEINFO);
                    helpInfoImpl.setIsClose(isclose);
                    intent.putExtra("helpInfoImpl", helpInfoImpl);
                    sendBroadcast(intent);
                }
            }
        });
        ButtonFactory buttonFactory = new SeekHelpButtonFactory(this, userRole, helpInfoImpl);
        BottomButtonView buttonView = new BottomButtonView(this, buttonFactory, buttonClick);
        buttonView.initLayout();
        return buttonView;
    }

    /**
     * Loads the full detail, attachments and contact tags in the background, then refreshes the
     * screen and starts the follow-up lookups.
     */
    class LoadAttachmentInfoTask extends
            AsyncTask<Integer, Void, String> {
        private PacketCollector collector;
        private int isNewRead;

        @Override
        protected void onCancelled() {
            // collector holds whichever request is in flight (detail or tags), so the current one
            // is the one cancelled.
            if (collector != null) {
                collector.cancel();
            }
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(String result) {
            loading_progressbar.setVisibility(View.GONE);

            mHeader.setButtonNextVisible(true);
            // Runs even when doInBackground returned early offline, so the screen shows the record
            // that arrived with the intent.
            baseFragment.refreshBaseInfoUi(helpInfoImpl);
            refreshBaseInfo(false);

            // The follow-up lookups start only after the detail load, so they see the reloaded
            // record.
            new UserRead().executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, helpInfoImpl);
            loadXieYiAgreement();
            loadWeilingRedpacketInfos();
            super.onPostExecute(result);
        }

        @Override
        protected String doInBackground(Integer... nowNodeIds) {
            XmppManager xm = XmppManager.getInstance();
            xm.xmppPreExecute(new XmppManager.XmppParams());
            // Offline or not logged in, the early return skips every network and database step.
            if (!xm.isAuthenticated() || !xm.isConnected()) {
                return null;
            }

            XMPPConnection conn = xm.getConnection();
            SeekHelpPacket seekPacket = new SeekHelpPacket();
            seekPacket.setType(IQ.IqType.GET);
            SeekHelpsInfo helpsInfo = new SeekHelpsInfo();
            helpsInfo.setId(helpInfoImpl.getAskHelpId());
            // Asks for the detailed form of the record.
            helpsInfo.setIsdetail(1);
            seekPacket.addItem(helpsInfo);

            collector = conn.createPacketCollector(new PacketIDFilter(seekPacket.getPacketID()));
            SeekHelpPacket response = null;
            try {
                conn.sendPacket(seekPacket);
                // A timeout or failure leaves response null; the projects step below is then
                // skipped.
                response = (SeekHelpPacket) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (collector != null) {
                    collector.cancel();
                }
            }
            ISeekHelpProvider seekProvider = DBHelper.getInstance().getProvider(ISeekHelpProvider.class);
            // Replaces the activity's record with the database copy by the same id.
            helpInfoImpl = seekProvider.getSeekHelpInfoImplById(helpInfoImpl.getAskHelpId());
            // Reuses the activity's connection and collector field; the meaning of the last
            // argument is not shown here.
            LoadAttachments.loadRemoteAtts(collector, conn, helpInfoImpl.getAttachmentids(), 6);
            //联系人标记
            ISeekHelpTagProvider dbProvider = DBHelper.getInstance().getProvider(ISeekHelpTagProvider.class);
            // Local tags for this record and user are cleared before asking the server, so the
            // list read below holds only what exists after the request.
            dbProvider.deleteSeekHelpTags(helpInfoImpl.getAskHelpId(), conn.getUserId());
            SeekHelpTagPacket tagPacket = new SeekHelpTagPacket();
            tagPacket.setType(IQ.IqType.GET);
            collector = conn.createPacketCollector(new PacketIDFilter(tagPacket.getPacketID()));
            SeekHelpTagsInfo tags = new SeekHelpTagsInfo();
            tags.setAskHelpId(helpInfoImpl.getAskHelpId());
            tagPacket.addItem(tags);
            try {
                conn.sendPacket(tagPacket);

                // The reply itself is discarded; tags are read back from the provider below.
                collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (collector != null) {
                    collector.cancel();
                }
            }

            DbResult<SeekHelpTagInfoImpl> tgs = dbProvider.getSeekHelpTags(helpInfoImpl.getAskHelpId(), conn.getUserId());
            List<SeekHelpTagInfoImpl> ttags = tgs.getList();
            helpInfoImpl.setTags(ttags);

            // Only the first info entry of the first item is used, and only its project list is
            // copied onto the reloaded record.
            if (response != null && response.getType() != IQ.IqType.ERROR && response.getItemCount() > 0) {
                SeekHelpsInfo responseInfo = response.getItems().get(0);
                Iterator<SeekHelpInfo> iterator = responseInfo.getSeekHelpInfos().iterator();
                if (iterator.hasNext()) {
                    SeekHelpInfo entry = iterator.next();
                    if (helpInfoImpl != null) {
                        helpInfoImpl.setProjectInfos(entry.getProjectInfos());
                    }
                }
            }

            return null;
        }
    }
}
