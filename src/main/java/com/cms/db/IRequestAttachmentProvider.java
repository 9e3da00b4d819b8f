package com.cms.db;

import com.cms.db.model.RequestAttachmentInfoImpl;

import java.util.Collection;

/**
 * 需求的附件数据库接口
 * 
 */
public interface IRequestAttachmentProvider {
	/**
	 * 更新某个附件数据
	 * 
	 * @param rat
	 *            需求的附件数据
	 * @return 大于0表示更新成功
	 */
	int updateRequestAtt(RequestAttachmentInfoImpl rat);

	/**
	 * 批量更新某个附件数据
	 * 
	 * @param rats
	 *            多个需求的附件数据
	 * @return 大于0表示批量更新成功
	 */
	int updateRequestAtts(Collection<RequestAttachmentInfoImpl> rats);

	/**
	 * 判断某附件是否存在
	 * 
	 * @param attId
	 *            附件Id
	 * @return true为存在,false为不存在
	 */
	boolean existsRequestAtt(int attId);

	/**
	 * 根据需求Id删除该需求所有的附件
	 * 
	 * @param o
	 *            需求Id
	 * @return 大于0表示删除成功
	 */
	int deleteRequestAtts(long o);

	/**
	 * 删除多个附件
	 * 
	 * @param o
	 *            附件Id参数
	 * @return 大于0表示删除成功
	 */
	int deleteRequestAtts(int... o);

	/**
	 * 根据附件Id删除某个附件
	 * 
	 * @param attId
	 *            附件Id
	 * @return 大于0表示删除成功
	 */
	int deleteRequestAtt(int attId);

	/**
	 * 根据附件Id获取某个附件数据
	 * 
	 * @param attId
	 *            附件Id
	 * @return 附件数据
	 */
	RequestAttachmentInfoImpl getRequestAttById(int attId);

	/**
	 * 根据多个附件Id获取所有的附件
	 * 
	 * @param o
	 *            附件Id参数
	 * @return 附件数据
	 */
	DbResult<RequestAttachmentInfoImpl> getRequestAtts(int... o);

	/**
	 * 根据需求id获取所有的附件
	 * @param o 需求id
	 * @return 附件
	 */
	DbResult<RequestAttachmentInfoImpl> getRequestAtts(long o);

	/**
	 * Despite the ById name, the argument is a long request id, not an int attachment id. It
	 * returns every attachment of that request with a user name attached.
	 */
	DbResult<RequestAttachmentInfoImpl> getRequestAttAndUserNameById(
			long requestId);
}
