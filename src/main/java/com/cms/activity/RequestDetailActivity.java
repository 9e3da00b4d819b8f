/*
 * Shows one request's detail screen: a two-page ViewPager (base info, then replies) sits in the
 * content area of a right-side SlidingMenu whose menu holds the action buttons. onCreate reads the
 * intent parameters, builds the views and receivers, then starts LoadRequestOtherInfoTask. That
 * task sends XMPP IQ queries for the detail, alert users and tags, then rebuilds requestInfo from
 * the local database. Its onPostExecute pushes requestInfo into both fragments, rebuilds the
 * button menu and starts the read-mark, wallet and red-packet loaders. Broadcasts and button
 * callbacks later replace the shared requestInfo and requestState and call refreshBaseInfo;
 * finishing cancels the loaders and broadcasts list refreshes.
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
import android.os.Handler;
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

import com.cms.activity.fragment.AskCommon;
import com.cms.activity.fragment.RequestBaseInfoFragment;
import com.cms.activity.fragment.RequestFragment;
import com.cms.activity.fragment.RequestRepliesItemFragment;
import com.cms.activity.mingpian.MingPianChiNoAgreeDialog;
import com.cms.activity.mingpian.MingPianChiXieYiActivity;
import com.cms.activity.redpacket2.LoadMyWallet;
import com.cms.activity.redpacket2.WeilingRedPacketInfoTask;
import com.cms.activity.utils.detailtask.BottomButtonView;
import com.cms.activity.utils.detailtask.ButtonClick;
import com.cms.activity.utils.detailtask.ButtonFactory;
import com.cms.activity.utils.detailtask.RequestButtonClick;
import com.cms.activity.utils.detailtask.RequestButtonFactory;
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
import com.cms.db.IRequestAlertUserProvider;
import com.cms.db.IRequestProvider;
import com.cms.db.IRequestTagProvider;
import com.cms.db.IRequestUserProvider;
import com.cms.db.IRoleProvider;
import com.cms.db.model.RequestAlertUserInfoImpl;
import com.cms.db.model.RequestInfoImpl;
import com.cms.db.model.RequestTagInfoImpl;
import com.cms.db.model.RequestUserInfoImpl;
import com.cms.db.model.RoleInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.RequestAlertUserPacket;
import com.cms.xmpp.packet.RequestPacket;
import com.cms.xmpp.packet.RequestTagPacket;
import com.cms.xmpp.packet.RequestUserReadPacket;
import com.cms.xmpp.packet.model.RequestAlertUsersInfo;
import com.cms.xmpp.packet.model.RequestInfo;
import com.cms.xmpp.packet.model.RequestTagsInfo;
import com.cms.xmpp.packet.model.RequestUserReadInfo;
import com.cms.xmpp.packet.model.RequestsInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 请示详细
 */
public class RequestDetailActivity extends BaseFragmentActivity {

    /**
     * Sent after a state change: the receiver refreshes the base detail, marks the parent list for
     * reload, moves to the reply page and starts a pull-to-refresh on the reply list.
     */
    public static final String ACTION_REFRESH_REQUEST_STATE = "ACTION_REFRESH_REQUEST_STATE";
    /**
     * The receiver reads the new title from an extra whose key is this same action string,
     * replaces requestInfo and rebuilds the menu without calling refreshDetailInfo.
     */
    public static final String ACTION_REFRESH_REQUEST_TITLE = "ACTION_REFRESH_REQUEST_TITLE"; // 更新title 不用重新加载isclose字段
    /**
     * Carries a replacement requestInfo and an optional "page" extra; this activity's own archive
     * callback also sends it.
     */
    public static final String ACTION_REFRESH_REQUEST_BASEINFO = "ACTION_REFRESH_REQUEST_BASEINFO";
    /**
     * Only asks the base fragment to reload its data; requestInfo is left unchanged.
     */
    public static final String ACTION_REFRESH_BASEINFO = "ACTION_REFRESH_BASEINFO";

    /**
     * Intent extra; any value other than SELECT_TAB_BASEINFO makes the pager switch to that index
     * once the reply fragment has created its view.
     */
    public static final String ARGUMENT_REQUEST_SELECT_REPLYTAB = "SELECT_REPLYTAB"; // 请示详情页选中某一回复tab
    /**
     * Page indexes follow the order of fragmentList: base-info fragment first, reply fragment
     * second.
     */
    public static final int SELECT_TAB_BASEINFO = 0;
    public static final int SELECT_TAB_REPLY = 1;

