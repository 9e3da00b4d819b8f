/*
 * Builds a bottom popup search panel for the work-task screen and passes the user's criteria to
 * the owning activity as a QueryParams through its onDoSearch method. It offers two searches: a
 * keyword search, or a multi-criteria search by user role, task state, creation and update time
 * ranges, a second keyword and a custom tag. show() inflates the panel into the given parent,
 * binds the views and attaches the listeners. Each picker dialog stores its choice as the view's
 * text and the chosen menu id as the view's tag, and the search methods read these tags back,
 * treating a missing tag as 0. The roles offered depend on whether the viewed user is the
 * signed-in user and on the sign of the role level, and the task states offered depend on the
 * chosen role.
 */
package com.cms.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.activity.utils.tagstask.BaseCustomTagTask;
import com.cms.activity.utils.tagstask.WorkTaskTagTask;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UISearchTimeView;
import com.cms.base.widget.dialogfragment.DialogSingleChoice;
import com.cms.base.widget.dialogfragment.DialogSynSingleChoice;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.model.CustomTagInfoImpl;
import com.cms.xmpp.XmppManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WorkTaskSearchDialog
{
	private WorkTaskActivity context;
	/**
	 * Only its sign matters: zero, negative and positive each pick a different role list in
	 * selectTaskUserRole.
	 */
	private int mLevel; 
	private int mUserId;
	/**
	 * Signed-in user's id from XmppManager; comparing it with mUserId decides whether the panel
	 * searches one's own tasks or another user's.
	 */
	private int iSelfUserId;
	private EditText search_keyword_et;
	private ImageView quickSearch_iv;
	private TextView search_taskstate_et;
	private TextView user_role_et;
	private TextView user_role_et_tip;
	private EditText worktask_search_keyword2;
	private UISearchTimeView searchTimeView;
	private TextView search_tag_tv;
	private Button   search_btn;
	/**
	 * Stays null until the first show; while it is visible, show refuses to build a second panel.
	 */
	private View contentView;
	/**
	 * Kept in a field so the asynchronous tag loader can push its menu into the dialog after the
	 * dialog has opened.
	 */
	private DialogSynSingleChoice synSingleChoice;
	/**
	 * A new task is created each time the tag dialog is shown, and it is cancelled when that
	 * dialog is dismissed.
	 */
	private BaseCustomTagTask customTagTask;

	private DialogUtils.ViewBottomPopupWindow<DialogUtils.DefaultOnDialogListener<String>> popupWindow;

	public WorkTaskSearchDialog(WorkTaskActivity context, int roleType, int mUserId)
	{
		this.context = context;
		this.mLevel = roleType;    
		this.mUserId = mUserId;
		iSelfUserId = XmppManager.getInstance().getUserId();

		popupWindow = new DialogUtils.ViewBottomPopupWindow<DialogUtils.DefaultOnDialogListener<String>>(context);
		// The listener overrides nothing, so the popup keeps DefaultOnDialogListener's behaviour.
		popupWindow.setOnDialogListener(new DialogUtils.DefaultOnDialogListener<String>()
		{
		});
	}

	/**
	 * Returns false and does nothing if the panel is already visible. Otherwise it creates fresh
	 * views, so choices held in the old views' tags start over with no selection.
	 */
	public boolean show(FrameLayout parent)
	{
		if(contentView != null && contentView.getVisibility() == View.VISIBLE) 
			return false;

		contentView = popupWindow.createView(parent, R.layout.activity_worktask_search);
		// The popup is shown first and the views are looked up afterwards; the listeners are
		// attached only after every view is bound.
		showPopUpAnimation();

		search_keyword_et = (EditText) contentView.findViewById(R.id.worktask_search_keyword);
		quickSearch_iv = (ImageView) contentView.findViewById(R.id.quickSearchBtn);
		user_role_et = (TextView) contentView.findViewById(R.id.user_role_et);
		search_taskstate_et = (TextView) contentView.findViewById(R.id.worktask_search_taskstate);
		searchTimeView = (UISearchTimeView) contentView.findViewById(R.id.searchtime_view);
		search_btn = (Button) contentView.findViewById(R.id.search_btn);
		user_role_et_tip = (TextView) contentView.findViewById(R.id.user_role_et_tip);
		// For another user's tasks the tip text changes, which matches the "类型" title that
		// selectTaskUserRole uses in the same case.
		if(mUserId != iSelfUserId)
		{
			user_role_et_tip.setText(R.string.str_search_userrole_type);
		}
		worktask_search_keyword2 = (EditText) contentView.findViewById(R.id.worktask_search_keyword2);
		search_tag_tv = (TextView) contentView.findViewById(R.id.search_tag_tv);

		initEvent();

		return true;
	}

	private void initEvent()
	{
		quickSearch_iv.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Util.hideSoftInputWindow(context, quickSearch_iv);
				doKeywordSearch();
			}
		});

		user_role_et.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				selectTaskUserRole();
			}
		});

		search_taskstate_et.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				selectTaskState();
			}
		});

		search_btn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Util.hideSoftInputWindow(context, search_btn);
				doMutilSearch();
			}
		});


		search_tag_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTag();
			}
		});

		// The multi-criteria search is only available while the keyword field is empty
		search_keyword_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString();

				if(Util.isNullOrEmpty(text))
					search_btn.setEnabled(true);
				else
					search_btn.setEnabled(false);
			}
		});
	}


	/**
	 * States are offered for the role held in user_role_et's tag. With no role chosen, roleId is
	 * 0, no switch case matches, and only the "请选择" entry appears. The current state id is passed
	 * in as the preselected item.
	 */
	private void selectTaskState()
	{
		List<DialogUtils.Menu> menuList = new ArrayList<>();

		int roleId = 0;
		if (user_role_et.getTag() != null)
			roleId = (Integer) user_role_et.getTag();

		menuList = getTaskStateMenus(roleId);
		int taskStateId = 0;
		if (search_taskstate_et.getTag() != null)
			taskStateId = (Integer) search_taskstate_et.getTag();

		DialogSingleChoice.getInstance("任务状态", menuList, taskStateId, new DialogSingleChoice.OnSubmitClickListener()
		{
			@Override
			public void onSubmitClick(DialogUtils.Menu obj)
			{
				// Picking the "请选择" entry stores id 0, which doMutilSearch treats the same as no
				// selection.
				search_taskstate_et.setText(obj.name);
				search_taskstate_et.setTag(obj.id);
			}
		}).show(context.getSupportFragmentManager(), "DialogSingleChoice");
	}

	/**
	 * The dialog opens with a null list. Its onShow then loads the tags in the background, and
	 * dismissing the dialog cancels that load.
	 */
	private void selectTag() {
		int tagId = 0;
		if (search_tag_tv.getTag() != null)
			tagId = (Integer) search_tag_tv.getTag();

		synSingleChoice = DialogSynSingleChoice.getInstance("自定义标签", null, tagId, new DialogSynSingleChoice.OnSubmitClickListener() {
			@Override
			public void onSubmitClick(DialogUtils.Menu obj) {
						search_tag_tv.setText(obj.name);
						search_tag_tv.setTag(obj.id);
			}

			@Override
			public void onShow() {
				customTagTask = new WorkTaskTagTask(0L);
				customTagTask.setOnCustomTagLoadListener(new BaseCustomTagTask.OnCustomTagLoadListener() {
					@Override
					public void onCustomTagLoad(List<CustomTagInfoImpl> customTagInfoList) {
						// The "请选择" entry with id 0 always comes first, so a null or empty result
						// still leaves one item to choose.
						List<DialogUtils.Menu> songMenuList = new ArrayList<DialogUtils.Menu>();
						DialogUtils.Menu menu = new DialogUtils.Menu(0,"请选择");
						songMenuList.add(menu);
						if (customTagInfoList != null){
							for (CustomTagInfoImpl obj : customTagInfoList) {
								menu = new DialogUtils.Menu(obj.getId(), obj.getName());
								songMenuList.add(menu);
							}
						}
						// Safe to use the field here: it is assigned before show is called, and
						// the load only starts from onShow.
						synSingleChoice.setDialogList(songMenuList);
					}
				});
				customTagTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR, new String[0]);
			}

			@Override
			public void onDismiss() {
				if(customTagTask!=null) {
					customTagTask.cancel(true);
					customTagTask.onCancelled();
				}
			}

		});
		synSingleChoice.show(context.getSupportFragmentManager(), "DialogSingleChoice");
	}

	/**
	 * Example: roleId 4 gives three entries (0, 7, 8). Roles 1, 9, 11 and 12, and also roles 2 and
	 * 7, give eight entries (0, 1 to 6, and 9). Any other roleId, including 0, gives only the
	 * placeholder.
	 */
	private List<DialogUtils.Menu> getTaskStateMenus(int roleId)
	{
		List<DialogUtils.Menu> menuList = new ArrayList<>();
		menuList.add(new DialogUtils.Menu(0, "请选择"));

		switch (roleId)
		{
		case 12:// 我下达给他的任务
		case 11:// 我下达给别人的任务
		case 9:// 别人下达给我的任务
		case 1:// 我是下达者   
			menuList.add(new DialogUtils.Menu(1, "尚待接受的任务"));
			menuList.add(new DialogUtils.Menu(2, "不接受的任务"));
			menuList.add(new DialogUtils.Menu(3, "已接受但待完成的任务"));
			menuList.add(new DialogUtils.Menu(4, "没完成的任务"));
			menuList.add(new DialogUtils.Menu(5, "已完成的任务"));
			menuList.add(new DialogUtils.Menu(6, "被撤销的任务"));
			menuList.add(new DialogUtils.Menu(9, "已超时的任务"));
			break; 
		case 3:// 督办人 未回复/已回复
		case 4:// 抄报人 未回复/已回复
		case 5:// 抄送人 未回复/已回复
		case 6:// 被提醒对象 未回复/已回复
		case 8:// 他下达给别人的任务
		case 10:// 别人下达给他的任务
		case 13:// 别人下达给别人的任务
			menuList.add(new DialogUtils.Menu(7, "未回复的任务"));
			menuList.add(new DialogUtils.Menu(8, "已回复的任务"));
			break;
		case 2:// 我是承担者
		case 7:// 他下达给我的任务
			menuList.add(new DialogUtils.Menu(1, "尚待接受的任务"));
			menuList.add(new DialogUtils.Menu(2, "不接受的任务"));
			menuList.add(new DialogUtils.Menu(3, "已接受但待完成的任务"));
			menuList.add(new DialogUtils.Menu(4, "没完成的任务"));
			menuList.add(new DialogUtils.Menu(5, "已完成的任务"));
			menuList.add(new DialogUtils.Menu(6, "被撤销的任务"));
			menuList.add(new DialogUtils.Menu(9, "已超时的任务"));
			break;
		}

		return menuList;
	}

	/**
	 * Own tasks list the six participant roles. For another user the list depends on mLevel: with
	 * mLevel -1 it holds ids 12, 11, 9, 10, 8 and 13, and with mLevel 0 it drops id 12. Every list
	 * starts with the placeholder 0.
	 */
	private void selectTaskUserRole()
	{
		List<DialogUtils.Menu> menuList = new ArrayList<>();
		menuList.add(new DialogUtils.Menu(0, "请选择"));  

		if(mUserId == iSelfUserId)
		{ 
			menuList.add(new DialogUtils.Menu(2, "承担者"));
			menuList.add(new DialogUtils.Menu(1, "下达者"));
			menuList.add(new DialogUtils.Menu(3, "督办人"));
			menuList.add(new DialogUtils.Menu(5, "抄送人"));
			menuList.add(new DialogUtils.Menu(4, "抄报人"));
			menuList.add(new DialogUtils.Menu(6, "被提醒对象"));
		}else if(mLevel == 0){ 
			menuList.add(new DialogUtils.Menu(11, "我下达给别人的任务"));
			menuList.add(new DialogUtils.Menu(8, "他下达给别人的任务"));
			menuList.add(new DialogUtils.Menu(9, "别人下达给我的任务"));
			menuList.add(new DialogUtils.Menu(10, "别人下达给他的任务"));
			menuList.add(new DialogUtils.Menu(13, "别人下达给别人的任务"));
		}else if(mLevel < 0){ 
			menuList.add(new DialogUtils.Menu(12, "我下达给他的任务"));
			menuList.add(new DialogUtils.Menu(11, "我下达给别人的任务"));
			menuList.add(new DialogUtils.Menu(9, "别人下达给我的任务"));
			menuList.add(new DialogUtils.Menu(10, "别人下达给他的任务"));
			menuList.add(new DialogUtils.Menu(8, "他下达给别人的任务"));
			menuList.add(new DialogUtils.Menu(13, "别人下达给别人的任务"));
		}else{ 
			menuList.add(new DialogUtils.Menu(7, "他下达给我的任务"));
			menuList.add(new DialogUtils.Menu(8, "他下达给别人的任务"));
			menuList.add(new DialogUtils.Menu(9, "别人下达给我的任务"));
			menuList.add(new DialogUtils.Menu(10, "别人下达给他的任务"));
			menuList.add(new DialogUtils.Menu(11, "我下达给别人的任务"));
			menuList.add(new DialogUtils.Menu(13, "别人下达给别人的任务"));
		}

		String dialogTitle = "我是";
		if (mUserId != iSelfUserId)
			dialogTitle = "类型";

		int roleId = 0;
		if (user_role_et.getTag() != null)
			roleId = (Integer) user_role_et.getTag();

		DialogSingleChoice.getInstance(dialogTitle, menuList, roleId, new DialogSingleChoice.OnSubmitClickListener()
		{
			@Override
			public void onSubmitClick(DialogUtils.Menu obj)
			{
				user_role_et.setText(obj.name);
				user_role_et.setTag(obj.id);
				// A state picked earlier is cleared when the newly chosen role does not offer it.
				Integer stateId = (Integer) search_taskstate_et.getTag();
				boolean offered = false;
				// Example: state 3 is chosen under role 2, then role 4 is picked. The menus for
				// role 4 are 0, 7 and 8, so state 3 is cleared. State 0 is never cleared, because
				// every role offers the placeholder.
				if (stateId != null)
					for (DialogUtils.Menu m : getTaskStateMenus(obj.id))
						if (m.id == stateId) offered = true;
				if (stateId != null && !offered)
				{
					search_taskstate_et.setText("");
					search_taskstate_et.setTag(null);
				}
			}
		}).show(context.getSupportFragmentManager(), "DialogSingleChoice");
	}

	/**
	 * Fills only keyword and mUserId; every other field keeps its default (0, null, or -1 for
	 * taskid). An empty keyword shows an error tip and leaves the popup open.
	 */
	private void doKeywordSearch()
	{
		QueryParams qp = new QueryParams();
		qp.keyword = search_keyword_et.getText().toString();
		qp.mUserId = mUserId;
		if (Util.isNullOrEmpty(qp.keyword))
		{
			DialogUtils.showTips(context.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "任务关键字或编号不能为空");
			return;
		}
		dismissPopUpWindow();
		context.onDoSearch(qp);
	}

	/**
	 * Reads each selection from its view's tag, using 0 when the tag is absent. The time bounds
	 * come from searchTimeView, and keyword2 may be an empty string. The popup is dismissed before
	 * the activity is called back.
	 */
	private void doMutilSearch()
	{
		QueryParams qp = new QueryParams();
		qp.userRoleState = user_role_et.getTag() == null ? 0 : (Integer) user_role_et.getTag();
		qp.taskstate = search_taskstate_et.getTag() == null ? 0 : (Integer) search_taskstate_et.getTag();
		qp.addDates = searchTimeView.getStartCreateTimeCalendar();
		qp.addDatee = searchTimeView.getEndCreateTimeCalendar();
		qp.updateDates = searchTimeView.getStartUpdateTimeCalendar();
		qp.updateDatee = searchTimeView.getEndUpdateTimeCalendar();
		qp.keyword2 = worktask_search_keyword2.getText().toString();
		qp.mUserId = mUserId;
		qp.tagid = search_tag_tv.getTag() != null ? (Integer) search_tag_tv.getTag() : 0;
		dismissPopUpWindow();
		context.onDoSearch(qp);
	}

	/**
	 * Null checks here and below guard popupWindow, although the constructor always sets it.
	 */
	public void dismissPopUpWindow()
	{
		if(popupWindow != null)
			popupWindow.dismiss();
	}
	
	private void showPopUpAnimation()
	{
		if(popupWindow != null)
			popupWindow.show();
	}
	
	/**
	 * Reports false when there is no popup.
	 */
	public boolean isShowing()
	{
		return popupWindow != null ? popupWindow.isShowing() : false;
	}

	public interface OnDoSearchListener
	{
		/**
		 * Has the same signature as the onDoSearch call made on the activity.
		 */
		public void onDoSearch(QueryParams qp);
	}

	/**
	 * Search criteria handed to the activity. A keyword search fills keyword and mUserId. A
	 * multi-criteria search fills the role, state, time, keyword2, tag and mUserId fields. Nothing
	 * here sets selectedTitleState, taskid, projectid or qpString.
	 */
	public static class QueryParams implements Serializable
	{
		private static final long serialVersionUID = 1L;
		public String keyword;
		public int taskstate;
		public int selectedTitleState;
		public int userRoleState;
		/**
		 * Starts at -1 rather than 0; neither search path here changes it.
		 */
		public int taskid = -1;
		public Calendar addDates;
		public Calendar addDatee;
		public Calendar updateDates;
		public Calendar updateDatee;
		public int mUserId;
		public String keyword2;
		/**
		 * Holds 0 when no tag was chosen or when the placeholder entry was picked.
		 */
		public int tagid;
		public String projectid;
		public String qpString;
	}
}
