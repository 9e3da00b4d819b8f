/*
 * Declares the ticket storage contract: deletes, state updates, lookup by id, paged and
 * string-filtered listings, single and collection adds and updates, an existence check and
 * update-time queries.
 */
package com.cms.db;

import com.cms.db.model.TicketInfoImpl;

import java.util.Collection;
import java.util.List;

public interface ITicketProvider {

	public int deleteAllTickets();

	public int updateTicketState(int oid, int citystate, int ostate);
	
	public int deleteTickets(int... oids);

	public TicketInfoImpl getTicketById(int oid);

	/**
	 * The paged listing takes its filter as a TicketInfoImpl, while queryAllTickets below takes a
	 * where string and returns a plain List.
	 */
	public DbResult<TicketInfoImpl> getAllTickets(int pagesize, int pageno,
			TicketInfoImpl where);

	public List<TicketInfoImpl> queryAllTickets(String where);

	/**
	 * Both addTicket overloads return long, while both updateTicket overloads return int.
	 */
	public long addTicket(Collection<TicketInfoImpl> tickets);
	
	public long addTicket(TicketInfoImpl ticket);

	public int updateTicket(TicketInfoImpl ticket);

	public int updateTicket(Collection<TicketInfoImpl> tickets);

	public String getMMaxTime(String time, String type, int id);

	public int deleteTicket(int oid);

	public boolean existsTicket(int oid);

	public String getMaxUpdateTime(int id);

}
