package ObmeLor;

import java.util.ArrayList;
import java.util.List;

/**
 * An OFX element tree with a cursor. It reads a response (1.x SGML, whose leaves have no end tags,
 * or 2.x XML) and builds a request that it writes in either syntax. Paths are relative to the
 * cursor: "A/B", "..", "NAME[n]" (the n-th child of that name) and "[n]" (the n-th child), n from 1.
 */
public class OfxElement {
	/** One element: its name, the text of a leaf, the children of an aggregate. */
	public static class Node {
		final String name;
		final Node parent;
		final List<Node> children = new ArrayList<>();
		String text = "";
		boolean aggregate;
		String source;
		int start, end;

		Node(Node parent, String name) {
			this.parent = parent;
			this.name = name;
			if (parent != null)
				parent.children.add(this);
		}

		public String name() {
			return name;
		}

		public String text() {
			return text;
		}

		public Node parent() {
			return parent;
		}

		/** The first element below this one (depth first) with one of the names, else null. */
		public Node node(String... names) {
			for (Node c : children) {
				for (String n : names)
					if (c.name.equals(n))
						return c;
				Node d = c.node(names);
				if (d != null)
					return d;
			}
			return null;
		}

		/** The text of node(names), else "". */
		public String find(String... names) {
			Node n = node(names);
			return n == null ? "" : n.text;
		}

		/** The aggregates directly below the first child whose name ends with list (this one for ""). */
		public List<Node> rows(String list) {
			List<Node> rows = new ArrayList<>();
			for (Node c : list.isEmpty() ? List.of(this) : children)
				if (c.name.endsWith(list)) {
					for (Node r : c.children)
						if (r.aggregate)
							rows.add(r);
					break;
				}
			return rows;
		}

		/** The element as the response gave it. */
		public String raw() {
			return source == null ? "" : source.substring(start, end).trim();
		}
	}

	private Node root, current;

	public OfxElement() {
	}

	/** Reads the OFX element of text, skipping the headers before it, and stands on it. */
	public void parse(String text) {
		int i = text.indexOf("<OFX>");
		if (i < 0)
			throw new OfxException(2000, "The data holds no OFX element.");
		Node top = new Node(null, ""), cur = top;
		top.aggregate = true;
		while (true) {
			int lt = text.indexOf('<', i);
			String between = text.substring(i, lt < 0 ? text.length() : lt).trim();
			if (!between.isEmpty() && cur != top && !cur.aggregate)
				cur.text = unescape(between);
			if (lt < 0)
				break;
			int gt = text.indexOf('>', lt);
			if (gt < 0)
				break;
			String tag = text.substring(lt + 1, gt).trim();
			i = gt + 1;
			if (tag.startsWith("?") || tag.startsWith("!"))
				continue;
			// an SGML leaf ends where the next tag starts
			if (!cur.aggregate && !cur.text.isEmpty()) {
				boolean own = tag.equals("/" + cur.name);
				cur.end = own ? i : lt;
				cur = cur.parent;
				if (own)
					continue;
			}
			if (tag.startsWith("/")) {
				String name = tag.substring(1).trim();
				for (Node c = cur; c != top; c = c.parent)
					if (c.name.equals(name)) {
						for (Node o = cur; o != c.parent; o = o.parent)
							if (o.end == 0)
								o.end = o == c ? i : lt;
						cur = c.parent;
						break;
					}
			} else {
				boolean empty = tag.endsWith("/");
				Node n = new Node(cur, empty ? tag.substring(0, tag.length() - 1).trim() : tag);
				n.source = text;
				n.start = lt;
				cur.aggregate = true;
				if (empty)
					n.end = i;
				else
					cur = n;
			}
		}
		root = current = top.children.get(0);
	}

	private static String unescape(String s) {
		return s.indexOf('&') < 0 ? s : s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&nbsp;", " ").replace("&amp;", "&");
	}

	/** Starts a new request tree and stands on its OFX element. */
	public void start() {
		root = current = new Node(null, "OFX");
		root.aggregate = true;
	}

	/** Adds an aggregate below the cursor and stands on it. */
	public OfxElement open(String name) {
		current = new Node(current, name);
		current.aggregate = true;
		return this;
	}

