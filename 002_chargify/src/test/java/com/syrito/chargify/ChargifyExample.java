package com.syrito.chargify;

import com.syrito.chargify.model.Adjustment;
import com.syrito.chargify.model.Charge;
import com.syrito.chargify.model.Component;
import com.syrito.chargify.model.CreditCardUpdate;
import com.syrito.chargify.model.Customer;
import com.syrito.chargify.model.Migration;
import com.syrito.chargify.model.Product;
import com.syrito.chargify.model.ProductFamily;
import com.syrito.chargify.model.Subscription;
import com.syrito.chargify.model.SubscriptionUpdate;
import com.syrito.chargify.model.Transaction;
import com.syrito.chargify.service.ChargifyRemoteFacade;
import com.syrito.chargify.service.CustomerService;
import com.syrito.chargify.service.ProductFamilyService;
import com.syrito.chargify.service.ProductService;
import com.syrito.chargify.service.Service;
import com.syrito.chargify.service.SubscriptionService;
import com.syrito.chargify.service.TransactionService;

import java.util.Date;

import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;

import stubs.chargify.ChargifyStandIn;

/**
 * Starts the stand-in Chargify server on a free port of 127.0.0.1, points a
 * ChargifyRemoteFacade at it, runs each job once and prints what came back.
 */
public class ChargifyExample {

	/** Chargify's calls that make product families and products; the library has no service for them. */
	public interface Catalog extends Service {
		/**
		 * Declared like the library's service interfaces, so ChargifyRemoteFacade.createService
		 * can build it.
		 */
		@POST
		@Path("product_families.xml")
		ProductFamily createFamily(ProductFamily family);

		@POST
		@Path("product_families/{id}/products.xml")
		Product createProduct(@PathParam("id") long familyId, Product product);
	}

	public static void main(String[] args) throws Exception {
		// The server and the facade must get the same key and password; the test shows a wrong
		// password gets 401.
		ChargifyStandIn server = new ChargifyStandIn("example-api-key", "x").start();
		try {
			run(new ChargifyRemoteFacade(server.getUrl(), "example-api-key", "x"));
		} finally {
			server.stop();
		}
	}

	/**
	 * The order matters: products come before subscriptions that name them by handle, customers
	 * before their subscriptions, and subscriptions before their transactions.
	 */
	static void run(ChargifyRemoteFacade chargify) {
		Catalog catalog = chargify.createService(Catalog.class);
		ProductFamily family = new ProductFamily();
		family.setName("Hosting");
		// Replaced by the answer, which carries the id the server assigned.
		family = catalog.createFamily(family);
		Product basic = catalog.createProduct(family.getId(), product("basic", "Basic plan", 1000));
		catalog.createProduct(family.getId(), product("pro", "Pro plan", 2500));

		System.out.println("== C1 products and product families");
		ProductService products = chargify.getProductService();
		// The cast passes the array as the varargs array, so each element prints on its own line
		// instead of one line for the array.
		print("getProducts", (Object[]) products.getProducts());
		print("getProductById(" + basic.getId() + ")", products.getProductById(basic.getId()));
		Product pro = products.getProductByHandle("pro");
		print("getProductByHandle(pro)", pro);
		print("getProductFamilies", (Object[]) chargify.createService(ProductFamilyService.class).getProductFamilies());

		System.out.println("== C2 customers");
		CustomerService customers = chargify.getCustomerService();
		Customer ann = customers.subscribeCustomer(customer("Ann", "Lee", "ann@example.com", "ann-1"));
		Customer bob = customers.subscribeCustomer(customer("Bob", "Stone", "bob@example.com", "bob-1"));
		print("subscribeCustomer", ann, bob);
		// Changed locally; the whole customer is sent back by id.
		bob.setEmail("bob@stone.example.com");
		print("updateCustomer(" + bob.getId() + ")", customers.updateCustomer(bob.getId(), bob));
		print("getCustomerById(" + ann.getId() + ")", customers.getCustomerById(ann.getId()));
		print("getCustomerByReference(ann-1)", customers.getCustomerByReference("ann-1"));
		print("getAllCustomers(1)", (Object[]) customers.getAllCustomers(1));

		System.out.println("== C3 subscriptions");
		SubscriptionService subscriptions = chargify.getSubscriptionService();
		Subscription annSub = subscriptions.createSubscriptions(subscription("basic", ann.getId()));
		Subscription bobSub = subscriptions.createSubscriptions(subscription("pro", bob.getId()));
		print("createSubscriptions", annSub, bobSub);
		print("getSubscriptionsByCustomerId(" + ann.getId() + ")", (Object[]) customers.getSubscriptionsByCustomerId(ann.getId()));
		// A null customer attaches no card, so only the product changes.
		print("updateSubscription(" + annSub.getId() + ", pro)", subscriptions.updateSubscription(annSub.getId(), subscription("pro", null)));
		Charge charge = new Charge();
		charge.setAmountInCents(500);
		charge.setMemo("Setup fee");
		print("sendCreditCard", subscriptions.sendCreditCard(charge, annSub.getId()));
		Component component = new Component();
		component.setAllocatedQuantity(5);
		// 77 is the component id, sent in the call; the answer carries it back.
		print("updateUsage(" + annSub.getId() + ", 77)", subscriptions.updateUsage(annSub.getId(), 77, component));
		Migration migration = new Migration();
		migration.setProductId(basic.getId());
		print("migratePlan(basic)", subscriptions.migratePlan(migration, annSub.getId(), basic.getId()));
		Adjustment adjustment = new Adjustment();
		// A negative amount: 200 cents credited.
		adjustment.setAmountInCents(-200);
		adjustment.setMemo("Goodwill credit");
		print("assessAdjustmentToSubscription", subscriptions.assessAdjustmentToSubscription(annSub.getId(), adjustment));
		print("deleteSubscription(" + bobSub.getId() + ")", subscriptions.deleteSubscription(bobSub.getId()));
		print("getSubscriptionById(" + bobSub.getId() + ")", subscriptions.getSubscriptionById(bobSub.getId()));
		print("getAllSubscriptions(1)", (Object[]) subscriptions.getAllSubscriptions(1));

		System.out.println("== C4 transactions");
		TransactionService transactions = chargify.getTransactionService();
		print("getAllTransactions", (Object[]) transactions.getAllTransactions());
		print("getTransactionsBySubscriptionId(" + annSub.getId() + ")", (Object[]) transactions.getTransactionsBySubscriptionId(annSub.getId()));
		Date today = new Date();
		// From and to are both today, a one-day window.
		print("getPaymentsAndAdjustmentsBySubscriptionId(" + annSub.getId() + ", today, today)",
				(Object[]) transactions.getPaymentsAndAdjustmentsBySubscriptionId(annSub.getId(), today, today));
	}

