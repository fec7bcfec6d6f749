/*
 * Builds a MailMessage with a non-ASCII subject, sender and comment, a text body, a footer and two
 * file attachments. It renders the message with getRawData and parses the bytes back with Jakarta
 * Mail, checking that every header and part survives under both base64 and quoted-printable. Other
 * tests check the error codes thrown for refused values and unreadable files, the item cursor of
 * draft records, and the listener callbacks fired while rendering and flushing.
 */
package ObmeLor;

import static org.junit.jupiter.api.Assertions.*;

import jakarta.mail.BodyPart;
import jakarta.mail.Session;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeUtility;
import jakarta.mail.internet.MimeMultipart;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import org.junit.jupiter.api.Test;

class MailMessageTest {
	/**
	 * Non-ASCII text forces the subject into MIME encoded words, and getSubject must decode it
	 * back unchanged.
	 */
	static final String SUBJECT = "Überweisung für März – Kontoauszug 2024 mit Grüßen aus Köln";
	/**
	 * Contains CRLF breaks that must come back exactly, and a '=' that quoted-printable has to
	 * escape.
	 */
	static final String BODY = "Hallo Jörg,\r\nanbei der Auszug. Diese Zeile ist absichtlich sehr lang, damit sie umbrochen werden muss = ok.\r\nTschüss";
	/**
	 * The trailing space after the two dashes must survive encoding, because the footer part is
	 * compared exactly.
	 */
	static final String FOOTER = "-- \r\nBank AG";

