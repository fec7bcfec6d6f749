/*
 * Exercises the JDBC driver through DriverManager against a Sample script written into a temporary
 * Location directory before all tests. The script declares typed columns in rsb:info and pushes
 * three fixed rows, some with malformed values. It copies the query's ofxstartdate and limit
 * inputs into the Start and Lim columns, so tests can see which SQL parts reach the script. Tests
 * cover URL and property parsing, setting checks, WHERE and LIMIT, type conversion, parameters,
 * refusal of writes and metadata; one starts a local OfxServer to check testConnection.
 */
package belvomex.jdbc.ofx;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ofxserver.OfxServer;

/** The JDBC jobs through DriverManager, on a Location script that pushes fixed rows (no bank needed). */
class OFXDriverTest {
	/**
	 * The directory is static because the script is written once in the BeforeAll method and then
	 * shared by every test.
	 */
	@TempDir
	static Path location;

	@BeforeAll
	static void script() throws Exception {
		StringBuilder rows = new StringBuilder();
		// Row a is well-formed. Row b has a digits-only date and the non-integer Num '12a'. Row c
		// has empty values, the non-date 'DAY' and the flag 'x'; a later test expects these bad
		// values to read as null.
		String[][] values = { { "a", "1.5", "01/05/2024 10:30:00 PM", "7", "true" }, { "b", "3", "20240210", "12a", "false" },
				{ "c", "", "DAY", "", "x" } };
		for (String[] v : values)
			rows.append("<rsb:set attr='id' value='" + v[0] + "'/><rsb:set attr='amount' value='" + v[1] + "'/><rsb:set attr='dateposted' value='" + v[2]
					+ "'/><rsb:set attr='num' value='" + v[3] + "'/><rsb:set attr='flag' value='" + v[4] + "'/><rsb:push/>");
		Files.writeString(location.resolve("Sample.rsd"), "<rsb:script xmlns:rsb='http://www.belvomex.com/ns/rsbscript/2'>"
				+ "<rsb:info title='Sample' description='Test rows'><attr name='Id' xs:type='string' key='true'/>"
				+ "<attr name='Amount' xs:type='double' required='false'/><attr name='DatePosted' xs:type='datetime' required='false'/>"
				+ "<attr name='Num' xs:type='integer' required='false'/><attr name='Flag' xs:type='boolean' required='false'/>"
				+ "<attr name='Start' xs:type='string' required='false'/><attr name='Lim' xs:type='string' required='false'/></rsb:info>"
				+ "<rsb:script method='GET'><rsb:set attr='start' value='[_query.ofxstartdate]'/><rsb:set attr='lim' value='[_query.limit]'/>"
				+ rows + "</rsb:script></rsb:script>");
	}

	private static Connection connect(String settings) throws SQLException {
		// Settings are appended after Location, and the empty Properties add nothing.
		return DriverManager.getConnection("jdbc:ofx:Location=" + location + ";" + settings, new Properties());
	}

	private static List<String> column(ResultSet rs, String name) throws SQLException {
		List<String> values = new ArrayList<String>();
		while (rs.next())
			values.add(rs.getString(name));
		return values;
	}

	@Test
	void connectLetsUrlValuesWinWithNamesInAnyCase() throws Exception {
		Properties info = new Properties();
		info.setProperty("OFX User", "fromInfo");
		info.setProperty("bankid", "1");
		// The URL prefix is in another case and the key 'ofxUSER' must match the 'OFX User'
		// property; the URL value wins.
		try (Connection c = DriverManager.getConnection("JDBC:BelvoMex:OFX:ofxUSER=fromUrl;Location=" + location, info)) {
			assertEquals("fromUrl", c.getMetaData().getUserName());
			assertTrue(c.isValid(0));
			// Closing inside try-with-resources makes the automatic close a second one, which must
			// not throw.
			c.close();
			assertTrue(c.isClosed());
		}
		assertEquals("", OFXDriver.getRTK());
	}

	@Test
	void testConnectionAsksTheBankServer() throws Exception {
		OfxServer server = new OfxServer(Paths.get("stubs/ofxserver/sample.dat"));
		// The password is appended last, so the two connections differ only in it.
		String login = "jdbc:ofx:FIUrl=" + server.start(0) + ";FIOrganizationName=EXAMPLEBANK;FIId=1001;OFXUser=alice;OFXPassword=";
		try (Connection good = DriverManager.getConnection(login + "s3cret"); Connection bad = DriverManager.getConnection(login + "wrong")) {
			((OFXConnection) good).testConnection();
			// The failed signon surfaces as an SQLException whose message carries the server's
			// code 15500.
			assertTrue(assertThrows(SQLException.class, ((OFXConnection) bad)::testConnection).getMessage().contains("15500"));
		} finally {
			server.stop();
		}
	}

