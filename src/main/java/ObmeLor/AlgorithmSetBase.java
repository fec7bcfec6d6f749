package ObmeLor;

/** The DER element base under the names StreamCodec uses; its errors are AsnParseExceptions. */
class AlgorithmSetBase extends AsnElement {
	public void readHeader(AsnByteBuffer buffer) throws AsnParseException {
		try {
			readTag(buffer);
		} catch (PkiException e) {
			throw new AsnParseException(e.getCode(), e.getMessage());
		}
	}
}
