package ObmeLor;

/** PKCS#12 AuthenticatedSafe: a SEQUENCE OF ContentInfo. */
class AuthenticatedSafe extends AsnList {
	AsnList contents = this;

	AuthenticatedSafe() {
		super(48, ContentInfo.class);
	}
}
