/*
 * Holds two lists of thread entries, new and hot, and serializes them as two sibling elements,
 * threads followed by hots, each wrapping its entries' thread elements. The output has no single
 * enclosing element, so it forms two top-level siblings wherever the caller inserts it.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class ForumHotNewSubjectsInfo extends BaseModel {
	
	public static final String ELEMENT_NEW_NAME = "threads";
	public static final String ELEMENT_HOT_NAME = "hots";

	private List<ForumHotNewSubjectInfo> newSubjectInfos = new ArrayList<ForumHotNewSubjectInfo>();
	private List<ForumHotNewSubjectInfo> hotSubjectInfos = new ArrayList<ForumHotNewSubjectInfo>();
	
	/**
	 * getSubjectInfos and setSubjectInfos read and replace the new list, not the hot one.
	 */
	public List<ForumHotNewSubjectInfo> getSubjectInfos() {
		return newSubjectInfos;
	}

	public void setSubjectInfos(List<ForumHotNewSubjectInfo> subjectInfos) {
		this.newSubjectInfos = subjectInfos;
	}
	public void addNewSubjectInfo(ForumHotNewSubjectInfo info) {
		this.newSubjectInfos.add(info); 
	}
	
	public List<ForumHotNewSubjectInfo> getHotSubjectInfos() {
		return hotSubjectInfos;
	}

	public void setHotSubjectInfos(List<ForumHotNewSubjectInfo> hotSubjectInfos) {
		this.hotSubjectInfos = hotSubjectInfos;
	}
	public void addHotSubjectInfo(ForumHotNewSubjectInfo info) {
		this.hotSubjectInfos.add(info); 
	}
	
	@Override
	public String toXML() {
		StringBuilder strBuilder = new StringBuilder();
        // Both wrappers are always written with open and close tags, so two empty lists give
        // <threads></threads><hots></hots>.
        strBuilder.append(String.format("<%s>", ELEMENT_NEW_NAME));
		
        if (newSubjectInfos.size() > 0) {
        	for (ForumHotNewSubjectInfo entry : newSubjectInfos) {
        		strBuilder.append(entry.toXML());
            }
        }
        strBuilder.append(String.format("</%s>", ELEMENT_NEW_NAME));
        
        // Hot entries always follow new ones, and each list keeps its insertion order.
        strBuilder.append(String.format("<%s>", ELEMENT_HOT_NAME));
        if (hotSubjectInfos.size() > 0) {
        	for (ForumHotNewSubjectInfo entry : hotSubjectInfos) {
        		strBuilder.append(entry.toXML());
            }
        }
        strBuilder.append(String.format("</%s>", ELEMENT_HOT_NAME));
        
        return strBuilder.toString();
        
	}
	
}
