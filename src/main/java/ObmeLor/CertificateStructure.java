/*
 * X.509 Certificate as a DER SEQUENCE whose members() come in the order tbs, signature algorithm,
 * signature value.
 */
package ObmeLor;

/** Certificate: tbs, signatureAlgorithm (also named sigAlg) and signatureValue. */
class CertificateStructure extends AsnElement {
	TbsFields tbs = new TbsFields();
	AlgorithmIdentifier signatureAlgorithm = new AlgorithmIdentifier();
	/**
	 * sigAlg is the same object as signatureAlgorithm, not a copy, and members() lists it once.
	 */
	AlgorithmIdentifier sigAlg = signatureAlgorithm;
	AsnBits signatureValue = new AsnBits();

	CertificateStructure() {
		tag = 48;
	}

	AsnElement[] members() {
		return new AsnElement[] { tbs, signatureAlgorithm, signatureValue };
	}
}
