/*
 * Renders a mixed list of SeaFirendInfoImpl items in one of three layouts, chosen by each item's
 * own viewType: 0 is a row that echoes the search keyword and fires the OnSearchAccount callback
 * when tapped, 2 is a contact row with avatar and names, and 3 is a friend-request row driven by
 * the item's SeaFriendSysmsgInfo. getView inflates the layout through SearchNewFriendViewType and
 * tags it with an ItemHolder holding the widgets that layout has, and fillView writes the item's
 * data into that holder. For type 3 rows the action button depends on the system message text and
 * on whether the current user sent the request. Accepting or adding runs a request task that
 * shares one progress dialog and, on success, changes the message object and redraws the list.
 */
package com.cms.activity.sea.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.sea.SeaFriendDetailActivity;
import com.cms.activity.sea.msgcenter.MsgSender;
import com.cms.activity.sea.request.BaseSeaAsyncTask;
import com.cms.activity.sea.request.SeaDeleteNewFriendTask;
import com.cms.activity.sea.request.SubmitAddPhoneFriendTask;
import com.cms.activity.sea.request.SubmitAgreeFriendTask;
import com.cms.adapter.BaseAdapter;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.CircularImage;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.ISeaFriendsProvider;
import com.cms.db.model.SeaFirendInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.SeaFriendSysmsgInfo;

/**
 * 人脉适配
 */
public class SeaSearchNewFriendsAdapter extends BaseAdapter<SeaFirendInfoImpl, SeaSearchNewFriendsAdapter.ItemHolder> {

	/**
	 * Used for dialogs, toasts and starting the detail screen; the type 3 row click casts it to
	 * Activity, so it must be an Activity there.
	 */
	private Context context;
	/**
	 * Shown in the type 0 row, so set it before the list is redrawn.
	 */
	private String  keyword;
	private BaseViewTypes newFirendViewType;
	/**
	 * The type 0 click listener calls this without a null check, so setOnSearchAccount must run
	 * before such a row can be tapped.
	 */
	OnSearchAccount	onSearchAccount;
	/**
	 * Read once at construction and compared with request sender and receiver ids to tell which
	 * side of a request is the other user.
	 */
	private int     iUserId;
	/**
	 * Shared by both request methods; each onPre replaces it, so only the latest request's dialog
	 * is kept here.
	 */
	private CProgressDialog	dialog;
	private  SubmitAddPhoneFriendTask submitAddPhoneFriendTask;
	private  SubmitAgreeFriendTask submitAgreeFriendTask;
	public SeaSearchNewFriendsAdapter(Context context) {
		super(context);
		this.context = context;
		// Supplies both the inflated views and the view type count, so the type numbers used below
		// must match its layouts.
		newFirendViewType = new SearchNewFriendViewType(context);
		iUserId = XmppManager.getInstance().getUserId();
	}
	public interface OnSearchAccount{
    	void searchWAccount();
    }
	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	@Override
	public long getItemId(int position) {
		// Ids come from the friend id, not the position, so two items with the same friend id
		// share an id.
		return super.getItem(position).getFriendid();
	}
	
	@Override
	public int getItemViewType(int position) {
		SeaFirendInfoImpl item = getItem(position);
		// The layout is stored on the item itself; a value other than 0, 2 or 3 gets a view whose
		// holder stays empty.
		return item.viewType;
	}
	
	@Override
	public int getViewTypeCount() {
		return newFirendViewType.getCount();
	}
	
