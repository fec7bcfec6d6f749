/*
 * Implements java.sql.ResultSet over a list of Object arrays held in memory. A cursor index that
 * only next advances is shared by each supported column getter, and each one reads through
 * getObject(int), which checks the cursor and records wasNull before any conversion. Numbers come
 * from a shared helper that parses text as BigDecimal, timestamps from Engine.toTimestamp, and the
 * narrower types by narrowing or wrapping those results. Label-based getters turn a label into a
 * 1-based index with findColumn and delegate to the index forms. Column metadata comes from an
 * OFXResultSetMetaData built in the constructor, while other cursor moves, every update and binary
 * or large-object reads throw SQLFeatureNotSupportedException.
 */
package belvomex.jdbc.ofx;

import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.List;

import ofxcore.Engine;

/**
 * A forward-only, read-only result held in memory: query rows and every DatabaseMetaData answer. Typed getters
 * convert the values; a value that does not convert reads as NULL.
 */
public class OFXResultSet implements ResultSet {
	/**
	 * Returned by getStatement; nothing in this class calls into it.
	 */
	private final Statement statement;
	private final OFXResultSetMetaData meta;
	/**
	 * Stored as passed, not copied, so later changes to the caller's list show through; each array
	 * is one row, indexed by column number minus one.
	 */
	private final List<Object[]> rows;
	/**
	 * Cursor index: -1 before the first next, 0 to size-1 on a row, and size once past the end. It
	 * never goes beyond size, so isAfterLast and getRow can compare against size directly.
	 */
	private int row = -1;
	/**
	 * wasNull describes only the latest read or failed conversion; closed is set by close and
	 * checked by next and getObject.
	 */
	private boolean wasNull, closed;

	/**
	 * Builds the metadata from the table name, labels and type codes; the cursor starts before the
	 * first row.
	 */
	public OFXResultSet(Statement statement, String table, String[] labels, int[] types, List<Object[]> rows) {
		this.statement = statement;
		this.meta = new OFXResultSetMetaData(table, labels, types);
		this.rows = rows;
	}

	/**
	 * Moves at most one past the last row and then stays there, so calls after the end keep
	 * returning false. With two rows, -1 becomes 0 (true), 0 becomes 1 (true), 1 becomes 2
	 * (false), and a further call leaves 2 (false). An empty list goes from -1 to 0 and returns
	 * false at once.
	 */
	public boolean next() throws SQLException {
		if (closed)
			throw new SQLException("The result set is closed");
		if (row < rows.size())
			row++;
		return row < rows.size();
	}

	public Object getObject(int column) throws SQLException {
		// Reading before the first next, after the end, or after close fails here, so every typed
		// getter inherits these checks.
		if (closed || row < 0 || row >= rows.size())
			throw new SQLException(closed ? "The result set is closed" : "No current row");
		// Called before the row array is indexed; its return value is discarded.
		meta.getColumnType(column);
		// Column numbers are 1-based as in JDBC, so column 1 reads array index 0.
		Object value = rows.get(row)[column - 1];
		// Reset on every read, so wasNull describes the most recent getter call.
		wasNull = value == null;
		return value;
	}

	public String getString(int column) throws SQLException {
		Object value = getObject(column);
		// Any non-null value is rendered with its own toString, so a BigDecimal 1.50 reads as
		// "1.50" and a Boolean as "true".
		return value == null ? null : value.toString();
	}

	public boolean getBoolean(int column) throws SQLException {
		Object value = getObject(column);
		// A null value reads as false, with wasNull already set by getObject.
		if (value instanceof Boolean || value == null)
			return Boolean.TRUE.equals(value);
		// Other values go through number, which reads the cell again; a nonzero number is true, so
		// "0.0" reads as false and "2" as true.
		Number n = number(column);
		// Text that does not parse as a number is compared to "true" ignoring case and surrounding
		// spaces, so " TRUE " reads as true and "yes" as false.
		return n != null ? n.doubleValue() != 0 : value.toString().trim().equalsIgnoreCase("true");
	}

