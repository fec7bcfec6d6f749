package ObmeLor;

/** BMPString: data is UTF-16BE text. */
class BmpStringValue extends AsnString {
	BmpStringValue() {
		tag = 30;
	}
}
