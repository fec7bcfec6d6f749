package ObmeLor;

/** Dss-Sig-Value: r, s. */
class DsaSignatureValue extends RequestBase {
	AsnInteger r = new AsnInteger();
	AsnInteger s = new AsnInteger();

	DsaSignatureValue() {
		tag = 48;
	}

	RequestBase[] members() {
		return new RequestBase[] { r, s };
	}
}
