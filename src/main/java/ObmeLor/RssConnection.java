package ObmeLor;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import ofxcore.ConnectionStringParser;

import belvomex.RSBCallback;
import belvomex.RSBContext;
import belvomex.RSBException;
import belvomex.RSBItem;
import belvomex.RSBOperation;

/**
 * The engine's connection: it finds the table scripts (built-in, then those of Location, limited
 * by Tables), runs them, and keeps their rows in the cache (AutoCache, CacheLocation, Offline).
 */
public class RssConnection
{
	/** Operation name prefix -> package, longest prefix first. */
	private static final String[][] OPERATIONS = { { "ofxado", "belvomex.ofxadoops." }, { "ofx", "belvomex.ofxops." } };

	private final PropertyBag connection = new PropertyBag();
	private final PropertyBag other = new PropertyBag();
	/** Table title -> { script, script's name, title }. */
	private final Map<String, String[]> scripts = new TreeMap<String, String[]>(String.CASE_INSENSITIVE_ORDER);
	private final String location, cacheLocation;
	private final boolean autoCache, offline;

	/** props: every engine property, in a map whose keys match without regard to case. */
	public RssConnection(Map<String, String> props) {
		for (Map.Entry<String, String> e : props.entrySet())
			connection.setAttr(e.getKey(), e.getValue());
		location = prop("Location");
		cacheLocation = prop("CacheLocation");
		autoCache = prop("AutoCache").equalsIgnoreCase("true");
		offline = prop("Offline").equalsIgnoreCase("true");
		// Other: name=value pairs separated by ';'; a value in quotes may hold ';'.
		for (Map.Entry<String, String> e : ConnectionStringParser.parse(prop("Other")).entrySet())
			other.setAttr(e.getKey(), e.getValue());
		for (String name : OfxScriptStore.getScriptNames())
			addScript(OfxScriptStore.getScript(name), name);
		if (!location.isEmpty()) {
			File[] files = new File(location).listFiles((dir, name) -> name.toLowerCase().endsWith(".rsd"));
			if (files == null)
				throw new IllegalArgumentException("Location is not a folder: " + location);
			Arrays.sort(files);
			for (File f : files)
				try {
					addScript(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8), f.getName());
				} catch (IOException e) {
					throw new UncheckedIOException("Cannot read the script " + f, e);
				}
		}
		if (!prop("Tables").isEmpty()) {
			List<String> keep = new ArrayList<String>();
			for (String t : prop("Tables").split(","))
				keep.add(t.trim().toLowerCase());
			scripts.keySet().removeIf(t -> !keep.contains(t.toLowerCase()));
		}
	}

	private String prop(String name) {
		String value = connection.getAttr(name);
		return value == null ? "" : value.trim();
	}

	/** The table is the rsb:info title, else the file name; a script that does not read fails when its table is used. */
	private void addScript(String text, String file) {
		String title = file.substring(0, file.lastIndexOf('.'));
		try {
			ScriptNode info = ScriptNode.parse(text, file).child("rsb:info", null, null);
			if (info != null && info.attr("title") != null)
				title = info.attr("title");
		} catch (RSBException e) {
		}
		scripts.put(title, new String[] { text, file, title });
	}

	/** The table's script; the name may be quoted ("x", [x], `x`) or qualified (BelvoMex.x). */
	private String[] script(String table) throws RSBException {
		String name = table.substring(table.lastIndexOf('.') + 1).replaceAll("[\"\\[\\]`]", "").trim();
		String[] script = scripts.get(name);
		if (script == null)
			throw new RSBException("rsb:table", "Table not found: " + table);
		return script;
	}

	public List<String> getTableNames() {
		List<String> names = new ArrayList<String>();
		for (String[] s : scripts.values())
			names.add(s[2]);
		return names;
	}

	/** One item per rsb:info attr, through the operation ofxadoGetTableColumns. */
	public List<PropertyBag> getColumns(String table) throws RSBException {
		PropertyBag input = new PropertyBag();
		input.setAttr("table", script(table)[2]);
		List<PropertyBag> columns = new ArrayList<PropertyBag>();
		request(null).context.call("ofxadoGetTableColumns", input, item -> columns.add((PropertyBag) item));
		return columns;
	}

	/** The rsb:info tag of the table's script. */
	public ScriptNode info(String table) throws RSBException {
		String[] s = script(table);
		ScriptNode info = ScriptNode.parse(s[0], s[1]).child("rsb:info", null, null);
		if (info == null)
			throw new RSBException("rsb:script", s[1] + " has no rsb:info.");
		return info;
	}

	/**
	 * Runs the table's rsb:script method="GET" and gives the rows it pushed. With Offline the rows
	 * come from the cache instead; with AutoCache they are also stored there, one cache table per
	 * table.
	 */
	public List<PropertyBag> select(String table, RSBItem query) throws RSBException {
		String[] s = script(table);
		RequestContext req = request(query);
		if (offline) {
			if (!cacheTable(s[2], false))
				throw new RSBException("rsb:cache", "Offline: the table " + s[2] + " is not in the cache " + cacheLocation + " (query it once with AutoCache=true).");
			CacheDb.load(req, cacheLocation, s[2]);
			return req.getItems();
		}
		run(ScriptTag.bind(ScriptNode.parse(s[0], s[1])), "GET", req);
		if (autoCache) {
			Vector<PropertyBag> rows = new Vector<PropertyBag>(req.getItems());
			if (!rows.isEmpty()) {
				// CacheDb takes its columns from the first row: give it every row's names.
				PropertyBag first = PropertyBag.copyOf(rows.get(0), false);
				for (PropertyBag row : rows)
					for (String name : row.getNames(null))
						first.addName(name);
				rows.set(0, first);
			}
			rows.add(0, req.getMeta());
			if (rows.size() > 1)
				CacheDb.save(req, rows, cacheLocation, s[2]);
			else if (!cacheLocation.isEmpty())
				cacheTable(s[2], true);
		}
		return req.getItems();
	}

	/** Whether the cache holds the table; makeEmpty first makes it an empty table (CacheDb makes none for no rows). */
	private boolean cacheTable(String table, boolean makeEmpty) throws RSBException {
		if (!makeEmpty && !new File(cacheLocation).isFile())
			return false;
		DbCursor dbc = null;
		try {
			dbc = DbHelper.open(cacheLocation);
			DbHelper.initialize(dbc);
			if (makeEmpty) {
				DbHelper.clearTable(dbc, table);
				DbHelper.createTable(dbc, new Vector<String>(Arrays.asList("id")), table);
			}
			return DbHelper.tableExists(dbc, table);
		} catch (Exception e) {
			throw new RSBException("rsb:cache", "Cannot use the cache " + cacheLocation + ": " + e.getMessage());
		} finally {
			DbHelper.close(dbc);
		}
	}

	/** A request with the items _connection, _query and _input (holding the pairs of Other), _input current. */
	private RequestContext request(RSBItem query) {
		RequestContext req = new RequestContext();
		req.setItem("_connection", PropertyBag.copyOf(connection, false));
		req.setItem("_query", query != null ? query : new PropertyBag());
		PropertyBag input = req.getOrCreate("_input");
		input.copyFrom(other);
		req.pushItem(input);
		req.context = new BelvoMexContextImpl(this, req, null, input, item -> req.addItem((PropertyBag) item));
		return req;
	}

	/** The connection runs scripts as soon as it is made. */
	public Object getSession() {
		return this;
	}

	/**
	 * A context for running one script event (bindSource, then call(eventName)): input (may be
	 * null) fills _input; while the host's settings collect results, each item the script pushes
	 * goes to output, else it stays with the request. With a parent, the parent's _query is seen.
	 */
	public RSBContext createContext(RSBCallback output, RSBItem input, RSBContext parent) {
		RequestContext req = request(parent instanceof BelvoMexContextImpl ? ((BelvoMexContextImpl) parent).request.findItem("_query") : null);
		if (input != null)
			req.getOrCreate("_input").copyFrom(input);
		BelvoMexContextImpl ctx = req.context;
		req.enter((c, record) -> {
			if (ctx.getHost().settings.collectResults && output != null)
				output.fireItem(record);
			else
				c.getItems().add(record);
		});
		return ctx;
	}

	/** Makes ctx run the script of the table (or Location script) named by src. */
	public void bindSource(RSBContext ctx, SourceDescriptor src) throws RSBException {
		String[] s = script(src.sourceName);
		((BelvoMexContextImpl) ctx).script = ScriptTag.bind(ScriptNode.parse(s[0], s[1]));
	}

	/** Runs the script's rsb:script method="method". */
	void run(ScriptNode script, String method, RequestContext req) throws RSBException {
		ScriptNode body = script == null ? null : script.child("rsb:script", "method", method);
		if (body == null)
			throw new RSBException("rsb:script", (script == null ? "No script" : script.location) + " has no rsb:script method=\"" + method + "\".");
		req.setLocation(script.location);
		body.run(req);
	}

	/** A new instance of the operation: ofxado<Name> is belvomex.ofxadoops.<Name>, ofx<Name> belvomex.ofxops.<Name>. */
	public RSBOperation newOperation(String op) throws RSBException {
		for (String[] p : OPERATIONS)
			if (op.startsWith(p[0]) && op.length() > p[0].length()) {
				try {
					Class<?> c = Class.forName(p[1] + op.substring(p[0].length()));
					if (RSBOperation.class.isAssignableFrom(c))
						return (RSBOperation) c.getDeclaredConstructor().newInstance();
				} catch (ClassNotFoundException e) {
				} catch (ReflectiveOperationException e) {
					throw new RSBException("rsb:call", "Cannot make the operation " + op + ": " + PkiException.describe(e));
				}
				break;
			}
		throw new RSBException("rsb:call", "Unknown operation " + op + ".");
	}

	/** Absolute paths stay; relative ones resolve against Location, else user.dir. */
	public String mapPath(String path) {
		if (path == null || path.isEmpty() || new File(path).isAbsolute())
			return path;
		return new File(location.isEmpty() ? System.getProperty("user.dir") : location, path).getAbsolutePath();
	}
}
