package com.cms.db;

import com.cms.attachment.Attachment;
import com.cms.db.model.SeaChatAttInfoImpl;

import java.util.Collection;
import java.util.List;

/**
 * 聊天附件数据库接口
 *
 */
public interface ISeaAttachmentProvider {
    /**
     * 返回跟字段相关的附件
     * @param whereString
     * @return 附件列表
     */
    List<SeaChatAttInfoImpl> getAtts(String whereString);
    /**
     * 根据附件Id获取的数据表示
     * @param attIds 附件id
     * @return 附件列表
     */
    DbResult<SeaChatAttInfoImpl> getAtts(int...attIds);
    /**
     * 更新附件
     * @param att 附件实例
     * @return 大于0才是更新成功
     */
    int updateAtt(SeaChatAttInfoImpl att);
    /**
     * 批量更新附件
     * @param msgAtts 附件实例
     * @return 大于0才是更新成功
     */
    int updateAtts(Collection<SeaChatAttInfoImpl> msgAtts);
    /**
     * 删除附件
     * @param id 附件Id
     * @return 大于0才是删除成功
     */
    int deleteAtt(int id);
    /**
     * Deletes several attachments by id, while deleteAtt covers one.
     */
    int deleteAtts(int...attIds);
    boolean existsAtt(int i);
    /**
     * Looks up one attachment by its int id.
     */
    SeaChatAttInfoImpl getAttById(int attId);
    /**
     * Takes originId as a String, unlike the int attachment ids above. It returns Attachment, not
     * SeaChatAttInfoImpl.
     */
    List<Attachment> getAttachments(String originId);
}
