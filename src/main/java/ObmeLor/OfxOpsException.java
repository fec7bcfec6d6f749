package ObmeLor;

import belvomex.RSBException;

/** The error an OFX operation reports to the engine. */
public class OfxOpsException extends RSBException {
	public OfxOpsException(String message) {
		super(message);
	}
}
