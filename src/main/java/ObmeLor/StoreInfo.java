/*
 * A mutable holder for the description of one certificate or public key, filled by setters and
 * read back by getters with no checks or conversions. Every text field starts as "" and the bytes
 * as an empty array, so a getter returns null only after a setter has stored null. Dates, digests,
 * serial number and version are kept as text exactly as set.
 */
package ObmeLor;

import java.util.Vector;

/** The description of a certificate, or of a loaded public key. */
public class StoreInfo {
	private byte[] bytes = EmptyBytes.EMPTY;
	private String keyAlgorithm = "";
	private String md5 = "";
	private String sha1 = "";
	private String notBefore = "";
	private String notAfter = "";
	/**
	 * Starts as an empty Vector, so callers can walk it before any extensions are set.
	 */
	private Vector extensions = new Vector();
	private String issuerDn = "";
	private String alias = "";
	/**
	 * Stays 0 until setKeySize is called.
	 */
	private int keySize;
	private String serialNumber = "";
	private String signatureAlgorithm = "";
	private String subjectDn = "";
	private String version = "";

	/** The certificate (or key) bytes described. */
	public byte[] encode() {
		// Returns the held array itself, so a caller that changes it changes what this object
		// describes.
		return bytes;
	}

	public void setBytes(byte[] bytes) {
		// Keeps the caller's array as given, without copying it.
		this.bytes = bytes;
	}

	public void setKeyAlgorithm(String keyAlgorithm) {
		this.keyAlgorithm = keyAlgorithm;
	}

	public String getKeyAlgorithm() {
		return keyAlgorithm;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getMd5() {
		return md5;
	}

	public void setSha1(String sha1) {
		this.sha1 = sha1;
	}

	public String getSha1() {
		return sha1;
	}

	public void setNotBefore(String notBefore) {
		this.notBefore = notBefore;
	}

	public String getNotBefore() {
		return notBefore;
	}

	public void setNotAfter(String notAfter) {
		this.notAfter = notAfter;
	}

	public String getNotAfter() {
		return notAfter;
	}

	public void setExtensions(Vector extensions) {
		// Keeps the caller's Vector itself, so later changes to it show through getExtensions.
		this.extensions = extensions;
	}

	/** ExtensionEntry records. */
	public Vector getExtensions() {
		return extensions;
	}

	public void setIssuerDn(String issuerDn) {
		this.issuerDn = issuerDn;
	}

	public String getIssuerDn() {
		return issuerDn;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getAlias() {
		return alias;
	}

	public void setKeySize(int keySize) {
		this.keySize = keySize;
	}

	public int getKeySize() {
		return keySize;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSignatureAlgorithm(String signatureAlgorithm) {
		this.signatureAlgorithm = signatureAlgorithm;
	}

	public String getSignatureAlgorithm() {
		return signatureAlgorithm;
	}

	public void setSubjectDn(String subjectDn) {
		this.subjectDn = subjectDn;
	}

	public String getSubjectDn() {
		return subjectDn;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getVersion() {
		return version;
	}
}
