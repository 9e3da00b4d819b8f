/*
 * Shows a bottom popup of seek-help search filters over a SeekHelpActivity and turns the user's
 * choices into a QueryParams handed to that activity's onDoSearch. show inflates the popup and
 * wires its listeners. Each choice dialog writes the chosen menu id into the tapped view's tag,
 * and those tags are the only state kept between picks. Two paths leave the popup: a quick search
 * carrying only the keyword, and a combined search reading role, state, tag, time ranges and a
 * second keyword. Both dismiss the popup before calling back.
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
import com.cms.activity.utils.tagstask.SeekHelpTagTask;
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

public class SeekHelpSearchDialog
{
	public interface OnDoSearchListener
	{
		void onDoSearch(QueryParams qp);
	}
	
	/**
	 * Search criteria passed to onDoSearch. This class fills only some fields, so the rest keep
	 * Java defaults (0 or null), and id starts at -1. Menu id 0 ("请选择") stands for no choice in
	 * myRole, askHelpState and tagid.
	 */
	public static class QueryParams implements Serializable
	{
		private static final long serialVersionUID = 1L;
		// 我是
		public int myRole;
		public int selectedTitleState;
		
		// 关键字搜索
		public String keyword;
		// 关键字2(内容)
		public String keyword2;
		// 自定义标签
		public int tagid;
		// 添加时间范围
		public Calendar addTimes;
		public Calendar addTimee;
		// 求助状态
		public int askHelpState;
		//完成时间范围
		public Calendar finishDates;
		public Calendar finishDatee;
		public String qpString;
		public int id = -1;
		public String page;
		public String size;
		public String client;
		public int userid;
		public String projectid;
	}
	
	private SeekHelpActivity context;
	
	private View contentView;
	private TextView user_role_et;
	private TextView search_taskstate_et;

	private UISearchTimeView searchTimeView;
	private EditText search_keyword_et2;
	private Button search_btn;
	private EditText search_keyword_et;
	private ImageView quickSearch_iv;
	private TextView search_tag_tv;
	
	private BaseCustomTagTask customTagTask;
	private DialogUtils.ViewBottomPopupWindow<DialogUtils.DefaultOnDialogListener<String>> popupWindow;
	private int mLevel;
	private DialogSynSingleChoice synSingleChoice;
	/**
	 * Owner of the records being searched. It is compared with the logged-in user to choose the id
	 * of the last role entry.
	 */
	private int mUserId = 0;
	private int iSelfUserId;
	
	public SeekHelpSearchDialog(SeekHelpActivity context,int mLevel,int userId)
	{
		this.context = context;
		this.mLevel = mLevel;
		this.mUserId = userId;
		iSelfUserId = XmppManager.getInstance().getUserId();
		// The popup is created once here and reused; show and dismissPopUpWindow only toggle it.
		popupWindow = new DialogUtils.ViewBottomPopupWindow<DialogUtils.DefaultOnDialogListener<String>>(context);
		popupWindow.setOnDialogListener(new DialogUtils.DefaultOnDialogListener<String>(){
		});
	}
	
	public boolean show(FrameLayout v)
	{
		// A new view is inflated only when none exists or the current one is hidden, so a call
		// while it is visible returns false and changes nothing. Because the views are new each
		// time, earlier picks held in their tags are not carried over.
		if(contentView == null || contentView.getVisibility() != View.VISIBLE)
		{
			contentView = popupWindow.createView(v,R.layout.activity_seekhelp_search);
			showPopUpAnimation();
			
			search_keyword_et = (EditText) contentView.findViewById(R.id.worktask_search_keyword);
			quickSearch_iv = (ImageView) contentView.findViewById(R.id.quickSearchBtn);
			user_role_et = (TextView) contentView.findViewById(R.id.user_role_et);
			search_taskstate_et = (TextView) contentView.findViewById(R.id.worktask_search_taskstate);
			searchTimeView = (UISearchTimeView) contentView.findViewById(R.id.searchtime_view);
			this.searchTimeView.setCreateTimeTip("求助时间");
			this.searchTimeView.setUpdatetimeTip("更新时间");
			search_btn = (Button) contentView.findViewById(R.id.search_btn);
			
			search_keyword_et2 = (EditText) contentView.findViewById(R.id.worktask_search_keyword2);
			search_tag_tv = (TextView) contentView.findViewById(R.id.search_tag_tv);
			
			initEvent();
			return true;
		}
		return false;
	}
	
	
	
	private void initEvent()
	{
		this.quickSearch_iv.setOnClickListener(
				new View.OnClickListener(){
					public void onClick(View v)
					{
						Util.hideSoftInputWindow(context, quickSearch_iv);
						doKeywordSearch();
					}
				});
		
		this.user_role_et.setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						selectTaskUserRole();
					}
				}
				);
		this.search_taskstate_et.setOnClickListener(
				new View.OnClickListener(){
					public void onClick(View v)
					{
						selectTaskState();
					}
				});
		this.search_btn.setOnClickListener(
				new View.OnClickListener(){
					public void onClick(View v)
					{
						Util.hideSoftInputWindow(context, search_btn);
						doMutilSearch();
					}
				});
		this.search_tag_tv.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				selectTag();
			}
		});
		
		// The combined search button is enabled only while the quick-search keyword is empty.
		// Typing a keyword leaves only the quick search usable.
		this.search_keyword_et.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count){}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				String t = s.toString();
				if (Util.isNullOrEmpty(t))
				{
					search_btn.setEnabled(true);
				}else
				{
					search_btn.setEnabled(false);
				}
			}
		});
	}
	
	private void selectTag() {
		// The stored tag id, or 0 when nothing was picked, is handed over as the dialog's checked
		// item.
		int checkedItem = 0;
		if(this.search_tag_tv.getTag() != null) {
			checkedItem = (Integer) this.search_tag_tv.getTag();
		}
		
		this.synSingleChoice = 
			DialogSynSingleChoice.getInstance("自定义标签", null, checkedItem, new DialogSynSingleChoice.OnSubmitClickListener() {
			@Override
			public void onSubmitClick(DialogUtils.Menu obj) {
				search_tag_tv.setText(obj.name);
				search_tag_tv.setTag(obj.id);
			}

			@Override
			public void onShow() {
				// Tags are loaded anew each time the dialog is shown. The list always starts with
				// "请选择" (id 0), and a null result leaves only that entry.
				customTagTask = new SeekHelpTagTask(0);
				customTagTask.setOnCustomTagLoadListener(
						new BaseCustomTagTask.OnCustomTagLoadListener(){
							@Override
							public void onCustomTagLoad(List<CustomTagInfoImpl> tagInfos) {
								List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();
								menus.add(new DialogUtils.Menu(0, "请选择"));
								if (tagInfos != null){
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
				// Stops a tag load that may still be running when the dialog closes.
				if(customTagTask != null) {
					customTagTask.cancel(true);
					customTagTask.onCancelled();
				}
			}
		});
		this.synSingleChoice.show(context.getSupportFragmentManager(), "DialogSingleChoice");
	}
	
	
	private void selectTaskState()
	{
		List<DialogUtils.Menu> menus = new ArrayList<>();
		menus.add(new DialogUtils.Menu(0, "请选择"));
		menus.add(new DialogUtils.Menu(1, "进行中"));
		menus.add(new DialogUtils.Menu(2, "已完成"));
		menus.add(new DialogUtils.Menu(3, "没完成"));
		menus.add(new DialogUtils.Menu(4, "已超时"));
		
		// Ids here run 0 to 4 in list order, so the stored id matches the position. Picking "已完成"
		// stores 2, and reopening checks the third entry.
		int checkedItem = 0;
		if(this.search_taskstate_et.getTag() != null)
		{
			checkedItem = (Integer) this.search_taskstate_et.getTag();
		}
		DialogSingleChoice.getInstance("求助状态", menus,checkedItem, new DialogSingleChoice.OnSubmitClickListener(){
			public void onSubmitClick(DialogUtils.Menu obj)
			{
				search_taskstate_et.setText(obj.name);
				search_taskstate_et.setTag(obj.id);
			}})
			.show(context.getSupportFragmentManager(), "DialogSingleChoice");
	}
	
	private void selectTaskUserRole()
	{
		List<DialogUtils.Menu> menus = new ArrayList<>();
		menus.add(new DialogUtils.Menu(0, "请选择"));
		menus.add(new DialogUtils.Menu(1, "求助人"));
		menus.add(new DialogUtils.Menu(2, "被求助人"));
		menus.add(new DialogUtils.Menu(3, "抄送人"));
		int loginUserId = XmppManager.getInstance().getUserId();
		// "抄报人" gets id 7 when the logged-in user is the owner passed to the constructor, and 8
		// otherwise. That id ends up in QueryParams.myRole.
		if (loginUserId == this.mUserId)
		{
			menus.add(new DialogUtils.Menu(7, "抄报人"));
		}else
		{
			menus.add(new DialogUtils.Menu(8, "抄报人"));
		}
		
		int checkedItem = 0;
		if(this.user_role_et.getTag() != null)
		{
			checkedItem = (Integer) this.user_role_et.getTag();
		}
		DialogSingleChoice.getInstance("我是", menus, checkedItem, new DialogSingleChoice.OnSubmitClickListener(){
			public void onSubmitClick(DialogUtils.Menu obj)
			{
				user_role_et.setText(obj.name);
				user_role_et.setTag(obj.id);
			}}).show(context.getSupportFragmentManager(), "DialogSingleChoice");
	}
	
	
	private void doKeywordSearch()
	{
		QueryParams qp = new QueryParams();
		
		qp.keyword = this.search_keyword_et.getText().toString();// 关键字搜索
		// An empty keyword shows a tip and leaves the popup open. Otherwise only keyword is set,
		// and every other filter keeps its default.
		if (Util.isNullOrEmpty(qp.keyword))
		{
			DialogUtils.showTips(context.getWindow()
					.getDecorView(), R.drawable.abc_popupwindow_icon_error,
					"求助关键字或编号不能为空");
			return;
		}
		dismissPopUpWindow();
		context.onDoSearch(qp);
	}
	private void doMutilSearch()
	{
		QueryParams qp = new QueryParams();
		// Each untagged field maps to 0. For example, with no state picked askHelpState is 0, and
		// picking "已超时" sends 4.
		qp.myRole = this.user_role_et.getTag() == null ? 0
				: (Integer) this.user_role_et.getTag();
		qp.askHelpState = this.search_taskstate_et.getTag() == null ? 0
				: (Integer) this.search_taskstate_et.getTag();
		// Time ranges come straight from searchTimeView. The create-time range fills addTimes and
		// addTimee, and the update-time range fills finishDates and finishDatee.
		qp.addTimes = this.searchTimeView.getStartCreateTimeCalendar();
		qp.addTimee = this.searchTimeView.getEndCreateTimeCalendar();
		qp.finishDates = this.searchTimeView.getStartUpdateTimeCalendar();
		qp.finishDatee = this.searchTimeView.getEndUpdateTimeCalendar();
		// The second keyword is passed as typed, including an empty string.
		qp.keyword2 = this.search_keyword_et2.getText().toString();// 关键字搜索2
		qp.tagid = this.search_tag_tv.getTag() == null ? 0 : (Integer) this.search_tag_tv.getTag();
		// The popup is dismissed before the callback, so it is already closed when the activity
		// runs the search.
		dismissPopUpWindow();
		context.onDoSearch(qp);
	}
	
	public void dismissPopUpWindow()
	{
		if(popupWindow != null)
		{
			this.popupWindow.dismiss();
		}
	}
	
	private void showPopUpAnimation()
	{
		if(popupWindow != null)
		{
			this.popupWindow.show();
		}
	}
	
	public boolean isShowing()
	{
		// Reports false when no popup exists.
		return popupWindow != null ? popupWindow.isShowing() : false;
	}
}
