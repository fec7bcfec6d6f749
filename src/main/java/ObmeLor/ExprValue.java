package ObmeLor;

import belvomex.RSBException;
import belvomex.RSBItem;

/**
 * A script value: literal text in which each [name] gives an attribute of the current item and
 * each [item.name] an attribute of the named item; an absent item or attribute gives "".
 */
public class ExprValue
{
	private final String text;
	private final ScriptNode node;

	public ExprValue(String text, ScriptNode node) {
		this.text = text == null ? "" : text;
		this.node = node;
	}

	public String evaluate(RequestContext ctx) throws RSBException {
		StringBuilder sb = new StringBuilder();
		int at = 0;
		for (int open; (open = text.indexOf('[', at)) >= 0; ) {
			int close = text.indexOf(']', open);
			if (close < 0)
				throw new ExpressionException("rsb:expr", "Unclosed [ in " + text + (node != null ? " (" + node.location + ")" : ""));
			sb.append(text, at, open);
			String ref = text.substring(open + 1, close).trim();
			int dot = ref.indexOf('.');
			RSBItem item = dot < 0 ? ctx.currentItem() : ctx.findItem(ref.substring(0, dot));
			String value = item == null ? null : item.getAttr(ref.substring(dot + 1));
			sb.append(value == null ? "" : value);
			at = close + 1;
		}
		return sb.append(text.substring(at)).toString();
	}
}
