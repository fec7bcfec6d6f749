package ObmeLor;

/** TaggedSequence member: the SET of signer infos. */
class TrailerElem extends ContentElem {
	TrailerElem() {
		super(49);
	}
}
