/*
 * Tests ChargifyRemoteFacade's services against a local server from ChargifyStandIn. Before each
 * test a fresh server starts with key "key" and password "x", and a facade is built on its URL
 * with the same pair. A Catalog client from ChargifyExample then seeds one product family with two
 * products, and the server is stopped after the test. Because every test gets a new server, counts
 * such as two products or one customer start from this seeded state. Failed calls surface as
 * Jersey's UniformInterfaceException, whose response gives the HTTP status and an Errors body.
 */
package com.syrito.chargify;

import static com.syrito.chargify.ChargifyExample.customer;
import static com.syrito.chargify.ChargifyExample.product;
import static com.syrito.chargify.ChargifyExample.subscription;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.jersey.api.client.UniformInterfaceException;
import com.syrito.chargify.model.Adjustment;
import com.syrito.chargify.model.Charge;
import com.syrito.chargify.model.Component;
import com.syrito.chargify.model.Customer;
import com.syrito.chargify.model.Errors;
import com.syrito.chargify.model.Migration;
import com.syrito.chargify.model.Product;
import com.syrito.chargify.model.ProductFamily;
import com.syrito.chargify.model.Subscription;
import com.syrito.chargify.model.SubscriptionState;
import com.syrito.chargify.model.Transaction;
import com.syrito.chargify.service.ChargifyRemoteFacade;
import com.syrito.chargify.service.CustomerService;
import com.syrito.chargify.service.ProductFamilyService;
import com.syrito.chargify.service.ProductService;
import com.syrito.chargify.service.SubscriptionService;
import com.syrito.chargify.service.TransactionService;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.chargify.ChargifyStandIn;

/** The jobs through ChargifyRemoteFacade against the stand-in Chargify server. */
public class ChargifyRemoteFacadeTest {
	private ChargifyStandIn server;
	private ChargifyRemoteFacade chargify;
	private Product basic;
	private Product pro;

