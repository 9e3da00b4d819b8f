/*
 * Shows the joined members of one society in a list and keeps that list current while the screen
 * is open. onCreate builds the views and adapter, then starts a SocietyMemberTask for the society
 * id taken from the intent. The task reports back through onGetMemberComplete, which replaces the
 * adapter's contents. A broadcast receiver, registered in onCreate and unregistered in onDestroy,
 * either reloads the list or closes the screen when a society notification's data id matches this
 * society.
 */
package com.cms.activity.activity_society;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.cms.activity.R;
import com.cms.activity.utils.societytask.SocietyMemberTask;
import com.cms.adapter.SocietyMemberListViewAdapter;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.model.NotificationInfoImpl;
import com.cms.db.model.SocietyUserInfoImpl;
import com.cms.db.model.enums.EnumSocietyUserState;

import java.util.List;

public class SocietyMemberActivity extends BaseFragmentActivity implements SocietyMemberTask.OnGetMemberCompleteListener {
    public static final String SOCIETY_ID="society_id";
    private boolean hasPower;
    private UIHeaderBarView header;
    private ListView lvMember;
    private SocietyMemberListViewAdapter adapter;
    private SocietyMemberTask societyMemberTask;
    private ImageFetcher imageFetcher;
    private int societyId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_society_member);
        hasPower=getIntent().getBooleanExtra("ismanager",false);
        // initView must run before initData, because initData hands the list view and the
        // imageFetcher created in initView to the adapter.
        initView();
        initData();
        // A missing extra gives -1, and that value is still passed to loadMember and compared
        // against notification data ids.
        societyId = getIntent().getIntExtra(SOCIETY_ID, -1);
        //注册广播
        registerReceiver(receiver, new IntentFilter("ACTION_NOTIFICATION_SOCIETY"));
        societyMemberTask=new SocietyMemberTask(this, this);
        // Only members in the joined state are requested.
        societyMemberTask.loadMember(societyId, EnumSocietyUserState.joined.getValue());
    }

    private void initData() {
        adapter=new SocietyMemberListViewAdapter(hasPower,this, imageFetcher);
        lvMember.setAdapter(adapter);
    }

    private void initView() {
        header = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        header.getButtonPrev().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
            }
        });
        lvMember=(ListView)findViewById(R.id.lvMember);
        imageFetcher = ImageFetcherFectory.getHttpImageFetcher(this);
        lvMember.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Image fetching is paused during any touch scroll or fling and resumed only once
                // the list comes to rest.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    imageFetcher.setPauseWork(false);
                } else {
                    imageFetcher.setPauseWork(true);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again, and the serialized extra is cast to
            // NotificationInfoImpl before it is handled.
            if (intent.getAction() != null && intent.getAction().equals("ACTION_NOTIFICATION_SOCIETY")) {
                NotificationInfoImpl info = (NotificationInfoImpl) intent.getSerializableExtra("ACTION_NOTIFICATION_EVENT_INFO");
                handleNotification(info);
            }
        }
    };

    /**
     * 推送消息处理
     */
    private void handleNotification(NotificationInfoImpl info) {
        String operation = info.getJsonMessage().getOperate();
        // Any of these five member-related operations triggers a reload, DelSociety closes the
        // screen, and any other operation is ignored. Both cases act only when the notification's
        // data id equals societyId.
        if ("EditSocietyByUser".equalsIgnoreCase(operation)
                || "CreateSocietyUser".equalsIgnoreCase(operation)
                || "ChangeSocietyUserState".equalsIgnoreCase(operation)
                ||"ChangeSocietyUserType".equalsIgnoreCase(operation)
                || "ChangeIsNotReply".equalsIgnoreCase(operation)) {
            if(societyId == info.getDataId()) {
                // The running task is cancelled before the field is replaced, because onDestroy
                // can only cancel the task held in this field.
                societyMemberTask.cancleTask();
                societyMemberTask=new SocietyMemberTask(this, this);
                societyMemberTask.loadMember(societyId, EnumSocietyUserState.joined.getValue());
            }
        } else if ("DelSociety".equalsIgnoreCase(operation)) {
            if (societyId == info.getDataId()) {
                finish();
            }
        }

    }


    @Override
    public void onGetMemberComplete(List<SocietyUserInfoImpl> result) {
        // The adapter is cleared before addAll, so the list shows exactly the latest result and
        // does not append to the previous one.
        adapter.clear();
        adapter.addAll(result);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // This step stops the adapter's work and cancels any pending load, then unregisters the
        // receiver that onCreate registered.
        if(adapter!=null){
            adapter.stopTask();
        }
        if(societyMemberTask!=null){
            societyMemberTask.cancleTask();
        }
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}
