/*
 * Acts as the invocation handler behind every service proxy, turning each call into one
 * synchronous Jersey request. It starts from the shared root resource and appends the interface's
 * type-level path, if any. It then appends the method's path after placeholder substitution and
 * turns any query part into query parameters. The verb comes from the method's annotation, and the
 * response is read as the method's return type, except for boolean methods, which report whether
 * the status is below 300.
 */
package com.syrito.chargify.service;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.MediaType;

public class ServiceBuilder implements InvocationHandler {

	private String servicePath;
	private String HOST;
	Client client;

	WebResource resource;

	protected ServiceBuilder(Class<?> clazz, String host, Client client,
			WebResource webResource) {
		this.client = client;
		this.resource = webResource;
		// servicePath stays null for interfaces without a type-level Path; the per-method path
		// then starts at the root.
		for (Annotation ann : clazz.getAnnotations()) {
			if (ann instanceof Path) {
				this.servicePath = ((Path) ann).value();
				setHOST(host);
			}
		}
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args)
			throws Throwable {

		// WebResource.path returns a new resource, so the shared root resource stays unchanged
		// between calls.
		WebResource r = resource;
		if (servicePath != null && !servicePath.isEmpty()) {
			r = r.path(servicePath);
		}

		String reqMethod = getReqMethod(method);

		Annotation paramAnn[][] = method.getParameterAnnotations();

		Path path = method.getAnnotation(Path.class);
		if (path != null) {
			// The limit of 2 keeps any later question mark in the query part; for example,
			// customers.xml?page=3 splits into customers.xml and page=3.
			String[] methodPath = getPath(path, paramAnn, args).split("\\?", 2);

			r = r.path(methodPath[0]);
			for (String param : methodPath.length > 1 ? methodPath[1].split("&") : new String[0]) {
				// Each pair splits at its first '=', so kinds[]=payment adds the parameter kinds[]
				// with value payment; a pair without '=' makes substring throw.
				r = r.queryParam(param.substring(0, param.indexOf('=')), param.substring(param.indexOf('=') + 1));
			}
		}
		WebResource.Builder b = r.accept(MediaType.APPLICATION_XML_TYPE);

		Object entity = getEntity(paramAnn, args);
		// For boolean methods the body is discarded and only the status counts, so 204 gives true
		// and 404 gives false.
		if (method.getReturnType() == boolean.class) {
			ClientResponse response = b.method(reqMethod, ClientResponse.class, entity);
			response.close();
			return response.getStatus() < 300;
		}
		// Other return types are unmarshalled from the XML response, and Jersey throws
		// UniformInterfaceException for a status of 300 or above.
		if (entity == null) {
			return b.method(reqMethod, method.getReturnType());
		} else {
			return b.method(reqMethod, method.getReturnType(), entity);
		}
	}

	/**
	 * The first match in GET, POST, PUT, DELETE order wins, and the result is null when no verb
	 * annotation is present.
	 */
	private String getReqMethod(Method method) {
		String reqMethod = null;
		if (method.isAnnotationPresent(GET.class)) {
			reqMethod = "GET";
		} else if (method.isAnnotationPresent(POST.class)) {
			reqMethod = "POST";
		} else if (method.isAnnotationPresent(PUT.class)) {
			reqMethod = "PUT";
		} else if (method.isAnnotationPresent(DELETE.class)) {
			reqMethod = "DELETE";
		}
		return reqMethod;
	}

	// Substitutes each {name} placeholder with the matching @PathParam argument.
	private String getPath(Path path, Annotation[][] paramAnn, Object[] args) {
		String result = path.value();
		if (args == null) {
			return result;
		}
		for (int i = 0; i < args.length; i++) {
			Annotation[] pann = paramAnn[i];
			for (Annotation ann : pann) {
				if (ann instanceof PathParam) {
					// Dates format as yyyy-MM-dd in the default time zone and other values by
					// toString, and '&' becomes %26 so a value cannot start a new query pair in
					// invoke's split; a null argument throws NullPointerException.
					result = result.replace("{"
							+ ((PathParam) ann).value() + "}", (args[i] instanceof Date
							? new SimpleDateFormat("yyyy-MM-dd").format(args[i])
							: args[i].toString()).replace("&", "%26"));
					// Only the first PathParam on a parameter is used.
					break;
				}
			}
		}

		return result;
	}

	// The first argument without annotations is sent as the request body.
	private Object getEntity(Annotation[][] paramAnn, Object[] args) {
		if (args == null) {
			return null;
		}
		for (int i = 0; i < args.length; i++) {
			Annotation[] pann = paramAnn[i];
			// Parameters are scanned in declaration order, so the body may come before or after
			// the path parameters.
			if (pann.length == 0) {
				return args[i];
			}
		}
		return null;
	}

	/**
	 * HOST is only stored and returned here; requests are built from the resource passed to the
	 * constructor.
	 */
	public void setHOST(String host) {
		this.HOST = host;

	}

	public String getHOST() {
		return HOST;
	}

}
