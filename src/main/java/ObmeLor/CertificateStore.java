/*
 * Loads a certificate and key store from bytes and answers queries about it. open records the
 * password and format, then parseStore splits the data into PEM-style blocks: certificate blocks
 * become CertEntry items in certificates, and every other block is turned by readKey into the
 * single key holder, so a later key block replaces an earlier one. The lookup methods pick a
 * certificate by subject DN or thumbprint, or fall back to that key. getCertificate reads
 * storeData, which only getCertInfo assigns in this class.
 */
package ObmeLor;

import java.math.BigInteger;
import java.security.Key;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Vector;

public class CertificateStore extends StoreBase implements CertificateSource {
	protected CertificateStore() {
		super(new Object());
	}

	/**
	 * Key holder from the most recent key block or raw SSH2 public key; stays null when the store
	 * held only certificates.
	 */
	protected KeyHolder key = null;
	/**
	 * Alias passed to every key holder that readKey builds; nothing in this class changes it.
	 */
	protected String alias = "";
	protected String password = "";
	/**
	 * CertEntry items in the order their blocks appear in the store; every lookup scans all of
	 * them.
	 */
	protected Vector certificates = new Vector();
	/**
	 * Subject DN of the certificate last described by getCertInfo.
	 */
	protected String currentDn = "";
	protected int storeType = 0;
	/**
	 * Encoded StoreInfo from the latest getCertInfo call; getCertificate parses it.
	 */
	protected byte[] storeData = EMPTY;
	protected byte[] privateKeyData = EMPTY;
	/**
	 * Raw text of the last PUBLIC key block, or the raw SSH2 key bytes; when non-empty,
	 * getCertInfo describes this key instead of any certificate.
	 */
	protected byte[] publicKeyData = EMPTY;

	/**
	 * Method for loading a certificate and key store
	 */

	public void open(int format, byte storeData[], String password) {
		// Stored before parsing because parseStore reads this field to decide a block's mode, and
		// readKey uses it to decrypt private blocks.
		this.password = password;
		storeType = format;
		parseStore(format, storeData);
	}

	public void reset() {
	}

	/**
	 * Fills certificates, key and publicKeyData from the store; when no block is recognized it
	 * falls back by format, and unusable input raises OfxException 271.
	 */
	private void parseStore(int format, byte store[]) {
    	String storeText = Strings.toText(store);

		// Formats 6 and 8, and format 10 when KeyFormat reports encrypted text, carry an outer
		// encoding that is removed first; the text is then rebuilt from the decoded bytes so the
		// block parser sees the inner content.
		if (format == 6 ||
		    format == 8 ||
		    (format == 10 && KeyFormat.isEncrypted(storeText))) {
			store = PemCodec.decodeBody(storeText);
			storeText = Strings.toText(store);
		}

		LineParser parser = PemCodec.blockParser.parse(storeText);

		if (parser.matched()) 
			do {
				String blockData = parser.group(0); // entire block
				String blockType = parser.group(3); // block encoding method
				String blockHeader = parser.group(5); // token
				String blockMode = parser.group(7);	// private/public
				String blockAttrib = parser.group(8); // attributes
				String blockCodes = parser.group(9);		// encoded body

				// A block without an encoding method is rejected for formats 6 to 9; for format 10
				// its header is rebuilt as "SSH2 " plus the original mode, e.g. mode "PUBLIC"
				// gives "SSH2 PUBLIC". Afterwards the mode is replaced according to whether a
				// non-empty password was given.
				if (blockType == null || blockType.length() == 0) {
					switch (format) {
					case 6:
					case 7:
					case 8:
					case 9:
						throw new OfxException(271,
											   "Cannot open certificate store: public key encoding method is unknown.");
					case 10:
						blockHeader = "SSH2 " + blockMode;
						break;
					default:;
					}

					if (password != null && password.length() > 0)
						blockMode = "PRIVATE";
					else
						blockMode = "PUBLIC";
				}

				// Certificate blocks are base64-decoded and then passed through
				// PemCodec.decodeBody before parsing; each one is appended, so duplicates are
				// kept.
				if (blockType != null && blockType.equalsIgnoreCase("CERTIFICATE")) {
					CertEntry entry = new CertEntry();
					entry.cert = parseCertificate(PemCodec.decodeBody(Strings.decodeBase64(blockCodes)));
					certificates.add(entry);
				} else {
					// PUBLIC blocks also keep their whole text for getCertInfo's fingerprint;
					// every non-certificate block overwrites key.
					if (Strings.equalsText(blockMode, "PUBLIC"))
						publicKeyData = ByteUtil.stringToBytes(blockData);
					key = buildKey(blockCodes, password, blockAttrib, blockMode, blockHeader, alias);
				}
			}
			while (parser.next());
		else {
			// Formats 8 and 9 treat the whole input as one certificate; a parse failure is
			// rethrown as 271 with the cause attached.
			if (format == 8 ||
		  		format == 9) {
				try {
					CertEntry entry = new CertEntry();
					entry.cert = parseCertificate(PemCodec.decodeBody(store));
					certificates.add(entry);
				} catch (OfxException e) { // no pem structure, maybe it's a raw certificate?
					throw new OfxException(e, 271, "Invalid certificate.");
				}
			} else if (format == 10) {
				// Format 10 without blocks is read as an SSH2 public key: a one-line key has its
				// group 2 base64-decoded, otherwise the bytes are used as they are, and either way
				// they become publicKeyData.
				LineParser ssh2 = PemCodec.lineParser.parse(storeText);
				if (ssh2.matched())
					store = Strings.decodeBase64(ssh2.group(2));
				publicKeyData = store;
				key = readKey(store, "", "", "PUBLIC", "SSH2 PUBLIC", alias);
			} else {
				throw new OfxException(271,
									   "Cannot open certificate store: could not read store data.");
			}
		}
	}

