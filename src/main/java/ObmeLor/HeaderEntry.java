package ObmeLor;

/**
 * A message header given as text: the text is RFC 2047 encoded when it is not ASCII, and the
 * comment, when set, follows it in parentheses.
 */
class HeaderEntry {
	private final String name;
	private String text;
	private String comment = "";

	public HeaderEntry() {
		this("", "");
	}

	public HeaderEntry(String name, String text) {
		this.name = name;
		this.text = text;
	}

	public String getName() {
		return name;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) throws MailException {
		this.text = text;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) throws MailException {
		this.comment = comment;
	}

	/** The header value as the message carries it. */
	public String getValue() {
		String value = MailSession.encodeWord(text);
		return comment == null || comment.isEmpty() ? value : value + " (" + MailSession.encodeWord(comment) + ")";
	}

	/** The header line as the message carries it. */
	public String getLabel() {
		return name + ": " + getValue();
	}

	/** Whether the text had to be encoded. */
	public boolean isFlagged() {
		return !MailSession.isAscii(text);
	}
}
