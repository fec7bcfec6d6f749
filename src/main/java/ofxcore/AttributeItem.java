package ofxcore;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import belvomex.RSBException;
import belvomex.RSBItem;

/** An item whose attributes are worked out from the context it is bound to. Values set on it win over worked-out ones. */
public abstract class AttributeItem implements RSBItem {
	private AttributeContext context;
	private final Map<String, String> values = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

	public void setContext(AttributeContext context) {
		this.context = context;
	}

	/** The names this item works out. */
	public abstract List<String> listAttrs();

	public abstract String getAttr(String attrName, AttributeContext context) throws RSBException;

	public String getAttr(String name) throws RSBException {
		return values.containsKey(name) ? values.get(name) : getAttr(name, context);
	}

	public void setAttr(String name, String value) {
		if (value == null)
			values.remove(name);
		else
			values.put(name, value);
	}

	/** Takes this item's own attributes from the other item. */
	public void copyFrom(RSBItem other) {
		try {
			for (String name : listAttrs())
				setAttr(name, other.getAttr(name));
		} catch (RSBException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}
}
