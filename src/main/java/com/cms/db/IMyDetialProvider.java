package com.cms.db;

import com.cms.db.model.MyDetailInfoImpl;

import java.util.ArrayList;

/**
 * Detail rows are keyed by int ids and scoped by current_user. getUserDetailInfoImpl returns one
 * row and the others return sets.
 */
public interface IMyDetialProvider  {
	/**
	 * 获取指定的帖子
	 * @return
	 */
	 DbResult<MyDetailInfoImpl> getAtts(int...attId);
	 /**
	  * 获取指定的帖子
	  * @return
	  */
	DbResult<MyDetailInfoImpl> getUpDateTime(int current_user);
	/**
	 * 获取分页帖子
	 * @param start 	数据开始位置
	 * @param laterTime 	小于某个时间
	 * @return
	 */
	DbResult<MyDetailInfoImpl> getAttsBeforeTime(int start,String laterTime);
	/**
	 * 更新指定的帖子的点赞 收藏 转发 自身数据不改变
	 * @return
	 */
	int updateAtt(ArrayList<MyDetailInfoImpl> att);

	/**
	 * 查找指定用户本身
	 * @param current_user
	 * @return
	 */
	MyDetailInfoImpl getUserDetailInfoImpl(int current_user);
}
