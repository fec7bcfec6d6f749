package ObmeLor;

/** TaggedSequence member: the SET of signer infos. */
class TrailerElem extends OctetStringValue {
	TrailerElem() {
		tag = 49;
	}
}
