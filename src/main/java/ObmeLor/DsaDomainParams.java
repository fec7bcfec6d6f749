package ObmeLor;

/** Dss-Parms: p, q, g. */
class DsaDomainParams extends RequestBase {
	AsnInteger p = new AsnInteger();
	AsnInteger q = new AsnInteger();
	AsnInteger g = new AsnInteger();

	DsaDomainParams() {
		tag = 48;
	}

	RequestBase[] members() {
		return new RequestBase[] { p, q, g };
	}
}
