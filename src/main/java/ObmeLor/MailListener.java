package ObmeLor;

/** Receives the events a MailMessage reports while its session works. */
public interface MailListener {
	void onLine(int number, String text);

	void onEvent(String name, int id, String param);

	void onWarning(int code, String text);

	/** The number of parts the message being built has. */
	void onCount(int total);

	/** A failure, with its MailException code, just before it is thrown. */
	void onError(int code, String text);

	/** One header written to the message: its name and value. */
	void onPair(String label, String value);

	void onFlags(String source, boolean[] flags);

	/** One part of the message being built: alias, name, group, role, kind and whether it is inline. */
	void onRecord(String alias, String name, String group, String role, String kind, boolean inline);

	void onBlock(byte[] data, String alias, String name, String group, boolean[] flags);

	void onText(String text);

	void onIndex(int total);

	void onAction(String keyword, int code, String text);

	/** The encoded body of part idx, written at offset of the raw message. */
	void onChunk(int idx, long offset, int length, byte[] data);

	void onMark(int total);
}
