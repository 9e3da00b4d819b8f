/*
 * Builds a vertical detail page by inflating one row view per AskDetailItem straight into a
 * supplied LinearLayout, with no view recycling. Items are kept in mList. add only stores an item,
 * while addItem stores and renders it at once, and notifyDataSetChanged empties the container and
 * renders every stored item again in list order. getView chooses a layout from the item's
 * LayoutType and collects its child views in an AskDetailHolder; fillView then binds the item's
 * fields and click handlers, and for type 14 it adds live-stream cards two per row. Row clicks and
 * live-video clicks go to listeners set on this adapter, while content and tag clicks go to
 * listeners carried by each item.
 */
package com.cms.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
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
import java.util.Iterator;
import java.util.List;

public class SubjectDetailAdapter2
{
	protected Context mContext;
	protected LayoutInflater mInflater;	
	/**
	 * Items in display order; an item's index here is the position that fillView and the click
	 * listeners receive.
	 */
	protected List<AskDetailItem> mList;
	
	protected ImageLoader imageLoader;
	DisplayImageOptions options;
	/**
	 * Every row view is appended to this container; clear and notifyDataSetChanged empty it with
	 * removeAllViews.
	 */
	private LinearLayout parentContainer;
	
	/**
	 * Supplies the formatted id appended to the title of type 4 rows, so it must be non-null
	 * before such a row is rendered.
	 */
	private SubjectInfoImpl requestInfoImpl;
	
	/**
	 * Converts item content before it is set on textview_content in the generic binding branch.
	 */
	private TextForTextToImage textContentParser;
	/**
	 * Read in fillView: when it is 29 and the row title is the faqicompany string, the content
	 * view's max width is set to 1000 pixels.
	 */
	public int moduleid;
		
	public SubjectDetailAdapter2(Context context,SubjectInfoImpl requestInfoImpl,LinearLayout _parentContainer)
	{
		mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	mList=new ArrayList<AskDetailItem>();
    	parentContainer=_parentContainer;
    	
    	this.requestInfoImpl=requestInfoImpl;
    	
    	textContentParser=new TextForTextToImage(context);
		// The shared loader is initialised before getInstance is called below; the options cache
		// images in memory and on disk and apply EXIF orientation.
		UniversalImageLoader.init(mContext);
		options = new DisplayImageOptions.Builder()
	    .cacheInMemory(true)
	    .cacheOnDisk(true)
	    .considerExifParams(true)	 
	    .build();
		imageLoader = ImageLoader.getInstance();
	}

	public  static int[] LAYOUT_TYPE = new int[]{0,1,2,3,4,5,6,7,8,9,10,11,12,13,14};	
	/**
	 * Only stores the item and creates no view; call notifyDataSetChanged afterwards to show it,
	 * as addTagView does.
	 */
	public void add(AskDetailItem info)
	{
		mList.add(info); 
	}
	/**
	 * Renders immediately with the new last index as position, e.g. the third item gets position
	 * 2, and its view goes after whatever the container already holds.
	 */
	public void addItem(AskDetailItem info)
	{
		mList.add(info); 
		fillView(info, mList.size()-1);
	}
	
	/**
	 * LayoutType drives both the layout choice in getView and the binding branch in fillView.
	 */
	public int getItemViewType(int position) {
		return mList.get(position).LayoutType;
	}	
	
	public AskDetailItem getItem(int position)
	{
		return mList.get(position);
	}
	
	/**
	 * A new holder is created for every rendered row. Fields that a layout type does not look up
	 * stay null, which is why fillView null-checks tvTime, tvPeopleNum, textview_title and
	 * view_container.
	 */
	class AskDetailHolder
	{
		ViewGroup view_container;		
		TextView textview_title;	
		TextView textview_content;
		TextView tvTime;
		TextView tvPeopleNum;
		EditText editText_content;
		FlowLayout tagLayout;
		NoScrollListView tagListView;
		ImageView tip_iv;
		UIGroupViews attListView;
		
		FrameLayout titlt_fl;
		
		RelativeLayout liexizhefayan_guanli_rl;
		
