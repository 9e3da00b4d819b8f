/*
 * Parses a Smack IQ payload into a TaskMediaPacket by walking XmlPullParser events by hand. The
 * outer loop looks for taskmedias elements and stops at the closing query tag or at the end of the
 * document. Each taskmedias element opens an inner loop that collects its taskmedia children until
 * the matching end tag, then adds the finished group to the packet. Attribute names are matched
 * case-insensitively, and unknown attributes and elements are skipped. A numeric attribute that
 * does not parse ends the whole call with NumberFormatException.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.TaskMediaPacket;
import com.cms.xmpp.packet.model.TaskMediaInfo;
import com.cms.xmpp.packet.model.TaskMediasInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class TaskMediaIQProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		TaskMediaPacket taskMediaPacket = new TaskMediaPacket();
		
		int eventType;
		TaskMediasInfo mediasInfo;
		TaskMediaInfo mediaInfo;
		String elementName;
		String attributeName;
		String attributeValue;
		Boolean done = false;
		
		while(!done){
			eventType = parser.next();
			// getName is null for text events, so every branch tests the event type first; the &&
			// then short-circuits before equalsIgnoreCase could run on null.
			elementName = parser.getName();
			
			if(eventType == XmlPullParser.START_TAG && elementName.equalsIgnoreCase("taskmedias")){
				mediasInfo = new TaskMediasInfo();
				
				int count = parser.getAttributeCount();
				for (int i = 0; i < count; i++) {
					attributeName = parser.getAttributeName(i);
					attributeValue = parser.getAttributeValue(i);
					
					// For example, taskid="42" isread="1" gives a group with task id 42 and read
					// flag 1. Only taskid goes through Long.parseLong, so it alone may exceed the
					// int range.
					if(attributeName.equalsIgnoreCase("id")){
						mediasInfo.setId(Integer.parseInt(attributeValue));
					}
					else if(attributeName.equalsIgnoreCase("isdel")){
						mediasInfo.setIsDel(Integer.parseInt(attributeValue));
					}
					else if(attributeName.equalsIgnoreCase("isread")){
						mediasInfo.setIsRead(Integer.parseInt(attributeValue));
					}
					else if(attributeName.equalsIgnoreCase("taskid")){
						mediasInfo.setTaskId(Long.parseLong(attributeValue));
					}
					else if(attributeName.equalsIgnoreCase("client")){
						mediasInfo.setClient(Integer.parseInt(attributeValue));
					}
				}//end for
				
				boolean threadDone = false;
				while(!threadDone){
					eventType = parser.next();
					elementName = parser.getName();
					// Each taskmedia start tag becomes a new TaskMediaInfo added to the current
					// group. Its end tag and any text between children fall through both branches
					// and are ignored.
					if(eventType == XmlPullParser.START_TAG && elementName.equalsIgnoreCase("taskmedia")){
						mediaInfo = new TaskMediaInfo();
						
						count = parser.getAttributeCount();
						for (int i = 0; i < count; i++) {
							attributeName = parser.getAttributeName(i);
							attributeValue = parser.getAttributeValue(i);
							
							if(attributeName.equalsIgnoreCase("createtime")){
								mediaInfo.setCreateTime(attributeValue);
							}
							else if(attributeName.equalsIgnoreCase("id")){
								mediaInfo.setId(Integer.parseInt(attributeValue));
							}
							else if(attributeName.equalsIgnoreCase("mediapath")){
								mediaInfo.setMediaPath(attributeValue);
							}
							else if(attributeName.equalsIgnoreCase("mediatype")){
								mediaInfo.setMediaType(Integer.parseInt(attributeValue));
							}
							else if(attributeName.equalsIgnoreCase("taskid")){
								mediaInfo.setTaskId(Long.parseLong(attributeValue));
							}
							else if(attributeName.equalsIgnoreCase("timelength")){
								mediaInfo.setTimeLength(Integer.parseInt(attributeValue));
							}
							else if(attributeName.equalsIgnoreCase("userid")){
								mediaInfo.setUserId(Integer.parseInt(attributeValue));
							}
							else if(attributeName.equalsIgnoreCase("filename")){
								mediaInfo.setFileName(attributeValue);
							}
							else if(attributeName.equalsIgnoreCase("fileext")){
								mediaInfo.setFileExt(attributeValue);
							}
							else if(attributeName.equalsIgnoreCase("updatetime")){
								mediaInfo.setUpdateTime(attributeValue);
							}
							else if(attributeName.equalsIgnoreCase("client")){
								mediaInfo.setClient(Integer.parseInt(attributeValue));
							}
						}//end for
						
						mediasInfo.addTaskMedia(mediaInfo);
					}
					else if(eventType == XmlPullParser.END_TAG && elementName.equalsIgnoreCase("taskmedias")){
						// The group reaches the packet only here, so several taskmedias blocks in
						// one query become several items.
						taskMediaPacket.addItem(mediasInfo);
						threadDone = true;
						break;
					}
				}//end while
			}
			else if(eventType == XmlPullParser.END_TAG && elementName.equalsIgnoreCase("query")){
				done = true;
			}
			else if(eventType == XmlPullParser.END_DOCUMENT){
				done = true;
			}
		}//end while
		
		return taskMediaPacket;
	}

}