	private CertHolder parseCertificate(byte cert[]) {
		CertHolder holder = new CertHolder();
		holder.load(cert);
		return holder;
	}

	/**
	 * Base64-decodes the block body and hands it to readKey with the remaining arguments
	 * unchanged.
	 */
	private static KeyHolder buildKey(String pem, String password,
											 String details, String blockMode,
											 String blockHeader, String alias) {
		return readKey(Strings.decodeBase64(pem), password, details,
							  blockMode, blockHeader, alias);
	}

	/**
	 * Builds a key holder from a blob, choosing the parser from blockHeader: SSH2 encrypted
	 * private, SSH2 public, then PEM private or public by mode. Throws 271 when no branch produces
	 * a holder, e.g. a PRIVATE block whose header is neither RSA nor DSA.
	 */
	private static KeyHolder readKey(byte blob[], String password,
											String details, String blockMode,
											String blockHeader, String alias) {
		byte iv[] = null;
		String alg = null;
		boolean isPrivateBlock = (blockMode != null && blockMode.equalsIgnoreCase("PRIVATE"));

		KeyHolder holder = null;

		// Only a DEK-Info header is used: its value is split at a comma into cipher name and hex
		// IV, and the decoded IV is limited to 8 bytes. Other headers are ignored, so without
		// DEK-Info alg and iv stay null.
		if (details != null && details.length() > 0) {
			LineParser parser = PemCodec.headerParser.parse(details);

			if (parser.matched())
				do {
					String key = parser.group(1);
					String value = parser.group(2);

					if (value != null && value.length() > 0) {
						value = value.trim();
						if (key.equalsIgnoreCase("DEK-Info")) {
    						String parts[] = Strings.splitPair(value, ",", true);
							alg = parts[0];
							iv = Strings.truncate(8, Strings.decodeHex(parts[1]));
						}
					}
				}
				while (parser.next());
		}

		// Removes any remaining outer encoding before the header-specific parsing.
		blob = PemCodec.decodeBody(blob);

		// Encrypted SSH2 private data must start with a fixed int; after it come a second int that
		// is read past, the key algorithm name, the cipher name and the encrypted body, which is
		// decrypted with the password and that cipher name.
		if (blockHeader.equalsIgnoreCase("SSH2 ENCRYPTED PRIVATE")) {
			SshReader ssh2 = new SshReader(blob);
			int sz = ssh2.readInt(); // magic number

			if (sz != 0x3F6FF9EB)
				throw new OfxException(271,
									   "Cannot open certificate store: invalid header in " +
									   '\"' + blockHeader + '\"' + " data.");

			sz = ssh2.readInt();
			String alg1 = ssh2.readString();

			String alg2 = ssh2.readString();
			blob = ssh2.readBytes();

			blob = PemCodec.decryptBlob(blob, password, alg2, null, true);

			// Lowercased so the prefix tests ignore case; names matching neither prefix leave
			// holder null and end in error 271.
			alg1 = alg1.toLowerCase();

			if (alg1.startsWith("if-modn{sign{rsa")) {
				holder = new EncryptedRsaKey(blob, alias);
			} else if (alg1.startsWith("dl-modp{sign{dsa")) {
				holder = new EncryptedDsaKey(blob, alias);
			}
		} else if (blockHeader.equalsIgnoreCase("SSH2 PUBLIC")) {
			SshReader ssh2 = new SshReader(blob);
			String ssh = null;

			// If reading the leading algorithm string fails, a structure error is raised with the
			// reader's exception as cause.
			try {
				ssh = ssh2.readString();
			} catch (OfxException e) {
				throw new OfxException(e, 271,
									   "Cannot open certificate store: unknown key structure. " +
									   "Please verify that the PEM data is correctly encoded.");
			}

			// Compared without case; the reader, now past the algorithm name, is handed to the key
			// class to read the remaining fields.
			if (ssh.equalsIgnoreCase("ssh-rsa")) {
				holder = new SshRsaKey(ssh2, alias);
			} else if (ssh.equalsIgnoreCase("ssh-dss")) {
				holder = new SshDsaKey(ssh2, alias);
			} else
				throw new OfxException(271,
									   "Cannot open certificate store: unrecognized SSH public key algorithm.");
		} else if (isPrivateBlock) {
			// PEM private blocks are decrypted with the DEK-Info cipher and IV, which are null
			// when no such header was present.
			blob = PemCodec.decryptBlob(blob, password, alg, iv, false);

			if (blockHeader.equalsIgnoreCase("RSA PRIVATE"))
				holder = new RsaPrivateKey(blob, alias);
			else if (blockHeader.equalsIgnoreCase("DSA PRIVATE"))
				holder = new DsaPrivateKey(blob, alias);
		} else {
			if (blockHeader.equalsIgnoreCase("RSA PUBLIC"))
				holder = new RsaPublicKey(blob, alias);
			else if (blockHeader.equalsIgnoreCase("DSA PUBLIC"))
				holder = new DsaPublicKey(blob, alias);
		}

		if (holder == null)
			throw new OfxException(271,
								   "Cannot open certificate store: the private key format is unknown.");

 		return holder;
	}

