/*
 * Handles taps on the action buttons of a seek-help detail by view id. Some buttons open an edit,
 * restart or detail-menu screen with the help record attached. Two convert the record into a task
 * or a request through the wrappers built in the constructor and open the matching editor.
 * Archive, unarchive and cancel go through confirmation dialogs or a server call, and archive()
 * toggles the record's closed state on the server, reporting back only through the
 * OnArchiveClickListener the caller sets. Each branch that starts an activity casts context to
 * Activity for the transition, so the context passed in must be an Activity.
 */
package com.cms.activity.utils.detailtask;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.cms.activity.R;
import com.cms.activity.RequestEditActivity;
import com.cms.activity.SeekHelpDetailMenuActivity;
import com.cms.activity.SeekHelpEditActivity;
import com.cms.activity.SeekHelpRestartActivity;
import com.cms.activity.WorkTaskEditActivity;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.fragment.AskCommon;
import com.cms.activity.mingpian.MingPianChiEnterDialog;
import com.cms.activity.mingpian.MingPianChiNoAgreeDialog;
import com.cms.adapter.AskTopMenuAdapter;
import com.cms.db.model.RequestInfoImpl;
import com.cms.db.model.SeekHelpInfoImpl;
import com.cms.db.model.TaskInfoImpl;
import com.cms.db.model.enums.SeekHelpState;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;

public class SeekHelpButtonClick extends ButtonClick {
    private SeekHelpInfoImpl helpInfoImpl;
    /**
     * Both conversions are created here, but their get() runs only when the matching button is
     * tapped.
     */
    private ConverWarpper<SeekHelpInfoImpl, TaskInfoImpl> taskInfoWarpper;
    private ConverWarpper<SeekHelpInfoImpl, RequestInfoImpl> requestInfoWarpper;
    /**
     * Passed through to SeekHelpDetailMenuActivity as the touserid extra and not used otherwise.
     */
    private int touserid;

    public SeekHelpButtonClick(Context context, SeekHelpInfoImpl helpInfoImpl, int touserid) {
        super(context);
        this.touserid = touserid;
        this.helpInfoImpl = helpInfoImpl;
        this.taskInfoWarpper = new SeekHelpInfoWarpper(helpInfoImpl);
        this.requestInfoWarpper = new SeekHelpInfo2RequestWarpper(helpInfoImpl);
    }

