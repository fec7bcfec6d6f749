/*
 * Adapts DialectBase to a generic JDBC driver by probing the database metadata, on first
 * successful open, for supported column type names and the identifier quote. openConnection calls
 * detectTypes, which asks supportsType about each candidate in preference order. supportsType
 * fills typeNames once from getTypeInfo and matches names case-insensitively. The type getters and
 * getIdentifierQuote return null until detection has run.
 */
package ObmeLor;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

class JdbcDialect extends DialectBase
{
  /**
   * Used in getDriverName and in the error raised when no text type is found.
   */
  private String driverName = "";

  private boolean initialized = false;

  /**
   * The type list is loaded once and cached, including when the load came back empty, but not
   * when it failed.
   */
  private List<String> typeNames = null;


  public JdbcDialect(String driver) { driverName = driver; }

  @Override public String getDriverName() { return driverName; }
  @Override public String getPrefix() { return ""; }
  @Override public String getTimestampType() { return timestampType; }
  @Override public String getFloatType() { return floatType; }
  @Override public String getDecimalType() { return decimalType; }
  @Override public String getBigIntType() { return bigIntType; }
  @Override public String getIntType() { return intType; }
  @Override public String getSmallIntType() { return smallIntType; }
  @Override public String getTimeType() { return timeType; }

  /**
   * For example, with textType "nvarchar" and length 50 this returns "nvarchar(50)".
   */
  @Override
  public String getSizedTextType(int length)
  { return textType + "(" + length + ")"; }


  private String textType;
  private String smallIntType;
  private String intType;
  private String bigIntType;
  private String floatType;
  private String timestampType;
  private String timeType;
  private String decimalType;
  private String quoteString;

  /**
   * Reduces the driver's quote string to one of three characters. A driver reporting "[" gives "["
   * alone, "`" gives "`", and anything else, including the space JDBC reports when quoting is
   * unsupported, falls back to a double quote.
   */
  private String detectQuote(Connection conn)
  throws SQLException
  {
    DatabaseMetaData dmd = conn.getMetaData();
    String resultString = dmd.getIdentifierQuoteString();

    if (resultString.contains("["))
      return "[";
    
    if (resultString.contains("`"))
      return "`";

    return "\"";
  }

  private void detectTypes(Connection conn)
    throws SQLException
  {
    // A text type is required, so the lack of both candidates aborts detection, and with it
    // openConnection.
    if (supportsType(conn, "nvarchar"))
      textType = "nvarchar";
    else if (supportsType(conn, "varchar"))
      textType = "varchar";
    else throw new SQLException("No suitable text column type can be loaded with driver: " + driverName);

    // Falls back to int without probing when neither smaller type is listed.
    if (supportsType(conn, "tinyint"))
      smallIntType = "tinyint";
    else if (supportsType(conn, "smallint"))
      smallIntType = "smallint";
    else smallIntType = "int";

    if (supportsType(conn, "int"))
      intType = "int";
    else intType = "integer";

    // These three names are assumed rather than probed.
    bigIntType = "bigint";
    decimalType = "decimal";
    timeType = "time";

    if (supportsType(conn, "float"))
      floatType = "float";
    else floatType = "double";

    if (supportsType(conn, "datetime"))
      timestampType = "datetime";
    else timestampType = "timestamp";

    // Runs last, so a failure in type detection leaves quoteString unset.
    quoteString = detectQuote(conn);
  }

  private boolean supportsType(Connection conn, String typeName)
    throws SQLException
  {

    // Loads lazily. A failed load leaves the list null, so the next call tries again.
    if (typeNames == null)
      typeNames = loadTypeNames(conn);

    typeName = typeName.toLowerCase();
    for (String t : typeNames)
    {
      if (t.equalsIgnoreCase(typeName))
        return true;
    }
    return false;
  }

  /**
   * An error while listing is thrown, so the list is not cached and the next call lists again. An
   * empty list makes detectTypes throw for the text type.
   */
  private List<String> loadTypeNames(Connection conn)
    throws SQLException
  {
    List<String> names = new ArrayList<String>();

    ResultSet typeInfo = null;
    try
    {
      DatabaseMetaData dmd = conn.getMetaData();
      typeInfo = dmd.getTypeInfo();

      while (typeInfo.next())
      {
        String typeName = typeInfo.getString("TYPE_NAME");
        // Null and empty names are skipped. The rest are stored uppercase, which the
        // case-insensitive match in supportsType allows.
        if (typeName != null && typeName.length() > 0)
          names.add(typeName.toUpperCase());
      }
    }
    catch (Exception ex)
    {
      // Any failure is rethrown as SQLException, keeping the cause, so callers handle a single
      // exception type.
      throw new SQLException(ex.getMessage(), ex);
    }
    finally
    {
      // Errors while closing are ignored so they cannot replace the list or the exception being
      // thrown.
      try {
      if (typeInfo != null) typeInfo.close();
      }
      catch (Exception ex2) {}
    }

    return names;
  }

  @Override
  public Connection openConnection(String connString)
    throws SQLException
  {
    Connection conn = super.openConnection(connString);

    // initialized is set only after detectTypes succeeds. If detection throws, the connection is
    // closed and the next openConnection tries again, using the cached type list.
    if (!initialized)
    {
      try { detectTypes(conn); }
      catch (SQLException ex) { conn.close(); throw ex; }
      initialized = true;
    }

    return conn;
  }

  @Override
  public String getIdentifierQuote() { return quoteString; }
}
