/*
 * Turns one SQL string into the table, column, label, condition and limit fields in two passes.
 * The first pass splits the string into typed tokens with TOKEN. The second walks those tokens
 * with the cursor pos, one grammar step at a time. The constructor runs both passes and throws
 * SQLException at the first unexpected token, so any instance that exists has been fully parsed.
 * Parameter markers are resolved during parsing by counting them in paramCount and reading the
 * caller's map, so the map must be filled before parse is called.
 */
package ofxcore;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A parsed query of the subset the driver reads: SELECT * | col [[AS] label] {, …} FROM table
 * [WHERE col op value {AND …}] [LIMIT n]. Values are literals or ? parameters, numbered from 1 in text order.
 * Names may be quoted ("x", [x], `x`) or qualified (BelvoMex.x).
 */
public class SqlQuery {

	/** One WHERE predicate: column op value, where op is =, <>, !=, <, <=, > or >=. */
	public static class Condition {
		public final String column;
		public final String op;
		public final Object value;

		Condition(String column, String op, Object value) {
			this.column = column;
			this.op = op;
			this.value = value;
		}
	}

	/**
	 * The groups are: 1, a single-quoted string where '' is an escaped quote; 2 to 4,
	 * double-quoted, bracketed and backquoted names; 5, a signed number; 6, a bare word; 7, a
	 * symbol. Leading whitespace is skipped before each token.
	 */
	private static final Pattern TOKEN = Pattern.compile("\\s*(?:'((?:[^']|'')*)'|\"([^\"]*)\"|\\[([^\\]]*)\\]|`([^`]*)`"
			+ "|(-?\\d+(?:\\.\\d+)?(?:[eE][-+]?\\d+)?)|([A-Za-z_][\\w$]*)|(<=|>=|<>|!=|[=<>,.*?;{}()]))");
	/**
	 * Token kinds reuse the group numbers. Quoted names in groups 2 to 4 are stored as WORD so
	 * they pass identifier(). String literals are stored as STRING so isWord never mistakes them
	 * for keywords.
	 */
	private static final int STRING = 1, NUMBER = 5, WORD = 6, SYMBOL = 7;

	public String table;
	/** Selected column names and their labels; null for *. */
	public List<String> columns, labels;
	public final List<Condition> where = new ArrayList<Condition>();
	/** The LIMIT, -1 without one. */
	public int limit = -1;

	private final List<Object[]> tokens = new ArrayList<Object[]>();
	private final Map<Integer, Object> params;
	private int pos, paramCount;

	public static SqlQuery parse(String sql, Map<Integer, Object> params) throws SQLException {
		return new SqlQuery(sql, params);
	}

	private SqlQuery(String sql, Map<Integer, Object> params) throws SQLException {
		this.params = params;
		Matcher m = TOKEN.matcher(sql);
		// The loop stops once only whitespace remains. lookingAt anchors each match at position
		// at, so a character no group accepts stops the parse and the rest of the text goes into
		// the error message.
		for (int at = 0; !sql.substring(at).isBlank(); at = m.end()) {
			if (!m.region(at, sql.length()).lookingAt())
				throw new SQLException("Syntax error near: " + sql.substring(at).trim());
			// Exactly one group is set per token. String text has each '' turned back into a
			// single quote, so 'it''s' gives it's.
			for (int g = 1; g <= SYMBOL; g++)
				if (m.group(g) != null)
					tokens.add(new Object[] { g == STRING ? STRING : g < NUMBER ? WORD : g, g == STRING ? m.group(g).replace("''", "'") : m.group(g) });
		}
		// The first token is checked before the SELECT grammar runs. A CALL, a brace, an INSERT,
		// an UPDATE or a DELETE therefore gets a specific message rather than a plain syntax
		// error.
		String first = tokens.isEmpty() ? "" : text(0).toUpperCase(Locale.ROOT);
		if (first.equals("{") || first.equals("CALL") || first.equals("EXEC") || first.equals("EXECUTE"))
			throw new SQLException("No procedures are defined");
		if (first.equals("INSERT") || first.equals("UPDATE") || first.equals("DELETE"))
			throw new SQLException("The driver is read-only: " + first + " is not supported");
		expect("SELECT");
		if (!accept("*")) {
			columns = new ArrayList<String>();
			labels = new ArrayList<String>();
			do {
				columns.add(name());
				// A label comes after AS, or is any following word other than FROM. Otherwise the
				// label is the column name itself. For example, SELECT a b, c FROM t gives columns
				// a and c with labels b and c.
				labels.add(accept("AS") || kind() == WORD && !isWord("FROM") ? identifier() : columns.get(columns.size() - 1));
			} while (accept(","));
		}
		expect("FROM");
		table = name();
		if (accept("WHERE")) {
			do {
				String column = name();
				// The operator must be the very next token. The regex keeps out commas,
				// parentheses and the other symbols that TOKEN also accepts.
				String op = kind() == SYMBOL && text(pos).matches("<=|>=|<>|!=|[=<>]") ? text(pos++) : null;
				if (op == null)
					throw error();
				where.add(new Condition(column, op, value()));
			} while (accept("AND"));
		}
		if (accept("LIMIT")) {
			Object n = value();
			// Only digits pass, so LIMIT -1, LIMIT 2.5 or a ? bound to a non-integer is refused. A
			// digit string beyond int range makes parseInt throw NumberFormatException.
			if (n == null || !n.toString().matches("\\d+"))
				throw new SQLException("LIMIT needs a whole number, not " + n);
			limit = Integer.parseInt(n.toString());
		}
		// One trailing semicolon is allowed. Any token left after it is a syntax error.
		accept(";");
		if (pos < tokens.size())
			throw error();
	}

	private int kind() {
		// Returns 0 past the end, which matches no token kind. Checks at the end of input
		// therefore fail normally instead of going out of range.
		return pos < tokens.size() ? (Integer) tokens.get(pos)[0] : 0;
	}

	private String text(int i) {
		return (String) tokens.get(i)[1];
	}

	private boolean isWord(String word) {
		return pos < tokens.size() && kind() != STRING && text(pos).equalsIgnoreCase(word);
	}

	private boolean accept(String word) {
		if (!isWord(word))
			return false;
		pos++;
		return true;
	}

	private void expect(String word) throws SQLException {
		if (!accept(word))
			throw pos < tokens.size() ? error() : new SQLException("Syntax error: " + word + " expected");
	}

	private SQLException error() {
		return new SQLException(pos < tokens.size() ? "Syntax error near: " + text(pos) : "Syntax error: the statement ends too early");
	}

	private String identifier() throws SQLException {
		if (kind() != WORD)
			throw error();
		return text(pos++);
	}

	/** A name, qualified or not: its last part. */
	private String name() throws SQLException {
		String name = identifier();
		while (accept("."))
			name = identifier();
		return name;
	}

	private Object value() throws SQLException {
		int k = kind();
		if (k == STRING || k == NUMBER)
			return text(pos++);
		if (accept("?")) {
			// Parameters are numbered by their order among the ? markers, including one in LIMIT.
			// For example, WHERE a = ? LIMIT ? reads key 1 and then key 2.
			if (params == null || !params.containsKey(++paramCount))
				throw new SQLException("No value specified for parameter " + paramCount);
			return params.get(paramCount);
		}
		if (accept("NULL"))
			return null;
		if (isWord("TRUE") || isWord("FALSE"))
			return text(pos++).toLowerCase(Locale.ROOT);
		throw error();
	}
}