    @Override
    protected void onClicked(View v, final ButtonItem buttonItem) {
        int id = v.getId();
        // The checks run in order and the first match wins, so the fixed ids 102, 103 and 104 take
        // precedence over any SeekHelpState value equal to them. Ids that match nothing fall
        // through to the detail-menu branch at the end.
        if(id == 102){
            Intent i = new Intent(context, SeekHelpEditActivity.class);
            i.putExtra("helpInfoImpl", helpInfoImpl);
            context.startActivity(i);
            ((Activity) context).overridePendingTransition(R.anim.fade_in_zoom_in,
                    R.anim.none);
        }else if(id == SeekHelpState.Restart.getValue()){
            Intent i = new Intent(context, SeekHelpRestartActivity.class);
            i.putExtra("helpInfoImpl", helpInfoImpl);
            context.startActivity(i);
            ((Activity) context).overridePendingTransition(R.anim.fade_in_zoom_in,
                    R.anim.none);
        }else if(id == 103){
            // The converted task and a source marker of 15 go to WorkTaskEditActivity, and the
            // request branch below sends the same marker.
            TaskInfoImpl taskInfo = this.taskInfoWarpper.get();

            Intent i = new Intent(context, WorkTaskEditActivity.class);
            i.putExtra("ARGUMENTS_WORKTASK_INFO", taskInfo);
            i.putExtra("ARGUMENTS_FROM", 15);
            i.putExtra("ztitle", "工作求助转任务");
            context.startActivity(i);
            ((Activity) context).overridePendingTransition(R.anim.in_from_right,
                    R.anim.out_of_left_half);
        }else if(id == 104){
            RequestInfoImpl requestInfo = this.requestInfoWarpper.get();

            Intent i = new Intent(context, RequestEditActivity.class);
            AskCommon.RequestIntentParam paramIntent = new AskCommon.RequestIntentParam();
            // requestId is taken from the converted request, so the edit screen receives it both
            // inside paramIntent and within the request object itself.
            paramIntent.requestId = requestInfo.getId();
            i.putExtra("ARGUMENTS_WORKTASK_INFO", requestInfo);
            i.putExtra("ARGUMENTS_FROM", 15);
            i.putExtra("paramIntent", paramIntent);
            i.putExtra("ztitle", "工作求助转请示");
            context.startActivity(i);
            ((Activity) context).overridePendingTransition(R.anim.in_from_right,
                    R.anim.out_of_left_half);
        }else if(id == SeekHelpState.Close.getValue()){
            // Archiving asks for confirmation first, while unarchiving below calls archive()
            // directly with no dialog.
            String tip2 = "指令归档后只能在\"已归档的\"列表中显示，其他列表中不再显示此指令。您确认进行归档操作吗?";
            MingPianChiNoAgreeDialog enterDialog = new MingPianChiNoAgreeDialog(context, "是", "否", tip2, new MingPianChiNoAgreeDialog.OnEnterDialogButtonClickedListener() {
                @Override
                public void onOk() {
                    archive();
                }

                @Override
                public void onCancel() {
                }
            });
            enterDialog.show();
        }else if(id == SeekHelpState.unClose.getValue()){
            archive();
        }else if(id == SeekHelpState.Cancel.getValue()){
            // Confirming the cancel makes no server call here. It opens the detail menu with the
            // same extras as the default branch, carrying the tapped button's id and name as the
            // menu item.
            MingPianChiEnterDialog enterDialog = new MingPianChiEnterDialog(context, "确定", "取消", "确定要撤销该求助吗?", true, true, new MingPianChiEnterDialog.OnEnterDialogButtonClickedListener() {
                @Override
                public void onOk() {
                    Intent i = new Intent(context, SeekHelpDetailMenuActivity.class);
                    i.putExtra("helpInfoImpl", helpInfoImpl);
                    i.putExtra("touserid", touserid);
                    i.putExtra("menuItem", new AskTopMenuAdapter.MenuItem(buttonItem.id, buttonItem.name));
                    context.startActivity(i);
                    ((Activity) context).overridePendingTransition(R.anim.fade_in_zoom_in,
                            R.anim.none);
                }

                @Override
                public void onCancel() {
                }
            });
            enterDialog.setTitleCenter(false);
            enterDialog.show();
        }else{
            Intent i = new Intent(context, SeekHelpDetailMenuActivity.class);
            i.putExtra("helpInfoImpl", helpInfoImpl);
            i.putExtra("touserid", touserid);
            i.putExtra("menuItem", new AskTopMenuAdapter.MenuItem(buttonItem.id, buttonItem.name));
            context.startActivity(i);
            ((Activity) context).overridePendingTransition(R.anim.fade_in_zoom_in,
                    R.anim.none);
        }
    }

    /**
     * Receives the server result code, the message and the close value that was sent: 1 for
     * archive, 0 for unarchive.
     */
    public interface OnArchiveClickListener{
        void onArchiveClisckListener(int result, String error, int close);
    }

    OnArchiveClickListener onArchiveClickListener;

    public OnArchiveClickListener getOnArchiveClickListener() {
        return onArchiveClickListener;
    }

    public void setOnArchiveClickListener(OnArchiveClickListener onArchiveClickListener) {
        this.onArchiveClickListener = onArchiveClickListener;
    }

    private void archive(){
        final NetManager netManager = new NetManager(context);
        // Both parameters are sent as strings. For example, askHelpId 12 with isClose 1 gives
        // id=12 and close=0.
        String url = "/api/askhelp/CloseAskHelp";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", helpInfoImpl.getAskHelpId()+"");
        // toggle: archived items are unarchived, others are archived
        int close = helpInfoImpl.getIsClose() == 1 ? 0 : 1;
        params.put("close", close + "");
        final int finalClose = close;
        // A failed request reaches the listener as -1 with 服务器错误. With no
        // listener set, the result is dropped.
        netManager.get("archive", url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // The body is parsed into a JSONResult, and its result code and message go to the
                // listener unchanged. helpInfoImpl's isClose is not updated here, so a second call
                // before the caller refreshes the record sends the same close value again.
                NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                if(res != null && onArchiveClickListener != null){
                    onArchiveClickListener.onArchiveClisckListener(res.getResult(), res.getMessage(), finalClose);
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if(onArchiveClickListener != null){
                    onArchiveClickListener.onArchiveClisckListener(-1, "服务器错误", finalClose);
                }
            }
        });
    }
}
