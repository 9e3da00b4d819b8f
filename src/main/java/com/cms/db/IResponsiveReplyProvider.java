package com.cms.db;

import com.cms.db.model.ResponsiveReplyInfoImpl;

import java.util.Collection;
import java.util.List;

/**
 * Replies of one responsive record, addressed by a long responsive id while reply ids are int. Min
 * and max reply id and time are computed per record, not across all records. A single int given to
 * deleteResponsiveReplies widens to the long overload. The varargs form is reached only with two
 * or more ids or an int[].
 */
public interface IResponsiveReplyProvider {
	/**
	 * 获取最大回复ID
	 * 
	 * @param responsiveId
	 *            响应单ID
	 * @return
	 */
	int getMaxReplyId(long responsiveId);

	/**
	 * 获取最小回复ID
	 * 
	 * @param responsiveId
	 *            响应单ID
	 * @return
	 */
	int getMinReplyId(long responsiveId);

	/**
	 * 根据主题ID删除主题下的所有回复
	 * 
	 * @param rid
	 *            响应单主题id
	 * @return
	 */
	int deleteResponsiveReplies(long rid);

	/**
	 * 根据主题ID删除主题下的所有回复
	 * 
	 * @param uids
	 *            主题id数组
	 * @return
	 */
	int deleteResponsiveReplies(int... uids);

	/**
	 * 根据回复ID删除回复
	 * 
	 * @param id
	 * @return
	 */
	int deleteResponsiveReply(int id);

	/**
	 * 得到回复最新的更新时间
	 * 
	 * @param responsiveId
	 *            响应单id
	 * @return
	 */
	String getReplyMaxTime(long responsiveId);

	/**
	 * 得到回复最早的更新时间
	 * 
	 * @param responsiveId
	 *            响应单id
	 * @return
	 */
	String getReplyMinTime(long responsiveId);

	/**
	 * 根据条件获取回复列表
	 * 
	 * @param sql
	 *            查询条件
	 * @return
	 */
	List<ResponsiveReplyInfoImpl> getResponsiveReplies(String sql);

	/**
	 * 批量更新回复实例
	 * 
	 * @param com
	 * @return
	 */
	int updateResponsiveReplies(Collection<ResponsiveReplyInfoImpl> com);

	/**
	 * 根据回复ID获得回复实例
	 * 
	 * @param replyId
	 *            回复id
	 * @return
	 */
	ResponsiveReplyInfoImpl getResponsiveReplyById(int replyId);

	/**
	 * 判断是否有对应ID的回复
	 * 
	 * @param replyId
	 *            回复ID
	 * @return
	 */
	boolean existsResponsiveReply(int replyId);

	/**
	 * 根据响应单Id获取一个响应单下置顶的回复
	 * 
	 * @param requestId
	 *            响应单ID
	 * @return
	 */
	DbResult<ResponsiveReplyInfoImpl> getTopResponsiveReplies(long requestId);

	/**
	 * 获取响应单中的回复列表
	 * 
	 * @param responsiveId
	 *            响应单ID
	 * @param index
	 *            分页从第几页
	 * @param count
	 *            分页多少条数据
	 * @param uid
	 *            用户ID（－1或0查出所有的回复）
	 * @param desc
	 *            true—id递减 false—id递增
	 * @return
	 */
	DbResult<ResponsiveReplyInfoImpl> getResponsiveReplies(long responsiveId,
			int index, int count, int uid, boolean desc);

	/**
	 * 根据响应单ID获得所有的回复Id
	 * 
	 * @param responsiveId
	 *            响应单Id
	 * @param userId
	 *            用户id
	 * @param order
	 *            默认为0(id倒叙查找), 1(正序rate数量查找, 2(热度排序)
	 * @param count
	 *            该按count数为取页大小
	 * @return
	 */
	List<Integer> getResponsiveReplyIdsBy(long responsiveId, int userId,
			int order, int count);

	int updateResponsiveReply(ResponsiveReplyInfoImpl responsiveReplyInfo);
}
