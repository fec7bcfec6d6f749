package ObmeLor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;

/**
 * Writes the Zip archive behind ArchiveWriter. The data of the current packet is buffered: it goes out as one
 * entry of known size when the packet ends, or is streamed once the buffer size is reached. With a size limit
 * nothing is streamed, since each entry's size must be known before it is written. Packets given to
 * writeRecords wait in a queue until commit, flush, writeRecord or finish.
 */
class ArchiveEngine {
	/** A SyncMarker: the Zip spanning signature, then the number of packets written so far, little-endian. */
	static final int SYNC_SIGNATURE = 0x08074b50;
	static final int SYNC_SIZE = 8;
	/** Fixed parts of a local header, a central directory entry and the end record. */
	private static final int LOCAL = 30, CENTRAL = 46, END = 22;

	/** Compression of the packets begun from now on. */
	final Compression compression = new Compression();
	private final ZipArchiveOutputStream out;
	private final ArrayDeque<ArchivePacket> queue = new ArrayDeque<>();
	private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
	private ZipArchiveEntry current;
	private boolean streaming;
	private boolean finished;
	private int bufferSize;
	private long limit;
	private boolean syncEnabled;
	private int packets;
	/** Bytes of the central directory entries still to be written. */
	private long directory;
	private String comment = "";

	ArchiveEngine(ZipArchiveOutputStream out, WriterOptions options, String comment) {
		if (options == null)
			options = new WriterOptions();
		this.out = out;
		compression.setEnabled(options.compressed);
		bufferSize = options.bufferSize;
		limit = options.limit;
		syncEnabled = options.syncEnabled;
		setComment(comment);
	}

	void setComment(String comment) {
		this.comment = comment == null ? "" : comment;
		out.setComment(this.comment);
	}

	void setSyncEnabled(boolean b) {
		syncEnabled = b;
	}

	void setLimit(long bytesWritten) {
		limit = bytesWritten;
	}

	void setBufferSize(int b) {
		bufferSize = b;
	}

	void writeRecords(ArchivePacket[] q) {
		queue.addAll(Arrays.asList(q));
	}

	/** Writes the queued packets, then begins this one; write calls add to it until it is ended. */
	void writeRecord(ArchivePacket q) throws IOException {
		while (!queue.isEmpty())
			commit();
		begin(q);
	}

	void write(byte[] b, int offset, int len) throws IOException {
		if (current == null)
			throw new ArchiveException(2, "No packet is open");
		pending.write(b, offset, len);
		if (pending.size() >= bufferSize && canStream())
			stream();
	}

	/** Ends the current packet and writes the next queued one. */
	void commit() throws IOException {
		end();
		ArchivePacket q = queue.poll();
		if (q != null) {
			begin(q);
			end();
		}
	}

	void flush() throws IOException {
		while (!queue.isEmpty())
			commit();
		if (current != null && canStream())
			stream();
		out.flush();
	}

	void close() throws IOException {
		end();
		out.flush();
	}

	/** Writes what is queued and the central directory. Nothing is done when the archive is already complete. */
	void finish() throws IOException {
		if (finished)
			return;
		while (!queue.isEmpty())
			commit();
		end();
		complete();
	}

	/** Ends the current packet and, if markers are enabled, writes a SyncMarker. */
	void sync() throws IOException {
		end();
		if (finished)
			throw new ArchiveException(1, "The archive is finished");
		if (!syncEnabled)
			return;
		if (!fits(SYNC_SIZE))
			overLimit();
		out.writePreamble(ByteBuffer.allocate(SYNC_SIZE).order(ByteOrder.LITTLE_ENDIAN).putInt(SYNC_SIGNATURE)
				.putInt(packets).array());
	}

	private void begin(ArchivePacket q) throws IOException {
		end();
		if (finished)
			throw new ArchiveException(1, "The archive is finished");
		current = new ZipArchiveEntry(q.name);
		current.setMethod(compression.method());
		if (q.data != null)
			write(q.data, 0, q.data.length);
	}

	private boolean canStream() {
		return limit <= 0 && (out.isSeekable() || current.getMethod() == ZipEntry.DEFLATED);
	}

	private void stream() throws IOException {
		if (!streaming)
			out.putArchiveEntry(current);
		streaming = true;
		pending.writeTo(out);
		pending.reset();
	}

	/** Ends the current packet: its entry is written whole, or the streamed one is closed. */
	private void end() throws IOException {
		ZipArchiveEntry e = current;
		if (e == null)
			return;
		current = null;
		int name = length(e.getName());
		if (streaming) {
			pending.writeTo(out);
			out.closeArchiveEntry();
			streaming = false;
		} else {
			byte[] data = pending.toByteArray(), stored = data;
			if (e.getMethod() == ZipEntry.DEFLATED)
				stored = deflate(data);
			CRC32 crc = new CRC32();
			crc.update(data);
			e.setCrc(crc.getValue());
			e.setSize(data.length);
			e.setCompressedSize(stored.length);
			if (!fits(LOCAL + name + stored.length + CENTRAL + name))
				overLimit();
			out.addRawArchiveEntry(e, new ByteArrayInputStream(stored));
		}
		pending.reset();
		directory += CENTRAL + name;
		packets++;
	}

	/** Whether the archive, completed after `bytes` more bytes and one more directory entry, keeps to the limit. */
	private boolean fits(long bytes) {
		return limit <= 0 || out.getBytesWritten() + bytes + directory + END + length(comment) <= limit;
	}

	private void overLimit() throws IOException {
		complete();
		throw new ArchiveException(3, "Size limit of " + limit + " bytes reached; the archive is complete");
	}

	private void complete() throws IOException {
		finished = true;
		out.finish();
		out.flush();
	}

	private int length(String s) {
		return s.getBytes(Charset.forName(out.getEncoding())).length;
	}

	private static byte[] deflate(byte[] data) throws IOException {
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
		try (DeflaterOutputStream d = new DeflaterOutputStream(z, deflater)) {
			d.write(data);
		} finally {
			deflater.end();
		}
		return z.toByteArray();
	}

	/** Deflate (enabled) or store (disabled). */
	static class Compression {
		private boolean enabled;

		void setEnabled(boolean b) {
			enabled = b;
		}

		int method() {
			return enabled ? ZipEntry.DEFLATED : ZipEntry.STORED;
		}
	}
}