		TextView jine_tip_tv,shijian_tip_tv,bili_tip_tv;
		TextView isopen_tb,jingjianbiaoti_et,shixiao_et,liexizhefayan_tb;
		LinearLayout gongkai_ll;
	}
	
	/**
	 * Inflates the layout for the item's type and appends it to parentContainer right away, so the
	 * on-screen order equals the call order. It then looks up the shared title, content and
	 * container views for every type except 13, 14 and 15.
	 */
	private AskDetailHolder getView(int position)
	{
		View view = null;
		AskDetailHolder holder = new AskDetailHolder();
		int type = getItemViewType(position);
		switch (type) {
		case 0:
			// tvTime is only looked up for type 0, so the time binding in fillView only affects
			// these rows.
			view = mInflater.inflate(R.layout.fragment_ask_show_baseinfo_item_1_subject, null);
			holder.tvTime = (TextView) view.findViewById(R.id.tvTime);
			break;
		case 1:
			view = mInflater.inflate(R.layout.fragment_ask_show_baseinfo_item_2_subject, null);
			break;
		case 2:
			view = mInflater.inflate(R.layout.fragment_subject_user_baseinfo_item, null);
			holder.tvPeopleNum = (TextView) view.findViewById(R.id.tvPeopleNum);
			break;
			
		case 3:
		{
			view = mInflater.inflate(R.layout.fragment_ask_show_baseinfo_item_4_subject, null);
		}
		break;
		case 4:
			view = mInflater.inflate(R.layout.fragment_ask_show_baseinfo_item_6_subject, null);
			break;
			
		case 5:
			view = mInflater.inflate(R.layout.fragment_subject_baseinfo_time_item, null);
			break;
			
		case 6:
			view = mInflater.inflate(R.layout.fragment_baseinfo_item_0, null);
			// The alert branch of fillView needs tip_iv and the content view; the shared lookup
			// below assigns the same content view again.
			holder.tip_iv=(ImageView)view.findViewById(R.id.tip_iv);
			holder.textview_content=(TextView)view.findViewById(R.id.textview_content);
			break;
		case 7:
			view = mInflater.inflate(R.layout.fragment_ask_show_baseinfo_state_item, null);
			break;
		case 8:
			view = mInflater.inflate(R.layout.fragment_ask_show_baseinfo_item8_subject, null);			
			break;
		case 9:
			// Types 1 and 9 inflate the same layout; type 9 additionally gets titlt_fl below.
			view = mInflater.inflate(R.layout.fragment_ask_show_baseinfo_item_2_subject, null);
			break;
			
		case 10:
			view = mInflater.inflate(R.layout.fragment_subject_baseinfo_arraw_item, null);
			break;
			
		case 11:
		{
			view = mInflater.inflate(R.layout.fragment_subject_baseinfo_gerenzhongxintuiguang_item, null);
			holder.isopen_tb=(TextView)view.findViewById(R.id.isopen_tb);
			holder.jingjianbiaoti_et=(TextView)view.findViewById(R.id.jingjianbiaoti_et);
			holder.shixiao_et=(TextView)view.findViewById(R.id.shixiao_et);
			holder.liexizhefayan_tb=(TextView)view.findViewById(R.id.liexizhefayan_tb);
			holder.liexizhefayan_guanli_rl=(RelativeLayout)view.findViewById(R.id.liexizhefayan_guanli_rl);
			holder.gongkai_ll=(LinearLayout)view.findViewById(R.id.gongkai_ll);
		}
		break;
		
		case 12:
		{
			view = mInflater.inflate(R.layout.fragment_subject_baseinfo_hongbao_item, null);
			holder.jine_tip_tv=(TextView)view.findViewById(R.id.jine_tip_tv);
			holder.shijian_tip_tv=(TextView)view.findViewById(R.id.shijian_tip_tv);
			holder.bili_tip_tv=(TextView)view.findViewById(R.id.bili_tip_tv);
		}
		break;
		
		case 13:
			view = mInflater.inflate(R.layout.fragment_subject_blank_item, null);
			break;
			
		// The live row skips the shared lookups; fillView adds its cards into the
		// zhibao_container_ll view inside this layout.
		case 14://直播
			view = mInflater.inflate(R.layout.fragment_ask_show_baseinfo_item_zhibo_subject, null);
			break;
			
		case 15:
			view = mInflater.inflate(R.layout.fragment_subject_blank_item2, null);
			break;
		}

		// The view must be in the container before binding, because fillView finds the live-card
		// container through parentContainer.findViewById.
		parentContainer.addView(view);
		
		if(type!=13 && type!=15 && type!=14){
			holder.textview_title=(TextView)view.findViewById(R.id.textview_title);
			holder.textview_content=(TextView)view.findViewById(R.id.textview_content);
			holder.view_container=(ViewGroup)view;
			
			if(type==1){
				holder.attListView=(UIGroupViews) view.findViewById(R.id.attListView);
			}
			
			if(type==9){
				holder.attListView=(UIGroupViews) view.findViewById(R.id.attListView);
				holder.titlt_fl=(FrameLayout)view.findViewById(R.id.titlt_fl);
			}		
			
			if(type==3)
			{
				holder.tagLayout = (FlowLayout)view.findViewById(R.id.tag_fl);
			}
		}
		

		return holder;
	}
	