	/**
	 * Counting up to 299 and casting wraps past 255, so every byte value from 0 to 255 appears,
	 * including ones that are not valid text.
	 */
	static byte[] binary() {
		byte[] b = new byte[300];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) i;
		return b;
	}

	/**
	 * The call order fixes the part order the tests rely on: body at 0, footer at 1, the stream
	 * file at 2 and the text file at 3. The encoding is set last, and the round-trip test expects
	 * it on all four parts.
	 */
	static MailMessage compose(MailListener listener, String encoding) {
		MailMessage m = new MailMessage(listener);
		m.setSubject(SUBJECT);
		m.setSender("Jörg Muster <joerg@example.org>");
		m.setRecipient("anna@example.org");
		m.addHeader("X-Account", "4711");
		m.addEntry("Comments", "Auszug März");
		m.addPart(BODY);
		m.addFooter(FOOTER);
		// Only the last path segment is expected as the part's file name, while getAttachmentPath
		// keeps the whole path.
		m.addFile("data/statement.bin", new ByteArrayInputStream(binary()));
		m.addFile("notes.txt", "Zeile ä\r\n");
		m.setEncoding(encoding);
		return m;
	}

	static MimeMessage parse(byte[] raw) throws Exception {
		// Parses with a default Jakarta Mail session, so the check does not go through
		// MailMessage's own reading code.
		return new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream(raw));
	}

	@Test
	void composedMessageReadsBackWithBase64AndQuotedPrintable() throws Exception {
		for (String encoding : new String[] { "base64", "quoted-printable" }) {
			MimeMessage parsed = parse(compose(null, encoding).getRawData());
			assertEquals(SUBJECT, parsed.getSubject());
			InternetAddress from = (InternetAddress) parsed.getFrom()[0];
			assertEquals("Jörg Muster joerg@example.org", from.getPersonal() + " " + from.getAddress());
			assertEquals("anna@example.org", parsed.getHeader("To", null));
			assertEquals("4711", parsed.getHeader("X-Account", null));
			// The Comments header stays encoded on the wire, so it is decoded here explicitly;
			// getSubject does that decoding itself.
			assertEquals("Auszug März", MimeUtility.decodeText(parsed.getHeader("Comments", null)));
			MimeMultipart mp = (MimeMultipart) parsed.getContent();
			assertEquals(4, mp.getCount());
			assertEquals(BODY, mp.getBodyPart(0).getContent());
			assertEquals(FOOTER, mp.getBodyPart(1).getContent());
			BodyPart bin = mp.getBodyPart(2);
			assertEquals("statement.bin", bin.getFileName());
			// Reading the part's stream undoes the transfer encoding, so the 300 bytes must match
			// exactly.
			assertArrayEquals(binary(), bin.getInputStream().readAllBytes());
			assertEquals("notes.txt", mp.getBodyPart(3).getFileName());
			assertEquals("Zeile ä\r\n", mp.getBodyPart(3).getContent());
			for (int i = 0; i < 4; i++)
				assertEquals(encoding, mp.getBodyPart(i).getHeader("Content-Transfer-Encoding")[0]);
		}
	}

	@Test
	void refusedValuesThrowWrappedMailExceptionWithCode() throws Exception {
		MailMessage m = new MailMessage();
		// An unsupported encoding name fails with code 222, and the MailException is kept as the
		// cause.
		WrappedMailException e = assertThrows(WrappedMailException.class, () -> m.setEncoding("uuencode"));
		assertEquals(222, e.getCode());
		assertInstanceOf(MailException.class, e.getCause());
		// An out-of-range part index and removing index 1 from a message with no items give the
		// same code.
		assertEquals(222, assertThrows(WrappedMailException.class, () -> m.addPart(9, "x", "", "y")).getCode());
		assertEquals(222, assertThrows(WrappedMailException.class, () -> m.removeItem(1)).getCode());
		// setEncoding also accepts the constant's number as text, and getEncoding then reports the
		// encoding's name.
		m.setEncoding(String.valueOf(MailMessage.ENCODING_QUOTED));
		assertEquals("quoted-printable", m.getEncoding());
		// The defaults of a fresh message: a timeout of 60 and a maximum size of 65536 bytes.
		assertEquals(60, m.getTimeoutValue());
		assertEquals(65536L, m.getMaxSize());
	}

	@Test
	void rawDataWithAnUnreadableFileThrowsWrappedMailException() {
		MailMessage m = compose(null, "");
		// addFile() with no arguments appends an empty attachment entry. It sits at index 2
		// because the two composed files take 0 and 1.
		m.addFile();
		m.setFileName(2, "no/such/file.bin");
		// Rendering has to open the file, and the missing path fails with code 305.
		assertEquals(305, assertThrows(WrappedMailException.class, m::getRawData).getCode());
	}

	@Test
	void draftRecordsFollowTheIndex() {
		MailMessage m = new MailMessage();
		m.addDraft();
		m.setItemValue("a");
		// With one record, moving the index to 1 and writing a value appends a second record.
		// Removing record 0 then shifts "b" down, and the index follows it to 0.
		m.setItemIndex(1);
		m.setItemValue("b");
		assertEquals(2, m.getItemCount());
		m.removeItem(0);
		assertEquals(0, m.getItemIndex());
		assertEquals("b", m.getItemValue());
	}

	@Test
	void progressAttachmentsAndErrorsAreReported() throws Exception {
		List<String> log = new ArrayList<>();
		// The listener logs only onCount, onError, onPair labels, onRecord and onChunk; the other
		// callbacks are ignored.
		MailListener listener = new MailListener() {
			public void onLine(int number, String text) {}
			public void onEvent(String name, int id, String param) {}
			public void onWarning(int code, String text) {}
			public void onCount(int total) { log.add("count " + total); }
			public void onError(int code, String text) { log.add("error " + code); }
			public void onPair(String label, String value) { log.add(label); }
			public void onFlags(String source, boolean[] flags) {}
			// The text body is reported with an empty name, hence "part text " with a trailing
			// space.
			public void onRecord(String alias, String name, String group, String role, String type, boolean flag) { log.add("part " + type + " " + name); }
			public void onBlock(byte[] data, String alias, String name, String group, boolean[] flags) {}
			public void onText(String text) {}
			public void onIndex(int total) {}
			public void onAction(String keyword, int code, String text) {}
			public void onChunk(int idx, long offset, int length, byte[] data) { log.add("chunk " + idx); }
			public void onMark(int total) {}
		};
		MailMessage m = compose(listener, "");
		byte[] raw = m.getRawData();
		// containsAll lets the callbacks come in any order, with extra ones allowed, as long as
		// these appear; "count 4" matches the four parts.
		assertTrue(log.containsAll(List.of("count 4", "Subject", "X-Account", "part text ", "part attachment statement.bin", "chunk 3")));
		// Only the two files count as attachments, not the body or the footer.
		assertEquals(2, m.getAttachmentCount());
		assertEquals("statement.bin", m.getAttachmentTitle(0));
		assertEquals("data/statement.bin", m.getAttachmentPath(0));
		// If the content is not multipart the expression yields null, and the comparison fails.
		assertArrayEquals(binary(), parse(raw).getContent() instanceof MimeMultipart mp ? mp.getBodyPart(2).getInputStream().readAllBytes() : null);

		m.addFile();
		m.setFileName(2, "no/such/file.bin");
		// Clearing the log keeps only what flush reports, so the assertion below shows that
		// onError with 305 is the only callback logged.
		log.clear();
		assertEquals(305, assertThrows(WrappedMailException.class, m::flush).getCode());
		assertEquals(List.of("error 305"), log);
	}
}
