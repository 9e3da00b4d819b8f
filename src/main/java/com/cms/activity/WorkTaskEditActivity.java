/*
 * Lets the user edit an existing work task. onCreate takes the TaskInfoImpl from the intent and
 * copies it into the base class's mWorktaskCacheInfo. If a draft is stored under a key made from
 * user, task and root, it asks whether to restore it, then builds the views and five fragments
 * (four user pickers and one content fragment). Almost every edit (title typing, date picks,
 * toggles, user or content changes) calls cacheWorktaskInfo, which reads the current view state
 * back into mWorktaskCacheInfo and persists it as the draft. The header's next button caches once
 * more and calls the base class's saveWorktask. initContexts must run before initEvents because
 * the listeners use the views it binds. taskInfoFrom chooses between plain editing (0) and a mode
 * that regroups people into reportors and copiors.
 */
package com.cms.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.fragment.ContentFragment;
import com.cms.activity.fragment.WorkTaskIssuedUsers;
import com.cms.activity.fragment.WorkTaskIssuedUsersFragment;
import com.cms.activity.fragment.WorkTaskTagOperate;
import com.cms.activity.smss.SmsView;
import com.cms.activity.utils.Adapter00HourTo24Hour;
import com.cms.adapter.PersonInfo;
import com.cms.adapter.ReportModel;
import com.cms.adapter.TaskTagAdapter;
import com.cms.apppersonal.PersonalConfig;
import com.cms.attachment.AttState;
import com.cms.attachment.Attachment;
import com.cms.attachment.LoadAttachments;
import com.cms.base.AuthUsers;
import com.cms.base.widget.DefaultCircleCornerDialog;
import com.cms.base.widget.FlowLayout;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.dialogfragment.DialogSelectMiniteZeroDateTime;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.base.widget.dialogfragment.DialogWorkGrade;
import com.cms.common.SerializableUtils;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.TaskTimeUtil;
import com.cms.common.ThreadUtils;
import com.cms.common.ToWx;
import com.cms.common.Util;
import com.cms.db.model.TaskAlertUserInfoImpl;
import com.cms.db.model.TaskInfoImpl;
import com.cms.db.model.TaskTagInfoImpl;
import com.cms.db.model.TaskUserInfoImpl;
import com.cms.db.model.enums.TaskUserRole;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.TagInfo;
import com.cms.xmpp.packet.model.TaskProjectInfo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Acts as the listener for content changes, user-list changes and the voice dialog of its
 * fragments; each of these callbacks ends up in cacheWorktaskInfo or hides the keyboard.
 */
