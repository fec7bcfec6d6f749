package ObmeLor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import belvomex.RSBException;

/** CacheDb, and AutoCache / Offline through RssConnection. */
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
		String db = dir.resolve("cache.db").toString();
		String body = "<rsb:enum list='a;b' sep=';'><rsb:set item='row' attr='value' value='[_value]'/>"
			+ "<rsb:push item='row'/><rsb:set item='row' attr='extra' value='after [_value]'/></rsb:enum>";
		RssConnection online = EnumScriptTest.connect(dir, "T.rsd", EnumScriptTest.script("T", body), "AutoCache", "true", "CacheLocation", db);
		assertEquals(2, online.select("T", null).size());

		// the script now gives other rows; Offline must not run it
		RssConnection offline = EnumScriptTest.connect(dir, "T.rsd", EnumScriptTest.script("T", "<rsb:push/>"), "Offline", "TRUE", "CacheLocation", db);
		List<PropertyBag> rows = offline.select("T", null);
		assertEquals(2, rows.size());
		assertEquals("a", rows.get(0).getAttr("value"));
		assertEquals(null, rows.get(0).getAttr("extra"));
		assertEquals("b", rows.get(1).getAttr("value"));
		assertEquals("after a", rows.get(1).getAttr("extra"));

		RSBException e = assertThrows(RSBException.class, () -> offline.select("Accounts", null));
		assertTrue(e.getMessage().contains("Accounts is not in the cache"), e.getMessage());
	}
}
