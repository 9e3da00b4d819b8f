/*
 * Runs an advanced meeting search: a form panel picks a keyword, state, custom tag, meeting type
 * and the user's role, and a result fragment lists the matches. Each picker opens a single-choice
 * dialog and stores the chosen menu id in its TextView's tag, so the tags, not the shown text,
 * hold the form's state. The search button reads those tags into a QueryParams, slides the form
 * away and hands the params to the fragment's doSearch. The header's next button is hidden at
 * start and shown after each search; it clears the results and slides the form back in or out.
 */
package com.cms.activity.community_versign;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.community_versign.fragment.MeetingSeniorSearchResultFragment;
import com.cms.activity.utils.tagstask.BaseCustomTagTask;
import com.cms.activity.utils.tagstask.MeetingTagTask;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.dialogfragment.DialogSingleChoice;
import com.cms.base.widget.dialogfragment.DialogSynSingleChoice;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.model.CustomTagInfoImpl;
import com.cms.db.model.MeetingInfoImpl;
import com.cms.xmpp.XmppManager;

import java.util.ArrayList;
import java.util.List;

public class MeetingSeniorSearchResultActivity extends BaseFragmentActivity {

	private Context context; 
	/**
	 * Current user's id from XmppManager, read once in onCreate and sent as QueryParams.userid
	 * with every search.
	 */
	private int iSelfUserId;

	private UIHeaderBarView mHeader;
	private EditText search_keyword_et2;
	private TextView search_state_et;
	private TextView search_tag_tv;// 自定义标签
	private TextView meeting_type_et;
	private TextView user_type_et;
	private Button search_btn;
	/**
	 * Holds the whole search form; dismiss and show slide it, and dismiss sets it GONE only when
	 * its animation ends.
	 */
	private ViewGroup searchRootViews;

