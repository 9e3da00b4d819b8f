/*
 * Lets the user pick a number of audio minutes and returns it, with its price, to the calling
 * activity. onCreate reads the userid extra and builds a LoadConfigTask. initView then binds the
 * layout's views, and initEvent wires the listeners and starts the corporate config load; that
 * load's callback starts the teacher config load, whose callback calls initViewValues to build the
 * option list. The current choice lives in view tags: zongjie_tv's tag holds the chosen minute
 * count as an Integer, and zishu_et's tag holds the raw typed text. The OK button reads those tags
 * and finishes with RESULT_OK and an Intent of extras.
 */
package com.cms.activity.zixun;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.zixun.bean.CorpConfigDataBean;
import com.cms.activity.zixun.bean.TeachConfigDataBean;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.Util;

/**
 * 描述：购买音频时长
 */
public class LiuYanYiPinActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goumaihuifuzishu);
        // A missing extra yields 0, which is passed on to LoadConfigTask unchanged.
        userid = getIntent().getIntExtra("userid", 0);
        loadConfigTask = new LoadConfigTask(this, null, null, userid);

        // initView must run first, because initEvent attaches listeners to mHeader and okbtn,
        // which stay null until bound.
        initView();
        initEvent();
    }

    /**
     * 控件声明
     */
    private UIHeaderBarView mHeader;
    LinearLayout container_ll;
    TextView zongjie_tv;
    TextView okbtn;
    /**
     * Null until initViewValues builds the custom-entry row; okbtn checks for that before reading
     * it.
     */
    RadioButton ivCheck_et;
    /**
     * Custom minute entry; it stays disabled until its row or radio is chosen, and its tag holds
     * the last text that parsed as an int.
     */
    EditText zishu_et;
    private ProgressBar loading_progressbar;
    TextView tip_tv;


    private void initView() {
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        mHeader.setTitle("购买音频时长");
        container_ll = (LinearLayout) findViewById(R.id.container_ll);
        zongjie_tv = (TextView) findViewById(R.id.zongjie_tv);
        okbtn = (TextView) findViewById(R.id.okbtn);
        loading_progressbar = (ProgressBar) findViewById(R.id.loading_progressbar);
        tip_tv = (TextView) findViewById(R.id.tip_tv);
    }

    /**
     * 设置监听器，监听各种事件
     */
    private void initEvent() {
        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
            @Override
            public void onButtonPrevClick(View v) {
                // No result is set on this path, so the caller receives RESULT_CANCELED.
                finish();
                overridePendingTransition(R.anim.none, R.anim.out_of_right);
            }

            @Override
            public void onButtonNextClick(View v) {

            }

            @Override
            public void onButtonLastClick(View v) {
            }
        });

        okbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With the custom row selected, the typed text is validated and the total
                // recomputed here, because clicking back onto the custom row does not refresh
                // zongjie_tv, whose tag may still hold an earlier preset.
                if (ivCheck_et != null && ivCheck_et.isChecked()) {
                    String t = (String) zishu_et.getTag();
                    if (t == null) {
                        Toast.makeText(LiuYanYiPinActivity.this, "请填写分钟数", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // zishu_et's tag is only ever set to text that Integer.parseInt already
                    // accepted, so this parse does not throw.
                    int tt = Integer.parseInt(t);
                    // With baseWord 5, a typed 12 is refused here, while 15 passes and becomes 15
                    // / 5 * money, e.g. 3 * 2.5 = 7.5.
                    if (tt % baseWord != 0) {
                        Toast.makeText(LiuYanYiPinActivity.this, "请以" + baseWord + "分钟的整数倍填写", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    zongjie_tv.setText("" + tt / baseWord * money);
                    zongjie_tv.setTag(tt);
                }

                // A non-null tag can only come from rows built by initViewValues, which builds
                // none unless both config beans are set, so the reads below find them.
                Integer t = (Integer) zongjie_tv.getTag();
                if (t == null) {
                    Toast.makeText(LiuYanYiPinActivity.this, "请选择音频时长", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent();
                    // unit is minutes per billing step, and price is the raw teacher audio rate
                    // before the division by 100, 0 when absent; number is the count of steps,
                    // e.g. 15 / 5 = 3.
                    intent.putExtra("unit", corpConfigDataBean.getConfig().getAudios());
                    Integer am = teachConfigDataBean.getTeacherConfig().getAudioMoney();
                    intent.putExtra("price", am==null?0:am);
                    intent.putExtra("number", ((Integer) zongjie_tv.getTag()) / baseWord);
                    // The total is read back from the displayed text, which holds the float
                    // written by the click or text handlers, such as "7.5".
                    intent.putExtra("money", Float.parseFloat(zongjie_tv.getText().toString()));
                    intent.putExtra("zishu", (Integer) zongjie_tv.getTag());
                    Integer rm = teachConfigDataBean.getTeacherConfig().getReplyMinute();
                    intent.putExtra("replyMinute", rm==null?0:rm);
                    intent.putExtra("tip", "分钟");
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        // The two loads run in sequence: the teacher config is requested only once the corporate
        // config has arrived, and the list is built only after both.
        loadConfigTask.setOnLoadCorpConfigFinishListener(new LoadConfigTask.OnLoadCorpConfigFinishListener() {
            @Override
            public void onLoadCorpConfigFinish(CorpConfigDataBean dataBean) {
                corpConfigDataBean = dataBean;
                loadConfigTask.loadTeacherConfig();
            }
        });
        loadConfigTask.setOnLoadTeacheConfigFinishListener(new LoadConfigTask.OnLoadTeacheConfigFinishListener() {
            @Override
            public void onLoadTeacherConfigFinish(TeachConfigDataBean dataBean) {
                teachConfigDataBean = dataBean;
                initViewValues();
            }
        });

        loadConfigTask.loadCorpConfig();
    }

    private TeachConfigDataBean teachConfigDataBean;
    private LoadConfigTask loadConfigTask;
    private CorpConfigDataBean corpConfigDataBean;

    private int baseWord = 1;
    private float money = 0f;
    private int userid;

    private void initViewValues() {
        // The spinner is hidden even when a bean is missing; in that case no option rows are
        // added.
        loading_progressbar.setVisibility(View.GONE);
        if (corpConfigDataBean == null || teachConfigDataBean == null) {
            return;
        }
        // Minutes per billing step; every preset and every accepted custom amount is a multiple of
        // it.
        baseWord = this.corpConfigDataBean.getConfig().getAudios();
        Integer am = teachConfigDataBean.getTeacherConfig().getAudioMoney();
        // The rate is divided by 100 before formatting, so a rate of 250 yields a money of 2.5 per
        // step; a missing rate counts as 0.
        String mm = Util.fromatNumber((am==null?0:am) * 1f / 100, 2);
        money = Float.parseFloat(mm);
        String str = "语音留言咨询：收费标准" + money + "元/" + baseWord + "分钟";
        // A null rate is mapped to -1 so the next test treats it like zero and shows the free text
        // instead of the rate.
        if(am == null){
            am = -1;
        }
        if(am <= 0){
            str = "语音留言咨询：免费" ;
        }
        tip_tv.setText(str);

        // Nine preset rows offer 1 to 9 billing steps; with baseWord 5 that is 5, 10, up to 45
        // minutes.
        for (int i = 0; i < 9; i++) {
            View view = View.inflate(this, R.layout.list_radio_view_item, null);
            RadioButton rb = (RadioButton) view.findViewById(R.id.ivCheck);
            TextView name_tv = (TextView) view.findViewById(R.id.name_tv);
            // Radios get ids 1 to 9 and their rows ids 10 to 18. The click listeners rely on this:
            // they subtract 9 from a row id to reach its radio and look radios up by id to uncheck
            // them.
            rb.setId(i + 1);
            // This minute count is what a click copies into zongjie_tv's tag.
            rb.setTag(baseWord * (i + 1));
            name_tv.setText((baseWord * (i + 1)) + "分钟");
            rb.setOnClickListener(onClickListener);
            view.setId(i + 1 + 9);
            view.setOnClickListener(onItemClickListener);
            container_ll.addView(view);
            View line = new View(this);
            line.setBackgroundColor(getResources().getColor(R.color.border));
            line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
            container_ll.addView(line);
        }

        View zitianView = View.inflate(this, R.layout.list_zishu_view_item, null);
        zishu_et = (EditText) zitianView.findViewById(R.id.zishu_et);
        zishu_et.setEnabled(false);
        zishu_et.setHint("请以" + baseWord + "分钟的整数倍填写");
        zishu_et.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int added) {
                // Each edit recomputes the total in whole steps. Typing 12 with baseWord 5 gives z
                // = 2, a shown total of 2 * money and a tag of 10, while zishu_et keeps "12" so
                // okbtn can reject it.
                String count = zishu_et.getText().toString();
                if (!Util.isNullOrEmpty(count)) {
                    int enteredCount;
                    try {
                        enteredCount = Integer.parseInt(count);
                    } catch (NumberFormatException e) {
                        // Text that does not parse as an int, such as digits beyond int range,
                        // clears both tags, so okbtn asks for input again.
                        zongjie_tv.setText("0");
                        zongjie_tv.setTag(null);
                        zishu_et.setTag(null);
                        return;
                    }
                    int z = enteredCount / baseWord;
                    zongjie_tv.setText("" + z * money);
                    zongjie_tv.setTag((baseWord * (z)));

                    zishu_et.setTag(count);
                } else {
                    zongjie_tv.setText("0");
                    zongjie_tv.setTag(null);
                    zishu_et.setTag(null);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        ivCheck_et = (RadioButton) zitianView.findViewById(R.id.ivCheck_et);
        ivCheck_et.setOnClickListener(onClickListener);
        zitianView.findViewById(R.id.zishu_rl).setOnClickListener(onItemClickListener);
        container_ll.addView(zitianView);
    }

    private View.OnClickListener onItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            // Row clicks arrive either from the custom row's layout id or from a preset row id of
            // 10 to 18.
            if (id == R.id.zishu_rl) {
                ((RadioButton) findViewById(R.id.ivCheck_et)).setChecked(true);
                findViewById(R.id.zishu_et).setEnabled(true);
                for (int i = 0; i < 9; i++) {
                    ((RadioButton) findViewById(i + 1)).setChecked(false);
                }
            } else {
                id = id - 9;
                // The radio is searched inside the clicked row; row id 12 gives radio id 3.
                RadioButton rb = (RadioButton) view.findViewById(id);
                rb.setChecked(true);
                int count = (Integer) rb.getTag();
                zongjie_tv.setText("" + count / baseWord * money);
                zongjie_tv.setTag((Integer) count);
                ((RadioButton) findViewById(R.id.ivCheck_et)).setChecked(false);
                findViewById(R.id.zishu_et).setEnabled(false);
                // The radios sit in separately inflated rows rather than one group, so only one
                // stays checked because the others are unchecked by hand.
                for (int i = 0; i < 9; i++) {
                    if (id != i + 1)
                        ((RadioButton) findViewById(i + 1)).setChecked(false);
                }
            }

        }
    };

    /**
     * Handles clicks on the radio buttons themselves and mirrors onItemClickListener, except that
     * a preset radio is the clicked view, so its tag is read directly.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.ivCheck_et) {
                ((RadioButton) findViewById(R.id.ivCheck_et)).setChecked(true);
                findViewById(R.id.zishu_et).setEnabled(true);
                for (int i = 0; i < 9; i++) {
                    ((RadioButton) findViewById(i + 1)).setChecked(false);
                }
            } else {
                ((RadioButton) view).setChecked(true);
                int count = (Integer) view.getTag();
                zongjie_tv.setText("" + count / baseWord * money);
                zongjie_tv.setTag((Integer) count);
                ((RadioButton) findViewById(R.id.ivCheck_et)).setChecked(false);
                findViewById(R.id.zishu_et).setEnabled(false);
                for (int i = 0; i < 9; i++) {
                    if (id != i + 1)
                        ((RadioButton) findViewById(i + 1)).setChecked(false);
                }
            }
        }
    };
}
