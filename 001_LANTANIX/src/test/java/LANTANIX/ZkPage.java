package LANTANIX;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A signed-in admin on one page of WebHarness, reaching components by id or by label (rows have no ids). */
class ZkPage {
	/**
	 * Each ZkPage has its own browser and so its own session.
	 */
	final WebHarness.Browser b = new WebHarness.Browser();
	/**
	 * Its own record of answers, replaced on each load.
	 */
	String seen = "";

	ZkPage(String page) throws Exception {
		if (!b.login(WebHarness.ADMIN, WebHarness.ADMIN_PASSWORD))
			throw new AssertionError("login");
		load(page);
	}

	private void load(String page) throws Exception {
		seen = b.get(page);
	}

	/** Opens the main window again in this session with the page of this menu item: lists rendered afresh. */
	String open(String item) throws Exception {
		// Reloading resets seen, so uuids from the old page can no longer match.
		load("/index.zul");
		return click(item);
	}

	/** The main window with the page of this menu item opened. */
	static ZkPage menu(String item) throws Exception {
		ZkPage z = new ZkPage("/index.zul");
		z.click(item);
		return z;
	}

	/** The uuid last sent with this id, or with this label when the id is not there. */
	String uuid(String key) {
		String uuid = null;
		// [^{}]* keeps id or label inside the component's own property object; the last match
		// wins.
		Matcher m = Pattern.compile("'([\\w]+)',\\{[^{}]*(id|label):'" + Pattern.quote(key) + "'").matcher(seen);
		while (m.find())
			uuid = m.group(1);
		if (uuid == null)
			throw new AssertionError("no component " + key);
		return uuid;
	}

	String fire(String uuid, String cmd, String data) throws Exception {
		String body = b.fire(uuid, cmd, data);
		seen += body;
		return body;
	}

	String click(String key) throws Exception {
		return fire(uuid(key), "onClick", "{\"pageX\":1,\"pageY\":1,\"which\":1,\"x\":1,\"y\":1}");
	}

	String type(String key, String value) throws Exception {
		return fire(uuid(key), "onChange", "{\"value\":\"" + value + "\",\"start\":0}");
	}

	/** Types a date as the text a datebox sends (its rawValue). */
	String date(String key, String value) throws Exception {
		// A datebox sends rawValue, so the text must be in the format the box parses.
		return fire(uuid(key), "onChange", "{\"rawValue\":\"" + value + "\"}");
	}

	/** Picks the item with this label in the listbox with this id. */
	String select(String listbox, String item) throws Exception {
		String u = null;
		// Matches a list item whose first cell has this label. If none matches, u stays null and
		// "null" is sent as the item.
		Matcher m = Pattern.compile("'([\\w]+)',\\{[^{}]*\\},\\[\\s*\\['zul\\.sel\\.Listcell','[\\w]+',\\{[^{}]*label:'" + Pattern.quote(item) + "'").matcher(seen);
		while (m.find())
			u = m.group(1);
		return fire(uuid(listbox), "onSelect", "{\"items\":[\"" + u + "\"],\"reference\":\"" + u + "\"}");
	}
}