	/**
	 * Method for getting certificate details.
	 */

	public StoreInfo getCertInfo(String dn, byte thumbprint[]) {
		CertEntry current = null;

		// Selection over all entries: "*" ends on the last one; an exact subject match replaces
		// any earlier pick; a case-insensitive substring match counts only if nothing was picked
		// yet; a thumbprint match replaces the pick. For entries "CN=Bob, O=X" then "CN=Bob" and
		// dn "CN=Bob", the first is picked by substring and the second replaces it by exact match.
		for (int i = 0; i < certificates.size(); i++) {
			CertEntry cert = (CertEntry)certificates.get(i);
	    	String subjectdn = getSubjectDn(cert.cert);

			if (dn.equals("*")) {
				current = cert;
			} else {
				if (Strings.equalsText(subjectdn, dn)) {
					current = cert;
				} else if (current == null && subjectdn.toLowerCase().indexOf(dn.toLowerCase()) > -1) {
					current = cert;
				}
			}

			byte bytes[] = certBytes(cert.cert);

			if (Strings.matchesBytes(thumbprint, bytes))
				current = cert;
		}

		StoreInfo info = new StoreInfo();

		// Loaded public key data takes priority over any matched certificate, and only bytes,
		// algorithm and digests are filled. A PEM block is fingerprinted on its decoded body,
		// anything else on PemCodec.plainBytes.
		if (publicKeyData != null && publicKeyData.length > 0) {
			info.setBytes(publicKeyData);

			if (key.keyType() == 1)
				info.setKeyAlgorithm("RSA");
			else if (key.keyType() == 2)
				info.setKeyAlgorithm("DSA");

			byte fingerprint[] = null;

			if (PemCodec.blockParser.parse(Strings.toAscii(publicKeyData)).matched())
				fingerprint = PemCodec.decodeBody(publicKeyData);
			else
				fingerprint = PemCodec.plainBytes(publicKeyData);

			info.setMd5(PemCodec.digest("MD5", fingerprint));
			info.setSha1(PemCodec.digest("SHA1", fingerprint));
		} else if (current != null) {
			currentDn = getSubjectDn(current.cert);
			byte bytes[] = certBytes(current.cert);

			info.setBytes(bytes);
			info.setNotBefore(formatNotBefore(current.cert));
			info.setNotAfter(formatNotAfter(current.cert));
			info.setExtensions(getExtensions(current.cert));
			info.setIssuerDn(getIssuerDn(current.cert));
			info.setAlias(current.alias);
			info.setKeyAlgorithm(getKeyAlgorithm(current.cert));
			info.setKeySize(getKeySize(current.cert));
			info.setSerialNumber(getSerialNumber(current.cert));
			info.setSignatureAlgorithm(getSignatureAlgorithm(current.cert));
			info.setSubjectDn(currentDn);
			info.setMd5(PemCodec.digest("MD5", bytes));
			info.setSha1(PemCodec.digest("SHA1", bytes));
			info.setVersion(getVersion(current.cert));
		} else if (key == null) {
			throw new OfxException(272, "Cannot find specified certificate.");
		}

		// Kept for getCertificate, which parses these bytes.
		storeData = info.encode();
		return info;
	}

