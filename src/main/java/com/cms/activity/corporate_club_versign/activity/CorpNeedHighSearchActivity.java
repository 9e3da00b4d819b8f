/*
 * Collects a keyword and an optional category, then opens CorpNeedHighSearchResultActivity with
 * them. The categories come from the "groupList" intent extra. The chosen category's id is kept in
 * the type field's tag: select() writes it and the search button reads it, and it starts at -1 for
 * no category.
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
import com.cms.db.model.CorpNeedGroupImpl;

import java.util.ArrayList;
import java.util.List;

public class CorpNeedHighSearchActivity extends BaseFragmentActivity{
	private UIHeaderBarView mHeader;
	private EditText keyword_et;
	private TextView type_et;
	Button search_btn;

	private ArrayList<CorpNeedGroupImpl> groupList;
	DialogSynSingleChoice synSingleChoice;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_corporateservice_high);
		
		groupList = (ArrayList<CorpNeedGroupImpl>) getIntent().getSerializableExtra("groupList");
		
		initView();
		initEvent();
	}
	
	private void initView(){
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		mHeader.setTitle("需要搜索");
		keyword_et = (EditText)findViewById(R.id.keyword_et);
		type_et = (TextView)findViewById(R.id.type_et);
		// -1 means no category. The search button unboxes this tag, so it must always hold an
		// Integer.
		type_et.setTag(-1);
		search_btn = (Button)findViewById(R.id.search_btn);
	}
	private void initEvent(){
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
		type_et.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view){
				select();
			}
		});
		search_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view){
				String keyword = keyword_et.getText().toString();
				// Sends -1 unless a real category was picked. An empty keyword is sent as it is.
				int groupid = (Integer)type_et.getTag();
				Intent i = new Intent(CorpNeedHighSearchActivity.this,CorpNeedHighSearchResultActivity.class);
				i.putExtra("groupId", groupid);
				i.putExtra("keyword", keyword);
				CorpNeedHighSearchActivity.this.startActivity(i);
			}

		});
	}
	private void select(){
		int checkedItem = 0;
		if (type_et.getTag() != null)
			checkedItem = (Integer) type_et.getTag();
		// The dialog opens with the currently stored tag as its checked item.
		synSingleChoice = DialogSynSingleChoice.getInstance("类别", null, checkedItem, new DialogSynSingleChoice.OnSubmitClickListener() {
			@Override
			public void onSubmitClick(DialogUtils.Menu obj) {
				// Shows the picked entry's name and stores its id as the tag the search reads.
				type_et.setText(obj.name);
				type_et.setTag(obj.id);
			}
			@Override
			public void onShow() {
				// The list is rebuilt on every show. A -1 placeholder comes first, so picking it
				// returns to no category, followed by one entry per group. A null groupList leaves
				// only the placeholder.
				List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();
				menus.add(new DialogUtils.Menu(-1, "请选择"));
				if (groupList != null) {
					DialogUtils.Menu menu;
					for (CorpNeedGroupImpl info : groupList) {
						menu = new DialogUtils.Menu(info.getGroupId(), info.getGroupName());
						menus.add(menu);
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
