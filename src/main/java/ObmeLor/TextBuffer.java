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
}