	/** Adds a leaf below the cursor. */
	public OfxElement add(String name, String value) {
		if (!verbose && (value == null || value.isEmpty()))
			return this;
		new Node(current, name).text = value == null ? "" : value;
		return this;
	}

	/** Goes back to the parent of the cursor. */
	public OfxElement close() {
		return moveTo("..");
	}

	/** The tree in 2.x XML (xml) or 1.x SGML, one element a line. */
	public String write(boolean xml) {
		StringBuilder out = new StringBuilder();
		write(root, out, xml || strict);
		return formatted ? out.toString() : out.toString().replace("\r\n", "");
	}

	private static void write(Node n, StringBuilder out, boolean xml) {
		// SGML has no empty leaf: one would read as the parent of what follows
		if (!n.aggregate && !xml && n.text.isEmpty())
			return;
		out.append('<').append(n.name).append('>');
		if (n.aggregate) {
			out.append("\r\n");
			for (Node c : n.children)
				write(c, out, xml);
		} else
			out.append(n.text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
		if (n.aggregate || xml)
			out.append("</").append(n.name).append('>');
		out.append("\r\n");
	}

	private Node resolve(String path) {
		Node n = current;
		// a leaf has no children: from a leaf, a name is looked up beside it
		if (!n.aggregate && n.parent != null && !path.startsWith(".."))
			n = n.parent;
		for (String seg : path.split("/")) {
			if (n == null)
				return null;
			if (seg.isEmpty())
				continue;
			if (seg.equals("..")) {
				n = n.parent;
				continue;
			}
			int b = seg.indexOf('['), index = 1;
			String name = seg;
			if (b >= 0) {
				index = Integer.parseInt(seg.substring(b + 1, seg.length() - 1).trim());
				name = seg.substring(0, b);
			}
			Node found = null;
			for (Node c : n.children)
				if ((name.isEmpty() || c.name.equals(name)) && --index == 0) {
					found = c;
					break;
				}
			n = found;
		}
		return n;
	}

	public boolean hasElement(String path) {
		return resolve(path) != null;
	}

	/** Moves the cursor along path; an OfxException when there is no such element. */
	public OfxElement moveTo(String path) {
		Node n = resolve(path);
		if (n == null)
			throw new OfxException(2000, "No element " + path + " below " + current.name + ".");
		current = n;
		return this;
	}

	/** The element at path, else null. */
	public Node node(String path) {
		return resolve(path);
	}

	/** Moves the cursor back to the OFX element. */
	public void rewind() {
		current = root;
	}

	void moveTo(Node n) {
		current = n;
	}

	public String currentName() {
		return current.name;
	}

	public Node currentNode() {
		return current;
	}

	public String getName() {
		return current.name;
	}

	public String getText() {
		return current.text;
	}

	// PayeeRecord's names: its constructor, the writing flags, the value, enter and hasChild.

	private boolean verbose = true, strict, formatted = true;

	/** As OfxElement(); PayeeRecord passes an owner and a lock that the tree does not need. */
	public OfxElement(Object owner, Object lock) {
		this();
	}

	/** false leaves out the leaves added with no value. */
	public void setVerbose(boolean verbose) {
		this.verbose = verbose;
	}

	/** true writes the end tag of every leaf, in 1.x too. */
	public void setStrict(boolean strict) {
		this.strict = strict;
	}

	/** false writes the request on one line. */
	public void setFormatted(boolean formatted) {
		this.formatted = formatted;
	}

	/** The text of the element the cursor stands on. */
	public String getValue() {
		return current.text;
	}

	public void setValue(String value) {
		current.text = value == null ? "" : value;
	}

	/** moveTo; on a tree being built (after start()) the missing elements of path are opened. */
	public OfxElement enter(String path) {
		if (root.source != null || hasElement(path))
			return moveTo(path);
		for (String seg : path.split("/"))
			if (hasElement(seg))
				moveTo(seg);
			else
				open(seg);
		return this;
	}

	public boolean hasChild(String path) {
		return hasElement(path);
	}

	/** The ACCTID of the nearest enclosing statement's …ACCTFROM, else "". */
	public String getAccountId() {
		for (Node n = current; n != null; n = n.parent)
			for (Node c : n.children)
				if (c.name.endsWith("ACCTFROM"))
					return c.find("ACCTID");
		return "";
	}
}
