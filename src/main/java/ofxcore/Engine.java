package ofxcore;

import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.time.temporal.TemporalAccessor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ObmeLor.PkiException;
import ObmeLor.PropertyBag;
import ObmeLor.RssConnection;
import belvomex.RSBException;
import belvomex.jdbc.ofx.OFXResultSet;
import belvomex.ofxadoops.OFXQueryItem;

/**
 * The engine behind a connection: its properties, the table scripts' connection, and the queries. Rows come from the
 * table's script; the engine converts them to the declared types, filters them by WHERE and cuts them by LIMIT.
 */
public class Engine {
	/** The JDBC URL this engine was opened with. */
	public String url;

	private final Map<String, String> props = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
	private RssConnection rss;
	private boolean closed;

	private static final DateTimeFormatter US_DATE = new DateTimeFormatterBuilder().parseCaseInsensitive()
			.appendPattern("M/d/yyyy[ h:mm[:ss] a]").toFormatter(Locale.US);
	private static final Pattern OFX_DATE = Pattern.compile("(\\d{4})(\\d\\d)(\\d\\d)(?:(\\d\\d)(\\d\\d)(\\d\\d)(\\.\\d+)?)?(?:\\[.*\\])?");

	public Engine(String connectionString) {
		for (Map.Entry<String, String> e : ConnectionStringParser.parse(connectionString).entrySet())
			setProperty(e.getKey().replace(" ", ""), e.getValue());
	}

	/** Names match without regard to case; a later value wins. */
	public void setProperty(String name, String value) {
		props.put(name, value == null ? "" : value);
	}

	public String getProperty(String name) {
		String value = props.get(name);
		return value == null ? "" : value;
	}

	/** Checks the settings and binds the table scripts; it does not contact the bank. */
	public void open() throws Exception {
		for (String name : new String[] { "AutoCache", "Offline", "ProxyAutoDetect" })
			if (!getProperty(name).matches("(?i)(true|false)?"))
				throw new IllegalArgumentException("Invalid value for " + name + ": '" + getProperty(name) + "'; it must be true or false");
		for (String name : new String[] { "Timeout", "FirewallPort", "ProxyPort", "Verbosity" })
			if (!getProperty(name).matches("\\d*"))
				throw new IllegalArgumentException("Invalid value for " + name + ": '" + getProperty(name) + "'; it must be a whole number");
		rss = new RssConnection(props);
	}

	public void close() {
		closed = true;
		rss = null;
	}

	public boolean isClosed() {
		return closed;
	}

	/** A real, cheap request: the account list, one row. */
	public void testConnection() throws SQLException {
		executeQuery("SELECT * FROM Accounts LIMIT 1", null, 0, null);
	}

	private RssConnection rss() throws SQLException {
		if (closed || rss == null)
			throw new SQLException("The connection is closed");
		return rss;
	}

	/** The table titles, sorted. */
	public List<String> getTables() throws SQLException {
		return rss().getTableNames();
	}

	/** The title of a table named without regard to case. */
	public String getTable(String name) throws SQLException {
		for (String table : getTables())
			if (table.equalsIgnoreCase(name))
				return table;
		throw new SQLException("Unknown table: " + name);
	}

	/** The description that the table's script gives in rsb:info. */
	public String getDescription(String table) throws SQLException {
		try {
			return rss().info(table).attr("description");
		} catch (RSBException e) {
			throw new SQLException(e.getMessage(), e);
		}
	}

	/** One item per declared column, with name, type, key, readonly, required and desc. */
	public List<PropertyBag> getColumns(String table) throws SQLException {
		try {
			return rss().getColumns(table);
		} catch (RSBException e) {
			throw new SQLException(e.getMessage(), e);
		}
	}

