/*
 * Tests shared session behaviour through a minimal subclass. It covers configuration by name=value
 * strings and by name lookup, keeping and rethrowing a pending error, status reporting, and
 * parsing a leading integer.
 */
package ObmeLor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class AbstractSessionTest {
	static class Session extends AbstractSession {
		String status;

		Session() {
			super(new Object());
		}

		void call() {
			throwPendingErrors();
		}

		@Override
		public void onStatus(int code, String message) {
			status = code + " " + message;
		}
	}

	@Test
	void configuresKeepsFirstErrorAndReportsIt() {
		Session s = new Session();
		s.configure("charset=UTF-8");
		s.configure("CryptoProvider=SUN");
		// The value was set as charset but is read back as encoding, so the test expects both
		// names to reach the same setting.
		assertEquals("UTF-8", s.configure("encoding"));
		assertEquals("SUN", s.configure("CryptoProvider"));
		s.configure("CryptoProvider=");
		// An unknown name is expected to throw PkiException with code 202 rather than being
		// ignored.
		assertEquals(202, assertThrows(PkiException.class, () -> s.configure("NoSuchName=1")).getCode());

		PkiException first = new PkiException(301, "first");
		s.setError(first);
		s.setError(new PkiException(302, "second"));
		// Of the two errors set, only the first is thrown.
		assertSame(first, assertThrows(PkiException.class, s::call));
		// This second call throws nothing, so throwing the pending error also clears it.
		s.call();
		s.reportError(first);
		assertEquals("301 first", s.status);
	}

	@Test
	void parseLeadingIntKeepsTheSign() {
		Session s = new Session();
		assertEquals(-12, s.parseLeadingInt("-12abc"));
		assertEquals(12, s.parseLeadingInt("+12"));
	}
}
