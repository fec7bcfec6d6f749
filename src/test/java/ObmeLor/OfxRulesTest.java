/*
 * Checks three building blocks of the OFX tables. OfxDate parses ISO, US twelve-hour and OFX
 * timestamp forms. OfxElement builds one navigable tree from either the SGML or the XML syntax,
 * with paths moved relative to the current node. CCStatement turns an error STATUS in a statement
 * response into an OfxException with its code and message.
 */
package ObmeLor;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import belvomex.RSBException;

/** The date, parsing and status rules the OFX tables rest on. */
class OfxRulesTest {
	@Test
	void datesReadInIsoUsAndOfxFormsAndEmptyGivesNull() throws Exception {
		for (String text : new String[] { "2024-03-05 14:07:09", "2024-03-05T14:07:09", "03/05/2024 02:07:09 PM", "20240305140709.000[-5:EST]" })
			assertEquals("03/05/2024 14:07:09", OfxDate.parse(text).format("MM/dd/yyyy HH:mm:ss"), text);
		// 12 AM is midnight, so the twelve-hour input maps to hour 00.
		assertEquals("00:00", OfxDate.parse("12/15/2024 12:00:00 AM").format("HH:mm"));
		assertNull(OfxDate.parse(""));
		assertThrows(RSBException.class, () -> OfxDate.parse("March 5"));
		// A day that does not exist is rejected, not rolled over into the next month.
		assertThrows(RSBException.class, () -> OfxDate.parse("2024-02-30"));
	}

	@Test
	void sgmlAndXmlGiveTheSameTree() {
		// The SGML form leaves NAME and MEMO unclosed and ends their text at the line break. Its
		// second record has no MEMO, while the XML form closes every tag and gives that record an
		// empty MEMO.
		String sgml = "OFXHEADER:100\r\n\r\n<OFX><A><STMTTRN><NAME>Tom &amp; Co\r\n<MEMO>x</STMTTRN><STMTTRN><NAME>Ann</STMTTRN></A></OFX>";
		String xml = "<?xml version=\"1.0\"?><?OFX VERSION=\"211\"?><OFX><A><STMTTRN><NAME>Tom &amp; Co</NAME><MEMO>x</MEMO></STMTTRN>"
				+ "<STMTTRN><NAME>Ann</NAME><MEMO></MEMO></STMTTRN></A></OFX>";
		for (String text : new String[] { sgml, xml }) {
			OfxElement e = new OfxElement();
			e.parse(text);
			assertEquals(2, e.currentNode().rows("A").size());
			// The &amp; entity is decoded, and moveTo makes the node it returns current.
			assertEquals("Tom & Co", e.moveTo("A/STMTTRN/NAME").getText());
			// The path starts at NAME: ".." twice climbs past STMTTRN to A, and [2] picks the
			// second STMTTRN, counting from 1.
			assertEquals("Ann", e.moveTo("../../STMTTRN[2]/NAME").getText());
			assertTrue(e.currentNode().parent().raw().startsWith("<STMTTRN><NAME>Ann"), e.currentNode().parent().raw());
			// There is no third STMTTRN, so the move throws instead of returning null.
			assertThrows(OfxException.class, () -> e.moveTo("../../STMTTRN[3]"));
		}
	}

	@Test
	void aRefusedStatementInAFileNamesItsCodeAndMessage(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("refused.qfx");
		// Written in windows-1252 to match the CHARSET header, so the accented letters must be
		// decoded by that charset. The signon status is 0, so the error comes from the statement's
		// own STATUS.
		Files.write(file, ("OFXHEADER:100\r\nENCODING:USASCII\r\nCHARSET:1252\r\n\r\n<OFX><SIGNONMSGSRSV1><SONRS><STATUS><CODE>0<SEVERITY>INFO</STATUS></SONRS>"
				+ "</SIGNONMSGSRSV1><CREDITCARDMSGSRSV1><CCSTMTTRNRS><TRNUID>1<STATUS><CODE>2003<SEVERITY>ERROR<MESSAGE>Compte inconnu à Zürich"
				+ "</STATUS></CCSTMTTRNRS></CREDITCARDMSGSRSV1></OFX>").getBytes(Charset.forName("windows-1252")));
		OfxException e = assertThrows(OfxException.class, () -> new CCStatement().importStatement(file.toString()));
		assertEquals(2003, e.getCode());
		assertEquals("OFX error 2003 (ERROR): Compte inconnu à Zürich", e.getMessage());
	}
}
