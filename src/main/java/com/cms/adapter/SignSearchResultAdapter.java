/*
 * Shows sign-in statistics search results, one SignstatisticInfo per row, plus a loading row for
 * entries whose itemType is 1. setList keeps a second copy of the full list in sourcesList, and
 * filterBy narrows mList by exact real-name match or restores it from that copy. fillView either
 * toggles the loading views from loadingState or fills the person, time, place, image and note
 * views. Taps on the loading text go to an optional listener, and "look map" opens SignMapActivity
 * with the row's data.
 */
package com.cms.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.SignMapActivity;
import com.cms.base.widget.UIReplyItemContentView;
import com.cms.common.Util;
import com.cms.xmpp.packet.model.SignstatisticInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SignSearchResultAdapter extends BaseAdapter<SignstatisticInfo, SignSearchResultAdapter.ViewHolder> {
	
    public static final SimpleDateFormat FORMAT_DATE = new SimpleDateFormat("yyyy-MM-dd (EEE)", Locale.getDefault());
    public static final SimpleDateFormat FORMAT_TIME = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
    
	private final Context context;
	/**
	 * Optional; the loading text's click handler does nothing while it is null.
	 */
	private RequestStateAdapter.OnLoadingBtnClickListener loadingBtnClickListener;
	/**
	 * The three default avatar drawables are loaded once in the constructor and shared by all
	 * rows.
	 */
	private Drawable defaultAvatorMan = null;
	private Drawable defaultAvatorWoman = null;
	private Drawable defaultNull;
	
    /**
     * Full copy of the last list given to setList, used by filterBy to restore every entry when
     * the keyword is empty.
     */
    private List<SignstatisticInfo> sourcesList = new ArrayList<SignstatisticInfo>();

	public SignSearchResultAdapter(FragmentActivity context) {
		super(context);
		this.context = context;
		defaultAvatorMan = context.getResources().getDrawable(R.drawable.sex_man_default);
		defaultAvatorWoman = context.getResources().getDrawable(R.drawable.sex_woman_default);
		defaultNull = context.getResources().getDrawable(R.drawable.sex_null);
	}

	public RequestStateAdapter.OnLoadingBtnClickListener getLoadingBtnClickListener() {
		return loadingBtnClickListener;
	}

	public void setLoadingBtnClickListener(RequestStateAdapter.OnLoadingBtnClickListener loadingBtnClickListener) {
		this.loadingBtnClickListener = loadingBtnClickListener;
	}
	
	@Override
	public void setList(List<SignstatisticInfo> newList) {
		super.setList(newList);
		sourcesList.clear();//mList会改变，所以复制一份为sourcesList
		sourcesList.addAll(newList);
	}

	@Override
	protected View getView(int position) {
		ViewHolder holder = new ViewHolder();
        View convertView = View.inflate(this.context, R.layout.sign_search_result_item, null);
		
		holder.iv_person_avator = (ImageView)convertView.findViewById(R.id.iv_person_avator);
		holder.sign_user_tv = (TextView)convertView.findViewById(R.id.sign_user_tv);
		holder.sign_date_tv = (TextView)convertView.findViewById(R.id.sign_date_tv);
		holder.sign_state_tv = (TextView)convertView.findViewById(R.id.sign_state_tv);
		
		holder.sign_time_tv = (TextView)convertView.findViewById(R.id.sign_time_tv);
		holder.sign_address_tv = (TextView)convertView.findViewById(R.id.sign_address_tv);
		
		holder.sign_require_time_tv = (TextView)convertView.findViewById(R.id.sign_require_time_tv);
		holder.sign_require_address_tv = (TextView)convertView.findViewById(R.id.sign_require_address_tv);
		holder.sign_requre_limit_tv = (TextView)convertView.findViewById(R.id.sign_requre_limit_tv);
		
		holder.content_uv = (UIReplyItemContentView)convertView.findViewById(R.id.content_uv);
		
		holder.sign_content_tv = (TextView)convertView.findViewById(R.id.sign_content_tv);
		
		holder.look_map_tv = (TextView)convertView.findViewById(R.id.look_map_tv);
		holder.sign_locale_address_tv = (TextView)convertView.findViewById(R.id.sign_locale_address_tv);
        
        holder.content_container = (ViewGroup) convertView.findViewById(R.id.content_container);
        holder.loading_container = (ViewGroup) convertView.findViewById(R.id.loading_container);
        holder.loading_progressbar = (ProgressBar) convertView.findViewById(R.id.loading_progressbar);
        holder.loading_text = (TextView) convertView.findViewById(R.id.loading_text);
        holder.loading_text.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (loadingBtnClickListener != null) {
					loadingBtnClickListener.onLoadingBtnClick();
				}
			}
		});
        convertView.setTag(holder);
        return convertView;
	}

	@Override
	protected void fillView(final ViewHolder holder, final SignstatisticInfo info,int position) {
		if (info.itemType == 1) {
            holder.content_container.setVisibility(View.GONE);
            holder.loading_container.setVisibility(View.VISIBLE);
            // loadingState 1 hides the whole loading container, -1 shows only the text, and any
            // other value shows both the progress bar and the text.
            if (info.loadingState == 1) {
                holder.loading_container.setVisibility(View.GONE);
            } else if (info.loadingState == -1) {
                holder.loading_progressbar.setVisibility(View.GONE);
                holder.loading_text.setVisibility(View.VISIBLE);
                holder.loading_text.setText(info.loadingText);
            } else {
                holder.loading_progressbar.setVisibility(View.VISIBLE);
                holder.loading_text.setVisibility(View.VISIBLE);
                holder.loading_text.setText(info.loadingText);
            }
        } else {
            holder.content_container.setVisibility(View.VISIBLE);
            holder.loading_container.setVisibility(View.GONE);
            
            //用户头像设置
            if (!Util.isNullOrEmpty(info.userAvator)) {
            	loadUserImageHeader(info.userAvator+".90.png", holder.iv_person_avator, info.sex, true);
            } else if (info.sex == 2) {
            	holder.iv_person_avator.setImageDrawable(defaultAvatorWoman);
            } else if(info.sex == 1){
            	holder.iv_person_avator.setImageDrawable(defaultAvatorMan);
            }else{
            	holder.iv_person_avator.setImageDrawable(defaultNull);
            }
            
            holder.sign_user_tv.setText(info.userName);
            holder.sign_date_tv.setText(info.date);
            holder.sign_state_tv.setText(info.signstate);
            
            //记录时间
            holder.sign_time_tv.setText(info.recordtime);
            
            holder.sign_address_tv.setText(info.signaddress);
            
            //要求签到时间
            holder.sign_require_time_tv.setText(info.prevpoint+"-"+info.nextpoint);
            
            //要求地点
            holder.sign_require_address_tv.setText(info.landmark);
            
            //要求范围
            holder.sign_requre_limit_tv.setText(info.limitdistince+"");
	        
		    // The image view is hidden first and shown only when there are attachments;
		    // setItemInfoPosition passes this row's position to the view.
		    holder.content_uv.setVisibility(View.GONE);
			if (info.imgs != null && info.imgs.size() > 0) {
				holder.content_uv.setVisibility(View.VISIBLE);
				UIReplyItemContentView.ReplyContent rc = new UIReplyItemContentView.ReplyContent();
				rc.setAtts(info.imgs);
				holder.content_uv.setItemInfoPosition(position);
				holder.content_uv.setContent(rc);
			}
			
			holder.sign_content_tv.setVisibility(View.GONE);
			if (!Util.isNullOrEmpty(info.demo)) {
				holder.sign_content_tv.setVisibility(View.VISIBLE);
				holder.sign_content_tv.setText(info.demo);
			}
			
			holder.sign_locale_address_tv.setText(info.signaddress);
			
			// The whole SignstatisticInfo is passed as the signData extra for SignMapActivity.
			holder.look_map_tv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i = new Intent(context, SignMapActivity.class);
					i.putExtra("signData", info);
					context.startActivity(i);
				}
			});
        }
	}

	/**
	 * A non-empty keyword keeps only entries whose realname equals it exactly, case-sensitively.
	 * The filter reads the current mList, so a second keyword narrows the earlier result rather
	 * than the full list; for example, after "A", filtering by "B" leaves nothing. A null or empty
	 * keyword restores the full list from sourcesList.
	 */
	public void filterBy(String keyword) {
        if (!Util.isNullOrEmpty(keyword)) {
            List<SignstatisticInfo> fs = new ArrayList<SignstatisticInfo>();
            if (mList != null) {
                for (SignstatisticInfo info : mList) {
                    if (info.realname != null && info.realname.equals(keyword)) {
                        fs.add(info);
                    }
                }
            }
            // Matches are gathered into fs before clearing, because clearing mList first would
            // leave nothing to scan.
            mList.clear();
            addAll(fs);
        } else {
            mList.clear();
            mList.addAll(sourcesList);
        }
        notifyDataSetChanged();
    }
	
	@Override
	public boolean isEnabled(int position) {
		return mList.get(position).itemType != 1;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	/**
	 * Holds both the content views and the loading views of one sign_search_result_item row.
	 */
	public static class ViewHolder {
		ImageView iv_person_avator;
		TextView sign_user_tv;
		TextView sign_date_tv;
		TextView sign_state_tv;
		
		TextView sign_time_tv;
		TextView sign_address_tv;
		
		TextView sign_require_time_tv;
		TextView sign_require_address_tv;
		TextView sign_requre_limit_tv;
		
		TextView sign_content_tv;
		UIReplyItemContentView content_uv;
		
		TextView look_map_tv;
		TextView sign_locale_address_tv;
		
		ViewGroup content_container;
        ViewGroup loading_container;
        ProgressBar loading_progressbar;
        TextView loading_text;
	}
}
