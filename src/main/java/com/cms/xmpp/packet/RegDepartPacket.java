/*
 * Binds the regdepart query to BaseIQ, typed on RegInfo items, and holds rootId, result, a
 * member-repeat flag and a public invite count. The only XML it adds is a single attribute built
 * by getAttributesXML.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.RegInfo;

import java.io.Serializable;
import java.util.List;

/**@com.cms.xmpp.packet.RegDepartPacket
 * 作用: 对应的xml字段解析，xmpp 
 */
public class RegDepartPacket extends BaseIQ<RegInfo> implements Serializable {
	public static final String ELEMENT_NAME = "query";

	public static final String NAME_SPACE = "mos:iq:regdepart";

	public static final String ELEMENT_RESULT = "result";

	public static final int RESULT_SUCCESS = 1;
	public static final String ELEMENT_ROOTID = "rootid";
	private int rootId;
	private int result;
	private boolean isMemberRepeat;
	public int inviteNum;

	public boolean isMemberRepeat() {
		return isMemberRepeat;
	}

	public void setMemberRepeat(boolean isMemberRepeat) {
		this.isMemberRepeat = isMemberRepeat;
	}

	public RegDepartPacket() {
		super(ELEMENT_NAME, NAME_SPACE);
	}

	@Override
	public String getAttributesXML() {
		String attribute = "";
		// rootId takes precedence, so when both are non-zero only rootid is written: rootId 5 with
		// result 1 gives ' rootid = "5" '. When both are zero the string stays empty.
		if (rootId != 0)
			attribute = String.format(" %s = \"%s\" ", ELEMENT_ROOTID, rootId);
		else if (result != 0)
			attribute = String.format(" %s = \"%s\" ", ELEMENT_RESULT, result);
		return attribute;
	}

	public int getRootId() {
		return rootId;
	}

	public void setRootId(int rootId) {
		this.rootId = rootId;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	@Override
	public List<RegInfo> getItems() {
		return items;
	}
}
