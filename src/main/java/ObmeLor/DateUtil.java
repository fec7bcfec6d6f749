/*
 * Parses ASN.1 certificate times and formats dates, always in GMT with the US locale. parse brings
 * both time forms to one 14-digit form, which is read with a single pattern.
 */
package ObmeLor;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** ASN.1 times and their display in GMT. */
class DateUtil {
	/** UTCTime ("yyMMddHHmmssZ", years 50 to 99 being 19xx) or GeneralizedTime ("yyyyMMddHHmmssZ"). */
	static Date parse(String time) {
		String t = time.endsWith("Z") ? time.substring(0, time.length() - 1) : time;
		// Twelve digits means UTCTime: "491231235959Z" gets the prefix "20", and "991231235959Z"
		// gets "19".
		if (t.length() == 12)
			t = (Integer.parseInt(t.substring(0, 2)) >= 50 ? "19" : "20") + t;
		try {
			return format("yyyyMMddHHmmss").parse(t);
		} catch (ParseException e) {
			throw new PkiException(e, 280, "Bad certificate time \"" + time + "\".");
		}
	}

	static String format(Date date, String pattern) {
		return format(pattern).format(date);
	}

	/**
	 * A new formatter is made on each call, so no instance is shared between threads.
	 */
	private static SimpleDateFormat format(String pattern) {
		SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		return f;
	}
}
