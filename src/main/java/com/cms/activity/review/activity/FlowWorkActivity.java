/*
 * Collects a text entry (plus attachment ids) for one work item and submits a flow operation for
 * it, with `title`, `type`, `workid`, `isdeparthead` and `mWorkDetail` read from the launching
 * intent. For type 5 a user-picker fragment is shown and a selected user is required. On submit,
 * the OK handler either calls `IFlowWork.Operationflow` or, for a caller whose `isdeparthead` is 1
 * and who has no qualifying entry in the work's chat list, issues one of two GET requests through
 * `NetManager`. A successful `Operationflow`, and any parsed server reply on the GET path, shows a
 * tip, then after one second broadcasts a refresh action and finishes. The header's next and prev
 * buttons and the cancel button all funnel into the same OK and back handlers.
 */
package com.cms.activity.review.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.fragment.ContentFragment;
import com.cms.activity.fragment.RequestIssuedUsersFragment;
import com.cms.activity.review.model.IResSouceData;
import com.cms.activity.review.presenter.FlowWorkImp;
import com.cms.activity.review.presenter.IFlowWork;
import com.cms.adapter.PersonInfo;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.Util;
import com.cms.db.model.enums.RequestUserRole;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.MyApplyWorkChatInfo;
import com.cms.xmpp.packet.model.MyApplyWorkDetailInfo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FlowWorkActivity extends BaseFragmentActivity implements
        ContentFragment.OnContentChangeListener, RequestIssuedUsersFragment.OnUsersChangeListener {

    private Context mContext;
    private LinearLayout layout_edit;
    private UIHeaderBarView mHeader;
    private FragmentManager fmanger;
    private RequestIssuedUsersFragment zhuanjiaofrg;
    private ContentFragment contentFrg;
    private Button cancelBtn;
    private Button okBtn;
    private View zhuanjiao_rl;
    private View zhuanjiao_div;
    /**
     * Set to true whenever the picker fragment reports a change of selected users.
     */
    private boolean isNotSaved = false;
    private IFlowWork mFlowWork;
    /**
     * Each value comes from the intent with a default of 0 when the extra is absent;
     * `isdeparthead` may later be forced to 0 in the OK handler.
     */
    private int type, workid, isdeparthead;
    private String title;
    private MyApplyWorkDetailInfo mWorkDetail;
    private CProgressDialog dialog;

    /**
     * Relative path for the GET sent by `agreeAllWork`; `TAG1` is passed alongside it as the
     * request tag.
     */
    private String url1 = "/api/Flow/AgreeAllWorkJson";

    String TAG1 = "AgreeAllWorkJson";

    /**
     * Relative path for the GET sent by `rejectAllWork`, tagged with `TAG`.
     */
    private String url2 = "/api/Flow/RejectAllWorkJson";

    String TAG = "RejectAllWorkJson";

    /**
     * Replaced with a new instance on each agree or reject request.
     */
    NetManager netManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_flowwork_content);
        mContext = this;
        fmanger = getSupportFragmentManager();
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        // The extras must be read before `initView`, because that method decides visibility from
        // `type`.
        type = intent.getIntExtra("type", 0);
        workid = intent.getIntExtra("workid", 0);
        isdeparthead = intent.getIntExtra("isdeparthead", 0);
        mWorkDetail = (MyApplyWorkDetailInfo) intent.getSerializableExtra("mWorkDetail");
        mHeader.setTitle(title);
        mFlowWork = new FlowWorkImp();
        initView();
        initEvent();
    }

    /**
     * Builds both child fragments and caches the views the click handlers rely on.
     */
    public void initView() {

        Bundle zhuanjiaoBundle = new Bundle();
        zhuanjiaoBundle.putString("labelName", "选择转交人");
        zhuanjiaoBundle.putSerializable("requestUserRole", RequestUserRole.ZHUANJIAO_USER);
        zhuanjiaofrg = new RequestIssuedUsersFragment();
        zhuanjiaofrg.setArguments(zhuanjiaoBundle);
        FragmentTransaction ft = fmanger.beginTransaction();
        // The picker fragment is attached even when its container is hidden below, so
        // `zhuanjiaofrg` is never null when the OK handler calls `getUsers()`.
        ft.replace(R.id.zhuanjiao_rl, zhuanjiaofrg);
        ft.commit();

        cancelBtn = (Button) findViewById(R.id.cancelBtn);
        okBtn = (Button) findViewById(R.id.okBtn);

        layout_edit = (LinearLayout) findViewById(R.id.layout_edittext);

        zhuanjiao_rl = findViewById(R.id.zhuanjiao_rl);

        zhuanjiao_div = findViewById(R.id.zhuanjiao_div);

        // 转交时显示转交人选择
        if (type == 5) {
            zhuanjiao_rl.setVisibility(View.VISIBLE);
            zhuanjiao_div.setVisibility(View.VISIBLE);
        } else {
            zhuanjiao_rl.setVisibility(View.GONE);
            zhuanjiao_div.setVisibility(View.GONE);
        }
        contentFrg = new ContentFragment();

        Bundle b = new Bundle();

        // Both branches currently pass the same values: divider shown and attachment buttons flag
        // 0.
        if (type == 5) {
            b.putInt("isHidden", 0);// 分割线 0显示
            b.putInt("isAttButtonsVisible", 0);
        } else {
            b.putInt("isHidden", 0);// 分割线 0显示
            b.putInt("isAttButtonsVisible", 0);
        }
        contentFrg.setArguments(b);
        FragmentTransaction ft1 = fmanger.beginTransaction();
        // `add` rather than `replace` is used here, so `contentFrg` is stacked into
        // `layout_edittext` alongside whatever that container already holds.
        ft1.add(R.id.layout_edittext, contentFrg).commit();

    }

    /**
     * 事件监听
     */
    private void initEvent() {
        // Back: hides the soft keyboard first, if a view has focus, so it does not linger over the
        // previous screen, then finishes with a slide animation.
        mHeader.getButtonPrev().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View focusView = getCurrentFocus();
                if (focusView != null) {
                    InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(
                            FlowWorkActivity.this.getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    im.hideSoftInputFromWindow(
                            FlowWorkActivity.this.getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_IMPLICIT_ONLY);
                }

                finish();
                overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
            }
        });
        // The header's next button and `cancelBtn` only forward a click, so validation and
        // submission logic lives in one place each.
        mHeader.getButtonNext().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                okBtn.performClick();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mHeader.getButtonPrev().performClick();
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both values stay empty if `contentFrg` is missing, which makes the emptiness
                // check below reject the submit.
                String attids = "";
                String content = "";
                if (contentFrg != null) {
                    attids = contentFrg.getAllSuccessAttachmentIds();
                    content = contentFrg.getTextContent();
                }
                // Type 5 needs both text and at least one selected user; all other types need only
                // text. Each failed check shows a toast and returns without sending anything.
                if (type == 5) {
                    if (TextUtils.isEmpty(content)) {
                        Toast.makeText(getApplicationContext(), "请填写文字", Toast.LENGTH_LONG)
                                .show();
                        return;
                    }
                    if (zhuanjiaofrg.getUsers() == null || zhuanjiaofrg.getUsers().size() == 0) {
                        Toast.makeText(getApplicationContext(), "请选择转交人", Toast.LENGTH_LONG)
                                .show();
                        return;
                    }
                } else {
                    if (TextUtils.isEmpty(content)) {
                        Toast.makeText(getApplicationContext(), "请填写内容", Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                Util.hideSoftInputWindow(mContext, findViewById(R.id.layout_edittext));
                // Only the first selected user is sent; with no selection `touserid` stays 0.
                int touserid = 0;
                if (zhuanjiaofrg.getUsers() != null && zhuanjiaofrg.getUsers().size() > 0) {
                    touserid = zhuanjiaofrg.getUsers().get(0).getUserId();
                }
                // Decides whether the current user already appears in the work's chat list with an
                // entry type other than 4. Example: the user id is 7 and the list holds an entry
                // with userid 7 and type 2, so `isChater` becomes true. If that user's only entry
                // has type 4, it does not count.
                boolean isChater = false;
                int iuserid = XmppManager.getInstance().getUserId();
                if (mWorkDetail != null) {
                    List<MyApplyWorkChatInfo> mlistchat = mWorkDetail.getChatList();
                    for (MyApplyWorkChatInfo personInfo : mlistchat) {
                        if (personInfo.getUserid() == iuserid && personInfo.getType() != 4) {
                            isChater = true;
                            break;
                        }
                    }
                }
                // A matching chat entry overrides the intent flag, which sends this submit down
                // the `Operationflow` path even for a caller whose `isdeparthead` was 1.
                if (isChater) {
                    isdeparthead = 0;
                }
                if (isdeparthead != 1) {
                    // General path: all inputs go to the presenter, which reports back through
                    // `IResSouceData`.
                    mFlowWork.Operationflow(type, touserid, workid, content, attids,
                            new IResSouceData() {
                                @Override
                                public void SuccessResSource(Object data) {
                                    DialogUtils.showTips(getWindow().getDecorView(),
                                            R.drawable.abc_popupwindow_icon_success, "提交成功");
                                    // The one-second delay keeps the success tip visible before
                                    // the refresh broadcast is sent and the activity closes.
                                    mHeader.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent intent = new Intent(
                                                    "APPROVAl_ACTION_REFRESH_REQUEST_STATE");
                                            sendBroadcast(intent);// 发送广播
                                            finish();
                                        }
                                    }, 1000);
                                }

                                @Override
                                public void FiledResSource(String message) {
                                    // On failure the activity stays open, so the user can correct
                                    // the input and submit again.
                                    DialogUtils.showTips(getWindow().getDecorView(),
                                            R.drawable.abc_popupwindow_icon_error, "提交失败");
                                }
                            });
                } else {
                    // Department-head path: type 3 calls the agree endpoint and type 4 calls the
                    // reject endpoint. No request is sent for any other type here.
                    if (type == 3) {
                        agreeAllWork(mContext, workid, content);
                    }
                    if (type == 4) {
                        rejectAllWork(mContext, workid, content);
                    }
                }

            }
        });
    }

    @Override
    public void onContentChange() {

    }

    /**
     * Fired by the picker fragment; the role and person list are ignored and only the flag is set.
     */
    @Override
    public void onUsersChange(RequestUserRole userRole, ArrayList<PersonInfo> persons) {
        isNotSaved = true;
    }

    /**
     * 同意该工作
     *
     * @param context
     * @param workId   工作Id
     * @param describe 描述
     */
    private void agreeAllWork(Context context, int workId, String describe) {
        // The progress dialog is kept in a field so that `onFinish` can dismiss the same instance.
        dialog = new CProgressDialog(context);
        dialog.show();
        HashMap<String, String> params = new HashMap<String, String>();
        // The parameters are sent as strings, so the int id is concatenated into text.
        params.put("workId", workId + "");
        params.put("describe", describe);
        netManager = new NetManager(context);
        netManager.get(TAG1, url1, params, new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {
                // The body is parsed into a result code and message; a code of 1 shows the success
                // icon and any other code shows the error icon, both with the server's message.
                NetManager.JSONResult res = new NetManager.JSONResult(response.body());

                int result = res.getResult();
                String msg = res.getMessage();
                if (result == 1) {
                    DialogUtils.showTips(getWindow().getDecorView(),
                            R.drawable.abc_popupwindow_icon_success, msg);

                } else {
                    DialogUtils.showTips(getWindow().getDecorView(),
                            R.drawable.abc_popupwindow_icon_error, msg);
                }
                // The activity closes after one second whether the server's result was 1 or not,
                // because both outcomes came back as a parsed reply.
                mHeader.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent("APPROVAl_ACTION_REFRESH_REQUEST_STATE");
                        sendBroadcast(intent);// 发送广播
                        finish();
                    }
                }, 1000);
            }

            @Override
            public void onError(Response<String> response) {
                // Transport or HTTP failure: a fixed failure tip is shown and the activity remains
                // open.
                DialogUtils.showTips(getWindow().getDecorView(),
                        R.drawable.abc_popupwindow_icon_error, "提交失败");
            }

            @Override
            public void onFinish() {
                // OkGo calls `onFinish` after either `onSuccess` or `onError`, so the dialog is
                // dismissed on both outcomes.
                dialog.dismiss();
            }
        });
    }

    /**
     * 拒绝该工作
     *
     * @param context
     * @param workId
     * @param describe
     */
    private void rejectAllWork(Context context, int workId, String describe) {
        // Same sequence as `agreeAllWork` (dialog, params, GET, tip, delayed close), differing
        // only in its endpoint and tag.
        dialog = new CProgressDialog(context);
        dialog.show();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("workId", workId + "");
        params.put("describe", describe);
        netManager = new NetManager(context);
        netManager.get(TAG, url2, params, new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {
                NetManager.JSONResult res = new NetManager.JSONResult(response.body());

                int result = res.getResult();
                String msg = res.getMessage();
                if (result == 1) {
                    DialogUtils.showTips(getWindow().getDecorView(),
                            R.drawable.abc_popupwindow_icon_success, msg);

                } else {
                    DialogUtils.showTips(getWindow().getDecorView(),
                            R.drawable.abc_popupwindow_icon_error, msg);
                }
                // As on the agree path, any parsed reply closes the screen after one second and
                // triggers the refresh broadcast.
                mHeader.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent("APPROVAl_ACTION_REFRESH_REQUEST_STATE");
                        sendBroadcast(intent);// 发送广播
                        finish();
                    }
                }, 1000);
            }

            @Override
            public void onError(Response<String> response) {
                DialogUtils.showTips(getWindow().getDecorView(),
                        R.drawable.abc_popupwindow_icon_error, "提交失败");
            }

            @Override
            public void onFinish() {
                // Dismisses the dialog stored by this call, which stays valid because only one
                // submit runs before the activity finishes.
                dialog.dismiss();
            }
        });
    }
}
