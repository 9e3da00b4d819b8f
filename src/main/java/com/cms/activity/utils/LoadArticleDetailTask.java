/*
 * Fetches the detail of one article for the current user in the background and hands it to a
 * listener on the UI thread. doInBackground calls getCircleObject, which sends an article request
 * over the XMPP connection and waits for the reply matched by packet ID. On a non-error reply it
 * reads the article from the local table chosen by loadType, attaches its attachments and sets the
 * current user's praise, forward and collect flags. onPostExecute passes the resulting object, or
 * null, to the registered OnArticleLoadCompleteListener.
 */
package com.cms.activity.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.cms.base.widget.CProgressDialog;
import com.cms.db.DBHelper;
import com.cms.db.DbResult;
import com.cms.db.IMyArticleProvider;
import com.cms.db.model.ColleagueCircleArticleInfoImpl;
import com.cms.db.model.MyArticleInfoImpl;
import com.cms.db.provider.AttachmentProviderImpl;
import com.cms.db.provider.ColleagueCircleArticleProviderImpl;
import com.cms.db.provider.MyArticleProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.ArticlePacket;
import com.cms.xmpp.packet.model.ArticlesInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class LoadArticleDetailTask extends AsyncTask<Integer, Void, Object> {

	private CProgressDialog dialog;
	private PacketCollector collector;
	private int dataId;
	/**
	 * Any value other than 1 or 2 makes getCircleObject return null after the request round trip.
	 */
	private int loadType; // 1.自己发布的微博 2.同事圈
	private Context context;

	public LoadArticleDetailTask(Context context, int dataId, int loadType) {
		
		this.dataId = dataId;
		this.context = context;
		this.loadType = loadType;
	}

	// ======== OnArticleLoadCompleteListener 接口定义开始 ========//
	public interface OnArticleLoadCompleteListener {
		/**
		 * Receives a MyArticleInfoImpl when loadType is 1, a ColleagueCircleArticleInfoImpl when
		 * it is 2, or null when nothing could be loaded, so implementations must check for null
		 * and cast by the type they asked for.
		 */
		public void onComplete(Object articleDetail);
	}

	/**
	 * Optional; when it is null the loaded result is dropped in onPostExecute.
	 */
	private OnArticleLoadCompleteListener onArticleLoadCompleteListener;

	public OnArticleLoadCompleteListener getOnArticleLoadCompleteListener() {
		return onArticleLoadCompleteListener;
	}

	public void setOnArticleLoadCompleteListener(
			OnArticleLoadCompleteListener onArticleLoadCompleteListener) {
		this.onArticleLoadCompleteListener = onArticleLoadCompleteListener;
	}

	// ======== OnArticleLoadCompleteListener 接口定义结束 ========//

	@Override
	public void onCancelled() {
		// Stops the collector held in the field, when one is set, before the normal cancel
		// handling runs.
		if (collector != null)
			collector.cancel();
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Object result) {
		// Runs on the UI thread after doInBackground; the listener is called even when the result
		// is null.
		if (onArticleLoadCompleteListener != null) {
			onArticleLoadCompleteListener.onComplete(result);
		}
	}

	@Override
	protected Object doInBackground(Integer... arg0) {
		return getCircleObject();
	}

	/**
	 * Blocks for up to the Smack packet reply timeout, so it belongs off the UI thread;
	 * doInBackground is its caller here. Returns null when the connection is not both connected
	 * and authenticated, when no reply or an error reply arrives, when loadType is neither 1 nor
	 * 2, or when the local query yields no rows.
	 */
	public Object getCircleObject() {
		// 查询本地微博数据
		MyArticleProviderImpl myProvider = (MyArticleProviderImpl) DBHelper.getInstance().getProvider(
				IMyArticleProvider.class);
		// 查询附件表
		AttachmentProviderImpl attachProvider = new AttachmentProviderImpl();

		// 查询本地同事圈数据
		ColleagueCircleArticleProviderImpl provider = new ColleagueCircleArticleProviderImpl();

		XmppManager xmpp = XmppManager.getInstance();
		XmppManager.XmppParams params = new XmppManager.XmppParams();
		// Called with default params before the connection state is checked below.
		xmpp.xmppPreExecute(params);
		if (xmpp.isConnected() && xmpp.isAuthenticated()) {
			XMPPConnection connection = xmpp.getConnection();

			PacketCollector collector = null;

			ArticlePacket packet = new ArticlePacket();

			ArticlesInfo articleInfo = new ArticlesInfo();
			articleInfo.setArticleid(dataId);
			// The request flags whether the article is the user's own post (1) or not (0);
			// loadType 2 and any other value both send 0.
			articleInfo.setIsdetail_ismyspace(loadType == 1 ? 1 : 0);
			articleInfo.setIsdetail(1);

			packet.addItem(articleInfo);

			IQ response;
			// The collector is registered before sending so a fast reply with the same packet ID
			// is still caught; the finally block cancels it whether the wait returns, times out or
			// throws, and an exception from sending or waiting propagates out of this method.
			try {
				// Create a packet collector to listen for a response.
				collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));

				connection.sendPacket(packet);

				// nextResult returns null once the timeout passes, which leads to the null return
				// at the end.
				response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());

			} finally {
				if (collector != null) {
					collector.cancel();
				}
			}
			// Only the reply's presence and type are checked; the article itself is read back from
			// the local database, not from the reply body.
			if (response != null && response.getType() != IQ.IqType.ERROR) {
				if (loadType == 1) {
					// 查询数据库，返回查询结果
					DbResult dbResult = myProvider.getArticle(dataId);
					ArrayList<MyArticleInfoImpl> mas = (ArrayList<MyArticleInfoImpl>) dbResult
							.getList();

					// 设置附件信息
					attachProvider.getAttsByUserArticle(mas);

					// Each users field is a comma-separated list of user IDs matched as whole
					// tokens: with praiseusers "12,35,7" and userId 35 the list contains "35" and
					// praised becomes true, while a lone "135" would not match. A null field
					// leaves its flag unchanged.
					int userId = connection.getUserId();
					for (MyArticleInfoImpl userArticleInfoImpl : mas) {
						if (userArticleInfoImpl.getPraiseusers() != null) {
							String[] arrayStringTemp = userArticleInfoImpl.getPraiseusers().split(
									",");
							List<String> listTemp = Arrays.asList(arrayStringTemp);
							userArticleInfoImpl.setPraised(listTemp.contains(userId + ""));
						}
						if (userArticleInfoImpl.getTransusers() != null) {
							String[] arrayStringTemp = userArticleInfoImpl.getTransusers().split(",");
							List<String> listTemp = Arrays.asList(arrayStringTemp);
							userArticleInfoImpl.setTrans(listTemp.contains(userId + ""));
						}
						if (userArticleInfoImpl.getCollectusers() != null) {
							String[] arrayStringTemp = userArticleInfoImpl.getCollectusers().split(
									",");
							List<String> listTemp = Arrays.asList(arrayStringTemp);
							userArticleInfoImpl.setCollection(listTemp.contains(userId + ""));
						}
					}

					// Only the first row is returned; an empty list falls through to null.
					if (mas.size() > 0)
						return mas.get(0);
				} else if (loadType == 2) {
					// 查询数据库，返回查询结果
					ArrayList<ColleagueCircleArticleInfoImpl> cas = (ArrayList<ColleagueCircleArticleInfoImpl>) provider
							.getArticle(dataId);

					// 设置附件信息
					attachProvider.getAttsByColleagueCircleArticle(cas);

					int userId = connection.getUserId();
					// Same flag derivation as the loadType 1 branch, applied to the
					// colleague-circle rows.
					for (ColleagueCircleArticleInfoImpl userArticleInfoImpl : cas) {
						if (userArticleInfoImpl.getPraiseusers() != null) {
							String[] arrayStringTemp = userArticleInfoImpl.getPraiseusers().split(
									",");
							List<String> listTemp = Arrays.asList(arrayStringTemp);
							userArticleInfoImpl.setPraised(listTemp.contains(userId + ""));
						}
						if (userArticleInfoImpl.getTransusers() != null) {
							String[] arrayStringTemp = userArticleInfoImpl.getTransusers().split(",");
							List<String> listTemp = Arrays.asList(arrayStringTemp);
							userArticleInfoImpl.setTrans(listTemp.contains(userId + ""));
						}
						if (userArticleInfoImpl.getCollectusers() != null) {
							String[] arrayStringTemp = userArticleInfoImpl.getCollectusers().split(
									",");
							List<String> listTemp = Arrays.asList(arrayStringTemp);
							userArticleInfoImpl.setCollection(listTemp.contains(userId + ""));
						}
					}

					if (cas.size() > 0)
						return cas.get(0);
				}
			}
		}
		return null;
	}
}
