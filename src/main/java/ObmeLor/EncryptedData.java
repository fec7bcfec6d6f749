package ObmeLor;

/** PKCS#7 EncryptedData: version and the encrypted content. */
class EncryptedData extends AsnElement {
	AsnSmallInteger version = new AsnSmallInteger();
	EncryptedContent contentInfo = new EncryptedContent();

	EncryptedData() {
		tag = 48;
	}

	AsnElement[] members() {
		return new AsnElement[] { version, contentInfo };
	}
}
