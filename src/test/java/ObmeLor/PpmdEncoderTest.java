package ObmeLor;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Random;

import org.junit.jupiter.api.Test;

class PpmdEncoderTest {
	/** Encodes the input in pieces of `piece` bytes, the last piece through the flush step. */
	static byte[] encode(PpmdEncoder e, byte[] in, int piece) throws EncodeException {
		int off = 0;
		while (in.length - off > piece)
			off += e.encode(in, off, piece);
		e.finish();
		assertEquals(in.length - off, e.encode(in, off, in.length - off));
		assertEquals(0, e.encode(in, 0, 1));
		assertEquals(in.length, e.totalBytes);
		return e.output.toByteArray();
	}

	@Test
	void repetitiveTextBecomesMuchShorter() throws Exception {
		byte[] text = "The quick brown fox jumps over the lazy dog. ".repeat(500).getBytes();
		byte[] out = encode(new PpmdEncoder(6, 16), text, 1000);
		// header: order-1 in the low 4 bits, memory-1 above, low byte first
		assertEquals(0xF5, out[0] & 0xFF);
		assertEquals(0x00, out[1]);
		assertTrue(out.length < text.length / 20, "encoded to " + out.length);
	}

	@Test
	void everyInputByteIsCodedUpToTheFlush() throws Exception {
		// Random bytes do not compress: an output much shorter than the input would mean input left uncoded.
		byte[] noise = new byte[3000];
		new Random(7).nextBytes(noise);
		assertTrue(encode(new PpmdEncoder(4, 1), noise, 1000).length > 2900);
		byte[] flushOnly = encode(new PpmdEncoder(4, 1), noise, 5000);
		assertTrue(flushOnly.length > 2900, "flush before any encode: " + flushOnly.length);
	}
}
