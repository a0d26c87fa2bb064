/*
 * Stand-in for the Chargify billing server, not the real one: no billing service
 * is rebuilt here. It is a small HTTP server on a port of 127.0.0.1 for the
 * example and the tests of 002_chargify. It answers the paths that the
 * com.syrito.chargify.service interfaces call, in Chargify's XML, behind HTTP
 * Basic authentication (401 with a challenge without the right user and
 * password). It keeps in memory what it is sent and computes every answer from
 * that: product families and products (POST product_families.xml and
 * product_families/{id}/products.xml, as Chargify offers), customers,
 * subscriptions, component quantities and transactions. A signup records a
 * charge of the product's price; charges and adjustments record transactions.
 * It never takes a payment and never marks anything paid: a new subscription's
 * state is "unpaid" unless the request sets another.
 */
package stubs.chargify;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ChargifyStandIn {
	private final String authorization;
	private HttpServer server;
	private long lastId;
	private final Map<Long, Map<String, String>> families = new LinkedHashMap<Long, Map<String, String>>();
	private final Map<Long, Map<String, String>> products = new LinkedHashMap<Long, Map<String, String>>();
	private final Map<Long, Map<String, String>> customers = new LinkedHashMap<Long, Map<String, String>>();
	private final Map<Long, Map<String, String>> subscriptions = new LinkedHashMap<Long, Map<String, String>>();
	private final Map<String, Map<String, String>> components = new LinkedHashMap<String, Map<String, String>>();
	private final List<Map<String, String>> transactions = new ArrayList<Map<String, String>>();

	public ChargifyStandIn(String user, String password) {
		authorization = "Basic " + Base64.getEncoder().encodeToString(
				(user + ":" + password).getBytes(StandardCharsets.UTF_8));
	}

	/** Starts listening on a free port of 127.0.0.1. */
	public ChargifyStandIn start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				answer(ex);
			}
		});
		server.start();
		return this;
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	/** An answer other than 200/201, with Chargify's error body. */
	private static class Failure extends RuntimeException {
		final int status;

		Failure(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	private synchronized void answer(HttpExchange ex) throws IOException {
		int status = 200;
		String xml;
		try {
			if (!authorization.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
				ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"Chargify\"");
				throw new Failure(401, "Access denied");
			}
			String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "").replaceFirst("\\.xml$", "");
			String method = ex.getRequestMethod();
			xml = route(method, path.split("/"), query(ex.getRequestURI().getRawQuery()), body(ex.getRequestBody()));
			if (method.equals("POST")) {
				status = 201;
			}
		} catch (Failure f) {
			status = f.status;
			xml = "<errors><error>" + esc(f.getMessage()) + "</error></errors>";
		} catch (RuntimeException e) {
			status = 500;
			xml = "<errors><error>" + esc(String.valueOf(e)) + "</error></errors>";
		}
		byte[] out = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + xml).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/xml; charset=utf-8");
		ex.sendResponseHeaders(status, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private String route(String m, String[] p, Map<String, List<String>> q, Element body) {
		String top = p[0];
		int n = p.length;
		if (top.equals("product_families")) {
			if (n == 1 && m.equals("GET")) return list("product_families", "product_family", families.values());
			if (n == 1 && m.equals("POST")) return xml("product_family", createFamily(need(body)));
			if (n == 2 && m.equals("GET")) return xml("product_family", find(families, p[1], "Product family"));
			if (n == 3 && p[2].equals("products") && m.equals("POST"))
				return xml("product", createProduct(find(families, p[1], "Product family"), need(body)));
		} else if (top.equals("products") && m.equals("GET")) {
			if (n == 1) return list("products", "product", products.values());
			if (n == 2) return xml("product", find(products, p[1], "Product"));
			if (n == 3 && p[1].equals("handle")) return xml("product", productByHandle(p[2]));
		} else if (top.equals("customers")) {
			if (n == 1 && m.equals("GET")) return list("customers", "customer", page(customers.values(), q, 50));
			if (n == 1 && m.equals("POST")) return xml("customer", createCustomer(need(body)));
			if (n == 2 && p[1].equals("lookup") && m.equals("GET")) return xml("customer", customerByReference(first(q, "reference")));
			if (n == 2 && m.equals("GET")) return xml("customer", find(customers, p[1], "Customer"));
			if (n == 2 && m.equals("PUT")) return xml("customer", updateCustomer(find(customers, p[1], "Customer"), need(body)));
			if (n == 3 && p[2].equals("subscriptions") && m.equals("GET"))
				return subscriptionList(subscriptionsOf(find(customers, p[1], "Customer").get("id")));
		} else if (top.equals("subscriptions")) {
			if (n == 1 && m.equals("GET")) return subscriptionList(page(subscriptions.values(), q, 20));
			if (n == 1 && m.equals("POST")) return subscriptionXml(createSubscription(need(body)));
			Map<String, String> s = n == 1 ? null : find(subscriptions, p[1], "Subscription");
			if (n == 2 && m.equals("GET")) return subscriptionXml(s);
			if (n == 2 && m.equals("PUT")) return subscriptionXml(updateSubscription(s, need(body)));
			if (n == 2 && m.equals("DELETE")) {
				s.put("state", "canceled");
				return subscriptionXml(s);
			}
			if (n == 3 && p[2].equals("charges") && m.equals("POST"))
				return xml("charge", record(s, "charge", need(body), false));
			if (n == 3 && p[2].equals("adjustments") && m.equals("POST"))
				return xml("adjustment", record(s, "adjustment", need(body), true));
			if (n == 3 && p[2].equals("migrations") && m.equals("POST")) return subscriptionXml(migrate(s, need(body), q));
			if (n == 3 && p[2].equals("transactions") && m.equals("GET"))
				return list("transactions", "transaction", filter(s.get("id"), q));
			if (n == 4 && p[2].equals("components") && m.equals("PUT"))
				return xml("component", allocate(s, p[3], need(body)));
		} else if (top.equals("transactions") && n == 1 && m.equals("GET")) {
			return list("transactions", "transaction", filter(null, q));
		}
		throw new Failure(404, "No such resource: " + m + " " + join(p));
	}

	// ---- what the server keeps and computes

	private Map<String, String> createFamily(Element body) {
		Map<String, String> f = leaves(body);
		require(f, "name");
		return store(families, f);
	}

	private Map<String, String> createProduct(Map<String, String> family, Element body) {
		Map<String, String> p = leaves(body);
		require(p, "name", "handle", "price_in_cents");
		if (!p.get("price_in_cents").matches("\\d+")) throw new Failure(422, "Price in cents: must be a whole number");
		for (Map<String, String> other : products.values()) {
			if (other.get("handle").equals(p.get("handle"))) throw new Failure(422, "Handle: must be unique");
		}
		p.put("product_family_id", family.get("id"));
		return store(products, p);
	}

	private Map<String, String> productByHandle(String handle) {
		for (Map<String, String> p : products.values()) {
			if (p.get("handle").equals(handle)) return p;
		}
		throw new Failure(404, "Product with handle " + handle + " not found");
	}

	private Map<String, String> createCustomer(Element body) {
		Map<String, String> c = leaves(body);
		require(c, "first_name", "last_name", "email");
		uniqueReference(c.get("reference"), null);
		return store(customers, c);
	}

	private Map<String, String> updateCustomer(Map<String, String> c, Element body) {
		Map<String, String> changes = leaves(body);
		changes.remove("id");
		uniqueReference(changes.get("reference"), c.get("id"));
		c.putAll(changes);
		return c;
	}

	private void uniqueReference(String reference, String ownId) {
		for (Map<String, String> other : customers.values()) {
			if (reference != null && reference.equals(other.get("reference")) && !other.get("id").equals(ownId))
				throw new Failure(422, "Reference: must be unique");
		}
	}

	private Map<String, String> customerByReference(String reference) {
		for (Map<String, String> c : customers.values()) {
			if (reference != null && reference.equals(c.get("reference"))) return c;
		}
		throw new Failure(404, "Customer with reference " + reference + " not found");
	}

	private List<Map<String, String>> subscriptionsOf(String customerId) {
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		for (Map<String, String> s : subscriptions.values()) {
			if (s.get("customer_id").equals(customerId)) result.add(s);
		}
		return result;
	}

	private Map<String, String> createSubscription(Element body) {
		Map<String, String> sent = leaves(body);
		Map<String, String> s = new LinkedHashMap<String, String>();
		s.put("state", sent.containsKey("state") ? sent.get("state") : "unpaid");
		s.put("product_id", productOf(sent, null).get("id"));
		Element attributes = child(body, "customer_attributes");
		Map<String, String> customer;
		if (sent.containsKey("customer_id")) customer = find(customers, sent.get("customer_id"), "Customer");
		else if (sent.containsKey("customer_reference")) customer = customerByReference(sent.get("customer_reference"));
		else if (attributes != null) customer = createCustomer(attributes);
		else throw new Failure(422, "A Customer must be specified");
		s.put("customer_id", customer.get("id"));
		s.put("created_at", now());
		s = store(subscriptions, s);
		Map<String, String> product = products.get(Long.valueOf(s.get("product_id")));
		Map<String, String> signup = new LinkedHashMap<String, String>();
		signup.put("amount_in_cents", product.get("price_in_cents"));
		signup.put("memo", "Signup: " + product.get("name"));
		if (Long.parseLong(signup.get("amount_in_cents")) > 0) transaction(s, "charge", signup);
		return s;
	}

	private Map<String, String> updateSubscription(Map<String, String> s, Element body) {
		Map<String, String> sent = leaves(body);
		if (sent.containsKey("product_id") || sent.containsKey("product_handle")) s.put("product_id", productOf(sent, null).get("id"));
		if (sent.containsKey("state")) s.put("state", sent.get("state"));
		return s;
	}

	private Map<String, String> migrate(Map<String, String> s, Element body, Map<String, List<String>> q) {
		s.put("product_id", productOf(leaves(body), first(q, "product_id")).get("id"));
		return s;
	}

	private Map<String, String> productOf(Map<String, String> sent, String queryId) {
		if (sent.containsKey("product_id")) return find(products, sent.get("product_id"), "Product");
		if (sent.containsKey("product_handle")) return productByHandle(sent.get("product_handle"));
		if (queryId != null) return find(products, queryId, "Product");
		throw new Failure(422, "A Product must be specified");
	}

	/** A charge or an adjustment: a transaction of that kind on the subscription. */
	private Map<String, String> record(Map<String, String> s, String kind, Element body, boolean mayBeNegative) {
		Map<String, String> sent = leaves(body);
		long cents;
		try {
			cents = sent.containsKey("amount_in_cents") ? Long.parseLong(sent.get("amount_in_cents"))
					: Math.round(Double.parseDouble(sent.get("amount")) * 100);
		} catch (RuntimeException e) {
			throw new Failure(422, "Amount: is not a number.");
		}
		if (cents == 0 || (cents < 0 && !mayBeNegative)) throw new Failure(422, "Amount: must be greater than 0.");
		sent.put("amount_in_cents", String.valueOf(cents));
		sent.remove("amount");
		return transaction(s, kind, sent);
	}

	private Map<String, String> transaction(Map<String, String> s, String kind, Map<String, String> fields) {
		Map<String, String> t = new LinkedHashMap<String, String>();
		t.put("id", String.valueOf(++lastId));
		t.put("transaction_type", kind);
		t.put("amount_in_cents", fields.get("amount_in_cents"));
		t.put("memo", fields.get("memo"));
		t.put("subscription_id", s.get("id"));
		t.put("created_at", now());
		transactions.add(t);
		return t;
	}

	private Map<String, String> allocate(Map<String, String> s, String componentId, Element body) {
		Map<String, String> sent = leaves(body);
		require(sent, "allocated_quantity");
		if (!sent.get("allocated_quantity").matches("\\d+")) throw new Failure(422, "Allocated quantity: must be a whole number");
		String key = s.get("id") + "/" + componentId;
		Map<String, String> c = components.get(key);
		if (c == null) {
			c = new LinkedHashMap<String, String>();
			c.put("component_id", componentId);
			c.put("subscription_id", s.get("id"));
			components.put(key, c);
		}
		c.put("allocated_quantity", sent.get("allocated_quantity"));
		return c;
	}

	/** Transactions, of one subscription or all, limited by kinds[], since_date and until_date. */
	private List<Map<String, String>> filter(String subscriptionId, Map<String, List<String>> q) {
		List<String> kinds = q.get("kinds[]");
		String since = first(q, "since_date");
		String until = first(q, "until_date");
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		for (Map<String, String> t : transactions) {
			String day = t.get("created_at").substring(0, 10);
			if ((subscriptionId == null || subscriptionId.equals(t.get("subscription_id")))
					&& (kinds == null || kinds.contains(t.get("transaction_type")))
					&& (since == null || day.compareTo(since) >= 0) && (until == null || day.compareTo(until) <= 0))
				result.add(t);
		}
		return result;
	}

	// ---- helpers

	private Map<String, String> store(Map<Long, Map<String, String>> table, Map<String, String> fields) {
		Map<String, String> r = new LinkedHashMap<String, String>();
		long id = ++lastId;
		r.put("id", String.valueOf(id));
		fields.remove("id");
		r.putAll(fields);
		table.put(id, r);
		return r;
	}

	private static Map<String, String> find(Map<Long, Map<String, String>> table, String id, String what) {
		Map<String, String> r = null;
		try {
			r = table.get(Long.valueOf(id));
		} catch (NumberFormatException e) {
			// not an id: not found
		}
		if (r == null) throw new Failure(404, what + " " + id + " not found");
		return r;
	}

	private static void require(Map<String, String> fields, String... names) {
		for (String name : names) {
			if (fields.get(name) == null || fields.get(name).trim().isEmpty())
				throw new Failure(422, name + ": cannot be blank.");
		}
	}

	private static Collection<Map<String, String>> page(Collection<Map<String, String>> all, Map<String, List<String>> q, int perPage) {
		int page = first(q, "page") == null ? 1 : Integer.parseInt(first(q, "page"));
		List<Map<String, String>> list = new ArrayList<Map<String, String>>(all);
		int from = Math.min(list.size(), Math.max(0, (page - 1) * perPage));
		return list.subList(from, Math.min(list.size(), from + perPage));
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").format(new Date());
	}

	private static Map<String, List<String>> query(String raw) {
		Map<String, List<String>> q = new LinkedHashMap<String, List<String>>();
		if (raw == null) return q;
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String name = decode(eq < 0 ? pair : pair.substring(0, eq));
			if (!q.containsKey(name)) q.put(name, new ArrayList<String>());
			q.get(name).add(eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
		return q;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String first(Map<String, List<String>> q, String name) {
		return q.containsKey(name) ? q.get(name).get(0) : null;
	}

	private static Element body(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int r; (r = in.read(buf)) > 0;) bytes.write(buf, 0, r);
		if (bytes.size() == 0) return null;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			return f.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(bytes.toByteArray())).getDocumentElement();
		} catch (Exception e) {
			throw new Failure(400, "Malformed XML: " + e.getMessage());
		}
	}

	private static Element need(Element body) {
		if (body == null) throw new Failure(422, "The request has no XML body");
		return body;
	}

	/** The child elements that hold only text, by name. */
	private static Map<String, String> leaves(Element e) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
			if (c instanceof Element && ((Element) c).getElementsByTagName("*").getLength() == 0)
				m.put(c.getNodeName(), c.getTextContent().trim());
		}
		return m;
	}

	private static Element child(Element e, String name) {
		for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
			if (c instanceof Element && c.getNodeName().equals(name)) return (Element) c;
		}
		return null;
	}

	private String subscriptionXml(Map<String, String> s) {
		String xml = xml("subscription", s);
		String nested = xml("customer", customers.get(Long.valueOf(s.get("customer_id"))))
				+ xml("product", products.get(Long.valueOf(s.get("product_id"))));
		return xml.substring(0, xml.length() - "</subscription>".length()) + nested + "</subscription>";
	}

	private String subscriptionList(Collection<Map<String, String>> list) {
		StringBuilder sb = new StringBuilder("<subscriptions type=\"array\">");
		for (Map<String, String> s : list) sb.append(subscriptionXml(s));
		return sb.append("</subscriptions>").toString();
	}

	private static String list(String name, String itemName, Collection<Map<String, String>> items) {
		StringBuilder sb = new StringBuilder("<" + name + " type=\"array\">");
		for (Map<String, String> item : items) sb.append(xml(itemName, item));
		return sb.append("</" + name + ">").toString();
	}

	private static String xml(String name, Map<String, String> fields) {
		StringBuilder sb = new StringBuilder("<" + name + ">");
		for (Map.Entry<String, String> f : fields.entrySet()) {
			if (f.getValue() != null) sb.append("<" + f.getKey() + ">" + esc(f.getValue()) + "</" + f.getKey() + ">");
		}
		return sb.append("</" + name + ">").toString();
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String join(String[] parts) {
		StringBuilder sb = new StringBuilder();
		for (String part : parts) sb.append('/').append(part);
		return sb.toString();
	}
}
