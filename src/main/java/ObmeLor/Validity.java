package ObmeLor;

/** Validity: notBefore and notAfter. */
class Validity extends RequestBase {
	AsnTime notBefore = new AsnTime();
	AsnTime notAfter = new AsnTime();

	Validity() {
		tag = 48;
	}

	RequestBase[] members() {
		return new RequestBase[] { notBefore, notAfter };
	}
}
