package ObmeLor;

import java.io.IOException;

/** A command of the text protocol: its text form and the command expected in response. */
abstract class Command {
	public abstract String toCommandText();

	protected abstract Command createResponse();

	/** Reads the fields common to every command; there are none, so the text must end here. */
	protected void readFrom(CommandReader reader) throws IOException {
		if (!reader.atEnd())
			throw new IOException("Unexpected text after the fields of " + getClass().getSimpleName() + ".");
	}
}
