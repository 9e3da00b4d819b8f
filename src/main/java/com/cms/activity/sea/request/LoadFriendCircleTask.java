/*
 * Builds one page of friend-circle articles for display. When the XMPP session is authenticated
 * and connected, it sends a GET request carrying the article id and an optional search keyword,
 * and it checks the reply only for an error. The page itself is always read from the local
 * database. Without a keyword, the list starts with an entry for the current user, built from the
 * stored user record and the album background. Each stored article then gets its comments attached
 * through CircleGenerateComment before the list is returned.
 */
package com.cms.activity.sea.request;

import android.content.Context;

import com.cms.base.BaseApplication;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.DbResult;
import com.cms.db.ISeaCircleCommentProvider;
import com.cms.db.ISeaCirclePraiseProvider;
import com.cms.db.ISeaCircleProvider;
import com.cms.db.IUserProvider;
import com.cms.db.model.SeaCircleInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.packet.SeaFriendCirclePacket;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 获取朋友圈文章
 */
public class LoadFriendCircleTask extends BaseSeaAsyncTask<List<SeaCircleInfoImpl>> {
    private CircleGenerateComment circleGenerateComment;
    private Context context;
    //请求简报
    private int articleId;
    /**
     * Page size passed to getArticlesBeforeId; defaults to 20 unless setPageNum changes it.
     */
    private int pageNum = 20;//每页的文章数量
    private String keyword;

    public LoadFriendCircleTask(Context context, OnRequestEvent<List<SeaCircleInfoImpl>> onRequestListener) {
        super(onRequestListener);
        circleGenerateComment = new CircleGenerateComment();
    }

    /**
     * Zero means the first page: it clears the local articles, comments and praises, and the local
     * query then starts from Integer.MAX_VALUE.
     */
    public void setArticleId(int articleId) {
        this.articleId = articleId;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    protected List<SeaCircleInfoImpl> doInBackground(Void... params) {
        xmppManager.xmppPreExecute(xmppParams);
        //数据库操作
        ISeaCircleProvider seaFriendsProvider = DBHelper.getInstance().getProvider(ISeaCircleProvider.class);
        ISeaCircleCommentProvider commentProvider = DBHelper.getInstance().getProvider(ISeaCircleCommentProvider.class);
        ISeaCirclePraiseProvider praiseProvider = DBHelper.getInstance().getProvider(ISeaCirclePraiseProvider.class);
        if (xmppManager.isAuthenticated() && xmppManager.isConnected()) {
            connection = xmppManager.getConnection();

            SeaFriendCirclePacket friedsPacket = new SeaFriendCirclePacket();
            friedsPacket.setType(IQ.IqType.GET);
            friedsPacket.articleid = articleId;
            if (!Util.isNullOrEmpty(this.keyword)) {
                friedsPacket.issearchcircle = 1;
                friedsPacket.issearchcirclecontent = this.keyword;
            }
            // The packet already carries 0, so only the local query below sees the swapped value,
            // i.e. articles before id 2147483647, the newest ones. The local tables are wiped only
            // inside the connected branch, so an offline first-page load keeps showing stored
            // data.
            if (articleId == 0) {
                this.articleId = Integer.MAX_VALUE;
                //需删除所有本地的朋友圈文章
                seaFriendsProvider.deleteArticles();
                commentProvider.deleteArticleComments();
                praiseProvider.deleteArticlePraises();
            }
            // The collector is created before sending so a reply with this packet id is captured.
            // The finally block cancels it whether the wait succeeds, times out or throws.
            mCollector = connection.createPacketCollector(new PacketIDFilter(
                    friedsPacket.getPacketID()));

            IQ response = null;
            try {
                connection.sendPacket(friedsPacket);
                // nextResult returns null on timeout, leaving response null so no error message is
                // recorded.
                response = (IQ) mCollector
                        .nextResult(SmackConfiguration.getPacketReplyTimeout());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (mCollector != null) {
                    mCollector.cancel();
                }
            }

            // Only an error reply sets errorMsg; the method still goes on to build and return the
            // local list.
            if (response != null && response.getType() == IQ.IqType.ERROR) {
                errorMsg = response.getError().getMessage();
            }
        }
        List<SeaCircleInfoImpl> circles = new ArrayList<>();
        // The own-profile entry is skipped in search mode, so search results hold only articles.
        if(Util.isNullOrEmpty(this.keyword)) {
            UserInfoImpl uinfo = BaseApplication.getInstance().getSeaUserDetailInfoImpl();
            IUserProvider userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
            UserInfoImpl user = userProvider.getUserById(iUserId);
            SeaCircleInfoImpl myCircleInfo = new SeaCircleInfoImpl();
            myCircleInfo.userid = user.getUserId();
            myCircleInfo.userName = user.getUserName();
            myCircleInfo.sex = user.getSex();
            myCircleInfo.avatar = user.getAvatar();
            myCircleInfo.userInfo = user;
            myCircleInfo.albumBg = (uinfo != null ? uinfo.albumbg : null);
            circles.add(myCircleInfo);
        }

        // Runs whether or not the network request happened, so an offline call still returns
        // stored articles older than articleId.
        DbResult<SeaCircleInfoImpl> dblist = seaFriendsProvider.getArticlesBeforeId(articleId, pageNum,
                null);
        if (dblist.getList() != null) {
            for (SeaCircleInfoImpl circle : dblist.getList()) {
                // Comments come from local storage, with one lookup per article circleId.
                circle.comments = circleGenerateComment.loadLocalArticlComment(circle.circleId);
            }
            circles.addAll(dblist.getList());
        }
        return circles;
    }

}
