package LANTANIX;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

	/**
	 * Runs once per JVM: the database reset and the server start happen only while server is null,
	 * and synchronized keeps two tests from starting both. Later calls just return base.
	 */
	public static synchronized String start() throws Exception {
		if (server == null) {
			// The database must be freshly loaded before the webapp starts; a non-zero exit stops
			// everything.
			ProcessBuilder db = new ProcessBuilder("bash", "db.sh", "--reset").inheritIO();
			// A db.name system property, when given, reaches db.sh as DB_NAME.
			if (System.getProperty("db.name") != null)
				db.environment().put("DB_NAME", System.getProperty("db.name"));
			Process p = db.start();
			if (p.waitFor() != 0)
				throw new IllegalStateException("db.sh failed");
			// A kaskad.dir already set is kept; otherwise ../stubs/kaskad relative to the working
			// directory.
			System.setProperty("kaskad.dir", System.getProperty("kaskad.dir", new File("../stubs/kaskad").getAbsolutePath()));
			server = new Server();
			ServerConnector connector = new ServerConnector(server);
			// Bound to loopback only; no port is set, so Jetty picks a free one, read back once
			// started.
			connector.setHost("127.0.0.1");
			server.addConnector(connector);
			WebAppContext webapp = new WebAppContext(new File("src/main/webapp").getAbsolutePath(), "/");
			// Test classes and the app then load shared types from one class loader, so beans
			// handed to tests cast to the test's types.
			webapp.setParentLoaderPriority(true);
			server.setHandler(webapp);
			server.start();
			// The servlet context exists only once the server has started; bean() reads it.
			servletContext = webapp.getServletContext();
			base = "http://127.0.0.1:" + connector.getLocalPort();
		}
		return base;
	}

	/**
	 * Starts the server if needed. A wrong T fails with ClassCastException at the caller's
	 * assignment.
	 */
	public static <T> T bean(String name) throws Exception {
		start();
		@SuppressWarnings("unchecked")
		T bean = (T) WebApplicationContextUtils.getRequiredWebApplicationContext(servletContext).getBean(name);
		return bean;
	}

	/** One browser: keeps its session cookie, and what the last page and its AU answers hold. */
	public static class Browser {
		String cookie;
		private String dtid;
		/**
		 * Holds the page plus every AU answer since, so components sent later can still be found.
		 */
		private String seen = "";
		public int status;
		public String location;
		/** The body of the last answer, as it came. */
		public byte[] bytes;

		/** Loads a page: fails unless ZK composed it. */
		public String get(String path) throws Exception {
			String body = request("GET", path, null);
			Matcher m = Pattern.compile("dt:'([^']+)'").matcher(body);
			// Every AU request carries the desktop id, so a page without dt:'...' is useless.
			if (status != 200 || !m.find())
				throw new AssertionError(path + " did not compose: " + status + " " + body);
			dtid = m.group(1);
			// A new page resets what was seen.
			seen = body;
			return body;
		}

		/** The uuid of the component with this id, among those sent to the browser so far (the last one). */
		public String uuid(String id) {
			Matcher m = Pattern.compile("'([\\w]+)',\\{id:'" + id + "'").matcher(seen);
			String uuid = null;
			// The last match wins: later answers may send the same id again with a new uuid.
			while (m.find())
				uuid = m.group(1);
			if (uuid == null)
				throw new AssertionError("no component " + id);
			return uuid;
		}

		/** Sends one ZK event of the component with this id, as the browser does; returns ZK's answer. */
		public String event(String id, String event, String data) throws Exception {
			return fire(uuid(id), event, data);
		}

		/** Sends one ZK event of the component with this uuid (a row's button, a datebox: nothing to name it by id). */
		public String fire(String uuid, String event, String data) throws Exception {
			// One command per request, at index 0; data is URL-encoded as a form field.
			String body = request("POST", "/zkau", "dtid=" + dtid + "&cmd_0=" + event + "&uuid_0=" + uuid
					+ "&data_0=" + URLEncoder.encode(data, "UTF-8"));
			seen += body;
			return body;
		}

		public String click(String id) throws Exception {
			return event(id, "onClick", "{\"pageX\":1,\"pageY\":1,\"which\":1,\"x\":1,\"y\":1}");
		}

		public String type(String id, String value) throws Exception {
			return event(id, "onChange", "{\"value\":\"" + value + "\",\"start\":0}");
		}

		/** Signs in through the login form; true when Spring Security let the user in. */
		public boolean login(String login, String password) throws Exception {
			// The login page is fetched first to get a session cookie to post the credentials
			// under.
			request("GET", "/login.zul", null);
			request("POST", "/j_spring_security_check", "j_username=" + URLEncoder.encode(login, "UTF-8")
					+ "&j_password=" + URLEncoder.encode(password, "UTF-8"));
			// Success is a 302 whose Location lacks login_error.
			return status == 302 && location != null && !location.contains("login_error");
		}

		public String request(String method, String path, String form) throws Exception {
			HttpURLConnection c = (HttpURLConnection) new URL(start() + path).openConnection();
			// Redirects are not followed, so login can read the 302 and its Location.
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
			// Only the name=value part is kept; attributes after the first ";" are dropped.
			if (setCookie != null)
				cookie = setCookie.split(";")[0];
			// Error statuses have their body on the error stream, which may be null.
			InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;)
					body.write(buf, 0, n);
				in.close();
			}
			// The raw bytes are kept as well as the UTF-8 text.
			bytes = body.toByteArray();
			return body.toString("UTF-8");
		}
	}
}
