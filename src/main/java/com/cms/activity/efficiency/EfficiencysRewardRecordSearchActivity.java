/*
 * Lets the user pick a review cycle and, optionally, a set of employees, then opens
 * EfficiencysRewardSearchResultActivity with the cycle's time range. The chosen cycle is kept as a
 * keyed tag on zhouqi_title, and the chosen employees' comma-joined ids are kept as the tag of
 * yuangong_tv. These two tags are the state that showCyclesDialog, onActivityResult and doSearch
 * share. Cycles are not loaded up front: each time the dialog is shown, a CheckcycleTask fills its
 * list, and the task is cancelled when the dialog closes. doSearch reads both tags and refuses to
 * continue until a cycle with a begin and end time has been chosen.
 */
package com.cms.activity.efficiency;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.SelectUserActivity;
import com.cms.activity.efficiency.tasks.CheckcycleTask;
import com.cms.adapter.PersonInfo;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.dialogfragment.DialogSynSingleChoice;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.model.enums.UserLevel;
import com.cms.xmpp.packet.model.EfficiencyCycleInfo;

import java.util.ArrayList;
import java.util.List;

public class EfficiencysRewardRecordSearchActivity extends BaseFragmentActivity implements View.OnClickListener {


    private UIHeaderBarView mHeader;
    private Context context;

    RelativeLayout kaohezhouqi_rl;
    TextView kaohezhouqi_tv;

    RelativeLayout zhouqi_rl;
    TextView zhouqi_tv;
    TextView zhouqi_title;

    RelativeLayout yuangong_rl;
    TextView yuangong_tv;

    Button search_btn;

    private DialogSynSingleChoice synSingleChoice;
    /**
     * Request code that onActivityResult matches to recognise the result returned by
     * SelectUserActivity.
     */
    private int intent_to_selected_users = 100;
    /**
     * Holds the employees from the last selection; each new result replaces the whole list rather
     * than adding to it.
     */
    private List<PersonInfo> users = new ArrayList<PersonInfo>();

    /**
     * 加载考核周期的任务
     */
    CheckcycleTask customTagTask;

