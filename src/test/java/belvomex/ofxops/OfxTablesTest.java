/*
 * Starts one OfxServer from a data file for all tests and queries each OFX table through
 * DriverManager, putting the server URL and the institution and user settings in front of every
 * connection string. Tests check rows and their order for the bank, card, loan and investment
 * tables, and the server's error codes in SQLException messages. They also check that local files
 * of versions 102 and 211 give the same rows as the server, that Logfile records the exchange, and
 * that proxy and firewall credentials reach an HTTP proxy.
 */
package belvomex.ofxops;

import static org.junit.jupiter.api.Assertions.*;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import ofxserver.OfxServer;

/** The OFX tables through DriverManager, against the stand-in OFX server and from local files. */
class OfxTablesTest {
	/**
	 * Shared by all tests: started once before them and stopped after them.
	 */
	static OfxServer server;
	static String login;

	@BeforeAll
	static void start() throws Exception {
		server = new OfxServer(Paths.get("stubs/ofxserver/sample.dat"));
		// Port 0 is the usual request for any free port, and the returned value is used as the FI
		// URL. login ends with ';' so settings can be appended directly.
		login = "FIUrl=" + server.start(0) + ";FIOrganizationName=EXAMPLEBANK;FIId=1001;OFXUser=alice;";
	}

	@AfterAll
	static void stop() {
		server.stop();
	}

	/** The columns of each row of the query, joined with '|'. */
	static List<String> rows(String settings, String sql) throws SQLException {
		List<String> rows = new ArrayList<>();
		// A SQL NULL would print as "null", since StringBuilder.append writes null that way, so an
		// empty field in the expected rows means an empty string.
		try (Connection c = DriverManager.getConnection("jdbc:ofx:" + login + settings); ResultSet rs = c.createStatement().executeQuery(sql)) {
			while (rs.next()) {
				StringBuilder row = new StringBuilder();
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
					row.append(i > 1 ? "|" : "").append(rs.getString(i));
				rows.add(row.toString());
			}
		}
		return rows;
	}

	@Test
	void accountsListEachServiceOfTheUser() throws Exception {
		// One row per service. BankID is filled for the bank account and holds the broker id for
		// the investment account.
		assertEquals(List.of("1000001|BANKING|121000248", "4111000011112222|CREDITCARD|", "L-2024|LOAN|", "INV-77|INVESTMENT|broker.example.com"),
				rows("OFXPassword=s3cret", "SELECT Id, ServiceType, BankID FROM Accounts"));
	}

	@Test
	void bankTransactionsOfADateRangeSortBothWays() throws Exception {
		String bank = "OFXPassword=s3cret;BankId=121000248;AccountId=1000001;";
		String sql = "SELECT FITId, Amount FROM BankTransactions WHERE DatePosted >= '2024-01-01' AND DatePosted < '2024-02-01'";
		// The FITIds come out 2, 1, 4, so the order is not by id; sorttxns=DESC in Other must give
		// exactly the reverse.
		List<String> asc = List.of("1000001-2|1500.0", "1000001-1|-45.2", "1000001-4|-60.0");
		assertEquals(asc, rows(bank, sql));
		List<String> desc = new ArrayList<>(asc);
		java.util.Collections.reverse(desc);
		assertEquals(desc, rows(bank + "Other=sorttxns=DESC", sql));
	}

	@Test
	void creditCardTransactions() throws Exception {
		assertEquals(List.of("Cafe|-12.5", "Airline|-89.99", "Payment thank you|102.49"),
				rows("OFXPassword=s3cret;CCNumber=4111000011112222", "SELECT PayeeName, Amount FROM CCTransactions"));
	}

	@Test
	void loanTransactionsCarryPrincipalAndInterest() throws Exception {
		// Principal plus interest is 1450 in both rows (482.4 + 967.6 and 484.81 + 965.19), while
		// the to-date totals stay the same.
		assertEquals(List.of("L-2024-2|482.4|967.6|1447.21|967.21", "L-2024-3|484.81|965.19|1447.21|967.21"),
				rows("OFXPassword=s3cret;AccountId=L-2024;OFXVersion=211",
						"SELECT FITId, Principal, Interest, TotalPrincipalLTD, TotalPrincipalYTD FROM LoanTransactions WHERE DatePosted >= '2024-01-01'"));
	}

