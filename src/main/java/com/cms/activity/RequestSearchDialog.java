/*
 * Builds a bottom popup search form for requests on top of a RequestActivity and turns the user's
 * choices into a QueryParams. show inflates the layout into the given container, looks up the
 * views and wires their listeners. Each picker stores the chosen menu id in its view's tag and the
 * chosen name as its text. The keyword search and the multi-condition search read those texts and
 * tags back, pass the result to the activity's onDoSearch, and then dismiss the popup. Role
 * choices depend on whether the searched user is the logged-in user and on the level; state
 * choices depend on the picked role.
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

/**
 *@Description:请示搜索窗口
 *
 */
public class RequestSearchDialog {
	/**
	 * Created once in the constructor and reused, while its content view is rebuilt on every
	 * successful show.
	 */
	private DialogUtils.ViewBottomPopupWindow<DialogUtils.DefaultOnDialogListener<String>> popupWindow;
	private RequestActivity context;
	private View contentView;
	private EditText search_keyword_et;
	private EditText search_keyword_et2;
	private TextView user_role_et;
	private TextView user_role_et_tip;
	private TextView search_taskstate_et;
	private ImageView quickSearch_iv;
	private Button search_btn;
	private UISearchTimeView searchTimeView;
	private TextView search_tag_tv;
	private BaseCustomTagTask customTagTask;
    private DialogSynSingleChoice synSingleChoice;
    /**
     * Logged-in user's id, read from XmppManager when the dialog is constructed; comparing it with
     * mUserId separates searching one's own requests from searching another user's.
     */
    private int iSelfUserId;
	//请示级别
	private int mLevel=-1;
	/**
	 * User whose requests are searched; it is copied into every QueryParams built here.
	 */
	private int mUserId;
	/**
	 * The sign of level picks the role menu in selectTaskUserRole: 0, below 0 or above 0. The
	 * field default of -1 is always overwritten here.
	 */
	public RequestSearchDialog(RequestActivity context,int level,int userId) {
		this.context=context;
		this.mLevel=level;
		this.mUserId=userId;
		iSelfUserId=XmppManager.getInstance().getUserId();
		popupWindow = new DialogUtils.ViewBottomPopupWindow<DialogUtils.DefaultOnDialogListener<String>>(context);
		// Anonymous subclass with no overrides, so the listener's default behavior applies.
		popupWindow.setOnDialogListener(new DialogUtils.DefaultOnDialogListener<String>() {});
	}

	public boolean show(FrameLayout container) {
		// Refuses with false while the form is visible; otherwise inflates a fresh view, so tags
		// picked on an earlier view do not carry over.
		if (contentView!=null&&contentView.getVisibility()==View.VISIBLE)return false;
		contentView = popupWindow.createView(container, R.layout.activity_ask_search);
		showPopUpAnimation();
		search_keyword_et=(EditText)contentView.findViewById(R.id.worktask_search_keyword);
		quickSearch_iv=(ImageView)contentView.findViewById(R.id.quickSearchBtn);
		user_role_et=(TextView)contentView.findViewById(R.id.user_role_et);
		search_taskstate_et=(TextView)contentView.findViewById(R.id.worktask_search_taskstate);
		searchTimeView=(UISearchTimeView)contentView.findViewById(R.id.searchtime_view);
		searchTimeView.setCreateTimeTip("创建时间");
		searchTimeView.setUpdatetimeTip("完成时间");
		user_role_et_tip=(TextView)contentView.findViewById(R.id.user_role_et_tip);
		// Only a foreign user changes the role tip; for one's own requests the layout's text
		// stays.
		if (mUserId!=iSelfUserId) {
			user_role_et_tip.setText(R.string.str_search_userrole_type);
		}
		search_btn=(Button)contentView.findViewById(R.id.search_btn);
		
		//自定义标签
		search_keyword_et2=(EditText)contentView.findViewById(R.id.worktask_search_keyword2);
		search_tag_tv=(TextView)contentView.findViewById(R.id.search_tag_tv);
		// Must run after every findViewById above, because the listeners dereference those fields.
		initEvent();
		return true;
	}

