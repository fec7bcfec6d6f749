package ObmeLor;

import belvomex.RSBException;

/** A script value that is not a well-formed expression. */
public class ExpressionException extends RSBException
{
	public ExpressionException(String code, String message) {
		super(code, message);
	}
}
