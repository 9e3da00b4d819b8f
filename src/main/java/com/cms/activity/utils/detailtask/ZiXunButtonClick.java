/*
 * Carries out the actions behind the buttons on a consultation detail screen, choosing the action
 * from the clicked view's ID. IDs 1 to 6 match the keys ZiXunButtonFactory puts in its button map.
 * ID 1 opens a dialog to edit the title and submits it with an HTTP GET through NetManager. ID 2
 * opens OperActivity with type 3. IDs 3 to 6 open ZiXunAppendActivity with consultType 1 to 4, the
 * consultation ID and its target user. After a successful title change, other screens are told
 * through a broadcast.
 */
package com.cms.activity.utils.detailtask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.cms.activity.AtActivity;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.zixun.OperActivity;
import com.cms.activity.zixun.ZiXunAppendActivity;
import com.cms.activity.zixun.bean.ZiXunBean;
import com.cms.adapter.AtUsers;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.dialogfragment.DialogWithContent;
import com.cms.common.Util;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;

public class ZiXunButtonClick extends ButtonClick {

    /**
     * Screen-kind constants; the constructor always sets type to VIEW_SUBJECT.
     */
    public static final int VIEW_SUBJECT = 1;
    public static final int VIEW_MEETING = 2;
    /**
     * Supplies the consultation ID, title and target user for every action.
     */
    private ZiXunBean requestInfo;
    private int moduleid;
    NetManager netManager;
    public Activity context;
    Toast toast = null;
    private ArrayList<AtActivity.AtUser> atUsers = null;
    private int type;
    /**
     * Created anew for each title submission and dismissed when the request finishes.
     */
    private ProgressDialog dialog;

    public ZiXunButtonClick(Activity context, ZiXunBean requestInfo) {
        super(context);
        this.context = context;
        type = VIEW_SUBJECT;
        this.requestInfo = requestInfo;
        moduleid = moduleid;
        AtUsers au = new AtUsers();
        au.setModule(moduleid);
    }

    @Override
    protected void onClicked(View v, ButtonItem buttonItem) {
        // Any ID outside 1 to 6 matches no case and does nothing.
        switch (v.getId()) {
            case 1:

                DialogWithContent dialogContent2 = DialogWithContent.getInstance("修改标题", requestInfo.getConsultInfo().getTitle(), new DialogWithContent.OnSubmitClickListener() {
                    @Override
                    public void onSubmitClick(String content) {
                        // An empty title is refused with a toast and no request is sent; any other
                        // text goes straight to the server.
                        if (Util.isNullOrEmpty(content)) {
                            Toast.makeText(context, "请填写标题", Toast.LENGTH_SHORT).show();
                        } else {
                            xiugaiBaoti(content);
                        }
                    }
                });
                // The context must be a BaseFragmentActivity, since the dialog is shown through
                // its support fragment manager.
                dialogContent2.show(((BaseFragmentActivity) context).getSupportFragmentManager(), "dialogContent2");

                break;
            case 2:
                // Type 3 is the mode OperActivity gets for editing the consultation content; the
                // full consult info goes along with its ID.
                Intent i=new Intent(context,OperActivity.class);
                i.putExtra("consultId",requestInfo.getConsultInfo().getConsultId());
                i.putExtra("consultInfo",requestInfo.getConsultInfo());
                i.putExtra("type",3);
                context.startActivity(i);
                break;

            case 3:
                // Cases 3 to 6 differ only in consultType (1 to 4); each sends the same
                // consultation ID and target user ID.
                Intent intent=new Intent();
                intent.putExtra("consultType",1);
                intent.putExtra("consultId",requestInfo.getConsultInfo().getConsultId());
                intent.putExtra("userId",requestInfo.getConsultInfo().getToUserId());
                intent.setClass(context,ZiXunAppendActivity.class);
                context.startActivity(intent);
//               button 实时互动
                break;
            case 4:
                Intent intent1=new Intent();
                intent1.putExtra("consultType",2);
                intent1.putExtra("consultId",requestInfo.getConsultInfo().getConsultId());
                intent1.putExtra("userId",requestInfo.getConsultInfo().getToUserId());
                intent1.setClass(context,ZiXunAppendActivity.class);
                context.startActivity(intent1);
//               button 文字留言
                break;
            case 5:
                Intent intent2=new Intent();
                intent2.putExtra("consultType",3);
                intent2.putExtra("consultId",requestInfo.getConsultInfo().getConsultId());
                intent2.putExtra("userId",requestInfo.getConsultInfo().getToUserId());
                intent2.setClass(context,ZiXunAppendActivity.class);
                context.startActivity(intent2);
//               button 音频留言
                break;
            case 6:
                Intent intent3=new Intent();
                intent3.putExtra("consultType",4);
                intent3.putExtra("consultId",requestInfo.getConsultInfo().getConsultId());
                intent3.putExtra("userId",requestInfo.getConsultInfo().getToUserId());
                intent3.setClass(context,ZiXunAppendActivity.class);
                context.startActivity(intent3);
//               button 视频留言
                break;
        }
    }

    /**
     * Relative path of the title-edit endpoint; TAG is passed with it to NetManager on each call.
     */
    String url = "/Api/Consult/EditConsultTitleJson";
    private String TAG = "EditConsultTitleJson";

    /**
     * Shows a blocking progress dialog, sends the consultation ID, the new title and a fixed
     * client value of "3", and on success broadcasts the new title.
     */
    private void xiugaiBaoti(final String content) {
        dialog = new ProgressDialog(context);
        dialog.setMessage("正在提交...");
        dialog.show();
        HashMap<String, String> params = new HashMap<>();
        // Appending an empty string turns the ID into text for the string-only parameter map.
        params.put("consultId", requestInfo.getConsultInfo().getConsultId() + "");
        params.put("newTitle", content);
        params.put("client", "3");

        netManager = new NetManager(context);
        netManager.get(TAG, url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                // A code above zero counts as success; zero or a negative code shows the server's
                // message instead.
                if (res.getCode() > 0) {
                    Intent i = new Intent("ACTION_REFRESH_REQUEST_STATE");
                    i.putExtra("title", content);
                    // Screens listening for ACTION_REFRESH_REQUEST_STATE get the new title in the
                    // "title" extra and can update without fetching it again.
                    context.sendBroadcast(i);
                } else {
                    Toast.makeText(context, res.getMessage2(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinish() {
                // OkGo calls onFinish after success or failure, so the progress dialog is closed
                // either way.
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

}
