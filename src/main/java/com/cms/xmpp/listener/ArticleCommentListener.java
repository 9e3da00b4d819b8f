/*
 * Copies article comments from a comment packet into local storage. Only the first item's comment
 * list is read. Each comment becomes an ArticleCommentInfoImpl plus a UserInfoImpl for its author.
 * The two lists are then handed to the comment and user providers.
 */
package com.cms.xmpp.listener;

import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.db.model.ArticleCommentInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.provider.ArticleCommentProviderImpl;
import com.cms.xmpp.packet.ArticleCommentPacket;
import com.cms.xmpp.packet.model.ArticleCommentInfo;
import com.cms.xmpp.packet.model.ArticleCommentsInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

public class ArticleCommentListener implements PacketListener{

    @SuppressWarnings("unchecked")
    @Override
    public void processPacket(Packet packet) {
    	
    	if(packet instanceof ArticleCommentPacket){
	    	ArticleCommentPacket ann = (ArticleCommentPacket) packet;
	    	// Packets with no items are ignored.
	    	if(ann.getItemCount()>0){
		    	// Any items after the first are not read.
		    	ArticleCommentsInfo comments = ann.getItems().get(0);
		    	// Unchecked cast: if getComments returns a list that is not an ArrayList, this
		    	// throws ClassCastException.
		    	ArrayList<ArticleCommentInfo> commentList = (ArrayList<ArticleCommentInfo>)comments.getComments();
		    	ArrayList<ArticleCommentInfoImpl> updateList = new ArrayList<ArticleCommentInfoImpl>(); 
		    	List<UserInfoImpl> listUser = new ArrayList<UserInfoImpl>();
	            for (ArticleCommentInfo info : commentList) {
	                ArticleCommentInfoImpl commentTemp = new ArticleCommentInfoImpl();
	                commentTemp.setCommentid(info.getCommentid());
	                commentTemp.setArticleid(info.getArticleid());
	                // The deletion flag is only copied; deleted comments go through the same
	                // update call as the rest.
	                commentTemp.setIsdel(info.getIsdel());
	                commentTemp.setContents(info.getContents());
	                commentTemp.setCreatedate(info.getCreatedate());
	                commentTemp.setToCommentid(info.getToCommentid());
	                commentTemp.setToUserid(info.getToUserid());
	                commentTemp.setUpdatetime(info.getUpdatetime());
	                commentTemp.setUserid(info.getUserid());
	                commentTemp.setClient(info.getClient());
	                updateList.add(commentTemp);
	                
	                // A profile is added for every comment, even one with an empty name, and an
	                // author of several comments is added once per comment.
	                UserInfoImpl uii = new UserInfoImpl();
	    			uii.setAvatar(info.getAvatar());
	    			uii.setUserId(info.getUserid());
	    			uii.setSex(info.getSex());
	    			uii.setUserName(info.getUsername());
	    			listUser.add(uii);
	            }
	            ArticleCommentProviderImpl dbProvider = new ArticleCommentProviderImpl();
	            dbProvider.updateArticleComment(updateList);
	            IUserProvider dbUserProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
	            dbUserProvider.updateUsers(listUser);
	    	}
    	}
    }
}
