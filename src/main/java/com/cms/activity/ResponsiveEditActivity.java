/*
 * Lets the user edit an existing appeal passed in the intent: its title, privacy, copy recipients,
 * and content with attachments. onCreate first turns the passed record into the shared cache
 * object. If a draft exists under this user's key, it asks whether to restore that draft before
 * building the screen. Every title keystroke, and every user or content change reported by the two
 * hosted fragments, runs cacheResponsiveInfo, which copies the screen state into the cache object
 * and writes it to disk. The save button refreshes the cache the same way and then calls the base
 * class's saveResponsive.
 */
package com.cms.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.fragment.ContentFragment;
import com.cms.activity.fragment.ResponsiveIssuedUsersFragment;
import com.cms.adapter.PersonInfo;
import com.cms.attachment.AttState;
import com.cms.attachment.Attachment;
import com.cms.attachment.LoadAttachments;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.dialogfragment.DialogSingleChoice;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.common.SerializableUtils;
import com.cms.common.Util;
import com.cms.db.model.ResponsiveInfoImpl;
import com.cms.db.model.ResponsiveUserInfoImpl;
import com.cms.db.model.enums.ResponsiveUserRole;
import com.cms.xmpp.XmppManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ResponsiveEditActivity extends ResponsiveEditTaskBase implements ContentFragment.OnContentChangeListener, ResponsiveIssuedUsersFragment.OnUsersChangeListener, ContentFragment.OnVoiceDialogShowListener {

    //修改任务是的任务对象
    public static final String ARGUMENTS_RESPONSIVE_INFO = "ARGUMENTS_RESPONSIVE_INFO";
    public static final int REQUEST_CODE_WORKTASK_INFO = 10000;
    private UIHeaderBarView mHeader;
    private EditText mResponsiveTitle;
    private FragmentManager fmanger;
    private ResponsiveIssuedUsersFragment copiorfrg;
    private ContentFragment contentFrg;
    /**
     * The logged-in user's id from XmppManager, used here only to scope the draft cache key.
     */
    private int iUserId;
    private TextView mintimity_tv;
    private TextView input_tip3_tv;
    /**
     * When true, leaving the screen asks for confirmation; only the restore branch of onCreate
     * sets it.
     */
    private boolean isNotSaved = false;
    private Context mContext;
    private ImageView time_finish_edit_iv;
    private RelativeLayout finsihtime_rl;
    private View timeLine_v1, timeLine_v2, typeline_v;
    /**
     * Set only when the user accepts a restore, so that initContexts also hands the cached
     * Attachment objects to the content fragment.
     */
    private boolean isRestoreFromCache ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        fmanger = getSupportFragmentManager();
        iUserId = XmppManager.getInstance().getUserId();
        ResponsiveInfoImpl responsiveInfoImpl = (ResponsiveInfoImpl) getIntent().getSerializableExtra(ARGUMENTS_RESPONSIVE_INFO);
        // Builds mResponsiveCacheInfo from the server record first, so the cancel and no-draft
        // branches show server data; the restore branch later replaces it.
        converResponsiveInfoImplToResponsiveCacheInfo(responsiveInfoImpl);
        // Keys the draft by user and appeal, e.g. user 12 editing appeal 5 gives
        // "responsive_12_responsive_modify_5", so drafts of different appeals are kept apart.
        this.mResponsiveCacheKey =  String.format("responsive_%d_%s",iUserId, "responsive_modify_"+responsiveInfoImpl.getResponsiveid());

        //判断本地是否保存了工作任务的缓存数据
        if (SerializableUtils.exist(mResponsiveCacheKey)) {
            // The layout is set only after the user answers. Both answers therefore call
            // setContentView before initContexts and initEvents, which look views up by id.
            DialogTitleWithContent.getInstance("提示",
                    "您之前有未保存的诉求信息，是否恢复？",
                    new DialogTitleWithContent.OnSubmitClickListener() {
                        @Override
                        public void onSubmitClick() {
                            setContentView(R.layout.activity_responsive_new_edit_task_step_one);
                            // Replaces the object built from the intent with the saved draft,
                            // including its attachments and upload paths.
                            mResponsiveCacheInfo = (ResponsiveInfo) SerializableUtils.load(mResponsiveCacheKey);
                            isNotSaved = true;
                            isRestoreFromCache = true;
                            initContexts();
                            initEvents();
                        }
                    },
                    new DialogTitleWithContent.OnCancleClickListener() {
                        @Override
                        public void onCancleClick() {
                            setContentView(R.layout.activity_responsive_new_edit_task_step_one);
                            initContexts();
                            initEvents();
                        }
                    }).show(getSupportFragmentManager(), "DialogFragmentChat");
        } else {
            setContentView(R.layout.activity_responsive_new_edit_task_step_one);
            initContexts();
            initEvents();
        }
    }

    /**
     * Copies only avatar, name and id of each user into a PersonInfo for the user-picker fragment;
     * an empty input list gives an empty result.
     */
    private List<PersonInfo> convertTaskUser(List<ResponsiveUserInfoImpl> list) {
        List<PersonInfo> newList = new ArrayList<PersonInfo>();
        for (ResponsiveUserInfoImpl user : list) {
            PersonInfo newUser = new PersonInfo();
            newUser.setAvator(user.getAvatar());
            newUser.setUserName(user.getUsername());
            newUser.setUserId(user.getUserid());
            newList.add(newUser);
        }
        return newList;
    }

    /**
     * Only users under the INFOCOPYEQUESTUSER role, compared by numeric value, are kept as copy
     * recipients; users under any other role are dropped.
     */
    private void converResponsiveInfoImplToResponsiveCacheInfo(ResponsiveInfoImpl responsiveInfoImpl) {
        mResponsiveCacheInfo = new ResponsiveInfo();
        List<PersonInfo> copiors = new ArrayList<PersonInfo>();

        for (Map.Entry<ResponsiveUserRole, ArrayList<ResponsiveUserInfoImpl>> entry : responsiveInfoImpl.getUsers().entrySet()) {
            ResponsiveUserRole role = entry.getKey();
            List<PersonInfo> persons = convertTaskUser(entry.getValue());
            if (role.getValue() == ResponsiveUserRole.INFOCOPYEQUESTUSER.getValue())
                mResponsiveCacheInfo.setInfocopyequest(persons);
        }

        mResponsiveCacheInfo.setResponsiveid(responsiveInfoImpl.getResponsiveid());
        mResponsiveCacheInfo.setAtts(responsiveInfoImpl.getAttachmentids());
        mResponsiveCacheInfo.setIntimity(responsiveInfoImpl.getIntimity());
        // The id string is rebuilt from the converted list, so it always matches the recipients
        // the fragment will show.
        mResponsiveCacheInfo.setCopyuserids(getUserIds(mResponsiveCacheInfo.getInfocopyequest()));
        mResponsiveCacheInfo.setTitle(responsiveInfoImpl.getResponsivetitle());
        mResponsiveCacheInfo.setContent(responsiveInfoImpl.getResponsivecontent());
    }

    /**
     * Binds every view and fragment from mResponsiveCacheInfo, so it must run after setContentView
     * and after the restore choice has fixed that object.
     */
    private void initContexts() {
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        mHeader.setTitle(String.format("修改诉求", mResponsiveCacheInfo.getResponsiveid()));

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String disContent = mResponsiveTitle.getText().toString();
                // Truncates and recounts, then writes the whole draft to disk on every keystroke.
                handleTextNumber(disContent);
                cacheResponsiveInfo();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        };

        //标题
        mResponsiveTitle = (EditText) findViewById(R.id.responsive_title_et);
        mResponsiveTitle.setText(mResponsiveCacheInfo.getTitle());
        // The preset text is set before the watcher is attached, so filling the field does not
        // trigger a cache write.
        mResponsiveTitle.addTextChangedListener(textWatcher);

        //类型
        View type_rl = findViewById(R.id.type_rl);
        type_rl.setVisibility(View.GONE);

        //隐私类型
        mintimity_tv = (TextView) findViewById(R.id.intimity_tv);
        // The tag keeps the numeric privacy value so selectIntimityState can preselect it; 1 shows
        // as public, any other value as private.
        mintimity_tv.setTag(mResponsiveCacheInfo.getIntimity());
        mintimity_tv.setText(1 == mResponsiveCacheInfo.getIntimity() ? "公开" : "私密");
        mintimity_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectIntimityState();
            }
        });

        //抄送人
        Bundle copiorBundle = new Bundle();
        copiorBundle.putString("labelName", "抄  送  人");
        copiorBundle.putSerializable("responsiveUserRole", ResponsiveUserRole.INFOCOPYEQUESTUSER);
        // The fragment starts with the recipients from the server record or the restored draft.
        copiorBundle.putSerializable("defaultUsers", (ArrayList) mResponsiveCacheInfo.getInfocopyequest());

        //附件
        Bundle attBundle = new Bundle();
        attBundle.putString("content", mResponsiveCacheInfo.getContent());
        // The comma-separated attachment ids are turned into Attachment objects for the content
        // fragment.
        attBundle.putSerializable("atts", (ArrayList) LoadAttachments.loadLocalAtts(mResponsiveCacheInfo.getAtts()));
        attBundle.putInt("intent_from",2);

        copiorfrg = new ResponsiveIssuedUsersFragment();
        contentFrg = new ContentFragment();
        copiorfrg.setArguments(copiorBundle);
        contentFrg.setArguments(attBundle);
        FragmentTransaction ft = fmanger.beginTransaction();
        ft.replace(R.id.copior_rl, copiorfrg);
        ft.replace(R.id.att_content_fl, contentFrg);
        ft.commit();

        ArrayList<Attachment> atts = mResponsiveCacheInfo.getAttachments();
        // On restore, the cached Attachment objects, which keep their state and local path, are
        // pushed into the fragment on top of the id-based list.
        if (atts != null && isRestoreFromCache){
            contentFrg.setAttachments(atts);
        }


        finsihtime_rl = (RelativeLayout) findViewById(R.id.finsihtime_rl);
        finsihtime_rl.setVisibility(View.GONE);

        //输入文字个数提示
        input_tip3_tv = (TextView) findViewById(R.id.input_tip3_tv);

        time_finish_edit_iv = (ImageView) findViewById(R.id.time_finish_edit_iv);
        time_finish_edit_iv.setVisibility(View.GONE);

        timeLine_v1 = findViewById(R.id.timeLine_v1);
        timeLine_v2 = findViewById(R.id.timeLine_v2);
        typeline_v = findViewById(R.id.typeline_v);

        timeLine_v1.setVisibility(View.GONE);
        timeLine_v2.setVisibility(View.GONE);
        typeline_v.setVisibility(View.GONE);

        // Sets the counter for the preset title, since the watcher was not yet attached when the
        // text was filled.
        handleTextNumber(mResponsiveCacheInfo.getTitle());
    }

    /**
     * Caps the title at 30 characters and shows the current length; a null or empty title counts
     * as 0.
     */
    private void handleTextNumber(String disContent) {
        int count = 0;

        if (!Util.isNullOrEmpty(disContent)) {
            count = disContent.length();
        }
        if (count > 30) {
            String s = disContent.substring(0, 30);
            // setText fires the watcher again with exactly 30 characters, which passes the check
            // unchanged, so only one extra pass happens. The cursor is moved to the end.
            mResponsiveTitle.setText(s);
            mResponsiveTitle.setSelection(30);
            count = 30;
        }

        SpannableString spanText = new SpannableString("已输入" + count + "个字");
        // Colours only the number. For example, "已输入30个字" is 7 characters, so the span runs from 3
        // to 5 and covers "30".
        spanText.setSpan(new ForegroundColorSpan(Color.RED), 3, spanText.length() - 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        input_tip3_tv.setText(spanText);
    }

    private void initEvents() {
        //返回键
        mHeader.getButtonPrev().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View focusView = getCurrentFocus();
                if (focusView != null) {
                    InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the soft keyboard before leaving so it does not stay open over the
                    // previous screen.
                    im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
                goBack();
            }
        });

        //保存
        mHeader.getButtonNext().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refreshes the draft from the screen first, so saveResponsive validates and sends
                // the current values.
                cacheResponsiveInfo();
                saveResponsive();
            }
        });
    }

    @Override
    protected void cacheResponsiveInfo() {
        // Copies title, content, recipients and attachments from the views and fragments into the
        // cache object, then persists it under mResponsiveCacheKey.
        mResponsiveCacheInfo.setTitle(mResponsiveTitle.getText().toString());

        mResponsiveCacheInfo.setContent(contentFrg.getTextContent());
        mResponsiveCacheInfo.setInfocopyequest(copiorfrg.getUsers());
        mResponsiveCacheInfo.setCopyuserids(getUserIds(copiorfrg.getUsers()));

        //追加要上传的附件，即不存在于原来的任务附件
        ArrayList<String> upFilepath = new ArrayList<String>();
        StringBuffer sb = new StringBuffer();
        List<Attachment> mrecs = contentFrg.getAttachments();

        ArrayList<Attachment> atts = new ArrayList<Attachment>();

        for (Attachment rec : mrecs) {
            // Attachments with id 0 are left out of both the id string and the cached list. For
            // example, ids 7, 0, 8 give "7,8".
            if (rec.id == 0)
                continue;

            sb.append(rec.id).append(",");
            atts.add(rec);
            // Local paths of finished uploads are kept so the base class can copy those files into
            // the download path after a successful save.
            if (rec.state == AttState.STATE_UPLOAD_OVER) {
                upFilepath.add(rec.localPath);
            }
        }
        // Drops the trailing comma; no attachments gives "".
        mResponsiveCacheInfo.setAtts(sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "");
        mResponsiveCacheInfo.setUploadFilePaths(upFilepath.toArray(new String[upFilepath.size()]));
        mResponsiveCacheInfo.setAttachments(atts);
        saveResponsiveCacheInfo();
    }


    @Override
    public void onBackPressed() {
        goBack();
    }

    private void goBack() {
        // Without a restored draft, the screen closes at once with no prompt.
        if (!isNotSaved) {
            finish();
            overridePendingTransition(R.anim.none, R.anim.fade_out_zoom_out);
        } else {
            DialogTitleWithContent.getInstance("提示",
                    "您有尚未保存的信息，确定要离开？",
                    new DialogTitleWithContent.OnSubmitClickListener() {
                        @Override
                        public void onSubmitClick() {
                            // After confirmation the activity finishes 200 ms later, posted on the
                            // header view.
                            mHeader.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                    overridePendingTransition( R.anim.in_from_left_half, R.anim.out_of_right);

                                }
                            }, 200);
                        }
                    }).show(getSupportFragmentManager(), "DialogFragmentChat");
        }
    }


    @Override
    public void onUsersChange() {
        cacheResponsiveInfo();
    }

    @Override
    public void onContentChange() {
        cacheResponsiveInfo();
    }

    /**
     * Joins the positive user ids with commas, skipping ids of 0 or below. For example, ids 4, 0,
     * 9 give "4,9"; a null or empty list gives "".
     */
    public String getUserIds(List<PersonInfo> users) {
        StringBuffer sb = new StringBuffer();

        if (users != null)
            for (PersonInfo info : users) {
                if (info.getUserId() > 0)
                    sb.append(info.getUserId()).append(",");
            }
        String userids = "";
        if (sb.length() > 0)
            userids = sb.substring(0, sb.length() - 1);
        return userids;
    }

    private void selectIntimityState() {
        List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();
        menus.add(new DialogUtils.Menu(0, "私密"));
        menus.add(new DialogUtils.Menu(1, "公开"));

        // -1 means no preselection when the tag was never set.
        int checkedItem = -1;
        if (mintimity_tv.getTag() != null)
            checkedItem = (Integer) mintimity_tv.getTag();

        DialogSingleChoice.getInstance("隐私类型", menus, checkedItem, new DialogSingleChoice.OnSubmitClickListener() {
            @Override
            public void onSubmitClick(DialogUtils.Menu obj) {
                mintimity_tv.setText(obj.name);
                mintimity_tv.setTag(obj.id);
                // This updates only the in-memory object; the draft on disk picks up the new value
                // the next time cacheResponsiveInfo runs.
                mResponsiveCacheInfo.setIntimity(obj.id);
            }
        }).show(getSupportFragmentManager(), "DialogSingleChoice");
    }


    @Override
    public void onShow() {
        Util.hideSoftInputWindow(mContext, mResponsiveTitle);
        Util.hideSoftInputWindow(mContext, contentFrg.getContentEditText());
    }
}
