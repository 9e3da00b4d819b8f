package com.cms.db;

import com.cms.db.model.RequestAlertUserInfoImpl;

import java.util.Collection;
import java.util.List;

/**
 * 需求的抄送和提醒人数据的数据库接口
 */
public interface IRequestAlertUserProvider {
	/**
	 * 更新某个抄送和提醒人
	 * 
	 * @param ralu
	 *            需求的抄送和提醒人数据
	 * @return 大于0表示更新成功
	 */
	int updateRequestAlertUser(RequestAlertUserInfoImpl ralu);

	/**
	 * 批量更新
	 * 
	 * @param ralus
	 *            多个需求的抄送和提醒人数据
	 * @return 大于0表示批量更新成功
	 */
	int updateRequestAlertUsers(Collection<RequestAlertUserInfoImpl> ralus);

	/**
	 * 根据需求Id和用户Id与提醒人类型是否存在抄送和提醒人
	 * 
	 * @param requestId
	 *            需求Id
	 * @param userId
	 *            用户Id
	 * @param remindType
	 *            提醒人类型(RemindUserUtil下的类型)
	 * @return true为存在对应的需求抄送和提醒人数据,false为反
	 */
	boolean existsRequestAlertUser(long requestId, int userId,
			String remindType);

	/**
	 * 根据需求Id删除该需求下的抄送和提醒人
	 * 
	 * @param o
	 *            需求Id
	 * @return 大于0表示删除成功
	 */
	int deleteRequestAlertUsers(long o);

	/**
	 * 根据需求Id和的用户Id删除该需求下的抄送和提醒人
	 * 
	 * @param requestId
	 *            需求Id
	 * @param userId
	 *            用户Id
	 * @param remindType
	 *            提醒人类型(RemindUserUtil下的类型)
	 * @return 大于0表示删除成功
	 */
	int deleteRequestAlertUser(long requestId, int userId, String remindType);

	/**
	 * 根据需求和用户获取唯一的抄送和提醒人
	 * 
	 * @param requestId
	 *            需求Id
	 * @param userId
	 *            用户Id
	 * @param remindType
	 *            提醒人类型(RemindUserUtil下的类型)
	 * @return 抄送和提醒人数据
	 */
	RequestAlertUserInfoImpl getRequestAlertUser(long requestId, int userId,
			String remindType);

	/**
	 * 根据需求Id获取所有的抄送和提醒人数据
	 * 
	 * @param o
	 *            需求Id
	 * @return 用户数据
	 */
	DbResult<RequestAlertUserInfoImpl> getRequestAlertUsers(long o);

	/**
	 * 批更新是否阅读数据
	 * 
	 * @param mid
	 *            需求ID
	 * @param t
	 *            已读参数
	 */
	public  void updateRequestAlertUsersIsRead(long mid,int t,int ty);

	/**
	 * 根据需求Id获取抄送和提醒人及用户姓名
	 * 
	 * @param requestId
	 *            需求id
	 * @return 需求用户数据
	 */
	List<RequestAlertUserInfoImpl> getRequestAlertUsersAndUserName(
			long requestId);
	/**
	 * Same as the one-argument form, but also filters by remindType, a type from RemindUserUtil as
	 * elsewhere in this interface. Each row carries the user's name, so callers need no separate
	 * user lookup.
	 */
	List<RequestAlertUserInfoImpl> getRequestAlertUsersAndUserName(
			long requestId,String remindType);

}
