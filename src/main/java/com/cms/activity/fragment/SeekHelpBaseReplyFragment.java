/*
 * Hosts the reply area of one help request: a reply bar for typing or attaching, and two child
 * reply-list fragments that are added the first time the pager makes this page primary. Tapping
 * send runs SubmitTextReplyTask on a background executor. The task sends the text to the server as
 * an XMPP IQ SET, waits for the matching response, and on success broadcasts a reload request.
 * Attachments picked in the reply bar go the other way: they are shown at once as a local reply at
 * the head of the all-replies adapter, under a negative id. The fragment needs the "helpInfoImpl"
 * argument, and its host activity must be a SeekHelpDetailActivity.
 */
package com.cms.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.cms.activity.R;
import com.cms.activity.SeekHelpDetailActivity;
import com.cms.adapter.SeekHelpReplyAdapter;
import com.cms.attachment.Attachment;
import com.cms.attachment.LoadAttachments;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.ContentProcessers;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIReplyBarView;
import com.cms.base.widget.UIReplyBarVoiceView;
import com.cms.base.widget.UIReplyItemContentView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.db.model.SeekHelpInfoImpl;
import com.cms.db.model.SeekHelpReplyInfoImpl;
import com.cms.db.model.SeekHelpUserInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.model.enums.SeekHelpState;
import com.cms.db.model.enums.SeekHelpUserRole;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.SeekHelpReplyPacket;
import com.cms.xmpp.packet.model.SeekHelpRepliesInfo;
import com.cms.xmpp.packet.model.SeekHelpReplyInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

@Deprecated
public class SeekHelpBaseReplyFragment extends Fragment implements OnViewPagerSetPrimaryItem, UIReplyBarView.OnSelectedAttachmentResultListener{
	/**
	 * Together with RIGHT_TAB_BAR, forms the child fragment tags: "frg_0" is the all-replies list
	 * and "frg_1" is the top-replies list.
	 */
	public static int LEFT_TAB_BAR=0;
	public static String TAB_BAR_INDEX_KEY="lefttabbarkey";
	public static int RIGHT_TAB_BAR=1;
	/**
	 * Formats the reply time stamped on locally inserted attachment replies.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
	private EditText send_et;
	private SubmitTextReplyTask submitTextReplyTask;
	private SeekHelpRepliesItemFragment allReplyFragment;
	private SeekHelpInfoImpl helpInfoImpl;
	private UIReplyBarView sendReplyView;
	private Context context;
	private int iUserId;
	private SeekHelpRepliesItemFragment topReplyFragment ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The "helpInfoImpl" argument must be present; every later step reads the request id or
		// its users from it.
		helpInfoImpl=  (SeekHelpInfoImpl) getArguments().getSerializable("helpInfoImpl");
	    iUserId = XmppManager.getInstance().getUserId();
	}
	
	@Override
	public void onAttach(Activity activity) {
		// Stored so that later calls can cast it to SeekHelpDetailActivity or Activity, and use it
		// for dialogs and broadcasts.
		this.context=activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		ViewGroup view=(ViewGroup)inflater.inflate(R.layout.fragment_ask_detail_reply, container,false);
		sendReplyView=(UIReplyBarView)view.findViewById(R.id.reply_content_ll);
		// The voice view is added to the root layout hidden, and then handed to the reply bar so
		// the bar can show it when needed.
		UIReplyBarVoiceView voiceView=new UIReplyBarVoiceView(getActivity());
		voiceView.setVisibility(View.GONE);
		view.addView(voiceView);
		UIReplyBarView.ReplyParamModel replyParamModel=new UIReplyBarView.ReplyParamModel();
		replyParamModel.intentFrom=10;
		// Ties attachments picked through the bar to this help request.
		replyParamModel.modelId=helpInfoImpl.getAskHelpId();
		
		sendReplyView.setVoiceView(voiceView);
		sendReplyView.setReplyParamModel(replyParamModel);
		sendReplyView.setOnSelectedAttachmentResultListener(this);
		initEvent();
		return view;
	}
	
	private void initEvent(){
		
		sendReplyView.setOnSendBtnClickListener(new UIReplyBarView.OnSendBtnClickListener(){

			@Override
			public void onSendBtnClick(EditText et, String content) {
				send_et = et;
				submitTextReplyTask = new SubmitTextReplyTask(content,null,null);
				// Runs on the shared dual-thread executor, not the default serial executor. attIds
				// and localPaths are null, so only text is sent.
				submitTextReplyTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
			}
		});
		
		// Applies the initial bar height from the state the host activity currently holds. The
		// activity can call this again when the state changes.
		setSendReplyViewVisibile(((SeekHelpDetailActivity) context).getSeekHelpState());
	}
	
	/**
	 * Only the first FOR_REQUEST user counts as the receiver. receiverUserId stays -1 when that
	 * list is null or empty. For any other user the bar keeps its current height. For the receiver
	 * it collapses to 0 while the state is New, and otherwise is set to WRAP_CONTENT.
	 */
	public void setSendReplyViewVisibile(int requestState){
		int receiverUserId=-1;
		List<SeekHelpUserInfoImpl> freqUsers=helpInfoImpl.getHelpUser(SeekHelpUserRole.FOR_REQUEST.getValue());
		if(freqUsers!=null&&freqUsers.size()>0){
			receiverUserId=freqUsers.get(0).getUserid();
		}
		// The bar's height is changed only for the first request receiver; for the requester and
		// copied users it keeps its layout height.
		if(iUserId==receiverUserId){
			ViewGroup.LayoutParams lp=sendReplyView.getLayoutParams();
			if(requestState==SeekHelpState.New.getValue()){
				lp.height=0;
			}else{
				lp.height=ViewGroup.LayoutParams.WRAP_CONTENT;
			}
			sendReplyView.setLayoutParams(lp);
		}
	}
	
	
	