    private UITabBarView mTabBar;
    private ViewPager mViewPager;
    private UIHeaderBarView mHeader;
    private TextView mTitle;
    private List<Fragment> fragmentList;
    private SlidingMenu mSlidingMenu;
    private CustomRootLayout customRootLayout; // 自定义根布局
    /**
     * Starts from the intent, then is overwritten from requestInfo.getState() in
     * getMenuContentView and refreshBaseInfo; RequestButtonFactory reads it to choose the menu
     * buttons.
     */
    private int requestState; // 请示状态
    private AskCommon.RequestIntentParam paramIntent;
    /**
     * When greater than zero at finish, onPause broadcasts ACTION_REFRESH_NOTIFICATION.
     */
    private int tipCount; // 通知tip数字
    /**
     * Set to true by refreshBaseInfo and the state broadcast; callers can also set it through
     * needReloadParentViewList.
     */
    private boolean isNeedReloadParentViewList; // 标识是否需要在关闭页面时 刷新父级界面
    /**
     * Stays -1 until onCreate copies it from the intent parameter; it is passed to the fragments
     * and the button factory.
     */
    private int userRole = -1;
    // 刷新基础信息的广播
    private BroadcastReceiver mRefreshReceiver;

    /**
     * Started in onCreate; onPause calls its onCancelled when the activity is finishing.
     */
    private LoadRequestOtherInfoTask loadRequestAttachTask;

    /**
     * Shared request state: first taken from the intent, then replaced by the database read in the
     * load task and by broadcasts. The fragments and every rebuilt menu read it.
     */
    private RequestInfoImpl requestInfo;

    private ImageView ivOperationGuide;

    private ProgressBar loading_progressbar;

    private RequestBaseInfoFragment baseFragment;
    private RequestRepliesItemFragment replyFragment;

    /**
     * Loads the wallet agreement flags; onPause cancels it when finishing.
     */
    LoadMyWallet loadMyWallet;

    /**
     * Activity alias used as the Toast context inside the archive callback.
     */
    Context context = this;

    /**
     * Lets the fragments read the activity's current requestInfo instead of their own bundle copy.
     */
    public RequestInfoImpl getRequestInfo() {
        return requestInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        customRootLayout = (CustomRootLayout) View.inflate(this, R.layout.activity_ask_detail, null);
        setContentView(customRootLayout);

        Intent i = getIntent();
        paramIntent = (AskCommon.RequestIntentParam) i
                .getSerializableExtra(AskCommon.RequestIntentParam.ASK_PARAM_INTEN_NAME);
        requestState = paramIntent.requestState;
        userRole = paramIntent.userRole;
        // getMenuContentView and rebuildSlidingMenu dereference this during initRootView, so the
        // caller must pass the extra.
        requestInfo = (RequestInfoImpl) i.getSerializableExtra("requestInfoImpl");
        tipCount = getIntent().getIntExtra("tipCount", 0);

        // Order matters: initView sets mHeader, which initEvent and initRootView use, and
        // initRootView needs requestInfo and paramIntent already read.
        initView();
        initEvent();
        initRootView();

        // Runs on the shared pool so the IQ round trips and database reads stay off the UI thread.
        loadRequestAttachTask = new LoadRequestOtherInfoTask();
        loadRequestAttachTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
    }

    private void initView() {
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        // The menu button stays hidden until the load task finishes; onPostExecute and
        // refreshBaseInfo then decide its visibility.
        mHeader.setButtonNextVisible(false);
        mTitle = mHeader.getTitleTextView();
        loading_progressbar = (ProgressBar) findViewById(R.id.loading_progressbar);
        loading_progressbar.setVisibility(View.GONE);
        ivOperationGuide = (ImageView) findViewById(R.id.ivOperationGuide);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enabled on each resume; the lock receiver registered in initEvent clears it for lock
        // type 2.
        setNeedLockApp(true);
    }

