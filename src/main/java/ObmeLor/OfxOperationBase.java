package ObmeLor;

import java.security.cert.X509Certificate;

import belvomex.RSBContext;

/** The OFX operations' base: it keeps the running call's context and listens to the component. */
public class OfxOperationBase implements OfxEventListener {
	protected RSBContext context;

	public OfxOperationBase() {
	}

	/** The JDK's trust decides. */
	public boolean onSSLServerAuthentication(X509Certificate[] chain, boolean trusted) {
		return trusted;
	}
}