	/** The value as a number; null (and wasNull) where it has none. */
	private Number number(int column) throws SQLException {
		Object value = getObject(column);
		// Numbers pass through unchanged and keep their own class, so a Long stays a Long and a
		// Double a Double.
		if (value instanceof Number || value == null)
			return (Number) value;
		if (value instanceof Boolean)
			return (Boolean) value ? 1 : 0;
		try {
			// Text is trimmed and parsed as BigDecimal, which accepts forms such as " 12.50 " and
			// "1E3" but not "1,000".
			return new BigDecimal(value.toString().trim());
		} catch (NumberFormatException e) {
			// A failed parse is reported as SQL NULL rather than as an exception, and the typed
			// getters then return 0 or null.
			wasNull = true;
			return null;
		}
	}

	/**
	 * Primitive getters return 0 for null or unconvertible values and narrow with Java's Number
	 * conversions without range checks: 300 read by getByte gives 44, and "3000000000" read by
	 * getInt gives -1294967296. Integral types drop the fraction, so 7.9 reads as 7.
	 */
	public byte getByte(int column) throws SQLException { Number n = number(column); return n == null ? 0 : n.byteValue(); }
	public short getShort(int column) throws SQLException { Number n = number(column); return n == null ? 0 : n.shortValue(); }
	public int getInt(int column) throws SQLException { Number n = number(column); return n == null ? 0 : n.intValue(); }
	public long getLong(int column) throws SQLException { Number n = number(column); return n == null ? 0 : n.longValue(); }
	public float getFloat(int column) throws SQLException { Number n = number(column); return n == null ? 0 : n.floatValue(); }
	public double getDouble(int column) throws SQLException { Number n = number(column); return n == null ? 0 : n.doubleValue(); }
	/**
	 * The number's decimal string is parsed again, so a Double 0.1 becomes BigDecimal 0.1 rather
	 * than the exact binary expansion of that double.
	 */
	public BigDecimal getBigDecimal(int column) throws SQLException { Number n = number(column); return n == null ? null : new BigDecimal(n.toString()); }
	/**
	 * Rounds half up to the requested scale: 2.345 at scale 2 gives 2.35, and -2.345 gives -2.35.
	 */
	public BigDecimal getBigDecimal(int column, int scale) throws SQLException { BigDecimal d = getBigDecimal(column); return d == null ? null : d.setScale(scale, java.math.RoundingMode.HALF_UP); }

	public Timestamp getTimestamp(int column) throws SQLException {
		Object value = getObject(column);
		// Values already stored as Timestamp are returned unchanged; anything else is converted
		// from its string form.
		if (value instanceof Timestamp || value == null)
			return (Timestamp) value;
		// When Engine.toTimestamp returns null, the value counts as unconvertible and wasNull is
		// set, so a string that is not a date reads as NULL.
		Timestamp t = Engine.toTimestamp(value.toString());
		wasNull = t == null;
		return t;
	}

	/**
	 * Date and Time are built from the Timestamp's millisecond instant, so any precision finer
	 * than a millisecond is lost.
	 */
	public Date getDate(int column) throws SQLException { Timestamp t = getTimestamp(column); return t == null ? null : new Date(t.getTime()); }
	public Time getTime(int column) throws SQLException { Timestamp t = getTimestamp(column); return t == null ? null : new Time(t.getTime()); }
	/**
	 * The Calendar argument is ignored; these read exactly as the forms without it.
	 */
	public Date getDate(int column, Calendar cal) throws SQLException { return getDate(column); }
	public Time getTime(int column, Calendar cal) throws SQLException { return getTime(column); }
	public Timestamp getTimestamp(int column, Calendar cal) throws SQLException { return getTimestamp(column); }
	public String getNString(int column) throws SQLException { return getString(column); }
	/**
	 * Wraps the string form in a StringReader; null stays null rather than becoming an empty
	 * reader.
	 */
	public Reader getCharacterStream(int column) throws SQLException { String s = getString(column); return s == null ? null : new StringReader(s); }
	public Reader getNCharacterStream(int column) throws SQLException { return getCharacterStream(column); }

