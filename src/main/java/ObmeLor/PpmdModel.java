package ObmeLor;

import java.util.Arrays;

/**
 * PPM model ("prediction by partial matching") of order `order` in `memorySize` MB, with a range coder.
 * Each byte is coded in the longest context of the last `order` bytes that has seen it before; each context
 * on the way that has not, codes an escape (escape count = number of its symbols) and its symbols are
 * excluded below it. Order -1 codes the byte uniformly, or the end of the stream (symbol 256).
 * <p>
 * The memory is one int array: a hash table of contexts (check value, head of its symbol list), then the
 * symbol nodes (symbol and count, next node). When the table is 3/4 full or the nodes run out, the model
 * starts afresh.
 */
class PpmdModel {
	private static final int END = 256;
	private static final int MAX_TOTAL = 1 << 13;
	private static final long TOP = 1L << 24, BOT = 1L << 16, MASK = 0xFFFFFFFFL;

	private final int order;
	private final int memorySize;
	private int[] mem;
	private int slots;
	private int used;
	private int free;
	/** Last bytes coded, most recent first. */
	private final int[] history;
	private int seen;
	private final long[] hashes;
	private final boolean[] excluded = new boolean[END + 1];
	private long low;
	private long range = MASK;

	PpmdModel(int order, int memorySize) {
		this.order = order;
		this.memorySize = memorySize;
		history = new int[order];
		hashes = new long[order + 1];
	}

	/** Allocates the model memory: memorySize MB plus `extra` ints. */
	boolean allocate(int extra) {
		try {
			mem = new int[(memorySize << 18) + extra];
		} catch (OutOfMemoryError e) {
			return false;
		}
		slots = mem.length / 8;
		restart();
		return true;
	}

	/** One step: codes the bytes staged in the step's encoder, or, for a step without one, ends the stream. */
	int encode(EncodeStep step, BitWriter out) {
		if (step.source == null) {
			code(END, out);
			for (int i = 0; i < 4; i++) {
				out.writeBits((int) (low >>> 24), 8);
				low = low << 8 & MASK;
			}
			return 1;
		}
		EncoderBase src = step.source;
		while (src.readPos < src.writePos)
			code(src.buffer[src.readPos++] & 0xFF, out);
		return 0;
	}

	private void restart() {
		Arrays.fill(mem, 0, slots * 2, 0);
		used = 0;
		free = slots * 2;
	}

	/** Codes one symbol and updates the contexts. */
	private void code(int s, BitWriter out) {
		if (used + order + 1 > slots * 3 / 4 || free + 2 * (order + 1) > mem.length)
			restart();
		int top = Math.min(order, seen);
		for (int k = 1; k <= top; k++)
			hashes[k] = (hashes[k - 1] + history[k - 1] + 1) * 0x9E3779B97F4A7C15L ^ hashes[k - 1] >>> 29;
		Arrays.fill(excluded, false);
		boolean found = false;
		for (int k = top; k >= 0 && !found; k--) {
			int slot = find(hashes[k], false);
			if (slot < 0)
				continue;
			int total = 0, distinct = 0, cum = 0, freq = 0;
			for (int n = mem[slot + 1]; n != 0; n = mem[n + 1]) {
				int sym = mem[n] >>> 24, count = mem[n] & 0xFFFFFF;
				if (excluded[sym])
					continue;
				if (sym == s) {
					cum = total;
					freq = count;
				}
				total += count;
				distinct++;
			}
			if (distinct == 0)
				continue;
			found = freq > 0;
			if (found)
				encode(cum, freq, total + distinct, out);
			else {
				encode(total, distinct, total + distinct, out);
				for (int n = mem[slot + 1]; n != 0; n = mem[n + 1])
					excluded[mem[n] >>> 24] = true;
			}
		}
		if (!found) {
			int cum = 0, total = 0;
			for (int sym = 0; sym <= END; sym++)
				if (!excluded[sym]) {
					if (sym < s)
						cum++;
					total++;
				}
			encode(cum, 1, total, out);
		}
		if (s == END)
			return;
		for (int k = 0; k <= top; k++)
			update(find(hashes[k], true), s);
		if (order > 0) {
			System.arraycopy(history, 0, history, 1, order - 1);
			history[0] = s;
		}
		seen++;
	}

	/** Adds one to the symbol's count in the context; halves the counts when they grow too large. */
	private void update(int slot, int s) {
		int total = 0, node = 0;
		for (int n = mem[slot + 1]; n != 0; n = mem[n + 1]) {
			if (mem[n] >>> 24 == s)
				node = n;
			total += mem[n] & 0xFFFFFF;
		}
		if (node == 0) {
			node = free;
			free += 2;
			mem[node] = s << 24;
			mem[node + 1] = mem[slot + 1];
			mem[slot + 1] = node;
		}
		mem[node]++;
		if (total >= MAX_TOTAL)
			for (int n = mem[slot + 1]; n != 0; n = mem[n + 1])
				mem[n] = (mem[n] & 0xFF000000) | ((mem[n] & 0xFFFFFF) + 1) / 2;
	}

	/** Slot (index of its check value) of the context with this hash, made when `make` is set; else -1. */
	private int find(long hash, boolean make) {
		int check = (int) hash | 1;
		for (int i = (int) ((hash >>> 33) % slots);; i = (i + 1) % slots) {
			if (mem[2 * i] == check)
				return 2 * i;
			if (mem[2 * i] == 0) {
				if (!make)
					return -1;
				mem[2 * i] = check;
				used++;
				return 2 * i;
			}
		}
	}

	/** Range coder (carry-less): narrows the range to [cum, cum + freq) of total and writes the settled bytes. */
	private void encode(int cum, int freq, int total, BitWriter out) {
		range /= total;
		low += cum * range;
		range *= freq;
		while ((low ^ (low + range)) < TOP || range < BOT && (range = -low & (BOT - 1)) >= 0) {
			out.writeBits((int) (low >>> 24), 8);
			low = low << 8 & MASK;
			range = range << 8 & MASK;
		}
	}

	/** A coding step; its source is the encoder whose staged bytes are coded, or null to end the stream. */
	class EncodeStep {
		final EncoderBase source;

		EncodeStep(EncoderBase source) {
			this.source = source;
		}

		EncodeStep() {
			this(null);
		}
	}
}