	@Test
	void aWrongPasswordCarriesCode15500() {
		SQLException e = assertThrows(SQLException.class, () -> rows("OFXPassword=wrong", "SELECT * FROM Accounts"));
		assertTrue(e.getMessage().contains("15500"), e.getMessage());
	}

	/**
	 * Ends with ';' so table-specific settings can follow.
	 */
	static final String INV = "OFXPassword=s3cret;BrokerId=broker.example.com;AccountId=INV-77;";

	@Test
	void investmentPositionsAsOfADateCarryTheirSecurity() throws Exception {
		String sql = "SELECT SecurityID, Units, Sec_Name, Sec_Ticker FROM InvPositions";
		assertEquals(List.of("CUSIP:111111111|100.0|Example Corp|EXC", "CUSIP:222222222|200.0|Example Index Fund|EXIF"),
				rows(INV + "Other=asofdate=2024-02-15", sql));
		assertEquals("CUSIP:111111111|60.0|Example Corp|EXC", rows(INV, sql).get(0));
	}

	@Test
	void investmentTransactionsOfADateRange() throws Exception {
		// The range keeps T-2 and T-3 only, and DatePosted reads in Timestamp.toString form with a
		// trailing '.0'.
		assertEquals(List.of("T-2|Buy Mutual Fund|EXIF|2024-01-15 00:00:00.0", "T-3|Income|EXC|2024-02-01 00:00:00.0"),
				rows(INV, "SELECT FITId, TypeDesc, Sec_Ticker, DatePosted FROM InvTransactions WHERE DatePosted >= '2024-01-12' AND DatePosted < '2024-02-15'"));
	}

	@Test
	void investmentOpenOrders() throws Exception {
		assertEquals(List.of("O-1|Buy Stock|300.0|Sample Industries", "O-2|Sell Mutual Fund|50.0|Example Index Fund"),
				rows(INV, "SELECT FITId, TypeDesc, UnitPrice, Sec_Name FROM InvOpenOrders"));
	}

	@Test
	void anUnknownBrokerCarriesTheServersCode() {
		SQLException e = assertThrows(SQLException.class,
				() -> rows("OFXPassword=s3cret;BrokerId=unknown.example.com;AccountId=INV-77", "SELECT * FROM InvOpenOrders"));
		assertTrue(e.getMessage().contains("2003"), e.getMessage());
	}

	@Test
	void localFilesOfVersion1And2GiveTheRowsTheServerGives() throws Exception {
		String bank = "SELECT * FROM BankTransactions", file = Paths.get("src/test/resources/ofx").toAbsolutePath() + "/";
		// The file query gives no password or account, so its rows come from the local file and
		// must equal those the server returns.
		assertEquals(rows("OFXPassword=s3cret;BankId=121000248;AccountId=1000001", bank), rows("Other=localfile=" + file + "bank-102.ofx", bank));
		for (String table : new String[] { "InvPositions", "InvTransactions", "InvOpenOrders" })
			assertEquals(rows(INV + "OFXVersion=211", "SELECT * FROM " + table), rows("Other=localfile=" + file + "inv-211.ofx", "SELECT * FROM " + table));
	}

	@Test
	void ofxVersionDecidesTheSyntaxAndLogfileRecordsTheExchange(@TempDir Path dir) throws Exception {
		Path log = dir.resolve("ofx.log");
		rows("OFXPassword=s3cret;OFXVersion=211;Logfile=" + log, "SELECT Id FROM Accounts");
		String text = Files.readString(log);
		assertTrue(text.startsWith("POST /ofx HTTP/1.1"), text);
		// VERSION="211" is the OFX 2 header, the request carries the user id and the answer the
		// investment account, and no Accept-Encoding header was sent.
		assertTrue(text.contains("VERSION=\"211\"") && text.contains("<USERID>alice</USERID>") && text.contains("HTTP/1.1 200 OK")
				&& text.contains("<ACCTID>INV-77</ACCTID>") && !text.contains("Accept-Encoding"), text);
	}

