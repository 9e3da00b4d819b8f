/*
 * Maps a flow operation code (the PubFunction constants) to one request on a new
 * FlowFunctionRestImpl. The outcome is reported through the IResSouceData callback. The shorter
 * overload passes no attachments.
 */
package com.cms.activity.review.presenter;

import com.cms.activity.review.model.FlowFunctionRestImpl;
import com.cms.activity.review.model.IFlowFunctionRest;
import com.cms.activity.review.model.IResSouceData;

public class FlowWorkImp implements IFlowWork {

	@Override
	public void Operationflow(int type,int touserid,int workid,String describe,String attachmentIds,IResSouceData resSouceData){
		IFlowFunctionRest m=new FlowFunctionRestImpl();
		switch (type) {
		case PubFunction.COMMENT_WORK:
			m.commentWork(workid, describe,attachmentIds, resSouceData);
			break;
		case PubFunction.REVOKE_WORK:
			// Revoke takes no attachments, so attachmentIds is dropped for this type.
			m.revokeWork(workid, describe, resSouceData);
			break;
		case PubFunction.AGREE_WORK:
			m.agreeWork(workid, describe,attachmentIds, resSouceData);
			break;
		case PubFunction.REFUSE_WORK:
			m.refuseWork(workid, describe,attachmentIds, resSouceData);
			break;
		case PubFunction.TRANSFER_WORK:
			// Transfer is the only operation that uses touserid.
			m.transferWork(workid, touserid,describe,attachmentIds,resSouceData);
			break;
		// An unknown type sends no request, so resSouceData is never called back.
		default:
			break;
		}
	}

	@Override
	public void Operationflow(int type, int touserid, int workid,
			String describe, IResSouceData resSouceData) {
		// Same dispatch with attachmentIds set to null.
		Operationflow(type, touserid, workid, describe, null, resSouceData);
	}

}
