package ObmeLor;

/** AlgorithmIdentifier: oid and parameters (NULL unless set); reading keeps the parameters whole in params. */
class AlgorithmIdentifier extends RequestBase {
	AsnOid oid = new AsnOid();
	RequestBase parameters = new AsnNull();
	AsnRaw params = new AsnRaw();

	AlgorithmIdentifier() {
		tag = 48;
	}

	RequestBase[] members() {
		return new RequestBase[] { oid, parameters };
	}

	void readContent(AsnStream r) {
		readMembers(r, new RequestBase[] { oid, params });
		parameters = params;
	}
}