	public <T> T getObject(int column, Class<T> type) throws SQLException {
		Object value = getObject(column);
		// Null casts to null for any requested class; a value already of the requested class is
		// returned unchanged.
		if (value == null || type.isInstance(value))
			return type.cast(value);
		// Only the wrapper classes listed below are converted; a non-null value asked for as a
		// primitive class such as int.class matches none of them and reaches the exception at the
		// end.
		if (type == String.class)
			return type.cast(getString(column));
		// Each branch reuses a typed getter, so an unconvertible value yields 0, false or null
		// here instead of an exception: "abc" read as Integer returns 0 and sets wasNull.
		if (type == Integer.class)
			return type.cast(getInt(column));
		if (type == Long.class)
			return type.cast(getLong(column));
		if (type == Double.class)
			return type.cast(getDouble(column));
		if (type == BigDecimal.class)
			return type.cast(getBigDecimal(column));
		if (type == Boolean.class)
			return type.cast(getBoolean(column));
		if (type == Timestamp.class)
			return type.cast(getTimestamp(column));
		throw new SQLException("Cannot read " + value.getClass().getSimpleName() + " as " + type.getName());
	}

	/**
	 * The type map is ignored.
	 */
	public Object getObject(int column, java.util.Map<String, Class<?>> map) throws SQLException { return getObject(column); }

	/**
	 * Matches labels ignoring case and returns the 1-based position of the first match, so when
	 * labels repeat only the earliest such column is reachable by name.
	 */
	public int findColumn(String label) throws SQLException {
		for (int i = 0; i < meta.labels.length; i++)
			if (meta.labels[i].equalsIgnoreCase(label))
				return i + 1;
		throw new SQLException("Unknown column: " + label);
	}

	/**
	 * Each label form resolves the label first, so an unknown label fails before the cursor is
	 * checked.
	 */
	public String getString(String label) throws SQLException { return getString(findColumn(label)); }
	public boolean getBoolean(String label) throws SQLException { return getBoolean(findColumn(label)); }
	public byte getByte(String label) throws SQLException { return getByte(findColumn(label)); }
	public short getShort(String label) throws SQLException { return getShort(findColumn(label)); }
	public int getInt(String label) throws SQLException { return getInt(findColumn(label)); }
	public long getLong(String label) throws SQLException { return getLong(findColumn(label)); }
	public float getFloat(String label) throws SQLException { return getFloat(findColumn(label)); }
	public double getDouble(String label) throws SQLException { return getDouble(findColumn(label)); }
	public BigDecimal getBigDecimal(String label) throws SQLException { return getBigDecimal(findColumn(label)); }
	public BigDecimal getBigDecimal(String label, int scale) throws SQLException { return getBigDecimal(findColumn(label), scale); }
	public Date getDate(String label) throws SQLException { return getDate(findColumn(label)); }
	public Time getTime(String label) throws SQLException { return getTime(findColumn(label)); }
	public Timestamp getTimestamp(String label) throws SQLException { return getTimestamp(findColumn(label)); }
	/**
	 * As with the index forms, the Calendar is dropped.
	 */
	public Date getDate(String label, Calendar cal) throws SQLException { return getDate(findColumn(label)); }
	public Time getTime(String label, Calendar cal) throws SQLException { return getTime(findColumn(label)); }
	public Timestamp getTimestamp(String label, Calendar cal) throws SQLException { return getTimestamp(findColumn(label)); }
	public Object getObject(String label) throws SQLException { return getObject(findColumn(label)); }
	public <T> T getObject(String label, Class<T> type) throws SQLException { return getObject(findColumn(label), type); }
	public Object getObject(String label, java.util.Map<String, Class<?>> map) throws SQLException { return getObject(findColumn(label)); }
	public String getNString(String label) throws SQLException { return getString(findColumn(label)); }
	public Reader getCharacterStream(String label) throws SQLException { return getCharacterStream(findColumn(label)); }
	public Reader getNCharacterStream(String label) throws SQLException { return getCharacterStream(findColumn(label)); }

