package ofxcore;

import java.util.Hashtable;

/** Parses a connection string of Name=Value pairs separated by ';'. A value may be quoted with ' or " to hold ';' or '='. */
public class ConnectionStringParser {

	/** The pairs of s, names as written; an empty string gives an empty table. */
	public static Hashtable<String, String> parse(String s) {
		Hashtable<String, String> pairs = new Hashtable<String, String>();
		int i = 0;
		while (i < s.length()) {
			int eq = s.indexOf('=', i);
			int semi = s.indexOf(';', i);
			if (eq < 0 || (semi >= 0 && semi < eq)) {
				String rest = (semi < 0 ? s.substring(i) : s.substring(i, semi)).trim();
				if (!rest.isEmpty())
					throw new IllegalArgumentException("Invalid connection string: '" + rest + "' has no '=' and value");
				i = semi < 0 ? s.length() : semi + 1;
				continue;
			}
			String name = s.substring(i, eq).trim();
			int v = eq + 1;
			while (v < s.length() && s.charAt(v) == ' ')
				v++;
			String value;
			if (v < s.length() && (s.charAt(v) == '\'' || s.charAt(v) == '"')) {
				int close = s.indexOf(s.charAt(v), v + 1);
				if (close < 0)
					throw new IllegalArgumentException("Invalid connection string: the value of " + name + " has no closing quote");
				value = s.substring(v + 1, close);
				semi = s.indexOf(';', close);
			} else {
				value = semi < 0 ? s.substring(v) : s.substring(v, semi);
			}
			if (name.isEmpty())
				throw new IllegalArgumentException("Invalid connection string: a value has no name");
			pairs.put(name, value.trim());
			i = semi < 0 ? s.length() : semi + 1;
		}
		return pairs;
	}
}
