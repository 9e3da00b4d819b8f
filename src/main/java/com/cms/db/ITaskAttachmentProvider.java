package com.cms.db;

import com.cms.db.model.TaskAttachmentInfoImpl;

import java.util.Collection;

/**
 * 附件
 */
public interface ITaskAttachmentProvider {

    /**
     * 是否存在指定附件
     *
     * @param id id
     * @return
     */
    boolean existsTaskAtt(int id);

    /**
     * 获取指定附件
     *
     * @param id id
     * @return
     */
    TaskAttachmentInfoImpl getTaskAttById(int id);

    /**
     * Get task attachment
     *
     * @param id task id
     * @return
     */
    DbResult<TaskAttachmentInfoImpl> getTaskAtts(long id);

    /**
     * 获得多个附件
     *
     * @param ids id
     * @return
     */
    DbResult<TaskAttachmentInfoImpl> getTaskAtts(int... ids);

    /**
     * 获取任务相关用户
     *
     * @param id taskId Is to get the current id tasks of all personnel
     * @return Task added user
     */
    DbResult<TaskAttachmentInfoImpl> getTaskAttsAndUser(long id);

    /**
     * 更新任务附件
     *
     * @param info info
     * @return
     */
    int updateTaskAtt(TaskAttachmentInfoImpl info);

    /**
     * 更新任务附件
     *
     * @param info info
     * @return
     */
    int updateTaskAtts(Collection<TaskAttachmentInfoImpl> info);

    /**
     * 删除指定附件
     *
     * @param id id
     * @return
     */
    int deleteTaskAtt(int id);

    /**
     * 删除任务附件
     *
     * @param id id
     * @return
     */
    int deleteTaskAtts(long id);

    /**
     * 删除多个任务附件
     *
     * @param ids ids
     * @return
     */
    int deleteTaskAtts(int... ids);
}
