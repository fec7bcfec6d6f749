package ObmeLor;

import java.security.Provider;
import java.security.Security;

/** The library-wide crypto settings: FIPS-compliant mode and the chosen security provider. */
class CryptoConfig {
	private static boolean fipsCompliant = false;
	private static Provider provider = null;

	private CryptoConfig() {
	}

	public static void setFipsCompliant(boolean value) {
		fipsCompliant = value;
	}

	/** The chosen provider, or else the most preferred one installed. */
	public static Provider getProvider() {
		return provider != null ? provider : Security.getProviders()[0];
	}

	/** Takes a Provider or the name of an installed one; null or "" goes back to the default. */
	public static void setProvider(Object value) {
		if (value instanceof Provider)
			provider = (Provider) value;
		else if (value == null || value.toString().length() == 0)
			provider = null;
		else {
			Provider p = Security.getProvider(value.toString());
			if (p == null)
				throw new PkiException(AbstractSession.ERROR_INVALID_VALUE, "Unknown crypto provider \"" + value + "\".");
			provider = p;
		}
	}
}
