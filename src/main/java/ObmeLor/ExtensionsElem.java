package ObmeLor;

/** TaggedSequence member: the [1] CRLs. */
class ExtensionsElem extends OctetStringValue {
	ExtensionsElem() {
		tag = 161;
	}
}