	@Test
	void propertyInfoListsEachSettingOnceWithTheUrlValue() throws Exception {
		Properties info = new Properties();
		info.setProperty("bankid", "fromInfo");
		// The single-quoted Other value keeps its inner ';' and '=', and the URL's BankId wins
		// over the Properties value.
		DriverPropertyInfo[] list = new OFXDriver().getPropertyInfo("JDBC:OFX:BankId=123;Other='a=1;b=2'", info);
		// The 37 entries hold each setting once, under its lower-case name, even when a setting is
		// given both in the URL and in the Properties.
		assertEquals(37, list.length);
		for (DriverPropertyInfo p : list)
			if (p.name.equals("bankid") || p.name.equals("other"))
				assertEquals(p.name.equals("bankid") ? "123" : "a=1;b=2", p.value);
	}

	@Test
	void badSettingsAndUnknownTablesSayWhatIsWrong() throws Exception {
		// Each bad setting names itself in the message: a non-boolean, a non-number, and a key
		// with no '='.
		assertTrue(assertThrows(SQLException.class, () -> connect("AutoCache=maybe")).getMessage().contains("AutoCache"));
		assertTrue(assertThrows(SQLException.class, () -> connect("Timeout=soon")).getMessage().contains("Timeout"));
		assertTrue(assertThrows(SQLException.class, () -> connect("BankId")).getMessage().contains("'BankId' has no '='"));
		try (Connection c = connect("")) {
			Statement s = c.createStatement();
			assertEquals("Unknown table: Nope", assertThrows(SQLException.class, () -> s.executeQuery("SELECT * FROM Nope")).getMessage());
			assertTrue(assertThrows(SQLException.class, () -> s.executeQuery("SELECT Nope FROM Sample")).getMessage().contains("Nope"));
		}
	}

	@Test
	void statementFiltersByWhereAndCutsByLimit() throws Exception {
		try (Connection c = connect("")) {
			Statement s = c.createStatement();
			// Row c has an empty Amount, so it fails the test and drops out; a has 1.5 and b has
			// 3.
			assertEquals(List.of("a", "b"), column(s.executeQuery("SELECT * FROM [Sample] WHERE Amount >= 1"), "Id"));
			// amount > 1.5 drops a because its amount equals 1.5, and Flag = false keeps b. Names
			// match in any case, in the SQL and in getString("ID").
			assertEquals(List.of("b"), column(s.executeQuery("SELECT id FROM BelvoMex.Sample WHERE amount > 1.5 AND Flag = false"), "ID"));
			// LIMIT 2 keeps the first two rows, and the alias becomes the column label.
			assertEquals(List.of("a", "b"), column(s.executeQuery("SELECT Id AS x FROM Sample LIMIT 2"), "x"));
			// setMaxRows cuts the result without any LIMIT in the SQL.
			s.setMaxRows(1);
			assertEquals(List.of("a"), column(s.executeQuery("SELECT Id FROM Sample"), "Id"));
		}
	}

	@Test
	void valuesTakeTheDeclaredTypesAndBadValuesReadAsNull() throws Exception {
		try (Connection c = connect("")) {
			ResultSet rs = c.createStatement().executeQuery("SELECT Amount, DatePosted, Num, Flag FROM Sample");
			// The declared xs:type datetime maps to TIMESTAMP.
			assertEquals(Types.TIMESTAMP, rs.getMetaData().getColumnType(2));
			assertTrue(rs.next());
			assertEquals(1.5, rs.getDouble(1));
			// The twelve-hour PM time reads as 22:30.
			assertEquals(Timestamp.valueOf("2024-01-05 22:30:00"), rs.getTimestamp(2));
			assertEquals(7, rs.getInt("num"));
			assertTrue(rs.getBoolean(4));
			assertTrue(rs.next());
			// A digits-only date gives midnight.
			assertEquals(Timestamp.valueOf("2024-02-10 00:00:00"), rs.getTimestamp(2));
			// '12a' is not an integer, so getInt gives 0 and wasNull confirms the value is SQL
			// NULL.
			assertEquals(0, rs.getInt(3));
			assertTrue(rs.wasNull());
			assertTrue(rs.next());
			// All of row c's bad or empty values read as null, not as errors.
			assertNull(rs.getObject(1));
			assertNull(rs.getTimestamp(2));
			assertNull(rs.getObject(4));
			assertFalse(rs.next());
		}
	}

