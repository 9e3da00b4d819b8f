/*
 * Shows one record's harvest info (author name, creation time, title with its id, parsed content,
 * attachments and cover image) and reloads it on demand. A record arrives through
 * refreshBaseInfoUi, either from outside or from the callback of a LoadChengGuoDetailTask started
 * by loadZiXunDetail. Pull-down and the "ACTION_ASK_LIST_REFRESH" broadcast both start that load,
 * and the shared isLoading flag keeps a second load from starting while one is running. The
 * broadcast receiver is registered in onCreate and removed in onDestroyView.
 */
package com.cms.activity.chengguozhanshi;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cms.activity.JumPersonalDetail;
import com.cms.activity.R;
import com.cms.activity.community_versign.SubjectDetailActivity;
import com.cms.activity.community_versign.fragment.CommunityNotificationBaseFragment;
import com.cms.activity.community_versign.fragment.SubjectListFragment;
import com.cms.activity.zixun.bean.ZiXunBean;
import com.cms.adapter.TaskTagAdapter;
import com.cms.attachment.Attachment;
import com.cms.base.widget.EmojiconBigTextSizeView;
import com.cms.base.widget.FixedScrollView;
import com.cms.base.widget.UIAttDisplayNewView;
import com.cms.base.widget.UIGroupViews;
import com.cms.base.widget.chatface.TextForTextToImage;
import com.cms.base.widget.pulltorefresh.FixedPullToRefreshScrollView;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.model.NotificationInfoImpl;
import com.cms.xmpp.XmppManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChengGuoBaseInfoFragment extends CommunityNotificationBaseFragment  {
    public static final int MOS_REQUEST_CODE_TAGS = 1001;
    /**
     * Set in onAttach from the host activity. The load callback casts it to
     * ChengGuoDetailActivity, so the fragment must be hosted by that activity.
     */
    private Context context;
    private LoadChengGuoDetailTask loadDetailTask;
    private FixedPullToRefreshScrollView pull_container_sv;
    TextView name_tv, time_tv, biaoti_tip_tv, biaoti_tv;
    EmojiconBigTextSizeView neirong_tv;
    UIGroupViews attListView;
    ImageView fengmian_iv;
    TaskTagAdapter tagadapter;
    private List<TaskTagAdapter.TagInfo> tagInfos = new ArrayList<TaskTagAdapter.TagInfo>();
    private int consultId;
    /**
     * The record currently shown; it stays null until refreshBaseInfoUi gets a non-null bean, and
     * loadZiXunDetail reads its harvest id.
     */
    private ChengGuoListBean ziXunBean;

    protected ImageLoader imageLoader;
    protected DisplayImageOptions options;
    private int iUserId;
    private int mUserId;
    /**
     * True from the start of a load until onLoadFinish clears it; pull-down and the receiver both
     * check it before starting a load.
     */
    private boolean isLoading;
    private TextForTextToImage textContentParser;

    private int moduleid;

    /**
     * Registered against the host activity in onCreate and unregistered in onDestroyView.
     */
    private BroadcastReceiver changeRequestReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Starts a reload once a record is shown; onLoadFinish clears the flag again.
            if (!isLoading && ziXunBean != null) {
                isLoading = true;
                loadZiXunDetail();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        iUserId = XmppManager.getInstance().getUserId();
        imageLoader = ImageLoader.getInstance();

        Bundle bundle = this.getArguments();
        // getArguments must not be null here; if the key is missing, getInt falls back to 0.
        mUserId = bundle.getInt(SubjectListFragment.ASK_USERID_KEY);
        // The context is already set at this point, because onAttach runs before onCreate in the
        // fragment lifecycle.
        textContentParser = new TextForTextToImage(context);
        getActivity().registerReceiver(changeRequestReceiver, new IntentFilter("ACTION_ASK_LIST_REFRESH"));
        super.onCreate(savedInstanceState);
    }

    private void onNotificationReceive(NotificationInfoImpl notification) {
        final String operate = notification.getJsonMessage().getOperate();
        // The operation is compared case-insensitively against eight edit operations; getOperate
        // must not return null or equalsIgnoreCase throws.
        if (operate.equalsIgnoreCase("EditTitle")
                || operate.equalsIgnoreCase("EditContent")
                || operate.equalsIgnoreCase("EditUser")
                || operate.equalsIgnoreCase("EditSummarize")
                || operate.equalsIgnoreCase("EditTime")
                || operate.equalsIgnoreCase("EditType")|| operate.equalsIgnoreCase("SubminSummarize")|| operate.equalsIgnoreCase("EditTag")) {
            if (!isLoading) {
                if (getActivity() instanceof SubjectDetailActivity) {
                    ((SubjectDetailActivity) getActivity()).needReloadParentViewList(true);//刷新父页面列表
                }
                isLoading = true;
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        context = activity;
        super.onAttach(activity);
    }

    /**
     * Before onCreateView the pull view is null, so the call does nothing.
     */
    public void refreshDetailInfo() {
        if (pull_container_sv != null) {
            pull_container_sv.setRefreshing();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chengguozhanshi_detail_baseinfo, container, false);
        LinearLayout layout_info = (LinearLayout) view.findViewById(R.id.detail_container);
        pull_container_sv = (FixedPullToRefreshScrollView) view.findViewById(R.id.pull_container_sv);
        // Pulling stays disabled until a record is shown, because loadZiXunDetail needs ziXunBean;
        // refreshBaseInfoUi then switches the mode to PULL_FROM_START.
        pull_container_sv.setMode(PullToRefreshBase.Mode.DISABLED);
        initView(view);
        initEvent();
        return view;
    }

    private void initView(View view) {
        name_tv = (TextView) view.findViewById(R.id.name_tv);
        time_tv = (TextView) view.findViewById(R.id.time_tv);
        biaoti_tip_tv = (TextView) view.findViewById(R.id.biaoti_tip_tv);
        biaoti_tv = (TextView) view.findViewById(R.id.biaoti_tv);
        neirong_tv = (EmojiconBigTextSizeView) view.findViewById(R.id.neirong_tv);
        attListView = (UIGroupViews) view.findViewById(R.id.attListView);
        fengmian_iv = (ImageView) view.findViewById(R.id.fengmian_iv);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Needs both ziXunBean and the views from initView, which is why it is only reached through
     * refreshBaseInfoUi after the view exists.
     */
    private void initViewValue() {
        name_tv.setText(ziXunBean.getHarvestInfo().getRealName());//姓名
        name_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JumPersonalDetail jump = new JumPersonalDetail(context);
                // Reads ziXunBean when clicked, so after a reload it opens the newest record's
                // user.
                jump.jump(ziXunBean.getHarvestInfo().getUserId());
            }
        });
        // Reformats the stored creation time from Util.DATE_FORMAT to DATE_FORMAT_DATE_TIME. If
        // parsing fails, the exception is printed and time_tv keeps its earlier text.
        try { //时间
            Date cd = Util.DATE_FORMAT.parse(ziXunBean.getHarvestInfo().getCreateTime());
            String tt = Util.DATE_FORMAT_DATE_TIME.format(cd);
            time_tv.setText(tt);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        biaoti_tip_tv.setText("成果标题(编号:" + ziXunBean.getHarvestInfo().getHarvestIdStr() + ")");
        biaoti_tv.setText(ziXunBean.getHarvestInfo().getTitle());
        //内容
        String content = ziXunBean.getHarvestInfo().getMobileContents();
        // The raw mobile content goes through the text-to-image parser before display instead of
        // being set as plain text.
        CharSequence tcontent = textContentParser.replace(content);
        neirong_tv.setText(tcontent);
        // Attachments are rebuilt only when the list is non-null; each entry is copied into an
        // Attachment whose file type comes from its extension.
        if (ziXunBean.getHarvestInfo().getAttachmant() != null) {
            List<Attachment> ts = new ArrayList<Attachment>();
            for (ZiXunBean.Attachmant att : ziXunBean.getHarvestInfo().getAttachmant()) {
                Attachment t = new Attachment(att.getAttachmentFileId(), att.getAttachmentFileExt(), att.getAttachmentName());
                t.parseFileType(att.getAttachmentFileExt());
                ts.add(t);
            }
            // A new display view is built over attListView on every call to show the new list.
            UIAttDisplayNewView displayView = new UIAttDisplayNewView(context, attListView);
            displayView.setAtts(ts);
        }

        String httpBase = ImageFetcherFectory.getImageHttpBase(context);
        fengmian_iv.setVisibility(View.VISIBLE);
        // The image URL is the configured image base with the record's icon path appended
        // directly.
        imageLoader.displayImage(httpBase + ziXunBean.getHarvestInfo().getIcon(), fengmian_iv);
    }


    private void initEvent() {
        pull_container_sv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<FixedScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<FixedScrollView> refreshView) {
                // Ignores pulls while a load is running, so only one task is active at a time.
                if (!isLoading) {
                    isLoading = true;
                    loadZiXunDetail();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<FixedScrollView> refreshView) {
            }

        });
    }

    /**
     * A null bean is ignored, so a load that returns nothing leaves the previous record and pull
     * mode unchanged.
     */
    public void refreshBaseInfoUi(ChengGuoListBean requestInfoImpl) {
        if (requestInfoImpl != null) {
            ziXunBean = requestInfoImpl;
            // Stores the record's harvest id each time a record is shown.
            consultId = ziXunBean.getHarvestInfo().getHarvestId();
            pull_container_sv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            initViewValue();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering a receiver that is not registered throws; catching it keeps view teardown
        // from failing.
        try {
            getActivity().unregisterReceiver(changeRequestReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载详情
     */
    private void loadZiXunDetail() {
         // Each load replaces loadDetailTask with a new task whose listener runs the steps in
         // onLoadFinish.
         loadDetailTask = new LoadChengGuoDetailTask(context, new LoadChengGuoDetailTask.OnLoadFinishListener() {
            @Override
            public void onLoadFinish(ChengGuoListBean zbean) {
                // Ends the refresh spinner and clears isLoading before showing the result, so a
                // later pull can load again. The bean is then passed to the host
                // ChengGuoDetailActivity as well.
                pull_container_sv.onRefreshComplete();
                isLoading = false;
                refreshBaseInfoUi(zbean);
                ((ChengGuoDetailActivity) context).reinitZixunBean(zbean);
            }

        });
        // Uses the id of the record shown now; both callers make sure ziXunBean is non-null before
        // getting here.
        loadDetailTask.loadZiXunDetail(ziXunBean.getHarvestInfo().getHarvestId());

    }

}