	/**
	 * Only rows of type 2 and 10 call this listener, with the row view and its position.
	 */
	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}
	public interface OnItemClickListener {

		void onItemClick(final View view, final int position);
	}
	
	/**
	 * Implemented by the listener carried on each item and invoked for title, content or
	 * management-row clicks, depending on the row type.
	 */
	public interface OnItemContentClickListener {
		void onItemContentClick(final int position, final View view, final AskDetailItem info);
	}
	
	
	/**
	 * Renders one item: getView creates and attaches the row, then a branch picks what to bind.
	 * Type 6 with an alert uses the alert branch, while types 11, 12 and 14 each have their own
	 * branch. All other types take a generic branch that sets content, title, padding and clicks.
	 */
	public void fillView(final AskDetailItem info,final int position)
	{	
		AskDetailHolder holder = getView(position);
		// Blank rows of type 13 and 15 are only inflated; nothing is bound.
		if(info.LayoutType!=13 && info.LayoutType!=15){
			
			// The alert branch runs only for type 6 with non-empty alertText; alertFlag 1, 2 or 3
			// picks the icon, and any other flag leaves the icon from the layout. Type 6 without
			// alert text falls through to the generic branch.
			if(!Util.isNullOrEmpty(info.alertText) && info.LayoutType==6){
				if(info.alertFlag==1){
					holder.tip_iv.setImageResource(R.drawable.no);
				}else if(info.alertFlag==2){
					holder.tip_iv.setImageResource(R.drawable.yes_small);
				}else if(info.alertFlag==3){
					holder.tip_iv.setImageResource(R.drawable.task_3);
				}
				holder.textview_content.setText(info.alertText);					
			}else if(info!=null){
				
				if(info.LayoutType==11){
					
					// Fills the settings row of type 11: visibility, short title, expiry in days
					// and whether speaking is allowed.
					holder.isopen_tb.setText(info.isextend==1?"公开":"不公开");
					holder.jingjianbiaoti_et.setText(info.smalltitle);
					holder.shixiao_et.setText(info.expiryday+"天");
					holder.liexizhefayan_tb.setText(info.isspeak==1?"允许":"不允许");
					
					// The management row is hidden when isspeak is 1; its click listener is
					// attached either way and needs a non-null info.onItemContentClickListener to
					// work.
					if(info.isspeak==1){
						holder.liexizhefayan_guanli_rl.setVisibility(View.GONE);
					}
					
					holder.liexizhefayan_guanli_rl.setOnClickListener(new View.OnClickListener() {					
						@Override
						public void onClick(View v) {
							info.onItemContentClickListener.onItemContentClick(position, v, info);
						}
					});
					
					// Hidden first and shown only when isextend is 1, so the state does not depend
					// on the layout's default.
					holder.gongkai_ll.setVisibility(View.GONE);
					if(info.isextend==1){
						holder.gongkai_ll.setVisibility(View.VISIBLE);
					}
					
				}else if(info.LayoutType==12){
					// Amount is formatted to 2 decimals with a currency suffix, and the percentage
					// gets a percent sign.
					holder.jine_tip_tv.setText(Util.fromatNumber(info.redpacketmoney, 2)+"元");
					holder.shijian_tip_tv.setText(info.grabstaretime);
					holder.bili_tip_tv.setText(info.redpacketpercent+"%");
				}else if(info.LayoutType==14){
					
					final List<LiveInfo> liveInfos=info.liveInfos;
					if(liveInfos!=null && liveInfos.size()>0){
						
						int t=(liveInfos.size()%2);
						
						// each row shows two live items: j is the left one, k the right one
						int j=0,k=j+1;
						// Each pass advances j and k by two: once in the loop header and once at
						// the end of the body. With 3 items the first pass shows items 0 and 1;
						// the second has j=2 and k=3, so the right card is hidden, and then j=4
						// ends the loop.
						for(;j<liveInfos.size();j++,k++){
							View item =View.inflate(mContext, R.layout.fragment_subject_zhibo_item, null);
							RelativeLayout zhibo_rl1=(RelativeLayout)item.findViewById(R.id.zhibo_rl1);				
							final ImageView pic1_iv=(ImageView)item.findViewById(R.id.pic1_iv);
							TextView pic1_state_tv=(TextView)item.findViewById(R.id.pic1_state_tv);
							TextView pic1_username_tv=(TextView)item.findViewById(R.id.pic1_username_tv);
							TextView pic1_time_tv=(TextView)item.findViewById(R.id.pic1_time_tv);
							TextView pic1_count_tv=(TextView)item.findViewById(R.id.pic1_count_tv);
							TextView pic_username_tv1=(TextView)item.findViewById(R.id.pic_username_tv1);
							
							final LiveInfo liveInfo=liveInfos.get(j);
							// The image URL is a fixed prefix plus the item's imgurl and a size
							// query string.
							String imgurl="http://cnstatic01.e.vhall.com/upload/"+liveInfo.imgurl+"?210*120";
							imageLoader.displayImage(imgurl, pic1_iv, options);
							
							// The left card's status label is always hidden; only the right card
							// shows a status.
							pic1_state_tv.setVisibility(View.GONE);
							pic1_username_tv.setText(liveInfo.title);
							pic1_time_tv.setText(liveInfo.startdate+" "+liveInfo.starttime);
							pic1_count_tv.setText(""+liveInfo.num);
							pic_username_tv1.setText("主播:"+liveInfo.anchorusername);
							
							zhibo_rl1.setOnClickListener(new View.OnClickListener() {					
								@Override
								public void onClick(View view) {
									if(onLiveVideoClickedListener!=null){
										onLiveVideoClickedListener.onVideoClicked(liveInfo);
									}
								}
							});
							
							RelativeLayout zhibo_rl2=(RelativeLayout)item.findViewById(R.id.zhibo_rl2);
							if(k<liveInfos.size()){
								ImageView pic2_iv=(ImageView)item.findViewById(R.id.pic2_iv);
								
								TextView pic2_state_tv=(TextView)item.findViewById(R.id.pic2_state_tv);
								TextView pic2_username_tv=(TextView)item.findViewById(R.id.pic2_username_tv);
								TextView pic2_time_tv=(TextView)item.findViewById(R.id.pic2_time_tv);
								TextView pic2_count_tv=(TextView)item.findViewById(R.id.pic2_count_tv);
								TextView pic_username_tv2=(TextView)item .findViewById(R.id.pic_username_tv2);
								
								final LiveInfo liveInfo2=liveInfos.get(k);
								String imgurl2="http://cnstatic01.e.vhall.com/upload/"+liveInfo2.imgurl+"?210*120";
								imageLoader.displayImage(imgurl2,pic2_iv,options);
								
								// Type 1 or 2, or type 3 split by isdemand, selects the status
								// text and colour; any other combination leaves the label as
								// inflated. The on-demand case keeps the layout's background.
								if(liveInfo2.type==1){ //正在直播
									pic2_state_tv.setText("正在直播");
									pic2_state_tv.setBackgroundColor(Color.parseColor("#FF0000"));
								}else if(liveInfo2.type==2){ //预热中
									pic2_state_tv.setText("预热中");
									pic2_state_tv.setBackgroundColor(Color.parseColor("#5EA6EC"));
								}else if(liveInfo2.type==3 && liveInfo2.isdemand==0){ //结束
									pic2_state_tv.setText("结束");
									pic2_state_tv.setBackgroundColor(mContext.getResources().getColor(R.color.gray));
								}else if(liveInfo2.type==3 && liveInfo2.isdemand==1){ //点播
									pic2_state_tv.setText("点播");
								}				
								
								pic2_username_tv.setText(liveInfo2.title);
								pic2_time_tv.setText(liveInfo2.startdate+" "+liveInfo2.starttime);
								pic2_count_tv.setText(""+liveInfo2.num);
								pic_username_tv2.setText(""+liveInfo2.anchorusername);
								
								zhibo_rl2.setOnClickListener(new View.OnClickListener() {					
									@Override
									public void onClick(View view) {
										if(onLiveVideoClickedListener!=null){
											onLiveVideoClickedListener.onVideoClicked(liveInfo2);
										}
									}
								});
								
							}else{
								// INVISIBLE rather than GONE, so the missing right card still
								// takes its layout space.
								zhibo_rl2.setVisibility(View.INVISIBLE);
							}
							
							// Looked up from the whole container on each pass, so if more than one
							// type 14 row exists, findViewById returns the first matching
							// container and all cards go there.
							final ViewGroup viewGroup=(ViewGroup)parentContainer.findViewById(R.id.zhibao_container_ll);
							LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							// Horizontal margins of 5 dp converted to pixels for the device.
							lp.leftMargin=Util.dp2Pixel(mContext, 5);
							lp.rightMargin=Util.dp2Pixel(mContext, 5);
							viewGroup.addView(item,lp);
							j++;
							k++;
						}
						
					}
						
				}else{
					
					// Types 1 and 9 list the item's attachments in attListView and then continue
					// through the generic text binding.
					if(info.LayoutType==1){
						UIAttDisplayNewView displayView = new UIAttDisplayNewView(mContext,holder.attListView);
						displayView.setAtts(info.atts);
					}
					if(info.LayoutType==9){
						UIAttDisplayNewView displayView = new UIAttDisplayNewView(mContext,holder.attListView);
						displayView.setAtts(info.atts);
					}
					
					// Type 3 shows tags in a flow layout and skips the content, time and
					// people-count binding; a title click goes to the item's content listener.
					if(info.LayoutType ==3){
						holder.textview_title.setOnClickListener(new View.OnClickListener() {					
							@Override
							public void onClick(View v) {
								info.onItemContentClickListener.onItemContentClick(position, v, info);
							}
						});
						
						TaskTagAdapter taskTagAdapter = new TaskTagAdapter(mContext);
						taskTagAdapter.fill(holder.tagLayout, info.tags);
						taskTagAdapter.setOnTagClickListener(info.onTagClickListener);	
					}else
					{
						// Non-empty content is made visible, gets web-link detection only when
						// MatchUtil.checkURL accepts it, and is passed through textContentParser.
						// The mask is reset to 0 otherwise, and empty or null content clears the
						// text.
						if(info.Content!=null && !info.Content.equals("")){
							holder.textview_content.setVisibility(View.VISIBLE);
							if(MatchUtil.checkURL(info.Content)) {
								holder.textview_content.setAutoLinkMask(Linkify.WEB_URLS);
							}else {
								holder.textview_content.setAutoLinkMask(0);
							}
							holder.textview_content.setText(textContentParser.replace(info.Content));
						}else if(holder.textview_content!=null){
							holder.textview_content.setText("");			
						}
						
						if(holder.tvTime!=null && info.time!=null){
							holder.tvTime.setVisibility(View.VISIBLE);
							holder.tvTime.setText(info.time);				
						}else if(holder.tvTime!=null){
							holder.tvTime.setVisibility(View.GONE);
						}					
						
						// textColor is used as a colour resource id; 0 or a negative value keeps
						// the layout's colour.
						if(info.textColor >0){
							holder.textview_content.setTextColor(mContext.getResources().getColor(info.textColor));
						}	
						
						if(holder.tvPeopleNum!=null && info.peopleNum!=null){
							holder.tvPeopleNum.setVisibility(View.VISIBLE);
							holder.tvPeopleNum.setText(info.peopleNum);				
						}else if(holder.tvPeopleNum!=null){
							holder.tvPeopleNum.setVisibility(View.GONE);
						}					
						
						// Content is clickable only for rows titled with one of these three
						// strings.
						if(info.TitleResId==R.string.subject_detail_info_faqicompany
								|| info.TitleResId==R.string.subject_detail_info_askpeople
								|| info.TitleResId==R.string.consult_detail_initiator){
							holder.textview_content.setOnClickListener(new View.OnClickListener() {					
								@Override
								public void onClick(View v) {
									info.onItemContentClickListener.onItemContentClick(position, v, info);
								}
							});
						}
					}
					
					// Rows 2 and 10 are clickable as a whole and report to the adapter listener.
					// Other rows get clipboard handling on their content and have any row click
					// cleared.
					if(info.LayoutType==2 || info.LayoutType==10){
						if(holder.view_container!=null){
							holder.view_container.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View view) {
									if(onItemClickListener!=null){
										onItemClickListener.onItemClick(view,position);
									}
								}
							});
						}
					}else{
						
						if(holder.textview_content!=null){
							ClipBoardUtil.registClipBoardEvent(mContext, holder.textview_content);
						}
						
						if(holder.view_container!=null){
							holder.view_container.setOnClickListener(null);
						}
					}
					
					// The title is set from the item's string resource. Type 4 then replaces it
					// with the same string plus the formatted id from requestInfoImpl.
					if(holder.textview_title!=null){
						holder.textview_title.setText(info.TitleResId);
					}
					
					if(info.LayoutType==4) {
						String str = mContext.getResources().getString(info.TitleResId);
						if(holder.textview_title!=null){
							holder.textview_title.setText(str+"(编号:"+requestInfoImpl.getFormatidstr()+")");
						}
					}
					if(holder.textview_title!=null){
						// Only the left padding comes from the item; the other sides are set to 0.
						holder.textview_title.setPadding(info.PaddingLeft, 0, 0, 0);
					}
					
					if(moduleid==29 && info.TitleResId==R.string.subject_detail_info_faqicompany){
						
						holder.textview_content.setMaxWidth(1000);
					}
				}
			}
		}
				
	}
	
	private OnItemClickListener onItemClickListener;

	/**
	 * Empties both the stored items and the rendered views, so a later notifyDataSetChanged shows
	 * nothing.
	 */
	public void clear(){
		mList.clear();
		parentContainer.removeAllViews();
	}
	
	/**
	 * Rebuilds every row from scratch, so positions again equal list indices and previously bound
	 * views are discarded.
	 */
	public void notifyDataSetChanged(){
		parentContainer.removeAllViews();
		for(int i=0;i<mList.size();i++){
			AskDetailItem info=mList.get(i);
			fillView(info, i);
		}
	}
	
	/**
	 * Removes the first stored item titled with the tag string and any tags_ll view, then appends
	 * the new item and rebuilds. As a result the tag row moves to the end of the list.
	 */
	public void addTagView(AskDetailItem info){
		
		Iterator<AskDetailItem> it=mList.iterator();
		while(it.hasNext()){
			AskDetailItem item=it.next();
			if(item.TitleResId==R.string.str_ask_detail_info_tag){
				it.remove();
				break;
			}
		}
		
		View v=parentContainer.findViewById(R.id.tags_ll);
		if(v!=null){
			parentContainer.removeView(v);
		}
		
		add(info);
		notifyDataSetChanged();
	}

	/**
	 * Receives the LiveInfo of a tapped live card; taps are ignored while it is null.
	 */
	OnLiveVideoClickedListener onLiveVideoClickedListener;
	public interface OnLiveVideoClickedListener{
		void onVideoClicked(LiveInfo liveInfo);
	}
	
	public void setOnLiveVideoClickedListener(OnLiveVideoClickedListener onLiveVideoClickedListener) {
		this.onLiveVideoClickedListener = onLiveVideoClickedListener;
	}
	
	/**
	 * Takes effect on the next render, for example after notifyDataSetChanged, since rows already
	 * drawn keep their title.
	 */
	public void setRequestInfoImpl(SubjectInfoImpl requestInfoImpl) {
		this.requestInfoImpl = requestInfoImpl;
	}
}
