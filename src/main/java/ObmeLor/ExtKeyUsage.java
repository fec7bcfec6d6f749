/*
 * Holds a list of KeyPurposeId entries and writes or reads them as one ASN.1 SEQUENCE with tag 48.
 */
package ObmeLor;

import java.util.Vector;

class ExtKeyUsage extends AsnElement {
	Vector purposes = new Vector();

	public ExtKeyUsage() {
	    tag = 48;
	}

	public void addPurpose(KeyPurposeId p) {
		purposes.add(p);
	}

	public void encode(AsnStream w) throws OfxException {
		AsnStream seqWriter = new AsnStream();

		// Entries are checked one at a time during encoding. A non-KeyPurposeId object aborts with
		// code 222 after the earlier entries are already in the scratch stream.
		for (int i = 0; i < purposes.size(); i++) {
			if (!(purposes.get(i) instanceof KeyPurposeId)) {
				throw new OfxException(222,
						"Type validation error in ExtKeyUsage.");
			}
			((KeyPurposeId) purposes.get(i)).encode(seqWriter);
		}

		// store to output
		seqWriter.writeTag(tag);
		w.writeBlock(seqWriter.bytes(), seqWriter.offset(),
				seqWriter.length(), seqWriter.headerSize());
	}

	public void decode(AsnStream r) throws OfxException {
		AsnStream seqReader = r.readSequence();

		readHeader(seqReader);
		// Decoding replaces the list, so purposes held before are dropped.
		purposes = new Vector();

		while (!seqReader.isEnd()) {
			KeyPurposeId oid = new KeyPurposeId();
			oid.decode(seqReader);
			purposes.add(oid);
		}
		seqReader.endSequence();
	}
}
