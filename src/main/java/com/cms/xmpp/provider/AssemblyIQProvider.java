/*
 * Parses a query into one AssemblyPacket holding a single AssemblyInfo, using one flat event loop
 * rather than nested loops. Two variables carry state between events: asemblysInfo is the list
 * created at the latest procedures tag, and procedureInfo is the latest procedure. Contents,
 * procedureuser and vote elements therefore attach to whichever procedure came last, and voteItem
 * attaches to that procedure's vote. As a result, procedures must come before procedure, a
 * procedure before its children, and a vote before its voteItem elements. End tags other than the
 * closing query are ignored.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.AssemblyPacket;
import com.cms.xmpp.packet.model.AssemblyInfo;
import com.cms.xmpp.packet.model.AssemblysInfo;
import com.cms.xmpp.packet.model.ProcedureInfo;
import com.cms.xmpp.packet.model.ProcedureUserInfo;
import com.cms.xmpp.packet.model.VoteInfo;
import com.cms.xmpp.packet.model.VoteItemInfo;

import java.util.ArrayList;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class AssemblyIQProvider implements IQProvider{

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		AssemblyPacket packet = new AssemblyPacket();
		// Created before the loop and added once after it, so the packet gets exactly one item. If
		// no procedures element appears, setAssemblysInfo is never called on it.
		AssemblyInfo asemblyInfo = new AssemblyInfo();  //返回数据消息体
		AssemblysInfo asemblysInfo = null;  //会议列表节点体
		ProcedureInfo procedureInfo = null; //会议详情
		while (true) {
			int eventType = parser.next();
			String name = parser.getName();
			// A second procedures element replaces the list set on asemblyInfo, so procedures
			// parsed under the earlier one can no longer be reached from the result.
			if (eventType == XmlPullParser.START_TAG && "procedures".equalsIgnoreCase(name)) {  //会议列表节点
				asemblysInfo = new AssemblysInfo();
				asemblyInfo.setAssemblysInfo(asemblysInfo);	
		
				//加载属性
				int len = parser.getAttributeCount();
				for (int i = 0; i < len; i++) {
					String varName = parser.getAttributeName(i);
					String varValue = parser.getAttributeValue(i);
					if (varName.equalsIgnoreCase("isread")) {
						asemblysInfo.setIsread(varValue);
					}
				}//end for
				
			}else if(eventType == XmlPullParser.START_TAG && "procedure".equalsIgnoreCase(name)){ //会议详情节点
				// Lists are created on first use. The procedure is appended before its attributes
				// are read, which works because the same object is then filled in place.
				procedureInfo = new ProcedureInfo();
				if(asemblysInfo.getProcedureList() == null){
					asemblysInfo.setProcedureList(new ArrayList<ProcedureInfo>());
				}
				asemblysInfo.getProcedureList().add(procedureInfo);
				
				//加载属性
				int len = parser.getAttributeCount();
				
				for (int i = 0; i < len; i++) {
					String varName = parser.getAttributeName(i);
					String varValue = parser.getAttributeValue(i);
					// Every value here is kept as a string, so nothing can fail to parse. Because
					// matching ignores case, an attribute spelled updatetime also hits the
					// updateTime branch.
					if (varName.equalsIgnoreCase("procedureid")) {
						procedureInfo.setProcedureid(varValue);
					}else if(varName.equalsIgnoreCase("rootid")){
						procedureInfo.setRootid(varValue);
					}else if(varName.equalsIgnoreCase("title")){
						procedureInfo.setTitle(varValue);
					}else if (varName.equalsIgnoreCase("state")){
						procedureInfo.setState(varValue);
					}else if(varName.equalsIgnoreCase("type")){
						procedureInfo.setType(varValue);
					}else if(varName.equalsIgnoreCase("client")){
						procedureInfo.setClient(varValue);
					}else if(varName.equalsIgnoreCase("finishdate")){
						procedureInfo.setFinishdate(varValue);
					}else if(varName.equalsIgnoreCase("updateTime")){
						procedureInfo.setUpdateTime(varValue);
					}else if(varName.equalsIgnoreCase("formatidstr")){
						procedureInfo.setFormatidstr(varValue);
					}else if(varName.equalsIgnoreCase("createuserid")){
						procedureInfo.setCreateuserid(varValue);
					}else if(varName.equalsIgnoreCase("attachmentids")){
						procedureInfo.setAttachmentids(varValue);
					}
				}//end for
			}else if(eventType == XmlPullParser.START_TAG && "contents".equalsIgnoreCase(name)){
				// nextText reads the element's text and leaves the parser on its closing tag,
				// which the loop then skips.
				String text = parser.nextText();
				procedureInfo.setContents(text);
			}else if(eventType == XmlPullParser.START_TAG && "procedureuser".equalsIgnoreCase(name)){
				if(procedureInfo.getProcedureuserList() == null ){
					procedureInfo.setProcedureuserList(new ArrayList<ProcedureUserInfo>());
				}
				
				ProcedureUserInfo procedureUserInfo = new ProcedureUserInfo();
				procedureInfo.getProcedureuserList().add(procedureUserInfo);
				
				//加载属性
				int len = parser.getAttributeCount();
				for (int i = 0; i < len; i++) {
					String varName = parser.getAttributeName(i);
					String varValue = parser.getAttributeValue(i);
					if (varName.equalsIgnoreCase("procedureid")) {
						procedureUserInfo.setProcedureid(varValue);
					}else if(varName.equalsIgnoreCase("userid")){
						procedureUserInfo.setUserid(varValue);
					}else if(varName.equalsIgnoreCase("userroleid")){
						procedureUserInfo.setUserroleid(varValue);
					}else if(varName.equalsIgnoreCase("sort")){
						procedureUserInfo.setSort(varValue);
					}
				}//end for
			}else if(eventType == XmlPullParser.START_TAG && "vote".equalsIgnoreCase(name)){
				//加载Vote数据
				VoteInfo voteInfo = new VoteInfo();
				// A procedure holds one vote, so a second vote element replaces the first one
				// together with the items attached to it.
				procedureInfo.setVote(voteInfo);
				
				//加载属性
				int len = parser.getAttributeCount();
				for (int i = 0; i < len; i++) {
					String varName = parser.getAttributeName(i);
					String varValue = parser.getAttributeValue(i);
					if (varName.equalsIgnoreCase("voteid")) {
						voteInfo.setVoteid(varValue);
					}else if(varName.equalsIgnoreCase("procedureid")){
						voteInfo.setProcedureid(varValue);
					}else if(varName.equalsIgnoreCase("type")){
						voteInfo.setType(varValue);
					}else if(varName.equalsIgnoreCase("createuserid")){
						voteInfo.setCreateuserid(varValue);
					}else if(varName.equalsIgnoreCase("updateTime")){
						voteInfo.setUpdateTime(varValue);
					}else if(varName.equalsIgnoreCase("finishdate")){
						voteInfo.setFinishdate(varValue);
					}else if(varName.equalsIgnoreCase("rootid")){
						voteInfo.setRootid(varValue);
					}else if(varName.equalsIgnoreCase("isover")){
						// isover, isvoted, voteusercount and numbers go through Integer.parseInt
						// without a guard, so a bad value throws NumberFormatException out of
						// parseIQ.
						voteInfo.setIsover(Integer.parseInt(varValue));
					}else if(varName.equalsIgnoreCase("isvoted")){
						voteInfo.setIsvoted(Integer.parseInt(varValue));
					}else if(varName.equalsIgnoreCase("voteusercount")){
						voteInfo.setVoteusercount(Integer.parseInt(varValue));
					}else if(varName.equalsIgnoreCase("numbers")){
						voteInfo.setNumbers(Integer.parseInt(varValue));
					}
				}//end for
			}else if(eventType == XmlPullParser.START_TAG && "voteItem".equalsIgnoreCase(name)){
				VoteItemInfo voteItemInfo = new VoteItemInfo();
				// The item attaches to the current procedure's current vote, and like the other
				// children it is appended first and filled afterwards.
				if(procedureInfo.getVote().getVoteItems() == null){
					procedureInfo.getVote().setVoteItems(new ArrayList<VoteItemInfo>());
				}
				procedureInfo.getVote().getVoteItems().add(voteItemInfo);
				
				//加载属性
				int len = parser.getAttributeCount();
				for (int i = 0; i < len; i++) {
					String varName = parser.getAttributeName(i);
					String varValue = parser.getAttributeValue(i);
					if (varName.equalsIgnoreCase("itemid")) {
						voteItemInfo.setItemid(varValue);
					}else if(varName.equalsIgnoreCase("voteid")){
						voteItemInfo.setVoteid(varValue);
					}else if(varName.equalsIgnoreCase("itemtitle")){
						voteItemInfo.setItemtitle(varValue);
					}else if(varName.equalsIgnoreCase("rootid")){
						voteItemInfo.setRootid(varValue);
					}else if(varName.equalsIgnoreCase("updateTime")){
						voteItemInfo.setUpdateTime(varValue);
					}else if(varName.equalsIgnoreCase("createdate")){
						voteItemInfo.setCreatedate(varValue);
					}else if(varName.equalsIgnoreCase("numbers")){
						// Unlike the vote attributes, a bad numbers or ismyselected value is
						// swallowed: the setter is not called and parsing goes on. For example,
						// numbers="n/a" leaves the count unset while the item's other attributes
						// still load.
						try {
							voteItemInfo.setNumbers(Integer.parseInt(varValue));
						} catch (Exception e) {
						}
					}else if(varName.equalsIgnoreCase("ismyselected")){
						try {
							voteItemInfo.setIsmyselected(Integer.parseInt(varValue));
						} catch (Exception e) {
						}
					}
				}//end for
			}else if (eventType == XmlPullParser.END_TAG && "query".equalsIgnoreCase(name) 
					||eventType==XmlPullParser.END_DOCUMENT) {
				// Stops at the closing query tag or the end of the document, because && binds
				// before ||.
				break;
			}
		}
		
		//数据加载完毕，添加到packet.item中
		packet.addItem(asemblyInfo);
		// The single AssemblyInfo was added just above, so the caller receives everything gathered
		// across all events in one item.
		return packet;
	}

}