    /**
     * Cycles from the most recent load; onSubmitClick uses it to map a chosen menu id back to the
     * full cycle object.
     */
    List<EfficiencyCycleInfo> cycleInfos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_effciendcys_reward_record_search);
        initView();
        initEvent();
    }


    private void initView() {
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        kaohezhouqi_rl = (RelativeLayout) findViewById(R.id.kaohezhouqi_rl);
        kaohezhouqi_tv = (TextView) findViewById(R.id.kaohezhouqi_tv);

        zhouqi_rl = (RelativeLayout) findViewById(R.id.zhouqi_rl);
        zhouqi_tv = (TextView) findViewById(R.id.zhouqi_tv);
        zhouqi_title = (TextView) findViewById(R.id.zhouqi_title);


        yuangong_rl = (RelativeLayout) findViewById(R.id.yuangong_rl);
        yuangong_tv = (TextView) findViewById(R.id.yuangong_tv);

        search_btn = (Button) findViewById(R.id.search_btn);

        kaohezhouqi_rl.setOnClickListener(this);
        zhouqi_rl.setOnClickListener(this);
        yuangong_rl.setOnClickListener(this);
        search_btn.setOnClickListener(this);

    }

    private void initEvent() {
        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
            @Override
            public void onButtonPrevClick(View v) {
                finish();
                // Called after finish() so the closing slide animation replaces the default
                // transition.
                overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
            }

            @Override
            public void onButtonNextClick(View v) {

            }

            @Override
            public void onButtonLastClick(View v) {

            }
        });

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // Both cycle rows open the same dialog, so either one can change the selected cycle.
            case R.id.zhouqi_rl:
            case R.id.kaohezhouqi_rl:
                showCyclesDialog("请选择考核周期");
                break;
            case R.id.yuangong_rl:
                Intent intent = new Intent(this, SelectUserActivity.class);
                // Passes back the ids chosen earlier so SelectUserActivity can start with them
                // already selected.
                intent.putExtra("ARGUMENTS_USER_IDS", (String) yuangong_tv.getTag());
                intent.putExtra("ARGUMENTS_MULTIPLE_SELECTED", true);
                intent.putExtra("ARGUMENTS_SELECTUSER_TITLE", "选择兑换员工");
                intent.putExtra("ARGUMENTS_USER_LEVEL", UserLevel.All.toInteger());
                startActivityForResult(intent, intent_to_selected_users);
                break;
            case R.id.search_btn:
                doSearch();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (intent_to_selected_users == requestCode) {
                // The returned list replaces users in full, so removing someone in the picker also
                // removes them here.
                List<PersonInfo> persons = data.getParcelableArrayListExtra("RESULT_PERSON_ARRAYLIST");
                users.clear();
                users.addAll(persons);
                // getUserInfos is rebuilt for each call: index 1 holds the names shown to the
                // user, and index 0 holds the ids that doSearch later sends on.
                yuangong_tv.setText(getUserInfos()[1]);
                yuangong_tv.setTag(getUserInfos()[0]);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Joins user ids and user names into two parallel comma-separated strings, for example ids 3
     * and 7 named "Li" and "Wang" give {"3,7", "Li,Wang"}. An empty list gives two empty strings.
     * Both builders grow together, so one length check is enough to trim the trailing comma from
     * each.
     */
    private String[] getUserInfos() {
        StringBuilder sb = new StringBuilder();
        StringBuilder nsb = new StringBuilder();
        for (PersonInfo p : users) {
            sb.append(p.getUserId()).append(",");
            nsb.append(p.getUserName()).append(",");
        }
        if (sb.length() > 0) {
            sb.setLength(sb.length() - 1);
            nsb.setLength(nsb.length() - 1);
        }
        String[] ss = {sb.toString(), nsb.toString()};
        return ss;
    }


    /**
     * 查询组织效率的周期信息
     */
    private void showCyclesDialog(String title) {
        // 0 means nothing is selected; it matches the id of the placeholder menu entry added in
        // onFinish.
        int id = 0;
        if (zhouqi_title.getTag(R.id.zhouqi_title) != null) {
            EfficiencyCycleInfo info = (EfficiencyCycleInfo) zhouqi_title.getTag(R.id.zhouqi_title);
            id = info.cycleid;
        }

        synSingleChoice = DialogSynSingleChoice.getInstance(title, null, id,
                new DialogSynSingleChoice.OnSubmitClickListener() {
                    @Override
                    public void onSubmitClick(DialogUtils.Menu obj) {
                        zhouqi_title.setText(obj.name);
                        // The old tag is cleared first, so picking the placeholder or an id with
                        // no match leaves no cycle selected and doSearch will refuse.
                        zhouqi_title.setTag(R.id.zhouqi_title, null);
                        if (cycleInfos != null) {
                            for (EfficiencyCycleInfo info : cycleInfos) {
                                if (info.cycleid == obj.id) {
                                    zhouqi_title.setTag(R.id.zhouqi_title, info);
                                    break;
                                }
                            }
                        }
                    }

                    @Override
                    public void onShow() {
                        // The cycle list is fetched again each time the dialog appears. The dialog
                        // is given an empty list (null) and stays empty until onFinish supplies
                        // the menus.
                        customTagTask = new CheckcycleTask(EfficiencysRewardRecordSearchActivity.this, new CheckcycleTask.OnLoadFinishListener() {
                            @Override
                            public void onFinish(List<EfficiencyCycleInfo> infos) {
                                cycleInfos = infos;
                                List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();
                                // Placeholder first entry with id 0, so the dialog always offers
                                // at least one choice even when the load returns null.
                                menus.add(new DialogUtils.Menu(0, "请选择"));
                                if (infos != null) {
                                    for (EfficiencyCycleInfo m : infos) {
                                        menus.add(new DialogUtils.Menu(m.cycleid, m.cyclename));
                                    }
                                }
                                synSingleChoice.setDialogList(menus);
                            }
                        });
                        customTagTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);


                    }

                    @Override
                    public void onDismiss() {
                        if (customTagTask != null) {
                            // Stops a load that is still running so its onFinish cannot write to a
                            // dialog that has closed.
                            customTagTask.cancel();
                        }
                    }
                });
        synSingleChoice.show(getSupportFragmentManager(), "DialogSingleChoice");
    }

    private void doSearch() {
        String begintime = null;
        String endtime = null;
        EfficiencyCycleInfo info = (EfficiencyCycleInfo) zhouqi_title.getTag(R.id.zhouqi_title);
        if (info != null) {
            begintime = info.begintime;
            endtime = info.endtime;
        }

        // A cycle counts as selected only if both of its time bounds are present; otherwise a
        // toast is shown and no search starts.
        if (Util.isNullOrEmpty(begintime) || Util.isNullOrEmpty(endtime)) {
            Toast.makeText(this, "请选择考核周期", Toast.LENGTH_SHORT).show();
            return;
        }

        // Comma-joined ids set by onActivityResult; they are passed on unchanged as the employee
        // filter.
        String userids = (String) yuangong_tv.getTag();
        Intent i = new Intent(this, EfficiencysRewardSearchResultActivity.class);
        i.putExtra("begintime", begintime);
        i.putExtra("endtime", endtime);
        // The whole cycle is passed as well as its bounds; the result screen reads it with
        // getSerializableExtra.
        i.putExtra("cycleInfo", info);
        i.putExtra("userids", userids);
        startActivity(i);
    }


}
