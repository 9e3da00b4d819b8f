/*
 * Sets or cancels the current user's praise on a circle article with one SET IQ, whose single
 * circle carries one praise record. It then mirrors the result into the local
 * ISeaCirclePraiseProvider table, and isCancelPraise travels to the server as the record's isdel
 * value. After a non-error reply, a value of 1 deletes the local praise for this article and
 * iUserId, while any other value stores the praise state the server echoes back. The task returns
 * true only for a non-error reply and false in every other case.
 */
package com.cms.activity.sea.request;

import android.content.Context;

import com.cms.db.DBHelper;
import com.cms.db.ISeaCirclePraiseProvider;
import com.cms.db.model.SeaCirclePraisenfoImpl;
import com.cms.xmpp.packet.SeaFriendCirclePacket;
import com.cms.xmpp.packet.model.SeaFriendCircleInfo;
import com.cms.xmpp.packet.model.SeaFriendCirclePraiseInfo;
import com.cms.xmpp.packet.model.SeaFriendCirclePraisesInfo;
import com.cms.xmpp.packet.model.SeaFriendCirclesInfo;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class SubmitCirclePraisesTask extends BaseSeaAsyncTask<Boolean> {

	private int articleid;
	private int isCancelPraise;

	private Context context;

	public SubmitCirclePraisesTask(Context context,
			OnRequestEvent<Boolean> onRequestListener) {
		super(onRequestListener);
	}

	public void setArticleid(int articleid) {
		this.articleid = articleid;
	}

	public void setIsCancelPraise(int isCancelPraise) {
		this.isCancelPraise = isCancelPraise;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		xmppManager.xmppPreExecute(xmppParams);
		boolean f = false;
		if (xmppManager.isAuthenticated() && xmppManager.isConnected()) {
			connection = xmppManager.getConnection();

			SeaFriendCirclePacket friedsPacket = new SeaFriendCirclePacket();

			friedsPacket.setType(IQ.IqType.SET);

			SeaFriendCirclesInfo seaFriendCirclesInfo = new SeaFriendCirclesInfo();
			SeaFriendCircleInfo circleInfo = new SeaFriendCircleInfo();
			seaFriendCirclesInfo.addFriendCircle(circleInfo);
			SeaFriendCirclePraisesInfo praisesInfo = new SeaFriendCirclePraisesInfo();
			SeaFriendCirclePraiseInfo praiseinfo = new SeaFriendCirclePraiseInfo();
			praiseinfo.articleid = articleid;
			// isCancelPraise is passed through unchanged, so the default 0 is sent as isdel 0 and
			// 1 as isdel 1.
			praiseinfo.isdel = isCancelPraise;

			praisesInfo.addCirclePraise(praiseinfo);

			circleInfo.praisesInfo = praisesInfo;

			friedsPacket.ispraise = 1;
			friedsPacket.seaFriendCirclesInfo = seaFriendCirclesInfo;

			mCollector = connection.createPacketCollector(new PacketIDFilter(
					friedsPacket.getPacketID()));
			IQ response = null;
			try {
				connection.sendPacket(friedsPacket);

				int timeOut = SmackConfiguration.getPacketReplyTimeout();
				response = (IQ) mCollector.nextResult(timeOut);
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(mCollector != null)
					mCollector.cancel();
			}
			if (response != null && response.getType() != IQ.IqType.ERROR) {

				f = true;

				friedsPacket = (SeaFriendCirclePacket) response;
				ISeaCirclePraiseProvider seaFriendsProvider = DBHelper
						.getInstance().getProvider(
								ISeaCirclePraiseProvider.class);

				// The delete keys on both the article id and the inherited iUserId, so only this
				// user's praise for the article is removed.
				if (isCancelPraise == 1) {
					seaFriendsProvider.deleteArticlePraise(articleid, iUserId);
				} else {
					SeaFriendCirclesInfo finfos = friedsPacket.seaFriendCirclesInfo;
					if (finfos != null
							&& finfos.getFriendCircles().size() > 0) {
						SeaFriendCircleInfo info = finfos.getFriendCircles()
								.get(0);
						SeaFriendCirclePraisesInfo pinfos = info.praisesInfo;
						if (pinfos != null
								&& pinfos.getCirclePraises().size() > 0) {

							// Only the first praise of the first echoed circle is used. If the
							// reply has no circles or no praises, the local table is left
							// unchanged while the result stays true.
							SeaFriendCirclePraiseInfo from = pinfos
									.getCirclePraises().get(0);
							SeaCirclePraisenfoImpl to = new SeaCirclePraisenfoImpl();

							to.userid = iUserId;
							to.articleid = articleid;
							// isdel is copied from the server's record rather than from
							// isCancelPraise, so the stored state matches what the server
							// answered.
							to.isdel = from.isdel;

							seaFriendsProvider.updateArticlePraise(to);
						}
					}
				}
			} else if (response != null) {
				errorMsg = response.getError().getMessage();
			}
		}
		return f;
	}
}