	private FragmentManager fmanger;
	private MeetingSeniorSearchResultFragment resultFragment;
	private BaseCustomTagTask customTagTask;
	private DialogSynSingleChoice synSingleChoice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meeting_senior_search);
		context = this;
		fmanger = getSupportFragmentManager();
		// The fragment must exist before initView, which adds it to the container, and before
		// initEvent, whose listeners call it.
		resultFragment = new MeetingSeniorSearchResultFragment();

		iSelfUserId = XmppManager.getInstance().getUserId();

		getIntent();
		initView();
		initEvent();

	}

	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		mHeader.setButtonLastVisible(false);
		mHeader.setButtonNextVisible(false);

		searchRootViews = (ViewGroup) findViewById(R.id.senior_search_bar_v);

		search_keyword_et2 = (EditText) findViewById(R.id.worktask_search_keyword2);
		search_state_et = (TextView) findViewById(R.id.worktask_search_taskstate);
		search_tag_tv = (TextView) findViewById(R.id.search_tag_tv);
		meeting_type_et = (TextView) findViewById(R.id.type_meeting_et);
		// Starts the type tag at -1, the same id as the "请选择" entry in selectType.
		meeting_type_et.setTag(-1);
		user_type_et = (TextView) findViewById(R.id.user_role_et);
		// Starts the role tag at 0, the id of the placeholder entry built in selectRole, so a
		// search with no role chosen sends userrole 0.
		user_type_et.setTag(0);
		search_btn = (Button) findViewById(R.id.search_btn);

		FragmentTransaction ft = fmanger.beginTransaction();
		// Puts the result list into its container under the tag "search_list_frg".
		ft.replace(R.id.search_list_container, resultFragment, "search_list_frg");
		ft.commit();
	}

	private void initEvent() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View view) {
				finish();
				overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
			}

			@Override
			public void onButtonNextClick(View view) {
				// Hides the button until the next search turns it on again. After a search
				// isShowing is false, because doMutilSearch calls dismiss, so this click normally
				// brings the form back.
				mHeader.setButtonNextVisible(false);
				resultFragment.clearData();
				if (isShowing) {
					dismiss();
				}
				else {
					show();
				}
			}

			@Override
			public void onButtonLastClick(View view) {

			}
		});

		user_type_et.setOnClickListener(new  View.OnClickListener (){

			@Override
			public void onClick(View v) {
				selectRole();
				
			}
			
		});
		
		meeting_type_et.setOnClickListener(new  View.OnClickListener (){

			@Override
			public void onClick(View v) {
				selectType();
				
			}
			
		});
		
		search_state_et.setOnClickListener(new  View.OnClickListener (){

			@Override
			public void onClick(View v) {
				selectState();
			}
			
		});
		
		search_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Turns the next button on so the user can return to the form, and hides the
				// keyboard before the form slides away.
				mHeader.setButtonNextVisible(true);
				Util.hideSoftInputWindow(context, search_btn);
				doMutilSearch();
			}
		});

		// 选择自定义标签
		search_tag_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectTag();
			}
		});
	}

	/**
	 * Builds the role menu with placeholder id 0 first, then one entry per role using its value as
	 * id. The current tag is passed as the checked item, and a submit writes the entry's name to
	 * the view and its id to the tag.
	 */
	private void selectRole() {
		List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();
		menus.add(new DialogUtils.Menu(0, "请选择"));
		List<MeetingInfoImpl.MeetingState> list = MeetingInfoImpl.getUserRoleNames();
		for (MeetingInfoImpl.MeetingState s : list) {
			menus.add(new DialogUtils.Menu(s.value, s.name));
		}
		int checkedItem = 0;
		if(user_type_et.getTag() != null){
			checkedItem = (Integer) user_type_et.getTag();
		}
		
		DialogSingleChoice.getInstance("我 是", menus, checkedItem, new DialogSingleChoice.OnSubmitClickListener() {

			@Override
			public void onSubmitClick( DialogUtils.Menu obj) {
				user_type_et.setText(obj.name);
				user_type_et.setTag(obj.id);
			}
		}).show(getSupportFragmentManager(), "DialogSingleChoice");
	
	}

	/**
	 * Same pattern as selectRole, but the placeholder id is -1 and the entries carry meeting type
	 * values, so an untouched or reset type field sends -1.
	 */
	private void selectType() {
		List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();
		menus.add(new DialogUtils.Menu(-1, "请选择"));
		List<MeetingInfoImpl.MeetingType> list = MeetingInfoImpl.getMeetingTypes();
		for (MeetingInfoImpl.MeetingType s : list) {
			menus.add(new DialogUtils.Menu(s.value, s.name));
		}
		int checkedItem = -1;
		if(meeting_type_et.getTag() != null){
			checkedItem = (Integer) meeting_type_et.getTag();
		}
		
		DialogSingleChoice.getInstance("类别", menus, checkedItem, new DialogSingleChoice.OnSubmitClickListener() {

			@Override
			public void onSubmitClick( DialogUtils.Menu obj) {
				meeting_type_et.setText(obj.name);
				meeting_type_et.setTag(obj.id);
			}
		}).show(getSupportFragmentManager(), "DialogSingleChoice");
	}

	private void selectState() {
		List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();
		menus.add(new DialogUtils.Menu(0, "请选择"));
		List<MeetingInfoImpl.MeetingState> list = MeetingInfoImpl.getMeetingStates();
		for (MeetingInfoImpl.MeetingState s : list) {
			// State ids are shifted up by one so that 0 stays free for the placeholder; a state
			// with value 0 gets id 1. doMutilSearch sends the tag unchanged, so the query carries
			// value plus one.
			menus.add(new DialogUtils.Menu(s.value + 1, s.name));
		}
		int checkedItem = 0;
		if(search_state_et.getTag() != null){
			checkedItem = (Integer) search_state_et.getTag();
		}
		
		DialogSingleChoice.getInstance("会议状态", menus, checkedItem, new DialogSingleChoice.OnSubmitClickListener() {

			@Override
			public void onSubmitClick( DialogUtils.Menu obj) {
				search_state_et.setText(obj.name);
				search_state_et.setTag(obj.id);
			}
		}).show(getSupportFragmentManager(), "DialogSingleChoice");
	}

	/**
	 * Unlike the other pickers, this dialog opens with no list; its entries are fetched when it
	 * shows and filled in when loading ends.
	 */
	private void selectTag() {
		int checkedItem = 0;
		if(search_tag_tv.getTag() != null){
			checkedItem = (Integer) search_tag_tv.getTag();
		}
		
		// Kept in a field because the load callback below sets the list on this dialog after
		// getInstance has returned.
		synSingleChoice = DialogSynSingleChoice.getInstance("自定义标签", null, checkedItem, new DialogSynSingleChoice.OnSubmitClickListener() {

			@Override
			public void onSubmitClick(DialogUtils.Menu obj) {
				search_tag_tv.setText(obj.name);
				search_tag_tv.setTag(obj.id);
			}

			@Override
			public void onShow() {

				// A new MeetingTagTask with argument 0L is started on
				// ThreadUtils.DUAL_THREAD_EXECUTOR each time the dialog shows.
				customTagTask = new MeetingTagTask(0L);
				customTagTask.setOnCustomTagLoadListener(new BaseCustomTagTask.OnCustomTagLoadListener() {

					@Override
					public void onCustomTagLoad(List<CustomTagInfoImpl> tagInfos) {
						List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();
						// Placeholder id 0 matches the default checked item and the tagid 0 sent
						// when no tag was chosen; a null result leaves this as the only entry.
						menus.add(new DialogUtils.Menu(0, "请选择"));
						if (tagInfos != null) {
							for (CustomTagInfoImpl info : tagInfos) {
								menus.add(new DialogUtils.Menu(info.getId(), info.getName()));
							}
						}
						synSingleChoice.setDialogList(menus);
					}
				});
				customTagTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR, new String[0]);
			}

			@Override
			public void onDismiss() {
				// Cancels the last started load, interrupting it if it is still running, and then
				// calls its onCancelled directly.
				if (customTagTask != null) {
					customTagTask.cancel(true);
					customTagTask.onCancelled();
				}
			}
		});
		synSingleChoice.show(getSupportFragmentManager(), "DialogSingleChoice");
	}

	/**
	 * Whether the form should be visible. dismiss clears it at once rather than when the animation
	 * ends, so the toggle in onButtonNextClick follows the last call, not the animation.
	 */
	private boolean isShowing = true;

	public void dismiss() {

		int height = mHeader.getHeight();
		// Slides the form vertically for 200 ms, from one of its own heights down to the header's
		// height in pixels, with X fixed at 0. The view is set GONE only in onAnimationEnd.
		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.ABSOLUTE, height);
		animation.setDuration(200);
		animation.setAnimationListener(new Animation.AnimationListener() {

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
		searchRootViews.startAnimation(animation);
	}

	public void show() {

		isShowing = true;
		// Visibility is restored before the animation starts because a GONE view is not drawn. The
		// slide runs opposite to dismiss, from the header's height to one own height.
		searchRootViews.setVisibility(View.VISIBLE);

		int height = mHeader.getHeight();
		TranslateAnimation mShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, height, Animation.RELATIVE_TO_SELF, 1.0f);
		mShowAction.setDuration(200);

		searchRootViews.startAnimation(mShowAction);

	}

	/**
	 * Reads each tag with a default for null: state -1, tag 0, type -1, role 0. initView seeds the
	 * type and role tags, so only state and tag can be null here. A fresh form therefore sends
	 * state -1, while picking the state placeholder sends 0.
	 */
	private void doMutilSearch() {
		QueryParams qp = new QueryParams();
		qp.keyword = search_keyword_et2.getText().toString();
		qp.state = search_state_et.getTag() == null ? -1 : (Integer) search_state_et.getTag();
		qp.tagid = search_tag_tv.getTag() == null ? 0 : (Integer) search_tag_tv.getTag();
		qp.type = meeting_type_et.getTag() != null ? (Integer) meeting_type_et.getTag() : -1;
		qp.userid = iSelfUserId;
		qp.userrole = user_type_et.getTag() != null ? (Integer) user_type_et.getTag()  : 0;
		
		// The form starts sliding away before the query is passed on, and each search hands
		// doSearch a new QueryParams.
		dismiss();
		resultFragment.doSearch(qp);
	}

	/**
	 * Holder for one search's criteria, filled in doMutilSearch and passed to the result fragment;
	 * its ints are the menu ids described in the pickers above.
	 */
	public static class QueryParams {
		public String keyword;
		public int type;
		public int state;
		public int tagid;
		public int userid;
		public int userrole;
	}
}
