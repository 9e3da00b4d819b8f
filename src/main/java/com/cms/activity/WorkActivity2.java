/*
 * Shows a work list screen: one WorkFragment2 is placed in the container, and pages of work
 * entries are fetched through WorkTask2 using a page number, the user id and today's date. Resume
 * and pull-down start again from page 1 with the counters cleared. Pull-up asks for the next page.
 * Each result comes back through onWorkComplete, which passes it to the fragment and keeps a
 * running count in workSize that onPause checks before broadcasting.
 */
package com.cms.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.cms.activity.fragment.WorkFragment2;
import com.cms.activity.utils.overworktask.WorkTask2;
import com.cms.base.BaseApplication;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.WorkGroupInfo;
import com.cms.xmpp.packet.model.WorkGroupsInfo;
import com.cms.xmpp.packet.model.WorksInfo2;
import com.cms.xmpp.packet.model.WorksRemindNumsInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@Deprecated
public class WorkActivity2 extends BaseFragmentActivity implements
        WorkTask2.OnWorkTaskCompleteListener, WorkFragment2.OnRefreshListener {

    private FragmentManager fmanger;
    private WorkFragment2 workFragment;

    private UIHeaderBarView header;
    private TextView tvWork;

    private WorkTask2 workTask;
    /**
     * Gives a four-digit year, month and day joined by hyphens, passed as the third argument of
     * every fetch.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",
            Locale.getDefault());

    /**
     * 1-based page counter; pull-up raises it before requesting and a null result lowers it again.
     */
    private int page = 1;
    /**
     * Running total of work entries received since the last reset, e.g. pages of 10 and 5 entries
     * leave 15.
     */
    private int workSize;
    /**
     * Cleared together with workSize; onPause needs both to be zero before it broadcasts.
     */
    private int workTimeOutSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work);
        fmanger = getSupportFragmentManager();
        initView();
        initEvents();

    }

    @Override
    public void onResume() {
        super.onResume();
        // The task is created once and reused by resume and both refresh paths.
        if (workTask == null) {
            workTask = new WorkTask2(this);
        }
        // Resetting here makes every return to the screen reload from the first page.
        workSize = 0;
        workTimeOutSize = 0;
        page = 1;
        workTask.execute(1, XmppManager.getInstance().getUserId(), dateFormat.format(new Date()));

    }

    private void initView() {
        header = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        tvWork = (TextView) findViewById(R.id.tvWork);
        workFragment = WorkFragment2.getInstance(this, 1);
        FragmentTransaction ft = fmanger.beginTransaction();
        ft.replace(R.id.frg_container, workFragment);
        ft.commit();
    }

    private void initEvents() {

        header.getButtonPrev().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.in_from_left_half,
                        R.anim.out_of_right);
            }
        });

    }

    @Override
    public void onWorkComplete(List<WorksInfo2> info) {
        if (info != null) {

            // The group list is taken out first because every later setData call passes it along;
            // if several group elements arrive, the last one wins.
            WorkGroupsInfo workGropsInfo=null;
            List<WorkGroupInfo>workGropinfo=null;

            for (int i = 0, size=info.size(); i < size; i++) {
                Object obj = info.get(i);
                if ((obj instanceof WorkGroupsInfo)) {
                    workGropsInfo=(WorkGroupsInfo)obj;
                    workGropinfo=workGropsInfo.getGroups();
                }
            }
            if(workGropsInfo!=null){
                // Removing the groups element keeps the second loop from handing it to the
                // fragment as a page of work.
                info.remove(workGropsInfo);
            }


            for (int i = 0,size=info.size(); i < size; i++) {
                // Only plain WorksInfo2 entries become list data; WorksRemindNumsInfo entries are
                // skipped.
                if ((info.get(i) instanceof WorksInfo2)
                        && !(info.get(i) instanceof WorksRemindNumsInfo)) {
                    if (workFragment != null) {
                        workSize = workSize + info.get(i).getWorkInfoList().size();
                        workFragment.setData(page,info.get(i),workGropinfo);

                    }
                }
            }

            workFragment.dismissProgressbar();

        } else {
            workFragment.dismissProgressbar();
            // A null result undoes the pre-increment from onPullUpToRefresh, so the next pull-up
            // asks for the same page again.
            page--;
        }
    }


    @Override
    protected void onPause() {
        // Broadcasts only when the activity is really finishing, not just paused, and no work
        // entries were counted.
        if (isFinishing() && workTimeOutSize == 0 && workSize == 0) {
            BaseApplication.getContext().sendBroadcast(
                    new Intent("ACTION_NOTIFICATION_OVERWORK"));
        }
        super.onPause();
    }

    /**
     * (non-Javadoc)
     *
     * @MethodName onDestroy
     * @Description 界面销毁
     */
    @Override
    protected void onDestroy() {

        if (workTask != null) {
            workTask.cancleTask();
        }
        super.onDestroy();
    }

    @Override
    public void onPullDownToRefresh() {
        if (workTask == null) {
            workTask = new WorkTask2(this);
        }
        // The isLoading check stops a second request from starting while one is still running.
        if (!workTask.isLoading) {
            workSize = 0;
            workTimeOutSize = 0;
            page = 1;
            workTask.execute(1, XmppManager.getInstance().getUserId(),
                    dateFormat.format(new Date()));
        }

    }

    @Override
    public void onPullUpToRefresh() {
        if (workTask == null) {
            workTask = new WorkTask2(this);
        }
        if (!workTask.isLoading) {
            // Pre-increment advances page before the request, e.g. from 1 to 2 on the first
            // pull-up.
            workTask.execute(++page, XmppManager.getInstance().getUserId(),
                    dateFormat.format(new Date()));
        }
    }

}
