/*
 * Builds the screen for creating a new meeting or editing the one passed in as the
 * "subjectInfoImpl" extra; that extra being null or not decides almost every branch below.
 * onCreate reads the intent, builds the SMS view and the form, and in edit mode starts
 * LoadBaseInfoTask, which loads users and attachments in the background and fills the form
 * afterwards. Listeners keep shared fields up to date (meetingType, isCharge, chargeAmount,
 * modifyChargeAmount, noNeedToPay, imgURL, isNotSaved). The header's next button builds a
 * SubjectParams snapshot, validates it and recomputes the fee. It then submits through
 * JiaoLiuHuiSubmitHttpTask, either at once or after MyPayActivity returns OK on request code 2000.
 */
package com.cms.activity.jiaoliuhui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.activity.CropPicActivity;
import com.cms.activity.R;
import com.cms.activity.community_versign.MainType;
import com.cms.activity.community_versign.SubjectTypesActivity;
import com.cms.activity.community_versign.main.LoadTypeTask;
import com.cms.activity.corporate_club_versign.CorpOrgNew2Activity;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.fragment.ContentFragment;
import com.cms.activity.jiaoliuhui.bean.MeetingType;
import com.cms.activity.mingpian.MingPianChiEnterDialog;
import com.cms.activity.smss.SmsView;
import com.cms.activity.utils.Adapter00HourTo24Hour;
import com.cms.activity.zhifu.MyPayActivity;
import com.cms.adapter.DepartmentTreeAdapter;
import com.cms.adapter.PersonInfo;
import com.cms.apppersonal.PersonalConfig;
import com.cms.attachment.Attachment;
import com.cms.attachment.LoadAttachments;
import com.cms.base.BaseApplication;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.dialogfragment.DialogSelectDateTime;
import com.cms.base.widget.dialogfragment.DialogSelectTime;
import com.cms.base.widget.dialogfragment.DialogSingleChoice;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.bean.RedPacketDefaultConfig;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.TaskTimeUtil;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.db.model.SubjectInfoImpl;
import com.cms.db.model.SubjectUserInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.ExchangeMeetingPacket;
import com.cms.xmpp.packet.model.ExchangeMeetingInfo;
import com.cms.xmpp.packet.model.ExchangeMeetingsInfo;
import com.cms.xmpp.packet.model.ExchangemeetingdepartInfo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 交流会编辑界面
 */
