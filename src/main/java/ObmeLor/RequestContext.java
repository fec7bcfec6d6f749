package ObmeLor;

import java.util.Hashtable;
import java.util.Locale;
import java.util.Stack;
import java.util.Vector;

import belvomex.RSBItem;

/**
 * One run of a script: its named items (in scopes), the stack of current items, the steps records
 * pass through, and the items it produced.
 */
public class RequestContext
{
	/** The bodies of the steps being run. */
	public static class State
	{
		public final Stack<Object> stack = new Stack<Object>();
	}

	public final State state = new State();
	/** The context the script's operation calls go through. */
	public BelvoMexContextImpl context;
	Object location;
	private final Stack<Hashtable<String, RSBItem>> scopes = new Stack<Hashtable<String, RSBItem>>();
	private final Hashtable<String, PropertyBag> keyed = new Hashtable<String, PropertyBag>();
	private final Stack<PropertyBag> current = new Stack<PropertyBag>();
	private final Stack<StepHandler> steps = new Stack<StepHandler>();
	private final Vector<PropertyBag> items = new Vector<PropertyBag>();
	private final PropertyBag meta = new PropertyBag();

	public RequestContext() {
		scopes.push(new Hashtable<String, RSBItem>());
	}

	private static String key(String name) {
		return name.toLowerCase(Locale.ROOT);
	}

	public PropertyBag newItem() {
		return new PropertyBag();
	}

	/** A produced item: it goes to the current step, or else joins the request's items. */
	public void addItem(PropertyBag item) throws belvomex.RSBException {
		if (steps.isEmpty())
			items.add(item);
		else
			steps.peek().handle(this, item);
	}

	public Vector<PropertyBag> getItems() {
		return items;
	}

	public PropertyBag getMeta() {
		return meta;
	}

	public void beginScope() {
		scopes.push(new Hashtable<String, RSBItem>());
	}

	public void endScope() {
		if (scopes.size() > 1)
			scopes.pop();
	}

	public void setLocation(Object location) {
		this.location = location;
	}

	/** name in the outermost scope, name2, name3 … in nested ones, so that nested tags keep apart. */
	public String resolveName(String name) {
		return scopes.size() <= 2 ? name : name + (scopes.size() - 1);
	}

	/** The item kept for key, made on first use; registerItem makes it visible by that name. */
	public PropertyBag itemForKey(String key) {
		PropertyBag item = keyed.get(key(key));
		if (item == null) {
			item = new PropertyBag();
			item.name = key;
			keyed.put(key(key), item);
		}
		return item;
	}

	/** Makes item visible under its key until the current scope ends. */
	public void registerItem(PropertyBag item) {
		scopes.peek().put(key(item.name), item);
	}

	/** The item called name, innermost scope first; null if absent. */
	public RSBItem findItem(String name) {
		for (int i = scopes.size() - 1; i >= 0; i--) {
			RSBItem item = scopes.get(i).get(key(name));
			if (item != null)
				return item;
		}
		return null;
	}

	/** The item called name if it is a PropertyBag, else null. */
	public PropertyBag getItem(String name) {
		RSBItem item = findItem(name);
		return item instanceof PropertyBag ? (PropertyBag) item : null;
	}

	/** Names item for the whole request. */
	public void setItem(String name, RSBItem item) {
		scopes.get(0).put(key(name), item);
	}

	/** The item called name, made (for the whole request) when absent. */
	public PropertyBag getOrCreate(String name) {
		PropertyBag item = getItem(name);
		if (item == null)
			setItem(name, item = new PropertyBag());
		return item;
	}

	public PropertyBag currentItem() {
		return current.isEmpty() ? null : current.peek();
	}

	public void pushItem(PropertyBag item) {
		current.push(item);
	}

	public void popItem() {
		current.pop();
	}

	public StepHandler currentStep() {
		return steps.isEmpty() ? null : steps.peek();
	}

	/** Items produced from now on go to step, until release. */
	public void enter(StepHandler step) {
		steps.push(step);
	}

	public void release() {
		steps.pop();
	}
}
