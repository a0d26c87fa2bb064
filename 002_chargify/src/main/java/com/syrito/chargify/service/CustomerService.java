/*
 * Declares customer endpoints as annotated methods. On each call, ServiceBuilder reads the verb
 * and path template, fills {placeholders} from PathParam arguments and sends the one unannotated
 * argument as the XML body.
 */
package com.syrito.chargify.service;

import com.syrito.chargify.model.Customer;
import com.syrito.chargify.model.Subscription;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;

public interface CustomerService extends Service {
	@GET
	@Path("customers/{id}")
	public Customer getCustomerById(@PathParam("id") long id);

	/**
	 * The page query sits in the template; after substitution ServiceBuilder splits it off, so
	 * page 3 becomes customers.xml with query page=3.
	 */
	@GET
	@Path("customers.xml?page={page}")
	public Customer[] getAllCustomers(@PathParam("page") int page);

	@POST
	@Path("customers.xml")
	public Customer subscribeCustomer(Customer customer);

	@PUT
	@Path("customers/{id}.xml")
	public Customer updateCustomer(@PathParam("id") long id, Customer customer);

	@GET
	@Path("customers/lookup.xml?reference={reference}")
	public Customer getCustomerByReference(
			@PathParam("reference") String reference);

	@GET
	@Path("customers/{id}/subscriptions.xml")
	public Subscription[] getSubscriptionsByCustomerId(@PathParam("id") long id);
}
