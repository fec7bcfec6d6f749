package ObmeLor;

/** A certificate's Name: value is written; reading fills value and rdnSeq alike. */
class X509Name extends AsnElement {
	DistinguishedName value = new DistinguishedName();
	DistinguishedName rdnSeq = value;

	X509Name() {
		tag = 48;
	}

	public void writeTo(AsnStream w) {
		value.encode(w);
	}

	public void readFrom(AsnStream r) {
		value = new DistinguishedName();
		value.decode(r);
		rdnSeq = value;
	}
}