	public boolean wasNull() { return wasNull; }
	public ResultSetMetaData getMetaData() { return meta; }
	public Statement getStatement() { return statement; }
	/**
	 * Only marks the set closed; next and the column getters then throw, while metadata, position
	 * and status queries still answer.
	 */
	public void close() { closed = true; }
	public boolean isClosed() { return closed; }
	public SQLWarning getWarnings() { return null; }
	public void clearWarnings() { }
	/**
	 * Both this and isAfterLast report false on an empty result.
	 */
	public boolean isBeforeFirst() { return row < 0 && !rows.isEmpty(); }
	public boolean isAfterLast() { return row >= rows.size() && !rows.isEmpty(); }
	public boolean isFirst() { return row == 0 && !rows.isEmpty(); }
	/**
	 * On an empty result size - 1 is -1, which the row >= 0 guard excludes.
	 */
	public boolean isLast() { return row >= 0 && row == rows.size() - 1; }
	/**
	 * Positions are 1-based, with 0 both before the first row and after the last.
	 */
	public int getRow() { return row >= 0 && row < rows.size() ? row + 1 : 0; }
	public int getType() { return TYPE_FORWARD_ONLY; }
	public int getConcurrency() { return CONCUR_READ_ONLY; }
	public int getHoldability() { return CLOSE_CURSORS_AT_COMMIT; }
	public int getFetchDirection() { return FETCH_FORWARD; }
	/**
	 * FETCH_FORWARD is the only direction accepted, as next is the only way the cursor moves.
	 */
	public void setFetchDirection(int direction) throws SQLException { if (direction != FETCH_FORWARD) throw new SQLException("The result set is forward-only"); }
	public int getFetchSize() { return 0; }
	/**
	 * The hint is accepted and ignored, since all rows are already in memory.
	 */
	public void setFetchSize(int rows) { }
	public boolean rowUpdated() { return false; }
	public boolean rowInserted() { return false; }
	public boolean rowDeleted() { return false; }
	/**
	 * No interface is unwrapped; any call throws.
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException { throw new SQLException("Not a wrapper"); }
	public boolean isWrapperFor(Class<?> iface) { return false; }

	/** The answer to what a read-only, forward-only result in memory cannot do. */
	public static SQLFeatureNotSupportedException unsupported() {
		// Returned rather than thrown, so callers write throw unsupported() and each such method
		// visibly ends in a throw.
		return new SQLFeatureNotSupportedException("Not supported: the driver is read-only and its results are forward-only");
	}

