package ObmeLor;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * A file to attach: its name (a path), its MIME type ("" lets the name decide) and its content,
 * read from the stream when one is given and otherwise from the file the name points at.
 */
class FileEntry {
	private String name;
	private InputStream stream;
	private String type = "";
	private byte[] data;

	public FileEntry() {
		this("", (InputStream) null);
	}

	/** A text file: the text is the content, in UTF-8. */
	public FileEntry(String name, String text) {
		this(name, new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
		type = "text/plain; charset=UTF-8";
	}

	public FileEntry(String name, InputStream stream) {
		this.name = name;
		this.stream = stream;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) throws MailException {
		this.name = name;
		data = null;
	}

	public InputStream getStream() {
		return stream;
	}

	public void setStream(InputStream stream) throws MailException {
		this.stream = stream;
		data = null;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) throws MailException {
		this.type = type;
	}

	/** The content, read once and kept, so the message can be built again. */
	byte[] read() throws MailException {
		if (data == null)
			try {
				if (stream != null)
					data = stream.readAllBytes();
				else
					try (InputStream in = new FileInputStream(name)) {
						data = in.readAllBytes();
					}
			} catch (IOException e) {
				throw new MailException(e, 305, "Could not read file contents (" + name + ").");
			}
		return data;
	}

	/** Closes the stream given for this file. */
	void close() throws MailException {
		try {
			if (stream != null)
				stream.close();
		} catch (IOException e) {
			throw new MailException(e, 305, "Could not close file (" + name + ").");
		}
	}
}
