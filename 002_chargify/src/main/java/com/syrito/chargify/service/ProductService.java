/*
 * Declares product lookups under the products prefix; for example, a handle of basic requests
 * products/handle/basic.
 */
package com.syrito.chargify.service;

import com.syrito.chargify.model.Product;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;

@Path("products")
public interface ProductService extends Service {

	@GET
	Product[] getProducts();

	@GET
	@Path("{id}")
	Product getProductById(@PathParam("id") long productId);

	@GET
	@Path("handle/{handle}")
	Product getProductByHandle(@PathParam("handle") String handle);
}
