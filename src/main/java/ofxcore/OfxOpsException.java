package ofxcore;

/** ObmeLor.OfxOpsException under the name the account and bank operations use. */
public class OfxOpsException extends ObmeLor.OfxOpsException {
	public OfxOpsException(String message) {
		super(message);
	}
}
