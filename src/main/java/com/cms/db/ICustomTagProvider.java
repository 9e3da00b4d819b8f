/*
 * Declares the contract for stored CustomTagInfoImpl records keyed by int id: an existence check,
 * single and varargs lookups, and reading all tags as a DbResult. It also covers single and
 * collection updates and deletion by one id, by many ids, or of every tag.
 */
package com.cms.db;

import com.cms.db.model.CustomTagInfoImpl;

import java.util.Collection;

public interface ICustomTagProvider {
    public boolean existsCustomTag(int id);
    public CustomTagInfoImpl getCustomTagById(int id);
    /**
     * 获取所有的标签
     */
    public DbResult<CustomTagInfoImpl> getAllCustomTag();
    public DbResult<CustomTagInfoImpl> getCustomTagByIds(int... ids);
    public int updateCustomTag(CustomTagInfoImpl customtag);
    public int updateCustomTags(Collection<CustomTagInfoImpl> customTags);
    public int deleteCustomTagById(int id);
    public int deleteCustomTagByIds(int... ids);
    public int deleteAllCustomTag();
}
