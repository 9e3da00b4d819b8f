/*
 * Collects advanced search filters for tickets and returns them to the calling activity as a
 * result. State and type are chosen from fixed lists in single-choice dialogs, with the chosen id
 * kept as the TextView's tag. The two dates come from date dialogs and are kept as formatted text,
 * and the number is typed into an EditText. search checks the date pair and, if it passes, puts
 * every filter into a Bundle under the "ticket" extra, sets RESULT_OK and finishes. The activity
 * itself is the click listener for the five controls.
 */
package com.cms.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.dialogfragment.DialogSelectDate;
import com.cms.base.widget.dialogfragment.DialogSingleChoice;
import com.cms.common.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ActivityTicketAdvance extends BaseFragmentActivity implements View.OnClickListener {

    UIHeaderBarView mheader;
    Button btn_search;
    TextView tv_state,tv_type,tv_start_time,tv_end_time;
    EditText et_bianhao;
    /**
     * Created in onCreate and handed to the start-date dialog as its initial value. The end-date
     * dialog builds a fresh Calendar each time instead.
     */
    Calendar cal = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_advance);
        cal = Calendar.getInstance();
        initView();
        initListener();
    }

    private void initView() {

        mheader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        mheader.setOnButtonPrevClicklistener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btn_search = (Button) findViewById(R.id.btn_search);
        tv_state = (TextView) findViewById(R.id.tv_state);
        tv_type = (TextView) findViewById(R.id.tv_type);
        tv_start_time = (TextView) findViewById(R.id.tv_start_time);
        tv_end_time = (TextView) findViewById(R.id.tv_end_time);
        et_bianhao = (EditText) findViewById(R.id.et_bianhao);
    }

    /**
     * Call only after initView, since it registers this activity on the views that initView looks
     * up.
     */
    private void initListener(){
        tv_state.setOnClickListener(this);
        tv_type.setOnClickListener(this);
        btn_search.setOnClickListener(this);
        tv_start_time.setOnClickListener(this);
        tv_end_time.setOnClickListener(this);
    }

    /**
     * 选择任务状态
     */
    private void selectTaskState() {
        List<DialogUtils.Menu> datas = new ArrayList<>();
        datas = getStates();
        // The value passed to the dialog comes from the tag, which holds the id of the last chosen
        // menu item. With no tag yet, 0 is passed.
        int checkedIndex = 0;
        if (tv_state.getTag() != null) {
            checkedIndex = (int) tv_state.getTag();
        }
        String title = "状态";
        DialogSingleChoice dialogSingleChoice = DialogSingleChoice.getInstance(title, datas, checkedIndex, new DialogSingleChoice.OnSubmitClickListener() {
            @Override
            public void onSubmitClick(DialogUtils.Menu obj) {
                // The text shows the chosen name while the tag keeps its numeric id, which search
                // sends as the state filter; picking id 2, for example, makes the state value "2".
                tv_state.setText(obj.name);
                tv_state.setTag(obj.id);
            }
        });
        dialogSingleChoice.show(getSupportFragmentManager(), "DialogSingleChoice");
    }

    /**
     * 选择任务类别
     */
    private void selectTaskType() {
        List<DialogUtils.Menu> datas = new ArrayList<>();
        datas = getTypes();
        int checkedIndex = 0;
        if (tv_type.getTag() != null) {
            checkedIndex = (int) tv_type.getTag();
        }
        String title = "类型";
        DialogSingleChoice dialogSingleChoice = DialogSingleChoice.getInstance(title, datas, checkedIndex, new DialogSingleChoice.OnSubmitClickListener() {
            @Override
            public void onSubmitClick(DialogUtils.Menu obj) {
                tv_type.setText(obj.name);
                // As with state, the stored id, not the name, is what search returns as the type
                // filter.
                tv_type.setTag(obj.id);
            }
        });
        dialogSingleChoice.show(getSupportFragmentManager(), "DialogSingleChoice");
    }

    /***
     * 获取状态数据
     */
    private List<DialogUtils.Menu> getStates() {
        // A new list is built on every call, and ids 1 to 4 are the codes search can return as the
        // state filter.
        List<DialogUtils.Menu> datas = new ArrayList<>();
        datas.add(new DialogUtils.Menu(1, "新罚单"));
        datas.add(new DialogUtils.Menu(2, "已处罚"));
        datas.add(new DialogUtils.Menu(3, "不处罚"));
        datas.add(new DialogUtils.Menu(4, "申诉中"));

        return datas;
    }

    /***
     * 获取类别数据
     */
    private List<DialogUtils.Menu> getTypes() {
        // Ids are listed out of numeric order, with 6 and 7 before 5. The id, not the position in
        // the list, is what search returns as the type filter.
        List<DialogUtils.Menu> datas = new ArrayList<>();
        datas.add(new DialogUtils.Menu(1, "任务"));
        datas.add(new DialogUtils.Menu(2, "请示"));
        datas.add(new DialogUtils.Menu(3, "求助"));
        datas.add(new DialogUtils.Menu(4, "日志"));
        datas.add(new DialogUtils.Menu(6, "考勤"));
        datas.add(new DialogUtils.Menu(7, "审批"));
        datas.add(new DialogUtils.Menu(5, "指令"));

        return datas;
    }

    private void search(){
        Bundle bundle = new Bundle();
        // Unset filters are sent as empty strings rather than left out, so on success the receiver
        // finds the state, type and num keys every time.
        bundle.putString("state", tv_state.getTag() == null ? "" : tv_state.getTag()+"");
        bundle.putString("type", tv_type.getTag() == null ? "" : tv_type.getTag()+"");
        bundle.putString("num",et_bianhao.getText().toString());
        // A date counts as unset while its view still shows the placeholder text. Choosing only
        // one of the two dates shows a toast asking for the other and keeps the screen open, while
        // choosing both or neither continues.
        if(!tv_start_time.getText().toString().equals("开始时间") &&
                tv_end_time.getText().toString().equals("结束时间")){
            Toast.makeText(ActivityTicketAdvance.this,"请选择结束时间",Toast.LENGTH_SHORT).show();
        }else if(tv_start_time.getText().toString().equals("开始时间") &&
                !tv_end_time.getText().toString().equals("结束时间") ){
            Toast.makeText(ActivityTicketAdvance.this,"请选择开始时间",Toast.LENGTH_SHORT).show();
        }
        else{
            // Placeholder text is replaced by an empty string so the caller never receives it as a
            // date.
            if(tv_start_time.getText().toString().equals("开始时间")){
                bundle.putString("start_time","");
            }else{
                bundle.putString("start_time",tv_start_time.getText().toString());
            }
            if(tv_end_time.getText().toString().equals("结束时间")){
                bundle.putString("end_time","");
            }else{
                bundle.putString("end_time",tv_end_time.getText().toString());
            }
            Intent intent = new Intent();
            // The result carries one Bundle under "ticket" with string values for state, type,
            // num, start_time and end_time.
            intent.putExtra("ticket",bundle);
            this.setResult(Activity.RESULT_OK,intent);
            ActivityTicketAdvance.this.finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_state:
                selectTaskState();
                break;
            case R.id.tv_type:
                selectTaskType();
                break;
            case R.id.btn_search:
                search();
                break;
            case R.id.tv_start_time:
                // The initial date is the shared cal field. On submit, the chosen date is written
                // to the start view as text formatted with Util.DATE_FORMAT_DATE, which is what
                // search later compares and returns.
                DialogSelectDate dialogSelectDate = DialogSelectDate.getInstance("选择截止时间", cal, null, null, new DialogSelectDate.OnSubmitClickListener() {
                    @Override
                    public void onSubmitClick(Calendar cal) {
                        String t = Util.DATE_FORMAT_DATE.format(cal.getTime());
                        tv_start_time.setText(t);
                    }
                });
                dialogSelectDate.show(getSupportFragmentManager(), "require_reply_time");
                break;
            case R.id.tv_end_time:
                // Starts from the current date each time the dialog opens, independent of the cal
                // field.
                Calendar now = Calendar.getInstance();
                DialogSelectDate dialogSelectDate2 = DialogSelectDate.getInstance("选择截止时间", now, null, null, new DialogSelectDate.OnSubmitClickListener() {
                    @Override
                    public void onSubmitClick(Calendar cal) {
                        String t = Util.DATE_FORMAT_DATE.format(cal.getTime());
                        tv_end_time.setText(t);
                    }
                });
                dialogSelectDate2.show(getSupportFragmentManager(), "require_reply_time");
                break;
        }
    }
}
