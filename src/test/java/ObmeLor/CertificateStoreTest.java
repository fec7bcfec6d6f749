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

/** Certificates and keys made by openssl, keytool and ssh-keygen, read through CertificateStore and PkiUtil. */
class CertificateStoreTest {
	@TempDir
	static Path dir;

	static String run(String... cmd) throws Exception {
		Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, p.waitFor(), out);
		return out.trim();
	}

	static byte[] file(String name) throws Exception {
		return Files.readAllBytes(dir.resolve(name));
	}

	static CertificateStore open(int format, byte[] data, String password) {
		CertificateStore store = new CertificateStore() {
		};
		store.open(format, data, password);
		return store;
	}

	@BeforeAll
	static void make() throws Exception {
		run("openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-keyout", "ca.key", "-out", "ca.pem",
			"-days", "30", "-subj", "/C=US/O=Test Org/CN=Test CA");
		run("openssl", "genrsa", "-traditional", "-des3", "-passout", "pass:secret", "-out", "leaf.key", "2048");
		run("openssl", "req", "-new", "-key", "leaf.key", "-passin", "pass:secret", "-subj", "/C=US/O=Test Org/CN=Leaf",
			"-out", "leaf.csr");
		run("openssl", "x509", "-req", "-in", "leaf.csr", "-CA", "ca.pem", "-CAkey", "ca.key", "-set_serial", "0x1A2B",
			"-days", "10", "-out", "leaf.pem");
		run("openssl", "x509", "-in", "leaf.pem", "-outform", "DER", "-out", "leaf.der");
		run("openssl", "rsa", "-in", "leaf.key", "-passin", "pass:secret", "-traditional", "-out", "leaf.plain");
		run("ssh-keygen", "-q", "-t", "rsa", "-b", "2048", "-N", "", "-f", "id");
		Files.write(dir.resolve("id.rfc"), run("ssh-keygen", "-e", "-f", "id.pub").getBytes());
		run("keytool", "-genkeypair", "-alias", "k", "-keyalg", "RSA", "-dname", "CN=Key Tool, O=Test Org, C=US",
			"-storetype", "PKCS12", "-keystore", "kt.p12", "-storepass", "secret");
		run("keytool", "-exportcert", "-rfc", "-alias", "k", "-keystore", "kt.p12", "-storepass", "secret", "-file", "kt.pem");
	}

	@Test
	void findsAndDescribesCertificates() throws Exception {
		byte[] bundle = (new String(file("ca.pem")) + new String(file("leaf.pem")) + new String(file("kt.pem"))).getBytes();
		CertificateStore store = open(7, bundle, "");
		StoreInfo leaf = store.getCertInfo("CN=Leaf", null);
		assertEquals("C=US, O=Test Org, CN=Leaf", leaf.getSubjectDn());
		assertEquals("C=US, O=Test Org, CN=Test CA", leaf.getIssuerDn());
		assertEquals("1A2B", leaf.getSerialNumber());
		assertEquals("RSA", leaf.getKeyAlgorithm());
		assertEquals(2048, leaf.getKeySize());
		assertEquals("1.2.840.113549.1.1.11", leaf.getSignatureAlgorithm()); // sha256WithRSAEncryption
		assertEquals("V1", leaf.getVersion()); // openssl x509 -req writes no extensions
		String end = run("openssl", "x509", "-in", "leaf.pem", "-noout", "-enddate").split("=")[1].replaceAll(" +", " ");
		assertEquals(DateUtil.format(new SimpleDateFormat("MMM d HH:mm:ss yyyy z", Locale.US).parse(end),
			"dd-MMM-yyyy HH:mm:ss"), leaf.getNotAfter());
		assertEquals(run("openssl", "x509", "-in", "leaf.pem", "-noout", "-fingerprint", "-md5").split("=")[1], leaf.getMd5());
		String sha1 = run("openssl", "x509", "-in", "kt.pem", "-noout", "-fingerprint", "-sha1").split("=")[1];
		StoreInfo byThumb = store.getCertInfo("CN=Leaf", sha1.getBytes());
		assertEquals("C=US, O=Test Org, CN=Key Tool", byThumb.getSubjectDn());
		assertEquals(sha1, byThumb.getSha1());
		assertEquals(store.getCertificate().getSubjectX500Principal().getName(), "CN=Key Tool,O=Test Org,C=US");
		StoreInfo ca = store.getCertInfo("CN=Test CA", null);
		assertEquals("V3", ca.getVersion());
		Vector exts = ca.getExtensions();
		assertTrue(exts.size() >= 2 && ((ExtensionEntry) exts.get(0)).getOid().startsWith("2.5.29."));
		assertEquals("C=US, O=Test Org, CN=Leaf", open(9, file("leaf.der"), "").getCertInfo("*", null).getSubjectDn());
		assertEquals(leaf.getMd5(), open(8, dir.resolve("leaf.der").toString().getBytes(), "").getCertInfo("*", null).getMd5());
		OfxException e = assertThrows(OfxException.class, () -> store.getCertInfo("CN=Nobody", null));
		assertEquals(272, e.getCode());
	}
}
