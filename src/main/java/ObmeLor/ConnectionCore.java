package ObmeLor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The Client component. It keeps and checks its properties and its buffer, and reports each change
 * and each step as an event to the ConnectionApi that created it and to its own listener; changes
 * made while initializing is true are kept without a report. open reads the Connection project at
 * path (a file of name=value variables; a relative path lies in dir), which resolve then reads.
 * flush sends the buffered text as one message (container: the name, layout: the index) and empties
 * the buffer. A value or step the component refuses is reported as an error and thrown.
 */
class ConnectionCore extends AbstractSession {
	public boolean initializing = false;

	private final ConnectionApi events;
	private ConnectionListener listener = new DefaultListener();
	private final Buffer buffer = new Buffer();
	private final Properties variables = new Properties();
	private String name = "", title = "", tag = "", path = "", dir = "", locale = "";
	private int limit = 0, index = 0;
	private boolean enabled = true, guiAvailable = false, open = false, ready = false;

	public ConnectionCore(ConnectionApi events, Object syncLock) {
		super(syncLock);
		this.events = events;
	}

	/** Status events go to the creator and the listener; reportError arrives here too. */
	@Override
	public void onStatus(int status, String message) {
		events.fireStatus(status, message);
		listener.onStatus(status, message);
	}

	private void changed(String property, Object value) {
		if (!initializing)
			onStatus(SUCCESS, property + "=" + value);
	}

	private AsnParseException refuse(int code, String message) {
		events.fireError(code, message);
		listener.onError(code, message);
		return new AsnParseException(code, message);
	}

	private void requireOpen() throws AsnParseException {
		if (!open)
			throw refuse(ERROR_CLOSED, "The component is not open.");
	}

	public void setListener(ConnectionListener value) throws AsnParseException {
		listener = value != null ? value : new DefaultListener();
	}

	public void setGuiAvailable(boolean value) throws AsnParseException {
		guiAvailable = value;
		changed("guiAvailable", value);
	}

	public String getName() {
		return name;
	}

	public void setName(String value) throws AsnParseException {
		name = value;
		changed("name", value);
	}

	public void setTitle(String value) throws AsnParseException {
		title = value;
		changed("title", value);
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String value) throws AsnParseException {
		tag = value;
		changed("tag", value);
	}

	public String getPath() {
		return path;
	}

	public void setPath(String value) throws AsnParseException {
		path = value;
		changed("path", value);
	}

	public String getDir() {
		return dir;
	}

	public void setDir(String value) throws AsnParseException {
		dir = value;
		changed("dir", value);
	}

	public String getLocale() {
		return locale;
	}

	public void setLocale(String value) throws AsnParseException {
		locale = value;
		changed("locale", value);
	}

	/** The time limit in seconds. */
	public int getLimit() {
		return limit;
	}

	public void setLimit(int value) throws AsnParseException {
		if (value < 0)
			throw refuse(ERROR_INVALID_VALUE, "Invalid limit " + value + ".");
		limit = value;
		changed("limit", value);
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int value) throws AsnParseException {
		index = value;
		changed("index", value);
	}

	public void setEnabled(boolean value) throws AsnParseException {
		enabled = value;
		changed("enabled", value);
	}

	/** The name of the user the component runs for. */
	public String getOwner() {
		return System.getProperty("user.name");
	}

	public boolean isOpen() {
		return open;
	}

	/** Open and started. */
	public boolean isReady() {
		return ready;
	}

	public Buffer getBuffer() {
		return buffer;
	}

	public String resolve(String variableName) throws AsnParseException {
		requireOpen();
		String value = variables.getProperty(variableName);
		if (value == null)
			throw refuse(ERROR_MISSING_VALUE, "Unknown variable \"" + variableName + "\".");
		return value;
	}

	public void open() throws AsnParseException {
		if (!enabled)
			throw refuse(ERROR_PERMISSION, "The component is disabled.");
		variables.clear();
		if (path.length() > 0) {
			File file = new File(path);
			if (!file.isAbsolute() && dir.length() > 0)
				file = new File(dir, path);
			try (InputStream in = new FileInputStream(file)) {
				variables.load(in);
			} catch (IOException e) {
				throw refuse(ERROR_IO, "Cannot read the project \"" + file + "\": " + e.getMessage());
			}
		}
		open = true;
		onStatus(SUCCESS, "Opened");
	}

	public void close() throws AsnParseException {
		open = false;
		ready = false;
		variables.clear();
		onStatus(SUCCESS, "Closed");
	}

	public void flush() throws AsnParseException {
		requireOpen();
		if (buffer.text.length() > 0) {
			events.fireMessage(name, index, buffer.text);
			listener.onMessage(name, index, buffer.text);
		}
		buffer.text = "";
		buffer.count = 0;
		onStatus(SUCCESS, "Flushed");
	}

	/** Flushes what is buffered, then reports the commit. */
	public void commit() throws AsnParseException {
		flush();
		onStatus(SUCCESS, "Committed");
	}

	public void start() throws AsnParseException {
		requireOpen();
		ready = true;
		onStatus(SUCCESS, "Started");
	}

	public void stop() throws AsnParseException {
		ready = false;
		onStatus(SUCCESS, "Stopped");
	}

	/** The internal buffer: text of at most size characters, its mode, element count and xml style. */
	class Buffer {
		private int size = BUFFER_SIZE, count = 0;
		private String text = "", mode = "text", style = "";

		public int getSize() {
			return size;
		}

		public void setSize(int value) throws AsnParseException {
			if (value < text.length())
				throw refuse(value < 0 ? ERROR_INVALID_VALUE : ERROR_LIMIT, "Invalid size " + value + " for a text of " + text.length() + ".");
			size = value;
			changed("size", value);
		}

		public String getText() {
			return text;
		}

		public void setText(String value) throws AsnParseException {
			if (value.length() > size)
				throw refuse(ERROR_LIMIT, "The text exceeds the buffer size " + size + ".");
			text = value;
			changed("text", value);
		}

		public String getMode() {
			return mode;
		}

		public void setMode(String value) throws AsnParseException {
			if (!"bytes".equals(value) && !"text".equals(value) && !"xml".equals(value))
				throw refuse(ERROR_INVALID_VALUE, "Invalid mode \"" + value + "\"; expected bytes, text or xml.");
			mode = value;
			changed("mode", value);
		}

		public int getCount() {
			return count;
		}

		public void setCount(int value) throws AsnParseException {
			if (value < 0)
				throw refuse(ERROR_INVALID_VALUE, "Invalid count " + value + ".");
			count = value;
			changed("count", value);
		}

		public String getStyle() {
			return style;
		}

		public void setStyle(String value) throws AsnParseException {
			style = value;
			changed("style", value);
		}
	}
}
