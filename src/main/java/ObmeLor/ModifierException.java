package ObmeLor;

import belvomex.RSBException;

/** Thrown by a tag to skip the rest of its enumeration's children for the current value. */
public class ModifierException extends RSBException
{
	public ModifierException(String code, String message) {
		super(code, message);
	}
}
