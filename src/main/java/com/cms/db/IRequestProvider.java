package com.cms.db;

import com.cms.db.model.RequestInfoImpl;
import com.cms.db.model.enums.ReplyStatus;
import com.cms.xmpp.packet.model.RequestState;

import java.util.Collection;

/**
 * 协助需求的数据库接口
 *
 */
public interface IRequestProvider {

    /**
     * 根据用户Id获取协助需求
     * @param o 用户Id
     * @param index 当前页码（从1开始）
     * @param count 每页的记录数
     * @param keyword 搜索关键字
     * @param requestType 请求的类型
     * @param isPublic 全部为-1 其中0为非公开需求， 1为公开需求
     * @param roleId 角色id 全部为-1
     * @param dateType 日期类型 1:全部,2:1天内,3:1周内
     * @return 需求列表
     */
    DbResult<RequestInfoImpl> getMyRequests(int o,int index, int count,
            boolean desc,String keyword,int requestType,int isPublic,int roleId,String dateType);

    /**
     * 根据用户Id获取协助需求
     * @param o 用户Id
     * @param p 当前用户Id
     * @param index 当前页码（从1开始）
     * @param count 每页的记录数
     * @param keyword 搜索关键字
     * @param requestType 请求的类型
     * @param isPublic 全部为-1 其中0为非公开需求， 1为公开需求
     * @param roleId 角色id 全部为-1
     * @param dateType 日期类型 1:全部,2:1天内,3:1周内
     * @return 需求列表
     */
    DbResult<RequestInfoImpl> getOtherUserRequests(int o,int p,int index, int count,
            boolean desc,String keyword,int requestType,int isPublic,int roleId,String dateType);


    /**
     * 批更新
     * @param requests 多个需求实例
     * @return 大于0才是更新成功
     */
    int updateRequests(Collection<RequestInfoImpl> requests);

    /**
     * 获取需求通知
     * @return 需求通知列表
     */
    DbResult<RequestInfoImpl> getRequestNotifications(int index);

    /**
     * 更新需求
     * @param request 需求实例
     * @return 大于0才是更新成功
     */
    int updateRequest(RequestInfoImpl request);

    /**
     * 获取需求最大更新时间
     * @return 需求最大更新时间
     */
    String getRequestMaxtime();    

    /**
     * 获取需求最小更新时间
     * @return 需求最小更新时间
     */
	String getRequestMinTime();
    
    /**
     * 统计需求
     * @return 统计需求
     */
    int getRequestCount();
    
    /**
     * 根据需求Id获取需求
     * @param requestId
     * @return
     */
    RequestInfoImpl getRequestById(long requestId);

    /**
     * 是否存在需求
     * @param i 需求Id
     * @return true为存在需求
     */
    boolean existsRequest(long i);

    /**
     * 获取协助需求
     * @param userId 用户Id
     * @param roleId 角色Id
     * @param reqState  {@link RequestState} 请传入相对应的状态 null为全部
     * @param keyword 搜索关键字
     * @return 需求列表
     */
    DbResult<RequestInfoImpl> getRequestForPeople(int userId, int roleId,RequestState[] reqState, boolean desc,
			String keyword, int p);

    /**
     * 获取协助需求
     * @param userId 用户Id
     * @param reply 回复状态
     * @param keyword 搜索关键字
     * @return 需求列表
     */
	DbResult<RequestInfoImpl> getRequestForAssistor(int userId, ReplyStatus reply, boolean desc,
			String keyword, int p);

    /**
     * 删除所有需求
     */
	void deleteAll();
}
