package ObmeLor;

import java.util.Vector;

/** Splits "Name: value" or iCalendar content lines into HeaderLines and finds one by name. */
class HeaderUtil {
	private HeaderUtil() {
	}

	/**
	 * Adds one HeaderLine per CRLF line of text to out. A line that starts with a space or tab
	 * continues the one before and stays in its value with the CRLF. The name is everything before
	 * the first ':' outside double quotes, so it keeps any ";" parameters.
	 */
	static void parseLines(Vector out, String text) {
		String[] lines = text.split("\r\n");
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i];
			while (i + 1 < lines.length && lines[i + 1].length() > 0 && (lines[i + 1].charAt(0) == ' ' || lines[i + 1].charAt(0) == '\t'))
				line = line + "\r\n" + lines[++i];
			if (line.length() == 0)
				continue;
			int colon = 0;
			boolean quoted = false;
			while (colon < line.length() && (quoted || line.charAt(colon) != ':')) {
				if (line.charAt(colon) == '"')
					quoted = !quoted;
				colon++;
			}
			String value = colon < line.length() ? line.substring(colon + 1) : "";
			out.addElement(new HeaderLine(line.substring(0, colon), value));
		}
	}

	/** The first line whose name matches without regard to case, or null. */
	static HeaderLine findHeader(Vector lines, String name) {
		for (int i = 0; i < lines.size(); i++) {
			HeaderLine line = (HeaderLine) lines.elementAt(i);
			if (line.nameIs(name))
				return line;
		}
		return null;
	}
}
