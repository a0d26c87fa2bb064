/*
 * Declares transaction listings, either across the account or for one subscription.
 */
package com.syrito.chargify.service;

import com.syrito.chargify.model.Transaction;

import java.util.Date;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;

public interface TransactionService extends Service {
	@GET
	@Path("transactions.xml")
	public Transaction[] getAllTransactions();

	/**
	 * The fixed kinds[] pairs become repeated query parameters, and each Date is formatted as
	 * yyyy-MM-dd; a null date makes ServiceBuilder throw NullPointerException.
	 */
	@GET
	@Path("subscriptions/{id}/transactions.xml?kinds[]=payment&kinds[]=adjustment&since_date={since_date}&until_date={until_date}")
	public Transaction[] getPaymentsAndAdjustmentsBySubscriptionId(
			@PathParam("id") long id,
			@PathParam("since_date") Date sinceDate,
			@PathParam("until_date") Date untilDate);

	@GET
	@Path("subscriptions/{id}/transactions.xml")
	public Transaction[] getTransactionsBySubscriptionId(
			@PathParam("id") long id);
}
