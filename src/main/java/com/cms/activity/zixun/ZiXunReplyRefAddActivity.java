/*
 * Shows a text and attachment editor for one reply in a consult thread and submits it as one of
 * four actions: editing a comment, editing the reply, adding a comment, or adding a reference. The
 * `type` extra picks the action. Type 100 means comment edit, and the other three reuse menu view
 * ids as their values. `onCreate` reads the extras, `initView` sets the header title and the
 * editor fragment's arguments for that type, and `initEvents` wires the buttons. The OK button
 * checks the input and then runs the matching task class. Each task shows a blocking progress
 * dialog, posts a form through `NetManager`, and on a positive result code hides the keyboard,
 * waits one second, broadcasts `MOS_ACTION_REQUEST_REPLY_REFLASH` and finishes.
 */
package com.cms.activity.zixun;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.cms.activity.R;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.fragment.ContentFragment;
import com.cms.activity.zixun.bean.ZixunReplyBean;
import com.cms.attachment.LoadAttachments;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.Util;
import com.cms.xmpp.XmppManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;

/***
 * 添加回复引用 !注意类型 全局变量type=100时为修改批注
 */
public class ZiXunReplyRefAddActivity extends BaseFragmentActivity implements ContentFragment.OnContentChangeListener {
    //修改批注
    public static final int CONTENT_MENU_ITEM_REPLY_COMMENT_EDIT = 100;
    private UIHeaderBarView mHeader;//标题栏
    private Button cancelBtn;
    private Button okBtn;
    private FragmentManager fm;
    /**
     * Read from the `consultId` extra, defaulting to 0, and sent as the `consultId` form field by
     * every task.
     */
    private int consultId;
    /**
     * Editor fragment that holds the typed text and attachments. The OK handler and every task
     * read from it, so it must be created and added in `initView` before any click can happen.
     */
    private ContentFragment contentFrg;
    /**
     * Reply passed in the `replyInfoImpl` extra. `initView` calls its getters before switching on
     * `type`, so the extra is required for every type, including comment edit.
     */
    private ZixunReplyBean.ReplyData replyInfoImpl;
    /**
     * Only set when `type` is 100, read from the `commentInfoImpl` extra. It stays null for the
     * other three actions.
     */
    private ZixunReplyBean.Comment commentInfoImpl;
    /**
     * Selects both the header and fragment setup in `initView` and the task started by OK. A value
     * matching none of the four cases leaves the fragment with no arguments and makes OK do
     * nothing.
     */
    private int type;

