/*
 * Stores article data pushed over XMPP in the local database. Only the first ArticlesInfo item of
 * an ArticlePacket is read. Its user id and my-space flag decide whether the articles go to the
 * colleague-circle store or to one user's my-articles store. Both paths follow the same sequence:
 * copy each packet article into a database model while gathering its attachments, optionally clear
 * existing rows, save attachments, save articles, then refresh author names, avatars and sex. The
 * class has no fields, so each call builds its own providers and lists.
 */
package com.cms.xmpp.listener;

import com.cms.db.DBHelper;
import com.cms.db.IMyArticleProvider;
import com.cms.db.IUserProvider;
import com.cms.db.model.AttachmentInfoImpl;
import com.cms.db.model.ColleagueCircleArticleInfoImpl;
import com.cms.db.model.MyArticleInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.provider.AttachmentProviderImpl;
import com.cms.db.provider.ColleagueCircleArticleProviderImpl;
import com.cms.db.provider.MyArticleProviderImpl;
import com.cms.xmpp.packet.ArticlePacket;
import com.cms.xmpp.packet.model.ArticleAttachmentInfo;
import com.cms.xmpp.packet.model.ArticleInfo;
import com.cms.xmpp.packet.model.ArticlesInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

/**
 * <p>
 * Title:ArticlePacketListener
 * </p>
 * <p>
 * Description:文章
 * </p>
 */
public class ArticlePacketListener implements PacketListener {


