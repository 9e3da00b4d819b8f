/*
 * Builds the screen for composing a new notice or editing an existing one, depending on the "type"
 * extra. For type 0 it may offer to restore a serialized draft stored under mNoticeCacheKey; for
 * other types it fetches the notice from /api/Notify/GetNotifyInfo. Both paths then call
 * initContexts to fill the widgets and fragments from a NoticeInfo, and afterwards initEvents to
 * wire the listeners, which read the fields initContexts assigns. Most user changes funnel into
 * cacheNoticeInfo, which copies widget state into mNoticeCacheInfo and hands it to the inherited
 * saveWorktaskCacheInfo. That state comes from Calendar tags on the time views, Integer tags on
 * the type and range views, the toggles and the two fragments. The header's next button submits
 * through saveNotice or updatedNotice, and isNotSaved decides whether leaving asks for
 * confirmation.
 */
package com.cms.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.fragment.ContentFragment;
import com.cms.activity.fragment.NoticeIssuedUsersFragment;
import com.cms.activity.fragment.WorkTaskIssuedUsers;
import com.cms.activity.utils.Adapter00HourTo24Hour;
import com.cms.adapter.PersonInfo;
import com.cms.attachment.Attachment;
import com.cms.attachment.LoadAttachments;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.dialogfragment.DialogSelectMiniteZeroDateTime;
import com.cms.base.widget.dialogfragment.DialogSingleChoice;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.bean.NoticeInfo;
import com.cms.bean.UndertakeUsersBean;
import com.cms.common.SerializableUtils;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.TaskTimeUtil;
import com.cms.common.Util;
import com.cms.db.model.enums.TaskUserRole;
import com.cms.xmpp.XmppManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;

/**
 * Receives callbacks from both child fragments: content and recipient changes re-run
 * cacheNoticeInfo, and onShow hides the keyboard before the content fragment's voice dialog
 * appears.
 */
