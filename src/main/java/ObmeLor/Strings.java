package ObmeLor;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** The certificate store's text and byte helpers. */
public final class Strings {
	private Strings() {
	}

	/** Bytes to text one for one (ISO-8859-1), so binary data survives. */
	public static String toText(byte[] data) {
		return ByteUtil.bytesToString(data);
	}

	public static String toAscii(byte[] data) {
		return ByteUtil.bytesToString(data);
	}

	public static String decodeText(byte[] data, String charset) {
		return new String(data, Charset.forName(charset));
	}

	public static byte[] decodeBase64(String text) {
		return ByteUtil.decodeBase64(text);
	}

	/** Hex text to bytes; colons and spaces between the digits are skipped. */
	public static byte[] decodeHex(String hex) {
		hex = hex.replaceAll("[:\\s]", "");
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return b;
	}

	public static boolean equalsText(String a, String b) {
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	public static String[] splitPair(String text, String separator, boolean trim) {
		return ByteUtil.split(text, separator, trim);
	}

	/** The first count bytes (all of them when there are fewer). */
	public static byte[] truncate(int count, byte[] data) {
		return ByteUtil.subArray(data, 0, Math.min(count, data.length));
	}

	/**
	 * Whether the thumbprint is the MD5 or SHA-1 digest of the data, given as the digest bytes or as
	 * hex text (with or without colons or spaces).
	 */
	public static boolean matchesBytes(byte[] thumbprint, byte[] data) {
		if (thumbprint == null || thumbprint.length == 0)
			return false;
		byte[] digest = thumbprint;
		String text = toText(thumbprint).trim();
		if (text.matches("[0-9a-fA-F]{2}([:\\s]?[0-9a-fA-F]{2})*"))
			digest = decodeHex(text);
		try {
			return MessageDigest.isEqual(digest, DigestFactory.create("MD5").digest(data))
				|| MessageDigest.isEqual(digest, DigestFactory.create("SHA1").digest(data));
		} catch (NoSuchAlgorithmException e) {
			throw new PkiException(e, 280, PkiException.describe(e));
		}
	}

	public static byte[] unwrapBytes(byte[] data) {
		return PkiUtil.unwrapPem(data);
	}

	/** PEM text with the given label, in lines of 64. */
	public static byte[] wrapPem(byte[] data, String label) {
		return ByteUtil.toPem(data, label, 5, 64, "");
	}
}
