/*
 * Screen for acting on one consultation or harvest item: accept (type 1), reject (2), edit
 * consultation content (3) or edit harvest content (4). onCreate reads the item and type from the
 * intent, initView titles the header and, for edits, pre-fills a ContentFragment with the existing
 * text and attachments, and initEvents wires the buttons. OK checks the input and calls one of
 * four submit methods chosen by type. Each submit method shows a progress dialog and POSTs the
 * text and attachment ids. A non-negative result code broadcasts ACTION_REFRESH_REQUEST_STATE and
 * closes the screen; a negative one shows the server message and keeps the screen open.
 */
package com.cms.activity.zixun;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.chengguozhanshi.ChengGuoListBean;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.fragment.ContentFragment;
import com.cms.activity.zixun.bean.ZiXunBean;
import com.cms.attachment.Attachment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.Util;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OperActivity extends BaseFragmentActivity implements ContentFragment.OnContentChangeListener {
    private FragmentManager fm;
    private ContentFragment contentFrg;

    private Button okBtn;
    private Button cancelBtn;

    private UIHeaderBarView mHeader;
    /**
     * Id of the item being acted on, 0 if the extra is absent; for type 4 it is sent under the key
     * harvestId.
     */
    private int consultId;
    /**
     * Sent only by reject and agree; the edit requests leave it out.
     */
    private int statusId;
    private int type;
    /**
     * Set only for type 3; initView reads it without a null check for that type, so a type 3
     * launch needs the consultInfo extra.
     */
    private ZiXunBean.ConsultInfo consultInfo;
    /**
     * Set only for type 4, read from the same consultInfo extra key that type 3 uses.
     */
    ChengGuoListBean.PageData cgInfo; //成果
    private ProgressDialog dialog;

    /**
     * Replaced on each submit, since every submit method creates its own NetManager.
     */
    NetManager netManager;

    /**
     * Each endpoint path below is paired with the tag passed next to it in NetManager.post.
     */
    String url = "/Api/Consult/RejectConsultJson";
    private String TAG = "RejectConsultJson";

    String urls = "/Api/Consult/AcceptConsultJson";
    private String TAGs = "AcceptConsultJson";

    String eurls = "/Api/Consult/EditConsultContentsJson";
    private String eTAGs = "EditConsultContentsJson";

    String gcurls = "/Api/Harvest/EditHarvestContentsJson";
    private String gcTAGs = "EditConsultContentsJson";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragement_reply_edit);
        fm = getSupportFragmentManager();
        Intent i = getIntent();
        consultId = i.getIntExtra("consultId", 0);
        statusId = i.getIntExtra("statusId", 0);
        type = i.getIntExtra("type", 0);//0默认  1接受   2拒绝   3 修改   4 成果修改
        // One extra key carries a different class per type; the cast follows the type, and any
        // other type leaves both fields null.
        if (type == 3)
            consultInfo = (ZiXunBean.ConsultInfo) i.getSerializableExtra("consultInfo");
        else if (type == 4)
            cgInfo = (ChengGuoListBean.PageData) i.getSerializableExtra("consultInfo");
        initView();
        initEvents();
    }

    private void initView() {
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        cancelBtn = (Button) findViewById(R.id.cancelBtn);
        okBtn = (Button) findViewById(R.id.okBtn);
        // Types 3 and 4 share a title; for type 0 or any other value no title is set here.
        if (type == 2)
            mHeader.setTitle("拒绝咨询");
        else if (type == 1)
            mHeader.setTitle("接受咨询");
        else if (type == 3)
            mHeader.setTitle("修改内容");
        else if (type == 4)
            mHeader.setTitle("修改内容");

        // The bundle becomes the fragment's arguments and so must be complete before setArguments
        // and the add transaction.
        Bundle attBundle = new Bundle();
        attBundle.putInt("intent_from", 23);
        if (type == 3) {
            attBundle.putString("content", consultInfo.getMobileContents());
            // Server attachments become Attachment objects so the editor starts with them. The
            // attachment id is copied into a.id separately because the constructor takes only file
            // id, extension and name. A null list leaves the atts key out of the bundle.
            List<ZiXunBean.Attachmant> atts = consultInfo.getAttachmant();
            if (atts != null) {
                ArrayList<Attachment> ats = new ArrayList<Attachment>();
                for (ZiXunBean.Attachmant att : atts) {
                    Attachment a = new Attachment(att.getAttachmentFileId(), att.getAttachmentFileExt(), att.getAttachmentName());
                    a.id = att.getAttachmentId();
                    ats.add(a);
                }
                attBundle.putSerializable("atts", ats);
            }
        } else if (type == 4) {
            attBundle.putString("content", cgInfo.getMobileContents());
            // Same conversion as type 3, applied to the harvest record's attachments.
            List<ZiXunBean.Attachmant> atts = cgInfo.getAttachmant();
            if (atts != null) {
                ArrayList<Attachment> ats = new ArrayList<Attachment>();
                for (ZiXunBean.Attachmant att : atts) {
                    Attachment a = new Attachment(att.getAttachmentFileId(), att.getAttachmentFileExt(), att.getAttachmentName());
                    a.id = att.getAttachmentId();
                    ats.add(a);
                }
                attBundle.putSerializable("atts", ats);
            }

        }

        attBundle.putString("PARAM_ET_HINT", getResources().getString(R.string.et_hint_at));

        contentFrg = new ContentFragment();
        contentFrg.setArguments(attBundle);

        FragmentTransaction trans = fm.beginTransaction();
        trans.add(R.id.content_ll, contentFrg);

        trans.commit();
    }

    private void initEvents() {
        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
            @Override
            public void onButtonPrevClick(View view) {
                finish();
                overridePendingTransition(R.anim.none, R.anim.out_of_right);
            }

            @Override
            public void onButtonLastClick(View view) {

            }

            @Override
            public void onButtonNextClick(View view) {

            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.none, R.anim.out_of_right);
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String content = contentFrg.getTextContent();
                String attIds = contentFrg.getAllSuccessAttachmentIds();//获取可用的Attachment

                // Accept and reject may be sent empty, but the edits and type 0 need text or at
                // least one attachment id. Example: type 3 with empty text and attIds "" stops
                // here, while type 1 with the same input goes on.
                if (type != 1 && type != 2 && Util.isNullOrEmpty(content) && attIds.length() <= 0) {
                    DialogUtils.showTips(getWindow().getDecorView(),
                            R.drawable.abc_popupwindow_icon_error, "请填写内容");
                    return;
                }

                // Submission waits until no attachment is still uploading, so ids of unfinished
                // uploads are not sent.
                if (contentFrg.hasAttUploading()) {
                    DialogUtils.showTips(getWindow().getDecorView(),
                            R.drawable.abc_popupwindow_icon_error, "有文件正在上传!");
                    return;
                }

                // Type 0 passes the checks above but matches no branch, so OK does nothing for it.
                if (type == 2) {
                    reject(content, attIds);
                } else if (type == 1) {
                    agree(content, attIds);
                } else if (type == 3) {
                    editContent(content, attIds);
                } else if (type == 4) {
                    editChengGuoContent(content, attIds);
                }
            }
        });
    }

    /**
     * Required by ContentFragment.OnContentChangeListener; the text is only read when OK is
     * pressed, so changes need no handling here.
     */
    @Override
    public void onContentChange() {

    }

    /**
     * Posts a rejection with the current statusId. The dialog field is replaced on each submit so
     * onFinish dismisses the one just shown.
     */
    private void reject(String content, String attIds) {
        dialog = new ProgressDialog(this);
        dialog.setMessage("正在提交...");
        dialog.show();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("consultId", consultId + "");
        params.put("statusId", statusId + "");
        params.put("contents", content);
        params.put("attachmentIds", attIds);
        // client is fixed at 3 in all four submit methods.
        params.put("client", "3");
        netManager = new NetManager(this);
        netManager.post(TAG, url, params, new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {
                NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                // A negative code is treated as failure: the server message is shown and the
                // screen stays open for another try.
                int code = res.getCode();
                if (code < 0) {
                    Toast.makeText(OperActivity.this, res.getMessage2(), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Receivers get the action type (2 here) and the consultId so they can update that
                // one item; the two edit methods send this action without extras.
                Intent i = new Intent("ACTION_REFRESH_REQUEST_STATE");
                i.putExtra("zixunstate", type);
                i.putExtra("consultId", consultId);
                sendBroadcast(i);
                finish();

            }

            // Dismissal sits here rather than in onSuccess so the dialog also closes when the
            // request fails.
            @Override
            public void onFinish() {
                if (dialog != null)
                    dialog.dismiss();
            }
        });
    }

    /**
     * Same request shape as reject, sent to the accept endpoint; the refresh broadcast carries
     * type 1.
     */
    private void agree(String content, String attIds) {
        dialog = new ProgressDialog(this);
        dialog.setMessage("正在提交...");
        dialog.show();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("consultId", consultId + "");
        params.put("statusId", statusId + "");
        params.put("contents", content);
        params.put("attachmentIds", attIds);
        params.put("client", "3");
        netManager = new NetManager(this);
        netManager.post(TAGs, urls, params, new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {
                NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                int code = res.getCode();
                if (code < 0) {
                    Toast.makeText(OperActivity.this, res.getMessage2(), Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent i = new Intent("ACTION_REFRESH_REQUEST_STATE");
                i.putExtra("zixunstate", type);
                i.putExtra("consultId", consultId);
                sendBroadcast(i);
                finish();

            }

            @Override
            public void onFinish() {
                if (dialog != null)
                    dialog.dismiss();
            }
        });
    }


    /**
     * Consultation edit sends no statusId, and its refresh broadcast carries no type or id.
     */
    private void editContent(String content, String attIds) {
        dialog = new ProgressDialog(this);
        dialog.setMessage("正在提交...");
        dialog.show();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("consultId", consultId + "");
        params.put("contents", content);
        params.put("attachmentIds", attIds);
        params.put("client", "3");
        netManager = new NetManager(this);
        netManager.post(eTAGs, eurls, params, new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {
                NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                int code = res.getCode();
                if (code < 0) {
                    Toast.makeText(OperActivity.this, res.getMessage2(), Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent i = new Intent("ACTION_REFRESH_REQUEST_STATE");
                sendBroadcast(i);
                finish();

            }

            @Override
            public void onFinish() {
                if (dialog != null)
                    dialog.dismiss();
            }
        });
    }

    //成果展示修改
    private void editChengGuoContent(String content, String attIds) {
        // consultId here holds the harvest id from the launching intent and is posted as
        // harvestId.
        dialog = new ProgressDialog(this);
        dialog.setMessage("正在提交...");
        dialog.show();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("harvestId", consultId + "");
        params.put("contents", content);
        params.put("attachmentIds", attIds);
        params.put("client", "3");
        netManager = new NetManager(this);
        netManager.post(gcTAGs, gcurls, params, new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {
                NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                int code = res.getCode();
                if (code < 0) {
                    Toast.makeText(OperActivity.this, res.getMessage2(), Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent i = new Intent("ACTION_REFRESH_REQUEST_STATE");
                sendBroadcast(i);
                finish();

            }

            @Override
            public void onFinish() {
                if (dialog != null)
                    dialog.dismiss();
            }
        });
    }
}
