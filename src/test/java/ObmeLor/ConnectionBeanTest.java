/*
 * Checks that ConnectionBean reports each setter, open, flush, commit and close to its
 * ConnectionListener as status events and each piece of text as a message event, and that a
 * refused value reaches the listener through onError and is also thrown as a WrappedException. The
 * listener flattens every callback into a string in events, so each test compares the whole
 * ordered list.
 */
package ObmeLor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConnectionBeanTest {
	/**
	 * JUnit makes a new instance for each test, so every test starts with an empty list.
	 */
	final List<String> events = new ArrayList<>();

	final ConnectionListener listener = new ConnectionListener() {
		public void onMessage(String containerId, int layoutOp, String message) {
			events.add("message " + containerId + " " + layoutOp + " " + message);
		}

		public void onStatus(int id, String message) {
			events.add("status " + id + " " + message);
		}

		public void onError(int id, String message) {
			events.add("error " + id + " " + message);
		}
	};

	@Test
	void reportsEachStepOfAnOpenedBean(@TempDir Path dir) throws Exception {
		Files.writeString(dir.resolve("project.properties"), "greeting=hello\n");
		ConnectionBean bean = new ConnectionBean(listener);
		bean.setDir(dir.toString());
		bean.setPath("project.properties");
		// open runs after dir and path are set; the expected list shows "Opened" reported right
		// after them.
		bean.open();
		bean.setName("pane");
		bean.setIndex(2);
		// Each setText is reported as a status and as a message to container "pane" at index 2;
		// the expected list shows commit also flushing, so "Flushed" precedes "Committed".
		bean.setText("abc");
		bean.flush();
		bean.setText("d");
		bean.commit();
		// resolve reads a key from the properties file that open loaded.
		assertEquals("hello", bean.resolve("greeting"));
		bean.close();
		assertFalse(bean.isOpen());
		assertEquals(List.of("status 0 dir=" + dir, "status 0 path=project.properties", "status 0 Opened",
				"status 0 name=pane", "status 0 index=2", "status 0 text=abc", "message pane 2 abc", "status 0 Flushed",
				"status 0 text=d", "message pane 2 d", "status 0 Flushed", "status 0 Committed", "status 0 Closed"), events);
	}

	@Test
	void refusedValueComesBackAsItsError() {
		ConnectionBean bean = new ConnectionBean(listener);
		// "html" is refused with ERROR_INVALID_VALUE; the listener receives the same message with
		// id 508, and the mode stays "text".
		WrappedException e = assertThrows(WrappedException.class, () -> bean.setMode("html"));
		assertEquals(AbstractSession.ERROR_INVALID_VALUE, e.getCode());
		assertEquals(List.of("error 508 " + e.getMessage()), events);
		assertEquals("text", bean.getMode());
		// flush on a bean that was never opened fails with ERROR_CLOSED.
		assertEquals(AbstractSession.ERROR_CLOSED, assertThrows(WrappedException.class, bean::flush).getCode());
	}
}
