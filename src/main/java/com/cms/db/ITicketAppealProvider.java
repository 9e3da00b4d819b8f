/*
 * Declares the ticket appeal storage contract: add, update, delete, lookups by appeal id or ticket
 * id, paged listing, state updates, an existence check and creation-time bounds.
 */
package com.cms.db;

import com.cms.db.model.TicketAppealInfoImpl;

public interface ITicketAppealProvider {

	public int addTicketAppeal(TicketAppealInfoImpl ticketAppeal);

	public int deleteTicketAppeal(int taid);

	public TicketAppealInfoImpl getTicketAppealById(int taid);

	public int updateTicketAppeal(TicketAppealInfoImpl ticketAppeal);

	/**
	 * Filters come as a TicketAppealInfoImpl plus plateid, while the time-bound queries below take
	 * a raw where string.
	 */
	public DbResult<TicketAppealInfoImpl> getAllAppeals(int pageSize,
			int pageNo, TicketAppealInfoImpl parameters, int plateid);

	public TicketAppealInfoImpl getTicketAppealByTicketId(int id);

	/**
	 * All three values are positional ints, so their order must match the declared outcry_id,
	 * bstate, state.
	 */
	public int updateState(int outcry_id, int bstate, int state);

	public boolean existsTicketAppeal(int id);

	public String getMinCreateTime(String where);
	public String getMaxCreateTime(String where);

}
