/*
 * Offers five ways to invite people into the department passed as ARGUMENT_DEPARTID: a QR code
 * screen, a QQ share, a WeChat share, and phone and email invite screens. The phone and email
 * screens receive the department id as the "intent_departId" extra. Both share options first
 * request an invite link through one shared InviteLinkTask. The isQQShare flag, set when a share
 * option is tapped, then decides in onInviteLinkComplete which channel gets the link. The share
 * text combines the current user's name with the locally cached company short name.
 */
package com.cms.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.activity_invite.InviteMemberEmailActivity;
import com.cms.activity.activity_invite.InviteMemberPhoneActivity;
import com.cms.activity.activity_invite.InviteQRCodeActivity;
import com.cms.activity.utils.invitetask.InviteLinkTask;
import com.cms.activity.wxapi.WXEntryActivity;
import com.cms.base.QQShareUtils;
import com.cms.common.SerializableUtils;
import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.db.provider.UserProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.GetCompanyInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class InviteOtherFragment extends Fragment implements View.OnClickListener,InviteLinkTask.OnInviteLinkCompleteListener{
	
	private TextView tvQRCodeInvite,tvQQInvite,tvWinXinInvite,tvPhoneInvite,tvEmailInvite;
	private InviteLinkTask inviteLinkTask;
	
	/**
	 * 是否为qq分享
	 */
	private boolean isQQShare;
	
	public static final String ARGUMENT_DEPARTID = "argument_departId";
	private int departId;
	
	@Override
	public void onAttach(Activity activity) {
		// Arguments must be set before attach; a missing id falls back to 0.
		departId = this.getArguments().getInt(ARGUMENT_DEPARTID,0);
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the root's layout parameters are not resolved against the
		// container.
		View view = inflater.inflate(R.layout.fragment_invite_other, null, false);
		initView(view);
		initEvent();
		initData();
		return view;
	}

	private void initView(View view) {
		tvQRCodeInvite = (TextView) view.findViewById(R.id.tvQRCodeInvite);
		tvQQInvite = (TextView) view.findViewById(R.id.tvQQInvite);
		tvWinXinInvite = (TextView) view.findViewById(R.id.tvWinXinInvite);
		tvPhoneInvite = (TextView) view.findViewById(R.id.tvPhoneInvite);
		tvEmailInvite = (TextView) view.findViewById(R.id.tvEmailInvite);
	}

	private void initEvent() {
		tvQRCodeInvite.setOnClickListener(this);
		tvQQInvite.setOnClickListener(this);
		tvWinXinInvite.setOnClickListener(this);
		tvPhoneInvite.setOnClickListener(this);
		tvEmailInvite.setOnClickListener(this);
	}

	private void initData() {
		
	}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.tvQRCodeInvite:
				Intent intent = new Intent(getActivity(),InviteQRCodeActivity.class);
				startActivity(intent);
				break;
			case R.id.tvQQInvite:
				// Records the chosen channel for onInviteLinkComplete; because both options share
				// one task, the flag from the latest tap decides.
				isQQShare = true;
				if(inviteLinkTask == null){
					inviteLinkTask = new InviteLinkTask(getActivity(), this);
				}
				inviteLinkTask.execute(departId, 0, 0);
				break;
			case R.id.tvWinXinInvite:
				isQQShare = false;
				if(inviteLinkTask == null){
					inviteLinkTask = new InviteLinkTask(getActivity(), this);
				}
				inviteLinkTask.execute(departId, 0, 0);
				break;
			case R.id.tvPhoneInvite:
				Intent intent1 = new Intent(getActivity(),InviteMemberPhoneActivity.class);
				intent1.putExtra("intent_departId", departId);
				startActivity(intent1);
				break;
			case R.id.tvEmailInvite:
				Intent intent2 = new Intent(getActivity(),InviteMemberEmailActivity.class);
				intent2.putExtra("intent_departId", departId);
				startActivity(intent2);
				break;
			default:break;
		}
	}

	@Override
	public void onInviteLinkComplete(String link, String sign) {
		// A null link signals failure and shows the failure toast.
		if(link != null){
			String companName = "";
			// Reads the company object saved under "company"; if it or its short name is missing,
			// the name stays empty and the text shows "【】".
			GetCompanyInfo info = (GetCompanyInfo) SerializableUtils.load("company");
			if(null != info && null != info.getSmallname()){
				companName = info.getSmallname();
			}
			UserProviderImpl userProvider = (UserProviderImpl) DBHelper
					.getInstance().getProvider(IUserProvider.class);
			String userName = userProvider.getUserNameById(XmppManager.getInstance().getUserId());
			// String.valueOf turns a null user name into the text "null" instead of throwing.
			String inviteText = new StringBuilder(String.valueOf(userName)).append("邀请您加入【").append(companName).append("】，完善信息后即可加入。").toString();
			String title = "微令";
			if(isQQShare){
				// The QQ path passes the title, link, invite text, app name and a picture address,
				// and results come back to qqShareListener.
				QQShareUtils.sendMsg(getActivity(), title,link,inviteText,getResources().getString(R.string.app_name_mos),"http://www.app.example/pub/Invitation.png",qqShareListener);
			}else{
				// The WeChat path hands the link, text and title to WXEntryActivity as the "msg",
				// "content" and "title" extras.
				Intent intent = new Intent(getActivity(),WXEntryActivity.class);
				intent.putExtra("msg", link);
				intent.putExtra("content", inviteText);
				intent.putExtra("title", title);
				startActivity(intent);
			}
		}else{
			Toast.makeText(getActivity(), new StringBuilder("邀请失败：").toString(), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Turns the QQ share outcome into a toast: cancelled, sent, or failed with the SDK's error
	 * message appended.
	 */
	IUiListener qqShareListener = new IUiListener() {
		@Override
		public void onCancel() {
			Toast.makeText(getActivity(), "取消邀请",  Toast.LENGTH_SHORT).show();
		}
		@Override
		public void onComplete(Object response) {
			Toast.makeText(getActivity(), "邀请发送成功",  Toast.LENGTH_SHORT).show();
		}
		@Override
		public void onError(UiError e) {
			Toast.makeText(getActivity(),"邀请失败："+ e.errorMessage, Toast.LENGTH_SHORT).show();
		}
	};
}
