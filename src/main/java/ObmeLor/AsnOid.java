/*
 * Converts a dotted object identifier to and from DER content: the first two arcs merge as
 * first*40+second, and each arc becomes base-128 bytes with the high bit set on all but the last.
 */
package ObmeLor;

import java.math.BigInteger;

/** OBJECT IDENTIFIER in dotted form. */
class AsnOid extends AsnElement {
	String value = "";

	AsnOid() {
		tag = 6;
	}

	void writeContent(AsnStream w) {
		String[] arcs = ByteUtil.split(value, ".", true);
		try {
			writeArc(w, new BigInteger(arcs[0]).multiply(BigInteger.valueOf(40)).add(new BigInteger(arcs[1])));
			for (int i = 2; i < arcs.length; i++)
				writeArc(w, new BigInteger(arcs[i]));
		} catch (RuntimeException e) {
			throw new PkiException(280, "Not an object identifier: \"" + value + "\".");
		}
	}

	private static void writeArc(AsnStream w, BigInteger arc) {
		// Bytes needed at seven bits each, at least one: 840 has 10 bits, so it takes 2 bytes,
		// 0x86 0x48.
		int n = Math.max(1, (arc.bitLength() + 6) / 7);
		byte[] b = new byte[n];
		for (int i = 0; i < n; i++)
			b[i] = (byte) (arc.shiftRight(7 * (n - 1 - i)).intValue() & 0x7F | (i < n - 1 ? 0x80 : 0));
		w.append(b, 0, n, 0);
	}

	void readContent(AsnStream r) {
		byte[] b = r.rest();
		StringBuffer sb = new StringBuffer();
		BigInteger arc = BigInteger.ZERO;
		for (int i = 0; i < b.length; i++) {
			arc = arc.shiftLeft(7).or(BigInteger.valueOf(b[i] & 0x7F));
			if ((b[i] & 0x80) != 0)
				continue;
			if (sb.length() == 0) {
				// Values of 80 or more belong to first arc 2: 85 reads as 2.5.
				int first = arc.compareTo(BigInteger.valueOf(80)) >= 0 ? 2 : arc.intValue() / 40;
				sb.append(first).append('.').append(arc.subtract(BigInteger.valueOf(40L * first)));
			} else
				sb.append('.').append(arc);
			arc = BigInteger.ZERO;
		}
		value = sb.toString();
	}
}
