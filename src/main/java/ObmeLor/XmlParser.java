package ObmeLor;

import java.util.ArrayList;
import java.util.List;

/**
 * A lenient XML parser that keeps the element tree and moves through it by paths. It takes what
 * CalDavClient's icalToXml writes: attribute values without quotes, and bare words after such a
 * value ("CN=Jane Roe" gives CN the value "Jane Roe"). Paths: "/" is the root element, "/a/b" the
 * first child b of root a (local names, prefixes and case ignored), "/a/[n]" the n-th child of a,
 * counted from 1. Alarm reads it as an IcalReader.
 */
class XmlParser implements IcalReader {
	/** One element; start and end are the offsets of its XML text in the parsed document. */
	private static class Node {
		final String name;
		final List<String[]> attributes = new ArrayList<>();
		final List<Node> children = new ArrayList<>();
		final StringBuilder text = new StringBuilder();
		int start;
		int end;

		Node(String name, int start) {
			this.name = name;
			this.start = start;
		}
	}

	private final Object handler;
	private final Object lock;
	private boolean buildDom = true;
	private boolean validate;
	private String document = "";
	private Node root;
	private Node current;

	XmlParser(Object handler, Object lock) {
		this.handler = handler;
		this.lock = lock;
	}

	void setBuildDom(boolean buildDom) {
		this.buildDom = buildDom;
	}

	/** When set, an end tag that does not close the open element, or an element left open, throws 700. */
	void setValidate(boolean validate) {
		this.validate = validate;
	}

	/** Same as setValidate. */
	void setValidating(boolean validate) {
		setValidate(validate);
	}

	/**
	 * Sends a parsed element to an XmlContentHandler: its start (namespace uri, local name, name,
	 * whether it holds no child element), its children, its own text as UTF-8 bytes, then its end.
	 */
	private void emit(Node node, java.util.Map<String, String> namespaces, XmlContentHandler h) {
		namespaces = new java.util.HashMap<String, String>(namespaces);
		for (String[] attribute : node.attributes)
			if (attribute[0].equals("xmlns") || attribute[0].startsWith("xmlns:"))
				namespaces.put(localName(attribute[0]).equals("xmlns") ? "" : localName(attribute[0]), attribute[1]);
		int colon = node.name.indexOf(':');
		String uri = namespaces.getOrDefault(colon < 0 ? "" : node.name.substring(0, colon), "");
		boolean leaf = node.children.isEmpty();
		h.onElementStart(uri, localName(node.name), node.name, leaf);
		for (Node child : node.children)
			emit(child, namespaces, h);
		h.appendBytes(ByteUtil.toBytes(node.text.toString()));
		h.onElementEnd(uri, localName(node.name), node.name, leaf);
	}

	void parse(String xml) {
		synchronized (lock) {
			document = xml;
			root = null;
			List<Node> open = new ArrayList<>();
			int i = 0;
			int n = xml.length();
			while (i < n) {
				int lt = xml.indexOf('<', i);
				if (lt < 0)
					lt = n;
				if (lt > i)
					addText(open, decode(xml.substring(i, lt)));
				if (lt == n)
					break;
				if (xml.startsWith("<!--", lt)) {
					i = after(xml, lt + 4, "-->");
				} else if (xml.startsWith("<![CDATA[", lt)) {
					int end = xml.indexOf("]]>", lt + 9);
					end = end < 0 ? n : end;
					addText(open, xml.substring(lt + 9, end));
					i = Math.min(n, end + 3);
				} else if (xml.startsWith("<?", lt) || xml.startsWith("<!", lt)) {
					i = after(xml, lt + 2, ">");
				} else if (xml.startsWith("</", lt)) {
					i = after(xml, lt + 2, ">");
					closeElement(open, xml.substring(lt + 2, i - 1).trim(), i);
				} else if (lt + 1 < n && isNameChar(xml.charAt(lt + 1))) {
					i = openElement(xml, lt, open);
				} else {
					addText(open, "<");
					i = lt + 1;
				}
			}
			if (validate && !open.isEmpty())
				throw new ComponentException(700, "Malformed XML: <" + open.get(open.size() - 1).name + "> is not closed.");
			for (Node node : open)
				node.end = n;
			if (handler instanceof XmlContentHandler && root != null)
				emit(root, new java.util.HashMap<String, String>(), (XmlContentHandler) handler);
			if (!buildDom)
				root = null;
			current = root;
		}
	}

	/** The index just past the first terminator at or after from, or the end of the text. */
	private static int after(String xml, int from, String terminator) {
		int at = xml.indexOf(terminator, from);
		return at < 0 ? xml.length() : at + terminator.length();
	}

	private static boolean isNameChar(char c) {
		return Character.isLetterOrDigit(c) || c == '_' || c == ':' || c == '-' || c == '.';
	}

	private static void addText(List<Node> open, String text) {
		if (!open.isEmpty())
			open.get(open.size() - 1).text.append(text);
	}

