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
}
