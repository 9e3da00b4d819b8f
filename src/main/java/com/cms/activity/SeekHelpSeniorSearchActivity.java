/*
 * Advanced search screen for help requests: it collects filters (keyword, custom tag, role, help
 * state, creation time range, project) and hands a QueryParams object plus a readable summary to
 * the result fragment hosted under the form. Each chosen filter value is kept in the tag of the
 * view that shows it, and doMutilSearch reads those tags back. The role choice decides which help
 * states can be picked, so changing the role clears the state. Picker activities return tags
 * (request 1001) and projects (6000) through onActivityResult. The header's next button toggles
 * the filter panel with slide animations, and running a search hides the panel.
 */
package com.cms.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.cms.activity.community_versign.MainType;
import com.cms.activity.fragment.SeekHelpSearchResultFragment;
import com.cms.activity.utils.tagstask.BaseCustomTagTask;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.DialogUtils.Menu;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.UIHeaderBarView.OnNavigationButtonClickListener;
import com.cms.base.widget.UISearchTimeView;
import com.cms.base.widget.dialogfragment.DialogSingleChoice;
import com.cms.base.widget.dialogfragment.DialogSingleChoice.OnSubmitClickListener;
import com.cms.base.widget.dialogfragment.DialogSynSingleChoice;
import com.cms.common.Util;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.TaskProjectInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 工作求助高级搜索
 */
public class SeekHelpSeniorSearchActivity extends BaseFragmentActivity {
	private Context context;
	private UIHeaderBarView mHeader;
	private ViewGroup searchRootViews;
	private Button search_btn;
	private Button reset_btn;
	private EditText search_keyword_et2;
	private TextView user_role_et;
	private TextView search_taskstate_et;
	private UISearchTimeView searchTimeView;
	private TextView search_tag_tv;
	private RelativeLayout woshi_rl;
	private RelativeLayout state_rl;
	/**
	 * Id of the logged-in user, read once in onCreate and compared with mUserId to tell whether
	 * the user is viewing their own requests.
	 */
	private int iSelfUserId;
	/**
	 * Whose requests are searched; falls back to the logged-in user when the intent has no
	 * "userId" extra.
	 */
	private int mUserId;
	private String mUserName;
	private int mUserSex;
	/**
	 * Taken from the intent; it decides which filter rows are shown, which role and state options
	 * the menus offer, and it is passed into the query.
	 */
	private int selectedTitleState;

	private FragmentManager fmanger;
	private SeekHelpSearchResultFragment resultFragment;

	private int mLevel = -1;

	/**
	 * True while the filter panel is visible. It starts true because the panel is visible at
	 * launch, and show/dismiss flip it.
	 */
	private boolean isShowing = true;
	private BaseCustomTagTask customTagTask;
	private DialogSynSingleChoice synSingleChoice;

	private TextView tv_workproject;
	/**
	 * Projects last chosen in MultitreeActivity. They are sent back to the picker as the current
	 * selection and replaced when it returns.
	 */
	ArrayList<TaskProjectInfo> projectInfos = new ArrayList<TaskProjectInfo>();
	/**
	 * Comma-joined ids of the chosen projects, or empty after an empty pick. It stays null until a
	 * project result arrives and is copied into the query unchanged.
	 */
	String projectid;

