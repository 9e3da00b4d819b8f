/*
 * Runs a full-screen filter search whose results appear in a ResponsiveSearchResultFragment placed
 * under the filter panel. onCreate reads the user and the type list from the intent, then binds
 * the views and wires the events in that order. The pickers keep the chosen menu ids as view tags.
 * The search button or the keyboard's search action turns those tags into a
 * ResponsiveSearchDialog.QueryParams, slides the panel away and hands the query to the fragment.
 * The header's next button clears the results and toggles the panel; show() and dismiss() keep
 * isShowing in step with it.
 */
package com.cms.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cms.activity.fragment.ResponsiveSearchResultFragment;
import com.cms.activity.utils.tagstask.BaseCustomTagTask;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.UISearchTimeView;
import com.cms.base.widget.dialogfragment.DialogSingleChoice;
import com.cms.common.Util;
import com.cms.db.model.enums.ResponsiveStatus;
import com.cms.db.model.enums.ResponsiveUserRole;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.RestypeInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ResponsiveSeniorSearchActivity extends BaseFragmentActivity {

	private Context context;
	private UIHeaderBarView mHeader;
	private FragmentManager fmanger;
	private ViewGroup searchRootViews;
	/**
	 * Read from the intent with a default of 0, but not read again in this class.
	 */
	private int mLevel = -1;
	
	private UISearchTimeView searchTimeView;
	private EditText search_keyword_et2;

	private Button search_btn;
	private BaseCustomTagTask customTagTask;
	private int mUserId;
	private String mUserName;
	private int mUserSex;
	private int iSelfUserId;
	private TextView user_role_et, user_role_et_tip;
	// 诉求分类
	private TextView responsive_search_responsiveclassification;
	private List<RestypeInfo> restypeInfoList;

	private TextView search_taskstate_et;

	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
	private ResponsiveSearchResultFragment resultFragment;
	/**
	 * Starts true for the panel shown at launch; show() sets it to true and dismiss() sets it to
	 * false.
	 */
	private boolean isShowing = true;

	// 自定义标签
	private TextView search_tag_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_reponsive_senior_search);
		context = this;
		fmanger = getSupportFragmentManager();
		resultFragment = new ResponsiveSearchResultFragment();
		// 获取个人信息，通过intent
		iSelfUserId = XmppManager.getInstance().getUserId();
		Intent _intent = getIntent();
		// Without a "userId" extra, the user id falls back to the signed-in user's own id.
		mUserId = _intent.getIntExtra("userId", iSelfUserId);
		mUserName = _intent.getStringExtra("MOS_PARAMS_USER_NAME");
		mUserSex = _intent.getIntExtra("MOS_PARAMS_USER_SEX", 0);
		mLevel = _intent.getIntExtra("PARAMS_USER_LEVEL", 0);
		// Null when the extra is missing; selectTaskType handles that case.
		restypeInfoList=(ArrayList<RestypeInfo>) _intent.getSerializableExtra("restypeInfoList");
		
		initView();
		initEvent();
	}

	private void initView() {
		mHeader = (UIHeaderBarView) this.findViewById(R.id.ui_navigation_header);
		mHeader.setButtonLastVisible(false);
		mHeader.setButtonNextVisible(false);
		searchRootViews = (ViewGroup) findViewById(R.id.senior_search_bar_v);

		user_role_et = (TextView) findViewById(R.id.user_role_et);

		search_taskstate_et = (TextView) findViewById(R.id.responsive_search_taskstate);

		responsive_search_responsiveclassification = (TextView) findViewById(R.id.responsive_search_responsiveclassification);
		
		searchTimeView = (UISearchTimeView) this.findViewById(R.id.searchtime_view);
		searchTimeView.setCreateTimeTip("创建时间");
		searchTimeView.setBottomTimeVisiable(false);

		search_btn = (Button) this.findViewById(R.id.search_btn);

		search_keyword_et2 = (EditText) this.findViewById(R.id.responsive_search_keyword2);
		// 加载结果页面
		FragmentTransaction _trans = fmanger.beginTransaction();
		// The fragment is created in onCreate before this, so doMutilSearch can call it directly.
		_trans.replace(R.id.search_list_container, resultFragment, "search_list_frg");
		_trans.commit();
	}

	private void initEvent() {
		UIHeaderBarView.OnNavigationButtonClickListener btnClickListener = new UIHeaderBarView.OnNavigationButtonClickListener() {
			@Override
			public void onButtonPrevClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
			}

			@Override
			public void onButtonNextClick(View v) {
				// The next button is hidden after each toggle and is shown again only when a new
				// search runs. Results are cleared whether the panel opens or closes.
				mHeader.setButtonNextVisible(false);
				resultFragment.clearData();
				if (isShowing) {
					dismiss();
				} else {
					show();
				}

			}

			@Override
			public void onButtonLastClick(View v) {
			}
		};
		mHeader.setOnButtonClickListener(btnClickListener);
		
		user_role_et.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTaskUserRole();
			}
		});

		search_taskstate_et.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTaskState();
			}
		});

		responsive_search_responsiveclassification.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTaskType();
			}
		});
		
		search_keyword_et2.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event){
				// Only the keyboard's search action runs the search and consumes the event. Other
				// actions return false and keep their default handling.
				if(actionId==EditorInfo.IME_ACTION_SEARCH){
					//筛选按钮显示下一步，可点击
					mHeader.setButtonNextVisible(true);
					Util.hideSoftInputWindow(context,search_btn);
	                doMutilSearch();
	                return true;
	            }
                return false;
            }
	    });

		search_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//筛选按钮显示下一步，可点击
				mHeader.setButtonNextVisible(true);
				Util.hideSoftInputWindow(context,search_btn);
                doMutilSearch();
			}
		});

	}

	
	private void selectTaskState() {
		List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();
		// The leading "请选择" entry has id -1, the same value doMutilSearch uses for an untagged
		// picker, so choosing it acts like making no selection.
		menus.add(new DialogUtils.Menu(-1, "请选择"));
		for (ResponsiveStatus status : ResponsiveStatus.getWaitAcceptStatus()) {
			menus.add(new DialogUtils.Menu(status.toInteger(), status.toDescription()));
		}
		int checkedItem = -100;
		if (search_taskstate_et.getTag() != null) {
			checkedItem = (Integer) search_taskstate_et.getTag();
		}
		DialogSingleChoice.getInstance("诉求状态", menus, checkedItem, new DialogSingleChoice.OnSubmitClickListener() {
			@Override
			public void onSubmitClick(DialogUtils.Menu obj) {
				search_taskstate_et.setText(obj.name);
				search_taskstate_et.setTag(obj.id);
			}
		}).show(getSupportFragmentManager(), "DialogSingleChoice");
	}

	private void selectTaskUserRole() {
		List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();
		menus.add(new DialogUtils.Menu(-1, "请选择"));
		for (ResponsiveUserRole userRole : ResponsiveUserRole.StateList) {
			menus.add(new DialogUtils.Menu(userRole.toInteger(), userRole.getName()));
		}
		int checkedItem = -100;
		if (user_role_et.getTag() != null) {
			checkedItem = (Integer) user_role_et.getTag();
		}
		// When the role changes, the chosen status is cleared, so the status picker must be used
		// again after a new role. The check runs only if a role was already set.
		DialogSingleChoice.getInstance("我是", menus, checkedItem, new DialogSingleChoice.OnSubmitClickListener() {
			@Override
			public void onSubmitClick(DialogUtils.Menu obj) {
				if (user_role_et.getTag() != null) {
					// Comparing Integer with int unboxes the tag, so ids are compared by value.
					// For example, going from tag 3 to id 5 clears the status, while picking 3
					// again keeps it.
					if (((Integer) user_role_et.getTag()) != obj.id) {
						search_taskstate_et.setText("");
						search_taskstate_et.setTag(null);
					}
				}
				user_role_et.setText(obj.name);
				user_role_et.setTag(obj.id);
			}
		}).show(getSupportFragmentManager(), "DialogSingleChoice");
	}

	private void selectTaskType() {
		List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();
		menus.add(new DialogUtils.Menu(-1, "请选择"));
		if (restypeInfoList != null) {
			for (RestypeInfo restypeInfo : restypeInfoList) {
				menus.add(new DialogUtils.Menu(restypeInfo.getTypeid(), restypeInfo.getTypename()));
			}
		}
		int checkedItem = -100;
		if (responsive_search_responsiveclassification.getTag() != null) {
			checkedItem = (Integer) responsive_search_responsiveclassification.getTag();
		}
		DialogSingleChoice.getInstance("诉求分类", menus, checkedItem, new DialogSingleChoice.OnSubmitClickListener() {
			@Override
			public void onSubmitClick(DialogUtils.Menu obj) {
				responsive_search_responsiveclassification.setText(obj.name);
				responsive_search_responsiveclassification.setTag(obj.id);
			}
		}).show(getSupportFragmentManager(), "DialogSingleChoice");
	}

	/** 显示筛选面板 */
	public void show() {
		isShowing = true;
		searchRootViews.setVisibility(View.VISIBLE);
		int height = mHeader.getHeight();
		// Slides the panel over 200 ms. The vertical offset moves from the header's height in
		// pixels to the panel's own height, with no horizontal movement.
		Animation mShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, height,
				Animation.RELATIVE_TO_SELF, 1.0f);
		mShowAction.setDuration(200);
		searchRootViews.startAnimation(mShowAction);
	}

	/** 消失筛选面板 */
	public void dismiss() {
		int height = mHeader.getHeight();
		// This reverses the show animation: the vertical offset runs from the panel's own height
		// back to the header's height.
		Animation mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.ABSOLUTE, height);
		mHiddenAction.setDuration(200);
		mHiddenAction.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				searchRootViews.setVisibility(View.GONE);
			}
		});
		isShowing = false;
		searchRootViews.startAnimation(mHiddenAction);
	}

	/**
	 * Builds the query the same way the dialog's filter search does: an untagged picker gives -1,
	 * a missing date gives an empty string, and the keyword field is not used.
	 */
	private void doMutilSearch() {
		ResponsiveSearchDialog.QueryParams qp = new ResponsiveSearchDialog.QueryParams();
		qp.restypeInfoList = (ArrayList<RestypeInfo>) restypeInfoList;
		qp.myrole = user_role_et.getTag() == null ? -1 : (Integer) user_role_et.getTag();

		qp.responsiveState = search_taskstate_et.getTag() == null ? -1 : (Integer) search_taskstate_et.getTag();
		qp.typid = responsive_search_responsiveclassification.getTag() == null ? -1 : (Integer) responsive_search_responsiveclassification.getTag();

		String starttime = "";
		String endtime = "";
		try {

			Calendar startCal = searchTimeView.getStartCreateTimeCalendar();
			if (startCal != null) {
				starttime = sdf.format(startCal.getTime());
			}
			Calendar endCal = searchTimeView.getEndCreateTimeCalendar();
			if (endCal != null) {
				endtime = sdf.format(endCal.getTime());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		qp.addDates = starttime;
		qp.addDatee = endtime;

		qp.keyword2 = search_keyword_et2.getText().toString();
		// The panel starts sliding away before the fragment receives the query.
		dismiss();
		resultFragment.doSearch(qp);
	}

}