	@Override
	protected View getView(int position) {
		int viewType = getItemViewType(position);
		View view = newFirendViewType.getView(viewType);
		ItemHolder holder = new ItemHolder();
		// Only type 0 rows get a click listener at creation; type 3 listeners are set on every
		// fill because they capture per-item data.
		if (viewType == 0) {
			holder.phone_num_tv = (TextView) view.findViewById(R.id.phone_num_tv);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onSearchAccount.searchWAccount();
				}
			});
		} else if (viewType == 2) {//带头像微令号  联系人
			holder.iv_avator = (CircularImage) view.findViewById(R.id.iv_avator);
			holder.tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);
			holder.tv_user_phoneName = (TextView) view.findViewById(R.id.tv_user_phoneName);
			holder.add_user = (TextView) view.findViewById(R.id.add_user);
		} else if (viewType == 3) {//新的朋友
			holder.iv_avator = (CircularImage) view.findViewById(R.id.iv_avator);
			holder.tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);
			holder.tv_user_phoneName = (TextView) view.findViewById(R.id.tv_user_phoneName);
			holder.add_user = (TextView) view.findViewById(R.id.add_user);
			holder.tv_user_cynelin = (TextView) view.findViewById(R.id.tv_user_cynelin);

		}
		// The holder is kept as the view's tag so later fills can reuse the looked-up widgets.
		view.setTag(holder);
		return view;
	}
	
	@Override
	protected void fillView(ItemHolder holder, SeaFirendInfoImpl info, final int position) {
		int viewType = getItemViewType(position);
		if (viewType == 0) {
			holder.phone_num_tv.setText(keyword);
		} else if (viewType == 2) {//查询联系人
			// The sex-based default head is set first so a reused view never keeps an older avatar
			// while the remote image loads or when there is none.
			holder.iv_avator.setImageResource(getHeadResId(info.getSex()));
			if (!Util.isNullOrEmpty(info.getAvatar())) {
				loadUserImageHeader2(info.getAvatar(), holder.iv_avator,info.getSex());
			}	
			// Falls back to the user name when the real name is null or empty.
			holder.tv_user_name.setText(Util.isNullOrEmpty(info.getFriendrealname()) ? info.getFriendusername():info.getFriendrealname());
			holder.tv_user_phoneName.setText(Util.isNullOrEmpty(info.getFriendusername()) ? "无":info.getFriendusername());
		} else if (viewType == 3) {
			final SeaFriendSysmsgInfo sinfo = info.seafriendSysmsgInfo;
			((View)holder.iv_avator.getParent()).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The other party is the receiver unless the receiver is the current user; for
					// example, with iUserId 5, receiver 5 and sender 9, the friend id becomes 9.
					int friendUserid = sinfo.getReceiveuserid();
					if (iUserId == friendUserid) {
						friendUserid = sinfo.getSenduserid();
					}
					//已添加的好友打开详情页
					ISeaFriendsProvider provider = DBHelper.getInstance().getProvider(ISeaFriendsProvider.class);
					SeaFirendInfoImpl seaFirendInfoImpl = provider.getSeaFirendInfoImplBy(friendUserid);
					// The detail screen opens only when the friend is in the local database and
					// the request reads "已添加"; otherwise the tap does nothing.
					if (seaFirendInfoImpl != null && sinfo.getSystemmessage() != null &&  sinfo.getSystemmessage().equals("已添加")) {
						seaFirendInfoImpl.isyYourFriendUser = 1;
						seaFirendInfoImpl.isCanFinishAlbumActivity = true;
						seaFirendInfoImpl.setAvatar(seaFirendInfoImpl.getAvatar());
		            	seaFirendInfoImpl.setSex(seaFirendInfoImpl.getSex());
		            	seaFirendInfoImpl.setFriendusername(seaFirendInfoImpl.getFriendusername());
		            	// Of these setters only the friend user id gets a new value; the others
		            	// write back what the object already holds.
		            	seaFirendInfoImpl.setFrienduserid(friendUserid);
		            	seaFirendInfoImpl.setFriendrealname(seaFirendInfoImpl.getFriendrealname());
						Intent intent = new Intent();
						intent.setClass(context, SeaFriendDetailActivity.class);
						intent.putExtra("seaFirendInfoImpl", seaFirendInfoImpl);
						intent.putExtra("friendSource", "搜索手机号");
						context.startActivity(intent);
						((Activity)context).overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
					}
				}
			});
			((View)holder.iv_avator.getParent()).setOnLongClickListener(null);
			String sysmsg = sinfo.getSystemmessage();
			if (!Util.isNullOrEmpty(sysmsg) && !sysmsg.equals("添加")) {
				((View)holder.iv_avator.getParent()).setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						AlertDialog.Builder dialog = new AlertDialog.Builder(context);
				        dialog.setMessage("确定删除吗");
				        dialog.setPositiveButton("确定",
				                new DialogInterface.OnClickListener() {
				                    @Override
				                    public void onClick(DialogInterface dialog,
				                            int which) {
				                    	// The delete request is started and the row is removed
				                    	// from the list at once, without waiting for the task's
				                    	// result; position is the one captured when the row was
				                    	// filled.
				                    	SeaDeleteNewFriendTask seaDeleteNewFriendTask = new SeaDeleteNewFriendTask(); 
				    					seaDeleteNewFriendTask.setDelsystemmessageid(sinfo.getId());
				    					seaDeleteNewFriendTask.execute();
				    					remove(position);
				    					SeaSearchNewFriendsAdapter.this.notifyDataSetChanged();
				                    }
				                });
				        dialog.setNegativeButton("取消",
		                new DialogInterface.OnClickListener() {
		                    @Override
		                    public void onClick(DialogInterface dialog,
		                            int which) {
		                    	dialog.dismiss();
		                    }
		                });
		                dialog.create().show();	
						return true;
					}
				});
			}
			holder.iv_avator.setImageResource(getHeadResId(sinfo.sex));
			if (!Util.isNullOrEmpty(sinfo.avatar)) {
				loadUserImageHeader2(sinfo.avatar, holder.iv_avator, sinfo.sex);
			}
			// Prefers the phone contact name; both branches show the display name on the second
			// line.
			if (!Util.isNullOrEmpty(sinfo.phoneUserName)) {
				holder.tv_user_name.setText(sinfo.phoneUserName);
				holder.tv_user_phoneName.setText("微令:"+sinfo.getDisplayName());
			} else {
				holder.tv_user_name.setText(sinfo.getFriendrealusername());
				holder.tv_user_phoneName.setText("微令:"+sinfo.getDisplayName());
			}	
		    // Each fill starts from the green "接受" state, and the checks below override it; a
		    // request with an empty message sent by someone else keeps it.
		    holder.add_user.setBackgroundResource(R.drawable.sea_button_selector_green2);
		    holder.add_user.setTextColor(context.getResources().getColor(R.color.white));
			holder.add_user.setText("接受");
		    holder.add_user.setOnClickListener(new View.OnClickListener() {
		    	@Override
		    	public void onClick(View v) {
		    		submitAgreeFriend(sinfo, position);
		    	}
			});
			String systemmsg = sinfo.getSystemmessage();
			if (Util.isNullOrEmpty(systemmsg)) {
				// An empty message on a request the current user sent means it is pending, so the
				// button turns into plain "等待验证" text with no action.
				if (iUserId == sinfo.getSenduserid()) {
					holder.add_user.setText("等待验证");
					holder.add_user.setBackgroundResource(0);
					holder.add_user.setTextColor(context.getResources().getColor(R.color.subtitle));
					holder.add_user.setOnClickListener(null);
				}
			}else if("添加".equals(systemmsg)){
				holder.add_user.setText("添加");
				holder.add_user.setBackgroundResource(R.drawable.sea_button_selector_blue2);
				holder.add_user.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						submitAddPhoneFriend(sinfo, position);
					}
				});
		    }else{
				// Any other message, such as "已添加", is shown as plain status text with no action.
				holder.add_user.setText(systemmsg);
				holder.add_user.setBackgroundResource(0);
				holder.add_user.setTextColor(context.getResources().getColor(R.color.subtitle));
				holder.add_user.setOnClickListener(null);
			}
		}
	}

	/**
	 * 同意好友
	 * @param info
	 * @param position
	 */
	private void submitAgreeFriend(final SeaFriendSysmsgInfo info, final int position){ 
		submitAgreeFriendTask = new SubmitAgreeFriendTask(context, new BaseSeaAsyncTask.OnRequestEvent<Boolean>() {
			@Override
			public void onPre() {
				// onPre opens the progress dialog that both onSuccess and onFail close.
				dialog = new CProgressDialog(context);
				dialog.setMsg("正在提交...");
				dialog.show();
			}
			@Override
			public void onSuccess(Boolean result) {
				if (dialog != null) {
					dialog.dismiss();
				}
				// Setting "已添加" makes the row redraw as status text and lets a row tap open the
				// detail screen.
				info.setSystemmessage("已添加");				
				notifyDataSetChanged();
				SeaFirendInfoImpl seaFirendInfoImpl = new SeaFirendInfoImpl();
				seaFirendInfoImpl.isRefresh = true;
        		// Asks the phone book list to refresh by sending a fresh item flagged isRefresh
        		// with this action string.
        		new MsgSender<>(context, seaFirendInfoImpl).send("com.cms.activity.sea.fragment.SeaPhoneBookFragment.ACTION_LIST_REFRESH");
				Toast.makeText(context, "提交成功", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onFail(int errorCode, String errorMsg) {
				if (dialog != null) {
					dialog.dismiss();
				}
				Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
			}
		});
		submitAgreeFriendTask.setSystemmessageid(info.getId());
		// The request sender is the one being accepted, so the sender id becomes the friend id.
		submitAgreeFriendTask.setFrienduserid(info.getSenduserid());
		submitAgreeFriendTask.request();
	}
	
	/**
	 * 加通讯录好友
	 * @param info
	 * @param position
	 */
	private void submitAddPhoneFriend(final SeaFriendSysmsgInfo info, final int position){
		submitAddPhoneFriendTask = new SubmitAddPhoneFriendTask(context,new BaseSeaAsyncTask.OnRequestEvent<Boolean>() {
			@Override
			public void onPre() {
				dialog = new CProgressDialog(context);
				dialog.setMsg("正在发送申请...");
				dialog.show();
			}
			@Override
			public void onSuccess(Boolean result) {
				if (dialog != null) {
					dialog.dismiss();
				}
				// After a successful request the current user becomes the sender and the message
				// is cleared, so the next fill matches the empty-message, own-request case and
				// shows "等待验证".
				info.setSenduserid(iUserId);
				info.setSystemmessage("");
				notifyDataSetChanged();
				Toast.makeText(context, "申请发送成功!", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onFail(int errorCode, String errorMsg) {
				if (dialog != null) {
					dialog.dismiss();
				}
				Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
			}
		});
		// The source label matches the one passed to the detail screen, and the account is the
		// contact's user name.
		submitAddPhoneFriendTask.setSource("搜索手机号");	
		submitAddPhoneFriendTask.setAccount(info.friendusername);
		submitAddPhoneFriendTask.request();
	}
	
	

	public void setOnSearchAccount(OnSearchAccount onSearchAccount) {
		this.onSearchAccount = onSearchAccount;
	}

	/**
	 * Which widgets are filled depends on the view type: type 0 sets only phone_num_tv, types 2
	 * and 3 set the avatar, names and button, and only type 3 sets tv_user_cynelin.
	 */
	class ItemHolder {
		RelativeLayout search_rl;
        TextView phone_num_tv;
		
		TextView tv_user_cynelin;
		CircularImage iv_avator;
		TextView tv_user_name;
		TextView tv_user_phoneName;
		TextView add_user;
		
    }
}