	private void initEvent(){
		quickSearch_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Util.hideSoftInputWindow(context, quickSearch_iv);
				doKeywordSearch();
			}
		});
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
		
		search_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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
		// Keeps the two search paths apart: the multi-condition button stays enabled only while
		// the keyword field is empty.
		search_keyword_et.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String t=s.toString();
				if (Util.isNullOrEmpty(t)) {
					search_btn.setEnabled(true);
				}else {
					search_btn.setEnabled(false);
				}
			}
		});
	}

	/**
	 * 选择标签
	 */
	private void selectTag(){
		// Preselects id 0, the "请选择" entry, when no tag has been picked yet.
		int id=0;
		if (search_tag_tv.getTag()!=null) {
			id=(Integer)search_tag_tv.getTag();
		}
		// Passes no list because the menu is filled asynchronously in onShow.
		synSingleChoice=DialogSynSingleChoice.getInstance("自定义标签", null, id, new DialogSynSingleChoice.OnSubmitClickListener() {					
			@Override
			public void onSubmitClick(final DialogUtils.Menu obj) {
				search_tag_tv.setText(obj.name);
				search_tag_tv.setTag(obj.id);
			}
			
			@Override
			public void onShow() {
				// Starts a new tag load each time the dialog appears and keeps it in customTagTask
				// so onDismiss can cancel it.
				customTagTask=new RequestTagTask(0L);
				customTagTask.setOnCustomTagLoadListener(new BaseCustomTagTask.OnCustomTagLoadListener() {
					//加载完成
					@Override
					public void onCustomTagLoad(final List<CustomTagInfoImpl> tagInfos) {
						List<DialogUtils.Menu> menus=new ArrayList<DialogUtils.Menu>();
						// Placeholder id 0 is the same value doMutilSearch sends when no tag is
						// set, so picking it clears the tag filter.
						menus.add(new DialogUtils.Menu(0, "请选择"));
						if (tagInfos!=null) {
							for (CustomTagInfoImpl tagInfoImpl : tagInfos) {
								menus.add(new DialogUtils.Menu(tagInfoImpl.getId(),tagInfoImpl.getName()));				
							}
						}
						// Goes through the synSingleChoice field, which holds the most recently
						// created choice dialog.
						synSingleChoice.setDialogList(menus);
					}
				});
				customTagTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR, new String[0]);
			}
			
			@Override
			public void onDismiss() {
				// Cancels a load that may still be running when the dialog closes, then calls
				// onCancelled directly as well.
				if (customTagTask!=null) {
					customTagTask.cancel(true);
					customTagTask.onCancelled();
				}
			}
		});
		synSingleChoice.show(context.getSupportFragmentManager(), "DialogSingleChoice");				
	}
	
	/**
	 * 选择请示状态
	 */
	private void selectTaskState() {
		List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();
		menus.add(new DialogUtils.Menu(0, "请选择"));
		// The role is read from the role view's tag; with no role picked, the state menu holds
		// only the placeholder.
		Integer roleId=(Integer)user_role_et.getTag();
		if (roleId!=null) {
			menus=getTaskStates(roleId);
		}
		int id=0;
		if (search_taskstate_et.getTag()!=null) {
			id=(Integer)search_taskstate_et.getTag();
		}
		DialogSingleChoice.getInstance("请示状态", menus, id,
				new DialogSingleChoice.OnSubmitClickListener() {
					@Override
					public void onSubmitClick(DialogUtils.Menu obj) {
						search_taskstate_et.setText(obj.name);
						search_taskstate_et.setTag(obj.id);
					}
				}).show(context.getSupportFragmentManager(),
				"DialogSingleChoice");
	}
	
	/**
	 * 按用户角色取可选的请示状态
	 */
	private List<DialogUtils.Menu> getTaskStates(int roleId){
		List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();
		menus.add(new DialogUtils.Menu(0, "请选择"));
		// Roles 1–3, 8 and 10–12 get states 1–7, 9 and 10 (8 is not offered); roles 4–7 and 9 get
		// states 11 and 12. Any other id, such as 0 from "请选择", falls through and leaves only the
		// placeholder.
		switch (roleId) {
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
		case 7/*别人请示给他的 */:
			menus.add(new DialogUtils.Menu(11, "未回复的请示"));
			menus.add(new DialogUtils.Menu(12, "已回复的请示"));
			break;
		case 9/*他请示给别人的 */:
			menus.add(new DialogUtils.Menu(11, "未回复的请示"));
			menus.add(new DialogUtils.Menu(12, "已回复的请示"));
			break;
		}
		
		return menus;
	}

	/**
	  * @Description:搜索-人物角色,这个是我的请示还是他的请示
	  *                                   
	 */
	private void selectTaskUserRole() {
		List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();
		menus.add(new DialogUtils.Menu(0, "请选择"));
		// One's own requests offer the six roles 1–6. A foreign user gets a list chosen by the
		// level: for example, the default level -1 gives ids 2, 10, 8, 7 and 9 in that order.
		if (mUserId==iSelfUserId) {
			menus.add(new DialogUtils.Menu(1, "请示人"));
			menus.add(new DialogUtils.Menu(2, "被请示人"));
			menus.add(new DialogUtils.Menu(3, "共同被请示人"));
			menus.add(new DialogUtils.Menu(4, "抄送人"));
			menus.add(new DialogUtils.Menu(5, "抄报人"));	
			menus.add(new DialogUtils.Menu(6, "被提醒对象"));
		}else {
			if (mLevel==0) {
				menus.add(new DialogUtils.Menu(10, "我请示给别人的"));
				menus.add(new DialogUtils.Menu(9, "他请示给别人的"));
				menus.add(new DialogUtils.Menu(8, "别人请示给我的"));
				menus.add(new DialogUtils.Menu(7, "别人请示给他的"));
			}else {
				if (mLevel<0) {
					menus.add(new DialogUtils.Menu(2, "他请示给我的"));
					menus.add(new DialogUtils.Menu(10, "我请示给别人的"));
					menus.add(new DialogUtils.Menu(8, "别人请示给我的"));
					menus.add(new DialogUtils.Menu(7, "别人请示给他的"));
					menus.add(new DialogUtils.Menu(9, "他请示给别人的"));
				}else {
					menus.add(new DialogUtils.Menu(1, "我请示给他的"));
					menus.add(new DialogUtils.Menu(7, "别人请示给他的"));
					menus.add(new DialogUtils.Menu(8, "别人请示给我的"));
					menus.add(new DialogUtils.Menu(9, "他请示给别人的"));
					menus.add(new DialogUtils.Menu(10, "我请示给别人的"));
				}	
			}				
		}

		// Title "我是" for one's own requests, "类型" for another user's.
		String title="我是";
		if (mUserId!=iSelfUserId) {
			title="类型";
		}
		int id=0;
		if (user_role_et.getTag()!=null) {
			id=(Integer)user_role_et.getTag();
		}
		DialogSingleChoice.getInstance(title, menus, id,
				new DialogSingleChoice.OnSubmitClickListener() {
					@Override
					public void onSubmitClick(DialogUtils.Menu obj) {
						user_role_et.setText(obj.name);
						user_role_et.setTag(obj.id);
					}
				}).show(context.getSupportFragmentManager(),
				"DialogSingleChoice");
	}
	
	/**
	  * @Description:执行关键字快速搜索
	 */
	private void doKeywordSearch(){
		// Sets only keyword and mUserId, so userRoleState, requestState and tagid stay at Java's
		// default 0 rather than the -1 that doMutilSearch uses for "unset".
		QueryParams qp=new QueryParams();
		qp.keyword=search_keyword_et.getText().toString();
		qp.mUserId=mUserId;
		// An empty keyword shows an error tip and leaves the popup open. Only a non-empty keyword
		// reaches the activity and closes the form.
		if (Util.isNullOrEmpty(qp.keyword)) {
			DialogUtils.showTips(context.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "任务编号不能为空");
			return;
		}else {
			context.onDoSearch(qp);
			dismissPopUpWindow();
		}
	}
	
	/**
	  * @Description:执行多条件综合搜索
	  *                                   
	 */
	private void doMutilSearch(){		
		QueryParams qp=new QueryParams();
		// An unpicked role or state becomes -1, while an unpicked tag becomes 0. For example,
		// choosing only state 3 yields userRoleState -1, requestState 3 and tagid 0.
		qp.userRoleState=user_role_et.getTag()==null?-1:(Integer)user_role_et.getTag();
		qp.requestState=search_taskstate_et.getTag()==null?-1:(Integer)search_taskstate_et.getTag();
		// The four date bounds come straight from the time view; this method does not check their
		// order or presence.
		qp.addDates=searchTimeView.getStartCreateTimeCalendar();
		qp.addDatee=searchTimeView.getEndCreateTimeCalendar();
		qp.finishDates=searchTimeView.getStartUpdateTimeCalendar();
		qp.finishDatee=searchTimeView.getEndUpdateTimeCalendar();
		// Only the second text field is read here; keyword is left null on this path.
		qp.keyword2=search_keyword_et2.getText().toString();
		qp.tagid=search_tag_tv.getTag()==null?0:(Integer)search_tag_tv.getTag();
		qp.mUserId=mUserId;
		context.onDoSearch(qp);
		dismissPopUpWindow();
	}

	/**
	 * Hides the popup; the view built by show stays referenced in contentView.
	 */
	public void dismissPopUpWindow() {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}

	private void showPopUpAnimation() {
		if (popupWindow != null)
			popupWindow.show();
	}

	/**
	 * Reports false when there is no popup instead of throwing.
	 */
	public boolean isShowing() {
		return popupWindow != null ? popupWindow.isShowing() : false;
	}

	/**
	 *@Description:回调接口
	 *
	 */
	public interface OnDoSearchListener {
		/**
		 * Receives the QueryParams built by either search path.
		 */
		public void onDoSearch(QueryParams qp);
	}

	/**
	 * 搜索条件
	 */
	public static  class QueryParams implements Serializable{
		/**
		 * Fixed serialization version for QueryParams, which implements Serializable.
		 */
		private static final long serialVersionUID = 1L;
		/**
		 * Starts at -1; neither search path in this dialog sets id, projectid, selectedTitleState
		 * or qpString.
		 */
		public int id=-1;
		/**关键字*/
		public String keyword;
		public String projectid;
		/**用户和任务的关系*/
		public int userRoleState;
		/**选取的标题状态*/
		public int selectedTitleState;
		/***请示状态*/
		public int requestState;
		/**请示创建时间-开始*/
		public Calendar addDates;
		/**请示创建时间-结束*/
		public Calendar addDatee;
		/**请示完成时间-开始*/
		public Calendar finishDates;
		/**请示完成时间-结束*/
		public Calendar finishDatee;	
		/**搜索的字符串*/
		public String qpString;
		/***标签id*/
		public int tagid;
		/**自定义标签模糊查询*/
		public String keyword2;
		/**用户id*/
		public int mUserId;
	}

}