	/**
	 * Certificate encoding after Strings.unwrapBytes; thumbprint matching, fingerprints and chain
	 * blobs all use these bytes.
	 */
	protected byte[] certBytes(CertHolder cert) { // for certificate search
		return Strings.unwrapBytes(cert.encoded());
	}

	/**
	 * Parses the raw validity value and formats it as day, abbreviated month, year and 24-hour
	 * time.
	 */
	protected String formatNotBefore(CertHolder cert) {
		return DateUtil.format(DateUtil.parse(cert.structure.tbs.validity.notBefore.value),
							   "dd-MMM-yyyy HH:mm:ss");
	}

	protected String formatNotAfter(CertHolder cert) {
		return DateUtil.format(DateUtil.parse(cert.structure.tbs.validity.notAfter.value),
							   "dd-MMM-yyyy HH:mm:ss");
	}

	/**
	 * Empty when the certificate has no extensions field; otherwise one ExtensionEntry per
	 * extension, in certificate order, holding its OID and encoded value.
	 */
	protected Vector getExtensions(CertHolder cert) {
		Vector exts = new Vector();

		if (cert.structure.tbs.extensions.present) {
			ExtensionList list = new ExtensionList();
			list.parse(cert.structure.tbs.extensions.data);

			for (int i = 0; i < list.entries.size(); i++ ) {
				Extension ext = (Extension)list.entries.get(i);
				exts.add(new ExtensionEntry(ext.oid.value, ext.value.encoded()));
			}
		}

		return exts;
	}

	/**
	 * Flattens every attribute of every RDN into one string joined by ", ". BMPString values (tag
	 * 30) decode as UTF-16BE, values containing a comma are quoted, and OIDs are replaced by
	 * PemCodec's name when it has one; e.g. OU with value "Sales, East" becomes OU="Sales, East".
	 */
	protected String getIssuerDn(CertHolder cert) {
		Vector rdns = cert.structure.tbs.issuer.rdnSeq.rdns;
		String issuerDn = "";

		for (int i = 0; i < rdns.size(); i++) {
			Vector attrs = ((RelativeName)rdns.get(i)).attributes;

			for (int j = 0; j < attrs.size(); j++) {
				AttributeValue av = (AttributeValue)attrs.get(j);
				String oid = av.type.value;
				String value = "";

				if (av.value.tag == 30) { // BMPString
					value = Strings.decodeText(av.value.data, "UTF-16BE");
				} else
					value = Strings.toText(av.value.data);

				if (value.indexOf(",") >= 0) // need to quote
					value = "\"" + value + "\"";

				if (PemCodec.oidName(oid) != null)
					oid = PemCodec.oidName(oid);

				issuerDn = issuerDn + (issuerDn.length() > 0 ? ", " : "") + oid + "=" + value;
			}
		}

		return issuerDn;
	}

	/**
	 * Returns the key bytes as PEM text labelled by algorithm; keys of other algorithms come back
	 * unwrapped.
	 */
	protected static String getPublicKeyData(CertHolder cert) {
		byte data[] = cert.structure.tbs.keyInfo.publicKeyBytes();
		String alg = cert.structure.tbs.keyInfo.algorithm.oid.value;

		if (alg.equals("1.2.840.113549.1.1.1")) {
			data = Strings.wrapPem(data, "RSA PUBLIC KEY");
		} else if (alg.equals("1.2.840.10040.4.1")) {
			data = Strings.wrapPem(data, "DSA PUBLIC KEY");
		}

		return Strings.toText(data);
	}

