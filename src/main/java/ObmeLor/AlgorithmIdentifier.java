package ObmeLor;

/** AlgorithmIdentifier: oid and parameters (NULL unless set); reading keeps the parameters whole in params. */
class AlgorithmIdentifier extends AsnElement {
	AsnOid oid = new AsnOid();
	AsnElement parameters = new AsnNull();
	AsnRaw params = new AsnRaw();

	AlgorithmIdentifier() {
		tag = 48;
	}

	AsnElement[] members() {
		return new AsnElement[] { oid, parameters };
	}

	void readContent(AsnStream r) {
		readMembers(r, new AsnElement[] { oid, params });
		parameters = params;
	}
}
