package ObmeLor;

/**
 * TBSCertificate. The write names and the read names are the same fields (versionTag is version,
 * serial is serialNumber), except the key: written from subjectPublicKeyInfo, read into keyInfo.
 */
class TbsFields extends AsnElement {
	ExplicitTag version = new ExplicitTag(0xA0, new AsnSmallInteger());
	ExplicitTag versionTag = version;
	AsnInteger serialNumber = new AsnInteger();
	AsnInteger serial = serialNumber;
	AlgorithmIdentifier signatureAlgorithm = new AlgorithmIdentifier();
	X509Name issuer = new X509Name();
	Validity validity = new Validity();
	X509Name subject = new X509Name();
	PublicKeyInfo subjectPublicKeyInfo = new PublicKeyInfo();
	KeyInfo keyInfo = new KeyInfo();
	OctetStringValue issuerUid = new OctetStringValue();
	OctetStringValue subjectUid = new OctetStringValue();
	ExtensionsField extensions = new ExtensionsField();

	TbsFields() {
		tag = 48;
		issuerUid.tag = 0x81;
		issuerUid.present = false;
		subjectUid.tag = 0x82;
		subjectUid.present = false;
	}

	private AsnElement[] list(AsnElement key) {
		return new AsnElement[] { version, serialNumber, signatureAlgorithm, issuer, validity, subject, key,
			issuerUid, subjectUid, extensions };
	}

	AsnElement[] members() {
		return list(subjectPublicKeyInfo);
	}

	void readContent(AsnStream r) {
		readMembers(r, list(keyInfo));
	}
}
