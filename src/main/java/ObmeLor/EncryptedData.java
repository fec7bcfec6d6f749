package ObmeLor;

/** PKCS#7 EncryptedData: version and the encrypted content. */
class EncryptedData extends RequestBase {
	HeaderSection version = new HeaderSection();
	EncryptedContent contentInfo = new EncryptedContent();

	EncryptedData() {
		tag = 48;
	}

	RequestBase[] members() {
		return new RequestBase[] { version, contentInfo };
	}
}
