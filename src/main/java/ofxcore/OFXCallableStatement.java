/*
 * Gives the JDBC CallableStatement interface to a statement that otherwise behaves as the prepared
 * statement it extends. The constructor hands the owning statement and the SQL text to
 * OFXPreparedStatement, then applies a map of parameter values keyed by number. Every method that
 * CallableStatement adds here throws the exception that OFXResultSet.unsupported() gives, and has
 * no other effect. These methods register out parameters, read values back by index or by name, or
 * bind a value by parameter name. Any other behaviour comes from the inherited prepared-statement
 * methods.
 */
package ofxcore;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

import belvomex.jdbc.ofx.OFXResultSet;
import belvomex.jdbc.ofx.OFXStatement;

/** The scripts define no procedures: a callable statement runs a SELECT like a prepared statement, and {call …} is refused. */
public class OFXCallableStatement extends OFXPreparedStatement implements CallableStatement {

	/**
	 * setParameters runs only after the superclass constructor, as Java requires of a super call,
	 * so it acts on the prepared statement already set up from s and sql. The map is keyed by
	 * number, as Engine.executeQuery takes its ? values.
	 */
	public OFXCallableStatement(OFXStatement s, String sql, Map<Integer, Object> parameters) {
		super(s, sql);
		setParameters(parameters);
	}