public class NoticeNewActivity extends NoticeNewTaskBase implements ContentFragment.OnContentChangeListener,
        NoticeIssuedUsersFragment.OnUsersChangeListener,
        ContentFragment.OnVoiceDialogShowListener {
    private Context mContext;
    /**
     * Both fragments are created in initContexts and dereferenced by cacheNoticeInfo, so caching
     * must not run before initContexts has finished building them.
     */
    private NoticeIssuedUsersFragment notifiedPersonFrg;
    private ContentFragment contentFrg;

    /**
     * Defaults to -1 when the extra is absent; on the edit path it is the id sent to GetNotifyInfo
     * and later passed to updatedNotice.
     */
    private int notifyId;
    /**
     * 0 means create; any other value takes the edit path in onCreate, but only the value 1 makes
     * the recipient fragment read-only and strips the range row's drawable.
     */
    private int mType;
    /**
     * Only forwarded to the recipient fragment in its argument bundle.
     */
    private int moduleid;
    private FragmentManager fmanger;
    //部分控件
    private UIHeaderBarView mHeader;
    private EditText mNoticeTitle;
    /**
     * The Calendar stored in this view's tag, not its text, is what cacheNoticeInfo reads; the
     * text is display only.
     */
    private TextView mNotificationStartTime;//通知开始时间
    /**
     * Same tag rule as the start time: a null tag means no end time and is cached as null.
     */
    private TextView mNotificationEndTime;//通知结束时间
    /**
     * Each time field has an edit icon and a clear icon shown alternately: the clear icon is
     * visible while a time is set, and the edit icon while the field is empty.
     */
    private ImageView time_finish_edit_iv;
    private ImageView time_reply_edit_iv;
    private ImageView worktask_new_require_complete_time_clear;
    private ImageView worktask_new_require_reply_time_clear;
    private TextView input_tip3_tv;
    private View notifiy_type_rl;
    /**
     * Its tag holds the Integer type id (1 to 3 from the dialog), read by showNotifyTypeDialog and
     * cacheNoticeInfo.
     */
    private TextView notifiy_type_tv;
    private View notifiy_range_rl;
    /**
     * Its tag holds the Integer range id; 1 shows the recipient block and 2 hides it.
     */
    private TextView notifiy_range_tv;
    private ToggleButton fill_receipt_tb;
    private TextView create_receipt_form_tv;
    private ToggleButton public_applicants_tb;
    private ToggleButton allow_exchange_tb;
    private EditText keywords_et;
    private TextView restart_add_tv;

    /**
     * Request code 100 opens the receipt editor; the auto-restart screen is started with 101, and
     * onActivityResult acts only on 100.
     */
    private int intent_ReceiptCreate_requestCode = 100;
    private View ly_notified_personFrg;
    /**
     * Set to true by cacheNoticeInfo, by the date pickers and by restoring a draft; goBack reads
     * it to decide between leaving at once and asking first.
     */
    private boolean isNotSaved = false;
    private int iUserId;
    /**
     * Receipt form as a JSON string, sent to ReceiptCreateActivity and written into the cache; a
     * fresh notice starts from ReceiptCreateActivity.getDefaultData().
     */
    private String mReceiptData = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        fmanger = getSupportFragmentManager();
        // The current XMPP user id is part of the draft cache key, so drafts are kept per user.
        iUserId = XmppManager.getInstance().getUserId();
        notifyId = getIntent().getIntExtra("notifyId", -1);
        mType = getIntent().getIntExtra("type", 0);
        moduleid = getIntent().getIntExtra("moduleid", 0);
        SharedPreferencesUtils sharedPrefsUtils = SharedPreferencesUtils.getInstance(this);
        int saveToUserId = mType == 0 ? -1 : notifyId;
        // rootid also goes into the cache key; -1 is used when the preference is missing.
        int rootid = sharedPrefsUtils.getParam("rootid", -1).intValue();
        // saveToUserId is -1 for a new notice and the notice id when editing, so editing never
        // touches the new-notice draft.
        mNoticeCacheKey = String.format("otice_%d_%d_%d", iUserId, saveToUserId, rootid);
        if (mType == 0) {
            // When a draft exists, the layout is not inflated until the user answers the dialog;
            // both answers inflate it and run initContexts then initEvents, differing only in the
            // NoticeInfo passed.
            if (SerializableUtils.exist(mNoticeCacheKey)) {
                DialogTitleWithContent.getInstance("提示", "您之前有未保存的通知信息，是否恢复？", new DialogTitleWithContent.OnSubmitClickListener() {
                    @Override
                    public void onSubmitClick() {
                        setContentView(R.layout.activity_notice_edit);
                        // A restored draft counts as unsaved, so backing out straight away still
                        // asks for confirmation.
                        isNotSaved = true;
                        NoticeInfo taskInfo = (NoticeInfo) SerializableUtils.load(mNoticeCacheKey);
                        initContexts(taskInfo);
                        initEvents();

                    }
                }, new DialogTitleWithContent.OnCancleClickListener() {
                    @Override
                    public void onCancleClick() {
                        setContentView(R.layout.activity_notice_edit);
                        initContexts(null);
                        initEvents();
                    }
                }).show(getSupportFragmentManager(), "DialogFragmentChat");
            } else {
                setContentView(R.layout.activity_notice_edit);
                initContexts(null);
                initEvents();
            }
        } else {
            // On the edit path the layout is inflated at once, but the widgets are initialized
            // only in the network callback; if the response has no NotifyInfo object, neither
            // initContexts nor initEvents runs.
            setContentView(R.layout.activity_notice_edit);
            String urlGet = "/api/Notify/GetNotifyInfo";
            String TAGGet = "GetNotifyInfo";
            HashMap<String, String> params = new HashMap<>();
            params.put("id", "" + notifyId);
            netManager = new NetManager(this);
            netManager.get(TAGGet, urlGet, params, new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    NetManager.JSONResult jsonResult = new NetManager.JSONResult(response.body());
                    com.alibaba.fastjson.JSONObject notifyInfo = jsonResult.getJSONObject().getJSONObject("NotifyInfo");
                    if (notifyInfo != null) {
                        // The NotifyReceipt array is kept as its raw JSON text in receiptData,
                        // which is the string later sent to the receipt editor as the mReceiptData
                        // extra.
                        JSONArray notifyReceipt = notifyInfo.getJSONArray("NotifyReceipt");
                        // Binds the server object to NoticeInfo by serializing it back to a JSON
                        // string and parsing that string with fastjson.
                        NoticeInfo info = JSON.parseObject(JSON.toJSONString(notifyInfo), NoticeInfo.class);
                        if (notifyReceipt != null) {
                            info.setReceiptData(notifyReceipt.toJSONString());
                        }
                        // Attachments are resolved before initContexts, so getAttachments is
                        // already filled when they are handed to the content fragment.
                        loadRemoteAtts(info);
                        initContexts(info);
                        initEvents();
                    }
                }
            });
        }
    }

    /**
     * 加载远程的附件
     *
     * @param info
     */
    private void loadRemoteAtts(NoticeInfo info) {
        // Requests the attachments over XMPP only when the connection is both authenticated and
        // connected; in every case it then reads local attachments for the same ids and stores
        // that list on info.
        String attIds = info.getAttachmentIds();
        PacketCollector collector = null;
        XmppManager xm = XmppManager.getInstance();
        // xmppPreExecute runs before the connection state is checked, so the check sees the state
        // that call leaves behind.
        xm.xmppPreExecute(new XmppManager.XmppParams());
        if (xm.isAuthenticated() && xm.isConnected()) {
            XMPPConnection conn = xm.getConnection();
            LoadAttachments.loadRemoteAtts(collector, conn, attIds, 8);
        }
        List<Attachment> fatts = LoadAttachments.loadLocalAtts(info.getAttachmentIds());
        info.setAttachments(fatts);
    }

    /**
     * A null taskInfo means a fresh notice with an empty NoticeInfo and the default receipt form;
     * otherwise the given object becomes mNoticeCacheInfo and its receipt JSON is reused.
     */
    private void initContexts(NoticeInfo taskInfo) {
        if (taskInfo != null) {
            mNoticeCacheInfo = taskInfo;
            mReceiptData = taskInfo.getReceiptData();
        } else {
            mNoticeCacheInfo = new NoticeInfo();
            mReceiptData = ReceiptCreateActivity.getDefaultData();
        }

        // Keeps the title at no more than 30 characters and refreshes the counter on every change.
        // Pasting 35 characters cuts the text to 30 and calls setText, which re-enters this
        // watcher once with length 30, below the limit, so it stops there. Each change also calls
        // cacheNoticeInfo.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String disContent = mNoticeTitle.getText().toString();
                if (!Util.isNullOrEmpty(disContent)) {
                    count = disContent.length();
                }
                if (count > 30) {
                    disContent = disContent.substring(0, 30);
                    mNoticeTitle.setText(disContent);
                    mNoticeTitle.setSelection(30);
                    count = 30;
                }
                setNumberOfWords(count);

                cacheNoticeInfo();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        if (mType == 0) {
            mHeader.setTitle("发起通知");
        } else {
            mHeader.setTitle("修改通知");
        }
        mNoticeTitle = (EditText) findViewById(R.id.worktask_new_title);
        input_tip3_tv = (TextView) findViewById(R.id.input_tip3_tv);
        String title = mNoticeCacheInfo.getNotifyTitle();
        // The counter is seeded from the loaded title length; a fresh notice starts at 0.
        if (taskInfo != null) {
            setNumberOfWords(title != null ? title.length() : 0);
        } else {
            setNumberOfWords(0);
        }
        // The text is set before the watcher is attached, so loading the title does not call
        // cacheNoticeInfo, which needs fragments created later in this method.
        mNoticeTitle.setText(title);
        mNoticeTitle.addTextChangedListener(textWatcher);
        TextView view = (TextView) findViewById(R.id.content_tip);

        // The same formatter parses the stored times here and formats them in cacheNoticeInfo, so
        // cached strings round-trip through it.
        SimpleDateFormat format = TaskTimeUtil.getYYYYMMDDHHMMFormat();

        //完成时间
        time_finish_edit_iv = (ImageView) findViewById(R.id.time_finish_edit_iv);
        worktask_new_require_complete_time_clear = (ImageView) findViewById(R.id.worktask_new_require_complete_time_clear);

        mNotificationEndTime = (TextView) findViewById(R.id.notification_end_time);
        // If the stored end time fails to parse, the exception is only printed and cal keeps the
        // current time, which still becomes the tag, while the text comes from
        // hourAdapter.getDateTime on the raw string.
        if (mNoticeCacheInfo.getEndTime() != null) {
            String endtime = mNoticeCacheInfo.getEndTime();
            Calendar cal = new GregorianCalendar();
            try {
                Date daystart = format.parse(endtime);
                cal.setTime(daystart);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Adapter00HourTo24Hour hourAdapter = Adapter00HourTo24Hour.getInstance();

            mNotificationEndTime.setTag(cal);
            mNotificationEndTime.setText(hourAdapter.getDateTime(mNoticeCacheInfo.getEndTime()));

            //有值 显示删除按钮
            worktask_new_require_complete_time_clear.setVisibility(View.VISIBLE);
            time_finish_edit_iv.setVisibility(View.GONE);
        }

        //回复时间
        time_reply_edit_iv = (ImageView) findViewById(R.id.time_reply_edit_iv);
        worktask_new_require_reply_time_clear = (ImageView) findViewById(R.id.worktask_new_require_reply_time_clear);

        mNotificationStartTime = (TextView) findViewById(R.id.notification_start_time);
        if (mNoticeCacheInfo.getStartTime() != null) {
            Calendar myTime = Calendar.getInstance();
            Adapter00HourTo24Hour hourAdapter = Adapter00HourTo24Hour.getInstance();
            Adapter00HourTo24Hour.DefalutDateTime defaultDateTime = hourAdapter.getDefaultDateTime();

            String starttime = mNoticeCacheInfo.getStartTime();
            Calendar cal = new GregorianCalendar();
            try {
                Date daystart = format.parse(starttime);
                cal.setTime(daystart);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if (cal.before(defaultDateTime.calTime.getTime())) {
                Calendar calTime = defaultDateTime.calTime;
                if (calTime != null) {
                    //开始时间早于默认时间时，缓存的开始时间改为默认时间
                    mNoticeCacheInfo.setStartTime(format.format(calTime.getTime()));
                }
                //清空结束时间
                mNotificationEndTime.setTag(null);
                mNotificationEndTime.setText(null);
                worktask_new_require_complete_time_clear.setVisibility(View.GONE);
                time_finish_edit_iv.setVisibility(View.VISIBLE);
            }
            mNotificationStartTime.setTag(cal);
            mNotificationStartTime.setText(hourAdapter.getDateTime(cal));
            //有值 显示删除按钮
            worktask_new_require_reply_time_clear.setVisibility(View.VISIBLE);
            time_reply_edit_iv.setVisibility(View.GONE);
        } else {
            // With no stored start time, the default is the current hour with minutes cleared; at
            // 14:37 the tag and text show 14:00 of today.
            Calendar now = Calendar.getInstance();
            now.add(Calendar.HOUR_OF_DAY, 0);
            now.clear(Calendar.MINUTE);
            SimpleDateFormat sdf = TaskTimeUtil.getYYYYMMDDHHMMFormat();
            String time = sdf.format(now.getTime());
            mNotificationStartTime.setTag(now);
            mNotificationStartTime.setText(time);
            //有值 显示删除按钮
            worktask_new_require_reply_time_clear.setVisibility(View.VISIBLE);
            time_reply_edit_iv.setVisibility(View.GONE);
        }

        // 收件人
        ly_notified_personFrg = findViewById(R.id.ly_notified_personFrg);
        // Range 1 is targeted and shows the recipients, 0 also shows them, and any other value
        // hides them. For range 1, recipients are taken from getUndertakeUsers only when it has
        // entries; otherwise the stored notifiors are kept.
        if (mNoticeCacheInfo.getNotifyRange() == 1) {
            //定向通知显示收件人
            ly_notified_personFrg.setVisibility(View.VISIBLE);
            List<UndertakeUsersBean> list = mNoticeCacheInfo.getUndertakeUsers();
            if (list != null && !list.isEmpty()) {
                List<PersonInfo> listPerson = new ArrayList<>();
                for (UndertakeUsersBean bean : list) {
                    PersonInfo info = new PersonInfo();
                    info.setUserId(bean.getUserId());
                    info.setUserName(bean.getUserName());
                    listPerson.add(info);
                }
                mNoticeCacheInfo.setNotifiors(listPerson);
            }
        } else if (mNoticeCacheInfo.getNotifyRange() == 0) {
            ly_notified_personFrg.setVisibility(View.VISIBLE);
        } else {
            ly_notified_personFrg.setVisibility(View.GONE);
        }
        // The cast requires getNotifiors to return an ArrayList (or null), because the list is
        // stored in the bundle as a Serializable.
        ArrayList<PersonInfo> notifiors = (ArrayList<PersonInfo>) mNoticeCacheInfo.getNotifiors();
        // Empties the selection held by the WorkTaskIssuedUsers singleton before the recipient
        // fragment is built from defaultUsers.
        WorkTaskIssuedUsers.getInstance().getAllSelectUsers().clear();
        //执行人Fragment参数
        Bundle executorsBundle = new Bundle();
        //标签名字
        executorsBundle.putString("labelName", getResources().getString(R.string.str_notified_person));
        executorsBundle.putSerializable("taskUserRole", TaskUserRole.Executor);
        executorsBundle.putSerializable("defaultUsers", notifiors);
        executorsBundle.putInt("moduleid", moduleid);

        //内容大纲/附件Fragment参数
        Bundle attBundle = new Bundle();
        attBundle.putString("content", mNoticeCacheInfo.getNotifyContents());
        attBundle.putInt("intent_from", 2);
        //实例化Fragment
        notifiedPersonFrg = new NoticeIssuedUsersFragment();
        contentFrg = new ContentFragment();
        // Recipients of an existing notice cannot be changed when editing with type 1.
        if (mType == 1) {
            notifiedPersonFrg.setEditable(false);
        }
        //传入参数
        notifiedPersonFrg.setArguments(executorsBundle);
        contentFrg.setArguments(attBundle);
        //提交显示
        FragmentTransaction ft = fmanger.beginTransaction();
        ft.replace(R.id.notified_personFrg_rl, notifiedPersonFrg);
        ft.replace(R.id.att_content_fl, contentFrg);
        ft.commit();
        List<Attachment> atts = mNoticeCacheInfo.getAttachments();
        if (atts != null) {
            contentFrg.setAttachments(atts);
        }

        // 填写回执
        fill_receipt_tb = (ToggleButton) findViewById(R.id.fill_receipt_tb);
        // The toggles are only switched on here; their listeners are attached later in initEvents,
        // so restoring them does not trigger caching.
        if (mNoticeCacheInfo.isReceipt()) {
            fill_receipt_tb.setChecked(true);
        }
        // 公开收件人列表
        public_applicants_tb = (ToggleButton) findViewById(R.id.public_applicants_tb);
        if (mNoticeCacheInfo.isOpenUserList()) {
            public_applicants_tb.setChecked(true);
        }
        // 允许回复
        allow_exchange_tb = (ToggleButton) findViewById(R.id.allow_exchange_tb);
        if (mNoticeCacheInfo.isReply()) {
            allow_exchange_tb.setChecked(true);
        }

        // Opens the auto-restart screen with request code 101.
        restart_add_tv = (TextView) findViewById(R.id.restart_add_tv);
        restart_add_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(NoticeNewActivity.this, WorkTaskAutoRestartActivity.class);
                startActivityForResult(i, intent_ReceiptCreate_requestCode + 1);
            }
        });

        create_receipt_form_tv = (TextView) findViewById(R.id.create_receipt_form_tv);

        TextWatcher keywordtWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        keywords_et = (EditText) findViewById(R.id.keywords_et);
        keywords_et.addTextChangedListener(keywordtWatcher);
        // The keywords text is cached only when some other change calls cacheNoticeInfo.
        keywords_et.setText(mNoticeCacheInfo.getMykeywordsName());

    }

    /**
     * 设置输入字数
     *
     * @param num
     */
    private void setNumberOfWords(int num) {
        // Colours only the number red. "已输入" is 3 characters and "个字(30个字以内)" is 10, so for num 12
        // the text has length 15 and the span runs from 3 to 5, covering "12".
        SpannableString spanText = new SpannableString("已输入" + num + "个字" + "(30个字以内)");
        spanText.setSpan(new ForegroundColorSpan(Color.RED), 3, spanText.length() - 10, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        input_tip3_tv.setText(spanText);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the receipt editor's result is handled, and on RESULT_OK its Intent is expected to
        // carry a "receiptData" extra.
        if (resultCode == RESULT_OK && requestCode == intent_ReceiptCreate_requestCode) {
            String mReceiptData = data.getStringExtra("receiptData");
            this.mReceiptData = mReceiptData;
            // Caching straight away keeps the edited receipt in the draft even if the user never
            // submits.
            cacheNoticeInfo();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initEvents() {
        mHeader.getButtonPrev().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The soft keyboard is hidden with both flags before goBack, and only when some
                // view has focus.
                View focusView = getCurrentFocus();
                if (focusView != null) {
                    InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(getCurrentFocus()
                                    .getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    im.hideSoftInputFromWindow(getCurrentFocus()
                                    .getWindowToken(),
                            InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
                goBack();
            }
        });
        mHeader.getButtonNext().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Caching first makes mNoticeCacheInfo match the widgets before saveNotice or
                // updatedNotice runs.
                cacheNoticeInfo();
                if (mType == 0) {
                    saveNotice();
                } else {
                    updatedNotice(notifyId);
                }
            }
        });

        // One listener serves all four time views and icons; showDatePicker tells start from end
        // by comparing the clicked view.
        View.OnClickListener changeDateClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(v);
            }
        };
        create_receipt_form_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, ReceiptCreateActivity.class);
                // Sends the current receipt JSON so the editor opens on the existing form.
                intent.putExtra("mReceiptData", mReceiptData);
                startActivityForResult(intent, intent_ReceiptCreate_requestCode);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
            }
        });
        //回复时间删除
        worktask_new_require_reply_time_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the tag makes cacheNoticeInfo store a null start time; the clear icon
                // hides itself and the edit icon returns.
                mNotificationStartTime.setText(null);
                mNotificationStartTime.setTag(null);
                time_reply_edit_iv.setVisibility(View.VISIBLE);
                v.setVisibility(View.GONE);
                cacheNoticeInfo();
            }
        });
        //完成时间删除
        worktask_new_require_complete_time_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNotificationEndTime.setText(null);
                mNotificationEndTime.setTag(null);
                time_finish_edit_iv.setVisibility(View.VISIBLE);
                v.setVisibility(View.GONE);
                cacheNoticeInfo();
            }
        });

        //通知类型
        notifiy_type_rl = findViewById(R.id.notifiy_type_rl);
        notifiy_type_tv = (TextView) findViewById(R.id.notifiy_type_tv);
        // A type outside 1 to 3 shows empty text, but the number is still kept in the tag and
        // cached as it is.
        int type = mNoticeCacheInfo.getNotifyType();
        String strType = "";
        if (type == 1) {
            strType = "会议通知";
        } else if (type == 2) {
            strType = "活动通知";
        } else if (type == 3) {
            strType = "其他通知";
        }
        notifiy_type_tv.setText(strType);
        notifiy_type_tv.setTag(type);
        notifiy_type_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNotifyTypeDialog();
            }
        });

        //通知范围
        notifiy_range_rl = findViewById(R.id.notifiy_range_rl);
        notifiy_range_tv = (TextView) findViewById(R.id.notifiy_range_tv);
        // When editing with type 1 the range row loses its indicator, and the click handler below
        // opens the dialog only for type 0, so the range cannot change after creation.
        if (mType == 1) {
            notifiy_range_tv.setCompoundDrawables(null, null, null, null);
        }
        int range = mNoticeCacheInfo.getNotifyRange();
        String strRange = "";
        // A range other than 1 or 2 shows empty text but keeps its number in the tag.
        if (range == 1) {
            strRange = "定向通知";
        } else if (range == 2) {
            strRange = "公开通知";
        }
        notifiy_range_tv.setText(strRange);
        notifiy_range_tv.setTag(range);
        notifiy_range_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mType == 0) {
                    showNotifyRangeDialog();
                }
            }
        });

        mNotificationStartTime.setOnClickListener(changeDateClickListener);
        mNotificationEndTime.setOnClickListener(changeDateClickListener);
        time_finish_edit_iv.setOnClickListener(changeDateClickListener);
        time_reply_edit_iv.setOnClickListener(changeDateClickListener);

        fill_receipt_tb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    fill_receipt_tb.setTag(1);
                } else {
                    fill_receipt_tb.setTag(0);
                }
                cacheNoticeInfo();
            }
        });

        // Shared listener: any toggle change re-caches the whole form.
        CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                cacheNoticeInfo();
            }
        };
        fill_receipt_tb.setOnCheckedChangeListener(checkedChangeListener);
        public_applicants_tb.setOnCheckedChangeListener(checkedChangeListener);
        allow_exchange_tb.setOnCheckedChangeListener(checkedChangeListener);
    }

    /**
     * 通知类型
     */
    private void showNotifyTypeDialog() {
        String title = "通知类型";
        List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();
        menus.add(new DialogUtils.Menu(1, "会议通知"));
        menus.add(new DialogUtils.Menu(2, "活动通知"));
        menus.add(new DialogUtils.Menu(3, "其他通知"));
        // Falls back to item 1 when the view has no tag; after initEvents the tag holds the
        // current type id.
        int checkedItem = 1;
        if (notifiy_type_tv.getTag() != null) {
            checkedItem = (Integer) notifiy_type_tv.getTag();
        }
        DialogSingleChoice.getInstance(title, menus, checkedItem, new DialogSingleChoice.OnSubmitClickListener() {
            @Override
            public void onSubmitClick(DialogUtils.Menu obj) {
                // The chosen menu id replaces the tag, which is the value cacheNoticeInfo stores
                // as the notify type.
                notifiy_type_tv.setText(obj.name);
                notifiy_type_tv.setTag(obj.id);
                cacheNoticeInfo();
            }
        }).show(getSupportFragmentManager(), "DialogSingleChoice");
    }

    /**
     * 通知范围
     */
    private void showNotifyRangeDialog() {
        String title = "通知范围";
        List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();
        menus.add(new DialogUtils.Menu(1, "定向通知"));
        menus.add(new DialogUtils.Menu(2, "公开通知"));
        int checkedItem = 1;
        if (notifiy_range_tv.getTag() != null) {
            checkedItem = (Integer) notifiy_range_tv.getTag();
        }
        DialogSingleChoice.getInstance(title, menus, checkedItem, new DialogSingleChoice.OnSubmitClickListener() {
            @Override
            public void onSubmitClick(DialogUtils.Menu obj) {
                notifiy_range_tv.setText(obj.name);
                notifiy_range_tv.setTag(obj.id);
                // Choosing targeted (1) shows the recipient block and public (2) hides it; hiding
                // does not clear the fragment's users, and cacheNoticeInfo still collects them.
                if (obj.id == 1) {
                    ly_notified_personFrg.setVisibility(View.VISIBLE);
                } else {
                    ly_notified_personFrg.setVisibility(View.GONE);
                }
                cacheNoticeInfo();
            }
        }).show(getSupportFragmentManager(), "DialogSingleChoice");
    }

    /**
     * 日期选择对话框
     *
     * @param v
     */
    private void showDatePicker(View v) {
        SimpleDateFormat sdf = TaskTimeUtil.getYYYYMMDDHHMMFormat();
        Adapter00HourTo24Hour hourAdapter = Adapter00HourTo24Hour.getInstance();
        // now and now1 are the current and next whole hour, so at 09:40 they are 09:00 and 10:00;
        // now goes to the start picker and now1 to the end picker, along with the initial value.
        Calendar now = Calendar.getInstance();
        now.add(Calendar.HOUR_OF_DAY, 0);
        now.clear(Calendar.MINUTE);

        Calendar now1 = Calendar.getInstance();
        now1.add(Calendar.HOUR_OF_DAY, 1);
        now1.clear(Calendar.MINUTE);

        // The start view or its edit icon picks the start time; any other view passed in, meaning
        // the end view or its icon, picks the end time.
        if (v == mNotificationStartTime || v == time_reply_edit_iv) { //选取开始时间 和回复时间
            Calendar c = (Calendar) mNotificationStartTime.getTag();
            // With no current value, the picker opens on the default date time from
            // Adapter00HourTo24Hour.
            if (c == null) {
                Adapter00HourTo24Hour.DefalutDateTime dtt = hourAdapter.getDefaultDateTime();
                c = dtt.calTime;
            }

            DialogSelectMiniteZeroDateTime dialog = DialogSelectMiniteZeroDateTime.getInstance("选择回复时间", c, null, now, new DialogSelectMiniteZeroDateTime.OnSubmitClickListener() {
                public void onSubmitClick(Calendar cal, String dateTime) {
                    mNotificationStartTime.setTag(cal);
                    String time = sdf.format(cal.getTime());
                    mNotificationStartTime.setText(dateTime);
                    worktask_new_require_reply_time_clear.setVisibility(View.VISIBLE);
                    time_reply_edit_iv.setVisibility(View.GONE);
                    cacheNoticeInfo();
                    isNotSaved = true;

                    //结束时间早于开始时间时，结束时间改为开始时间
                    Calendar c = (Calendar) mNotificationEndTime.getTag();
                    if (c != null && c.getTimeInMillis() < cal.getTimeInMillis()) {
                        mNotificationEndTime.setTag(cal);
                        mNotificationEndTime.setText(time);
                    }
                }
            });
            dialog.show(this.getSupportFragmentManager(), "UISearchTimeView");
        } else {
            Calendar minCal = (Calendar) mNotificationStartTime.getTag();
            Calendar c = (Calendar) mNotificationEndTime.getTag();
            if (c == null) {
                Adapter00HourTo24Hour.DefalutDateTime dtt = hourAdapter.getDefaultDateTime();
                c = dtt.calTime;
            }
            DialogSelectMiniteZeroDateTime dialog = DialogSelectMiniteZeroDateTime.getInstance("选择完成时间", c, null, now1, new DialogSelectMiniteZeroDateTime.OnSubmitClickListener() {
                public void onSubmitClick(Calendar cal, String dateTime) {
                    mNotificationEndTime.setTag(cal);
                    String time = sdf.format(cal.getTime());
                    mNotificationEndTime.setText(dateTime);
                    worktask_new_require_complete_time_clear.setVisibility(View.VISIBLE);
                    time_finish_edit_iv.setVisibility(View.GONE);
                    cacheNoticeInfo();
                    isNotSaved = true;

                    //当结束时间早于开始时间时候，开始时间需要显示相同时间
                    Calendar c = (Calendar) mNotificationStartTime.getTag();
                    if (c != null && c.getTimeInMillis() > cal.getTimeInMillis()) {
                        mNotificationStartTime.setTag(cal);
                        mNotificationStartTime.setText(time);
                    }
                }
            });
            dialog.show(this.getSupportFragmentManager(), "UISearchTimeView");
        }
    }

    @Override
    protected void cacheNoticeInfo() {
        // Any cached change counts as unsaved, which makes goBack ask before leaving.
        isNotSaved = true;
        SimpleDateFormat format = TaskTimeUtil.getYYYYMMDDHHMMFormat();
        // StartTime
        Calendar startTime = (Calendar) mNotificationStartTime.getTag();
        mNoticeCacheInfo.setStartTime(startTime != null ? format.format(startTime.getTime()) : null);
        // EndTime
        Calendar endTime = (Calendar) mNotificationEndTime.getTag();
        mNoticeCacheInfo.setEndTime(endTime != null ? format.format(endTime.getTime()) : null);
        // title
        mNoticeCacheInfo.setNotifyTitle(mNoticeTitle.getText().toString());
        // contents
        mNoticeCacheInfo.setNotifyContents(contentFrg.getTextContent());
        // 通知人员
        StringBuffer sbUsers = new StringBuffer();

        // Joins the recipient ids with commas and drops the trailing comma: users 5, 8 and 13 give
        // "5,8,13", and no users give "".
        List<PersonInfo> persons = notifiedPersonFrg.getUsers();
        for (PersonInfo info : persons) {
            sbUsers.append(info.getUserId()).append(",");
        }
        mNoticeCacheInfo.setRiskTakerIds(sbUsers.length() > 0 ? sbUsers.substring(0, sbUsers.length() - 1) : "");
        mNoticeCacheInfo.setNotifiors(notifiedPersonFrg.getUsers());
        // 附件
        ArrayList<String> upFilepath = new ArrayList<String>();
        StringBuffer sb = new StringBuffer();
        // Ids of all successful attachments become attachmentIds, while only newly uploaded ones
        // contribute their local paths to uploadFilePaths.
        List<Attachment> mrecs = contentFrg.getAllSuccessAttachments();
        for (Attachment rec : mrecs) {
            sb.append(rec.id).append(",");
        }
        List<Attachment> uploadAtts = contentFrg.getUploadSuccessAttachments();
        for (Attachment rec : uploadAtts) {
            upFilepath.add(rec.localPath);
        }
        mNoticeCacheInfo.setAttachmentIds(sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "");
        mNoticeCacheInfo.setUploadFilePaths(upFilepath.toArray(new String[upFilepath.size()]));

        // The cast requires getAllSuccessAttachments to return an ArrayList.
        mNoticeCacheInfo.setAttachments((ArrayList<Attachment>) mrecs);
        //填写回执
        mNoticeCacheInfo.setIsReceipt(fill_receipt_tb.isChecked());
        //公开收件人列表
        mNoticeCacheInfo.setIsOpenUserList(public_applicants_tb.isChecked());
        //允许回复
        mNoticeCacheInfo.setIsReply(allow_exchange_tb.isChecked());
        //回执表数据
        mNoticeCacheInfo.setReceiptData(mReceiptData);
        //关键词
        mNoticeCacheInfo.setMykeywordsName(keywords_et.getText().toString());
        //notifyRange
        mNoticeCacheInfo.setNotifyRange((Integer) notifiy_range_tv.getTag());
        //notifyType
        mNoticeCacheInfo.setNotifyType((Integer) notifiy_type_tv.getTag());

        // Hands the filled mNoticeCacheInfo to the inherited draft saver under the key built in
        // onCreate.
        saveWorktaskCacheInfo();

    }

    @Override
    protected boolean hasUploadingFiles() {
        // Reports whether the content fragment still has attachments uploading.
        return contentFrg.hasAttUploading();
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * With nothing unsaved, the screen closes and the draft for this key is deleted. Otherwise a
     * confirmation appears, and confirming closes the screen after 200 ms without deleting the
     * draft, so a later new notice can offer to restore it.
     */
    private void goBack() {
        if (isNotSaved == false) {
            finish();
            overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
            deleteNoticeCacheInfo();// 删除缓存数据
        } else {
            DialogTitleWithContent dialog = DialogTitleWithContent.getInstance("提示", "您有尚未保存的信息，确定要离开？", new DialogTitleWithContent.OnSubmitClickListener() {
                @Override
                public void onSubmitClick() {
                    //延迟200毫秒后关闭
                    mHeader.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                            overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
                        }
                    }, 200);
                }
            });
            dialog.show(getSupportFragmentManager(), "DialogFragmentChat");
        }
    }

    @Override
    public void onContentChange() {
        // Content or attachment changes in the fragment re-cache the whole form.
        cacheNoticeInfo();
    }

    @Override
    public void onUsersChange(TaskUserRole taskUserRole, List<PersonInfo> persons) {
        // Recipient changes are cached straight away, so the draft holds the current user list.
        cacheNoticeInfo();

        if ((taskUserRole.equals(TaskUserRole.Executor) && persons != null && persons.size() > 1) || !taskUserRole.equals(TaskUserRole.Executor)) {

        }
    }

    @Override
    public void onShow() {
        // Hides the keyboard for both the title field and the content field before the voice
        // dialog is shown.
        Util.hideSoftInputWindow(mContext, mNoticeTitle);
        Util.hideSoftInputWindow(mContext, contentFrg.getContentEditText());
    }
}
