package ObmeLor;

import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/** The SQLite database file behind CacheDb (org.xerial:sqlite-jdbc). Identifiers are quoted. */
class DbHelper
{
	private DbHelper() {
	}

	/** Opens the database file, making it when it does not exist. */
	static DbCursor open(String dbPath) throws SQLException, ClassNotFoundException {
		Class.forName("org.sqlite.JDBC");
		return new DbCursor(DriverManager.getConnection("jdbc:sqlite:" + dbPath));
	}

	/** Work is one transaction, committed by close. */
	static void initialize(DbCursor dbc) throws SQLException {
		dbc.conn.setAutoCommit(false);
	}

	private static String quote(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	private static void execute(DbCursor dbc, String sql) throws SQLException {
		try (Statement s = dbc.conn.createStatement()) {
			s.executeUpdate(sql);
		} catch (SQLException e) {
			dbc.failed = true;
			throw e;
		}
	}

	/** Asked on a statement of its own, so the cursor's current result set stays. */
	static boolean tableExists(DbCursor dbc, String table) throws SQLException {
		try (PreparedStatement s = dbc.conn.prepareStatement("SELECT 1 FROM sqlite_master WHERE type = 'table' AND name = ? COLLATE NOCASE")) {
			s.setString(1, table);
			try (ResultSet r = s.executeQuery()) {
				return r.next();
			}
		}
	}

	/** Drops the table, if there is one: the next save may have other columns. */
	static void clearTable(DbCursor dbc, String table) throws SQLException {
		execute(dbc, "DROP TABLE IF EXISTS " + quote(table));
	}

	/** One text column per name. */
	static void createTable(DbCursor dbc, Vector columnNames, String table) throws SQLException {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(table)).append(" (");
		for (int i = 0; i < columnNames.size(); i++)
			sql.append(i > 0 ? ", " : "").append(quote((String) columnNames.get(i))).append(" TEXT");
		execute(dbc, sql.append(")").toString());
	}

	static String selectQuery(String table, String whereOrNull) {
		return "SELECT * FROM " + quote(table) + (whereOrNull == null ? "" : " WHERE " + whereOrNull);
	}

	static String insertQuery(String table, Vector columns) {
		StringBuilder names = new StringBuilder(), marks = new StringBuilder();
		for (int i = 0; i < columns.size(); i++) {
			names.append(i > 0 ? ", " : "").append(quote((String) columns.get(i)));
			marks.append(i > 0 ? ", ?" : "?");
		}
		return "INSERT INTO " + quote(table) + " (" + names + ") VALUES (" + marks + ")";
	}

	/** Commits, or rolls back after a failure, and closes; never throws. */
	static void close(DbCursor dbc) {
		if (dbc == null)
			return;
		dbc.closeStatement();
		try {
			if (!dbc.conn.getAutoCommit()) {
				if (dbc.failed)
					dbc.conn.rollback();
				else
					dbc.conn.commit();
			}
		} catch (SQLException e) {
		} finally {
			try {
				dbc.conn.close();
			} catch (SQLException e) {
			}
		}
	}
}
