/*
 * Declares the section storage contract: listings in DbResult or as a plain List with column,
 * where and paging arguments, add returning long, bulk delete, single and collection updates,
 * lookup by id, time bounds and a full delete.
 */
package com.cms.db;

import com.cms.db.model.TogetherSectionImpl;

import java.util.Collection;
import java.util.List;

public interface ITogetherSectionProvider {

	public DbResult<TogetherSectionImpl> getAllForumSections();

	public long addForumSction(TogetherSectionImpl sectionImpl);

	public int deleteForumSection(int... sectionId);

	public int updateForumSection(TogetherSectionImpl section);

	public int updateForumSections(Collection<TogetherSectionImpl> sections);

	public void deleteAll();

	public TogetherSectionImpl getForumSectionById(int sectionId);

	public String getMaxTime();

	/**
	 * Takes an id and a column name as a String; the five-argument getAllForumSections below adds
	 * a where string and two int arguments.
	 */
	public List<TogetherSectionImpl> queryAllForumSections(int id, String col);

	public List<TogetherSectionImpl> getAllForumSections(int id, String col,
			String where, int p, int s);

	public String getMinTime();

}
