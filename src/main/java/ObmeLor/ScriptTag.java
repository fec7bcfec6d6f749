package ObmeLor;

import java.util.Locale;
import java.util.Vector;

import belvomex.RSBException;

/**
 * The handler of the keywords rsb:set, rsb:call and rsb:push, and of the bodies of rsb:first and
 * rsb:last. rsb:set sets on the item _input unless item= names another; rsb:call passes _input to
 * the operation; rsb:push adds a copy of the named (else the current) item to the request's items.
 */
public class ScriptTag implements TagHandler
{
	protected final ScriptNode node;
	private final String keyword;
	private final ExprValue itemExpr, valueExpr, opExpr;

	public ScriptTag(ScriptNode node) {
		this.node = node;
		this.keyword = node.name.toLowerCase(Locale.ROOT);
		this.itemExpr = node.attr("item") == null ? null : new ExprValue(node.attr("item"), node);
		this.valueExpr = new ExprValue(node.attr("value"), node);
		this.opExpr = new ExprValue(node.attr("op"), node);
	}

	/** Gives each tag of the tree its handler; an rsb: keyword the runner does not know is refused. */
	public static ScriptNode bind(ScriptNode node) throws RSBException {
		for (ScriptNode c : node.children())
			bind(c);
		String n = node.name.toLowerCase(Locale.ROOT);
		if (n.equals("rsb:enum")) {
			EnumTag tag = new EnumTag(node);
			node.handler = tag;
			for (ScriptNode c : new Vector<ScriptNode>(node.children()))
				tag.attachModifier(c);
		} else if (n.equals("rsb:first"))
			node.handler = new FirstModifier(node);
		else if (n.equals("rsb:last"))
			node.handler = new LastModifier(node);
		else if (n.equals("rsb:set") || n.equals("rsb:call") || n.equals("rsb:push")) {
			String required = n.equals("rsb:call") ? "op" : n.equals("rsb:set") ? "attr" : null;
			if (required != null && node.attr(required) == null)
				throw new EnumException(n, node.name + " needs the attribute " + required + ".", node);
			node.handler = new ScriptTag(node);
		} else if (n.startsWith("rsb:") && !n.equals("rsb:script") && !n.equals("rsb:info"))
			throw new EnumException("rsb:script", "Unknown keyword " + node.name + ".", node);
		return node;
	}

	public void run(RequestContext ctx) throws RSBException {
		if (keyword.equals("rsb:set")) {
			PropertyBag target = ctx.getOrCreate(itemExpr == null ? "_input" : itemExpr.evaluate(ctx));
			target.setAttribute(node.attr("attr"), valueExpr.evaluate(ctx));
		} else if (keyword.equals("rsb:push")) {
			PropertyBag item = itemExpr == null ? ctx.currentItem() : ctx.getItem(itemExpr.evaluate(ctx));
			if (item == null)
				throw new EnumException("rsb:push", "The item " + node.attr("item") + " does not exist.", node);
			ctx.addItem(PropertyBag.copyOf(item, false));
		} else if (keyword.equals("rsb:call"))
			call(ctx);
		else
			node.run(ctx);
	}

	/**
	 * Runs the operation on the input item; each item it pushes is named out=, loses the prefix
	 * ignoreprefix= (with its ':') from its attribute names, and is the current item while the
	 * children run.
	 */
	private void call(RequestContext ctx) throws RSBException {
		String out = node.attr("out"), prefix = node.attr("ignoreprefix");
		ctx.context.call(opExpr.evaluate(ctx), ctx.getOrCreate("_input"), item -> {
			PropertyBag row = (PropertyBag) item;
			for (String name : prefix == null ? new Vector<String>() : row.getNames(null))
				if (name.regionMatches(true, 0, prefix + ":", 0, prefix.length() + 1)) {
					Vector<String> values = row.getValues(name, false);
					row.setAttr(name, null);
					for (int i = 0; i < values.size(); i++)
						row.setAttribute(name.substring(prefix.length() + 1) + "#" + (i + 1), values.get(i));
				}
			if (out != null)
				ctx.setItem(out, row);
			ctx.pushItem(row);
			try {
				node.run(ctx);
			} finally {
				ctx.popItem();
			}
		});
	}

	/** The keyword with its children's descriptions; for first and last, the children's alone. */
	public String describe() {
		String label = "";
		for (ScriptNode c : node.children())
			if (c.handler != null)
				label += ((TagHandler) c.handler).describe();
		if (this instanceof FirstModifier || this instanceof LastModifier)
			return label;
		return keyword.substring(4) + (label.isEmpty() ? "" : "(" + label + ")");
	}
}
