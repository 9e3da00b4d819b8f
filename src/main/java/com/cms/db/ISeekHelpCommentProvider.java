/*
 * Declares storage for comments on seek-help items (SeekHelpCommentInfoImpl), looked up, saved and
 * deleted by id.
 */
package com.cms.db;

import com.cms.db.model.SeekHelpCommentInfoImpl;

import java.util.Collection;

public interface ISeekHelpCommentProvider {

    boolean existsSeekHelpComment(int id);

    SeekHelpCommentInfoImpl getSeekHelpCommentById(int id);

    DbResult<SeekHelpCommentInfoImpl> getSeekHelpComments(int id);

    DbResult<SeekHelpCommentInfoImpl> getCommentsAndUser(int id);

    String getCommentMaxTime(int seekHelpId);

    public int updateSeekHelpComment(SeekHelpCommentInfoImpl info);

    int updateSeekHelpComments(Collection<SeekHelpCommentInfoImpl> infos);

    int deleteSeekHelpComment(int id);

    int deleteSeekHelpComments(int... ids);

    /**
     * One int argument resolves to this fixed-arity overload before the varargs one is considered,
     * so a single int passed to deleteSeekHelpComments is taken as seekHelpId.
     */
    int deleteSeekHelpComments(int seekHelpId);
}
