/*
 * Builds one Jersey client for a Chargify host and exposes four service interfaces as dynamic
 * proxies that share that client and its root resource. The constructor also installs a
 * process-wide default Authenticator that gives the stored login only to requests matching the
 * host's scheme, host and port. Credentials are read when a challenge arrives, so later setter
 * calls change what is sent, but the client, resource and proxies keep the host given at
 * construction.
 */
package com.syrito.chargify.service;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.WebResource;

import java.lang.reflect.Proxy;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.URI;
import java.net.URL;

public class ChargifyRemoteFacade {
	private String HOST;
	private String LOGIN;
	private String PASSWORD;
	private boolean isDebug;

	private WebResource r;
	private Client client;
	private ProductService productService;
	private CustomerService customerService;
	private SubscriptionService subscriptionService;
	private TransactionService transactionService;

	public ChargifyRemoteFacade(String host, String login, String password) {
		setHOST(host);
		setLOGIN(login);
		setPASSWORD(password);

		client = Client.create();
		r = client.resource(HOST);
		// This replaces any default authenticator already set for the whole JVM, not only for this
		// client.
		Authenticator.setDefault(new MyAuthenticator());

		productService = createService(ProductService.class);
		customerService = createService(CustomerService.class);
		subscriptionService = createService(SubscriptionService.class);
		transactionService = createService(TransactionService.class);
	}

	/**
	 * Each call makes a new proxy that implements only the given interface, and its method calls
	 * are handed to a ServiceBuilder holding the shared client and resource.
	 */
	public <T extends Service> T createService(Class<T> service) {
		return (T) Proxy.newProxyInstance(service.getClassLoader(),
				new Class[] { service }, new ServiceBuilder(service, HOST,
						client, r));
	}

	public ProductService getProductService() {
		return productService;
	}

	public CustomerService getCustomerService() {
		return customerService;
	}

	public SubscriptionService getSubscriptionService() {
		return subscriptionService;
	}

	public TransactionService getTransactionService() {
		return transactionService;
	}

	class MyAuthenticator extends Authenticator {

		@Override
		public PasswordAuthentication getPasswordAuthentication() {
			URI site = URI.create(HOST);
			URL asked = getRequestingURL();
			if (getRequestorType() != RequestorType.SERVER || asked == null
					|| !site.getScheme().equalsIgnoreCase(asked.getProtocol())
					|| !site.getHost().equalsIgnoreCase(asked.getHost()) || site.getPort() != asked.getPort()) {
				return null; // only the Chargify site given to the facade gets its account
			}
			System.err.println("Feeding username and password for "
					+ getRequestingScheme());
			return new PasswordAuthentication(LOGIN, getPASSWORD().toCharArray());
		}
	}

	public void setHOST(String host) {
		this.HOST = host;

	}

	public void setLOGIN(String login) {
		this.LOGIN = login;
	}

	public void setPASSWORD(String password) {
		this.PASSWORD = password;
	}

	public String getPASSWORD() {
		return PASSWORD;
	}

	public boolean isDebug() {
		return isDebug;
	}

	public void setDebug(boolean isDebug) {
		this.isDebug = isDebug;
	}

}
