package com.cms.db;

import com.cms.activity.ResponsiveActivity;
import com.cms.db.model.ResponsiveInfoImpl;

import java.util.Collection;

/**
 * Responsive records are keyed by long ids. The max and min update times come back as DbResult,
 * not String, so callers read the time from the returned rows. The search type is nested in
 * ResponsiveActivity.
 */
public interface IResponsiveProvider {
	/**
	 * 根据响应单的查询条件获取响应单
	 * 
	 * @param search
	 *            查询条件
	 * @return
	 */
	DbResult<ResponsiveInfoImpl> getResponsives(ResponsiveActivity.ResponsiveSreach search);

	/**
	 * 根据sql语句获取响应单
	 * 
	 * @param limit
	 *            获取长度
	 * @return
	 */
	DbResult<ResponsiveInfoImpl> getResponsives(String key, boolean desc, String sql, int page, int limit);

	/**
	 * 获取单个响应单
	 * 
	 * @param responsiveId
	 *            响应单ID
	 * @return
	 */
	ResponsiveInfoImpl getResponsiveById(long responsiveId);

	/**
	 * 更新响应单
	 * 
	 * @param res
	 *            响应单实例
	 * @return
	 */
	int updateResponsive(ResponsiveInfoImpl res);

	/**
	 * 批量更新响应单
	 * 
	 * @param ress
	 *            响应单实例列表
	 * @return
	 */
	int updateResponsives(Collection<ResponsiveInfoImpl> ress);

	/**
	 * 删除所有响应单
	 * 
	 * @return
	 */
	int deleteAll();

	/**
	 * 得到最大更新时间
	 * 
	 * @return
	 */
	DbResult<ResponsiveInfoImpl> getUpDateTime();

	/**
	 * 得到最小更新时间
	 * 
	 * @return
	 */
	DbResult<ResponsiveInfoImpl> getUpDateTimeMin();
}
