package ObmeLor;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.time.OffsetDateTime;

import ofxcore.StringUtil;

/** Small helpers of the script engine: numbers of a range, timestamps, stack traces. */
public final class RangeUtil
{
	private RangeUtil() {
	}

	/** An optional sign and one or more digits. */
	public static boolean isNumber(String s) {
		return s != null && s.trim().matches("[-+]?\\d+");
	}

	public static int toInt(String s) {
		return StringUtil.toInt(s);
	}

	/** The current time, ISO-8601 with its offset. */
	public static String now() {
		return OffsetDateTime.now().toString();
	}

	public static String formatStackTrace(Throwable t) {
		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}
}
