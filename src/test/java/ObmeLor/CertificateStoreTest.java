/*
 * Generates keys and certificates once with openssl, ssh-keygen, puttygen and keytool into a
 * class-wide temporary directory, then reads them through CertificateStore and compares what it
 * reports with the tools' own output and with java.security. PkiUtil.createPkcs12 output is
 * checked by loading it into KeyStore, and a few ASN.1 classes are encoded and decoded. make must
 * run before any test, because every test reads the generated files by name through file.
 */
package ObmeLor;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPairGenerator;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Vector;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Certificates and keys made by openssl, keytool, ssh-keygen and puttygen, read through CertificateStore and PkiUtil. */
class CertificateStoreTest {
	/**
	 * Static, so make and all tests share one directory and see the same files.
	 */
	@TempDir
	static Path dir;

	static String run(String... cmd) throws Exception {
		// Runs in dir with errors merged into output, so a failing tool's text becomes the
		// assertion message; a nonzero exit fails the test, and the output is trimmed because
		// callers split it.
		Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, p.waitFor(), out);
		return out.trim();
	}

	static byte[] file(String name) throws Exception {
		return Files.readAllBytes(dir.resolve(name));
	}

	static CertificateStore open(int format, byte[] data, String password) {
		// An empty anonymous subclass gives a store, which open then loads from the data, format
		// code and password.
		CertificateStore store = new CertificateStore() {
		};
		store.open(format, data, password);
		return store;
	}

	@BeforeAll
	static void make() throws Exception {
		// A self-signed CA with an unencrypted RSA key.
		run("openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-keyout", "ca.key", "-out", "ca.pem",
			"-days", "30", "-subj", "/C=US/O=Test Org/CN=Test CA");
		// The leaf key is encrypted with DES3 and the passphrase "secret"; the leaf certificate is
		// signed by the CA with serial 0x1A2B, which getSerialNumber reports as "1A2B".
		run("openssl", "genrsa", "-traditional", "-des3", "-passout", "pass:secret", "-out", "leaf.key", "2048");
		run("openssl", "req", "-new", "-key", "leaf.key", "-passin", "pass:secret", "-subj", "/C=US/O=Test Org/CN=Leaf",
			"-out", "leaf.csr");
		run("openssl", "x509", "-req", "-in", "leaf.csr", "-CA", "ca.pem", "-CAkey", "ca.key", "-set_serial", "0x1A2B",
			"-days", "10", "-out", "leaf.pem");
		run("openssl", "x509", "-in", "leaf.pem", "-outform", "DER", "-out", "leaf.der");
		// Unencrypted copies of the leaf and CA keys, used where no password is given.
		run("openssl", "rsa", "-in", "leaf.key", "-passin", "pass:secret", "-traditional", "-out", "leaf.plain");
		run("openssl", "rsa", "-in", "ca.key", "-traditional", "-out", "ca.rsa");
		// SSH RSA and DSA key pairs without passphrase; id.sshcom is the RSA key re-saved by
		// puttygen with passphrase "pp" read from the file pass, and id.rfc is the public key
		// exported by ssh-keygen -e.
		run("ssh-keygen", "-q", "-t", "rsa", "-b", "2048", "-N", "", "-f", "id");
		run("ssh-keygen", "-q", "-t", "dsa", "-N", "", "-f", "idd");
		Files.write(dir.resolve("pass"), "pp\n".getBytes());
		run("puttygen", "id", "-O", "private-sshcom", "--new-passphrase", "pass", "-o", "id.sshcom");
		Files.write(dir.resolve("id.rfc"), run("ssh-keygen", "-e", "-f", "id.pub").getBytes());
		// A PKCS12 store holding one RSA key, whose certificate is exported as PEM.
		run("keytool", "-genkeypair", "-alias", "k", "-keyalg", "RSA", "-dname", "CN=Key Tool, O=Test Org, C=US",
			"-storetype", "PKCS12", "-keystore", "kt.p12", "-storepass", "secret");
		run("keytool", "-exportcert", "-rfc", "-alias", "k", "-keystore", "kt.p12", "-storepass", "secret", "-file", "kt.pem");
	}

	@Test
	void findsAndDescribesCertificates() throws Exception {
		// Three PEM certificates joined into one bundle.
		byte[] bundle = (new String(file("ca.pem")) + new String(file("leaf.pem")) + new String(file("kt.pem"))).getBytes();
		CertificateStore store = open(7, bundle, "");
		// A subject substring with no thumbprint selects the leaf; DNs come back as C, O, CN
		// joined by ", ".
		StoreInfo leaf = store.getCertInfo("CN=Leaf", null);
		assertEquals("C=US, O=Test Org, CN=Leaf", leaf.getSubjectDn());
		assertEquals("C=US, O=Test Org, CN=Test CA", leaf.getIssuerDn());
		assertEquals("1A2B", leaf.getSerialNumber());
		assertEquals("RSA", leaf.getKeyAlgorithm());
		assertEquals(2048, leaf.getKeySize());
		assertEquals("1.2.840.113549.1.1.11", leaf.getSignatureAlgorithm()); // sha256WithRSAEncryption
		assertEquals("V1", leaf.getVersion()); // openssl x509 -req writes no extensions
		// Runs of spaces in openssl's end date are collapsed so the pattern parses it, and the
		// result is formatted the same way getNotAfter is expected to be.
		String end = run("openssl", "x509", "-in", "leaf.pem", "-noout", "-enddate").split("=")[1].replaceAll(" +", " ");
		assertEquals(DateUtil.format(new SimpleDateFormat("MMM d HH:mm:ss yyyy z", Locale.US).parse(end),
			"dd-MMM-yyyy HH:mm:ss"), leaf.getNotAfter());
		assertEquals(run("openssl", "x509", "-in", "leaf.pem", "-noout", "-fingerprint", "-md5").split("=")[1], leaf.getMd5());
		String sha1 = run("openssl", "x509", "-in", "kt.pem", "-noout", "-fingerprint", "-sha1").split("=")[1];
		// When a thumbprint is given it wins over the subject: with "CN=Leaf" but the keytool
		// certificate's SHA-1, the keytool certificate is returned, and it also becomes what
		// getCertificate returns.
		StoreInfo byThumb = store.getCertInfo("CN=Leaf", sha1.getBytes());
		assertEquals("C=US, O=Test Org, CN=Key Tool", byThumb.getSubjectDn());
		assertEquals(sha1, byThumb.getSha1());
		assertEquals(store.getCertificate().getSubjectX500Principal().getName(), "CN=Key Tool,O=Test Org,C=US");
		StoreInfo ca = store.getCertInfo("CN=Test CA", null);
		assertEquals("V3", ca.getVersion());
		Vector exts = ca.getExtensions();
		assertTrue(exts.size() >= 2 && ((ExtensionEntry) exts.get(0)).getOid().startsWith("2.5.29."));
		// Format 9 takes the DER bytes and format 8 the bytes of the DER file's path; both yield
		// the leaf, and "*" matches any certificate.
		assertEquals("C=US, O=Test Org, CN=Leaf", open(9, file("leaf.der"), "").getCertInfo("*", null).getSubjectDn());
		assertEquals(leaf.getMd5(), open(8, dir.resolve("leaf.der").toString().getBytes(), "").getCertInfo("*", null).getMd5());
		// No certificate matches, so the lookup fails with code 272.
		OfxException e = assertThrows(OfxException.class, () -> store.getCertInfo("CN=Nobody", null));
		assertEquals(272, e.getCode());
	}

	@Test
	void givesKeysAndChains() throws Exception {
		// Signing the CSR bytes with the decrypted key and verifying with the leaf certificate's
		// public key shows that the two belong together.
		PrivateKey key = open(7, file("leaf.key"), "secret").getPrivateKey("*", null);
		CertificateStore certs = open(7, (new String(file("ca.pem")) + new String(file("leaf.pem"))).getBytes(), "");
		Signature s = Signature.getInstance("SHA256withRSA");
		s.initSign(key);
		s.update(file("leaf.csr"));
		byte[] sig = s.sign();
		s.initVerify(certs.getPublicKey("CN=Leaf", null));
		s.update(file("leaf.csr"));
		assertTrue(s.verify(sig));
		// The unencrypted copy gives an equal key.
		assertEquals(key, open(7, file("leaf.plain"), "").getPrivateKey("*", null));
		CertificateStore keyStore = open(7, file("leaf.key"), "secret");
		// The text getPrivateKeyBlob returns reopens as the same key.
		assertEquals(key, open(7, keyStore.getPrivateKeyBlob("*", null).getBytes(), "").getPrivateKey("*", null));
		// A wrong passphrase fails already in open, with code 271.
		PkiException e = assertThrows(PkiException.class, () -> open(7, file("leaf.key"), "wrong"));
		assertEquals(271, e.getCode());

		// The exact DN yields leaf and CA, and chain[0] verifies under chain[1]'s key.
		Certificate[] chain = certs.getCertificates("C=US, O=Test Org, CN=Leaf");
		assertEquals(2, chain.length);
		chain[0].verify(chain[1].getPublicKey());

		// Format 10 reads both the one-line OpenSSH public key and the exported RFC form, giving
		// equal keys.
		CertificateStore line = open(10, file("id.pub"), "");
		CertificateStore rfc = open(10, file("id.rfc"), "");
		assertEquals(line.getPublicKey("*", null), rfc.getPublicKey("*", null));
		assertEquals(2048, ((RSAPublicKey) line.getPublicKey("*", null)).getModulus().bitLength());
		// ssh-keygen prints "MD5:" and lowercase hex as its second field, so getMd5 is lowercased
		// and prefixed before comparing.
		String md5 = run("ssh-keygen", "-l", "-E", "md5", "-f", "id.pub").split(" ")[1];
		assertEquals(md5, "MD5:" + line.getCertInfo("*", null).getMd5().toLowerCase());
		assertEquals(md5, "MD5:" + rfc.getCertInfo("*", null).getMd5().toLowerCase());
		// The DSA public key reports key type 2.
		assertEquals(2, open(10, file("idd.pub"), "").getKeyType());
		// With "pp" the puttygen file gives the same public key as id.pub; with a wrong passphrase
		// it fails with 271.
		assertEquals(line.getPublicKey("*", null), open(7, file("id.sshcom"), "pp").getPublicKey("*", null));
		assertEquals(271, assertThrows(PkiException.class, () -> open(7, file("id.sshcom"), "no")).getCode());
	}

	@Test
	void createsPkcs12ThatKeyStoreOpens() throws Exception {
		// CA key and certificate in one input, so the store holds both the private key and the
		// certificate.
		CertificateStore ca = open(7, (new String(file("ca.rsa")) + new String(file("ca.pem"))).getBytes(), "");
		X509Certificate caCert = (X509Certificate) ca.getCertificates("*")[0];
		// The issuer holds the CA private key and certificate; the subject holds only a freshly
		// generated DSA public key.
		PkiKeyHolder issuer = new PkiKeyHolder(ca.getPrivateKey("*", null), null, new X509Certificate[] { caCert });
		KeyPairGenerator dsa = KeyPairGenerator.getInstance("DSA");
		dsa.initialize(1024);
		PkiKeyHolder subject = new PkiKeyHolder(null, dsa.generateKeyPair().getPublic(), null);
		Vector san = new Vector();
		san.add(new ExtensionEntry("2.5.29.17", new byte[] { 48, 11, (byte) 0x82, 9, 'l', 'o', 'c', 'a', 'l', 'h', 'o', 's', 't' }));
		// Case one has no issuer, subject or extensions, so the store is expected to hold a
		// self-signed RSA certificate alone; case two expects a CA-signed DSA certificate with a
		// two-certificate chain and the extension.
		Object[][] cases = { { null, null, new Vector(), 2048 }, { issuer, subject, san, 1024 } };
		for (Object[] c : cases) {
			byte[] pfx = PkiUtil.createPkcs12("C=US, O=Test Org, CN=Made Here", 7, "pw", 1, (PkiKeyHolder) c[0],
				(KeyHolder) c[1], (Vector) c[2], (Integer) c[3]);
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(new ByteArrayInputStream(pfx), "pw".toCharArray());
			String alias = ks.aliases().nextElement();
			X509Certificate cert = (X509Certificate) ks.getCertificate(alias);
			assertEquals("CN=Made Here,O=Test Org,C=US", cert.getSubjectX500Principal().getName());
			// The self-signed certificate verifies under its own key, the issued one under the CA
			// key.
			cert.verify(c[0] == null ? cert.getPublicKey() : caCert.getPublicKey());
			assertEquals(c[0] == null ? "RSA" : "DSA", ks.getKey(alias, "pw".toCharArray()).getAlgorithm());
			assertEquals(c[0] == null ? 1 : 2, ks.getCertificateChain(alias).length);
			assertEquals(c[0] == null ? "null" : "[[2, localhost]]", "" + cert.getSubjectAlternativeNames());
		}
		// Loading with a password other than the one the store was created with throws
		// IOException.
		assertThrows(java.io.IOException.class, () -> KeyStore.getInstance("PKCS12").load(new ByteArrayInputStream(
			PkiUtil.createPkcs12("CN=x", 1, "pw", 1, null, null, new Vector(), 1024)), "other".toCharArray()));
	}

	@Test
	void asnClassesEncodeAndDecode() throws Exception {
		ExtKeyUsage usage = new ExtKeyUsage();
		KeyPurposeId serverAuth = new KeyPurposeId();
		serverAuth.value = "1.3.6.1.5.5.7.3.1";
		usage.addPurpose(serverAuth);
		// The expected hex is the encoding of one purpose, and parse restores its OID.
		byte[] der = usage.encode();
		assertEquals("300a06082b06010505070301", java.util.HexFormat.of().formatHex(der));
		ExtKeyUsage back = new ExtKeyUsage();
		back.parse(der);
		assertEquals("1.3.6.1.5.5.7.3.1", ((KeyPurposeId) back.purposes.get(0)).value);
		usage.purposes.add("not a purpose");
		// A purposes entry that is not a KeyPurposeId makes encode fail with code 222.
		assertEquals(222, assertThrows(OfxException.class, () -> usage.encode()).getCode());

		TaggedSequence seq = new TaggedSequence();
		seq.versionElem.value = new byte[] { 1 };
		seq.issuerElem.value = der;
		AsnStream out = new AsnStream();
		seq.encode(out);
		TaggedSequence read = new TaggedSequence();
		// extensionsElem is marked present before decoding, and the input lacks it, so the check
		// shows decode clears presence for an optional element that is absent.
		read.extensionsElem.setPresent(true);
		read.decode(new AsnStream(out.payload()));
		assertArrayEquals(der, read.issuerElem.value);
		assertFalse(read.extensionsElem.isPresent());

		StreamCodec codec = new StreamCodec();
		// Body and trailer are set, encoded into an AsnByteBuffer, and the body is decoded back
		// from its array.
		codec.bodyCodec.value = der;
		codec.trailerCodec.value = new byte[] { 5, 0 };
		AsnByteBuffer encoded = new AsnByteBuffer();
		codec.encode(encoded);
		StreamCodec decoded = new StreamCodec();
		decoded.decode(new AsnByteBuffer(encoded.array()));
		assertArrayEquals(der, decoded.bodyCodec.value);

		byte[] buf = new byte[5];
		// 0x10203 is written as three bytes starting at offset 1; the middle byte buf[2] holds 2,
		// and decode over the same offset and length returns the value.
		new LongByteCodec().encode(0x10203, buf, 1, 3);
		assertEquals(0x10203, new LongByteCodec().decode(buf, 1, 3));
		assertEquals(2, buf[2]);
	}
}
