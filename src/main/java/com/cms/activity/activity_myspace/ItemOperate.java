/*
 * Runs two per-article actions for the article id given at construction: praise (add or remove)
 * and collect. Each runs as an AsyncTask on the shared ThreadUtils pool. Each task shows a
 * progress dialog on the UI thread, then in the background sends one XMPP IQ of type SET over the
 * XmppManager connection and waits for the reply matched by packet ID. It then dismisses the
 * dialog and reports the outcome through its listener or a toast. The tasks are inner classes, so
 * they read mContext from the enclosing instance, which must be able to show a dialog and a toast.
 */
package com.cms.activity.activity_myspace;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.cms.base.widget.CProgressDialog;
import com.cms.common.ThreadUtils;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.ArticlePraisePacket;
import com.cms.xmpp.packet.EnshrineInfoDeletePacket;
import com.cms.xmpp.packet.model.ArticlePraiseInfo;
import com.cms.xmpp.packet.model.EnshrineInfo;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class ItemOperate {
	private Context mContext;
	private int articleid;
	public ItemOperate(Context context, int articleid){
		this.mContext = context;
		this.articleid = articleid;
	}
	
	/**
	 * Starts a new task on each call; the article id goes in as the only varargs parameter, and
	 * isPraise picks adding or removing the praise.
	 */
	public void praise(boolean isPraise, OnPraisedListener onPraisedSuccessListener){
		PraiseArticleTask task = new PraiseArticleTask(isPraise, onPraisedSuccessListener);
		task.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, articleid);
	}
	
	public void collect(boolean active, OnEnshrineSuccess onEnshrineSuccess){
		// Parameter order matters: doInBackground reads params[0] as the module and params[1] as
		// the module id, so the article id must come second.
		Integer[] params= new Integer[]{7, articleid};
		AddEnshrineInfoTask task = new AddEnshrineInfoTask(active, onEnshrineSuccess);
		task.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, params);
	}
	
	/**
	 * Collects or un-collects depending on active. The listener hears only about success; a
	 * failure shows a toast instead.
	 */
	public class AddEnshrineInfoTask extends AsyncTask<Integer, Void, Boolean>{
		private OnEnshrineSuccess onEnshrineSuccess;
		private boolean active;
		private CProgressDialog dialog;
		private PacketCollector collector;
		
		public AddEnshrineInfoTask(boolean active, OnEnshrineSuccess onEnshrineSuccess){
			this.onEnshrineSuccess = onEnshrineSuccess;
			this.active = active;
		}
		
		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(mContext, collector);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			if(params == null || params.length == 0){
				return false;
			}
			return addEnshrineInfo(params[0], params[1]);
		}

		/**
		 * Returns true only when the server replies in time with a non-ERROR IQ carrying at least
		 * one item. A lost connection, a timeout, an exception while sending or an empty reply all
		 * end as false.
		 */
		private boolean addEnshrineInfo(int module, int moduleid) {
			XmppManager xmppManager = XmppManager.getInstance();
			xmppManager.xmppPreExecute(new XmppManager.XmppParams());
			if (xmppManager.isConnected() && xmppManager.isAuthenticated()) {
				XMPPConnection connection = xmppManager.getConnection();
				IQ response = null;
				EnshrineInfoDeletePacket deletePacket = new EnshrineInfoDeletePacket();
				EnshrineInfo info = new EnshrineInfo();
				info.setModule(module);
				info.setModuleid(moduleid);
				info.setActive(active);
				deletePacket.setType(IQ.IqType.SET);
				deletePacket.addItem(info);
				try {
					// The collector is registered before sending so a fast reply cannot arrive
					// unseen; nextResult returns null if no matching packet comes within the reply
					// timeout.
					collector = connection.createPacketCollector(new PacketIDFilter(deletePacket.getPacketID()));
					connection.sendPacket(deletePacket);
					response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					if(collector != null){
						collector.cancel();
					}
				}
				
				if (response != null && response.getType() != IQ.IqType.ERROR) {
					// The cast assumes the reply was parsed into this packet type; a reply of
					// another IQ class would throw ClassCastException here.
					EnshrineInfoDeletePacket packet = (EnshrineInfoDeletePacket) response;
					int count = packet.getItemCount();
					return count > 0 ? true : false;
				}
			}
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			dialog.dismiss();
			if(result){
				if(onEnshrineSuccess != null){
					onEnshrineSuccess.onEnshrineSuccess(result);
				}
			}else{
				Toast.makeText(mContext, "收藏失败。", Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}
	
	public interface OnEnshrineSuccess{
		void onEnshrineSuccess(boolean isSuccess);
	}
	
	/**
	 * Unlike the collect task, this one reports both outcomes to its listener, passing true or
	 * false, and also shows a toast on failure.
	 */
	public class PraiseArticleTask extends AsyncTask<Integer, Void, Boolean>{
		private int articleId;
		private boolean isPraise;
		private PacketCollector collector;
		private OnPraisedListener onPraisedSuccessListener;
		private CProgressDialog dialog;
		
		public PraiseArticleTask(boolean isPraise, OnPraisedListener onPraisedSuccessListener){
			this.isPraise = isPraise;
			this.onPraisedSuccessListener = onPraisedSuccessListener;
		}
		
		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(mContext, collector);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			if(params != null && params.length != 0){
				this.articleId = params[0];
				return praiseArticle(articleId);
			}
			return false;
		}

		private boolean praiseArticle(int articleid) {
			XmppManager xmppManager = XmppManager.getInstance();
			xmppManager.xmppPreExecute(new XmppManager.XmppParams());
			if (xmppManager.isConnected() && xmppManager.isAuthenticated()) {
				XMPPConnection connection = xmppManager.getConnection();
				ArticlePraisePacket packet = new ArticlePraisePacket();
				packet.setType(IQ.IqType.SET);
				ArticlePraiseInfo info = new ArticlePraiseInfo();
				// Exactly one of the two flags is set to 1: isadd for a praise, isdel for
				// withdrawing one.
				if(isPraise){
					info.setIsadd(1);
				}else{
					info.setIsdel(1);
				}
				info.setArticleid(articleid);
				packet.addItem(info);
				
				IQ responIQ = null;
				try {
					collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
					connection.sendPacket(packet);
					responIQ = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} finally{
					if(collector != null){
						collector.cancel();
					}
				}
				
				// Any non-ERROR reply received in time counts as success, whatever its packet
				// class.
				if (responIQ != null && responIQ.getType() != IQ.IqType.ERROR) {
					if (responIQ instanceof ArticlePraisePacket) {
						return true;
					}
					return true;
				}
			}
			return false;
		}
		
		@Override
		protected void onCancelled() {
			if(collector != null){
				collector.cancel();
			}
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			dialog.dismiss();
			if(result){
				if (onPraisedSuccessListener != null) {
					onPraisedSuccessListener.onPraisedSuccess(true);
				}
			}else{
				Toast.makeText(mContext, "操作失败，要不您再试试。", Toast.LENGTH_SHORT).show();
				if (onPraisedSuccessListener != null) {
					onPraisedSuccessListener.onPraisedSuccess(false);
				}
			}
			super.onPostExecute(result);
		}
	}
	
	public interface OnPraisedListener{
		void onPraisedSuccess(boolean isSuccess);
	}
}