	/** Reads a start tag at lt and its attributes; returns the index after it. */
	private int openElement(String xml, int lt, List<Node> open) {
		int n = xml.length();
		int i = lt + 1;
		while (i < n && isNameChar(xml.charAt(i)))
			i++;
		Node node = new Node(xml.substring(lt + 1, i), lt);
		boolean empty = false;
		while (i < n) {
			char c = xml.charAt(i);
			if (Character.isWhitespace(c)) {
				i++;
			} else if (c == '>') {
				i++;
				break;
			} else if (xml.startsWith("/>", i)) {
				i += 2;
				empty = true;
				break;
			} else {
				int nameStart = i;
				while (i < n && !Character.isWhitespace(xml.charAt(i)) && "=>".indexOf(xml.charAt(i)) < 0 && !xml.startsWith("/>", i))
					i++;
				String name = xml.substring(nameStart, i);
				String value = "";
				int eq = skipSpace(xml, i);
				if (eq < n && xml.charAt(eq) == '=') {
					i = skipSpace(xml, eq + 1);
					if (i < n && (xml.charAt(i) == '"' || xml.charAt(i) == '\'')) {
						int close = xml.indexOf(xml.charAt(i), i + 1);
						close = close < 0 ? n : close;
						value = xml.substring(i + 1, close);
						i = Math.min(n, close + 1);
					} else {
						// Unquoted: the value runs on over following words that hold no '='.
						int end = wordEnd(xml, i);
						value = xml.substring(i, end);
						i = end;
						for (int next = skipSpace(xml, i); next < n && wordEnd(xml, next) > next; next = skipSpace(xml, i)) {
							String word = xml.substring(next, wordEnd(xml, next));
							if (word.indexOf('=') >= 0)
								break;
							value = value + " " + word;
							i = next + word.length();
						}
					}
				}
				if (name.length() > 0)
					node.attributes.add(new String[] { name, decode(value) });
				else if (i == nameStart)
					i++;
			}
		}
		if (open.isEmpty()) {
			if (root == null)
				root = node;
		} else {
			open.get(open.size() - 1).children.add(node);
		}
		if (empty)
			node.end = i;
		else
			open.add(node);
		return i;
	}

	private static int skipSpace(String xml, int i) {
		while (i < xml.length() && Character.isWhitespace(xml.charAt(i)))
			i++;
		return i;
	}

	/** The end of the unquoted word at i: whitespace, '>' or "/>" ends it. */
	private static int wordEnd(String xml, int i) {
		while (i < xml.length() && !Character.isWhitespace(xml.charAt(i)) && xml.charAt(i) != '>' && !xml.startsWith("/>", i))
			i++;
		return i;
	}

	private void closeElement(List<Node> open, String name, int end) {
		int at = open.size() - 1;
		while (at >= 0 && !open.get(at).name.equals(name))
			at--;
		if (validate && (at < 0 || at != open.size() - 1))
			throw new ComponentException(700, "Malformed XML: unexpected </" + name + ">.");
		while (at >= 0 && open.size() > at)
			open.remove(open.size() - 1).end = end;
	}

	/** Replaces the five named entities and character references; anything else stays as written. */
	static String decode(String s) {
		if (s.indexOf('&') < 0)
			return s;
		StringBuilder out = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			int semi = c == '&' ? s.indexOf(';', i) : -1;
			String entity = semi > i && semi - i < 10 ? s.substring(i + 1, semi) : "";
			String replacement = null;
			switch (entity) {
			case "amp": replacement = "&"; break;
			case "lt": replacement = "<"; break;
			case "gt": replacement = ">"; break;
			case "quot": replacement = "\""; break;
			case "apos": replacement = "'"; break;
			default:
				try {
					if (entity.startsWith("#x") || entity.startsWith("#X"))
						replacement = new String(Character.toChars(Integer.parseInt(entity.substring(2), 16)));
					else if (entity.startsWith("#"))
						replacement = new String(Character.toChars(Integer.parseInt(entity.substring(1))));
				} catch (IllegalArgumentException e) {
					replacement = null;
				}
			}
			if (replacement == null) {
				out.append(c);
			} else {
				out.append(replacement);
				i = semi;
			}
		}
		return out.toString();
	}

	private Node find(String path) {
		Node node = null;
		for (String step : path.split("/")) {
			if (step.length() == 0)
				continue;
			if (node == null) {
				if (root == null || !localName(root.name).equalsIgnoreCase(step))
					return null;
				node = root;
			} else if (step.startsWith("[") && step.endsWith("]")) {
				int index = XPathReader.toInt(step.substring(1, step.length() - 1));
				if (index < 1 || index > node.children.size())
					return null;
				node = node.children.get(index - 1);
			} else {
				Node found = null;
				for (Node child : node.children)
					if (found == null && localName(child.name).equalsIgnoreCase(step))
						found = child;
				if (found == null)
					return null;
				node = found;
			}
		}
		return node == null ? root : node;
	}

	private static String localName(String name) {
		return name.substring(name.indexOf(':') + 1);
	}

	boolean hasPath(String path) {
		return find(path) != null;
	}

	void setPath(String path) {
		Node node = find(path);
		if (node == null)
			throw new ComponentException(700, "No element at " + path + ".");
		current = node;
	}

	public void setXPath(String path) {
		setPath(path);
	}

	private Node current() {
		if (current == null)
			throw new ComponentException(700, "No XML element was parsed.");
		return current;
	}

	String getElementName() {
		return current().name;
	}

	int getChildCount() {
		return current().children.size();
	}

	/** The text directly inside the current element, entities decoded. */
	String getText() {
		return current().text.toString();
	}

	/** The attribute's value (name matched without regard to case), or "" when absent. */
	public String getAttribute(String name) {
		for (String[] attribute : current().attributes)
			if (attribute[0].equalsIgnoreCase(name))
				return attribute[1];
		return "";
	}

	/** The XML text of the current element as it was parsed. */
	String getCurrentXml() {
		Node node = current();
		return document.substring(node.start, node.end);
	}
}
