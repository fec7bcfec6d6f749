package ObmeLor;

/** A certificate of a store and its alias. */
class CertEntry {
	CertHolder cert;
	String alias = "";
}
