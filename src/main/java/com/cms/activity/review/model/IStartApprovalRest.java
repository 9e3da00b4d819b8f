/*
 * Declares loading an approval flow's form and submitting a filled approval, each answered by a
 * callback.
 */
package com.cms.activity.review.model;

import com.cms.xmpp.packet.model.ReviewFlowinfo;

public interface IStartApprovalRest {
	public void addApprovalfun(int flowid,int templateid,IResSouceData iResSouceData);
	public void putApprovalfun(ReviewFlowinfo minfo,IResSouceData iResSouceData);
}
