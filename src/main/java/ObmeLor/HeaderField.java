/*
 * Holds one extra header's name and value as plain strings; the setters store what they are given
 * unchanged and never throw, though they declare MailException.
 */
package ObmeLor;

/** An extra message header, written as it is given. */
class HeaderField {
	private String name;
	private String value;

	public HeaderField() {
		this("", "");
	}

	public HeaderField(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) throws MailException {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) throws MailException {
		this.value = value;
	}
}
