package ObmeLor;

/** The shared empty byte array. */
class EmptyBytes {
	static final byte[] EMPTY = new byte[0];
}