	protected String getKeyAlgorithm(CertHolder cert) {
		String alg = cert.structure.tbs.keyInfo.algorithm.oid.value;

		if (alg.equals("1.2.840.113549.1.1.1")) {
			return "RSA";
		} else if (alg.equals("1.2.840.10040.4.1")) {
			return "DSA";
		}

		return "";
	}

	/**
	 * Size comes from the RSA modulus or the DSA public value; 0 for any other key type.
	 */
	protected int getKeySize(CertHolder cert) {
		AsnElement info = cert.structure.tbs.keyInfo.publicKey;

		if (info instanceof RsaPublicKeyEncoding) {
			return roundedBitLength(((RsaPublicKeyEncoding)info).modulus.value);
		} else if (info instanceof DsaValue) { // dsa
			return roundedBitLength(((DsaValue)info).value);
		}

		return 0;
	}

	/**
	 * Rounds the bit length up to a whole byte: a 1023-bit value gives (1023 + 7) / 8 * 8 = 1024.
	 * A leading zero byte does not change the bit length.
	 */
	private int roundedBitLength(byte input[]) {
		int bits = new BigInteger(input).bitLength();
		return ((bits + 7) / 8) * 8;
	}

	/**
	 * Read as unsigned and left-padded to two hex digits per byte, so bytes 00 0A give "000A"
	 * rather than "A".
	 */
	protected String getSerialNumber(CertHolder cert) {
		byte serial[] = cert.structure.tbs.serial.value;
		String hex = new BigInteger(1, serial).toString(16).toUpperCase();

		for (int i = hex.length(); i < serial.length * 2; i ++)
			hex = '0' + hex;

		return hex;
	}

	/**
	 * Known OIDs map to fixed names; any other OID is returned as its dotted string.
	 */
	protected String getSignatureAlgorithm(CertHolder cert) {
		String sig = cert.structure.sigAlg.oid.value;

		if (sig.equals("1.3.14.3.2.29"))
			return "sha1RSA";
		if (sig.equals("1.2.840.113549.1.1.5"))
			return "RSA_SHA1RSA";
		else if (sig.equals("1.2.840.10040.4.3"))
			return "DATA_STRUCTURE";
		else if (sig.equals("1.2.840.113549.1.1.4"))
			return "RSA_MD5";

		return sig;
	}

	/**
	 * Built like getIssuerDn but from the subject; every DN comparison in this class uses strings
	 * in this format.
	 */
	protected String getSubjectDn(CertHolder cert) {
		Vector rdns = cert.structure.tbs.subject.rdnSeq.rdns;
		String subjectDn = "";

		for (int i = 0; i < rdns.size(); i++) {
			Vector attrs = ((RelativeName)rdns.get(i)).attributes;

			for (int j = 0; j < attrs.size(); j++) {
				AttributeValue av = (AttributeValue)attrs.get(j);
				String oid = av.type.value;
				String value = "";

				if (av.value.tag == 30) { // BMPString
					value = Strings.decodeText(av.value.data, "UTF-16BE");
				} else
					value = Strings.toText(av.value.data);

				if (value.indexOf(",") >= 0) // need to quote
					value = "\"" + value + "\"";

				if (PemCodec.oidName(oid) != null)
					oid = PemCodec.oidName(oid);

				subjectDn = subjectDn + (subjectDn.length() > 0 ? ", " : "") + oid + "=" + value;
			}
		}

		return subjectDn;
	}

	/**
	 * Version field 0, 1 or 2 maps to V1, V2 or V3; any other value gives an empty string.
	 */
	protected String getVersion(CertHolder cert) {
		switch (((AsnSmallInteger)cert.structure.tbs.versionTag.element).value) {
		case 0:
			return "V1";
		case 1:
			return "V2";
		case 2:
			return "V3";
		default:
		}

		return "";
	}

	/**
	 * Returns the loaded key's private part whatever dn is given; null when no key was loaded.
	 */
	public PrivateKey getPrivateKey(String dn, String caPassword) {
		if (key != null)
			return key.privateKey();
		else
			return null;
	}

