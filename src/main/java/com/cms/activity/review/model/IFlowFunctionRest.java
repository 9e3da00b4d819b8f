/*
 * Declares the approval actions on a work item (comment, revoke, agree, refuse and transfer), each
 * reporting its result asynchronously through an IResSouceData callback.
 */
package com.cms.activity.review.model;

public interface IFlowFunctionRest {
	public void commentWork(int workid,String describe, String attachmentid,IResSouceData iResSouceData);
	public void revokeWork(int workid,String describe,IResSouceData iResSouceData);
	public void agreeWork(int workid,String describe, String attachmentid,IResSouceData iResSouceData);
	public void refuseWork(int workid,String describe, String attachmentid,IResSouceData iResSouceData);
	public void transferWork(int workid,int touserid,String describe, String attachmentid,IResSouceData iResSouceData);
}
