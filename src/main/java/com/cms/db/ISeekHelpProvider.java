package com.cms.db;

import com.cms.db.model.SeekHelpInfoImpl;

import java.util.Collection;
import java.util.List;

public interface ISeekHelpProvider {
    /**
     * Returns void, unlike the int-returning deletes, and takes no argument.
     */
    void deleteAll();

    int deleteSeekHelpInfoImpls(int... ids);

    int updateSeekHelpInfoImpl(SeekHelpInfoImpl info);

    int updateSeekHelpInfoImpls(Collection<SeekHelpInfoImpl> infos);

    SeekHelpInfoImpl getSeekHelpInfoImplById(int id);

    /**
     * The time bounds are Strings and the ids are ints. Both begin and end must be supplied.
     */
    java.util.List<SeekHelpInfoImpl> getSeekHelpInfoImpls(int beginId, String beginTime, int endId, int type, int pageCount, String time);
    /**
     *
     * @param userId 用户id
     * @param type 类型
     * @param time 参照时间
     * @param isNew 是否是新部分
     * @param count 加载条数
     * @param state 状态
     * @param keyword 查询关键字
     * @return
     */
    public List<SeekHelpInfoImpl> getOtherSeekHelpInfoImpls(int userId, int type, String time, int isNew, int count, int state, String keyword);

    /**
     * Times are returned as Strings, scoped by type.
     */
    String getMinTime(int type);

    String getMaxTime(int type);

}
