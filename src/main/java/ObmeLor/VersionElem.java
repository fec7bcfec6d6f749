package ObmeLor;

/** TaggedSequence member: the version INTEGER. */
class VersionElem extends OctetStringValue {
	VersionElem() {
		tag = 2;
	}
}
