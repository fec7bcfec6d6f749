/*
 * Checks rsb:enum in table scripts: enumeration over a list or a range with _value and _index, the
 * rsb:first and rsb:last blocks, enumeration of attributes by name pattern, and errors for an enum
 * without list, range or attr, for an unparsable list and for an unknown operation. Each script is
 * written as an .rsd file in the Location folder; query runs SQL through the JDBC driver, and
 * connect uses RssConnection directly. CacheTest reuses script and query.
 */
package ObmeLor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import belvomex.RSBException;

/** rsb:enum in a table script of the Location folder. */
class EnumScriptTest
{
	/**
	 * Wraps a body in a GET script whose info declares four string columns: value, idx, tag and
	 * extra.
	 */
	static String script(String title, String body) {
		return "<rsb:script xmlns:rsb='http://www.belvomex.com/ns/rsbscript/2'><rsb:info title='" + title + "'>"
			+ "<attr name='value' xs:type='string'/><attr name='idx' xs:type='string'/><attr name='tag' xs:type='string'/>"
			+ "<attr name='extra' xs:type='string'/></rsb:info><rsb:script method='GET'>" + body + "</rsb:script></rsb:script>";
	}

	static RssConnection connect(Path location, String file, String script, String... props) throws Exception {
		Files.writeString(location.resolve(file), script);
		// Location is always set, and the props pairs are added after it, so a pair can override
		// it; an odd number of props throws ArrayIndexOutOfBoundsException.
		Map<String, String> map = new HashMap<String, String>(Map.of("Location", location.toString()));
		for (int i = 0; i < props.length; i += 2)
			map.put(props[i], props[i + 1]);
		return new RssConnection(map);
	}

	/** Each row as its columns joined by '/', rows ended by ' '. */
	static String query(Path location, String settings, String sql) throws SQLException {
		StringBuilder rows = new StringBuilder();
		// Location comes first in the connection string, followed by the caller's settings.
		try (ResultSet rs = DriverManager.getConnection("jdbc:ofx:Location=" + location + ";" + settings, new Properties())
			.createStatement().executeQuery(sql)) {
			while (rs.next()) {
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
					rows.append(i > 1 ? "/" : "").append(rs.getString(i));
				rows.append(' ');
			}
		}
		return rows.toString();
	}

	@Test
	void listAndRangeGiveOneRowPerValueWithFirstAndLast(@TempDir Path dir) throws Exception {
		// Traced from the expected rows: first sets tag to "first:a" before the first push; after
		// each push tag becomes "list" for the next row; last sets tag to "last" after the final
		// push, so it first shows on the range rows, which count down from z to x and keep idx 3
		// because that loop sets only value.
		Files.writeString(dir.resolve("Letters.rsd"), script("Letters",
			"<rsb:enum list='a;b;c' sep=';'>"
			+ "<rsb:first><rsb:set item='row' attr='tag' value='first:[_value]'/></rsb:first>"
			+ "<rsb:set item='row' attr='value' value='[_value]'/><rsb:set item='row' attr='idx' value='[_index]'/>"
			+ "<rsb:push item='row'/><rsb:set item='row' attr='tag' value='list'/>"
			+ "<rsb:last><rsb:set item='row' attr='tag' value='last'/></rsb:last></rsb:enum>"
			+ "<rsb:enum range='z..x'><rsb:set item='row' attr='value' value='[_value]'/><rsb:push item='row'/></rsb:enum>"));
		assertEquals("a/1/first:a b/2/list c/3/list z/3/last y/3/last x/3/last ", query(dir, "", "SELECT value, idx, tag FROM Letters"));
	}

	@Test
	void lastRunsWithoutFirst(@TempDir Path dir) throws Exception {
		// last runs after the final pass even though there is no first, pushing a fourth row.
		Files.writeString(dir.resolve("Count.rsd"), script("Count", "<rsb:enum range='1..3'><rsb:set item='row' attr='value' value='[_value]'/>"
			+ "<rsb:push item='row'/><rsb:last><rsb:set item='row' attr='value' value='end'/><rsb:push item='row'/></rsb:last></rsb:enum>"));
		assertEquals("1 2 3 end ", query(dir, "", "SELECT value FROM Count"));
	}

	@Test
	void attributeNamesAndValuesAreEnumerated(@TempDir Path dir) throws Exception {
		// ofx:b is set before ofx:a, yet the expected order is a then b, and c is left out by the
		// ofx:* pattern; "src.tags#" enumerates the values of one multi-valued attribute with
		// indexes 1 and 2.
		RssConnection conn = connect(dir, "Attrs.rsd", script("Attrs", "<rsb:set item='src' attr='ofx:b' value='2'/>"
			+ "<rsb:set item='src' attr='ofx:a' value='1'/><rsb:set item='src' attr='c' value='3'/>"
			+ "<rsb:set item='src' attr='tags#1' value='x'/><rsb:set item='src' attr='tags#2' value='y'/>"
			+ "<rsb:enum item='src' attr='ofx:*'><rsb:set item='row' attr='value' value='[_attr]=[_value]'/><rsb:push item='row'/></rsb:enum>"
			+ "<rsb:enum attr='src.tags#'><rsb:set item='row' attr='value' value='[_index]:[_value]'/><rsb:push item='row'/></rsb:enum>"));
		StringBuilder rows = new StringBuilder();
		for (PropertyBag row : conn.select("Attrs", null))
			rows.append(row.getAttr("value")).append(' ');
		assertEquals("ofx:a=1 ofx:b=2 1:x 2:y ", rows.toString());
	}

	@Test
	void enumWithoutListRangeOrAttrIsRefused(@TempDir Path dir) throws Exception {
		// values is not an attribute enum accepts, and the query fails with a message naming it.
		Files.writeString(dir.resolve("Bad.rsd"), script("Bad", "<rsb:enum values='a,b'><rsb:push/></rsb:enum>"));
		SQLException e = assertThrows(SQLException.class, () -> query(dir, "", "SELECT * FROM Bad"));
		assertTrue(e.getMessage().startsWith("Unknown attribute values."), e.getMessage());
		// a list that does not evaluate fails the query instead of giving no rows
		Files.writeString(dir.resolve("Bad.rsd"), script("Bad", "<rsb:enum list='a;[b' sep=';'><rsb:push/></rsb:enum>"));
		// The unclosed bracket is reported together with the list text that contains it.
		e = assertThrows(SQLException.class, () -> query(dir, "", "SELECT * FROM Bad"));
		assertTrue(e.getMessage().startsWith("Unclosed [ in a;[b"), e.getMessage());
	}

	@Test
	void unknownOperationIsNamed(@TempDir Path dir) throws Exception {
		// The select fails with an RSBException whose message names the unknown operation.
		RssConnection conn = connect(dir, "Op.rsd", script("Op", "<rsb:call op='ofxadoNoSuchOp'/>"));
		assertTrue(assertThrows(RSBException.class, () -> conn.select("Op", null)).getMessage().contains("ofxadoNoSuchOp"));
	}
}
