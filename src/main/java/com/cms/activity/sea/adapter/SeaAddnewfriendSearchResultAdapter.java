/*
 * Lists the results of a search for new friends. Rows come in two kinds taken from each item's
 * viewType: user rows (TYPE_ITEM) and a header row (TYPE_SEARCH) that shows the item's
 * description. A user row whose itemType is 1 instead acts as a loading footer; its text forwards
 * taps to an optional listener. getView builds a row and its holder, and fillView binds an item to
 * that holder. The add button starts SubmitAddFriendTask; on success the task flags the item,
 * redraws the list and broadcasts a refresh action. The progress dialog is kept in a field shared
 * by the task callbacks.
 */
package com.cms.activity.sea.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.sea.msgcenter.MsgSender;
import com.cms.activity.sea.request.BaseSeaAsyncTask;
import com.cms.activity.sea.request.SubmitAddFriendTask;
import com.cms.adapter.BaseAdapter;
import com.cms.base.BaseApplication;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.CircularImage;
import com.cms.common.Util;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.packet.model.SeaFriendUserInfo;

import java.util.Comparator;

public class SeaAddnewfriendSearchResultAdapter extends BaseAdapter<SeaFriendUserInfo, SeaAddnewfriendSearchResultAdapter.ItemHolder> {
	public static final int TYPE_ITEM = 0;
	public static final int TYPE_SEARCH = 1;
	
	public UserInfoImpl userInfo;
	
	private Context context;
	/**
	 * Two row kinds, so every item's viewType must be 0 or 1, as Android requires view types to
	 * lie below this count.
	 */
	private int viewTypeCount = 2;
	public SeaAddnewfriendSearchResultAdapter(Context context) {
		super(context);
		this.context = context;
		// The signed-in user's details are read once, when the adapter is created.
		userInfo = BaseApplication.getInstance().getSeaUserDetailInfoImpl();
	}
	
	public OnLoadingBtnClickListener getLoadingBtnClickListener() {
		return loadingBtnClickListener;
	}

	public void setLoadingBtnClickListener(
			OnLoadingBtnClickListener loadingBtnClickListener) {
		this.loadingBtnClickListener = loadingBtnClickListener;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
		return viewTypeCount;
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		// Some rows are disabled by isEnabled, so not all items are enabled.
		return false;
	}
	
	@Override
	public int getItemViewType(int position) {
		SeaFriendUserInfo info = this.getItem(position);
		// The type is stored on the data item rather than computed here.
		return info.viewType;
	}
	
	@Override
	public boolean isEnabled(int position) {
		// Loading rows, with itemType 1, cannot be clicked.
		return mList.get(position).itemType != 1;
	}
	
