/*
 * Declares the contract for LearnAttachmentInfoImpl records that are mostly scoped by a courseId.
 * It covers existence checks, lookups, and single and collection updates, plus deletes and three
 * getAtts overloads that select by varargs ids, by course alone, or by a String of ids.
 */
package com.cms.db;

import com.cms.db.model.LearnAttachmentInfoImpl;

import java.util.Collection;
import java.util.List;

public interface ILearnAttachmentProvider {
	public boolean existsAtt(int courseId, int id);

	public int deleteAtt(int id);

	public int deleteAtt(int courseId, int id);

	public int deleteAtts(int courseId, int... ids);

	public LearnAttachmentInfoImpl getAttById(int courseId, int id);

	public DbResult<LearnAttachmentInfoImpl> getAtts(int courseId, int... ids);

	/**
	 * A call with only a courseId binds here rather than to the varargs overload, since Java
	 * prefers fixed-arity matches.
	 */
	public List<LearnAttachmentInfoImpl> getAtts(int courseId);

	public List<LearnAttachmentInfoImpl> getAtts(int courseId, String attIds);

	public int updateAtt(int courseId, LearnAttachmentInfoImpl att);

	public int updateAtts(int courseId, Collection<LearnAttachmentInfoImpl> atts);
}
