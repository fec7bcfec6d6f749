package ObmeLor;

/**
 * Base of the records read from an OFX response (open orders, payments, payees): the field
 * readers, and writeField, which reads a field of a parsed response or writes it into a request
 * being built.
 */
public class TransactionParser {
	/** Reads the record from the element the cursor stands on. Records read another way (payees) read nothing here. */
	public void load(OfxElement element, OfxComponent formatter) {
	}

	/** The text of the child tag into out; an OfxException when it is missing. */
	public static void readField(OfxElement element, String tag, TextBuffer out) {
		readFieldEx(element, tag, out, true);
	}

	/** The text of the child tag into out, "" when it is missing and not required. The cursor stays. */
	public static boolean readFieldEx(OfxElement element, String tag, TextBuffer out, boolean required) {
		OfxElement.Node n = element.node(tag);
		if (n == null) {
			if (required)
				throw new OfxException(2000, "Missing required element " + tag + " in " + element.currentName() + ".");
			out.clear();
			return false;
		}
		out.set(n.text());
		return true;
	}

	/**
	 * On a parsed response, reads the child tag into buf; on a request being built, adds it with
	 * the text of buf (left out when empty and not required).
	 */
	public static void writeField(OfxElement element, String tag, TextBuffer buf, boolean required) {
		if (!element.currentNode().raw().isEmpty())
			readFieldEx(element, tag, buf, required);
		else if (required || buf.length() > 0)
			element.add(tag, buf.text());
	}
}