public class JiaoLiuHuiNewActivity extends BaseFragmentActivity
        implements ContentFragment.OnContentChangeListener,
        JiaoLiuHuiIssuedUsersFragment.OnUsersChangeListener, ContentFragment.OnVoiceDialogShowListener {
    /**
     * Singleton read in onCreate; initViews uses it, after a null check, to show or hide the red
     * packet section, and initViewValues uses it to choose how a category id becomes a display
     * name.
     */
    private MainType mainType;
    /**
     * executorFrg holds the 参会领导 list (taskUserRole 4) and supervisionfrg the 参会者 list
     * (taskUserRole 2); their user counts feed the fee, their ids go into the submit params and
     * their users become SMS recipients.
     */
    private JiaoLiuHuiIssuedUsersFragment executorFrg, supervisionfrg;
    private Context mContext;
    private UIHeaderBarView mHeader;
    private EditText mWorktaskTitle;
    private TextView type_tv;
    private TextView starttime_tv, finish_time, zhuchiren_tv;
    private FragmentManager fmanger;
    /**
     * iUserId is the logged-in XMPP user; it is excluded from the participant picker, names the
     * host in create mode and is sent as "userid" with the cover upload.
     */
    private int iUserId, mUserId;
    /**
     * Directory where setPicToView writes the cropped cover as meetingimage.jpg before uploading
     * it; it is created on demand.
     */
    public static String tempLocalFacePath = BaseApplication.getTempRootDir() + "/face/temp/";
    /**
     * Null when creating a meeting, non-null when editing; it is read on the UI thread and in
     * LoadBaseInfoTask, and its id selects the edit endpoint in submitTask.
     */
    private SubjectInfoImpl requestInfo;
    private LoadTypeTask mloadtype;
    /**
     * Request codes for the category picker and the department picker; onActivityResult tells them
     * apart from the literal codes 1, 2, 3 and 2000 it also handles, so they must stay distinct
     * from those.
     */
    private int intent_type_requestCode = 100, intent_company_requestCode = 200;
    RelativeLayout yantao_direct_rl;
    TextView yantao_direct_tb;
    private String exceptUser = "";
    RelativeLayout starttime_r1, finishtime_r1;
    EditText bili_tv, shijian_et, kaijiangjine_et;
    private TextView cyr_bm_tv;
    LinearLayout gerenzhongxin_tuiguang_ll;
    ToggleButton isopen_tb, liexizhefayan_tb, confirm_tb, allowspeakoutoftime_tb;
    private ContentFragment contentFrg;
    /**
     * Set when the content, users, dates or category change; goBack asks for confirmation before
     * leaving only while it is true.
     */
    private boolean isNotSaved;
    /**
     * Forwarded to the participant fragment as its "moduleId" argument.
     */
    private int moduleid;
    /**
     * Optional header title used only in edit mode; without it the header reads 修改会议.
     */
    private String title;
    private TextView input_tip3_tv;
    TextView tip_kaijiangshijian_tv;
    ToggleButton redpacket_tb;
    LinearLayout hongbao_container;
    /**
     * The offline and online buttons act as toggles through their selected state; getSubjectParams
     * turns the pair into meetingFormat and checkParam rejects the case where neither is selected.
     */
    ImageButton ib_select_offline;
    RelativeLayout rl_platformcost;
    /**
     * 在线会议
     */
    ImageButton ib_select_online;
    RadioGroup rg_online_form;
    RadioButton rb_big;
    RadioButton rb_little;
    RadioButton rb_notvideo;
    RelativeLayout rl_lianmai;
    ImageButton ib_select_lianmai;
    EditText et_lianmai;
    LinearLayout ll_lianmai_input;
    SmsView smsView;
    ImageView iv_meeting_upload;
    private ImageView iv_delete_file;
    /**
     * Server path of the uploaded cover; empty or null means no cover. It is set by a successful
     * upload, by LoadBaseInfoTask from the edited meeting, and cleared by deleteFengmianFile.
     */
    private String imgURL;
    private Bitmap selectedPhotoBmp;
    TextView tv_money_tip;
    private CProgressDialog progressDialog;


    /**
     * The order matters: the layout must be inflated before any findViewById, requestInfo must be
     * read before initViews because initViews branches on it, and initEvents comes last because it
     * attaches listeners to views that initViews looks up, such as mHeader.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mainType = MainType.getObj();
        fmanger = getSupportFragmentManager();
        iUserId = XmppManager.getInstance().getUserId();
        moduleid = getIntent().getIntExtra("moduleid", 0);
        title = getIntent().getStringExtra("title");
        mUserId = getIntent().getIntExtra("userId", 0);
        setContentView(R.layout.activity_jiaoliuhui_edit);
        initSmsView();
        requestInfo = (SubjectInfoImpl) getIntent().getSerializableExtra("subjectInfoImpl");
        initViews();
        initData();
        initEvents();
    }

    /**
     * Snapshot of the form built by getSubjectParams and handed to the submit task; money fields
     * are integers in hundredths of a yuan, flags are 0 or 1, and id lists are comma-joined
     * strings.
     */
    public static class SubjectParams {
        public List<PersonInfo> leaderUsers;
        public List<PersonInfo> canyuUsers;
        public String title;
        public String content;
        public int type;
        public String leaderUserids;
        public String canyuUserids;
        public String starttime, endtime, departmentids, attids;
        public ArrayList<Attachment> atts;
        public int launchdepartid;
        public int partakedepartid;
        public int isdirect;
        public String smalltitle;
        public int isextend;
        public int expiryday;
        public int isspeak;
        public int isconfirm;
        public int allowspeakoutoftime;
        public int redPacketMoney;
        public int redPacketPercent;
        public int rrabStartDay;
        public int canSendSms;
        public String receivedSmsUserids;
        /**
         * meetingFormat is 1 online, 2 offline, 3 both; meetingType is 1 for the big meeting, 2
         * for the small one and 4 for no video, the same codes the radio listener assigns.
         */
        public int meetingFormat = 1;
        public int meetingType = 4;
        public String imgUrl;
        //是否收费， 是否连麦，连麦人数
        public int isCharge;
        public int chargeAmount;
        public boolean isLianMai;
        public String lianMaiNum;

    }

    /**
     * Fills meetingTypes with two entries, id 1 offline unchecked and id 2 online checked,
     * matching the online button being selected at start.
     */
    private void initData() {
        MeetingType m1 = new MeetingType();
        m1.setId(1);
        m1.setName("线下会议");
        m1.setCheck(false);
        meetingTypes.add(m1);
        m1 = new MeetingType();
        m1.setId(2);
        m1.setName("线上会议");
        m1.setCheck(true);
        meetingTypes.add(m1);

    }

    /**
     * isVideo and meetingType start at 4, the value the radio listener gives the no-video option,
     * so a form whose radio group is never touched is sent as meetingType 4 and getchargeAmount
     * charges nothing for it.
     */
    int isVideo = 4;
    ArrayList<MeetingType> meetingTypes = new ArrayList<MeetingType>();
    int meetingType = 4;

    /**
     * Looks up the views, sets defaults, and chooses between the create path and the edit path.
     * The fragments for leaders and participants are always created here. In edit mode the form's
     * values arrive later, from LoadBaseInfoTask.
     */
    private void initViews() {
        ib_select_offline = (ImageButton) findViewById(R.id.ib_select_offline);
        ib_select_online = (ImageButton) findViewById(R.id.ib_select_online);
        // The online format starts selected, which is why the radio group is made visible just
        // below.
        ib_select_online.setSelected(true);
        ll_lianmai_input = (LinearLayout) findViewById(R.id.ll_lianmai_input);
        et_lianmai = (EditText) findViewById(R.id.et_lianmai);
        task_title_tip = (TextView) findViewById(R.id.task_title_tip);
        rl_lianmai = (RelativeLayout) findViewById(R.id.rl_lianmai);
        ib_select_lianmai = (ImageButton) findViewById(R.id.ib_select_lianmai);
        tv_money_tip = (TextView) findViewById(R.id.tv_money_tip);
        rg_online_form = (RadioGroup) findViewById(R.id.rg_online_form);
        rg_online_form.setVisibility(View.VISIBLE);
        rg_online_form = (RadioGroup) findViewById(R.id.rg_online_form);
        rb_big = (RadioButton) findViewById(R.id.rb_big);
        rb_little = (RadioButton) findViewById(R.id.rb_little);
        rb_notvideo = (RadioButton) findViewById(R.id.rb_notvideo);
        confirm_rl = (RelativeLayout) findViewById(R.id.confirm_rl);
        allowspeakoutoftime_rl = (RelativeLayout) findViewById(R.id.allowspeakoutoftime_rl);
        // Maps the chosen option to isVideo, isCharge and meetingType; only the big meeting shows
        // the co-host row and the platform fee row. The fee is recomputed at the end of every
        // change. For example, picking rb_little sets meetingType to 2, so getchargeAmount sets
        // the fee to 0 and marks that no payment is needed.
        rg_online_form.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                setFocus();
                if (i == R.id.rb_big) {
                    isVideo = 1;
                    rl_lianmai.setVisibility(View.VISIBLE);
                    isCharge = 1;
                    meetingType = 1;
                    //大会才有支付金额
                    rl_platformcost.setVisibility(View.VISIBLE);
                } else if (i == R.id.rb_little) {
                    isVideo = 2;
                    rl_lianmai.setVisibility(View.GONE);
                    isCharge = 1;
                    meetingType = 2;
                    rl_platformcost.setVisibility(View.GONE);
                } else if (i == R.id.rb_notvideo) {
                    isVideo = 4;
                    rl_lianmai.setVisibility(View.GONE);
                    isCharge = 0;
                    meetingType = 4;
                    //大会才有支付金额
                    rl_platformcost.setVisibility(View.GONE);
                }
                getchargeAmount();

            }
        });
        iv_meeting_upload = (ImageView) findViewById(R.id.iv_meeting_upload);
        iv_delete_file = (ImageView) findViewById(R.id.iv_delete_file);
        tv_platformcost = (TextView) findViewById(R.id.tv_platformcost);
        tv_platformcost_content = (TextView) findViewById(R.id.tv_platformcost_content);
        tv_platformcost_tip = (TextView) findViewById(R.id.tv_platformcost_tip);
        fl_fengmian = (FrameLayout) findViewById(R.id.fl_fengmian);
        rl_platformcost = (RelativeLayout) findViewById(R.id.rl_platformcost);
        // Fetches platformCost asynchronously; until the reply arrives platformCost is 0, so any
        // fee computed before then comes out as 0.
        getMoney();

        // The personal version hides the big and small meeting options, the fee row and the cover
        // frame; its submit path in initEvents also skips payment.
        if (PersonalConfig.getInstance().isPersonalVersion()) {
            rb_big.setVisibility(View.GONE);
            rb_little.setVisibility(View.GONE);
            rl_platformcost.setVisibility(View.GONE);
            fl_fengmian.setVisibility(View.GONE);
        }


        // Caps the title at 30 characters and keeps the counter in step. The count argument is
        // replaced by the full text length whenever the text is non-empty. Pasting 35 characters
        // cuts the text to its first 30, puts the caret at the end and shows 30. The setText call
        // runs the watcher again, but at length 30 nothing is cut a second time.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String disContent = mWorktaskTitle.getText().toString();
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
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        mWorktaskTitle = (EditText) findViewById(R.id.worktask_new_title);
        input_tip3_tv = (TextView) findViewById(R.id.input_tip3_tv);
        // The counter is drawn once with 0 before the watcher is attached, so an empty title still
        // shows a count.
        setNumberOfWords(0);
        mWorktaskTitle.addTextChangedListener(textWatcher);
        TextView content_tip = (TextView) findViewById(R.id.content_tip);
        // The star drawable is only measured: the compound drawables are cleared, but its width is
        // kept as right padding so the label lines up with labels that do show the star.
        Drawable right = getResources().getDrawable(R.drawable.xing);
        content_tip.setCompoundDrawables(null, null, null, null);
        content_tip.setPadding(0, 0, right.getIntrinsicWidth(), 0);
        type_tv = (TextView) findViewById(R.id.type_tv);
        // Tag 0 means no category chosen; getSubjectParams reads the tag as an Integer and
        // checkParam rejects 0.
        type_tv.setTag(0);
        starttime_r1 = (RelativeLayout) findViewById(R.id.starttime_r1);
        starttime_tv = (TextView) findViewById(R.id.starttime_tv);
        finish_time = (TextView) findViewById(R.id.endtime_tv);
        finishtime_r1 = (RelativeLayout) findViewById(R.id.finishtime_r1);
        zhuchiren_tv = (TextView) findViewById(R.id.zhuchiren_tv);
        RelativeLayout r1 = (RelativeLayout) findViewById(R.id.rl_bm);
        // Leaders use taskUserRole 4 and participants taskUserRole 2; only the participant bundle
        // gets moduleId and, further down, exceptUser, so the current user can't be picked as a
        // participant.
        Bundle bundle1 = new Bundle();
        bundle1.putString("labelName", "参会领导");
        bundle1.putSerializable("taskUserRole", 4);
        bundle1.putSerializable("defaultUsers", null);
        Bundle bundle2 = new Bundle();
        bundle2.putString("labelName", "参  会  者");
        bundle2.putSerializable("taskUserRole", 2);
        bundle2.putSerializable("defaultUsers", null);
        bundle2.putSerializable("moduleId", moduleid);
        yantao_direct_rl = (RelativeLayout) findViewById(R.id.yantao_direct_rl);
        yantao_direct_tb = (TextView) findViewById(R.id.yantao_direct_tb);
        // Tag 0 stands for 共同 and 1 for 分别; the tag is sent as isdirect, so it must always hold an
        // Integer.
        yantao_direct_tb.setTag(0);

        yantao_direct_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showYantaoleixingDialog();
            }
        });
        hongbao_container = (LinearLayout) findViewById(R.id.hongbao_container);
        gerenzhongxin_tuiguang_ll = (LinearLayout) findViewById(R.id.gerenzhongxin_tuiguang_ll);
        ArrayList<DepartmentTreeAdapter.DepartInfo> departInfos = new ArrayList<DepartmentTreeAdapter.DepartInfo>();
        cyr_bm_tv = (TextView) findViewById(R.id.cyr_bm_tv);
        // cyr_bm_tv carries two tags: the plain tag is the comma-joined department id string read
        // by getSubjectParams, and the tag under the key R.id.cyr_bm_tv is the list of DepartInfo
        // passed to the picker as its preselection. Element 0 of getMeetingDepartInfos fills the
        // first tag and element 1 the visible names.
        if (requestInfo != null) {
            String[] infos = requestInfo.getMeetingDepartInfos();
            cyr_bm_tv.setTag(infos[0]);
            cyr_bm_tv.setText(infos[1]);
            for (ExchangemeetingdepartInfo info : requestInfo.departInfos) {
                DepartmentTreeAdapter.DepartInfo i = new DepartmentTreeAdapter.DepartInfo();
                i.departId = info.departid;
                i.departName = info.departname;
                departInfos.add(i);
            }
            cyr_bm_tv.setTag(R.id.cyr_bm_tv, departInfos);
        }
        // Opens the department picker in multi-select mode with the current list preselected; the
        // result comes back on intent_company_requestCode.
        cyr_bm_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(JiaoLiuHuiNewActivity.this, CorpOrgNew2Activity.class);
                intent.putExtra("isMutilChecked", true);
                intent.putExtra("defaultSelecteds", (ArrayList<DepartmentTreeAdapter.DepartInfo>) cyr_bm_tv.getTag(R.id.cyr_bm_tv));
                intent.putExtra("title", "选择参会部门");
                intent.putExtra("type", 0);
                startActivityForResult(intent, intent_company_requestCode);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
            }
        });
        kaijiangjine_et = (EditText) findViewById(R.id.kaijiangjine_et);
        shijian_et = (EditText) findViewById(R.id.shijian_et);
        bili_tv = (EditText) findViewById(R.id.bili_tv);
        tip_kaijiangshijian_tv = (TextView) findViewById(R.id.tip_kaijiangshijian_tv);
        // Called only after the three red packet inputs are found, because in edit mode it
        // disables them.
        initRedpacketView();
        // Non-empty text is parsed as a number of days and turned into the target-date tip;
        // emptying the field leaves the last tip on screen.
        shijian_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String tt = shijian_et.getText().toString();
                if (!Util.isNullOrEmpty(tt)) {
                    int day = Integer.parseInt(tt);
                    setDayTip(day);
                }
            }
        });


        // When creating, the server defaults are loaded as hints; the red packet section is shown
        // only when mainType reports the organization or club edition, and in edit mode the same
        // rule applies.
        if (requestInfo == null) {//新发会议，显示默认配置
            loadRedPacketConfig();
            if (mainType != null && mainType.isZuzhiOrJulebu()) {
                //组织版、俱乐部版显示红包设置
                hongbao_container.setVisibility(View.VISIBLE);
            } else {
                hongbao_container.setVisibility(View.GONE);
            }
        } else {//修改，显示当前配置
            // Restores the start-day count as the number of days between the creation date and the
            // grab start date. A creation value longer than "yyyy-MM-dd" is cut to its first 10
            // characters, so a trailing time part is dropped before parsing. A parse failure only
            // prints the stack trace and leaves the field empty.
            if (!Util.isNullOrEmpty(requestInfo.getCreatedate()) && !Util.isNullOrEmpty(requestInfo.grabstaretime)) {//计算相差天数
                String createdate = requestInfo.getCreatedate();
                if (createdate.length() > "yyyy-MM-dd".length()) {
                    createdate = createdate.substring(0, "yyyy-MM-dd".length());
                }
                try {
                    Date sdate = Util.DATE_FORMAT_DATE.parse(createdate);//创建日期
                    Date edate = Util.DATE_FORMAT_DATE.parse(requestInfo.grabstaretime);//会议开启时间的天数
                    int n = Util.daysOfTwo(sdate, edate);
                    shijian_et.setText(n + "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The stored amount is shown with two decimals and the stored percentage as plain
            // text; initRedpacketView has already disabled these inputs in edit mode.
            kaijiangjine_et.setText(Util.fromatNumber(requestInfo.redpacketmoney, 2));
            bili_tv.setText(requestInfo.redpacketpercent + "");
            if (mainType != null && mainType.isZuzhiOrJulebu()) {
                //组织版、俱乐部版显示红包设置
                hongbao_container.setVisibility(View.VISIBLE);
            } else {
                hongbao_container.setVisibility(View.GONE);
            }

        }
        initGerenzhongxinTuiGuang();
        exceptUser = iUserId + "";
        bundle2.putString("exceptUser", exceptUser);
        // Both user fragments are placed in one transaction, so they are added together.
        FragmentTransaction ft = fmanger.beginTransaction();
        executorFrg = new JiaoLiuHuiIssuedUsersFragment();
        executorFrg.setArguments(bundle1);
        ft.replace(R.id.executors_rl, executorFrg);
        supervisionfrg = new JiaoLiuHuiIssuedUsersFragment();
        supervisionfrg.setArguments(bundle2);
        ft.replace(R.id.supervision_rl, supervisionfrg);
        ft.commit();
        // In edit mode the meeting format and online-form rows are hidden, so the format can't be
        // changed here; the form values are loaded on the serial executor and filled in when that
        // task finishes.
        if (requestInfo != null) {//表示是修改
            LoadBaseInfoTask mBaseInfoTask = new LoadBaseInfoTask();
            mBaseInfoTask.executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
            if (!TextUtils.isEmpty(title)) {
                mHeader.setTitle(title);
            } else {
                mHeader.setTitle("修改会议");
            }
            rg_online_form.setVisibility(View.GONE);
            findViewById(R.id.rl_online).setVisibility(View.GONE);
            findViewById(R.id.rl_offline).setVisibility(View.GONE);
            findViewById(R.id.ll_xingshi).setVisibility(View.GONE);
            type = TYPE_EDIT;
            mHeader.setButtonNextText("确认");
        } else {
            // In create mode the host is the current user read from the local database, and the
            // content fragment is created empty here; in edit mode LoadBaseInfoTask creates it
            // with the stored content.
            IUserProvider userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
            UserInfoImpl uii = userProvider.getUserById(iUserId);
            zhuchiren_tv.setText(uii.getUserName());
            initContentFrgView(null);
            mHeader.setTitle("发起会议");
            type = TYPE_ADD;
        }
    }

    /**
     * netManager is only the red packet config manager, which onPause cancels; getMoney and
     * uploadFile each use their own local NetManager. platformCost is in hundredths of a yuan per
     * person per minute.
     */
    NetManager netManager;
    private int platformCost;
    RedPacketDefaultConfig defaultConfig;
    Context context = this;


    /**
     * Reads "PlatformCost" from the reply as an integer. A value of 5 gives the tip "0.05 元/人/1分钟"
     * (5 / 100.0). If the key is missing, unboxing the null Integer throws, the catch prints it,
     * and platformCost keeps its previous value. The tip is written only outside the personal
     * version.
     */
    void getMoney() {
        String url = "/ExchangeMeeting/GetPlatformCost";
        NetManager netManager = new NetManager(context);
        HashMap<String, String> params = new HashMap<>();
        netManager.post("", url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject object;
                try {
                    object = JSON.parseObject(response.body());
                    if (object != null) {
                        platformCost = object.getInteger("PlatformCost");
                        //非个人版显示收费提示
                        if (!PersonalConfig.getInstance().isPersonalVersion()) {
                            String cost = String.format("（大会功能需要收取平台管理费：%s 元/人/1分钟）", (float) platformCost / 100.0);
                            tv_money_tip.setText(cost);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
            }
        });
    }


    /**
     * The SMS view gets recipients through callbacks: getSmsUsers returns the leaders then the
     * participants, each labelled with its role name. Checking the SMS box preloads all
     * participants and leaders as default recipients, and unchecking it replaces the defaults with
     * an empty list.
     */
    private void initSmsView() {
        //创建短信
        ViewGroup parent = (ViewGroup) findViewById(R.id.sms_parent_rl);
        smsView = new SmsView(this, parent, new SmsView.GetSMSUsersListener() {
            @Override
            public List<PersonInfo> getSmsUsers() {
                List<PersonInfo> list = new ArrayList<PersonInfo>();
                List<PersonInfo> eres = executorFrg.getUsers();
                if (eres != null) {
                    for (PersonInfo p : eres) {
                        p.setRoleName("参会领导");
                        list.add(p);
                    }
                }
                List<PersonInfo> rres = supervisionfrg.getUsers();
                if (rres != null) {
                    for (PersonInfo p : rres) {
                        p.setRoleName("参会者");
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
                    List<PersonInfo> users = new ArrayList<>();
                    List<PersonInfo> rres = supervisionfrg.getUsers();
                    List<PersonInfo> eres = executorFrg.getUsers();
                    users.addAll(rres);
                    users.addAll(eres);
                    smsView.setDefaultUsers(users);
                } else {
                    smsView.setDefaultUsers(new ArrayList<PersonInfo>());//清空默认的接收人
                }
            }
        });
        smsView.init();
    }

    /**
     * Only positive day counts change the tip. For 3 it shows today's date plus three days,
     * formatted with DATE_FORMAT_DATE. The red span runs from just after 天 up to 即, so only the
     * bracketed date is coloured.
     */
    private void setDayTip(int day) {
        if (day > 0) {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_MONTH, day);
            String ddate = Util.DATE_FORMAT_DATE.format(c.getTime());
            String text = "天（" + ddate + "）即可";
            int start = text.indexOf("天");
            int end = text.indexOf("即");
            SpannableString spanText = new SpannableString(text);
            spanText.setSpan(new ForegroundColorSpan(Color.RED), start + 1, end, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
            tip_kaijiangshijian_tv.setText(spanText);
        }
    }

    /**
     * The four red packet rows are shown or hidden together by the toggle. When editing, the
     * toggle reflects isopenredpacket and then the toggle and all three inputs are disabled, so an
     * existing red packet setup is read-only here.
     */
    private void initRedpacketView() {
        redpacket_tb = (ToggleButton) findViewById(R.id.redpacket_tb);
        final LinearLayout hongbao1_ll = (LinearLayout) findViewById(R.id.hongbao1_ll);
        final RelativeLayout hongbao2_ll = (RelativeLayout) findViewById(R.id.hongbao2_ll);
        final RelativeLayout hongbao3_ll = (RelativeLayout) findViewById(R.id.hongbao3_ll);
        final LinearLayout hongbao4_ll = (LinearLayout) findViewById(R.id.hongbao4_ll);
        hongbao1_ll.setVisibility(View.GONE);
        hongbao2_ll.setVisibility(View.GONE);
        hongbao3_ll.setVisibility(View.GONE);
        hongbao4_ll.setVisibility(View.GONE);
        redpacket_tb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    hongbao1_ll.setVisibility(View.VISIBLE);
                    hongbao2_ll.setVisibility(View.VISIBLE);
                    hongbao3_ll.setVisibility(View.VISIBLE);
                    hongbao4_ll.setVisibility(View.VISIBLE);
                } else {
                    hongbao1_ll.setVisibility(View.GONE);
                    hongbao2_ll.setVisibility(View.GONE);
                    hongbao3_ll.setVisibility(View.GONE);
                    hongbao4_ll.setVisibility(View.GONE);
                }
            }
        });
        if (requestInfo != null) {
            if (requestInfo.isopenredpacket > 0) {
                redpacket_tb.setChecked(true);
                hongbao1_ll.setVisibility(View.VISIBLE);
                hongbao2_ll.setVisibility(View.VISIBLE);
                hongbao3_ll.setVisibility(View.VISIBLE);
                hongbao4_ll.setVisibility(View.VISIBLE);
            }
            redpacket_tb.setEnabled(false);
            kaijiangjine_et.setEnabled(false);
            shijian_et.setEnabled(false);
            bili_tv.setEnabled(false);
        }
    }

    private RelativeLayout confirm_rl, allowspeakoutoftime_rl;
    TextView task_title_tip;

    /**
     * Initial toggle states are set before the listeners are attached, so loading them doesn't
     * fire setFocus. Turning the extend switch off also clears the speak switch. Because of that,
     * isspeak is never sent as 1 without isextend.
     */
    private void initGerenzhongxinTuiGuang() {
        gerenzhongxin_tuiguang_ll.setVisibility(View.VISIBLE);
        isopen_tb = (ToggleButton) findViewById(R.id.isopen_tb);
        liexizhefayan_tb = (ToggleButton) findViewById(R.id.liexizhefayan_tb);
        confirm_tb = (ToggleButton) findViewById(R.id.confirm_tb);
        allowspeakoutoftime_tb = (ToggleButton) findViewById(R.id.allowspeakoutoftime_tb);
        final LinearLayout gongkaifayan_ll = (LinearLayout) findViewById(R.id.gongkaifayan_ll);
        gongkaifayan_ll.setVisibility(View.GONE);
        if (requestInfo != null) {
            isopen_tb.setChecked(requestInfo.isextend == 1);
            if (requestInfo.isextend == 1) {
                gongkaifayan_ll.setVisibility(View.VISIBLE);
            } else {
                gongkaifayan_ll.setVisibility(View.GONE);
            }
            confirm_tb.setChecked(requestInfo.isconfirm == 1);
            liexizhefayan_tb.setChecked(requestInfo.isspeak == 1);
            allowspeakoutoftime_tb.setChecked(requestInfo.allowspeakoutoftime == 1);
        }
        isopen_tb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                setFocus();
                if (b) {
                    gongkaifayan_ll.setVisibility(View.VISIBLE);
                } else {
                    gongkaifayan_ll.setVisibility(View.GONE);
                    liexizhefayan_tb.setChecked(false);
                }

            }
        });
        // Both listeners move focus to the title tip; setting the button to the state it already
        // has does not call the listener again, so there is no loop.
        confirm_tb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                setFocus();
                if (b) {
                    confirm_tb.setChecked(true);
                } else {
                    confirm_tb.setChecked(false);
                }
            }
        });
        allowspeakoutoftime_tb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                setFocus();
                if (b) {
                    allowspeakoutoftime_tb.setChecked(true);
                } else {
                    allowspeakoutoftime_tb.setChecked(false);
                }
            }
        });

    }


    /**
     * TAG is the request tag for the config request and url its endpoint path; both are used only
     * by loadRedPacketConfig.
     */
    private String TAG = "loadRedPacketConfig";
    private String url = "/api/wallet/GetGratuityConfig";

    /**
     * Runs only in create mode. Defaults become hints, not text, so getSubjectParams can tell an
     * untouched field (empty) from a typed value and fall back to defaultConfig. A default of 500
     * is shown as "5.00", since it is divided by 100 first.
     */
    private void loadRedPacketConfig() {
        netManager = new NetManager(this);
        netManager.get(TAG, url, new HashMap<String, String>(), new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                NetManager.JSONResult jr = new NetManager.JSONResult(response.body());
                JSONObject jo = jr.getJSONObject("GratuityConfig");
                defaultConfig = JSON.toJavaObject(jo, RedPacketDefaultConfig.class);
                if (defaultConfig != null) {
                    float money = defaultConfig.getRedPacketMoney() * 1.0f / 100f;
                    kaijiangjine_et.setHint(Util.fromatNumber(money, 2));
                    shijian_et.setHint(defaultConfig.getGrabStartDay() + "");
                    bili_tv.setHint(defaultConfig.getRedPacketPercent() + "");
                    setDayTip(defaultConfig.getGrabStartDay());
                }
            }
        });
    }

    /**
     * The config request is cancelled only when the activity is finishing, so a pause caused by
     * opening the picker or payment screens leaves it running.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (isFinishing() && null != netManager) {
            netManager.cancelAll();
        }
    }

    //把焦点移到标题提示上
    private void setFocus() {
        task_title_tip.setFocusable(true);
        task_title_tip.setFocusableInTouchMode(true);
        task_title_tip.requestFocus();
        task_title_tip.requestFocusFromTouch();
    }

    /**
     * Menu ids 0 and 1 become the yantao_direct_tb tag, which is later sent as isdirect; the
     * current tag preselects the matching row.
     */
    private void showYantaoleixingDialog() {
        String title = "会议类型";
        List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();
        menus.add(new DialogUtils.Menu(0, "共同"));
        menus.add(new DialogUtils.Menu(1, "分别"));
        int checkedItem = 0;
        if (yantao_direct_tb.getTag() != null) {
            checkedItem = (Integer) yantao_direct_tb.getTag();
        }
        DialogSingleChoice.getInstance(title, menus, checkedItem, new DialogSingleChoice.OnSubmitClickListener() {
            @Override
            public void onSubmitClick(DialogUtils.Menu obj) {
                yantao_direct_tb.setText(obj.name);
                yantao_direct_tb.setTag(obj.id);
            }
        }).show(getSupportFragmentManager(), "DialogSingleChoice");
    }

    /**
     * With p null the content starts empty and no attachments are passed; the value 23 for
     * "intent_from" is handed to ContentFragment unchanged. Replacing att_content_fl each time
     * means only the latest fragment is kept.
     */
    private void initContentFrgView(Param p) {
        Bundle attBundle = new Bundle();
        if (p == null) {
            attBundle.putString("content", "");
        } else {
            attBundle.putString("content", p.content);
        }
        if (p != null && p.attachments != null) {
            attBundle.putSerializable("atts", p.attachments);
        }

        attBundle.putInt("intent_from", 23);
        contentFrg = new ContentFragment();
        contentFrg.setArguments(attBundle);
        FragmentTransaction ft = fmanger.beginTransaction();
        ft.replace(R.id.att_content_fl, contentFrg);
        ft.commit();
    }

    /**
     * The red span starts at index 3, after 已输入, and ends 10 characters before the end, the length
     * of 个字(30个字以内). For 12 the text is 已输入12个字(30个字以内), length 15, so the span covers indices 3
     * to 5, the digits "12".
     */
    private void setNumberOfWords(int num) {
        SpannableString spanText = new SpannableString("已输入" + num + "个字(30个字以内)");
        spanText.setSpan(new ForegroundColorSpan(Color.RED), 3, spanText.length() - 10, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
        input_tip3_tv.setText(spanText);
    }

    /**
     * 裁剪图片
     */
    public void startPhotoZoom(Uri uri) {
        // The cropped image comes back on request code 3, which onActivityResult sends to
        // setPicToView; the aspect value 6 is passed to CropPicActivity as is.
        Intent i = new Intent(this, CropPicActivity.class);

        i.putExtra("uri", uri);
        i.putExtra("headerTitile", "会议封面");
        i.putExtra("INTENT_DEFAULT_ASPECT_RATIO_VALUESh", 6);
        startActivityForResult(i, 3);
    }

    /**
     * The delete button appears before the upload finishes, so the user can clear a cover still in
     * flight. Only a missing file skips the upload with no feedback. "modelId" and "userid" go
     * with the upload as form fields.
     */
    private void uploadFile(final File file) {
        if (file.exists()) {
            iv_delete_file.setVisibility(View.VISIBLE);
            final NetManager netManager = new NetManager(context);
            String url = "/Attachment/UploadFile";
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("modelId", "47");
            params.put("userid", iUserId + "");
            netManager.uploadFile(url, params, file, new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    try {
                        Log.i("", response.body());
                        NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                        int result = res.getResult();
                        if (result > 0) {
                            JSONArray array = res.getJSONArrayData("Data");
                            if (array != null && array.size() > 0) {
                                JSONObject object = array.getJSONObject(0);
                                // The stored cover URL is FilePath, FileId and FileExt joined,
                                // taken from the first returned item only. A failed upload
                                // clears the cover and imgURL, and checkParam blocks
                                // submitting while it is empty.
                                imgURL = object.getString("FilePath") + object.getString("FileId") + object.getString("FileExt");
                                return;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    deleteFengmianFile();
                    Toast.makeText(context, "封面上传失败，请重新上传！", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    deleteFengmianFile();
                    Toast.makeText(context, "封面上传失败，请重新上传！", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    //保存裁剪之后的图片数据
    private void setPicToView(Intent picdata) {
        Bundle extras = picdata.getExtras();
        if (extras != null) {
            File tempFile = new File(extras.getString("data") + "/temp.jpg");
            Bitmap bitmap;
            FileInputStream tempInput = null;
            try {
                tempInput = new FileInputStream(tempFile);
                bitmap = BitmapFactory.decodeStream(tempInput);
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
                return;
            } finally {
                if (tempInput != null) {
                    try {
                        tempInput.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            File file = new File(tempLocalFacePath);
            if (!file.exists()) {
                file.mkdirs();
            }
            try {
                FileOutputStream fileOutputStream = new FileOutputStream(file.getPath() + "/meetingimage.jpg");
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                // 关闭文件输出流
                fileOutputStream.close();
                System.out.println("saveBmp is here");
            } catch (Exception e) {
                e.printStackTrace();
            }
            iv_meeting_upload.setImageBitmap(bitmap);
            selectedPhotoBmp = bitmap;
            uploadFile(new File(file.getPath() + "/meetingimage.jpg"));
            //删除临时文件
            if (tempFile.exists()) {
                tempFile.delete();
            }
        }
    }

    /**
     * Resets the cover to its empty state; checkParam treats the empty imgURL as no cover and
     * blocks submission.
     */
    private void deleteFengmianFile() {
        imgURL = "";
        iv_delete_file.setVisibility(View.GONE);
        iv_meeting_upload.setImageDrawable(getResources().getDrawable(R.drawable.upload));
    }

    TextView tv_platformcost_tip;
    TextView tv_platformcost_content;
    TextView tv_platformcost;
    FrameLayout fl_fengmian;

    /**
     * 处理外部选择后的数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 2:
                    //拍照
                    File temp = new File(Environment.getExternalStorageDirectory() + "/meetingimage.jpg");

                    startPhotoZoom(Uri.fromFile(temp));
                    break;
                case 1:
                    if (data != null) {
                        startPhotoZoom(data.getData());
                    }
                    break;
                case 3:
                    //照片回调处理裁剪数据
                    if (data != null) {
                        setPicToView(data);
                    }
                    break;
                case 2000://支付成功
                    submitTask();
                    break;
            }

            // The picker returns a single id as a string, which is parsed into the Integer tag
            // that getSubjectParams reads as the type.
            if (requestCode == intent_type_requestCode) {
                isNotSaved = true;
                String ids = data.getStringExtra("ids");
                String names = data.getStringExtra("names");
                type_tv.setText(names);
                type_tv.setTag(Integer.parseInt(ids));
            } else if (requestCode == intent_company_requestCode) {
                // Joins the chosen departments into ids and names in the map's iteration order.
                // Departments 3 and 8 give the tag "3,8" and their two names joined by a comma. An
                // empty or missing map leaves the previous choice and both tags unchanged.
                HashMap<Integer, DepartmentTreeAdapter.DepartInfo> departInfoHashMap = (HashMap<Integer, DepartmentTreeAdapter.DepartInfo>) data.getSerializableExtra("departInfos");
                if (departInfoHashMap != null) {
                    StringBuffer sb = new StringBuffer();
                    StringBuffer sbs = new StringBuffer();
                    ArrayList<DepartmentTreeAdapter.DepartInfo> dis = new ArrayList<DepartmentTreeAdapter.DepartInfo>();
                    Set<Integer> keys = departInfoHashMap.keySet();
                    Iterator<Integer> it = keys.iterator();
                    while (it.hasNext()) {
                        DepartmentTreeAdapter.DepartInfo di = departInfoHashMap.get(it.next());
                        sb.append(di.departId).append(",");
                        sbs.append(di.departName).append(",");
                        dis.add(di);
                    }
                    if (sb.length() > 0) {
                        sb.setLength(sb.length() - 1);
                        sbs.setLength(sbs.length() - 1);
                        cyr_bm_tv.setText(sbs.toString());
                        cyr_bm_tv.setTag(sb.toString());
                        cyr_bm_tv.setTag(R.id.cyr_bm_tv, dis);
                    }
                }
            }

            // When data is null, as the camera path can return, the first call throws and the
            // catch skips the SMS step. A returned person list replaces the SMS defaults only
            // while the SMS box is checked.
            try {
                if (smsView != null) {
                    data.getStringExtra("selectTitle");
                    smsView.onActivityResult(requestCode, resultCode, data);
                    ArrayList<PersonInfo> users = data.getParcelableArrayListExtra("RESULT_PERSON_ARRAYLIST");
                    if (users != null && users.size() > 0) {
                        if (smsView.getIsChecked()) {
                            smsView.setDefaultUsers(users);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * type starts as TYPE_ADD and initViews switches it to TYPE_EDIT when requestInfo is present;
     * submitTask and its result dialog branch on it.
     */
    final static int TYPE_ADD = 0;
    final static int TYPE_EDIT = 1;

    int type = TYPE_ADD;

    JiaoLiuHuiSubmitHttpTask httpTask;
    /**
     * Keeps a second tap from starting another upload while one is running; it is set back to true
     * only from the result dialog's buttons.
     */
    boolean canSubmit = true;

    /**
     * "Add" creates a meeting and "EditExchangeMeetingInfo/" plus the meeting id edits one. The
     * params are gathered only when the task starts, so after payment the current form is sent. A
     * "success" or "error" result shows a dialog whose OK button broadcasts
     * ACTION_ASK_LIST_REFRESH and closes the screen. An empty result shows nothing.
     */
    private void submitTask() {
        String uri = "";
        if (type == TYPE_ADD) {
            uri = "Add";
        } else if (type == TYPE_EDIT) {
            uri = "EditExchangeMeetingInfo/" + requestInfo.getId();
        }
        if (canSubmit) {
            canSubmit = false;
            httpTask = new JiaoLiuHuiSubmitHttpTask(context, uri);
            httpTask.setOnFinishListener(new JiaoLiuHuiSubmitHttpTask.OnFinishListener() {
                @Override
                public void taskFinish(String result) {
                    if (!TextUtils.isEmpty(result)) {
                        String tip = "";
                        String t;
                        if (type == TYPE_ADD) {
                            t = "创建";
                        } else {
                            t = "修改";
                        }
                        if (result.equals("success")) {
                            if (noNeedToPay) {
                                tip = String.format("会议%s完成!", t);
                            } else {
                                tip = String.format("会议%s完成!", t);
                            }
                        } else if (result.equals("error")) {
                            tip = String.format("会议%s失败", t);
                        }
                        MingPianChiEnterDialog enterDialog = new MingPianChiEnterDialog(context, "确定", "", tip, false, true, new MingPianChiEnterDialog.OnEnterDialogButtonClickedListener() {
                            @Override
                            public void onOk() {
                                canSubmit = true;
                                Intent intent = new Intent();
                                intent = new Intent("ACTION_ASK_LIST_REFRESH");
                                sendBroadcast(intent);
                                finish();
                            }

                            @Override
                            public void onCancel() {
                                canSubmit = true;
                            }
                        });
                        enterDialog.setTitleCenter(true);
                        enterDialog.show();
                    }
                }
            });
            httpTask.upload(getSubjectParams());
        }
    }

    /**
     * Wires the format toggles, co-host toggle, cover actions, header buttons, category picker and
     * both time fields. Only the online toggle shows or hides the radio group. The offline toggle
     * changes only its own state.
     */
    private void initEvents() {
        ib_select_offline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ib_select_offline.isSelected()) {
                    ib_select_offline.setSelected(false);
                } else {
                    ib_select_offline.setSelected(true);
                }
            }
        });
        ib_select_online.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ib_select_online.isSelected()) {
                    ib_select_online.setSelected(false);
                    rg_online_form.setVisibility(View.GONE);
                } else {
                    ib_select_online.setSelected(true);
                    rg_online_form.setVisibility(View.VISIBLE);
                }
            }
        });
        ib_select_lianmai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setFocus();
                if (ib_select_lianmai.isSelected()) {
                    ib_select_lianmai.setSelected(false);
                    ll_lianmai_input.setVisibility(View.GONE);
                } else {
                    ib_select_lianmai.setSelected(true);
                    ll_lianmai_input.setVisibility(View.VISIBLE);
                }
            }
        });
        iv_meeting_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showModifyfaceDialog();
            }
        });
        iv_delete_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteFengmianFile();
            }
        });
        mHeader.getButtonPrev().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden with both flags while a view still has focus, then goBack
                // decides whether to confirm first.
                View focusView = getCurrentFocus();
                if (focusView != null) {
                    InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(getCurrentFocus()
                            .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    im.hideSoftInputFromWindow(getCurrentFocus()
                            .getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
                goBack();
            }
        });
        mHeader.getButtonNext().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After validation the personal version submits directly. Otherwise the fee is
                // recomputed first so noNeedToPay reflects the current times and users. A positive
                // modifyChargeAmount means part was paid already, and ToPay charges only the
                // difference. With 900 due and 750 paid, 150 is charged; ToPay(0) charges the full
                // chargeAmount.
                SubjectParams p = getSubjectParams();
                if (checkParam(p)) {
                    if (!PersonalConfig.getInstance().isPersonalVersion()) {
                        getchargeAmount();
                        if (noNeedToPay) {
                            submitTask();
                        } else {
                            if (modifyChargeAmount > 0) {
                                ToPay(modifyChargeAmount);
                            } else {
                                ToPay(0);
                            }

                        }

                    } else {
                        submitTask();
                    }

                }
            }
        });
        View.OnClickListener changeDateClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both time fields share this listener; showDatePicker tells them apart by the
                // clicked view's id.
                showDatePicker(v);
            }
        };
        type_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(JiaoLiuHuiNewActivity.this, SubjectTypesActivity.class);
                // The current category id tag is passed as "ids" so the picker can mark it; 0
                // means none.
                intent.putExtra("ids", (Integer) type_tv.getTag());
                startActivityForResult(intent, intent_type_requestCode);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
            }
        });
        finish_time.setOnClickListener(changeDateClickListener);
        starttime_tv.setOnClickListener(changeDateClickListener);
    }

    /**
     * The callback gets the row position, not the menu id: 0 takes a photo into meetingimage.jpg
     * in external storage (request code 2), 1 opens the gallery (request code 1), and the cancel
     * row does nothing. Failing to start either intent shows the same permission toast.
     */
    private void showModifyfaceDialog() {
        List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();
        menus.add(new DialogUtils.Menu(1, "拍照", R.color.title1, 0, 0, 0, 0, R.drawable.shape_radius_top));
        menus.add(new DialogUtils.Menu(2, "从相册选择", R.color.title1, 0, 0, 0, 0, R.drawable.shape_radius_bottom));
        menus.add(new DialogUtils.Menu(3, "取消", R.color.title1, 15, 10, 0, 0, R.drawable.shape_radius_single));
        DialogUtils.showPopupMenuFromBottom(this, menus, new DialogUtils.BottomPopupMenuEvent() {
            @Override
            public void onMenuClicked(int position, DialogUtils.Menu menu) {
                if (position == 0) {
                    try {
                        Intent intent;
                        //拍照
                        intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(new File(Environment
                                        .getExternalStorageDirectory(), "meetingimage.jpg")));
                        startActivityForResult(intent, 2);
                    } catch (Exception e) {
                        Toast.makeText(context, "无法打开摄像头，请检查是否开启手机权限！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                } else if (position == 1) {
                    try {
                        //相册选择
                        Intent intent;
                        intent = new Intent(Intent.ACTION_PICK, null);
                        intent.setDataAndType(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                "image/*");
                        startActivityForResult(intent, 1);
                    } catch (Exception e) {
                        Toast.makeText(context, "无法打开摄像头，请检查是否开启手机权限！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void showDatePicker(final View v) {
        Adapter00HourTo24Hour hourAdapter = Adapter00HourTo24Hour.getInstance();
        Calendar.getInstance();
        Calendar c = (Calendar) finish_time.getTag();
        if (c == null) {
            Adapter00HourTo24Hour.DefalutDateTime dtt = hourAdapter.getDefaultDateTime();
            Calendar calTime = dtt.calTime;
        }
        String title;
        //选择开始时间
        if (v.getId() == R.id.starttime_tv) {
            title = "选择开始时间";
        } else {
            title = "选择结束时间";
        }
        // The picked Calendar is kept as the field's tag for getchargeAmount, and its text form is
        // what getSubjectParams sends and checkParam parses; the fee is recomputed after every
        // pick.
        DialogSelectDateTime dialog = DialogSelectDateTime.getInstance(this, title, null, null, null, new DialogSelectTime.OnSubmitClickListener() {
            @Override
            public void onSubmitClick(Calendar cal) {
                isNotSaved = true;
                if (v.getId() == R.id.starttime_tv) {
                    starttime_tv.setTag(cal);
                    starttime_tv.setText(Util.DATE_FORMAT_DATE_TIME.format(cal.getTime()));
                } else {
                    finish_time.setTag(cal);
                    finish_time.setText(Util.DATE_FORMAT_DATE_TIME.format(cal.getTime()));
                }
                getchargeAmount();
            }
        });
        dialog.show();
    }

    /**
     * noNeedToPay is decided by getchargeAmount; chargeAmount is in hundredths of a yuan; isCharge
     * is 1 for the two video options; modifyChargeAmount is the amount already paid for the edited
     * meeting and stays 0 when creating.
     */
    boolean noNeedToPay = false;//不需要支付
    //收费金额，需要传给后台，可计算获得
    int chargeAmount;
    int isCharge;
    int modifyChargeAmount = 0;

    /**
     * 计算费用
     */
    private void getchargeAmount() {
        // Minutes stay 0 until both times carry a Calendar tag, so the fee is 0 before both are
        // picked.
        int minutes = 0;
        if (starttime_tv.getTag() != null && finish_time.getTag() != null) {
            minutes = Util.getMinutes((Calendar) starttime_tv.getTag(), (Calendar) finish_time.getTag());
        }
        // fee = minutes × attendees × platformCost, with attendees = leaders + participants. 30
        // minutes, 2 leaders, 3 participants and a cost of 5 give 30×5×5 = 750, shown as "7.5元"
        // with the detail " (0.05元*5人*30分钟)".
        int num = executorFrg.getUsers().size() + supervisionfrg.getUsers().size();
        chargeAmount = minutes * num * platformCost;
        //当且仅当是大会的时候
        if (meetingType != 1) {//普通会议或小会
            chargeAmount = 0;
            tv_platformcost.setText("" + (chargeAmount / 100f) + "元");
            tv_platformcost_content.setText(" (" + platformCost / 100f + "元*" + num + "人*" + minutes + "分钟" + ")");
            noNeedToPay = true;
        } else {
            tv_platformcost.setText("" + (chargeAmount / 100f) + "元");
            tv_platformcost_content.setText(" (" + platformCost / 100f + "元*" + num + "人*" + minutes + "分钟" + ")");
            // When editing a paid meeting the new fee is compared with what was paid. Equal needs
            // nothing. A higher fee shows the extra and requires payment: paid 750, now 900, tip
            // shows 1.5元 still due. A lower fee with isCharge 1 shows the refund and needs no
            // payment.
            if (modifyChargeAmount > 0) {//修改情况下是否需要支付
                String tip = "";
                if (chargeAmount == modifyChargeAmount) {
                    noNeedToPay = true;
                } else {
                    if (chargeAmount > modifyChargeAmount) {//多的是需要补的钱
                        int error = chargeAmount - modifyChargeAmount;
                        tip = String.format("其中已支付: %s元; 还需支付%s元)", (modifyChargeAmount / 100f) + "", (error / 100f) + "");
                        noNeedToPay = false;
                    } else if (chargeAmount < modifyChargeAmount) {//少的是需要退的钱
                        if (isCharge == 1) {
                            int error = modifyChargeAmount - chargeAmount;
                            tip = String.format("其中已支付: %s元; 需退还: %s元)", (modifyChargeAmount / 100f) + "", (error / 100f) + "");
                            noNeedToPay = true;
                        }
                    }
                }
                tv_platformcost_tip.setVisibility(View.VISIBLE);
                tv_platformcost_tip.setText(tip);
            } else {
                // Without a previous payment, payment is required exactly when the fee is
                // positive.
                if (chargeAmount > 0 && modifyChargeAmount > 0) {
                    noNeedToPay = false;
                } else if (chargeAmount > 0 && modifyChargeAmount == 0) {
                    noNeedToPay = false;
                } else {
                    noNeedToPay = true;
                }
            }
        }

    }

    /**
     * Reads every input into a new SubjectParams; the type and isdirect tags are cast to Integer,
     * so both must hold Integer values. Lines below pick meetingFormat, convert the red packet
     * input, and collect the attachment ids.
     */
    protected SubjectParams getSubjectParams() {
        SubjectParams sp = new SubjectParams();
        // 获取标题
        sp.title = mWorktaskTitle.getText().toString();
        sp.content = contentFrg.getTextContent();
        sp.type = (Integer) type_tv.getTag();
        sp.leaderUsers = executorFrg.getUsers();
        sp.canyuUsers = supervisionfrg.getUsers();

        sp.leaderUserids = getUserIds(sp.leaderUsers);
        sp.canyuUserids = getUserIds(sp.canyuUsers);

        sp.isdirect = (Integer) yantao_direct_tb.getTag();

        sp.starttime = starttime_tv.getText().toString();
        sp.endtime = finish_time.getText().toString();

        sp.isCharge = isCharge;
        sp.chargeAmount = chargeAmount;
        //连麦信息
        sp.isLianMai = ib_select_lianmai.isSelected();
        sp.lianMaiNum = et_lianmai.getText().toString();

        // Both toggles give 3, online alone 1, offline alone 2; with neither selected the default
        // 1 remains, but checkParam rejects that case before submitting.
        if (ib_select_online.isSelected() && ib_select_offline.isSelected()) {
            sp.meetingFormat = 3;//线上线下都有
        } else if (ib_select_online.isSelected()) {
            sp.meetingFormat = 1;//线上
        } else if (ib_select_offline.isSelected()) {
            sp.meetingFormat = 2;//线下
        }
        sp.meetingType = meetingType;
        sp.imgUrl = imgURL;
        String dids = "";
        if (cyr_bm_tv.getTag() != null) {
            dids = (String) cyr_bm_tv.getTag();
        }
        sp.departmentids = dids;

        // Typed red packet money is in yuan and becomes hundredths by rounding: "2.5" becomes 250.
        // An empty field takes the default only when defaultConfig was loaded, which happens only
        // in create mode.
        String jinE = kaijiangjine_et.getText().toString();
        String percent = bili_tv.getText().toString();
        String day = shijian_et.getText().toString();
        if (Util.isNullOrEmpty(jinE)) {
            if (defaultConfig != null) {
                sp.redPacketMoney = defaultConfig.getRedPacketMoney();
            }
        } else {
            sp.redPacketMoney = Math.round(Float.parseFloat(jinE) * 100);
        }
        if (defaultConfig != null) {
            sp.redPacketPercent = Util.isNullOrEmpty(percent) ? defaultConfig.getRedPacketPercent() : Integer.parseInt(percent);
            sp.rrabStartDay = Util.isNullOrEmpty(day) ? defaultConfig.getGrabStartDay() : Integer.parseInt(day);
        }
        // With the red packet switch off, money, percent and start day are all sent as 0, whatever
        // the inputs hold.
        if (!redpacket_tb.isChecked()) {
            sp.redPacketMoney = 0;
            sp.rrabStartDay = 0;
            sp.redPacketPercent = 0;
        }

        sp.isextend = isopen_tb.isChecked() ? 1 : 0;

        sp.isspeak = liexizhefayan_tb.isChecked() ? 1 : 0;
        sp.isconfirm = confirm_tb.isChecked() ? 1 : 0;
        sp.allowspeakoutoftime = allowspeakoutoftime_tb.isChecked() ? 1 : 0;

        ArrayList<String> upFilepath = new ArrayList<String>();
        StringBuffer sb = new StringBuffer();
        List<Attachment> mrecs = contentFrg.getAttachments();
        ArrayList<Attachment> atts = new ArrayList<Attachment>();
        // Attachments with id 0, which have no server id yet, are left out of both attids and
        // atts; the ids are comma-joined without a trailing comma.
        if (mrecs != null) {
            for (Attachment rec : mrecs) {
                if (rec.id != 0) {
                    sb.append(rec.id).append(",");
                    atts.add(rec);
                    if (rec.state == 3) {
                        upFilepath.add(rec.localPath);
                    }
                }
            }
        }
        String ret = "";
        if (sb.length() > 0) {
            ret = sb.substring(0, sb.length() - 1);
        }
        sp.attids = ret;
        sp.atts = atts;
        sp.canSendSms = smsView.canSendSms();
        sp.receivedSmsUserids = smsView.getUserIds();
        return sp;
    }

    /**
     * Joins the positive user ids with commas and skips ids of 0 or less. Users 5, 0 and 9 give
     * "5,9"; a null or empty list gives "".
     */
    public String getUserIds(List<PersonInfo> users) {
        String userids = "";
        StringBuffer sb = new StringBuffer();
        if (users != null) {
            for (PersonInfo info : users) {
                if (info.getUserId() > 0) {
                    sb.append(info.getUserId()).append(",");
                }
            }
        }
        if (sb.length() > 0) {
            userids = sb.substring(0, sb.length() - 1);
        }
        return userids;
    }

    /**
     * Checks run in a fixed order and the first failure shows its message and returns false. The
     * order is format, title, category, uploads in progress, cover, attendees, start, end, co-host
     * count, time order and SMS recipients.
     */
    private boolean checkParam(SubjectParams p) {
        if (!ib_select_online.isSelected() && !ib_select_offline.isSelected()) {
            DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "请选择会议形式");
            return false;
        }
        if (p.title == null || "".equals(p.title.trim())) {
            DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "请填写标题");
            return false;
        }
        if (p.type == 0) {
            DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "请选择分类");
            return false;
        }
        if (contentFrg.hasAttUploading()) {
            DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "有文件正在上传!");
            return false;
        }
        if (TextUtils.isEmpty(imgURL)) {
            String toast = "还没有上传封面!";
            DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, toast);
            return false;
        }

        // Only for a non-extended meeting: it needs at least one participant or one department.
        // Leaders alone don't satisfy this check even though the message names them.
        if (p.isextend != 1) {
            boolean f;
            if (p.canyuUsers == null || p.canyuUsers.size() <= 0) {
                f = true;
            } else {
                f = false;
            }
            boolean i;
            if (p.departmentids == null || p.departmentids.length() <= 0) {
                i = true;
            } else {
                i = false;
            }
            if (f && i) {
                String toast = "请选择参会者或参会领导";
                DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, toast);
                return false;
            }
        }

        if (Util.isNullOrEmpty(p.starttime)) {
            String toast = "请选择开始时间";
            DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, toast);
            return false;
        }
        if (Util.isNullOrEmpty(p.endtime)) {
            String toast = "请选择结束时间";
            DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, toast);
            return false;
        }
        // A co-host count above 3 is rejected; empty or non-numeric text fails to parse and the
        // check is skipped.
        try {
            int mma = Integer.parseInt(p.lianMaiNum);
            if (mma > 3) {
                String toast = "连麦人数最多3人";
                DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, toast);
                return false;
            }
        } catch (Exception e) {
        }
        //结束时间一定是要大于开始时间
        Date timestamp1;
        // Both times are parsed as "yyyy-MM-dd HH:mm"; an end equal to the start passes, and text
        // that fails to parse skips this check.
        Date timestamp2;
        SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            timestamp1 = timestampFormat.parse(p.starttime);
            timestamp2 = timestampFormat.parse(p.endtime);
            if (timestamp1.getTime() > timestamp2.getTime()) {
                String toast = "结束时间要大于开始时间";
                DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, toast);
                return false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // When SMS sending is on, at least one recipient must be chosen.
        if (p.canSendSms == 1) {
            if (Util.isNullOrEmpty(p.receivedSmsUserids)) {
                DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "请选择短信接收人!");
                return false;
            }
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * Without unsaved changes the screen closes at once. Otherwise a confirmation dialog appears.
     * Confirming closes the screen 200 ms later, posted on the header view.
     */
    private void goBack() {
        if (isNotSaved == false) {
            finish();
            overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
        } else {
            DialogTitleWithContent dialog = DialogTitleWithContent.getInstance("提示", "您有尚未保存的信息，确定要离开？", new DialogTitleWithContent.OnSubmitClickListener() {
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
            });
            dialog.show(getSupportFragmentManager(), "DialogFragmentChat");
        }
    }

    @Override
    public void onContentChange() {
        isNotSaved = true;
    }

    @Override
    public void onUsersChange(int userRole, List<PersonInfo> persons) {
        isNotSaved = true;
        getchargeAmount();
    }

    @Override
    public void onShow() {
        Util.hideSoftInputWindow(mContext, mWorktaskTitle);
        Util.hideSoftInputWindow(mContext, contentFrg.getContentEditText());
    }

    /**
     * money is the amount already paid; 0 asks for the full chargeAmount, otherwise only
     * chargeAmount minus money. The pay screen gets the title, the current time and
     * "canChangeMoney" false. Its OK result comes back as request code 2000, which submits the
     * form.
     */
    private void ToPay(int money) {
        Intent intent = new Intent();
        intent.putExtra("showInfo", true);
        intent.putExtra("name", getSubjectParams().title);
        //时间
        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String time = format.format(date);
        intent.putExtra("time", time);
        intent.putExtra("canChangeMoney", false);
        if (money == 0) {
            //金额
            intent.putExtra("money", chargeAmount);
        } else {
            intent.putExtra("money", chargeAmount - money);
        }
        //是否显示余额说明
        intent.putExtra("showQianbao", true);
        intent.setClass(context, MyPayActivity.class);
        startActivityForResult(intent, 2000);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
    }

    /**
     * Fills the form from the loaded Param in edit mode. The confirm and speak-out-of-time rows
     * are hidden when the first role-2 user is the current user. Participants and leaders go into
     * their fragments, and times are set both as text and as Calendar tags so the fee can be
     * computed.
     */
    private void initViewValues(Param p) {
        if (p != null) {
            zhuchiren_tv.setText(p.zhuchirenUsername);
            PersonInfo person = p.beiRequestUserInfo;
            List<PersonInfo> users = null;
            if (person != null) {
                users = new ArrayList<PersonInfo>();
                users.add(person);
            }
            if (person != null && person.getUserId() == iUserId) {
                confirm_rl.setVisibility(View.GONE);
                allowspeakoutoftime_rl.setVisibility(View.GONE);
            }
            if (p.joinUserPersons != null) {
                supervisionfrg.setUsers(p.joinUserPersons);
            }
            if (p.leaderUserPersons != null) {
                executorFrg.setUsers(p.leaderUserPersons);
            }
            try {
                finish_time.setText(p.endtime);
                starttime_tv.setText(p.starttime);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SubjectInfoImpl.SubjectType typetext = null;
            // In these editions the category name comes from the download info cached in shared
            // preferences; otherwise SubjectInfoImpl maps the id. When the preference map is
            // missing typetext stays null and the category label is left unchanged.
            if (mainType.isCorporateClub() || mainType.isJinpu_xueYuan() || mainType.isJinpu_qiyexinxiku() || mainType.isWeiLing()) {
                SharedPreferencesUtils sp = SharedPreferencesUtils.getInstance(this);
                HashMap<Integer, String> map = new HashMap<Integer, String>();
                HashMap<Integer, String> type_map = sp.getDownloadInfo(0);
                if (type_map != null) {
                    String val = type_map.get(p.type);
                    typetext = new SubjectInfoImpl.SubjectType(p.type, val, null);
                }
            } else {
                typetext = SubjectInfoImpl.getSubjectType(p.type);
            }
            if (typetext != null) {
                type_tv.setText(typetext.name);
                type_tv.setTag(typetext.value);
            }
            ArrayList<Attachment> atts = p.attachments;
            if (atts != null) {
                contentFrg.setAttachments(atts);
            }
            contentFrg.setTextContent(p.content);
            mWorktaskTitle.setText(p.title);
            // The counter is set from the restored title's length, 0 for a null title.
            setNumberOfWords(p.title != null ? p.title.length() : 0);
            yantao_direct_tb.setTag(p.isdirect);
            if (p.isdirect == 1) {
                yantao_direct_tb.setText("分别");
            } else {
                yantao_direct_tb.setText("共同");
            }

            //初始化开始时间，结束时间
            String start = p.starttime;
            String end = p.endtime;
            starttime_tv.setTag(Util.str2Calender(start));
            finish_time.setTag(Util.str2Calender(end));
            starttime_tv.setText(p.starttime);
            finish_time.setText(p.endtime);
            //加载图片

            ImageLoader.getInstance().displayImage(ImageFetcherFectory.HTTP_BASE + p.ImgUrl, iv_meeting_upload);

            //加载会议形式
            if (p.MeetingFormat == 3) {
                ib_select_online.setSelected(true);
                ib_select_offline.setSelected(true);
            } else if (p.MeetingFormat == 2) {
                ib_select_online.setSelected(false);
                ib_select_offline.setSelected(true);
            } else if (p.MeetingFormat == 1) {
                ib_select_online.setSelected(true);
                ib_select_offline.setSelected(false);
            }

            // Checking a radio button here fires its listener, which sets isCharge, isVideo and
            // meetingType and recomputes the fee while modifyChargeAmount is still 0. The lines
            // after it then overwrite the fee text with the stored charge and record
            // modifyChargeAmount for later recalculations. The radio group becomes visible again
            // whenever the online toggle is selected.
            p.MeetingType = requestInfo.MeetingType;
            if (ib_select_online.isSelected()) {
                rg_online_form.setVisibility(View.VISIBLE);
                if (p.MeetingType == 1) {
                    rg_online_form.check(R.id.rb_big);
                    rl_lianmai.setVisibility(View.VISIBLE);
                } else if (p.MeetingType == 2) {
                    rg_online_form.check(R.id.rb_little);
                } else if (p.MeetingType == 4) {
                    rg_online_form.check(R.id.rb_notvideo);
                }
            }
            tv_platformcost.setText((p.ChargeAmount / 100f) + "元");
            modifyChargeAmount = p.ChargeAmount;
            meetingType = p.MeetingType;

            if (p.IsLianMai) {
                ib_select_lianmai.setSelected(true);
                ll_lianmai_input.setVisibility(View.VISIBLE);
            } else {
                ib_select_lianmai.setSelected(false);
            }
            // A co-host count of 0 or less is shown as "0".
            if (p.LianMaiNum > 0) {
                et_lianmai.setText(p.LianMaiNum + "");
            } else {
                et_lianmai.setText("0");
            }
            //个人版隐藏连麦和收费提示
            if (PersonalConfig.getInstance().isPersonalVersion()) {
                rl_lianmai.setVisibility(View.GONE);
                tv_money_tip.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Copies id, avatar, name, sex and sort from a database user into the PersonInfo shape the
     * user fragments expect.
     */
    private PersonInfo convertoPersonInfo(UserInfoImpl user) {
        PersonInfo pi = new PersonInfo();
        pi.setUserId(user.getUserId());
        pi.setAvator(user.getAvatar());
        pi.setUserName(user.getUserName());
        pi.setSex(user.getSex());
        pi.setSort(user.getSort());
        return pi;
    }

    /**
     * Reads the edited meeting's users, dates and attachments off the UI thread, then fills the
     * form in onPostExecute. The content fragment is created before initViewValues runs, because
     * that method writes text and attachments into contentFrg.
     */
    class LoadBaseInfoTask extends AsyncTask<String, Void, Param> {

        @Override
        protected void onPostExecute(Param result) {
            if (result != null) {
                initContentFrgView(result);
                initViewValues(result);
            }
            super.onPostExecute(result);
        }

        @Override
        protected Param doInBackground(String... params) {
            IUserProvider userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
            Param p = new Param();
            ArrayList<PersonInfo> uts = new ArrayList<PersonInfo>();


            if (requestInfo != null) {
                // getUsers() is keyed by role: 2 yields only its first user, kept as
                // beiRequestUserInfo, 3 the participants and 4 the leaders. Each id is looked up
                // in the local user database.
                if (requestInfo.getUsers().get(2) != null && ((List) requestInfo.getUsers().get(2)).size() != 0) {
                    // 取第一个用户
                    int userId = ((SubjectUserInfoImpl) ((List) requestInfo.getUsers().get(2)).get(0)).getUserid();
                    UserInfoImpl uii = userProvider.getUserById(userId);
                    uts.add(convertoPersonInfo(uii));
                    p.beiRequestUserInfo = uts.get(0);
                    p.beiRequestUserid = p.beiRequestUserInfo.getUserId();
                }
                ArrayList<PersonInfo> joinusers = new ArrayList<PersonInfo>();
                if (requestInfo.getUsers().get(3) != null) {
                    for (int i = 0; i < ((List) requestInfo.getUsers().get(3)).size(); i++) {
                        int userId = ((SubjectUserInfoImpl) ((List) requestInfo.getUsers().get(3)).get(i)).getUserid();
                        UserInfoImpl uii = userProvider.getUserById(userId);
                        joinusers.add(convertoPersonInfo(uii));
                    }
                }
                p.joinUserPersons = joinusers;
                ArrayList<PersonInfo> leaderusers = new ArrayList<PersonInfo>();
                if (requestInfo.getUsers().get(4) != null) {
                    for (int i = 0; i < ((List) requestInfo.getUsers().get(4)).size(); i++) {
                        int userId = ((SubjectUserInfoImpl) ((List) requestInfo.getUsers().get(4)).get(i)).getUserid();
                        UserInfoImpl uii = userProvider.getUserById(userId);
                        leaderusers.add(convertoPersonInfo(uii));
                    }
                }
                p.leaderUserPersons = leaderusers;
                SimpleDateFormat sdf = TaskTimeUtil.getYYYYMMDDHHMMFormat();
                // A finish date that fails to parse only prints the error, so lastOverTime keeps
                // the current time.
                if (requestInfo.getFinishDate() != null) {
                    Calendar c1 = Calendar.getInstance();
                    try {
                        c1.setTime(sdf.parse(requestInfo.getFinishDate()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    p.lastOverTime = c1;
                }
                p.content = requestInfo.getContent();
                p.title = requestInfo.getTitle();
                p.attIds = requestInfo.getAttachmentIds();
                p.type = requestInfo.getType();
                p.partakedepartid = requestInfo.getPartakedepartid();
                p.launchdepartid = requestInfo.getLaunchdepartid();
                p.isdirect = requestInfo.isdirect;
                p.starttime = requestInfo.starttime;
                p.endtime = requestInfo.endtime;
                p.departmentids = requestInfo.joinuserdepartids;
                p.ImgUrl = requestInfo.ImgUrl;
                p.MeetingType = requestInfo.MeetingType;
                p.MeetingFormat = requestInfo.MeetingFormat;
                p.ChargeAmount = requestInfo.ChargeAmount;
                p.IsLianMai = requestInfo.IsLianMai;
                // imgURL is written from this background thread so the existing cover counts as
                // uploaded.
                imgURL = requestInfo.ImgUrl;
                p.LianMaiNum = requestInfo.LianMaiNum;
                UserInfoImpl iuii = userProvider.getUserById(iUserId);
                p.zhuchirenUsername = iuii.getUserName();
                XmppManager xm = XmppManager.getInstance();
                XMPPConnection conn = xm.getConnection();
                // Remote attachments are fetched over the XMPP connection first, then read back
                // from local storage into p.attachments.
                LoadAttachments.loadRemoteAtts(null, conn, p.attIds, 3);
                ArrayList<Attachment> atts = (ArrayList) LoadAttachments.loadLocalAtts(p.attIds);
                p.attachments = atts;
            }
            return p;
        }
    }

    /**
     * Carrier passed from LoadBaseInfoTask to the UI thread; the capitalised fields mirror
     * requestInfo's field names, and ChargeAmount is in hundredths of a yuan.
     */
    public static class Param implements Serializable {

        private static final long serialVersionUID = 1L;

        public String attIds;
        public Calendar lastOverTime;
        public boolean isRestoreFromCache;
        public ArrayList<PersonInfo> joinUserPersons, leaderUserPersons;
        public PersonInfo beiRequestUserInfo;
        public int beiRequestUserid;
        public String joinUserIds;
        public String departmentids;
        /**
         * 附件预览
         */
        public ArrayList<Attachment> attachments;
        public String[] uploadFilePaths;
        public String content;
        public int type;
        public String title;
        public int launchdepartid;
        public int partakedepartid;
        public String warnUserId;
        public int isdirect;
        public String starttime;
        public String endtime;
        public String zhuchirenUsername;
        public String ImgUrl;
        public int MeetingFormat;
        public int MeetingType;
        //收费金额
        public int ChargeAmount;
        public boolean IsLianMai;
        public int LianMaiNum;


    }

    /**
     * Submits the form as an XMPP IQ of type SET instead of over HTTP. doInBackground returns
     * "success" when a non-error reply arrives within the packet reply timeout. Otherwise it
     * returns null and keeps the error message of an error reply.
     */
    class SubmitRequestTask extends AsyncTask<String, Void, String> {

        private CProgressDialog dialog;

        private SubjectParams param;


        public SubmitRequestTask(SubjectParams param) {
            this.param = param;
        }

        @Override
        protected void onPreExecute() {

            dialog = new CProgressDialog(JiaoLiuHuiNewActivity.this, collector);
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            // On success it waits one second, then broadcasts ACTION_REFRESH_REQUEST_STATE when
            // editing or ACTION_ASK_LIST_REFRESH when creating, and closes the screen. On failure
            // the server's message replaces 提交失败 when one was received.
            dialog.dismiss();
            if (result != null) {
                DialogUtils.showTips(JiaoLiuHuiNewActivity.this.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "提交成功");
                JiaoLiuHuiNewActivity.this.mHeader.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = null;
                        if (JiaoLiuHuiNewActivity.this.requestInfo != null) {
                            intent = new Intent("ACTION_REFRESH_REQUEST_STATE");
                        } else {
                            intent = new Intent("ACTION_ASK_LIST_REFRESH");
                        }
                        JiaoLiuHuiNewActivity.this.sendBroadcast(intent);
                        JiaoLiuHuiNewActivity.this.finish();
                    }
                }, 1000);
            } else {
                String msg = "提交失败";
                if (errormsg != null) {
                    msg = errormsg;
                }
                DialogUtils.showTips(JiaoLiuHuiNewActivity.this.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, msg);
            }
            super.onPostExecute(result);
        }

        private String errormsg;
        private PacketCollector collector;

        @Override
        protected String doInBackground(String... params) {
            SimpleDateFormat sdf = TaskTimeUtil.getYYYYMMDDHHMMFormat();

            XmppManager xm = XmppManager.getInstance();
            xm.xmppPreExecute(new XmppManager.XmppParams());
            if (xm.isAuthenticated() && xm.isConnected()) {
                XMPPConnection conn = xm.getConnection();
                ExchangeMeetingPacket packet = new ExchangeMeetingPacket();
                packet.setType(IQ.IqType.SET);
                // The collector only accepts replies with this packet's id, so other IQ traffic on
                // the shared connection isn't taken for the answer.
                collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));

                ExchangeMeetingsInfo requests = new ExchangeMeetingsInfo();

                ExchangeMeetingInfo request = new ExchangeMeetingInfo();
                request.setTitle(param.title);
                request.setContent(param.content);
                request.isdirect = param.isdirect;
                // The form's times lack seconds, so ":00" is appended to both before sending.
                request.starttime = param.starttime + ":00";
                request.endtime = param.endtime + ":00";
                request.redpacketmoney = param.redPacketMoney;
                request.redpacketpercent = param.redPacketPercent;
                request.grabstartday = param.rrabStartDay;
                request.needconfirm = param.isconfirm;
                request.allowspeakoutoftime = param.allowspeakoutoftime;
                if (redpacket_tb != null) {
                    request.isopenredpacket = redpacket_tb.isChecked() ? 1 : 0;
                }
                request.setType(param.type);
                request.setAttachmentIds(param.attids);
                request.setJoinuserid(param.canyuUserids);
                request.joinleaderuserids = param.leaderUserids;
                request.joinuserdepartids = param.departmentids;
                // When editing, the meeting id and its existing summary and summary attachments
                // are sent back unchanged with the new values.
                if (requestInfo != null) {
                    request.setId(requestInfo.getId());
                }
                request.isextend = param.isextend;
                request.expiryday = param.expiryday;
                request.isspeak = param.isspeak;
                request.smalltitle = param.smalltitle;

                if (requestInfo != null) {
                    request.setSummarizeattids(requestInfo.getSummarizeattids());
                    request.setSummarize(requestInfo.getSummarize());
                }
                request.smsreminduserids = param.receivedSmsUserids;
                request.smsremindreplyer = param.canSendSms;
                requests.addRequest(request);
                packet.addItem(requests);
                IQ response = null;
                // The collector is cancelled in finally, on both success and failure, so it stops
                // gathering packets once the wait is over.
                try {
                    conn.sendPacket(packet);
                    response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (collector != null) {
                        collector.cancel();
                    }
                }
                if (response != null && response.getType() != IQ.IqType.ERROR) {
                    Log.d("RequestPacket", response.toXML());
                    return "success";
                } else {
                    if (response != null) {
                        errormsg = response.getError().getMessage();
                    }
                }
            }
            return null;
        }


    }
}
