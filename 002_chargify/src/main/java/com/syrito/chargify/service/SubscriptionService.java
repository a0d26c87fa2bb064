/*
 * Declares subscription endpoints, including charges, component usage, migrations and adjustments
 * nested under a subscription id. ServiceBuilder maps each declaration to one HTTP request with
 * the unannotated argument as the body.
 */
package com.syrito.chargify.service;

import com.syrito.chargify.model.Adjustment;
import com.syrito.chargify.model.Charge;
import com.syrito.chargify.model.Component;
import com.syrito.chargify.model.Migration;
import com.syrito.chargify.model.Subscription;
import com.syrito.chargify.model.SubscriptionUpdate;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;

public interface SubscriptionService extends Service {
	@GET
	@Path("subscriptions.xml?page={page}")
	public Subscription[] getAllSubscriptions(@PathParam("page") int page);

	@PUT
	@Path("subscriptions/{id}.xml")
	public Subscription updateSubscription(@PathParam("id") long id,
			SubscriptionUpdate subscription);

	@GET
	@Path("subscriptions/{id}.xml")
	public Subscription getSubscriptionById(@PathParam("id") long id);

	/**
	 * Posts to subscriptions with no .xml suffix, sending the SubscriptionUpdate argument as the
	 * body.
	 */
	@POST
	@Path("subscriptions")
	public Subscription createSubscriptions(SubscriptionUpdate subscription);

	/**
	 * Returns true when the DELETE status is below 300; no response body is read.
	 */
	@DELETE
	@Path("subscriptions/{id}.xml")
	public boolean deleteSubscription(@PathParam("id") long id);

	/**
	 * The body comes first here, and ServiceBuilder still picks it because it is the only
	 * unannotated parameter.
	 */
	@POST
	@Path("subscriptions/{id}/charges.xml")
	public Charge sendCreditCard(Charge charge, @PathParam("id") long id);

	/**
	 * Both placeholders are filled by name, so ids 5 and 9 give subscriptions/5/components/9.xml.
	 */
	@PUT
	@Path("subscriptions/{subscriptionId}/components/{componentId}.xml")
	public Component updateUsage(@PathParam("subscriptionId") long subscriptionId,
			@PathParam("componentId") long componentId, Component component);

	/**
	 * After substitution the product id moves to a query parameter: id 7 and lastId 12 give
	 * subscriptions/7/migrations.xml with product_id=12.
	 */
	@POST
	@Path("subscriptions/{id}/migrations.xml?product_id={lastId}")
	public Subscription migratePlan(Migration migration,
			@PathParam("id") long id, @PathParam("lastId") long lastId);

	@POST
	@Path("subscriptions/{subscriptionId}/adjustments.xml")
	public Adjustment assessAdjustmentToSubscription(@PathParam("subscriptionId") long subscriptionId, Adjustment adjustment);
	
}
