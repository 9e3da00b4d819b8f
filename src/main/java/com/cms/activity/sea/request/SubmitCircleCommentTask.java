/*
 * Adds or deletes a comment on a circle article through one SET IQ, then mirrors the outcome into
 * the local ISeaCircleCommentProvider table. A positive commentid selects delete mode, where the
 * packet carries only that id. Otherwise the packet nests one circle holding one comment built
 * from the set fields. After a non-error reply the task deletes the local row, or writes a new row
 * whose comment id and isdel come from the comment the server echoes back. It returns true only
 * for a non-error reply.
 */
package com.cms.activity.sea.request;

import android.content.Context;

import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.ISeaCircleCommentProvider;
import com.cms.db.model.SeaCircleCommentInfoImpl;
import com.cms.xmpp.packet.SeaFriendCirclePacket;
import com.cms.xmpp.packet.model.SeaFriendCircleCommentInfo;
import com.cms.xmpp.packet.model.SeaFriendCircleCommentsInfo;
import com.cms.xmpp.packet.model.SeaFriendCircleInfo;
import com.cms.xmpp.packet.model.SeaFriendCirclesInfo;

import java.util.Date;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class SubmitCircleCommentTask extends BaseSeaAsyncTask<Boolean> {

	private int articleid;
	private int tocommentid;
	private String content;
	private int touserid;
	private int commentid;

	private Context context;

	public SubmitCircleCommentTask(Context context,
			OnRequestEvent<Boolean> onRequestListener) {
		super(onRequestListener);
	}

	public void setArticleid(int articleid) {
		this.articleid = articleid;
	}

	public void setTocommentid(int tocommentid) {
		this.tocommentid = tocommentid;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setTouserid(int touserid) {
		this.touserid = touserid;
	}

	public void setCommentid(int commentid) {
		this.commentid = commentid;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		xmppManager.xmppPreExecute(xmppParams);
		boolean f = false;
		if (xmppManager.isAuthenticated() && xmppManager.isConnected()) {
			connection = xmppManager.getConnection();

			SeaFriendCirclePacket friedsPacket = new SeaFriendCirclePacket();

			friedsPacket.setType(IQ.IqType.SET);
			// commentid also acts as the mode switch: 15 means delete comment 15, while 0 means
			// add. 0 is also the default when setCommentid is never called.
			if (commentid > 0) {
				friedsPacket.isdelcomment = commentid;
			} else {

				SeaFriendCirclesInfo seaFriendCirclesInfo = new SeaFriendCirclesInfo();
				SeaFriendCircleInfo circleInfo = new SeaFriendCircleInfo();
				// The circle is added to the list before its comments are attached. The list holds
				// the same object, so the later assignment to circleInfo.commentsInfo still
				// reaches the packet.
				seaFriendCirclesInfo.addFriendCircle(circleInfo);

				SeaFriendCircleCommentsInfo commentsInfo = new SeaFriendCircleCommentsInfo();
				SeaFriendCircleCommentInfo cinfo = new SeaFriendCircleCommentInfo();
				cinfo.articleid = articleid;
				cinfo.tocommentid = tocommentid;
				cinfo.commentcontent = content;
				cinfo.touserid = touserid;
				// In this branch commentid is never positive, so the server receives 0 or a
				// negative value here.
				cinfo.commentid = commentid;

				commentsInfo.addCircleComment(cinfo);

				circleInfo.commentsInfo = commentsInfo;

				friedsPacket.iscomment = 1;
				friedsPacket.seaFriendCirclesInfo = seaFriendCirclesInfo;
			}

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

				// The reply is read as a SeaFriendCirclePacket to reach the circles the server
				// echoes back.
				friedsPacket = (SeaFriendCirclePacket) response;
				ISeaCircleCommentProvider commentProvider = DBHelper
						.getInstance().getProvider(
								ISeaCircleCommentProvider.class);

				if (commentid > 0) {
					commentProvider.deleteArticleComment(new int[] { commentid });
				} else {
					SeaFriendCirclesInfo finfos = friedsPacket.seaFriendCirclesInfo;
					// Only the first comment of the first echoed circle is used. If either list is
					// empty or missing, nothing is written locally, although the task still
					// returns true.
					if (finfos != null
							&& finfos.getFriendCircles().size() > 0) {
						SeaFriendCircleInfo info = finfos.getFriendCircles()
								.get(0);
						SeaFriendCircleCommentsInfo comments = info.commentsInfo;
						if (comments != null
								&& comments.getCircleComments().size() > 0) {
							SeaFriendCircleCommentInfo from = comments
									.getCircleComments().get(0);
							SeaCircleCommentInfoImpl to = new SeaCircleCommentInfoImpl();
							to.articleid = articleid;
							to.commentcontent = content;
							// The id comes from the server reply rather than the field, because
							// the field is 0 or less in add mode.
							to.commentid = from.commentid;
							// Both timestamps use the device clock at the moment the reply is
							// handled.
							to.createtime = Util.DATE_FORMAT.format(new Date());
							to.updatetime = Util.DATE_FORMAT.format(new Date());
							to.isdel = from.isdel;
							to.tocommentid = tocommentid;
							to.touserid = touserid;
							to.userid = iUserId;

							commentProvider.updateArticleComment(to);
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
