/*
 * Lets the user enter a keyword and pick a column from a single-choice dialog. It then returns
 * both to the calling activity as a result and closes. onCreate builds the views, and initView
 * sets the column tag to 0 before any listener is attached. initEvent wires the header back
 * button, the column picker, the search button and the keyboard search action. Both search paths
 * end in doMutilSearch, which packs the keyword and the column tag into an Intent with RESULT_OK.
 */
package com.cms.activity.community_versign;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.dialogfragment.DialogSingleChoice;
import com.cms.common.Util;
import com.cms.xmpp.XmppManager;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description :高级搜索
 * 		
 */
public class SubjectOpenedListSeniorSearchActivity extends BaseFragmentActivity {

	private UIHeaderBarView mHeader;
	private EditText search_keyword_et2;
	private TextView search_taskstate_et;
	private Button search_btn;
	private Context context;
	private FragmentManager fmanger;
	private int iSelfUserId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subject_opened_senior_search);
		context = this;
		fmanger=getSupportFragmentManager();
		iSelfUserId = XmppManager.getInstance().getUserId();
		getIntent();
		initView();
		initEvent();
	}
	
	private void initView() {	
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		mHeader.setButtonLastVisible(false);
		mHeader.setButtonNextVisible(false);
		mHeader.setTitle("推广信息搜索");
		
		// The tag, not the text, carries the chosen column id. doMutilSearch casts the tag to
		// Integer, so the tag must be set here before any search can run.
		search_taskstate_et=(TextView) findViewById(R.id.worktask_search_taskstate);
		//默认全部
		search_taskstate_et.setTag(0);
		search_btn=(Button) findViewById(R.id.search_btn);
		search_keyword_et2=(EditText) findViewById(R.id.worktask_search_keyword2);
		
	}
	
	private void initEvent() {
		
		//返回键点击事件.
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			@Override
			public void onButtonNextClick(View v) {
			}
			@Override
			public void onButtonLastClick(View v) {
			}
			@Override
			public void onButtonPrevClick(View v) {
				// Finishing here without calling setResult hands the caller RESULT_CANCELED. The
				// slide animation replaces the default exit transition.
				SubjectOpenedListSeniorSearchActivity.this.finish();
				overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
			}
		});
		
		search_taskstate_et.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTaskState();
			}
		});
		
		search_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mHeader.setButtonNextVisible(true);
				//隐藏搜索键盘.
				Util.hideSoftInputWindow(context, search_btn); 
				doMutilSearch();
			}
		});
		
		//注册软键盘【搜索】按钮动作
		search_keyword_et2.setOnEditorActionListener(new TextView.OnEditorActionListener() {            
	    	@Override            
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {           
	        	// Only the IME search action is consumed. Returning false for other actions lets
	        	// the editor apply its default handling.
	        	if (actionId == EditorInfo.IME_ACTION_SEARCH) {    
	        		//显示一个按钮，提供用户搜索.
	        				mHeader.setButtonNextVisible(true);
	        				//隐藏搜索键盘.
	        				Util.hideSoftInputWindow(context, search_btn); 
	        				doMutilSearch();
           				return true;           
	        	}           
	        		return false;  		     
	       }
		});    
	}

	
	/**
	 * 栏目选择
	 */
	private void selectTaskState() {
		List<DialogUtils.Menu> menuList = new ArrayList<DialogUtils.Menu>();
		menuList.add(new DialogUtils.Menu(0, "请选择"));
		menuList.add(new DialogUtils.Menu(23, "研讨"));		
		// The current tag is passed as the selected id, so reopening the picker after choosing the
		// 23 entry preselects it. 0 is used if no tag is set.
		int selectId=0;
		if (search_taskstate_et.getTag() != null) {
			selectId = (Integer) search_taskstate_et.getTag();
		}		
		DialogSingleChoice choiceFragment = DialogSingleChoice.getInstance("栏目", menuList, selectId,
				new DialogSingleChoice.OnSubmitClickListener() {
					@Override
					public void onSubmitClick(DialogUtils.Menu obj) {
							// The text shows the chosen name while the tag keeps its id, which
							// doMutilSearch later reads as the module value.
							search_taskstate_et.setText(obj.name);
							search_taskstate_et.setTag(obj.id);
					}
				});
		choiceFragment.show(getSupportFragmentManager(), "DialogSingleChoice");
	}
	

	/**
	 * 多项搜索.
	 */
	private void doMutilSearch() {		
		//点击搜索后保存关键字
		Intent inte=new Intent();
		// The keyword is sent as typed and may be empty. The module extra is the column id: 0
		// unless the picker chose another entry, for example 23.
		inte.putExtra("keyword",search_keyword_et2.getText().toString());
		inte.putExtra("module", ((Integer)search_taskstate_et.getTag()).intValue());
		setResult(RESULT_OK, inte);
		this.finish();
	}

}
