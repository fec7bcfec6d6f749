package ObmeLor;

/** PKCS#12 SafeContents: a SEQUENCE OF SafeBag. */
class SafeBagSequence extends AsnList {
	AsnList bags = this;

	SafeBagSequence() {
		super(48, SafeBag.class);
	}
}
