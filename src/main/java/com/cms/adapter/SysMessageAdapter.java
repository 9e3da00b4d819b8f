/*
 * Binds system notification rows. A row can carry a selection checkbox, an @-me icon, a follow-me
 * icon, a shared-link preview and a send time. getView inflates a row and keeps its views in an
 * ItemHolder set as the view tag, and fillView binds one NotificationInfoImpl into that holder.
 * Checked items are mirrored in checkedInfoMap, keyed by id. Each checkbox tap compares that map's
 * size with unReadSize, which callers build up through addUnReadSize and reset through
 * clearCheckedMap. Items with status 1 cannot be checked and are skipped by select-all;
 * setSelectedReadStatus gives status 1 to every checked item.
 */
package com.cms.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.community_versign.MainType;
import com.cms.base.widget.chatface.TextForTextToImage;
import com.cms.db.model.NotificationInfoImpl;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 系统消息Adapter
 */
public class SysMessageAdapter extends BaseAdapter<NotificationInfoImpl, SysMessageAdapter.ItemHolder> {
	private Context context;
	private boolean showCheckBox = true;
	/**
	 * Output pattern for send times: the same as SDF but without the millisecond field.
	 */
	protected final SimpleDateFormat PARSE_DATE = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());  
	private TextForTextToImage textContentParser;
    /**
     * Input pattern for the raw send time; parsing with it and formatting with PARSE_DATE drops
     * the fraction, so a value ending ":07.250" is shown ending ":07".
     */
    public static final SimpleDateFormat SDF= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()); 
    
    /**
     * Checked notifications keyed by id cast to int; checking the same id again replaces its
     * entry, so size() counts distinct ids.
     */
    private SparseArray<NotificationInfoImpl> checkedInfoMap = new SparseArray<NotificationInfoImpl>();
    private OnCheckBoxAllSelectedListener onCheckBoxAllSelectedListener;
    /**
     * Target count for "all selected"; only addUnReadSize and clearCheckedMap change it, not list
     * updates.
     */
    private int unReadSize;
    /**
     * Singleton read once in the constructor; it picks the text color of items whose status is not
     * 1.
     */
    MainType mainType;

	public SysMessageAdapter(Context context,OnCheckBoxAllSelectedListener onCheckBoxAllSelectedListener) {
		super(context);
		this.onCheckBoxAllSelectedListener = onCheckBoxAllSelectedListener;
		textContentParser=new TextForTextToImage(context);
		mainType = MainType.getObj();
		init(context);
	}

	private void init(Context context) {
		this.context = context;
	}

	@Override
	protected View getView(int position) {
		ItemHolder holder = new ItemHolder();
		View view = mInflater.inflate(R.layout.fragment_sysmessage_prompt_list_item,null);
		holder.content_tv = (TextView) view.findViewById(R.id.content_tv);
		holder.cbSelect = (CheckBox) view.findViewById(R.id.cbSelect);
		holder.time_tv = (TextView) view.findViewById(R.id.time_tv);
		holder.at_wo_iv = (ImageView) view.findViewById(R.id.at_wo_iv);
		holder.guanzhu_wo_iv = (ImageView) view.findViewById(R.id.guanzhu_wo_iv);
		// The share view is attached to the row and hidden until fillView finds share content; the
		// cast requires the adapter's context to be a FragmentActivity.
		holder.webUrlShareView = new WebUrlShareView((FragmentActivity)context,(ViewGroup)view);
        holder.webUrlShareView.setVisibility(View.GONE);
		view.setTag(holder);
		return view;
	}

	@Override
	protected void fillView(final ItemHolder holder, final NotificationInfoImpl info, final int position) {
		// The checkbox is re-enabled before the status check, so any item whose status is not 1
		// ends up tappable.
		if(showCheckBox){
			holder.cbSelect.setVisibility(View.VISIBLE);
			holder.cbSelect.setEnabled(true);
			if(info.getStatus() == 1){
				holder.cbSelect.setEnabled(false);
			}
	        holder.cbSelect.setChecked(info.isChecked());
			holder.cbSelect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
		        	final boolean isChecked = !info.isChecked();
		        	info.setIsChecked(isChecked);
		            holder.cbSelect.setChecked(isChecked);
		        	if (isChecked) {
		        		checkedInfoMap.put((int)info.getId(), info);
		        	}else{
		        		checkedInfoMap.remove((int)info.getId());
		        	}
		        	checkIfAllSelected();
				}
			});
		}else{
			holder.cbSelect.setVisibility(View.GONE);
		}
		
		// Status 1 items get the muted subtitle color; the rest use title1 in community mode and
		// subtitle2 otherwise.
		if(info.getStatus() == 1){
			holder.content_tv.setTextColor(context.getResources().getColor(R.color.subtitle));
		}else{
			if (mainType.isCommunity()) {
				holder.content_tv.setTextColor(context.getResources().getColor(R.color.title1));
			}else{
				holder.content_tv.setTextColor(context.getResources().getColor(R.color.subtitle2));
			}
		}
		
		// Both marker icons start hidden and are shown only when their flag equals 1.
		holder.at_wo_iv.setVisibility(View.GONE);
		holder.guanzhu_wo_iv.setVisibility(View.GONE);
		if (info.isat == 1) {//@我
			holder.at_wo_iv.setVisibility(View.VISIBLE);
		}
		if (info.isfollow == 1) {//关注我
			holder.guanzhu_wo_iv.setVisibility(View.VISIBLE);
			
		}
		// The full message, passed through textContentParser.replace, is the default text; the
		// share branch below may replace it.
		holder.content_tv.setText(textContentParser.replace(info.getMessage()));
		
		holder.webUrlShareView.setVisibility(View.GONE);
		// For share content, the text keeps only the raw message before the share position, and
		// the extracted part goes to the share view. If extracting the content or position throws,
		// the default text stays and the share view stays hidden.
		if(holder.webUrlShareView.isUrlShareContent(info.getMessage())){
        	 try {
        		String ct = holder.webUrlShareView.getSubShareContent(info.getMessage());
        		int n = holder.webUrlShareView.getSubShareContentPosition(info.getMessage());
        		String tt = info.getMessage().substring(0,n);
				holder.content_tv.setText(tt);
				holder.webUrlShareView.setVisibility(View.VISIBLE);
				holder.webUrlShareView.setContent(ct);
			} catch (Exception e) {
				e.printStackTrace();
			}
       }
		
		String sendtime=info.getSendTime();
		// On a null or unparseable send time the exception is logged and the raw string is shown
		// as is.
		try {
			Date d=SDF.parse(sendtime);
			sendtime=PARSE_DATE.format(d);
		} catch (Exception e) {
			e.printStackTrace();
		}
		holder.time_tv.setText(sendtime);
	}
	
	/**
	 * Called after each checkbox tap; reports true only when the number of checked ids equals
	 * unReadSize. With unReadSize 3, checking the third item reports true; unchecking one then
	 * reports false.
	 */
	private void checkIfAllSelected(){
	    if(onCheckBoxAllSelectedListener != null){
	    	onCheckBoxAllSelectedListener.onCheckBoxAllSelected(unReadSize == checkedInfoMap.size());
	    }
	}
	
	/**
	 * Returns the live map, so callers see later checks and can change it.
	 */
	public SparseArray<NotificationInfoImpl> getCheckedMap() {
		return checkedInfoMap;
	}

	/**
	 * Items with status 1 are left untouched; the others get the flag and are added to or removed
	 * from the map, then the list redraws so the checkboxes match. Does nothing when mList is
	 * null, and does not call the all-selected listener.
	 */
	public void setAllCheckStatus(boolean isAllChecked){
		if(this.mList != null){
			final int size = mList.size();
			for (int i = 0; i < size; i++) {
				NotificationInfoImpl tempInfo = mList.get(i);
				if(tempInfo.getStatus() != 1){
					tempInfo.setIsChecked(isAllChecked);
					if (isAllChecked) {
						checkedInfoMap.put((int)tempInfo.getId(), tempInfo);
					} else {
						checkedInfoMap.remove((int)tempInfo.getId());
					}
				}
			}
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Sets status 1 on every checked item; on redraw their checkboxes are disabled and their text
	 * muted. The map and the isChecked flags are kept.
	 */
	public void setSelectedReadStatus(){
		if(checkedInfoMap != null ){
			final int size = checkedInfoMap.size();
			for (int i = 0; i < size; i++) {
				NotificationInfoImpl tempInfo = checkedInfoMap.get(checkedInfoMap.keyAt(i));
				tempInfo.setStatus(1);
			}
		}
		notifyDataSetChanged();
	}
	
	public void setShowCheckBox(boolean isShowCheckBox){
		this.showCheckBox = isShowCheckBox;
		notifyDataSetChanged();
	}
	
	/**
	 * Adds to the running total rather than replacing it.
	 */
	public void addUnReadSize(int addUnReadSize){
		this.unReadSize += addUnReadSize;
	}
	
	/**
	 * Drops the given ids from the map only; the items' isChecked flags and the list itself are
	 * unchanged.
	 */
	public void removeSelected(ArrayList<Integer> idList){
		if(this.checkedInfoMap != null && idList != null){
			final int listSize = idList.size();
			for (int i = 0; i < listSize; i++) {
				checkedInfoMap.remove(idList.get(i).intValue());
			}
		}
	}
	
	/**
	 * Empties the selection and zeroes unReadSize together, so the all-selected comparison starts
	 * over.
	 */
	public void clearCheckedMap(){
		if(this.checkedInfoMap != null){
			this.checkedInfoMap.clear();
		}
		this.unReadSize = 0;
	}
	
	class ItemHolder {
		TextView content_tv, time_tv;
		ImageView at_wo_iv;
		ImageView guanzhu_wo_iv;
		CheckBox cbSelect;
		WebUrlShareView webUrlShareView;  //分享内容webview
	}
    
	/**
	 * 重载接口：当点击复选框时、如果是全选、则返回true、否则返回false
	 */
	public interface OnCheckBoxAllSelectedListener{
		public void onCheckBoxAllSelected(boolean isAllSelected);
	}
	
}
