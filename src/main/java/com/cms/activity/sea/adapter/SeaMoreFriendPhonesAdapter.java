/*
 * Lists phone contacts, each with an action button whose label and handler depend on the contact's
 * friend state. fillView chooses between add, added, awaiting verification and accept. The add and
 * accept handlers start SubmitAddPhoneFriendTask or SubmitAgreeFriendTask, and both tasks share
 * one progress dialog field. On success each handler updates the contact's flags and calls
 * notifyDataSetChanged, so the next fillView shows the new state.
 */
package com.cms.activity.sea.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.sea.msgcenter.MsgSender;
import com.cms.activity.sea.request.BaseSeaAsyncTask;
import com.cms.activity.sea.request.SubmitAddPhoneFriendTask;
import com.cms.activity.sea.request.SubmitAgreeFriendTask;
import com.cms.adapter.BaseAdapter;
import com.cms.base.widget.CProgressDialog;
import com.cms.db.model.SeaFirendInfoImpl;
import com.cms.xmpp.packet.model.SeaFriendAddressInfo;

/**
 * 手机联系人好友列表适配器
 *
 */
public class SeaMoreFriendPhonesAdapter extends BaseAdapter<SeaFriendAddressInfo, SeaMoreFriendPhonesAdapter.ItemHolder> {

	private Context context;
	
	 /**
	  * Created in each task's onPre and dismissed on success or failure; both tasks use this one
	  * field.
	  */
	 private CProgressDialog dialog;
	 private SubmitAddPhoneFriendTask submitAddPhoneFriendTask;
	 private SubmitAgreeFriendTask submitAgreeFriendTask;
	
	public SeaMoreFriendPhonesAdapter(Context context) {
		super(context);
		this.context = context;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	protected View getView(int position) {
		ItemHolder holder = new ItemHolder();
		View view = mInflater.inflate(R.layout.sea_more_firendphones_item, null);
		holder.tv_user_name=(TextView) view.findViewById(R.id.tv_user_name);
		holder.tv_user_phoneName=(TextView) view.findViewById(R.id.tv_user_phoneName);
		holder.add_user = (TextView) view.findViewById(R.id.add_user);
		view.setTag(holder);
		return view;
	}

	@Override
	protected void fillView(ItemHolder holder, final SeaFriendAddressInfo info, final int position) {
		holder.tv_user_phoneName.setText(info.phone);
		
		// Resets the button to the blue add state first, so the branches below only need to
		// override it. A contact with userid 0 and isPressAddBtn 0 keeps this state whatever its
		// other flags are.
		holder.add_user.setText("添加");
		holder.add_user.setBackgroundResource(R.drawable.sea_button_selector_blue2);
		holder.add_user.setTextColor(context.getResources().getColor(R.color.white));
		holder.add_user.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submitAddPhoneFriend(info,position);
			}
		});
	
		
		// Example: userid 5, isfriends 0, iscanadd 2 reaches the last branch and shows a green
		// accept button. The same contact with isPressAddBtn 1 shows awaiting verification
		// instead, and isfriends 1 takes precedence over both.
		if(info.userid>0||info.isPressAddBtn==1){
			if(info.isfriends==1){
				holder.add_user.setText("已添加");
				holder.add_user.setBackgroundResource(0);
				holder.add_user.setTextColor(context.getResources().getColor(R.color.subtitle));
				holder.add_user.setOnClickListener(null);
			}else{
				if(info.iscanadd == 0 || info.isPressAddBtn==1){// 0等待验证
					holder.add_user.setText("等待验证");
					holder.add_user.setBackgroundResource(0);
					holder.add_user.setTextColor(context.getResources().getColor(R.color.subtitle));
					holder.add_user.setOnClickListener(null);
					
				}else if(info.iscanadd == 1){// 1 添加				
					//无操作
				}else {//2 接受
					holder.add_user.setBackgroundResource(R.drawable.sea_button_selector_green2);
					holder.add_user.setTextColor(context.getResources().getColor(R.color.white));
					holder.add_user.setText("接受");
					holder.add_user.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							//接受
							submitAgreeFriend(info,position);								
						}
					});
				}
			} 
		}
		
	}
	
	private void submitAgreeFriend(final SeaFriendAddressInfo info, final int position) {
		//修改状态
		submitAgreeFriendTask = new SubmitAgreeFriendTask(context,new BaseSeaAsyncTask.OnRequestEvent<Boolean>(){

			@Override
			public void onSuccess(Boolean result) {
				if(dialog!=null)dialog.dismiss();
				// Marking the contact as a friend makes the next fillView show the added state
				// with no click handler.
				info.isfriends=1;
				notifyDataSetChanged();
				
				//刷新好友列表消息
				SeaFirendInfoImpl seaFirendInfoImpl = new SeaFirendInfoImpl();
				seaFirendInfoImpl.isRefresh=true;
				// Broadcasts a SeaFirendInfoImpl with isRefresh set under the phone book refresh
				// action, so a receiver for that action can reload the friend list.
				MsgSender<SeaFirendInfoImpl> msg=new MsgSender<SeaFirendInfoImpl>(context,seaFirendInfoImpl);
				//发送好友列表刷新指令
				msg.send("com.cms.activity.sea.fragment.SeaPhoneBookFragment.ACTION_LIST_REFRESH");
				
				Toast.makeText(context, "提交成功", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFail(int error, String msg) {
				if(dialog!=null)dialog.dismiss();
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onPre() {
				dialog = new CProgressDialog(context);
		  		dialog.setMsg("正在提交...");
		  		dialog.show();
			}});
		// The request carries the contact's iscanadd value as the system message id and its userid
		// as the friend user id.
		submitAgreeFriendTask.setSystemmessageid(info.iscanadd);
		submitAgreeFriendTask.setFrienduserid(info.userid);
		
		submitAgreeFriendTask.request();
	}

	private void submitAddPhoneFriend(final SeaFriendAddressInfo info, final int position) {
		submitAddPhoneFriendTask = new SubmitAddPhoneFriendTask(context,new BaseSeaAsyncTask.OnRequestEvent<Boolean>() {

			@Override
			public void onSuccess(Boolean result) {
				if(dialog!=null){
					dialog.dismiss();
				}
				// Setting isPressAddBtn makes fillView show awaiting verification even when userid
				// is 0, unless isfriends is already 1.
				info.isPressAddBtn=1;
				notifyDataSetChanged();
				Toast.makeText(context, "申请发送成功!", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFail(int error, String msg) {
				if(dialog!=null){
					dialog.dismiss();
				}
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onPre() {
				dialog = new CProgressDialog(context);
		  		dialog.setMsg("正在发送申请...");
		  		dialog.show();
			}
		});
		// The request names the phone contacts source and uses the contact's phone number as the
		// account to add.
		submitAddPhoneFriendTask.setSource("手机联系人");
		submitAddPhoneFriendTask.setAccount(info.phone);
		submitAddPhoneFriendTask.request();
		
	}

	class ItemHolder {
		TextView tv_user_name;
		TextView tv_user_phoneName;
    	TextView add_user;
    	
	}
	
	
}
