/*
 * Adapts harvest PageData items into list rows. Each item is either a content row (itemType 0) or
 * a bottom loading row (itemType 1), and both share one inflated layout. getView builds the row
 * and stores a StateItemHolder as its tag. fillView shows one of the holder's two containers and
 * fills it. Taps on the loading text go to OnLoadingBtnClickListener so the caller can reload.
 * While the bottom loading bar flag is on, the last position cannot be selected.
 */
package com.cms.activity.chengguozhanshi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.adapter.BaseAdapter;
import com.cms.base.widget.JumpImageView;
import com.cms.xmpp.XmppManager;

import java.util.List;

public class ZhanShiListAdapter extends BaseAdapter<ChengGuoListBean.PageData,ZhanShiListAdapter.StateItemHolder> {

	private Context context;
	public boolean isMutilSelect;
	private int mUserId;
	private int IUserId = XmppManager.getInstance().getUserId();
	private boolean isDisplyBottomLoadingBar = true;
	
	
	private OnLoadingBtnClickListener loadingBtnClickListener;

	public ZhanShiListAdapter(FragmentActivity context) {
		super(context);
		init(context);
	}
	

	
	private void init(FragmentActivity context) {

		this.context = context;
		
		initHead();

	}
	
	
	public void setmUserId(int mUserid) {
		this.mUserId = mUserid;
	}
	
	
	@Override
	public int getItemViewType(int position) {
		// Every position reports the same type, because content and loading rows differ only by
		// which container fillView makes visible.
		return ITEM_TYPE_NORMAL;
	}
	
	private final int ITEM_TYPE_NORMAL = 1;
	@Override
	public int getViewTypeCount() {
		return 2;
	}



	@Override
	public void setList(List<ChengGuoListBean.PageData> list) {
		mList.clear();
		mList.addAll(list);
	}

	
	
	public OnLoadingBtnClickListener getLoadingBtnClickListener() {
		return loadingBtnClickListener;
	}

	public void setLoadingBtnClickListener(
			OnLoadingBtnClickListener loadingBtnClickListener) {
		this.loadingBtnClickListener = loadingBtnClickListener;
	}



	@SuppressLint("InflateParams")
	@Override
	protected View getView(int position) {
		StateItemHolder holder = new StateItemHolder();
		View view = mInflater.inflate(R.layout.fragment_chengguozhanshi_list_item, null);
		holder.photo_iv = (JumpImageView) view
				.findViewById(R.id.photo_iv);
		holder.ask_title_tv = (TextView) view
				.findViewById(R.id.ask_title_tv);
		holder.ask_updatetime_tv = (TextView) view
				.findViewById(R.id.ask_updatetime_tv);
		holder.ask_num_tv = (TextView) view
				.findViewById(R.id.ask_num_tv);
		
		holder.loading_progressbar = (ProgressBar) view.findViewById(R.id.loading_progressbar);
		holder.loading_text = (TextView) view.findViewById(R.id.loading_text);
		// The loading text works as a retry button; a tap with no listener set does nothing.
		holder.loading_text.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(loadingBtnClickListener!=null){
					//进行重新加载数据操作
					loadingBtnClickListener.onLoadingBtnClick();
				}
			}
		});
		holder.content_container = (RelativeLayout) view.findViewById(R.id.content_container);
		holder.loading_container = (RelativeLayout) view.findViewById(R.id.loading_container);
		// The holder is stored as the view's tag so the fields found here can be filled without
		// further lookups.
		view.setTag(holder);
		return view;
	}

	@Override
	protected void fillView(StateItemHolder holder, ChengGuoListBean.PageData info,int position) {
		// itemType 0 shows the content container with title, number, client icon and time;
		// itemType 1 shows the loading container; any other value changes nothing.
		if(info.itemType == 0){
			holder.content_container.setVisibility(View.VISIBLE);
			holder.loading_container.setVisibility(View.GONE);
			holder.ask_title_tv.setText(info.getTitle());
			holder.ask_num_tv.setText("编号:"+info.getHarvestIdStr());
			holder.ask_num_tv.setCompoundDrawables(getClientIcon(info.getClient()), null, null, null);
			holder.ask_updatetime_tv.setText(info.getCreateTime());
			// The default background is set first and loadImage gets the same placeholder, so the
			// row never shows a stale image while the icon loads.
			holder.photo_iv.setImageResource(R.drawable.common_defalt_bg);
			loadImage(info.getIcon(), holder.photo_iv, R.drawable.common_defalt_bg);
		}else if(info.itemType == 1){
			holder.content_container.setVisibility(View.GONE);
			holder.loading_container.setVisibility(View.VISIBLE);
			
			// loadingState 1 hides the whole loading row. -1 shows only loadingText, which is the
			// tappable retry text. Any other state shows the spinner together with the text.
			if(info.loadingState==1){
				 holder.loading_container.setVisibility(View.GONE);
			}else if(info.loadingState==-1){
				holder.loading_progressbar.setVisibility(View.GONE);
				holder.loading_text.setVisibility(View.VISIBLE);
				holder.loading_text.setText(info.loadingText);
			}else{
				holder.loading_progressbar.setVisibility(View.VISIBLE);
				holder.loading_text.setVisibility(View.VISIBLE);
				holder.loading_text.setText(info.loadingText);
			}
		}
	} 

	  
	public interface OnLoadingBtnClickListener{
		public void onLoadingBtnClick();
	}
	
	
	

    class StateItemHolder{
    	JumpImageView photo_iv;
    	TextView ask_title_tv;
    	TextView ask_updatetime_tv;
    	TextView ask_num_tv;
    	
    	RelativeLayout content_container;
	    RelativeLayout loading_container;
	    ProgressBar loading_progressbar;
	    TextView loading_text;
	}
	
	
	public void setDisplyBottomLoadingBar(boolean isDisplyBottomLoadingBar){
		this.isDisplyBottomLoadingBar = isDisplyBottomLoadingBar;
	}
	
	@Override
	public boolean isEnabled(int position) {
		// With the flag on and 10 items, position 9 (the loading row) is disabled and positions 0
		// to 8 stay enabled.
		if(isDisplyBottomLoadingBar){
			if(position == mList.size()-1){
				return false;
			}else{
				return true;
			}
		}else{
			return true;
		}
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

}
