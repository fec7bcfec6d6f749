/*
 * Encodes a BOOLEAN as one content byte, 0xFF or 0.
 */
package ObmeLor;

/** BOOLEAN. */
class AsnBool extends AsnElement {
	boolean value;

	AsnBool() {
		tag = 1;
	}

	void writeContent(AsnStream w) {
		w.append(new byte[] { (byte) (value ? 0xFF : 0) }, 0, 1, 0);
	}

	void readContent(AsnStream r) {
		byte[] b = r.rest();
		// Any nonzero first byte is true; empty content is false.
		value = b.length > 0 && b[0] != 0;
	}
}
