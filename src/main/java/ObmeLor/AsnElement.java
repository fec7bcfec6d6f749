package ObmeLor;

/** The DER element base under the names TaggedSequence uses. */
class AsnElement extends RequestBase {
	public void checkTag(AsnStream stream) throws MailException {
		readTag(stream);
	}
}
