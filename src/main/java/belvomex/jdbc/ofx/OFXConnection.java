/*
 * Adapts an ofxcore Engine to the java.sql.Connection interface so that JDBC callers can run
 * statements against it. Every statement, prepared statement, callable statement and metadata
 * object is built on the connection's one engine, and each statement call wraps a fresh
 * OFXStatement. The connection reports itself as read-only, with no auto-commit and isolation
 * level none. Transaction, savepoint-release and most setter methods do nothing. Closing the
 * connection closes the engine, and the open or closed state is read back from that engine.
 */
package belvomex.jdbc.ofx;

import ofxcore.Engine;
import ofxcore.OFXCallableStatement;
import ofxcore.OFXPreparedStatement;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Properties;
import java.util.concurrent.Executor;

public class OFXConnection implements Connection {

	/**
	 * The engine is the only state this class holds. It may be null, and isClosed treats a null
	 * engine as closed.
	 */
	private Engine engine = null;

	public OFXConnection(Engine engine) {
		this.engine = engine;
	}

	/**
	 * Rejects any cursor setting other than forward-only, read-only and close-at-commit, checking
	 * in that order and throwing on the first mismatch. For example, scroll-insensitive with
	 * read-only fails on the type check before concurrency is looked at.
	 */
	private void checkCursorOptions(int resultSetType, int resultSetConcurrency, int holdability) throws SQLException {
		if (resultSetType != java.sql.ResultSet.TYPE_FORWARD_ONLY) throw new SQLException("BelvoMex Engine only supports TYPE_FORWARD_ONLY cursors");
		if (resultSetConcurrency != java.sql.ResultSet.CONCUR_READ_ONLY) throw new SQLException("BelvoMex Engine only supports CONCUR_READ_ONLY cursors");
		if (holdability != java.sql.ResultSet.CLOSE_CURSORS_AT_COMMIT) throw new SQLException("BelvoMex Engine only supports closing cursors at commit");
	}

	/**
	 * Passes the only values the check accepts, so this overload always gets past
	 * checkCursorOptions.
	 */
	public Statement createStatement() throws SQLException {
		return createStatement(java.sql.ResultSet.TYPE_FORWARD_ONLY, java.sql.ResultSet.CONCUR_READ_ONLY,
				java.sql.ResultSet.CLOSE_CURSORS_AT_COMMIT);
	}

