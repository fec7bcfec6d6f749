package ObmeLor;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import belvomex.RSBCallback;
import belvomex.RSBContext;
import belvomex.RSBException;
import belvomex.RSBItem;
import belvomex.RSBLanguageService;
import belvomex.RSBOperation;

/**
 * The engine's RSBContext: one call of an operation (or a script's own context, with no
 * operation). Items the operation pushes go to sink.
 */
public class BelvoMexContextImpl implements RSBContext
{
	private static final Pattern INPUT = Pattern.compile("<input\\s+name\\s*=\\s*'?([^'\\s/>]+).*?/>", Pattern.DOTALL);
	private static final Pattern DEFAULT = Pattern.compile("\\sdef(?:ault)?\\s*=\\s*(?:'([^']*)'|([^'\\s/>]+))");

	private final RssConnection connection;
	final RequestContext request;
	private final RSBOperation operation;
	private final RSBItem input;
	private final RSBCallback sink;
	private RSBItem output = new PropertyBag();
	private Map<String, String> defaults;
	/** The script call(eventName) runs (RssConnection.bindSource). */
	ScriptNode script;
	private final Host host = new Host();

	/** What runs the context, with its settings. */
	public static class Host
	{
		public final Settings settings = new Settings();
	}

	public static class Settings
	{
		/** Whether the items a script pushes go to the output given to RssConnection.createContext. */
		public boolean collectResults;
	}

	BelvoMexContextImpl(RssConnection connection, RequestContext request, RSBOperation operation, RSBItem input, RSBCallback sink) {
		this.connection = connection;
		this.request = request;
		this.operation = operation;
		this.input = input;
		this.sink = sink;
	}

	/** "language.service": the items of the running script (_connection, _query …); "connection": the RssConnection. */
	public Object getService(String name) {
		if (name.equals("language.service"))
			return (RSBLanguageService) request::findItem;
		return name.equals("connection") ? connection : null;
	}

	public String getInput(String name) {
		String value;
		try {
			value = input == null ? null : input.getAttr(name);
		} catch (RSBException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
		if (value == null)
			value = declaredDefaults().get(name.toLowerCase(Locale.ROOT));
		return value == null ? "" : value;
	}

	/**
	 * The default= (or def=) of each input the operation's info() declares. The texts are not
	 * well-formed XML (apostrophes inside quoted values, unquoted values), so they are read by
	 * pattern: the name comes first in each input tag.
	 */
	private Map<String, String> declaredDefaults() {
		if (defaults == null) {
			defaults = new HashMap<String, String>();
			Matcher m = INPUT.matcher(operation == null ? "" : operation.info());
			while (m.find()) {
				Matcher d = DEFAULT.matcher(m.group());
				if (d.find())
					defaults.put(m.group(1).toLowerCase(Locale.ROOT), d.group(1) != null ? d.group(1) : d.group(2));
			}
		}
		return defaults;
	}

	public RSBItem getInputItem() {
		return input;
	}

	public RSBItem createItem() {
		return new PropertyBag();
	}

	/** Runs a new instance of op; each item it pushes becomes this context's output and goes to callback. */
	public void call(String op, RSBItem input, RSBCallback callback) throws RSBException {
		RSBOperation operation = connection.newOperation(op);
		operation.exec(new BelvoMexContextImpl(connection, request, operation, input, item -> {
			output = item;
			callback.fireItem(item);
		}));
	}

	/** Runs the handler method="eventName" of the bound script; gives the items it pushed. */
	public Object call(String eventName) throws Exception {
		connection.run(script, eventName, request);
		return request.getItems();
	}

	public void setOutput(String name, String value) {
		output.setAttr(name, value);
	}

	public void pushItem() throws RSBException {
		RSBItem item = output;
		output = new PropertyBag();
		sink.fireItem(item);
	}

	public Host getHost() {
		return host;
	}

	public String mapPath(String path) {
		return connection.mapPath(path);
	}
}
