/*
 * Wraps one SQL text as a JDBC PreparedStatement that runs on the engine of the statement it was
 * built from. Every setter that is supported ends in setObject, which stores the value under its
 * 1-based index in the inherited parameters map. The execute methods then pass the saved sql to
 * the inherited String overloads, with that map still in place. Type codes, scale and Calendar
 * arguments are dropped, so each value stays the Java object passed in. Streams, LOBs, bytes,
 * arrays, refs, URLs, row ids and XML are refused.
 */
package ofxcore;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

import belvomex.jdbc.ofx.OFXResultSet;
import belvomex.jdbc.ofx.OFXStatement;

/** A SELECT with ? parameters. The set methods fill the parameter map shared with the statement it was made from. */
public class OFXPreparedStatement extends OFXStatement implements PreparedStatement {
	/**
	 * Set once in the constructor. Each no-argument execute method runs this text again, so one
	 * instance can run many times with different parameter values.
	 */
	protected final String sql;

	/**
	 * Only the engine is taken from s. The map that the setters write to is whatever the inherited
	 * field holds until setParameters replaces it.
	 */
	public OFXPreparedStatement(OFXStatement s, String sql) {
		super(s.getEngine());
		this.sql = sql;
	}

	/**
	 * Replaces the map reference rather than copying entries. Later setters write into the given
	 * map, so every holder of that map sees them.
	 */
	public void setParameters(Map<Integer, Object> parameters) {
		this.parameters = parameters;
	}

