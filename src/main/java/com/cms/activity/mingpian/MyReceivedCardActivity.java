/*
 * Hosts a MyReceivedCardFragment and turns header and search-bar events into calls on it. The
 * CardReceivedInfo from the launching intent goes to the fragment as an argument. Keyword entry,
 * cancel and the title drop-down's state choice each become a fragment query, and the search bar's
 * button opens MyCardSeniorSearchActivity. The fragment field is assigned in initContext, so
 * initEvents must run after it, as onCreate does.
 */
package com.cms.activity.mingpian;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;

import com.cms.activity.R;
import com.cms.activity.WRHTitleDialog;
import com.cms.activity.WorkTaskSearchDialog;
import com.cms.activity.mingpian.fragment.MyReceivedCardFragment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.WorkRequestHelpSearchView;
import com.cms.common.Util;
import com.cms.xmpp.packet.model.CardReceivedInfo;

/**
 * 我有谁的名片
 *
 */
public class MyReceivedCardActivity extends BaseFragmentActivity implements
		WorkTaskSearchDialog.OnDoSearchListener {
	private UIHeaderBarView mHeader;
	private FragmentManager fmanger;

	// 内容区域
	private MyReceivedCardFragment fragment;

	private WorkRequestHelpSearchView searchView;

	// 标题栏区域
	// 当前选择的标题的状态
	private int selectedTitleState;

	private FrameLayout rootView;

	CardReceivedInfo myCardReceivedInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myreceived_card);

		// Null when the launching intent has no such extra; it is passed on to the fragment either
		// way.
		myCardReceivedInfo = (CardReceivedInfo) getIntent().getSerializableExtra("myCardReceivedInfo");

		fmanger = getSupportFragmentManager();

		initContext();
		initEvents();
	}

	private void initContext() {
		// 标题
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		mHeader.setButtonLastVisible(false);


		

		rootView = (FrameLayout) findViewById(R.id.rootView);
		

		// 搜索框
		searchView = (WorkRequestHelpSearchView) findViewById(R.id.search_bar_sv);
		searchView.setHighSearchEnable(false);
		searchView.setKeywordHint("请输入关键字");

	

		// 内容框
		Bundle b = new Bundle();
		b.putSerializable("myCardReceivedInfo", myCardReceivedInfo);
		
		FragmentTransaction ft = fmanger.beginTransaction();
		fragment = MyReceivedCardFragment.newInstance();

		fragment.setArguments(b);
		// replace removes whatever list_container already holds before adding this fragment.
		ft.replace(R.id.list_container, fragment);
		ft.commit();

	}

	private void initEvents() {
		// 标题栏按钮“返回”事件绑定
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View v) {
				// 全选状态，批量处理时，点击返回按钮首先取消批量处理按钮状态并返回
				if (fragment.hidenBottom()) {
					return;
				}
				finish();
				overridePendingTransition(R.anim.in_from_left_half,R.anim.out_of_right);
			}

			@Override
			public void onButtonNextClick(View v) {

			}

			@Override
			public void onButtonLastClick(View v) {

			}

		});

		// 搜索框事件绑定
		searchView.setOnSearchListener(new WorkRequestHelpSearchView.OnSearchListener() {
					@Override
					public void onTextChanged(String text) {
						// Only a null or empty text is forwarded, so clearing the box reaches the
						// fragment. Non-empty keywords are sent from the editor-action listener at
						// the end of initEvents.
						if (Util.isNullOrEmpty(text)) {
							fragment.queryByKeyword(text);
						}
					}

					@Override
					public void onButtonClick() {
						Intent senior = new Intent(MyReceivedCardActivity.this,MyCardSeniorSearchActivity.class);
						startActivity(senior);
						overridePendingTransition(R.anim.in_from_right,R.anim.out_of_left_half);
					}

					@Override
					public void onCancel() {
						if (fragment != null) {
							fragment.queryByKeyword(null);
						}
					}
				});

		// 标题下拉点击事件绑定
		mHeader.setTag(mHeader.getTitle());
		// The header's tag holds the title it had when events were wired. Choosing id 0 puts that
		// title back after other choices have replaced it.
		mHeader.setOnTitleClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WRHTitleDialog dlg = new WRHTitleDialog(
						MyReceivedCardActivity.this, mHeader,
						WRHTitleDialog.DialogType.TYPE_TASK, 10,
						0,
						0);
				dlg.setOnDialogItemClickListener(new WRHTitleDialog.OnDialogItemClickListener() {

					@Override
					public void onItemClick(DialogUtils.Menu mutual) {
						selectedTitleState = mutual.id;
						// 全部
						if (mutual.id == 0) {
							mHeader.setTitle((CharSequence) mHeader.getTag());
						} else {
							// Any non-zero choice shows its menu name, except that a name of "全部"
							// is shown as this screen's own title.
							mHeader.setTitle(mutual.name.equals("全部") ? "我有谁的名片"
									: mutual.name);
						}

						// Both the keyword box and the fragment's stored keyword are cleared
						// before the state query, so the new state is queried without the previous
						// keyword.
						searchView.resetKeywordEditText();
						fragment.setQueryKeyword(null);
						fragment.queryByDataState(mutual.id);
					}
				});
				dlg.show();
			}
		});

		searchView.setOnSearchEditorActionListener(new WorkRequestHelpSearchView.OnSearchEditorActionListener() {
					@Override
					public void onAction(String keyword) {
						if (fragment != null) {
							fragment.queryByKeyword(keyword);
						}
					}
				});
	}

	// 返回时如果是全选状态则关闭批量处理按钮
	@Override
	public void onBackPressed() {
		// Follows the same rule as the header's back button: the system back key closes the screen
		// only when hidenBottom returns false.
		if (fragment.hidenBottom())
			return;
		super.onBackPressed();
	}

	@Override
	public void onDoSearch(WorkTaskSearchDialog.QueryParams tparams) {
	}
}
