/*
 * Covers the admin's sign-in cycle through WebHarness.Browser: a refused password, the start
 * page's user details, and a password change followed by sign-out. Browser does not follow
 * redirects, so status and location are checked directly. The password test changes the stored
 * admin password, checks it from a new browser, and then changes it back; every other test signs
 * in with ADMIN_PASSWORD, so it depends on that restore.
 */
package LANTANIX;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Sign in, start page, password change, sign out. */
public class SignInTest {

	@Test
	public void wrongPasswordIsRefusedWithAMessage() throws Exception {
		WebHarness.Browser b = new WebHarness.Browser();
		assertFalse(b.login(WebHarness.ADMIN, "wrong"));
		// The refused login redirects to this error page, so the page is fetched directly to check
		// its message.
		assertTrue(b.get("/login.zul?login_error=1").contains("Неверный логин или пароль."));
		// Without a session the main page redirects with 302 to login.zul.
		b.request("GET", "/index.zul", null);
		assertEquals(302, b.status);
		assertTrue(b.location.endsWith("/login.zul"));
	}

	@Test
	public void startPageNamesTheUserDepartmentAndRights() throws Exception {
		WebHarness.Browser b = new WebHarness.Browser();
		assertTrue(b.login(WebHarness.ADMIN, WebHarness.ADMIN_PASSWORD));
		String main = b.get("/index.zul");
		assertTrue(main.contains("id:'main'") && main.contains("id:'page0'"));
		String start = b.get("/default.zul");
		assertTrue(start.contains("Администратор Системы"));
		assertTrue(start.contains("Экспертно-криминалистический центр"));
		assertTrue(start.contains("Права доступа: Администратор"));
	}

	@Test
	public void passwordChangeIsStoredAndSignOutReturnsToLogin() throws Exception {
		WebHarness.Browser b = new WebHarness.Browser();
		assertTrue(b.login(WebHarness.ADMIN, WebHarness.ADMIN_PASSWORD));
		b.get("/default.zul");
		changePassword(b, WebHarness.ADMIN_PASSWORD, "secret1", "secret2");
		// New passwords that differ are refused; then the repeat is corrected and the change
		// saved.
		assertTrue(b.click("change").contains("не совпадает с повтором"));
		b.type("new2", "secret1");
		b.click("change");
		// The sign-out button's answer sends the browser to Spring Security's logout URL, which is
		// then requested like a browser would.
		assertTrue(b.click("logButton").contains("j_spring_security_logout"));
		b.request("GET", "/j_spring_security_logout", null);
		assertTrue(b.location.endsWith("/login.zul"));

		// A new browser proves that the change was stored, not only held in the session.
		WebHarness.Browser next = new WebHarness.Browser();
		assertFalse(next.login(WebHarness.ADMIN, WebHarness.ADMIN_PASSWORD));
		assertTrue(next.login(WebHarness.ADMIN, "secret1"));
		next.get("/default.zul");
		// The admin password is changed back, so the other tests can still sign in.
		changePassword(next, "secret1", WebHarness.ADMIN_PASSWORD, WebHarness.ADMIN_PASSWORD);
		next.click("change");
		assertTrue(new WebHarness.Browser().login(WebHarness.ADMIN, WebHarness.ADMIN_PASSWORD));
	}

	private static void changePassword(WebHarness.Browser b, String old, String new1, String new2) throws Exception {
		b.click("passwordButton");
		b.type("old", old);
		b.type("new1", new1);
		b.type("new2", new2);
	}
}
