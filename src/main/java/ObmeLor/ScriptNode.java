package ObmeLor;

import java.io.StringReader;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import belvomex.RSBException;

/**
 * A tag of a script: its name, attributes and child tags, and the handler that runs it. A step's
 * node also has a body, whose spec says how the step hands on what it collected.
 */
public class ScriptNode
{
	public final String name;
	public final Vector<XmlAttr> attributes = new Vector<XmlAttr>();
	/** Where the tag comes from (the script's name), for messages. */
	public Object location;
	/** The TagHandler that runs this tag, or null for a tag that does nothing by itself (rsb:info, attr). */
	public Object handler;
	public ScriptNode body = this;
	public BodySpec spec;
	private final Vector<ScriptNode> children = new Vector<ScriptNode>();

	public ScriptNode(String name, Object location) {
		this.name = name;
		this.location = location;
	}

	public Vector<ScriptNode> children() {
		return children;
	}

	public void addChild(ScriptNode child) {
		children.add(child);
	}

	public void removeChild(ScriptNode child) {
		children.remove(child);
	}

	public BodySpec spec() {
		return spec;
	}

	/** The value of the attribute name (case ignored), or null. */
	public String attr(String name) {
		for (XmlAttr a : attributes)
			if (a.getName().equalsIgnoreCase(name))
				return a.getValue();
		return null;
	}

	/** The first child tag called name (case ignored) whose attribute key is value (any, when key is null). */
	public ScriptNode child(String name, String key, String value) {
		for (ScriptNode c : children)
			if (c.name.equalsIgnoreCase(name) && (key == null || value.equalsIgnoreCase(c.attr(key))))
				return c;
		return null;
	}

	/** Runs the handlers of the child tags in order. */
	public void run(RequestContext ctx) throws RSBException {
		for (ScriptNode c : new Vector<ScriptNode>(children))
			if (c.handler != null)
				((TagHandler) c.handler).run(ctx);
	}

	/**
	 * Reads a script into a tree of tags, without handlers (ScriptTag.bind gives them). Namespace
	 * awareness is off, as the scripts use the prefix xs: without declaring it; text and comments
	 * are dropped.
	 */
	public static ScriptNode parse(String xml, Object location) throws RSBException {
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(false);
			Element root = f.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
			return read(root, location);
		} catch (Exception e) {
			throw new RSBException("rsb:script", "Cannot read the script " + location + ": " + e.getMessage());
		}
	}

	private static ScriptNode read(Element e, Object location) {
		ScriptNode node = new ScriptNode(e.getTagName(), location);
		NamedNodeMap attrs = e.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++)
			node.attributes.add(new XmlAttr(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue()));
		NodeList list = e.getChildNodes();
		for (int i = 0; i < list.getLength(); i++)
			if (list.item(i).getNodeType() == Node.ELEMENT_NODE)
				node.addChild(read((Element) list.item(i), location));
		return node;
	}
}