	/**
	 * Byte arrays and byte or ASCII streams are not offered; text is read as a string or through
	 * the character stream over it.
	 */
	public byte[] getBytes(int a) throws SQLException { throw unsupported(); }
	public InputStream getAsciiStream(int a) throws SQLException { throw unsupported(); }
	public InputStream getUnicodeStream(int a) throws SQLException { throw unsupported(); }
	public InputStream getBinaryStream(int a) throws SQLException { throw unsupported(); }
	public byte[] getBytes(String a) throws SQLException { throw unsupported(); }
	public InputStream getAsciiStream(String a) throws SQLException { throw unsupported(); }
	public InputStream getUnicodeStream(String a) throws SQLException { throw unsupported(); }
	public InputStream getBinaryStream(String a) throws SQLException { throw unsupported(); }
	public String getCursorName() throws SQLException { throw unsupported(); }
	/**
	 * Any cursor move other than next is refused, which keeps the cursor forward-only.
	 */
	public void beforeFirst() throws SQLException { throw unsupported(); }
	public void afterLast() throws SQLException { throw unsupported(); }
	public boolean first() throws SQLException { throw unsupported(); }
	public boolean last() throws SQLException { throw unsupported(); }
	public boolean absolute(int a) throws SQLException { throw unsupported(); }
	public boolean relative(int a) throws SQLException { throw unsupported(); }
	public boolean previous() throws SQLException { throw unsupported(); }
	/**
	 * Each update method from here on refuses, since the rows cannot be changed through this
	 * result.
	 */
	public void updateNull(int a) throws SQLException { throw unsupported(); }
	public void updateBoolean(int a, boolean b) throws SQLException { throw unsupported(); }
	public void updateByte(int a, byte b) throws SQLException { throw unsupported(); }
	public void updateShort(int a, short b) throws SQLException { throw unsupported(); }
	public void updateInt(int a, int b) throws SQLException { throw unsupported(); }
	public void updateLong(int a, long b) throws SQLException { throw unsupported(); }
	public void updateFloat(int a, float b) throws SQLException { throw unsupported(); }
	public void updateDouble(int a, double b) throws SQLException { throw unsupported(); }
	public void updateBigDecimal(int a, java.math.BigDecimal b) throws SQLException { throw unsupported(); }
	public void updateString(int a, String b) throws SQLException { throw unsupported(); }
	public void updateBytes(int a, byte[] b) throws SQLException { throw unsupported(); }
	public void updateDate(int a, Date b) throws SQLException { throw unsupported(); }
	public void updateTime(int a, Time b) throws SQLException { throw unsupported(); }
	public void updateTimestamp(int a, Timestamp b) throws SQLException { throw unsupported(); }
	public void updateAsciiStream(int a, InputStream b, int c) throws SQLException { throw unsupported(); }
	public void updateBinaryStream(int a, InputStream b, int c) throws SQLException { throw unsupported(); }
	public void updateCharacterStream(int a, Reader b, int c) throws SQLException { throw unsupported(); }
	public void updateObject(int a, Object b, int c) throws SQLException { throw unsupported(); }
	public void updateObject(int a, Object b) throws SQLException { throw unsupported(); }
	public void updateNull(String a) throws SQLException { throw unsupported(); }
	public void updateBoolean(String a, boolean b) throws SQLException { throw unsupported(); }
	public void updateByte(String a, byte b) throws SQLException { throw unsupported(); }
	public void updateShort(String a, short b) throws SQLException { throw unsupported(); }
	public void updateInt(String a, int b) throws SQLException { throw unsupported(); }
	public void updateLong(String a, long b) throws SQLException { throw unsupported(); }
	public void updateFloat(String a, float b) throws SQLException { throw unsupported(); }
	public void updateDouble(String a, double b) throws SQLException { throw unsupported(); }
	public void updateBigDecimal(String a, java.math.BigDecimal b) throws SQLException { throw unsupported(); }
	public void updateString(String a, String b) throws SQLException { throw unsupported(); }
	public void updateBytes(String a, byte[] b) throws SQLException { throw unsupported(); }
	public void updateDate(String a, Date b) throws SQLException { throw unsupported(); }
	public void updateTime(String a, Time b) throws SQLException { throw unsupported(); }
	public void updateTimestamp(String a, Timestamp b) throws SQLException { throw unsupported(); }
	public void updateAsciiStream(String a, InputStream b, int c) throws SQLException { throw unsupported(); }
	public void updateBinaryStream(String a, InputStream b, int c) throws SQLException { throw unsupported(); }
	public void updateCharacterStream(String a, Reader b, int c) throws SQLException { throw unsupported(); }
	public void updateObject(String a, Object b, int c) throws SQLException { throw unsupported(); }
	public void updateObject(String a, Object b) throws SQLException { throw unsupported(); }
	/**
	 * Row edits and insert-row navigation are refused the same way.
	 */
	public void insertRow() throws SQLException { throw unsupported(); }
	public void updateRow() throws SQLException { throw unsupported(); }
	public void deleteRow() throws SQLException { throw unsupported(); }
	public void refreshRow() throws SQLException { throw unsupported(); }
	public void cancelRowUpdates() throws SQLException { throw unsupported(); }
	public void moveToInsertRow() throws SQLException { throw unsupported(); }
	public void moveToCurrentRow() throws SQLException { throw unsupported(); }
	/**
	 * Reference, large-object, array, URL, row id, NClob and SQLXML reads are not supported.
	 */
	public Ref getRef(int a) throws SQLException { throw unsupported(); }
	public Blob getBlob(int a) throws SQLException { throw unsupported(); }
	public Clob getClob(int a) throws SQLException { throw unsupported(); }
	public Array getArray(int a) throws SQLException { throw unsupported(); }
	public Ref getRef(String a) throws SQLException { throw unsupported(); }
	public Blob getBlob(String a) throws SQLException { throw unsupported(); }
	public Clob getClob(String a) throws SQLException { throw unsupported(); }
	public Array getArray(String a) throws SQLException { throw unsupported(); }
	public java.net.URL getURL(int a) throws SQLException { throw unsupported(); }
	public java.net.URL getURL(String a) throws SQLException { throw unsupported(); }
	public void updateRef(int a, Ref b) throws SQLException { throw unsupported(); }
	public void updateRef(String a, Ref b) throws SQLException { throw unsupported(); }
	public void updateBlob(int a, Blob b) throws SQLException { throw unsupported(); }
	public void updateBlob(String a, Blob b) throws SQLException { throw unsupported(); }
	public void updateClob(int a, Clob b) throws SQLException { throw unsupported(); }
	public void updateClob(String a, Clob b) throws SQLException { throw unsupported(); }
	public void updateArray(int a, Array b) throws SQLException { throw unsupported(); }
	public void updateArray(String a, Array b) throws SQLException { throw unsupported(); }
	public RowId getRowId(int a) throws SQLException { throw unsupported(); }
	public RowId getRowId(String a) throws SQLException { throw unsupported(); }
	public void updateRowId(int a, RowId b) throws SQLException { throw unsupported(); }
	public void updateRowId(String a, RowId b) throws SQLException { throw unsupported(); }
	public void updateNString(int a, String b) throws SQLException { throw unsupported(); }
	public void updateNString(String a, String b) throws SQLException { throw unsupported(); }
	public void updateNClob(int a, NClob b) throws SQLException { throw unsupported(); }
	public void updateNClob(String a, NClob b) throws SQLException { throw unsupported(); }
	public NClob getNClob(int a) throws SQLException { throw unsupported(); }
	public NClob getNClob(String a) throws SQLException { throw unsupported(); }
	public SQLXML getSQLXML(int a) throws SQLException { throw unsupported(); }
	public SQLXML getSQLXML(String a) throws SQLException { throw unsupported(); }
	public void updateSQLXML(int a, SQLXML b) throws SQLException { throw unsupported(); }
	public void updateSQLXML(String a, SQLXML b) throws SQLException { throw unsupported(); }
	/**
	 * The stream and large-object update overloads, with or without a length, refuse like the
	 * rest.
	 */
	public void updateNCharacterStream(int a, Reader b, long c) throws SQLException { throw unsupported(); }
	public void updateNCharacterStream(String a, Reader b, long c) throws SQLException { throw unsupported(); }
	public void updateAsciiStream(int a, InputStream b, long c) throws SQLException { throw unsupported(); }
	public void updateBinaryStream(int a, InputStream b, long c) throws SQLException { throw unsupported(); }
	public void updateCharacterStream(int a, Reader b, long c) throws SQLException { throw unsupported(); }
	public void updateAsciiStream(String a, InputStream b, long c) throws SQLException { throw unsupported(); }
	public void updateBinaryStream(String a, InputStream b, long c) throws SQLException { throw unsupported(); }
	public void updateCharacterStream(String a, Reader b, long c) throws SQLException { throw unsupported(); }
	public void updateBlob(int a, InputStream b, long c) throws SQLException { throw unsupported(); }
	public void updateBlob(String a, InputStream b, long c) throws SQLException { throw unsupported(); }
	public void updateClob(int a, Reader b, long c) throws SQLException { throw unsupported(); }
	public void updateClob(String a, Reader b, long c) throws SQLException { throw unsupported(); }
	public void updateNClob(int a, Reader b, long c) throws SQLException { throw unsupported(); }
	public void updateNClob(String a, Reader b, long c) throws SQLException { throw unsupported(); }
	public void updateNCharacterStream(int a, Reader b) throws SQLException { throw unsupported(); }
	public void updateNCharacterStream(String a, Reader b) throws SQLException { throw unsupported(); }
	public void updateAsciiStream(int a, InputStream b) throws SQLException { throw unsupported(); }
	public void updateBinaryStream(int a, InputStream b) throws SQLException { throw unsupported(); }
	public void updateCharacterStream(int a, Reader b) throws SQLException { throw unsupported(); }
	public void updateAsciiStream(String a, InputStream b) throws SQLException { throw unsupported(); }
	public void updateBinaryStream(String a, InputStream b) throws SQLException { throw unsupported(); }
	public void updateCharacterStream(String a, Reader b) throws SQLException { throw unsupported(); }
	public void updateBlob(int a, InputStream b) throws SQLException { throw unsupported(); }
	public void updateBlob(String a, InputStream b) throws SQLException { throw unsupported(); }
	public void updateClob(int a, Reader b) throws SQLException { throw unsupported(); }
	public void updateClob(String a, Reader b) throws SQLException { throw unsupported(); }
	public void updateNClob(int a, Reader b) throws SQLException { throw unsupported(); }
	public void updateNClob(String a, Reader b) throws SQLException { throw unsupported(); }
}
