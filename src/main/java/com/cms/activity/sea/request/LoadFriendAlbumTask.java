/*
 * Builds one page of a user's photo album, the friend-circle articles of photoalbumuserid, grouped
 * by day for SeaAlbumAdapter. doInBackground sends an album IQ GET; on the first page (articleId
 * 0) it first wipes the local articles, comments and praises. Whatever the reply, it then reads up
 * to pageNum articles before articleId from the local database and groups them into
 * GroupCircleInfoImps by date. On the first page it puts a user header entry at the front, and on
 * a pull-down of the owner's own album it inserts an add-button entry. getMinArticleId exposes the
 * smallest article id read.
 */
package com.cms.activity.sea.request;

import android.content.Context;

import com.cms.activity.sea.adapter.SeaAlbumAdapter;
import com.cms.base.BaseApplication;
import com.cms.db.DBHelper;
import com.cms.db.DbResult;
import com.cms.db.ISeaCircleCommentProvider;
import com.cms.db.ISeaCirclePraiseProvider;
import com.cms.db.ISeaCircleProvider;
import com.cms.db.ISeaFriendsProvider;
import com.cms.db.IUserProvider;
import com.cms.db.model.SeaCircleCommentInfoImpl;
import com.cms.db.model.SeaCircleInfoImpl;
import com.cms.db.model.SeaFirendInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.SeaFriendCirclePacket;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class LoadFriendAlbumTask extends BaseSeaAsyncTask<List<SeaAlbumAdapter.GroupCircleInfoImps>> {

    private Context context;

    //一页加载20条
    private int pageNum = 20;

    private int articleId;

    private String pullType;

    private int photoalbumuserid;

    /**
     * SimpleDateFormat keeps mutable state, so each task holds its own formatters.
     */
    private final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    private final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat( "yyyy-MM-dd", Locale.getDefault());

    /**
     * Integer.MAX_VALUE marks that no article has been read yet; getMinArticleId turns it into 0.
     */
    private int minArticleId = Integer.MAX_VALUE;

	/**
	 * Read from XmppManager when the task is created; compared with photoalbumuserid to tell the
	 * owner's album from a friend's.
	 */
	private int iUserId = XmppManager.getInstance().getUserId();

    public LoadFriendAlbumTask(Context context,
            OnRequestEvent<List<SeaAlbumAdapter.GroupCircleInfoImps>> onRequestListener) {
        super(onRequestListener);
    }

    public void setArticleId(int articleId) {
        this.articleId = articleId;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public int getMinArticleId() {
        return minArticleId == Integer.MAX_VALUE ? 0 : minArticleId;
    }

    public void setPhotoalbumuserid(int photoalbumuserid) {
        this.photoalbumuserid = photoalbumuserid;
    }

    public void setPullType(String pullType) {
        this.pullType = pullType;
    }

    @Override
	protected List<SeaAlbumAdapter.GroupCircleInfoImps> doInBackground(Void... params) {

        xmppManager.xmppPreExecute(xmppParams);

        ISeaCircleProvider seaFriendsProvider = DBHelper.getInstance().getProvider(ISeaCircleProvider.class);
        ISeaCircleCommentProvider commentProvider = DBHelper.getInstance().getProvider(ISeaCircleCommentProvider.class);
        ISeaCirclePraiseProvider praiseProvider = DBHelper.getInstance().getProvider(ISeaCirclePraiseProvider.class);

        if (xmppManager.isAuthenticated() && xmppManager.isConnected()) {

            connection = xmppManager.getConnection();

            SeaFriendCirclePacket friedsPacket = new SeaFriendCirclePacket();

            friedsPacket.setType(IQ.IqType.GET);

            friedsPacket.articleid = articleId;

            friedsPacket.isphotoalbum = 1;
            friedsPacket.photoalbumuserid = photoalbumuserid;

            if (articleId == 0) {//第一页的时候请求服务器会把数据库的数据全部删除
                // This wipe runs before the request is sent, whatever the outcome of that request.
                seaFriendsProvider.deleteArticles();
                commentProvider.deleteArticleComments();
                praiseProvider.deleteArticlePraises();

            }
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

            // The reply's payload is not read here; only an error reply's message is kept.
            if (response != null && response.getType() == IQ.IqType.ERROR) {
                errorMsg = response.getError().getMessage();
            }
        }

		List<SeaAlbumAdapter.GroupCircleInfoImps> datas = new ArrayList<>();

		//第一页加载头部的用户信息
		if(articleId == 0){
			// Changing articleId to MAX_VALUE makes getArticlesBeforeId start from the newest
			// stored article, so the first page with pageNum 20 reads the 20 newest.
			articleId = Integer.MAX_VALUE;
			SeaAlbumAdapter.GroupCircleInfoImps myInfo = new SeaAlbumAdapter.GroupCircleInfoImps();

			UserInfoImpl m;
			// For the owner, the header comes from the user table plus the album background from
			// the application's detail info. For a friend, it is built from the stored friend
			// record and stays empty if none exists.
			if(iUserId == photoalbumuserid) {
		        UserInfoImpl uinfo = BaseApplication.getInstance().getSeaUserDetailInfoImpl();
		        IUserProvider userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
		        m = userProvider.getUserById(iUserId);
		        m.albumbg = uinfo != null ? uinfo.albumbg : null;
			}else{
				ISeaFriendsProvider provider = DBHelper.getInstance().getProvider(
	                    ISeaFriendsProvider.class);
				SeaFirendInfoImpl friendInfo = provider.getSeaFirendInfoImplBy(photoalbumuserid);
				m = new UserInfoImpl();
				if(friendInfo != null){
					m.setUserName(friendInfo.getFriendusername());
					m.setRealname(friendInfo.getFriendrealname());
					m.setNickname(friendInfo.getFriendremarks());
					m.setAvatar(friendInfo.getAvatar());
					m.setDescription(friendInfo.getDesc());
					m.setSex(friendInfo.getSex());
					m.setDescription(friendInfo.getDesc());
					m.setUserId(photoalbumuserid);
					m.albumbg = friendInfo.getAlbumbg();
				}
			}
			myInfo.userInfo = m;
			myInfo.viewType = 1;
			datas.add(myInfo);
		}


		// Today's year, month and day are taken once and used to flag the owner's articles from
		// today.
		Calendar now = Calendar.getInstance();
		int nowyear = now.get(Calendar.YEAR);
		int nowmonth = now.get(Calendar.MONTH);
		int nowday = now.get(Calendar.DAY_OF_MONTH);
		
        Map<String,SeaAlbumAdapter.GroupCircleInfoImps> maps = new HashMap<String,SeaAlbumAdapter.GroupCircleInfoImps> ();
        DbResult<SeaCircleInfoImpl> dblist = seaFriendsProvider.getArticlesBeforeId(articleId, pageNum, null);
        if(dblist.getList()!=null){
            for(SeaCircleInfoImpl aa :dblist.getList()){
                // groupMinArticleId below receives this running minimum over every article read so
                // far, not only the ones in its own group.
                minArticleId = Math.min(minArticleId, aa.circleId);
                String createtime = aa.createdate;
                Calendar cal = Calendar.getInstance();
                // If parsing fails, date stays "" and cal keeps the current time, so the article
                // lands in a group keyed "" with today's day and month.
                String date = "";
                try {
                    Date d = DATE_TIME_FORMAT.parse(createtime);
                    cal.setTime(d);
                    date = DATE_FORMAT.format(d);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
				int year = cal.get(Calendar.YEAR);
				int month = cal.get(Calendar.MONTH);
				int day = cal.get(Calendar.DAY_OF_MONTH);
                // Articles from the same calendar day share one group; groups enter datas in the
                // order their first article appears.
                SeaAlbumAdapter.GroupCircleInfoImps info = maps.get(date);
                if(info == null){
                    info = new SeaAlbumAdapter.GroupCircleInfoImps();
                    maps.put(date, info);
                    datas.add(info);
                }
                info.groupMinArticleId = minArticleId;
                info.day = day;
                // Calendar.MONTH is zero-based, so 0 becomes "1月".
                info.month = Integer.toString(month + 1) + "月";
                info.viewType = 0;
				// isToday is set only in the owner's own album.
				if(year == nowyear && month == nowmonth && day == nowday && iUserId == photoalbumuserid){
					info.isToday = 1;
				}
                info.circleInfos.add(aa);
            }
        }

		if(iUserId == photoalbumuserid && "down".equals(pullType)){
			SeaAlbumAdapter.GroupCircleInfoImps addInfo = new SeaAlbumAdapter.GroupCircleInfoImps();
            addInfo.isAddBtn = 1;
			// Index 1 places the add button right after the header entry that the first page puts
			// at index 0.
			datas.add(1,addInfo);
		}

		return datas;
	}

	/**
	 * Turns one article's comments into a tree. Comments with tocommentid 0 form the top level,
	 * and every comment is also filed in a map under the id it replies to. Example: A(id 5, to 0),
	 * B(id 7, to 5) and C(id 9, to 7) give [A], with A.commentToMe=[B] and B.commentToMe=[C].
	 */
	private ArrayList<SeaCircleCommentInfoImpl> loadLocalArticlComment(int articleId){

		ISeaCircleCommentProvider articleComment = DBHelper.getInstance().getProvider(ISeaCircleCommentProvider.class);

		ArrayList<SeaCircleCommentInfoImpl> commentAllList = articleComment.getAllArticleCommentWithNames(articleId);

		HashMap<Integer ,ArrayList<SeaCircleCommentInfoImpl>> commentToCommentMap = new HashMap<Integer,ArrayList<SeaCircleCommentInfoImpl>>();

		ArrayList<SeaCircleCommentInfoImpl> commentToArticle = new ArrayList<SeaCircleCommentInfoImpl>();

		for(SeaCircleCommentInfoImpl commentInfo : commentAllList){
			int tempCommentId = commentInfo.tocommentid;
			if(tempCommentId == 0){
				commentToArticle.add(commentInfo);
			}
			ArrayList<SeaCircleCommentInfoImpl> temp = commentToCommentMap.get(tempCommentId);
			if(temp != null){
				temp.add(commentInfo);
			}else{
				ArrayList<SeaCircleCommentInfoImpl> newList = new ArrayList<SeaCircleCommentInfoImpl>();
				newList.add(commentInfo);
				commentToCommentMap.put(tempCommentId, newList);
			}
		}

		loopAddToComment(commentToArticle,commentToCommentMap);
		return commentToArticle;
	}

	/**
	 * Depth-first walk: attaches each comment's direct replies from the map, then recurses into
	 * those replies.
	 */
	private void loopAddToComment(ArrayList<SeaCircleCommentInfoImpl> commentList,HashMap<Integer ,ArrayList<SeaCircleCommentInfoImpl>> commentMap){
		for(SeaCircleCommentInfoImpl circleCommentInfoImpl : commentList){
			int commentId = circleCommentInfoImpl.commentid;
			ArrayList<SeaCircleCommentInfoImpl> temp = commentMap.get(commentId);
			if(temp != null){
				circleCommentInfoImpl.commentToMe = temp;
				loopAddToComment(temp,commentMap);
			}
		}
	}

}
