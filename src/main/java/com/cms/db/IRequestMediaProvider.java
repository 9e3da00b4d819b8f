package com.cms.db;

import com.cms.db.model.RequestMediaInfoImpl;

import java.util.Collection;

/**
 * Media rows of a request. A single int passed to deleteRequestMedias or getRequestMedias widens
 * to the long overload and is read as a request id. Pass an int[] to reach the media-id forms.
 */
public interface IRequestMediaProvider {
	/**
	 * 更新多媒体
	 * 
	 * @param med
	 *            多媒体数据
	 * @return 大于0表示更新成功
	 */
	int updateRequestMedia(RequestMediaInfoImpl med);

	/**
	 * 批量更新多媒体
	 * 
	 * @param meds
	 *            多媒体数据集合
	 * @return 大于0表示更新成功
	 */
	int updateRequestMedias(Collection<RequestMediaInfoImpl> meds);

	/**
	 * 看多媒体是否存在
	 * 
	 * @param medId
	 *            多媒体id
	 * @return true表示存在
	 */
	boolean existsRequestMedia(int medId);

	/**
	 * 根据需求Id删除需求所有的多媒体
	 * 
	 * @param o
	 *            需求Id
	 * @return 大于0表示删除成功
	 */
	int deleteRequestMedias(long o);

	/**
	 * 
	 * 根据多个多媒体id参数删除多媒体
	 * @param o 多媒体id数组
	 * @return 大于0表示删除成功
	 */
	int deleteRequestMedias(int... o);

	/**
	 * 删除某个多媒体
	 * @param medId 多媒体id
	 * @return 大于0表示删除成功
	 */
	int deleteRequestMedia(int medId);

	/**
	 * 根据多媒体id获取某个多媒体对象
	 * @param medId 多媒体id
	 * @return 多媒体数据
	 */
	RequestMediaInfoImpl getRequestMediaById(int medId);

	/**
	 * 根据多媒体id数组参数获取所有的多媒体对象数据
	 * @param o 多媒体参数id
	 * @return 多媒体数据
	 */
	DbResult<RequestMediaInfoImpl> getRequestMedias(int... o);

	/**
	 * 根据需求id获取所有的多媒体对象
	 * @param o 需求id
	 * @return 多媒体数据
	 */
	DbResult<RequestMediaInfoImpl> getRequestMedias(long o);
}
