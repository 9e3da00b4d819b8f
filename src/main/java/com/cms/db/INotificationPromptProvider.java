package com.cms.db;

import android.util.SparseIntArray;

import com.cms.db.model.NotificationPromptInfoImpl;

import java.util.Collection;
import java.util.List;

/**
 * 系统的消息提醒的数据库接口
 * 
 */
public interface INotificationPromptProvider {
	/**
	 * 向数据库添加一条系统的消息提醒
	 * 
	 */
	long addNotification(NotificationPromptInfoImpl not);

	/**
	 * 向数据库添加多个系统消息提醒
	 * 
	 */
	long addNotifications(Collection<NotificationPromptInfoImpl> notlist);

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
	 * 根据条件获取所有的消息统计数据
	 * 
	 * @param sql
	 *            SQL查询条件，sql语句必须为"select mid, count(*) from cms_notification group by mid" 防止sql注入
	 */
	List<NotificationPromptInfoImpl.CatalogInfo> getNotificationCatalog(String sql);

	/**
	 * 根据模块ID获取消息统计数据
	 * 
	 * @param moduleId
	 *            模块ID
	 */
	DbResult<NotificationPromptInfoImpl.CatalogInfo> getNotificationCatalog(int moduleId);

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
	NotificationPromptInfoImpl getNotificationById(long dataId);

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
	int getTotalUnReadNotices();

	/**
	 * 根据模块ID获取总的消息统计数据
	 * 
	 * @param moduleId
	 *            模块ID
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
	List<NotificationPromptInfoImpl> getNotifications(int page, int pageIndex,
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
	DbResult<NotificationPromptInfoImpl> getNotifications(int page,
			int pageIndex, NotificationPromptInfoImpl str);
}
