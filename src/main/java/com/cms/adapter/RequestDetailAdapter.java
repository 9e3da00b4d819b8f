/*
 * Shows the details of one request as a list of rows. Each row is an AskDetailItem whose
 * LayoutType picks one of ten row layouts. getView inflates the layout for a position, finds the
 * widgets that layout has, keeps them in an AskDetailHolder and stores that holder as the view's
 * tag. fillView then writes an item's text, times, attachments, tags or work projects into a
 * holder. The request given to the constructor supplies the formatted id in type 4 titles, and
 * canEditWorkproject decides whether type 9 rows offer the project picker.
 */
package com.cms.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.MultitreeActivity;
import com.cms.activity.R;
import com.cms.apppersonal.PersonalConfig;
import com.cms.attachment.Attachment;
import com.cms.base.widget.FlowLayout;
import com.cms.base.widget.NoScrollListView;
import com.cms.base.widget.UIAttDisplayNewView;
import com.cms.base.widget.UIGroupViews;
import com.cms.base.widget.chatface.TextForTextToImage;
import com.cms.common.ClipBoardUtil;
import com.cms.common.MatchUtil;
import com.cms.common.ToWx;
import com.cms.common.Util;
import com.cms.db.model.RequestInfoImpl;
import com.cms.db.model.enums.RequestUserRole;
import com.cms.xmpp.packet.model.RequestState;
import com.cms.xmpp.packet.model.TaskProjectInfo;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.List;

public class RequestDetailAdapter extends BaseAdapter<RequestDetailAdapter.AskDetailItem,RequestDetailAdapter.AskDetailHolder>{


	/**
	 * Fired by type 3 rows when their title area is tapped, with the row position, the tapped view
	 * and that row's item.
	 */
	public static interface OnItemContentClickListener {
		public void onItemContentClick(int position, View v,AskDetailItem item);
	}

	/**
	 * 0:基本布局 1:有附件列表布局 2:没有向右箭头的布局 3:标签布局 4:带写序列号的布局（应用于审批） 5:有两个时间的布局 6:没有标题的布局
	 * 7：安排人员，接收人员，处理进度
	 */
	public static int[] LAYOUT_TYPE = { 0, 1, 2, 3, 4, 5, 6, 7, 8,9 };
	
	private Context context;
	private RequestInfoImpl requestInfoImpl;
	/**
	 * Read each time a type 9 row is filled; when false the change-project row is hidden, and rows
	 * already on screen keep their state until they are filled again.
	 */
	public boolean canEditWorkproject=true;//默认可以

	/**
	 * Created once per adapter; its replace() turns the item's Content into the text set on the
	 * content view.
	 */
	private TextForTextToImage textContentParser ;

	public RequestDetailAdapter(Context context,
			RequestInfoImpl requestInfoImpl) {
		super(context);
		this.context = context;
		this.requestInfoImpl = requestInfoImpl;
		textContentParser = new TextForTextToImage(this.context);
	}

	/**
	 * Returns 10, one per LAYOUT_TYPE entry, so every item's LayoutType has to lie in 0 to 9,
	 * because getItemViewType returns that field unchanged.
	 */
	@Override
	public int getViewTypeCount() {

		return LAYOUT_TYPE.length;
	}

	@Override
	public int getItemViewType(int position) {

		return mList.get(position).LayoutType;
	}

