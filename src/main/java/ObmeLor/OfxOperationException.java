package ObmeLor;

/** OfxOpsException under the name the credit card and open-order operations use. */
public class OfxOperationException extends OfxOpsException {
	public OfxOperationException(String message) {
		super(message);
	}
}
