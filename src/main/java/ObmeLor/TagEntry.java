package ObmeLor;

/** One config entry: "Name" asks for a value, "Name=value" sets one. */
class TagEntry {
	private final String name;
	private final String value;

	public TagEntry(String text) {
		int eq = text.indexOf('=');
		name = (eq < 0 ? text : text.substring(0, eq)).trim();
		value = eq < 0 ? null : text.substring(eq + 1).trim();
	}

	public String getName() {
		return name;
	}

	public boolean hasName(String other) {
		return name.equalsIgnoreCase(other);
	}

	public boolean isQuery() {
		return value == null;
	}

	public String getValue() {
		return value;
	}

	public String getStringValue() {
		return value;
	}

	/** "true" or "1" (as AbstractSession.boolToString writes it) is true; anything else is false. */
	public boolean getBooleanValue() {
		return "1".equals(value) || "true".equalsIgnoreCase(value);
	}

	public int getIntValue() {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			throw new PkiException(AbstractSession.ERROR_INVALID_VALUE, "Invalid integer value \"" + value + "\" for " + name + ".");
		}
	}
}
