package ObmeLor;

import java.security.cert.X509Certificate;

import belvomex.RSBContext;

/** The OFX operations' base: it keeps the running call's context and listens to the component. */
public class OfxOperationBase implements OfxEventListener {
	protected RSBContext context;

	public OfxOperationBase() {
	}

	/** The sslcert input decides: TRUSTED leaves it to the JDK's trust store. */
	public boolean onSSLServerAuthentication(X509Certificate[] chain, boolean trusted) {
		return PkiUtil.acceptsServerCertificate(context == null ? null : context.getInput(ConnectorConstants.KEY_SSL_CERT), chain[0], trusted);
	}
}
