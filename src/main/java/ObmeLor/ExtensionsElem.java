package ObmeLor;

/** TaggedSequence member: the [1] CRLs. */
class ExtensionsElem extends ContentElem {
	ExtensionsElem() {
		super(161);
	}
}
