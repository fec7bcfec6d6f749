package ObmeLor;

import java.util.ArrayList;
import java.util.Hashtable;

/** Static helpers over tables and monitors. */
class OidTableUtil {
	static void put(Hashtable table, Object key, Object value) {
		table.put(key, value);
	}

	static Object get(Hashtable table, Object key) {
		return table.get(key);
	}

	/** The keys as they are now, so the table may change during the walk. */
	static StringIterator keys(Hashtable table) {
		return new StringIterator(new ArrayList(table.keySet()).iterator());
	}

	/** Waits on monitor (whose lock the caller holds) for at most ms milliseconds; an interrupt ends the wait early. */
	static void waitOn(Object monitor, long ms) {
		try {
			monitor.wait(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Wakes every thread waiting on monitor, whose lock the caller holds. */
	static void notifyOn(Object monitor) {
		monitor.notifyAll();
	}
}
