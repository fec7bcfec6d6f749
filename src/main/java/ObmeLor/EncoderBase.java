package ObmeLor;

/**
 * Base of the incremental encoders. Input taken by encode is staged in `buffer` between readPos and writePos;
 * the compressed bytes collect in `output`. After finish, the next encode call ends the stream.
 */
abstract class EncoderBase {
	BitWriter output;
	int state;
	long totalBytes;
	byte[] buffer;
	int writePos;
	int readPos;

	/** Encodes as much of the input as it takes and returns that count. */
	public abstract int encode(byte[] in, int offset, int length) throws EncodeException;

	/** Back to the start: state 0, nothing taken, nothing staged, no output. */
	void reset() {
		state = 0;
		totalBytes = 0;
		writePos = 0;
		readPos = 0;
		output = new BitWriter();
	}

	/** Asks for the end of the stream (state 1): the next encode call takes its input (at most a buffer full) and ends the stream. */
	void finish() {
		if (state != 2)
			state = 1;
	}

	/** Copies as much input as fits into the buffer, after moving the unread bytes to its start. */
	int readInput(byte[] in, int offset, int length) {
		System.arraycopy(buffer, readPos, buffer, 0, writePos - readPos);
		writePos -= readPos;
		readPos = 0;
		int n = Math.min(length, buffer.length - writePos);
		System.arraycopy(in, offset, buffer, writePos, n);
		writePos += n;
		totalBytes += n;
		return n;
	}
}