	@Before
	public void start() throws Exception {
		// start returns the server itself, so the assignment and the start are chained.
		server = new ChargifyStandIn("key", "x").start();
		chargify = new ChargifyRemoteFacade(server.getUrl(), "key", "x");
		// createService builds a client for any service interface, here the catalog one, on the
		// same connection settings.
		ChargifyExample.Catalog catalog = chargify.createService(ChargifyExample.Catalog.class);
		ProductFamily family = new ProductFamily();
		family.setName("Hosting");
		// The family's server-assigned id is used for both products.
		long familyId = catalog.createFamily(family).getId();
		// Handle, name and price in cents: basic costs 1000 and pro costs 2500.
		basic = catalog.createProduct(familyId, product("basic", "Basic plan", 1000));
		pro = catalog.createProduct(familyId, product("pro", "Pro plan", 2500));
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void c1ProductsAndFamilies() {
		ProductService products = chargify.getProductService();
		assertEquals(2, products.getProducts().length);
		assertEquals("Basic plan", products.getProductById(basic.getId()).getName());
		assertEquals(pro.getId(), products.getProductByHandle("pro").getId());
		assertEquals(Integer.valueOf(2500), products.getProductByHandle("pro").getPriceInCents());
		ProductFamily[] families = chargify.createService(ProductFamilyService.class).getProductFamilies();
		assertEquals(1, families.length);
		assertEquals("Hosting", families[0].getName());
	}

	@Test
	public void c2Customers() {
		CustomerService customers = chargify.getCustomerService();
		Customer ann = customers.subscribeCustomer(customer("Ann", "Lee", "ann@example.com", "ann-1"));
		ann.setEmail("ann@lee.example.com");
		// The changed object is sent under its id, and the read below must show the new email.
		customers.updateCustomer(ann.getId(), ann);
		assertEquals("ann@lee.example.com", customers.getCustomerById(ann.getId()).getEmail());
		assertEquals(ann.getId(), customers.getCustomerByReference("ann-1").getId());
		// Paged listing: page 1 holds the single customer, and page 2 is empty.
		assertEquals(1, customers.getAllCustomers(1).length);
		assertEquals(0, customers.getAllCustomers(2).length);
		chargify.getSubscriptionService().createSubscriptions(subscription("pro", ann.getId()));
		Subscription[] own = customers.getSubscriptionsByCustomerId(ann.getId());
		assertEquals(1, own.length);
		assertEquals("pro", own[0].getProduct().getHandle());
	}

	@Test
	public void c3Subscriptions() {
		Customer ann = chargify.getCustomerService().subscribeCustomer(customer("Ann", "Lee", "ann@example.com", "ann-1"));
		SubscriptionService subscriptions = chargify.getSubscriptionService();
		Subscription s = subscriptions.createSubscriptions(subscription("basic", ann.getId()));
		// A new subscription starts in the UNPAID state.
		assertEquals(SubscriptionState.UNPAID, s.getState());
		assertEquals(ann.getId(), s.getCustomer().getId());
		// Updating with a null customer changes only the product, from basic to pro.
		assertEquals("pro", subscriptions.updateSubscription(s.getId(), subscription("pro", null)).getProduct().getHandle());

		Charge charge = new Charge();
		charge.setAmountInCents(500);
		charge.setMemo("Setup fee");
		assertEquals(Integer.valueOf(500), subscriptions.sendCreditCard(charge, s.getId()).getAmountInCents());
		Component component = new Component();
		component.setAllocatedQuantity(5);
		// 77 is the component id passed in the path, and the answer echoes it with the allocated
		// quantity of 5.
		Component allocated = subscriptions.updateUsage(s.getId(), 77, component);
		assertEquals(Long.valueOf(77), allocated.getComponentId());
		assertEquals(Integer.valueOf(5), allocated.getAllocatedQuantity());
		Migration migration = new Migration();
		migration.setProductId(basic.getId());
		assertEquals(basic.getId(), subscriptions.migratePlan(migration, s.getId(), basic.getId()).getProduct().getId());
		Adjustment adjustment = new Adjustment();
		adjustment.setAmountInCents(-200);
		adjustment.setMemo("Credit");
		assertEquals("Credit", subscriptions.assessAdjustmentToSubscription(s.getId(), adjustment).getMemo());

		// Delete returns true, yet the subscription stays readable in the CANCELED state and is
		// still counted on page 1.
		assertTrue(subscriptions.deleteSubscription(s.getId()));
		assertEquals(SubscriptionState.CANCELED, subscriptions.getSubscriptionById(s.getId()).getState());
		assertEquals(1, subscriptions.getAllSubscriptions(1).length);
		assertEquals(0, subscriptions.getAllSubscriptions(2).length);
	}

	@Test
	public void c4Transactions() {
		CustomerService customers = chargify.getCustomerService();
		SubscriptionService subscriptions = chargify.getSubscriptionService();
		Customer ann = customers.subscribeCustomer(customer("Ann", "Lee", "ann@example.com", "ann-1"));
		Customer bob = customers.subscribeCustomer(customer("Bob", "Stone", "bob@example.com", "bob-1"));
		Subscription s = subscriptions.createSubscriptions(subscription("basic", ann.getId()));
		subscriptions.createSubscriptions(subscription("pro", bob.getId()));
		Adjustment adjustment = new Adjustment();
		adjustment.setAmountInCents(-200);
		subscriptions.assessAdjustmentToSubscription(s.getId(), adjustment);

		TransactionService transactions = chargify.getTransactionService();
		// Three transactions: one charge for each of the two subscriptions, plus the adjustment.
		assertEquals(3, transactions.getAllTransactions().length);
		Transaction[] own = transactions.getTransactionsBySubscriptionId(s.getId());
		// Ann's subscription has its 1000-cent basic charge first, then the -200 adjustment.
		assertEquals(2, own.length);
		assertEquals("charge", own[0].getKind());
		assertEquals(Integer.valueOf(1000), own[0].getAmountInCents());
		assertEquals(s.getId(), own[0].getSubscriptionId());
		Date today = new Date();
		// A range of today to today returns only the adjustment, not the charge.
		Transaction[] adjustments = transactions.getPaymentsAndAdjustmentsBySubscriptionId(s.getId(), today, today);
		assertEquals(1, adjustments.length);
		assertEquals(Integer.valueOf(-200), adjustments[0].getAmountInCents());
		// The date 24 hours earlier gives a range that misses today's adjustment, so nothing is
		// returned.
		Date yesterday = new Date(today.getTime() - 24L * 3600 * 1000);
		assertEquals(0, transactions.getPaymentsAndAdjustmentsBySubscriptionId(s.getId(), yesterday, yesterday).length);
	}

	@Test
	public void errorAnswers() throws Exception {
		try {
			// No customer 999 exists, so the call must throw with status 404 and the listed error
			// message.
			chargify.getCustomerService().getCustomerById(999);
			fail();
		} catch (UniformInterfaceException e) {
			assertEquals(404, e.getResponse().getStatus());
			assertEquals("[Customer 999 not found]", e.getResponse().getEntity(Errors.class).getErrorz().toString());
		}
		// A second server with the same key, reached through a facade with the wrong password,
		// answers 401.
		ChargifyStandIn other = new ChargifyStandIn("key", "x").start();
		try {
			new ChargifyRemoteFacade(other.getUrl(), "key", "wrong").getProductService().getProducts();
			fail();
		} catch (UniformInterfaceException e) {
			assertEquals(401, e.getResponse().getStatus());
		} finally {
			other.stop();
		}
	}

	@Test
	public void theAccountIsGivenOnlyToTheSiteOfTheFacade() throws Exception {
		ChargifyStandIn other = new ChargifyStandIn("key", "x").start();
		try {
			// The facade from start is already built for the other server. A plain connection to
			// this server carries no credentials and gets 401, so the facade's account does not
			// reach other hosts.
			HttpURLConnection c = (HttpURLConnection) new URL(other.getUrl() + "products.xml").openConnection();
			assertEquals(401, c.getResponseCode());
		} finally {
			other.stop();
		}
	}
}
