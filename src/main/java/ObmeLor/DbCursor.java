package ObmeLor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * One database connection with one current statement and its result set. Column indexes count
 * from 0. Values bound with bind apply to the next executeQuery or executeUpdate. A failed call
 * marks the cursor, so that DbHelper.close rolls back instead of committing.
 */
class DbCursor
{
	final Connection conn;
	private PreparedStatement statement;
	private ResultSet rows;
	private final List<Object> binds = new ArrayList<Object>();
	boolean failed;

	DbCursor(Connection conn) {
		this.conn = conn;
	}

	private SQLException fail(SQLException e) {
		failed = true;
		return e;
	}

	/** Closes the current statement and result set. */
	void closeStatement() {
		try {
			if (statement != null)
				statement.close();
		} catch (SQLException e) {
		}
		statement = null;
		rows = null;
	}

	public void prepare(String sql) throws SQLException {
		closeStatement();
		binds.clear();
		try {
			statement = conn.prepareStatement(sql);
		} catch (SQLException e) {
			throw fail(e);
		}
	}

	public void bind(Object value) {
		binds.add(value);
	}

	private void applyBinds() throws SQLException {
		for (int i = 0; i < binds.size(); i++)
			statement.setObject(i + 1, binds.get(i));
		binds.clear();
	}

	public void executeQuery() throws SQLException {
		try {
			applyBinds();
			rows = statement.executeQuery();
		} catch (SQLException e) {
			throw fail(e);
		}
	}

	public int executeUpdate() throws SQLException {
		try {
			applyBinds();
			return statement.executeUpdate();
		} catch (SQLException e) {
			throw fail(e);
		}
	}

	public boolean next() throws SQLException {
		return rows.next();
	}

	public int columnCount() throws SQLException {
		return rows.getMetaData().getColumnCount();
	}

	public String columnName(int i) throws SQLException {
		return rows.getMetaData().getColumnName(i + 1);
	}

	public String getString(int i) throws SQLException {
		return rows.getString(i + 1);
	}
}