	/** Runs a SELECT; params holds the ? values by number, maxRows > 0 caps the rows. */
	public OFXResultSet executeQuery(String sql, Map<Integer, Object> params, int maxRows, Statement statement) throws SQLException {
		SqlQuery query = SqlQuery.parse(sql, params);
		String table = getTable(query.table);
		List<PropertyBag> columns = getColumns(table);
		int n = columns.size();
		String[] names = new String[n], types = new String[n];
		for (int i = 0; i < n; i++) {
			names[i] = columns.get(i).getAttr("name");
			types[i] = columns.get(i).getAttr("type");
		}
		List<String> labels = query.columns == null ? Arrays.asList(names) : query.labels;
		int[] picked = new int[labels.size()], sqlTypes = new int[picked.length];
		for (int i = 0; i < picked.length; i++) {
			picked[i] = query.columns == null ? i : column(names, query.columns.get(i), table);
			sqlTypes[i] = sqlType(types[picked[i]]);
		}
		int[] condColumns = new int[query.where.size()];
		Object[] condValues = new Object[condColumns.length];
		for (int i = 0; i < condColumns.length; i++) {
			SqlQuery.Condition c = query.where.get(i);
			condColumns[i] = column(names, c.column, table);
			condValues[i] = convert(types[condColumns[i]], c.value == null ? null : c.value.toString());
		}
		int limit = query.limit;
		if (maxRows > 0 && (limit < 0 || maxRows < limit))
			limit = maxRows;
		OFXQueryItem item = new OFXQueryItem();
		item.setContext(new AttributeContext(query, limit));
		List<PropertyBag> found;
		try {
			found = rss().select(table, item);
		} catch (RSBException e) {
			throw new SQLException(e.getMessage(), e);
		} catch (RuntimeException e) {
			throw new SQLException(PkiException.describe(e), e);
		}
		List<Object[]> rows = new ArrayList<Object[]>();
		for (PropertyBag bag : found) {
			if (limit >= 0 && rows.size() >= limit)
				break;
			Object[] values = new Object[n];
			for (int i = 0; i < n; i++)
				values[i] = convert(types[i], bag.getAttr(names[i]));
			boolean keep = true;
			for (int i = 0; i < condColumns.length && keep; i++)
				keep = holds(values[condColumns[i]], query.where.get(i).op, condValues[i]);
			if (keep) {
				Object[] row = new Object[picked.length];
				for (int i = 0; i < picked.length; i++)
					row[i] = values[picked[i]];
				rows.add(row);
			}
		}
		return new OFXResultSet(statement, table, labels.toArray(new String[0]), sqlTypes, rows);
	}

	private static int column(String[] names, String name, String table) throws SQLException {
		for (int i = 0; i < names.length; i++)
			if (names[i].equalsIgnoreCase(name))
				return i;
		throw new SQLException("Unknown column " + name + " in table " + table);
	}

	@SuppressWarnings("unchecked")
	private static boolean holds(Object value, String op, Object bound) {
		if (value == null || bound == null)
			return false;
		int c = ((Comparable<Object>) value).compareTo(bound);
		switch (op) {
		case "=":
			return c == 0;
		case "<":
			return c < 0;
		case "<=":
			return c <= 0;
		case ">":
			return c > 0;
		case ">=":
			return c >= 0;
		default:
			return c != 0;
		}
	}

	/** The java.sql.Types code of a script's xs:type. */
	public static int sqlType(String xsType) {
		switch (String.valueOf(xsType).toLowerCase(Locale.ROOT)) {
		case "boolean":
			return Types.BOOLEAN;
		case "double":
			return Types.DOUBLE;
		case "integer":
			return Types.INTEGER;
		case "datetime":
			return Types.TIMESTAMP;
		default:
			return Types.VARCHAR;
		}
	}

	/** The value as the xs:type declares it: String, Boolean, Double, Integer or Timestamp; null where it does not convert. */
	public static Object convert(String xsType, String value) {
		int type = sqlType(xsType);
		if (value == null || type != Types.VARCHAR && value.isBlank())
			return type == Types.VARCHAR ? value : null;
		String v = value.trim();
		try {
			switch (type) {
			case Types.BOOLEAN:
				return v.equalsIgnoreCase("true") ? Boolean.TRUE : v.equalsIgnoreCase("false") ? Boolean.FALSE : null;
			case Types.DOUBLE:
				return Double.valueOf(v);
			case Types.INTEGER:
				return Integer.valueOf(v);
			case Types.TIMESTAMP:
				return toTimestamp(v);
			default:
				return value;
			}
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Reads MM/dd/yyyy [hh:mm:ss a] (Locale.US), OFX yyyyMMdd[HHmmss[.XXX]][[tz]] and ISO dates; null for anything else. */
	public static Timestamp toTimestamp(String value) {
		String v = value.trim();
		Matcher m = OFX_DATE.matcher(v);
		if (m.matches())
			v = m.group(1) + "-" + m.group(2) + "-" + m.group(3)
					+ (m.group(4) == null ? "" : "T" + m.group(4) + ":" + m.group(5) + ":" + m.group(6) + (m.group(7) == null ? "" : m.group(7)));
		try {
			TemporalAccessor t = US_DATE.parseBest(v, LocalDateTime::from, LocalDate::from);
			return Timestamp.valueOf(t instanceof LocalDate ? ((LocalDate) t).atStartOfDay() : (LocalDateTime) t);
		} catch (DateTimeParseException e) {
		}
		try {
			return v.length() <= 10 ? Timestamp.valueOf(LocalDate.parse(v).atStartOfDay()) : Timestamp.valueOf(LocalDateTime.parse(v.replace(' ', 'T')));
		} catch (DateTimeParseException e) {
			return null;
		}
	}
}
