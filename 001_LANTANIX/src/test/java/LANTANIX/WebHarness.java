package LANTANIX;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.servlet.ServletContext;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * The web application started in-process (Jetty) against the database of config/datasource.properties,
 * loaded anew by db.sh once per test run; a browser-like session that signs in and fetches pages.
 */
public class WebHarness {
	public static final String ADMIN = "admin";
	public static final String ADMIN_PASSWORD = "admin";

	private static Server server;
	private static ServletContext servletContext;
	private static String base;

	public static synchronized String start() throws Exception {
		if (server == null) {
			Process p = new ProcessBuilder("bash", "db.sh", "--reset").inheritIO().start();
			if (p.waitFor() != 0)
				throw new IllegalStateException("db.sh failed");
			server = new Server();
			ServerConnector connector = new ServerConnector(server);
			connector.setHost("127.0.0.1");
			server.addConnector(connector);
			WebAppContext webapp = new WebAppContext(new File("src/main/webapp").getAbsolutePath(), "/");
			webapp.setParentLoaderPriority(true);
			server.setHandler(webapp);
			server.start();
			servletContext = webapp.getServletContext();
			base = "http://127.0.0.1:" + connector.getLocalPort();
		}
		return base;
	}

	public static <T> T bean(String name) throws Exception {
		start();
		@SuppressWarnings("unchecked")
		T bean = (T) WebApplicationContextUtils.getRequiredWebApplicationContext(servletContext).getBean(name);
		return bean;
	}

	/** One browser: keeps its session cookie. */
	public static class Browser {
		private String cookie;
		public int status;
		public String location;

		public String get(String path) throws Exception {
			return request("GET", path, null);
		}

		/** Signs in through the login form; true when Spring Security let the user in. */
		public boolean login(String login, String password) throws Exception {
			get("/login.zul");
			request("POST", "/j_spring_security_check", "j_username=" + URLEncoder.encode(login, "UTF-8")
					+ "&j_password=" + URLEncoder.encode(password, "UTF-8"));
			return status == 302 && location != null && !location.contains("login_error");
		}

		public String request(String method, String path, String form) throws Exception {
			HttpURLConnection c = (HttpURLConnection) new URL(start() + path).openConnection();
			c.setInstanceFollowRedirects(false);
			c.setRequestMethod(method);
			if (cookie != null)
				c.setRequestProperty("Cookie", cookie);
			if (form != null) {
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				try (OutputStream out = c.getOutputStream()) {
					out.write(form.getBytes("UTF-8"));
				}
			}
			status = c.getResponseCode();
			location = c.getHeaderField("Location");
			String setCookie = c.getHeaderField("Set-Cookie");
			if (setCookie != null)
				cookie = setCookie.split(";")[0];
			InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;)
					body.write(buf, 0, n);
				in.close();
			}
			return body.toString("UTF-8");
		}
	}
}
