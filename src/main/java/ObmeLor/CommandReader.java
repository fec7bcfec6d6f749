package ObmeLor;

import java.io.IOException;

/**
 * Reads the fields of one command's text. A string is written in single quotes, with a quote
 * inside doubled ('it''s'); NULL stands for a null string.
 */
class CommandReader {
	private final String text;
	private int pos = 0;

	public CommandReader(String text) {
		this.text = text;
	}

	public static String quote(ValueExpr v) {
		return v.value == null ? "NULL" : "'" + v.value.replace("'", "''") + "'";
	}

	private void skipSpaces() {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
			pos++;
	}

	/** True when no field is left. */
	public boolean atEnd() {
		skipSpaces();
		return pos == text.length();
	}

	public String readString() throws IOException {
		skipSpaces();
		if (text.startsWith("NULL", pos)) {
			pos += 4;
			return null;
		}
		if (pos == text.length() || text.charAt(pos) != '\'')
			throw new IOException("A quoted string is expected at " + pos + " in: " + text);
		StringBuilder sb = new StringBuilder();
		for (pos++; pos < text.length(); pos++) {
			char c = text.charAt(pos);
			if (c == '\'') {
				if (pos + 1 < text.length() && text.charAt(pos + 1) == '\'')
					pos++;
				else {
					pos++;
					return sb.toString();
				}
			}
			sb.append(c);
		}
		throw new IOException("Unterminated string in: " + text);
	}
}
