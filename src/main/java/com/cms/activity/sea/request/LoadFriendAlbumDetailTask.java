/*
 * Loads one friend-circle article for its detail view. doInBackground sends an IQ GET with
 * articleid and isgetcircle set to 1 and waits for the reply, but reads nothing from it except an
 * error message into errorMsg. The article itself is then read from the local circle database by
 * friendUserId and articleId, and its comment tree is attached through CircleGenerateComment.
 * Callers set the article id, and the friend id for another user's article, before running; the
 * result is null when no local row matches.
 */
package com.cms.activity.sea.request;

import android.content.Context;

import com.cms.db.DBHelper;
import com.cms.db.ISeaCircleProvider;
import com.cms.db.model.SeaCircleInfoImpl;
import com.cms.xmpp.packet.SeaFriendCirclePacket;

import java.util.List;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 加载朋友圈文章详情
 */
public class LoadFriendAlbumDetailTask extends BaseSeaAsyncTask<SeaCircleInfoImpl> {

    private Context context;

    private int articleId;

	/**
	 * Initialised from the inherited iUserId, so without setFriendUserId the article is looked up
	 * under the current user.
	 */
	private int friendUserId = iUserId;

	private CircleGenerateComment circleGenerateComment = new CircleGenerateComment();

    public LoadFriendAlbumDetailTask(Context context, OnRequestEvent<SeaCircleInfoImpl> onRequestListener) {
        super(onRequestListener);
    }

	public int getFriendUserId() {
		return friendUserId;
	}

	public void setFriendUserId(int friendUserId) {
		this.friendUserId = friendUserId;
	}

	public void setArticleId(int articleId) {
        this.articleId = articleId;
    }

    @Override
    protected SeaCircleInfoImpl doInBackground(Void... params) {

        xmppManager.xmppPreExecute(xmppParams);

        if (xmppManager.isAuthenticated() && xmppManager.isConnected()) {

            connection = xmppManager.getConnection();

            SeaFriendCirclePacket friedsPacket = new SeaFriendCirclePacket();

            friedsPacket.setType(IQ.IqType.GET);

            friedsPacket.articleid = articleId;

            friedsPacket.isgetcircle = 1;

            mCollector = connection.createPacketCollector(new PacketIDFilter(friedsPacket.getPacketID()));

            IQ response = null;

            try {

                connection.sendPacket(friedsPacket);

                response = (IQ) mCollector.nextResult(SmackConfiguration.getPacketReplyTimeout());

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (mCollector != null) {
                    mCollector.cancel();
                }
            }

            // The local lookup below runs even with no connection or an error reply, so stored
            // data can still be shown.
            if (response != null && response.getType() == IQ.IqType.ERROR) {
                errorMsg = response.getError().getMessage();
            }
        }

		SeaCircleInfoImpl seaCircleInfoImpl = null;

		ISeaCircleProvider seaFriendsProvider = DBHelper.getInstance().getProvider(ISeaCircleProvider.class);

		List<SeaCircleInfoImpl> infos;

		if(friendUserId == iUserId){
			infos = seaFriendsProvider.getArticle(iUserId,articleId);
		}else{
			infos = seaFriendsProvider.getArticle(friendUserId,articleId);
		}

		// Only the first matching row is used.
		if (infos!=null && infos.size()>0){

			seaCircleInfoImpl = infos.get(0);

			// Comments are fetched by articleId alone, independent of which user's article it is.
			seaCircleInfoImpl.comments = circleGenerateComment.loadLocalArticlComment(articleId);

		}

        return seaCircleInfoImpl;
    }
}
