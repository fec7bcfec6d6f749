package ObmeLor;

/** The DER element base under the names TaggedSequence uses. */
class AsnElement extends RequestBase {
	public void encode(AsnStream stream) throws MailException {
		super.encode(stream);
	}

	public void decode(AsnStream stream) throws MailException {
		super.decode(stream);
	}

	public void checkTag(AsnStream stream) throws MailException {
		readTag(stream);
	}
}
