/*
 * Collects an advanced search for group items: a keyword and an optional category chosen from the
 * group list passed in the Intent. The category field's view tag holds the chosen group id and
 * starts at -1. select() builds the single-choice dialog from that list. The search button passes
 * the keyword and tag value to TogetherHighSearchResultActivity.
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
import com.cms.db.model.TogetherGroupImpl;

import java.util.ArrayList;
import java.util.List;

public class TogetherHighSearchActivity extends BaseFragmentActivity {
	private UIHeaderBarView mHeader;
	private EditText keyword_et;// 关键字
	private TextView type_et;// 分类
	/**
	 * Groups offered as categories; may be null if the launching Intent did not supply
	 * "groupList".
	 */
	private ArrayList<TogetherGroupImpl>groupList;
	Button search_btn;// 搜索
	DialogSynSingleChoice synSingleChoice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_corporateservice_high);
		groupList = (ArrayList<TogetherGroupImpl>) getIntent().getSerializableExtra("groupList");
		initView();
		initEvent();
	}

	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		mHeader.setTitle("一起吧搜索");
		keyword_et = (EditText) findViewById(R.id.keyword_et);
		type_et = (TextView) findViewById(R.id.type_et);
		// The tag holds the selected group id; -1 matches the "请选择" entry and means no category
		// has been chosen.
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
		/**
		 * 选择类别
		 */
		type_et.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				select();
			}
		});
		
		search_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String keyword=keyword_et.getText().toString();
				// Reads the tag rather than the displayed text, so groupId is -1 until a category
				// is picked.
				int groupid=(Integer) type_et.getTag();
				Intent i=new Intent(TogetherHighSearchActivity.this,TogetherHighSearchResultActivity.class);
				i.putExtra("groupId", groupid);
				i.putExtra("keyword", keyword);
				startActivity(i);
			}
		});
	}
	
	/**
	 * 选择类别
	 */
	private void select(){
		int checkedItem = 0;
		if(type_et.getTag()!=null){
			// The stored tag value is passed on as the dialog's checked value.
			checkedItem =(Integer) type_et.getTag();
		}
		
		synSingleChoice = DialogSynSingleChoice.getInstance("类别", null, checkedItem, new DialogSynSingleChoice.OnSubmitClickListener() {
			@Override
			public void onSubmitClick(DialogUtils.Menu obj) {
				type_et.setText(obj.name);
				// Stores the chosen menu id, which is the group id or -1 for "请选择", for the search
				// button to read.
				type_et.setTag(obj.id);
			}
			@Override
			public void onShow() {
				// The list is rebuilt on every show: the "请选择" entry with id -1 first, then one
				// entry per group in list order.
				List<DialogUtils.Menu>menus = new ArrayList<DialogUtils.Menu>();
				menus.add(new DialogUtils.Menu(-1, "请选择"));
				if(groupList!=null){
					for(TogetherGroupImpl info:groupList){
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
