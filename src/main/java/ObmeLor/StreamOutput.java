package ObmeLor;

import java.io.OutputStream;

import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;

/** Zip output on a plain stream, which cannot seek back. */
class StreamOutput extends ZipArchiveOutputStream {
	/** @param encoding Charset of the entry names and comment; null keeps UTF-8. */
	StreamOutput(OutputStream out, String encoding) {
		super(out);
		if (encoding != null)
			setEncoding(encoding);
	}
}