	/**
	 * Fills in close-at-commit holdability, so only the type and concurrency arguments can make
	 * this fail.
	 */
	public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
		return createStatement(resultSetType, resultSetConcurrency, java.sql.ResultSet.CLOSE_CURSORS_AT_COMMIT);
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency, int holdability) throws SQLException {
		checkCursorOptions(resultSetType, resultSetConcurrency, holdability);

		// Each call creates a new statement object, and every such object holds the same engine.
		OFXStatement s = new OFXStatement(engine);
		return s;
	}

	public DatabaseMetaData getMetaData() throws SQLException {
		return new OFXDatabaseMetaData(engine);
	}

	/**
	 * Prepared statements are built on a fresh OFXStatement, and the prepared statement is handed
	 * that statement's parameters field.
	 */
	public PreparedStatement prepareStatement(String sql) throws SQLException {
		OFXStatement s = new OFXStatement(engine);
		OFXPreparedStatement ps = new OFXPreparedStatement(s, sql);
		ps.setParameters(s.parameters);
		return ps;
	}

	/**
	 * Works like prepareStatement, except that the parameters field is passed through the
	 * constructor.
	 */
	public CallableStatement prepareCall(String sql) throws SQLException {
		OFXStatement s = new OFXStatement(engine);
		OFXCallableStatement ps = new OFXCallableStatement(s, sql, s.parameters);
		return ps;
	}

	public String getCatalog() throws SQLException {
		return "BelvoMex";
	}

	public boolean isReadOnly() throws SQLException {
		return true;
	}

	public void clearWarnings() throws SQLException {
		// nothing to do here
	}

	/**
	 * Closing delegates to the engine. With a null engine it does nothing, and isClosed already
	 * reports true in that case.
	 */
	public void close() throws SQLException {
		if (engine != null)
			engine.close();
	}

	public void commit() throws SQLException {
		// nothing to do here
	}

	public boolean getAutoCommit() throws SQLException {
		return false;
	}

	public int getHoldability() throws SQLException {
		return java.sql.ResultSet.CLOSE_CURSORS_AT_COMMIT;
	}

	public int getTransactionIsolation() throws SQLException {
		return TRANSACTION_NONE;
	}

	public java.util.Map<java.lang.String, java.lang.Class<?>> getTypeMap() throws SQLException {
		throw new SQLException("getTypeMap() is not supported.");
	}

	/**
	 * A new, empty warning is returned on every call, and clearWarnings has nothing to clear.
	 */
	public SQLWarning getWarnings() throws SQLException {
		return new SQLWarning();
	}

	public boolean isClosed() throws SQLException {
		return engine == null || engine.isClosed();
	}

	public String nativeSQL(String sql) throws SQLException {
		return sql;
	}

	/**
	 * The cursor arguments here, and in the prepareStatement overloads below, are dropped without
	 * the checkCursorOptions test that createStatement applies.
	 */
	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		return prepareCall(sql);
	}

	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int holdability) throws SQLException {
		return prepareCall(sql);
	}

	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
		return prepareStatement(sql);
	}

	public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
		return prepareStatement(sql);
	}

	public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
		return prepareStatement(sql);
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		return prepareStatement(sql);
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int holdability) throws SQLException {
		return prepareStatement(sql);
	}

	public void releaseSavepoint(Savepoint savepoint) throws SQLException {
		// nothing to do here
	}

	public void rollback() throws SQLException {
		// nothing to do here
	}

	public void rollback(Savepoint savepoint) throws SQLException {
		// nothing to do here
	}

	/**
	 * The setters for auto-commit, catalog, holdability, read-only and isolation ignore their
	 * arguments, so the getters above keep returning their fixed values.
	 */
	public void setAutoCommit(boolean autoCommit) throws SQLException {
		// nothing to do here
	}

	public void setCatalog(String catalog) throws SQLException {
		// nothing to do here
	}

	public void setHoldability(int holdability) throws SQLException {
		// nothing to do here
	}

	public void setReadOnly(boolean readOnly) throws SQLException {
		// nothing to do here
	}

	/**
	 * Savepoints cannot be created, yet releasing one or rolling back to one returns silently.
	 */
	public Savepoint setSavepoint() throws SQLException {
		throw new SQLException("This operation is not supported.");
	}

	public Savepoint setSavepoint(String name) throws SQLException {
		throw new SQLException("This operation is not supported.");
	}

	public void setTransactionIsolation(int level) throws SQLException {
		// nothing to do here
	}

	public void setTypeMap(java.util.Map<java.lang.String, java.lang.Class<?>> map) throws SQLException {

	}

	@Override
	public Clob createClob() throws SQLException {

		return null;
	}

	@Override
	public Blob createBlob() throws SQLException {
		return null;
	}

	@Override
	public NClob createNClob() throws SQLException {
		return null;
	}

	@Override
	public SQLXML createSQLXML() throws SQLException {
		return null;
	}

	/**
	 * The timeout is not used; validity is simply the negation of isClosed.
	 */
	@Override
	public boolean isValid(int timeout) throws SQLException {
		return !isClosed();
	}

	@Override
	public void setClientInfo(String name, String value) throws SQLClientInfoException {

	}

	@Override
	public void setClientInfo(Properties properties) throws SQLClientInfoException {

	}

	@Override
	public String getClientInfo(String name) throws SQLException {
		return null;
	}

	@Override
	public Properties getClientInfo() throws SQLException {
		return null;
	}

	@Override
	public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
		return null;
	}

	@Override
	public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
		return null;
	}

	/**
	 * Runs the engine's own connection test and turns any exception into an SQLException that
	 * carries only the message, not the cause.
	 */
	public void testConnection() throws SQLException {

		try {
			engine.testConnection();
		} catch (Exception ex) {
			throw new SQLException(ex.getMessage());
		}
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return false;
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		return null;
	}

	public void setSchema(String schema) throws SQLException {

	}

	public String getSchema() throws SQLException {
		return null;
	}

	public void abort(Executor executor) throws SQLException {

	}

	public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
	}

	public int getNetworkTimeout() throws SQLException {
		return 0;
	}
}
