package ofxcore;

import belvomex.RSBException;

/** ObmeLor.OfxDate under the name the bank operation uses. */
public class DateValue extends ObmeLor.OfxDate {
	public static DateValue parse(String text) throws RSBException {
		return read(new DateValue(), text);
	}
}
