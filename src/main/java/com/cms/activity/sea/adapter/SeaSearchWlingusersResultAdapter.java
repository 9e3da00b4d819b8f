/*
 * Lists other users returned by a user search and mixes two row kinds, chosen per item by its
 * viewType field: user rows (TYPE_ITEM) and a total-count row (TYPE_SEARCH) that only shows a
 * description. A user row whose itemType is 1 is instead a loading footer whose look comes from
 * loadingState, and tapping its text forwards to the registered OnLoadingBtnClickListener. Real
 * user rows show a masked account name and an add button. Pressing that button runs
 * SubmitAddFriendTask, and on success the item is flagged so the button becomes a waiting label
 * after the refresh.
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

/** 
 * @ClassName: SeaSearchWlingusersResultAdapter 
 * @Description: 搜索其他微令用户
 */
public class SeaSearchWlingusersResultAdapter extends BaseAdapter<SeaFriendUserInfo, SeaSearchWlingusersResultAdapter.ItemHolder> {
	public static final int TYPE_ITEM = 0;
	public static final int TYPE_SEARCH = 1;

	/**
	 * Every item's viewType must be 0 or 1, since the list framework requires each reported type
	 * to be below this count.
	 */
	private int viewTypeCount = 2;
	
	/**
	 * Captured from the application singleton when the adapter is built.
	 */
	public UserInfoImpl userInfo;
	
	private Context context;
	
	public SeaSearchWlingusersResultAdapter(Context context) {
		super(context);
		this.context = context;
		userInfo = BaseApplication.getInstance().getSeaUserDetailInfoImpl();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return viewTypeCount;
	}

	/*
	 * 用户条目：0；搜索总数：1
	 */
	@Override
	public int getItemViewType(int position) {
		// The type is read from the item itself, so each item's viewType must be set before the
		// list is shown.
		SeaFriendUserInfo info = getItem(position);
		return info.viewType;
	}

