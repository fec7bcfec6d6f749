package ObmeLor;

import java.io.IOException;

/** What a writer of Zip archives offers: packets in, data streamed into the current packet, the archive finished. */
public interface ArchiveSink {
	void writeRecords(ArchivePacket[] q);

	void writeRecord(ArchivePacket q) throws IOException;

	void write(byte[] b, int offset, int len) throws IOException;

	void write(int b) throws IOException;

	void flush() throws IOException;

	void close() throws IOException;

	void commit() throws IOException;

	void finish() throws ArchiveException, IOException;

	void sync() throws IOException, ArchiveException;

	void setSyncEnabled(boolean b);

	void setLimit(long bytesWritten);

	void setBufferSize(int b);

	void setCompressed(boolean b);

	void writeComment(String comment);
}
