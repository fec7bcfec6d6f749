package ObmeLor;

/**
 * Growing text, as the iCalendar and XML builders write it (IcalBuffer is the same under Alarm's name).
 */
class TextBuffer {
	private final StringBuilder text = new StringBuilder();

	TextBuffer() {
	}

	void append(String s) {
		text.append(s);
	}

	void appendChar(char c) {
		text.append(c);
	}

	String getText() {
		return text.toString();
	}

	public String toString() {
		return getText();
	}

	// The names the OFX records use for the same text (set, text, value, matches…)

	void append(int n) {
		text.append(n);
	}

	int set(String s) {
		text.setLength(0);
		if (s != null)
			text.append(s);
		return 0;
	}

	int setText(String s) {
		return set(s);
	}

	String text() {
		return getText();
	}

	String value() {
		return getText();
	}

	String getValue() {
		return getText();
	}

	void clear() {
		text.setLength(0);
	}

	int length() {
		return text.length();
	}

	boolean matches(String s) {
		return getText().equals(s);
	}

	boolean matchesText(String s) {
		return matches(s);
	}

	boolean equalsText(String s) {
		return matches(s);
	}
}
