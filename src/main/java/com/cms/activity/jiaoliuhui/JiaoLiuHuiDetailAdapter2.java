/*
 * Builds a detail screen by inflating one row per AskDetailItem straight into a caller-supplied
 * LinearLayout, offering adapter-like methods without a ListView. Items sit in mList in display
 * order; addItem and notifyDataSetChanged call fillView, which calls getView to inflate the row
 * chosen by LayoutType, append it to parentContainer and return a holder of its child views, then
 * binds the item's fields onto that holder. notifyDataSetChanged drops every row and refills from
 * mList, so the on-screen order always follows the list. The click listeners are fields read when
 * a click happens, so they can be set before or after rows are built.
 */
package com.cms.activity.jiaoliuhui;

import android.content.Context;
import android.graphics.Color;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.utils.UniversalImageLoader;
import com.cms.adapter.SubjectDetailAdapter.AskDetailItem;
import com.cms.adapter.TaskTagAdapter;
import com.cms.base.widget.FlowLayout;
import com.cms.base.widget.NoScrollListView;
import com.cms.base.widget.UIAttDisplayNewView;
import com.cms.base.widget.UIGroupViews;
import com.cms.base.widget.chatface.TextForTextToImage;
import com.cms.common.ClipBoardUtil;
import com.cms.common.MatchUtil;
import com.cms.common.Util;
import com.cms.db.model.SubjectInfoImpl;
import com.cms.xmpp.packet.model.LiveInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class JiaoLiuHuiDetailAdapter2 {

	/** 布局类型  */
	public static int[] LAYOUT_TYPE = {0,1,2,3,4,5,6,7,8,9,10,11,12,13,14};
	
	protected Context mContext;
	protected LayoutInflater mInflater;
	/**
	 * Items in display order; an item's index here is the position passed to fillView and to the
	 * click callbacks.
	 */
	protected List<AskDetailItem> mList;
	protected ImageLoader imageLoader;
	
	/**
	 * Read when a live tile is clicked, not when the tile is built, so a listener set later still
	 * takes effect.
	 */
	OnLiveVideoClickedListener onLiveVideoClickedListener ;
	
	DisplayImageOptions options ;
	
    private TextForTextToImage textContentParser;
    private SubjectInfoImpl requestInfoImpl;
	private OnItemClickListener onItemClickListener;
	/**
	 * Every inflated row is added here; clear and notifyDataSetChanged empty it with
	 * removeAllViews.
	 */
	private LinearLayout parentContainer;
	
	public int moduleid;
	
	/**
	 * Sets up the shared image loader and one DisplayImageOptions, with memory and disk caching
	 * and EXIF orientation, reused for every live cover image.
	 */
	public JiaoLiuHuiDetailAdapter2(Context context,SubjectInfoImpl requestInfoImpl,LinearLayout parentContainer){
		mContext = context;
		mInflater =  (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mList = new ArrayList<AskDetailItem>();
		this.parentContainer = parentContainer;
		this.requestInfoImpl = requestInfoImpl;
		this.textContentParser = new TextForTextToImage(context);
		UniversalImageLoader.init(mContext);
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.build();
		imageLoader = ImageLoader.getInstance();
		
	}
	public void setOnLiveVideoClickedListener(OnLiveVideoClickedListener onLiveVideoClickedListener){
		this.onLiveVideoClickedListener = onLiveVideoClickedListener;
	}
	/**
	 * Only layout type 4 reads this, through getFormatidstr, when it builds its title, so a change
	 * shows on the next fill.
	 */
	public void setRequestInfoImpl(SubjectInfoImpl requestInfoImpl) {
		this.requestInfoImpl = requestInfoImpl;
	}

	/**
	 * Only appends to the list; no view is created until notifyDataSetChanged runs.
	 */
	public void add(AskDetailItem info){
		mList.add(info);
	}
	
	/**
	 * Appends and immediately draws the new row at the end, using the last index as its position.
	 */
	public void addItem(AskDetailItem info) {
		mList.add(info);
		fillView(info,mList.size()-1);
	}
	
	/**
	 * Throws IndexOutOfBoundsException for a position outside mList.
	 */
	public int getItemViewType(int position) {
		return mList.get(position).LayoutType;
	}
	public AskDetailItem getItem(int position) {
		return mList.get(position);
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}
	
	/**
	 * Inflates the layout for the item's LayoutType, appends it to parentContainer at once, so
	 * rows appear in call order, and returns a holder filled only with the views that type uses.
	 * LayoutType must be one of 0 to 16; any other value leaves view null, and addView rejects it.
	 */
	private AskDetailHolder getView(final int position){
		
		final int layoutType = getItemViewType(position);
		AskDetailHolder holder = new AskDetailHolder();
		
		View view = null;
		
		switch(layoutType)
		{
			case 0:
				// Inflating with a null root drops the layout's own root layout params, so the row
				// gets the default params from addView.
				view = mInflater.inflate(R.layout.fragment_jiaoliuhui_baseinfo_item_0, null);
				holder.tvTime  = ((TextView)view.findViewById(R.id.tvTime));
				break;
			case 1:
				view = mInflater.inflate(R.layout.fragment_ask_show_baseinfo_item_2_subject, null);
				break;
			case 2:
				view = mInflater.inflate(R.layout.fragment_subject_user_baseinfo_item, null);
				holder.tvPeopleNum  = ((TextView)view.findViewById(R.id.tvPeopleNum));
				break;
			case 3:
				view = mInflater.inflate(R.layout.fragment_ask_show_baseinfo_item_4_subject, null);
				break;
			case 4:
				view = mInflater.inflate(R.layout.fragment_ask_show_baseinfo_item_6_subject, null);
				break;
			case 5:
				view = mInflater.inflate(R.layout.fragment_subject_baseinfo_time_item, null);
				break;
			case 6:
				view = mInflater.inflate(R.layout.fragment_baseinfo_item_0, null);
				holder.tip_iv= (ImageView) view.findViewById(R.id.tip_iv);
				holder.textview_content= (TextView) view.findViewById(R.id.textview_content);
				break;
			case 7:
				view = mInflater.inflate(R.layout.fragment_jiaoliuhui_detailinfo_item, null);
				holder.tvTime  = ((TextView)view.findViewById(R.id.tvTime));
				break;
			case 8:
				view = mInflater.inflate(R.layout.fragment_ask_show_baseinfo_item8_subject, null);
				break;
			case 9:
				view = mInflater.inflate(R.layout.fragment_ask_show_baseinfo_item_2_subject, null);
				break;
			case 10:
				view = mInflater.inflate(R.layout.fragment_jiaoliuhui_canhuidanwei_arraw_item, null);
			
				break;
			case 11:
				view = mInflater.inflate(R.layout.fragment_jiaoliuhui_gerenzhongxintuiguang_item, null);
				holder.isopen_tip_tv = ((TextView)view.findViewById(R.id.isopen_tip_tv));
				holder.isopen_tb = ((TextView)view.findViewById(R.id.isopen_tb));
				holder.liexizhefayan_tb = ((TextView)view.findViewById(R.id.liexizhefayan_tb));
				holder.liexizhefayan_guanli_rl = ((RelativeLayout)view.findViewById(R.id.liexizhefayan_guanli_rl));
				holder.gongkai_ll = ((LinearLayout)view.findViewById(R.id.gongkai_ll));
				break;
			case 12:
				view = mInflater.inflate(R.layout.fragment_jiaoliuhui_baseinfo_hongbao_item, null);
				holder.jine_tip_tv = ((TextView)view.findViewById(R.id.jine_tip_tv));
				holder.shijian_tip_tv = ((TextView)view.findViewById(R.id.shijian_tip_tv));
				holder.bili_tip_tv = ((TextView)view.findViewById(R.id.bili_tip_tv));
				break;
			case 13:
				view = mInflater.inflate(R.layout.fragment_subject_blank_item, null);
				break;
			case 14:
				view = mInflater.inflate(R.layout.fragment_ask_show_baseinfo_item_zhibo_subject, null);
				break;
			case 15:
				view = mInflater.inflate(R.layout.fragment_subject_blank_item2, null);
				break;
			case 16:
				view = mInflater.inflate(R.layout.fragment_subject_user_baseinfo_item2, null);
				holder.tvPeopleNum  = ((TextView)view.findViewById(R.id.tvPeopleNum));
				break;
		}
		// The row is attached before any data is bound, so binding in fillView acts on a view
		// already in the container.
		parentContainer.addView(view);
		
		// Types 13, 14 and 15 skip the title and content lookups below, so those holder fields
		// stay null for them.
		if(layoutType == 13 || layoutType == 15 || layoutType == 14){
			
			
		}else{
			holder.textview_title = ((TextView)view.findViewById(R.id.textview_title));
			holder.textview_content= ((TextView)view.findViewById(R.id.textview_content));
			// The row's root view doubles as the whole-row click target in fillView.
			holder.view_container = (ViewGroup)view;
			
			if(layoutType == 1){
				holder.attListView =(UIGroupViews) view.findViewById(R.id.attListView);
			}
			if(layoutType == 9){
				holder.attListView =(UIGroupViews) view.findViewById(R.id.attListView);
				holder.titlt_fl = ((FrameLayout)view.findViewById(R.id.titlt_fl));
			}
			
			if(layoutType == 3){
				holder.tagLayout = (FlowLayout)view.findViewById(R.id.tag_fl);
			}
		}
		
		return holder;
	}
	
	/**
	 * Creates the row for position and binds info onto it, choosing a branch by LayoutType. Types
	 * 13 and 15 get a bare row, type 6 with alert text gets an icon, and types 11, 12 and 14 have
	 * their own branches. Every other type goes through the general title/content path.
	 */
	public void fillView(AskDetailItem info,int position){
		AskDetailHolder holder = this.getView(position);
		if(info.LayoutType == 13){
			//此处没有view可以填充
		}
		else if(info.LayoutType == 15){
			
		}else{
			// Only type 6 with non-empty alertText takes this path; type 6 without alert text
			// falls through to the general branch.
			if(!Util.isNullOrEmpty(info.alertText) && info.LayoutType == 6)
			{
				// alertFlag picks the icon: 1, 2 or 3. Any other value leaves the image set in the
				// layout.
				if(info.alertFlag ==1)
				{
					holder.tip_iv.setImageResource(R.drawable.no);
				}else if(info.alertFlag ==2)
				{
					holder.tip_iv.setImageResource(R.drawable.yes_small);
				}else if(info.alertFlag ==3)
				{
					holder.tip_iv.setImageResource(R.drawable.task_3);
				}
				holder.textview_content.setText(info.alertText);
			}else{
					if(null!= info)
					{
						if(info.LayoutType == 11){
							holder.isopen_tip_tv.setText("是否公开");
							holder.isopen_tb.setText(info.isextend==1 ? "公开" : "不公开");
							holder.liexizhefayan_tb.setText(info.isspeak==1 ? "允许" : "不允许");
							// When speaking is allowed (isspeak 1), the manager row is hidden; its
							// click listener is still attached below.
							if(info.isspeak==1){
								holder.liexizhefayan_guanli_rl.setVisibility(View.GONE);
							}
							holder.liexizhefayan_guanli_rl.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									// Calls the item's own onItemContentClickListener, which must
									// be non-null when the row is clicked.
									info.onItemContentClickListener.onItemContentClick(position, v, info);
								}
							});
							// Hidden first, then shown only when isextend is 1.
							holder.gongkai_ll.setVisibility(View.GONE);
							if(info.isextend==1){
								holder.gongkai_ll.setVisibility(View.VISIBLE);
							}
							
						}else if(info.LayoutType == 12){
							// The amount goes through Util.fromatNumber with 2 as its second
							// argument, then gets the 元 suffix. A redpacketpercent of 15 shows as
							// "15%".
							holder.jine_tip_tv.setText(Util.fromatNumber(info.redpacketmoney, 2)+"元");
							holder.shijian_tip_tv.setText(info.grabstaretime);
							holder.bili_tip_tv.setText(info.redpacketpercent+"%");
							
						}else if(info.LayoutType == 14){
							// Live items are laid out two per inflated row. For 5 items, i runs 0,
							// 2, 4 and j runs 1, 3, 5; on the last row j is 5, not less than 5, so
							// the second slot is hidden.
							final List<LiveInfo> liveInfos = info.liveInfos;
							if(liveInfos != null && liveInfos.size() > 0){
								int jishu = liveInfos.size() % 2;
								// 每行放两个直播项
								for (int i = 0,j = i + 1; i < liveInfos.size(); i+=2,j = i + 1) {
									View view = View.inflate(mContext, R.layout.fragment_subject_zhibo_item, null);
									
									RelativeLayout zhibo_rl1 = (RelativeLayout) view.findViewById(R.id.zhibo_rl1);
									
									ImageView pic1_iv = (ImageView) view.findViewById(R.id.pic1_iv);
									TextView pic1_state_tv = (TextView) view.findViewById(R.id.pic1_state_tv);
									// The status label starts GONE; the type branches below set
									// only its text and colour, not its visibility.
									pic1_state_tv.setVisibility(View.GONE);
									TextView pic1_username_tv = (TextView) view.findViewById(R.id.pic1_username_tv);
									TextView pic1_time_tv = (TextView) view.findViewById(R.id.pic1_time_tv);
									TextView pic1_count_tv = (TextView) view.findViewById(R.id.pic1_count_tv);
									TextView pic_username_tv1 = (TextView) view.findViewById(R.id.pic_username_tv1);
									
									final LiveInfo liveInfo = liveInfos.get(i);
									// The cover URL joins a fixed upload prefix, the item's imgurl
									// and a fixed size query.
									String imgurl = "http://cnstatic01.e.vhall.com/upload/"+liveInfo.imgurl+"?210*120";
									imageLoader.displayImage(imgurl, pic1_iv, options);
									if(liveInfo.type==1){
										pic1_state_tv.setText("正在直播");
										pic1_state_tv.setBackgroundColor(Color.parseColor("#FF0000"));
									}else if(liveInfo.type==2){
										pic1_state_tv.setText("预热中");
										pic1_state_tv.setBackgroundColor(Color.parseColor("#5EA6EC"));
									}else if(liveInfo.type == 3 && liveInfo.isdemand == 0) {
										pic1_state_tv.setText("结束");
										pic1_state_tv.setBackgroundColor(mContext.getResources().getColor(R.color.gray));
									}
									else if(liveInfo.type == 3 && liveInfo.isdemand == 1) {
										pic1_state_tv.setText("点播");
									}
									else if(liveInfo.type==0)
									{
										pic1_state_tv.setVisibility(View.GONE);
										pic1_state_tv.setText("");
									}
									
									pic1_username_tv.setText(liveInfo.title);
									pic_username_tv1.setText("主播:"+liveInfo.anchorusername);
									pic1_time_tv.setText(liveInfo.startdate+" "+liveInfo.starttime);
									pic1_count_tv.setText(liveInfo.num+"");
									
									// The captured liveInfo is final, so each tile reports its own
									// item even though the loop variable moves on.
									zhibo_rl1.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											if(onLiveVideoClickedListener != null){
												onLiveVideoClickedListener.onVideoClicked(liveInfo);
											}
										}
									});
									
									RelativeLayout zhibo_rl2 = (RelativeLayout) view.findViewById(R.id.zhibo_rl2);
									// A second tile is filled only when an item exists at index j.
									if(j < liveInfos.size()){
										ImageView pic2_iv = (ImageView) view.findViewById(R.id.pic2_iv);
										TextView pic2_state_tv = (TextView) view.findViewById(R.id.pic2_state_tv);
										pic2_state_tv.setVisibility(View.GONE);
										TextView pic2_username_tv = (TextView) view.findViewById(R.id.pic2_username_tv);
										TextView pic_username_tv2 = (TextView) view.findViewById(R.id.pic_username_tv2);
										TextView pic2_time_tv = (TextView) view.findViewById(R.id.pic2_time_tv);
										TextView pic2_count_tv = (TextView) view.findViewById(R.id.pic2_count_tv);
										
										final LiveInfo liveInfo2 = liveInfos.get(j);
										String imgurl2 = "http://cnstatic01.e.vhall.com/upload/"+liveInfo2.imgurl+"?210*120";
										imageLoader.displayImage(imgurl2, pic2_iv, options);
										if(liveInfo2.type==1){
											pic2_state_tv.setText("正在直播");
											pic2_state_tv.setBackgroundColor(Color.parseColor("#FF0000"));
										}else if(liveInfo2.type==2){
											pic2_state_tv.setText("预热中");
											pic2_state_tv.setBackgroundColor(Color.parseColor("#5EA6EC"));
										}else if(liveInfo2.type == 3 && liveInfo2.isdemand == 0) {
											pic2_state_tv.setText("结束");
											pic2_state_tv.setBackgroundColor(mContext.getResources().getColor(R.color.gray));
										}else if(liveInfo2.type == 3 && liveInfo2.isdemand == 1) {
											pic2_state_tv.setText("点播");
										}
										
										pic2_username_tv.setText(liveInfo2.title);
										pic_username_tv2.setText(liveInfo2.anchorusername);
										pic2_time_tv.setText(liveInfo2.startdate+" "+liveInfo2.starttime);
										pic2_count_tv.setText(liveInfo2.num+"");
										
										zhibo_rl2.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												if(onLiveVideoClickedListener != null){
													onLiveVideoClickedListener.onVideoClicked(liveInfo2);
												}
											}
										});
									}else{
										// INVISIBLE rather than GONE keeps the slot's space, so a
										// lone last tile stays the same width as tiles in full
										// rows.
										zhibo_rl2.setVisibility(View.INVISIBLE);
									}
									// Searches the whole parentContainer for zhibao_container_ll;
									// if more than one row holds that id, findViewById returns the
									// first match in traversal order.
									ViewGroup viewGroup = (ViewGroup)parentContainer.findViewById(R.id.zhibao_container_ll);
									LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
									// 5dp margins on each side, converted to pixels for the device
									// density.
									lp.leftMargin = Util.dp2Pixel(mContext, 5);
									lp.rightMargin = Util.dp2Pixel(mContext, 5);
									viewGroup.addView(view,lp);
								}
							}
						}
						else
						{
							// Types 1 and 9 render info.atts into the attachment group found in
							// getView.
							if (info.LayoutType == 1) {
								UIAttDisplayNewView displayView = new UIAttDisplayNewView(mContext,holder.attListView);
								displayView.setAtts(info.atts);
							}
							if (info.LayoutType == 9) {
								UIAttDisplayNewView displayView = new UIAttDisplayNewView(mContext,holder.attListView);
								displayView.setAtts(info.atts);
							}
							
							// Type 3 makes the title clickable and fills the FlowLayout with
							// info.tags through a new TaskTagAdapter, passing on the item's tag
							// click listener.
							if (info.LayoutType == 3){
								holder.textview_title.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										info.onItemContentClickListener.onItemContentClick(position, v, info);
									}
								});
								
								TaskTagAdapter adapter = new TaskTagAdapter(mContext);
								adapter.fill(holder.tagLayout, info.tags);
								adapter.setOnTagClickListener(info.onTagClickListener);
							}else{
								// Non-empty content turns on web-link detection only when
								// MatchUtil.checkURL accepts it, then shows the text after
								// textContentParser.replace.
								if (info.Content != null && !info.Content.equals("")) {
									holder.textview_content.setVisibility(View.VISIBLE);
									if(MatchUtil.checkURL(info.Content))
									{
										holder.textview_content.setAutoLinkMask(Linkify.WEB_URLS );
									}else{
										holder.textview_content.setAutoLinkMask(0);
									}
									holder.textview_content.setText(this.textContentParser.replace(info.Content));
								}else {
									// Checked for null because not every layout in this branch
									// holds a textview_content.
									if(holder.textview_content!=null){
										holder.textview_content.setText("");
									}
								}
								
								// tvTime is found only for types 0 and 7; there the time line is
								// shown when info.time is set and hidden otherwise.
								if(holder.tvTime!=null && info.time!=null){
									holder.tvTime.setVisibility(View.VISIBLE);
									holder.tvTime.setText(info.time);
								}else{
									if(holder.tvTime!=null){
										holder.tvTime.setVisibility(View.GONE);
									}
								}
								// textColor is used as a colour resource id; 0 or less keeps the
								// layout's colour.
								if(info.textColor>0){
									holder.textview_content.setTextColor(mContext.getResources().getColor(info.textColor));
								}
								
								// tvPeopleNum exists only for types 2 and 16; there it is shown
								// when peopleNum is set and hidden otherwise.
								if(holder.tvPeopleNum!=null && info.peopleNum!=null){
									holder.tvPeopleNum.setVisibility(View.VISIBLE);
									holder.tvPeopleNum.setText(info.peopleNum);
								}else{
									if(holder.tvPeopleNum!=null){
										holder.tvPeopleNum.setVisibility(View.GONE);
									}
								}
								
								// Only the host row's content is clickable, and it goes to the
								// item's onItemContentClickListener.
								if(info.TitleResId == R.string.str_assembly_detail_host){
									holder.textview_content.setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View v) {
											info.onItemContentClickListener.onItemContentClick(position, v, info);
										}
									});
								}
								
							}
							
							// Types 4 and 1 register their content for clipboard copy and clear
							// the row click; every other type forwards row clicks with this
							// position to onItemClickListener.
							if(info.LayoutType == 4 || info.LayoutType == 1){
								if(holder.textview_content != null){
									ClipBoardUtil.registClipBoardEvent(mContext, holder.textview_content);
								}
								if(holder.view_container != null){
									holder.view_container.setOnClickListener(null);
								}
							}else{
								if(holder.view_container != null){
									holder.view_container.setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View view) {
											if (onItemClickListener != null) {
												onItemClickListener.onItemClick(view, position);
											}
										}
									});
								}
							}
							
							// setText with an int loads a string resource, so TitleResId must be a
							// valid string id.
							if(holder.textview_title!=null)
								holder.textview_title.setText(info.TitleResId);
							
							// Type 4 replaces the title with the resource text plus the format id,
							// which needs requestInfoImpl to be non-null.
							if(info.LayoutType == 4){
								String str = mContext.getResources().getString(info.TitleResId);
								if(holder.textview_title!=null)
									holder.textview_title.setText(str+"(编号:"+requestInfoImpl.getFormatidstr()+")");
							}
							
							// Indents the title by PaddingLeft and zeroes its other paddings.
							if(holder.textview_title!=null)
								holder.textview_title.setPadding(info.PaddingLeft, 0,0, 0);
						}
					}
			}
		}

	}
	
	/**
	 * Empties both the data and the views, so later add calls start again at position 0.
	 */
	public void clear(){
        mList.clear();
        parentContainer.removeAllViews();
    }

	/**
	 * Rebuilds every row from scratch in list order, which also renumbers the positions that click
	 * callbacks report.
	 */
	public void notifyDataSetChanged() {
        this.parentContainer.removeAllViews();
		for (int i = 0; i < mList.size(); i++) {
			AskDetailItem info = mList.get(i);
			this.fillView(info,i);
		}
	}

	/**
	 * Holds references to one row's child views; a field is set only when that row's layout type
	 * looks it up, so the rest stay null.
	 */
	class AskDetailHolder{
		//全部项目布局
		TextView textview_title;
		TextView textview_content;
		EditText editText_content;
		
		//附件布局
		UIGroupViews attListView;
		
		/** 标签列表 */
		NoScrollListView tagListView;
		/** 自动换行的标签布局  */
		FlowLayout tagLayout;
		/** 整个布局的父容器  */
		ViewGroup view_container;
		
		/** 友情提示布局 */
		ImageView tip_iv;
		FrameLayout titlt_fl;
		
		/** 是否公开 */
		TextView isopen_tip_tv;
		TextView isopen_tb;
		TextView liexizhefayan_tb;
		RelativeLayout liexizhefayan_guanli_rl;
		LinearLayout gongkai_ll;
		//红包
		TextView jine_tip_tv;
		TextView shijian_tip_tv;
		TextView bili_tip_tv;
		
		TextView tvTime;
		TextView tvPeopleNum;
	}
	
	public static interface OnLiveVideoClickedListener{
		void onVideoClicked(LiveInfo item);
	}

	public static interface OnItemClickListener {
		void onItemClick(View view, int position);
	}
	
	public static interface OnItemContentClickListener {
		void onItemContentClick(int position, View view, AskDetailItem info);
	}
	
	/**
	 * Replaces the tag item: drops the first item whose title is the tag string, removes any
	 * tags_ll view, appends newItem at the end and rebuilds all rows. The break right after remove
	 * stops the for-each loop before it advances over the changed list.
	 */
	public void addTagView(AskDetailItem newItem) {
		for(AskDetailItem info:mList){
			if(info.TitleResId == R.string.str_ask_detail_info_tag){
				mList.remove(info);
				break;
			}
		}
		View view = parentContainer.findViewById(R.id.tags_ll);
		if(view != null){
			parentContainer.removeView(view);
		}
		AskDetailItem info = newItem;
		add(info);
		notifyDataSetChanged();
	}
}
