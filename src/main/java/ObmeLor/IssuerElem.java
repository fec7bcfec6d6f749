package ObmeLor;

/** TaggedSequence member: the [0] certificates. */
class IssuerElem extends ContentElem {
	IssuerElem() {
		super(160);
	}
}
