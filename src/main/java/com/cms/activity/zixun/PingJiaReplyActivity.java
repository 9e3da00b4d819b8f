/*
 * Screen for rating and replying to a consult: the user picks a score from 1 to 10 and types text,
 * then both are sent with the consult and status ids from the launching intent through
 * NetManager's get call. The chosen score lives in the score TextView's tag, which starts at 0 to
 * mean nothing is chosen yet. The confirm button sends nothing until a score is set and the text
 * is non-empty. After a successful response the server message is shown and the screen closes, and
 * the progress dialog is dismissed when the request finishes.
 */
package com.cms.activity.zixun;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.fragment.ContentFragment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.dialogfragment.DialogSingleChoice;
import com.cms.common.Util;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PingJiaReplyActivity extends BaseFragmentActivity implements ContentFragment.OnContentChangeListener {
    private UIHeaderBarView mHeader;
    private Button cancelBtn, okBtn;
    TextView dafen_tv;
    EditText content_et;
    int consultId;
    int statusId;
    private String tsurl = "/Api/Consult/MarkScoreConsultJson";//评价、回复
    private String tsTAG = "MarkScoreConsultJson";
    NetManager netManager;

    private CProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragement_zxun_pingjia);
        Intent intent = getIntent();
        // Missing extras fall back to 0, and 0 is still sent to the server as "0".
        consultId = intent.getIntExtra("consultId", 0);
        statusId = intent.getIntExtra("statusId", 0);
        initView();
        initEvents();
    }

    private void initView() {
        mHeader = findViewById(R.id.ui_navigation_header);
        cancelBtn = findViewById(R.id.cancelBtn);
        okBtn = findViewById(R.id.okBtn);
        dafen_tv = findViewById(R.id.dafen_tv);
        // Tag 0 means no score picked; the confirm handler reads this tag back as an int, so the
        // score dialog must keep storing an int here.
        dafen_tv.setTag(0);
        content_et = findViewById(R.id.content_et);
    }

    private void initEvents() {
        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
            @Override
            public void onButtonPrevClick(View sender) {
                finish();
                // Called right after finish so the screen leaves with the slide-out-to-the-right
                // animation; cancel does the same.
                PingJiaReplyActivity.this.overridePendingTransition(R.anim.none, R.anim.out_of_right);
            }

            @Override
            public void onButtonNextClick(View sender) {
            }

            @Override
            public void onButtonLastClick(View sender) {

            }
        });
        //取消
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                PingJiaReplyActivity.this.overridePendingTransition(R.anim.none, R.anim.out_of_right);
            }
        });
        //确定
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unboxes the tag set by the score dialog, for example picking "7分" stores 7 and
                // passes the zero check below.
                int fen = (int) dafen_tv.getTag();
                String content = content_et.getText().toString();
                if (fen == 0) {
                    Toast.makeText(PingJiaReplyActivity.this,"请选择评分",Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only checked after the score, so a missing score is reported first when both are
                // absent.
                if (Util.isNullOrEmpty(content)) {
                    Toast.makeText(PingJiaReplyActivity.this,"请输入评价内容",Toast.LENGTH_SHORT).show();
                    return;
                }
                //评价
                pingjia(fen,content);
            }
        });
        //选择评分
        dafen_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //选择评分
                List<DialogUtils.Menu> menus = new ArrayList<>();
                // Each menu id equals its score and is written to the tag, while the label is
                // shown as the text; the list runs from 10 down to 1.
                menus.add(new DialogUtils.Menu(10, "10分"));
                menus.add(new DialogUtils.Menu(9, "9分"));
                menus.add(new DialogUtils.Menu(8, "8分"));
                menus.add(new DialogUtils.Menu(7, "7分"));
                menus.add(new DialogUtils.Menu(6, "6分"));
                menus.add(new DialogUtils.Menu(5, "5分"));
                menus.add(new DialogUtils.Menu(4, "4分"));
                menus.add(new DialogUtils.Menu(3, "3分"));
                menus.add(new DialogUtils.Menu(2, "2分"));
                menus.add(new DialogUtils.Menu(1, "1分"));
                // This local dialog shadows the progress-dialog field, which is left untouched
                // here.
                DialogSingleChoice dialog = DialogSingleChoice.getInstance("选择评分", menus, new DialogSingleChoice.OnSubmitClickListener() {
                    @Override
                    public void onSubmitClick(DialogUtils.Menu menu) {
                        dafen_tv.setText(menu.name);
                        dafen_tv.setTag(menu.id);
                    }
                }, false);
                dialog.show(getSupportFragmentManager(), "pingfen");
            }
        });
    }

    @Override
    public void onContentChange() {

    }

    //评价、回复
    public void pingjia(int score,String contents) {
        // The field keeps this instance so onFinish can dismiss it; a new one is made on every
        // send.
        dialog = new CProgressDialog(this);
        dialog.show();
        HashMap<String, String> params = new HashMap<>();
        // The map holds only strings, so numbers are concatenated with "", for example score 7
        // becomes "7".
        params.put("consultId", consultId + "");
        params.put("statusId", statusId + "");
        params.put("score", score + "");
        params.put("contents", contents);
        netManager = new NetManager(this);
        // tsTAG is passed as the request tag alongside the endpoint path and parameters.
        netManager.get(tsTAG, tsurl, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                // The message comes from the parsed JSON body, and the screen closes on any
                // successful HTTP response, whatever that body reports.
                Toast.makeText(PingJiaReplyActivity.this, res.getMessage2(), Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onFinish() {
                // onFinish follows the request's outcome, so the progress dialog is closed on both
                // success and error.
                dialog.dismiss();
            }
        });
    }
}
