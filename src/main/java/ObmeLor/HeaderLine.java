package ObmeLor;

/** A header or iCalendar content line: the name (with any ";" parameters) and the value. */
class HeaderLine extends HeaderField {
	HeaderLine(String name, String value) {
		super(name, value);
	}

	boolean nameIs(String name) {
		return getName().equalsIgnoreCase(name);
	}
}
