/*
 * Checks that the SSLCert part of the connection URL pins the server's certificate. keytool makes
 * a self-signed key pair, and its key store backs an https OfxServer. Connecting must succeed when
 * SSLCert gives the certificate's SHA-1 digest in plain hex, its MD5 digest with colons, or a PEM
 * file holding it. Connecting must fail with SQLException for an unrelated digest or for TRUSTED.
 * Each attempt goes through accounts.
 */
package belvomex.ofxops;

import static org.junit.jupiter.api.Assertions.*;

import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HexFormat;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ofxserver.OfxServer;

/** The sslcert input through DriverManager, against the stand-in OFX server over https with a keytool certificate. */
class SslCertTest {
	@TempDir
	Path dir;

	/**
	 * Opens the URL, queries Accounts and reports whether a row came back; both resources close
	 * either way and any failure propagates as SQLException.
	 */
	static boolean accounts(String url) throws SQLException {
		try (Connection c = DriverManager.getConnection(url); ResultSet rs = c.createStatement().executeQuery("SELECT Id FROM Accounts")) {
			return rs.next();
		}
	}

	@Test
	void sslCertAcceptsOnlyTheCertificateGiven() throws Exception {
		String ks = dir.resolve("server.p12").toString();
		// The SAN entries let the certificate match the loopback address in the URL that start
		// returns; inheritIO sends keytool's output to the test console.
		Process keytool = new ProcessBuilder("keytool", "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-dname", "CN=localhost",
			"-ext", "SAN=ip:127.0.0.1,dns:localhost", "-storetype", "PKCS12", "-keystore", ks, "-storepass", "secret").inheritIO().start();
		assertEquals(0, keytool.waitFor());
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(ks)) {
			store.load(in, "secret".toCharArray());
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(store, "secret".toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		// Null trust managers and random source take the defaults; only the key managers matter,
		// so the server can present its certificate.
		tls.init(keys.getKeyManagers(), null, null);
		// Every digest and the PEM file below come from these DER bytes.
		byte[] der = store.getCertificate("server").getEncoded();

		OfxServer server = new OfxServer(Paths.get("stubs/ofxserver/sample.dat"));
		// SSLCert is left last and empty so each check appends its own value.
		String url = "jdbc:ofx:FIUrl=" + server.start(0, tls) + ";FIOrganizationName=EXAMPLEBANK;FIId=1001;OFXUser=alice;OFXPassword=s3cret;SSLCert=";
		try {
			assertTrue(url.contains("https://"));
			assertTrue(accounts(url + HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(der))));
			assertTrue(accounts(url + HexFormat.ofDelimiter(":").formatHex(MessageDigest.getInstance("MD5").digest(der))));
			Path pem = Files.write(dir.resolve("server.pem"), ObmeLor.Strings.wrapPem(der, "CERTIFICATE"));
			assertTrue(accounts(url + pem));
			// A digest of one zero byte cannot be this certificate's, so the connection must be
			// refused.
			String other = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(new byte[1]));
			assertThrows(SQLException.class, () -> accounts(url + other));
			assertThrows(SQLException.class, () -> accounts(url + "TRUSTED")); // self-signed: not in the JDK's trust store
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			server.stop();
		}
	}
}
