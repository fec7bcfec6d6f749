package ObmeLor;

/** PKCS#7 ContentInfo: contentType and [0] content. */
class ContentInfo extends RequestBase {
	AsnOid contentType = new AsnOid();
	ExplicitTag content = new ExplicitTag(0xA0, new AsnRaw());

	ContentInfo() {
		tag = 48;
	}

	RequestBase[] members() {
		return new RequestBase[] { contentType, content };
	}
}