	/**
	 * A loaded key wins over any certificate; otherwise a certificate is picked as in getCertInfo,
	 * except that DN comparisons here are case-sensitive.
	 */
	public PublicKey getPublicKey(String dn, byte thumbprint[]) {
		if (key != null)
			return key.publicKey();

		CertEntry currentCert = null;

		for (int i = 0; i < certificates.size(); i++) {
			CertEntry cert = (CertEntry)certificates.get(i);

			if (dn.equals("*")) {
				currentCert = cert;
			} else {
				if (getSubjectDn(cert.cert).equals(dn)) {
					currentCert = cert;
				} else if (currentCert == null && getSubjectDn(cert.cert).indexOf(dn) > -1) {
					currentCert = cert;
				}
			}
			byte bytes[] = certBytes(cert.cert);

			if (Strings.matchesBytes(thumbprint, bytes))
				currentCert = cert;
		}

		return currentCert != null ? buildPublicKey(currentCert.cert) : null;
	}

	/**
	 * Rebuilds a JCA public key from the certificate's key fields, reading every number as
	 * unsigned; DSA p, q and g come from the algorithm parameters. Any failure becomes
	 * OfxException 280, and a key of another type yields null.
	 */
	protected PublicKey buildPublicKey(CertHolder holder) {
		if (holder == null)
			return null;

		PublicKey key = null;
		AsnElement base = holder.structure.tbs.keyInfo.publicKey;

		try { // validate rsa and dsa keys if they are present
			if (base instanceof RsaPublicKeyEncoding) { // this is an rsa key
				KeyFactory factory = KeyFactory.getInstance("RSA");

				BigInteger modulus = new BigInteger(1, ((RsaPublicKeyEncoding)base).modulus.value);
				BigInteger pubExp  = new BigInteger(1, ((RsaPublicKeyEncoding)base).exponent.value);

				RSAPublicKeySpec keySpec = new RSAPublicKeySpec(modulus, pubExp);
				key = factory.generatePublic(keySpec);
			} else if (base instanceof DsaValue) {
				DsaParams dsaParams = new DsaParams();
				dsaParams.parse(holder.structure.tbs.keyInfo.algorithm.params.bytes());

				BigInteger y = new BigInteger(1, ((DsaValue)base).value);
				BigInteger p  = new BigInteger(1, dsaParams.p.value);
				BigInteger q  = new BigInteger(1, dsaParams.q.value);
				BigInteger g = new BigInteger(1, dsaParams.g.value);

				DSAPublicKeySpec keySpec = new DSAPublicKeySpec(y, p, q, g);
				KeyFactory factory = KeyFactory.getInstance("DSA");
				key = factory.generatePublic(keySpec);
			}
		} catch (Exception ex) {
			throw new OfxException(280, "Could not validate key data.");
		}

		return key;
	}

	/**
	 * Selects a certificate as getPublicKey does, but a found certificate wins over the loaded
	 * key, the reverse of getPublicKey's order.
	 */
	public String getPublicKeyBlob(String dn, byte thumbprint[]) {
		CertEntry currentCert = null;

		for (int i = 0; i < certificates.size(); i++) {
			CertEntry cert = (CertEntry)certificates.get(i);

			if (dn.equals("*")) {
				currentCert = cert;
			} else {
				if (getSubjectDn(cert.cert).equals(dn)) {
					currentCert = cert;
				} else if (currentCert == null && getSubjectDn(cert.cert).indexOf(dn) > -1) {
					currentCert = cert;
				}
			}

			byte bytes[] = certBytes(cert.cert);

			if (Strings.matchesBytes(thumbprint, bytes))
				currentCert = cert;
		}

		byte keyBytes[] = EMPTY;
		Key key = null;
		String alg = "";

		if (currentCert != null && currentCert.cert != null) {
			key = buildPublicKey(currentCert.cert);
			alg = getKeyAlgorithm(currentCert.cert);
		} else if (this.key != null) {
			key = this.key.publicKey();
			if (this.key.keyType() == 1)
				alg = "RSA";
			else if (this.key.keyType() == 2)
				alg = "DSA";
		}

		// The encoded key is wrapped as PEM with an RSA or DSA public key label; with an unknown
		// algorithm it is left unwrapped, and with neither certificate nor key keyBytes stays
		// EMPTY.
		if (key != null)
			keyBytes = key.getEncoded();

		if (alg.equals("RSA")) {
			keyBytes = Strings.wrapPem(keyBytes, "RSA PUBLIC KEY");
		} else if (alg.equals("DSA")) {
			keyBytes = Strings.wrapPem(keyBytes, "DSA PUBLIC KEY");
		}

		return Strings.toText(keyBytes);
	}