    /**
     * Extras must be read before `initView`, because it uses `replyInfoImpl` and `type`.
     * `initEvents` must run after `initView`, because it attaches listeners to the header and
     * buttons found there.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragement_reply_edit);
        fm = getSupportFragmentManager();
        replyInfoImpl = (ZixunReplyBean.ReplyData) getIntent().getSerializableExtra("replyInfoImpl");
        type = getIntent().getIntExtra("type", 0);
        consultId = getIntent().getIntExtra("consultId", 0);
        initView();
        initEvents();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        cancelBtn = (Button) findViewById(R.id.cancelBtn);
        okBtn = (Button) findViewById(R.id.okBtn);
        // One argument bundle is filled per case and handed to the fragment. `intent_from` is
        // always 11 and the hint text is always the same, while prefilled content and attachments
        // vary by case.
        Bundle attBundle = new Bundle();
        contentFrg = new ContentFragment();
        // Default text and number come from the reply itself. The reply-edit case replaces them
        // with the base reply's values when one exists; the comment-edit case does not use them.
        String content=replyInfoImpl.getReplyContent();
        int n=replyInfoImpl.getGlobalNo();
        switch (type) {
            // Comment edit prefills the editor with the comment's mobile contents and its local
            // attachments, and titles the screen as a comment change.
            case CONTENT_MENU_ITEM_REPLY_COMMENT_EDIT:
                commentInfoImpl = (ZixunReplyBean.Comment) getIntent().getSerializableExtra("commentInfoImpl");
                mHeader.setTitle("修改批注");
                attBundle.putInt("intent_from", 11);
                attBundle.putString("content", commentInfoImpl.getMobileContents());
                // Attachments go into the bundle only when the list is non-null and non-empty. An
                // empty list therefore leaves no `atts` key at all.
                if (commentInfoImpl.localAttachments != null && commentInfoImpl.localAttachments.size() > 0) {
                    attBundle.putSerializable("atts", (ArrayList) commentInfoImpl.localAttachments);
                }
                // A fresh fragment replaces the one created before the switch, and the bundle is
                // set on this new instance.
                contentFrg = new ContentFragment();
                attBundle.putString("PARAM_ET_HINT", getResources().getString(R.string.et_hint_at));
                contentFrg.setArguments(attBundle);
                break;
            // Reply edit prefers the base reply when one is attached. For example, a reply
            // numbered 5 whose base is numbered 3 gets the title "修改第3条回复" and the base reply's
            // text. `%s` formats the int number as plain digits.
            case R.id.textview_content_menu_edit:
                //回复编辑
                if (replyInfoImpl.baseReplyData != null) {
                    content=replyInfoImpl.baseReplyData.getReplyContent();
                    n=replyInfoImpl.baseReplyData.getGlobalNo();
                }
                mHeader.setTitle(String.format("修改第%s条回复", n));
                attBundle.putInt("intent_from", 11);
                attBundle.putString("content", content);
                // Only the reply-edit case asks the fragment to show the faces panel.
                attBundle.putBoolean("showFaces", true);
                if (replyInfoImpl.localAttachments != null && replyInfoImpl.localAttachments.size() > 0) {
                    attBundle.putSerializable("atts", (ArrayList) replyInfoImpl.localAttachments);
                }
                contentFrg = new ContentFragment();
                attBundle.putString("PARAM_ET_HINT", getResources().getString(R.string.et_hint_at));
                contentFrg.setArguments(attBundle);
                break;
            // Adding a comment starts with an empty editor, and only the number shown in the title
            // comes from the base reply.
            case R.id.textview_reply_content_menu_comment:
                //批注
                if (replyInfoImpl.baseReplyData != null) {
                    n=replyInfoImpl.baseReplyData.getGlobalNo();
                }
                mHeader.setTitle(String.format("批注第%s条回复", n));
                attBundle.putInt("intent_from", 11);
                contentFrg = new ContentFragment();
                attBundle.putString("PARAM_ET_HINT", getResources().getString(R.string.et_hint_at));
                contentFrg.setArguments(attBundle);
                break;
            // The reference case keeps the fragment created before the switch instead of building
            // a new one, and leaves the editor empty.
            case R.id.textview_reply_content_menu_reference:
                if (replyInfoImpl.baseReplyData != null) {
                    n=replyInfoImpl.baseReplyData.getGlobalNo();
                }
                mHeader.setTitle(String.format("引用第%s条回复",n));
                attBundle.putInt("intent_from", 11);
                attBundle.putString("PARAM_ET_HINT", getResources().getString(R.string.et_hint_at));
                contentFrg.setArguments(attBundle);
                break;
        }

        // The fragment is attached into `content_ll` in every case, including when `type` matched
        // nothing.
        FragmentTransaction trans = fm.beginTransaction();
        trans.add(R.id.content_ll, contentFrg);
        trans.commit();

    }

    /**
     * Only delegates to the superclass, so no dialog or pending delayed callback is released here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 绑定事件
     */
    private void initEvents() {
        // Back finishes with the slide-out-right animation. The other two header buttons do
        // nothing on this screen.
        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

            @Override
            public void onButtonPrevClick(View view) {
                finish();
                overridePendingTransition(R.anim.none, R.anim.out_of_right);
            }

            @Override
            public void onButtonNextClick(View view) {

            }

            @Override
            public void onButtonLastClick(View view) {

            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // `peekDecorView` can return null when the window has no decor yet, so the
                // keyboard is hidden only when a view exists. Finishing happens either way.
                View view = getWindow().peekDecorView();
                if (view != null) {
                    InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                finish();
                overridePendingTransition(R.anim.none, R.anim.out_of_right);

            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Text and attachment ids come from the fragment at click time. The check calls
                // `length()` on the attachment ids, so they must be non-null.
                String content = contentFrg.getTextContent();
                String attIds = contentFrg.getAllSuccessAttachmentIds();
                // Submission is refused only when both parts are empty. For example, no text with
                // one uploaded attachment still passes, as does text with no attachments.
                if (Util.isNullOrEmpty(content) && attIds.length() <= 0) {
                    DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "请填写内容");
                } else {
                    //是否有未上传完毕的附件
                    boolean hasUploadAtt = contentFrg.hasAttUploading();
                    // Blocked while an upload is still running. Only successfully uploaded
                    // attachment ids would be sent, so a file still in transit would be left out.
                    if (hasUploadAtt) {
                        DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "有文件正在上传!");
                    } else {
                        // Each task's `doInBackground` is called directly on this click. It shows
                        // the progress dialog and starts the post, and the result comes back later
                        // through the network callback.
                        switch (type) {
                            case CONTENT_MENU_ITEM_REPLY_COMMENT_EDIT:
                                new ReplyCommentModifyTask(commentInfoImpl, content, attIds).doInBackground();
                                break;
                            case R.id.textview_content_menu_edit:
                                new ReplyModifyTask(replyInfoImpl, content, attIds).doInBackground();
                                break;
                            case R.id.textview_reply_content_menu_comment:
                                //批注
                                new ReplyCommentAddTask(replyInfoImpl, content, attIds).doInBackground();
                                break;
                            case R.id.textview_reply_content_menu_reference:
                                //引用
                                new ReplyRefAddTask(replyInfoImpl, content, attIds).doInBackground();
                                break;
                        }
                    }
                }

            }

        });

    }

    @Override
    public void onContentChange() {

    }

    /**
     * Submits an edited reply. It keeps AsyncTask-style method names but is a plain class:
     * `doInBackground` calls `onPreExecute` and then `submitEdit`, and the network callback calls
     * `onPostExecute`.
     */
    private class ReplyModifyTask {
        private ZixunReplyBean.ReplyData replyInfoImpl;
        private String content;
        private String attIds;
        /**
         * Created in `onPreExecute` and dismissed in `onPostExecute`, so `onPostExecute` relies on
         * `onPreExecute` having run first.
         */
        private ProgressDialog dialog;

        public ReplyModifyTask(ZixunReplyBean.ReplyData replyInfoImpl, String content, String attIds) {
            this.replyInfoImpl = replyInfoImpl;
            this.content = content;
            this.attIds = attIds;
        }

        protected void onPreExecute() {
            dialog = new ProgressDialog(ZiXunReplyRefAddActivity.this);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setMessage("正在提交...");
            dialog.show();
        }

        /**
         * A null result means failure. A non-null result is the updated reply, which is put into
         * the refresh broadcast.
         */
        protected void onPostExecute(final ZixunReplyBean.ReplyData result) {
            dialog.dismiss();
            if (result != null) {
                Util.hideSoftInputWindow(ZiXunReplyRefAddActivity.this, contentFrg.getContentEditText());
                DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "修改回复成功");

                // The one-second delay leaves the success tip visible before the broadcast is sent
                // and the screen closes.
                mHeader.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //发送广播出去刷新列表
                        Intent intent = new Intent("MOS_ACTION_REQUEST_REPLY_REFLASH");
                        intent.putExtra("replyInfoImpl", result);
                        sendBroadcast(intent);
                        finish();
                    }
                }, 1000);
            } else {
                DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "修改回复失败");
            }

        }

        /**
         * The varargs are ignored, since all inputs were captured by the constructor.
         */
        protected void doInBackground(CharSequence... params) {
            onPreExecute();
            submitEdit();

        }

        private PacketCollector collector;

        /**
         * Edits the base reply when one is attached, otherwise the reply itself. The same reply
         * object is then updated and returned on success.
         */
        private void submitEdit() {
            ZixunReplyBean.ReplyData reply = replyInfoImpl;
            if (replyInfoImpl.baseReplyData != null) {
                reply = replyInfoImpl.baseReplyData;
            }
            final String submiturl = "/Api/Consult/ReplyEdit";
            String submitTAG = "ReplyRef";

            final HashMap<String, String> params = new HashMap<String, String>();
            params.put("consultId", "" + consultId);
            params.put("replyId", "" + reply.getReplyId());
            params.put("contents", content);
            params.put("attachmentIds", attIds);
            params.put("client", "3");

            // Final copy so the anonymous callback can update and return the chosen reply.
            final ZixunReplyBean.ReplyData reply2 = reply;

            NetManager netManager = new NetManager(ZiXunReplyRefAddActivity.this);
            netManager.post(submitTAG, submiturl, params, new StringCallback() {

                @Override
                public void onFinish() {
                }

                @Override
                public void onSuccess(Response<String> response) {
                    // Only a code greater than zero counts as success. Zero or a negative code is
                    // reported as failure, the same as a network error.
                    NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                    int code = res.getCode();
                    if (code > 0) {
                        // Writes the submitted text into both content fields of the local reply.
                        // The broadcast then carries the new text without a reload.
                        reply2.setReplyContent(content);
                        reply2.setMobileContents(content);
                        ReplyModifyTask.this.onPostExecute(reply2);
                    } else {
                        ReplyModifyTask.this.onPostExecute(null);
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    ReplyModifyTask.this.onPostExecute(null);
                }
            });
        }
    }

    /**
     * Submits an edited comment. The result is a message string, and success is recognised by the
     * message containing "成功".
     */
    private class ReplyCommentModifyTask {
        private String content;
        private String attIds;
        private ProgressDialog dialog;
        private ZixunReplyBean.Comment commentInfoImpl;

        public ReplyCommentModifyTask(ZixunReplyBean.Comment commentInfoImpl, String content, String attIds) {
            this.commentInfoImpl = commentInfoImpl;
            this.content = content;
            this.attIds = attIds;
        }

        protected void onPreExecute() {
            dialog = new ProgressDialog(ZiXunReplyRefAddActivity.this);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setMessage("正在提交...");
            dialog.show();
        }

        protected void onPostExecute(String result) {
            dialog.dismiss();
            // Relies on the messages passed in: "修改成功" takes the success path and "修改失败" shows the
            // error tip with that same text.
            if (result.contains("成功")) {
                Util.hideSoftInputWindow(ZiXunReplyRefAddActivity.this, contentFrg.getContentEditText());
                DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, result);
                mHeader.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //发送广播出去刷新列表
                        Intent intent = new Intent("MOS_ACTION_REQUEST_REPLY_REFLASH");
                        // Broadcasts the activity's reply, since this task has no reply field of
                        // its own. That reply's comment list was already updated in place before
                        // this runs.
                        intent.putExtra("replyInfoImpl", replyInfoImpl);
                        sendBroadcast(intent);
                        finish();
                    }
                }, 1000);

            } else {
                DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, result);
            }

        }

        protected void doInBackground(CharSequence... params) {
            onPreExecute();
            submitComment();
        }

        private PacketCollector collector;

        private void submitComment() {
            final String submiturl = "/Api/Consult/CommentEdit";
            String submitTAG = "ReplyRef";

            final HashMap<String, String> params = new HashMap<String, String>();
            params.put("consultId", "" + consultId);
            // Unlike the other three tasks, this sends the id of the reply passed in, not its base
            // reply, together with the comment id.
            params.put("replyId", "" + replyInfoImpl.getReplyId());
            params.put("commentId", "" + commentInfoImpl.getCommentId());
            params.put("contents", content);
            params.put("attachmentIds", attIds);
            params.put("client", "3");

            NetManager netManager = new NetManager(ZiXunReplyRefAddActivity.this);
            netManager.post(submitTAG, submiturl, params, new StringCallback() {

                @Override
                public void onFinish() {
                }

                @Override
                public void onSuccess(Response<String> response) {
                    NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                    int code = res.getCode();
                    // On success it refreshes the edited comment's attachments over the XMPP
                    // connection, then patches the matching local comment so the list shows the
                    // change.
                    if (code > 0) {
                        //重新加载批注的附件
                        XmppManager xm = XmppManager.getInstance();

                        LoadAttachments.loadRemoteAtts(collector, xm.getConnection(), attIds, commentInfoImpl.getCommentId());
                        //需要手动修改内容
                        List<ZixunReplyBean.Comment> commentIMpls = replyInfoImpl.getComments();
                        //找到需改的批注
                        for (ZixunReplyBean.Comment cc : commentIMpls) {
                            if (cc.getCommentId() == commentInfoImpl.getCommentId()) {
                                cc.localAttachments = LoadAttachments.loadLocalAtts(attIds);
                                cc.setMobileContents(content);
                                break;
                            }
                        }
                        ReplyCommentModifyTask.this.onPostExecute("修改成功");
                    } else {
                        ReplyCommentModifyTask.this.onPostExecute("修改失败");
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    ReplyCommentModifyTask.this.onPostExecute("修改失败");
                }
            });
        }
    }

    /**
     * Adds a new comment to the reply, or to its base reply when one is attached. It reports
     * through message strings checked for "成功", like the comment-edit task.
     */
    private class ReplyCommentAddTask {
        private PacketCollector collector;
        private String content;
        private String attIds;
        private ProgressDialog dialog;
        private ZixunReplyBean.ReplyData replyInfoImpl;

        public ReplyCommentAddTask(ZixunReplyBean.ReplyData replyInfoImpl, String content, String attIds) {
            this.replyInfoImpl = replyInfoImpl;
            this.content = content;
            this.attIds = attIds;
        }

        protected void onPreExecute() {
            dialog = new ProgressDialog(ZiXunReplyRefAddActivity.this);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setMessage("正在提交...");
            dialog.show();
        }

        protected void onPostExecute(String result) {
            // Any packet collector set on this task is cancelled before the dialog is dismissed.
            if (collector != null) {
                collector.cancel();
            }
            dialog.dismiss();
            if (result.contains("成功")) {
                Util.hideSoftInputWindow(ZiXunReplyRefAddActivity.this, contentFrg.getContentEditText());
                // No success tip is shown. The keyboard is hidden and the screen closes after one
                // second.
                mHeader.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //发送广播出去刷新列表
                        Intent intent = new Intent("MOS_ACTION_REQUEST_REPLY_REFLASH");
                        intent.putExtra("replyInfoImpl", replyInfoImpl);
                        // Besides the reply, the broadcast sets `isNeedReloadReply` to true,
                        // unlike the two edit tasks.
                        intent.putExtra("isNeedReloadReply", true);
                        sendBroadcast(intent);
                        finish();
                    }
                }, 1000);

            } else {
                DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, result);
            }
        }

        protected void doInBackground(CharSequence... params) {
            onPreExecute();
            submitComment();
        }

        private void submitComment() {
            ZixunReplyBean.ReplyData reply = replyInfoImpl;
            if (replyInfoImpl.baseReplyData != null) {
                reply = reply.baseReplyData;
            }
            final String submiturl = "/Api/Consult/ReplyComment";
            String submitTAG = "ReplyRef";

            final HashMap<String, String> params = new HashMap<String, String>();
            params.put("consultId", "" + consultId);
            params.put("replyId", "" + reply.getReplyId());
            params.put("contents", content);
            params.put("attachmentIds", attIds);
            params.put("client", "3");

            NetManager netManager = new NetManager(ZiXunReplyRefAddActivity.this);
            netManager.post(submitTAG, submiturl, params, new StringCallback() {

                @Override
                public void onFinish() {
                }

                @Override
                public void onSuccess(Response<String> response) {
                    NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                    int code = res.getCode();
                    // The server can ask for an alert. Its message is shown as an error tip
                    // whatever the result code, before `onPostExecute` reports the outcome.
                    boolean IsShowAlert = res.getBooleanValue("IsShowAlert");
                    if (IsShowAlert) {
                        String msg = res.getStringValue("AlertMessage");
                        DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, msg);
                    }
                    if (code > 0) {
                        ReplyCommentAddTask.this.onPostExecute("批注成功");
                    } else {
                        ReplyCommentAddTask.this.onPostExecute("批注失败");
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    ReplyCommentAddTask.this.onPostExecute("批注失败");
                }
            });
        }
    }

    /**
     * Posts a new reply that references the chosen reply, or its base reply when one is attached.
     * Its outcome is also a message string checked for "成功".
     */
    private class ReplyRefAddTask {
        private String content;
        private String attIds;
        private ProgressDialog dialog;
        private ZixunReplyBean.ReplyData replyInfoImpl;

        public ReplyRefAddTask(ZixunReplyBean.ReplyData replyInfoImpl, String content, String attIds) {
            this.replyInfoImpl = replyInfoImpl;
            this.content = content;
            this.attIds = attIds;
        }

        protected void onPreExecute() {
            dialog = new ProgressDialog(ZiXunReplyRefAddActivity.this);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setMessage("正在提交...");
            dialog.show();
        }

        protected void onPostExecute(String result) {
            dialog.dismiss();
            if (result.contains("成功")) {
                Util.hideSoftInputWindow(ZiXunReplyRefAddActivity.this, contentFrg.getContentEditText());
                mHeader.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The broadcast carries only the `isNeedReloadReply` flag and no reply
                        // object, because the new referencing reply exists only on the server at
                        // this point.
                        Intent intent = new Intent("MOS_ACTION_REQUEST_REPLY_REFLASH");
                        intent.putExtra("isNeedReloadReply", true);
                        sendBroadcast(intent);
                        finish();
                    }
                }, 1000);

                // The keyboard is hidden a second time, immediately, through the window token,
                // while the delayed close is still pending. This is in addition to the `Util` call
                // above.
                View view = getWindow().peekDecorView();
                if (view != null) {
                    InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

            } else {
                DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, result);
            }

        }

        protected void doInBackground(CharSequence... params) {
            onPreExecute();
            submitReference();
        }

        private void submitReference() {
            ZixunReplyBean.ReplyData reply = replyInfoImpl;
            if (replyInfoImpl.baseReplyData != null) {
                reply = replyInfoImpl.baseReplyData;
            }
            final String submiturl = "/Api/Consult/ReplyRef";
            String submitTAG = "ReplyRef";

            final HashMap<String, String> params = new HashMap<String, String>();
            params.put("consultId", "" + consultId);
            params.put("replyId", "" + reply.getReplyId());
            params.put("contents", content);
            params.put("attachmentIds", attIds);
            params.put("client", "3");

            NetManager netManager = new NetManager(ZiXunReplyRefAddActivity.this);
            netManager.post(submitTAG, submiturl, params, new StringCallback() {

                @Override
                public void onFinish() {
                }

                @Override
                public void onSuccess(Response<String> response) {
                    NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                    int code = res.getCode();
                    // Same alert handling as the comment-add task: any server alert appears as an
                    // error tip before the success or failure handling.
                    boolean IsShowAlert = res.getBooleanValue("IsShowAlert");
                    if (IsShowAlert) {
                        String msg = res.getStringValue("AlertMessage");
                        DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, msg);

                    }

                    // A positive code maps to "引用成功" and any other code to "引用失败". `onPostExecute`
                    // chooses its branch by the "成功" substring.
                    if (code > 0) {
                        ReplyRefAddTask.this.onPostExecute("引用成功");
                    } else {
                        ReplyRefAddTask.this.onPostExecute("引用失败");
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    ReplyRefAddTask.this.onPostExecute("引用失败");
                }
            });
        }
    }
}
