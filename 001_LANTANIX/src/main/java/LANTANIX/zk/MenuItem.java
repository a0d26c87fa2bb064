/*
 * Holds one menu or navigation entry: id, the file loaded into the content area, the role it
 * needs, its type, href and title. Children are added by callers through the list getChildren
 * returns, since there is no setter.
 */
package LANTANIX.zk;

import java.util.ArrayList;
import java.util.List;

public class MenuItem {
	/**
	 * NAVIGATION items feed the main layout's map; NONE items become submenus and CONTEXT items
	 * clickable entries in MenuComposer.
	 */
	public static final String NAVIGATION = "NAV";
	public static final String NONE = "NONE";
	public static final String CONTEXT = "CONTEXT";
	public static final String LOGIN = "LOGIN";
	private String id; 
	private String file;
	private String role;
	private String type;
	private String href;
	private String title;
	private List<MenuItem> children = new ArrayList<MenuItem>();
	public MenuItem(String id, String file, String role, String type, String href, String title) {
		this.id = id;
		this.file = file;
		this.role = role;
		this.type = type;
		this.href = href;
		this.title = title;
	}
	public String getId() {
		return id;
	}
	public String getFile() {
		return file;
	}
	public String toString() {
		return "[MenuItem:"+id+", "+file+']';
	}
	public String getRole() {
		return role;
	}
	public String getType() {
		return type;
	}
	public String getHref() {
		return href;
	}
	public String getTitle() {
		return title;
	}
	public List<MenuItem> getChildren() {
		return children;
	}
}