	/**
	 * Each of these four delegates to the inherited overload of the same name with the saved sql.
	 * The prepared form keeps no state of its own beyond sql and the map.
	 */
	public ResultSet executeQuery() throws SQLException { return executeQuery(sql); }
	public boolean execute() throws SQLException { return execute(sql); }
	public int executeUpdate() throws SQLException { return executeUpdate(sql); }
	public void addBatch() throws SQLException { addBatch(sql); }
	/**
	 * Empties the map in place. If the map came from setParameters, every other holder of it loses
	 * its values too.
	 */
	public void clearParameters() { parameters.clear(); }
	/**
	 * Returns null instead of throwing, so a caller that asks before executing gets no column
	 * information here.
	 */
	public ResultSetMetaData getMetaData() { return null; }
	public ParameterMetaData getParameterMetaData() throws SQLException { throw OFXResultSet.unsupported(); }
	/**
	 * Stores x under index i and replaces any earlier value at that index. Index i is not checked
	 * against the number of ? markers in sql.
	 */
	public void setObject(int i, Object x) { parameters.put(i, x); }
	/**
	 * targetSqlType and scale are ignored, so the value keeps its Java type. For example,
	 * setObject(1, "5", Types.INTEGER) stores the String "5".
	 */
	public void setObject(int i, Object x, int targetSqlType) { setObject(i, x); }
	public void setObject(int i, Object x, int targetSqlType, int scale) { setObject(i, x); }
	/**
	 * A null is stored as a present key with a null value, which is not the same as an unset
	 * index. SqlQuery.value tests containsKey, so a key holding null counts as a given parameter.
	 */
	public void setNull(int i, int sqlType) { setObject(i, null); }
	public void setNull(int i, int sqlType, String typeName) { setObject(i, null); }
	/**
	 * Primitive setters box their argument: setInt(2, 7) stores an Integer 7 and setLong stores a
	 * Long.
	 */
	public void setBoolean(int i, boolean x) { setObject(i, x); }
	public void setByte(int i, byte x) { setObject(i, x); }
	public void setShort(int i, short x) { setObject(i, x); }
	public void setInt(int i, int x) { setObject(i, x); }
	public void setLong(int i, long x) { setObject(i, x); }
	public void setFloat(int i, float x) { setObject(i, x); }
	public void setDouble(int i, double x) { setObject(i, x); }
	public void setBigDecimal(int i, BigDecimal x) { setObject(i, x); }
	public void setString(int i, String x) { setObject(i, x); }
	public void setNString(int i, String x) { setObject(i, x); }
	public void setDate(int i, Date x) { setObject(i, x); }
	public void setTime(int i, Time x) { setObject(i, x); }
	public void setTimestamp(int i, Timestamp x) { setObject(i, x); }
	/**
	 * The Calendar is ignored, and the value is stored unchanged with no time-zone shift.
	 */
	public void setDate(int i, Date x, Calendar cal) { setObject(i, x); }
	public void setTime(int i, Time x, Calendar cal) { setObject(i, x); }
	public void setTimestamp(int i, Timestamp x, Calendar cal) { setObject(i, x); }
	/**
	 * Every binary, stream, LOB, array, ref, URL, row id and XML setter throws the exception built
	 * by OFXResultSet.unsupported(). None of them touch the map.
	 */
	public void setBytes(int a, byte[] b) throws SQLException { throw OFXResultSet.unsupported(); }
	public void setAsciiStream(int a, InputStream b, int c) throws SQLException { throw OFXResultSet.unsupported(); }
	public void setUnicodeStream(int a, InputStream b, int c) throws SQLException { throw OFXResultSet.unsupported(); }
	public void setBinaryStream(int a, InputStream b, int c) throws SQLException { throw OFXResultSet.unsupported(); }
	public void setCharacterStream(int a, Reader b, int c) throws SQLException { throw OFXResultSet.unsupported(); }
	public void setRef(int a, Ref b) throws SQLException { throw OFXResultSet.unsupported(); }
	public void setBlob(int a, Blob b) throws SQLException { throw OFXResultSet.unsupported(); }
	public void setClob(int a, Clob b) throws SQLException { throw OFXResultSet.unsupported(); }
	public void setArray(int a, Array b) throws SQLException { throw OFXResultSet.unsupported(); }
	public void setURL(int a, java.net.URL b) throws SQLException { throw OFXResultSet.unsupported(); }
	public void setRowId(int a, RowId b) throws SQLException { throw OFXResultSet.unsupported(); }
	public void setNCharacterStream(int a, Reader b, long c) throws SQLException { throw OFXResultSet.unsupported(); }
	public void setNClob(int a, NClob b) throws SQLException { throw OFXResultSet.unsupported(); }
	public void setClob(int a, Reader b, long c) throws SQLException { throw OFXResultSet.unsupported(); }
	public void setBlob(int a, InputStream b, long c) throws SQLException { throw OFXResultSet.unsupported(); }
	public void setNClob(int a, Reader b, long c) throws SQLException { throw OFXResultSet.unsupported(); }
	public void setSQLXML(int a, SQLXML b) throws SQLException { throw OFXResultSet.unsupported(); }
	public void setAsciiStream(int a, InputStream b, long c) throws SQLException { throw OFXResultSet.unsupported(); }
	public void setBinaryStream(int a, InputStream b, long c) throws SQLException { throw OFXResultSet.unsupported(); }
	public void setCharacterStream(int a, Reader b, long c) throws SQLException { throw OFXResultSet.unsupported(); }
	public void setAsciiStream(int a, InputStream b) throws SQLException { throw OFXResultSet.unsupported(); }
	public void setBinaryStream(int a, InputStream b) throws SQLException { throw OFXResultSet.unsupported(); }
	public void setCharacterStream(int a, Reader b) throws SQLException { throw OFXResultSet.unsupported(); }
	public void setNCharacterStream(int a, Reader b) throws SQLException { throw OFXResultSet.unsupported(); }
	public void setClob(int a, Reader b) throws SQLException { throw OFXResultSet.unsupported(); }
	public void setBlob(int a, InputStream b) throws SQLException { throw OFXResultSet.unsupported(); }
	public void setNClob(int a, Reader b) throws SQLException { throw OFXResultSet.unsupported(); }
}