	/**
	 * 获取布局
	 */
	@Override
	protected View getView(int position) {

		View view = null;
		int layout_type = getItemViewType(position);

		// A new holder per inflated view; fields for widgets this layout lacks stay null, and
		// fillView's null checks on tvTime, tvTimeComplete and tvPeopleNum depend on that.
		AskDetailHolder holder = new AskDetailHolder();
		switch (layout_type) {
		case 0:
			// 基本布局，只有标题和编辑框
			view = mInflater.inflate(
					R.layout.fragment_ask_show_baseinfo_item_1, null);
			holder.tvTime = (TextView) view.findViewById(R.id.tvTime);
			break;
		case 1:
			// 有附件列表的布局
			view = mInflater.inflate(
					R.layout.fragment_ask_show_baseinfo_item_2, null);
			break;
		case 2:
			// 没有箭头的布局，用于审批
			view = mInflater.inflate(
					R.layout.fragment_ask_show_baseinfo_item_3_request, null);
			holder.tvPeopleNum=(TextView) view.findViewById(R.id.tvPeopleNum) ;
			break;
		case 3:
			// 有标签的布局
			view = mInflater.inflate(
					R.layout.fragment_ask_show_baseinfo_item_4, null);
			break;
		case 4:
			// 带序列号的布局，用于审批
			view = mInflater.inflate(
					R.layout.fragment_ask_show_baseinfo_item_6, null);
			break;
		case 5:
			// 有两个显示时间的布局
			view = mInflater.inflate(
					R.layout.fragment_ask_show_baseinfo_item_7, null);
			holder.tvTimeComplete = (TextView) view
					.findViewById(R.id.tvTimeComplete);
			break;
		case 6:
			//没有标题的布局
			view = mInflater.inflate(
					R.layout.fragment_baseinfo_item_0, null);
			holder.tip_iv = (ImageView) view.findViewById(R.id.tip_iv);
			holder.textview_content=(TextView) view.findViewById(R.id.textview_content) ;
			break;
		case 7:
			view = mInflater.inflate(
					R.layout.fragment_ask_show_baseinfo_state_item, null);
			holder.tvTime= (TextView) view.findViewById(R.id.tvTime) ;
			break;
		case 8:
			//没有title,有时间
			view = mInflater.inflate(
					R.layout.fragment_ask_show_baseinfo_item_3_noarr, null);
			holder.tvTime = (TextView) view.findViewById(R.id.tvTime);
			break;
		case 9:
			//工作事项
			view = mInflater.inflate(
					R.layout.fragment_baseinfo_workproject, null);

			holder.project_container_ll = (LinearLayout) view.findViewById(R.id.project_container_ll);
			holder.rl_change_project = (RelativeLayout) view.findViewById(R.id.rl_change_project);
			break;
		default:
			break;

		}
		// 标题
		holder.titlt_fl = view.findViewById(R.id.titlt_fl);
		holder.textview_title = (TextView) view
				.findViewById(R.id.textview_title);
		holder.textview_content = (TextView) view
				.findViewById(R.id.textview_content);
		holder.view_container = (ViewGroup) view;
		// The attachment group exists only in type 1 layouts and the tag flow only in type 3, so
		// these lookups are limited to those types.
		if (layout_type == 1) {
			holder.attListView = (UIGroupViews) view
					.findViewById(R.id.attListView);
		}
		if (layout_type == 3) {
			holder.tagLayout = (FlowLayout) view.findViewById(R.id.tag_fl);
			holder.tagLayout.setVisibility(LinearLayout.VISIBLE);
		}
		// The holder travels with the view as its tag.
		view.setTag(holder);

		return view;

	}

