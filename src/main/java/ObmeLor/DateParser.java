package ObmeLor;

import belvomex.RSBException;

/** OfxDate.parse as an instance method, as the investment operations call it. */
public class DateParser {
	public OfxDate parse(String text) throws RSBException {
		return OfxDate.parse(text);
	}
}
