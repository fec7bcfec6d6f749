/*
 * ASN.1 SEQUENCE (tag 48) whose encode and decode handle the same fields in the same order:
 * version, serial and signature, then an optional issuer element tagged 160, optional extensions
 * tagged 161, and a trailer. encode builds the content in a separate stream and writes it under
 * this element's tag, while decode reads from a sub-stream and finishes it.
 */
package ObmeLor;

class TaggedSequence extends AsnElement {
	VersionElem versionElem = new VersionElem();
	SerialElem serialElem = new SerialElem();
	SignatureElem signatureElem = new SignatureElem(true);
	IssuerElem issuerElem = new IssuerElem();
	ExtensionsElem extensionsElem = new ExtensionsElem();
	TrailerElem trailerElem = new TrailerElem();

	public TaggedSequence() {
		tag = 48;
		issuerElem.tag = 160;
		extensionsElem.setPresent(false);
	}

	public void encode(AsnStream stream) throws MailException {
		AsnStream inner = new AsnStream();

		versionElem.encode(inner);
		serialElem.encode(inner);
		signatureElem.encode(inner);
		if (issuerElem.isPresent()) { // optional
			issuerElem.setTag(160);
			issuerElem.encode(inner);
		}
		if (extensionsElem.isPresent()) { // optional
			extensionsElem.setTag(161);
			extensionsElem.encode(inner);
		}
		trailerElem.encode(inner);

		inner.writeTag(tag);
		stream.writeRaw(inner.payload(), inner.tagBytes(), inner.lengthBytes(),
					inner.contentBytes());
	}

	public void decode(AsnStream stream) throws MailException {
		AsnStream inner = stream.openSub();

		checkTag(inner);
		versionElem.decode(inner);
		serialElem.decode(inner);
		signatureElem.decode(inner);

		// Optional elements are detected by peeking at the next tag, so they must come in this
		// order, and a trailer starting with 160 or 161 would be misread as one of them.
		if (inner.peekTag() == 160) {
			issuerElem.setPresent(true);
			issuerElem.decode(inner);
		} else
			issuerElem.setPresent(false);

		if (inner.peekTag() == 161) {
			extensionsElem.setPresent(true);
			extensionsElem.decode(inner);
		} else
			extensionsElem.setPresent(false);

		trailerElem.decode(inner);
		inner.finish();
	}
}
