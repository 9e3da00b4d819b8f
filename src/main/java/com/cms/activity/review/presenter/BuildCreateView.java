/*
 * Builds an approval-request form at runtime from a list of field descriptors and then submits it.
 * initMain inflates one row per field type into the given ViewGroup and wraps each repeatable
 * detail group in its own container. It then adds a shared section for attachments, voice, video,
 * photos, project, approvers and copy recipients. Each value view takes its field's detailnum as
 * view id, and upload later finds, validates and collects values by those ids before sending
 * reviewFlowinfo through StartApprovalRestImp. Pickers start via startActivityForResult on the
 * context, so it must be an Activity; EditData stores their results, and editFieldsData keeps
 * fields and sort numbers in step as detail groups are added or removed.
 */
package com.cms.activity.review.presenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.cynelin.cms.ffmpegrecord.FFmpegRecordActivity;

import com.cms.activity.FileListActivity;
import com.cms.activity.MultitreeActivity;
import com.cms.activity.R;
import com.cms.activity.SelectUserNewActivity;
import com.cms.activity.fragment.ContentFragment;
import com.cms.activity.review.adapter.PublicViewWithGridviewAdapter;
import com.cms.activity.review.model.IResSouceData;
import com.cms.activity.review.model.IStartApprovalRest;
import com.cms.activity.review.model.ObjectClone;
import com.cms.activity.review.model.StartApprovalRestImp;
import com.cms.activity.sea.SeaHobbyActivity;
import com.cms.adapter.PersonInfo;
import com.cms.apppersonal.PersonalConfig;
import com.cms.attachment.AttLocalPath;
import com.cms.attachment.VoiceRecordManager;
import com.cms.base.filemanager.FileManagerActivity;
import com.cms.base.imgmanager.ImageManagerActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.common.DepartHeadUsers;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.TimeTip;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.db.model.enums.UserLevel;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.MyApplyWorkDatilField;
import com.cms.xmpp.packet.model.MyApplyWorkDetailInfo;
import com.cms.xmpp.packet.model.ReviewFlowinfo;
import com.cms.xmpp.packet.model.ReviewFlowinfoSteps;
import com.cms.xmpp.packet.model.TaskProjectInfo;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * All state below belongs to a single form and is shared by view building, voice recording and
 * submission.
 */
public class BuildCreateView implements IBuildCreateView<MyApplyWorkDatilField> {
    /**
     * Working copy of the descriptors that upload walks. It grows and shrinks through
     * editFieldsData as detail groups are added or deleted. addAll copies only references, so the
     * caller's list itself is not modified, but the field objects are shared with it.
     */
    private List<MyApplyWorkDatilField> fields = new ArrayList<MyApplyWorkDatilField>();
    /**
     * Rebuilt on every upload. It receives only fields whose worktitle is empty, because a field
     * with a worktitle supplies the request title instead of a field value.
     */
    private List<MyApplyWorkDatilField> fin_list = new ArrayList<MyApplyWorkDatilField>();
    /**
     * Every init method overwrites these, so they always point at the last view built. Click
     * handlers re-find their own view by id instead of trusting these fields.
     */
    private TextView tv_title, tv_value_readonly, tv_value_readonly_sec;
    private EditText tv_value;
    private String title;
    /**
     * Holds only the required flag of the field built most recently.
     */
    private int isrequired = 0;
    private Context context;
    /**
     * DEFAULTNUM offsets the id of the second date in a range: detailnum 7 gives ids 7 and 1007.
     * DEFAULTTEMP offsets detail container ids and the child detailnums of cloned groups.
     * DEFAULTFILE, DEFAULTAPPROVAL and DEFAULTCOPY are request codes passed to
     * startActivityForResult.
     */
    public static final int DEFAULTNUM = 1000, DEFAULTTEMP = 2000, DEFAULTFILE = 3000, DEFAULTAPPROVAL = 4000, DEFAULTCOPY = 5000;
    public static final int intent_video_request_code = 111;// 视频(拍照或从SD卡选取)请求代码
    public static final int intent_file_request_code = 112;// 文件管理器请求代码
    public static final int intent_file_image_request_code = 113;// 图片管理器请求代码
    public final static int intent_photo_request_code = 114;// 相册返回
    public final static int intent_take_photo_request_code = 115;// 拍照返回
    /**
     * The request object being filled in. EditData and upload both mutate it before it is sent.
     */
    public ReviewFlowinfo reviewFlowinfo;
    /**
     * Mirrors the SMS checkbox. upload sets SmsRemindFlowStepsUser to 1 only when this is true and
     * never sets it back to 0.
     */
    public boolean selectCbSms = false;
    /**
     * Set by EditData case 4 and copied into reviewFlowinfo at upload, together with categoryid.
     */
    public String projectid;
    public int categoryid;// 项目类别ID
    private PopupWindow popup;
    private TextView upload_btn;
    private TextView cancel_btn;
    /**
     * A single cached toast, so repeated validation messages replace each other instead of queuing
     * up.
     */
    private Toast mToast;
    /**
     * Matched against getType() in initMain and initDetailView. A type with no matching case
     * produces no view, and describe is handled only at the top level, not inside detail groups.
     */
    public static final String VIEW_INPUT = "input", VIEW_TEXTAREA = "textarea", VIEW_SELECT = "select", VIEW_CHECKBOX = "checkbox",
            VIEW_RADIO = "radio", VIEW_TIME = "time", VIEW_DETAIL = "detail",
            VIEW_MONEY = "money", VIEW_DATARANGE = "datarange", VIEW_DESCRIBE = "describe";
    private AddFileListener mAddFileListener;

    /**
     * The context is cast to Activity throughout, so it must be an Activity.
     */
    public BuildCreateView(Context context, List<MyApplyWorkDatilField> fields, ReviewFlowinfo info) {
        this.context = context;
        this.fields.addAll(fields);
        reviewFlowinfo = info;
    }

    /**
     * Registers the receiver for finished voice recordings. Without a listener, a successful
     * recording is not passed on.
     */
    public void AddFileListener(AddFileListener listener) {
        this.mAddFileListener = listener;
    }

    /**
     * 添加文件监听器接口
     *
     */
    public interface AddFileListener {
        /**
         * Called with the file path, a type code (1 for voice in this class) and the recorded
         * length.
         */
        void addFile(String path, int fileType, long timeLength);
    }

    public ArrayList<TaskProjectInfo> projectInfos = new ArrayList<TaskProjectInfo>();