	static Product product(String handle, String name, int priceInCents) {
		Product p = new Product();
		p.setHandle(handle);
		p.setName(name);
		p.setPriceInCents(priceInCents);
		return p;
	}

	static Customer customer(String firstName, String lastName, String email, String reference) {
		Customer c = new Customer();
		c.setFirstName(firstName);
		c.setLastName(lastName);
		c.setEmail(email);
		c.setReference(reference);
		return c;
	}

	/**
	 * With a customer, a card is attached; without one, this is an update to an existing
	 * subscription.
	 */
	static SubscriptionUpdate subscription(String productHandle, Long customerId) {
		SubscriptionUpdate s = new SubscriptionUpdate();
		s.setProductHandle(productHandle);
		s.setCustomerId(customerId);
		if (customerId != null) {
			CreditCardUpdate card = new CreditCardUpdate();
			card.setFullNumber("4111111111111111");
			card.setExpirationMonth(12);
			card.setExpirationYear(2030);
			s.setCreditCard(card);
		}
		return s;
	}

	/**
	 * One header line per call, then each result indented.
	 */
	private static void print(String call, Object... results) {
		System.out.println(call + ":");
		for (Object o : results) {
			System.out.println("  " + text(o));
		}
	}

	/**
	 * A subscription prints its product through a recursive call; any other type falls back to
	 * String.valueOf, so null prints "null".
	 */
	private static String text(Object o) {
		if (o instanceof Product) {
			Product p = (Product) o;
			return "product " + p.getId() + " " + p.getHandle() + " \"" + p.getName() + "\" " + p.getPriceInCents() + " cents";
		} else if (o instanceof ProductFamily) {
			return "product family " + ((ProductFamily) o).getId() + " \"" + ((ProductFamily) o).getName() + "\"";
		} else if (o instanceof Customer) {
			Customer c = (Customer) o;
			return "customer " + c.getId() + " " + c.getFirstName() + " " + c.getLastName() + " <" + c.getEmail() + "> ref " + c.getReference();
		} else if (o instanceof Subscription) {
			Subscription s = (Subscription) o;
			return "subscription " + s.getId() + " " + s.getState() + ", customer " + s.getCustomer().getId() + ", " + text(s.getProduct());
		} else if (o instanceof Transaction) {
			Transaction t = (Transaction) o;
			return "transaction " + t.getId() + " " + t.getKind() + " " + t.getAmountInCents() + " cents, subscription " + t.getSubscriptionId();
		} else if (o instanceof Charge) {
			Charge c = (Charge) o;
			return "charge " + c.getId() + " " + c.getAmountInCents() + " cents \"" + c.getMemo() + "\"";
		} else if (o instanceof Adjustment) {
			Adjustment a = (Adjustment) o;
			return "adjustment " + a.getId() + " " + a.getAmountInCents() + " cents \"" + a.getMemo() + "\"";
		} else if (o instanceof Component) {
			Component c = (Component) o;
			return "component " + c.getComponentId() + " quantity " + c.getAllocatedQuantity();
		}
		return String.valueOf(o);
	}
}