	@Override
	public void onSetPrimaryItem(){
		// Child fragments live in this fragment's own manager, so a tag lookup finds those
		// restored or added on earlier calls and does not add them a second time.
		FragmentManager fmanager = getChildFragmentManager();
		FragmentTransaction ft = fmanager.beginTransaction();
		Fragment frg= fmanager.findFragmentByTag("frg_" + RIGHT_TAB_BAR);
		if (frg==null) {
			// The fields are set only when this call creates the fragment. While allReplyFragment
			// is null, onSelectedAttachmentResult returns at once.
			topReplyFragment=new SeekHelpRepliesItemFragment();
			topReplyFragment.setArguments(getArguments());
			ft.add(R.id.ask_replay_container, topReplyFragment, "frg_" + RIGHT_TAB_BAR);
		} 
		frg= fmanager.findFragmentByTag("frg_" + LEFT_TAB_BAR);
		if (frg==null) {
			allReplyFragment=new SeekHelpRepliesItemFragment();
			allReplyFragment.setArguments(getArguments());
			ft.add(R.id.ask_replay_container, allReplyFragment, "frg_" + LEFT_TAB_BAR);
		}
		ft.setCustomAnimations(R.anim.in_from_right, R.anim.out_of_left);
		ft.commit();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// The reply bar handles the results of its own pickers (files, camera and so on) before
		// the default handling runs.
		sendReplyView.onActivityResult(getActivity(),requestCode, resultCode, intent);
		super.onActivityResult(requestCode, resultCode, intent);
	}
	@Override
	public void onSelectedAttachmentResult(List<Attachment> atts) {
		// Nothing is shown until the all-replies child and its adapter exist, or when the
		// selection is null or empty.
		if(allReplyFragment==null||atts==null||atts.size()<=0){
			return;
		}
		SeekHelpReplyAdapter replyAdapter=allReplyFragment.getReplyAdapter();
		if(replyAdapter==null){
			return;
		}
		IUserProvider userProvider=DBHelper.getInstance().getProvider(IUserProvider.class);
		// The current user's name, avatar and sex are read from the local database so the entry
		// looks like the user's own reply.
		UserInfoImpl userInfoImpl=userProvider.getUserById(iUserId);
		
		SeekHelpReplyInfoImpl info=new SeekHelpReplyInfoImpl();
		info.setReplytime(sdf.format(new Date()));
		info.setUserid(iUserId);
		info.setUsername(userInfoImpl.getUserName());
		info.setAvatar(userInfoImpl.getAvatar());
		info.setSex(userInfoImpl.getSex());
		info.setAttachments(atts);
		List<SeekHelpReplyInfoImpl> newList=new ArrayList<SeekHelpReplyInfoImpl>();
		newList.add(info);
		// local replies get negative ids below the smallest existing one
		int id=-1;
		if(replyAdapter.getList().size()>0){
			List<SeekHelpReplyInfoImpl> infos=replyAdapter.getList();
			if(infos!=null){
				int minid=0;
				for (SeekHelpReplyInfoImpl i : infos) {
					minid=Math.min(i.getId(), minid);
				}
				if(minid<0){
					id=minid-1;
				}
			}
			newList.addAll(replyAdapter.getList());
		}
		info.setId(id);
		// The adapter gets a fresh list with the new reply at index 0, followed by the old entries
		// in their previous order.
		replyAdapter.setList(newList);
		replyAdapter.notifyDataSetChanged();
		replyAdapter.getContentProcessers();
		String key="replyInfo_"+id;
		ContentProcessers.ProcesserArgument pag=new ContentProcessers.ProcesserArgument(0, id, UIReplyItemContentView.ViewType.TYPE1, atts);
	}
	
