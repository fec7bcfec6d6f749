/*
 * Describes the columns of one query result from three values fixed at construction: a table
 * title, the column labels and their java.sql.Types codes, kept as parallel arrays indexed by
 * column minus one. Most per-column answers go through type(), which does the 1-based range check.
 * Precision, type name and class name are each a switch on the type code, with VARCHAR's answer as
 * the fallback.
 */
package belvomex.jdbc.ofx;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/** The columns of an OFXResultSet: labels and java.sql.Types, all from one table, all read-only. */
public class OFXResultSetMetaData implements ResultSetMetaData {
	final String table;
	final String[] labels;
	final int[] types;

	public OFXResultSetMetaData(String table, String[] labels, int[] types) {
		this.table = table;
		this.labels = labels;
		this.types = types;
	}

	/**
	 * Columns are numbered from 1, so with three types, columns 1 to 3 read types[0] to types[2],
	 * and 0 or 4 throw SQLException.
	 */
	private int type(int column) throws SQLException {
		if (column < 1 || column > types.length)
			throw new SQLException("Column index out of range: " + column);
		return types[column - 1];
	}

	public int getColumnCount() { return labels.length; }
	public boolean isAutoIncrement(int column) { return false; }
	public boolean isCaseSensitive(int column) throws SQLException { return type(column) == Types.VARCHAR; }
	public boolean isSearchable(int column) { return true; }
	public boolean isCurrency(int column) { return false; }
	public int isNullable(int column) { return columnNullableUnknown; }
	public boolean isSigned(int column) throws SQLException { return type(column) == Types.DOUBLE || type(column) == Types.INTEGER; }
	/**
	 * Same as getPrecision, so a TIMESTAMP column reports 23.
	 */
	public int getColumnDisplaySize(int column) throws SQLException { return getPrecision(column); }
	/**
	 * type() is called only for its range check, so labels is expected to be as long as types.
	 */
	public String getColumnLabel(int column) throws SQLException { type(column); return labels[column - 1]; }
	public String getColumnName(int column) throws SQLException { return getColumnLabel(column); }
	public String getSchemaName(int column) { return ""; }
	public int getScale(int column) { return 0; }
	public String getTableName(int column) { return table; }
	public String getCatalogName(int column) { return "BelvoMex"; }
	public int getColumnType(int column) throws SQLException { return type(column); }
	public boolean isReadOnly(int column) { return true; }
	public boolean isWritable(int column) { return false; }
	public boolean isDefinitelyWritable(int column) { return false; }
	public <T> T unwrap(Class<T> iface) throws SQLException { throw new SQLException("Not a wrapper"); }
	public boolean isWrapperFor(Class<?> iface) { return false; }

	/** The largest width of a value of the column. */
	public int getPrecision(int column) throws SQLException {
		return precision(type(column));
	}

	/**
	 * Any code not listed gets 2000, VARCHAR included; INTEGER gets 10, the digit count of
	 * Integer.MAX_VALUE.
	 */
	static int precision(int type) {
		switch (type) {
		case Types.BOOLEAN:
			return 1;
		case Types.INTEGER:
			return 10;
		case Types.DOUBLE:
			return 15;
		case Types.TIMESTAMP:
			return 23;
		default:
			return 2000;
		}
	}

	public String getColumnTypeName(int column) throws SQLException {
		return typeName(type(column));
	}

	static String typeName(int type) {
		switch (type) {
		case Types.BOOLEAN:
			return "BOOLEAN";
		case Types.INTEGER:
			return "INTEGER";
		case Types.DOUBLE:
			return "DOUBLE";
		case Types.TIMESTAMP:
			return "TIMESTAMP";
		default:
			return "VARCHAR";
		}
	}

	/**
	 * These classes match what Engine.convert returns for each type, with String for everything
	 * else.
	 */
	public String getColumnClassName(int column) throws SQLException {
		switch (type(column)) {
		case Types.BOOLEAN:
			return "java.lang.Boolean";
		case Types.INTEGER:
			return "java.lang.Integer";
		case Types.DOUBLE:
			return "java.lang.Double";
		case Types.TIMESTAMP:
			return "java.sql.Timestamp";
		default:
			return "java.lang.String";
		}
	}
}
