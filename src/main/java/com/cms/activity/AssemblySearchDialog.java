/*
 * Shows a bottom popup of search filters over a CmtAssemblyActivity and turns the user's choices
 * into a QueryParams passed to that activity's onDoSearch. show inflates the layout, binds the
 * views and attaches the listeners. Each picker opens a single-choice dialog and stores the chosen
 * menu id as the Integer tag of its TextView; a null tag means nothing was picked. The chosen role
 * decides which request states are offered. There are two search paths, keyword-only from the
 * quick-search icon and multi-criteria from the search button, and each dismisses the popup after
 * submitting.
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

import com.cms.activity.community_versign.CmtAssemblyActivity;
import com.cms.activity.utils.tagstask.BaseCustomTagTask;
import com.cms.activity.utils.tagstask.RequestTagTask;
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

public class AssemblySearchDialog {
	/**
	 * Callback shape for receiving a finished QueryParams; the searches below call onDoSearch on
	 * the CmtAssemblyActivity field directly.
	 */
	public interface OnDoSearchListener{
		void onDoSearch(QueryParams params);
	}
	/**
	 * Created once in the constructor and reused by every show, dismiss and isShowing call.
	 */
	private DialogUtils.ViewBottomPopupWindow<DialogUtils.DefaultOnDialogListener<String>> popupWindow;
	private CmtAssemblyActivity context;
	
	private EditText search_keyword_et, search_keyword_et2;//按任务编号搜索
	private ImageView quickSearch_iv;
	private TextView user_role_et, user_role_et_tip;
	private TextView  search_taskstate_et;
	private Button search_btn;
	private UISearchTimeView searchTimeView;
	private TextView search_tag_tv;
	
	/**
	 * Held in a field so the tag-loading callback, which runs after the dialog has been shown, can
	 * push the loaded list into it.
	 */
	private DialogSynSingleChoice synSingleChoice;
	
	/**
	 * Tag loader started when the tag dialog shows and cancelled when it closes; null until the
	 * first tag dialog opens.
	 */
	private BaseCustomTagTask customTagTask;
	/**
	 * Owner of the records being searched; compared with iSelfUserId to choose the role label and
	 * role choices.
	 */
	private int mUserId;
	/**
	 * Id reported by XmppManager when the dialog is built; when it differs from mUserId, the role
	 * picker offers the relation-type list.
	 */
	private int iSelfUserId;
	/**
	 * Null until the first show; its visibility stops show from building a second layout while one
	 * is visible.
	 */
	private View contentView;
	
	/**
	 * Only its sign is used, zero versus negative versus positive, to choose the order and set of
	 * relation types when mUserId is not the self id.
	 */
	private int mLevel = -1;
	
	public AssemblySearchDialog(CmtAssemblyActivity activity, int level, int userId){
		this.context = activity;
		this.mLevel = level;
		this.mUserId = userId;
		iSelfUserId = XmppManager.getInstance().getUserId();
		
		popupWindow = new DialogUtils.ViewBottomPopupWindow<DialogUtils.DefaultOnDialogListener<String>>(activity);
		popupWindow.setOnDialogListener(new DialogUtils.DefaultOnDialogListener<String>(){});
	}
	
	/**
	 * Returns false and does nothing while the current content is visible; otherwise it builds new
	 * content, shows the popup and returns true. Every view field is rebound to the new content,
	 * so initEvent must run again at the end to attach listeners to those views.
	 */
	public boolean show(FrameLayout anchor) {
		if(contentView != null && contentView.getVisibility() == View.VISIBLE)
			return false;
		contentView = popupWindow.createView(anchor, R.layout.activity_ask_search);
		showPopUpAnimation();
		search_keyword_et = (EditText)contentView.findViewById(R.id.worktask_search_keyword);
		quickSearch_iv = (ImageView)contentView.findViewById(R.id.quickSearchBtn);
		user_role_et = (TextView)contentView.findViewById(R.id.user_role_et);
		search_taskstate_et = (TextView)contentView.findViewById(R.id.worktask_search_taskstate);
		
		searchTimeView = (UISearchTimeView)contentView.findViewById(R.id.searchtime_view);
		searchTimeView.setCreateTimeTip("创建时间");
		searchTimeView.setUpdatetimeTip("完成时间");
		
		user_role_et_tip = (TextView)contentView.findViewById(R.id.user_role_et_tip);
		// For another user's records, the role field's label switches to the type wording.
		if(mUserId != iSelfUserId){
			user_role_et_tip.setText(R.string.str_search_userrole_type);
		}
		
		search_btn = (Button)contentView.findViewById(R.id.search_btn);
		search_keyword_et2 = (EditText)contentView.findViewById(R.id.worktask_search_keyword2);
		search_tag_tv = (TextView)contentView.findViewById(R.id.search_tag_tv);
		initEvent();
		return true;
	}
	private void initEvent() {
		quickSearch_iv.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Util.hideSoftInputWindow(context, quickSearch_iv);
				doKeywordSearch();
			}});
		user_role_et.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				selectTaskUserRole();
			}});
		search_taskstate_et.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				selectTaskState();
			}});
		search_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Util.hideSoftInputWindow(context, search_btn);
				doMutilSearch();
			}});
		search_tag_tv.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				selectTag();
			}});
		// While the task-number field holds text the multi-criteria button is disabled, so a typed
		// number can only be searched through the quick-search icon; clearing the field enables
		// the button again.
		search_keyword_et.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {}
			@Override
			public void afterTextChanged(Editable s) {
				String t = s.toString();
				if(Util.isNullOrEmpty(t)){
					search_btn.setEnabled(true);
				}else{
					search_btn.setEnabled(false);
				}
			}});
	}
	private void selectTag() {
		// The view tag holds the last chosen tag id; 0 preselects the placeholder entry when
		// nothing has been chosen yet.
		int itemSelected =0;
		if(search_tag_tv.getTag()!=null)
			itemSelected = (Integer) search_tag_tv.getTag();
		
		// The list is passed as null and filled asynchronously in onShow; the field is assigned
		// before show is called, which the load callback relies on.
		synSingleChoice = DialogSynSingleChoice.getInstance("自定义标签", null,itemSelected, new DialogSynSingleChoice.OnSubmitClickListener() {
			@Override
			public void onSubmitClick(DialogUtils.Menu obj) {
				search_tag_tv.setText(obj.name);
				search_tag_tv.setTag(obj.id);
			}

			@Override
			public void onShow() {
				customTagTask = new RequestTagTask(0L);
				customTagTask.setOnCustomTagLoadListener(new BaseCustomTagTask.OnCustomTagLoadListener(){
					@Override
					public void onCustomTagLoad(List<CustomTagInfoImpl> tagInfos) {
						List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();
						// The placeholder with id 0 stays first even when the load returns null,
						// so the dialog always has at least one entry.
						menus.add(new DialogUtils.Menu(0, "请选择"));
						if(tagInfos != null)
							for(CustomTagInfoImpl info : tagInfos){
								menus.add(new DialogUtils.Menu(info.getId(),info.getName()));
							}
						synSingleChoice.setDialogList(menus);
					}});
				customTagTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
			}

			@Override
			public void onDismiss() {
				// Stops the loader started in onShow when the dialog closes; onCancelled is also
				// invoked directly.
				if(customTagTask != null){
					customTagTask.cancel(true);
					customTagTask.onCancelled();
				}
			}});
		synSingleChoice.show(context.getSupportFragmentManager(),"DialogSingleChoice");
	}
	
	private void selectTaskState(){
		List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();
		menus.add(new DialogUtils.Menu(0, "请选择"));
		
		// Without a chosen role the list holds only the placeholder. A state picked earlier is
		// cleared when the newly chosen role does not offer it.
		Integer roleId = (Integer)user_role_et.getTag();
		// If the placeholder role was picked, the tag is 0 rather than null, so getTaskStates(0)
		// runs and, matching no case, still returns only the placeholder.
		if(roleId != null){
			menus = getTaskStates(roleId);
		}
		int itemSelected =0;
		if(search_taskstate_et.getTag()!=null)
			itemSelected = (Integer) search_taskstate_et.getTag();
		DialogSingleChoice.getInstance("请示状态", menus, itemSelected, new DialogSingleChoice.OnSubmitClickListener() {
			@Override
			public void onSubmitClick(DialogUtils.Menu obj) { 
				search_taskstate_et.setText(obj.name);
				search_taskstate_et.setTag(obj.id);
			}
		}).show(context.getSupportFragmentManager(),"DialogSingleChoice");
	}
	
	// 按所选角色给出可选的请示状态
	private List<DialogUtils.Menu> getTaskStates(int roleId){
		List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();
		menus.add(new DialogUtils.Menu(0, "请选择"));
		// Roles 1, 2, 3, 8, 10, 11 and 12 get nine detailed states with ids 1 to 7, 9 and 10.
		// Roles 4 to 7 and role 9 get only states 11 and 12. Any other id, including 0, falls
		// through with only the placeholder; for example, role 4 yields ids 0, 11 and 12.
		switch(roleId){
		case 1:
		case 2:
		case 3:
		case 8:
		case 10:
		case 11:
		case 12:
			menus.add(new DialogUtils.Menu(1, "新请示"));
			menus.add(new DialogUtils.Menu(2, "已接受请示"));
			menus.add(new DialogUtils.Menu(3, "不接受请示"));
			menus.add(new DialogUtils.Menu(4, "已撤销请示"));
			menus.add(new DialogUtils.Menu(5, "被请示人认定已完成"));
			menus.add(new DialogUtils.Menu(6, "被请示人认定未完成"));
			menus.add(new DialogUtils.Menu(7, "请示人认为完成"));
			menus.add(new DialogUtils.Menu(9, "超时未完成"));
			menus.add(new DialogUtils.Menu(10, "暂停"));
			break;
		case 4:
		case 5:
		case 6:
		case 7:
			menus.add(new DialogUtils.Menu(11, "未回复的请示"));
			menus.add(new DialogUtils.Menu(12, "已回复的请示"));
			break;
		case 9:
			menus.add(new DialogUtils.Menu(11, "未回复的请示"));
			menus.add(new DialogUtils.Menu(12, "已回复的请示"));
			break;
		}
		
		return menus;
	}
	
	/**
	 * When mUserId is the self id, it offers roles the user can hold in their own records;
	 * otherwise it offers relation types, whose set and order depend on whether mLevel is zero,
	 * negative or positive.
	 */
	private void selectTaskUserRole(){ 
		List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();
		menus.add(new DialogUtils.Menu(0,"请选择"));
		if(mUserId == iSelfUserId){
			menus.add(new DialogUtils.Menu(1,"请示人"));
			menus.add(new DialogUtils.Menu(2,"被请示人"));
			menus.add(new DialogUtils.Menu(3,"共同被请示人"));
			menus.add(new DialogUtils.Menu(4,"抄送人"));
			menus.add(new DialogUtils.Menu(5,"抄报人"));
			menus.add(new DialogUtils.Menu(6,"被提醒对象"));
		}else{
			if(mLevel == 0){
				menus.add(new DialogUtils.Menu(10,"我请示给别人的"));
				menus.add(new DialogUtils.Menu(9,"他请示给别人的"));
				menus.add(new DialogUtils.Menu(8,"别人请示给我的"));
				menus.add(new DialogUtils.Menu(7,"别人请示给他的"));
			}else if(mLevel < 0){
				menus.add(new DialogUtils.Menu(2,"他请示给我的"));
				menus.add(new DialogUtils.Menu(10,"我请示给别人的"));
				menus.add(new DialogUtils.Menu(8,"别人请示给我的"));
				menus.add(new DialogUtils.Menu(7,"别人请示给他的"));
				menus.add(new DialogUtils.Menu(9,"他请示给别人的"));
			}else{
				menus.add(new DialogUtils.Menu(1,"我请示给他的"));
				menus.add(new DialogUtils.Menu(7,"别人请示给他的"));
				menus.add(new DialogUtils.Menu(8,"别人请示给我的"));
				menus.add(new DialogUtils.Menu(9,"他请示给别人的"));
				menus.add(new DialogUtils.Menu(10,"我请示给别人的"));
			}
		}
		// The dialog title follows the same own-versus-other split as the list.
		String title = "我是";
		if(mUserId != iSelfUserId) title = "类型";
		
		int itemSelected =0;
		if(user_role_et.getTag()!=null)
			itemSelected = (Integer) user_role_et.getTag();
		
		DialogSingleChoice.getInstance(title, menus, itemSelected,new DialogSingleChoice.OnSubmitClickListener() {
			@Override
			public void onSubmitClick(DialogUtils.Menu obj) {
				user_role_et.setText(obj.name);
				user_role_et.setTag(obj.id);
				// Example: with state 3 chosen under role 1, picking role 4 gives getTaskStates(4)
				// the ids 0, 11 and 12, so 3 is not found and the state field is emptied; picking
				// role 2 keeps it, because role 2 also offers state 3.
				Integer stateId = (Integer)search_taskstate_et.getTag();
				boolean offered = false;
				if(stateId != null)
					for(DialogUtils.Menu m : getTaskStates(obj.id))
						if(m.id == stateId) offered = true;
				if(stateId != null && !offered){
					search_taskstate_et.setText("");
					search_taskstate_et.setTag(null);
				}
			}
		}).show(context.getSupportFragmentManager(),"DialogSingleChoice");
	}
	/**
	 * Sends only keyword and mUserId; the other fields keep their defaults, so userRoleState and
	 * requestState stay 0 and id stays -1.
	 */
	private void doKeywordSearch(){
		QueryParams qp = new QueryParams();
		qp.keyword = search_keyword_et.getText().toString();
		qp.mUserId = mUserId;
		
		// An empty number shows an error tip and leaves the popup open.
		if(Util.isNullOrEmpty(qp.keyword)){
			DialogUtils.showTips(context.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "任务编号不能为空");
		}else{
			context.onDoSearch(qp);
			dismissPopUpWindow();
		}
	}
	
	/**
	 * An unset role or state becomes -1 and an unset tag becomes 0, while a picked placeholder
	 * stores 0 in its tag and is sent as 0. The date bounds are read straight from the time view,
	 * and the first keyword field is not read here.
	 */
	private void doMutilSearch(){
		QueryParams qp = new QueryParams();
		qp.userRoleState= user_role_et.getTag() == null ? -1 : (Integer)user_role_et.getTag();
		qp.requestState = search_taskstate_et.getTag() != null ? (Integer)search_taskstate_et.getTag() : -1;
		qp.addDates= searchTimeView.getStartCreateTimeCalendar();
		qp.addDatee = searchTimeView.getEndCreateTimeCalendar();
		qp.finishDates = searchTimeView.getStartUpdateTimeCalendar();
		qp.finishDatee = searchTimeView.getEndUpdateTimeCalendar();
		qp.keyword2 = search_keyword_et2.getText().toString();
		qp.tagid = search_tag_tv.getTag() == null? 0 : (Integer)search_tag_tv.getTag();
		qp.mUserId = mUserId;
		
		// The popup is dismissed only after the activity has received the parameters.
		context.onDoSearch(qp);
		dismissPopUpWindow();
	}
	
	public void dismissPopUpWindow() {
		if(popupWindow != null)
			popupWindow.dismiss();
	}
	
	private void showPopUpAnimation() {
		if(popupWindow != null)
			popupWindow.show();
	}
	
	public boolean isShowing() {
		return popupWindow != null? popupWindow.isShowing() : false;
	}
	
	/**
	 * Public fields carried from this dialog to the activity; it implements Serializable with a
	 * fixed version id.
	 */
	public static class QueryParams implements Serializable{
		
		private static final long serialVersionUID = 1L;
		/**
		 * Defaults to -1; neither search path here sets it.
		 */
		public int id = -1;
		/*关键字*/
		public String keyword;
		/**
		 * Not set by either search path here, so it stays 0.
		 */
		public int selectedTitleState;
		
		/**我的角色*/
		public int userRoleState;
		/** 请示状态 */
		public int requestState;
		/*任务创建时间*/
		public Calendar addDates,addDatee;
		/*任务完成时间*/
		public Calendar finishDates,finishDatee;
		/*关键字*/
		public String keyword2;
		/**
		 * 0 means no tag was chosen in the multi-criteria search.
		 */
		public int tagid;
		public int mUserId;
	}

}
