package ObmeLor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** CacheDb, and AutoCache / Offline through DriverManager. */
class CacheTest
{
	@Test
	void saveAndLoadKeepItemsMultiValuesMetaAndNamespaces(@TempDir Path dir) throws Exception {
		String db = dir.resolve("c.db").toString();
		RequestContext ctx = new RequestContext();
		Vector<PropertyBag> save = new Vector<PropertyBag>();
		save.add(ctx.getMeta());
		ctx.getMeta().set("source", "test");
		for (String n : new String[] { "a", "b", "c" }) {
			PropertyBag item = new PropertyBag();
			item.set("name", n);
			item.set("tags#1", n + "1");
			item.set("tags#2", n + "2");
			item.addNamespace("ofx", "urn:ofx");
			save.add(item);
		}
		CacheDb.save(ctx, save, db, null);

		RequestContext back = new RequestContext();
		CacheDb.load(back, db, null);
		assertEquals(3, back.getItems().size());
		PropertyBag c = back.getItems().get(2);
		assertEquals("c", c.getAttr("name"));
		assertEquals(2, c.valueCount("tags"));
		assertEquals("c2", c.getValue("tags#2"));
		assertEquals("urn:ofx", back.getItems().get(0).getNamespaces().get("ofx"));
		assertEquals("test", back.getMeta().getAttr("source"));
	}

	@Test
	void autoCacheThenOfflineAnswersFromTheCache(@TempDir Path dir) throws Exception {
		String db = "CacheLocation=" + dir.resolve("cache.db");
		Files.writeString(dir.resolve("T.rsd"), EnumScriptTest.script("T", "<rsb:enum list='a;b;c' sep=';'>"
			+ "<rsb:set item='row' attr='value' value='[_value]'/><rsb:push item='row'/>"
			+ "<rsb:set item='row' attr='extra' value='after [_value]'/></rsb:enum>"));
		String rows = "a/null b/after a ";
		assertEquals(rows, EnumScriptTest.query(dir, "AutoCache=true;" + db, "SELECT value, extra FROM T WHERE value < 'c'"));

		// the script now gives other rows; Offline must not run it
		Files.writeString(dir.resolve("T.rsd"), EnumScriptTest.script("T", "<rsb:push/>"));
		assertEquals(rows, EnumScriptTest.query(dir, "Offline=true;" + db, "SELECT value, extra FROM T WHERE value < 'c'"));
		assertEquals("c/after b ", EnumScriptTest.query(dir, "Offline=true;" + db, "SELECT value, extra FROM T WHERE value = 'c' LIMIT 1"));

		// no rows are cached as no rows
		Files.writeString(dir.resolve("E.rsd"), EnumScriptTest.script("E", ""));
		assertEquals("", EnumScriptTest.query(dir, "AutoCache=true;" + db, "SELECT * FROM E"));
		assertEquals("", EnumScriptTest.query(dir, "Offline=true;" + db, "SELECT * FROM E"));

		SQLException e = assertThrows(SQLException.class, () -> EnumScriptTest.query(dir, "Offline=true;" + db, "SELECT * FROM Accounts"));
		assertTrue(e.getMessage().contains("Accounts is not in the cache"), e.getMessage());
	}
}
