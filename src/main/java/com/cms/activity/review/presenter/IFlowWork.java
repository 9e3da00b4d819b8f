package com.cms.activity.review.presenter;

import com.cms.activity.review.model.IResSouceData;

public interface IFlowWork {
	/**
	 * 流程工作
	 * @param type 批复类型  1 批复 2 撤回  3批准 4拒绝  5转给他人
	 * @param workid  工作id
	 * @param describ 批复内容
	 */
	public void Operationflow(int type,int touserid,int workid,String describ,IResSouceData resSouceData);
	
	
	/**
	 * The type codes are the PubFunction constants. attachmentIds may be null.
	 */
	public void Operationflow(int type,int touserid,int workid,String describ,String attachmentIds,IResSouceData resSouceData);
}
