/*
 * Round-trips a RequestContext through CacheDb.save and CacheDb.load, then runs the JDBC driver
 * against a local OFX stub server, first with AutoCache while the server runs and then with
 * Offline after it stops, so the offline results can only come from the cache file. Both tests
 * write into a JUnit temporary directory, so every cache database starts out absent.
 */
package ObmeLor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.SQLException;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ofxserver.OfxServer;

/** CacheDb, and AutoCache / Offline through DriverManager. */
class CacheTest
{
	@Test
	void saveAndLoadKeepItemsMultiValuesMetaAndNamespaces(@TempDir Path dir) throws Exception {
		String db = dir.resolve("c.db").toString();
		RequestContext ctx = new RequestContext();
		// The context's meta bag goes first in the saved vector, ahead of the three items; the
		// assertions below expect load to put it back as meta, so getItems holds only the items.
		Vector<PropertyBag> save = new Vector<PropertyBag>();
		save.add(ctx.getMeta());
		ctx.getMeta().set("source", "test");
		for (String n : new String[] { "a", "b", "c" }) {
			PropertyBag item = new PropertyBag();
			item.set("name", n);
			// "tags#1" and "tags#2" are two values of one multi-valued attribute "tags"; after
			// loading, valueCount("tags") is 2 and each value is still read by its numbered name.
			item.set("tags#1", n + "1");
			item.set("tags#2", n + "2");
			item.addNamespace("ofx", "urn:ofx");
			save.add(item);
		}
		CacheDb.save(ctx, save, db, null);

		RequestContext back = new RequestContext();
		CacheDb.load(back, db, null);
		assertEquals(3, back.getItems().size());
		// Index 2 is the third item saved ("c"), so item order survives the round trip.
		PropertyBag c = back.getItems().get(2);
		assertEquals("c", c.getAttr("name"));
		assertEquals(2, c.valueCount("tags"));
		assertEquals("c2", c.getValue("tags#2"));
		assertEquals("urn:ofx", back.getItems().get(0).getNamespaces().get("ofx"));
		assertEquals("test", back.getMeta().getAttr("source"));
	}

	@Test
	void autoCacheThenOfflineAnswersFromTheCacheWhileTheServerIsStopped(@TempDir Path dir) throws Exception {
		OfxServer server = new OfxServer(Paths.get("stubs/ofxserver/sample.dat"));
		// The text start(0) returns becomes FIUrl in a semicolon-separated connection string, and
		// CacheLocation puts the cache database inside the temporary directory.
		String login = "FIUrl=" + server.start(0) + ";FIOrganizationName=EXAMPLEBANK;FIId=1001;OFXUser=alice;OFXPassword=s3cret;CacheLocation="
			+ dir.resolve("cache.db") + ";";
		String sql = "SELECT Id, ServiceType FROM Accounts WHERE ServiceType <> 'LOAN'", rows;
		// The server stops in finally, so it stops even when the AutoCache query throws, and none
		// of the Offline queries below can reach it.
		try {
			rows = EnumScriptTest.query(dir, login + "AutoCache=true", sql);
		} finally {
			server.stop();
		}
		assertEquals("1000001/BANKING 4111000011112222/CREDITCARD INV-77/INVESTMENT ", rows);
		assertEquals(rows, EnumScriptTest.query(dir, login + "Offline=true", sql));
		// the cache holds every row the operation returned; WHERE and LIMIT apply to them
		assertEquals("L-2024 ", EnumScriptTest.query(dir, login + "Offline=true", "SELECT Id FROM Accounts WHERE ServiceType = 'LOAN' LIMIT 1"));

		// no rows are cached as no rows
		Files.writeString(dir.resolve("E.rsd"), EnumScriptTest.script("E", ""));
		// The script for E has an empty body, so it pushes no rows; AutoCache stores that empty
		// result, and Offline then answers with no rows instead of failing the way a table missing
		// from the cache does.
		assertEquals("", EnumScriptTest.query(dir, login + "AutoCache=true", "SELECT * FROM E"));
		assertEquals("", EnumScriptTest.query(dir, login + "Offline=true", "SELECT * FROM E"));

		// CCTransactions was never queried while AutoCache was on, so Offline has nothing to
		// answer with and throws a SQLException naming the table.
		SQLException e = assertThrows(SQLException.class, () -> EnumScriptTest.query(dir, login + "Offline=true", "SELECT * FROM CCTransactions"));
		assertTrue(e.getMessage().contains("CCTransactions is not in the cache"), e.getMessage());
	}
}
