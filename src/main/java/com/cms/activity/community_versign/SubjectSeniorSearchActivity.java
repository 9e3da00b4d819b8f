/*
 * Runs an advanced search screen for subject records, with a collapsible filter panel above a
 * result fragment. Each picker (state, type, tag, start and end time) stores its chosen id or
 * Calendar in its view's tag. doMutilSearch reads those tags and texts into a QueryParams, builds
 * a readable summary, checks the time order, hides the panel and hands the params to the result
 * fragment. The moduleid extra read at launch sets the labels, which state list is offered and the
 * summary wording, and is passed to both the fragment and the custom tag picker. The header's next
 * button appears only after a search and toggles the panel back.
 */
package com.cms.activity.community_versign;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.CustomTagSearchActivity;
import com.cms.activity.R;
import com.cms.activity.community_versign.fragment.SubjectSeniorSearchResultFragment;
import com.cms.activity.utils.tagstask.BaseCustomTagTask;
import com.cms.activity.utils.tagstask.SubjectTagTask;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.dialogfragment.DialogSelectDateTime;
import com.cms.base.widget.dialogfragment.DialogSelectTime;
import com.cms.base.widget.dialogfragment.DialogSingleChoice;
import com.cms.base.widget.dialogfragment.DialogSynSingleChoice;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.model.CustomTagInfoImpl;
import com.cms.db.model.SubjectInfoImpl;
import com.cms.xmpp.XmppManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * description:课题高级搜索 <br>
 */
public class SubjectSeniorSearchActivity extends BaseFragmentActivity {
    private UIHeaderBarView mHeader;
    private Context context;

    private ViewGroup searchRootViews;
    private EditText search_keyword_et2;
    private TextView search_tag_tv;
    private TextView search_taskstate_tip;
    private TextView search_state_et;
    private TextView user_type_et;
    private Button search_btn;
    private TextView keyword_tip2;
    private TextView start_time_et;
    private TextView end_time_et;
    /**
     * Id of the logged-in XMPP user; it is the fallback for mUserId when the launching intent
     * carries no "userId" extra.
     */
    private int iSelfUserId;
    private int mUserId;
    RelativeLayout state_rl;
    private FragmentManager fmanger;
    /**
     * Created in onCreate and attached in initView; it receives every QueryParams built by
     * doMutilSearch and is cleared when the panel is toggled from the header.
     */
    private SubjectSeniorSearchResultFragment resultFragment;
    /**
     * Kept as a field because the dialog's own onShow callback must reach it later to push the
     * loaded tag list into it.
     */
    private DialogSynSingleChoice synSingleChoice;
    /**
     * Tag loading task started when the tag dialog shows; it is held here so onDismiss can cancel
     * it.
     */
    private BaseCustomTagTask customTagTask;
    /**
     * Holds -1 when the intent has no "moduleid" extra; any value other than 29 or 23 keeps the
     * layout's default labels in initView.
     */
    private int moduleid;

