package com.cms.db;

import android.util.SparseIntArray;

import com.cms.db.model.NotificationInfoImpl;

import java.util.Collection;
import java.util.List;

/**
 * 提供系统的消息提醒的数据库接口
 * 
 */
public interface INotificationProvider {
	/**
	 * 向数据库添加一条系统的消息提醒
	 * 
	 */
	long addNotification(NotificationInfoImpl not);

	/**
	 * 向数据库添加多个系统消息提醒
	 * 
	 */
	long addNotifications(Collection<NotificationInfoImpl> notlist);

	/**
	 * 向数据库添加多个系统消息提醒
	 * 
	 */
	 List<NotificationInfoImpl> addAllNotifications(Collection<NotificationInfoImpl> notlist);

	/**
	 * 按模块和异步更新消息提醒的状态
	 * 
	 * @param mid
	 *            模块ID
	 * @param did
	 *            异步id
	 * @param status
	 *            消息状态
	 * 
	 */
	int updateNotification(int mid, long did, int status);

	/**
	 * 根据模块ID更新消息提醒
	 * 
	 * @param moduleId
	 *            模块ID
	 * @param notStatus
	 *            消息状态
	 */
	int updateNotification(int moduleId, int notStatus);

	/**
	 * 根据消息提醒ID更新消息提醒
	 * 
	 * @param dataId
	 *            消息提醒ID
	 * @param notStatus
	 *            消息状态
	 */
	int updateNotification(long dataId, int notStatus);

	/**
	 * 按照查询条件批量删除消息提醒
	 * 
	 * @param selecton
	 *            查询条件
	 */
	int deleteNotification(String selecton);

	/**
	 * 根据ID删除所有的消息提醒
	 * 
	 * @param dataId
	 *            可数数据ID
	 */
	int deleteNotification(long... dataId);

	/**
	 * 根据模块ID获取消息统计数据
	 * 
	 * @param moduleId
	 *            模块ID
	 */
	DbResult<NotificationInfoImpl.CatalogInfo> getNotificationCatalog(int moduleId);

	/**
	 * 获取所有提醒数据
	 * @param hint
	 *            提醒类型
	 */
	DbResult<NotificationInfoImpl.CatalogInfo> getHintsCatalog(int hint);
	
	/**
	 * 获取所有的消息统计数据
	 * 
	 */
	SparseIntArray getNotificationByModuleId(int tabtype);

	/**
	 * 根据数据ID获取某一个消息
	 * 
	 * @param dataId
	 *            消息ID
	 */
	int getNotificationByDataId(int moduleId, long dataId);

	/**
	 * 根据数据ID获取某一个消息
	 * 
	 * @param dataId
	 *            消息ID
	 */
	NotificationInfoImpl getNotificationById(long dataId);

	/**
	 * 判断某个消息是否存在已知的数据ID
	 * 
	 * @param id
	 *            消息ID
	 */
	boolean existsNotification(long id);

	/**
	 * 获取所有的未读统计数据
	 * 
	 */
	int getTotalUnReadNotices(int moduleId);

	/**
	 * 获取所有的消息提醒列表
	 * 
	 * @param page
	 * @param pageIndex
	 * @param moduleId
	 * @param eventType
	 * @param status
	 * @return
	 */
	List<NotificationInfoImpl> getNotifications(int page, int pageIndex,
			String moduleId, String eventType, String status);

	/**
	 * 获取所有的消息提醒 查询
	 * 
	 * @param page
	 *            页
	 * @param pageIndex
	 *            页记录
	 * @param str
	 *            查询的字符串条件
	 * @return
	 */
	DbResult<NotificationInfoImpl> getNotifications(int page, int pageIndex,
			NotificationInfoImpl str);

	/**
	 * 获取横幅提醒 用title 1 尺寸 限制 字
	 * 
	 * @param page
	 * @param pageIndex
	 * @param cutString
	 * @return
	 */
	List<NotificationInfoImpl> getSysMessage(int page, int pageIndex,
			String cutString,int height);

	/**
	 * 按模块和异步更新消息提醒的状态
	 * 
	 * @param mid
	 *            模块ID
	 * @param did
	 *            异步id
	 * @param status
	 *            消息状态
	 * @param flag
	 *            
	 * 
	 */
	int updateNotification(int mid, long did, int status, int flag);

	/**
	 * Updates one notification from a full instance. It returns long, while the status-only
	 * overloads return int.
	 */
	long updateNotification(NotificationInfoImpl impl);

	/**
	 * Batch form of the instance update above. One int result covers the whole collection, not one
	 * result per item.
	 */
	int updateNotifications(Collection<NotificationInfoImpl> nots);

	/**
	 * Deletes only the notifications that match flag. Rows with other flag values stay.
	 */
	int deleteNotificationAll(int flag);

	/**
	 * The no-argument form deletes every notification, whatever its flag.
	 */
	int deleteNotificationAll();

	/**
	 * Matches module id and data id together, narrowed by flag. The result is a list because one
	 * pair can match more than one row.
	 */
	List<NotificationInfoImpl> getNotifications(int moduleId, long dataId,int flag);

	/**
	 * 根据Id更新数据
	 * 
	 * @param list
	 */
	public  void updateAllNotificationStatus(
			Collection<NotificationInfoImpl> list) ;
}