    /**
     * Measures the title unconstrained against the screen width minus two fixed margins. If it is
     * too wide, it shortens the text and adds a drop-down icon that opens the full title;
     * otherwise it shows the title with blank-line pairs removed and no icon.
     */
    private void setmHeaderTitle() {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // Measures whatever text initRootView has just put in the header via setTitle.
        mTitle.measure(spec, spec);
        int measuredWidth = mTitle.getMeasuredWidth();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int w_screen = dm.widthPixels;
        float maxWidth = w_screen - getResources().getDimension(R.dimen.space_50)
                - getResources().getDimension(R.dimen.space_110);

        if (measuredWidth >= maxWidth) {
            String name = requestInfo.getTitle();
            // Keeps the first 5 and last 4 characters: "ABCDEFGHIJKLMN" becomes "ABCDE...KLMN".
            String start = name.substring(0, 5);
            String end = name.substring(name.length() - 4, name.length());
            name = start + "..." + end;
            mTitle.setText(name);
            Drawable drawable_n = getResources().getDrawable(R.drawable.icon_geren_xiala2);
            drawable_n.setBounds(0, 0, drawable_n.getMinimumWidth(), drawable_n.getMinimumHeight());// 设置边界
            mTitle.setCompoundDrawables(null, null, drawable_n, null);// 画在右边
            mTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Swaps to the other arrow drawable while the full-title dialog is showing.
                    Drawable drawable_n = getResources().getDrawable(R.drawable.icon_geren_xiala1);
                    drawable_n.setBounds(0, 0, drawable_n.getMinimumWidth(), drawable_n.getMinimumHeight());// 设置边界
                    mTitle.setCompoundDrawables(null, null, drawable_n, null);// 画在右边
                    ArrayList<String> strArr = new ArrayList<String>();
                    strArr.add(requestInfo.getTitle());
                    TitleDialog dlg = new TitleDialog(getApplicationContext(), mTitle, strArr, mHeader);
                    dlg.show();
                }
            });
        } else {
            // Removes each "\n\n" pair, so "A\n\nB" shows as "AB".
            mTitle.setText(requestInfo.getTitle().replaceAll("\n\n", ""));
            mTitle.setCompoundDrawables(null, null, null, null);
        }
    }

    private void initEvent() {
        // Routes each of the four refresh actions to the matching update of requestInfo, the menu,
        // the pager or the fragments.
        mRefreshReceiver =
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        String action = intent.getAction();
                        if (ACTION_REFRESH_REQUEST_TITLE.equals(action)) {
                            // The title extra's key is the action string itself.
                            mHeader.setTitle(intent.getStringExtra(ACTION_REFRESH_REQUEST_TITLE));
                            requestInfo = (RequestInfoImpl) intent.getSerializableExtra("requestInfoImpl");
                            // False skips refreshDetailInfo; the menu and reply bar are still
                            // rebuilt from the new requestInfo.
                            refreshBaseInfo(false);
                        } else if (ACTION_REFRESH_REQUEST_STATE.equals(action)) {
                            if (baseFragment != null) {
                                isNeedReloadParentViewList = true;
                                baseFragment.refreshDetailInfo();
                            }
                            // 回复操作触发事件
                            if (mViewPager != null) {
                                // A reply or state change jumps to the reply page and pulls its
                                // list to refresh.
                                mViewPager.setCurrentItem(SELECT_TAB_REPLY, true);
                                if (replyFragment != null) {
                                    replyFragment.replyListView.setRefreshing();
                                }
                            }
                        } else if (ACTION_REFRESH_REQUEST_BASEINFO.equals(action)) {
                            requestInfo = (RequestInfoImpl) intent.getSerializableExtra("requestInfoImpl");
                            refreshBaseInfo(true);
                            // Defaults to 1, which is SELECT_TAB_REPLY.
                            int page = intent.getIntExtra("page", 1);
                            if (mViewPager != null) {
                                mViewPager.setCurrentItem(page, true);
                            }
                            // Both fragments get the new requestInfo after refreshBaseInfo has
                            // rebuilt the menu from it.
                            baseFragment.refreshBaseInfoUi(requestInfo);
                            replyFragment.refreshBaseInfoUi(requestInfo);
                        } else if (ACTION_REFRESH_BASEINFO.equals(action)) {
                            baseFragment.refreshData();
                        }
                    }

                };

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_REFRESH_REQUEST_BASEINFO);
        filter.addAction(ACTION_REFRESH_REQUEST_TITLE);
        filter.addAction(ACTION_REFRESH_REQUEST_STATE);
        filter.addAction(ACTION_REFRESH_BASEINFO);
        // Registered once here; all four actions go to the same receiver.
        registerReceiver(mRefreshReceiver, filter);

        // 注册接收锁定程序
        LockAppReceiver.regist(this, new LockAppReceiver.LockAppInterface() {

            @Override
            public void onLockApp(int lockType) {
                // Only lock type 2 turns app locking off for this screen; other types leave it on.
                if (lockType == 2)
                    setNeedLockApp(false);
            }
        });

        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

            @Override
            public void onButtonPrevClick(View view) {
                // Hides the soft keyboard first so it does not stay open over the previous screen.
                View focusView = getCurrentFocus();
                if (focusView != null) {
                    Util.hideSoftInputWindow(RequestDetailActivity.this, focusView);
                }

                if (replyFragment != null) {
                    // Asks before leaving while the reply fragment is still uploading; confirming
                    // finishes with the same animation as the plain exit, dismissing keeps the
                    // screen open.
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
                        finish();
                        overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
                    }
                } else {
                    finish();
                    // This path uses the "none" enter animation instead of in_from_left_half.
                    overridePendingTransition(R.anim.none, R.anim.out_of_right);
                }
            }

            @Override
            public void onButtonLastClick(View view) {
            }

            @Override
            public void onButtonNextClick(View view) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // An open menu is closed only if sliding is enabled; an open but disabled menu swallows
        // the press. Otherwise the press goes through the header's back button, so the upload
        // check applies.
        if (mSlidingMenu != null && mSlidingMenu.isMenuShowing()) {
            if (mSlidingMenu.isSlidingEnabled()) {
                mSlidingMenu.toggle();
            }
        } else
            mHeader.getButtonPrev().performClick();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both fragments are created in initRootView during onCreate, so they exist before any
        // result arrives.
        replyFragment.onActivityResult(requestCode, resultCode, data);
        baseFragment.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleanup runs only when the activity is really closing, not on a temporary pause such as
        // a dialog or another activity.
        if (isFinishing()) {
            if (loadRequestAttachTask != null) loadRequestAttachTask.onCancelled();
            if (loadMyWallet != null) loadMyWallet.cancel();
            if (weilingRedPacketInfoTask != null) weilingRedPacketInfoTask.cancel();

            // 消除请示列表的NEW标识
            if (tipCount > 0) {
                // isNeedRefresh=false goes with the notification refresh.
                Intent intent2 = new Intent();
                intent2.putExtra("isNeedRefresh", false);
                intent2.setAction("ACTION_REFRESH_NOTIFICATION");
                sendBroadcast(intent2);
            }
            // Sent on every finish, whatever tipCount is.
            sendBroadcast(new Intent("broadcastfilter_getdowork"));
        }
    }

    /**
     * 设置是否需要刷新父类界面
     *
     * @param reload 默认为false
     */
    public void needReloadParentViewList(boolean reload) {
        isNeedReloadParentViewList = reload;
    }

    /**
     * 请示状态
     */
    public int getRequestState() {
        return requestState;
    }

    /**
     * Builds the view placed in the SlidingMenu content area: tab bar plus pager, kept in sync
     * both ways, with the two fragments sharing one argument bundle.
     */
    private View getMenuContentView() {
        View view = View.inflate(this, R.layout.fragment_request_detail, null);

        mTabBar = (UITabBarView) view.findViewById(R.id.tbv_navigation);
        mViewPager = (ViewPager) view.findViewById(R.id.vp_container);

        // The meeting-entry row in this layout is never used on the request screen.
        view.findViewById(R.id.rl_enter_meeting).setVisibility(View.GONE);

        mTabBar.setOnTabItemSelectedChangedListener(new UITabBarView.OnTabItemSelectedChangedListener() {
            @Override
            public void onTabItemSelectedChanged(int index, boolean right) {
                mViewPager.setCurrentItem(index, true);
            }
        });

        ViewPagerScroller.attachTo(mViewPager); // 设置ViewPager切换效果

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mTabBar.setSelectedItem(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int scrollState) {
            }
        });

        // Takes the state from the intent's requestInfo, replacing the value from paramIntent.
        requestState = requestInfo.getState();

        // One bundle for both fragments: intent parameters, requestInfo, the asking user id (-1
        // when the intent lacks it) and the role.
        Bundle bundle = new Bundle();
        bundle.putSerializable(AskCommon.RequestIntentParam.ASK_PARAM_INTEN_NAME, paramIntent);
        bundle.putSerializable("requestInfoImpl", requestInfo);
        bundle.putInt(RequestFragment.ASK_USERID_KEY, getIntent().getIntExtra(RequestFragment.ASK_USERID_KEY, -1));
        bundle.putInt("userRole", userRole);

        fragmentList = new ArrayList<Fragment>();
        baseFragment = new RequestBaseInfoFragment();
        baseFragment.setArguments(bundle);
        replyFragment = new RequestRepliesItemFragment();

        // The second tab opens a reply filter dialog. Choosing a menu makes the reply fragment
        // query that tab; id 0 restores the label "回复意见", any other id shows the menu's name.
        mTabBar.setOnSecondRadioButtonClickListener(new UITabBarView.OnSecondRadioButtonClickListener() {
            @Override
            public void onClicked(View v) {
                ReplyTabDialog dlg = new ReplyTabDialog(
                        RequestDetailActivity.this, mTabBar);
                dlg.setOnDialogItemClickListener(new ReplyTabDialog.OnDialogItemClickListener() {
                    @Override
                    public void onItemClick(DialogUtils.Menu menu) {
                        replyFragment.tabQuery(menu.id);
                        RequestDetailActivity.this.setTopTabBarText(menu.id == 0 ? "回复意见" : menu.name);
                    }
                });
                dlg.show();
            }
        });

        // The switch waits for the reply fragment's onCreatedView callback, so it runs after the
        // pager has built that page.
        final int selectedReplayTab = getIntent().getIntExtra(ARGUMENT_REQUEST_SELECT_REPLYTAB, SELECT_TAB_BASEINFO);
        if (selectedReplayTab != SELECT_TAB_BASEINFO) {
            replyFragment
                    .setOnCreatedViewListener(new RequestRepliesItemFragment.OnCreatedViewListener() {

                        @Override
                        public void onCreatedViewFinish() {
                            mViewPager.setCurrentItem(selectedReplayTab);
                        }
                    });
        }
        replyFragment.setArguments(bundle);
        fragmentList.add(baseFragment);
        fragmentList.add(replyFragment);

        // The custom root layout gets the reply fragment's panel root view (its reply bar)
        // whenever it asks for it.
        customRootLayout
                .setOnCustomRootLayoutListener(new CustomRootLayout.OnCustomRootLayoutListener() {
                    @Override
                    public View getPanelLayoutRootView() {
                        return replyFragment.getPanelLayoutRootView();
                    }
                });

        mViewPager.setAdapter(new CustomFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
        // Puts the pager on page 0 if it reports a negative current item after the adapter is set.
        if (mViewPager.getCurrentItem() < 0) {
            mViewPager.setCurrentItem(0);
        }

        return view;
    }

    public void setTopTabBarText(String text) {
        mTabBar.setOnSecondRadioButtonText(text);
    }

    /**
     * Loads the wallet and passes its agreement and gratuity flags to the reply fragment once
     * finished.
     */
    private void loadXieYiAgreement() {
        loadMyWallet = new LoadMyWallet(this, new LoadMyWallet.OnLoadWeilingMyWalletFinishListener() {

            @Override
            public void onFinish(boolean agreement, boolean isHaveCmsGratuity) {
                if (replyFragment != null)
                    replyFragment.setAgreement(agreement, isHaveCmsGratuity);
            }
        });
        loadMyWallet.load();
    }

    private void initRootView() {
        // The behind offset is screen width minus this dimension: with a 1080 px screen and a 300
        // px dimension, the offset is 780.
        int offset =
                (int) getResources().getDimension(R.dimen.worktask_slidingmenu_offset);
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        offset = outMetrics.widthPixels - offset;// 右侧留空
        mSlidingMenu = new SlidingMenu(this);
        mSlidingMenu.setSlidingEnabled(true);
        // Reads the theme's windowBackground resource id to give the content view the window
        // background.
        TypedArray localTypedArray =
                getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        int background = localTypedArray.getResourceId(0, 0);
        localTypedArray.recycle();
        final View contentView = getMenuContentView();
        contentView.setBackgroundResource(background);
        // The first menu build; its visible-button count decides below whether sliding and the
        // menu button are enabled.
        final BottomButtonView menu = rebuildSlidingMenu();

        mSlidingMenu.setMenu(menu);
        mSlidingMenu.setContent(contentView);
        mSlidingMenu.setBehindOffset(offset);
        mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        mSlidingMenu.setMode(SlidingMenu.RIGHT);
        // Rebuilds the menu on each open so its buttons follow the latest requestInfo and
        // requestState.
        mSlidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {

            @Override
            public void onOpen() {
                Log.i("requestDetailActivity", "OnOpenListener(");
                mSlidingMenu.setMenu(rebuildSlidingMenu());
            }
        });
        RelativeLayout.LayoutParams lp =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
        // The sliding menu sits below the header bar.
        lp.addRule(RelativeLayout.BELOW, R.id.ui_navigation_header);
        customRootLayout.addView(mSlidingMenu, lp);
        // The operation-guide image was in the layout before the menu was added, so it is brought
        // back on top.
        customRootLayout.bringChildToFront(ivOperationGuide);

        // The title must be set before setmHeaderTitle measures it.
        mHeader.setTitle(requestInfo.getTitle());
        setmHeaderTitle();
        mHeader.setOnButtonNextClicklistener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mSlidingMenu.isSlidingEnabled())
                    mSlidingMenu.toggle();
            }
        });

        // With no visible buttons, the menu cannot be opened and the header's menu button is
        // hidden.
        if (menu.getVisiableBtnCount() <= 0) {
            mSlidingMenu.setSlidingEnabled(false);
            mHeader.setButtonNextVisible(false);
        }

    }

    /**
     * Creates a new click handler, factory and button view from the current requestState, userRole
     * and requestInfo on every call; nothing is cached.
     */
    private BottomButtonView rebuildSlidingMenu() {
        RequestButtonClick buttonClick = new RequestButtonClick(RequestDetailActivity.this, requestInfo,
                paramIntent);
        buttonClick.setOnButtonClickCallbackListener(new ButtonClick.OnButtonClickCallbackListener() {
            @Override
            public void onButtonClick(View v) {
                // Each button press closes the menu and refreshes the reply fragment from
                // requestInfo.
                if (mSlidingMenu != null) {
                    mSlidingMenu.toggle();
                }
                replyFragment.refreshBaseInfoUi(requestInfo);
            }
        });

        buttonClick.setOnArchiveClickListener(new RequestButtonClick.OnArchiveClickListener() {
            @Override
            public void onArchiveClisckListener(int result, String msg, int isclose) {
                // The message is shown for any result. Only result >= 0 updates isclose and
                // broadcasts ACTION_REFRESH_REQUEST_BASEINFO, which this activity's receiver
                // handles with a full refresh and page 1.
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                if (result >= 0) {
                    Intent intent = new Intent();
                    intent.setAction(ACTION_REFRESH_REQUEST_BASEINFO);
                    requestInfo.isclose = isclose;
                    intent.putExtra("requestInfoImpl", requestInfo);
                    sendBroadcast(intent);
                    replyFragment.refreshBaseInfoUi(requestInfo);
                }
            }
        });

        // The factory picks the buttons from state, role, request and intent parameters;
        // BottomButtonView lays them out.
        ButtonFactory buttonFactory = new RequestButtonFactory(RequestDetailActivity.this, requestState,
                userRole, requestInfo, paramIntent);
        BottomButtonView buttonView = new BottomButtonView(RequestDetailActivity.this, buttonFactory,
                buttonClick);
        buttonView.initLayout();
        return buttonView;
    }


    /**
     * Sends a read-status GET for the request. A reply stores the read update time on requestInfo
     * and the isNew flag; onPostExecute broadcasts a tab dot when isNew is 1.
     */
    class UserRead extends AsyncTask<RequestInfoImpl, Void, Void> {

        private PacketCollector mCollector;
        /**
         * Stays 0 when there is no connection, no reply or an empty reply, so no dot is shown.
         */
        private int isNewRead;

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (isNewRead == 1) {
                Intent i = new Intent("ACTION_SHOW_DOT_VIEW");
                i.putExtra("showTabDotView", true);
                sendBroadcast(i);
            }
        }

        @Override
        protected Void doInBackground(RequestInfoImpl... params) {
            XmppManager xm = XmppManager.getInstance();
            // Prepares the connection first; if it is still not authenticated and connected,
            // nothing is sent.
            xm.xmppPreExecute(new XmppManager.XmppParams());
            if (xm.isAuthenticated() && xm.isConnected()) {

                XMPPConnection conn = xm.getConnection();
                RequestUserReadPacket readPacket = new RequestUserReadPacket();
                readPacket.setType(IQ.IqType.GET);
                RequestUserReadInfo read = new RequestUserReadInfo();
                read.setRequestId(paramIntent.requestId);
                readPacket.addItem(read);

                // The collector is created before sending, filtered by packet id, so the reply
                // cannot arrive unobserved.
                mCollector = conn.createPacketCollector(new PacketIDFilter(readPacket.getPacketID()));

                try {
                    conn.sendPacket(readPacket);
                    IQ response =
                            (IQ) mCollector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                    if (response != null && response.getType() != IQ.IqType.ERROR) {
                        readPacket = (RequestUserReadPacket) response;
                        int count = readPacket.getItemCount();
                        if (count > 0) {
                            read = readPacket.getItems().get(0);
                            requestInfo.setReadUpdateTime(read.getUpdatetime());
                            isNewRead = read.getIsNew();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Cancelling removes the collector from the connection whether or not a reply
                    // came.
                    if (mCollector != null)
                        mCollector.cancel();
                }
            }
            return null;
        }

    }

    /**
     * Loads the full request in the background and writes everything it collects onto requestInfo
     * for onPostExecute to show.
     */
    class LoadRequestOtherInfoTask extends AsyncTask<Integer, Void, String> {

        private PacketCollector collector;
        private int isNewRead;

        @Override
        protected void onCancelled() {
            // Cancels whichever collector is currently registered: detail, alert users or tags.
            if (collector != null)
                collector.cancel();
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(String result) {
            loading_progressbar.setVisibility(View.GONE);
            // The menu button is shown here; refreshBaseInfo then hides it again if the menu has
            // no visible buttons.
            mHeader.setButtonNextVisible(true);
            // A null requestInfo after loading shows an error tip and closes the screen after 1000
            // ms.
            if (requestInfo == null) {
                DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error,
                        "获取请示数据错误");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                        overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
                    }
                }, 1000);
            } else {
                // Fragments get the loaded data before the menu is rebuilt and before the
                // follow-up loaders start.
                baseFragment.refreshBaseInfoUi(requestInfo);
                refreshBaseInfo(false);
                replyFragment.refreshBaseInfoUi(requestInfo);
                new UserRead().executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, requestInfo);
                loadXieYiAgreement();
                loadWeilingRedpacketInfos();
                super.onPostExecute(result);
            }
        }

        @Override
        protected String doInBackground(Integer... params) {

            // Runs three IQ round trips in order (detail, alert users, tags), each with its own
            // collector, and reads each result back from the local database.
            IRequestProvider requestProvider =
                    DBHelper.getInstance().getProvider(IRequestProvider.class);
            XmppManager xm = XmppManager.getInstance();
            xm.xmppPreExecute(new XmppManager.XmppParams());
            if (xm.isAuthenticated() && xm.isConnected()) {
                XMPPConnection conn = xm.getConnection();
                // 请示详情及附件加载
                RequestPacket packet = new RequestPacket();
                collector =
                        conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
                RequestPacket response = null;
                RequestsInfo requests = new RequestsInfo();
                requests.setId(paramIntent.requestId);
                // Value 1 asks the server for the detailed form of the request.
                requests.setIsdetail(1);
                packet.addItem(requests);

                try {
                    try {
                        conn.sendPacket(packet);
                        response =
                                (RequestPacket) collector.nextResult(SmackConfiguration
                                        .getPacketReplyTimeout());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } finally {
                    if (collector != null)
                        collector.cancel();
                }

                // requestInfo is replaced by the database row for this id and may become null;
                // later steps check for that.
                requestInfo = requestProvider.getRequestById(paramIntent.requestId);
                if (requestInfo != null && requestInfo.getMediaStr() != null) {
                    // Loads remote attachments only when the request has a media string.
                    LoadAttachments.loadRemoteAtts(collector, conn, requestInfo.getMediaStr(), (int) requestInfo.getId());
                }
                // 请示附件加载完成

                if (response != null && response.getType() != IQ.IqType.ERROR && response.getItemCount() > 0) {
                    RequestsInfo requestsInfo = response.getItems().get(0);
                    Iterator<RequestInfo> iterator = requestsInfo.getRequests().iterator();

                    if (iterator.hasNext()) {
                        RequestInfo entry = iterator.next();
                        if (requestInfo != null) {
                            requestInfo.projectInfos = entry.getProjectInfos(); // 记录返回值里的项目信息
                        }
                    }

                }

                // 拉取提醒人员列表
                RequestAlertUserPacket alertPacket = new RequestAlertUserPacket();
                alertPacket.setType(IQ.IqType.GET);

                RequestAlertUsersInfo alertUser = new RequestAlertUsersInfo();
                alertUser.setRequestId(paramIntent.requestId);
                alertPacket.addItem(alertUser);
                collector = conn.createPacketCollector(new PacketIDFilter(alertPacket.getPacketID()));

                try {
                    conn.sendPacket(alertPacket);
                    // The reply itself is not used; the alert users are read from the database
                    // next.
                    collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (collector != null)
                        collector.cancel();
                }


                IRequestAlertUserProvider alertProvider =
                        DBHelper.getInstance().getProvider(IRequestAlertUserProvider.class);
                // These alert users, with names, are attached to requestInfo and also feed the
                // leader search below.
                List<RequestAlertUserInfoImpl> talertUsers =
                        alertProvider.getRequestAlertUsersAndUserName(paramIntent.requestId);
                if (requestInfo != null)
                    requestInfo.setAlertUsers(talertUsers);
                //读取指定请示单下全部办理人信息、关注人信息
                try {
                    IRequestUserProvider requestUserProvider = DBHelper.getInstance().getProvider(IRequestUserProvider.class);
                    IRoleProvider roleProvider = DBHelper.getInstance().getProvider(IRoleProvider.class);
                    DbResult<RequestUserInfoImpl> users = requestUserProvider.getRequestUsers(paramIntent.requestId);
                    ArrayList<Integer> userIds = new ArrayList<Integer>();
                    for (RequestAlertUserInfoImpl u : talertUsers)
                        userIds.add(u.getUserId());
                    for (RequestUserInfoImpl u : users.getList())
                        userIds.add(u.getUserId());
                    Integer[] userIdArray = new Integer[userIds.size()];
                    userIds.toArray(userIdArray);
                    List<RoleInfoImpl> roles = roleProvider.getRolesByUserId(userIdArray);
                    int min = Integer.MAX_VALUE;
                    int muserId = 0;
                    for (RoleInfoImpl r : roles)
                        if (r.getLevel() < min) {
                            min = r.getLevel();
                            muserId = r.getUserId();
                        }
                    // The highest-level approver comes from AskCommon and is stored beside the
                    // role-based leader.
                    int userid = AskCommon.getMaxLevelUser(requestInfo);
                    requestInfo.maxHighLevelUserId = muserId;//最高级别领导的用户ID
                    requestInfo.maxGradeLevelUserId = userid;//最大签批的领导
                } catch (Exception ex) {
                    // Any failure here only prints the trace; the two leader ids keep their
                    // previous values.
                    ex.printStackTrace();
                }

                // 拉取请示标签
                IRequestTagProvider dbProvider =
                        DBHelper.getInstance().getProvider(IRequestTagProvider.class);
                // Clears this user's stored tags for the request before fetching, so tags removed
                // on the server do not linger locally.
                dbProvider.deleteRequestTags(paramIntent.requestId, conn.getUserId());

                RequestTagPacket tagPacket = new RequestTagPacket();
                tagPacket.setType(IQ.IqType.GET);

                collector = conn.createPacketCollector(new PacketIDFilter(tagPacket.getPacketID()));
                RequestTagsInfo tags = new RequestTagsInfo();
                tags.setRequestId(paramIntent.requestId);
                tagPacket.addItem(tags);
                try {
                    conn.sendPacket(tagPacket);
                    response =
                            (RequestPacket) collector.nextResult(SmackConfiguration
                                    .getPacketReplyTimeout());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (collector != null)
                        collector.cancel();
                }

                // Tags are read back from the database for this request and the logged-in user.
                DbResult<RequestTagInfoImpl> tgs =
                        dbProvider.getRequestTags(paramIntent.requestId, conn.getUserId());
                List<RequestTagInfoImpl> ttags = tgs.getList();
                if (requestInfo != null)
                    requestInfo.setTags(ttags);
            }
            // The result is unused; onPostExecute works only from requestInfo.
            return null;
        }

    }

    /**
     * Created after loading; onPause cancels it when finishing.
     */
    WeilingRedPacketInfoTask weilingRedPacketInfoTask;

    /**
     * Creates the red-packet task. A non-empty list of missed gratuity senders shows a dialog
     * naming them; its confirm button opens the agreement screen with intentFrom "weiling".
     */
    private void loadWeilingRedpacketInfos(){
        weilingRedPacketInfoTask = new WeilingRedPacketInfoTask(this, new WeilingRedPacketInfoTask.OnLoadRedPacketInfoListener() {
            @Override
            public void onLoadRedPacketInfoFinish(WeilingRedPacketInfoTask.RedPacketInfoBean bean) {
                if (bean != null && !Util.isNullOrEmpty(bean.getGratuityFailUser())) {
                    String tip = "很遗憾！因您还未同意参与活动，故而不能接受他人的打赏。截止目前 ，您已错过了" + bean.getGratuityFailUser() + "的打赏。为了减少您的损失，请尽快参与活动。";
                    final MingPianChiNoAgreeDialog enterDialog = new MingPianChiNoAgreeDialog(RequestDetailActivity.this, "我要参加\n(查看活动协议)", "知道了", tip, new MingPianChiNoAgreeDialog.OnEnterDialogButtonClickedListener() {
                        @Override
                        public void onOk() {
                            Intent i = new Intent(RequestDetailActivity.this, MingPianChiXieYiActivity.class);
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

            @Override
            public void onLoadFinish() {

            }
        });
    }

    /**
     * Marks the parent list for reload, optionally refreshes the detail fragment, and reapplies
     * the button rule. A fresh menu is built only to count visible buttons; the shown menu is
     * replaced on the next open.
     */
    private void refreshBaseInfo(boolean isRefresh) {
        if (baseFragment != null) {
            isNeedReloadParentViewList = true;
            if (isRefresh) {
                baseFragment.refreshDetailInfo();
            }
            // 基础button
            if (requestInfo != null) {
                // Keeps requestState in step with requestInfo so the factory builds buttons for
                // the current state.
                requestState = requestInfo.getState();
            }
            BottomButtonView menu = rebuildSlidingMenu();
            if (menu.getVisiableBtnCount() <= 0) {
                mSlidingMenu.setSlidingEnabled(false);
                mHeader.setButtonNextVisible(false);
            } else {
                mSlidingMenu.setSlidingEnabled(true);
                mHeader.setButtonNextVisible(true);
            }

        }
        // Runs even when baseFragment is null, so the reply bar always follows requestInfo.
        if (replyFragment != null)
            replyFragment.setSendReplyViewVisibile(requestInfo);
    }
}
