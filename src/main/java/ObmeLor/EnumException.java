package ObmeLor;

import belvomex.RSBException;

/** An error of a script tag, naming the script it is in. */
public class EnumException extends RSBException
{
	public EnumException(String code, String message, ScriptNode node) {
		super(code, node != null && node.location != null ? message + " (" + node.location + ")" : message);
	}
}
