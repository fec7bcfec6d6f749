package ObmeLor;

import java.security.cert.X509Certificate;

/** What the OFX components ask their listener while they run a request. */
public interface OfxEventListener {
	/**
	 * An https FI server presented chain; trusted tells whether the JDK's trust store accepts it.
	 * The connection goes on only when this returns true.
	 */
	boolean onSSLServerAuthentication(X509Certificate[] chain, boolean trusted);
}
