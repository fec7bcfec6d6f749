package ObmeLor;

/** Certificate: tbs, signatureAlgorithm (also named sigAlg) and signatureValue. */
class TbsCertificate extends RequestBase {
	TbsFields tbs = new TbsFields();
	AlgorithmIdentifier signatureAlgorithm = new AlgorithmIdentifier();
	AlgorithmIdentifier sigAlg = signatureAlgorithm;
	AsnBits signatureValue = new AsnBits();

	TbsCertificate() {
		tag = 48;
	}

	RequestBase[] members() {
		return new RequestBase[] { tbs, signatureAlgorithm, signatureValue };
	}
}