public class WorkTaskEditActivity extends WorkTaskEditTaskBase
        implements ContentFragment.OnContentChangeListener,WorkTaskIssuedUsersFragment.OnUsersChangeListener,ContentFragment.OnVoiceDialogShowListener {

    /**
     * Intent extra key for the int mode stored in taskInfoFrom; when the extra is absent,
     * getIntExtra returns 0, which is plain edit mode.
     */
    public static final String ARGUMENTS_FROM = "ARGUMENTS_FROM";
    /**
     * Intent extra key for the serialized TaskInfoImpl to edit; onCreate dereferences it right
     * away, so callers must supply it.
     */
    public static final String ARGUMENTS_WORKTASK_INFO = "ARGUMENTS_WORKTASK_INFO";
    public static final int REQUEST_CODE_WORKTASK_INFO = 10000;

    private FragmentManager fmanger;
    /**
     * One WorkTaskIssuedUsersFragment per TaskUserRole, all created in initContexts; they are null
     * until then, and cacheWorktaskInfo, the SMS user source and toFrgSelectUsers all dereference
     * them.
     */
    private WorkTaskIssuedUsersFragment executorFrg;
    private WorkTaskIssuedUsersFragment supervisionfrg;
    private WorkTaskIssuedUsersFragment reportorfrg;
    private WorkTaskIssuedUsersFragment copiorfrg;
    private ContentFragment contentFrg;

    private UIHeaderBarView mHeader;
    private EditText mWorktaskTitle;
    private TextView input_tip3_tv;
    private TextView mWorktaskRequireReplyTime;
    private TextView mWorktaskRequireCompleteTime;

    private RelativeLayout copy_request_replies_rl;
    private CheckBox task_repies_cb;
    CheckBox fujian_cb;
    ToggleButton dubanrenquanxian_tb;
    RelativeLayout shouquan_rl;
    ImageView iv_clear_content;
    RelativeLayout zidingyibiaoqian_rl;
    private Context mContext;
    private ImageView worktask_new_require_reply_time_clear;
    private ImageView worktask_new_require_complete_time_clear;
    private RelativeLayout worktask_direct_rl;
    private ToggleButton worktask_new_direct_tb;
    private LinearLayout restart_container_ll;
    private TextView restart_add_tv;
    private LinearLayout restart_ll;

    private LinearLayout project_ll;
    private TextView project_add_tv;

    /**
     * Shared counter used as the view id for both report rows and restart rows; every add takes
     * the current value and increments it, so ids stay distinct within one screen and can be
     * searched by removedReportView and getChildRestartView.
     */
    private int position;
    private FrameLayout att_content_fl;
    /**
     * Set to true when a draft is restored or a date is picked; goBack asks for confirmation only
     * while this is true.
     */
    private boolean isNotSaved = false;
    /**
     * Request code for the auto-restart editor, used both for adding and for editing;
     * onActivityResult tells the two apart by the returned position.
     */
    private int intent_auotRestart_requestCode = 100;

    private LinearLayout report_container_ll;
    private TextView report_add_tv;

    private TextView xiaojie_manage_tv;
    private TextView xiaojie_add_tv;
    EditText word_number;
    private LinearLayout xiaojiehuibao_ll;
    private LinearLayout xiaojie_container_ll;

    private View ly_work_grade;
    //重点任务
    RatingBar ratingBar;
    TextView textview_grade;
    TextView textview_jifen;
    TextView textview_arrow;
    /**
     * Pixel height of the star bitmap, read in initContexts; setWorkGrade resizes the rating bar
     * to it only when it is nonzero.
     */
    int scroeHeight = 0;
    /**
     * Grade last passed to setWorkGrade; cacheWorktaskInfo copies it into the cache object.
     */
    int mImportant;


    FlowLayout tagLayout;
    WorkTaskTagOperate workTasktags = null;
    /**
     * Tags shown in tagLayout; addTagTolistView appends to this list without clearing it and
     * redraws from the whole accumulated list.
     */
    private List<TaskTagAdapter.TagInfo> tagInfos = new ArrayList<>();
    /**
     * Runs parallel to tagInfos and holds each tag's tag id and name.
     */
    private List<TagInfo> tags = new ArrayList<TagInfo>();
    /**
     * Request code for CustomTagActivity; its result starts an AddTagsTask.
     */
    public static final int MOS_REQUEST_CODE_TAGS = 1001;
    /**
     * True only when the user accepts the draft restore; initContexts then pushes the cached
     * attachments into the content fragment.
     */
    private boolean isRestoreFromCache;
    /**
     * The edit icons are shown while their date is empty and hidden once a date is set,
     * alternating with the matching clear icons.
     */
    private ImageView time_finish_edit_iv;
    private ImageView time_reply_edit_iv;
    SmsView smsView;
    NetManager netManager;
    /**
     * Relative endpoint requested by getCmsConfigs; TAG is passed along as the request tag.
     */
    private String url = "/api/users/GetCmsConfig";
    private String TAG = "GetCmsConfig";
    private int iUserId;
    /**
     * Task being edited, taken from the intent. cacheWorktaskInfo reads its project fields, so a
     * project chosen in the picker (request 6000) reaches the draft through this object.
     */
    TaskInfoImpl taskInfoImpl;
    ArrayList<PersonInfo> selectUsers = new ArrayList<>();

    /**
     * 0 means plain edit. Any positive value switches on regrouping in
     * converTaskInfoImplToWorktaskCacheInfo, the clear-content button, the tag row and the
     * copy-replies row. The date click listener also checks for the value 2.
     */
    private int taskInfoFrom;

    /**
     * Passes the mode to the base class.
     */
    @Override
    protected int getTaskInfoFrom() {
        return this.taskInfoFrom;
    }
    /**
     * Converts the task first so that mWorktaskCacheInfo exists before the draft check or
     * initContexts reads it. View setup then waits for the restore dialog when a draft exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_worktask_edit);
        fmanger = getSupportFragmentManager();
        iUserId = XmppManager.getInstance().getUserId();
        // Falls back to 0, plain edit mode, when the extra is missing.
        taskInfoFrom = getIntent().getIntExtra(ARGUMENTS_FROM,0);
        TaskInfoImpl taskInfoImpl = (TaskInfoImpl) getIntent().getSerializableExtra(ARGUMENTS_WORKTASK_INFO);
        this.taskInfoImpl = taskInfoImpl;

        // Runs while reportorfrg is still null, so the conversion's default-reportor map is always
        // empty on this call.
        converTaskInfoImplToWorktaskCacheInfo(taskInfoImpl);
        SharedPreferencesUtils sharedPrefsUtils = SharedPreferencesUtils.getInstance(WorkTaskEditActivity.this);
        int rootid=sharedPrefsUtils.getParam("rootid", -1);
        // With user id 12, task id 345 and rootid 7 the key is
        // "worktask_12_worktask_modify_345_7"; rootid is -1 when the preference is not set.
        mWorktaskCacheKey = String.format("worktask_%d_%s_%d",iUserId, "worktask_modify_" + taskInfoImpl.getTaskId(),rootid);

        workTasktags = new WorkTaskTagOperate(this, this);
        // The dialog can't be dismissed by touch or back, so one of its two buttons always runs
        // initContexts and initEvents; until then no view field is bound.
        if(SerializableUtils.exist(mWorktaskCacheKey)){
            DefaultCircleCornerDialog dialog = new DefaultCircleCornerDialog(WorkTaskEditActivity.this,R.style.defaultPageDialog, R.layout.view_dialog_confirm);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.setMessage("您之前有未保存的任务信息，是否恢复？");
            dialog.setPositiveButton(new DefaultCircleCornerDialog.OnPositiveButtonClickListener() {
                @Override
                public void onClick() {
                    // Restoring replaces the object just converted from the intent with the loaded
                    // draft and marks the screen dirty, so leaving later prompts.
                    mWorktaskCacheInfo = (WorktaskInfo) SerializableUtils.load(mWorktaskCacheKey);
                    isNotSaved = true;
                    isRestoreFromCache = true;
                    initContexts();
                    initEvents();
                }
            });
            dialog.setNegativeButton(new DefaultCircleCornerDialog.OnNegativeButtonClickListener() {
                @Override
                public void onClick() {
                    // Declining keeps the data converted from the intent; this branch does not
                    // touch the stored draft.
                    initContexts();
                    initEvents();
                }
            });
            dialog.show();
        }else{
            initContexts();
            initEvents();
        }
        // Runs right after show() returns, without waiting for the dialog, so the map is filled
        // before the fragments that receive it exist.
        initSelectUserMap();

    }

    /**
     * Returns null for null, blank or unparseable input. A ten-character value is taken as date
     * only and gets " 00:00" appended, so it parses with the same minute-precision format as full
     * date-times.
     */
    private Calendar parseToCalendar(String date) {
        Calendar cal = null;
        if (date == null || date.trim().equals(""))
            return cal;
        if (date.length() == 10)
            date = date + " 00:00";
        cal = Calendar.getInstance();
        SimpleDateFormat format = TaskTimeUtil.getYYYYMMDDHHMMFormat();
        try {
            cal.setTime(format.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
            cal = null;
        }
        return cal;
    }

    /**
     * Copies only avatar, name and id into fresh PersonInfo objects, keeping the input order; a
     * null list throws in the loop.
     */
    private List<PersonInfo> convertTaskUser(List<TaskUserInfoImpl> list) {
        List<PersonInfo> newList = new ArrayList<>();
        for (TaskUserInfoImpl user : list) {
            PersonInfo newUser = new PersonInfo();
            newUser.setAvator(user.getAvator());
            newUser.setUserName(user.getUserName());
            newUser.setUserId(user.getUserId());
            newList.add(newUser);
        }
        return newList;
    }

    /**
     * In mode 0, each role's users go to the matching setter and the author's finish and reply
     * dates become the completion and reply times. In mode above 0, alert users and every role's
     * users (minus the signed-in user) are pooled: parents of the user become reportors, and
     * everyone else becomes a copior. The has1 and has2 sets drop duplicate ids. An async server
     * call can later replace both lists. The remaining task fields are then copied across in both
     * modes.
     */
    private void converTaskInfoImplToWorktaskCacheInfo(TaskInfoImpl taskInfoImpl) {
        mWorktaskCacheInfo = new WorktaskInfo();

        // 上级
        AuthUsers u = AuthUsers.getInstance();
        List<PersonInfo> reportUserList = new ArrayList<>();
        List<PersonInfo> copiorUserList = new ArrayList<>();
        // has1 holds the ids already placed as reportors and has2 the ids already placed as
        // copiors; they keep each id in at most one entry per list.
        Set<Integer> has1 = new HashSet<>();
        Set<Integer> has2 = new HashSet<>();
        List<PersonInfo> defaultReportors = new ArrayList<>();
        // Only non-null when called after initContexts; then a child user who is already a default
        // reportor is kept out of copiors.
        if (reportorfrg != null)
            defaultReportors = reportorfrg.getUsers();

        HashMap<Integer,PersonInfo> map = new HashMap<>();
        if (defaultReportors != null && defaultReportors.size() > 0) {
            for (PersonInfo info : defaultReportors) {
                map.put(info.getUserId(), info);
            }
        }

        // 自定义的汇报人和抄送人，从接口查询
        if (taskInfoFrom > 0) {
            List<TaskAlertUserInfoImpl> alertUserInfos = taskInfoImpl.getTaskAlertUserInfos();
            if (alertUserInfos != null) {
                for (TaskAlertUserInfoImpl user : alertUserInfos) {
                    PersonInfo newUser = new PersonInfo();
                    newUser.setAvator(user.getAvater());
                    newUser.setUserName(user.getUserName());
                    newUser.setUserId(user.getUserId());
                    // The parent test comes first, so a user who is both parent and child becomes
                    // a reportor. Alert users are not compared with the signed-in user here,
                    // unlike role users below.
                    if (u.containParent(user.getUserId()) && !has1.contains(user.getUserId())) {
                        has1.add(user.getUserId());
                        reportUserList.add(newUser);
                    } else if (u.containChild(user.getUserId()) && !has2.contains(user.getUserId())) {
                        has2.add(user.getUserId());
                        copiorUserList.add(newUser);
                    }
                }
            }
            // Fires the request and returns at once; a successful response later overwrites the
            // reportor and copior lists in mWorktaskCacheInfo only, not in fragments that may
            // already be built.
            getUsersFromHttp();
        }

        for (Map.Entry<TaskUserRole, List<TaskUserInfoImpl>> entry : taskInfoImpl.getUsers().entrySet()) {


            List<PersonInfo> persons = convertTaskUser(entry.getValue());

            // Every role's users are pooled regardless of their role, and continue skips the
            // per-role assignment, so in this mode the executor and supervision lists are not set
            // here.
            if (taskInfoFrom > 0) {
                for (PersonInfo info : persons) {
                    if (info.getUserId() != XmppManager.getInstance().getUserId()) {
                        if (u.containParent(info.getUserId())) {
                            if (!has1.contains(info.getUserId())) {
                                has1.add(info.getUserId());
                                reportUserList.add(info);
                            }
                        } else if (u.containChild(info.getUserId())) {
                            if (!has2.contains(info.getUserId())) {
                                has2.add(info.getUserId());
                                // The id is still recorded in has2, so the same child found again
                                // under another role is not reconsidered.
                                if (!map.containsKey(info.getUserId()))
                                    copiorUserList.add(info);
                            }
                        } else {
                            if (!has2.contains(info.getUserId())) {
                                has2.add(info.getUserId());
                                copiorUserList.add(info);
                            }
                        }
                    }
                }
                continue;
            }

            TaskUserRole role = entry.getKey();
            if (role.equals(TaskUserRole.Copior)) {
                mWorktaskCacheInfo.setCopiors(persons);
            } else if (role.equals(TaskUserRole.Executor)) {
                mWorktaskCacheInfo.setExecutors(persons);
            } else if (role.equals(TaskUserRole.Reportor)) {
                mWorktaskCacheInfo.setReportors(persons);
            } else if (role.equals(TaskUserRole.Supervision)) {
                mWorktaskCacheInfo.setSupersivions(persons);
            }
        }
        // Set after the loop, once every role has been merged into the two lists.
        if (taskInfoFrom > 0) {
            mWorktaskCacheInfo.setReportors(reportUserList);
            mWorktaskCacheInfo.setCopiors(copiorUserList);
        }

        if (taskInfoFrom == 0) {
            // get(0) assumes the task has at least one Author entry; only the first author's dates
            // are used.
            TaskUserInfoImpl author = taskInfoImpl.getUsers(TaskUserRole.Author).get(0);
            mWorktaskCacheInfo.setCompleteTime(parseToCalendar(author.getFinishDate()));
            mWorktaskCacheInfo.setReplyTime(parseToCalendar(author.getReplyDate()));
        }
        mWorktaskCacheInfo.setContent(taskInfoImpl.getContent());
        mWorktaskCacheInfo.setTaskId(taskInfoImpl.getTaskId());
        mWorktaskCacheInfo.setTitle(taskInfoImpl.getTitle());
        mWorktaskCacheInfo.setMediaStr(taskInfoImpl.getMediaStr());
        mWorktaskCacheInfo.setTaskType(taskInfoImpl.getTaskType());
        mWorktaskCacheInfo.setTaskDirect(taskInfoImpl.getIsDirect());
        mWorktaskCacheInfo.setRestartModels(taskInfoImpl.getAutoRestartModels());
        mWorktaskCacheInfo.setImportant(taskInfoImpl.getImportant());
        // These three completion settings are copied as raw ints and later drive the supervisor
        // toggle, the word-count field and the attachment checkbox.
        mWorktaskCacheInfo.taskdivisiondeemcompleted = taskInfoImpl.taskdivisiondeemcompleted;
        mWorktaskCacheInfo.taskfinishwordnumber = taskInfoImpl.taskfinishwordnumber;
        mWorktaskCacheInfo.taskfinishhaveatt = taskInfoImpl.taskfinishhaveatt;

        mWorktaskCacheInfo.projectInfos = taskInfoImpl.getProjectInfos();
        mWorktaskCacheInfo.setProjecttitle(taskInfoImpl.projecttitle);
        // Start dates are joined with "|": three models give "d1|d2|d3". Each one is also parsed
        // into the base class's summerys list, which seeds the report rows; a date that fails to
        // parse is left out of summerys but stays in the string.
        ArrayList<ReportModel> reportModels = taskInfoImpl.getReportModels();
        if(reportModels != null){
            StringBuffer sb = new StringBuffer();
            for(int i = 0; i<reportModels.size();i++){
                ReportModel rm = reportModels.get(i);
                sb.append(rm.getStartDate());
                if(i != reportModels.size()-1){
                    sb.append("|");
                }
                Calendar cal = Calendar.getInstance();
                try {
                    Date d = Util.DATE_FORMAT_DATE_TIME.parse(rm.getStartDate());
                    cal.setTime(d);
                    summerys.add(cal);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mWorktaskCacheInfo.setSummary(sb.toString());
        }
    }


    /**
     * GET /task/ToTaskResult with the task id and the mode. When Result is positive,
     * Data.leaderUsers become reportors and Data.lowerUsers become copiors; otherwise the locally
     * computed lists stay.
     */
    private void getUsersFromHttp() {
        String url = "/task/ToTaskResult";
        HashMap<String, String> params = new HashMap<>();
        params.put("fromId", ""+taskInfoImpl.getTaskId());
        params.put("fromModule","" + taskInfoFrom);
        NetManager netManager = new NetManager(this);
        netManager.get("", url, params, new StringCallback() {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                JSONObject jsonObject = JSON.parseObject(response.body());
                NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                if (res.getResult() > 0) {
                    JSONObject data = jsonObject.getJSONObject("Data");
                    JSONArray leadersArray = data.getJSONArray("leaderUsers");
                    JSONArray lowersArray = data.getJSONArray("lowerUsers");
                    List<PersonInfo> leaderUsers = JSON.parseArray(leadersArray.toJSONString(), PersonInfo.class);
                    List<PersonInfo> lowerUsers = JSON.parseArray(lowersArray.toJSONString(), PersonInfo.class);
                    mWorktaskCacheInfo.setReportors(leaderUsers);
                    mWorktaskCacheInfo.setCopiors(lowerUsers);
                }

            }
        });
    }

    /**
     * Appends each result tag to tagInfos and tags, stores tagInfos in the cache object, then
     * refills tagLayout from the whole list. A null or empty result only redraws.
     */
    public void addTagTolistView(List<TaskTagInfoImpl> result) {

        if (result != null && result.size() > 0) {
            for (TaskTagInfoImpl info : result) {
                // TagInfo is a non-static inner class of TaskTagAdapter, so a TaskTagAdapter
                // instance is needed to construct it.
                TaskTagAdapter.TagInfo taginfo = (new TaskTagAdapter()).new TagInfo();
                taginfo.id=info.getId();
                taginfo.name=info.getName();
                tagInfos.add(taginfo);
                TagInfo tag = new TagInfo();
                tag.tagid=info.getTagId();
                tag.name  =info.getName();
                tags.add(tag);
            }
            mWorktaskCacheInfo.setTagInfos(tagInfos);
        }
        TaskTagAdapter adapter =new TaskTagAdapter(this);
        adapter.fill(tagLayout, tagInfos);
    }

    public void deleteTagFromlistView(int tasktagid) {

    }

    /**
     * The result comes back in onActivityResult under MOS_REQUEST_CODE_TAGS.
     */
    private void showAddCustomTagActivity() {
        Intent intent = new Intent(this, CustomTagActivity.class);
        intent.putExtra("module", 2);
        startActivityForResult(intent, MOS_REQUEST_CODE_TAGS);
    }

    /**
     * Binds every view and fills it from mWorktaskCacheInfo, builds the four user fragments and
     * the content fragment in one transaction, and wires the row-level listeners. The title text
     * is set last because the title watcher calls cacheWorktaskInfo, which reads nearly every
     * field assigned in this method.
     */
    private void initContexts() {
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        att_content_fl = (FrameLayout) findViewById(R.id.att_content_fl);

        word_number = findViewById(R.id.word_number);
        fujian_cb = findViewById(R.id.fujian_cb);
        // A stored word count of 0 leaves the field empty, and cacheWorktaskInfo reads an empty
        // field back as 0.
        if(mWorktaskCacheInfo.taskfinishwordnumber > 0){
            word_number.setText(""+mWorktaskCacheInfo.taskfinishwordnumber);
        }
        if(mWorktaskCacheInfo.taskfinishhaveatt != 0){
            fujian_cb.setChecked(true);
        }
        iv_clear_content = (ImageView) findViewById(R.id.iv_clear_content);
        // In mode above 0, the clear button wipes both the text and the attachment list of the
        // content fragment.
        if(taskInfoFrom > 0){
            iv_clear_content.setVisibility(View.VISIBLE);
            iv_clear_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    contentFrg.setTextContent("");
                    contentFrg.setAttachments(new ArrayList<Attachment>());
                }
            });
        }

        zidingyibiaoqian_rl = findViewById(R.id.zidingyibiaoqian_rl);
        // The custom tag row stays hidden in plain edit mode and is shown in mode above 0.
        zidingyibiaoqian_rl.setVisibility(View.GONE);
        tagLayout = (FlowLayout) findViewById(R.id.tag_layout);
        TextView textview_tag = findViewById(R.id.textview_tag);
        textview_tag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddCustomTagActivity();
            }
        });

        if(taskInfoFrom > 0){
            String title = getIntent().getStringExtra("ztitle");
            mHeader.setTitle(title);
            zidingyibiaoqian_rl.setVisibility(View.VISIBLE);
        }else{
            // The format string has no placeholder, so the task id argument does not appear in the
            // title.
            mHeader.setTitle(String.format("修改任务", mWorktaskCacheInfo.getTaskId()));
        }

        // Re-reads the whole title, cuts it to 30 characters, updates the counter and caches on
        // every change. Pasting 35 characters keeps the first 30 and moves the cursor to 30; the
        // setText inside re-enters the watcher once with length 30, which needs no further cut.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String disContent = mWorktaskTitle.getText().toString();
                // When the field is empty, the callback's own count (characters inserted by this
                // edit) is used instead, which is 0 after deleting the last character.
                if (!Util.isNullOrEmpty(disContent)) {
                    count = disContent.length();
                }
                if (count > 30) {
                    disContent = disContent.substring(0, 30);
                    mWorktaskTitle.setText(disContent);
                    mWorktaskTitle.setSelection(30);
                    count = 30;
                }
                setNumberOfWords(count);
                cacheWorktaskInfo();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        mWorktaskTitle = (EditText) findViewById(R.id.worktask_new_title);
        input_tip3_tv = (TextView) findViewById(R.id.input_tip3_tv);
        String title = mWorktaskCacheInfo.getTitle();
        // The counter starts from the cached title before the listener is attached; the title
        // itself is applied at the end of this method.
        setNumberOfWords(title != null ? title.length() : 0);
        mWorktaskTitle.addTextChangedListener(textWatcher);



        time_finish_edit_iv=(ImageView)findViewById(R.id.time_finish_edit_iv);
        time_reply_edit_iv=(ImageView)findViewById(R.id.time_reply_edit_iv);


        worktask_new_require_reply_time_clear = (ImageView) findViewById(R.id.worktask_new_require_reply_time_clear);
        worktask_new_require_complete_time_clear = (ImageView) findViewById(R.id.worktask_new_require_complete_time_clear);

        mWorktaskRequireCompleteTime = (TextView) findViewById(R.id.worktask_new_require_complete_time);
        // Each time view keeps its Calendar in the view tag, which pickers and cacheWorktaskInfo
        // read. The text is only a display form passed through Adapter00HourTo24Hour.
        if (mWorktaskCacheInfo.getCompleteTime() != null) {
            Calendar cal = mWorktaskCacheInfo.getCompleteTime();
            Adapter00HourTo24Hour hourAdapter = Adapter00HourTo24Hour.getInstance();

            mWorktaskRequireCompleteTime.setTag(cal);
            SimpleDateFormat sdf = TaskTimeUtil.getYYYYMMDDHHMMFormat();
            Date date = cal.getTime();
            mWorktaskRequireCompleteTime.setText(hourAdapter.getDateTime(sdf.format(date)));
            worktask_new_require_complete_time_clear.setVisibility(View.VISIBLE);
            time_finish_edit_iv.setVisibility(View.GONE);
        }

        mWorktaskRequireReplyTime = (TextView) findViewById(R.id.worktask_new_require_reply_time);
        // When a reply time exists, it is shown, and its clear icon replaces the edit icon, in the
        // same way as the completion time above.
        if (mWorktaskCacheInfo.getReplyTime() != null) {
            Adapter00HourTo24Hour hourAdapter = Adapter00HourTo24Hour.getInstance();

            Adapter00HourTo24Hour.DefalutDateTime dtt = hourAdapter.getDefaultDateTime();
            Calendar calTime = dtt.calTime;

            if (mWorktaskCacheInfo.getReplyTime().getTime() != null) {

                Calendar calendar = mWorktaskCacheInfo.getReplyTime();

                SimpleDateFormat sdf = TaskTimeUtil.getYYYYMMDDHHMMFormat();
                Date date = calendar.getTime();
                mWorktaskRequireReplyTime.setText(hourAdapter.getDateTime(sdf.format(date)));
                mWorktaskRequireReplyTime.setTag(calendar);
                worktask_new_require_reply_time_clear.setVisibility(View.VISIBLE);
                time_reply_edit_iv.setVisibility(View.GONE);
            }
        }

        // 用户
        ArrayList<PersonInfo> executors = (ArrayList<PersonInfo>) mWorktaskCacheInfo.getExecutors();
        ArrayList<PersonInfo> supersivions = (ArrayList<PersonInfo>) mWorktaskCacheInfo.getSupersivions();
        ArrayList<PersonInfo> reportors = (ArrayList<PersonInfo>) mWorktaskCacheInfo.getReportors();
        ArrayList<PersonInfo> copiors = (ArrayList<PersonInfo>) mWorktaskCacheInfo.getCopiors();

        // The shared selection list is reset to the union of the four role lists in this order; a
        // person in two roles appears twice.
        ArrayList<PersonInfo> allSelectUsers = WorkTaskIssuedUsers.getInstance().getAllSelectUsers();
        allSelectUsers.clear();
        allSelectUsers.addAll(executors);
        allSelectUsers.addAll(supersivions);
        allSelectUsers.addAll(reportors);
        allSelectUsers.addAll(copiors);

        // Each picker fragment receives its label, its role and its starting users. The
        // supervision fragment also gets the supervisor-completion flag.
        Bundle executorsBundle = new Bundle();
        executorsBundle.putString("labelName", getResources().getString(R.string.str_worktask_executor));
        executorsBundle.putSerializable("taskUserRole", TaskUserRole.Executor);
        executorsBundle.putSerializable("defaultUsers", executors);

        Bundle supervisionBundle = new Bundle();
        supervisionBundle.putString("labelName", getResources().getString(R.string.str_worktask_checkor));
        supervisionBundle.putSerializable("taskUserRole", TaskUserRole.Supervision);
        supervisionBundle.putInt("taskdivisiondeemcompleted", mWorktaskCacheInfo.taskdivisiondeemcompleted);
        supervisionBundle.putSerializable("defaultUsers", (ArrayList<PersonInfo>) mWorktaskCacheInfo.getSupersivions());

        Bundle reportorBundle = new Bundle();
        reportorBundle.putString("labelName", getResources().getString(R.string.str_worktask_copierreport));
        reportorBundle.putSerializable("taskUserRole", TaskUserRole.Reportor);
        reportorBundle.putSerializable("defaultUsers", (ArrayList<PersonInfo>) mWorktaskCacheInfo.getReportors());

        Bundle copiorBundle = new Bundle();
        copiorBundle.putString("labelName", getResources().getString(R.string.str_worktask_copier));
        copiorBundle.putSerializable("taskUserRole", TaskUserRole.Copior);
        copiorBundle.putSerializable("defaultUsers", (ArrayList<PersonInfo>) mWorktaskCacheInfo.getCopiors());


        // The content fragment starts from the cached text and the attachments loaded from the
        // media id string.
        Bundle attBundle = new Bundle();
        attBundle.putString("content", mWorktaskCacheInfo.getContent());
        attBundle.putSerializable("atts", (ArrayList<Attachment>) LoadAttachments.loadLocalAtts(mWorktaskCacheInfo.getMediaStr()));
        attBundle.putInt("intent_from", 2);

        executorFrg = new WorkTaskIssuedUsersFragment();
        supervisionfrg = new WorkTaskIssuedUsersFragment();
        reportorfrg = new WorkTaskIssuedUsersFragment();
        copiorfrg = new WorkTaskIssuedUsersFragment();
        contentFrg = new ContentFragment();


        executorFrg.setArguments(executorsBundle);
        supervisionfrg.setArguments(supervisionBundle);
        reportorfrg.setArguments(reportorBundle);
        copiorfrg.setArguments(copiorBundle);
        contentFrg.setArguments(attBundle);

        // All five fragments go into one transaction. commit() only schedules it, so the
        // fragments' views are not ready while this method continues.
        FragmentTransaction ft = fmanger.beginTransaction();
        // 执行人
        ft.replace(R.id.executors_rl, executorFrg);
        // 负责人
        ft.replace(R.id.supervision_rl, supervisionfrg);
        // 汇报人
        ft.replace(R.id.reportor_rl, reportorfrg);
        // 抄送人
        ft.replace(R.id.copior_rl, copiorfrg);

        ft.replace(R.id.att_content_fl, contentFrg);
        ft.commit();

        // The direct toggle's tag holds 0 or 1 and is what cacheWorktaskInfo reads (cast to int),
        // so the tag must always hold an Integer. The row is shown only when there is more than
        // one executor.
        worktask_direct_rl = (RelativeLayout) findViewById(R.id.worktask_direct_rl);
        worktask_direct_rl.setVisibility(View.GONE);
        worktask_new_direct_tb = (ToggleButton) findViewById(R.id.worktask_new_direct_tb);
        worktask_new_direct_tb.setTag(mWorktaskCacheInfo.getTaskDirect());
        if (mWorktaskCacheInfo.getTaskDirect() == 1) {
            worktask_new_direct_tb.setChecked(true);
        }

        if (executors != null && executors.size() > 1) {
            worktask_direct_rl.setVisibility(View.VISIBLE);
        } else {
            worktask_direct_rl.setVisibility(View.GONE);
        }
        ArrayList<Attachment> atts = mWorktaskCacheInfo.getAttachments();
        // Cached attachment objects replace the fragment's list only on a restored draft;
        // otherwise the list comes from the media string above.
        if (atts != null && isRestoreFromCache) {
            contentFrg.setAttachments(atts);
        }

        copy_request_replies_rl = (RelativeLayout) findViewById(R.id.copy_request_replies_rl);
        task_repies_cb = (CheckBox) findViewById(R.id.task_repies_cb);
        // In mode above 0, the direct row is hidden whatever the executor count, and the
        // copy-replies switch is shown.
        if (taskInfoFrom > 0) {
            worktask_direct_rl.setVisibility(View.GONE);
            copy_request_replies_rl.setVisibility(View.VISIBLE);
        }

        restart_ll = (LinearLayout) findViewById(R.id.restart_ll);
        restart_ll.setVisibility(View.VISIBLE);

        restart_container_ll = (LinearLayout) findViewById(R.id.restart_container_ll);
        restart_add_tv = (TextView) findViewById(R.id.restart_add_tv);
        // A new restart entry sends no position, so the result's position is -1.
        // getChildRestartView finds no child with that id, and onActivityResult appends a new row.
        restart_add_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(WorkTaskEditActivity.this, WorkTaskAutoRestartEditActivity.class);
                // 需要传递主动执行id
                i.putExtra("taskId", taskInfoImpl.getTaskId());
                i.putExtra("operate_type", "new");
                startActivityForResult(i, intent_auotRestart_requestCode);
            }
        });

        project_ll = (LinearLayout) findViewById(R.id.project_ll);
        // The project row is hidden in the personal version.
        if (PersonalConfig.getInstance().isPersonalVersion()) {
            project_ll.setVisibility(View.GONE);
        }

        project_add_tv = (TextView) findViewById(R.id.project_add_tv);
        String projectTitle;
        // Label rule: null or empty list gives "无", one project gives its title, more give the
        // first title plus the count, e.g. three projects show "A 等3个".
        if(mWorktaskCacheInfo.projectInfos == null){
            projectTitle = "无";
        }else if(mWorktaskCacheInfo.projectInfos.size() > 1){
            projectTitle = mWorktaskCacheInfo.projectInfos.get(0).getProjecttitle() + " 等"+mWorktaskCacheInfo.projectInfos.size()+"个";
        }else if(mWorktaskCacheInfo.projectInfos.size() > 0){
            projectTitle = mWorktaskCacheInfo.projectInfos.get(0).getProjecttitle();
        }else{
            projectTitle = "无";
        }
        project_add_tv.setText("工作事项: "+projectTitle);

        project_add_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the project picker with the task's current projects; the result is handled
                // under request code 6000.
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), MultitreeActivity.class);
                intent.putParcelableArrayListExtra("projects", taskInfoImpl.getProjectInfos());
                startActivityForResult(intent, 6000);
            }
        });

        report_container_ll = (LinearLayout) findViewById(R.id.report_container_ll);
        report_add_tv = (TextView) findViewById(R.id.report_add_tv);
        Drawable drawable = getResources().getDrawable(R.drawable.add_tag);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        report_add_tv.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        // Both add handlers open the report-time picker starting at now; the mode above 0 handler
        // passes null, which showReportDateDailog also turns into the current time.
        report_add_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showReportDateDailog(Calendar.getInstance(), null);
            }
        });
        if (taskInfoFrom > 0) {
            Drawable d = getResources().getDrawable(R.drawable.add_tag);
            report_add_tv.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
            report_add_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Calendar.getInstance();
                    showReportDateDailog(null, null);
                }
            });
        }

        // Rebuilds one report row per parsed summary time, in order; summerys is filled during
        // conversion.
        if (summerys != null && summerys.size() > 0) {
            for (int i = 0; i < summerys.size(); i++) {
                addReportView(summerys.get(i));
            }
        }

        xiaojie_manage_tv = (TextView) findViewById(R.id.xiaojie_manage_tv);
        xiaojie_add_tv = (TextView) findViewById(R.id.xiaojie_add_tv);
        xiaojiehuibao_ll = (LinearLayout) findViewById(R.id.xiaojiehuibao_ll);
        xiaojie_container_ll = (LinearLayout) findViewById(R.id.xiaojie_container_ll);


        shouquan_rl = (RelativeLayout) findViewById(R.id.shouquan_rl);
        dubanrenquanxian_tb = (ToggleButton) findViewById(R.id.dubanrenquanxian_tb);
        // The supervisor toggle starts checked only when the stored flag is exactly 1.
        if (mWorktaskCacheInfo.taskdivisiondeemcompleted == 1) {
            dubanrenquanxian_tb.setChecked(true);
        }

        // The grade row's visibility is decided later by the async canAddImportantTask response.
        ly_work_grade = findViewById(R.id.ly_work_grade);
        ly_work_grade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWorkGradeDialog();
            }
        });
        canAddImportantTask();
        textview_grade = findViewById(R.id.textview_grade);
        ratingBar = findViewById(R.id.ratingBar);
        textview_jifen = findViewById(R.id.textview_jifen);
        textview_arrow = findViewById(R.id.textview_arrow);
        // The star bitmap is decoded only to read its height for sizing the rating bar.
        Bitmap bitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.xing_grade);
        scroeHeight = bitmap1.getHeight();
        setWorkGrade(mWorktaskCacheInfo.getImportant());
        // Setting the title fires the watcher, so a draft is saved as soon as the screen is built.
        mWorktaskTitle.setText(title);
    }

    /**
     * Fetches the server config and shows taskFinishNum in the word-count field, or leaves the
     * field empty when the value is missing.
     */
    private void getCmsConfigs(){
        HashMap<String, String> params = new HashMap<>();
        netManager = new NetManager(this);
        netManager.get(TAG, url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                String taskFinishNum = res.getStringValue("taskFinishNum");
                if(Util.isNullOrEmpty(taskFinishNum)){
                    taskFinishNum = "";
                }
                word_number.setText(""+taskFinishNum);
            }
        });
    }

    /**
     * Builds the SMS view. Its recipient source collects the current users of all four fragments,
     * labelled with Chinese role names. The label is written into the shared PersonInfo objects
     * themselves. Checking the SMS box sets the default recipients to the executors only.
     */
    private void initSmsView() {
        ViewGroup parent = (ViewGroup)findViewById(R.id.sms_parent_rl);
        smsView = new SmsView(this,parent,new SmsView.GetSMSUsersListener() {
                    @Override
                    public List<PersonInfo> getSmsUsers() {
                        List<PersonInfo> list = new ArrayList<>();
                        // 执行人 负责人 汇报人 抄送人
                        List<PersonInfo> eres = executorFrg.getUsers();
                        if (eres != null){
                            for (PersonInfo p : eres) {
                                p.setRoleName("承担者");
                                list.add(p);
                            }
                        }
                        List<PersonInfo> sres = supervisionfrg.getUsers();
                        if (sres != null){
                            for (PersonInfo p : sres) {
                                p.setRoleName("督办人");
                                list.add(p);
                            }
                        }
                        List<PersonInfo> rres = reportorfrg.getUsers();
                        if (rres != null){
                            for (PersonInfo p : rres) {
                                p.setRoleName("抄报人");
                                list.add(p);
                            }
                        }
                        List<PersonInfo> cres = copiorfrg.getUsers();
                        if (cres != null){
                            for (PersonInfo p : cres) {
                                p.setRoleName("抄送人");
                                list.add(p);
                            }
                        }
                        return list;
                    }
                });
        smsView.setOnSmsCheckboxCheckedListener(new SmsView.OnSmsCheckboxCheckedListener() {
            @Override
            public void onSmsCheckboxChecked(boolean isChecked) {
                if (isChecked) {
                    List<PersonInfo> list = new ArrayList<>();
                    List<PersonInfo> eres = executorFrg.getUsers();
                    if (eres != null){
                        for (PersonInfo p : eres) {
                            p.setRoleName("承担者");
                            list.add(p);
                        }
                    }
                    smsView.setDefaultUsers(list);
                }

            }
        });
        smsView.init();
    }

    /**
     * Adds a project row whose click opens the matter-detail path built from the category and
     * project ids, except in the personal version.
     */
    private void addProjectView(final TaskProjectInfo projectInfo, LinearLayout project_container_ll, int position) {
        RelativeLayout project_rl = (RelativeLayout) View.inflate(getApplicationContext(), R.layout.activity_worktask_detail_project_item, null);
        TextView tvProjectTitle = project_rl.findViewById(R.id.tv_project_title);
        tvProjectTitle.setText(projectInfo.getProjecttitle());
        project_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!PersonalConfig.getInstance().isPersonalVersion()) {
                    String path = "/pages/cms/taskmatters/matters-detail?isAppJump=1&categoryId=" + projectInfo.getCategoryid()
                            + "&projectId=" + projectInfo.getProjectid();
                    ToWx.getInstance(mContext).go("taskMatterDetail", path, null);
                }
            }
        });
        project_container_ll.addView(project_rl);
    }

    /**
     * Opens the grade dialog with initial value "0"; submitting applies the grade and caches the
     * draft.
     */
    public void showWorkGradeDialog() {
        DialogWorkGrade.getInstance("任务评级", null, "0",new DialogWorkGrade.OnSubmitClickListener() {
            @Override
            public void onSubmitClick(int important) {
                setWorkGrade(important);
                cacheWorktaskInfo();
            }
        }).show(getSupportFragmentManager(), "dialogedittow");

    }

    /**
     * Cleared by the first zero-grade call to setWorkGrade; both branches show the same views.
     */
    boolean first_in = true;
    /**
     * Grade 0 shows only the plain-task label. A positive grade shows the key-task label, that
     * many stars, and a points multiplier of grade plus one: grade 2 shows 2 stars and "(3倍积分)".
     */
    private void setWorkGrade(int important){
        mImportant = important;
        if(scroeHeight != 0){
            ViewGroup.LayoutParams llp = ratingBar.getLayoutParams();
            llp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            llp.height = scroeHeight;
            ratingBar.setLayoutParams(llp);
        }

        if(important == 0){
            if(first_in){
                first_in = false;
                textview_grade.setText("普通任务");
                textview_grade.setVisibility(View.VISIBLE);
                ratingBar.setVisibility(View.GONE);
                textview_jifen.setVisibility(View.GONE);
            }else{
                textview_grade.setText("普通任务");
                textview_grade.setVisibility(View.VISIBLE);
                ratingBar.setVisibility(View.GONE);
                textview_jifen.setVisibility(View.GONE);
            }

        }else{
            textview_grade.setText("重点任务");
            ratingBar.setRating(important);
            String jifen = "("+(important + 1)+"倍积分)";
            textview_jifen.setText(jifen);
            textview_grade.setVisibility(View.VISIBLE);
            ratingBar.setVisibility(View.VISIBLE);
            textview_jifen.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Handles results only when they are RESULT_OK, then forwards every result to smsView when it
     * exists, and always to super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {
            if (requestCode == intent_auotRestart_requestCode) {
                // A delete result removes the row with that id. Otherwise the row with the
                // returned id gets the new model, or a row is appended when no id matches
                // (position -1). The cache's restart list is then rebuilt from the row tags in
                // display order.
                boolean isDel = data.getBooleanExtra("isDel", false);
                int position = data.getIntExtra("position", -1);
                if (isDel) {
                    removeRestartView(position);
                } else {
                    WorkTaskAutoRestartActivity.RestartModel restartModel = (WorkTaskAutoRestartActivity.RestartModel) data.getSerializableExtra("restartModel");
                    TextView childView = getChildRestartView(position);
                    if (childView != null) {
                        childView.setTag(restartModel);
                        childView.setText(restartModel != null ? restartModel.toString() : null);
                    } else {
                        addRestartView(restartModel);
                    }
                }
                ArrayList<WorkTaskAutoRestartActivity.RestartModel> restartModels = getRestartLayoutModels();
                mWorktaskCacheInfo.setRestartModels(restartModels);
                cacheWorktaskInfo();
            }else if (requestCode == 6000) {
                try {
                    // The project choice is stored in taskInfoImpl, where cacheWorktaskInfo picks
                    // it up later. The label changes only for a non-empty list, so an empty choice
                    // leaves the old label showing.
                    ArrayList<TaskProjectInfo> list = data.getParcelableArrayListExtra("projects");
                    if(taskInfoImpl == null) return;
                    taskInfoImpl.setProjectInfos(list);
                    if(taskInfoImpl.getProjectInfos() != null && taskInfoImpl.getProjectInfos()!=null){
                        if (taskInfoImpl.getProjectInfos().size() > 0) {
                            String title;
                            if (taskInfoImpl.getProjectInfos().size() > 1) {
                                title = taskInfoImpl.getProjectInfos().get(0).getProjecttitle() + " 等" + taskInfoImpl.getProjectInfos().size() + "个";
                            } else {
                                title = taskInfoImpl.getProjectInfos().get(0).getProjecttitle();
                            }
                            project_add_tv.setText("工作事项: " + title);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else if(requestCode == MOS_REQUEST_CODE_TAGS){
                // Either tag text or tag ids must be present; the add task then runs on a serial
                // executor, so successive additions run in order.
                String content = data.getStringExtra("content");
                String tagIds = data.getStringExtra("tagids");
                if(Util.isNullOrEmpty(content) && Util.isNullOrEmpty(tagIds)) {
                    Toast.makeText(this, "标签不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                workTasktags.new AddTagsTask(0,content,tagIds).executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
            }
        }
        if (smsView != null)
            smsView.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Formats the time, inflates a row, and gives it the current counter value as its id. The
     * clear icon's tag holds the same id, so removal finds the row by it. Rows are editable by
     * click only in mode above 0.
     */
    private void addReportView(Calendar cal) {
        SimpleDateFormat sdf = TaskTimeUtil.getYYYYMMDDHHMMFormat();

        String time = sdf.format(cal.getTime());
        View report_ll = View.inflate(this, R.layout.activity_worktask_detail_report_add_item, null);
        // Captured before the post-increment, so it equals the id given to the row.
        final int reportId = position;
        report_ll.setId(position++);
        final TextView report_work_tv = (TextView) report_ll.findViewById(R.id.worktask_report_time);
        report_work_tv.setTag(cal);
        report_work_tv.setText(time);
        if (taskInfoFrom > 0) {
            report_work_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Calendar cal = (Calendar) v.getTag();
                    showReportDateDailog(cal, report_work_tv);
                }
            });
        }
        final ImageView worktask_report_clear = (ImageView) report_ll.findViewById(R.id.worktask_report_clear);
        worktask_report_clear.setTag(reportId);
        worktask_report_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = (int) view.getTag();
                removedReportView(id);
            }
        });
        report_container_ll.addView(report_ll);
    }

    /**
     * Removes the first child whose id matches; an unknown id does nothing. The draft is not
     * re-cached here.
     */
    private void removedReportView(int position) {
        int count = report_container_ll.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = report_container_ll.getChildAt(i);
            int id = v.getId();
            if (position == id) {
                report_container_ll.removeView(v);
                break;
            }
        }
    }

    /**
     * Opens a time picker whose minimum is now. It refuses to open when reply and completion times
     * are equal to the minute. On submit, the time must not be earlier than the reply time nor
     * later than the completion time; equal times are allowed. With reply 10:00 and completion
     * 18:00, 09:00 is rejected and 12:00 is accepted. A null row adds a new row; otherwise that
     * row is updated.
     */
    private void showReportDateDailog(Calendar defaultCal, final TextView report_work_tv) {
        Calendar min = Calendar.getInstance();
        if (defaultCal == null) {
            defaultCal = min;
        }
        // Both bounds are read when the dialog opens, so date changes made while it is open do not
        // affect the check.
        final Calendar c = (Calendar) mWorktaskRequireReplyTime.getTag();
        final Calendar mc = (Calendar) mWorktaskRequireCompleteTime.getTag();
        final SimpleDateFormat sdf = TaskTimeUtil.getYYYYMMDDHHMMFormat();
        if (c != null && mc != null) {
            String rt = sdf.format(c.getTime());
            String et = sdf.format(mc.getTime());
            if (rt.equals(et)) {
                Toast.makeText(this, "最晚回复时间和最晚完成时间重复时，不允许添加！", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        DialogSelectMiniteZeroDateTime dialog = DialogSelectMiniteZeroDateTime.getInstance("选择小结汇报时间", defaultCal,
                null, min, new DialogSelectMiniteZeroDateTime.OnSubmitClickListener() {
                    @Override
                    public void onSubmitClick(Calendar cal, final String dateTime) {
                        if (c != null && cal.before(c)) {
                            Toast.makeText(WorkTaskEditActivity.this, "小结汇报时间必须在最晚回复时间和最晚完成时间之间！", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (mc != null && cal.after(mc)) {
                            Toast.makeText(WorkTaskEditActivity.this, "小结汇报时间必须在最晚回复时间和最晚完成时间之间！", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (report_work_tv == null) {
                            addReportView(cal);
                        } else {
                            String time = sdf.format(cal.getTime());
                            report_work_tv.setTag(cal);
                            report_work_tv.setText(time);
                        }
                    }
                });
        dialog.show(getSupportFragmentManager(), "report");
    }

    /**
     * Uses the same id counter as the report rows. The tag keeps the model for
     * getRestartLayoutModels, and a click reopens the editor with the row's id and model.
     */
    private void addRestartView(WorkTaskAutoRestartActivity.RestartModel restartModel) {
        TextView auto_start_work_tv = (TextView) View.inflate(this, R.layout.activity_worktask_restart_item, null);
        auto_start_work_tv.setId(position++);
        auto_start_work_tv.setTag(restartModel);
        auto_start_work_tv.setText(restartModel != null ? restartModel.toString() : null);
        auto_start_work_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(WorkTaskEditActivity.this, WorkTaskAutoRestartEditActivity.class);
                i.putExtra("position", v.getId());
                i.putExtra("restartModel", (WorkTaskAutoRestartActivity.RestartModel) v.getTag());
                startActivityForResult(i, intent_auotRestart_requestCode);
            }
        });
        restart_container_ll.addView(auto_start_work_tv);
    }

    /**
     * Returns the models in row order; a row created with a null model contributes null.
     */
    private ArrayList<WorkTaskAutoRestartActivity.RestartModel> getRestartLayoutModels() {
        ArrayList<WorkTaskAutoRestartActivity.RestartModel> restartModels = new ArrayList<>();
        int count = restart_container_ll.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = restart_container_ll.getChildAt(i);
            WorkTaskAutoRestartActivity.RestartModel restartModel = (WorkTaskAutoRestartActivity.RestartModel) v.getTag();
            restartModels.add(restartModel);
        }
        return restartModels;
    }

    private void removeRestartView(int position) {
        TextView childView = getChildRestartView(position);
        if (childView != null) {
            restart_container_ll.removeView(childView);
        }
    }

    private TextView getChildRestartView(int position) {
        int count = restart_container_ll.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = restart_container_ll.getChildAt(i);
            int id = v.getId();
            if (position == id) {
                return (TextView) v;
            }
        }
        return null;
    }

    /**
     * The suffix after the number is exactly 10 characters, so the red span from index 3 to length
     * minus 10 covers just the digits. For 12, the text has 15 characters and the span is [3,5),
     * "12".
     */
    private void setNumberOfWords(int num) {
        SpannableString spanText = new SpannableString("已输入" + num + "个字(30个字以内)");
        spanText.setSpan(new ForegroundColorSpan(Color.RED), 3, spanText.length() - 10, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        input_tip3_tv.setText(spanText);
    }


    /**
     * Wires the header and date controls after initContexts has bound them. Back hides the
     * keyboard, broadcasts ACTION_REFRESH_TASK_STATE with index 1, and goes through goBack. Next
     * caches first so saveWorktask sees the latest view state.
     */
    private void initEvents() {
        mHeader.getButtonPrev().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View focusView = WorkTaskEditActivity.this.getCurrentFocus();
                if (focusView != null) {
                    InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(WorkTaskEditActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    im.hideSoftInputFromWindow(WorkTaskEditActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
                }

                Intent intent = new Intent("ACTION_REFRESH_TASK_STATE");
                intent.putExtra("index", 1);
                sendBroadcast(intent);
                goBack();
            }
        });

        mHeader.getButtonNext().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cacheWorktaskInfo();
                saveWorktask();
            }
        });

        // When the task's state text is "超时未接受", dates can be changed only in mode 2; in every
        // other state the picker always opens.
        View.OnClickListener changeDateClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (taskInfoImpl != null && !TextUtils.isEmpty(taskInfoImpl.getStatetext()) && taskInfoImpl.getStatetext().equals("超时未接受")) {
                    if(taskInfoFrom == 2)
                        showDatePicker(v);
                    return;
                }
                showDatePicker(v);
            }
        };

        // Clearing a date nulls both the text and the tag, since the tag is what is cached.
        // Clearing does not mark the screen dirty.
        worktask_new_require_reply_time_clear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mWorktaskRequireReplyTime.setText(null);
                mWorktaskRequireReplyTime.setTag(null);
                time_reply_edit_iv.setVisibility(View.VISIBLE);
                v.setVisibility(View.GONE);
                cacheWorktaskInfo();
            }
        });

        worktask_new_require_complete_time_clear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mWorktaskRequireCompleteTime.setText(null);
                mWorktaskRequireCompleteTime.setTag(null);
                time_finish_edit_iv.setVisibility(View.VISIBLE);
                v.setVisibility(View.GONE);
                cacheWorktaskInfo();
            }
        });

        mWorktaskRequireReplyTime.setOnClickListener(changeDateClickListener);
        mWorktaskRequireCompleteTime.setOnClickListener(changeDateClickListener);
        time_finish_edit_iv.setOnClickListener(changeDateClickListener);
        time_reply_edit_iv.setOnClickListener(changeDateClickListener);

        // The tag is updated before caching because cacheWorktaskInfo reads the tag, not the
        // checked state.
        worktask_new_direct_tb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    worktask_new_direct_tb.setTag(1);
                } else {
                    worktask_new_direct_tb.setTag(0);
                }
                cacheWorktaskInfo();
            }
        });
    }

    /**
     * The minimum is one hour from now with the minute cleared to zero, e.g. 14:35 becomes 15:00.
     * A reply time that is missing or before the minimum starts from the adapter's default. A
     * completion time before the minimum is dropped and also starts from the default. Clicks on
     * the reply text or reply icon pick the reply time; every other source picks the completion
     * time.
     */
    private void showDatePicker(View v) {
        final SimpleDateFormat sdf = TaskTimeUtil.getYYYYMMDDHHMMFormat();
        final Adapter00HourTo24Hour hourAdapter = Adapter00HourTo24Hour.getInstance();
        Calendar nowCalendar = Calendar.getInstance();
        nowCalendar.add(Calendar.HOUR_OF_DAY, 1);
        nowCalendar.clear(Calendar.MINUTE);

        Calendar replyTime = (Calendar) mWorktaskRequireReplyTime.getTag();
        if (replyTime == null || replyTime.before(nowCalendar)) {
            Adapter00HourTo24Hour.DefalutDateTime dtt = hourAdapter.getDefaultDateTime();
            replyTime = dtt.calTime;
        }

        Calendar completeTime = (Calendar) mWorktaskRequireCompleteTime.getTag();
        if (completeTime != null && completeTime.before(nowCalendar)) {
            completeTime = null;
        }
        if (v == mWorktaskRequireReplyTime || v == time_reply_edit_iv) {
            // 回复时间
            DialogSelectMiniteZeroDateTime dialog = DialogSelectMiniteZeroDateTime.getInstance("选择回复时间",
                    replyTime, null, nowCalendar, new DialogSelectMiniteZeroDateTime.OnSubmitClickListener() {
                        @Override
                        public void onSubmitClick(Calendar cal, final String dateTime) {
                            // After a reply pick, a completion time earlier than the new reply
                            // time is moved to the same Calendar, so completion is never before
                            // reply.
                            mWorktaskRequireReplyTime.setTag(cal);
                            String time = sdf.format(cal.getTime());
                            mWorktaskRequireReplyTime.setText(dateTime);
                            worktask_new_require_reply_time_clear.setVisibility(View.VISIBLE);
                            time_reply_edit_iv.setVisibility(View.GONE);
                            cacheWorktaskInfo();
                            WorkTaskEditActivity.this.isNotSaved = true;
                            Calendar c = (Calendar) mWorktaskRequireCompleteTime.getTag();
                            // 完成时间早于回复时间时，同步为回复时间
                            if (c != null && c.getTimeInMillis() < cal.getTimeInMillis()) {
                                mWorktaskRequireCompleteTime.setTag(cal);
                                mWorktaskRequireCompleteTime.setText(time);
                            }
                        }
                    });
            dialog.show(getSupportFragmentManager(), "UISearchTimeView");
        } else {
            if (completeTime == null) {
                Adapter00HourTo24Hour.DefalutDateTime dtt = hourAdapter.getDefaultDateTime();
                completeTime = dtt.calTime;
            }
            // 完成时间
            DialogSelectMiniteZeroDateTime dialog = DialogSelectMiniteZeroDateTime.getInstance("选择完成时间",
                    completeTime, null, nowCalendar, new DialogSelectMiniteZeroDateTime.OnSubmitClickListener() {
                        @Override
                        public void onSubmitClick(Calendar cal, final String dateTime) {
                            // After a completion pick, a reply time later than the new completion
                            // time is moved to the same Calendar, keeping reply no later than
                            // completion.
                            mWorktaskRequireCompleteTime.setTag(cal);
                            String time = sdf.format(cal.getTime());
                            mWorktaskRequireCompleteTime.setText(dateTime);
                            worktask_new_require_complete_time_clear.setVisibility(View.VISIBLE);
                            time_finish_edit_iv.setVisibility(View.GONE);
                            cacheWorktaskInfo();
                            WorkTaskEditActivity.this.isNotSaved = true;
                            Calendar c = (Calendar) mWorktaskRequireReplyTime.getTag();
                            // 回复时间晚于完成时间时，同步为完成时间
                            if (c != null && c.getTimeInMillis() > cal.getTimeInMillis()) {
                                mWorktaskRequireReplyTime.setTag(cal);
                                mWorktaskRequireReplyTime.setText(time);
                            }
                        }
                    });
            dialog.show(getSupportFragmentManager(), "UISearchTimeView");
        }
    }

    /**
     * Collects the full editable state into mWorktaskCacheInfo and then persists it with
     * saveWorktaskCacheInfo. Times come from the view tags, people from the four fragments, and
     * projects from taskInfoImpl. The draft therefore always reflects the live views, not earlier
     * copies.
     */
    @Override
    protected void cacheWorktaskInfo() {
        mWorktaskCacheInfo.setTitle(mWorktaskTitle.getText().toString());
        mWorktaskCacheInfo.setReplyTime((Calendar) mWorktaskRequireReplyTime.getTag());
        mWorktaskCacheInfo.setCompleteTime((Calendar) mWorktaskRequireCompleteTime.getTag());
        mWorktaskCacheInfo.setContent(contentFrg.getTextContent());
        mWorktaskCacheInfo.setExecutors(executorFrg.getUsers());
        mWorktaskCacheInfo.setSupersivions(supervisionfrg.getUsers());
        mWorktaskCacheInfo.setReportors(reportorfrg.getUsers());
        mWorktaskCacheInfo.setCopiors(copiorfrg.getUsers());

        mWorktaskCacheInfo.setWorkprojectcategoryid(taskInfoImpl.categoryid);
        mWorktaskCacheInfo.setWorkprojectid(""+taskInfoImpl.projectid);
        mWorktaskCacheInfo.setRank(taskInfoImpl.rank);
        mWorktaskCacheInfo.setProjecttitle(taskInfoImpl.projecttitle);
        mWorktaskCacheInfo.projectInfos = taskInfoImpl.getProjectInfos();


        ArrayList<String> upFilepath = new ArrayList<String>();
        StringBuffer sb = new StringBuffer();
        List<Attachment> mrecs = contentFrg.getAttachments();
        ArrayList<Attachment> atts = new ArrayList<Attachment>();
        for (Attachment rec : mrecs) {
            // Attachments with id 0 are left out of the id string and the attachment list. Ids 5
            // and 9 give "5,9" once the trailing comma is cut. Only entries in the upload-over
            // state add their local path.
            if (rec.id != 0) {
                sb.append(rec.id).append(",");
                atts.add(rec);
                if (rec.state == AttState.STATE_UPLOAD_OVER) {
                    upFilepath.add(rec.localPath);
                }
            }
        }
        mWorktaskCacheInfo.setMediaStr(sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "");
        mWorktaskCacheInfo.setUploadFilePaths(upFilepath.toArray(new String[upFilepath.size()]));
        mWorktaskCacheInfo.setAttachments(atts);
        // Throws if the tag is not an Integer; initContexts and the toggle listener always set 0
        // or 1.
        mWorktaskCacheInfo.setTaskDirect((int) worktask_new_direct_tb.getTag());
        mWorktaskCacheInfo.setCopyRequestReplies(task_repies_cb.isChecked());//是否抄报开关

        mWorktaskCacheInfo.taskdivisiondeemcompleted = dubanrenquanxian_tb.isChecked() ? 1 : 0;
        mWorktaskCacheInfo.setImportant(mImportant);

        // 小节 汇报时间
        StringBuffer sb1 = new StringBuffer();
        int count = report_container_ll.getChildCount();
        for (int i = 0; i < count; i++) {
            final TextView report_work_tv = (TextView) report_container_ll.getChildAt(i).findViewById(R.id.worktask_report_time);
            String time = report_work_tv.getText().toString();
            sb1.append(time);
            if (i != count - 1) {
                sb1.append("|");
            }
            summerys.add((Calendar) report_work_tv.getTag());
        }
        String summary = sb1.toString();
        mWorktaskCacheInfo.setSummary(summary);
        if (smsView != null) {
            mWorktaskCacheInfo.canSendSms = smsView.canSendSms();
            mWorktaskCacheInfo.receivedSmsUserids = smsView.getUserIds();
        }
        String wn = word_number.getText().toString();
        // Empty means 0; a non-empty value must parse as an int.
        mWorktaskCacheInfo.taskfinishwordnumber = Util.isNullOrEmpty(wn) ? 0:Integer.parseInt(wn);
        mWorktaskCacheInfo.taskfinishhaveatt = fujian_cb.isChecked() ? 1 : 0;

        saveWorktaskCacheInfo();
    }

    /**
     * The grade row is shown when Result is "1" and hidden when it is "0"; any other value leaves
     * the layout's visibility unchanged.
     */
    private void canAddImportantTask() {
        NetManager netManager = new NetManager(mContext);
        HashMap<String, String> params = new HashMap<>();
        netManager.get("CanAddImportantTask", "/api/users/CanAddImportantTask", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                String result = res.getStringValue("Result");
                if(!TextUtils.isEmpty(result)){
                    if(result.equals("1")){//1为能显示
                        ly_work_grade.setVisibility(View.VISIBLE);
                    }else if(result.equals("0")){//0为不能显示
                        ly_work_grade.setVisibility(View.GONE);
                    }
                }
            }
            @Override
            public void onFinish() {
            }
        });
    }
    /**
     * Lets the base class check whether the content fragment still has attachments uploading.
     */
    @Override
    protected boolean hasUploadingFiles() {
        return contentFrg.hasAttUploading();
    }

    /**
     * Routes the system back key through the same unsaved-changes check as the header's back
     * button.
     */
    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * A clean screen finishes at once. A dirty one asks first and finishes 200 ms after
     * confirmation, posted on the header view.
     */
    private void goBack() {
        if (!isNotSaved) {
            finish();
            overridePendingTransition(R.anim.none, R.anim.fade_out_zoom_out);
        } else {
            DialogTitleWithContent.getInstance("提示", "您有尚未保存的信息，确定要离开？", new DialogTitleWithContent.OnSubmitClickListener() {
                @Override
                public void onSubmitClick() {
                    mHeader.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                            overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
                        }
                    }, 200);
                }

            }).show(getSupportFragmentManager(), "DialogFragmentChat");
        }
    }

    /**
     * Caches the draft, replaces the role's entry in selectUserMap, and pushes the map to all four
     * fragments. For executors, more than one person shows the direct row; otherwise it is hidden
     * and unchecked. Unchecking fires the toggle listener, which sets the tag to 0 and caches
     * again. The mode above 0 branches have the same effect as the plain ones.
     */
    @Override
    public void onUsersChange(TaskUserRole taskUserRole, ArrayList<PersonInfo> persons) {
        cacheWorktaskInfo();
        toSelectUserMap(taskUserRole, persons);
        toFrgSelectUsers(taskUserRole, persons);
        // 修改任务
        if (taskUserRole.equals(TaskUserRole.Executor) && persons != null && persons.size() > 1 && taskInfoFrom > 0) {
            worktask_direct_rl.setVisibility(View.VISIBLE);
        }else if (taskUserRole.equals(TaskUserRole.Executor) && taskInfoFrom > 0) {
            worktask_direct_rl.setVisibility(View.GONE);
            worktask_new_direct_tb.setChecked(false);
        }else if (taskUserRole.equals(TaskUserRole.Executor) && persons != null && persons.size() > 1) {
            worktask_direct_rl.setVisibility(View.VISIBLE);
        } else if (taskUserRole.equals(TaskUserRole.Executor)) {
            worktask_direct_rl.setVisibility(View.GONE);
            worktask_new_direct_tb.setChecked(false);
        }
    }

    private void toSelectUserMap(TaskUserRole taskUserRole, ArrayList<PersonInfo> persons) {
        // The role's list is replaced by the current people, skipping duplicates by equals.
        // persons must not be null.
        Set<Integer> keys = selectUserMap.keySet();
        for (Integer key : keys) {
            if (taskUserRole.getValue() == key.intValue()) {
                ArrayList<PersonInfo> us = selectUserMap.get(key);
                us.clear();
                for (int i = 0; i < persons.size(); i++) {
                    if (us.contains(persons.get(i))) continue;
                    us.add(persons.get(i));
                }
                selectUserMap.put(key, us);
            }
        }
    }
    /**
     * One list per role, keyed by TaskUserRole.getValue(); the same map object is handed to all
     * four fragments, so they share its lists.
     */
    HashMap<Integer, ArrayList<PersonInfo>> selectUserMap = new HashMap<Integer, ArrayList<PersonInfo>>();
    /**
     * Called once from onCreate on the still-empty map, so each containsKey is false and every
     * role gets a new empty list; the else branches apply only on a later call.
     */
    private void initSelectUserMap(){
        if(!selectUserMap.containsKey(TaskUserRole.Executor.getValue())){
            selectUserMap.put(TaskUserRole.Executor.getValue(), new ArrayList<PersonInfo>());
        }else{
            selectUserMap.put(TaskUserRole.Executor.getValue(), (ArrayList)taskInfoImpl.getUsers(TaskUserRole.Executor));
        }

        if(!selectUserMap.containsKey(TaskUserRole.Supervision.getValue())){
            selectUserMap.put(TaskUserRole.Supervision.getValue(), new ArrayList<PersonInfo>());
        }else{
            selectUserMap.put(TaskUserRole.Supervision.getValue(), (ArrayList)taskInfoImpl.getUsers(TaskUserRole.Supervision));
        }

        if(!selectUserMap.containsKey(TaskUserRole.Reportor.getValue())){
            selectUserMap.put(TaskUserRole.Reportor.getValue(), new ArrayList<PersonInfo>());
        }else{
            selectUserMap.put(TaskUserRole.Reportor.getValue(), (ArrayList)taskInfoImpl.getUsers(TaskUserRole.Reportor));
        }

        if(!selectUserMap.containsKey(TaskUserRole.Copior.getValue())){
            selectUserMap.put(TaskUserRole.Copior.getValue(), new ArrayList<PersonInfo>());
        }else{
            selectUserMap.put(TaskUserRole.Copior.getValue(), (ArrayList)taskInfoImpl.getUsers(TaskUserRole.Copior));
        }
    }

    /**
     * Returns the users of every other role and resets the given role's entry to a new empty list.
     * Replacing the value of an existing key does not change the key set, so the loop can keep
     * iterating.
     */
    private ArrayList<PersonInfo> getToFrgUsers(TaskUserRole role) {
        ArrayList<PersonInfo> list = new ArrayList<>();
        Set<Integer> keys = selectUserMap.keySet();
        for (Integer key : keys) {
            if (role.getValue() != key.intValue()) {
                List<PersonInfo> users = selectUserMap.get(key);
                list.addAll(users);
            } else {
                selectUserMap.put(key, new ArrayList<PersonInfo>());
            }
        }
        return list;
    }

    /**
     * Ignores its arguments and gives the same shared map to all four fragments.
     */
    private void toFrgSelectUsers(TaskUserRole role, List<PersonInfo> users) {
        // 设置已经选择数据
        executorFrg.setUnSelectUsersMap(selectUserMap);
        supervisionfrg.setUnSelectUsersMap(selectUserMap);
        reportorfrg.setUnSelectUsersMap(selectUserMap);
        copiorfrg.setUnSelectUsersMap(selectUserMap);
    }
    /**
     * Any text or attachment change in the content fragment refreshes the draft.
     */
    @Override
    public void onContentChange() {
        cacheWorktaskInfo();
    }
    /**
     * When the voice dialog opens, the keyboard is hidden for both the title and the content
     * editor.
     */
    @Override
    public void onShow(){
        Util.hideSoftInputWindow(mContext, mWorktaskTitle);
        Util.hideSoftInputWindow(mContext, contentFrg.getContentEditText());
    }
}