	/**
	 * 填充控件
	 */
	@Override
	protected void fillView(AskDetailHolder holder, final AskDetailItem info, final int position) {

		// Alert rows take this branch only when the type is 6 and alertText is non-empty. Flags 1
		// and 2 both show the no drawable, 3 shows task_3, and any other flag leaves the image
		// unchanged. Only the content text is set; title and padding are not touched. A type 6
		// item without alert text goes through the general branch.
		if(!Util.isNullOrEmpty(info.alertText)&&info.LayoutType==6){
			if(info.alertFlag == 1){
				holder.tip_iv.setImageResource(R.drawable.no);
			}else if(info.alertFlag == 2){
				holder.tip_iv.setImageResource(R.drawable.no);
			}else if(info.alertFlag == 3){
				holder.tip_iv.setImageResource(R.drawable.task_3);
			}
			holder.textview_content.setText(info.alertText);
		}else{
			if (info.LayoutType == 1) {
				// Attachments are rebuilt only when the child count differs from atts.size(); a
				// group with 3 children and an item with 3 attachments is left as it is.
				if(holder.attListView.getChildCount()!=info.atts.size()){
					UIAttDisplayNewView temp=new UIAttDisplayNewView(mContext, holder.attListView);
					temp.setAtts(info.atts);
				}
			}
			if (info.LayoutType == 3) {
				// Tag rows forward title taps to the item's listener. A new TaskTagAdapter is made
				// on each fill to put info.tags into the flow layout with the item's tag click
				// listener.
				holder.titlt_fl.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						info.onItemContentClickListener.onItemContentClick(position,v,info);
					}
				});
				TaskTagAdapter adapter = new TaskTagAdapter(context);
				adapter.fill(holder.tagLayout, info.tags);
				adapter.setOnTagClickListener(info.onTagClickListener);
			} else {
				// 设置内容
				if (info.Content != null && !info.Content.equals("")) {
					holder.textview_content.setVisibility(View.VISIBLE);
					if(MatchUtil.checkURL(info.Content)){ //如果是网址进行处理
						holder.textview_content.setAutoLinkMask(Linkify.WEB_URLS);
					}else{
						holder.textview_content.setAutoLinkMask(0);
					}
					holder.textview_content
						.setText(this.textContentParser.replace(info.Content));

					if (holder.textview_content instanceof EmojiconTextView) {

					}
				} else if (holder.textview_content != null) {
					holder.textview_content.setText("");
				}
				// Time views are shown with the item's text, or hidden when the item has no value.
				if (holder.tvTime != null && info.time != null) {
					holder.tvTime.setVisibility(View.VISIBLE);
					holder.tvTime.setText(info.time);
				} else if (holder.tvTime != null) {
					holder.tvTime.setVisibility(View.GONE);
				}
				if (holder.tvTimeComplete != null && info.timeComplete != null) {
					
					holder.tvTimeComplete.setVisibility(View.VISIBLE);
					holder.tvTimeComplete.setText(info.timeComplete);
				} else if (holder.tvTimeComplete != null) {
					holder.tvTimeComplete.setVisibility(View.GONE);
				}
				
				// textColor is treated as a colour resource id, with 0 meaning none; nothing
				// resets the colour when it is 0.
				if(info.textColor>0){
					holder.textview_content.setTextColor(context.getResources().getColor(info.textColor));
				}
				
				if (holder.tvPeopleNum != null && info.peopleNum != null) {
					holder.tvPeopleNum.setVisibility(View.VISIBLE);
					holder.tvPeopleNum.setText(info.peopleNum);
				} else if (holder.tvPeopleNum != null) {
					holder.tvPeopleNum.setVisibility(View.GONE);
				}
				// The state row's colour is chosen after textColor, so it wins: Completed or
				// DutyCompleted use text_finish, and any other state uses text_unfinish.
				if(info.TitleResId == R.string.str_ask_detail_info_state){
					if(info.state==RequestState.Completed.getValue()
							||info.state==RequestState.DutyCompleted.getValue()){
						//已完成
						holder.textview_content.setTextColor(context.getResources().getColor(R.color.text_finish));
					}else{
						holder.textview_content.setTextColor(context.getResources().getColor(R.color.text_unfinish));
					}
				}
			}

			// 注册复制事件
			if (info.LayoutType != 2) {

				if (holder.textview_content != null) {
					ClipBoardUtil.registClipBoardEvent(context,
							holder.textview_content);
				}

				holder.view_container.setOnClickListener(null);
			}
			// 设置标题
			holder.textview_title.setText(info.TitleResId);
			
			if (info.LayoutType == 4) {// 报告的标题,设置格式化ID
				String str = mContext.getResources().getString(info.TitleResId);
				holder.textview_title.setText(str + "(" + requestInfoImpl.getFormatidstr() + ")");
			}

			//工作事项
			if (info.LayoutType == 9) {
				// The container is emptied first so refilling a row does not stack project views;
				// each project is added with its 1-based position.
				holder.project_container_ll.removeAllViews();

				if(info.projectInfos != null){//添加事项

					for (int i=0;i<info.projectInfos.size();i++){
						TaskProjectInfo p = info.projectInfos.get(i);
						addProjectView(p,holder.project_container_ll,i+1);
					}
				}
				// The picker gets the item's current project list under "projects" and is started
				// for result with request code 6000; the cast requires the adapter's context to be
				// an Activity.
				if(canEditWorkproject){
					holder.rl_change_project.setVisibility(View.VISIBLE);
					holder.rl_change_project.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent intent = new Intent();
							intent.setClass(context,MultitreeActivity.class);
							intent.putParcelableArrayListExtra("projects",info.projectInfos);
							((Activity)context).startActivityForResult(intent,6000);

						}
					});
				}else{
					holder.rl_change_project.setVisibility(View.GONE);
				}

			}

			// Only the left padding comes from the item; the other sides are set to 0.
			holder.textview_title.setPadding(info.PaddingLeft, 0,0 ,0);
		}
	}

	//添加项目
	private void addProjectView(final TaskProjectInfo projectInfo, LinearLayout project_container_ll, final int index){
		RelativeLayout project_rl = (RelativeLayout) View.inflate(context, R.layout.activity_worktask_detail_project_item, null);
		TextView tvProjectTitle = (TextView) project_rl.findViewById(R.id.tv_project_title);
		tvProjectTitle.setText(projectInfo.getProjecttitle());

		//点击项目打开事项详情（个人版不打开）
		project_rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				if(PersonalConfig.getInstance().isPersonalVersion()){
					return;
				}
				String path = "/pages/cms/taskmatters/matters-detail?isAppJump=1&categoryId="+ projectInfo.getCategoryid()
						+ "&projectId=" + projectInfo.getProjectid();
				ToWx.getInstance(mContext).go("taskMatterDetail", path, null);
			}
		});
		project_container_ll.addView(project_rl);
	}

	/**
	 * 使用ViewHolder，方便缓存
	 * 
	 * 
	 */
	class AskDetailHolder {
		UIGroupViews attListView;
		NoScrollListView tagListView;
		TextView textview_title;
		TextView textview_content;
		EditText editText_content;
		TextView tvTime;
		TextView tvPeopleNum;
		TextView tvTimeComplete;
		ViewGroup view_container;
		FlowLayout tagLayout;
		View titlt_fl;
		ImageView tip_iv;

		LinearLayout project_container_ll;

		RelativeLayout rl_change_project;
	}

	/**
	 * 构成item的项
	 * 
	 * 
	 */
	public static class AskDetailItem {
		public AskDetailItem(int LayoutType, int PaddingLeft, int PaddingBottom) {
			this.LayoutType = LayoutType;
			this.PaddingLeft = PaddingLeft;
			this.PaddingBottom = PaddingBottom;
		}

		public int LayoutType;

		public int TitleResId;

		public String Content;

		public String time, timeComplete;
		public int textColor;
		public String peopleNum;

		public int PaddingLeft;

		public int PaddingBottom;

		public View.OnClickListener onClickListener;

		public List<Attachment> atts;

		public AskTagAdapter tagAdapter;

		public AdapterView.OnItemClickListener onItemClickListener;

		public OnItemContentClickListener onItemContentClickListener;

		public TaskTagAdapter.OnTagClickListener onTagClickListener;

		public List<TaskTagAdapter.TagInfo> tags;

		public int state;

		public int rank;

		public RequestUserRole userRole;

		public int categoryid;

		public String projectid;

		public String categoryname;
		public String projecttitle;
		/**
		 * Starts empty rather than null; this same list is both drawn in type 9 rows and handed to
		 * the project picker.
		 */
		public ArrayList<TaskProjectInfo> projectInfos=new ArrayList<TaskProjectInfo>();
		public String alertText;
		/**
		 * Only 1, 2 and 3 change the type 6 alert icon.
		 */
		public int alertFlag;
	}

}