	@Test
	void preparedAndCallableStatementsTakeParameters() throws Exception {
		try (Connection c = connect("")) {
			// Row a is dated before the parameter and c has no valid date, so only b remains.
			// Start echoes the timestamp parameter in the text form shown.
			PreparedStatement ps = c.prepareStatement("SELECT Id, Start, Lim FROM Sample WHERE DatePosted >= ? LIMIT ?");
			ps.setTimestamp(1, Timestamp.valueOf("2024-01-06 00:00:00"));
			ps.setInt(2, 5);
			ResultSet rs = ps.executeQuery();
			assertTrue(rs.next());
			assertEquals("b", rs.getString(1));
			assertEquals("2024-01-06 00:00:00", rs.getString("Start"));
			// Lim stays empty: this LIMIT parameter is not passed on as the script's limit input,
			// unlike in the callable statement below.
			assertEquals("", rs.getString("Lim"));
			assertFalse(rs.next());
			ps.clearParameters();
			// After clearParameters, running the query fails and the message names parameter 1.
			assertTrue(assertThrows(SQLException.class, ps::executeQuery).getMessage().contains("parameter 1"));

			CallableStatement cs = c.prepareCall("SELECT Lim FROM Sample LIMIT ?");
			cs.setInt(1, 1);
			// Here the bound LIMIT value reaches the script, so the single row allowed shows '1'
			// in Lim.
			assertEquals(List.of("1"), column(cs.executeQuery(), "Lim"));
			// The procedure-call syntax is refused because no procedures exist.
			assertEquals("No procedures are defined", assertThrows(SQLException.class, () -> c.prepareCall("{call Refresh()}").execute()).getMessage());
		}
	}

	@Test
	void theDriverIsReadOnly() throws Exception {
		try (Connection c = connect("")) {
			Statement s = c.createStatement();
			for (String sql : new String[] { "INSERT INTO Sample (Id) VALUES ('x')", "UPDATE Sample SET Id = 'x'", "DELETE FROM Sample" })
				assertTrue(assertThrows(SQLException.class, () -> s.executeQuery(sql)).getMessage().contains("read-only"));
			assertThrows(SQLException.class, () -> s.executeUpdate("DELETE FROM Sample"));
		}
	}

	@Test
	void metadataListsTablesColumnsAndKeys() throws Exception {
		try (Connection c = connect("")) {
			DatabaseMetaData md = c.getMetaData();
			// Seven tables are built in and the Sample script adds an eighth, with the names
			// listed in alphabetical order.
			assertEquals(List.of("Accounts", "BankTransactions", "CCTransactions", "InvOpenOrders", "InvPositions", "InvTransactions",
					"LoanTransactions", "Sample"), column(md.getTables(null, null, "%", null), "TABLE_NAME"));
			// A catalog name, the pattern Inv% and the TABLE type together keep only the three
			// investment tables.
			assertEquals(List.of("InvOpenOrders", "InvPositions", "InvTransactions"), column(md.getTables("BelvoMex", null, "Inv%", new String[] { "TABLE" }), "TABLE_NAME"));
			// The lower-case pattern still matches Sample, and REMARKS holds the rsb:info
			// description.
			assertEquals(List.of("Test rows"), column(md.getTables(null, null, "sample", null), "REMARKS"));
			ResultSet cols = md.getColumns(null, null, "Accounts", "%");
			assertTrue(cols.next());
			assertEquals("Id", cols.getString("COLUMN_NAME"));
			// The key column is reported as not nullable.
			assertEquals("NO", cols.getString("IS_NULLABLE"));
			assertTrue(cols.next());
			assertEquals("AccountType", cols.getString("COLUMN_NAME"));
			assertEquals(Types.VARCHAR, cols.getInt("DATA_TYPE"));
			// Ordinal positions count from 1.
			assertEquals(2, cols.getInt("ORDINAL_POSITION"));
			// The full column list is filtered to these prefixes, which checks that the four names
			// exist and come in this relative order.
			assertEquals(List.of("Checking", "IsTransferDest", "IsTransferSrc", "SupportDownload"), column(md.getColumns(null, null, "Accounts", "%"), "COLUMN_NAME").stream()
					.filter(n -> n.startsWith("Checking") || n.startsWith("Is") || n.startsWith("Support")).toList());
			assertEquals(List.of("Id"), column(md.getPrimaryKeys(null, null, "BankTransactions"), "COLUMN_NAME"));
			// InvPositions declares no key, so it has no primary key rows.
			assertEquals(List.of(), column(md.getPrimaryKeys(null, null, "InvPositions"), "COLUMN_NAME"));
		}
	}
}
