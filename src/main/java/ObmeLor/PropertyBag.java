package ObmeLor;

import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import belvomex.RSBException;
import belvomex.RSBItem;

/**
 * An item of named, multi-valued string attributes. Names match without regard to case; "name#n"
 * addresses the n-th value of name, counting from 1. A name a bag does not hold is looked up in its
 * source bag, if it has one.
 */
public class PropertyBag implements RSBItem
{
	/** The key an item was made for (RequestContext.itemForKey); registerItem makes it visible under it. */
	String name;
	private PropertyBag source;
	private String filter;
	private final Map<String, String> names = new LinkedHashMap<String, String>();
	private final Map<String, Vector<String>> values = new LinkedHashMap<String, Vector<String>>();
	private final Hashtable<String, String> namespaces = new Hashtable<String, String>();

	public PropertyBag() {
	}

	/** A copy of src's names, values and namespaces; with keepSource the copy also keeps src's source. A null src gives an empty bag. */
	public static PropertyBag copyOf(PropertyBag src, boolean keepSource) {
		PropertyBag copy = new PropertyBag();
		if (src != null) {
			copy.copyFrom(src);
			copy.namespaces.putAll(src.namespaces);
			if (keepSource)
				copy.source = src.source;
		}
		return copy;
	}

	private static String key(String name) {
		return name.toLowerCase(Locale.ROOT);
	}

	/** The index n of "name#n", else 0. */
	private static int index(String name) {
		int hash = name.lastIndexOf('#');
		if (hash <= 0 || hash == name.length() - 1)
			return 0;
		for (int i = hash + 1; i < name.length(); i++)
			if (!Character.isDigit(name.charAt(i)))
				return 0;
		return Integer.parseInt(name.substring(hash + 1));
	}

	private static String base(String name) {
		return index(name) > 0 ? name.substring(0, name.lastIndexOf('#')) : name;
	}

	/** Sets name, or its n-th value for "name#n" (a value past the last one is appended). Null removes. */
	public void setAttribute(String name, String value) {
		int n = index(name);
		String k = key(base(name));
		Vector<String> v = values.get(k);
		if (value == null) {
			if (n > 0 && v != null && n <= v.size())
				v.remove(n - 1);
			if (n == 0 || (v != null && v.isEmpty())) {
				names.remove(k);
				values.remove(k);
			}
			return;
		}
		if (v == null || n == 0) {
			v = new Vector<String>();
			values.put(k, v);
			names.put(k, base(name));
		}
		if (n == 0)
			v.add(value);
		else {
			while (v.size() < n)
				v.add("");
			v.set(n - 1, value);
		}
	}

	public void putAttribute(String name, String value) {
		setAttribute(name, value);
	}

	public void set(String name, String value) {
		setAttribute(name, value);
	}

	/** Adds name with no value, unless it is there; it is listed by getNames but has no value. */
	void addName(String name) {
		if (!values.containsKey(key(name))) {
			values.put(key(name), new Vector<String>());
			names.put(key(name), name);
		}
	}

	/** The values of name (one value for "name#n"), from this bag or, with recurse, from its source; null if absent. */
	public Vector<String> getValues(String name, boolean recurse) {
		Vector<String> v = values.get(key(base(name)));
		if (v == null)
			return recurse && source != null ? source.getValues(name, true) : null;
		int n = index(name);
		if (n == 0)
			return new Vector<String>(v);
		Vector<String> one = new Vector<String>();
		if (n <= v.size())
			one.add(v.get(n - 1));
		return one;
	}

	public int valueCount(String name) {
		Vector<String> v = getValues(name, true);
		return v == null ? 0 : v.size();
	}

	/** The first value of name, or the n-th for "name#n"; null if absent. */
	public String getValue(String name) {
		Vector<String> v = getValues(name, true);
		return v == null || v.isEmpty() ? null : v.get(0);
	}

	/** The oneBased-th value of name, or null. */
	public String getValueAt(String name, int oneBased) {
		Vector<String> v = getValues(name, true);
		return v == null || oneBased < 1 || oneBased > v.size() ? null : v.get(oneBased - 1);
	}

	public String getAttr(String name) {
		return getValue(name);
	}

	public void setAttr(String name, String value) {
		setAttribute(name, value);
	}

	/** Copies every attribute of other, which must be a PropertyBag, replacing values of the same name. */
	public void copyFrom(RSBItem other) {
		PropertyBag bag = (PropertyBag) other;
		for (Map.Entry<String, Vector<String>> e : bag.values.entrySet()) {
			names.put(e.getKey(), bag.names.get(e.getKey()));
			values.put(e.getKey(), new Vector<String>(e.getValue()));
		}
	}

	/**
	 * Whether name matches pattern: "*" matches all, "pre*" the names starting with pre, "@ns" the
	 * names whose prefix (before ':') is ns or maps to the namespace ns; otherwise the names equal.
	 * Case is ignored.
	 */
	private boolean matches(String name, String pattern) {
		if (pattern == null || pattern.equals("*"))
			return true;
		String n = key(name), p = key(pattern);
		if (p.startsWith("@")) {
			int colon = n.indexOf(':');
			String prefix = colon < 0 ? "" : n.substring(0, colon);
			String uri = namespaces.get(prefix);
			return prefix.equals(p.substring(1)) || (uri != null && uri.equalsIgnoreCase(pattern.substring(1)));
		}
		return p.endsWith("*") ? n.startsWith(p.substring(0, p.length() - 1)) : n.equals(p);
	}

	/** A fresh list of the names that match filterOrNull, or the bag's filter when null. */
	public Vector<String> getNames(String filterOrNull) {
		Vector<String> list = new Vector<String>();
		for (String n : names.values())
			if (matches(n, filterOrNull != null ? filterOrNull : filter))
				list.add(n);
		return list;
	}

	/** The names matching pattern; with recursive, also those of the source that this bag does not hold. */
	public Vector<String> findNames(String pattern, boolean recursive) {
		Vector<String> list = getNames(pattern);
		if (recursive && source != null)
			for (String n : source.findNames(pattern, true))
				if (!values.containsKey(key(n)))
					list.add(n);
		return list;
	}

	/** Limits the names getNames(null) lists to those matching the pattern; null lists all. */
	public void setFilter(String pattern) throws RSBException {
		if (pattern != null && pattern.indexOf('*') >= 0 && pattern.indexOf('*') < pattern.length() - 1)
			throw new RSBException("rsb:item", "Invalid filter " + pattern + ": '*' may only end it.");
		filter = pattern;
	}

	/** Either part may be null. */
	public void addNamespace(String prefix, String uri) {
		namespaces.put(prefix == null ? "" : prefix, uri == null ? "" : uri);
	}

	/** prefix -> namespace. */
	public Hashtable<String, String> getNamespaces() {
		return namespaces;
	}

	/** Removes every attribute and the filter. */
	public void clear() {
		names.clear();
		values.clear();
		filter = null;
	}

	public void setSource(PropertyBag source) {
		this.source = source;
	}

	/** Binds the inputs: names this bag does not hold are read from them. */
	public void bind(PropertyBag inputs) {
		setSource(inputs);
	}
}
