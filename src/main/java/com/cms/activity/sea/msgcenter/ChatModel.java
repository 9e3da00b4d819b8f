/*
 * Serializable holder of chat messages and a packet id, so it can travel as an Intent extra.
 */
package com.cms.activity.sea.msgcenter;

import com.cms.db.model.SeaChatMessageInfoImpl;

import java.io.Serializable;
import java.util.ArrayList;

public class ChatModel implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public ArrayList<SeaChatMessageInfoImpl> infoImpls;
	
	public String chatPacketId;
}