	public String getPrivateKeyBlob(String dn, String caPassword) {
		// Any exception, including one from privateKey(), yields null instead of propagating.
		try {
			if (this.key == null)
				return null;

			Key key = this.key.privateKey();
			byte keyBytes[] = EMPTY;

			if (key != null)
				keyBytes = key.getEncoded();

			// Here getKeyType equals the key's own type, because key is non-null at this point.
			switch (getKeyType()) {
			case 1:
				keyBytes = Strings.wrapPem(keyBytes, "RSA PRIVATE KEY");
				break;
			case 2:
				keyBytes = Strings.wrapPem(keyBytes, "DSA PRIVATE KEY");
				break;
			default:;
			}

			return Strings.toText(keyBytes);
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Exceptions from the key holder count as no private key.
	 */
	public boolean hasPrivateKey(String dn) {
		try {
			if (key == null)
				return false;

			return key.privateKey() != null;
		} catch (Exception ex) {
			return false;
		}
	}

	public String getAttribute(String name) {
			return "";
	}

	/**
	 * 0 means nothing loaded, -1 certificates but no key, otherwise the holder's type, which this
	 * class reads as 1 for RSA and 2 for DSA.
	 */
	public int getKeyType() {
		if (key == null)
			if (certificates.size() > 0)
				return -1; // unknown key type (certificate only)
			else
				return 0; // no key
		else
			return key.keyType(); // rsa or dsa
	}

	public CertBlob[] getCertificateChain(String dn) {
		Vector chain = new Vector();
		CertHolder current = null;

		for (int i = 0; i < certificates.size(); i++) {
			CertEntry cert = (CertEntry)certificates.get(i);

			// Certificates are matched by subject DN, and the last match wins. With no match, the
			// first certificate is used.
			if (getSubjectDn(cert.cert).equals(dn))
				current = cert.cert;
		}

		if (current == null && certificates.size() > 0)
			current = ((CertEntry)certificates.get(0)).cert; // return a cert - if possible

		// The chain starts with the selected certificate as PEM, followed by the issuers
		// appendIssuerChain finds.
		if (current != null) { // add the chain elements
			chain.add(new CertBlob(Strings.wrapPem(certBytes(current), "CERTIFICATE")));
			appendIssuerChain(getSubjectDn(current), getIssuerDn(current), chain);
		}

		return (CertBlob[])chain.toArray(new CertBlob[0]);
	}

	/**
	 * Recursively appends each issuer by matching issuer DN to subject DN, following only the
	 * first matching entry. It stops at a certificate whose subject equals its issuer, or when no
	 * stored certificate has the wanted subject.
	 */
	private void appendIssuerChain(String subjectDn, String issuerDn, Vector chain) {
		if (subjectDn.equals(issuerDn)) // we're at root
			return;

		for (int i = 0; i < certificates.size(); i ++) {
			CertEntry entry = (CertEntry)certificates.get(i);

			if (issuerDn.equals(getSubjectDn(entry.cert))) { // this is the issuer
				chain.add(new CertBlob(Strings.wrapPem(certBytes(entry.cert), "CERTIFICATE")));
				appendIssuerChain(getSubjectDn(entry.cert), getIssuerDn(entry.cert), chain);
				return;
			}
		}
	}

	/**
	 * The alias serves as the subject DN for getCertificateChain; each PEM blob is parsed back to
	 * an X509 certificate, keeping chain order.
	 */
	public Certificate[] getCertificates(String alias) {
		CertBlob blobs[] = getCertificateChain(alias);

		Certificate certs[] = new Certificate[blobs.length];

		for (int i = 0; i < blobs.length; i ++) {
			certs[i] = PemCodec.parseX509(blobs[i].getBytes());
		}

		return certs;
	}

	/**
	 * Returns null while getCertInfo has produced no data.
	 */
	public X509Certificate getCertificate() {
		if (storeData != null && storeData.length > 0) {
			return PemCodec.parseX509(storeData);
		} else {
			return null;
		}
	}

	public void setCertificate(X509Certificate cert) {
		throw new OfxException(702,
							   "Functionality not available");
	}
}
