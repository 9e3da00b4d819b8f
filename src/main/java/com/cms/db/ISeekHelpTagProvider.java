/*
 * Declares storage for seek-help tags (SeekHelpTagInfoImpl), read and deleted by request id and
 * tagType.
 */
package com.cms.db;

import com.cms.db.model.SeekHelpTagInfoImpl;

import java.util.Collection;

public interface ISeekHelpTagProvider {


    public boolean existsSeekHelpTag(int id);

    public SeekHelpTagInfoImpl getSeekHelpTagById(int id);

    public DbResult<SeekHelpTagInfoImpl> getSeekHelpTags(long helprequestId, int tagType);

    public int updateSeekHelpTag(SeekHelpTagInfoImpl info);

    public int updateSeekHelpTags(Collection<SeekHelpTagInfoImpl> info);

    public int deleteSeekHelpTag(int id);

    public int deleteSeekHelpTags(int... ids);

    /**
     * Two int arguments widen into this overload before the varargs delete applies, so they are
     * read as helpRequestId and tagType.
     */
    public int deleteSeekHelpTags(long helpRequestId, int tagType);
}