    /**
     * 标签回调状态值
     */
    public static final int MOS_REQUEST_CODE_TAGS = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subject_senior_search);
        context = this;
        fmanger = getSupportFragmentManager();
        resultFragment = new SubjectSeniorSearchResultFragment();
        // Read before initView runs, because initView passes it to the fragment and picks labels
        // from it.
        moduleid = getIntent().getIntExtra("moduleid", -1);
        iSelfUserId = XmppManager.getInstance().getUserId();
        Intent intent = getIntent();
        mUserId = intent.getIntExtra("userId", iSelfUserId);
        initView();
        initEvent();
    }

    private void initView() {
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        mHeader.setButtonLastVisible(false);
        //默认不显示，显示状态后面为过滤条件标志
        mHeader.setButtonNextVisible(false);

        searchRootViews = (ViewGroup) findViewById(R.id.senior_search_bar_v);
        search_keyword_et2 = (EditText) findViewById(R.id.worktask_search_keyword2);
        search_state_et = (TextView) findViewById(R.id.worktask_search_taskstate);
        search_tag_tv = (TextView) findViewById(R.id.search_tag_tv);
        keyword_tip2 = (TextView) findViewById(R.id.keyword_tip2);
        user_type_et = (TextView) findViewById(R.id.user_role_et);
        // Seeding the tag with 0 means qp.type starts at 0 rather than -1, so an untouched type
        // picker adds nothing to the summary (0 is not > 0).
        user_type_et.setTag(0);
        search_btn = (Button) findViewById(R.id.search_btn);
        state_rl = (RelativeLayout) findViewById(R.id.state_rl);


        // The arguments bundle is set before commit so the fragment can read moduleid when it is
        // created.
        FragmentTransaction ft = fmanger.beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putInt("moduleid", moduleid);
        resultFragment.setArguments(bundle);
        ft.replace(R.id.search_list_container, resultFragment, "search_list_frg");
        ft.commit();

        search_taskstate_tip = (TextView) findViewById(R.id.search_taskstate_tip);
        // Only modules 29 and 23 get their own titles and labels, and 23 also hides the state row;
        // every other module keeps the texts from the layout.
        if (moduleid == 29) {
            mHeader.setTitle("商谈搜索");
            keyword_tip2.setText("商谈检索");
            search_taskstate_tip.setText("商谈状态");
        } else if (moduleid == 23) {
            mHeader.setTitle("研讨搜索");
            keyword_tip2.setText("研讨检索");
            search_taskstate_tip.setText("研讨状态");
            state_rl.setVisibility(View.GONE);
        }
        start_time_et = (TextView) findViewById(R.id.start_time_et);
        end_time_et = (TextView) findViewById(R.id.end_time_et);


    }

    private void initEvent() {
        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
            @Override
            public void onButtonPrevClick(View button) {
                finish();
                overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
            }

            @Override
            public void onButtonNextClick(View button) {
                // Hiding the button and clearing old results before the panel reappears means
                // stale results are not shown under a fresh set of filters.
                mHeader.setButtonNextVisible(false);
                resultFragment.clearData();
                // isShowing is already false once dismiss() has run, so after a search this branch
                // reopens the panel.
                if (isShowing) {
                    dismiss();
                } else {
                    show();
                }

            }

            @Override
            public void onButtonLastClick(View button) {

            }
        });

        user_type_et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectType();
            }
        });

        search_state_et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectState();
            }
        });

        search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Making the next button visible gives the user a way to bring the filter panel
                // back once doMutilSearch has collapsed it.
                mHeader.setButtonNextVisible(true);
                Util.hideSoftInputWindow(context, search_btn);
                doMutilSearch();
            }
        });
        search_tag_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCustomTag();
            }
        });

        start_time_et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens at the Calendar stored in the view's tag, which is null until a
                // time has been picked once.
                DialogSelectDateTime dialog = DialogSelectDateTime.getInstance(context, "选择时间", (Calendar) v.getTag(), null, null, new DialogSelectTime.OnSubmitClickListener() {

                    @Override
                    public void onSubmitClick(Calendar cal) {
                        // The Calendar goes in the tag and the text is formatted with sdf, so
                        // doMutilSearch can parse the same text back with the same pattern.
                        start_time_et.setTag(cal);
                        start_time_et.setText(sdf.format(cal.getTime()));
                    }
                });
                dialog.show();
            }
        });
        end_time_et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogSelectDateTime dialog = DialogSelectDateTime.getInstance(context, "选择时间", (Calendar) v.getTag(), null, null, new DialogSelectTime.OnSubmitClickListener() {

                    @Override
                    public void onSubmitClick(Calendar cal) {
                        end_time_et.setTag(cal);
                        end_time_et.setText(sdf.format(cal.getTime()));
                    }
                });
                dialog.show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only MOS_REQUEST_CODE_TAGS results change state here; other request codes fall through
        // to the superclass unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == MOS_REQUEST_CODE_TAGS) {
                String tagIds = data.getStringExtra("tagids");
                String tagNames = data.getStringExtra("tagnames");
                if (!Util.isNullOrEmpty(tagNames) || !Util.isNullOrEmpty(tagIds)) {
                    int id;
                    // Only the first space-separated entry is used: ids "12 15" with names "A B"
                    // leave the tag view showing "A" with tag 12.
                    String[] strTag = tagIds.split(" ");
                    String strId = strTag[0];
                    id = Integer.parseInt(strId);
                    String[] strName = tagNames.split(" ");
                    String name = strName[0];
                    search_tag_tv.setText(name);
                    search_tag_tv.setTag(id);
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // Cancelling the tag screen clears any earlier choice, so the next search sends tagid
            // 0.
            if (requestCode == MOS_REQUEST_CODE_TAGS) {
                search_tag_tv.setText("");
                search_tag_tv.setTag(null);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Opens the tag search screen for the current module; its answer arrives in onActivityResult
     * under MOS_REQUEST_CODE_TAGS.
     */
    private void selectCustomTag() {
        Intent intent = new Intent(this, CustomTagSearchActivity.class);
        intent.putExtra("title", "自定义标签");
        intent.putExtra("module", moduleid);
        startActivityForResult(intent, MOS_REQUEST_CODE_TAGS);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
    }

    /**
     * Shows a single-choice tag dialog that starts empty and fills itself from a background task
     * once it is shown; the chosen id goes into search_tag_tv's tag, the same slot
     * onActivityResult writes.
     */
    private void selectTag() {
        int checkedItem = 0;
        if (search_tag_tv.getTag() != null) {
            checkedItem = (int) search_tag_tv.getTag();
        }

        synSingleChoice = DialogSynSingleChoice.getInstance("自定义标签", null, checkedItem, new DialogSynSingleChoice.OnSubmitClickListener() {

            @Override
            public void onSubmitClick(DialogUtils.Menu obj) {
                search_tag_tv.setText(obj.name);
                search_tag_tv.setTag(obj.id);

            }

            @Override
            public void onShow() {
                // The list always begins with a "请选择" entry of id 0, so choosing it leaves tagid
                // at 0 and no tag is added to the summary.
                customTagTask = new SubjectTagTask(0L);
                customTagTask.setOnCustomTagLoadListener(new BaseCustomTagTask.OnCustomTagLoadListener() {
                    @Override
                    public void onCustomTagLoad(List<CustomTagInfoImpl> tagInfos) {
                        List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();
                        menus.add(new DialogUtils.Menu(0, "请选择"));
                        if (tagInfos != null) {
                            for (CustomTagInfoImpl info : tagInfos) {
                                menus.add(new DialogUtils.Menu(info.getId(), info.getName()));
                            }
                        }
                        synSingleChoice.setDialogList(menus);
                    }
                });
                customTagTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
            }

            @Override
            public void onDismiss() {
                // Cancelling on dismiss stops a load that is still running from pushing a list
                // into a dialog that is gone.
                if (null != customTagTask) {
                    customTagTask.cancel(true);
                    customTagTask.onCancelled();
                }
            }
        });
        synSingleChoice.show(getSupportFragmentManager(), "DialogSingleChoice");
    }


    /**
     * The title is 研讨状态 unless the module is 29 or 35, and those two modules also get the
     * alternative state list from SubjectInfoImpl.
     */
    private void selectState() {
        String title = "研讨状态";
        List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();
        menus.add(new DialogUtils.Menu(0, "请选择"));

        if (moduleid == 29) {
            title = "商谈状态";
        } else if (moduleid == 35) {

            title = "咨询状态";
        }
        List<SubjectInfoImpl.SubjectState> list;
        if (moduleid == 29 || moduleid == 35) {
            list = SubjectInfoImpl.getSubjectShangTanStates();
        } else {
            list = SubjectInfoImpl.getSubjectStates();
        }
        for (SubjectInfoImpl.SubjectState s : list) {
            menus.add(new DialogUtils.Menu(s.value, s.name));
        }

        // The stored state id, not a list position, is passed as the preselected item; 0 matches
        // the leading "请选择" entry.
        int checkedItem = 0;
        if (search_state_et.getTag() != null) {
            checkedItem = (int) search_state_et.getTag();
        }

        DialogSingleChoice dialog = DialogSingleChoice.getInstance(title, menus, checkedItem, new DialogSingleChoice.OnSubmitClickListener() {

            @Override
            public void onSubmitClick(DialogUtils.Menu obj) {
                search_state_et.setText(obj.name);
                search_state_et.setTag(obj.id);
            }
        });
        dialog.show(getSupportFragmentManager(), "DialogSingleChoice");
    }

    /**
     * The menu comes from SubjectInfoImpl's type list with a leading id-0 entry, or, for a
     * corporate club, from the download info in SharedPreferences stored under key 0.
     */
    private void selectType() {
        MainType mainType = MainType.getObj();
        List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();
        if (!mainType.isCorporateClub()) {
            menus.add(new DialogUtils.Menu(0, "请选择"));
            List<SubjectInfoImpl.SubjectType> list = SubjectInfoImpl.getSubjectTypes();
            for (SubjectInfoImpl.SubjectType s : list) {
                menus.add(new DialogUtils.Menu(s.value, s.name));
            }
        } else {
            // 按类别表显示
            SharedPreferencesUtils sp = SharedPreferencesUtils.getInstance(context);
            HashMap<String, String> m = new HashMap<String, String>();
            HashMap<Integer, String> type_map = sp.getDownloadInfo(0);

            if (null != type_map) {
                for (Integer key : type_map.keySet()) {
                    menus.add(new DialogUtils.Menu(key, type_map.get(key)));
                }
            }
        }

        int checkedItem = 0;
        if (user_type_et.getTag() != null) {
            checkedItem = (int) user_type_et.getTag();
        }
        DialogSingleChoice dialog = DialogSingleChoice.getInstance("类别", menus, checkedItem, new DialogSingleChoice.OnSubmitClickListener() {
            @Override
            public void onSubmitClick(DialogUtils.Menu obj) {
                user_type_et.setText(obj.name);
                user_type_et.setTag(obj.id);
            }
        });
        dialog.show(getSupportFragmentManager(), "DialogSingleChoice");
    }

    /**
     * Starts true because the filter panel is visible when the screen opens; the header's next
     * button reads it to choose between show and dismiss.
     */
    private boolean isShowing = true;

    /**
     * The panel is made visible before the 200 ms slide starts, which offsets it between the
     * header's height and one full panel height.
     */
    public void show() {
        isShowing = true;
        searchRootViews.setVisibility(View.VISIBLE);
        int height = mHeader.getHeight();

        TranslateAnimation mShowAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.ABSOLUTE, height,
                Animation.RELATIVE_TO_SELF, 1.0f);
        mShowAction.setDuration(200);
        searchRootViews.startAnimation(mShowAction);
    }

    /**
     * The flag is cleared at once, but the panel is set to GONE only in onAnimationEnd, so it
     * stays visible while it slides.
     */
    public void dismiss() {
        int height = mHeader.getHeight();

        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.ABSOLUTE, height);
        animation.setDuration(200);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                searchRootViews.setVisibility(View.GONE);
            }
        });

        isShowing = false;
        searchRootViews.startAnimation(animation);
    }

    /**
     * Plain holder handed to the result fragment; state and type are -1 when nothing was picked,
     * tagid is 0, and the time fields hold the displayed text, which may be empty.
     */
    public static class QueryParams {
        public String qpString;
        public String keyword;
        public int state;
        public int tagid;
        public int type;
        public int userid;
        public int moduleid;
        public String starttime;
        public String endtime;
    }

    /**
     * Shared by the time pickers for display and by doMutilSearch for parsing, so both must use
     * this one pattern.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    /**
     * Collects every filter into a QueryParams, builds the summary in qpString, rejects an end
     * time that is not after the start time, and only then collapses the panel and starts the
     * fragment's search.
     */
    private void doMutilSearch() {
        QueryParams qp = new QueryParams();
        qp.keyword = search_keyword_et2.getText().toString();
        // A missing tag becomes -1 for state and type but 0 for tagid; the summary checks below
        // only look for values above 0.
        qp.state = search_state_et.getTag() == null ? -1 : (int) search_state_et.getTag();
        qp.tagid = search_tag_tv.getTag() == null ? 0 : (int) search_tag_tv.getTag();
        qp.type = user_type_et.getTag() != null ? (int) user_type_et.getTag() : -1;
        qp.userid = mUserId;
        qp.moduleid = moduleid;
        qp.starttime = start_time_et.getText().toString();
        qp.endtime = end_time_et.getText().toString();
        //设置提示信息
        StringBuffer sb = new StringBuffer();
        if (!Util.isNullOrEmpty(qp.keyword)) {
            sb.append("关键字:").append(qp.keyword).append(",");
        }
        // The state is mentioned in the summary only for module 29, even though other modules can
        // pick a state too.
        if (moduleid == 29) {
            if (qp.state > 0) {
                sb.append("商谈状态:").append(search_state_et.getText().toString()).append(",");
            }
        }
        if (qp.tagid > 0) {
            sb.append("标签:").append(search_tag_tv.getText().toString()).append(",");
        }
        if (qp.type > 0) {
            sb.append("类别:").append(user_type_et.getText().toString()).append(",");
        }
        if (!Util.isNullOrEmpty(qp.starttime)) {
            sb.append("开始时间: ").append(qp.starttime).append(",");
        }
        if (!Util.isNullOrEmpty(qp.endtime)) {
            sb.append("结束时间: ").append(qp.endtime).append(",");
        }

        String type = "研讨";
        if (moduleid == 29) {
            type = "商谈";
        }

        StringBuffer allSb = new StringBuffer();
        // Example: keyword "abc" and tag "X" give sb "关键字:abc,标签:X,"; the trailing comma is cut,
        // and the result is "研讨列表（与 关键字:abc,标签:X相关的研讨）". With no filters at all, qpString stays
        // empty.
        if (sb.length() > 0) {
            allSb.append(type + "列表（与 ");
            sb.setLength(sb.length() - 1);
            allSb.append(sb);
            allSb.append("相关的" + type + "）");
        }
        qp.qpString = allSb.toString();

        Date dateStart = null;
        Date dateEnd = null;
        // An empty start text throws before the end is parsed, leaving both dates null or only
        // dateStart set, so the order check below runs only when both times were picked.
        try {
            dateStart = sdf.parse(qp.starttime);
            dateEnd = sdf.parse(qp.endtime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Equal times count as invalid too, because before() is false for equal dates; the search
        // is aborted and the panel stays open.
        if (dateStart != null && dateEnd != null) {
            if (!dateStart.before(dateEnd)) {
                Toast.makeText(context, "结束时间必须晚于开始时间", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        dismiss();
        resultFragment.doSearch(qp);
    }
}