	@Override
	protected View getView(int position) {
		ItemHolder holder = new ItemHolder();
		View view = null;
		int viewtype = getItemViewType(position);
		if (viewtype == TYPE_ITEM) {
			view = mInflater.inflate(
					R.layout.sea_otherusers_searchresult_item, null);
			holder.iv_avator = (CircularImage) view.findViewById(R.id.iv_avator);
			holder.tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);
			holder.tv_user_phoneName = (TextView) view.findViewById(R.id.tv_user_phoneName);
			holder.add_user = (TextView) view.findViewById(R.id.add_user);
			holder.tv_state = (TextView) view.findViewById(R.id.tv_state);
			holder.tv_user_cynelin = (TextView) view.findViewById(R.id.tv_user_cynelin);
			holder.content_container = (RelativeLayout) view
					.findViewById(R.id.content_container);

			holder.content_container = (ViewGroup) view
					.findViewById(R.id.content_container);
			holder.loading_container = (ViewGroup) view
					.findViewById(R.id.loading_container);
			holder.loading_progressbar = (ProgressBar) view
					.findViewById(R.id.loading_progressbar);
			holder.loading_text = (TextView) view
					.findViewById(R.id.loading_text);
			// The listener is attached once per inflated row and reads the field at click time, so
			// a listener registered later still receives the tap.
			holder.loading_text.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (loadingBtnClickListener != null) {
						loadingBtnClickListener.onLoadingBtnClick();
					}
				}
			});

		} else{
			// Any type other than TYPE_ITEM lands here, so only searchTv is bound for it.
			view = mInflater.inflate(
					R.layout.sea_wlingusertotalcount_item, null);
			holder.searchTv = (TextView) view
					.findViewById(R.id.searchTv);
		}
		view.setTag(holder);
		return view;
	}

	@Override
	protected void fillView(ItemHolder holder, final SeaFriendUserInfo info, final int position) {
		if (getItemViewType(position) == TYPE_SEARCH) {
			holder.searchTv.setText(info.description);
		} else{
			// itemType 1 marks the loading footer: the content area is hidden and the footer is
			// shown first, so the branches below only have to adjust it. loadingState 1 hides the
			// footer entirely, -1 shows only the text, and any other value shows both the spinner
			// and the text.
			if(info.itemType == 1){
				holder.content_container.setVisibility(View.GONE);
				holder.loading_container.setVisibility(View.VISIBLE);
				if (info.loadingState==1) {
					holder.loading_container.setVisibility(View.GONE);
				}
				else if (info.loadingState==-1) {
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
				// The sex-based default head is set first, so the avatar shows something even when
				// the avatar field is empty.
				holder.iv_avator.setImageResource(getHeadResId(info.sex));
				if (!Util.isNullOrEmpty(info.avatar)) {
					loadUserImageHeader(info.avatar, holder.iv_avator, info.sex);
				}
				// Falls back to username when realname is null or empty.
				holder.tv_user_name.setText(Util.isNullOrEmpty(info.realname)?info.username:info.realname);
				holder.tv_state.setVisibility(View.GONE);
				if(!Util.isNullOrEmpty(info.username)){
					// With an '@', everything before it is kept, the next four characters starting
					// with the '@' itself become '*', and the rest are kept. For example,
					// "ab@cdefg" gives "ab****fg".
					int n = info.username.indexOf("@");
					if (n != -1) {
						StringBuffer sb = new StringBuffer();
						char[] ns = info.username.toCharArray();
						if (ns != null) {
							int z = 0;
							for (int i = 0; i < ns.length; i++) {
								char m = ns[i];
								if (i < n) {
									sb.append(m);
								} else {
									if (z <= 3) {
										sb.append("*");
									} else {
										sb.append(m);
									}
									z++;
								}
							}
						}
						holder.tv_user_phoneName.setText("微令号:" + sb.toString());
					}else {
						// Without an '@', the first five characters are kept, the next five are
						// masked and the rest are kept. For example, "12345678901" gives
						// "12345*****1", and a name of five or fewer characters shows unmasked.
						StringBuffer sb = new StringBuffer();
						char[] ns = info.username.toCharArray();
						if (ns != null) {
							int z = 0;
							for (int i = 0; i < ns.length; i++) {
								char m = ns[i];
								if (i < 5) {
									sb.append(m);
								} else {
									if (z < 5) {
										sb.append("*");
									} else {
										sb.append(m);
									}
									z++;
								}
							}
						}
						holder.tv_user_phoneName.setText("微令号:" + sb.toString());
					}
				}else{
					holder.tv_user_phoneName.setText("");
				}
				// The button is reset to its active look on every fill, before the pressed check
				// below, so a look set by an earlier fill of this view does not carry over.
				holder.add_user.setText("添加");
				holder.add_user.setBackgroundResource(R.drawable.sea_button_selector_blue2);
				holder.add_user.setTextColor(context.getResources().getColor(R.color.white));
				holder.add_user.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						submitAddPhoneFriend(info,position);
					}
				});
				//判断是否已经发送过请求
				if(info.isPressAddBtn == 1){
					// Overrides the active setup above: the background is removed and the click
					// listener cleared, so this row cannot send the request again.
					holder.add_user.setText("等待验证");
					holder.add_user.setBackgroundResource(0);
					holder.add_user.setTextColor(context.getResources().getColor(R.color.subtitle));
					holder.add_user.setOnClickListener(null);
				}
				
			}
		}
	}
	class ItemHolder {
		CircularImage iv_avator; 
		TextView tv_user_name;
		TextView tv_user_phoneName;
		TextView add_user;
		TextView tv_state;
		TextView tv_user_cynelin;
		ViewGroup content_container;
		ViewGroup loading_container;
		ProgressBar loading_progressbar;
		TextView loading_text;
		
		TextView searchTv;
	}


	private OnLoadingBtnClickListener loadingBtnClickListener;

	public OnLoadingBtnClickListener getLoadingBtnClickListener() {
		return loadingBtnClickListener;
	}

	public void setLoadingBtnClickListener(OnLoadingBtnClickListener listener) {
		this.loadingBtnClickListener = listener;
	}

	public interface OnLoadingBtnClickListener {
		public void onLoadingBtnClick();
	}
	
	private SubmitAddFriendTask submitAddFriendTask;
	private CProgressDialog dialog;
	
	/**
	 * 发送添加好友请求
	 */
	private void submitAddPhoneFriend(final SeaFriendUserInfo info,final int position){
		// dialog is a shared field: onPre creates it and either callback dismisses it, so a second
		// request started before the first finishes replaces the field.
		submitAddFriendTask = new SubmitAddFriendTask(mContext, new BaseSeaAsyncTask.OnRequestEvent<Boolean>() {
			@Override
			public void onSuccess(Boolean t) {
				if(null != dialog){
					dialog.dismiss();
				}
				// The flag is stored on the item itself so the waiting label survives redraws;
				// notifyDataSetChanged makes fillView apply it.
				info.isPressAddBtn = 1;
				notifyDataSetChanged();
				//向消息中心发一条消息
				new MsgSender<String>(mContext, "OK").send("com.cms.activity.sea.ACTION_REFRESH_NEWFREIEND");
				Toast.makeText(mContext, "发送申请成功", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFail(int errorCode, String errorMsg) {
				if(null != dialog){
					dialog.dismiss();
				}
				Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onPre() {
				dialog = new CProgressDialog(mContext);
				dialog.setMsg("正在提交申请...");
				dialog.show();
			}
		});
		// The source tag, the friend id and the callbacks are all set before request() starts the
		// task.
		submitAddFriendTask.setSource("其他微令用户");//来源
		submitAddFriendTask.setFriendUserId(info.userid);
		submitAddFriendTask.request();
	}
	
	/**
	 * 排序类
	 *
	 */
	public static class PhoneBookNameComparator implements Comparator<SeaFriendUserInfo> {
		@Override
		public int compare(SeaFriendUserInfo gc, SeaFriendUserInfo another) {
			// Sorts by getFriendNamePinYin. A null argument compares as equal; null pinyin sorts
			// after non-null pinyin.
			int ret = 0;
			if(gc == null || another == null){
				return ret;
			}
			
			if(gc.getFriendNamePinYin() != null){
				if(another.getFriendNamePinYin() == null){
					return -1;
				}
				return gc.getFriendNamePinYin().compareTo(another.getFriendNamePinYin());
			}
			return another.getFriendNamePinYin() == null ? ret : 1;
		}
	}
	
	@Override
	public boolean isEnabled(int position) {
		// Loading-footer rows are disabled as list items, while their text view still takes clicks
		// through its own listener.
		return mList.get(position).itemType!=1;
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes the list consult isEnabled for each position.
		return false;
	}
}