	/**
	 * Sends one text reply for the current help request. The String result is "success" only when
	 * the server answers with a non-error IQ, and null in every other case.
	 */
	class SubmitTextReplyTask extends AsyncTask<String, Void, String>{
		
		private String content;
		private String attIds;
		private CProgressDialog dialog;
		private PacketCollector collector;
		private String[] localPaths;

		public SubmitTextReplyTask(String content, String attIds, String[] localPaths) {
			this.content = content;
			this.attIds = attIds;
			this.localPaths = localPaths;
		}

		@Override
		protected void onPreExecute() {
			// The dialog is shown on the UI thread before doInBackground starts, and is always
			// dismissed in onPostExecute.
			dialog=new CProgressDialog(context, collector);
			dialog.show();
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			// On success, the input is cleared, the keyboard is hidden, a success tip is shown,
			// and a broadcast with isNeedReloadReply=true asks listeners to reload the replies.
			// Any other result only shows the error tip.
			if(result!=null&&result.equals("success")){
				if(send_et!=null){
					send_et.setText(null);
					Util.hideSoftInputWindow(context, send_et);
				}
				DialogUtils.showTips(((Activity)context).getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "操作成功");
				Intent i=new Intent("MOS_ACTION_SEEKHELP_REPLY_REFLASH");
				i.putExtra("isNeedReloadReply", true);
				context.sendBroadcast(i);
			}else{
				DialogUtils.showTips(((Activity)context).getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "操作失败");
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			XmppManager xm=XmppManager.getInstance();
			// Gives the manager a chance to connect or log in. Without an authenticated, connected
			// session the task returns null and the UI shows the error tip.
			xm.xmppPreExecute(new XmppManager.XmppParams());
		    IQ response = null;
		    if (xm.isAuthenticated()&&xm.isConnected())
		    {
			    XMPPConnection conn = xm.getConnection();
			    SeekHelpReplyPacket  packet = new SeekHelpReplyPacket ();
			    packet.setType(IQ.IqType.SET);
			    // The collector is registered before sending, keyed on the packet id, so the
			    // server's answer to this packet cannot be missed.
			    collector=conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
				SeekHelpRepliesInfo replies=new SeekHelpRepliesInfo();
				// isAdd=1 marks the reply as new. The packet carries one reply: the request id,
				// the text and the attachment ids.
				replies.setIsAdd(1);
				SeekHelpReplyInfo replyInfo = new SeekHelpReplyInfo();
				replyInfo.setAskhelpid(helpInfoImpl.getAskHelpId());
				replyInfo.setContent(content);
				replyInfo.setAttids(attIds);
				replies.addReply(replyInfo);
				packet.addItem(replies);
				try
				{
					conn.sendPacket(packet);
					// Waits at most the configured Smack reply timeout; on a timeout the result is
					// null and the task fails.
					response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					// Cancelled in every case, so the collector does not stay registered on the
					// connection after a timeout or exception.
					if(collector!=null){
						collector.cancel();
					}
				}
				// A missing response and an IQ of type ERROR both count as failure. Only a
				// non-error reply leads to the attachment handling below.
				if(response!=null&&response.getType()!=IQ.IqType.ERROR){
					LoadAttachments.loadRemoteAtts(collector, conn, attIds, 6);
					LoadAttachments.copyFileToDownloadPathBy(localPaths, attIds);
					return "success";
				}
		    }
			return null;
		}
		
	}
	
}
