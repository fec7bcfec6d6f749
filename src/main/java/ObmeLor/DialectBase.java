package ObmeLor;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/** The SQL dialect of a database reached through a JDBC driver: its column types and identifier quote. */
abstract class DialectBase
{
	/** The driver's class name. */
	public abstract String getDriverName();

	/** What comes before the connection string in the JDBC URL. */
	public abstract String getPrefix();

	public abstract String getTimestampType();

	public abstract String getFloatType();

	public abstract String getDecimalType();

	public abstract String getBigIntType();

	public abstract String getIntType();

	public abstract String getSmallIntType();

	public abstract String getTimeType();

	public abstract String getSizedTextType(int length);

	public abstract String getIdentifierQuote();

	/** Loads the driver and connects to getPrefix() + connString. */
	public Connection openConnection(String connString) throws SQLException {
		try {
			Class.forName(getDriverName());
		} catch (ClassNotFoundException e) {
			throw new SQLException("Cannot load the JDBC driver " + getDriverName(), e);
		}
		return DriverManager.getConnection(getPrefix() + connString);
	}
}
