/*
 * Declares the ticket exchange storage contract: a full delete, a full listing as a plain List,
 * and collection-based adds and updates.
 */
package com.cms.db;

import com.cms.db.model.TicketExchangeInfoImpl;

import java.util.Collection;
import java.util.List;

public interface ITicketExchangeProvider {
	public int deleteAllTicketExchanges();

	public List<TicketExchangeInfoImpl> getAllTicketExchanges();

	public int addTicketExchanges(
			Collection<TicketExchangeInfoImpl> ticketExchanges);

	public int updateTicketExchanges(
			Collection<TicketExchangeInfoImpl> ticketExchanges);
}
