package LANTANIX;

import java.sql.Connection;
import java.sql.Statement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.DataSource;

/** What the settings and diagnostics tests read from ZK's answers, and events sent to components that have no id. */
public class Zk {

	/** The desktop id of a page that WebHarness.Browser.get loaded. */
	public static String dtid(String page) {
		Matcher m = Pattern.compile("dt:'([^']+)'").matcher(page);
		// The result of find is not checked; with no dt:'...' the group call throws
		// IllegalStateException.
		m.find();
		return m.group(1);
	}

	public static String click(WebHarness.Browser b, String uuid) throws Exception {
		return b.fire(uuid, "onClick", "{\"pageX\":1,\"pageY\":1,\"which\":1,\"x\":1,\"y\":1}");
	}

	public static String type(WebHarness.Browser b, String uuid, String value) throws Exception {
		return b.fire(uuid, "onChange", "{\"value\":\"" + value + "\",\"start\":0}");
	}

	/** The uuid of the component with this id in an answer that Browser did not see (a dialog opened by a row button). */
	public static String id(String answer, String id) {
		// The first match is taken, since the answer is a single reply.
		Matcher m = Pattern.compile("'(\\w+)',\\{id:'" + id + "'").matcher(answer);
		if (!m.find())
			throw new AssertionError("no component " + id);
		return m.group(1);
	}

	public static String select(WebHarness.Browser b, String listUuid, String itemUuid) throws Exception {
		return b.fire(listUuid, "onSelect", "{\"items\":[\"" + itemUuid + "\"],\"reference\":\"" + itemUuid + "\"}");
	}

	/** The uuid of the first component of this widget class (Button, Checkbox, Select, Textbox, ...) after this text. */
	public static String after(String answer, String widget, String text) {
		int at = answer.indexOf(text);
		// Widget classes look like 'zul.<package>.<Widget>', the package matched by \w+.
		Matcher m = Pattern.compile("'zul\\.\\w+\\." + widget + "','(\\w+)'").matcher(answer);
		// The search starts at the text; if the text is missing, it fails rather than searching
		// from the start.
		if (at < 0 || !m.find(at))
			throw new AssertionError("no " + widget + " after " + text);
		return m.group(1);
	}

	/** The uuid of the last component of this widget class before this text. */
	public static String before(String answer, String widget, String text) {
		// If the text is missing, indexOf gives -1 and substring throws; if no such widget comes
		// before it, the result is null.
		Matcher m = Pattern.compile("'zul\\.\\w+\\." + widget + "','(\\w+)'").matcher(answer.substring(0, answer.indexOf(text)));
		String ret = null;
		while (m.find())
			ret = m.group(1);
		return ret;
	}

	/** The uuid of the list option (or tree item) whose cell shows this text. */
	public static String item(String answer, String text) {
		// The item's line, at most one line between, then a cell whose label is exactly this text;
		// the text is quoted so regex characters match literally.
		Matcher m = Pattern.compile("\\['zul\\.sel\\.(?:Option|Listitem|Treeitem)','(\\w+)',\\{[^\\n]*\\n(?:\\[[^\\n]*\\n)?\\['zul\\.sel\\.(?:Listcell|Treecell)','\\w+',\\{label:'"
				+ Pattern.quote(text) + "'").matcher(answer);
		if (!m.find())
			throw new AssertionError("no item " + text);
		return m.group(1);
	}

	/** Runs SQL on the application's database (data of screens that other jobs own). */
	public static void sql(String... statements) throws Exception {
		DataSource ds = WebHarness.bean("dataSource");
		// Statements run in order on one connection; the first that throws stops the rest.
		try (Connection c = ds.getConnection(); Statement s = c.createStatement()) {
			for (String q : statements)
				s.execute(q);
		}
	}
}