	@Test
	void proxyAndFirewallSettingsReachTheProxyWithTheirCredentials() throws Exception {
		List<String> seen = new ArrayList<>();
		// A loopback proxy on any free port records each Proxy-Authorization header, forwards the
		// body to the absolute request URI and returns the answer with status 200.
		HttpServer proxy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		proxy.createContext("/", ex -> {
			seen.add(ex.getRequestHeaders().getFirst("Proxy-Authorization"));
			// NO_PROXY keeps the forwarded request from going back through any proxy.
			HttpURLConnection c = (HttpURLConnection) ex.getRequestURI().toURL().openConnection(Proxy.NO_PROXY);
			c.setDoOutput(true);
			c.getOutputStream().write(ex.getRequestBody().readAllBytes());
			byte[] answer = c.getInputStream().readAllBytes();
			ex.sendResponseHeaders(200, answer.length);
			ex.getResponseBody().write(answer);
			ex.close();
		});
		proxy.start();
		// at ends with ';' because ProxyPort is appended right after it.
		String at = InetAddress.getLoopbackAddress().getHostAddress() + ";", port = String.valueOf(proxy.getAddress().getPort());
		try {
			rows("OFXPassword=s3cret;ProxyServer=" + at + "ProxyPort=" + port, "SELECT Id FROM Accounts"); // ProxyAutoDetect=True: not used
			// Only with auto-detect off does the explicit proxy get used with its user and
			// password; this is the first of the captured headers.
			rows("OFXPassword=s3cret;ProxyAutoDetect=false;ProxyServer=" + at + "ProxyPort=" + port + ";ProxyUser=pu;ProxyPassword=pp", "SELECT Id FROM Accounts");
			// every table's operation sends the firewall password
			String[][] tables = { { "Accounts", "" }, { "BankTransactions", "BankId=121000248;AccountId=1000001" }, { "CCTransactions", "CCNumber=4111000011112222" },
					{ "LoanTransactions", "AccountId=L-2024" }, { "InvPositions", INV }, { "InvTransactions", INV }, { "InvOpenOrders", INV } };
			// With FirewallType TUNNEL, each table's request goes through the same proxy with the
			// firewall user and password, and each query must still return rows.
			for (String[] table : tables)
				assertFalse(rows("OFXPassword=s3cret;FirewallType=TUNNEL;FirewallServer=" + at + "FirewallPort=" + port + ";FirewallUser=fu;FirewallPassword=fp;" + table[1],
						"SELECT * FROM " + table[0]).isEmpty(), table[0]);
		} finally {
			proxy.stop(0);
		}
		Base64.Encoder b64 = Base64.getEncoder();
		// Eight headers are expected: one from the proxy settings, then seven from the firewall
		// settings, one per table, each "Basic " plus the base64 of user:password.
		List<String> expected = new ArrayList<>(Collections.nCopies(8, "Basic " + b64.encodeToString("fu:fp".getBytes())));
		expected.set(0, "Basic " + b64.encodeToString("pu:pp".getBytes()));
		assertEquals(expected, seen);
	}

	@Test
	void securitiesMissingFromTheAnswersSecurityListLeaveTheSecurityColumnsEmpty(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("inv.ofx");
		// The (?s) flag lets .* span lines, so the whole security list section is removed from the
		// file.
		Files.writeString(file, Files.readString(Paths.get("src/test/resources/ofx/inv-211.ofx")).replaceAll("(?s)<SECLISTMSGSRSV1>.*</SECLISTMSGSRSV1>", ""));
		// Security ids still come from the positions, but Sec_Name is empty, and no position,
		// transaction or order is dropped.
		assertEquals(List.of("CUSIP:111111111|", "CUSIP:222222222|"), rows("Other=localfile=" + file, "SELECT SecurityID, Sec_Name FROM InvPositions"));
		assertEquals(List.of("T-5|", "T-1|", "T-2|", "T-3|", "T-4|"), rows("Other=localfile=" + file, "SELECT FITId, Sec_Name FROM InvTransactions"));
		assertEquals(List.of("O-1|", "O-2|"), rows("Other=localfile=" + file, "SELECT FITId, Sec_Name FROM InvOpenOrders"));
	}
}
