/*
 * Drives CalDavClient against a radicale process started once for the class and, for free-busy and
 * copy, against an in-process CalDavStandIn. startRadicale writes a config into a temporary
 * directory, launches the process and polls its port until it accepts a connection; the static
 * fields it sets are read by every test and by props. client builds a client whose listener is a
 * dynamic proxy that records each callback as a string, and event clears the client and fills one
 * event's fields before each put. The checks compare what the client reports with what the server
 * stored or returned.
 */
package ObmeLor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import caldavstub.CalDavStandIn;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** CalDavClient against Debian's radicale (started here on a free loopback port) and the stubs/caldav stand-in. */
class CalDavClientTest {
	/**
	 * The loopback address as text, used both for radicale's hosts setting and for every URL, so
	 * the client connects to the address the server binds.
	 */
	private static final String HOST = InetAddress.getLoopbackAddress().getHostAddress();
	private static Process radicale;
	private static Path storage;
	private static String base;

	@BeforeAll
	static void startRadicale() throws Exception {
		storage = Files.createTempDirectory("radicale");
		int port;
		// Binding port 0 lets the operating system pick a free port; the socket closes at the end
		// of the try so radicale can bind that port.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = socket.getLocalPort();
		}
		// The config turns off authentication, lets any authenticated user write, and keeps
		// storage under data, which props later reads directly.
		Path config = Files.writeString(storage.resolve("config"), "[server]\nhosts = " + HOST + ":" + port + "\n[auth]\ntype = none\n"
				+ "[rights]\ntype = authenticated\n[storage]\nfilesystem_folder = " + storage.resolve("data") + "\n");
		// Standard output and errors go to a log file, so the child process never blocks on a full
		// pipe.
		radicale = new ProcessBuilder("radicale", "--config", config.toString()).redirectErrorStream(true).redirectOutput(storage.resolve("log").toFile()).start();
		// Up to 100 tries 100 ms apart, about 10 seconds; the loop ends early when a connection
		// succeeds or the process exits.
		for (int i = 0; i < 100 && radicale.isAlive(); i++) {
			try (Socket socket = new Socket(HOST, port)) {
				break;
			} catch (IOException e) {
				Thread.sleep(100);
			}
		}
		// Every collection lives under the "test" user's path, matching User=test set in client.
		base = "http://" + HOST + ":" + port + "/test/";
	}

	@AfterAll
	static void stopRadicale() {
		radicale.destroy();
	}

	/** A client logged in as "test" whose events go to the list; an item reports "item" and its fields. */
	private static CalDavClient client(List<String> events) {
		// A one-element array lets the handler lambda reach the client, which is built after the
		// proxy and so cannot be captured directly.
		CalDavClient[] client = new CalDavClient[1];
		CalDavListener listener = (CalDavListener) Proxy.newProxyInstance(CalDavListener.class.getClassLoader(), new Class<?>[] { CalDavListener.class }, (proxy, method, args) -> {
			CalDavClient c = client[0];
			// onEventDetails is recorded as "item" followed by summary, description, RRULE and
			// alarm count read from the client at call time; any other callback becomes its name
			// plus its arguments, for example "onFreeBusy[BUSY,
			// 20261201T090000Z/20261201T100000Z]".
			events.add(method.getName().equals("onEventDetails")
					? "item " + c.getSummary() + "|" + c.getDescription() + "|" + c.getRecurrence().getRRule() + "|" + c.getAlarms().size()
					: method.getName() + Arrays.deepToString(args));
			return null;
		});
		client[0] = new CalDavClient(listener, new Object());
		client[0].config("User=test");
		return client[0];
	}

	private static void event(CalDavClient c, String uid, String summary, String start, String end) {
		// reset comes first so that a description, alarm or rule set for an earlier event does not
		// carry into this one; the query test expects "With alarm" to have an empty description
		// after q1 had one.
		c.reset();
		c.setUid(uid);
		c.setSummary(summary);
		// A fixed DTSTAMP keeps the generated iCalendar text the same on every run.
		c.setDtStamp("20261101T000000Z");
		c.setDtStart(start);
		c.setDtEnd(end);
	}

	private static String props(String collection) throws IOException {
		// Reads radicale's own property file for a collection, so the checks see what the server
		// stored rather than what the client reports.
		return Files.readString(storage.resolve("data/collection-root/test/" + collection + "/.Radicale.props"));
	}

	@Test
	void makesCalendarWithNameDescriptionAndTimeZone() throws Exception {
		CalDavClient c = client(new ArrayList<>());
		c.setDisplayName("Team");
		c.setDescription("Team & <work>");
		c.getTimeZone().setTzid("Europe/Berlin");
		c.getTimeZone().setStandard("TZOFFSETTO", "+0100");
		c.makeCalendar(base + "made/");
		String props = props("made");
		// The stored properties hold the description with its special characters, the quoted
		// display name, and the time zone as TZID text.
		assertTrue(props.contains("Team & <work>") && props.contains("\"Team\"") && props.contains("TZID:Europe/Berlin"), props);
		// A second makeCalendar on the same URL fails, and the server's 409 status comes back as
		// the exception code.
		assertEquals(409, assertThrows(ComponentException.class, () -> c.makeCalendar(base + "made/")).getCode());
	}

	@Test
	void putsThreeEventsAndQueriesThemByTimeRange() {
		List<String> events = new ArrayList<>();
		CalDavClient c = client(events);
		c.makeCalendar(base + "query/");
		event(c, "q1", "Plain, with; specials", "20261201T090000Z", "20261201T100000Z");
		// The description holds a newline and more than 150 characters, so its serialized form
		// shows the newline as the two characters \n and the assertion on FullRequest checks that
		// no line exceeds 75 characters.
		c.setDescription("line one\nline two " + "long ".repeat(30));
		c.putCalendar(base + "query/1.ics");
		// After a put the client holds the ETag the server returned; a length over 2 rules out an
		// empty quoted value.
		assertTrue(c.getEtag().length() > 2);
		String request = c.config("FullRequest");
		assertTrue(request.contains("DESCRIPTION:line one\\nline two long") && request.lines().allMatch(l -> l.length() <= 75), request);
		event(c, "q2", "With alarm", "20261201T110000Z", "20261201T120000Z");
		Alarm alarm = new Alarm("-PT15M", 2);
		alarm.setDescription("Soon");
		c.getAlarms().add(alarm);
		c.putCalendar(base + "query/2.ics");
		event(c, "q3", "Daily", "20261130T080000Z", "20261130T083000Z");
		c.getRecurrence().setRRule("FREQ=DAILY;COUNT=3");
		c.putCalendar(base + "query/3.ics");
		event(c, "q4", "Outside", "20261205T080000Z", "20261205T090000Z");
		c.putCalendar(base + "query/4.ics");

		// A one-day range that covers q1, q2 and one instance of the daily q3 (three occurrences
		// starting the day before) but not q4, so three items are expected.
		c.getReportFilter().setStartDate("20261201T000000Z");
		c.getReportFilter().setEndDate("20261202T000000Z");
		c.getReportFilter().setReturnCalendarData(true);
		events.clear();
		c.queryCalendar(base + "query/");
		// Only the item records are kept, and sorting them makes the check independent of the
		// order in which the server returns the events.
		events.removeIf(e -> !e.startsWith("item"));
		events.sort(null);
		assertEquals(List.of("item Daily||FREQ=DAILY;COUNT=3|0", "item Plain, with; specials|line one\nline two " + "long ".repeat(30) + "||0",
				"item With alarm|||1"), events);
		// The custom filter leaves only the event whose summary contains "alarm".
		c.getReportFilter().setCustomFilter("SUMMARY=alarm;DTEND");
		events.clear();
		c.queryCalendar(base + "query/");
		assertEquals(List.of("item With alarm|||1"), events.stream().filter(e -> e.startsWith("item")).collect(Collectors.toList()));
		// serialize writes each alarm property on its own CRLF-terminated line between
		// BEGIN:VALARM and END:VALARM.
		assertEquals("BEGIN:VALARM\r\nTRIGGER:-PT15M\r\nREPEAT:0\r\nACTION:DISPLAY\r\nDESCRIPTION:Soon\r\nEND:VALARM\r\n", ((Alarm) c.getAlarms().get(0)).serialize());
	}

	@Test
	void movesOneAndFetchesOneByUrl() {
		CalDavClient c = client(new ArrayList<>());
		c.makeCalendar(base + "move/");
		event(c, "m1", "Moved", "20261203T090000Z", "20261203T100000Z");
		c.putCalendar(base + "move/a.ics");
		// The destination is a bare name, and the event is then found at move/b.ics in the same
		// collection.
		c.moveCalendar(base + "move/a.ics", "b.ics");
		c.getCalendar(base + "move/b.ics");
		assertEquals("Moved", c.getSummary());
		assertEquals("20261203T090000Z", c.getDtStart());
		// After the move, the old URL answers 404, which becomes the exception code.
		assertEquals(404, assertThrows(ComponentException.class, () -> c.getCalendar(base + "move/a.ics")).getCode());
	}

	@Test
	void freeBusyForADayListsThatDaysEvents() throws Exception {
		CalDavStandIn standIn = new CalDavStandIn(0);
		try {
			List<String> events = new ArrayList<>();
			CalDavClient c = client(events);
			String calendar = "http://" + HOST + ":" + standIn.getPort() + "/cal/";
			event(c, "f1", "Morning", "20261201T090000Z", "20261201T100000Z");
			c.putCalendar(calendar + "1.ics");
			// f2 runs from 23:00 into the next day and is TENTATIVE, so the expected period ends
			// at the range end with type BUSY-TENTATIVE; f3 lies outside the range.
			event(c, "f2", "Maybe", "20261201T230000Z", "20261202T010000Z");
			c.setItemStatus("TENTATIVE");
			c.putCalendar(calendar + "2.ics");
			event(c, "f3", "Next day", "20261202T090000Z", "20261202T100000Z");
			c.putCalendar(calendar + "3.ics");
			c.getReportFilter().setStartDate("20261201T000000Z");
			c.getReportFilter().setEndDate("20261202T000000Z");
			events.clear();
			c.queryFreeBusy(calendar);
			// Two periods: f1 as BUSY, which is also reported through onFreeBusy, and f2 at index
			// 1.
			assertEquals(2, c.getFreeBusyPeriods().size());
			FreeBusyPeriod tentative = (FreeBusyPeriod) c.getFreeBusyPeriods().get(1);
			assertEquals("BUSY-TENTATIVE", tentative.getType());
			assertEquals("20261201T230000Z/20261202T000000Z", tentative.getValue());
			assertTrue(events.contains("onFreeBusy[BUSY, 20261201T090000Z/20261201T100000Z]"), events.toString());
		} finally {
			standIn.stop();
		}
	}

	@Test
	void optionsCopyAndRawDavCalls() throws Exception {
		List<String> events = new ArrayList<>();
		CalDavClient c = client(events);
		c.makeCalendar(base + "raw/");
		// propPatch takes a raw DAV propertyupdate body and no URL; the new display name lands in
		// the props of the collection made just before.
		c.propPatch("<?xml version=\"1.0\"?><D:propertyupdate xmlns:D=\"DAV:\"><D:set><D:prop><D:displayname>Renamed</D:displayname></D:prop></D:set></D:propertyupdate>");
		assertTrue(props("raw").contains("Renamed"));
		c.queryOptions(base + "raw/");
		// queryOptions reports each response header through onHeaderValue, and the DAV header must
		// list calendar-access.
		assertTrue(events.stream().anyMatch(e -> e.startsWith("onHeaderValue[dav, ") && e.contains("calendar-access")), events.toString());

		CalDavStandIn standIn = new CalDavStandIn(0);
		try {
			String calendar = "http://" + HOST + ":" + standIn.getPort() + "/cal/";
			event(c, "c1", "Copied", "20261201T090000Z", "20261201T100000Z");
			c.putCalendar(calendar + "1.ics");
			// The copy is read back from its new URL and has the source event's summary.
			c.copyCalendar(calendar + "1.ics", calendar + "copy.ics");
			c.getCalendar(calendar + "copy.ics");
			assertEquals("Copied", c.getSummary());
		} finally {
			standIn.stop();
		}
	}

	@Test
	void putToMissingCalendarFailsWithServerStatus() {
		CalDavClient c = client(new ArrayList<>());
		event(c, "x1", "Nowhere", "20261201T090000Z", "20261201T100000Z");
		// Putting into a collection that was never made fails with the server's 409, carried both
		// as the exception code and in its message.
		ComponentException e = assertThrows(ComponentException.class, () -> c.putCalendar(base + "missing/x.ics"));
		assertEquals(409, e.getCode());
		assertTrue(e.getMessage().contains("409"), e.getMessage());
	}

	/**
	 * iCalendar text from another producer, with escaped commas and semicolons, a quoted parameter
	 * value, an unknown X- property and an audio alarm with an attachment.
	 */
	private static final String IMPORTED = "BEGIN:VCALENDAR\nVERSION:2.0\nPRODID:-//Other//EN\nBEGIN:VTIMEZONE\nTZID:Europe/Berlin\n"
			+ "BEGIN:STANDARD\nDTSTART:19701025T030000\nTZOFFSETFROM:+0200\nTZOFFSETTO:+0100\nEND:STANDARD\nEND:VTIMEZONE\n"
			+ "BEGIN:VEVENT\nUID:i1\nDTSTAMP:20261101T000000Z\nDTSTART;TZID=Europe/Berlin:20261201T100000\nSUMMARY:Imported\n"
			+ "DESCRIPTION:a\\, b\\; c\nATTENDEE;CN=Jane Roe;SENT-BY=\"mailto:b@example.org\":mailto:jane@example.org\nX-KEEP:kept as is\n"
			+ "BEGIN:VALARM\nTRIGGER:-PT10M\nDURATION:PT5M\nREPEAT:2\nACTION:AUDIO\nATTACH;FMTTYPE=audio/basic:http://example.org/a.wav\nEND:VALARM\n"
			+ "END:VEVENT\nEND:VCALENDAR\n";

	@Test
	void importsAndExportsICalendarAndPutsImportedTextAsIs() {
		CalDavClient c = client(new ArrayList<>());
		c.makeCalendar(base + "import/");
		// Import unescapes the description, keeps DTSTART as local time without its TZID, reduces
		// the attendee to its value, and loads the VTIMEZONE's standard offset.
		c.importCalendar(IMPORTED);
		assertEquals("a, b; c", c.getDescription());
		assertEquals("20261201T100000", c.getDtStart());
		assertEquals("mailto:jane@example.org", c.getAttendee());
		assertEquals("+0100", c.getTimeZone().getStandard("TZOFFSETTO"));
		String exported = c.exportCalendar();
		// The export adds METHOD:REQUEST right after BEGIN:VCALENDAR and keeps the unknown X-KEEP
		// property.
		assertTrue(exported.startsWith("BEGIN:VCALENDAR\r\nMETHOD:REQUEST") && exported.contains("X-KEEP:kept as is"), exported);

		// The imported text is put as is, so X-KEEP also survives the round trip through the
		// server.
		c.putCalendar(base + "import/i1.ics");
		c.getCalendar(base + "import/i1.ics");
		assertTrue(c.exportCalendar().contains("X-KEEP:kept as is"));
	}

	@Test
	void alarmLoadsFromParsedItemAndSerializesBack() throws Exception {
		CalDavClient c = client(new ArrayList<>());
		c.importCalendar(IMPORTED);
		Alarm alarm = (Alarm) c.getAlarms().get(0);
		assertEquals("audio/basic", alarm.getFormatType());
		// The clone serializes every imported alarm property in the imported order, each ending in
		// CRLF.
		assertEquals("BEGIN:VALARM\r\nTRIGGER:-PT10M\r\nDURATION:PT5M\r\nREPEAT:2\r\nACTION:AUDIO\r\nATTACH;FMTTYPE=audio/basic:http://example.org/a.wav\r\nEND:VALARM\r\n",
				((Alarm) alarm.clone()).serialize());
	}

	@Test
	void queryOfAnyComponentRefusesTimeRange() {
		CalDavClient c = client(new ArrayList<>());
		c.getReportFilter().setEventType(4);
		c.getReportFilter().setStartDate("20261201T000000Z");
		// A start date combined with event type 4 is refused with code 704 before any request is
		// made, and an unknown config setting is refused with 202.
		assertEquals(704, assertThrows(ComponentException.class, () -> c.queryCalendar(base + "query/")).getCode());
		assertEquals(202, assertThrows(ComponentException.class, () -> c.config("NoSuchSetting")).getCode());
	}
}
