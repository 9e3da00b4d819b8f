/*
 * Builds an ArticlePacket from the child elements of an IQ query by walking the pull parser
 * through three nested loops. The outer loop looks for articles elements and stops at the closing
 * query tag or the end of the document. Each articles element gets its own ArticlesInfo, whose
 * attributes are copied before its children are read. The middle loop collects article elements
 * until the closing articles tag, and the innermost loop collects attachment elements until the
 * closing article tag, so each attachment lands on the article that encloses it. All values come
 * from attributes, and element text is never read.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.ArticlePacket;
import com.cms.xmpp.packet.model.ArticleAttachmentInfo;
import com.cms.xmpp.packet.model.ArticleInfo;
import com.cms.xmpp.packet.model.ArticlesInfo;
import com.tencent.open.utils.Util;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class ArticleIQProvider implements IQProvider {

	/**
	 * Each call to next() moves exactly one event forward, so the method returns with the parser
	 * on the closing query tag or at the end of the document.
	 */
	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		// One packet is built per call, and each articles element adds one item to it. A query
		// with two articles elements yields two items, and a query with none returns a packet on
		// which addItem was never called.
		ArticlePacket packet = new ArticlePacket();
		while (true) {
			int eventType = parser.next();
			// getName returns null for text events, which is why every tag test below calls
			// equalsIgnoreCase on the literal rather than on name.
			String name = parser.getName();
			if (eventType == XmlPullParser.START_TAG&& "articles".equalsIgnoreCase(name)) {
				ArticlesInfo  articles = new ArticlesInfo();
				// Attribute names are matched case-insensitively, the first matching branch wins,
				// and names with no branch are skipped. A numeric attribute whose value is not a
				// valid int makes Integer.parseInt throw NumberFormatException, which propagates
				// out of parseIQ and aborts the whole parse.
				int len = parser.getAttributeCount();
				for (int i = 0; i < len; i++) {
					String varName = parser.getAttributeName(i);
					String varValue = parser.getAttributeValue(i);
					if (varName.equalsIgnoreCase("articleid")) {
						articles.setArticleid(Integer.parseInt(varValue));
					} else if (varName.equalsIgnoreCase("experience")) {
						articles.setExperience(varValue);
					} else if (varName.equalsIgnoreCase("isadd")){
						articles.setIsadd(varValue);
					} else if (varName.equalsIgnoreCase("isdel")){
						articles.setIsdel(Integer.parseInt(varValue));
					} else if (varName.equalsIgnoreCase("isedit")){
						articles.setIsedit(Integer.parseInt(varValue));
					} else if (varName.equalsIgnoreCase("isread")){
						articles.setIsread(Integer.parseInt(varValue));
					} else if (varName.equalsIgnoreCase("maxtime")){
						articles.setMaxtime(varValue);
					} else if (varName.equalsIgnoreCase("mintime")){
						articles.setMintime(varValue);
					} else if (varName.equalsIgnoreCase("size")){
						articles.setSize(Integer.parseInt(varValue));
					} else if (varName.equalsIgnoreCase("userid")){
						articles.setUserid(Integer.parseInt(varValue));
					} else if (varName.equalsIgnoreCase("isdetail")) {
						articles.setIsdetail(Integer.parseInt(varValue));
					} else if (varName.equalsIgnoreCase("isdetail_ismyspace")) {
						articles.setIsdetail_ismyspace(Integer.parseInt(varValue));

					}else if (varName.equalsIgnoreCase("maxid")){
						articles.setMaxId(Integer.parseInt(varValue));
					} else if (varName.equalsIgnoreCase("minid")){
						articles.setMinId(Integer.parseInt(varValue));
					}else if(varName.equalsIgnoreCase("pulltype")){
						articles.setPullType(Integer.parseInt(varValue));
					}else if(varName.equalsIgnoreCase("cleardata")){
						// cleardata is set only when the isEmpty helper says a value is present.
						// Boolean.parseBoolean ignores case, so "true" and "TRUE" store 1, while
						// any other text, such as "yes" or "1", stores 0.
						if(!Util.isEmpty(varValue)){
							articles.setCleardata(Boolean.parseBoolean(varValue)?1:0);
						}
					}
				}

				// Reads the children of this articles element, reusing eventType, name and len
				// from the enclosing scope. When it breaks on the closing articles tag, the outer
				// loop simply reads the next event.
				while(true){
					eventType = parser.next();
					name = parser.getName();
					if(eventType == XmlPullParser.START_TAG&& "article".equalsIgnoreCase(name)){
						ArticleInfo article = new ArticleInfo();
						len = parser.getAttributeCount();
						// Uses the same matching rules as the list attributes: string fields are
						// stored as given and numeric ones go through Integer.parseInt.
						for (int i = 0; i < len; i++) {
							String varName = parser.getAttributeName(i);
							String varValue = parser.getAttributeValue(i);
							if (varName.equalsIgnoreCase("articleid")) {
								article.setArticleid(Integer.parseInt(varValue));
							} else if (varName.equalsIgnoreCase("attids")) {
								article.setAttids(varValue);
							} else if (varName.equalsIgnoreCase("collectcount")){
								article.setCollectcount(Integer.parseInt(varValue));
							} else if (varName.equalsIgnoreCase("collectusers")){
								article.setCollectusers(varValue);
							} else if (varName.equalsIgnoreCase("commentcount")){
								article.setCommentcount(Integer.parseInt(varValue));
							} else if (varName.equalsIgnoreCase("contents")){
								article.setContents(varValue);
							} else if (varName.equalsIgnoreCase("createdate")){
								article.setCreatedate(varValue);
							} else if (varName.equalsIgnoreCase("experience")){
								article.setExperience(varValue);
							} else if (varName.equalsIgnoreCase("isdel")){
								article.setIsdel(Integer.parseInt(varValue));
							} else if (varName.equalsIgnoreCase("praisecount")){
								article.setPraisecount(Integer.parseInt(varValue));
							} else if (varName.equalsIgnoreCase("praiseusers")){
								article.setPraiseusers(varValue);
							} else if (varName.equalsIgnoreCase("title")){
								article.setTitle(varValue);
							} else if (varName.equalsIgnoreCase("transcount")){
								article.setTranscount(Integer.parseInt(varValue));
							} else if (varName.equalsIgnoreCase("transusers")){
								article.setTransusers(varValue);
							} else if (varName.equalsIgnoreCase("transid")) {
								article.setTransid(Integer.parseInt(varValue));
							} else if (varName.equalsIgnoreCase("updatetime")){
								article.setUpdatetime(varValue);
							} else if (varName.equalsIgnoreCase("userid")){
								article.setUserid(Integer.parseInt(varValue));
							} else if (varName.equalsIgnoreCase("transuser")){
								article.setTransuser(Integer.parseInt(varValue));
							} else if(varName.equalsIgnoreCase("transtitle")){
								article.setTranstitle(varValue);
							}else if(varName.equalsIgnoreCase("iscomment")){
								article.setIsComment(Integer.parseInt(varValue));
							}else if(varName.equalsIgnoreCase("client")){
								article.setClient(Integer.parseInt(varValue));
							}else if(varName.equalsIgnoreCase("username")){
								article.setUsername(varValue);
							}else if(varName.equalsIgnoreCase("avatar")){
								article.setAvatar(varValue);
							}else if(varName.equalsIgnoreCase("sex")){
								article.setSex(Integer.parseInt(varValue));
							}else if(varName.equalsIgnoreCase("transusernames")){
								// These name, role and user-name fields are written straight to
								// the article's fields instead of through setters.
								article.transusernames =varValue;
							}else if(varName.equalsIgnoreCase("collectusernames")){
								article.collectusernames=varValue;
							}else if(varName.equalsIgnoreCase("praiseusernames")){
								article.praiseusernames=varValue;
							}else if(varName.equalsIgnoreCase("transusername")){
								article.transusername= varValue;
							}else if(varName.equalsIgnoreCase("roleid")){
								article.roleid=(Integer.parseInt(varValue));
							}else if(varName.equalsIgnoreCase("rolename")){
								article.rolename=(varValue);
							}else if(varName.equalsIgnoreCase("username")){
								article.setUsername(varValue);
							}else if(varName.equalsIgnoreCase("avatar")){
								article.setAvatar(varValue);
							}else if(varName.equalsIgnoreCase("sex")){
								article.setSex(Integer.parseInt(varValue));
							}
						}
						//属性读取完毕  接下来读attachment

						while(true)
						{
							// Any event that is neither an attachment start tag nor the closing
							// article tag falls through and is skipped, including the closing
							// attachment tags and whitespace text.
							eventType = parser.next();
							name = parser.getName();
							if(eventType == XmlPullParser.START_TAG&& "attachment".equalsIgnoreCase(name)){
								ArticleAttachmentInfo attachment = new ArticleAttachmentInfo();
								len = parser.getAttributeCount();
								for (int i = 0; i < len; i++) {
									String varName = parser.getAttributeName(i);
									String varValue = parser.getAttributeValue(i);
									if(varName.equalsIgnoreCase("articleid")){
										attachment.setArticleid(Integer.parseInt(varValue));
									} else if(varName.equalsIgnoreCase("contenttype")){
										attachment.setContenttype(varValue);
									} else if(varName.equalsIgnoreCase("fileext")){
										attachment.setFileext(varValue);
									} else if(varName.equalsIgnoreCase("fileid")){
										attachment.setFileid(varValue);
									} else if(varName.equalsIgnoreCase("attid")){
										attachment.setAttid(Integer.parseInt(varValue));
									} else if(varName.equalsIgnoreCase("attname")){
										attachment.setAttname(varValue);
									}else if(varName.equalsIgnoreCase("origin")){
										attachment.setOrigin(Integer.parseInt(varValue));
									}else if(varName.equalsIgnoreCase("size")){
										attachment.setSize(Integer.parseInt(varValue));
									}

								}
								// The attachment is added as soon as its start tag is read,
								// because all its data sits in attributes and nothing inside the
								// element is needed.
								article.addAttachment(attachment);
							} else if(eventType == XmlPullParser.END_TAG && "article".equalsIgnoreCase(name)){
								// The article joins the list only at its closing tag, after every
								// attachment has been added to it. The break then hands control
								// back to the loop that reads articles.
								articles.addArticle(article);
								break;
							}
						}
					}else if (eventType == XmlPullParser.END_TAG&& "articles".equalsIgnoreCase(name)){
						// Adding the list at its closing tag means the item already carries every
						// article parsed inside it.
						packet.addItem(articles);
						break;
					}
				}
			}else if (eventType == XmlPullParser.END_TAG&& "query".equalsIgnoreCase(name)||eventType==XmlPullParser.END_DOCUMENT) {
				break;
			}
		}
		// Any exception thrown earlier, such as a failed int parse, means this line is never
		// reached and no partial packet is returned.
		return packet;
	}
}
