/*
 * Handles taps on a harvest entry's detail buttons, dispatching on the view id: 1 edits the title
 * in a dialog, 2 opens OperActivity to edit content, 3 confirms and deletes. Title edits and
 * deletes go out as GET requests through NetManager with the harvestId and client "3". A positive
 * result code triggers a broadcast; delete also finishes the activity. Both requests share one
 * ProgressDialog field, dismissed in onFinish. context must be a BaseFragmentActivity for the
 * title dialog.
 */
package com.cms.activity.utils.detailtask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.cms.activity.AtActivity;
import com.cms.activity.chengguozhanshi.ChengGuoListBean;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.mingpian.MingPianChiEnterDialog;
import com.cms.activity.zixun.OperActivity;
import com.cms.adapter.AtUsers;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.dialogfragment.DialogWithContent;
import com.cms.common.Util;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;

public class ChengGuoZhanShiButtonClick extends ButtonClick  {
    /**
     * 修改标题
     */
    public static final int VIEW_SUBJECT = 1;
    /**
     * 修改内容
     */
    public static final int VIEW_MEETING = 2;
    private int type;
    private int moduleid;
    private ChengGuoListBean  requestInfo;
    NetManager netManager;
    Toast toast = null;
    private ArrayList<AtActivity.AtUser> atUsers = null;
    private ProgressDialog dialog;
    /**
     * Endpoint for the title edit only; delete declares its own local url that shadows this field.
     */
    String url = "/Api/Harvest/EditHarvestTitleJson";
    private String TAG = "EditConsultTitleJson";
    public Activity context;
    public ChengGuoZhanShiButtonClick(Activity context, ChengGuoListBean requestInfo) {
        super(context);
        this.context = context;
        this.type = 1;
        this.requestInfo = requestInfo;
        this.moduleid = moduleid;
        AtUsers au = new AtUsers();
        au.setModule(moduleid);
    }

    @Override
    protected void onClicked(View v, ButtonItem buttonItem) {

        // Uses the view id, which equals buttonItem.id because ButtonOldStyle copies the item id
        // onto the view.
        int id = v.getId();
        switch (id) {

            case VIEW_SUBJECT:
                DialogWithContent dialogContent2 = DialogWithContent.getInstance("修改标题", requestInfo.getHarvestInfo().getTitle(), new DialogWithContent.OnSubmitClickListener() {
                    @Override
                    public void onSubmitClick(String content) {
                        // An empty title is rejected with a toast and no request is sent.
                        if (Util.isNullOrEmpty(content)) {
                            Toast.makeText(context, "请填写标题", Toast.LENGTH_SHORT).show();
                        } else {
                            xiugaiBaoti(content);
                        }
                    }
                });
                // The cast throws ClassCastException if the activity passed in is not a
                // BaseFragmentActivity.
                dialogContent2.show(((BaseFragmentActivity)context).getSupportFragmentManager(), "dialogContent2");

                break;
            case VIEW_MEETING:
                Intent i = new Intent(context, OperActivity.class);

                i.putExtra("consultId", requestInfo.getHarvestInfo().getHarvestId());
                i.putExtra("consultInfo", requestInfo.getHarvestInfo());
                i.putExtra("type", 4);
                context.startActivity(i);
                break;

            case 3:

                // Deletion runs only from onOk; cancelling the dialog does nothing.
                MingPianChiEnterDialog enterDialog = new MingPianChiEnterDialog(context, "删除", "取消", "您确定删除这条成果吗?", true, true, new MingPianChiEnterDialog.OnEnterDialogButtonClickedListener() {
                    @Override
                    public void onOk() {
                        delete();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                enterDialog.setTitleCenter(false);

                enterDialog.show();
                break;
        }

    }
    private void delete() {
        String url = "/Api/Harvest/DelHarvestInfo/";
        // The field keeps the newest dialog; onFinish dismisses whatever the field holds when the
        // request ends.
        dialog = new ProgressDialog(context);
        dialog.setMessage("正在提交...");
        dialog.show();
        HashMap<String, String> params = new HashMap<String, String>();
        // The id is turned into text by concatenation, for example 42 becomes "42".
        params.put("harvestId", requestInfo.getHarvestInfo().getHarvestId() + "");
        params.put("client", "3");
        netManager = new NetManager(context);
        netManager.get(TAG, url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                // A code above 0 counts as success; 0 or below shows the server's getMessage2 text
                // instead.
                if (res.getCode() > 0) {
                    // Broadcasts the list-refresh action before finishing, so screens that
                    // register for it can reload after the detail screen closes.
                    Intent i = new Intent("ACTION_ASK_LIST_REFRESH");
                    context.sendBroadcast(i);
                    context.finish();
                } else {
                    Toast.makeText(context, res.getMessage2(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinish() {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }
    private void xiugaiBaoti(final String content){
        dialog = new ProgressDialog(context);
        dialog.setMessage("正在提交...");
        dialog.show();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("harvestId", requestInfo.getHarvestInfo().getHarvestId() + "");
        params.put("newTitle", content);
        params.put("client", "3");
        netManager = new NetManager(context);
        netManager.get(TAG, url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                if (res.getCode() > 0) {
                    // Sends the new title with the refresh broadcast and, unlike delete, keeps
                    // this activity open.
                    Intent i = new Intent("ACTION_REFRESH_REQUEST_STATE");
                    i.putExtra("title",content);
                    context.sendBroadcast(i);
                } else {
                    Toast.makeText(context, res.getMessage2(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinish() {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }
}
