package ObmeLor;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import belvomex.RSBException;

/**
 * A date and time as the OFX operations pass it: read from ISO (yyyy-MM-dd[ HH:mm:ss]), US
 * (MM/dd/yyyy[ hh:mm:ss a]) or OFX (yyyyMMdd[HHmmss[.XXX]][[offset:TZ]]) text and written with a
 * date pattern. The OFX time zone is not converted: the wall-clock time given is kept.
 */
public class OfxDate {
	private static final Pattern ISO = Pattern.compile("(\\d{4})-(\\d{1,2})-(\\d{1,2})(?:[ T](\\d{1,2}):(\\d{2})(?::(\\d{2})(?:\\.\\d*)?)?)?");
	private static final Pattern US = Pattern.compile("(\\d{1,2})/(\\d{1,2})/(\\d{4})(?: (\\d{1,2}):(\\d{2})(?::(\\d{2}))?(?: ?([AaPp])[Mm])?)?");
	private static final Pattern OFX = Pattern.compile("(\\d{4})(\\d{2})(\\d{2})(?:(\\d{2})(\\d{2})(?:(\\d{2})(?:\\.\\d*)?)?)?(?:\\[[^\\]]*\\])?");

	protected LocalDateTime value;

	public OfxDate() {
	}

	/** null for null or empty text; RSBException for text in none of the three forms. */
	public static OfxDate parse(String text) throws RSBException {
		return read(new OfxDate(), text);
	}

	protected static <T extends OfxDate> T read(T date, String text) throws RSBException {
		if (text == null || text.trim().isEmpty())
			return null;
		String s = text.trim();
		Matcher m;
		int y, mo, d, h = 0, mi = 0, sec = 0;
		if ((m = ISO.matcher(s)).matches() || (m = OFX.matcher(s)).matches()) {
			y = num(m.group(1));
			mo = num(m.group(2));
			d = num(m.group(3));
		} else if ((m = US.matcher(s)).matches()) {
			y = num(m.group(3));
			mo = num(m.group(1));
			d = num(m.group(2));
		} else
			throw new RSBException("Unrecognized date: " + text);
		h = num(m.group(4));
		mi = num(m.group(5));
		sec = num(m.group(6));
		if (m.groupCount() > 6 && m.group(7) != null)
			h = h % 12 + (m.group(7).equalsIgnoreCase("p") ? 12 : 0);
		try {
			date.value = LocalDateTime.of(y, mo, d, h, mi, sec);
		} catch (java.time.DateTimeException e) {
			throw new RSBException("Invalid date: " + text);
		}
		return date;
	}

	private static int num(String s) {
		return s == null ? 0 : Integer.parseInt(s);
	}

	/** The date in a date pattern (SimpleDateFormat letters, US locale). */
	public String format(String pattern) {
		return value.format(DateTimeFormatter.ofPattern(pattern, Locale.US));
	}

	/**
	 * Orders later dates first: negative when this date is later than the other. The operations
	 * sort with it and read the list from its end for ASC, which then gives the oldest first.
	 */
	public int compare(OfxDate other) {
		return other.value.compareTo(value);
	}
}
