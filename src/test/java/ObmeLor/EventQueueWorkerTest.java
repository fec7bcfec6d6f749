/*
 * Runs an event worker over a queue holding a 'log' event and a 'fail' event for a Log script with
 * one method, and records what each handler receives. The queue subclass gives a recording handler
 * to any event added without one. That is how the log event the worker queues for the failing call
 * is captured, and that handler also sets the worker's stop flag so run() returns.
 */
package ObmeLor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EventQueueWorkerTest {
	@Test
	void runsEventsWithTheirDataAndLogsAFailureThroughTheLogScript(@TempDir Path dir) throws Exception {
		RssConnection conn = EnumScriptTest.connect(dir, "Log.rsd", "<rsb:script xmlns:rsb='http://www.belvomex.com/ns/rsbscript/2'>"
			+ "<rsb:info title='Log'/><rsb:script method='log'><rsb:push item='_input'/></rsb:script></rsb:script>");
		List<String> got = new ArrayList<>();
		// A one-element array lets the queue's handler, built before the worker exists, still
		// reach it.
		EventQueueWorker[] worker = new EventQueueWorker[1];
		// The worker queues its log event without a handler: here it gets one that records what the log script pushed.
		Vector<Object> queue = new Vector<>() {
			@Override
			public synchronized boolean add(Object o) {
				QueuedEvent e = (QueuedEvent) o;
				// Events that already have a handler pass through; a handler-less one is rebuilt
				// with the same source, name and data.
				return super.add(e.handler != null ? e : new QueuedEvent(e.sourceName, e.eventName, e.data, rows -> {
					got.add(((PropertyBag) rows.get(0)).getAttr("message"));
					worker[0].stopped = true;
				}));
			}
		};
		PropertyBag data = new PropertyBag();
		data.setAttr("message", "hello");
		queue.add(new QueuedEvent("Log", "log", data, rows -> got.add(((PropertyBag) rows.get(0)).getAttr("message"))));
		// Null data and a method the script does not define; its own handler is expected to be
		// called with null rows, which print as "null".
		queue.add(new QueuedEvent("Log", "fail", null, rows -> got.add(String.valueOf(rows))));
		worker[0] = new EventQueueWorker(conn, queue, "Log");
		// run() executes on the test thread, so all three handler results are in got before the
		// assertion.
		worker[0].run();
		assertEquals(List.of("hello", "null", "Exception caused when trying to execute the event fail.\n"
			+ "RSBException: Log.rsd has no rsb:script method=\"fail\"."), got);
	}
}
