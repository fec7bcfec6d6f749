package ObmeLor;

import java.util.Iterator;

/** Walks the keys of a table. */
class StringIterator {
	private final Iterator keys;

	StringIterator(Iterator keys) {
		this.keys = keys;
	}

	public boolean hasNext() {
		return keys.hasNext();
	}

	public Object next() {
		return keys.next();
	}
}
