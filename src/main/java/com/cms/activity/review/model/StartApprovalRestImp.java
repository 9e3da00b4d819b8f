/*
 * Runs the approval-start tasks on ThreadUtils' executor: LoadPageLayoutTask fetches a flow's form
 * and InitiateApprovalTask submits a filled one, both answering through the callback.
 */
package com.cms.activity.review.model;

import com.cms.activity.review.model.task.InitiateApprovalTask;
import com.cms.activity.review.model.task.LoadPageLayoutTask;
import com.cms.common.ThreadUtils;
import com.cms.xmpp.packet.model.ReviewFlowinfo;

public class StartApprovalRestImp implements IStartApprovalRest {

	@Override
	public void addApprovalfun(int flowid, int templateid, IResSouceData iResSouceData) {
		LoadPageLayoutTask resquestTask=new LoadPageLayoutTask(flowid, templateid, iResSouceData);
		resquestTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}
	@Override
	public void putApprovalfun(ReviewFlowinfo minfo, IResSouceData iResSouceData) {
		// The task copies minfo's fields in its constructor, so later reassignments on minfo are
		// not sent.
		InitiateApprovalTask initApproTask=new InitiateApprovalTask(minfo, iResSouceData);
		initApproTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}
	

}
