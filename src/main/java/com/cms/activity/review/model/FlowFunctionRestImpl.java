/*
 * Maps each approval action to a FlowWorkTask run on ThreadUtils' executor, tagging it with an
 * action code that the task turns into a flag: 1 comment, 2 revoke, 3 agree, 4 refuse, 5 transfer.
 * Each call returns at once, and the outcome reaches iResSouceData later on the UI thread.
 */
package com.cms.activity.review.model;

import com.cms.activity.review.model.task.FlowWorkTask;
import com.cms.common.ThreadUtils;

public class FlowFunctionRestImpl implements IFlowFunctionRest {

	@Override
	public void commentWork(int workid, String describe,String attachmentid,IResSouceData iResSouceData) {
		FlowWorkTask requsetTask = new FlowWorkTask(1,workid, describe,attachmentid,iResSouceData);
		requsetTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void revokeWork(int workid,String describe, IResSouceData iResSouceData) {
		// Revoke uses the constructor without attachments, so the task sends a null attachment
		// value.
		FlowWorkTask requsetTask = new FlowWorkTask(2,workid, describe,iResSouceData);
		requsetTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void agreeWork(int workid, String describe,String attachmentid, IResSouceData iResSouceData) {
		FlowWorkTask requsetTask = new FlowWorkTask(3,workid, describe,attachmentid,iResSouceData);
		requsetTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void refuseWork(int workid, String describe ,String attachmentid,IResSouceData iResSouceData) {
		FlowWorkTask requsetTask = new FlowWorkTask(4,workid, describe,attachmentid,iResSouceData);
		requsetTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void transferWork(int workid, int touserid, String describe,String attachmentid,IResSouceData iResSouceData) {
		// This is the only action that carries a target user id, which is sent along with the
		// transfer flag.
		FlowWorkTask requsetTask = new FlowWorkTask(5,workid, touserid, describe,attachmentid,iResSouceData);
		requsetTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}

}