    /**
     * Any packet that is not an ArticlePacket, or that has no items, is ignored, and items after
     * the first are never read.
     */
    @Override
    public void processPacket(Packet packet) {
        if (packet instanceof ArticlePacket) {
            ArticlePacket ann = (ArticlePacket) packet;
            if (ann.getItemCount() > 0) {
                ArticlesInfo articles = ann.getItems().get(0);
                int articleId = articles.getArticleid();
                int isDetail = articles.getIsdetail();

                // Work happens only when the packet carries no article id (zero or negative) or
                // has a non-zero detail flag. For example, articleid 12 with isdetail 0 stores
                // nothing, while articleid 0 with isdetail 0 is stored.
                if (articleId <= 0 || isDetail != 0) {

                    int isdetail_ismyspace = articles.getIsdetail_ismyspace();
                    // Attachment rows from every article in the packet collect in this one list
                    // and are written in a single batch after the loop, in either branch.
                    ArrayList<AttachmentInfoImpl> articleAttachList = new ArrayList<AttachmentInfoImpl>();
                    ArrayList<ArticleInfo> articleList = (ArrayList<ArticleInfo>) articles
                            .getArticles();
                    AttachmentProviderImpl attachmentProvide = new AttachmentProviderImpl();
                    // A user id of 0 together with a my-space flag of zero or less selects the
                    // colleague-circle store. A non-zero user id or a positive flag sends the same
                    // articles to the my-articles store instead.
                    if (articles.getUserid() == 0 && isdetail_ismyspace <= 0) {
                        // 同事圈文章
                        ArrayList<ColleagueCircleArticleInfoImpl> articleImlList = new ArrayList<ColleagueCircleArticleInfoImpl>();

                        // Each packet article becomes one colleague-circle row, with a fresh id
                        // buffer per article so ids never leak between articles.
                        for (ArticleInfo info : articleList) {
                            StringBuilder attids = new StringBuilder();

                            // Every field is copied one by one, including the public name and role
                            // fields that have no setters. A field added to ArticleInfo must be
                            // copied here and in the matching loop of the other branch.
                            ColleagueCircleArticleInfoImpl articleTemp = new ColleagueCircleArticleInfoImpl();
                            articleTemp.setArticleid(info.getArticleid());
                            articleTemp.setIsdel(info.getIsdel());
                            articleTemp.setAttids(info.getAttids());
                            articleTemp.setCollectcount(info
                                    .getCollectcount());
                            articleTemp
                                    .setCollectusers(info.getCollectusers());
                            articleTemp
                                    .setCommentcount(info.getCommentcount());
                            articleTemp.setContents(info.getContents());
                            articleTemp.setCreatedate(info.getCreatedate());
                            articleTemp.setExperience(info.getExperience());
                            articleTemp.setPraisecount(info.getPraisecount());
                            articleTemp
                                    .setPraiseusers(info.getPraiseusers());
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
                            articleTemp.transusernames = info.transusernames;
                            articleTemp.collectusernames = info.collectusernames;
                            articleTemp.praiseusernames = info.praiseusernames;
                            articleTemp.transusername = info.transusername;
                            articleTemp.roleid = info.roleid;
                            articleTemp.rolename = info.rolename;
                            ArrayList<ArticleAttachmentInfo> attachInfoList = (ArrayList<ArticleAttachmentInfo>) info
                                    .getAttachments();
                            // Each attachment appends its id and a comma to the buffer, and
                            // becomes an attachment row whose module is set to the attachment's
                            // article id.
                            for (ArticleAttachmentInfo attachInfo : attachInfoList) {
                                // 收集附件id
                                attids.append(attachInfo.getAttid()).append(",");

                                // 接收文件内容明细ArticleAttachment
                                AttachmentInfoImpl attachInfoTemp = new AttachmentInfoImpl();
                                attachInfoTemp.setModule(attachInfo
                                        .getArticleid());
                                attachInfoTemp.setAttId(attachInfo.getAttid());
                                attachInfoTemp.setAttachmentFileName(attachInfo.getAttname());
                                attachInfoTemp.setContentType(attachInfo.getContenttype());
                                attachInfoTemp.setFileExt(attachInfo.getFileext());
                                attachInfoTemp.setFileId(attachInfo.getFileid());
                                attachInfoTemp.setOrigin(attachInfo.getOrigin());
                                attachInfoTemp.setSize(attachInfo.getSize());
                                articleAttachList.add(attachInfoTemp);
                            }

                            // When attachments were present, the gathered ids replace the attids
                            // copied from the packet, minus the trailing comma: ids 5 and 9 build
                            // "5,9," and store "5,9". With no attachments, the packet's own attids
                            // string is kept.
                            if (attids.length() > 0){
                                articleTemp.setAttids(attids.substring(0,
                                        attids.length() - 1));
                            }
                            articleImlList.add(articleTemp);
                        }
                        ColleagueCircleArticleProviderImpl dbProvider1 = new ColleagueCircleArticleProviderImpl();
                        // A cleardata value of exactly 1 wipes all colleague-circle articles
                        // first, so the packet becomes the full set. Any other value merges with
                        // the rows already stored.
                        if (articles.getCleardata() == 1) {
                            dbProvider1.deleteArticles();
                        }
                        // Attachments are written before the articles that list them in attids.
                        attachmentProvide.updateAttsArticle(articleAttachList);
                        dbProvider1.updateArticle(articleImlList);
                        IUserProvider dbUserProvider = DBHelper.getInstance().getProvider(
                                IUserProvider.class);
                        List<UserInfoImpl> listUser = new ArrayList<UserInfoImpl>();
                        // A second pass over the same packet articles builds author records.
                        // Articles with an id of zero or less are skipped, and the update call is
                        // made only when at least one author was collected.
                        for (ArticleInfo info : articleList) {
                            UserInfoImpl user = new UserInfoImpl();
                            user.setUserId(info.getUserid());
                            user.setAvatar(info.getAvatar());
                            user.setSex(info.getSex());
                            user.setUserName(info.getUsername());
                            if (info.getArticleid() > 0) {
                                listUser.add(user);
                            }
                        }
                        if (listUser.size() > 0) {
                            dbUserProvider.updateUserNameAvatarSex(listUser);
                        }
                    } else {
                        // 保存我的文章
                        ArrayList<MyArticleInfoImpl> userArticleImlList = new ArrayList<MyArticleInfoImpl>();
                        // This loop mirrors the colleague-circle loop field for field but builds
                        // my-article rows. Attachment ids are gathered and trimmed the same way,
                        // and attachments join the shared batch list.
                        for (ArticleInfo info : articleList) {
                            StringBuilder attids = new StringBuilder();
                            MyArticleInfoImpl userArticleTemp = new MyArticleInfoImpl();
                            userArticleTemp.setArticleid(info.getArticleid());
                            userArticleTemp.setIsdel(info.getIsdel());
                            userArticleTemp.setAttids(info.getAttids());
                            userArticleTemp.setCollectcount(info
                                    .getCollectcount());
                            userArticleTemp
                                    .setCollectusers(info.getCollectusers());
                            userArticleTemp
                                    .setCommentcount(info.getCommentcount());
                            userArticleTemp.setContents(info.getContents());
                            userArticleTemp.setCreatedate(info.getCreatedate());
                            userArticleTemp.setExperience(info.getExperience());
                            userArticleTemp.setPraisecount(info.getPraisecount());
                            userArticleTemp
                                    .setPraiseusers(info.getPraiseusers());
                            userArticleTemp.setTitle(info.getTitle());
                            userArticleTemp.setTranscount(info.getTranscount());
                            userArticleTemp.setTransid(info.getTransid());
                            userArticleTemp.setTranstitle(info.getTranstitle());
                            userArticleTemp.setTransuser(info.getTransuser());
                            userArticleTemp.setTransusers(info.getTransusers());
                            userArticleTemp.setUpdatetime(info.getUpdatetime());
                            userArticleTemp.setUserid(info.getUserid());
                            userArticleTemp.setIsComment(info.getIsComment());
                            userArticleTemp.setClient(info.getClient());
                            userArticleTemp.transusernames = info.transusernames;
                            userArticleTemp.collectusernames = info.collectusernames;
                            userArticleTemp.praiseusernames = info.praiseusernames;
                            userArticleTemp.transusername = info.transusername;
                            userArticleTemp.roleid = info.roleid;
                            userArticleTemp.rolename = info.rolename;
                            ArrayList<ArticleAttachmentInfo> attachInfoList = (ArrayList<ArticleAttachmentInfo>) info
                                    .getAttachments();
                            for (ArticleAttachmentInfo attachInfo : attachInfoList) {
                                // 收集附件id
                                attids.append(attachInfo.getAttid()).append(",");

                                // 接收文件内容明细ArticleAttachment
                                AttachmentInfoImpl attachInfoTemp = new AttachmentInfoImpl();
                                attachInfoTemp.setModule(attachInfo
                                        .getArticleid());
                                attachInfoTemp.setAttId(attachInfo.getAttid());
                                attachInfoTemp.setAttachmentFileName(attachInfo
                                        .getAttname());
                                attachInfoTemp
                                        .setContentType(attachInfo
                                                .getContenttype());
                                attachInfoTemp.setFileExt(attachInfo
                                        .getFileext());
                                attachInfoTemp.setFileId(attachInfo.getFileid());
                                attachInfoTemp.setOrigin(attachInfo.getOrigin());
                                attachInfoTemp.setSize(attachInfo.getSize());
                                articleAttachList.add(attachInfoTemp);
                            }
                            if (attids.length() > 0)
                                userArticleTemp.setAttids(attids.substring(0,
                                        attids.length() - 1));
                            userArticleImlList.add(userArticleTemp);
                        }
                        // The provider is looked up through DBHelper by interface and cast to the
                        // concrete class, which supplies deleteMyArticles.
                        MyArticleProviderImpl dbProvider = (MyArticleProviderImpl) DBHelper.getInstance()
                                .getProvider(IMyArticleProvider.class);
                        // In this branch, clearing removes only the articles stored for the
                        // packet's user id, not every stored article.
                        if (articles.getCleardata() == 1) {
                            dbProvider
                                    .deleteMyArticles(articles.getUserid());
                        }
                        // As in the other branch, attachments are saved before the article rows.
                        attachmentProvide.updateAttsArticle(articleAttachList);

                        dbProvider.updateArticle(userArticleImlList);
                        IUserProvider dbUserProvider = DBHelper.getInstance().getProvider(
                                IUserProvider.class);
                        List<UserInfoImpl> listUser = new ArrayList<UserInfoImpl>();
                        // Author refresh follows the same rule as the colleague-circle branch:
                        // only articles with a positive id contribute, and an empty list causes no
                        // write.
                        for (ArticleInfo info : articleList) {
                            UserInfoImpl user = new UserInfoImpl();
                            user.setUserId(info.getUserid());
                            user.setAvatar(info.getAvatar());
                            user.setSex(info.getSex());
                            user.setUserName(info.getUsername());
                            if (info.getArticleid() > 0) {
                                listUser.add(user);
                            }
                        }
                        if (listUser.size() > 0) {
                            dbUserProvider.updateUserNameAvatarSex(listUser);
                        }
                    }

                }
            }
        }
    }
}
