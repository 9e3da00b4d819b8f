/*
 * Lists system messages in a SysMessageFragment, filtered by a keyword box and a read-status
 * selector. The selected status id is kept as the Integer tag of readStatus, starting at 2 ("全部").
 * Search actions and dialog submissions both read that tag and turn it into the type, follow and @
 * arguments of the fragment's query. The header's next button opens SysMessageHistoryActivity, and
 * the back button finishes with a slide-out animation.
 */
package com.cms.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.activity.community_versign.MainType;
import com.cms.activity.fragment.SysMessageFragment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.dialogfragment.DialogSingleChoice;
import com.cms.base.widget.replybar.KeyboardUtil;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class SysMessageActivity extends BaseFragmentActivity {

	private UIHeaderBarView mHeader;

	private EditText search_keyword;
	private SysMessageFragment promptFragment;

	private TextView readStatus;

	private ImageView quickSearchBtn;
	private MainType mainType; 
	private FragmentManager fmanger;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sys_msg_prompt);
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		mHeader.setButtonNextVisible(true);
		readStatus = (TextView) findViewById(R.id.time_tv);
		// The tag is the selected status id, using the dialog's ids: 2 all, 0 unread, 4 follow, 3
		// @me, 1 read. search casts it to Integer, so it must be set before any search runs.
		readStatus.setTag(2);
		readStatus.setText("全部");
		search_keyword = (EditText) findViewById(R.id.search_keyword);
		quickSearchBtn = (ImageView)findViewById(R.id.quickSearchBtn);
		mainType=MainType.getObj();
		// In community mode the status text is drawn in black.
		if(mainType.isCommunity()){
			readStatus.setTextColor(getResources().getColor(R.color.black));
		}
		fmanger = getSupportFragmentManager();
		promptFragment = new SysMessageFragment();
		FragmentTransaction trans = fmanger.beginTransaction();
		trans.add(R.id.prompt_container, promptFragment);
		trans.commit();
		initEvent();
	}

	private void initEvent() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			@Override
			public void onButtonPrevClick(View v) {
				finish();
				overridePendingTransition(R.anim.none, R.anim.out_of_right);
			}

			@Override
			public void onButtonNextClick(View v) {
				Intent intent = new Intent(getApplicationContext(),SysMessageHistoryActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
			}

			@Override
			public void onButtonLastClick(View v) {
			}
		});

		search_keyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the IME search action triggers a query and returns true to consume it.
				// Other actions return false so default handling continues.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager im = (InputMethodManager) v.getContext()
							.getSystemService(INPUT_METHOD_SERVICE);
					// The soft keyboard is hidden before the query starts.
					if (im.isActive()) {
						im.hideSoftInputFromWindow(v.getApplicationWindowToken(),
								InputMethodManager.RESULT_UNCHANGED_SHOWN);
					}
					String keyword = v.getText().toString();
					search(keyword);
					return true;
				}
				return false;
			}
		});
		
		quickSearchBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The button path reads the current box text and hides the keyboard through
				// KeyboardUtil.
				search(search_keyword.getText().toString());
				KeyboardUtil.hideKeyboard(v);
			}
		});
		
		readStatus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTimeDialog();
			}
		});
	}
	
	private void search(String keyword) {
		// This uses the same status id as the dialog and, like the dialog, maps id 3 or 4 to
		// type 0 with the @ flag or the follow flag set to 1.
		int type = (Integer) readStatus.getTag();
		// For example, tag 4 gives type 0, isat 0 and isfollow 1. Tag 1 stays as type 1 with both
		// flags 0.
		int isat = type == 3 ? 1 : 0;
		int isfollow = type == 4 ? 1 : 0;
		if(type == 3 || type == 4){
			type = 0;
		}
		if(promptFragment!=null){
			promptFragment.query(type, keyword, isfollow, isat);
		}
	}

	private void showTimeDialog() {
		final List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();
		menus.add(new DialogUtils.Menu(2, "全部"));
		menus.add(new DialogUtils.Menu(0, "未读"));
		menus.add(new DialogUtils.Menu(4, "关注"));
		menus.add(new DialogUtils.Menu(3, "@我的"));
		menus.add(new DialogUtils.Menu(1, "已读"));

		// The stored status id is passed as checkedItem, falling back to 0 when the tag is null.
		int checkedItem = 0;
		if (readStatus.getTag() != null) {
			checkedItem = (Integer) readStatus.getTag();
		}

		DialogSingleChoice.getInstance("消息状态", menus, checkedItem,
				new DialogSingleChoice.OnSubmitClickListener() {
					@Override
					public void onSubmitClick(DialogUtils.Menu obj) {
						// Text and tag are updated before querying, so later keyword searches
						// reuse the new status.
						readStatus.setText(obj.name);
						readStatus.setTag(obj.id);
						String keyword = search_keyword.getText().toString();
						int type = (Integer) readStatus.getTag();
						int isat = 0;
						int isfollow = 0;
						if(promptFragment!=null){
						       //3是在@我的 ,4是在关注
							//已读时隐藏勾选框
					        promptFragment.setCheckLayoutVisible(1==obj.id?View.GONE:View.VISIBLE);
					        if(obj.id == 3){
					        	type = 0;
					        	isat = 1;
					        	isfollow = 0;
					        }else if(obj.id == 4){
					        	type = 0;
					        	isat = 0;
					        	isfollow = 1;
					        }
					        // The current keyword is kept, so changing the status re-filters the
					        // same search text.
					        promptFragment.query(type, keyword,isfollow,isat);
						}
					}
				}).show(getSupportFragmentManager(), "DialogSingleChoice");
	}

}
