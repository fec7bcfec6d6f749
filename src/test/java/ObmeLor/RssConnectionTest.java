/*
 * Opens script connections in a temporary directory and checks how operation inputs and table
 * metadata are resolved. The first test echoes inputs that come from the script, from the
 * connection's Other setting and from the defaults declared in the operation's info(). The second
 * checks that the Tables setting limits the table list and that columns come from rsb:info.
 */
package ObmeLor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules operations rest on: inputs (Other, info() defaults), mapPath, Tables, columns. */
class RssConnectionTest
{
	@Test
	void inputsComeFromTheItemOtherAndTheDeclaredDefaults(@TempDir Path dir) throws Exception {
		RssConnection conn = EnumScriptTest.connect(dir, "Echo.rsd", EnumScriptTest.script("Echo",
			"<rsb:set attr='names' value='outputagg,proxy_ssltype,sorttxns,user,localfile'/>"
			+ "<rsb:call op='ofxadoEchoInputs' out='o'><rsb:push item='o'/></rsb:call>"),
			"Other", "sorttxns=DESC; localfile='a;b.ofx'");
		PropertyBag row = conn.select("Echo", null).get(0);
		// outputagg and proxy_ssltype fall back to the declared defaults, sorttxns takes DESC from
		// Other, and user has no value, leaving two spaces.
		assertEquals("FALSE AUTO DESC  a;b.ofx", row.getAttr("outputagg") + " " + row.getAttr("proxy_ssltype") + " "
			+ row.getAttr("sorttxns") + " " + row.getAttr("user") + " " + row.getAttr("localfile"));
		// mapPath resolves the relative file name against the connection's directory.
		assertEquals(new File(dir.toFile(), "a;b.ofx").getAbsolutePath(), row.getAttr("path"));
	}

	@Test
	void tablesLimitsTheListAndColumnsComeFromRsbInfo(@TempDir Path dir) throws Exception {
		RssConnection conn = EnumScriptTest.connect(dir, "Echo.rsd", EnumScriptTest.script("Echo", ""), "Tables", "echo, Accounts");
		assertEquals(Arrays.asList("Accounts", "Echo"), conn.getTableNames());
		// The schema prefix and brackets are dropped and the lower-case name still finds Accounts;
		// its first column is the key.
		PropertyBag id = conn.getColumns("BelvoMex.[accounts]").get(0);
		assertEquals("Id string true", id.getAttr("name") + " " + id.getAttr("type") + " " + id.getAttr("key"));
		assertEquals("USProductType", conn.getColumns("Accounts").get(14).getAttr("name"));
	}
}
