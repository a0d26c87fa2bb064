/*
 * Declares read-only product family lookups; ServiceBuilder prefixes product_families to each
 * method path, so getProductFamilies requests that path alone.
 */
package com.syrito.chargify.service;

import com.syrito.chargify.model.ProductFamily;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;

@Path("product_families")
public interface ProductFamilyService extends Service {

	@GET
	public ProductFamily[] getProductFamilies();

	@GET
	@Path("{id}")
	public ProductFamily getProductFamilyById(@PathParam("id") long id);

}