    /**
     * 初始化数据
     *
     */
    @Override
    public void initMain(ViewGroup viewGroup, List<MyApplyWorkDatilField> mlist) {
        // Views are appended in list order, so the form layout follows the order of mlist. upload,
        // however, walks the fields list copied in the constructor.
        for (MyApplyWorkDatilField member : mlist) {
            String type = member.getType();
            // The string switch needs a non-null type; a null getType() throws
            // NullPointerException.
            switch (type) {
                case VIEW_INPUT://input view
                    initInputView(viewGroup, member);
                    break;
                case VIEW_TEXTAREA://textarea view
                    initTextareaView(viewGroup, member);
                    break;
                case VIEW_SELECT://select view
                    initSelectView(viewGroup, member);
                    break;
                case VIEW_RADIO:
                    initSelectView(viewGroup, member);
                    break;
                case VIEW_CHECKBOX:
                    initCheckBoxView(viewGroup, member);
                    break;
                case VIEW_TIME:
                    initTimeView(viewGroup, member);
                    break;
                case VIEW_MONEY:
                    initMoneyView(viewGroup, member);
                    break;
                case VIEW_DATARANGE:
                    initDataRangeView(viewGroup, member);
                    break;
                case VIEW_DESCRIBE:
                    initDescibeView(viewGroup, member);
                    break;
                case VIEW_DETAIL:
                    // Each detail group gets its own vertical container, so the add and delete
                    // handlers in initDetailView insert and remove views only inside that
                    // container.
                    LinearLayout newLayout = new LinearLayout(context);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    newLayout.setOrientation(LinearLayout.VERTICAL);
                    viewGroup.addView(newLayout);
                    initDetailView(newLayout, member);
                    break;
            }
        }
        // The shared section is always added after every field row.
        initPublicView(viewGroup);
        initButton(viewGroup);
    }