	@Override
	protected View getView(int position) {
		ItemHolder holder = new ItemHolder();
		View view = null;
		int viewtype = this.getItemViewType(position);
		// Any type other than TYPE_ITEM gets the header layout.
		if(viewtype == TYPE_ITEM ){
			view = this.mInflater.inflate(R.layout.sea_otherusers_searchresult_item, null);
			holder.iv_avator = (CircularImage) view.findViewById(R.id.iv_avator);
			holder.tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);
			holder.tv_user_phoneName = (TextView) view.findViewById(R.id.tv_user_phoneName);
			holder.add_user = (TextView) view.findViewById(R.id.add_user);
			holder.tv_state = (TextView) view.findViewById(R.id.tv_state);
			holder.tv_user_cynelin = (TextView) view.findViewById(R.id.tv_user_cynelin);
			holder.content_container =(RelativeLayout) view.findViewById(R.id.content_container);
			holder.content_container = (ViewGroup) view.findViewById(R.id.content_container);
			
			holder.loading_container = (ViewGroup) view.findViewById(R.id.loading_container);
			holder.loading_progressbar = (ProgressBar) view.findViewById(R.id.loading_progressbar);
			holder.loading_text = (TextView) view.findViewById(R.id.loading_text);
			holder.loading_text.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The listener is optional; taps are ignored until one is set.
					if(loadingBtnClickListener != null){
						loadingBtnClickListener.onLoadingBtnClick();
					}
				}
			});
		}else{
			view = this.mInflater.inflate(R.layout.sea_wlingusertotalcount_item, null);
			holder.searchTv = (TextView) view.findViewById(R.id.searchTv);
		}
		view.setTag(holder);
		return view;
	}
	
	private OnLoadingBtnClickListener loadingBtnClickListener;
	public static interface OnLoadingBtnClickListener{
		public void onLoadingBtnClick();
	}
	
	@Override
	protected void fillView(ItemHolder holder, final SeaFriendUserInfo info, final int position) {
		int viewType = this.getItemViewType(position);
		
		if(viewType == TYPE_SEARCH ){
			holder.searchTv.setText(info.description);
		}else{
			// A loading row hides the user content. With loadingState 1 the whole loading area is
			// hidden, with -1 only the text shows, and with any other value both the spinner and
			// the text show.
			if(info.itemType == 1){//loading item
				holder.content_container.setVisibility(View.GONE);
				holder.loading_container.setVisibility(View.VISIBLE);
				
				if(info.loadingState == 1){
					holder.loading_container.setVisibility(View.GONE);
				}else if(info.loadingState == -1){
					holder.loading_progressbar.setVisibility(View.GONE);
					holder.loading_text.setVisibility(View.VISIBLE);
					
					holder.loading_text.setText(info.loadingText);
				}else{
					holder.loading_progressbar.setVisibility(View.VISIBLE);
					holder.loading_text.setVisibility(View.VISIBLE);
					
					holder.loading_text.setText(info.loadingText);
				}
			}else{
				holder.content_container.setVisibility(View.VISIBLE);
				holder.loading_container.setVisibility(View.GONE);
				
				// The sex-based default head is set first, so a user with no avatar still shows an
				// image; a non-empty avatar is then loaded over it.
				holder.iv_avator.setImageResource(this.getHeadResId(info.sex));
				if(!Util.isNullOrEmpty(info.avatar)){
					loadUserImageHeader(info.avatar, holder.iv_avator,info.sex);
				}
				
				// The real name is shown when set; otherwise the username is shown.
				holder.tv_user_name.setText(Util.isNullOrEmpty(info.realname)?info.username:info.realname);
				holder.tv_state.setVisibility(View.GONE);
				if (!Util.isNullOrEmpty(info.username)) {
					
					int n=info.username.indexOf("@");
					if(n!= -1){
						StringBuffer sb = new StringBuffer();
						char[] ns = info.username.toCharArray();
						int z =0;
						if (ns != null) {
							for (int i = 0; i < ns.length; i++) {
								char m = ns[i];
								if(i<n){
									sb.append(m);
								}else{
									if(z<=3){
										sb.append("*");
									}else{
										sb.append(m);
									}
									z+=1;
								}
							}
						}
						holder.tv_user_phoneName.setText("微令号:"+sb.toString());
					}else{
						// Without an '@', the first five characters are kept, the next five are
						// starred and the rest are kept. For example, "abcdefghijkl" shows as
						// "abcde*****kl", and a username of five characters or fewer is shown in
						// full.
						StringBuffer sb = new StringBuffer();
						char[] ns = info.username.toCharArray();
						int z =0;
						if (ns != null) {
							for (int i = 0; i < ns.length; i++) {
								char m = ns[i];
								if(i<5){
									sb.append(m);
								}else{
									if(z<5){
										sb.append("*");
									}else{
										sb.append(m);
									}
									z+=1;
								}
							}
						}
						holder.tv_user_phoneName.setText("微令号:"+sb.toString());
					}
				} else {
					holder.tv_user_phoneName.setText("");
				}
				
				
				// The button is reset to its add state on every bind, then switched to the waiting
				// state when isPressAddBtn is 1. This way its look always follows the item's data.
				holder.add_user.setText("添加");
				holder.add_user.setBackgroundResource(R.drawable.sea_button_selector_blue2);
				holder.add_user.setTextColor(context.getResources().getColor(R.color.white));
				holder.add_user.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						submitAddPhoneFriend(info,position);
					}
				});
				if(info.isPressAddBtn == 1){
					holder.add_user.setText("等待验证");
					holder.add_user.setBackgroundResource(0);
					holder.add_user.setTextColor(context.getResources().getColor(R.color.subtitle));
					// Removing the listener stops a second request for a user already asked.
					holder.add_user.setOnClickListener(null);
				}
				
			}
			
		}
		
		
	}
	
	/**
	 * Kept in a field so the task's onPre, onSuccess and onFail callbacks all reach the same
	 * dialog.
	 */
	private CProgressDialog dialog;
	
	private SubmitAddFriendTask submitAddFriendTask;
	/**
	 * Each tap builds a new task, replacing the field. onPre shows the dialog; success sets
	 * isPressAddBtn on the same item object, so the next bind shows the waiting state, then
	 * broadcasts a refresh action and shows a toast. Failure dismisses the dialog and shows the
	 * server's message.
	 */
	private void submitAddPhoneFriend(final SeaFriendUserInfo info,final int position) {
		submitAddFriendTask = new SubmitAddFriendTask(mContext,
				new BaseSeaAsyncTask.OnRequestEvent<Boolean>() {
					@Override
					public void onSuccess(Boolean result) {
						if(dialog != null)dialog.dismiss();
						//成功之后,更新状态为1:等待处理
						info.isPressAddBtn = 1;
						SeaAddnewfriendSearchResultAdapter.this.notifyDataSetChanged();
						new MsgSender<String>(mContext, "OK").send("com.cms.activity.sea.ACTION_REFRESH_NEWFREIEND");
						Toast.makeText(mContext, "发送申请成功", Toast.LENGTH_SHORT).show();
					}
					@Override
					public void onFail(int errorCode, String errorMsg) {
						if(dialog != null)dialog.dismiss();
						Toast.makeText(mContext, errorMsg,
								Toast.LENGTH_SHORT).show();
					}
					@Override
					public void onPre() {
						dialog = new CProgressDialog(mContext);
						dialog.setMsg("正在提交申请...");
						dialog.show();
					}
				});
		
		// The source and friend id are set before request() is called.
		submitAddFriendTask.setSource("其他微令用户");
		submitAddFriendTask.setFriendUserId(info.userid);
		submitAddFriendTask.request();
	}
	
	/**
	 * Orders results in ascending order by pinyin name, using the pinyin's own compareTo.
	 */
	public static class PhoneBookNameComparator implements Comparator<SeaFriendUserInfo> {
		@Override
		public int compare(SeaFriendUserInfo lhs, SeaFriendUserInfo rhs) {
			
			// Items count as equal when either one is null or either pinyin is null.
			if (lhs != null && rhs != null && lhs.getFriendNamePinYin() != null && rhs.getFriendNamePinYin() != null) {
				return lhs.getFriendNamePinYin().compareTo(rhs.getFriendNamePinYin());
			}
			return 0;
		}
	}
	
	/**
	 * Carries the views of both layouts; only the set for the row's type is filled, and the others
	 * stay null.
	 */
	class ItemHolder {
		CircularImage iv_avator; 
		TextView tv_user_name; 
		TextView tv_user_phoneName; 
		TextView add_user;
		TextView tv_state; 
		TextView tv_user_cynelin;
		TextView searchTv;
		
		ViewGroup content_container;
		ViewGroup loading_container;
		ProgressBar loading_progressbar;
		TextView loading_text;
	}

}
