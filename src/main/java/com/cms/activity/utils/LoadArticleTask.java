/*
 * Loads one colleague-circle article from the server behind a progress dialog, then opens the
 * article detail screen or shows a toast. doInBackground sends an article request with only the
 * article ID set, waits for the reply matched by packet ID and converts the first returned article
 * through converto. converto also stores the article's attachments locally and reads them back
 * onto it. onPostExecute dismisses the dialog and starts ColleagueCircleAriticleDetailActivity
 * with the result under the "articleDetail" extra, or toasts errorTip when the result is null.
 */
package com.cms.activity.utils;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.cms.activity.activity_colleaguecircle.ColleagueCircleAriticleDetailActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.db.model.AttachmentInfoImpl;
import com.cms.db.model.ColleagueCircleArticleInfoImpl;
import com.cms.db.provider.AttachmentProviderImpl;
import com.cms.db.provider.ColleagueCircleArticleProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.ArticlePacket;
import com.cms.xmpp.packet.model.ArticleAttachmentInfo;
import com.cms.xmpp.packet.model.ArticleInfo;
import com.cms.xmpp.packet.model.ArticlesInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 同步单条文章数据
 */
public class LoadArticleTask extends
		AsyncTask<Integer, Void, ColleagueCircleArticleInfoImpl> {

	private CProgressDialog dialog;
	private PacketCollector collector;
	/**
	 * Public so a caller can replace the message toasted when no article comes back.
	 */
	public String errorTip = "加载数据失败，请重试。";
	private int dataId;
	private Context context;

	public LoadArticleTask(Context context, int dataId) {

		this.dataId = dataId;
		this.context = context;
	}

	@Override
	public void onCancelled() {
		if (collector != null)
			collector.cancel();
		super.onCancelled();
	}

	@Override
	protected void onPreExecute() {
		dialog = new CProgressDialog(this.context, collector);
		dialog.setMsg("正在加载数据...");
		dialog.show();
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(ColleagueCircleArticleInfoImpl result) {
		if (dialog != null)
			dialog.dismiss();

		// Null covers every failure in doInBackground: not connected or authenticated, timeout,
		// error reply, no items, or an empty article list.
		if (result == null) {
			Toast.makeText(this.context, errorTip, Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(this.context,
					ColleagueCircleAriticleDetailActivity.class);
			intent.putExtra("articleDetail", result);
			// The constructor's context should be an Activity, since this intent carries no
			// FLAG_ACTIVITY_NEW_TASK.
			this.context.startActivity(intent);
		}
	}

	@Override
	protected ColleagueCircleArticleInfoImpl doInBackground(Integer... arg0) {
		XmppManager xmpp = XmppManager.getInstance();
		XmppManager.XmppParams params = new XmppManager.XmppParams();
		xmpp.xmppPreExecute(params);
		if (xmpp.isConnected() && xmpp.isAuthenticated()) {
			XMPPConnection connection = xmpp.getConnection();

			PacketCollector collector = null;

			ArticlePacket packet = new ArticlePacket();

			ArticlesInfo articleInfo = new ArticlesInfo();

			// Only the article ID is set, with no isdetail flags; the article itself is taken from
			// the reply below rather than from the local database.
			articleInfo.setArticleid(dataId);

			packet.addItem(articleInfo);

			IQ response;
			// The collector is registered before the packet is sent so the reply cannot be missed,
			// and the finally block cancels it on every path; send or wait exceptions are not
			// caught here.
			try {
				// Create a packet collector to listen for a response.
				collector = connection.createPacketCollector(new PacketIDFilter(
						packet.getPacketID()));

				connection.sendPacket(packet);

				response = (IQ) collector.nextResult(SmackConfiguration
						.getPacketReplyTimeout());

			} finally {
				if (collector != null) {
					collector.cancel();
				}
			}
			if (response != null && response.getType() != IQ.IqType.ERROR) {
				// A non-error reply with the matching ID is cast to ArticlePacket; only its first
				// item and that item's first article are used.
				ArticlePacket userPacket = (ArticlePacket) response;

				if (userPacket.getItemCount() > 0) {
					// 获取第一个节点子项数据
					ArticlesInfo articles = userPacket
							.getItems().get(0);
					ArrayList<ArticleInfo> articleList = (ArrayList<ArticleInfo>) articles
							.getArticles();
					if (articleList.size() > 0) {
						return converto(articleList.get(0));
					}
				}
			}
		}
		return null;
	}

	/**
	 * Builds the local model from the server article: it copies the fields, looks up the author's
	 * duty name in the local database, writes the attachments to the attachment table and then
	 * loads them back onto the article. tempList always holds this one article, so the result is
	 * not null.
	 */
	private ColleagueCircleArticleInfoImpl converto(ArticleInfo info) {
		ArrayList<ColleagueCircleArticleInfoImpl> tempList = new ArrayList<ColleagueCircleArticleInfoImpl>();
		ColleagueCircleArticleInfoImpl articleTemp = new ColleagueCircleArticleInfoImpl();
		articleTemp.setArticleid(info.getArticleid());
		articleTemp.setIsdel(info.getIsdel());
		// Replaced below when the reply lists attachments; with none, the server's attids string
		// is kept.
		articleTemp.setAttids(info.getAttids());
		articleTemp.setCollectcount(info.getCollectcount());
		articleTemp.setCollectusers(info.getCollectusers());
		articleTemp.setCommentcount(info.getCommentcount());
		articleTemp.setContents(info.getContents());
		articleTemp.setCreatedate(info.getCreatedate());
		articleTemp.setExperience(info.getExperience());
		articleTemp.setPraisecount(info.getPraisecount());
		articleTemp.setPraiseusers(info.getPraiseusers());
		articleTemp.setTitle(info.getTitle());
		articleTemp.setTranscount(info.getTranscount());
		articleTemp.setTransid(info.getTransid());
		articleTemp.setTranstitle(info.getTranstitle());
		articleTemp.setTransuser(info.getTransuser());
		articleTemp.setTransusers(info.getTransusers());
		articleTemp.setUpdatetime(info.getUpdatetime());
		articleTemp.setUserid(info.getUserid());
		articleTemp.setIsComment(info.getIsComment());
		articleTemp.setClient(info.getClient());
		articleTemp.setAvator(info.getAvatar());
		// 从数据库中获取员工职务
		ColleagueCircleArticleProviderImpl provider = new ColleagueCircleArticleProviderImpl();
		articleTemp.setDutyName(provider.getDutyName(articleTemp.getUserid()));

		// 记录附件ID,以便更新此文章附件信息。
		ArrayList<AttachmentInfoImpl> articleAttachList = new ArrayList<AttachmentInfoImpl>();
		// 更新此条文章附件ID,多个用逗号隔开
		StringBuilder attids = new StringBuilder();

		// 解析附件数据
		List<ArticleAttachmentInfo> attachInfoList = info.getAttachments();
		for (ArticleAttachmentInfo attachInfo : attachInfoList) {

			// IDs are joined with a trailing comma that is stripped after the loop: attachments 4
			// and 9 give "4,9," and then "4,9".
			attids.append(attachInfo.getAttid()).append(",");

			AttachmentInfoImpl attachInfoTemp = new AttachmentInfoImpl();
			// The attachment's module is set to the ID of the article it belongs to.
			attachInfoTemp.setModule(attachInfo.getArticleid());
			attachInfoTemp.setAttId(attachInfo.getAttid());
			attachInfoTemp.setAttachmentFileName(attachInfo.getAttname());
			attachInfoTemp.setContentType(attachInfo.getContenttype());
			attachInfoTemp.setFileExt(attachInfo.getFileext());
			attachInfoTemp.setFileId(attachInfo.getFileid());
			attachInfoTemp.setOrigin(attachInfo.getOrigin());
			attachInfoTemp.setSize(attachInfo.getSize());

			articleAttachList.add(attachInfoTemp);
		}
		if (attids.length() > 0)
			articleTemp.setAttids(attids.substring(0, attids.length() - 1));

		tempList.add(articleTemp);
		// 存入附件数据
		AttachmentProviderImpl attachmentProvide = new AttachmentProviderImpl();
		// Attachments are written only when the reply has any, so the read below returns what was
		// just stored for this article.
		if (articleAttachList.size() > 0) {
			attachmentProvide.updateAttsArticle(articleAttachList);
		}

		ColleagueCircleArticleInfoImpl impl = null;
		if (tempList.size() > 0) {

			// 设置附件信息
			attachmentProvide.getAttsByColleagueCircleArticle(tempList);
			impl = tempList.get(0);
		}
		return impl;
	}
}