    /**
     * 初始化描述part
     *
     */
    @Override
    public void initDescibeView(ViewGroup vg, MyApplyWorkDatilField member) {
        // Read-only explanation row. It keeps the layout's own id and gets no detailnum id, so
        // upload never reads a value from it.
        LinearLayout mlinear = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_describe_view, null);
        tv_title = (TextView) mlinear.findViewById(R.id.input_tv_title);
        title = member.getTitle();
        tv_title.setText(title);
        ImageView img = (ImageView) mlinear.findViewById(R.id.img);
        img.setImageResource(member.getIcon());
        TextView tv_value = (TextView) mlinear.findViewById(R.id.input_et_value);
        tv_value.setTag(member);
        if (!Util.isNullOrEmpty(member.getDescribe())) {
            // Shows the description with a fixed prefix only when one exists; otherwise the
            // layout's default text stays.
            tv_value.setText("说明:" + member.getDescribe());
        }
        vg.addView(mlinear);
    }


    /**
     * 初始化input part
     *
     */
    @Override
    public void initInputView(ViewGroup vg, MyApplyWorkDatilField member) {
        // Plain text row. The EditText id is the field's detailnum, which is the key upload uses
        // to read the value back.
        LinearLayout mlinear = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_input_view, null);
        tv_title = (TextView) mlinear.findViewById(R.id.input_tv_title);
        title = member.getTitle();
        isrequired = member.getIsrequired();
        tv_title.setText(title);
        PubFunction.requiredState(context, isrequired, tv_title);
        tv_value = (EditText) mlinear.findViewById(R.id.input_et_value);
        tv_value.setHint("请输入" + title);
        tv_value.setTag(member);
        // View ids must be unique across the whole form, because upload's findViewById returns the
        // first view with a given id.
        tv_value.setId(member.getDetailnum());
        // Prefills from worktitle. During upload, a field with a worktitle is kept out of fin_list
        // and its value becomes the request title.
        if (!Util.isNullOrEmpty(member.getWorktitle())) {
            tv_value.setText(member.getWorktitle());
        }
        vg.addView(mlinear);
    }

    /**
     * 初始化金额view
     *
     */
    @Override
    public void initMoneyView(ViewGroup vg, MyApplyWorkDatilField member) {
        // Same row as initInputView, without the worktitle prefill, and with a numeric keyboard.
        LinearLayout mlinear = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_input_view, null);
        tv_title = (TextView) mlinear.findViewById(R.id.input_tv_title);
        title = member.getTitle();
        isrequired = member.getIsrequired();
        tv_title.setText(title);
        PubFunction.requiredState(context, isrequired, tv_title);
        tv_value = (EditText) mlinear.findViewById(R.id.input_et_value);
        tv_value.setHint("请输入" + title);
        tv_value.setTag(member);
        tv_value.setId(member.getDetailnum());
        // Allows digits with a decimal point. TYPE_NUMBER_FLAG_SIGNED is not set, so a minus sign
        // is not offered.
        tv_value.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        vg.addView(mlinear);
    }


    /**
     * 初始化textarea part
     *
     */
    @Override
    public void initTextareaView(ViewGroup vg, MyApplyWorkDatilField member) {
        // Multi-line row with its own layout ids. Like the money row, it does not prefill from
        // worktitle.
        LinearLayout mlinear = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_textarea_view, null);
        tv_title = (TextView) mlinear.findViewById(R.id.tarea_tv_title);
        title = member.getTitle();
        isrequired = member.getIsrequired();
        tv_title.setText(title);
        PubFunction.requiredState(context, isrequired, tv_title);
        tv_value = (EditText) mlinear.findViewById(R.id.tarea_et_value);
        tv_value.setHint("请输入" + title);
        tv_value.setTag(member);
        tv_value.setId(member.getDetailnum());
        vg.addView(mlinear);
    }

    /**
     * 初始化select part
     *
     */
    @Override
    public void initSelectView(ViewGroup vg, MyApplyWorkDatilField member) {
        // Used for both select and radio types: a read-only value view that opens a menu chooser
        // when tapped.
        final LinearLayout mlinear = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_select_view, null);
        LinearLayout child_linear = (LinearLayout) mlinear.findViewById(R.id.linear_select);
        tv_title = (TextView) mlinear.findViewById(R.id.select_tv_title);
        // The final local copy of the title shadows the shared field so the click handler keeps
        // this row's title.
        final String title = member.getTitle();
        tv_title.setText(title);
        PubFunction.requiredState(context, member.getIsrequired(), tv_title);
        final int id = member.getDetailnum();
        tv_value_readonly = (TextView) mlinear.findViewById(R.id.select_tv_value);
        tv_value_readonly.setTag(member);
        tv_value_readonly.setId(id);
        final List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();
        if (member.getOptions() != null) {
            // The regex "[|]" matches a literal pipe, since a bare "|" would be an empty
            // alternation. For example, "A|B|C" yields menus 0:A, 1:B and 2:C. With null options
            // the menu list stays empty.
            String[] arr_menu = member.getOptions().split("[|]");
            for (int i = 0; i < arr_menu.length; i++) {
                menus.add(new DialogUtils.Menu(i, arr_menu[i]));
            }
        }
        child_linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menus != null) {
                    // The shared tv_value_readonly may point at another row by now, so this row's
                    // view is looked up by id inside its own layout before the chooser writes into
                    // it.
                    tv_value_readonly = (TextView) mlinear.findViewById(id);
                    PubFunction.setSelectMenus(context, tv_value_readonly, menus, title);
                }
            }
        });
        vg.addView(mlinear);
    }

    /**
     * 初始化check  box part
     *
     */
    @Override
    public void initCheckBoxView(ViewGroup vg, MyApplyWorkDatilField member) {
        // Multi-choice row. The chosen values are stored as comma-separated text in the value
        // view.
        final LinearLayout mlinear = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_checkbox_view, null);
        LinearLayout child_linear = (LinearLayout) mlinear.findViewById(R.id.linear_select);
        tv_title = (TextView) mlinear.findViewById(R.id.select_tv_title);
        final String title = member.getTitle();
        tv_title.setText(title);
        PubFunction.requiredState(context, member.getIsrequired(), tv_title);
        final int id = member.getDetailnum();
        tv_value_readonly = (TextView) mlinear.findViewById(R.id.select_tv_value);
        tv_value_readonly.setTag(member);
        tv_value_readonly.setId(id);
        final String options = member.getOptions();

        child_linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_value_readonly = (TextView) mlinear.findViewById(id);
                // The current text becomes the preselected list: "a,b" gives ["a","b"]. The empty
                // check matters because "".split(",") returns one empty string, which would appear
                // as a blank choice.
                String value = tv_value_readonly.getText().toString();
                ArrayList<String> hobbyList = new ArrayList<String>();
                if (!value.equals("")) {
                    String[] val = value.split(",");
                    hobbyList = new ArrayList<String>(Arrays.asList(val));
                }
                Intent intent = new Intent(context, SeaHobbyActivity.class);
                intent.putExtra("isCustom", true);
                intent.putExtra("title", title);
                intent.putExtra("typeArr", options);
                intent.putExtra("hobbys", hobbyList);
                ((Activity) context).startActivityForResult(intent, id);
            }
        });
        vg.addView(mlinear);
    }

    /**
     * 初始化时间 part
     *
     */
    @Override
    public void initTimeView(ViewGroup vg, MyApplyWorkDatilField member) {
        // Date row. Tapping it opens a date picker that writes the chosen value into the row's
        // read-only view.
        final LinearLayout mlinear = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_time_view, null);
        LinearLayout child_linear = (LinearLayout) mlinear.findViewById(R.id.linear_select);
        tv_title = (TextView) mlinear.findViewById(R.id.select_tv_title);
        final String title = member.getTitle();
        tv_title.setText(title);
        PubFunction.requiredState(context, member.getIsrequired(), tv_title);
        final int id = member.getDetailnum();
        tv_value_readonly = (TextView) mlinear.findViewById(R.id.select_tv_value);
        tv_value_readonly.setTag(member);
        tv_value_readonly.setId(id);
        child_linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_value_readonly = (TextView) mlinear.findViewById(id);
                PubFunction.showDatePicker(context, tv_value_readonly, title);
            }
        });
        vg.addView(mlinear);
    }

    /**
     * 初始化日期范围 part
     *
     */
    @Override
    public void initDataRangeView(ViewGroup vg, MyApplyWorkDatilField member) {
        // Range row with two read-only dates. Only the first carries the field tag; upload reaches
        // the second through its id, detailnum + DEFAULTNUM.
        final RelativeLayout mlinear = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_datarange_view, null);
        LinearLayout child_linear = (LinearLayout) mlinear.findViewById(R.id.linear_select);
        LinearLayout child_linear2 = (LinearLayout) mlinear.findViewById(R.id.linear_select2);
        tv_value_readonly = (TextView) mlinear.findViewById(R.id.select_tv_value);
        tv_value_readonly_sec = (TextView) mlinear.findViewById(R.id.select_tv_value2);
        tv_title = (TextView) mlinear.findViewById(R.id.select_tv_title);
        final String title = member.getTitle();
        tv_title.setText(title);
        PubFunction.requiredState(context, member.getIsrequired(), tv_title);
        final int id = member.getDetailnum();
        tv_value_readonly = (TextView) mlinear.findViewById(R.id.select_tv_value);
        tv_value_readonly.setTag(member);
        tv_value_readonly.setId(id);
        // For detailnum 7 the start view has id 7 and the end view id 1007. A detailnum of
        // DEFAULTNUM or more could collide with another row's end id.
        tv_value_readonly_sec.setId(id + DEFAULTNUM);
        child_linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_value_readonly = (TextView) mlinear.findViewById(id);
                PubFunction.showDatePicker(context, tv_value_readonly, title);
            }
        });

        child_linear2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_value_readonly_sec = (TextView) mlinear.findViewById(id + DEFAULTNUM);
                PubFunction.showDatePicker(context, tv_value_readonly_sec, title);
            }
        });
        vg.addView(mlinear);
    }

    /**
     * 初始化明细 part
     *
     */
    @Override
    public void initDetailView(ViewGroup vg, MyApplyWorkDatilField member) {
        // Builds one repeatable group with its children and places an add button below it. Final
        // copies of vg and member are kept for the click handlers.
        final ViewGroup vgs = vg;
        final MyApplyWorkDatilField field = member;
        final LinearLayout mlinear = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_detail_view, null);
        // Container id is detailnum + DEFAULTTEMP, for example 5 becomes 2005. The delete handler
        // finds the group to remove by this id.
        mlinear.setId(member.getDetailnum() + DEFAULTTEMP);//根据项明细号来区分检测视图
        tv_title = (TextView) mlinear.findViewById(R.id.detail_view_title);
        String title = member.getTitle();
        tv_title.setText(title);
        final int id = member.getDetailnum();
        tv_value_readonly = (TextView) mlinear.findViewById(R.id.detail_view_delete);
        // The delete label takes the group's detailnum as id. upload's lookup therefore finds this
        // TextView for the detail field and records its text as that field's value.
        tv_value_readonly.setId(id);
        tv_value_readonly.setTag(member);
        tv_value_readonly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag, not the captured member, identifies the group, so clones created by the
                // add button delete themselves.
                MyApplyWorkDatilField mfield = (MyApplyWorkDatilField) v.getTag();
                LinearLayout delete_linear = (LinearLayout) vgs.findViewById(mfield.getDetailnum() + DEFAULTTEMP);
                vgs.removeView(delete_linear);
                // Removes the descriptor from fields and shifts later sort numbers so they match
                // the views that remain.
                editFieldsData(mfield, "del");
            }
        });

        // Counts the groups sharing this detail value when the group is built. Delete is offered
        // only if there is more than one, so at least one group always stays.
        int n = 0;
        for (MyApplyWorkDatilField mdf : fields) {
            if (mdf.getDetail() == member.getDetail()) {
                n++;
            }
        }
        if (n > 1) {
            tv_value_readonly.setVisibility(View.VISIBLE);
        } else {
            tv_value_readonly.setVisibility(View.GONE);
        }

        // Children are built into the group's own layout, and a nested detail recurses into this
        // method. Describe children are not handled.
        for (MyApplyWorkDatilField childfield : member.getMlist()) {
            String type = childfield.getType();
            switch (type) {
                case VIEW_INPUT://input view
                    initInputView(mlinear, childfield);
                    break;
                case VIEW_TEXTAREA://textarea view
                    initTextareaView(mlinear, childfield);
                    break;
                case VIEW_SELECT://select view
                    initSelectView(mlinear, childfield);
                    break;
                case VIEW_RADIO:
                    initSelectView(mlinear, childfield);
                    break;
                case VIEW_CHECKBOX:
                    initCheckBoxView(mlinear, childfield);
                    break;
                case VIEW_TIME:
                    initTimeView(mlinear, childfield);
                    break;
                case VIEW_MONEY:
                    initMoneyView(mlinear, childfield);
                    break;
                case VIEW_DATARANGE:
                    initDataRangeView(mlinear, childfield);
                    break;
                case VIEW_DETAIL:
                    initDetailView(mlinear, childfield);
                    break;
            }
        }
        final LinearLayout lin_button = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_button_view, null);
        TextView add_tv = (TextView) lin_button.findViewById(R.id.add_detail);
        add_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old button is removed first because the new group appends its own add
                // button, which keeps a single add button below the last group.
                vgs.removeView(lin_button);
                // The clone comes back with fresh sort and detailnum values, and initDetailView
                // builds its views under those new ids.
                MyApplyWorkDatilField data = editFieldsData(field, "add");
                initDetailView(vgs, data);
            }
        });
        vgs.addView(mlinear);
        vgs.addView(lin_button);
    }

    /**
     * 初始化公共 part
     *
     */
    @Override
    public void initPublicView(ViewGroup vg) {

        // Shared section for attachments, approvers, copy recipients, project and the SMS option.
        // reviewFlowinfo must be non-null when this runs.
        LinearLayout mlinear = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_public_view, null);
        TextView tv_add_file = (TextView) mlinear.findViewById(R.id.public_add_file);
        TextView tv_add_approvalpeople = (TextView) mlinear.findViewById(R.id.add_approval_people);//审批人
        ImageView voice_btn = (ImageView) mlinear.findViewById(R.id.voice_btn);
        ImageView video_btn = (ImageView) mlinear.findViewById(R.id.video_btn);
        ImageView photo_btn = (ImageView) mlinear.findViewById(R.id.photo_btn);
        ImageView file_btn = (ImageView) mlinear.findViewById(R.id.file_btn);
        ImageView picture_btn = (ImageView) mlinear.findViewById(R.id.picture_btn);
        CheckBox cbSms = (CheckBox) mlinear.findViewById(R.id.cbSms);
        cbSms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    selectCbSms = true;
                } else {
                    selectCbSms = false;
                }
            }
        });

        LinearLayout project_ll = (LinearLayout) mlinear.findViewById(R.id.project_ll);//所选项目根view
        TextView view = (TextView) mlinear.findViewById(R.id.project_add_tv);
        // The personal version hides the project row, so no project is chosen there and projectid
        // stays unset unless EditData sets it.
        if (PersonalConfig.getInstance().isPersonalVersion()) {
            project_ll.setVisibility(View.GONE);
        }

        View.OnClickListener onclicklinstener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A separate if rather than part of the chain below; a video click matches none of
                // the later ids, so only recording starts.
                if (v.getId() == R.id.video_btn) {
                    toRecodeVideoActivity();
                }
                if (v.getId() == R.id.project_ll) {
                    Intent intent = new Intent();
                    intent.setClass(context, MultitreeActivity.class);
                    ((Activity) context).startActivityForResult(intent, 6000);
                } else if (v.getId() == R.id.voice_btn) {
                    showVoiceDialog();
                } else if (v.getId() == R.id.photo_btn) {
                    // The output path is kept in the static takePhotoSavePath because the camera
                    // writes to it and returns no path of its own. The result handler must read it
                    // from there.
                    takePhotoSavePath = AttLocalPath.getTakePictureOutPath();
                    Intent intent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(takePhotoSavePath)));
                    ((Activity) context).startActivityForResult(intent, intent_take_photo_request_code);
                } else if (v.getId() == R.id.file_btn) {
                    Intent i = new Intent(context, FileManagerActivity.class);
                    ((Activity) context).startActivityForResult(i, intent_file_request_code);
                } else if (v.getId() == R.id.picture_btn) {//图片
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                    // Only the ImageManagerActivity intent is used; the ACTION_PICK intent is
                    // replaced before anything is started.
                    intent = new Intent(context, ImageManagerActivity.class);
                    ((Activity) context).startActivityForResult(intent, intent_file_image_request_code);
                    ((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
                }
            }
        };
        project_ll.setOnClickListener(onclicklinstener);
        voice_btn.setOnClickListener(onclicklinstener);
        video_btn.setOnClickListener(onclicklinstener);
        photo_btn.setOnClickListener(onclicklinstener);
        file_btn.setOnClickListener(onclicklinstener);
        picture_btn.setOnClickListener(onclicklinstener);
        tv_add_approvalpeople.setId(R.id.add_approval_people);
        TextView tv_add_copypeople = (TextView) mlinear.findViewById(R.id.add_copy_people);//抄送人
        tv_add_copypeople.setId(R.id.add_copy_people);
        final GridView gv_copy = (GridView) mlinear.findViewById(R.id.gv_copypeople_menu);//抄送人
        final GridView gv_approval = (GridView) mlinear.findViewById(R.id.gv_approvalpeople_menu);//审批人

        /**
         * tv_add_file item click
         */
        tv_add_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses DEFAULTFILE as request code, while file_btn opens the same file manager
                // with intent_file_request_code. A result handler must therefore accept both
                // codes.
                Intent i = new Intent(context, FileManagerActivity.class);
                ((Activity) context).startActivityForResult(i, DEFAULTFILE);
            }
        });


        /**
         * 设置审批人 item
         */
        if (reviewFlowinfo.getSteps() != null && reviewFlowinfo.getSteps().size() > 0) {
            // A flow that already defines steps has fixed approvers, so the picker is hidden.
            // upload still requires steps to be present.
            tv_add_approvalpeople.setVisibility(View.GONE);
        } else {
            tv_add_approvalpeople.setVisibility(View.VISIBLE);
            tv_add_approvalpeople.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    PublicViewWithGridviewAdapter adapter = ((PublicViewWithGridviewAdapter) gv_approval.getAdapter());
                    List<PersonInfo> p_list_a = new ArrayList<PersonInfo>();
                    if (adapter != null) {
                        // Approvers already shown in the grid are passed on so they appear
                        // preselected; element 0 of getUserInfos holds the id string.
                        p_list_a = adapter.getList();
                    }
                    String[] usersinfos = PubFunction.getUserInfos(p_list_a);
                    String userIds = null;
                    if (usersinfos != null) {
                        userIds = usersinfos[0];
                    }
                    Intent intent = new Intent(context, SelectUserNewActivity.class);
                    intent.putExtra("ARGUMENTS_USER_IDS", userIds);
                    intent.putExtra("ARGUMENTS_MULTIPLE_SELECTED", true);
                    intent.putExtra("ARGUMENTS_SELECTUSER_TITLE", "选择审批人");
                    // Approver choice is limited to UserLevel.Parent; the copy picker below allows
                    // UserLevel.All.
                    intent.putExtra("ARGUMENTS_USER_LEVEL", UserLevel.Parent.toInteger());
                    ((Activity) context).startActivityForResult(intent, DEFAULTAPPROVAL);
                    ((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);

                }
            });
        }


        // A flow with preset copy recipients hides the copy picker, and its informuserids stay
        // unchanged.
        if (reviewFlowinfo.getInformuserids() != null && !reviewFlowinfo.getInformuserids().equalsIgnoreCase("")) {
            tv_add_copypeople.setVisibility(View.GONE);
        } else {
            tv_add_copypeople.setVisibility(View.VISIBLE);
            tv_add_copypeople.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PublicViewWithGridviewAdapter adapter = ((PublicViewWithGridviewAdapter) gv_copy.getAdapter());
                    List<PersonInfo> p_list = new ArrayList<PersonInfo>();
                    if (adapter != null) {
                        p_list = adapter.getList();
                    }
                    String[] usersinfos = PubFunction.getUserInfos(p_list);
                    String userIds = null;
                    if (usersinfos != null) {
                        userIds = usersinfos[0];
                    }

                    String exceptIds = null;
                    // Department leader ids are sent as ARGUMENTS_EXCEPT_USER, so leaders cannot
                    // be chosen as copy recipients. With no leaders, the extra is null.
                    ArrayList<PersonInfo> leaders = DepartHeadUsers.getInstance().getLeadersUsers();
                    if (leaders != null) {
                        String[] exceptUsers = PubFunction.getUserInfos(leaders);
                        if (exceptUsers != null) {
                            exceptIds = exceptUsers[0];
                        }
                    }

                    Intent intent = new Intent(context, SelectUserNewActivity.class);
                    intent.putExtra("ARGUMENTS_EXCEPT_USER", exceptIds);
                    intent.putExtra("ARGUMENTS_USER_IDS", userIds);
                    intent.putExtra("ARGUMENTS_MULTIPLE_SELECTED", true);
                    intent.putExtra("ARGUMENTS_SELECTUSER_TITLE", "选择抄送人");
                    intent.putExtra("ARGUMENTS_USER_LEVEL", UserLevel.All.toInteger());
                    ((Activity) context).startActivityForResult(intent, DEFAULTCOPY);

                    ((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);

                }
            });
        }

        vg.addView(mlinear);

    }

    /**
     * Builds "<user name><14-digit yyyyMMddHHmmss time>.mp4" and also stores it in videoFileName.
     * Two calls within the same second give the same name.
     */
    public String getFileName() {
        IUserProvider userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
        String userName = userProvider.getUserNameById(XmppManager.getInstance().getUserId());
        SimpleDateFormat sdf;
        sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        videoFileName = userName + sdf.format(new Date()) + ".mp4";
        return videoFileName;
    }

    /**
     * Set only as a side effect of getFileName, so it holds the name of the most recent video
     * path.
     */
    private String videoFileName;

    /**
     * 录制视频
     */
    private void toRecodeVideoActivity() {
        // Maximum recording length in seconds; it is 0 when the preference was never stored.
        SharedPreferencesUtils sharedPrefsUtils = SharedPreferencesUtils.getInstance(context);
        int maxseconds = sharedPrefsUtils.getParam(
                "RECORD_VIDEO_TIME_LENGTH", 0);
        // getFileName runs while this path is built, which sets videoFileName before it is put in
        // the intent below. Reading videoFileName before this line would pass a stale or null
        // name.
        String tempLocalRecordPath = Environment
                .getExternalStorageDirectory()
                + "/cms/record/temp/" + getFileName();
        Intent intent = new Intent(context, FFmpegRecordActivity.class);
        intent.putExtra("max", maxseconds);
        intent.putExtra("file", tempLocalRecordPath);
        intent.putExtra("fileName", videoFileName);
        ((Activity) context).startActivityForResult(intent, intent_video_request_code);
    }

    private ProgressBar loading_voice_pb;
    private TextView time_tip;
    private boolean isStartVoice;
    private ImageView image_voice_volumn_iv;

    private void showVoiceDialog() {
        // Each dialog starts idle, so the first tap on upload_btn starts recording.
        isStartVoice = false;

        // A host that implements the listener is told before the dialog appears.
        if (context instanceof ContentFragment.OnVoiceDialogShowListener) {
            ((ContentFragment.OnVoiceDialogShowListener) context).onShow();
        }

        try {
            // A wake lock left from an earlier dialog is released before a new one replaces the
            // reference, so the old lock is not held with nothing pointing at it. Any exception is
            // printed and ignored.
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        PowerManager pm = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);
        // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on while recording. The dismiss listener below
        // releases it.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
                FileListActivity.tag);
        wakeLock.acquire();
        View view = View.inflate(context, R.layout.fragment_taskrequest_voice_dialog, null);
        view.setFocusable(true);// 这个很重要
        view.setFocusableInTouchMode(true);
        int[] wh = Util.getWindowSize(context);
        // Popup width is three fifths of the window width, for example 1080 pixels gives 648.
        popup = new PopupWindow(view, wh[0] * 3 / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
        upload_btn = (TextView) view.findViewById(R.id.upload_btn);
        cancel_btn = (TextView) view.findViewById(R.id.cancel_btn);
        time_tip = (TextView) view.findViewById(R.id.time_tip);
        time_tip.setText("00:00:00");
        loading_voice_pb = (ProgressBar) view.findViewById(R.id.loading_voice_pb);
        image_voice_volumn_iv = (ImageView) view.findViewById(R.id.image_voice_volumn_iv);

        upload_btn.setText("开始录音");
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returns true for the back-key release, which marks that key event as handled by
                // this view.
                return keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_UP;
            }
        });
        upload_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // upload_btn toggles. The first tap starts recording and changes its label to
                // stop; the second stops the timer and the recorder, then closes the dialog.
                if (isStartVoice) {
                    isStartVoice = false;
                    timeTipObj.stop();
                    stopAudioRecorder();
                    if (popup != null) popup.dismiss();
                } else {
                    isStartVoice = true;
                    upload_btn.setText("停止录音");
                    startAudioRecord();
                }
            }
        });

        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel discards the recording via recordManager.cancel instead of stopping it.
                timeTipObj.stop();
                recordManager.cancel();
                if (popup != null) popup.dismiss();
            }
        });
        popup.setFocusable(true);
        popup.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs for both upload and cancel, because both dismiss the popup.
                if (wakeLock != null)
                    wakeLock.release();
            }
        });
    }

    /**
     * The progress bar stays visible until onRecordStart reports that recording has actually
     * begun.
     */
    private void startAudioRecord() {
        loading_voice_pb.setVisibility(View.VISIBLE);
        // An earlier recording still running is stopped before the output path is changed.
        if (isRecording) {
            stopAudioRecorder();
        }
        int iUserId = XmppManager.getInstance().getUserId();
        IUserProvider userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
        String userName = userProvider.getUserNameById(iUserId);
        // 语音文件名
        SimpleDateFormat sdf;
        sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        String strDate = sdf.format(new Date());
        // The voice file is named "<user name><yyyyMMddHHmmss>.mp3" in the temporary record
        // folder, so one name per second.
        String fileName = userName + strDate + ".mp3";
        String outputPath = AttLocalPath.tempLocalRecordPath + fileName;

        recordManager.setOutputPath(outputPath);
        recordManager.setVoiceRecordListener(new VoiceRecordManager.OnVoiceRecordListener() {

            @Override
            public void recordVolumn(double volumn) {
                // Volume callbacks arriving when the manager is not recording are ignored.
                if (recordManager.isRecording()) {
                    updateVolumnDisplay(volumn);
                }
            }

            @Override
            public void onRecordStart(VoiceRecordManager.RecordInfo recordInfo) {
                loading_voice_pb.setVisibility(View.GONE);
                // Recording state is set only here, when recording really starts, not when the
                // button is tapped.
                isRecording = true;
                timeTipObj.setTimeTipEvent(new TimeTip.TimeTipEvent() {

                    @Override
                    public void onTip(String time) {

                        if (time_tip != null) {
                            time_tip.setText(time);
                        }
                    }
                });
                // The timer counts from now and writes elapsed time into time_tip while the dialog
                // exists.
                timeTipObj.setStartTime(System.currentTimeMillis());
                timeTipObj.start();

            }

            @Override
            public void onRecordSuccess(VoiceRecordManager.RecordInfo recordInfo) {
                // Hands the finished file to the registered listener with type 1 and the recorded
                // length. Without a listener the file is not passed on.
                if (mAddFileListener != null) {
                    mAddFileListener.addFile(recordInfo.outputPath, 1,
                            recordInfo.timeLenght);
                }
            }

            @Override
            public void onRecordFailure(VoiceRecordManager.RecordInfo recordInfo) {
            }
        });

        // If start throws, the error is reported and the dialog returns to the start-recording
        // state.
        try {
            recordManager.start();
        } catch (IOException e) {
            e.printStackTrace();
            loading_voice_pb.setVisibility(View.GONE);
            isStartVoice = false;
            upload_btn.setText("开始录音");
            Toast.makeText(context, "录音失败", Toast.LENGTH_SHORT).show();
        }
    }

    private void stopAudioRecorder() {
        if (recordManager != null) {
            recordManager.stop();
        }
        // Cleared even when stop is called with nothing running, so a later start does not stop
        // twice.
        isRecording = false;
    }

    private void updateVolumnDisplay(double signalEMA) {
        if (image_voice_volumn_iv != null) {
            // Maps the level to seven images in bands: [0,60) gives amp1, [60,63] gives amp2, and
            // so on up to amp7 above 76. Negative values leave the current image in place.
            if (signalEMA >= 0 && signalEMA < 60) {
                // For example, a level of 65 is above 63 and at most 66, so it shows amp3; 63.5
                // also falls in the amp3 band.
                image_voice_volumn_iv.setImageResource(R.drawable.amp1);
            } else if (signalEMA >= 60 && signalEMA <= 63) {
                image_voice_volumn_iv.setImageResource(R.drawable.amp2);
            } else if (signalEMA > 63 && signalEMA <= 66) {
                image_voice_volumn_iv.setImageResource(R.drawable.amp3);
            } else if (signalEMA > 66 && signalEMA <= 69) {
                image_voice_volumn_iv.setImageResource(R.drawable.amp4);
            } else if (signalEMA > 69 && signalEMA <= 73) {
                image_voice_volumn_iv.setImageResource(R.drawable.amp5);
            } else if (signalEMA > 73 && signalEMA <= 76) {
                image_voice_volumn_iv.setImageResource(R.drawable.amp6);
            } else if (signalEMA > 76) {
                image_voice_volumn_iv.setImageResource(R.drawable.amp7);
            }
        }
    }

    /**
     * Set by onRecordStart and cleared by stopAudioRecorder; startAudioRecord reads it to stop an
     * earlier recording.
     */
    private boolean isRecording;
    /**
     * One recorder and one timer per instance, reused by every voice dialog opened from this form.
     */
    private final VoiceRecordManager recordManager = new VoiceRecordManager();
    private final TimeTip timeTipObj = new TimeTip();
    private PowerManager.WakeLock wakeLock;//电源管理

    /**
     * 提交基本view
     *
     */
    public void upload(ViewGroup viewGroup) {
        // Values are collected into a fresh list each time, so pressing submit again after a
        // failed check starts clean.
        fin_list.clear();
        String fildValuetTtle = "";
        // Only turns SMS reminders on; unchecking later does not reset an earlier 1.
        if (selectCbSms == true) {
            reviewFlowinfo.SmsRemindFlowStepsUser = 1;
        }

        for (int i = 0; i < fields.size(); i++) {
            // EditText is a TextView, so input, money, textarea and read-only rows all match;
            // fields with no view of that id are skipped. The lookup covers the whole viewGroup
            // and takes the first view with the id.
            if (viewGroup.findViewById(fields.get(i).getDetailnum()) instanceof TextView) {
                TextView tv_first = (TextView) viewGroup.findViewById(fields.get(i).getDetailnum());
                // The tag set when the row was built identifies the descriptor that receives the
                // value.
                MyApplyWorkDatilField field = (MyApplyWorkDatilField) tv_first.getTag();
                String str = tv_first.getText().toString();
                if (field.getType().equals(VIEW_DATARANGE)) {
                    TextView tv_sec = (TextView) viewGroup.findViewById(field.getDetailnum() + DEFAULTNUM);
                    // A range is stored as "start,end". If only the start is filled, "X" becomes
                    // "X,"; two empty dates give ",", which becomes "" so the required check below
                    // still sees an empty value.
                    str = str + "," + tv_sec.getText().toString();
                    if (str.equals(",")) {
                        str = "";
                    }
                }
                // Validation stops at the first empty required field. Fields checked before it
                // have already had setValue applied.
                if (field.getIsrequired() == 1 && str.equals("")) {
                    if (mToast == null) {
                        mToast = Toast.makeText(context, "请先填写" + field.getTitle(), Toast.LENGTH_SHORT);
                    } else {
                        mToast.setText("请先填写" + field.getTitle());
                        mToast.setDuration(Toast.LENGTH_SHORT);
                    }
                    mToast.show();
                    return;
                }
                field.setValue(str);
                if (Util.isNullOrEmpty(field.getWorktitle())) {
                    fin_list.add(field);
                }
            }
            // Children of a group are read with the same rules, whether or not the parent's own
            // view was found.
            if (fields.get(i).getMlist() != null && fields.get(i).getMlist().size() > 0) {
                for (MyApplyWorkDatilField mfield : fields.get(i).getMlist()) {
                    if (viewGroup.findViewById(mfield.getDetailnum()) instanceof TextView) {
                        TextView tv_first = (TextView) viewGroup.findViewById(mfield.getDetailnum());
                        String str = tv_first.getText().toString();
                        if (mfield.getType().equals(VIEW_DATARANGE)) {
                            TextView tv_sec = (TextView) viewGroup.findViewById(mfield.getDetailnum() + DEFAULTNUM);
                            str = str + "," + tv_sec.getText().toString();
                            if (str.equals(",")) {
                                str = "";
                            }
                        }
                        if (mfield.getIsrequired() == 1 && str.equals("")) {
                            if (mToast == null) {
                                mToast = Toast.makeText(context, "请先填写" + mfield.getTitle(), Toast.LENGTH_SHORT);
                            } else {
                                mToast.setText("请先填写" + mfield.getTitle());
                                mToast.setDuration(Toast.LENGTH_SHORT);
                            }
                            mToast.show();
                            return;
                        }
                        mfield.setValue(str);
                        if (Util.isNullOrEmpty(mfield.getWorktitle())) {
                            fin_list.add(mfield);
                        }
                    }
                }
            }
            // When several top-level fields have a worktitle, the last one's value wins as the
            // request title.
            if (!Util.isNullOrEmpty(fields.get(i).getWorktitle())) {
                fildValuetTtle = fields.get(i).getValue();
            }
        }

        // The deadline view must exist inside viewGroup; an empty deadline stops the submission.
        TextView reply_time = (TextView) viewGroup.findViewById(R.id.worktask_new_require_reply_time);
        String replytime = reply_time.getText().toString();
        if (Util.isNullOrEmpty(replytime)) {
            // Creates a new toast and replaces the cached one instead of updating it.
            mToast = Toast.makeText(context, "请选择截止时间", Toast.LENGTH_SHORT);
            mToast.show();
            return;
        }
        reviewFlowinfo.deadline = replytime;

        // Approver steps come either preset in the flow or from EditData type 2. Submission stops
        // without them.
        if (reviewFlowinfo.getSteps() == null || reviewFlowinfo.getSteps().size() == 0) {
            if (mToast == null) {
                mToast = Toast.makeText(context, "请先选择审批人", Toast.LENGTH_SHORT);
            } else {
                mToast.setText("请先选择审批人");
                mToast.setDuration(Toast.LENGTH_SHORT);
            }
            mToast.show();
            return;
        }

        // With no collected values, the flow's existing field list is left unchanged instead of
        // being emptied.
        if (fin_list != null && fin_list.size() > 0) {
            reviewFlowinfo.getFieldList().clear();
            List<MyApplyWorkDatilField> mlist = new ArrayList<>();
            mlist.addAll(fin_list);
            reviewFlowinfo.setFieldLists(mlist);
        }
        final CProgressDialog dialog = new CProgressDialog(context);
        dialog.setMsg("正在保存...");
        dialog.show();

        // Falls back to the flow's current title when no worktitle field supplied a value.
        reviewFlowinfo.setTitle(Util.isNullOrEmpty(fildValuetTtle) ? reviewFlowinfo.getTitle() : fildValuetTtle);
        reviewFlowinfo.workprojectid = projectid;
        reviewFlowinfo.workprojectcategoryid = categoryid;

        IStartApprovalRest pageview = new StartApprovalRestImp();
        // On success the hosting Activity finishes. On failure only the dialog closes and a toast
        // appears, and reviewFlowinfo keeps the values set above, so the user can submit again.
        pageview.putApprovalfun(reviewFlowinfo, new IResSouceData() {
            @Override
            public void SuccessResSource(Object minterface) {
                if (dialog != null)
                    dialog.dismiss();
                Toast.makeText(context, "提交成功", Toast.LENGTH_SHORT).show();
                ((Activity) context).finish();
            }

            @Override
            public void FiledResSource(String message) {
                if (dialog != null)
                    dialog.dismiss();
                Toast.makeText(context, "提交失败", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * 加载提交button
     */
    @SuppressLint("NewApi")
    @Override
    public void initButton(final ViewGroup viewGroup) {
        // Builds the submit button; its click runs upload on the same viewGroup that initMain
        // filled.
        Button button = new Button(context);
        button.setText("提     交");
        // setBackground exists only from API 16 (JELLY_BEAN) on; older devices use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            button.setBackground(context.getResources().getDrawable(R.drawable.selector_button_getlayout));
        } else {
            button.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selector_button_getlayout));
        }
        button.setTextColor(context.getResources().getColor(R.color.white));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        lp.setMargins(10, 15, 15, 10);
        button.setLayoutParams(lp);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upload(viewGroup);
            }
        });
    }


    /**
     * 修改data
     *
     */
    @Override
    public void EditData(int type, Object object) {
        // Codes: 1 is the attachment string, 2 a MyApplyWorkDetailInfo holding approver steps, 3
        // copy-recipient ids, and 4 a project map. Other codes are ignored. Types 1 to 3 need a
        // non-null object.
        switch (type) {
            case 1://文件
                reviewFlowinfo.setAttachment(object.toString());
                break;
            case 2://审批人
                List<ReviewFlowinfoSteps> steps = ((MyApplyWorkDetailInfo) object).getSteps();
                reviewFlowinfo.setStepss(steps);
                break;
            case 3://抄送人
                String ids = object.toString();
                reviewFlowinfo.setInformuserids(ids);
                break;
            case 4://相关主题
                HashMap<String, String> map = (HashMap<String, String>) object;
                if (map != null) {
                    // A null map leaves the project unchanged. Otherwise categoryid must be
                    // numeric text, as Integer.parseInt throws NumberFormatException for null or
                    // non-numeric input.
                    projectid = map.get("projectid");
                    categoryid = Integer.parseInt(map.get("categoryid"));
                }
                break;
        }
    }

    /**
     * 修改多层表单的数据
     *
     */
    private MyApplyWorkDatilField editFieldsData(MyApplyWorkDatilField field, String type) {
        // "add" returns a renumbered clone and inserts it into fields; any other type removes the
        // field and returns null.
        if (type.equals("add")) {
            MyApplyWorkDatilField field1 = ObjectClone.cloneTo(field);//返回深Clone对象，用于添加深层次对象的时候数据
            int n = 0, a = -1;//a为标记，添加成功为其角标
            // The first field with the same detail sets the base. With sort 10 and two children in
            // the source group, n is 12, the clone gets sort and detailnum 13, and its children
            // get sorts 14 and 15 and detailnums 2014 and 2015.
            for (int i = 0; i < fields.size(); i++) {
                if (fields.get(i).getDetail() == field1.getDetail()) {
                    n = fields.get(i).getSort();//获取同类型项的排序号
                    n += field.getMlist().size();
                    field1.setSort(n + 1);
                    field1.setDetailnum(n + 1);
                    for (int j = 0; j < field1.getMlist().size(); j++) {
                        MyApplyWorkDatilField mf = field1.getMlist().get(j);
                        mf.setSort(n + 1 + j + 1);
                        mf.setDetailnum(n + 1 + j + 1 + DEFAULTTEMP);
                    }
                    // The clone goes before the matching field, and the shift scan starts after it
                    // at i + 1.
                    fields.add(i, field1);
                    a = i + 1;
                    break;
                }
            }
            // With no match, the clone is appended and scanning starts at 0. The scan then also
            // reaches the clone itself and moves its sort up by m.
            if (a == -1) {//添加的排序号为0
                fields.add(field1);
                a = 0;
            }
            //修改角标后同类型多项的数据

            int m = field1.getMlist().size();
            // m counts the group plus its children, the number of sort slots the clone occupies;
            // two children give 3.
            m++;
            for (int j = a; j < fields.size(); j++) {
                if (fields.get(j).getSort() >= field1.getSort()) {
                    int temp_val = fields.get(j).getDetailnum();
                    // Only sort moves. detailnum is read and written back unchanged, so existing
                    // view ids stay valid.
                    fields.get(j).setSort(fields.get(j).getSort() + m);
                    fields.get(j).setDetailnum(temp_val);
                    for (MyApplyWorkDatilField s : fields.get(j).getMlist()) {
                        temp_val = s.getDetailnum();
                        s.setSort(s.getSort() + m);
                        s.setDetailnum(temp_val);
                    }
                }
            }
            System.out.println("-----------size+---" + fields.size());
            return field1;

        } else {
            // The removed group frees m slots: its children plus itself.
            int m = field.getMlist().size();
            m++;
            for (int i = 0; i < fields.size(); i++) {
                // Only the first field with the same detailnum is removed.
                if (fields.get(i).getDetailnum() == field.getDetailnum()) {
                    fields.remove(i);
                    break;
                }
            }

            for (int j = 0; j < fields.size(); j++) {
                // Everything at or after the removed sort moves down by m; for example, with m of
                // 3, sort 16 becomes 13. detailnum again stays the same, so view ids remain valid.
                if (fields.get(j).getSort() >= field.getSort()) {
                    int temp = fields.get(j).getDetailnum();
                    fields.get(j).setSort(fields.get(j).getSort() - m);
                    fields.get(j).setDetailnum(temp);
                    for (MyApplyWorkDatilField s : fields.get(j).getMlist()) {
                        temp = s.getDetailnum();
                        s.setSort(s.getSort() - m);
                        s.setDetailnum(temp);
                    }
                }
            }
            System.out.println("-----------size-===---" + fields.size());
            return null;
        }
    }

    /**
     * Static, so it is shared by every instance. It holds the camera output path between launching
     * the camera and handling its result.
     */
    public static String takePhotoSavePath;
}
