/*
 * Tests the archive writer against two independent readers, the unzip command and ZipFile. The
 * cases are a random-access file, a plain stream, a file longer than the archive, and a size
 * limit. Each test builds the expected entry names and contents, writes them, then lets
 * assertArchive check both readers.
 */
package ObmeLor;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ArchiveWriterTest {
	@TempDir
	Path dir;

	/**
	 * Seeded, so the same n and seed always give the same bytes. This lets the limit test rebuild
	 * the expected contents after writing.
	 */
	static byte[] random(int n, long seed) {
		byte[] b = new byte[n];
		new Random(seed).nextBytes(b);
		return b;
	}

	/** unzip -t accepts the archive, and ZipFile reads back exactly these entries. */
	static void assertArchive(File f, String[] names, byte[][] data) throws Exception {
		// Needs an unzip program on the path. Its combined output becomes the failure message if
		// it exits with a non-zero code.
		Process p = new ProcessBuilder("unzip", "-t", f.getPath()).redirectErrorStream(true).start();
		String log = new String(p.getInputStream().readAllBytes());
		assertEquals(0, p.waitFor(), log);
		try (ZipFile zip = new ZipFile(f)) {
			List<? extends ZipEntry> entries = Collections.list(zip.entries());
			assertEquals(names.length, entries.size());
			// Entries are compared in the order ZipFile lists them, so the write order is part of
			// what is checked.
			for (int i = 0; i < names.length; i++) {
				assertEquals(names[i], entries.get(i).getName());
				assertArrayEquals(data[i], zip.getInputStream(entries.get(i)).readAllBytes());
			}
		}
	}

	@Test
	void writesThreePacketsToFileAndStream() throws Exception {
		byte[] text = "a packet streamed through write calls\n".repeat(50).getBytes();
		byte[] big = random(1 << 20, 1);
		byte[][] data = { {}, big, text };
		String[] names = { "empty", "big.bin", "dir/text.txt" };

		File f = dir.resolve("file.zip").toFile();
		try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
			ArchiveWriter w = new ArchiveWriter(raf, null, "made by the test");
			// The first two packets go in one writeRecords call. The third is opened empty and
			// then fed through all three write overloads: 10 bytes, then one byte, then the rest.
			w.writeRecords(new ArchivePacket[] { new ArchivePacket("empty", new byte[0]), new ArchivePacket("big.bin", big) });
			w.flush();
			w.sync();
			w.writeRecord(new ArchivePacket("dir/text.txt"));
			w.write(text, 0, 10);
			w.write(text[10]);
			w.write(text, 11, text.length - 11);
			w.close();
			w.sync();
			w.finish();
		}
		assertArchive(f, names, data);

		// On a plain stream, stored entries need their size before the data: the packets are buffered whole.
		File s = dir.resolve("stream.zip").toFile();
		try (OutputStream os = new FileOutputStream(s)) {
			ArchiveWriter w = new ArchiveWriter(os, null, null);
			w.setCompressed(false);
			w.setBufferSize(4096);
			for (int i = 0; i < 3; i++)
				w.writeRecord(new ArchivePacket(names[i], data[i]));
			w.finish();
		}
		assertArchive(s, names, data);
	}

	@Test
	void archiveOverALongerFileEndsWhereTheArchiveEnds() throws Exception {
		File f = dir.resolve("old.zip").toFile();
		byte[] data = random(1000, 2);
		try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
			// The file first holds 100000 random bytes, far more than the archive. The readers
			// then prove the archive still ends where they expect.
			raf.write(random(100_000, 1));
			raf.seek(0);
			ArchiveWriter w = new ArchiveWriter(raf, null, "");
			w.writeRecord(new ArchivePacket("p", data));
			w.finish();
		}
		assertArchive(f, new String[] { "p" }, new byte[][] { data });
	}

	@Test
	void sizeLimitCompletesTheArchiveWithinTheLimit() throws Exception {
		File f = dir.resolve("limit.zip").toFile();
		// Ten random 1000-byte packets hardly compress. With a limit of 5300, four packets fit,
		// and a later write fails with code 3. After that, writes keep failing, yet finish must
		// still leave a readable archive.
		long limit = 5300;
		int written = 0;
		try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
			ArchiveWriter w = new ArchiveWriter(raf, null, "limited");
			w.setLimit(limit);
			ArchiveException e = assertThrows(ArchiveException.class, () -> {
				for (int i = 0; i < 10; i++) {
					w.writeRecord(new ArchivePacket("p" + i, random(1000, i)));
					w.close();
				}
			});
			assertEquals(3, e.getCode());
			assertThrows(ArchiveException.class, () -> w.writeRecord(new ArchivePacket("late")));
			w.finish();
		}
		String[] names = { "p0", "p1", "p2", "p3" };
		// The file must be no longer than the limit and within 1100 bytes of it, about one
		// packet's size. This shows the writer neither overruns the limit nor stops early.
		assertTrue(f.length() <= limit && f.length() > limit - 1100, "length " + f.length());
		assertArchive(f, names, new byte[][] { random(1000, 0), random(1000, 1), random(1000, 2), random(1000, 3) });
	}
}
