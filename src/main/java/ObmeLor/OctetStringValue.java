/*
 * Holds an OCTET STRING's octets; reading takes the rest of the content, and writing appends them
 * unchanged.
 */
package ObmeLor;

/** OCTET STRING. */
class OctetStringValue extends AsnElement {
	byte[] value = EmptyBytes.EMPTY;

	OctetStringValue() {
		tag = 4;
	}

	OctetStringValue(byte[] value) {
		this();
		this.value = value;
	}

	/** The octets held. */
	byte[] encoded() {
		return value;
	}

	void writeContent(AsnStream w) {
		w.append(value, 0, value.length, 0);
	}

	void readContent(AsnStream r) {
		value = r.rest();
	}
}
