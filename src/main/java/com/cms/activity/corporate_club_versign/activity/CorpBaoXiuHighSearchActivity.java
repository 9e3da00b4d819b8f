/*
 * Collects a keyword and an optional group for a search, then opens
 * CorpBaoXiuHighSearchResultActivity with them. The group choice is made in a single-choice dialog
 * built from the "groupList" extra. The chosen group id is kept as the tag of type_et, which
 * starts at -1 and is the only state shared between the picker and the search button.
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
import com.cms.db.model.CorpBaoXiuGroupImpl;

import java.util.ArrayList;
import java.util.List;

public class CorpBaoXiuHighSearchActivity extends BaseFragmentActivity {

    private UIHeaderBarView mHeader;
    private EditText keyword_et;
    private TextView type_et;
    Button search_btn;
    /**
     * May be null if the caller sent no list. In that case the picker offers only the placeholder
     * entry.
     */
    private ArrayList<CorpBaoXiuGroupImpl> groupList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_corporateservice_high);
        groupList = (ArrayList<CorpBaoXiuGroupImpl>) getIntent()
                .getSerializableExtra("groupList");

        initView();
        initEvent();
    }

    private void initView() {
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        mHeader.setTitle("报修搜索");
        keyword_et = (EditText) findViewById(R.id.keyword_et);
        type_et = (TextView) findViewById(R.id.type_et);
        // The tag holds the selected group id, and -1 matches the "请选择" placeholder entry. It is
        // always set here, so the cast in the search handler has a value to read.
        type_et.setTag(-1);
        search_btn = (Button) findViewById(R.id.search_btn);
    }

    private void initEvent() {
        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

            @Override
            public void onButtonPrevClick(View view) {
                finish();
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
                String keyword = keyword_et.getText().toString();
                // A group id of -1 is passed through unchanged when no group has been picked. The
                // keyword may be an empty string.
                int groupid = (Integer) type_et.getTag();
                Intent i = new Intent(CorpBaoXiuHighSearchActivity.this,
                        CorpBaoXiuHighSearchResultActivity.class);
                i.putExtra("groupId", groupid);
                i.putExtra("keyword", keyword);
                startActivity(i);
            }
        });
    }

    /**
     * Kept as a field so the onShow callback can reach the dialog instance and give it its list.
     */
    DialogSynSingleChoice synSingleChoice;

    private void select() {
        // The current tag value is passed to the dialog as the checked item. It falls back to 0
        // only if the tag is null.
        int checkedItem = 0;
        if (type_et.getTag() != null) {
            checkedItem = (Integer) type_et.getTag();
        }
        synSingleChoice = DialogSynSingleChoice.getInstance("类别",
                null, checkedItem,
                new DialogSynSingleChoice.OnSubmitClickListener() {
                    @Override
                    public void onSubmitClick(DialogUtils.Menu menu) {
                        type_et.setText(menu.name);
                        // Stores the group id, not the list position, in the tag. The search
                        // button reads this id.
                        type_et.setTag(menu.id);
                    }

                    @Override
                    public void onShow() {
                        List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();
                        // The placeholder always comes first with id -1, followed by one entry per
                        // group in list order.
                        menus.add(new DialogUtils.Menu(-1, "请选择"));
                        if (groupList != null) {
                            for (CorpBaoXiuGroupImpl info : groupList) {
                                menus.add(new DialogUtils.Menu(info.getGroupId(), info
                                        .getGroupName()));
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
