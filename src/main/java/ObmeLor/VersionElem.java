package ObmeLor;

/** TaggedSequence member: the version INTEGER. */
class VersionElem extends ContentElem {
	VersionElem() {
		super(2);
	}
}
