package ObmeLor;

import belvomex.RSBException;

/** OfxDate under the name the credit card and open-order operations use. */
public class DateValue extends OfxDate {
	public static DateValue parse(String text) throws RSBException {
		return read(new DateValue(), text);
	}
}