	/**
	 * Request code for the custom tag picker; the project picker uses the literal 6000.
	 */
	public static final int MOS_REQUEST_CODE_TAGS = 1001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seekhelp_senior_search);
		context = this;
		fmanger = this.getSupportFragmentManager();
		resultFragment = new SeekHelpSearchResultFragment();
		iSelfUserId = XmppManager.getInstance().getUserId();
		Intent intent = getIntent();

		mUserId = intent.getIntExtra("userId", iSelfUserId);
		mUserName = intent.getStringExtra("MOS_PARAMS_USER_NAME");
		mUserSex = intent.getIntExtra("MOS_PARAMS_USER_SEX", 0);
		mLevel = intent.getIntExtra("PARAMS_USER_LEVEL", 0);
		selectedTitleState = intent.getIntExtra("MOS_PARAMS_SELECTED_TITLE_STATE", 0);

		// initView must run first, because initEvent attaches listeners to the views it looks up.
		initView();
		initEvent();

	}

	private void initView() {

		tv_workproject = (TextView) findViewById(R.id.tv_workproject);

		// Opens the project tree picker with "multi" set to false, passing the current selection.
		// The result comes back under request code 6000.
		tv_workproject.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, MultitreeActivity.class);
				intent.putExtra("multi", false);
				intent.putParcelableArrayListExtra("projects", projectInfos);
				((Activity) context).startActivityForResult(intent, 6000);

			}
		});
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		mHeader.setButtonLastVisible(false);
		mHeader.setButtonNextVisible(false);
		mHeader.setTitle("工作求助搜索");

		MainType mainType = MainType.getObj();
		if (mainType.isPersonalCommmunity()) {
			mHeader.setTitle("工作交流搜索");
		}

		searchRootViews = (ViewGroup) findViewById(R.id.senior_search_bar_v);
		user_role_et = (TextView) findViewById(R.id.user_role_et);
		// A role tag of 0 means no role is chosen, and selectTaskState refuses to open while it is
		// 0. This value is overwritten with selectedTitleState at the end of initView.
		user_role_et.setTag(0); // 默认传0
		search_taskstate_et = (TextView) findViewById(R.id.worktask_search_taskstate);
		reset_btn = (Button) findViewById(R.id.reset_btn);
		reset_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reset();
			}
		});
		searchTimeView = (UISearchTimeView) findViewById(R.id.searchtime_view);
		searchTimeView.setCreateTimeTip("提出时间");
		searchTimeView.setUpdatetimeTip("更新时间");
		searchTimeView.setShowTime(true);
		searchTimeView.setBottomTimeVisiable(false);
		search_btn = (Button) findViewById(R.id.search_btn);
		search_keyword_et2 = (EditText) findViewById(R.id.worktask_search_keyword2);
		search_tag_tv = (TextView) findViewById(R.id.search_tag_tv);
		woshi_rl = (RelativeLayout) findViewById(R.id.woshi_rl);
		state_rl = (RelativeLayout) findViewById(R.id.state_rl);
		// For the user's own requests, title states 3, 4 and 5 hide the help-state row. For
		// another user's requests, 9, 10 and 11 do. Other values keep the layout's visibility.
		if (mUserId == iSelfUserId) {
			if (selectedTitleState == 1 || selectedTitleState == 2) {
			}
			else if (selectedTitleState == 3) {
				state_rl.setVisibility(View.GONE);
			}
			else if (selectedTitleState == 5) {
				state_rl.setVisibility(View.GONE);
			}
			else if (selectedTitleState == 4) {
				state_rl.setVisibility(View.GONE);
			}

		}
		else {
			if (selectedTitleState == 7 || selectedTitleState == 8) {
			}
			else if (selectedTitleState == 9) {
				state_rl.setVisibility(View.GONE);
			}
			else if (selectedTitleState == 11) {
				state_rl.setVisibility(View.GONE);
			}
			else if (selectedTitleState == 10) {
				state_rl.setVisibility(View.GONE);
			}
		}

		// The personal community mode hides the role, state and time rows, overriding the checks
		// above.
		if (mainType.isPersonalCommmunity()) {
			woshi_rl.setVisibility(View.GONE);
			state_rl.setVisibility(View.GONE);
			searchTimeView.setVisibility(View.GONE);
		}

		// replace leaves a single result fragment in the container under the "search_list_frg"
		// tag.
		FragmentTransaction ft = fmanger.beginTransaction();
		ft.replace(R.id.search_list_container, resultFragment, "search_list_frg");
		ft.commit();
		// Presets the role tag to the title state. For example, a title state of 0 leaves no role
		// chosen.
		user_role_et.setTag(selectedTitleState);
	}

	/**
	 * Clears the keyword, tag, role (back to 0), state and creation time range. The project
	 * selection and the update-time range are left as they are.
	 */
	private void reset() {
		search_keyword_et2.setText("");
		search_tag_tv.setText("");
		search_tag_tv.setTag(null);
		user_role_et.setText("");
		user_role_et.setTag(0);
		search_taskstate_et.setText("");
		search_taskstate_et.setTag(null);
		searchTimeView.clearStartCreateTimeCalendar();
		searchTimeView.clearEndCreateTimeCalendar();
	}

	private void initEvent() {
		mHeader.setOnButtonClickListener(new OnNavigationButtonClickListener() {
			@Override
			public void onButtonPrevClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
			}

			@Override
			public void onButtonNextClick(View v) {
				// Hides the toggle button and clears old results before toggling the panel. The
				// button reappears only when a search runs.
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
			public void onButtonLastClick(View v) {

			}
		});

		user_role_et.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectTaskUserRole();
			}
		});

		search_taskstate_et.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectTaskState();
			}
		});
		search_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The search button and the keyboard's search action run the same steps: show the
				// toggle button, hide the keyboard, then search.
				mHeader.setButtonNextVisible(true);
				Util.hideSoftInputWindow(context, search_btn);
				doMutilSearch();
			}
		});

		search_keyword_et2.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					mHeader.setButtonNextVisible(true);
					Util.hideSoftInputWindow(context, search_btn);
					doMutilSearch();
					// Returning true consumes the search action; other actions return false and
					// get the default handling.
					return true;
				}
				return false;
			}
		});

		search_tag_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectCustomTag();
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == MOS_REQUEST_CODE_TAGS) {
				String tagIds = data.getStringExtra("tagids"); // 标签ID字符串
				String tagNames = data.getStringExtra("tagnames"); // 名称字符串

				// Returns only when both extras are empty. If just one is present, both are still
				// split below.
				if (Util.isNullOrEmpty(tagNames) && Util.isNullOrEmpty(tagIds)) {
					return;
				}

				// Keeps only the first space-separated id and name. For example, "12 15" with "A
				// B" gives tag 12 shown as "A". A non-numeric id makes parseInt throw.
				String strId = tagIds.split(" ")[0];
				int id = Integer.parseInt(strId);
				String name = tagNames.split(" ")[0];
				search_tag_tv.setText(name);
				search_tag_tv.setTag(id);
			}
			else if (requestCode == 6000) {
				projectInfos = data.getParcelableArrayListExtra("projects");
				String projectLabel = "";
				if (projectInfos != null && projectInfos.size() > 0) {
					// One project gives its own id and title. Several give comma-joined ids and
					// the label "first title 等N个": ids a, b, c give "a,b,c" and "first 等3个". A
					// null or empty list sets projectid to "" and an empty label.
					if (projectInfos.size() == 1) {
						projectid = projectInfos.get(0).getProjectid();
						projectLabel = projectInfos.get(0).getProjecttitle();
					}
					else {
						StringBuffer sb = new StringBuffer();
						for (int i = 0; i < projectInfos.size(); i++) {
							if (i == 0) {
								sb.append(projectInfos.get(i).getProjectid());
							}
							else {
								sb.append(",").append(projectInfos.get(i).getProjectid());
							}
						}
						projectLabel = projectInfos.get(0).getProjecttitle() + " 等" + projectInfos.size() + "个";
						projectid = sb.toString();
					}
				}
				else {
					projectid = "";
				}
				tv_workproject.setText(projectLabel);
			}

		}
		else if (resultCode == Activity.RESULT_CANCELED) {
			// Cancelling the tag picker clears the tag filter. Cancelling the project picker keeps
			// the previous projects.
			if (requestCode == MOS_REQUEST_CODE_TAGS) {
				search_tag_tv.setText("");
				search_tag_tv.setTag(null);
			}
		}
		// The superclass still receives every result after the local handling.
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void selectCustomTag() {
		Intent intent = new Intent(this, CustomTagSearchActivity.class);
		intent.putExtra("title", "自定义标签");
		// Passes a title and a module value to CustomTagSearchActivity; the pick arrives under
		// MOS_REQUEST_CODE_TAGS.
		intent.putExtra("module", 15);
		startActivityForResult(intent, MOS_REQUEST_CODE_TAGS);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);

	}

	private void selectTaskState() {
		List<Menu> menus = new ArrayList<Menu>();
		menus.add(new Menu(0, "请选择"));

		// The state options depend on the role, so the role stored in the view tag is read first.
		Integer roleId = (Integer) user_role_et.getTag();

		if (roleId == 0) {
			Toast.makeText(this, "请先选择角色", Toast.LENGTH_SHORT).show();
			return;
		}

		if (roleId != null) {
			// Replaces the placeholder list with the role-specific list, which also begins with
			// the "请选择" entry of id 0.
			menus = getTaskStates(roleId);
		}

		// A list holding only the placeholder means the role has no states. For example, role 7
		// with title state 0 matches no case in getTaskStates.
		if (menus.size() <= 1) {
			Toast.makeText(context, "无可用选项", Toast.LENGTH_SHORT).show();
			return;
		}
		// The previously chosen state id, or 0, is passed to the dialog as the checked item.
		int checkedItem = 0;
		if (search_taskstate_et.getTag() != null) {
			checkedItem = (Integer) search_taskstate_et.getTag();
		}
		DialogSingleChoice.getInstance("求助状态", menus, checkedItem, new OnSubmitClickListener() {

			@Override
			public void onSubmitClick(Menu obj) {
				// The menu name is shown and its id is stored in the tag, where doMutilSearch
				// reads it.
				search_taskstate_et.setText(obj.name);
				search_taskstate_et.setTag(obj.id);
			}
		}).show(getSupportFragmentManager(), "DialogSingleChoice");
	}

	private List<Menu> getTaskStates(int roleId) {
		List<Menu> menus = new ArrayList<Menu>();
		menus.add(new Menu(0, "请选择"));
		// Only title states 0 and 6 vary by role. Roles 1, 2, 4 and 5 get six states, roles 3 and
		// 6 get the three reply states 9, 10 and 11, and any other role gets only the placeholder.
		// Every other title state gets the six states whatever the role.
		if (selectedTitleState == 0 || selectedTitleState == 6) {
			switch (roleId) {
			case 1:
			case 2:
			case 4:
			case 5:
				menus.add(new Menu(1, "新求助"));
				menus.add(new Menu(3, "拒绝接受的求助"));
				menus.add(new Menu(5, "没完成的求助"));
				menus.add(new Menu(4, "已完成的求助"));
				menus.add(new Menu(2, "待完成的求助"));
				menus.add(new Menu(8, "已超时的求助"));
				break;
			case 3: // 抄送人
			case 6:
				menus.add(new Menu(9, "未回复的求助"));
				menus.add(new Menu(10, "已回复的求助"));
				menus.add(new Menu(11, "超时未完成的求助"));
				break;
			}
			return menus;
		}
		else {
			menus.add(new Menu(1, "新求助"));
			menus.add(new Menu(3, "拒绝接受的求助"));
			menus.add(new Menu(5, "没完成的求助"));
			menus.add(new Menu(4, "已完成的求助"));
			menus.add(new Menu(2, "待完成的求助"));
			menus.add(new Menu(8, "已超时的求助"));
			return menus;
		}

	}

	private void selectTaskUserRole() {
		List<Menu> menus = new ArrayList<Menu>();
		menus.add(new Menu(0, "请选择"));

		int loginUserId = XmppManager.getInstance().getUserId();

		// For the user's own requests, title states 3, 4 and 5 limit the roles to 2 and 3. For
		// another user's requests, 9, 10 and 11 do. Otherwise roles 1, 2, 3 and 7 are offered.
		if (loginUserId == mUserId) { // 自己的求助
			if (selectedTitleState == 3 || selectedTitleState == 5 || selectedTitleState == 4) {
				menus.add(new Menu(2, "被求助人"));
				menus.add(new Menu(3, "抄送人"));
			}
			else {

				menus.add(new Menu(1, "求助人"));
				menus.add(new Menu(2, "被求助人"));
				menus.add(new Menu(3, "抄送人"));
				menus.add(new Menu(7, "抄报人"));
			}
		}
		else {
			if (selectedTitleState == 9 || selectedTitleState == 11 || selectedTitleState == 10) {
				menus.add(new Menu(2, "被求助人"));
				menus.add(new Menu(3, "抄送人"));
			}
			else {
				// 查看别人的求助
				menus.add(new Menu(1, "求助人"));
				menus.add(new Menu(2, "被求助人"));
				menus.add(new Menu(3, "抄送人"));
				menus.add(new Menu(7, "抄报人"));
			}
		}

		int checkedItem = 0;
		if (user_role_et.getTag() != null) {
			checkedItem = (Integer) user_role_et.getTag();
		}
		DialogSingleChoice.getInstance("我是", menus, checkedItem, new OnSubmitClickListener() {

			@Override
			public void onSubmitClick(Menu obj) {
				if (user_role_et.getTag() != null) {
					int id = (Integer) user_role_et.getTag();
					// The state lists differ by role, so a new role clears the state. Under title
					// state 0, moving from role 1 with state 4 to role 3 would otherwise keep
					// state 4, which role 3 is not offered.
					if (id != obj.id) { // 角色改变，需要重置求助状态
						search_taskstate_et.setText("");
						search_taskstate_et.setTag(null);
					}
				}

				user_role_et.setText(obj.name);
				user_role_et.setTag(obj.id);

			}
		}).show(getSupportFragmentManager(), "DialogSingleChoice");
	}

	public void show() {
		this.isShowing = true;
		// The panel is made visible before the animation starts so that the slide can be seen.
		this.searchRootViews.setVisibility(View.VISIBLE);
		int height = mHeader.getHeight();

		// Over 200 ms the vertical offset runs from the header's pixel height to one panel height.
		TranslateAnimation mShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.ABSOLUTE, height, Animation.RELATIVE_TO_SELF, 1.0f);
		mShowAction.setDuration(200);
		this.searchRootViews.startAnimation(mShowAction);
	}

	public void dismiss() {
		int height = mHeader.getHeight();

		// The reverse slide: the offset runs from one panel height to the header's pixel height
		// over 200 ms.
		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f, Animation.ABSOLUTE, height);
		animation.setDuration(200);

		animation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The panel is set to GONE only when the animation ends, so it stays drawn while
				// it slides.
				searchRootViews.setVisibility(View.GONE);
			}
		});

		// isShowing turns false right away, so a quick second click on next calls show.
		this.isShowing = false;
		this.searchRootViews.startAnimation(animation);
	}

	private void doMutilSearch() {
		SeekHelpSearchDialog.QueryParams qp = new SeekHelpSearchDialog.QueryParams();

		// A null tag maps to 0, which the summary below treats as no filter.
		qp.myRole = user_role_et.getTag() == null ? 0 : (Integer) user_role_et.getTag();
		qp.askHelpState = search_taskstate_et.getTag() == null ? 0 : (Integer) search_taskstate_et.getTag();
		qp.addTimes = searchTimeView.getStartCreateTimeCalendar();
		qp.addTimee = searchTimeView.getEndCreateTimeCalendar();
		qp.finishDates = searchTimeView.getStartUpdateTimeCalendar();
		qp.finishDatee = searchTimeView.getEndUpdateTimeCalendar();
		qp.keyword2 = search_keyword_et2.getText().toString();
		qp.tagid = search_tag_tv.getTag() != null ? (Integer) search_tag_tv.getTag() : 0;
		qp.userid = mUserId;
		qp.selectedTitleState = selectedTitleState;
		qp.projectid = projectid;
		// A numeric keyword is also sent as an id. For example, "123" sets qp.id to 123 while
		// keyword2 stays "123".
		if (WorkTaskSeniorSearchActivity.isInteger(qp.keyword2)) {
			qp.id = Integer.parseInt(qp.keyword2);
		}

		// The summary covers only the keyword, tag, role, state and creation times. Each part ends
		// with a comma.
		StringBuffer sb = new StringBuffer();
		if (!Util.isNullOrEmpty(qp.keyword2)) {
			sb.append("关键字:").append(qp.keyword2).append(",");
		}
		if (qp.tagid > 0) {
			sb.append("标签:").append(search_tag_tv.getText().toString()).append(",");
		}
		if (qp.myRole > 0) { // 我是
			sb.append("我是:").append(user_role_et.getText().toString()).append(",");
		}
		if (qp.askHelpState > 0) { // 求助状态
			sb.append("求助状态:").append(search_taskstate_et.getText().toString()).append(",");
		}

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		if (qp.addTimes != null) {
			sb.append("提出时间: ").append(sdf.format(qp.addTimes.getTime())).append(",");
		}
		if (qp.addTimee != null) {
			if (qp.addTimes != null) {
				sb.append("至 " + sdf.format(qp.addTimee.getTime())).append(",");
			}
			else {
				// An end time with no start time gets its own "提出时间:" label before the "至" part.
				sb.append("提出时间:").append("至 " + sdf.format(qp.addTimee.getTime())).append(",");
			}
		}
		StringBuffer allSb = new StringBuffer();
		if (sb.length() > 0) {
			allSb.append("求助列表（与 ");
			// Drops the trailing comma. For example, keyword "abc" alone gives "求助列表（与
			// 关键字:abc相关的求助）", and no filters leave an empty string.
			sb.setLength(sb.length() - 1);
			allSb.append(sb);
			allSb.append("相关的求助）");
		}

		qp.qpString = allSb.toString();
		// The panel is hidden before the fragment runs the search with the built parameters.
		dismiss();
		resultFragment.doSearch(qp);

	}
}
