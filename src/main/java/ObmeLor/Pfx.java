package ObmeLor;

/** PKCS#12 PFX: version, authSafe and macData. */
class Pfx extends RequestBase {
	HeaderSection version = new HeaderSection();
	ContentInfo authSafe = new ContentInfo();
	SignedData macData = new SignedData();

	Pfx() {
		tag = 48;
	}

	RequestBase[] members() {
		return new RequestBase[] { version, authSafe, macData };
	}
}
