/*
 * Search form for supplier services. The user types a keyword and can pick a category from the
 * group list passed in the intent; the search button then opens the result screen with both
 * values. The chosen category's id is kept in type_et's tag. It starts at -1, the id of the
 * placeholder entry, so the result screen gets -1 when no category was picked.
 */
package com.cms.activity.corporate_club_versign.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.dialogfragment.DialogSynSingleChoice;
import com.cms.db.model.CorporateServiceGroupImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * 供应商--高级搜索
 */
public class CorporateServiceHighSearchActivity extends BaseFragmentActivity {
    private UIHeaderBarView mHeader;
    private TextView type_et;
    private EditText keyword_et;
    private ArrayList<CorporateServiceGroupImpl> groupList;
    Button search_btn;
    DialogSynSingleChoice synSingleChoice;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_corporateservice_high);
        // This extra may be absent, in which case the category dialog offers only the placeholder
        // entry.
        groupList = (ArrayList<CorporateServiceGroupImpl>) getIntent().getSerializableExtra("groupList");
        initView();
        initEvent();
    }

    private void initView() {
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        mHeader.setTitle("服务搜索");
        keyword_et = (EditText) findViewById(R.id.keyword_et);
        type_et = (TextView) findViewById(R.id.type_et);
        // The tag holds the selected group id and is cast to Integer on search, so it must hold a
        // value before the button can be pressed.
        type_et.setTag(-1);
        search_btn = (Button) findViewById(R.id.search_btn);
    }

    private void initEvent() {
        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

            @Override
            public void onButtonPrevClick(View view) {
                CorporateServiceHighSearchActivity.this.finish();
            }

            @Override
            public void onButtonNextClick(View view) {
            }

            @Override
            public void onButtonLastClick(View view) {
            }
        });

        type_et.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                select();
            }
        });
        search_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The keyword may be empty. It and the group id are passed on as they are, and
                // this form stays on the back stack below the results.
                String keyword = keyword_et.getText().toString();
                int groupid = (Integer) type_et.getTag();
                Intent i = new Intent(CorporateServiceHighSearchActivity.this, CorporateServiceHighSearchResultActivity.class);
                i.putExtra("groupId", groupid);
                i.putExtra("keyword", keyword);
                startActivity(i);
            }
        });
    }

    private void select() {
        // The current tag value is passed to the dialog as its checked item; at first that value
        // is -1.
        int checkedItem = 0;
        if (type_et.getTag() != null) {
            checkedItem = (Integer) type_et.getTag();
        }
        // Kept in a field because onShow has to call setDialogList on this same dialog.
        synSingleChoice = DialogSynSingleChoice.getInstance("类别", null, checkedItem, new DialogSynSingleChoice.OnSubmitClickListener() {
            @Override
            public void onSubmitClick(DialogUtils.Menu obj) {
                // Stores both the visible name and the id. Choosing the placeholder resets the tag
                // to -1.
                type_et.setText(obj.name);
                type_et.setTag(obj.id);
            }

            @Override
            public void onShow() {
                // The menu is rebuilt each time the dialog shows: the -1 placeholder comes first,
                // then one entry per group keyed by its group id.
                List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();
                menus.add(new DialogUtils.Menu(-1, "请选择"));
                if (groupList != null) {
                    for (CorporateServiceGroupImpl info : groupList) {
                        menus.add(new DialogUtils.Menu(info.getGroupId(), info.getGroupName()));
                    }
                }
                synSingleChoice.setDialogList(menus);
            }

            @Override
            public void onDismiss() {

            }
        });
        synSingleChoice.show(getSupportFragmentManager(), "DialogSingleChoice");
    }
}