	/**
	 * Out parameters cannot be registered under any type or scale. The throw comes before any
	 * argument is looked at, so even an invalid index such as 0 gets the same exception.
	 */
	public void registerOutParameter(int a, int b) throws SQLException { throw OFXResultSet.unsupported(); }
	public void registerOutParameter(int a, int b, int c) throws SQLException { throw OFXResultSet.unsupported(); }
	/**
	 * With no out parameter ever read, there is no last value to test, so this throws like the
	 * getters it would report on.
	 */
	public boolean wasNull() throws SQLException { throw OFXResultSet.unsupported(); }
	/**
	 * Reading a result by parameter index is refused for every Java type below, whatever the
	 * index. Primitive getters such as getInt never fall back to a default such as 0 or false.
	 */
	public String getString(int a) throws SQLException { throw OFXResultSet.unsupported(); }
	public boolean getBoolean(int a) throws SQLException { throw OFXResultSet.unsupported(); }
	public byte getByte(int a) throws SQLException { throw OFXResultSet.unsupported(); }
	public short getShort(int a) throws SQLException { throw OFXResultSet.unsupported(); }
	public int getInt(int a) throws SQLException { throw OFXResultSet.unsupported(); }
	public long getLong(int a) throws SQLException { throw OFXResultSet.unsupported(); }
	public float getFloat(int a) throws SQLException { throw OFXResultSet.unsupported(); }
	public double getDouble(int a) throws SQLException { throw OFXResultSet.unsupported(); }
	/**
	 * The scale form is refused exactly like the plain getBigDecimal below; b is never used.
	 */
	public java.math.BigDecimal getBigDecimal(int a, int b) throws SQLException { throw OFXResultSet.unsupported(); }
	public byte[] getBytes(int a) throws SQLException { throw OFXResultSet.unsupported(); }
	public Date getDate(int a) throws SQLException { throw OFXResultSet.unsupported(); }
	public Time getTime(int a) throws SQLException { throw OFXResultSet.unsupported(); }
	public Timestamp getTimestamp(int a) throws SQLException { throw OFXResultSet.unsupported(); }
	public Object getObject(int a) throws SQLException { throw OFXResultSet.unsupported(); }
	public java.math.BigDecimal getBigDecimal(int a) throws SQLException { throw OFXResultSet.unsupported(); }
	/**
	 * The type map is never read, because the call throws first, so a null map gives the same
	 * result.
	 */
	public Object getObject(int a, java.util.Map<String, Class<?>> b) throws SQLException { throw OFXResultSet.unsupported(); }
	public Ref getRef(int a) throws SQLException { throw OFXResultSet.unsupported(); }
	public Blob getBlob(int a) throws SQLException { throw OFXResultSet.unsupported(); }
	public Clob getClob(int a) throws SQLException { throw OFXResultSet.unsupported(); }
	public Array getArray(int a) throws SQLException { throw OFXResultSet.unsupported(); }
	/**
	 * Calendar-taking forms throw before the calendar is consulted, so no time-zone conversion
	 * ever happens here.
	 */
	public Date getDate(int a, java.util.Calendar b) throws SQLException { throw OFXResultSet.unsupported(); }
	public Time getTime(int a, java.util.Calendar b) throws SQLException { throw OFXResultSet.unsupported(); }
	public Timestamp getTimestamp(int a, java.util.Calendar b) throws SQLException { throw OFXResultSet.unsupported(); }
	/**
	 * Registering by SQL type name is refused too, in both the index and the name forms.
	 */
	public void registerOutParameter(int a, int b, String c) throws SQLException { throw OFXResultSet.unsupported(); }
	/**
	 * Named parameters are not supported in either direction: registering, setting and getting by
	 * a String name all throw. The constructor's parameter map is keyed by Integer only.
	 */
	public void registerOutParameter(String a, int b) throws SQLException { throw OFXResultSet.unsupported(); }
	public void registerOutParameter(String a, int b, int c) throws SQLException { throw OFXResultSet.unsupported(); }
	public void registerOutParameter(String a, int b, String c) throws SQLException { throw OFXResultSet.unsupported(); }
	/**
	 * URL values cannot be read by index, and setURL just after refuses binding one by name.
	 */
	public java.net.URL getURL(int a) throws SQLException { throw OFXResultSet.unsupported(); }
	/**
	 * Binding by name is refused for every type, so values reach the query by number, as in the
	 * constructor's map.
	 */
	public void setURL(String a, java.net.URL b) throws SQLException { throw OFXResultSet.unsupported(); }
	public void setNull(String a, int b) throws SQLException { throw OFXResultSet.unsupported(); }
	public void setBoolean(String a, boolean b) throws SQLException { throw OFXResultSet.unsupported(); }
	public void setByte(String a, byte b) throws SQLException { throw OFXResultSet.unsupported(); }
	public void setShort(String a, short b) throws SQLException { throw OFXResultSet.unsupported(); }
	public void setInt(String a, int b) throws SQLException { throw OFXResultSet.unsupported(); }
	public void setLong(String a, long b) throws SQLException { throw OFXResultSet.unsupported(); }
	public void setFloat(String a, float b) throws SQLException { throw OFXResultSet.unsupported(); }
	public void setDouble(String a, double b) throws SQLException { throw OFXResultSet.unsupported(); }
	public void setBigDecimal(String a, java.math.BigDecimal b) throws SQLException { throw OFXResultSet.unsupported(); }
	public void setString(String a, String b) throws SQLException { throw OFXResultSet.unsupported(); }
	public void setBytes(String a, byte[] b) throws SQLException { throw OFXResultSet.unsupported(); }
	public void setDate(String a, Date b) throws SQLException { throw OFXResultSet.unsupported(); }
	public void setTime(String a, Time b) throws SQLException { throw OFXResultSet.unsupported(); }
	/**
	 * Date, time and timestamp values given by name are refused before any conversion.
	 */
	public void setTimestamp(String a, Timestamp b) throws SQLException { throw OFXResultSet.unsupported(); }
	public void setAsciiStream(String a, InputStream b, int c) throws SQLException { throw OFXResultSet.unsupported(); }
	public void setBinaryStream(String a, InputStream b, int c) throws SQLException { throw OFXResultSet.unsupported(); }
	/**
	 * Neither the target SQL type c nor the scale d is read.
	 */
	public void setObject(String a, Object b, int c, int d) throws SQLException { throw OFXResultSet.unsupported(); }
	public void setObject(String a, Object b, int c) throws SQLException { throw OFXResultSet.unsupported(); }
	public void setObject(String a, Object b) throws SQLException { throw OFXResultSet.unsupported(); }
	public void setCharacterStream(String a, Reader b, int c) throws SQLException { throw OFXResultSet.unsupported(); }
	public void setDate(String a, Date b, java.util.Calendar c) throws SQLException { throw OFXResultSet.unsupported(); }
	public void setTime(String a, Time b, java.util.Calendar c) throws SQLException { throw OFXResultSet.unsupported(); }
	public void setTimestamp(String a, Timestamp b, java.util.Calendar c) throws SQLException { throw OFXResultSet.unsupported(); }
	public void setNull(String a, int b, String c) throws SQLException { throw OFXResultSet.unsupported(); }
	/**
	 * Getters by name mirror the index getters above and fail the same way. They fail before any
	 * name lookup, so an unknown name and a known one are not told apart.
	 */
	public String getString(String a) throws SQLException { throw OFXResultSet.unsupported(); }
	public boolean getBoolean(String a) throws SQLException { throw OFXResultSet.unsupported(); }
	public byte getByte(String a) throws SQLException { throw OFXResultSet.unsupported(); }
	public short getShort(String a) throws SQLException { throw OFXResultSet.unsupported(); }
	public int getInt(String a) throws SQLException { throw OFXResultSet.unsupported(); }
	public long getLong(String a) throws SQLException { throw OFXResultSet.unsupported(); }
	public float getFloat(String a) throws SQLException { throw OFXResultSet.unsupported(); }
	public double getDouble(String a) throws SQLException { throw OFXResultSet.unsupported(); }
	public byte[] getBytes(String a) throws SQLException { throw OFXResultSet.unsupported(); }
	public Date getDate(String a) throws SQLException { throw OFXResultSet.unsupported(); }
	public Time getTime(String a) throws SQLException { throw OFXResultSet.unsupported(); }
	public Timestamp getTimestamp(String a) throws SQLException { throw OFXResultSet.unsupported(); }
	public Object getObject(String a) throws SQLException { throw OFXResultSet.unsupported(); }
	public java.math.BigDecimal getBigDecimal(String a) throws SQLException { throw OFXResultSet.unsupported(); }
	public Object getObject(String a, java.util.Map<String, Class<?>> b) throws SQLException { throw OFXResultSet.unsupported(); }
	public Ref getRef(String a) throws SQLException { throw OFXResultSet.unsupported(); }
	public Blob getBlob(String a) throws SQLException { throw OFXResultSet.unsupported(); }
	public Clob getClob(String a) throws SQLException { throw OFXResultSet.unsupported(); }
	public Array getArray(String a) throws SQLException { throw OFXResultSet.unsupported(); }
	public Date getDate(String a, java.util.Calendar b) throws SQLException { throw OFXResultSet.unsupported(); }
	public Time getTime(String a, java.util.Calendar b) throws SQLException { throw OFXResultSet.unsupported(); }
	public Timestamp getTimestamp(String a, java.util.Calendar b) throws SQLException { throw OFXResultSet.unsupported(); }
	public java.net.URL getURL(String a) throws SQLException { throw OFXResultSet.unsupported(); }
	/**
	 * Row ids are refused in both read forms and in setRowId below.
	 */
	public RowId getRowId(int a) throws SQLException { throw OFXResultSet.unsupported(); }
	public RowId getRowId(String a) throws SQLException { throw OFXResultSet.unsupported(); }
	public void setRowId(String a, RowId b) throws SQLException { throw OFXResultSet.unsupported(); }
	/**
	 * The national-character and LOB setters that take a length throw whatever the length,
	 * including 0 or a negative one.
	 */
	public void setNString(String a, String b) throws SQLException { throw OFXResultSet.unsupported(); }
	public void setNCharacterStream(String a, Reader b, long c) throws SQLException { throw OFXResultSet.unsupported(); }
	public void setNClob(String a, NClob b) throws SQLException { throw OFXResultSet.unsupported(); }
	public void setClob(String a, Reader b, long c) throws SQLException { throw OFXResultSet.unsupported(); }
	public void setBlob(String a, InputStream b, long c) throws SQLException { throw OFXResultSet.unsupported(); }
	public void setNClob(String a, Reader b, long c) throws SQLException { throw OFXResultSet.unsupported(); }
	/**
	 * NClob, SQLXML and NString reads, by index or by name, all throw.
	 */
	public NClob getNClob(int a) throws SQLException { throw OFXResultSet.unsupported(); }
	public NClob getNClob(String a) throws SQLException { throw OFXResultSet.unsupported(); }
	/**
	 * setSQLXML by name throws before touching its argument, so the SQLXML object is left as it
	 * was.
	 */
	public void setSQLXML(String a, SQLXML b) throws SQLException { throw OFXResultSet.unsupported(); }
	public SQLXML getSQLXML(int a) throws SQLException { throw OFXResultSet.unsupported(); }
	public SQLXML getSQLXML(String a) throws SQLException { throw OFXResultSet.unsupported(); }
	public String getNString(int a) throws SQLException { throw OFXResultSet.unsupported(); }
	public String getNString(String a) throws SQLException { throw OFXResultSet.unsupported(); }
	/**
	 * Stream readers for out values are refused like the other getters. No reader is ever opened,
	 * so there is nothing for the caller to close.
	 */
	public Reader getNCharacterStream(int a) throws SQLException { throw OFXResultSet.unsupported(); }
	public Reader getNCharacterStream(String a) throws SQLException { throw OFXResultSet.unsupported(); }
	public Reader getCharacterStream(int a) throws SQLException { throw OFXResultSet.unsupported(); }
	public Reader getCharacterStream(String a) throws SQLException { throw OFXResultSet.unsupported(); }
	/**
	 * The Blob and Clob object forms of binding by name are refused along with the stream forms.
	 */
	public void setBlob(String a, Blob b) throws SQLException { throw OFXResultSet.unsupported(); }
	public void setClob(String a, Clob b) throws SQLException { throw OFXResultSet.unsupported(); }
	public void setAsciiStream(String a, InputStream b, long c) throws SQLException { throw OFXResultSet.unsupported(); }
	public void setBinaryStream(String a, InputStream b, long c) throws SQLException { throw OFXResultSet.unsupported(); }
	public void setCharacterStream(String a, Reader b, long c) throws SQLException { throw OFXResultSet.unsupported(); }
	/**
	 * Setters without a length also throw, so the stream passed in is never read and stays with
	 * the caller.
	 */
	public void setAsciiStream(String a, InputStream b) throws SQLException { throw OFXResultSet.unsupported(); }
	public void setBinaryStream(String a, InputStream b) throws SQLException { throw OFXResultSet.unsupported(); }
	public void setCharacterStream(String a, Reader b) throws SQLException { throw OFXResultSet.unsupported(); }
	public void setNCharacterStream(String a, Reader b) throws SQLException { throw OFXResultSet.unsupported(); }
	public void setClob(String a, Reader b) throws SQLException { throw OFXResultSet.unsupported(); }
	public void setBlob(String a, InputStream b) throws SQLException { throw OFXResultSet.unsupported(); }
	public void setNClob(String a, Reader b) throws SQLException { throw OFXResultSet.unsupported(); }
	/**
	 * The typed getObject forms are refused as well, whatever class is asked for, so no conversion
	 * to T is attempted.
	 */
	public <T> T getObject(int a, Class<T> b) throws SQLException { throw OFXResultSet.unsupported(); }
	public <T> T getObject(String a, Class<T> b) throws SQLException { throw OFXResultSet.unsupported(); }
}
